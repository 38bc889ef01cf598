/*
 * Stand-in for the app's host (Android) under Robolectric: it does the parts Robolectric leaves out.
 * It starts the stand-in alarm web server and points the app's AlarmtabServerAddress setting at it
 * (as if the one-time resets of the setting had already run), creates the manifest's content
 * providers, launches the launcher activity, starts each activity the app starts and creates each
 * service it starts (onStartCommand again for a running one, destroyed once it stops itself, and
 * listed by ActivityManager while it runs), and reads what a window shows.
 * Used by the start command (StartApp) and by the tests.
 */
package stubs.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;
import java.util.function.Function;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import stubs.server.AlarmServer;

public class AppHost {

    private static AlarmServer server;

    /** Running activities, oldest first. */
    public final List<ActivityController<? extends Activity>> activities = new ArrayList<>();
    /** What the app asked Android to open outside the app (a web link ...), oldest first. */
    public final List<Intent> outside = new ArrayList<>();
    /** Running services by class. */
    public final Map<Class<?>, ServiceController<? extends Service>> services = new LinkedHashMap<>();

    /** The stand-in server of this JVM, started on first use (port: -Dstubserver.port, default any). */
    public static synchronized AlarmServer server() {
        if (server == null) {
            try {
                server = new AlarmServer(Integer.getInteger("stubserver.port", 0));
                server.start();
            } catch (Exception e) {
                throw new IllegalStateException("stand-in server did not start", e);
            }
        }
        return server;
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Points the app at the stand-in server, after the app's one-time resets of that setting. */
    public AppHost pointAtServer() {
        PreferenceManager.getDefaultSharedPreferences(app()).edit()
                .putBoolean("InitialServerReset", true)
                .putBoolean("ResetServerAddressDone2", true)
                .putBoolean("ResetServerAddressDone", true)
                .putString("AlarmtabServerAddress", "localhost:" + server().getPort())
                .commit();
        return this;
    }

    /** Creates the manifest's content providers, as Android does when the app starts. */
    public AppHost createProviders() throws Exception {
        PackageInfo info = app().getPackageManager().getPackageInfo(app().getPackageName(), PackageManager.GET_PROVIDERS);
        if (info.providers != null) {
            for (ProviderInfo provider : info.providers) {
                @SuppressWarnings("unchecked")
                Class<? extends ContentProvider> cls = (Class<? extends ContentProvider>) Class.forName(provider.name);
                Robolectric.setupContentProvider(cls, provider.authority);
            }
        }
        return this;
    }

    /** Launches the manifest's launcher activity. */
    public Activity launch() throws Exception {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app().getPackageName());
        List<ResolveInfo> found = app().getPackageManager().queryIntentActivities(main, 0);
        main.setComponent(new ComponentName(app().getPackageName(), found.get(0).activityInfo.name));
        return start(main);
    }

    /** Starts an activity from an intent, as Android does. */
    @SuppressWarnings("unchecked")
    public Activity start(Intent intent) throws Exception {
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        // FLAG_ACTIVITY_REORDER_TO_FRONT: a running instance comes to the front and gets onNewIntent;
        // launchMode singleTask: the same, and the activities above it are closed
        boolean singleTask = app().getPackageManager().getActivityInfo(intent.getComponent(), 0).launchMode == ActivityInfo.LAUNCH_SINGLE_TASK;
        for (int i = activities.size() - 1; i >= 0 && (singleTask || (intent.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0); i--) {
            ActivityController<? extends Activity> running = activities.get(i);
            if (running.get().getClass() == cls) {
                ActivityController<? extends Activity> covered = top();
                if (running != covered) {
                    covered.pause();
                    activities.remove(i);
                    if (singleTask) {
                        for (ActivityController<? extends Activity> above : new ArrayList<>(activities.subList(i, activities.size()))) {
                            if (above != covered)
                                above.destroy();
                            activities.remove(above);
                        }
                    }
                    activities.add(running);
                    running.restart().resume();
                    covered.stop();
                    if (singleTask)
                        covered.destroy();
                }
                running.newIntent(intent);
                return running.get();
            }
        }
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent);
        ActivityController<? extends Activity> below = activities.isEmpty() ? null : top();
        if (below != null)
            below.pause();
        activities.add(controller);
        controller.create();
        // Android goes on to onStart and onResume only with an activity that did not finish in onCreate.
        if (!controller.get().isFinishing())
            controller.start().postCreate(null).resume().visible();
        // the new activity covers the one below, which Android then stops
        if (below != null)
            below.stop();
        return controller.get();
    }

    private ActivityController<? extends Activity> top() {
        return activities.get(activities.size() - 1);
    }

