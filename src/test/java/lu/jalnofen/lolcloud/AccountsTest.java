/*
 * Drives account handling through the real screens: saving, choosing in the drawer, editing and
 * deleting. Each test checks both what MainActivity and the drawer show and what AccountManager
 * keeps. An account screen is built from the intent MainActivity started, filled in and saved by
 * tapping the form's last control; its result is then handed back to MainActivity as the system
 * would. newProcess between steps shows what survives a restart of the app.
 */
package lu.jalnofen.lolcloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AccountsTest extends AppTest {

    /** Fills the account screen that MainActivity asked for, taps Save and hands the result back. */
    static void saveAccountScreen(MainActivity main, String name, String password) {
        // Takes the request MainActivity made, so the result goes back under the same request
        // code.
        Intent request = shadowOf(main).getNextStartedActivityForResult().intent;
        AccountActivity screen = Robolectric.buildActivity(AccountActivity.class, request).setup().get();
        ((EditText) screen.findViewById(R.id.edtAccountName)).setText(name);
        ((EditText) screen.findViewById(R.id.edtAccountHost)).setText(HOST);
        ((EditText) screen.findViewById(R.id.edtAccountPort)).setText("" + PORT);
        ((EditText) screen.findViewById(R.id.edtAccountUsername)).setText(USER);
        ((EditText) screen.findViewById(R.id.edtAccountPassword)).setText(password);
        // Fails here if the form is refused, since the screen then stays open.
        assertTrue(clickSave(screen));
        // Delivers the result to MainActivity's onActivityResult, as on a device.
        shadowOf(main).receiveResult(request, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    /** Taps Save; tells whether the screen then closes. */
    static boolean clickSave(Activity screen) {
        android.view.ViewGroup form = (android.view.ViewGroup) screen.findViewById(R.id.edtAccountPassword).getParent();
        // Save is reached as the last child of the form that holds the password field, so this
        // depends on that layout order.
        form.getChildAt(form.getChildCount() - 1).performClick();
        // A saved account finishes the screen; a refused form leaves it open.
        return screen.isFinishing();
    }

    static String shownAccount(MainActivity main) {
        return ((TextView) main.findViewById(R.id.txtAccount)).getText().toString();
    }

    static ListView drawer(MainActivity main) {
        return (ListView) main.findViewById(R.id.listNavigation);
    }

    @Test
    public void createAnAccountAndBrowseItsRootButNotWithoutAPort() throws Exception {
        MainActivity main = launch();
        AccountActivity no_port = Robolectric.buildActivity(AccountActivity.class).setup().get();
        ((EditText) no_port.findViewById(R.id.edtAccountName)).setText("No port");
        // A screen without a port stays open and stores nothing.
        assertFalse(clickSave(no_port));
        assertEquals(0, AccountManager.getInstance(main).getAccountCount());

        saveAccountScreen(main, "Home", PASSWORD);

        assertEquals("Home", shownAccount(main));
        assertEquals(1, AccountManager.getInstance(main).getAccountCount());
        // The server root holds LOLCloudUpdate, the update folder set in freshInstall, so finding
        // it shows that the account's root was listed.
        assertTrue(names((ListView) main.findViewById(R.id.listExplorer)).contains("LOLCloudUpdate"));
        // onResume rebuilds the drawer; row 0 is the new-account entry, so the first account is
        // row 1.
        main.onResume();
        assertEquals("Home", drawer(main).getItemAtPosition(1));
    }

    @Test
    public void chooseAnAccountInTheDrawerAndReopenItOnTheNextStart() throws Exception {
        MainActivity first = launch();
        // Discards what the launch started, so the later check sees only the activity started by
        // the new-account tap.
        shadowOf(first).getNextStartedActivity();
        storedAccount(first, PASSWORD);
        AccountManager.getInstance(first).addAccount(new Account("Second", HOST, PORT, USER, PASSWORD));
        first.onResume();

        tap(drawer(first), "Second", false);
        assertEquals("Second", shownAccount(first));
        tap(drawer(first), "New account", false);
        // Row 0 of the drawer opens the account screen.
        assertEquals(AccountActivity.class.getName(), shadowOf(first).getNextStartedActivity().getComponent().getClassName());

        // Tapping Second made it the last account, so a restart reopens it and starts no account
        // screen.
        newProcess();
        MainActivity next = launch();
        assertEquals("Second", shownAccount(next));
        assertNull(shadowOf(next).getNextStartedActivity());
    }

    @Test
    public void editAnAccountFromTheDrawerOrCancel() throws Exception {
        MainActivity main = launch();
        saveAccountScreen(main, "Home", PASSWORD);
        main.onResume();

        tap(drawer(main), "Home", true);
        Dialog actions = ShadowDialog.getLatestDialog();
        assertEquals("Home", ((TextView) actions.findViewById(R.id.txtTitle)).getText());
        actions.findViewById(R.id.btnEdit).performClick();
        Intent request = shadowOf(main).getNextStartedActivityForResult().intent;
        AccountActivity screen = Robolectric.buildActivity(AccountActivity.class, request).setup().get();
        assertEquals("Edit account", ((TextView) screen.findViewById(R.id.txtTitle)).getText().toString());
        // The edit screen comes filled in from the account carried by the intent.
        assertEquals("" + PORT, ((EditText) screen.findViewById(R.id.edtAccountPort)).getText().toString());
        ((EditText) screen.findViewById(R.id.edtAccountName)).setText("Office");
        assertTrue(clickSave(screen));
        shadowOf(main).receiveResult(request, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        main.onResume();

        assertEquals("Office", shownAccount(main));
        // Still two rows: editing replaced the account instead of adding one.
        assertEquals(2, drawer(main).getCount());
        assertEquals("Office", drawer(main).getItemAtPosition(1));

        AccountActivity again = Robolectric.buildActivity(AccountActivity.class, request).setup().get();
        ((EditText) again.findViewById(R.id.edtAccountName)).setText("Changed");
        // Back leaves the change unsaved and sets RESULT_CANCELED.
        again.onBackPressed();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(again).getResultCode());
        assertEquals(1, AccountManager.getInstance(main).getAccountCount());
    }

    @Test
    public void deleteAnAccountFromTheDrawerAndItIsNoLongerTheLast() throws Exception {
        MainActivity main = launch();
        storedAccount(main, PASSWORD);
        main.onResume();

        tap(drawer(main), "Local", true);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnDelete).performClick();
        Dialog confirmation = ShadowDialog.getLatestDialog();
        // No keeps both the account and its row.
        confirmation.findViewById(R.id.btnNo).performClick();
        assertEquals(2, drawer(main).getCount());
        tap(drawer(main), "Local", true);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnDelete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnYes).performClick();

        assertEquals(1, drawer(main).getCount());
        newProcess();
        // After a restart the account is gone from storage and is not reopened as the last one.
        assertEquals(0, AccountManager.getInstance(main).getAccountCount());
        assertNull(AccountManager.getInstance(main).getLastAccount());
    }
}
