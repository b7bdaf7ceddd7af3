/*
 * Checks which service start each broadcast causes, by delivering it to the manifest's receivers
 * without running the service and then reading the start that was queued.
 */
package com.samsung.android.app.shootingmodeinstaller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import device.CameraApp;
import device.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PackageIntentReceiverTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private void assertServiceStarted(String action) {
        // Takes the start off the queue, so each call checks the next one; with none queued,
        // started is null and the next line throws.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(action, started.getAction());
        assertEquals(ShootingModesService.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void bootStartsPreloadInstallOnlyWithCamera() throws Exception {
        Device.deliver(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Without the camera package installed, boot starts no service at all.
        assertNull(shadowOf(app).getNextStartedService());

        CameraApp.install(app);
        Device.deliver(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertServiceStarted(ShootingModesService.INSTALL_PRELOAD_SHOOTING_MODE);
    }

    @Test
    public void localeChangeStartsService() throws Exception {
        Device.deliver(app, new Intent(Intent.ACTION_LOCALE_CHANGED));
        // The locale action is handed to the service unchanged as the start's action.
        assertServiceStarted(Intent.ACTION_LOCALE_CHANGED);
    }
}
