/*
 * Robolectric tests for the entry screens: the launcher's three buttons, registration through the
 * member dialog, the login check and the first board choice. Registration and login run against
 * the database named by the db.url property, with Db seeding rows and reading them back, and each
 * account is made distinct by Db.unique so reruns don't collide. Started activities are read from
 * the shadow's queue rather than launched, so each test checks the intent and its extras, and
 * getNextStartedActivity consumes one queued intent per call.
 */
package example.com.myapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

/** Start, register, log in, browse as guest, choose a board. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    @Test
    public void launcherShowsLoginRegisterAndGuest() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("example.com.myapp");
        IndexActivity index = Robolectric.buildActivity(IndexActivity.class, launch).setup().get();
        // The package's launcher intent must resolve to IndexActivity.
        assertEquals(IndexActivity.class.getName(), launch.getComponent().getClassName());

        index.findViewById(R.id.btnLogin).performClick();
        assertEquals(loginActivity.class.getName(), shadowOf(index).getNextStartedActivity().getComponent().getClassName());
        index.findViewById(R.id.btn2).performClick();
        assertEquals(InsertActivity.class.getName(), shadowOf(index).getNextStartedActivity().getComponent().getClassName());
        index.findViewById(R.id.btnGuest).performClick();
        Intent guest = shadowOf(index).getNextStartedActivity();
        assertEquals(IteamActivity.class.getName(), guest.getComponent().getClassName());
        // Guests enter the boards with the fixed user name "guest" and no login.
        assertEquals("guest", guest.getStringExtra("userName"));
    }

    @Test
    public void registerWritesTheNineValuesAndOpensLogin() throws Exception {
        InsertActivity insert = Robolectric.buildActivity(InsertActivity.class).setup().get();
        insert.findViewById(R.id.btn2).performClick();
        // The register button opens an AlertDialog, found as the latest dialog, rather than a new
        // screen.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("會員資料", shadowOf((AlertDialog) dialog).getTitle().toString());
        String account = Db.unique("member");
        // values and fields are paired by index, and the same order is used by the columns
        // selected below, so the read-back row must equal values as a whole.
        List<String> values = Arrays.asList(account, "密碼1", "男", "1990-01-01", "王小明", "0912345678", "小明", "台北市", "ming@example.com");
        int[] fields = {R.id.etAccound, R.id.etPassword, R.id.etSex, R.id.etBrd, R.id.etName, R.id.etPhone, R.id.etNickname, R.id.etAdd, R.id.etE_mail};
        for (int i = 0; i < fields.length; i++) ((EditText) dialog.findViewById(fields[i])).setText(values.get(i));
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        String sql = "select account,password,sex,birthday,name,phone,nickname,address,Email from data_info where account=?";
        // The save completes on another thread, so the test polls until an intent is queued;
        // peeking leaves that intent in place for the loginActivity check below.
        Db.waitFor(() -> shadowOf(insert).peekNextStartedActivity() != null);
        // Db.rows gives one inner list per row, so wrapping values builds the expected single-row
        // result.
        assertEquals(Arrays.asList(values), Db.rows(sql, account));
        assertEquals(loginActivity.class.getName(), shadowOf(insert).getNextStartedActivity().getComponent().getClassName());
        assertTrue(ShadowToast.showedToast("請重新登入"));

        String url = System.getProperty("db.url");
        System.setProperty("db.url", "jdbc:mysql://127.0.0.1:1/wetalk");  // no database to reach
        try {
            insert.findViewById(R.id.btn2).performClick();
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // The failure is reported only as a toast, polled for since the attempt does not
            // finish on the test's thread.
            Db.waitFor(() -> ShadowToast.showedToast("註冊失敗"));
        } finally {
            // Restoring the URL in finally keeps later tests, and Db.connect, which reads the same
            // property, pointed at the real database.
            System.setProperty("db.url", url);
        }
        // The earlier intent was already consumed by the check above, so any intent queued now
        // would have come from the failed registration.
        assertNull(shadowOf(insert).getNextStartedActivity());
    }

    @Test
    public void loginOpensTheBoardsOnlyForTheRightPassword() throws Exception {
        String account = Db.unique("login");
        // Only account, password and name are set; name is what a successful login passes on as
        // "userAccount".
        Db.update("insert into data_info(account, password, name) values (?, 'pw', '陳大文')", account);
        loginActivity login = Robolectric.buildActivity(loginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.account)).setText(account);
        ((EditText) login.findViewById(R.id.password)).setText("wrong");
        login.findViewById(R.id.btnLogin).performClick();
        // A wrong password starts nothing; the login screen shows a toast instead.
        assertNull(shadowOf(login).getNextStartedActivity());

        ((EditText) login.findViewById(R.id.password)).setText("pw");
        login.findViewById(R.id.btnLogin).performClick();
        Intent boards = shadowOf(login).getNextStartedActivity();
        assertEquals(IteamActivity.class.getName(), boards.getComponent().getClassName());
        assertEquals(account, boards.getStringExtra("userName"));
        assertEquals("陳大文", boards.getStringExtra("userAccount"));
    }

    @Test
    public void choosingTheBoardOpensItsListForTheUser() {
        Intent guest = new Intent().putExtra("userName", "guest").putExtra("userAccount", "guest");
        IteamActivity boards = Robolectric.buildActivity(IteamActivity.class, guest).setup().get();
        // Row 0 of the board list is expected to be the "thread" board, the table the article
        // tests use.
        shadowOf((ListView) boards.findViewById(R.id.listView)).performItemClick(0);
        Intent list = shadowOf(boards).getNextStartedActivity();
        assertEquals(HandlerEmpActivity.class.getName(), list.getComponent().getClassName());
        assertEquals("thread", list.getStringExtra("type"));
        assertEquals("guest", list.getStringExtra("userName"));
    }
}
