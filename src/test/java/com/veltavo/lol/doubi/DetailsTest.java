/*
 * Robolectric tests of the item details screen reached from a row of the home feed, run against a
 * stub server that is started and reset before each test, with the app relaunched. They check the
 * item header and tags, comments listed newest first with replies inside them, posting comments
 * and replies, handing the vote and comment count back to the feed row, pull-to-refresh, and
 * paging comments in as the list is scrolled. openFromFeed clicks a feed row and builds
 * DoubiDetailsActivity from the intent the feed asked to start; row, tap, pullDown and scrollToEnd
 * drive the ListView, and StartApp.waitFor polls until server replies reach the views. A ListView
 * only has child views for visible rows, so every row is scrolled into view before it is read.
 */
package com.veltavo.lol.doubi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.veltavo.lol.doubi.common.AppConfig;
import com.veltavo.lol.doubi.module.details.api.ReplyPoster;
import com.veltavo.lol.doubi.module.details.ui.DoubiDetailsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.Callable;

import stubserver.StartApp;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J7/J8: details and comments, reached from a feed row (item 22 is the newest, 20 has no comments). */
@RunWith(RobolectricTestRunner.class)
public class DetailsTest {
    private Activity home;
    private ListView feed;
    /**
     * The start request captured when the feed row was clicked; leave sends the details' result
     * back with its intent.
     */
    private ShadowActivity.IntentForResult started;
    private Activity details;
    private ListView list;

    @Before
    public void launch() throws Exception {
        StubServer.start();
        StubServer.reset();
        home = StartApp.launch();
        feed = (ListView) home.findViewById(R.id.LastestListView);
    }

    @Test
    public void feedRowOpensTheItemWithItsCommentsNewestFirstAndRepliesUnderThem() throws Exception {
        openFromFeed(1);
        assertEquals(1, started.requestCode);
        // -5 is only a default that no real extra takes, so a missing extra fails instead of
        // passing.
        assertEquals(1, started.intent.getIntExtra("isLastest", -5));
        String header = texts(row(0));
        assertTrue(header, header.contains("xiaoming") && header.contains("开黑五个人"));
        assertEquals("搞笑", text(row(0), R.id.firstDText1));
        assertEquals("LOL", text(row(0), R.id.firstDText2));
        assertTrue(texts(row(1)).contains("楼下那个打游戏的是我"));
        assertTrue(texts(row(2)).contains("唱的是哪首歌？"));
        String oldest = texts(row(3));
        // The oldest comment's row holds its reply below its own text, and the newer comment row
        // does not show that reply.
        assertTrue(oldest, oldest.indexOf("哈哈哈，说的就是我们宿舍") < oldest.indexOf("握手，同款宿舍"));
        assertFalse(texts(row(1)).contains("握手"));

        // a third tag shows too
        StubServer.setItem(22, "tags", "搞笑,LOL,萌宠");
        // Relaunched because the feed rows, and the item they open, were fetched before the tag
        // was changed.
        home = StartApp.launch();
        feed = (ListView) home.findViewById(R.id.LastestListView);
        openFromFeed(1);
        String tags = texts(row(0));
        assertTrue(tags, tags.contains("搞笑\n") && tags.contains("LOL\n") && tags.contains("萌宠\n"));
    }

