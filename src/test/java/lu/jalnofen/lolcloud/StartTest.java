/*
 * Launches the app with no stored account and prints the visible text of the main fragment, the
 * navigation drawer and the account screen it opens, together with the Updater log. This makes the
 * run's output show the first screens. The assertions then check that the account screen was
 * started, that the drawer offers only "New account" and that the downloads folder exists. print
 * walks a view tree recursively and writes text, hints and list items.
 */
package lu.jalnofen.lolcloud;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** The start; also the README's start command, so it prints what the first screens show. */
@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppTest {

    @Test
    public void launcherWithNoAccountAsksForOneAndTheDrawerOffersANewAccount() throws Exception {
        MainActivity main = launch();
        System.out.println("== " + main.getTitle());
        print(main.findViewById(R.id.main_fragment));
        // The drawer is hidden at first, and print skips hidden views, so it is made visible
        // before printing.
        main.findViewById(R.id.navigation_drawer).setVisibility(View.VISIBLE);
        print(main.findViewById(R.id.navigation_drawer));
        // Waits for the update check to log a message containing "date", so its output is complete
        // before it is printed.
        waitFor(() -> ShadowLog.getLogsForTag("Updater").stream().anyMatch(item -> item.msg.contains("date")));
        ShadowLog.getLogsForTag("Updater").forEach(item -> System.out.println("Updater: " + item.msg));

        // With no account stored, the main screen starts AccountActivity.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(AccountActivity.class.getName(), next.getComponent().getClassName());
        AccountActivity screen = Robolectric.buildActivity(AccountActivity.class, next).setup().get();
        System.out.println("== then " + screen.getTitle());
        print(screen.findViewById(android.R.id.content));
        ListView drawer = (ListView) main.findViewById(R.id.listNavigation);
        assertEquals(1, drawer.getCount());
        assertEquals("New account", drawer.getItemAtPosition(0));
        // Launching has already created the downloads folder.
        assertEquals(true, downloads().isDirectory());
    }

    private static void print(View view) {
        // A hidden view is skipped together with all its children.
        if (view.getVisibility() != View.VISIBLE) {
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        } else if (view instanceof TextView && ((TextView) view).getHint() != null) {
            System.out.println("  [" + ((TextView) view).getHint() + "]");
        } else if (view instanceof ListView) {
            for (int i = 0; i < ((ListView) view).getCount(); i++) {
                System.out.println("  - " + ((ListView) view).getItemAtPosition(i));
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
