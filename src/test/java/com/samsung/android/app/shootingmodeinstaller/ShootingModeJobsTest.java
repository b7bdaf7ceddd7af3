/*
 * Runs each installer job end to end under Robolectric. A broadcast goes to the manifest's
 * receivers, and any service start they make runs until the service stops itself. The outcome is
 * then read back from the shooting-modes provider, the broadcasts sent and the system settings.
 * Plug-in packages are built in Robolectric's package manager with StandInResources, so their
 * titles can follow the device's language. broadcastChanged clears what it reads, so each check
 * sees only the broadcasts made since the previous one.
 */
package com.samsung.android.app.shootingmodeinstaller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Base64;

import device.CameraApp;
import device.Device;
import device.StandInResources;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

/** Each job from the broadcast that starts it, through the manifest's receiver, the service and the provider. */
@RunWith(RobolectricTestRunner.class)
public class ShootingModeJobsTest {

    private static final String CAMERA = ShootingModesService.CAMERA_PACKAGE_NAME;
    /**
     * Action of the broadcast the tests expect a job to send only when it changed the stored
     * modes.
     */
    private static final String CHANGED = "com.samsung.android.action.SHOOTING_MODES_CHANGED";

    private final Application app = RuntimeEnvironment.getApplication();

    private void deliverAndRun(String action, String packageName) throws Exception {
        Intent intent = new Intent(action);
        if (packageName != null) {
            // Package broadcasts carry the package in a package: data URI, which the receivers'
            // filters are matched against; boot and locale changes pass null and carry no data.
            intent.setData(Uri.parse("package:" + packageName));
        }
        Device.deliver(app, intent);
        Device.runStartedServices(app);
    }

