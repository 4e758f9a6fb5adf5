/*
 * Checks the share sheet of a feed item under Robolectric against the stub server. It covers the
 * request built for WeChat, collecting while logged out, collecting and uncollecting, and the
 * paged 我的收藏 list. Collect state is checked in three places: the server's favourites, the local
 * data.db row and its userId, and the count on the 我 tab. Most tests reach the sheet through
 * shareFirstFeedRow, which launches the app and keeps the home activity in a field for later
 * steps.
 */
package com.veltavo.lol.doubi;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.veltavo.lol.doubi.common.AppConfig;
import com.veltavo.lol.doubi.common.ui.RefreshListView;
import com.veltavo.lol.doubi.module.details.ui.DoubiDetailsActivity;
import com.veltavo.lol.doubi.module.homepage.bean.LastestFragmentModel;
import com.veltavo.lol.doubi.module.homepage.collect.CollectActivity;
import com.veltavo.lol.doubi.module.homepage.collect.CollectDatabase;
import com.veltavo.lol.doubi.module.homepage.my.AccountStore;
import com.veltavo.lol.doubi.module.setting.ShareListActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import stubserver.StartApp;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ShareCollectTest {
    /**
     * This is set by shareFirstFeedRow or by the test itself, and used by backHome and the 我 tab
     * steps.
     */
    private Activity home;

    @Before
    public void server() {
        StubServer.start();
        StubServer.reset();
        // The static login is cleared, and so is WeChat's recorded request, so a request left by
        // an earlier test cannot satisfy the wait below.
        AppConfig.uid = AppConfig.token = null;
        WXAPIFactory.lastRequest = null;
    }

    @Test
    public void shareToWeChatHandsTheStandInTheItemsTitleTextAndUrl() throws Exception {
        // The Intent that opens the sheet carries the feed item as the "share" extra. The test
        // compares it with the server's copy of the same id.
        Intent share = shareFirstFeedRow();
        LastestFragmentModel item = (LastestFragmentModel) share.getSerializableExtra("share");
        JsonObject onServer = StubServer.item(item.getId());
        ShareListActivity sheet = Robolectric.buildActivity(ShareListActivity.class, share).setup().get();
        sheet.findViewById(R.id.weixinShareBtn).performClick();
        StartApp.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return WXAPIFactory.lastRequest != null;
            }
        });
        SendMessageToWX.Req req = (SendMessageToWX.Req) WXAPIFactory.lastRequest;
        // The request targets a chat session. The title is fixed, the description is the item's
        // body, and the page URL is the server's pageurl for the item.
        assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
        assertEquals("#逗比日记#", req.message.title);
        assertEquals(onServer.get("body").getAsString(), req.message.description);
        assertEquals(onServer.get("pageurl").getAsString(), req.message.mediaObject.webpageUrl);
        assertNotNull("thumbnail from the item's picture", req.message.thumbData);
        assertTrue(sheet.isFinishing());
        assertTrue(ShadowToast.showedToast("开始发送到微信客户端"));
    }

    @Test
    public void loggedOutCollectAsksToLogInAndSendsNothing() throws Exception {
        ShareListActivity sheet = Robolectric.buildActivity(ShareListActivity.class, shareFirstFeedRow()).setup().get();
        sheet.findViewById(R.id.collect).performClick();
        assertEquals("请先登陆再收藏", ShadowToast.getTextOfLatestToast());
        // 11 is the number of seeded favourites for user 1001. It is unchanged, so no collect
        // request reached the server.
        assertEquals(11, StubServer.favorites("1001").size());
        assertFalse(sheet.isFinishing());
        // a tap outside the sheet closes it
        long t = SystemClock.uptimeMillis();
        // A touch at (10, 440) falls outside the sheet, and the sheet finishes on it.
        sheet.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 440, 0));
        assertTrue(sheet.isFinishing());
    }

    @Test
    public void collectThenUncollectOnServerInDataDbAndInTheCounts() throws Exception {
        // The account is saved before the launch in shareFirstFeedRow, so the app starts logged
        // in.
        signIn("1001");
        Intent share = shareFirstFeedRow();
        int id = ((LastestFragmentModel) share.getSerializableExtra("share")).getId();
        home.findViewById(R.id.mine_btn).performClick();
        final TextView count = (TextView) home.findViewById(R.id.collect_value);
        // The count on the 我 tab loads asynchronously. It starts at the 11 seeded favourites.
        StartApp.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return count.getText().toString().equals("11");
            }
        });

        assertEquals("收藏成功", tapCollect(share, "收藏"));
        // A new favourite goes to the head of the server's list.
        assertEquals(id, (int) StubServer.favorites("1001").get(0));
        assertEquals("1001", collectedBy(id));
        // The count is refreshed only when home comes back to the front. Here it goes from 11 to
        // 12.
        backHome();
        assertEquals("12", count.getText().toString());

        // Once collected, the sheet labels the button 已收藏, and the same tap uncollects the item.
        assertEquals("取消收藏成功", tapCollect(share, "已收藏"));
        assertFalse(StubServer.favorites("1001").contains(id));
        // Uncollecting removes the item's data.db row, not just its userId.
        assertNull(collectedBy(id));
        backHome();
        assertEquals("11", count.getText().toString());

        // another user's row for the item: shown as not collected, and a tap collects it
        LastestFragmentModel other = (LastestFragmentModel) share.getSerializableExtra("share");
        // The row in data.db now belongs to 1002. The sheet treats that row as not collected by
        // 1001, so it shows 收藏. Collecting rewrites the row's userId to 1001.
        other.setUserId("1002");
        CollectDatabase.getInstance(home).insert(other);
        assertEquals("收藏成功", tapCollect(share, "收藏"));
        assertEquals(id, (int) StubServer.favorites("1001").get(0));
        assertEquals("1001", collectedBy(id));
    }

    @Test
    public void myCollectionsListsTenAPageThenTheRestAndOpensDetails() throws Exception {
        signIn("1001");
        home = StartApp.launch();
        home.findViewById(R.id.mine_btn).performClick();
        home.findViewById(R.id.collect_layout).performClick();
        Intent open = shadowOf(home).getNextStartedActivity();
        CollectActivity screen = Robolectric.buildActivity(CollectActivity.class, open).setup().get();
        final RefreshListView list = (RefreshListView) screen.findViewById(R.id.collectListView);
        StartApp.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return rows(list) > 0;
            }
        });
        // The first page shows 10 rows. The item at adapter position 1 has id 21.
        assertEquals(10, rows(list));
        assertEquals(21, itemAt(list, 1));
        // scrolled to the bottom: the next page
        list.onScroll(list, 0, list.getCount(), list.getCount());
        list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        StartApp.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return rows(list) != 10;
            }
        });
        // The second page adds one row, item 1 at position 11.
        assertEquals(11, rows(list));
        assertEquals(1, itemAt(list, 11));
        list.performItemClick(list.getAdapter().getView(11, null, list), 11, 11);
        ShadowActivity.IntentForResult details = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(DoubiDetailsActivity.class.getName(), details.intent.getComponent().getClassName());
        // Details open for a result with request code 50.
        assertEquals(50, details.requestCode);

        // a user without favourites
        AppConfig.uid = "1002";
        AppConfig.token = StubServer.session("1002");
        // The same Intent is used with user 1002, who has no favourites, so the screen shows its
        // empty text.
        final CollectActivity empty = Robolectric.buildActivity(CollectActivity.class, open).setup().get();
        StartApp.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return StartApp.texts(empty.getWindow().getDecorView()).contains("您还没有收藏信息哦~");
            }
        });
    }

    private static int rows(ListView list) {
        // With no adapter yet the count is 0. Otherwise headers and footers are excluded.
        return list.getAdapter() == null ? 0 : list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /** id of the item a row shows (its share button carries the item). */
    private static int itemAt(ListView list, int position) {
        // The share button in each row holds the row's item as its view tag.
        return ((LastestFragmentModel) list.getAdapter().getView(position, null, list).findViewById(R.id.doubiContent4).getTag()).getId();
    }

    private void signIn(String uid) {
        AccountStore.saveAccount(RuntimeEnvironment.getApplication(), uid, StubServer.session(uid));
    }

    /** Starts the app and taps the share button of the first feed row; returns the Intent it started. */
    private Intent shareFirstFeedRow() throws Exception {
        home = StartApp.launch();
        ListView feed = (ListView) home.findViewById(R.id.LastestListView);
        feed.getAdapter().getView(feed.getHeaderViewsCount(), null, feed).findViewById(R.id.doubiContent4).performClick();
        Intent share = shadowOf(home).getNextStartedActivity();
        assertEquals(ShareListActivity.class.getName(), share.getComponent().getClassName());
        return share;
    }

    /** Opens the sheet, checks its collect label, taps collect and returns the toast once it closes. */
    private static String tapCollect(Intent share, String label) throws Exception {
        final ShareListActivity sheet = Robolectric.buildActivity(ShareListActivity.class, share).setup().get();
        assertEquals(label, ((TextView) sheet.findViewById(R.id.collectText)).getText().toString());
        sheet.findViewById(R.id.collect).performClick();
        StartApp.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return sheet.isFinishing();
            }
        });
        return ShadowToast.getTextOfLatestToast();
    }

    /** The home screen comes back to the front, as when the sheet closes. */
    private void backHome() {
        // The home screen is paused and resumed, then the looper is idled, so the refresh work its
        // onResume posts runs before the counts are read.
        new Instrumentation().callActivityOnPause(home);
        new Instrumentation().callActivityOnResume(home);
        ShadowLooper.idleMainLooper();
    }

    /** userId of the item's row in data.db, or null without a row. */
    private static String collectedBy(int id) {
        // data.db looks rows up by the id as a string.
        LastestFragmentModel row = CollectDatabase.getInstance(RuntimeEnvironment.getApplication()).findById(id + "");
        return row == null ? null : row.getUserId();
    }
}