    @Test
    public void emptyCommentIsNotSentAndATypedOneIsListedFirst() throws Exception {
        openFromFeed(1);
        details.findViewById(R.id.doubi_ensure).performClick();
        // a post shows the loading page at once
        assertEquals(View.VISIBLE, list.getVisibility());
        ((EditText) details.findViewById(R.id.addComment)).setText("新评论来了");
        details.findViewById(R.id.doubi_ensure).performClick();
        waitForRow(1, "新评论来了");
        List<JsonObject> posts = StubServer.comments(22);
        // Four comments were there before; the new one is appended last on the server and has
        // parent id 0, a top-level comment.
        assertEquals(5, posts.size());
        assertEquals("0", posts.get(4).get("parent_id").getAsString());
        InputMethodManager keyboard = (InputMethodManager) details.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The soft keyboard has been hidden after a successful post.
        assertFalse(shadowOf(keyboard).isSoftInputVisible());

        // a post the server refuses keeps its text and says why
        AppConfig.uid = "1001";
        AppConfig.token = "expired";
        EditText input = (EditText) details.findViewById(R.id.addComment);
        input.setText("登录过期了");
        details.findViewById(R.id.doubi_ensure).performClick();
        StartApp.waitFor(() -> "请先登录".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("登录过期了", input.getText().toString());
        // The refused post left the server's comments unchanged, still five.
        assertEquals(5, StubServer.comments(22).size());
        // Cleared again because these static fields outlive the test.
        AppConfig.uid = AppConfig.token = null;
    }

    @Test
    public void tappingACommentOrAReplyMakesTheNextPostAReplyUnderThatComment() throws Exception {
        openFromFeed(1);
        EditText input = (EditText) details.findViewById(R.id.addComment);
        row(2).findViewById(R.id.huifu).performClick();
        assertEquals("回复：路人甲", String.valueOf(input.getHint()));
        row(3).findViewById(R.id.clickLayout).performClick();
        assertEquals("回复：xiaoming", String.valueOf(input.getHint()));
        input.setText("同款加一");
        details.findViewById(R.id.doubi_ensure).performClick();
        waitForRow(3, "同款加一");
        // The reply is stored under the comment shown in adapter row 3, whose parent id the server
        // records as 1.
        assertEquals("1", StubServer.comments(22).get(4).get("parent_id").getAsString());

        ListView replies = (ListView) row(3).findViewById(R.id.listView);
        // Delivered as a touch through the comment row, because the tap lands inside a nested
        // ListView whose child view handles it.
        tap(replies.getChildAt(0), R.id.child_content); // doubi's reply 握手，同款宿舍
        assertEquals("回复：doubi", String.valueOf(input.getHint()));
        input.setText("握手加一");
        details.findViewById(R.id.doubi_ensure).performClick();
        waitForRow(3, "握手加一");
        assertEquals("3", StubServer.comments(22).get(5).get("parent_id").getAsString());
        // One refresh header, the item and three comments: replies show inside their comments and
        // add no rows to the list.
        assertEquals(1 + 1 + 3, list.getCount()); // still three comments under the item
    }

    @Test
    public void leavingHandsTheVoteAndTheCommentCountBackToTheFeedRow() throws Exception {
        // A comment posted directly to the stub server makes the feed row's comment count stale
        // until the details hand back the fresh count.
        new ReplyPoster(RuntimeEnvironment.getApplication()).postReply("匿名", "别人的评论", null, "22", null, null, null);
        openFromFeed(1);
        row(0).findViewById(R.id.doubicontent1).performClick();
        assertEquals("(34)", text(row(0), R.id.dingNumber));
        leave();
        // The feed row's child index is its list position minus the first visible position.
        View feedRow = feed.getChildAt(1 - feed.getFirstVisiblePosition());
        assertEquals("(34)", text(feedRow, R.id.dingNum));
        assertEquals("(5)", text(feedRow, R.id.tucaoNum));

        // opened again and left without a vote: the earlier vote is not handed back again
        openFromFeed(1);
        leave();
        assertEquals("(34)", text(feed.getChildAt(1 - feed.getFirstVisiblePosition()), R.id.dingNum));
        // The server counted the vote once; reopening and leaving did not add it again.
        assertEquals(34, StubServer.item(22).get("goodpost").getAsInt());
    }

    @Test
    public void pullingDownWhenTheThreadHasNoCommentsEndsTheRefresh() throws Exception {
        openFromFeed(3);
        // With no comments there is also no footer row.
        assertEquals(2, list.getCount()); // refresh header + item
        pullDown();
        // with the network gone the pull ends too
        ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(network).setActiveNetworkInfo(null);
        pullDown();
    }

    /** Drags the list down from its top and lets go, then waits for the refresh to end. */
    private void pullDown() throws Exception {
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 20, 0));
        // Moves 20 pixels at a time from y=20 to y=420, far enough for a release to start the
        // refresh.
        for (int y = 40; y <= 420; y += 20) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, 100, 420, 0));
        final View bar = list.findViewById(R.id.head_progressBar);
        // The progress bar shows right after release, proving that the drag did trigger a refresh.
        assertEquals(View.VISIBLE, bar.getVisibility());
        StartApp.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return bar.getVisibility() != View.VISIBLE;
            }
        });
        // The header's text is back to its pull prompt once the refresh has ended.
        assertEquals(getString(R.string.pull_to_refresh_pull_label), text(list, R.id.head_tipsTextView));
    }

    @Test
    public void scrollingDownLoadsPageAfterPageUntilAnEmptyOne() throws Exception {
        ReplyPoster poster = new ReplyPoster(RuntimeEnvironment.getApplication());
        for (int k = 1; k <= 20; k++) {
            poster.postReply("匿名", "评论" + k, null, "20", null, null, null);
            // The server list alternates comment and reply, so comment k is at index 2k-2: for k=3
            // it is index 4, after two comment-reply pairs.
            poster.postReply("匿名", "回复" + k + "楼", StubServer.comments(20).get(2 * k - 2).get("post_id").getAsString(), "20", null, null, null);
        }
        openFromFeed(3);
        // Ten comments per page: the first page holds the newest, comments 20 down to 11.
        assertEquals(10 + 3, list.getCount()); // refresh header, item, 10 comments, footer
        assertTrue(texts(row(1)).contains("评论20"));
        scrollToEnd();
        StartApp.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.getCount() == 20 + 3;
            }
        });
        // The trailing newline keeps this from matching 评论10 through 评论19.
        assertTrue(texts(row(20)).contains("评论1\n"));
        // down and back up through reused rows: each comment row shows and lists its own reply only
        for (int step = 0; step < 40; step++) {
            // Scrolls to adapter rows 1 up to 20 and then back from 20 to 1, so reused row views
            // are rebound in both directions.
            row(step < 20 ? step + 1 : 40 - step);
            for (int c = 0; c < list.getChildCount(); c++) {
                ListView replies = (ListView) list.getChildAt(c).findViewById(R.id.listView);
                if (replies == null) continue;
                String shown = texts(list.getChildAt(c)), listed = texts(replies.getAdapter().getView(0, null, replies));
                // Takes the comment number N from the row's text and builds the text of its reply,
                // 回复N楼; for a row showing 评论7 that is 回复7楼.
                String reply = "回复" + shown.replaceAll("(?s).*评论(\\d+)\n.*", "$1") + "楼\n";
                // Exactly one reply text in the row, so a reused row keeps no reply from its
                // earlier comment.
                assertTrue(shown, shown.contains(reply) && shown.indexOf("楼\n") == shown.lastIndexOf("楼\n"));
                assertTrue(listed, listed.contains(reply) && replies.getAdapter().getCount() == 1);
            }
        }
        scrollToEnd(); // page 3 is empty
        StartApp.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // An empty third page removes the loading footer, leaving the header, the item and
                // twenty comments.
                return list.getFooterViewsCount() == 0;
            }
        });
        assertEquals(20 + 2, list.getCount());
    }

    /** Taps the feed row at list position pos (1 = newest item) and starts the details it asks for. */
    private void openFromFeed(int pos) throws Exception {
        feed.setSelection(pos);
        ShadowLooper.idleMainLooper();
        // The item id passed is the position itself; the child view comes from mapping the adapter
        // position onto the visible children.
        feed.performItemClick(feed.getChildAt(pos - feed.getFirstVisiblePosition()), pos, pos);
        started = shadowOf(home).getNextStartedActivityForResult();
        // Robolectric does not run the requested activity, so it is built and set up from the
        // captured intent.
        details = Robolectric.buildActivity(DoubiDetailsActivity.class, started.intent).setup().get();
        list = (ListView) details.findViewById(R.id.detailsListView);
        StartApp.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Waits until the details have been fetched and the list has an adapter, so
                // callers can read rows right away.
                return list.getVisibility() == View.VISIBLE && list.getAdapter() != null;
            }
        });
    }

    /** A finger's tap on the view of that id inside row, delivered through row. */
    private static void tap(View row, int id) {
        View target = row.findViewById(id);
        int[] at = new int[2], rowAt = new int[2];
        target.getLocationInWindow(at);
        row.getLocationInWindow(rowAt);
        // The target's centre, measured from the row's top-left corner, because the events are
        // dispatched to the row in its own coordinates.
        float x = at[0] - rowAt[0] + target.getWidth() / 2f, y = at[1] - rowAt[1] + target.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        row.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Down and up 50 ms apart at one spot, which the row treats as a click rather than a drag.
        row.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        ShadowLooper.idleMainLooper();
    }

    /** Back, and the result goes to the feed's activity. */
    private void leave() {
        details.findViewById(R.id.go_back).performClick();
        ShadowActivity done = shadowOf(details);
        assertTrue(details.isFinishing());
        // The result and result intent set by the details when finishing are delivered to the home
        // activity as if the details had closed.
        shadowOf(home).receiveResult(started.intent, done.getResultCode(), done.getResultIntent());
        ShadowLooper.idleMainLooper();
    }

    /** The adapter's row (0 = the item, 1.. = comments) scrolled into view. */
    private View row(int adapterPos) {
        // Header views come before adapter rows in the list's positions, so they are added to the
        // adapter position.
        int pos = adapterPos + list.getHeaderViewsCount();
        list.setSelection(pos);
        ShadowLooper.idleMainLooper();
        return list.getChildAt(pos - list.getFirstVisiblePosition());
    }

    private void waitForRow(final int adapterPos, final String text) throws Exception {
        StartApp.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The count check, header included, keeps row from scrolling to a position the
                // list does not have yet while the post is still loading.
                View r = list.getVisibility() == View.VISIBLE && list.getCount() > adapterPos + 1 ? row(adapterPos) : null;
                return r != null && texts(r).contains(text);
            }
        });
    }

    /** At the last comment, a slow drag up and release: the list reports idle at the bottom. */
    private void scrollToEnd() {
        // The adapter index of the last comment: for a list of 13 with one header and one footer
        // that is 13-1-1-1, the tenth comment.
        row(list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() - 1);
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 300, 0));
        for (int k = 1; k <= 10; k++) {
            // Ten moves of 10 pixels each, 100 ms apart, drag the list up 100 pixels slowly so
            // that release is followed by no fling.
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + k * 100, MotionEvent.ACTION_MOVE, 100, 300 - k * 10, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_UP, 100, 200, 0));
        ShadowLooper.idleMainLooper();
    }

    /** Texts of the shown TextViews in a row, also the part below the screen's edge. */
    private static String texts(View view) {
        if (view.getVisibility() != View.VISIBLE) return "";
        // Each non-empty text ends with a newline, which the tests use to match whole texts.
        String out = view instanceof TextView && ((TextView) view).length() > 0 ? ((TextView) view).getText() + "\n" : "";
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            out += texts(((ViewGroup) view).getChildAt(i));
        }
        return out;
    }

    private static String text(View root, int id) {
        // String.valueOf turns the view's text into a plain String, which the assertions compare
        // with.
        return String.valueOf(((TextView) root.findViewById(id)).getText());
    }

    private static String getString(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }
}
