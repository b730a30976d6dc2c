/*
 * Shows the posts of one board, named by the "type" extra, in a list and lets the user reload,
 * search, open or add posts. Every load runs on a short-lived worker thread. The thread fills the
 * shared dataMaps list through execute or executeQuery, then sends an empty message to hd.
 * EmpHandler was created on the main thread and rebuilds the list adapter from dataMaps. The
 * search dialog is kept in dd so its button listener can read the typed terms, and a row tap opens
 * one of two article screens depending on whether the signed-in name matches the row's author.
 */
package example.com.myapp;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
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
import java.util.ArrayList;
import java.util.HashMap;

public class HandlerEmpActivity extends AppCompatActivity implements View.OnClickListener{
    ListView lv;
    TextView name;
    /**
     * Name from the calling intent; sent on with every article intent and compared with a row's
     * author to pick the article screen.
     */
    String userName;
    String userAccount;
    /**
     * Board name from the intent; it is also the table name queried, after quoteIdentifier wraps
     * it.
     */
    String type;
    String msg;
    /**
     * Handler the worker threads signal with message 0 once dataMaps is filled.
     */
    EmpHandler hd;
    /**
     * Search dialog built by showQueryDialog; the click listener looks its text fields up through
     * it, so it must be set before that listener runs.
     */
    Dialog dd;
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.getMenuInflater().inflate(R.menu.options_menu,
                menu);
        return super.onCreateOptionsMenu(menu);
    }
    /**
     * Handles the three menu items and returns false whichever item was chosen.
     */
    public boolean onOptionsItemSelected (MenuItem item){
        switch(item.getItemId()){
            case R.id.item01:
                // Passes the author name and board so the new post goes to this board's table.
                Intent it2 = new Intent(this, NewArticleActivity.class)
                        .putExtra("userName",userName)
                        .putExtra("type",type);
                startActivity(it2);
                break;
            case R.id.item02:
                showQueryDialog(); break;
            case R.id.item03:
                // execute only appends, so the list is swapped for an empty one first; otherwise
                // every reload would add the same rows again.
                dataMaps = new ArrayList<HashMap<String, String>>();  //清單仍顯示舊資料,重新載入到新的清單
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Looper.prepare();
                        execute();
                        // hd belongs to the main thread's looper, so handleMessage and the adapter
                        // change run there, not on this worker.
                        hd.sendEmptyMessage(0);
                        Looper.myLooper().quit();  //查詢完就結束執行緒
                        // Because quit() already ran, loop() returns at once and run() finishes.
                        Looper.loop();
                    }
                }).start();
            break;
        }
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_handler_emp);
        Intent intent = getIntent();
        userName = intent.getStringExtra("userName");
        type = intent.getStringExtra("type");
        Toast.makeText(this,userName + "歡迎來到"+ type +"版",Toast.LENGTH_SHORT).show();
        lv = (ListView)findViewById(R.id.listView2);

        // Created here on the main thread, so the Handler binds to the main looper and
        // handleMessage may touch lv.
        hd = new EmpHandler();
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                TextView tv = (TextView) view.findViewById(R.id.mname);
                // The item is the row's HashMap. Its text form, e.g. "{no=12, fn=amy, ...}",
                // splits on commas to "{no=12" and then on "=" to "12", the article number, as
                // long as the no entry comes first.
                String article = lv.getItemAtPosition(position).toString();
                String[] arry = article.split(",");
                String[] getContentNo = arry[0].split("=");
                // tv shows the row's author (fn), so the author gets ArticleActivity and anyone
                // else ArticleActivity2; both receive the same four extras.
                if(userName.equals(tv.getText().toString())){
                    Intent isUser = new Intent(HandlerEmpActivity.this, ArticleActivity.class)
                            .putExtra("articleNo",getContentNo[1])
                            .putExtra("type",type)
                            .putExtra("userName",userName)
                            .putExtra("authorName",tv.getText().toString());
                    startActivity(isUser);
                }else{
                    Intent NotUser = new Intent(HandlerEmpActivity.this, ArticleActivity2.class)
                            .putExtra("articleNo",getContentNo[1])
                            .putExtra("type",type)
                            .putExtra("userName",userName)
                            .putExtra("authorName",tv.getText().toString());
                    startActivity(NotUser);
                }
            }
        });
        // First load as the screen opens; dataMaps is still the empty list it was initialised
        // with.
        new Thread( new Runnable(){
            @Override
            public void run() {
                Looper.prepare();
                execute();
                hd.sendEmptyMessage(0);
                Looper.myLooper().quit();
                Looper.loop();
            }
        }).start();



    }
    @Override
    public void onClick(View v) {


    }
    /**
     * Rows shared by the loaders and EmpHandler; each map holds no, fn, time, title and content
     * for one post.
     */
    ArrayList<HashMap<String, String>> dataMaps = new ArrayList<HashMap<String, String>>();
    /**
     * Appends every post of the board's table with serialNumber up to 1200 to dataMaps without
     * clearing it, so callers reset the list first.
     */
    public void execute() {
        try {
            // If the driver class is missing, only the stack trace is printed and getConnection
            // below then throws SQLException.
            Class.forName("com.mysql.jdbc.Driver");
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        try {
            String url = System.getProperty("db.url", "jdbc:mysql://203.0.113.10:3306/wetalk");
            String user = "DB_USER";
            String password = "DB_PASSWORD";
            String sql = "select * from " + quoteIdentifier(type) + " where serialNumber<=1200";
            Connection cn = DriverManager.getConnection(url, user, password);
            Statement st = cn.createStatement();
            ResultSet rs = st.executeQuery(sql);
            while (rs.next()) {
                int no = rs.getInt("serialNumber");
                String fn = rs.getString("author");
                String time = rs.getString("createTime");
                String title = rs.getString("title");
                String content = rs.getString("content");
                HashMap<String, String> map = new HashMap<String, String>();
                // The maps hold only strings, so the number is stored as text, e.g. 12 becomes
                // "12".
                map.put("no", "" + no);
                map.put("fn", fn);
                map.put("time", time);
                map.put("title", title);
                map.put("content", content);
                dataMaps.add(map);
            }
            cn.close();
        } catch (SQLException ex) {
            // Errors are only logged; rows added before the failure stay in dataMaps and the
            // caller still sends its message, so the list shows whatever was read.
            Log.e("SQL Error", "err:" + ex.getMessage());
        }
    }

    /**
     * Search confirm listener. It reads both fields from dd on the main thread and copies them
     * into final strings for the worker. It then runs executeQuery and refreshes the list through
     * hd.
     */
    DialogInterface.OnClickListener click = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            EditText title = (EditText) dd.findViewById(R.id.queryTitle);
            EditText aurthor = (EditText) dd.findViewById(R.id.queryAuthor);
            final String QueryTitle = title.getText().toString();
            final String QueryAuthor = aurthor.getText().toString();
            new Thread(new Runnable() {

                @Override
                public void run() {
                    Looper.prepare();
                    executeQuery(QueryTitle, QueryAuthor);
                    hd.sendEmptyMessage(0);
                    Looper.myLooper().quit();
                    Looper.loop();
                }
            }).start();

        }

    };
    /**
     * Builds the search dialog with a confirm button wired to click and a cancel button with no
     * listener, which just closes it.
     */
    public void showQueryDialog()
    {
        LayoutInflater inflater = super.getLayoutInflater();
        View layout = inflater.inflate(R.layout.viewdialog,(ViewGroup)findViewById(R.id.viewDialog));

        dd = new AlertDialog.Builder(this)
                .setTitle("請輸入要搜尋的標題")
                .setView(layout)
                .setPositiveButton("確定",click)
                .setNegativeButton("取消", null).create();
        dd.show();
    }


    /**
     * Replaces dataMaps with the matching posts. An empty term leaves that column unfiltered, and
     * two empty terms list the whole table with no serialNumber limit.
     */
    public void executeQuery(String Querytitle,String QueryAuthor)
    {

        try
        {
            Class.forName("com.mysql.jdbc.Driver");
        }
        catch (java.lang.ClassNotFoundException e)
        {
            e.printStackTrace();
        }
        try
        {
            dataMaps = new ArrayList<HashMap<String, String>>();
            String url = System.getProperty("db.url", "jdbc:mysql://203.0.113.10:3306/wetalk");
            String user = "DB_USER";
            String password = "DB_PASSWORD";
            String sql;
            String table = quoteIdentifier(type);
            // search terms are bound as parameters, not pasted into the SQL
            String[] params;
            // Example: title "cat" with an empty author takes the second branch, giving "Select *
            // FROM `news` Where title LIKE ?" bound to "%cat%", a substring match.
            if(QueryAuthor.equals("") & Querytitle.equals(""))
            {
                sql = "Select * FROM "+ table;
                params = new String[] {};
            }
            else if(QueryAuthor.equals(""))
            {
                sql = "Select * FROM "+ table + " Where title LIKE ?";
                params = new String[] {"%" + Querytitle + "%"};
            }
            else if(Querytitle.equals(""))
            {
                sql = "Select * FROM "+ table + " Where author LIKE ?";
                params = new String[] {"%" + QueryAuthor + "%"};
            }
            else
            {
                // && is MySQL's AND, so both substrings must match.
                sql = "Select * FROM "+ table + " Where title LIKE ? && author like ?";
                params = new String[] {"%" + Querytitle + "%", "%" + QueryAuthor + "%"};
            }
            Connection cn = DriverManager.getConnection(url, user, password);
            PreparedStatement st = cn.prepareStatement(sql);
            // JDBC parameters count from 1, so params[i] fills placeholder i + 1; the empty array
            // of the unfiltered query binds nothing.
            for (int i = 0; i < params.length; i++)
            {
                st.setString(i + 1, params[i]);
            }
            ResultSet rs = st.executeQuery();
            while (rs.next())
            {
                int no = rs.getInt("serialNumber");
                String fn = rs.getString("author");
                String time = rs.getString("createTime");
                String title = rs.getString("title");
                String content = rs.getString("content");
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("no", "" + no);
                map.put("fn", fn);
                map.put("time", time);
                map.put("title", title);
                map.put("content", content);
                dataMaps.add(map);
            }
            cn.close();
        }
        catch (SQLException ex)
        {
            Log.e("SQL Error", "err:" + ex.getMessage());
        }
    }

    /**
     * Wraps a table name in backticks and doubles any backtick inside, e.g. a`b becomes `a``b`; a
     * null name becomes `null` through String.valueOf.
     */
    private static String quoteIdentifier(String name) {
        return "`" + String.valueOf(name).replace("`", "``") + "`";
    }

    /**
     * Ignores the message contents and rebuilds the adapter from whatever dataMaps holds now.
     */
    class EmpHandler extends Handler {
        @Override
        public void handleMessage(Message message) {
            // from and the view ids pair by position: no to mid, fn to mname, time to mtime, title
            // to mtitle; content is not shown in the row.
            String[] from = {"no", "fn", "time","title"};
            SimpleAdapter adapter = new SimpleAdapter(HandlerEmpActivity.this, dataMaps, R.layout.memberrow, from, new int[] {R.id.mid, R.id.mname, R.id.mtime,R.id.mtitle});
            lv.setAdapter(adapter);
        }
    }

}
