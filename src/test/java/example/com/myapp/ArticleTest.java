/*
 * Robolectric tests for one article's screens, reached from the board list or built directly by
 * intent: reading it with its replies, replying, editing and deleting. Each test seeds its own row
 * with Db.article, which stamps a fixed createTime so the shown time can be compared exactly, and
 * identifies the row by the returned serialNumber. Articles written by the viewing user open
 * ArticleActivity, whose menu leads to reply, edit and delete, while other authors' articles open
 * ArticleActivity2. The last test also checks that every article screen finishes when its article
 * is gone.
 */
package example.com.myapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.sql.Timestamp;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/** Read, reply to, edit and delete articles. */
@RunWith(RobolectricTestRunner.class)
public class ArticleTest {

    /** Taps the list's row of the article and gives the intent that the tap starts. */
    static Intent tap(HandlerEmpActivity list, int no) {
        ListView lv = (ListView) list.findViewById(R.id.listView2);
        Adapter adapter = lv.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Rows are HashMaps whose "no" value is the serial number as text, so the int is
            // turned into a string before comparing; e.g. 42 matches "42".
            if (((HashMap<?, ?>) adapter.getItem(i)).get("no").equals("" + no)) {
                // The row's view, position and id are passed so the list's item-click listener
                // gets what a real tap would give it.
                lv.performItemClick(adapter.getView(i, null, lv), i, i);
                return shadowOf(list).getNextStartedActivity();
            }
        }
        // Throwing when the row is absent keeps a missing or unloaded row from passing as a null
        // intent.
        throw new AssertionError("row " + no + " not listed");
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static ArticleActivity openOwn(int no) {
        // articleNo travels as a string here, and the screen is built as the owner's view for user
        // "me" whatever the article's author.
        Intent own = new Intent().putExtra("articleNo", "" + no).putExtra("type", "thread").putExtra("userName", "me");
        return Robolectric.buildActivity(ArticleActivity.class, own).setup().get();
    }

    @Test
    public void tappingARowOpensTheArticleWithItsReplies() throws Exception {
        int mine = Db.article("me", "我的文章", "我的內容");
        int theirs = Db.article("you", "別人的文章", "別人的內容");
        // The reply is tied to the article through contentnumber, which holds the article's
        // serialNumber.
        Db.update("insert into thread_response(responseauthor, responsetime, contentnumber, responsecontent) values ('you', '2026-12-16 11:00:00', ?, '回覆一')", mine);
        // Viewing as "me" makes mine the user's own article and theirs another author's.
        HandlerEmpActivity list = BoardTest.openBoard("me");

        Intent other = tap(list, theirs);
        assertEquals(ArticleActivity2.class.getName(), other.getComponent().getClassName());
        assertEquals("" + theirs, other.getStringExtra("articleNo"));
        Intent own = tap(list, mine);
        assertEquals(ArticleActivity.class.getName(), own.getComponent().getClassName());
        ArticleActivity article = Robolectric.buildActivity(ArticleActivity.class, own).setup().get();
        // The time shown must read exactly as the fixed createTime that Db.article wrote.
        assertEquals(Arrays.asList("我的文章", "me", "2026-12-16 10:00:00", "我的內容"), Arrays.asList(text(article, R.id.atitle),
                text(article, R.id.aname), text(article, R.id.article_time), text(article, R.id.acontent)));
        Adapter replies = ((ListView) article.findViewById(R.id.lv)).getAdapter();
        // Only the one reply seeded for this article is listed, so other articles' replies are
        // filtered out.
        assertEquals(1, replies.getCount());
        assertEquals("回覆一", ((HashMap<?, ?>) replies.getItem(0)).get("responsecontent"));
    }

