/*
 * Robolectric tests for the board list screen HandlerEmpActivity: its listing and refresh, the
 * title and author search dialog, and writing a new article through NewArticleActivity. The list
 * fills its ListView from a background load, so openBoard polls Db.waitFor until an adapter
 * appears, and search clears the adapter first so the next one can be told apart. shown turns each
 * row's HashMap into no, author, time and title, which the tests compare with rows seeded by
 * Db.article at its fixed createTime. ArticleTest reuses openBoard to reach its rows.
 */
package example.com.myapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/** List a board, search it, write an article. */
@RunWith(RobolectricTestRunner.class)
public class BoardTest {

    /**
     * Builds the "thread" board for the given user and returns once the first load has set an
     * adapter; a null adapter means that load has not finished.
     */
    static HandlerEmpActivity openBoard(String userName) throws Exception {
        Intent board = new Intent().putExtra("type", "thread").putExtra("userName", userName);
        HandlerEmpActivity list = Robolectric.buildActivity(HandlerEmpActivity.class, board).setup().get();
        ListView lv = (ListView) list.findViewById(R.id.listView2);
        Db.waitFor(() -> lv.getAdapter() != null);
        return list;
    }

    /** The rows that the list shows, each as no, author, time, title. */
    static List<List<String>> shown(HandlerEmpActivity list) {
        Adapter adapter = ((ListView) list.findViewById(R.id.listView2)).getAdapter();
        List<List<String>> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            HashMap<?, ?> row = (HashMap<?, ?>) adapter.getItem(i);
            // The author sits under the key "fn"; all four values are cast to String, so a value
            // of another type would fail here.
            rows.add(Arrays.asList((String) row.get("no"), (String) row.get("fn"), (String) row.get("time"), (String) row.get("title")));
        }
        return rows;
    }

    @Test
    public void listShowsTheBoardsRowsAndRefreshReloadsThem() throws Exception {
        String title = Db.unique("標題");
        int no = Db.article("作者甲", title, "內容");
        HandlerEmpActivity list = openBoard("guest");
        // contains rather than equals, since the shared table also holds rows from other tests and
        // earlier runs.
        assertTrue(shown(list).contains(Arrays.asList("" + no, "作者甲", "2026-12-16 10:00:00", title)));

        // Added after the list loaded, so this row can only appear through the refresh.
        int later = Db.article("作者乙", title + "後", "內容");
        ListView lv = (ListView) list.findViewById(R.id.listView2);
        Adapter before = lv.getAdapter();
        int count = before.getCount();
        shadowOf(list).clickMenuItem(R.id.item03);
        assertEquals(count, before.getCount());  // the shown rows stay until the reloaded ones replace them
        // The refresh swaps in a new adapter object rather than updating the old one, so a change
        // of identity shows the reload has landed.
        Db.waitFor(() -> lv.getAdapter() != before);
        assertTrue(shown(list).contains(Arrays.asList("" + later, "作者乙", "2026-12-16 10:00:00", title + "後")));
        // Waits until no live thread's stack names HandlerEmpActivity, so the reload ends before
        // the next test touches the database.
        Db.waitFor(() -> Thread.getAllStackTraces().values().stream()
                .noneMatch(stack -> Arrays.toString(stack).contains(HandlerEmpActivity.class.getName())));
    }

    static List<String> search(HandlerEmpActivity list, String title, String author) throws Exception {
        // Menu item02 opens the query dialog with a title field and an author field.
        shadowOf(list).clickMenuItem(R.id.item02);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.queryTitle)).setText(title);
        ((EditText) dialog.findViewById(R.id.queryAuthor)).setText(author);
        ListView lv = (ListView) list.findViewById(R.id.listView2);
        // Clearing the adapter first lets the wait below tell the filtered result from the list
        // shown before.
        lv.setAdapter(null);
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Db.waitFor(() -> lv.getAdapter() != null);
        List<String> numbers = new ArrayList<>();
        for (List<String> row : shown(list)) numbers.add(row.get(0));
        // Only the serial numbers are returned, in the order the list shows them.
        return numbers;
    }

    @Test
    public void searchFiltersByTitleAuthorBothOrNeither() throws Exception {
        // An empty prefix gives just the timestamp digits, shared by both articles' titles and
        // authors so each search can be narrowed to this test's rows.
        String mark = Db.unique("");
        String a = "" + Db.article("甲" + mark, "貓" + mark, "內容");
        String b = "" + Db.article("乙" + mark, "狗" + mark, "內容");
        HandlerEmpActivity list = openBoard("guest");
        // Title alone: the cat title matches only a.
        assertEquals(Arrays.asList(a), search(list, "貓" + mark, ""));
        assertEquals(Arrays.asList(b), search(list, "", "乙" + mark));
        // Both fields combine: mark appears in both titles, so titles match by substring, and the
        // author narrows the result to a.
        assertEquals(Arrays.asList(a), search(list, mark, "甲" + mark));
        List<String> all = search(list, "", "");
        assertTrue(all.containsAll(Arrays.asList(a, b)));
        // With both fields empty the search returns every row of the table, checked against its
        // full count.
        assertEquals(Db.rows("select serialNumber from thread").size(), all.size());
    }

    @Test
    public void newArticleIsStoredUnderTheUserAndTheListReopens() throws Exception {
        HandlerEmpActivity list = openBoard("writer");
        // Menu item01 starts the writing screen with the board and user in its intent.
        shadowOf(list).clickMenuItem(R.id.item01);
        Intent write = shadowOf(list).getNextStartedActivity();
        assertEquals(NewArticleActivity.class.getName(), write.getComponent().getClassName());
        NewArticleActivity article = Robolectric.buildActivity(NewArticleActivity.class, write).setup().get();
        // The author field is filled from the intent's user.
        assertEquals("writer", ((EditText) article.findViewById(R.id.aname)).getText().toString());

        EditText time = (EditText) article.findViewById(R.id.article_time);
        // Tapping the time field fills in the current time as Timestamp text, whole seconds with a
        // trailing ".0".
        time.performClick();
        assertTrue(time.getText().toString().matches("\\d{4}-\\d+-\\d+ \\d+:\\d+:\\d+\\.0"));
        article.findViewById(R.id.activity_date).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from zero, so 11 gives December and the field reads 2026-12-24.
        date.updateDate(2026, 11, 24);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper delivers the dialog's callback before the field is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("2026-12-24", ((EditText) article.findViewById(R.id.activity_date)).getText().toString());
        article.findViewById(R.id.activity_time).performClick();
        TimePickerDialog clock = (TimePickerDialog) ShadowDialog.getLatestDialog();
        clock.updateTime(18, 30);
        clock.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("18:30", ((EditText) article.findViewById(R.id.activity_time)).getText().toString());

        String title = Db.unique("新文章");
        ((EditText) article.findViewById(R.id.atitle)).setText(title);
        ((EditText) article.findViewById(R.id.acontent)).setText("第一篇");
        article.findViewById(R.id.btnOk).performClick();
        // The stored createTime must read back as the time field's text, not the values from the
        // date and time pickers.
        assertEquals(Arrays.asList(Arrays.asList("writer", time.getText().toString(), "第一篇")),
                Db.rows("select author, createTime, content from thread where title=?", title));
        // After saving, the screen reopens the board list with the same type and user.
        Intent back = shadowOf(article).getNextStartedActivity();
        assertEquals(HandlerEmpActivity.class.getName(), back.getComponent().getClassName());
        assertEquals("thread", back.getStringExtra("type"));
        assertEquals("writer", back.getStringExtra("userName"));

        // The same intent builds a fresh screen for the cancel case.
        NewArticleActivity cancelled = Robolectric.buildActivity(NewArticleActivity.class, write).setup().get();
        ((EditText) cancelled.findViewById(R.id.atitle)).setText(title + "取消");
        cancelled.findViewById(R.id.btnCancel).performClick();
        assertTrue(cancelled.isFinishing());
        // Cancel finishes the screen without inserting anything under that title.
        assertTrue(Db.rows("select 1 from thread where title=?", title + "取消").isEmpty());
    }
}
