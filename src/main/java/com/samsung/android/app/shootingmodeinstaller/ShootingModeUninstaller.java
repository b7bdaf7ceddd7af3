package com.samsung.android.app.shootingmodeinstaller;

import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import java.util.List;

/**
 * Provides removing of shooting mode.
 * <p>
 * Supplied package name will be used with ContentResolver to call for package
 * removing routine.
 */
class ShootingModeUninstaller {

    /**
     * Name of the package to be removed
     * */
    private final String mPackageName;

    private final ShootingModesService mServiceContext;

    /**
     * Creates ShootingModeUninstaller instance
     *
     * @param packageName Package name to be removed
     */
    public ShootingModeUninstaller(ShootingModesService serviceContext, String packageName) {
        mPackageName = packageName;
        mServiceContext = serviceContext;
    }

    /**
     * Removes the shooting modes of the package given to the constructor
     * */
    public boolean uninstallShootingModes() {
        // Deletes by the package name appended as a path segment. Returns true only when the
        // provider reports at least one deleted row.
        ContentResolver cr = mServiceContext.getContentResolver();
        Uri uri = Uri.withAppendedPath(ShootingModesService.URI_SHOOTING_MODES_PACKAGES, mPackageName);
        return (null != cr && null != uri && cr.delete(uri, null, null) > 0);
    }

    /**
     * Same as above, but for the package given here.
     */
    public boolean uninstallShootingModes(String packageName) {
        ContentResolver cr = mServiceContext.getContentResolver();
        Uri uri = Uri.withAppendedPath(ShootingModesService.URI_SHOOTING_MODES_PACKAGES, packageName);
        return (null != cr && null != uri && cr.delete(uri, null, null) > 0);
    }

    public final synchronized void uninstallAsShootingMode() {
        // The intent has no package set, so every package with an activity for the action has its
        // modes deleted. The delete results are ignored.
        PackageManager packageManager = mServiceContext.getPackageManager();
        Intent startIntent = new Intent(ShootingModesService.CAMERA_SHOOTING_MODE);
        List<ResolveInfo> activities = packageManager.queryIntentActivities(startIntent,
                PackageManager.GET_META_DATA);
        for (ResolveInfo info : activities) {
            ActivityInfo activityInfo = info.activityInfo;
            uninstallShootingModes(activityInfo.applicationInfo.packageName);
        }
    }
}
