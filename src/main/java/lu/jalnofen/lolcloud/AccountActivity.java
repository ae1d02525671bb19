/*
 * Form screen that creates a connection account (name, host, port, username, password) or edits
 * one passed in by the caller, and stores it through AccountManager. onCreate fills the fields
 * when an account arrives in the extras. onSave reads them back, stores a new Account and, when
 * editing, deletes the old one, then returns the new account's id to the caller. Back and the
 * action-bar back item leave without storing anything.
 */
package lu.jalnofen.lolcloud;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

public class AccountActivity extends Activity {

    /**
     * Used to store the last screen title. For use in
     * {@link #restoreActionBar()}.
     */
    private CharSequence _title;
    /**
     * Null means a new account is being created. It is set in onCreate when editing, and checked
     * by the back handlers and onSave.
     */
    private Account _account_to_edit = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account);
        _title = getTitle();
        
        Bundle extras = getIntent().getExtras();
        // Any extras at all switch the screen into edit mode, so a caller passing extras is
        // expected to include the account under AccountToEdit.
        if (extras != null) {
            ((TextView)findViewById(R.id.txtTitle)).setText(getResources().getString(R.string.edit_account));
            
            _account_to_edit = (Account)extras.getSerializable("AccountToEdit");
            ((EditText)findViewById(R.id.edtAccountName)).setText(_account_to_edit.getName());
            ((EditText)findViewById(R.id.edtAccountHost)).setText(_account_to_edit.getHost());
            ((EditText)findViewById(R.id.edtAccountPort)).setText(""+_account_to_edit.getPort());
            ((EditText)findViewById(R.id.edtAccountUsername)).setText(_account_to_edit.getUsername());
            ((EditText)findViewById(R.id.edtAccountPassword)).setText(_account_to_edit.getPassword());
        }
    }

    public void restoreActionBar() {
        ActionBar actionBar = getActionBar();
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setTitle(_title);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.sub_activities, menu);
        restoreActionBar();
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_back) {
            // While editing, the caller gets RESULT_CANCELED explicitly; a new-account screen
            // simply finishes.
            if (_account_to_edit != null) {
                cancelActivityAction();
            } else {
                finish();
            }
        }
        return super.onOptionsItemSelected(item);
    }
    
    @Override
    public void onBackPressed() {
        if (_account_to_edit != null) {
            cancelActivityAction();
        } else {
            super.onBackPressed();
        }
    }
    
    public void onSave(View view) {
        String name = ((EditText)findViewById(R.id.edtAccountName)).getText().toString();
        String host = ((EditText)findViewById(R.id.edtAccountHost)).getText().toString();
        // An empty or non-numeric port is marked on its field, and nothing is stored
        int port;
        try {
            port = Integer.parseInt(((EditText)findViewById(R.id.edtAccountPort)).getText().toString());
        } catch (NumberFormatException e) {
            ((EditText)findViewById(R.id.edtAccountPort)).setError("Invalid port");
            return;
        }
        String username = ((EditText)findViewById(R.id.edtAccountUsername)).getText().toString();
        String password = ((EditText)findViewById(R.id.edtAccountPassword)).getText().toString();
        
        // Editing stores a fresh Account and removes the old one afterwards rather than changing
        // it in place, so the stored account is new_account, whose id is what the caller receives.
        Account new_account = new Account(name, host, port, username, password);
        AccountManager.getInstance(this).addAccount(new_account);

        if (_account_to_edit != null) {
            AccountManager.getInstance(this).deleteAccount(_account_to_edit.getUniqueId());
        }

        Intent data = new Intent();
        data.putExtra("AccountId", new_account.getUniqueId());
        // When the activity is embedded in a parent activity, the result is set on the parent so
        // it reaches the caller.
        if (getParent() == null) {
            setResult(Activity.RESULT_OK, data);
        } else {
            getParent().setResult(Activity.RESULT_OK, data);
        }
        finish();
    }
    
    public void cancelActivityAction() {
        Intent returnIntent = new Intent();
        setResult(RESULT_CANCELED, returnIntent);        
        finish();
    }
}
