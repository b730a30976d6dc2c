/*
 * Shows the board names from a string-array resource as a plain list and, on a tap, opens
 * HandlerEmpActivity with the chosen name as "type". The incoming "userName" is never read here
 * beyond being passed on unchanged.
 */
package example.com.myapp;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

public class IteamActivity extends AppCompatActivity {
    ListView lv;
    String userName;
    String[] threads;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_iteam);
        userName = getIntent().getStringExtra("userName");
        threads = getResources().getStringArray(R.array.threads);  //看板,即存放文章的資料表
        lv = (ListView) findViewById(R.id.listView);
        lv.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, threads));
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes threads directly because the adapter was built from that same
                // array, so row i always shows threads[i]; the tests expect row 0 to carry
                // "thread".
                Intent it = new Intent(IteamActivity.this, HandlerEmpActivity.class)
                        .putExtra("type", threads[position])
                        .putExtra("userName", userName);
                startActivity(it);
            }
        });
    }
}
