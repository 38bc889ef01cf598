/*
 * The start command: starts the app in its host here, Robolectric, as Android would (see AppHost),
 * with the stand-in alarm web server running, and prints what the window shows.
 *   mvn -B -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false [-Dapp.steps="..."]
 * app.steps is what a person does, steps separated by ';', each followed by a print of the screen:
 *   click <view id> [n-th of that id]   type <view id> <text>   select <spinner id> <position>
 *   check <id> <true|false>   tap <shown text> (a list row such as a preference, scrolled to if needed)
 *   dialog yes|no|neutral   back   menu <item id>   pull (pull to refresh)   wait <seconds>
 *   push <armtype> <title>|<text> (Firebase delivers a data message)   notification (taps the newest)
 *   job (the job dispatcher starts MyJobService)
 */
package stubs.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.firebase.jobdispatcher.JobParameters;
import com.google.firebase.messaging.RemoteMessage;
import com.obrirex.bluetoseccontroller.MyFirebaseMessagingService;
import com.obrirex.bluetoseccontroller.MyJobService;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        AppHost host = new AppHost().pointAtServer().createProviders();
        System.out.println("stand-in server: https://localhost:" + AppHost.server().getPort() + "/i/");
        host.launch();
        System.out.println(host.screen());
        Object shown = host.current();
        host.settle(1000, Duration.ofMillis(50));
        if (host.current() != shown)
            System.out.println(host.screen());
        String steps = System.getProperty("app.steps", "");
        int toasts = ShadowToast.shownToastCount(), opened = host.outside.size(), notified = 0;
        for (String step : steps.split(";")) {
            step = step.trim();
            if (step.isEmpty())
                continue;
            System.out.println("> " + step);
            String[] word = step.split("\\s+", 3);
            switch (word[0]) {
                case "click":
                    View clicked = word.length > 2 ? host.view(word[1], Integer.parseInt(word[2])) : host.view(word[1]);
                    if (clicked.isEnabled())
                        clicked.performClick();
                    else
                        System.out.println("(not enabled: the tap does nothing)");
                    break;
                // Calls onRefresh directly and leaves the SwipeRefreshLayout's spinner off, unlike
                // a real pull, which shows the spinner before the listener runs.
                case "pull":
                    ((SwipeRefreshLayout.OnRefreshListener) host.current()).onRefresh();
                    break;
                case "push":
                    String[] message = word[2].split("\\|", 2);
                    Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onMessageReceived(
                            new RemoteMessage.Builder("host").addData("armtype", word[1]).addData("title", message[0])
                                    .addData("text", message.length > 1 ? message[1] : "").build());
                    break;
                case "notification":
                    List<Notification> notices = shadowOf((NotificationManager) AppHost.app().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
                    host.start(shadowOf(notices.get(notices.size() - 1).contentIntent).getSavedIntent());
                    break;
                case "job":
                    System.out.println("job finished: " + !Robolectric.buildService(MyJobService.class).create().get()
                            .onStartJob(new JobParameters() {}));
                    break;
                case "tap":
                    host.tap(step.substring(4).trim());
                    break;
                case "type":
                    ((EditText) host.view(word[1])).setText(word.length > 2 ? word[2] : "");
                    break;
                case "select":
                    ((Spinner) host.view(word[1])).setSelection(Integer.parseInt(word[2]));
                    break;
                case "check":
                    ((CompoundButton) host.view(word[1])).setChecked(Boolean.parseBoolean(word[2]));
                    break;
                case "dialog":
                    AppHost.clickDialog(word[1].equals("yes") ? AlertDialog.BUTTON_POSITIVE
                            : word[1].equals("no") ? AlertDialog.BUTTON_NEGATIVE : AlertDialog.BUTTON_NEUTRAL);
                    break;
                case "back":
                    host.back();
                    break;
                case "menu":
                    int id = AppHost.app().getResources().getIdentifier(word[1], "id", AppHost.app().getPackageName());
                    host.current().onOptionsItemSelected(new RoboMenuItem(id));
                    break;
                case "wait":
                    host.settle((long) (Double.parseDouble(word[1]) * 1000), Duration.ofMillis(50));
                    break;
                default:
                    throw new IllegalArgumentException("unknown step: " + step);
            }
            host.settle(1500, Duration.ofMillis(50));
            if (ShadowToast.shownToastCount() > toasts)
                System.out.println("(toast: " + ShadowToast.getTextOfLatestToast() + ")");
            toasts = ShadowToast.shownToastCount();
            List<Notification> posted = shadowOf((NotificationManager) AppHost.app().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
            for (; notified < posted.size(); notified++)
                System.out.println("(notification: " + posted.get(notified).extras.get(Notification.EXTRA_TITLE)
                        + " - " + posted.get(notified).extras.get(Notification.EXTRA_TEXT) + ")");
            for (; opened < host.outside.size(); opened++)
                System.out.println("(asks Android to open: " + host.outside.get(opened).getAction() + " " + host.outside.get(opened).getDataString() + ")");
            System.out.println(host.current() == null ? "(no window: the app has finished)" : host.screen());
        }
        AppHost.server().stop();
    }
}
