package lu.jalnofen.lolcloud;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * Not a test: the README's start command. It starts the app as the launcher does, under
 * Robolectric, against the local WebDAV server, and prints what the first screens show.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp extends AppTest {

    @Test
    @SuppressWarnings("unchecked")
    public void start() throws Exception {
        MainActivity main = launch();
        System.out.println("== " + main.getTitle() + " (" + main.getClass().getSimpleName() + ")");
        print(main.findViewById(R.id.main_fragment), "");
        System.out.println("== drawer");
        main.findViewById(R.id.navigation_drawer).setVisibility(View.VISIBLE);
        print(main.findViewById(R.id.navigation_drawer), "");
        waitFor(() -> !ShadowLog.getLogsForTag("Updater").isEmpty()
                && ShadowLog.getLogsForTag("Updater").get(ShadowLog.getLogsForTag("Updater").size() - 1).msg.contains("date"));
        System.out.println("== update check");
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Updater")) {
            System.out.println("  " + item.msg);
        }

        Intent next = shadowOf(main).getNextStartedActivity();
        if (next != null) {
            Class<? extends Activity> screen_class = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
            Activity screen = Robolectric.buildActivity(screen_class, next).setup().get();
            System.out.println("== then opens " + screen.getTitle() + " (" + screen.getClass().getSimpleName() + ")");
            print(screen.findViewById(android.R.id.content), "");
        }
    }

    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof EditText) {
            System.out.println(indent + "[" + ((EditText) view).getHint() + ": " + ((EditText) view).getText() + "]");
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + ((TextView) view).getText());
        } else if (view instanceof ListView) {
            ListView list = (ListView) view;
            for (int i = 0; i < list.getCount(); i++) {
                System.out.println(indent + "- " + list.getItemAtPosition(i));
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
