/*
 * Shows one article and its replies loaded over JDBC, like ArticleActivity, but inflates
 * reply_menu2 and handles only the reply and help items. onCreate parses the article number, calls
 * execute() to fill dataMaps (article) and dataMaps2 (replies), closes the screen if no article
 * row came back, and otherwise binds the first row to the text views and the replies to a
 * ListView. articleNo and msg are stored in fields so the menu handler can pass them to
 * ReplyActivity. delete() removes the thread row by number and reports the affected row count.
 */
package example.com.myapp;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;

public class ArticleActivity2 extends AppCompatActivity {
    TextView name, article_time;
    TextView activity_date, activity_time, title, content, reply;
    /**
     * Filled from the userName extra at the end of onCreate; null when the Intent has none.
     */
    String msg;
    /**
     * Parsed from the string extra; every query and the reply Intent use it.
     */
    int articleNo;
    String STRartcleNo, aurthorName;
    String userName, type;
    ListView lv;

    /**
     * Article rows keyed no, fn, time, title and content; only the first entry is shown.
     */
    ArrayList<HashMap<String, String>> dataMaps = new ArrayList<HashMap<String, String>>();  //從thread取到的
    /**
     * Reply rows whose keys match the adapter's from array in onCreate.
     */
    ArrayList<HashMap<String, String>> dataMaps2 = new ArrayList<HashMap<String, String>>(); //從response取到的

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {   //設定回覆選單

        // Only item01 and item06 are handled below; any other id in this menu falls through the
        // switch.
        super.getMenuInflater().inflate(R.menu.reply_menu2, menu);
        return super.onCreateOptionsMenu(menu);


    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {   //回復選單選項
        Intent it2;
        switch (item.getItemId()) {
            case R.id.item01:
                Toast.makeText(this, "新增回覆", Toast.LENGTH_SHORT).show();
                // articleNo is forwarded as an int extra, while this activity itself receives it
                // as a String extra.
                it2 = new Intent(ArticleActivity2.this, ReplyActivity.class).putExtra("articleNo", articleNo).putExtra("userName", msg);
                startActivity(it2);

                break;

            case R.id.item06:
                Toast.makeText(this, "說明", Toast.LENGTH_SHORT).show();
                break;

        }
        // Returns false whether or not the item was handled.
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_article);
        STRartcleNo = super.getIntent().getStringExtra("articleNo"); //取得傳遞的資料
        // Throws NumberFormatException when the extra is null or not a number; "7" gives 7.
        articleNo = Integer.parseInt(STRartcleNo);
        Toast.makeText(this, "文章編號" + articleNo, Toast.LENGTH_SHORT).show();
        name = (TextView) findViewById(R.id.aname);
        article_time = (TextView) findViewById(R.id.article_time);
        activity_date = (TextView) findViewById(R.id.activity_date);
        activity_time = (TextView) findViewById(R.id.activity_time);
        title = (TextView) findViewById(R.id.atitle);
        content = (TextView) findViewById(R.id.acontent);


        // execute() must complete before binding, since both lists are read right after.
        execute();  //指定文章編號,取得文章
        // Also empty when the article query threw, because execute() swallows the SQLException;
        // returning early keeps dataMaps.get(0) from failing.
        if (dataMaps.isEmpty()) {  //找不到文章時關閉畫面
            Toast.makeText(this, "找不到文章", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }


        title.setText(dataMaps.get(0).get("title")); //取title
        this.setTitle(title.getText().toString());  //title顯示在acitonbar

        name.setText(dataMaps.get(0).get("fn"));  //取name
        article_time.setText(dataMaps.get(0).get("time"));  //取time
        content.setText(dataMaps.get(0).get("content"));  //文章內容

        //設置response清單
        lv = (ListView) findViewById(R.id.lv);
        String[] from = {"responsekey", "responseauthor", "createTime", "responsecontent"};  //title, name, time從哪裡取
        // Each key in from fills the view id at the same index, so both arrays must keep the same
        // order and length.
        SimpleAdapter adapter = new SimpleAdapter(this, dataMaps2, R.layout.replyarticle, from, new int[]{R.id.mid, R.id.mname, R.id.mtime, R.id.mtitle});
        lv.setAdapter(adapter);


        // Read only when the article loaded; the reply menu item forwards it.
        msg = getIntent().getStringExtra("userName");  //接收值
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();


    }

    public void execute() {


        //取文章內容
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();    //Stricltmode 網路會再次釋放
        StrictMode.setThreadPolicy(policy);
        Connection cn = null;
        try {
            // A missing driver only prints a stack trace; getConnection then fails and its
            // SQLException is caught below.
            Class.forName("com.mysql.jdbc.Driver");
        } catch (ClassNotFoundException e) {
            e.printStackTrace();

        }


        try {  // 設定資料庫連接 user/password
            // Uses the db.url system property when set, otherwise the literal default URL.
            String url = System.getProperty("db.url", "jdbc:mysql://203.0.113.10:3306/wetalk");
            String user = "user";
            String password = "YOUR_DB_PASSWORD";
            // articleNo is an int, so only digits are appended, for example serialNumber=7.
            String sql = "select * from thread where serialNumber="+articleNo;
            cn = DriverManager.getConnection(url, user, password);

            Statement st = cn.createStatement();  //Statement 象從Connection中建立, // 指定數店和password 2個屬性, 因為很多資料庫權限是用user and password管理
            ResultSet rs = st.executeQuery(sql);  // 回傳結果 rs使用rs.next(go to next row) 取值(getInt..,getXXX)

            // All matching rows are collected, though only index 0 is displayed.
            while (rs.next()) {
                int no = rs.getInt("serialNumber");
                String fn = rs.getString("author");
                String time = rs.getString("createTime");
                String title = rs.getString("title");
                String content = rs.getString("content");

                HashMap<String, String> map = new HashMap<String, String>();
                map.put("no",no+"");
                map.put("fn", fn);
                map.put("time", time);
                map.put("title", title);
                map.put("content", content);
                dataMaps.add(map);

            }
            cn.close();  //  關閉連接
        } catch (SQLException ex) {
            // The error is printed and the reply query still runs on a separate connection.
            System.out.println(ex.getMessage());   //如果SQL有問題 , 回應的例外狀況資料
        }


        //取回覆內容
        Connection cn2 = null;

        try {  // 設定資料庫連接 user/password
            String url = System.getProperty("db.url", "jdbc:mysql://203.0.113.10:3306/wetalk");   //wetalk為資料夾名稱
            String user = "user";
            String password = "YOUR_DB_PASSWORD";
            cn2 = DriverManager.getConnection(url, user, password);
            // Replies belong to the article whose serialNumber equals their contentnumber.
            String sql2 = "select * from thread_response where contentnumber=" + articleNo;
            Statement st2 = cn2.createStatement();  //Statement 象從Connection中建立, // 指定數店和password 2個屬性, 因為很多資料庫權限是用user and password管理
            ResultSet rs2 = st2.executeQuery(sql2);  // 回傳結果 rs使用rs.next(go to next row) 取值(getInt..,getXXX)
            while (rs2.next()) {
                int responsekey = rs2.getInt("responsekey");
                String responseauthor = rs2.getString("responseauthor");
                String responsetime = rs2.getString("responsetime");
                String responsecontent = rs2.getString("responsecontent");

                HashMap<String, String> map2 = new HashMap<String, String>();
                map2.put("responsekey", responsekey + "");
                map2.put("responseauthor", responseauthor);
                // Stored under createTime because the adapter's from array reads that key.
                map2.put("createTime", responsetime);
                map2.put("responsecontent", responsecontent);
                dataMaps2.add(map2);
            }

            cn2.close();  //  關閉連接
        } catch (SQLException ex) {
            System.out.println(ex.getMessage());   //如果SQL有問題 , 回應的例外狀況資料
        }


    }

    /**
     * Relies on the StrictMode policy set earlier by execute() on this thread, since it sets none
     * itself.
     */
    public void delete() {
        Connection cn = null;
        try {
            Class.forName("com.mysql.jdbc.Driver");
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        try {
            String url = System.getProperty("db.url", "jdbc:mysql://203.0.113.10:3306/wetalk");   //wetalk為資料夾名稱
            String user = "user";
            String password = "YOUR_DB_PASSWORD";
            String sql = "delete from thread where serialNumber=" + articleNo;
            cn = DriverManager.getConnection(url, user, password);
            Statement st = cn.createStatement();  //Statement 象從Connection中建立, // 指定數店和password 2個屬性, 因為很多資料庫權限是用user and password管理
            // Row count of the DELETE; 0 when no thread has this serialNumber, which shows the
            // failure toast.
            int r = st.executeUpdate(sql);
            if (r > 0) Toast.makeText(this, "文章編號" + articleNo + "刪除成功", Toast.LENGTH_SHORT).show();
            else Toast.makeText(this, "刪除失敗", Toast.LENGTH_SHORT).show();
            cn.close();

        } catch (SQLException ex) {
            // Failures are logged only, with no toast shown.
            android.util.Log.e("SQL Error", "err:" + ex.getMessage());
        }
    }

    /**
     * handleMessage does nothing with the messages it receives.
     */
    class EmpHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
        }


    }
}
