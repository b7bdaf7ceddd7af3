/*
 * Fills the shooting-modes content provider with the camera app's built-in modes. It redoes this
 * only when no row for the camera package exists or when the device build fingerprint differs from
 * the one last saved in shared preferences. installShootingModes is the entry point: it calls
 * ShootingModeUninstaller, loads the camera app's Resources and has
 * initializePreloadShootingModesDB insert one package row and then the mode rows in a single bulk
 * insert. It then saves the fingerprint and finally lets ShootingModeInstaller look for other
 * modes. The add methods turn resource names into ids and skip any mode whose resources are
 * missing.
 */
package com.samsung.android.app.shootingmodeinstaller;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.util.secutil.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

final class PreloadShootingModesInstaller {
    private static final String TAG = "PreloadShootingModesInstaller";
    /**
     * The owning service, used as the Context for the content resolver, shared preferences and
     * package manager.
     */
    private final ShootingModesService mServiceContext;

    public PreloadShootingModesInstaller(ShootingModesService serviceContext) {
        this.mServiceContext = serviceContext;
    }

    /**
     * Returns true when it rewrote the preloaded rows or when ShootingModeInstaller reports that
     * it found modes. It returns false when the early check skips the work, when the camera
     * resources can't be loaded, or when the camera package is absent and nothing is discovered.
     */
    public boolean installShootingModes() {
        Cursor c = null;
        boolean modifiedDB = false;
        // On first run no preference exists, so this is null and the check below fails, forcing
        // the full reinstall.
        String preFingerprint = this.mServiceContext.getSharedPreferences(ShootingModesService.PREFERENCES_FILE, Context.MODE_PRIVATE).getString(ShootingModesService.PREF_BUILD_FINGERPRINT, null);

        try {
            // Only the row count matters; the finally block closes the cursor on every return
            // path, including the early ones.
            c = this.mServiceContext.getContentResolver().query(ShootingModesService.URI_SHOOTING_MODES_INCLUDE_DELETED, null, "name='com.sec.android.app.camera'", null, null);
            // Nothing to do when the preloaded modes exist and the build hasn't changed
            if (c != null && c.getCount() > 0 && preFingerprint != null && Build.FINGERPRINT.equals(preFingerprint)) {
                return false;
            }

            // Runs before the presence check, so it is called even when the camera package is not
            // installed.
            new ShootingModeUninstaller(this.mServiceContext, null).uninstallAsShootingMode();
            if (ShootingModesService.isPackagePresented(this.mServiceContext, ShootingModesService.CAMERA_PACKAGE_NAME)) {
                Resources res;
                try {
                    // Titles, descriptions and icons are looked up in the camera package's own
                    // resources, not in this app's.
                    res = this.mServiceContext.getPackageManager().getResourcesForApplication(ShootingModesService.CAMERA_PACKAGE_NAME);
                } catch (PackageManager.NameNotFoundException e) {
                    Log.secE(TAG, "Failed to obtain camera resources", e);
                    // Returning here leaves the saved fingerprint unchanged, so the next call
                    // tries again.
                    return false;
                }

                new ShootingModeUninstaller(this.mServiceContext, ShootingModesService.CAMERA_PACKAGE_NAME).uninstallShootingModes();
                this.initializePreloadShootingModesDB(res);
                // The fingerprint is saved only after the rows are inserted; if an exception
                // escapes earlier, the old value stays and the next call redoes the work. apply()
                // writes to disk asynchronously.
                this.mServiceContext.getSharedPreferences(ShootingModesService.PREFERENCES_FILE, Context.MODE_PRIVATE).edit().putString(ShootingModesService.PREF_BUILD_FINGERPRINT, Build.FINGERPRINT).apply();
                modifiedDB = true;
            }

            // Runs whether or not the camera package was present, and its result is ORed into the
            // return value.
            boolean discoveredModes = new ShootingModeInstaller(this.mServiceContext, null).installAsShootingMode();
            return modifiedDB || discoveredModes;
        } finally {
            if (c != null) {
                c.close();
            }

        }
    }

