/*
 * Holds build-time switches as static final constants: one boolean per shooting mode for the front
 * camera, another set for the back camera, DISABLE_ flags, a few other mode flags, the default for
 * camera quick launch and one package name. Because they are compile-time constants, Java copies
 * their values into every class that reads them, so a change takes effect only once those classes
 * are recompiled. Feature subclasses this class without overriding anything, so other code reads
 * them as Feature.X; PackageIntentReceiver, for example, reads
 * Feature.DEFAULT_CAMERA_QUICK_LAUNCH.
 */
package com.samsung.android.app.shootingmodeinstaller;

public class CommonFeature {
    /**
     * Front-camera flags: in this build only AUTO, BEAUTY_SHOT, DUAL and MAGIC are true.
     * PreloadShootingModesInstaller names its six modes and their camera types directly instead of
     * reading these flags, so editing a flag does not by itself change what that installer
     * inserts.
     */
    public static final boolean FRONT_CAMERA_SHOOTINGMODE_AUTO_SELFIE = false;
    public static final boolean FRONT_CAMERA_SHOOTINGMODE_BEAUTY_SHOT = true;
    public static final boolean FRONT_CAMERA_SHOOTINGMODE_PANORAMA_SHOT = false;
    public static final boolean FRONT_CAMERA_SHOOTINGMODE_INTERACTIVE = false;
    public static final boolean FRONT_CAMERA_SHOOTINGMODE_AUTO = true;
    public static final boolean FRONT_CAMERA_SHOOTINGMODE_BURST_SHOT = false;
    public static final boolean FRONT_CAMERA_SHOOTINGMODE_INTERVAL = false;
    public static final boolean FRONT_CAMERA_SHOOTINGMODE_ULTRA_WIDE_SHOT = false;
    public static final boolean FRONT_CAMERA_SHOOTINGMODE_SMART_GIFMAKER = false;
    public static final boolean FRONT_CAMERA_SHOOTINGMODE_DUAL = true;
    public static final boolean FRONT_CAMERA_SHOOTINGMODE_MAGIC = true;
    public static final boolean FRONT_CAMERA_SHOOTINGMODE_SOUNDSHOT = false;
    public static final boolean FRONT_CAMERA_SHOOTINGMODE_3DPANORAMA = false;
    public static final boolean FRONT_CAMERA_SHOOTINGMODE_ANIMATED_GIF = false;
    public static final boolean FRONT_CAMERA_SHOOTINGMODE_CLIP_MOVIE = false;
    public static final boolean FRONT_CAMERA_SHOOTINGMODE_RICH_TONE = false;
    public static final boolean FRONT_CAMERA_SHOOTINGMODE_PLB = false;
    public static final boolean FRONT_CAMERA_SHOOTINGMODE_SEPARATED_LVB = false;
    public static final boolean FRONT_CAMERA_SHOOTINGMODE_NIGHT_SHOT_SCENE = false;
    public static final boolean FRONT_CAMERA_SHOOTINGMODE_NIGHT_SHOT = false;
    /**
     * Back-camera flags: true only for FOCUS_SELECT, MAGIC, AUTO, 3DTOUR, BEAUTY_SHOT,
     * PANORAMA_SHOT and DUAL, and false for the rest.
     */
    public static final boolean BACK_CAMERA_SHOOTINGMODE_AQUA = false;
    public static final boolean BACK_CAMERA_SHOOTINGMODE_SNS = false;
    public static final boolean BACK_CAMERA_SHOOTINGMODE_FOOD = false;
    public static final boolean BACK_CAMERA_SHOOTINGMODE_HAZE_SHOT = false;
    public static final boolean BACK_CAMERA_SHOOTINGMODE_CHILDREN = false;
    public static final boolean BACK_CAMERA_SHOOTINGMODE_ENVIRONMENT = false;
    public static final boolean BACK_CAMERA_SHOOTINGMODE_SPORTS_SCENE = false;
    public static final boolean BACK_CAMERA_SHOOTINGMODE_SOUNDSHOT = false;
    public static final boolean BACK_CAMERA_SHOOTINGMODE_3DPANORAMA = false;
    public static final boolean BACK_CAMERA_SHOOTINGMODE_ANIMATED_GIF = false;
    public static final boolean BACK_CAMERA_SHOOTINGMODE_CLIP_MOVIE = false;
    public static final boolean BACK_CAMERA_SHOOTINGMODE_PLB = false;
    public static final boolean BACK_CAMERA_SHOOTINGMODE_RICH_TONE = false;
    public static final boolean BACK_CAMERA_SHOOTINGMODE_FOCUS_SELECT = true;
    public static final boolean BACK_CAMERA_SHOOTINGMODE_MAGIC = true;
    public static final boolean BACK_CAMERA_SHOOTINGMODE_NIGHT_SHOT_SCENE = false;
    public static final boolean BACK_CAMERA_SHOOTINGMODE_NIGHT_SHOT = false;
    public static final boolean BACK_CAMERA_SHOOTINGMODE_AUTO = true;
    public static final boolean BACK_CAMERA_SHOOTINGMODE_3DTOUR = true;
    public static final boolean BACK_CAMERA_SHOOTINGMODE_SMART_SELFSHOT = false;
    public static final boolean BACK_CAMERA_SHOOTINGMODE_BEAUTY_SHOT = true;
    public static final boolean BACK_CAMERA_SHOOTINGMODE_PRO = false;
    public static final boolean BACK_CAMERA_SHOOTINGMODE_CONTINUOUS_SHOT = false;
    public static final boolean BACK_CAMERA_SHOOTINGMODE_ANTI_FOG = false;
    public static final boolean BACK_CAMERA_SHOOTINGMODE_PRO_LITE = false;
    public static final boolean BACK_CAMERA_SHOOTINGMODE_SMART_GIFMAKER = false;
    public static final boolean BACK_CAMERA_SHOOTINGMODE_BURST_SHOT = false;
    public static final boolean BACK_CAMERA_SHOOTINGMODE_PANORAMA_SHOT = true;
    public static final boolean BACK_CAMERA_SHOOTINGMODE_MOTION_PANORAMA = false;
    public static final boolean BACK_CAMERA_SHOOTINGMODE_HYPER_MOTION = false;
    public static final boolean BACK_CAMERA_SHOOTINGMODE_FAST_MOTION = false;
    public static final boolean BACK_CAMERA_SHOOTINGMODE_INTERACTIVE = false;
    public static final boolean BACK_CAMERA_SHOOTINGMODE_DUAL = true;
    public static final boolean BACK_CAMERA_SHOOTINGMODE_FASTVIDEO = false;
    public static final boolean BACK_CAMERA_SHOOTINGMODE_SLOWVIDEO = false;
    public static final boolean BACK_CAMERA_SHOOTINGMODE_SEPARATED_LVB = false;
    /**
     * PackageIntentReceiver compares this with "on" when the camera app's data is cleared: "on"
     * writes 1 to the double_tab_launch system setting, and any other value, including this "off",
     * writes 0.
     */
    public static final String DEFAULT_CAMERA_QUICK_LAUNCH = "off";
    /**
     * Every DISABLE_ flag is false in this build.
     */
    public static final boolean DISABLE_SHOOTINGMODE_BEAUTY_SHOT = false;
    public static final boolean DISABLE_SHOOTINGMODE_RICH_TONE = false;
    public static final boolean DISABLE_SHOOTINGMODE_MAGIC = false;
    public static final boolean DISABLE_SHOOTINGMODE_3DTOUR = false;
    public static final boolean DISABLE_SHOOTINGMODE_BURST_SHOT = false;
    public static final boolean DISABLE_SHOOTINGMODE_DUAL = false;
    /**
     * These four flags are all false in this build.
     */
    public static final boolean WIDE_SELFIE_IN_SHOOTINGMODE_DB = false;
    public static final boolean SELECTIVE_FOCUS_IN_SHOOTINGMODE = false;
    public static final boolean INTERVAL_IN_SHOOTINGMODE_DB = false;
    public static final boolean NEED_TO_DISABLE_SHOOTINGMODES = false;
    /**
     * Full package name held as a string, sharing the com.sec.android.app.camera prefix used in
     * the preload installer's query selection.
     */
    public static final String PACKAGE_NAME_LVB = "com.sec.android.app.camera.plb";

    /**
     * Feature's implicit constructor calls this one, so it must stay accessible for the subclass
     * to compile.
     */
    public CommonFeature() {
    }
}
