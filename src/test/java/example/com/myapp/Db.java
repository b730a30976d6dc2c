/*
 * Handles the tests' own database work and the wait for screens that update from background
 * threads. Every call opens a fresh connection from the db.url property and closes it with
 * try-with-resources, binding the varargs in order to the statement's ? placeholders through
 * setObject. article seeds thread rows with a fixed createTime and returns the generated key, and
 * waitFor polls the main looper.
 */
package example.com.myapp;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The tests' own access to the local database `wetalk`, and a wait for the screens' background threads. */
class Db {
    static Connection connect() throws SQLException {
        // db.url has no default here, so the property must be set before tests run; changing it
        // redirects these helpers and loginActivity alike.
        return DriverManager.getConnection(System.getProperty("db.url"), "user", "YOUR_DB_PASSWORD");
    }

    static void update(String sql, Object... args) throws SQLException {
        try (Connection cn = connect(); PreparedStatement ps = cn.prepareStatement(sql)) {
            // JDBC parameters count from 1, so args[0] fills the first ?.
            for (int i = 0; i < args.length; i++) ps.setObject(i + 1, args[i]);
            ps.executeUpdate();
        }
    }

    /** Each row that the query gives, its columns as strings. */
    static List<List<String>> rows(String sql, Object... args) throws SQLException {
        List<List<String>> rows = new ArrayList<>();
        try (Connection cn = connect(); PreparedStatement ps = cn.prepareStatement(sql)) {
            for (int i = 0; i < args.length; i++) ps.setObject(i + 1, args[i]);
            ResultSet rs = ps.executeQuery();
            while (rs.next()) {
                List<String> row = new ArrayList<>();
                // Every column is read as a string, and SQL NULL comes back as null.
                for (int c = 1; c <= rs.getMetaData().getColumnCount(); c++) row.add(rs.getString(c));
                rows.add(row);
            }
        }
        return rows;
    }

    /** Inserts an article into `thread` and gives its serialNumber. */
    static int article(String author, String title, String content) throws SQLException {
        try (Connection cn = connect(); PreparedStatement ps = cn.prepareStatement(
                "insert into thread(author, createTime, title, content) values (?, '2026-12-16 10:00:00', ?, ?)",
                Statement.RETURN_GENERATED_KEYS)) {
            ps.setString(1, author);
            ps.setString(2, title);
            ps.setString(3, content);
            ps.executeUpdate();
            ResultSet keys = ps.getGeneratedKeys();
            // One insert gives exactly one generated key, read as the new row's serialNumber.
            keys.next();
            return keys.getInt(1);
        }
    }

    static String unique(String prefix) {
        // nanoTime keeps names apart between calls and reruns, e.g. "login" followed by its
        // digits.
        return prefix + System.nanoTime();
    }

    /** Runs the main looper until the condition holds, ten seconds at the most. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // 200 tries with 50 ms sleeps give about ten seconds, plus the idle time.
        for (int i = 0; i < 200; i++) {
            // Idling first runs posted main-thread work, such as an adapter set by a background
            // load, before the condition is checked.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            Thread.sleep(50);
        }
        fail("timed out");
    }
}
