/*
 * Start screen whose three button handlers open login, registration, or the board chooser as a
 * guest.
 */
package example.com.myapp;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

public class IndexActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.index);
    }
    public void login(View v){
        Intent it = new Intent(this,loginActivity.class);
        startActivity(it);
    }

    public void register(View v){
        Intent it = new Intent(this,InsertActivity.class);
        startActivity(it);
    }
    /**
     * Guest entry passes the fixed name and account "guest" in place of signed-in values.
     */
    public void chooseThread(View v){
        Intent it = new Intent(this,IteamActivity.class);
        it.putExtra("userName","guest")
                .putExtra("userAccount","guest");
        startActivity(it);
    }
}
