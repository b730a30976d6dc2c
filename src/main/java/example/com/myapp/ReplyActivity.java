/*
 * Shows one article with its replies and lets the user post a reply to it. onCreate takes
 * articleNo from the Intent and calls execute synchronously, which loads the article row from
 * thread into dataMaps and its reply rows from thread_response into dataMaps2. The header views
 * are then filled from the first article map and the replies are bound to the list through a
 * SimpleAdapter; if no article row was loaded the screen closes instead. okSend inserts a reply
 * row tied to articleNo with the current timestamp and the userName extra, then finishes, while
 * cancel finishes without saving.
 */
package example.com.myapp;

import android.content.Intent;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;

public class ReplyActivity extends AppCompatActivity {
    /**
     * Each map holds the keys no, fn, time, title and content for one thread row; onCreate shows
     * only the first.
     */
    ArrayList<HashMap<String, String>> dataMaps = new ArrayList<HashMap<String, String>>();
    /**
     * Reply maps use the keys responsekey, responseauthor, createTime and responsecontent, exactly
     * the names the adapter's from array reads.
     */
    ArrayList<HashMap<String, String>> dataMaps2 = new ArrayList<HashMap<String, String>>();

    /**
     * Defaults to 0 when the Intent carries no articleNo extra.
     */
    int articleNo;

