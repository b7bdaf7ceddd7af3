/*
 * Turns package add, change, replace and remove broadcasts, locale changes and the preload action
 * into message codes in onStartCommand, keeping the package name from the intent's data URI. It
 * hands these messages to a handler on a background thread. The handler runs the matching
 * installer, uninstaller, locale changer or preload installer, broadcasts a shooting-modes-changed
 * intent when that reports an update, and then asks the service to stop with the latest start id.
 * onCreate must run before onStartCommand because it creates the handler that the messages go to.
 * Static helpers test whether a package is installed and whether it qualifies as a shooting mode.
 */
package com.samsung.android.app.shootingmodeinstaller;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.text.TextUtils;
import android.util.secutil.Log;

import java.util.Arrays;

public class ShootingModesService extends Service {

  /** String declarations for PackagesColumns */
  interface PackagesColumns {

    /**
     * Column names shared with the content provider; the installer and locale changer build their
     * ContentValues and query projections from them.
     */
    String NAME = "name";

  }

  /** String declarations for ShootingModesColumns */
  interface ShootingModesColumns {

    String PACKAGE_ID = "package_id";

    String ACTIVITY_NAME = "activity_name";

    String MAJOR_VERSION = "major_version";

    String MINOR_VERSION = "minor_version";

    String ICON_RES_ID = "icon_res_id";

    String PRESSED_ICON_RES_ID = "pressed_icon_res_id";

    String LIBRARY_PATH = "library_path";

    String CAMERA_TYPE = "camera_type";

    String DOWNLOADED = "downloaded";

    String DELETED = "deleted";

  }

  /** String declarations for SMTitlesColumns */
  interface SMTitlesColumns {

    /**
     * The locale changer reads this as the row id and appends it to the titles URI to update that
     * one row.
     */
    String _ID = "_ID";

    String TITLE = "title";

    String DESCRIPTION = "description";

    String TITLE_RES_ID = "title_res_id";

    String DESCRIPTION_RES_ID = "description_res_id";

    /**
     * Holds the language_country string the stored texts were loaded for; the locale changer
     * rewrites only rows whose value differs from the current one.
     */
    String LOCALE = "locale";

  }

  /**
   * Action to install preloaded Shooting Modes.
   *
   * <p>
   * Input: nothing
   * </p>
   * <p>
   * Output: nothing
   * </p>
   */
  public static final String       INSTALL_PRELOAD_SHOOTING_MODE =
                                                                     "com.sec.android.shootingmode.action.INSTALL_SHOOTING_MODES";

  /**
   * Intent action of shooting mode activities.
   */
  public static final String       CAMERA_SHOOTING_MODE          =
                                                                     "com.sec.android.app.camera.service.CAMERA_SHOOTING_MODE";

  /*
   * TAG for logging
   */
  private static final String      TAG                           = "ShootingModesService";

  /*
   * Actions codes
   */
  private static final int         ACTION_ADDED                  = 1;

  /**
   * Action codes travel in Message.arg1 from onStartCommand to handleMessage. Changed and replaced
   * are dispatched but handled as no-ops, so they never trigger a broadcast.
   */
  private static final int         ACTION_CHANGED                = 2;

  private static final int         ACTION_REPLACED               = 3;

  private static final int         ACTION_REMOVED                = 4;

  private static final int         ACTION_LOCALE_CHANGED         = 5;

  private static final int         ACTION_INSTALL_PRELOAD_SHOOTING_MODES =
                                                                     6;

  /**
   * A package-added event for this package runs the preload installer instead of the per-package
   * one. isPackageApplicableAsShootingMode accepts this package without the shooting mode
   * permission.
   */
  public static final String       CAMERA_PACKAGE_NAME           = "com.sec.android.app.camera";

  /*
   * Preferences file name
   */
  public static final String       PREFERENCES_FILE              = "shootingmodeinstaller_pref";

  public static final String       PREF_BUILD_FINGERPRINT        =
                                                                     "build_fingerprint";

  /*
   * Shooting modes service provider content URI part (for shooting modes
   * service provider)
   */
  static final Uri                 URI_SHOOTING_MODES_PACKAGES   =
                                                                     Uri.parse("content://com.samsung.android.provider.shootingmodeprovider/packages");

