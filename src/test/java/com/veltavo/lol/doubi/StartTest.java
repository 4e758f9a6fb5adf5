/*
 * Launches the app with no saved account and checks the home screen. It looks for the tab labels
 * and the newest seeded feed item, then steps through the three first-run hints in turn. Finally
 * it checks that leaving needs two back presses close together.
 */
package com.veltavo.lol.doubi;

import android.app.Activity;
import android.view.KeyEvent;
import android.widget.ImageButton;

import com.veltavo.lol.doubi.module.homepage.ui.MainTabActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import stubserver.StartApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherLeadsToHomeTabsWithTheFeedFromTheServer() throws Exception {
        Activity home = StartApp.launch();
        assertTrue(home instanceof MainTabActivity);
        String screen = StartApp.texts(home.getWindow().getDecorView());
        for (String tab : new String[] {"段子", "标签", "活动", "我", "最新", "最热"}) {
            // A newline is required right after each label, so a label that only appears inside a
            // longer text does not match.
            assertTrue(tab, screen.contains(tab + "\n"));
        }
        // the newest item of the server's seed data
        assertTrue(screen, screen.contains("开黑五个人"));
        // first run: three hints one after another, each showing its own words, then none
        int[] hints = {R.id.clickTopHint, R.id.publicJokeHint, R.id.loginHint};
        int[] pictures = {R.drawable.hint_click_top, R.drawable.hint_publish, R.drawable.hint_login};
        // Each hint must be shown with its own drawable, and a click hides it. The next pass then
        // expects the following hint to be showing.
        for (int i = 0; i < hints.length; i++) {
            ImageButton hint = (ImageButton) home.findViewById(hints[i]);
            assertTrue(hint.isShown());
            assertEquals(pictures[i], shadowOf(hint.getDrawable()).getCreatedFromResId());
            hint.performClick();
            assertFalse(hint.isShown());
        }
        // leaving takes two backs close together; a back long after the first only warns again
        back(home);
        assertFalse(home.isFinishing());
        // The clock moves past the window after the first back, so the next back only warns again.
        // The back after that falls inside the window and finishes.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        back(home);
        assertFalse(home.isFinishing());
        back(home);
        assertTrue(home.isFinishing());
    }

    private static void back(Activity a) {
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }
}