    /** Answers whether the last job broadcast SHOOTING_MODES_CHANGED, and forgets the broadcasts. */
    private boolean broadcastChanged() {
        boolean changed = shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> CHANGED.equals(i.getAction()));
        // Clearing makes the next call see only broadcasts sent after this one.
        shadowOf(app).clearBroadcastIntents();
        return changed;
    }

    private List<String> modes(String... columns) {
        List<String> rows = new ArrayList<>();
        try (Cursor c = app.getContentResolver().query(ShootingModesService.URI_SHOOTING_MODES, columns, null, null, null)) {
            while (c.moveToNext()) {
                // Each row's columns are joined with '|' in the order asked for, so modes("title",
                // "description") gives rows like Auto|Adjusts exposure automatically.
                StringBuilder row = new StringBuilder(c.getString(0));
                for (int i = 1; i < columns.length; i++) {
                    row.append('|').append(c.getString(i));
                }
                rows.add(row.toString());
            }
        }
        return rows;
    }

    private void installPlugin(String name, boolean requestsShootingModePermission, String signature) {
        PackageInfo plugin = new PackageInfo();
        plugin.packageName = name;
        // Whether the package asks for the shooting-mode permission decides whether its
        // PACKAGE_ADDED starts the service at all, as the plain plug-in below shows.
        plugin.requestedPermissions = requestsShootingModePermission
                ? new String[] { "com.sec.android.app.camera.permission.SHOOTING_MODE" } : new String[0];
        plugin.applicationInfo = new ApplicationInfo();
        plugin.applicationInfo.packageName = name;
        Map<String, String[]> strings = new LinkedHashMap<>();
        strings.put("title", new String[] { "Sketch", "Skizze" });
        strings.put("description", new String[] { "Draws lines.", "Zeichnet Linien." });
        // Every plug-in gets the same English and German title and description, and one icon.
        Resources res = new StandInResources(app.getResources(), name, strings, List.of("icon"));
        ShadowPackageManager.resources.put(name, res);

        ActivityInfo activity = new ActivityInfo();
        activity.name = name + ".Sketch";
        activity.packageName = name;
        activity.applicationInfo = plugin.applicationInfo;
        activity.metaData = new Bundle();
        // Meta-data holds resource ids rather than texts: title gets the first string id of
        // StandInResources and description gets the next one.
        activity.metaData.putInt("title", res.getIdentifier("title", "string", name));
        activity.metaData.putInt("description", res.getIdentifier("description", "string", name));
        activity.metaData.putInt("icon", res.getIdentifier("icon", "drawable", name));
        activity.metaData.putFloat("apiVersion", 1.0f);
        activity.metaData.putString("signature", signature);
        shadowOf(app.getPackageManager()).installPackage(plugin);
        shadowOf(app.getPackageManager()).addOrUpdateActivity(activity);
        // Registers the activity under the CAMERA_SHOOTING_MODE action, so a package-manager query
        // for that action returns it.
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(new ComponentName(name, activity.name),
                new IntentFilter(ShootingModesService.CAMERA_SHOOTING_MODE));
    }

    @Test
    public void bootInstallsResolvedCameraModesOncePerBuild() throws Exception {
        CameraApp.install(app);
        deliverAndRun(Intent.ACTION_BOOT_COMPLETED, null);
        // Five modes, not six: CameraApp's resources have no SM_MAGIC_description string, so the
        // Shot and more mode is left out. Each activity name is the camera package followed by the
        // mode's name.
        assertEquals(List.of(
                CAMERA + ".Auto|both|Auto|Adjusts exposure automatically.",
                CAMERA + ".Beauty Face|both|Beauty face|Smooths faces.",
                CAMERA + ".Panorama|back|Panorama|Joins photos into a wide one.",
                CAMERA + ".3D tour shot|back|3D tour|Records a walk in 3D.",
                CAMERA + ".Dual Camera|both|Dual camera|Uses both cameras at once."),
                modes("activity_name", "camera_type", "title", "description"));
        assertTrue(broadcastChanged());

        // A second boot on the same build neither adds rows nor broadcasts, so the preload runs
        // only once.
        deliverAndRun(Intent.ACTION_BOOT_COMPLETED, null);
        assertEquals(5, modes("activity_name").size());
        assertFalse(broadcastChanged());
    }

    @Test
    public void addedPackagesInstallOnlyVerifiedModes() throws Exception {
        // A well-formed Base64 signature that the service doesn't accept: the job runs and stops,
        // but installs nothing and sends no broadcast.
        installPlugin("com.example.sketch", true, Base64.encodeToString(new byte[128],
                Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING));
        deliverAndRun(Intent.ACTION_PACKAGE_ADDED, "com.example.sketch");
        assertEquals(List.of(), modes("activity_name"));
        assertFalse(broadcastChanged());

        installPlugin("com.example.plain", false, null);
        // Delivered without running services, so a start, had one been made, would still be queued
        // for the next check.
        Device.deliver(app, new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.plain")));
        assertNull(shadowOf(app).getNextStartedService());

        installPlugin("com.example.broken", true, "not base64!");
        // A signature that isn't Base64 also installs nothing, and the service still stops itself;
        // otherwise deliverAndRun would throw after its timeout.
        deliverAndRun(Intent.ACTION_PACKAGE_ADDED, "com.example.broken");
        assertEquals(List.of(), modes("activity_name"));

        CameraApp.install(app);
        // The camera, announced as an added package, installs the same five modes that boot does.
        deliverAndRun(Intent.ACTION_PACKAGE_ADDED, CAMERA);
        assertEquals(5, modes("activity_name").size());
        assertTrue(broadcastChanged());
    }

    @Test
    public void removedPackageLosesItsModes() throws Exception {
        CameraApp.install(app);
        deliverAndRun(Intent.ACTION_BOOT_COMPLETED, null);
        // Discards the boot's broadcast so the checks below see only what the removals send.
        broadcastChanged();

        // Removing a package that has no modes changes nothing and broadcasts nothing.
        deliverAndRun(Intent.ACTION_PACKAGE_REMOVED, "com.example.unknown");
        assertFalse(broadcastChanged());
        deliverAndRun(Intent.ACTION_PACKAGE_REMOVED, CAMERA);
        assertEquals(List.of(), modes("activity_name"));
        assertTrue(broadcastChanged());
    }

    @Test
    public void languageChangeReloadsTitles() throws Exception {
        CameraApp.install(app);
        deliverAndRun(Intent.ACTION_BOOT_COMPLETED, null);
        broadcastChanged();
        deliverAndRun(Intent.ACTION_LOCALE_CHANGED, null);
        // A locale change that keeps the language leaves every title as it was, so nothing is
        // broadcast.
        assertFalse(broadcastChanged());

        // Two modes of a package that is no longer installed, after the camera's.
        ContentValues gone = new ContentValues();
        gone.put("name", "com.example.gone");
        long goneId = ContentUris.parseId(app.getContentResolver().insert(ShootingModesService.URI_SHOOTING_MODES_PACKAGES, gone));
        // The gone package's modes point their title and description ids at the camera's SM_AUTO
        // string, so if the job resolved them they would read Automatik. They keep their stored
        // English text, which shows the job leaves modes of uninstalled packages alone.
        int autoId = app.getPackageManager().getResourcesForApplication(CAMERA).getIdentifier("SM_AUTO", "string", CAMERA);
        for (String title : new String[] { "Gone one", "Gone two" }) {
            ContentValues mode = new ContentValues();
            mode.put("package_id", goneId);
            mode.put("activity_name", "com.example.gone." + title);
            mode.put("major_version", 1);
            mode.put("minor_version", 0);
            mode.put("icon_res_id", 1);
            mode.put("downloaded", 1);
            mode.put("title", title);
            mode.put("description", title);
            mode.put("title_res_id", autoId);
            mode.put("description_res_id", autoId);
            mode.put("locale", "en_US");
            // These inserts get order numbers 6 and 7, after the camera's five, which is why they
            // come last in the expected list.
            app.getContentResolver().insert(ShootingModesService.URI_SHOOTING_MODES, mode);
        }
        RuntimeEnvironment.setQualifiers("de-rDE");
        deliverAndRun(Intent.ACTION_LOCALE_CHANGED, null);
        assertEquals(List.of(
                "Automatik|Passt die Belichtung automatisch an.",
                "Beauty-Gesicht|Glättet Gesichter.",
                "Panorama|Fügt Fotos zu einem breiten zusammen.",
                "3D-Tour|Nimmt einen Rundgang in 3D auf.",
                "Dual-Kamera|Nutzt beide Kameras zugleich.",
                "Gone one|Gone one",
                "Gone two|Gone two"),
                modes("title", "description"));
        assertTrue(broadcastChanged());
    }

    @Test
    public void clearedCameraDataTurnsDoubleTapLaunchOff() throws Exception {
        // The receiver itself writes this setting, so plain delivery is enough and no service
        // needs to run.
        Settings.System.putInt(app.getContentResolver(), "double_tab_launch", 1);
        // Clearing another package's data leaves the setting at 1; only the camera's turns it to
        // 0.
        Device.deliver(app, new Intent(Intent.ACTION_PACKAGE_DATA_CLEARED, Uri.parse("package:com.example.other")));
        assertEquals(1, Settings.System.getInt(app.getContentResolver(), "double_tab_launch"));
        Device.deliver(app, new Intent(Intent.ACTION_PACKAGE_DATA_CLEARED, Uri.parse("package:" + CAMERA)));
        assertEquals(0, Settings.System.getInt(app.getContentResolver(), "double_tab_launch"));
    }
}
