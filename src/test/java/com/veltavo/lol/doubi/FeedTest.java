/*
 * Robolectric tests that launch the home screen against the local stub server and check its feed
 * tabs: what each tab lists, pull-to-reload and paging, voting, opening items, the top bar, the
 * compose button and the retry screen. Before each test the server and the app's static fields are
 * put back to a known start, because the assertions depend on fixed seed numbers: 22 items, and
 * item 22 with 33 up votes, 2 down votes and 4 comments. The tests find rows through the item id
 * stored as a tag on each row's up-vote view. `drag` and `tapText` send raw touch events and then
 * run the main looper, so the list reacts as it would to a finger.
 */
package com.veltavo.lol.doubi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.text.Layout;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.veltavo.lol.doubi.common.AppConfig;
import com.veltavo.lol.doubi.module.details.ui.DoubiDetailsActivity;
import com.veltavo.lol.doubi.module.homepage.api.DoubiApi;
import com.veltavo.lol.doubi.module.homepage.bean.LastestFragmentModel;
import com.veltavo.lol.doubi.module.homepage.ui.GifImageLoader;
import com.veltavo.lol.doubi.module.homepage.ui.HomePagerAdapter;
import com.veltavo.lol.doubi.module.homepage.ui.HotFragment;
import com.veltavo.lol.doubi.module.homepage.ui.LastestFragment;
import com.veltavo.lol.doubi.module.homepage.ui.LastestListAdapter;
import com.veltavo.lol.doubi.module.homepage.ui.MainTabActivity;
import com.veltavo.lol.doubi.module.newarticle.ui.NewArticleActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;
import stubserver.StartApp;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FeedTest {

    @Before
    public void server() {
        // The server is reset after start because each test asserts seed values, such as item 22
        // at 33 up votes, that an earlier test may have changed.
        StubServer.start();
        StubServer.reset();
        // process-wide state the app keeps in statics
        LastestListAdapter.getRecordModels().clear();
        // A login left over from `topBarScrollsUpAndComposeNeedsALogin` would let compose open
        // `NewArticleActivity` in a later test.
        AppConfig.uid = AppConfig.token = null;
        // `LabelEventsTest` asserts this flag turns true after going back, so each test starts it
        // at false.
        MainTabActivity.active = false;
    }

    @Test
    public void eachTabShowsItsListFromTheServer() throws Exception {
        // the GIF loader is a process-wide singleton: a fresh one uses this run's cache folder
        Field gifLoader = GifImageLoader.class.getDeclaredField("instance");
        // The field is private and static, so access must be opened and the field set with a null
        // target.
        gifLoader.setAccessible(true);
        // Nulling the field makes the loader get built again during this launch, so its cache
        // folder is this run's, which the check at the end of the test reads.
        gifLoader.set(null, null);
        Activity home = StartApp.launch();
        String screen = StartApp.texts(home.getWindow().getDecorView());
        // `StartApp.texts` gives one line per text, so the six tab titles must appear in this
        // order.
        assertTrue(screen, screen.contains("最新\n最热\n撸点\n吐槽\nGIF\n每日逗比\n"));
        // `shown` joins a row's visible texts with `|`: user, time, body, two tags, up votes and
        // count, down votes and count, comments and count, share.
        assertEquals("xiaoming|2015-06-11 20:20|开黑五个人，四个在麦里唱歌，一个在打游戏。|搞笑|LOL|顶|(33)|踩|(2)|吐槽|(4)|分享|",
                shown(row(list(home, 0), 22)));
        // list_type 1 is ordered by 顶, 2/3/5 by kind, 4 holds the GIFs only
        assertEquals(8, firstId(home, 1));
        assertEquals(18, firstId(home, 2));
        assertEquals(19, firstId(home, 3));
        assertEquals(22, firstId(home, 5));
        final ListView gifs = list(home, 4);
        // Item 8 is the GIF row; the check on the drawable type passes only after a `GifDrawable`
        // has been set on its picture view.
        StartApp.waitFor(() -> gifs.getCount() == 2 && row(gifs, 8) != null
                && ((GifImageView) row(gifs, 8).findViewById(R.id.userPic)).getDrawable() instanceof GifDrawable);
        // `File.list` returns null when the folder does not exist, which the null check on the
        // next line guards.
        String[] cached = new File(home.getCacheDir(), "gif_cache").list();
        assertTrue(Arrays.toString(cached), cached != null && cached.length > 1);
    }

    @Test
    public void pullReloadsPageOneAndScrollingPagesOnUntilAShortPage() throws Exception {
        Activity home = StartApp.launch();
        final ListView latest = list(home, 0);
        // The vote goes straight to the server and not through the UI, so item 22 can only show 34
        // after a reload.
        new DoubiApi(home).sendDigg("22", null, null);
        // A drag from y=20 down to y=320 is a pull-down at the top of the list, which reloads page
        // one.
        drag(latest, 20, 320);
        StartApp.waitFor(() -> shown(row(latest, 22)).contains("顶|(34)"));

        List<Integer> ids = new ArrayList<>();
        // Up to 80 drags; each pass records item ids in the order rows first appear, skipping
        // header and footer children, whose id is -1.
        for (int k = 0; k < 80; k++) {
            for (int c = 0; c < latest.getChildCount(); c++) {
                int id = id(latest.getChildAt(c));
                if (id > 0 && !ids.contains(id)) ids.add(id);
            }
            // Paging is over once the footer has been removed and the last position is on screen.
            if (latest.getFooterViewsCount() == 0 && latest.getLastVisiblePosition() == latest.getCount() - 1) break;
            drag(latest, 300, 150);
            StartApp.waitFor(() -> !shown(latest).contains("正在加载"));
            if (latest.getCount() == 1 + 16 + 1) { // page two arrived full: the footer offers more again
                // Position 17 is the footer after the header and 16 item rows.
                assertEquals(home.getString(R.string.obtain_more), ((TextView) latest.getAdapter().getView(17, null, latest)).getText().toString());
            }
        }
        // 8 + 8 + 6: the short page ends paging, each page starting at the server's down_offset
        List<Integer> all = new ArrayList<>();
        // The expected ids run 22, 21, … 1, newest first.
        for (int id = 22; id >= 1; id--) all.add(id);
        assertEquals(all, ids);
        assertEquals(0, latest.getFooterViewsCount());
        // 23 positions: the header plus 22 item rows, with no footer.
        assertEquals(23, latest.getCount());
    }

    @Test
    public void aVoteCountsAtOnceAndASecondVoteOnTheItemIsRefused() throws Exception {
        Activity home = StartApp.launch();
        ListView latest = list(home, 0);
        View row = row(latest, 22);
        row.findViewById(R.id.doubiContent1).performClick();
        // The count rises at once, before the server has answered; the server side is awaited two
        // lines down.
        assertTrue(shown(row).contains("顶|(34)|踩|(2)"));
        // A vote also recolours the row's `lastest_lu` text to `comment_color`.
        assertEquals(home.getResources().getColor(R.color.comment_color), ((TextView) row.findViewById(R.id.lastest_lu)).getCurrentTextColor());
        StartApp.waitFor(() -> StubServer.item(22).get("goodpost").getAsInt() == 34);

        // A down vote on the same item is refused with a toast, and the last two assertions show
        // it never reached the server.
        row.findViewById(R.id.doubiContent2).performClick();
        assertEquals("您已经顶过了", ShadowToast.getTextOfLatestToast());

        // Item 21's count is read first so the wait below checks an increase of exactly one.
        final int bad = StubServer.item(21).get("badpost").getAsInt();
        find(latest, 21).findViewById(R.id.doubiContent2).performClick();
        StartApp.waitFor(() -> StubServer.item(21).get("badpost").getAsInt() == bad + 1);
        assertEquals(34, StubServer.item(22).get("goodpost").getAsInt());
        assertEquals(2, StubServer.item(22).get("badpost").getAsInt());
    }

    @Test
    public void tappingARowsTextOrPictureOpensThatItem() throws Exception {
        StubServer.setItem(12, "body2", "辅助：我只是来看风景的。<img src=\"http://files.example/img/100x80-mid.png\"/>");
        // a picture whose height the server gives as 0
        StubServer.setItem(22, "height", "0");
        Activity home = StartApp.launch();
        ListView latest = list(home, 0);
        // The picture still opens the viewer when its height is 0, and the intent carries the
        // image URL in the `image` extra.
        row(latest, 22).findViewById(R.id.userPic).performClick();
        Intent viewer = shadowOf(home).getNextStartedActivity();
        assertEquals("http://files.example/img/500x375-team.jpg", viewer.getStringExtra("image"));

        ListView lu = list(home, 2);
        // Offset 0 taps the first character of the text; item 12's body also has an inline image
        // after its text.
        for (int id : new int[] {12, 9}) {
            tapText(lu, id, 0);
            assertEquals(id, opened(home));
        }
        // the inline picture shows on its own line once loaded; a tap on it opens the viewer
        final TextView text = row(lu, 9).findViewById(R.id.content);
        // The wait is over once the text has two lines and the view is more than 20 px taller than
        // the top of line two, which means the picture has loaded and given that line its height.
        StartApp.waitFor(() -> text.getLayout().getLineCount() == 2 && text.getHeight() > text.getLayout().getLineTop(1) + 20);
        // The last character is the picture itself, so this tap hits the image and not the text.
        tapText(lu, 9, text.length() - 1);
        assertEquals("http://files.example/img/200x150-inline.png", shadowOf(home).getNextStartedActivity().getStringExtra("image"));
        // to the end and back: the rows of 18 and 15 reuse the views that showed 12 and 9
        for (int k = 0; k < 10; k++) drag(lu, 300, 100);
        for (int k = 0; k < 10; k++) drag(lu, 100, 300);
        for (int id : new int[] {18, 15}) {
            tapText(lu, id, 0);
            assertEquals(id, opened(home));
        }
    }

    @Test
    public void topBarScrollsUpAndComposeNeedsALogin() throws Exception {
        FragmentActivity home = (FragmentActivity) StartApp.launch();
        ListView latest = list(home, 0);
        // Two upward drags of 280 px each move the list past its first two positions.
        drag(latest, 300, 20);
        drag(latest, 300, 20);
        assertTrue(latest.getFirstVisiblePosition() > 1);
        home.findViewById(R.id.top_bar).performClick();
        // The scroll back that the top-bar tap starts is posted, so the looper must run before the
        // position is checked.
        ShadowLooper.idleMainLooper();
        assertEquals(0, row(latest, 22).getTop());

        AppConfig.uid = "1001";
        AppConfig.token = StubServer.session("1001");
        // With a uid and a session token set, compose opens `NewArticleActivity`.
        home.findViewById(R.id.top_rightBtn).performClick();
        assertEquals(NewArticleActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        AppConfig.uid = AppConfig.token = null;
        home.findViewById(R.id.top_rightBtn).performClick();
        // Without a login no activity starts; the `More_Fragment` is shown in its place.
        assertNull(shadowOf(home).getNextStartedActivity());
        assertTrue(home.getSupportFragmentManager().findFragmentByTag("More_Fragment").isVisible());
    }

    @Test
    public void aFailedLoadShowsRetryAndATapReloads() throws Exception {
        StubServer.setItem(8, "arcrank", "-1");
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network is kept so it can be put back before the retry.
        NetworkInfo network = cm.getActiveNetworkInfo();
        // With no active network the first load fails and the retry layout appears.
        shadowOf(cm).setActiveNetworkInfo(null);
        Activity home = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        final ListView latest = list(home, 0), gifs = list(home, 4);
        final View retry = ((View) latest.getParent()).findViewById(R.id.common_retry_layout);
        StartApp.waitFor(() -> retry.getVisibility() == View.VISIBLE);
        assertEquals(home.getString(R.string.net_error_retry_tips), ((TextView) retry.findViewById(R.id.common_retry_tv)).getText().toString());

        // The network is restored first; otherwise the retry would fail again.
        shadowOf(cm).setActiveNetworkInfo(network);
        retry.performClick();
        StartApp.waitFor(() -> latest.getVisibility() == View.VISIBLE && row(latest, 22) != null);
        assertEquals(View.GONE, retry.getVisibility());
        // an empty list shows its empty state
        final View gifRetry = ((View) gifs.getParent()).findViewById(R.id.common_retry_layout);
        // The GIF tab also failed with no network; reloading it now returns no items, so the same
        // layout shows the empty-list text.
        gifRetry.performClick();
        StartApp.waitFor(() -> "没有段子哦~".equals(((TextView) gifRetry.findViewById(R.id.common_retry_tv)).getText().toString()));
    }

    private static ListView list(Activity home, int page) {
        HomePagerAdapter pages = (HomePagerAdapter) ((ViewPager) home.findViewById(R.id.pager)).getAdapter();
        // Page 1 is a `HotFragment` and every other page a `LastestFragment`; the fragment must
        // already be in the adapter's cache.
        return page == 1 ? ((HotFragment) pages.getCachedFragment(1)).getListView()
                : ((LastestFragment) pages.getCachedFragment(page)).getListView();
    }

    private static int firstId(Activity home, int page) throws Exception {
        final ListView list = list(home, page);
        // A count above 2 means at least one item row has arrived besides the header and footer.
        StartApp.waitFor(() -> list.getCount() > 2);
        for (int c = 0; c < list.getChildCount(); c++) {
            if (id(list.getChildAt(c)) > 0) return id(list.getChildAt(c));
        }
        // -1 when no child on screen shows an item.
        return -1;
    }

    /** The item a row shows (from the tag onVote reads), or -1. */
    private static int id(View row) {
        // Rows without the up-vote view, or without a model tag, give -1, so header and footer
        // children never match an id.
        View like = row == null ? null : row.findViewById(R.id.doubiContent1);
        Object model = like == null ? null : like.getTag(R.id.first);
        return model == null ? -1 : ((LastestFragmentModel) model).getId();
    }

    /**
     * Only rows laid out now are searched; an item scrolled off screen gives null.
     */
    private static View row(ListView list, int id) {
        for (int c = 0; c < list.getChildCount(); c++) {
            if (id(list.getChildAt(c)) == id) return list.getChildAt(c);
        }
        return null;
    }

    /** Scrolls down until the item's row shows whole. */
    private static View find(ListView list, int id) {
        // Each drag moves 60 px up; the item counts as found when its row's bottom is inside the
        // list's height, and the search stops after 20 tries.
        for (int k = 0; k < 20 && (row(list, id) == null || row(list, id).getBottom() > list.getHeight()); k++) drag(list, 300, 240);
        return row(list, id);
    }

    private static String shown(View view) {
        // A view that is hidden or gone adds nothing, and neither do any of its children.
        if (view == null || view.getVisibility() != View.VISIBLE) return "";
        // Each `TextView` adds its text plus `|`, and groups add their children depth-first, so a
        // row reads like "xiaoming|2015-06-11 20:20|…".
        StringBuilder out = new StringBuilder(view instanceof TextView ? ((TextView) view).getText() + "|" : "");
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) out.append(shown(((android.view.ViewGroup) view).getChildAt(i)));
        }
        return out.toString();
    }

    private static void drag(View view, float fromY, float toY) {
        long t = SystemClock.uptimeMillis();
        // x stays at 100; only y moves, in 20 even steps 20 ms apart. For `drag(20, 320)` each
        // step moves 15 px.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, fromY, 0));
        for (int k = 1; k <= 20; k++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * k, MotionEvent.ACTION_MOVE, 100, fromY + (toY - fromY) * k / 20, 0));
        }
        // The up event comes 2000 ms after down, so the list sees a slow drag and not a fling.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_UP, 100, toY, 0));
        // 100 ms of looper time runs the work the gesture posted, such as loads and layout.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Taps the text of the item's row at the character offset, through the list. */
    private static void tapText(ListView list, int id, int offset) {
        TextView text = find(list, id).findViewById(R.id.content);
        Layout layout = text.getLayout();
        int[] at = new int[2], listAt = new int[2];
        text.getLocationInWindow(at);
        list.getLocationInWindow(listAt);
        // The text view's offset inside the list plus the x of the character gives the point in
        // list coordinates.
        float x = at[0] - listAt[0] + layout.getPrimaryHorizontal(offset);
        // One pixel below the top of the character's line keeps the point inside that line.
        float y = at[1] - listAt[1] + layout.getLineTop(layout.getLineForOffset(offset)) + 1;
        long t = SystemClock.uptimeMillis();
        // Sending the event through the list lets both the list's item click and the text's own
        // touch handling see it.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** The item of the details screen the feed started, as that screen shows it. */
    private static int opened(Activity home) {
        shadowOf(home).getNextStartedActivity();
        ShadowActivity.IntentForResult started = shadowOf(home).getNextStartedActivityForResult();
        // The feed starts details for a result with request code 1 and the extra `isLastest` set
        // to 1.
        assertEquals(1, started.requestCode);
        assertEquals(1, started.intent.getIntExtra("isLastest", -1));
        // The details screen is built from the exact intent, so this checks what the intent
        // carries, not what the feed meant to send.
        Activity details = Robolectric.buildActivity(DoubiDetailsActivity.class, started.intent).setup().get();
        String screen = shown(details.getWindow().getDecorView());
        details.finish();
        // Known snippets of items 9, 12, 15 and 18 turn the details text back into an id; anything
        // else gives -1.
        for (String[] item : new String[][] {{"9", "打野说他来抓"}, {"12", "辅助：我只是来看风景的"}, {"15", "对面投降了"}, {"18", "排位五连跪"}}) {
            if (screen.contains(item[1])) return Integer.parseInt(item[0]);
        }
        return -1;
    }
}
