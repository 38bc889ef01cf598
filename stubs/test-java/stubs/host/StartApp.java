/*
 * The start command: starts the app in its host here, Robolectric, as Android would (see AppHost),
 * with the stand-in alarm web server running, and prints what the window shows.
 *   mvn -B -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false [-Dapp.steps="..."]
 * app.steps is what a person does, steps separated by ';', each followed by a print of the screen:
 *   click <view id>   type <view id> <text>   select <spinner id> <position>   check <id> <true|false>
 *   tap <shown text> (a list row such as a preference, scrolled to if needed)
 *   dialog yes|no|neutral   back   menu <item id>   wait <seconds>
 */
package stubs.host;

import android.app.AlertDialog;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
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
        host.settle(1000, Duration.ofMillis(200));
        if (host.current() != shown)
            System.out.println(host.screen());
        String steps = System.getProperty("app.steps", "");
        int toasts = ShadowToast.shownToastCount(), opened = host.outside.size();
        for (String step : steps.split(";")) {
            step = step.trim();
            if (step.isEmpty())
                continue;
            System.out.println("> " + step);
            String[] word = step.split("\\s+", 3);
            switch (word[0]) {
                case "click":
                    host.view(word[1]).performClick();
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
                    host.settle((long) (Double.parseDouble(word[1]) * 1000), Duration.ofMillis(200));
                    break;
                default:
                    throw new IllegalArgumentException("unknown step: " + step);
            }
            host.settle(1500, Duration.ofMillis(200));
            if (ShadowToast.shownToastCount() > toasts)
                System.out.println("(toast: " + ShadowToast.getTextOfLatestToast() + ")");
            toasts = ShadowToast.shownToastCount();
            for (; opened < host.outside.size(); opened++)
                System.out.println("(opens outside the app: " + host.outside.get(opened).getData() + ")");
            System.out.println(host.current() == null ? "(no window: the app has finished)" : host.screen());
        }
        AppHost.server().stop();
    }
}
