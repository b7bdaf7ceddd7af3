/*
 * Stand-in for the vendor framework class android.util.secutil.Log, which is not part of Android's
 * public classes. It has only the members that the app calls, and each hands on to
 * android.util.Log.
 */
package android.util.secutil;

public final class Log {
    private Log() {
    }

    public static int v(String tag, String msg) {
        return android.util.Log.v(tag, msg);
    }

    public static int d(String tag, String msg) {
        return android.util.Log.d(tag, msg);
    }

    public static int secV(String tag, String msg) {
        return android.util.Log.v(tag, msg);
    }

    public static int secD(String tag, String msg) {
        return android.util.Log.d(tag, msg);
    }

    public static int secW(String tag, String msg, Throwable tr) {
        return android.util.Log.w(tag, msg, tr);
    }

    public static int secE(String tag, String msg) {
        return android.util.Log.e(tag, msg);
    }

    public static int secE(String tag, String msg, Throwable tr) {
        return android.util.Log.e(tag, msg, tr);
    }
}
