package com.veltavo.lol.doubi;

import android.app.Activity;

import com.veltavo.lol.doubi.module.homepage.ui.MainTabActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StartApp;

import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherLeadsToHomeTabsWithTheFeedFromTheServer() throws Exception {
        Activity home = StartApp.launch();
        assertTrue(home instanceof MainTabActivity);
        String screen = StartApp.texts(home.getWindow().getDecorView());
        for (String tab : new String[] {"段子", "标签", "活动", "我", "最新", "最热"}) {
            assertTrue(tab, screen.contains(tab + "\n"));
        }
        // the newest item of the server's seed data
        assertTrue(screen, screen.contains("开黑五个人"));
    }
}
