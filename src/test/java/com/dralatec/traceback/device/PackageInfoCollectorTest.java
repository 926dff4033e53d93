/*
 * Checks that PackageInfoCollector.hasPermission reports a permission granted to the Robolectric
 * application as true and one not granted as false.
 */
package com.dralatec.traceback.device;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class PackageInfoCollectorTest {

    @Test
    public void hasPermissionTellsGrantedFromNotGranted() {
        Application application = RuntimeEnvironment.getApplication();
        // Only this permission is granted, so the CAMERA check below expects false.
        Shadows.shadowOf(application).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE);

        assertTrue(PackageInfoCollector.hasPermission(application, Manifest.permission.ACCESS_NETWORK_STATE));
        assertFalse(PackageInfoCollector.hasPermission(application, Manifest.permission.CAMERA));
    }
}
