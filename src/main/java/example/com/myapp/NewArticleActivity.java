/*
 * Lets a user compose an article and write it as one row into a database table whose name arrives
 * in the launching Intent. onCreate reads the author and table name from the Intent extras, binds
 * the form fields and attaches listeners: tapping the time field stamps the current moment, the
 * date and time fields open picker dialogs, and key events in the title field copy it into the
 * window title. okSend opens a JDBC connection on the calling thread, inserts author, creation
 * time, title and content, then closes this screen and starts HandlerEmpActivity with the same
 * type and userName extras. cancel only shows a toast and finishes.
 */
package example.com.myapp;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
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
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

public class NewArticleActivity extends AppCompatActivity {
    ArrayList<HashMap<String, String>> dataMaps = new ArrayList<HashMap<String, String>>();

    /**
     * name ends up as the same view as the aname TextView, cast to EditText in onCreate; its text
     * becomes the author column in okSend.
     */
    EditText name, title, content, article_time,activity_date, activity_time;
    String type, userName;
    private DatePickerDialog.OnDateSetListener dsl=new DatePickerDialog.OnDateSetListener(){
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth){
            // DatePicker months are zero-based, so monthOfYear is shifted by one, and nothing is
            // zero-padded: monthOfYear 2 and day 5 give "Y-3-5" for year Y.
            activity_date.setText(""+year+"-"+(monthOfYear+1)+"-"+dayOfMonth);
        }
    };
    TimePickerDialog.OnTimeSetListener tsl= new  TimePickerDialog.OnTimeSetListener(){
        public void onTimeSet(TimePicker view,int hourOfDay,int minute){
            // Minutes are not padded either: hour 9 and minute 5 show as "9:5".
            activity_time.setText(""+hourOfDay+":"+minute);
        }
    };
    private View.OnKeyListener key= new View.OnKeyListener(){
        public boolean onKey(View v, int keyCode, KeyEvent event){
            // The listener runs when the key event arrives, and returning false leaves the event
            // unconsumed so the key still edits the field.
            setTitle(title.getText().toString());
            return false;
        }
    };
    private View.OnClickListener setDate =new View.OnClickListener(){
        public void onClick(View v){
            Calendar cd =Calendar.getInstance();
            int year=cd.get(Calendar.YEAR);
            int month=cd.get(Calendar.MONTH);
            int day =cd.get(Calendar.DAY_OF_MONTH);
            // The dialog opens on today's date and hands the chosen date to dsl.
            DatePickerDialog dd=new DatePickerDialog(
                    NewArticleActivity.this,dsl,year,month,day);
            dd.show();
        }
    };
    private  View.OnClickListener setTime =new View.OnClickListener(){
        public void onClick(View v){
            Calendar cd=Calendar.getInstance();
            int h=cd.get(Calendar.HOUR_OF_DAY);
            int m=cd.get(Calendar.MINUTE);
            // true selects 24-hour mode, matching the HOUR_OF_DAY value used as the start.
            TimePickerDialog dd = new TimePickerDialog(NewArticleActivity.this,tsl,h,m,true);
            dd.show();

        }
    };
    private  View.OnClickListener currentTime =new View.OnClickListener(){
        public void onClick(View v){
            Calendar cd =Calendar.getInstance();
            int year=cd.get(Calendar.YEAR);
            int month=cd.get(Calendar.MONTH);
            int day =cd.get(Calendar.DAY_OF_MONTH);
            int h=cd.get(Calendar.HOUR_OF_DAY);
            int m=cd.get(Calendar.MINUTE);
            int s =cd.get(Calendar.SECOND);
            // Calendar months are zero-based, hence month+1; with no padding, 14:07:03 becomes
            // "14:7:3.0", and okSend sends this text unchanged as createTime.
            article_time.setText(""+year+"-"+(month+1)+"-"+day+" "+h+":"+m+":"+s+".0");
        }
    };

    @Override

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_article);
        // 取得文章作者
        TextView aname= (TextView) findViewById(R.id.aname);
        // The userName extra is shown as the author.
        aname.setText(getIntent().getStringExtra("userName"));
        // The cast requires the aname view in the layout to be an EditText, otherwise a
        // ClassCastException is thrown here.
        name = (EditText) aname;
        userName = getIntent().getStringExtra("userName");
        // type is later used as the table name of the INSERT in okSend.
        type = getIntent().getStringExtra("type");

        article_time =(EditText) findViewById(R.id.article_time);
        activity_date =(EditText) findViewById(R.id.activity_date);
        activity_time =(EditText) findViewById(R.id.activity_time);
        title=(EditText) findViewById(R.id.atitle);
        content=(EditText) findViewById(R.id.acontent);
        title.setOnKeyListener(key);
        article_time.setOnClickListener(currentTime);
        activity_date.setOnClickListener(setDate);
        activity_time.setOnClickListener(setTime);
    }

    /**
     * Click handler for the send button; everything below runs on the thread that delivered the
     * click.
     */
    public void okSend(View v) {
        // 允許在主執行緒上連線
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        // permitAll lets the JDBC network calls below run on the main thread without StrictMode
        // raising NetworkOnMainThreadException.
        StrictMode.setThreadPolicy(policy);
        // If the driver class fails to load, only a stack trace is printed; getConnection then
        // fails with an SQLException caught below.
        try {
            //數據庫的驅動
            Class.forName("com.mysql.jdbc.Driver");
        } catch (ClassNotFoundException ex) {
            ex.printStackTrace();
        }
        try {
            // The db.url system property, when set, replaces the built-in URL.
            String url = System.getProperty("db.url", "jdbc:mysql://203.0.113.10:3306/wetalk");
            String user = "user";
            String password = "YOUR_DB_PASSWORD";
            // The table name comes from the type extra while the four column values are bound as
            // parameters.
            Connection cn = DriverManager.getConnection(url, user, password);
            //SQL
            String sq2 = "insert into " + type + "(author, createTime, title, content" +
                        ") values (?, ?, ?, ?);";
                PreparedStatement ps = cn.prepareStatement(sq2);
                ps.setString(1, name.getText().toString());
                // createTime is whatever text sits in article_time, empty if the user never tapped
                // that field.
                ps.setString(2, article_time.getText().toString());
                ps.setString(3, title.getText().toString());
                ps.setString(4, content.getText().toString());
                ps.executeUpdate();
                //關閉數據庫
                ps.close();//釋放資源
                cn.close();
                Toast.makeText(NewArticleActivity.this, "送出文章", Toast.LENGTH_LONG).show();
                // finish only schedules this screen to close, so the startActivity call below
                // still runs and opens HandlerEmpActivity.
                finish();
                Intent it = new Intent(this, HandlerEmpActivity.class)
                        .putExtra("type",type).putExtra("userName",userName);
                super.startActivity(it);
            }catch (SQLException ex) {
            // On failure the screen stays open with its fields intact so the user can send again.
            System.out.println(ex.getMessage());
            Toast.makeText(NewArticleActivity.this, "文章送出失敗", Toast.LENGTH_LONG).show();
        }
    }
    public void execute() {
        // Only shows a prompt toast and touches no fields.
        Toast.makeText(NewArticleActivity.this, "Please edit your article", Toast.LENGTH_LONG).show();
    }
    public void cancel(View v) {
        Toast.makeText(NewArticleActivity.this, "取消編輯,離開", Toast.LENGTH_LONG).show();
        // Nothing typed is saved.
        finish();
    }
}
