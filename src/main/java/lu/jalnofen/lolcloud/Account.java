package lu.jalnofen.lolcloud;

import java.io.Serializable;
import java.util.Random;

/**
 * One WebDAV account. Gson stores it in AccountManager's list, and it travels in Intent extras
 * as Serializable.
 */
public class Account implements Serializable {

    private static final long serialVersionUID = 1L;

    private String _name;
    private String _host;
    private int _port;
    private String _username;
    private String _password;
    // Positive and never 0, the value AccountManager.getLastAccount() reads when none is stored
    private int _unique_id = new Random().nextInt(Integer.MAX_VALUE - 1) + 1;

    public Account(String name, String host, int port, String username, String password) {
        _name = name;
        _host = host;
        _port = port;
        _username = username;
        _password = password;
    }

    public String getName() {
        return _name;
    }

    public String getHost() {
        return _host;
    }

    public int getPort() {
        return _port;
    }

    public String getUsername() {
        return _username;
    }

    public String getPassword() {
        return _password;
    }

    public int getUniqueId() {
        return _unique_id;
    }
}