    /**
     * The package row goes in first because every mode row stores its id; parseId takes the
     * trailing number of the returned URI, so a URI ending in /7 gives id 7.
     */
    private void initializePreloadShootingModesDB(Resources res) {
        ContentResolver cr = this.mServiceContext.getContentResolver();
        List<ContentValues> pendingValues = new ArrayList<>();
        ContentValues packageValue = new ContentValues();
        packageValue.put("name", ShootingModesService.CAMERA_PACKAGE_NAME);
        Uri uri = cr.insert(ShootingModesService.URI_SHOOTING_MODES_PACKAGES, packageValue);
        packageValue.clear();
        long packageId = ContentUris.parseId(uri);
        this.initShootingModesValues(pendingValues, res, packageId);
        // Modes dropped for missing resources are simply absent from the array, so numInserted can
        // be below six.
        int numInserted = cr.bulkInsert(ShootingModesService.URI_SHOOTING_MODES, pendingValues.toArray(new ContentValues[pendingValues.size()]));
        Log.secV(TAG, "Inserted " + numInserted + " preloaded shooting modes");
    }

    /**
     * Adds six camera modes in this order, which is also the order the rows reach bulkInsert.
     * Panorama and 3D tour are back-camera only, and the other four are marked "both".
     */
    private void initShootingModesValues(List<ContentValues> values, Resources res, long packageId) {
        String backCameraOnly = "back";
        String both = "both";

        this.addPreloadedShootingMode(values, res, "SM_AUTO", "SM_AUTO_description", "mode_auto", packageId, "Auto", both);

        this.addPreloadedShootingMode(values, res, "SM_BEAUTY", "SM_BEAUTY_description", "mode_beauty_face", packageId, "Beauty Face", 0, both);

        this.addPreloadedShootingMode(values, res, "SM_PANORAMA", "SM_PANORAMA_description", "mode_panorama", packageId, "Panorama", backCameraOnly);

        this.addPreloadedShootingMode(values, res, "SM_3DTOUR_SHORT", "SM_3DTOUR_description", "mode_3d_tour", packageId, "3D tour shot", 0, backCameraOnly);

        this.addPreloadedShootingMode(values, res, "SM_MAGIC", "SM_MAGIC_description", "mode_magic_shot", packageId, "Shot and more", 0, both);

        this.addPreloadedShootingMode(values, res, "SM_DUALSHOT", "SM_DUALSHOT_description", "mode_dual", packageId, "Dual Camera", 0, both);
    }

    /**
     * Shorthand for the full form with deleted set to 0.
     */
    private void addPreloadedShootingMode(List<ContentValues> values, Resources res, String titleName, String descName, String iconName, long packageId, String activityName, String cameraType) {
        this.addPreloadedShootingMode(values, res, titleName, descName, iconName, packageId, activityName, 0, cameraType);
    }

    /**
     * A mode is dropped unless its title, description and icon all resolve in the camera package;
     * getIdentifier returns 0 for a missing name. Title and description are stored both as text in
     * the current configuration and as resource ids. locale holds language and country, for
     * example "en_US". A null cameraType becomes "back".
     */
    private void addPreloadedShootingMode(List<ContentValues> values, Resources res, String titleName, String descName, String iconName, long packageId, String activityName, int deleted, String cameraType) {
        String locale = res.getConfiguration().locale.getLanguage() + "_" + res.getConfiguration().locale.getCountry();
        int titleResId = this.getStringId(res, titleName);
        int descResId = this.getStringId(res, descName);
        int iconResId = this.getDrawableId(res, iconName);
        if (titleResId != 0 && descResId != 0 && iconResId != 0) {
            ContentValues v = new ContentValues();
            v.put("package_id", packageId);
            // Locale.US keeps the formatting independent of the device locale; for example, "Dual
            // Camera" becomes the camera package name followed by ".Dual Camera".
            v.put("activity_name", String.format(Locale.US, "%s.%s", ShootingModesService.CAMERA_PACKAGE_NAME, activityName));
            // Preloaded rows carry version 0.0 and downloaded 0, whereas the separated variant
            // below writes version 1.0.
            v.put("major_version", 0);
            v.put("minor_version", 0);
            v.put("deleted", deleted);
            v.put("icon_res_id", iconResId);
            if(cameraType == null) {
                cameraType = "back";
            }
            v.put("camera_type", cameraType);
            v.put("downloaded", 0);
            // The title text is resolved in res's current configuration, whose language and
            // country go into the locale column, and it is stored next to the id it came from.
            v.put("title", res.getString(titleResId));
            v.put("title_res_id", titleResId);
            v.put("description", res.getString(descResId));
            v.put("description_res_id", descResId);
            v.put("locale", locale);
            values.add(v);
        }
    }