  /**
   * Installs insert a single row here that carries both the shooting mode columns and the title
   * columns.
   */
  static final Uri                 URI_SHOOTING_MODES            =
                                                                     Uri.parse("content://com.samsung.android.provider.shootingmodeprovider/shooting_modes");

  static final Uri                 URI_SHOOTING_MODES_INCLUDE_DELETED =
                                                                     Uri.parse("content://com.samsung.android.provider.shootingmodeprovider/shooting_modes/include_deleted");

  /**
   * Title rows that the locale changer reads and updates.
   */
  static final Uri                 URI_SHOOTING_MODES_TITLE      =
                                                                     Uri.parse("content://com.samsung.android.provider.shootingmodeprovider/sm_titles");

  /**
   * Sent after any handled message reports that modes were updated.
   */
  private static final String      ACTION_SHOOTING_MODES_CHANGED =
                                                                     "com.samsung.android.action.SHOOTING_MODES_CHANGED";

  /**
   * Created and started in onCreate, then quit and joined in onDestroy.
   */
  private HandlerThread            mHandlerThread                = null;

  private ServiceHandler           mServiceHandler;

  /*
   * Identifier of command to stop of installer
   */
  private int                      mStartId;

  /**
   * Runs on the background HandlerThread, so installs, removals and locale updates run off the
   * main thread, one message at a time in arrival order.
   */
  private final class ServiceHandler extends Handler {

    public ServiceHandler(final Looper looper) {
      super(looper);
    }

    @Override
    public synchronized void handleMessage(final Message msg) {
      Log.secV(TAG, "handleMessage " + msg.arg1);
      ShootingModeInstaller installer;
      ShootingModeUninstaller uninstaller;

      boolean modesUpdated = false;

      // Null for the locale and preload actions, whose branches do not use it.
      String packageName = (String) msg.obj;
      switch (msg.arg1) {
      case ACTION_ADDED:
        if (CAMERA_PACKAGE_NAME.equals(packageName)) {
          modesUpdated = new PreloadShootingModesInstaller(ShootingModesService.this)
              .installShootingModes();
          Log.secV(TAG, "Install preloaded shooting modes is done");
        } else {
          installer = new ShootingModeInstaller(ShootingModesService.this, packageName);
          modesUpdated = installer.installAsShootingMode();
        }
        break;
      case ACTION_CHANGED:
        break;
      case ACTION_REPLACED:
        break;
      case ACTION_REMOVED:
        uninstaller = new ShootingModeUninstaller(ShootingModesService.this, packageName);
        modesUpdated = uninstaller.uninstallShootingModes();
        break;
      case ACTION_LOCALE_CHANGED:
        ShootingModeLocaleChanger localeChanger = new ShootingModeLocaleChanger(
            ShootingModesService.this);
        modesUpdated = localeChanger.changeShootingModesLocale();
        break;
      case ACTION_INSTALL_PRELOAD_SHOOTING_MODES:
        modesUpdated = new PreloadShootingModesInstaller(ShootingModesService.this)
            .installShootingModes();
        Log.secV(TAG, "Install preloaded shooting modes is done");
        break;
      }
      if (modesUpdated) {
        sendBroadcast(new Intent(ACTION_SHOOTING_MODES_CHANGED));
      }
      // Called after every message, including no-op ones. stopSelfResult stops the service only
      // when mStartId is the most recent start id, and onStartCommand always stores the latest
      // one.
      stopInstaller();
    }

  }

  @Override
  public IBinder onBind(final Intent intent) {
    // The service is driven only through onStartCommand; binding returns no interface.
    return null;
  }

  @Override
  public void onCreate() {
    Log.secV(TAG, "onCreate()");
    mHandlerThread = new HandlerThread("ShootingModesServiceHandler", Process.THREAD_PRIORITY_BACKGROUND);
    mHandlerThread.start();
    mServiceHandler = new ServiceHandler(mHandlerThread.getLooper());
  }

