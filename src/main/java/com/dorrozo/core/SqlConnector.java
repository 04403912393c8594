/*
 * Keeps a MySQL JDBC URL and its credentials, and opens a new connection on every connect call,
 * which the caller must close.
 */
package com.dorrozo.core;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

/** Opens a new connection to the network's MariaDB/MySQL database on each call. */
public class SqlConnector {

    private final String url;
    private final String user;
    private final String password;

    public SqlConnector(String host, int port, String name, String user, String password) {
        this.url = "jdbc:mysql://" + host + ":" + port + "/" + name;
        this.user = user;
        this.password = password;
    }

    public Connection connect() throws SQLException {
        return DriverManager.getConnection(url, user, password);
    }
}
