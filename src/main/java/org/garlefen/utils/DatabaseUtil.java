/*
 * The questions' database, of the type that config.yml names; h2 keeps it beside asks.db in the
 * plug-in's data folder. Each call opens its own connection.
 */
package org.garlefen.utils;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.garlefen.Superasks;

public class DatabaseUtil {
    private static String url;

    public static void loadDatabaseConfig() {
        String type = Interactions.CONFIG.getString("database.type", "h2");
        url = "jdbc:" + type.toLowerCase() + ":" + new File(Superasks.plugin.getDataFolder(), "asks.db").getAbsolutePath();
    }

    /** A new connection, which the caller closes. */
    public static Connection getConnection() throws SQLException {
        return DriverManager.getConnection(url);
    }

    public static void createTables() {
        executeUpdate("CREATE TABLE IF NOT EXISTS asks (id INT AUTO_INCREMENT PRIMARY KEY, player_name VARCHAR(255), "
                + "question VARCHAR, timestamp BIGINT)");
    }

    /** The column's value in the row whose keyColumn equals key, or null when there is no such row. */
    public static Object getValue(String table, String column, String keyColumn, Object key) {
        String sql = "SELECT " + column + " FROM " + table + " WHERE " + keyColumn + " = ?";
        try (Connection connection = getConnection();
             PreparedStatement statement = connection.prepareStatement(sql)) {
            statement.setObject(1, key);
            try (ResultSet result = statement.executeQuery()) {
                return result.next() ? result.getObject(1) : null;
            }
        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static void executeUpdate(String sql, Object... params) {
        try (Connection connection = getConnection();
             PreparedStatement statement = connection.prepareStatement(sql)) {
            for (int i = 0; i < params.length; i++) {
                statement.setObject(i + 1, params[i]);
            }
            statement.executeUpdate();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
}
