/*
 * Keeps the list of accounts as a process-wide static, loaded once from the default
 * SharedPreferences where it is stored as Gson JSON, and written back in full after each add or
 * delete. getInstance must be called before any other method: it records the activity used as the
 * preferences context and triggers the first load. The id of the last used account is stored
 * separately and resolved against the loaded list.
 */
package lu.jalnofen.lolcloud;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.Gson;

import java.util.Iterator;

public class AccountManager {
    private static AccountManager INSTANCE = new AccountManager();
    private static Activity _activity;
    private static AccountsList _accounts = null;
    private static final String SHARED_PREF_ACCOUNTS_KEY = "LOLCloudAccounts";
    private static final String SHARED_PREF_LAST_ACCOUNT = "LOLCloudLastAccount";
    
    public static AccountManager getInstance(Activity activity) {
        // Replaced on every call, so the most recent caller's activity is the context for later
        // saves and loads.
        _activity = activity;
        // Only the first call loads; later calls reuse the in-memory list even if the stored
        // preferences change.
        if (_accounts == null) {
            loadAccounts();
        }
        return INSTANCE;
    }
    
    private AccountManager() {
    }

    /*
     * Saves account to Android SharedPreferences storage.
     */
    public void saveAccounts() {
        SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(_activity);
        SharedPreferences.Editor prefsEditor = mPrefs.edit();
        Gson gson = new Gson();
        String json = gson.toJson(_accounts);
        prefsEditor.putString(SHARED_PREF_ACCOUNTS_KEY, json);
        prefsEditor.commit();
    }

    /*
     * Loads account from Android SharedPreferences storage.
     */
    public static void loadAccounts() {
    	SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(_activity);
        Gson gson = new Gson();
        // A null result from Gson, as for an empty stored value, is replaced below by an empty
        // list, so later methods work on a list rather than null.
        String json = mPrefs.getString(SHARED_PREF_ACCOUNTS_KEY, "");
        _accounts = gson.fromJson(json, AccountsList.class);
        if (_accounts == null) {
            _accounts = new AccountsList();
        }
    }
    
    public void addAccount(Account account) {
        _accounts.add(account);
        
        saveAccounts();
    }
    
    public Account getAccount(int position) {
        return _accounts.get(position);
    }
    
    public Account getAccountById(int account_id) {
        Iterator<Account> iterator = _accounts.iterator();
        while (iterator.hasNext()) {
            Account account = iterator.next();
            if (account.getUniqueId() == account_id) {
                return account;
            }
        }
        
        return null;
    }
    
    public int getAccountCount() {
        return (_accounts == null) ? 0 : _accounts.size();
    }
    
    public void deleteAccount(Account account) {
        _accounts.remove(account);
        saveAccounts();
    }

    public void deleteAccount(int unique_id) {
        // Removes only the first match and stops at once, so the loop does not continue over the
        // list it has just changed.
        for (Account account : _accounts) {
            if (account.getUniqueId() == unique_id) {
                deleteAccount(account);
                break;
            }
        }
    }
    
    public void setLastAccount(Account account) {
        SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(_activity);
        SharedPreferences.Editor prefsEditor = mPrefs.edit();
        
        prefsEditor.putInt(SHARED_PREF_LAST_ACCOUNT, account.getUniqueId());
        prefsEditor.commit();
    }
    
    public Account getLastAccount() {
        SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(_activity);
        // 0 is the fallback when no last account was stored; null is returned when no loaded
        // account carries the stored id.
        int unique_id = mPrefs.getInt(SHARED_PREF_LAST_ACCOUNT, 0);
        
        Iterator<Account> iterator = _accounts.iterator();
        while (iterator.hasNext()) {
            Account account = iterator.next();
            if (account.getUniqueId() == unique_id) {
                return account;
            }
        }
        
        return null;
    }
}