    TextView name, article_time, title,reply, activity_date, activity_time;
    EditText content;
    ListView lv ;
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates reply_menu; this class handles no menu item selections.
        super.getMenuInflater().inflate(R.menu.reply_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reply);
        Intent it = super.getIntent();
        articleNo = it.getIntExtra("articleNo", 0);
        Toast.makeText(this, "文章編號" + articleNo, Toast.LENGTH_SHORT).show();
        name= (TextView) findViewById(R.id.aname);
        article_time =(TextView) findViewById(R.id.article_time);
        activity_date =(TextView) findViewById(R.id.activity_date);
        activity_time =(TextView) findViewById(R.id.activity_time);
        title=(TextView) findViewById(R.id.atitle);
        content=(EditText) findViewById(R.id.acontent);
        // execute finishes both queries before any view is filled, so dataMaps is complete by the
        // time of the check below.
        execute();
        // An SQLException in the article query also leaves dataMaps empty, so a failed load closes
        // the screen too.
        if (dataMaps.isEmpty()) {  //找不到文章時關閉畫面
            Toast.makeText(this, "找不到文章", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        title.setText(dataMaps.get(0).get("title"));
        setTitle(title.getText().toString());
        name.setText(dataMaps.get(0).get("fn"));
        article_time.setText(dataMaps.get(0).get("time"));
        // content is editable and okSend later reads it as the reply body, so the field starts
        // pre-filled with the article text until the user replaces it.
        content.setText(dataMaps.get(0).get("content"));
        //上面是原文
        lv = (ListView) findViewById(R.id.lv);
        // from pairs with the id array by position: responsekey to mid, responseauthor to mname,
        // createTime to mtime and responsecontent to mtitle.
        String[] from = {"responsekey","responseauthor","createTime","responsecontent"};
        // The adapter reads dataMaps2 as execute left it; the list is not reloaded afterwards
        // because okSend finishes the screen.
        SimpleAdapter adapter = new SimpleAdapter(this, dataMaps2, R.layout.replyarticle, from,
                new int[]{R.id.mid, R.id.mname, R.id.mtime,R.id.mtitle});
        lv.setAdapter(adapter);
    }

    /**
     * Opens two connections in sequence, one per query, each with its own catch, so replies still
     * load when the article query fails.
     */
    public void execute() {
        // 允許在主執行緒上連線
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        try {
            //數據庫的驅動
            Class.forName("com.mysql.jdbc.Driver");
        } catch (ClassNotFoundException ex) {
            ex.printStackTrace();
        }
        try {
            String url = System.getProperty("db.url", "jdbc:mysql://203.0.113.10:3306/wetalk");
            String user = "user";
            String password = "YOUR_DB_PASSWORD";
                // articleNo is an int, so it enters the SQL as a numeric literal.
                String sql = "select * from thread where serialNumber=" + articleNo;
                Connection cn = DriverManager.getConnection(url, user, password);
                //Statement叫做聲明，用來執行sql並返回結果給我們
                Statement st = cn.createStatement();
            //ResultSet表示結果集
                ResultSet rs = st.executeQuery(sql);
                // 接收數據，取得欄位的值，將數據放到集合中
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
                cn.close();
            }catch (SQLException ex) {
                System.out.println(ex.getMessage());
            }
        //這裡是原文的讀法

        try {
            String url = System.getProperty("db.url", "jdbc:mysql://203.0.113.10:3306/wetalk");
            String user = "user";
            String password = "YOUR_DB_PASSWORD";
            Connection cn2 = DriverManager.getConnection(url, user, password);
            String sql2 = "select * from thread_response where contentnumber="+articleNo;
            Statement st2 = cn2.createStatement();
            ResultSet rs2 = st2.executeQuery(sql2);
            // 接收數據，取得欄位的值，將數據放到集合中
            while (rs2.next()) {
                int responsekey = rs2.getInt("responsekey");
                String responseauthor = rs2.getString("responseauthor");
                String responsetime = rs2.getString("responsetime");
                String responsecontent = rs2.getString("responsecontent");
                HashMap<String, String> map2 = new HashMap<String, String>();
                map2.put("responsekey", responsekey + "");
                map2.put("responseauthor", responseauthor);
                // responsetime is stored under createTime because that is the key the adapter's
                // from array names.
                map2.put("createTime", responsetime);
                map2.put("responsecontent", responsecontent);
                dataMaps2.add(map2);
            }
            cn2.close();
            } catch (SQLException ex) {
            // Unlike the article query, which only prints, a reply query error is also shown to
            // the user with its message.
            Toast.makeText(ReplyActivity.this, "sql:" + ex.getMessage(), Toast.LENGTH_SHORT).show();
            System.out.println(ex.getMessage());
        }

    }
    public void okSend(View v) {
        // 允許在主執行緒上連線
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        try {
            //數據庫的驅動
            Class.forName("com.mysql.jdbc.Driver");
        } catch (ClassNotFoundException ex) {
            ex.printStackTrace();
        }
        try {
            String url = System.getProperty("db.url", "jdbc:mysql://203.0.113.10:3306/wetalk");
            String user = "user";
            String password = "YOUR_DB_PASSWORD";
            Connection cn3 = DriverManager.getConnection(url, user, password);
                String sq2 = "insert into thread_response(responseauthor, responsetime,contentnumber, responsecontent" +
                        ") values (?, ?, ?, ?);";
                PreparedStatement ps = cn3.prepareStatement(sq2);
                // The reply author is taken straight from the userName extra of the launching
                // Intent.
                ps.setString(1, getIntent().getStringExtra("userName"));  //回覆者與回覆時間
                // Timestamp.toString yields JDBC escape format with fractional seconds, the same
                // ".0"-suffixed style the new-article form writes.
                ps.setString(2, new Timestamp(System.currentTimeMillis()).toString());
                // contentnumber links the reply to the thread row whose serialNumber is articleNo.
                ps.setInt(3, articleNo);
                ps.setString(4, content.getText().toString());
                ps.executeUpdate();
                //關閉數據庫
                ps.close();//釋放資源
                cn3.close();
                Toast.makeText(ReplyActivity.this, "送出文章", Toast.LENGTH_LONG).show();
                // The screen closes after a successful insert and returns no result to its caller.
                finish();
            }catch (SQLException ex) {
            System.out.println(ex.getMessage());
                // On failure the screen stays open and the toast includes the SQL error message.
                Toast.makeText(ReplyActivity.this, "文章送出失敗" + "  sql:" + ex.getMessage(), Toast.LENGTH_LONG).show();
        }
    }
    public void cancel(View v) {
        Toast.makeText(ReplyActivity.this, "取消編輯,離開", Toast.LENGTH_LONG).show();
        // The reply text is discarded without being saved.
        finish();
    }
}
