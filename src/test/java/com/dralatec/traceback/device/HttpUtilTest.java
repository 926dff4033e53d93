/*
 * Checks that HttpUtil.getBody returns the body text given to an HttpResult, and null without
 * throwing for a null result.
 */
package com.dralatec.traceback.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class HttpUtilTest {

    @Test
    public void getBodyReadsTheResultsBodyAndNullForNoResult() {
        assertEquals("{\"ok\":true}", HttpUtil.getBody(new HttpResult("{\"ok\":true}", 200, "OK")));
        assertNull(HttpUtil.getBody(null));
    }
}
