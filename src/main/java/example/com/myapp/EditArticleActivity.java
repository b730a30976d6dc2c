/*
 * Loads one article by number into editable fields and writes the edited author, time, title and
 * content back with a parameterised UPDATE. onCreate reads the int extra, runs execute() to fill
 * dataMaps, closes the screen if no row came back, then binds the first row and installs the
 * listeners. Tapping the date or time field opens a picker that writes formatted text into that
 * field, tapping the article time replaces it with the current timestamp, and typing in the title
 * keeps the action bar title in step. okSend writes the four fields and finishes on success;
 * cancel finishes without writing.
 */
package example.com.myapp;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

public class EditArticleActivity extends AppCompatActivity {

    TextView name, article_time;
    /**
     * Editable fields; okSend reads title and content from them.
     */
    EditText activity_date, activity_time, title, content;  //文章內容
    int articleNo;
    /**
     * Filled by execute() with one map per matching thread row, keyed no, fn, time, title and
     * content.
     */
    ArrayList<HashMap<String, String>> dataMaps = new ArrayList<HashMap<String, String>>();  //抓文章內容

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_article);

        // getIntExtra matches the int extra sent by ArticleActivity; a missing extra gives 0, and
        // if no row has that number the screen closes below.
        articleNo = super.getIntent().getIntExtra("articleNo", 0);  //抓
        this.setTitle("編輯文章");

        // Runs before findViewById here, which works because execute() touches no views.
        execute();  //抓文章
        if (dataMaps.isEmpty()) {  //找不到文章時關閉畫面
            Toast.makeText(this, "找不到文章", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        name = (TextView) findViewById(R.id.aname);
        article_time = (TextView) findViewById(R.id.article_time);
        activity_date = (EditText) findViewById(R.id.activity_date);  //日期
        activity_time = (EditText) findViewById(R.id.activity_time);  //時間
        title = (EditText) findViewById(R.id.atitle);  //標題
        content = (EditText) findViewById(R.id.acontent);  //內容

        // The key listener copies the title text into the action bar on every key event.
        title.setOnKeyListener(key);  //標題按下才改變活動列的值
        // Tapping the article time overwrites it with the current date and time.
        article_time.setOnClickListener(currentTime);

        title.setText(dataMaps.get(0).get("title")); //取title
        name.setText(dataMaps.get(0).get("fn"));  //取name
        article_time.setText(dataMaps.get(0).get("time"));  //取time
        content.setText(dataMaps.get(0).get("content"));  //文章內容
        activity_date.setOnClickListener(setDate);
        activity_time.setOnClickListener(setTime);
    }

    //設定日期
    private DatePickerDialog.OnDateSetListener dsl = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            // monthOfYear is zero-based, so 2 is shown as 3; no zero padding, so day 5 stays "5".
            activity_date.setText(year + "-" + (monthOfYear + 1) + "-" + dayOfMonth);

        }
    };
    //設定時間
    TimePickerDialog.OnTimeSetListener tsl = new TimePickerDialog.OnTimeSetListener() {
        public void onTimeSet(TimePicker view, int hourOfDay,
                              int minute) {
            // No zero padding: hour 9 and minute 5 give "9:5".
            activity_time.setText(hourOfDay + ":" + minute);
        }
    };
    //設定活動列。能真正改變標題活動列
    private View.OnKeyListener key = new View.OnKeyListener() {

        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            // Fires on key down and key up; by key up the EditText has applied the key, so the bar
            // catches up. Returning false lets the EditText still handle the key.
            setTitle(title.getText().toString());
            return false;
        }

    };
    //設定日期
    private View.OnClickListener setDate = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Calendar cd = Calendar.getInstance();
            int year = cd.get(Calendar.YEAR);
            int month = cd.get(Calendar.MONTH);
            int day = cd.get(Calendar.DAY_OF_MONTH);
            // Calendar.MONTH is already zero-based, which is what DatePickerDialog expects, so the
            // picker opens on today.
            DatePickerDialog dd = new DatePickerDialog(EditArticleActivity.this, dsl, year, month, day);
            dd.show();
        }

    };
    //設定時間
    private View.OnClickListener setTime = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Calendar cd = Calendar.getInstance();
            int h = cd.get(Calendar.HOUR_OF_DAY);
            int m = cd.get(Calendar.MINUTE);
            // true opens the picker in 24-hour mode.
            TimePickerDialog dd = new TimePickerDialog(EditArticleActivity.this, tsl, h, m, true);
            dd.show();
        }

    };
    //設定目前時間
    private View.OnClickListener currentTime = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Calendar cd = Calendar.getInstance();
            int year = cd.get(Calendar.YEAR);
            int month = cd.get(Calendar.MONTH);
            int day = cd.get(Calendar.DAY_OF_MONTH);
            int h = cd.get(Calendar.HOUR_OF_DAY);
            int m = cd.get(Calendar.MINUTE);
            int s = cd.get(Calendar.SECOND);
            // Produces unpadded text such as hour 9, minute 5, second 7 giving "9:5:7.0"; okSend
            // writes this text unchanged into createTime.
            article_time.setText(year + "-" + (month + 1) + "-" + day + " " + h + ":" + m + ":" + s + ".0");
        }
    };

    //送出文章
    public void okSend(View v) {

        // Same permitAll policy as execute(), so the update can run on the UI thread.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        Connection cn = null;
        try {
            Class.forName("com.mysql.jdbc.Driver");
        } catch (ClassNotFoundException e) {
            e.printStackTrace();

        }
        try {   // 設定資料庫連接 user/password
            String url = System.getProperty("db.url", "jdbc:mysql://203.0.113.10:3306/wetalk");
            String user = "user";
            String password = "YOUR_DB_PASSWORD";
            cn = DriverManager.getConnection(url, user, password);
            // Four placeholders are bound below, while articleNo is appended as an int.
            String sq2 = "update thread set author=?,createTime=?,title=?,content=?  where serialNumber=" + articleNo;
            PreparedStatement ps = cn.prepareStatement(sq2);
            // Indexes 1 to 4 must follow the placeholder order: author, createTime, title,
            // content. name is a TextView filled from the database, so author is written back as
            // loaded.
            ps.setString(1, name.getText().toString());
            ps.setString(2, article_time.getText().toString());
            ps.setString(3, title.getText().toString());
            ps.setString(4, content.getText().toString());

            // The affected row count is not checked, so an update matching no row still shows the
            // success toast.
            ps.executeUpdate();
            ps.close();   // 關閉prepareStatement
            cn.close();  // 關閉連接
            Toast.makeText(EditArticleActivity.this, "送出文章", Toast.LENGTH_LONG).show();
            // Finishing returns to the previous activity only after the update succeeded.
            finish();
        } catch (SQLException ex) {
            System.out.println(ex.getMessage());
            // On failure the screen stays open with the edits intact, so the user can send again.
            Toast.makeText(EditArticleActivity.this, "文章送出失敗:" + ex.getMessage(), Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Runs the same select as ArticleActivity; errors are only printed, leaving dataMaps empty so
     * onCreate closes the screen.
     */
    public void execute() {
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        Connection cn = null;
        try {
            Class.forName("com.mysql.jdbc.Driver");
        } catch (ClassNotFoundException e) {
            e.printStackTrace();

        }
        try {   // 設定資料庫連接 user/password
            String url = System.getProperty("db.url", "jdbc:mysql://203.0.113.10:3306/wetalk");
            String user = "user";
            String password = "YOUR_DB_PASSWORD";
            // articleNo is an int, so only its digits are appended, for example serialNumber=12.
            String sql = "select * from thread where serialNumber=" + articleNo;
            cn = DriverManager.getConnection(url, user, password);
            Statement st = cn.createStatement();  //Statement 象從Connection中建立, // 指定數店和password 2個屬性, 因為很多資料庫權限是用user and password管理
            ResultSet rs = st.executeQuery(sql);  // 回傳結果 rs使用rs.next(go to next row) 取值(getInt..,getXXX)
            // Every matching row is collected; onCreate uses only the first.
            while (rs.next()) {
                int no = rs.getInt("serialNumber");
                String fn = rs.getString("author");
                String time = rs.getString("createTime");
                String title = rs.getString("title");
                String content = rs.getString("content");

                HashMap<String, String> map = new HashMap<String, String>();
                map.put("no", no + "");
                map.put("fn", fn);
                map.put("time", time);
                map.put("title", title);
                map.put("content", content);
                dataMaps.add(map);

            }
            cn.close();  //  關閉連接
        } catch (SQLException ex) {
            System.out.println(ex.getMessage());   //如果SQL有問題 , 回應的例外狀況資料
        }
    }

    /**
     * Leaves without writing anything, so all edits are dropped.
     */
    public void cancel(View v) {
        Toast.makeText(EditArticleActivity.this, "取消編輯,離開", Toast.LENGTH_LONG).show();
        finish();
    }
}
