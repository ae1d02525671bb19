/*
 * Named list type so Gson can rebuild stored accounts as Account elements.
 */
package lu.jalnofen.lolcloud;

import java.util.ArrayList;

@SuppressWarnings("serial")
public class AccountsList extends ArrayList<Account> {

}
