/*
 * Static error, verbose, warning and debug logging calls under a shared tag; every body is empty,
 * so calls have no effect.
 */
package ly.apps.android.rest.utils;

public class Logger {

    public static final String TAG = "android-rest";

    public static void e(String msg, Throwable e){
    }

    public static void v(String msg){
    }

    public static void w(String msg){
    }

    public static void d(String msg){
    }

}
