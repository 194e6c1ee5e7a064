package br.com.dr.assistenciatecnica.consultor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import java.util.concurrent.Callable;

import apistub.ApiServer;

import br.com.dr.assistenciatecnica.models.Parametros;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Plays Android's part: starts what the manifest names, and waits as the device's main thread would. */
public class AppHost {

    public static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The launcher activity of the manifest, created, started and resumed. */
    @SuppressWarnings("unchecked")
    public static ActivityController<? extends Activity> launch() throws ClassNotFoundException {
        Intent intent = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup();
    }

    /** Starts the API replacement on a free port and points the app's settings row at it. */
    public static ApiServer api() throws Exception {
        return api(0);
    }

    public static ApiServer api(int port) throws Exception {
        ApiServer api = ApiServer.start(port);
        Parametros parametros = new Parametros(app());
        parametros.id = 1;
        parametros.api = "http://127.0.0.1:" + api.getPort() + "/index.php";
        parametros.timer = 30;
        parametros.update();
        return api;
    }

    /** Runs the main looper until the condition holds (background work posts back to it). */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not reached");
            }
            Thread.sleep(20);
        }
    }
}