    /** The activity in front, or null when none is left. */
    public Activity current() {
        return activities.isEmpty() ? null : top().get();
    }

    /**
     * Does the host's part for what the app asked for: starts the activities and services it
     * started, destroys finished activities and stopped services.
     */
    public void follow() throws Exception {
        Application app = app();
        boolean changed = true;
        while (changed) {
            changed = false;
            Intent next;
            while ((next = shadowOf(app).getNextStartedService()) != null) {
                if (next.getComponent() == null || !next.getComponent().getPackageName().equals(app.getPackageName()))
                    continue;
                startService(next);
                changed = true;
            }
            for (Activity activity : new ArrayList<>(activitiesOf()))
                changed |= startActivities(shadowOf(activity)::getNextStartedActivity);
            changed |= startActivities(shadowOf(app)::getNextStartedActivity);
            for (ActivityController<? extends Activity> controller : new ArrayList<>(activities)) {
                if (controller.get().isFinishing()) {
                    boolean wasTop = controller == top();
                    controller.pause().stop().destroy();
                    activities.remove(controller);
                    if (wasTop && !activities.isEmpty())
                        top().restart().resume();
                    changed = true;
                }
            }
            for (Map.Entry<Class<?>, ServiceController<? extends Service>> entry : new ArrayList<>(services.entrySet())) {
                if (shadowOf(entry.getValue().get()).isStoppedBySelf()) {
                    entry.getValue().destroy();
                    services.remove(entry.getKey());
                    listServices();
                    changed = true;
                }
            }
        }
    }

    /** Starts the activities asked for; an intent for outside the app is only kept. True if any started. */
    private boolean startActivities(Supplier<Intent> nextStarted) throws Exception {
        boolean started = false;
        Intent next;
        while ((next = nextStarted.get()) != null) {
            if (next.getComponent() == null) {
                outside.add(next);
                continue;
            }
            start(next);
            started = true;
        }
        return started;
    }

    private List<Activity> activitiesOf() {
        List<Activity> list = new ArrayList<>();
        for (ActivityController<? extends Activity> controller : activities)
            list.add(controller.get());
        return list;
    }

    @SuppressWarnings("unchecked")
    private void startService(Intent intent) throws Exception {
        Class<? extends Service> cls = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
        ServiceController<? extends Service> controller = services.get(cls);
        if (controller == null) {
            controller = Robolectric.buildService(cls, intent).create();
            services.put(cls, controller);
            listServices();
        }
        controller.withIntent(intent).startCommand(0, 1);
    }

