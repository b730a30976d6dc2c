/*
 * Registers a member. A dialog collects nine profile fields, and its confirm button copies them
 * into fields. It then starts a worker thread that inserts one row into data_info inside a
 * transaction. On success the user is sent to the login screen; on failure the transaction is
 * rolled back and an error toast is shown.
 */
package example.com.myapp;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;

public class InsertActivity extends AppCompatActivity {
    /**
     * Values copied from the dialog on the main thread, so the worker reads plain strings rather
     * than views.
     */
    String account, password, sex, name, nickname, birthday, address, phone, Email;
    EditText et1, et2, et3, et4, et5, et6, et7, et8, et9;
    /**
     * Registration dialog; the click listener reads the nine EditTexts through it.
     */
    Dialog dd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.index);
        // btn2 in this layout opens the registration dialog.
        Button bt = (Button) findViewById(R.id.btn2);

        bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMyDialog();

            }
        });
    }

    /**
     * Fills account through Email before starting the thread, because insertRecord reads those
     * fields.
     */
    DialogInterface.OnClickListener click = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            et1 = (EditText) dd.findViewById(R.id.etAccound);
            account = et1.getText().toString();
            et2 = (EditText) dd.findViewById(R.id.etPassword);
            password = et2.getText().toString();
            et3 = (EditText) dd.findViewById(R.id.etSex);
            sex = et3.getText().toString();
            et4 = (EditText) dd.findViewById(R.id.etBrd);
            birthday = et4.getText().toString();
            et5 = (EditText) dd.findViewById(R.id.etName);
            name = et5.getText().toString();
            et6 = (EditText) dd.findViewById(R.id.etPhone);
            phone = et6.getText().toString();
            et7 = (EditText) dd.findViewById(R.id.etNickname);
            nickname = et7.getText().toString();
            et8 = (EditText) dd.findViewById(R.id.etAdd);
            address = et8.getText().toString();
            et9 = (EditText) dd.findViewById(R.id.etE_mail);
            Email = et9.getText().toString();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // prepare gives the worker a Looper, which Toast.makeText needs on a non-main
                    // thread; loop then runs that queue so the toasts from insertRecord can be
                    // shown.
                    Looper.prepare();
                    insertRecord();
                    Looper.loop();
                }
            }).start();
        }

    };


    public void showMyDialog() {
        LayoutInflater inflater = super.getLayoutInflater();
        // 由Inflater取出layout檔
        View layout = inflater.inflate(R.layout.dialog,
                (ViewGroup) findViewById(R.id.viewDialog));

        // Kept in dd so the click listener can find the input fields after the dialog is shown.
        dd = new AlertDialog.Builder(this)
                .setTitle("會員資料").setView(layout)
                .setPositiveButton("確定", click)
                .setNegativeButton("取消", null).create();
        dd.show();
    }

    /**
     * Runs on the worker thread; placeholders 1 to 9 follow the column list order, account through
     * Email.
     */
    public void insertRecord()
    {
        Connection con = null;
        String insertStatement = "insert into data_info( account,password,sex," +
                "birthday,name,phone,nickname,address,Email)" +
                "values ( ?,?,?,?,?,?,?,?,? )";

        try
        {
            Class.forName("com.mysql.jdbc.Driver");
            con = DriverManager.getConnection(
                    System.getProperty("db.url", "jdbc:mysql://203.0.113.10:3306/wetalk"),
                    "DB_USER",
                    "DB_PASSWORD");
            // With auto-commit off the insert takes effect only at commit(), and a failure can be
            // rolled back; it is switched back on afterwards.
            con.setAutoCommit(false);
            con.createStatement();
            PreparedStatement insert = con.prepareStatement(insertStatement);

            insert.setString(1,account );
            insert.setString(2,password );
            insert.setString(3,sex );
            insert.setString(4,birthday );
            insert.setString(5,name );
            insert.setString(6,phone );
            insert.setString(7,nickname );
            insert.setString(8,address );
            insert.setString(9,Email );
            insert.executeUpdate();
            con.commit();
            insert.close();
            con.setAutoCommit(true);
            // Reached only after commit succeeds.
            Toast.makeText(this,"Insert Suceess",Toast.LENGTH_LONG).show();
            Intent it = new Intent(InsertActivity.this, loginActivity.class);  //寫入成功才去登入
            Toast.makeText(InsertActivity.this,"請重新登入",Toast.LENGTH_SHORT).show();
            startActivity(it);
        }
        catch (Exception e)
        {
            // Catches any Exception, including a missing driver. Rollback is tried only if the
            // connection was opened, and a failed rollback is only printed.
            Log.e("Insert Error","err:" + e.getMessage());
            Toast.makeText(this,"註冊失敗",Toast.LENGTH_LONG).show();
            if (con != null)
            {
                try
                {
                    System.err.print("Transaction is being rolled back");
                    con.rollback();
                }
                catch (SQLException ex)
                {
                    System.out.println(ex.getMessage());
                }
            }
        }
    }

}
