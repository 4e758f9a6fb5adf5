/*
 * Robolectric tests for the label tab, the label screen and the events tab, run against the stub
 * server. They cover tag lists, a tag opening its items ten to a page with the next page added at
 * the end of the list, the tag chips on feed rows, and the events page, whose links open
 * `WebViewActivity`. Started intents are taken from the shadow of the launching activity, and the
 * target activity is built from them by hand with `open`. Rows are checked through `rows`, which
 * builds a view for every data position and reads the tag of each chip view listed in `CHIPS`.
 */
package com.veltavo.lol.doubi;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshWebView;
import com.veltavo.lol.doubi.common.ui.RefreshListView;
import com.veltavo.lol.doubi.module.homepage.ui.DoubiLabelActivity;
import com.veltavo.lol.doubi.module.homepage.ui.MainTabActivity;
import com.veltavo.lol.doubi.module.homepage.ui.WebViewActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubserver.StartApp;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LabelEventsTest {
    /**
     * The view ids a row may use for tag chips; each chip's tag holds the tag text, which `rows`
     * and `clickChip` compare.
     */
    private static final int[] CHIPS = {R.id.firstText1, R.id.firstText2, R.id.firstText3, R.id.secondText1, R.id.secondText2, R.id.thirdText1};

    @Before
    public void server() {
        StubServer.start();
        StubServer.reset();
        // The back test asserts this flag becomes true, so it must start false.
        MainTabActivity.active = false;
    }

    @Test
    public void labelTabListsTagsAndATagOpensItsItemsTenAPageThenBackMarksTheFeed() throws Exception {
        Activity home = StartApp.launch();
        // This button switches the home screen to the label tab.
        home.findViewById(R.id.sign_btn).performClick();
        ListView tags = (ListView) home.findViewById(R.id.signListView);
        waitForRows(tags, 5);
        assertTrue(StartApp.texts(home.getWindow().getDecorView()).contains("标签\n搞笑\n宿舍\nLOL\n萌宠\n冷笑话\n"));

        // Position 1 is the first tag, 搞笑, as the next assertions show; the screen text puts 标签
        // ahead of the tags.
        tags.performItemClick(null, 1, 0);
        Intent first = shadowOf(home).getNextStartedActivity();
        Activity label = open(first, DoubiLabelActivity.class);
        ListView list = (ListView) label.findViewById(R.id.labelsListView);
        // The first page of a tag holds ten items.
        waitForRows(list, 10);
        assertEquals("搞笑", ((TextView) label.findViewById(R.id.label)).getText().toString());
        assertTagged(list, "搞笑", 10);

        // the user scrolls to the end: the next page of the tag (the two remaining) is appended
        scrollToEnd(list);
        // 12 = the ten rows of the first page plus the two left on the second.
        waitForRows(list, 12);
        assertTagged(list, "搞笑", 12);

        // a second label screen; the first, built again from its intent (as after its process
        // ended), still lists its own label
        tags.performItemClick(null, 2, 0);
        open(shadowOf(home).getNextStartedActivity(), DoubiLabelActivity.class);
        // The same intent as before must give the same label, so the screen takes its label from
        // the intent and not from shared state.
        Activity again = open(first, DoubiLabelActivity.class);
        ListView againList = (ListView) again.findViewById(R.id.labelsListView);
        waitForRows(againList, 10);
        assertTagged(againList, "搞笑", 10);

        label.findViewById(R.id.come_back).performClick();
        // Going back finishes the label screen and sets the home screen's static `active` flag.
        assertTrue(label.isFinishing());
        assertTrue(MainTabActivity.active);
    }

    @Test
    public void tagChipOnAFeedRowOpensItsLabelAndAChipThereReloadsForItsTag() throws Exception {
        Activity home = StartApp.launch();
        // the newest item is tagged 搞笑,LOL
        clickChip(home, (ListView) home.findViewById(R.id.LastestListView), "LOL");
        Activity label = open(shadowOf(home).getNextStartedActivity(), DoubiLabelActivity.class);
        ListView list = (ListView) label.findViewById(R.id.labelsListView);
        // Seven seed items carry the LOL tag.
        waitForRows(list, 7);
        assertTagged(list, "LOL", 7);

        clickChip(label, list, "搞笑");
        waitForRows(list, 10);
        assertEquals("搞笑", ((TextView) label.findViewById(R.id.label)).getText().toString());
        assertTagged(list, "搞笑", 10);
        // A chip on the label screen reloads the list in place and starts no new activity.
        assertNull(shadowOf(label).getNextStartedActivity());
        // its next page is of the new tag too
        scrollToEnd(list);
        waitForRows(list, 12);
        assertTagged(list, "搞笑", 12);
    }

    @Test
    public void eventsTabLoadsThePageAndALinkOpensWebViewActivityWhoseBackCloses() throws Exception {
        Activity home = StartApp.launch();
        home.findViewById(R.id.activity_btn).performClick();
        WebView web = ((PullToRefreshWebView) home.findViewById(R.id.activitywebView)).i();
        String page = "http://activity.example/app/huodong.html";
        // The events tab loads this page, with JavaScript on and the cache off.
        assertEquals(page, shadowOf(web).getLastLoadedUrl());
        assertTrue(web.getSettings().getJavaScriptEnabled());
        assertEquals(WebSettings.LOAD_NO_CACHE, web.getSettings().getCacheMode());

        // a link of the page as the server serves it, tapped
        String html;
        // The page is fetched again over HTTP so the test taps a link the server really serves.
        try (InputStream in = new URL(page).openStream()) {
            html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        Matcher link = Pattern.compile("href=\"([^\"]+)\"").matcher(html);
        assertTrue(html, link.find());
        // `true` means the app handled the link itself rather than letting the web view load it;
        // the activity it started is checked next.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link.group(1)));

        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(link.group(1), next.getStringExtra("url"));
        Activity details = open(next, WebViewActivity.class);
        assertEquals(link.group(1), shadowOf(((PullToRefreshWebView) details.findViewById(R.id.activitywebView)).i()).getLastLoadedUrl());
        assertTrue(StartApp.texts(details.getWindow().getDecorView()).contains("活动详情"));
        // The return button finishes the details screen.
        details.findViewById(R.id.top_return).performClick();
        assertTrue(details.isFinishing());
    }

    private static Activity open(Intent intent, Class<? extends Activity> type) {
        // The intent must name the expected class before the activity is built from it.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static void waitForRows(final ListView list, final int n) throws Exception {
        StartApp.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter() != null
                        && list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == n;
            }
        });
    }

    /** The tags of each data row (without header and footers), read from the chips its view shows. */
    private static List<List<Object>> rows(ListView list) {
        List<List<Object>> out = new ArrayList<>();
        // `getView` with no view to reuse builds a fresh one for each position, so rows that are
        // off screen are checked too.
        for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            List<Object> tags = new ArrayList<>();
            for (int id : CHIPS) {
                View chip = row.findViewById(id);
                if (chip != null && chip.getTag() != null) tags.add(chip.getTag());
            }
            out.add(tags);
        }
        return out;
    }

    private static void assertTagged(ListView list, String tag, int n) {
        List<List<Object>> rows = rows(list);
        assertEquals(n, rows.size());
        // Every row must carry the tag; the failure message lists that row's tags.
        for (List<Object> row : rows) assertTrue(row.toString(), row.contains(tag));
    }

    /** Drags the list to its end and lets go. */
    private static void scrollToEnd(ListView list) {
        // Half the list height per step, for at most 100 steps, until the last position is on
        // screen.
        for (int i = 0; i < 100 && list.getLastVisiblePosition() < list.getAdapter().getCount() - 1; i++) {
            list.scrollListBy(list.getHeight() / 2);
        }
        ((RefreshListView) list).onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    /** Taps the first shown tag chip with this text in the list's rows. */
    private static void clickChip(Activity activity, ListView list, String tag) {
        // Only laid-out rows and chips that are shown count; the search fails with the screen text
        // when none matches.
        for (int i = 0; i < list.getChildCount(); i++) {
            for (int id : CHIPS) {
                View chip = list.getChildAt(i).findViewById(id);
                if (chip != null && chip.isShown() && tag.equals(chip.getTag())) {
                    chip.performClick();
                    return;
                }
            }
        }
        throw new AssertionError("no chip " + tag + " in " + StartApp.texts(activity.getWindow().getDecorView()));
    }
}
