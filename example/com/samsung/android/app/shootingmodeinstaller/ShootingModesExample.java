/*
 * Drives the installer through three broadcasts on a Robolectric device where CameraApp has put
 * the camera package in place. After each broadcast it prints every shooting-mode row the provider
 * returns: order, activity, camera type, title and description. Each broadcast goes to the
 * manifest's matching receivers. Any service they start runs until it stops itself, and only then
 * are the rows read.
 */
package com.samsung.android.app.shootingmodeinstaller;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import device.CameraApp;
import device.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app on Robolectric with the camera stand-in: boot, a language change and the camera's
 * removal, printing the shooting modes after each. Run it with
 * {@code mvn -q test -Dtest=ShootingModesExample}.
 */
@RunWith(RobolectricTestRunner.class)
public class ShootingModesExample {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Running the started services here, not just delivering the intent, is what makes the
     * provider's rows reflect the job before printModes reads them.
     */
    private void broadcast(Intent intent) throws Exception {
        Device.deliver(app, intent);
        Device.runStartedServices(app);
    }

    private void printModes(String heading) {
        System.out.println(heading);
        try (Cursor c = app.getContentResolver().query(ShootingModesService.URI_SHOOTING_MODES,
                new String[] { "sm_order", "activity_name", "camera_type", "title", "description" }, null, null, null)) {
            // After the camera package is removed the cursor is empty, so this line is what that
            // last step prints.
            if (c.getCount() == 0) {
                System.out.println("  (none)");
            }
            while (c.moveToNext()) {
                System.out.printf("  %s. %-40s %-5s %s: %s%n", c.getString(0), c.getString(1), c.getString(2),
                        c.getString(3), c.getString(4));
            }
        }
    }

    @Test
    public void run() throws Exception {
        CameraApp.install(app);
        broadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        printModes("After boot:");

        // Switching the qualifiers changes the configuration that StandInResources reads, so the
        // titles reloaded by the next broadcast come out in German.
        RuntimeEnvironment.setQualifiers("de-rDE");
        broadcast(new Intent(Intent.ACTION_LOCALE_CHANGED));
        printModes("After the language changed to German:");

        broadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED,
                Uri.parse("package:" + ShootingModesService.CAMERA_PACKAGE_NAME)));
        printModes("After the camera package was removed:");
    }
}
