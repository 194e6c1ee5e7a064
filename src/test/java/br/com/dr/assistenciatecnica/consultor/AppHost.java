/*
 * Drives the app inside Robolectric the way a device would. It points the app at a local API stub,
 * walks the real screens (login, main screen, visit) by clicking their views, and runs started
 * services and the main looper by hand, since nothing runs them on its own here. visit() chains
 * login, a sync, capture, a second sync, iniciar and open. Shared state is the Robolectric
 * application, its started-service and started-activity queues, which the helpers consume, and the
 * static VISITS list.
 */
package br.com.dr.assistenciatecnica.consultor;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.IntentService;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import java.util.concurrent.Callable;

import apistub.ApiServer;

import br.com.dr.assistenciatecnica.framework.services.FastSAGAPollService;
import br.com.dr.assistenciatecnica.models.Agendamento;
import br.com.dr.assistenciatecnica.models.Parametros;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;

/** Plays Android's part: starts what the manifest names, and waits as the device's main thread would. */
public class AppHost {

    public static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The launcher activity of the manifest, created, started and resumed. */
    @SuppressWarnings("unchecked")
    public static ActivityController<? extends Activity> launch() throws ClassNotFoundException {
        // The launcher intent comes from the manifest, so this follows whatever activity is marked
        // as launcher; with none, the intent is null and this throws.
        Intent intent = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup();
    }

    /**
     * Starts the API replacement on a free port and points the app's settings row at it. Timers that
     * main screens of earlier tests left running (a device would have ended those processes) are
     * cancelled first, so that their syncs do not run in this test.
     */
    public static ApiServer api() throws Exception {
        // Clearing happens before the stub starts, so no leftover task can sync during this test.
        timerTasks("clear");
        return api(0);
    }