  @Override
  public int onStartCommand(final Intent intent, final int flags, final int startId) {
    // A null intent, as when the system restarts a sticky service, queues nothing and returns
    // START_NOT_STICKY.
    int returnValue = START_NOT_STICKY;
    if (null == intent) {
      Log.d(TAG, "onStartCommand(null)");
    } else {
      Log.secV(TAG, "onStartCommand(" + intent.toString() + ")");
      mStartId = startId;
      String action = intent.getAction();
      Message msg = mServiceHandler.obtainMessage();

      if (Intent.ACTION_PACKAGE_ADDED.equals(action)) {
        msg.arg1 = ACTION_ADDED;
        // For a data URI such as package:com.example.mode this yields com.example.mode, the
        // package name the handler works on.
        msg.obj = intent.getData().getEncodedSchemeSpecificPart();
      } else if (Intent.ACTION_PACKAGE_CHANGED.equals(action)) {
        msg.arg1 = ACTION_CHANGED;
        msg.obj = intent.getData().getEncodedSchemeSpecificPart();
      } else if (Intent.ACTION_PACKAGE_REPLACED.equals(action)) {
        msg.arg1 = ACTION_REPLACED;
        msg.obj = intent.getData().getEncodedSchemeSpecificPart();
      } else if (Intent.ACTION_PACKAGE_REMOVED.equals(action)) {
        msg.arg1 = ACTION_REMOVED;
        msg.obj = intent.getData().getEncodedSchemeSpecificPart();
      } else if (Intent.ACTION_LOCALE_CHANGED.equals(action)) {
        msg.arg1 = ACTION_LOCALE_CHANGED;
      } else if (INSTALL_PRELOAD_SHOOTING_MODE.equals(action)) {
        msg.arg1 = ACTION_INSTALL_PRELOAD_SHOOTING_MODES;
      } else {
        // An unrecognized action queues no message and asks the service to stop right away.
        stopSelfResult(mStartId);
        return START_STICKY;
      }
      mServiceHandler.sendMessage(msg);
      returnValue = START_STICKY;
    }
    return returnValue;
  }

  void stopInstaller() {
    stopSelfResult(mStartId);
  }

  @Override
  public void onDestroy() {
    Log.v(TAG, "ShootingModesService.onDestroy()");
    if (mHandlerThread != null) {
      // quitSafely lets messages that are already due be handled before the looper ends, and join
      // waits for that to finish.
      mHandlerThread.quitSafely();
      try {
        mHandlerThread.join();
      } catch (InterruptedException e) {
        Log.secW(TAG, "Failed to join for mHandlerThread", e);
      }
      mHandlerThread = null;
    }
  }

  /*
   * 1. Is valid package name 2. Is requested shooting mode permission not
   * empty
   */
  public static boolean isPackageApplicableAsShootingMode(final PackageManager packageManager,
      final String packageName) {
    // Starts true. An unknown package is logged in the catch and gives false.
    boolean isShootingMode = true;
    // Returns true for a named, installed package that requests the shooting mode permission, or
    // for the camera package when it requests any permissions. A package that requests no
    // permissions is rejected, the camera package included.
    if (null == packageManager || TextUtils.isEmpty(packageName)) {
      isShootingMode = false;
    } else {
      try {
        PackageInfo packageInfo = packageManager.getPackageInfo(packageName,
            PackageManager.GET_PERMISSIONS);
        if (null != packageInfo.requestedPermissions) {
          if (!Arrays.asList(packageInfo.requestedPermissions).contains(
              "com.sec.android.app.camera.permission.SHOOTING_MODE")
              && (!CAMERA_PACKAGE_NAME.equals(packageName))) {
            isShootingMode = false;
          }
        } else {
          isShootingMode = false;
        }
      } catch (PackageManager.NameNotFoundException e) {
        Log.secW(TAG, "Invalid package provided", e);
        isShootingMode = false;
      }
    }
    return isShootingMode;
  }

  /**
   * True only when the name is non-empty and the package manager finds the package; a
   * NameNotFoundException is swallowed and gives false.
   */
  public static boolean isPackagePresented(final Context context, final String packageName) {
    boolean presented = false;
    try {
      if (!TextUtils.isEmpty(packageName)
          && null != context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_ACTIVITIES)) {
        presented = true;
      }
    } catch (PackageManager.NameNotFoundException e) {
    }
    return presented;
  }

}
