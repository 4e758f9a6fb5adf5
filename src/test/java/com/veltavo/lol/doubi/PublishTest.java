/*
 * Drives the app under Robolectric against a local stub server to check publishing from the
 * compose screen, refused, empty or abandoned posts, and paging of the award records. Each test
 * saves an account whose session the server issued, launches the home screen, and builds each next
 * screen from the Intent the previous one recorded, because Robolectric only records started
 * activities and does not launch them. Server replies arrive asynchronously, so checks poll
 * through StartApp.waitFor rather than asserting at once.
 */
package com.veltavo.lol.doubi;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.veltavo.lol.doubi.common.AppConfig;
import com.veltavo.lol.doubi.common.ui.zoomable.ShowDoubiImageActivity;
import com.veltavo.lol.doubi.module.homepage.my.AccountStore;
import com.veltavo.lol.doubi.module.newarticle.ui.NewArticleActivity;
import com.veltavo.lol.doubi.module.newarticle.ui.ShowImgActivity;
import com.veltavo.lol.doubi.module.user.ui.WinAwardRecordActivity;

import pl.droidsonroids.gif.GifDrawable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.util.concurrent.TimeUnit;

import stubserver.StartApp;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PublishTest {

    @Before
    public void server() {
        // The server is started and then reset, so each test sees the same seed data. The static
        // uid and token are cleared because they would otherwise carry one test's login into the
        // next.
        StubServer.start();
        StubServer.reset();
        AppConfig.uid = null;
        AppConfig.token = null;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void publishedPictureShowsAsUnreviewed() throws Exception {
        Activity home = home("1001");
        NewArticleActivity compose = compose(home);
        // An 800 by 600 picture is wider than 720 pixels, so the upload must be scaled: 600 × 720
        // / 800 gives the 540 checked below.
        pickPicture(compose, 800, 600);
        type(compose, R.id.new_article_et_content, "新发的段子");
        type(compose, R.id.new_article_et_tag, "猫 狗,鸡 鸭 鹅");
        // The tag field holds "猫 狗,鸡 鸭 鹅", which is five tags. It keeps the first four, so "鹅" is
        // dropped.
        assertEquals("猫 狗,鸡 鸭", text(compose, R.id.new_article_et_tag).trim());
        compose.findViewById(R.id.new_article_btn_publish).performClick();
        // Publishing runs asynchronously and the compose screen finishes only after the server
        // accepts the post. Reading the toast or the server before this wait would race the
        // upload.
        StartApp.waitFor(compose::isFinishing);
        assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
        JsonObject posted = StubServer.publications("1001").get(0);
        assertEquals("新发的段子", posted.get("body").getAsString());
        // Spaces and commas both separate tags in the field. The request joins them with commas
        // only, so "猫 狗,鸡 鸭" becomes "猫,狗,鸡,鸭".
        assertEquals("猫,狗,鸡,鸭", posted.get("tags").getAsString());
        // a JPEG fitted into 720 pixels wide
        assertEquals("jpg", posted.get("imgtype").getAsString());
        assertEquals(720, posted.get("width").getAsInt());
        assertEquals(540, posted.get("height").getAsInt());

        // 我 → my publications: 全部, where a GIF row loads its picture
        Activity mine = entry(home, R.id.publish_layout);
        ViewPager pager = (ViewPager) mine.findViewById(R.id.pager);
        ListView all = publications(pager, 0);
        View gif = null;
        // The loop covers only data positions, from the header count up to the count minus the
        // footers, and stops at the first row whose signPic is visible. The test relies on the
        // seed data containing such a row.
        for (int i = all.getHeaderViewsCount(); gif == null && i < all.getCount() - all.getFooterViewsCount(); i++) {
            View r = all.getAdapter().getView(i, null, all);
            if (r.findViewById(R.id.signPic).getVisibility() == View.VISIBLE) gif = r;
        }
        ImageView gifPic = (ImageView) gif.findViewById(R.id.userPic);
        // The row's picture loads asynchronously. It passes only once the image view holds a
        // GifDrawable, not just any placeholder.
        StartApp.waitFor(() -> gifPic.getDrawable() instanceof GifDrawable);
        // tab 未审核: the new post first
        ViewGroup tabs = (ViewGroup) ((ViewGroup) mine.findViewById(R.id.indicator)).getChildAt(0);
        assertEquals("未审核", ((TextView) tabs.getChildAt(1)).getText().toString());
        tabs.getChildAt(1).performClick();
        assertEquals(1, pager.getCurrentItem());
        ListView list = publications(pager, 1);
        // The pending tab holds two rows: the post made above, then one older seeded post that is
        // still under review.
        assertEquals(2, list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
        View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
        assertEquals("新发的段子", ((TextView) row.findViewById(R.id.content)).getText().toString());
        // notPass stays hidden for a post that is only waiting for review.
        assertEquals(View.GONE, row.findViewById(R.id.notPass).getVisibility());
        View older = list.getAdapter().getView(list.getHeaderViewsCount() + 1, null, list);
        assertEquals("这条还在审核中。", ((TextView) older.findViewById(R.id.content)).getText().toString());
        // a tap on the picture opens the full-screen viewer
        shadowOf(mine).clearNextStartedActivities();
        row.findViewById(R.id.userPic).performClick();
        Intent viewer = shadowOf(mine).getNextStartedActivity();
        assertNotNull(viewer);
        assertEquals(ShowDoubiImageActivity.class.getName(), viewer.getComponent().getClassName());
        // The viewer receives the server's bigpic value for the post as its "image" extra.
        assertEquals(posted.get("bigpic").getAsString(), viewer.getStringExtra("image"));
        // 未通过, then back to 全部: its rows still show
        for (int tab : new int[] {3, 0}) {
            tabs.getChildAt(tab).performClick();
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            // Robolectric draws no frames, so computeScroll is called by hand to carry the pager's
            // scroll to its end. Without it the page could stay mid-scroll.
            for (int k = 0; k < 2; k++) pager.computeScroll(); // as drawing frames does: the scroll ends
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        }
        // After a round trip through another tab, the 全部 list must still be attached and visible.
        assertTrue(publications(pager, 0).isShown());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void emptyOrRejectedPublishKeepsTheScreen() throws Exception {
        Activity home = home("1001");
        NewArticleActivity compose = compose(home);
        // The count of posts is taken before any publish attempt, so the check at the end can
        // prove that nothing was stored.
        int before = StubServer.publications("1001").size();
        // a picture removed in the viewer no longer counts
        pickPicture(compose, 200, 200);
        // Tapping the thumbnail starts the image viewer for a result. The viewer is then built
        // from that recorded Intent.
        compose.findViewById(R.id.new_article_iv_thumbnail).performClick();
        Intent show = shadowOf(compose).getNextStartedActivityForResult().intent;
        ShowImgActivity viewer = Robolectric.buildActivity(ShowImgActivity.class, show).setup().get();
        viewer.findViewById(R.id.show_img_btn_delete).performClick();
        assertEquals("要删除这张照片吗?", dialogText());
        assertFalse(viewer.isFinishing());
        // Until the dialog is confirmed the viewer stays open. After confirming, it finishes with
        // a result that is passed back to the compose screen by hand.
        ShadowDialog.getLatestDialog().findViewById(R.id.common_alert_dialog_btn_confirm).performClick();
        assertTrue(viewer.isFinishing());
        shadowOf(compose).receiveResult(show, shadowOf(viewer).getResultCode(), shadowOf(viewer).getResultIntent());
        // With its only picture removed, the compose screen hides the thumbnail and counts no
        // picture.
        assertEquals(View.GONE, compose.findViewById(R.id.new_article_iv_thumbnail).getVisibility());

        compose.findViewById(R.id.new_article_btn_publish).performClick();
        // With no text and no picture, the screen refuses to publish, shows a toast and stays
        // open.
        assertEquals("内容和图片不能同时为空", ShadowToast.getTextOfLatestToast());
        assertFalse(compose.isFinishing());

        // the server's refusal is shown and the text stays
        type(compose, R.id.new_article_et_content, "过期的登录");
        // The server does not know this token, so it rejects the post. The screen then shows 请先登录
        // and keeps the typed text.
        AppConfig.token = "expired";
        compose.findViewById(R.id.new_article_btn_publish).performClick();
        StartApp.waitFor(() -> "请先登录".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(compose.isFinishing());
        assertEquals(before, StubServer.publications("1001").size());
    }

    @Test
    public void backWithTextWaitsForTheDialog() throws Exception {
        NewArticleActivity compose = compose(home("1001"));
        type(compose, R.id.new_article_et_content, "写了一半");
        // A back press with unsaved text opens a confirm dialog instead of finishing the screen.
        back(compose);
        assertFalse(compose.isFinishing());
        assertEquals("是否要放弃编辑?", dialogText());
        // Cancel closes only the dialog. The screen stays open and keeps its text.
        ShadowDialog.getLatestDialog().findViewById(R.id.common_alert_dialog_btn_canel).performClick();
        assertFalse(compose.isFinishing());
        assertEquals("写了一半", text(compose, R.id.new_article_et_content));
        back(compose);
        ShadowDialog.getLatestDialog().findViewById(R.id.common_alert_dialog_btn_confirm).performClick();
        assertTrue(compose.isFinishing());
    }

    @Test
    public void awardRecordsArePaged() throws Exception {
        Activity home = home("1001");
        Activity awards = entry(home, R.id.win_prize_linearlayout);
        ListView list = (ListView) awards.findViewById(R.id.matchListView);
        StartApp.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        // The first page holds 15 records, not counting headers and footers.
        assertEquals(15, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
        View first = list.getChildAt(list.getHeaderViewsCount());
        assertEquals("第14期每日逗比之星", ((TextView) first.findViewById(R.id.titleTextView)).getText().toString());
        assertEquals("奖励逗币 150 枚", ((TextView) first.findViewById(R.id.contentTextView)).getText().toString());
        String date = ((TextView) first.findViewById(R.id.timelineTextView)).getText().toString();
        // Only the shape of the time text is checked: a date whose last day digit may be either of
        // two values, followed by hours and minutes.
        assertTrue(date, date.matches("2015-08-1[34] \\d\\d:\\d\\d"));
        // scrolled to the bottom: the next page holds the sixteenth record only
        list.setSelection(list.getAdapter().getCount() - 1 - list.getFooterViewsCount());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // Scroll state 0 means idle. Reporting idle with the last row selected is what asks for
        // the next page.
        shadowOf(list).getOnScrollListener().onScrollStateChanged(list, 0);
        // The list drops its footer once no further page remains. Here that happens after the
        // second page, which brings the total to 16.
        StartApp.waitFor(() -> list.getFooterViewsCount() == 0);
        assertEquals(16, list.getAdapter().getCount() - list.getHeaderViewsCount());
        View last = list.getAdapter().getView(list.getHeaderViewsCount() + 15, null, list);
        assertEquals("第1期每日逗比之星", ((TextView) last.findViewById(R.id.titleTextView)).getText().toString());

        // a user without awards sees the empty text
        AppConfig.uid = "1002";
        AppConfig.token = StubServer.session("1002");
        // The same Intent is reused with another user's session. That user has no award records,
        // so the screen shows its empty text.
        Activity none = Robolectric.buildActivity(WinAwardRecordActivity.class, awards.getIntent()).setup().get();
        StartApp.waitFor(() -> StartApp.texts(none.getWindow().getDecorView()).contains("您还未获得任何奖项哦~"));
    }

    /** Starts the app with a saved account (a session the server knows). */
    private static Activity home(String uid) throws Exception {
        // The session must come from the stub server so the server accepts the saved login.
        AccountStore.saveAccount(RuntimeEnvironment.getApplication(), uid, StubServer.session(uid));
        return StartApp.launch();
    }

    /** The feed's compose button. */
    private static NewArticleActivity compose(Activity home) {
        home.findViewById(R.id.top_rightBtn).performClick();
        // Robolectric only records the started Intent, so the compose screen is built from it
        // here.
        return Robolectric.buildActivity(NewArticleActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
    }

    /** 我 tab, then one of its entries. */
    private static Activity entry(Activity home, int id) throws Exception {
        home.findViewById(R.id.mine_btn).performClick();
        // The entries under 我 can be clicked only once the logged-in part of that tab is shown.
        StartApp.waitFor(() -> home.findViewById(R.id.login_after).isShown());
        home.findViewById(id).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        // The target class is read from the recorded Intent, so one helper opens any entry.
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
    }

    /** The list of a publications tab, once loaded. */
    private static ListView publications(ViewPager pager, int tab) throws Exception {
        // This reads the list view of the fragment the adapter returns for the given tab.
        ListView list = (ListView) ((FragmentPagerAdapter) pager.getAdapter()).getItem(tab).getView()
                .findViewById(R.id.publishListView);
        // The list counts as loaded once it has an adapter and at least one row beyond its
        // headers.
        StartApp.waitFor(() -> list.getAdapter() != null && list.getCount() > list.getHeaderViewsCount());
        return list;
    }

    /** Picks a new photo from the album: ACTION_PICK answered with its media store row. */
    private static void pickPicture(NewArticleActivity compose, int width, int height) throws Exception {
        compose.findViewById(R.id.new_article_btn_get_img).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.get_img_rl_album).performClick();
        // Choosing the album entry must start an ACTION_PICK for a result. Its data URI is where
        // the new media row is inserted.
        Intent pick = shadowOf(compose).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        ContentValues image = new ContentValues();
        // The display name carries the width, so pictures of different sizes get different names.
        image.put(MediaStore.Images.Media.DISPLAY_NAME, "IMG_" + width + ".jpg");
        image.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        Uri row = compose.getContentResolver().insert(pick.getData(), image);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(200, 120, 40));
        try (OutputStream out = compose.getContentResolver().openOutputStream(row)) {
            // A solid colour is written as a JPEG at quality 90 into the new row, so the screen
            // reads real image bytes of the given size.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The pick is answered by hand with the row's URI, as the album would answer it.
        shadowOf(compose).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(row));
        assertTrue(compose.findViewById(R.id.new_article_iv_thumbnail).isShown());
    }

    private static void back(Activity a) {
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        // Idling the main looper lets work posted by the key handling run, such as showing the
        // confirm dialog.
        ShadowLooper.idleMainLooper();
    }

    private static String dialogText() {
        Dialog d = ShadowDialog.getLatestDialog();
        // This fails if the latest dialog is not showing, so a stale dialog's text is never
        // returned.
        assertTrue(d.isShowing());
        return ((TextView) d.findViewById(R.id.common_alert_dialog_tv_content)).getText().toString();
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
