/*
 * Shows the drawer's list and links it to the activity through NavigationDrawerCallbacks and to
 * the action bar through a drawer toggle. onCreateView wires the list, setUp later attaches the
 * DrawerLayout and the toggle, and updateSections fills the rows from AccountManager. Row 0 is the
 * new-account entry, so row n stands for account n - 1. The long-press menu and the delete
 * confirmation both read and change AccountManager, and a confirmed delete rebuilds the rows.
 */
package lu.jalnofen.lolcloud;

import android.app.Dialog;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

/**
 * The drawer: the new-account entry first, then every account in AccountManager's order. A tap
 * hands the position to the activity; a long press on an account offers to edit or delete it.
 */
public class NavigationDrawerFragment extends Fragment {

    /**
     * Implemented by the hosting activity: the listeners cast getActivity() to it, so an activity
     * without it throws a ClassCastException at the first tap.
     */
    public interface NavigationDrawerCallbacks {
        void onNavigationDrawerItemSelected(int position);
    }

    private ListView _drawer_list_view;
    private DrawerLayout _drawer_layout;
    private View _fragment_container_view;
    private ActionBarDrawerToggle _drawer_toggle;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
        // Lets onOptionsItemSelected below receive the action bar's home button, so the toggle can
        // open and close the drawer.
        setHasOptionsMenu(true);

        ((TextView) view.findViewById(R.id.txtVersion)).setText(Util.getSystemVersion(getActivity()));

        _drawer_list_view = (ListView) view.findViewById(R.id.listNavigation);
        _drawer_list_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Null until setUp runs; a tap before that only notifies the activity.
                if (_drawer_layout != null) {
                    _drawer_layout.closeDrawer(_fragment_container_view);
                }
                ((NavigationDrawerCallbacks) getActivity()).onNavigationDrawerItemSelected(position);
            }
        });
        _drawer_list_view.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // The new-account entry has no menu; returning false leaves the press unhandled.
                if (position == 0) {
                    return false;
                }
                // Rows are shifted by one for the new-account entry, so the row at position 2 is
                // account 1.
                accountActionDialog(AccountManager.getInstance(getActivity()).getAccount(position - 1));
                return true;
            }
        });

        return view;
    }

    /**
     * Needs the activity's views to exist, since fragmentId is looked up in them; that view is the
     * one closeDrawer and isDrawerOpen act on.
     */
    public void setUp(int fragmentId, DrawerLayout drawerLayout) {
        _fragment_container_view = getActivity().findViewById(fragmentId);
        _drawer_layout = drawerLayout;

        getActivity().getActionBar().setDisplayHomeAsUpEnabled(true);
        getActivity().getActionBar().setHomeButtonEnabled(true);

        _drawer_toggle = new ActionBarDrawerToggle(getActivity(), _drawer_layout, R.drawable.ic_drawer,
                R.string.navigation_drawer_open, R.string.navigation_drawer_close) {
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                // Makes the activity rebuild its menu, so the menu can differ while the drawer is
                // open.
                getActivity().invalidateOptionsMenu();
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                getActivity().invalidateOptionsMenu();
            }
        };
        _drawer_layout.setDrawerListener(_drawer_toggle);
        // Matches the indicator to whether the drawer starts open or closed.
        _drawer_toggle.syncState();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle consumes the home button press; other items go to the default handling.
        return _drawer_toggle.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
    }

    public boolean isDrawerOpen() {
        // Returns false before setUp.
        return _drawer_layout != null && _drawer_layout.isDrawerOpen(_fragment_container_view);
    }

    /**
     * Lists the new-account entry, then each account's name.
     */
    public void updateSections() {
        AccountManager account_manager = AccountManager.getInstance(getActivity());
        // Holds one row more than there are accounts: with two accounts, rows 0 to 2 hold the
        // entry, then accounts 0 and 1.
        String[] sections = new String[account_manager.getAccountCount() + 1];
        sections[0] = getResources().getString(R.string.new_account);
        for (int i = 0; i < account_manager.getAccountCount(); i++) {
            sections[i + 1] = account_manager.getAccount(i).getName();
        }
        _drawer_list_view.setAdapter(new NavigationAdapter(getActivity(), sections));
    }

    private void accountActionDialog(final Account account) {
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_account_action);
        ((TextView) dialog.findViewById(R.id.txtTitle)).setText(account.getName());

        ((Button) dialog.findViewById(R.id.btnEdit)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), AccountActivity.class);
                intent.putExtra("AccountToEdit", account);
                // Started from the activity, not the fragment, so the result reaches the
                // activity's onActivityResult under REQUEST_CODE_NEW_ACCOUNT. The Account travels
                // as a Serializable in the AccountToEdit extra.
                getActivity().startActivityForResult(intent, MainActivity.REQUEST_CODE_NEW_ACCOUNT);
                dialog.dismiss();
            }
        });
        ((Button) dialog.findViewById(R.id.btnDelete)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The action dialog closes once the confirmation is shown, so deleting needs a
                // second step.
                deleteAccountDialog(account);
                dialog.dismiss();
            }
        });
        ((Button) dialog.findViewById(R.id.btnCancel)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    private void deleteAccountDialog(final Account account) {
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_confirmation);
        ((TextView) dialog.findViewById(R.id.txtTitle)).setText(R.string.delete_account_title);
        ((TextView) dialog.findViewById(R.id.txtMessage)).setText(R.string.delete_account_question);

        ((Button) dialog.findViewById(R.id.btnYes)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deletes through AccountManager, then rebuilds the rows so that positions again
                // match account indexes.
                AccountManager.getInstance(getActivity()).deleteAccount(account);
                updateSections();
                dialog.dismiss();
            }
        });
        ((Button) dialog.findViewById(R.id.btnNo)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }
}
