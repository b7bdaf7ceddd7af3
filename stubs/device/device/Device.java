/*
 * Stand-in for the part of the device that Robolectric leaves out: it delivers a broadcast to the
 * manifest's receivers whose filters match it, data included, and runs each service start that
 * the app asks for until the service stops itself.
 */
package device;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

public final class Device {
    private static final long SERVICE_TIMEOUT_MS = 10000;

    private Device() {
    }

    public static void deliver(Application app, Intent intent) throws ReflectiveOperationException {
        for (ResolveInfo info : app.getPackageManager().queryBroadcastReceivers(intent, 0)) {
            ((BroadcastReceiver) Class.forName(info.activityInfo.name).getDeclaredConstructor().newInstance())
                    .onReceive(app, intent);
        }
    }

    public static void runStartedServices(Application app) throws ReflectiveOperationException, InterruptedException {
        int startId = 0;
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            // Unlike Android, which hands further starts to an instance that is already running,
            // each start here gets a new instance that is created, started and then destroyed.
            ServiceController<? extends Service> service = Robolectric.buildService(
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class), intent)
                    .create().startCommand(0, ++startId);
            long deadline = System.currentTimeMillis() + SERVICE_TIMEOUT_MS;
            while (!shadowOf(service.get()).isStoppedBySelf()) {
                if (System.currentTimeMillis() > deadline) {
                    throw new IllegalStateException("Service didn't stop: " + intent);
                }
                Thread.sleep(10);
            }
            service.destroy();
        }
    }
}
