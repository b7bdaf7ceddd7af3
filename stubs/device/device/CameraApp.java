/*
 * Stand-in for the device's camera app: it puts the camera package into Robolectric's package
 * manager, with resources that hold the built-in shooting modes' titles, descriptions and icons.
 * SM_MAGIC_description is missing, so the "Shot and more" mode doesn't resolve.
 */
package device;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.samsung.android.app.shootingmodeinstaller.ShootingModesService;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.shadows.ShadowPackageManager;

public final class CameraApp {
    private CameraApp() {
    }

    public static void install(Context context) {
        Map<String, String[]> strings = new LinkedHashMap<>();
        strings.put("SM_AUTO", new String[] { "Auto", "Automatik" });
        strings.put("SM_AUTO_description", new String[] { "Adjusts exposure automatically.", "Passt die Belichtung automatisch an." });
        strings.put("SM_BEAUTY", new String[] { "Beauty face", "Beauty-Gesicht" });
        strings.put("SM_BEAUTY_description", new String[] { "Smooths faces.", "Glättet Gesichter." });
        strings.put("SM_PANORAMA", new String[] { "Panorama", "Panorama" });
        strings.put("SM_PANORAMA_description", new String[] { "Joins photos into a wide one.", "Fügt Fotos zu einem breiten zusammen." });
        strings.put("SM_3DTOUR_SHORT", new String[] { "3D tour", "3D-Tour" });
        strings.put("SM_3DTOUR_description", new String[] { "Records a walk in 3D.", "Nimmt einen Rundgang in 3D auf." });
        strings.put("SM_MAGIC", new String[] { "Shot and more", "Foto und mehr" });
        strings.put("SM_DUALSHOT", new String[] { "Dual camera", "Dual-Kamera" });
        strings.put("SM_DUALSHOT_description", new String[] { "Uses both cameras at once.", "Nutzt beide Kameras zugleich." });
        List<String> drawables = List.of("mode_auto", "mode_beauty_face", "mode_panorama", "mode_3d_tour",
                "mode_magic_shot", "mode_dual");

        PackageInfo camera = new PackageInfo();
        camera.packageName = ShootingModesService.CAMERA_PACKAGE_NAME;
        camera.requestedPermissions = new String[] { "android.permission.CAMERA" };
        camera.applicationInfo = new ApplicationInfo();
        camera.applicationInfo.packageName = camera.packageName;
        shadowOf(context.getPackageManager()).installPackage(camera);
        ShadowPackageManager.resources.put(camera.packageName,
                new StandInResources(context.getResources(), camera.packageName, strings, drawables));
    }
}
