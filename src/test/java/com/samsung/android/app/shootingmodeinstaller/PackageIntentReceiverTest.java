package com.samsung.android.app.shootingmodeinstaller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PackageIntentReceiverTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** Delivers the broadcast to the receivers whose manifest filters match it. */
    private void deliver(Intent intent) throws Exception {
        List<ResolveInfo> receivers = app.getPackageManager().queryBroadcastReceivers(intent, 0);
        assertEquals(1, receivers.size());
        ((BroadcastReceiver) Class.forName(receivers.get(0).activityInfo.name)
                .getDeclaredConstructor().newInstance()).onReceive(app, intent);
    }

    @Test
    public void bootStartsPreloadInstallOnlyWithCamera() throws Exception {
        deliver(new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertNull(shadowOf(app).getNextStartedService());

        PackageInfo camera = new PackageInfo();
        camera.packageName = ShootingModesService.CAMERA_PACKAGE_NAME;
        shadowOf(app.getPackageManager()).installPackage(camera);
        deliver(new Intent(Intent.ACTION_BOOT_COMPLETED));
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(ShootingModesService.INSTALL_PRELOAD_SHOOTING_MODE, started.getAction());
        assertEquals(ShootingModesService.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void localeChangeStartsService() throws Exception {
        deliver(new Intent(Intent.ACTION_LOCALE_CHANGED));
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(Intent.ACTION_LOCALE_CHANGED, started.getAction());
        assertEquals(ShootingModesService.class.getName(), started.getComponent().getClassName());
    }
}
