/*
 * Robolectric tests that start `MainActivity` directly against the stub server. They check that
 * the latest list shows first and that the 热门 button swaps in the hot list. A second test checks
 * that, after a comment is posted elsewhere, returning from the details screen updates that row's
 * comment count. The test relays the details result to the list screen by hand, and `@After`
 * relaxes StrictMode so the policy the activity sets does not reach later tests.
 */
package com.veltavo.lol.doubi;

import android.app.Activity;
import android.os.StrictMode;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.veltavo.lol.doubi.module.details.api.ReplyPoster;
import com.veltavo.lol.doubi.module.details.ui.DoubiDetailsActivity;
import com.veltavo.lol.doubi.module.homepage.ui.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.concurrent.Callable;

import stubserver.StartApp;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void server() {
        StubServer.start();
        StubServer.reset();
    }

    @Test
    public void startedDirectlyShowsTheLatestListAndHotButtonSwitchesToTheHotList() throws Exception {
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // `waitForRows` returns only once the list is on screen and has at least one row beyond
        // header and footers.
        waitForRows(main, R.id.LastestListView);
        String screen = StartApp.texts(main.getWindow().getDecorView());
        assertTrue(screen, screen.contains("最新\n热门\n"));
        // the newest item of the server's seed data
        assertTrue(screen, screen.contains("开黑五个人"));

        main.findViewById(R.id.remen).performClick();
        waitForRows(main, R.id.hotListView);
        screen = StartApp.texts(main.getWindow().getDecorView());
        // the seed item with the most votes leads the hot list, and the latest list is hidden
        assertTrue(screen, screen.startsWith("最新\n热门\n") && screen.contains("会跳舞的狗子"));
        // After the switch the latest list is not shown.
        assertFalse(main.findViewById(R.id.LastestListView).isShown());
    }

    @Test
    public void backFromTheDetailsOfARowShowsTheThreadsCommentCountInThatRow() throws Exception {
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView feed = waitForRows(main, R.id.LastestListView);
        // Child 1 is the first item row, item 22, which starts with 4 comments.
        View row = feed.getChildAt(1);
        TextView tucao = (TextView) row.findViewById(R.id.tucaoNum);
        assertEquals("(4)", tucao.getText().toString());
        // someone comments on the newest item meanwhile
        new ReplyPoster(main).postReply("路人", "沙发", "0", "22", null, null, null);

        // Position 1 is passed as both position and id.
        feed.performItemClick(row, 1, 1);
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        final DoubiDetailsActivity details = Robolectric.buildActivity(DoubiDetailsActivity.class, started.intent).setup().get();
        StartApp.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // -1 means the details screen has not loaded its comment count yet.
                return details.tucaoCount != -1;
            }
        });
        // The back key makes the details screen set its result, which carries the new count.
        details.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // The result is delivered to the list screen by hand from the details screen's shadow.
        shadowOf(main).receiveResult(started.intent, shadowOf(details).getResultCode(), shadowOf(details).getResultIntent());
        // One new reply takes the count from 4 to 5.
        assertEquals("(5)", tucao.getText().toString());
    }

    @After
    public void laxStrictMode() {
        // MainActivity sets a VM policy that ends the process on a leaked SQLite object; it would
        // outlive this test in the shared sandbox
        StrictMode.setVmPolicy(StrictMode.VmPolicy.LAX);
        // The thread policy is relaxed too, so neither policy stays in force.
        StrictMode.setThreadPolicy(StrictMode.ThreadPolicy.LAX);
    }

    private static ListView waitForRows(final Activity activity, final int listId) throws Exception {
        StartApp.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                ListView list = (ListView) activity.findViewById(listId);
                return list != null && list.isShown() && list.getAdapter() != null
                        && list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount();
            }
        });
        // The list is looked up again for the caller after the wait.
        return (ListView) activity.findViewById(listId);
    }
}