    /** Calls the method ("clear" or "size") on the task queue of every Timer thread; sums the sizes. */
    public static int timerTasks(String method) throws Exception {
        int sum = 0;
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            // Timer threads are found by class name because TimerThread and its queue are
            // package-private in java.util. The queue is locked, as Timer itself does, while
            // calling into it.
            if (thread.getClass().getName().equals("java.util.TimerThread")) {
                Field queue = thread.getClass().getDeclaredField("queue");
                queue.setAccessible(true);
                Object tasks = queue.get(thread);
                synchronized (tasks) {
                    Method call = tasks.getClass().getDeclaredMethod(method);
                    call.setAccessible(true);
                    Object size = call.invoke(tasks);
                    // clear returns void, so invoke gives null and adds 0; with two timers holding
                    // 1 and 2 tasks, size sums to 3.
                    sum += size instanceof Integer ? (Integer) size : 0;
                }
            }
        }
        return sum;
    }

    public static ApiServer api(int port) throws Exception {
        // Port 0 lets the stub bind any free port, and getPort reports the one it took, which goes
        // into the settings row with id 1.
        ApiServer api = ApiServer.start(port);
        Parametros parametros = new Parametros(app());
        parametros.id = 1;
        parametros.api = "http://127.0.0.1:" + api.getPort() + "/index.php";
        parametros.timer = 30;
        parametros.update();
        return api;
    }

    /** Logs in through the login screen and opens the main screen as the login does. */
    public static PrincipalActivity login(String login, String senha) throws Exception {
        final LoginActivity activity = (LoginActivity) launch().get();
        ((EditText) activity.findViewById(R.id.login_txt_login)).setText(login);
        ((EditText) activity.findViewById(R.id.login_txt_password)).setText(senha);
        activity.findViewById(R.id.login_btn_entrar).performClick();
        // Waits until the login screen finishes itself, then builds the main screen from the
        // intent it started, so extras pass as they would on a device.
        waitFor(() -> activity.isFinishing());
        Intent next = shadowOf(activity).getNextStartedActivity();
        return Robolectric.buildActivity(PrincipalActivity.class, next).setup().get();
    }

    /** Captures the appointment through the main screen's dialog, as the consultant does. */
    public static void capture(PrincipalActivity principal, long id) throws Exception {
        principal.findViewById(R.id.capturar_atendimento_botao).performClick();
        ListView capturar = (ListView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.listViewCapturarAtendimento);
        for (int i = 0; i < capturar.getAdapter().getCount(); i++) {
            // Items are row maps whose id is a string, so the long id is compared as text. Every
            // match is clicked, and if none matches, the wait below fails after ten seconds.
            if (String.valueOf(id).equals(((HashMap<?, ?>) capturar.getAdapter().getItem(i)).get("id"))) {
                capturar.performItemClick(capturar.getAdapter().getView(i, null, capturar), i, id);
            }
        }
        waitFor(() -> shadowOf(principal.getApplication()).peekNextStartedService() != null);
        // Idle again so that what the capture posted to the main thread has run before the caller
        // continues.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Logs in as joao, syncs, captures the appointment (with the sync that follows), selects it and
     * presses Iniciar: returns the visit screen that the main screen opens.
     */
    public static AtendimentoActivity visit(long id) throws Exception {
        PrincipalActivity principal = login("joao", "1234");
        // The first sync, run from the menu, fills the appointments to capture; the second runs
        // the sync that the capture started.
        shadowOf(principal).clickMenuItem(R.id.action_update);
        runStartedService();
        capture(principal, id);
        runStartedService();
        return open(iniciar(principal, id));
    }

    /** Selects the appointment in the main screen's list and presses Iniciar; returns the intent it starts. */
    public static Intent iniciar(PrincipalActivity principal, long id) {
        ListView agendamentos = (ListView) principal.findViewById(R.id.principal_agendamentos);
        for (int i = 0; i < agendamentos.getAdapter().getCount(); i++) {
            if (String.valueOf(id).equals(((HashMap<?, ?>) agendamentos.getAdapter().getItem(i)).get("id"))) {
                agendamentos.performItemClick(agendamentos.getAdapter().getView(i, null, agendamentos), i, id);
            }
        }
        principal.findViewById(R.id.resumo_atendimento_botao).performClick();
        // This consumes the started intent, so a second call returns the next one or null.
        return shadowOf(principal).getNextStartedActivity();
    }

    /** Inserts a walk-in through the main screen's dialog and waits for the sync it starts. */
    public static void walkIn(PrincipalActivity principal, String placa) throws Exception {
        principal.findViewById(R.id.inserir_passante_botao).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.dialog_encaminha_sem_agendamento_txt)).setText(placa);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // This only waits for the service to be started; the caller runs it with
        // runStartedService.
        waitFor(() -> shadowOf(principal.getApplication()).peekNextStartedService() != null);
    }

    /**
     * Controllers of the visit screens opened so far, kept so that finished ones can be torn down
     * on a later open.
     */
    private static final List<ActivityController<AtendimentoActivity>> VISITS = new ArrayList<>();

    /**
     * The visit screen as Android opens it from the intent, with its first tab shown. Visits that
     * finished meanwhile are destroyed first, as Android does.
     */
    public static AtendimentoActivity open(Intent intent) {
        // A controller from another test's application is dropped unchanged. A finishing one is
        // paused, stopped and destroyed, and because destroy returns the non-null controller, the
        // && makes the predicate true and removes it; unfinished visits stay.
        VISITS.removeIf(visit -> visit.get().getApplication() != RuntimeEnvironment.getApplication()
                || visit.get().isFinishing() && visit.pause().stop().destroy() != null);
        ActivityController<AtendimentoActivity> controller = Robolectric.buildActivity(AtendimentoActivity.class, intent).setup();
        VISITS.add(controller);
        AtendimentoActivity activity = controller.get();
        // Lets the first tab's fragment transaction, posted during setup, run before the screen is
        // returned.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Selects the tab and lets its fragment transaction run; returns the fragment shown. */
    public static android.app.Fragment select(AtendimentoActivity activity, ActionBar.Tab tab) {
        activity.actionbar.selectTab(tab);
        // The tab listener's transaction commits asynchronously, so without this idle
        // findFragmentById would still see the old fragment.
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getFragmentManager().findFragmentById(R.id.atendimento_fragment_container);
    }

    /**
     * Runs the services the app started, in order, as Android does: an IntentService's work on its
     * worker (here, at once), any other service through onStartCommand. Returns the first intent.
     */
    public static Intent runStartedService() throws Exception {
        Intent first = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // The next intent is fetched after each run, so services started by a service that just
        // ran are handled in the same call, in order.
        for (Intent intent = first; intent != null; intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) {
            Class<? extends Service> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
            ServiceController<? extends Service> controller = Robolectric.buildService(type, intent).create();
            if (controller.get() instanceof IntentService) {
                // onHandleIntent is protected, hence the reflection. It runs on the test thread,
                // so its work is done when invoke returns.
                Method work = IntentService.class.getDeclaredMethod("onHandleIntent", Intent.class);
                work.setAccessible(true);
                work.invoke(controller.get(), intent);
            } else {
                // Started with no flags and start id 1, as a first start.
                controller.startCommand(0, 1);
            }
            controller.destroy();
            // Idle after each service so its posts back to the main thread are seen before the
            // next one runs.
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The first intent is returned so callers can check which service ran; it is null when
        // none was started.
        return first;
    }

    /** The sync the main screen's timer starts, as Android runs it. */
    public static void sync(Context context) throws Exception {
        context.startService(new Intent(context, FastSAGAPollService.class));
        runStartedService();
    }

    /** The appointment with this server id, as the local database holds it. */
    public static Agendamento agendamento(Context context, long id) throws Exception {
        Agendamento agendamento = new Agendamento(context);
        agendamento.id = id;
        // Loads by the attributes set on the object, here only the server id.
        agendamento.findByAttributes();
        return agendamento;
    }

    /** Runs the main looper until the condition holds (background work posts back to it). */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // Ten-second deadline, polled every 20 ms. The condition is tested after each idle and
        // before the deadline check, so a condition met by the final idle still passes.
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