    @Test
    public void replyIsStoredForTheArticleAndListed() throws Exception {
        int no = Db.article("you", "問題", "請教");
        // Counting every reply first lets the check after the reply screen opens show that opening
        // it alone stores nothing.
        int replies = Db.rows("select responsekey from thread_response").size();
        ArticleActivity article = openOwn(no);
        shadowOf(article).clickMenuItem(R.id.item01);
        Intent reply = shadowOf(article).getNextStartedActivity();
        ReplyActivity screen = Robolectric.buildActivity(ReplyActivity.class, reply).setup().get();
        // The reply screen shows the title of the article being answered.
        assertEquals("問題", text(screen, R.id.atitle));
        assertEquals(replies, Db.rows("select responsekey from thread_response").size());

        ((EditText) screen.findViewById(R.id.acontent)).setText("我的回答");
        screen.findViewById(R.id.btnOk).performClick();
        List<List<String>> stored = Db.rows("select responseauthor, responsetime, responsecontent from thread_response where contentnumber=?", no);
        assertEquals(1, stored.size());
        // The author stored is the intent's user "me", not the article's author "you".
        assertEquals(Arrays.asList("me", "我的回答"), Arrays.asList(stored.get(0).get(0), stored.get(0).get(2)));
        // The reply is stamped with the current time, accepted when within a minute of the test's
        // clock.
        assertTrue(Math.abs(Timestamp.valueOf(stored.get(0).get(1)).getTime() - System.currentTimeMillis()) < 60000);
        Adapter listed = ((ListView) openOwn(no).findViewById(R.id.lv)).getAdapter();
        // Reopening rereads the table, and the new reply is item 0 because it is the article's
        // only one.
        assertEquals("我的回答", ((HashMap<?, ?>) listed.getItem(0)).get("responsecontent"));
    }

    @Test
    public void editUpdatesTheArticlesRow() throws Exception {
        int no = Db.article("me", "舊標題", "舊內容");
        ArticleActivity article = openOwn(no);
        shadowOf(article).clickMenuItem(R.id.item02);
        EditArticleActivity edit = Robolectric.buildActivity(EditArticleActivity.class,
                shadowOf(article).getNextStartedActivity()).setup().get();
        assertEquals("舊標題", text(edit, R.id.atitle));
        ((EditText) edit.findViewById(R.id.atitle)).setText("新標題");
        ((EditText) edit.findViewById(R.id.acontent)).setText("新內容");
        edit.findViewById(R.id.btnOk).performClick();
        // Author and createTime must stay as first written, so the edit changes title and content
        // only.
        assertEquals(Arrays.asList(Arrays.asList("me", "2026-12-16 10:00:00", "新標題", "新內容")),
                Db.rows("select author, createTime, title, content from thread where serialNumber=?", no));
    }

    @Test
    public void deleteRemovesTheRowOnceAndThenFails() throws Exception {
        int no = Db.article("me", "要刪除", "內容");
        ArticleActivity article = openOwn(no);
        shadowOf(article).clickMenuItem(R.id.item03);
        // contains is used because the success toast may carry more text than these words.
        assertTrue(ShadowToast.getTextOfLatestToast().contains("刪除成功"));
        assertTrue(Db.rows("select 1 from thread where serialNumber=?", no).isEmpty());
        shadowOf(article).clickMenuItem(R.id.item03);
        // A second delete finds no row, and this toast text must match exactly.
        assertEquals("刪除失敗", ShadowToast.getTextOfLatestToast());

        // Once the row is gone, each article screen must finish during setup instead of showing
        // empty fields.
        Intent gone = new Intent().putExtra("articleNo", "" + no);
        assertTrue(Robolectric.buildActivity(ArticleActivity.class, gone).setup().get().isFinishing());
        assertTrue(Robolectric.buildActivity(ArticleActivity2.class, gone).setup().get().isFinishing());
        // The reply and edit screens are given the number as an int extra under the same key,
        // replacing the string.
        gone.putExtra("articleNo", no);
        assertTrue(Robolectric.buildActivity(ReplyActivity.class, gone).setup().get().isFinishing());
        assertTrue(Robolectric.buildActivity(EditArticleActivity.class, gone).setup().get().isFinishing());
    }
}
