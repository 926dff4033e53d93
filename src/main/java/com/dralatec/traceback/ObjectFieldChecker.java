package com.dralatec.traceback;

import java.io.UnsupportedEncodingException;

/**
 * Tells whether a field is the one a search looks for.
 */
public interface ObjectFieldChecker {
    boolean check(ObjectField field) throws UnsupportedEncodingException;
}
