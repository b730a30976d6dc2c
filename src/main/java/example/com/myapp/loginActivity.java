/*
 * Checks a typed account and password against the data_info table over a direct JDBC connection
 * made on the main thread, then either opens the board list or shows a toast. login(View) is
 * reached from the login button and relies on onCreate having already bound the two EditText
 * fields.
 */
package example.com.myapp;

import android.content.Intent;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class loginActivity extends AppCompatActivity {
    EditText account, password;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        account = (EditText) findViewById(R.id.account);
        password = (EditText) findViewById(R.id.password);
    }

    public void login(View v) {
        // 允許在主執行緒上連線
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        // Without this, Android rejects the network call below with NetworkOnMainThreadException;
        // the relaxed policy stays in force for the main thread afterwards.
        StrictMode.setThreadPolicy(policy);
        try {
            // A missing driver is only printed; getConnection then fails with SQLException and the
            // catch below shows the toast.
            Class.forName("com.mysql.jdbc.Driver");
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        try {
            // The db.url system property overrides the default URL, which is how the tests point
            // this screen at their own database or at an unreachable one.
            String url = System.getProperty("db.url", "jdbc:mysql://203.0.113.10:3306/wetalk");
            Connection cn = DriverManager.getConnection(url, "user", "YOUR_DB_PASSWORD");
            PreparedStatement ps = cn.prepareStatement("select name from data_info where account=? and password=?");
            ps.setString(1, account.getText().toString());
            ps.setString(2, password.getText().toString());
            ResultSet rs = ps.executeQuery();
            // Any matching row counts as a success; the intent's "userName" carries the typed
            // account and "userAccount" carries the row's name column.
            if (rs.next()) {
                Intent it = new Intent(this, IteamActivity.class)
                        .putExtra("userName", account.getText().toString())
                        .putExtra("userAccount", rs.getString("name"));
                startActivity(it);
            } else {
                Toast.makeText(this, "帳號或密碼錯誤", Toast.LENGTH_SHORT).show();
            }
            cn.close();
        } catch (SQLException ex) {
            // Connection and query errors all end here, so an unreachable server shows this toast
            // while a wrong password shows the one above.
            Toast.makeText(this, "登入失敗:" + ex.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }
}
