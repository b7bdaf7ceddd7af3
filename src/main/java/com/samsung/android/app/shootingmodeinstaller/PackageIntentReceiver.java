package com.samsung.android.app.shootingmodeinstaller;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.UserHandle;
import android.provider.Settings;

/**
 * Hands boot, package and language broadcasts to ShootingModesService, and resets the double-tap launch
 * setting when the camera app's data is cleared.
 */
public class PackageIntentReceiver extends BroadcastReceiver {
    public PackageIntentReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Intent serviceIntent;
        if (Intent.ACTION_BOOT_COMPLETED.equals(action)) {
            if (ShootingModesService.isPackagePresented(context, ShootingModesService.CAMERA_PACKAGE_NAME)) {
                serviceIntent = new Intent(context, ShootingModesService.class);
                serviceIntent.setAction(ShootingModesService.INSTALL_PRELOAD_SHOOTING_MODE);
                context.startService(serviceIntent);
            }
        } else if (Intent.ACTION_PACKAGE_ADDED.equals(action)) {
            // An added package reaches the service only if it qualifies as a shooting mode.
            // Removals below are forwarded without that check.
            if (intent.getData() != null && ShootingModesService.isPackageApplicableAsShootingMode(context.getPackageManager(), intent.getData().getEncodedSchemeSpecificPart())) {
                serviceIntent = new Intent(context, ShootingModesService.class);
                // fillIn also copies the action, since this intent has none, and merges the extras,
                // so the service gets the package URI.
                serviceIntent.fillIn(intent, Intent.FILL_IN_DATA);
                context.startService(serviceIntent);
            }
        } else if (Intent.ACTION_PACKAGE_REMOVED.equals(action) || Intent.ACTION_LOCALE_CHANGED.equals(action)) {
            serviceIntent = new Intent(context, ShootingModesService.class);
            serviceIntent.fillIn(intent, Intent.FILL_IN_DATA);
            context.startService(serviceIntent);
        } else if (Intent.ACTION_PACKAGE_DATA_CLEARED.equals(action) && intent.getData() != null) {
            String packageName = intent.getData().getSchemeSpecificPart();
            if (packageName != null && ShootingModesService.CAMERA_PACKAGE_NAME.equals(packageName)) {
                // Only user 0 writes the setting; other users return without writing.
                if (UserHandle.myUserId() != 0) {
                    return;
                }

                // DEFAULT_CAMERA_QUICK_LAUNCH is "off", so the else branch runs and 0 is written.
                if (Feature.DEFAULT_CAMERA_QUICK_LAUNCH.equals("on")) {
                    Settings.System.putInt(context.getContentResolver(), "double_tab_launch", 1);
                } else {
                    Settings.System.putInt(context.getContentResolver(), "double_tab_launch", 0);
                }
            }
        }
    }
}