    /** Lets ActivityManager.getRunningServices list the running services, as Android does. */
    private void listServices() {
        List<ActivityManager.RunningServiceInfo> list = new ArrayList<>();
        for (Class<?> cls : services.keySet()) {
            ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
            info.service = new ComponentName(app(), cls);
            list.add(info);
        }
        shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE)).setServices(list);
    }

    @SuppressWarnings("unchecked")
    public <T extends Service> T service(Class<T> cls) {
        ServiceController<? extends Service> controller = services.get(cls);
        return controller == null ? null : (T) controller.get();
    }

    /**
     * Lets time pass: runs what is due on the main looper (advancing its clock by step each round,
     * as fast as real time) and does the host's part, for the given real time.
     */
    public void settle(long realMillis, Duration step) throws Exception {
        long end = System.currentTimeMillis() + realMillis;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(step);
            follow();
            Thread.sleep(step.toMillis());
        } while (System.currentTimeMillis() < end);
        shadowOf(Looper.getMainLooper()).idle();
        follow();
    }

    /** Waits (in real time, idling the main looper) until the condition holds; false on time-out. */
    public boolean waitFor(BooleanSupplier condition, long timeoutMillis) throws Exception {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            follow();
            if (condition.getAsBoolean())
                return true;
            Thread.sleep(10);
        }
        return condition.getAsBoolean();
    }

    /** The dialog in front (the last shown that still shows, of the activity in front), or null. */
    public static Dialog dialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            Dialog dialog = shown.get(i);
            Context context = dialog.getContext();
            while (!(context instanceof Activity) && context instanceof ContextWrapper)
                context = ((ContextWrapper) context).getBaseContext();
            if (dialog.isShowing() && (!(context instanceof Activity) || ((Activity) context).isResumed()))
                return dialog;
        }
        return null;
    }

    /** Presses the back key (down, then up) on the dialog in front, else on the front activity. */
    public void back() throws Exception {
        Dialog dialog = dialog();
        for (int action : new int[] {KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
            KeyEvent event = new KeyEvent(action, KeyEvent.KEYCODE_BACK);
            if (dialog != null)
                dialog.dispatchKeyEvent(event);
            else
                current().dispatchKeyEvent(event);
        }
        shadowOf(Looper.getMainLooper()).idle();
        follow();
    }

    /** Clicks a button of the alert dialog in front (AlertDialog.BUTTON_POSITIVE ...). */
    public static void clickDialog(int which) {
        ((AlertDialog) dialog()).getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The visible texts of the dialog in front, else of the front activity's window. */
    public String screen() {
        StringBuilder text = new StringBuilder();
        Dialog dialog = dialog();
        if (current() != null) {
            text.append("== ").append(current().getClass().getSimpleName());
            if (current().getTitle() != null)
                text.append(": ").append(current().getTitle());
            text.append(" ==\n");
            texts(current().getWindow().getDecorView(), text);
        }
        if (dialog != null) {
            text.append("== dialog ==\n");
            texts(dialog.getWindow().getDecorView(), text);
        }
        return text.toString();
    }

    private static void texts(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE)
            return;
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0)
                out.append(text.toString().trim().replace('\n', ' ')).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++)
                texts(group.getChildAt(i), out);
        }
    }

    /**
     * Taps what shows the given text in the dialog in front, else in the front activity, as a finger
     * does: an enabled list row (a preference, a list entry), scrolling the list to it if needed,
     * or else the view itself.
     */
    public void tap(String text) {
        if (scrollTo(front(), root -> tapFound(root, text) ? root : null) == null)
            throw new IllegalArgumentException("no \"" + text + "\" on screen");
    }

    private View front() {
        Dialog dialog = dialog();
        return dialog != null ? dialog.getWindow().getDecorView() : current().getWindow().getDecorView();
    }

    /** Scrolls the lists of a window row by row until look finds something; null if it never does. */
    private static View scrollTo(View root, Function<View, View> look) {
        View found = look.apply(root);
        List<AdapterView<?>> lists = new ArrayList<>();
        collect(root, null, null, lists);
        for (AdapterView<?> list : lists) {
            for (int position = 0; found == null && position < list.getCount(); position++) {
                list.setSelection(position);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                found = look.apply(root);
            }
        }
        return found;
    }

    private static boolean tapFound(View root, String text) {
        List<View> found = new ArrayList<>();
        collect(root, text, found, new ArrayList<>());
        for (View view : found) {
            View row = view;
            while (row.getParent() instanceof View && !(row.getParent() instanceof AdapterView))
                row = (View) row.getParent();
            if (row.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) row.getParent();
                int position = list.getPositionForView(row);
                if (list.getAdapter() instanceof ListAdapter && !((ListAdapter) list.getAdapter()).isEnabled(position))
                    continue;
                list.performItemClick(row, position, list.getItemIdAtPosition(position));
            } else {
                view.performClick();
            }
            shadowOf(Looper.getMainLooper()).idle();
            return true;
        }
        return false;
    }

    private static void collect(View view, String text, List<View> found, List<AdapterView<?>> lists) {
        if (view.getVisibility() != View.VISIBLE)
            return;
        if (view instanceof AdapterView)
            lists.add((AdapterView<?>) view);
        if (text != null && view instanceof TextView && ((TextView) view).getText() != null
                && ((TextView) view).getText().toString().trim().equals(text))
            found.add(view);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++)
                collect(group.getChildAt(i), text, found, lists);
        }
    }

    /** The n-th (from 1) shown view with that id in the dialog in front, else in the front activity. */
    public View view(String idName, int n) {
        int id = app().getResources().getIdentifier(idName, "id", app().getPackageName());
        List<View> found = new ArrayList<>();
        withId(front(), id, found);
        if (found.size() < n)
            throw new IllegalArgumentException("no view " + idName + " " + n + " on screen");
        return found.get(n - 1);
    }

    private static void withId(View view, int id, List<View> found) {
        if (!view.isShown())
            return;
        if (view.getId() == id)
            found.add(view);
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                withId(((ViewGroup) view).getChildAt(i), id, found);
    }

    /** Finds a view by its id name in the dialog in front, else in the front activity. */
    public View view(String idName) {
        int id = app().getResources().getIdentifier(idName, "id", app().getPackageName());
        if (id == 0)
            throw new IllegalArgumentException("no id " + idName);
        Dialog dialog = dialog();
        View found = dialog != null ? dialog.findViewById(id) : null;
        if (found == null)
            found = current().findViewById(id);
        if (found == null)
            found = scrollTo(front(), root -> root.findViewById(id));
        if (found == null)
            throw new IllegalArgumentException("no view " + idName + " on screen");
        return found;
    }
}