    /**
     * Shorthand for the full form with deleted set to 0.
     */
    private void addSeparatedPreloadedShootingMode(List<ContentValues> values, Resources res, String titleName, String descName, String iconName, String pressedIconName, String packageName, String activityName, String cameraType) {
        this.addSeparatedPreloadedShootingMode(values, res, titleName, descName, iconName, pressedIconName, packageName, activityName, 0, cameraType);
    }

    /**
     * Differs from addPreloadedShootingMode in four ways: ids are looked up under the given
     * packageName, a pressed icon is also required, the package row is inserted here, and the
     * version is 1.0.
     */
    private void addSeparatedPreloadedShootingMode(List<ContentValues> values, Resources res, String titleName, String descName, String iconName, String pressedIconName, String packageName, String activityName, int deleted, String cameraType) {
        String locale = res.getConfiguration().locale.getLanguage() + "_" + res.getConfiguration().locale.getCountry();
        int titleResId = res.getIdentifier(titleName, "string", packageName);
        int descResId = res.getIdentifier(descName, "string", packageName);
        int iconResId = res.getIdentifier(iconName, "drawable", packageName);
        int pressedIconResId = res.getIdentifier(pressedIconName, "drawable", packageName);
        // The package row is inserted before the id check, so it is added even when this mode is
        // then dropped; if the insert's URI can't be parsed, the mode gets package_id -1.
        long packageId = this.insertShootingModePackageToDB(packageName);
        if (titleResId != 0 && descResId != 0 && iconResId != 0 && pressedIconResId != 0) {
            ContentValues v = new ContentValues();
            v.put("package_id", packageId);
            v.put("activity_name", String.format(Locale.US, "%s.%s", packageName, activityName));
            v.put("major_version", 1);
            v.put("minor_version", 0);
            v.put("deleted", deleted);
            v.put("icon_res_id", iconResId);
            v.put("pressed_icon_res_id", pressedIconResId);
            if(cameraType == null) {
                cameraType = "back";
            }
            v.put("camera_type", cameraType);
            v.put("downloaded", 0);
            v.put("title", res.getString(titleResId));
            v.put("title_res_id", titleResId);
            v.put("description", res.getString(descResId));
            v.put("description_res_id", descResId);
            v.put("locale", locale);
            values.add(v);
        }
    }

    /**
     * Returns the new row id parsed from the insert's URI, or -1 when the URI isn't hierarchical
     * or its last segment isn't a number; both of these cases are logged.
     */
    private long insertShootingModePackageToDB(String packageName) {
        ContentResolver cr = this.mServiceContext.getContentResolver();
        ContentValues packageValue = new ContentValues();
        packageValue.put("name", packageName);
        Uri uri = cr.insert(ShootingModesService.URI_SHOOTING_MODES_PACKAGES, packageValue);
        long packageId = -1L;

        try {
            packageId = ContentUris.parseId(uri);
        } catch (UnsupportedOperationException e) {
            Log.secE(TAG, "Insert package: received isn't a hierarchical URI", e);
        } catch (NumberFormatException e) {
            Log.secE(TAG, "Insert package: latest part isn't number", e);
        }

        return packageId;
    }

    /**
     * Resolves the name among the camera package's drawables; getIdentifier returns 0 when no such
     * resource exists, and callers treat 0 as missing.
     */
    private int getDrawableId(Resources res, String name) {
        return res.getIdentifier(name, "drawable", ShootingModesService.CAMERA_PACKAGE_NAME);
    }

    /**
     * String counterpart of getDrawableId, used for titles and descriptions.
     */
    private int getStringId(Resources res, String name) {
        return res.getIdentifier(name, "string", ShootingModesService.CAMERA_PACKAGE_NAME);
    }
}
