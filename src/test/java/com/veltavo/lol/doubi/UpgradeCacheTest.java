/*
 * Checks the upgrade flow and the cache clearing on the 我 tab, under Robolectric with the stub
 * server. The app asks UpgradeService to run by starting it. Robolectric only records those
 * starts, so runService hands each recorded Intent to one service instance, which lives in the
 * fields service and startId. The server's announced version is set through newer, and the tests
 * check the prompt dialogs, the once-a-day limit stored in the upgrade preferences, forced
 * upgrades and the APK install Intent.
 */
package com.veltavo.lol.doubi;

import android.app.Activity;
import android.app.Application;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.veltavo.lol.doubi.common.AppConfig;
import com.veltavo.lol.doubi.module.homepage.my.AccountStore;
import com.veltavo.lol.doubi.module.upgrade.CustomDialog;
import com.veltavo.lol.doubi.module.upgrade.UpgradeManager;
import com.veltavo.lol.doubi.module.upgrade.UpgradeProgressDialog;
import com.veltavo.lol.doubi.module.upgrade.UpgradeService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.concurrent.Callable;

import stubserver.StartApp;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UpgradeCacheTest {
    private Application app;
    /**
     * This holds the service across runService calls within a test. It is replaced once it stops
     * itself.
     */
    private ServiceController<UpgradeService> service;
    /**
     * Each startCommand receives a fresh, increasing start id.
     */
    private int startId;

    @Before
    public void server() {
        StubServer.start();
        StubServer.reset();
        AppConfig.uid = null;
        AppConfig.token = null;
        app = RuntimeEnvironment.getApplication();
        // the check flag is static: a check left running by an earlier test in this JVM
        new UpgradeManager(app).stopUpgrade();
        // Service starts recorded before the test begins are dropped, so runService handles only
        // this test's starts.
        shadowOf(app).clearStartedServices();
    }

    @Test
    public void noNewerVersionIsQuietAtStartAndSaysLatestWhenAsked() throws Exception {
        AccountStore.saveAccount(app, "1001", StubServer.session("1001"));
        Activity home = StartApp.launch();
        // The first run handles the start-up check. checked then waits until the check date is
        // saved. The second run handles whatever the manager started after that.
        runService();
        checked();
        // nothing newer: the manager stops the service, nothing shows
        runService();
        // With no newer version, the service stops itself and neither a dialog nor a toast
        // appears.
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(ShadowToast.getTextOfLatestToast());

        mineTab(home);
        assertEquals("当前版本为：v1.0", text(home, R.id.setting_update_tips));
        home.findViewById(R.id.setting_check_update).performClick();
        Dialog checking = ShadowDialog.getLatestDialog();
        assertTrue(checking instanceof UpgradeProgressDialog && checking.isShowing());
        assertEquals("正在检查更新…", text(checking, R.id.message));
        runService();
        // A check asked for from 检查更新 does report the result, and it closes the progress dialog.
        StartApp.waitFor(toast("已是最新版本"));
        assertFalse(checking.isShowing());
    }

    @Test
    public void newerVersionPromptsDownloadsTheApkAndStartsItsInstall() throws Exception {
        newer(false);
        Activity home = StartApp.launch();
        runService();
        Dialog prompt = prompt();
        assertEquals("新版本：1.1\n\n更新内容：\n修复了一些问题，新增每日逗比", text(prompt, R.id.message));
        prompt.findViewById(R.id.positiveButton).performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof UpgradeProgressDialog && progress.isShowing());
        // The download progress dialog offers 停止下载 as its negative button.
        assertEquals("停止下载", ((AlertDialog) progress).getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        runService();
        StartApp.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(app).peekNextStartedActivity() != null;
            }
        });
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        File apk = new File(install.getData().getPath());
        // the whole file the server announced
        assertEquals(app.getSharedPreferences("upgrade", 0).getLong("time", -1), apk.length());
        assertFalse(progress.isShowing());
        assertFalse(home.isFinishing());
    }

    @Test
    public void newerVersionPromptsOnceADayUnlessAsked() throws Exception {
        newer(false);
        AccountStore.saveAccount(app, "1001", StubServer.session("1001"));
        Activity first = StartApp.launch();
        runService();
        // Declining a prompt that is not forced leaves the app open.
        prompt().findViewById(R.id.negativeButton).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(first.isFinishing());

        // started again the same day: no prompt at start, but 检查更新 prompts
        final Activity home = StartApp.launch();
        runService();
        mineTab(home);
        // a tap while the start's check runs is ignored
        StartApp.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                home.findViewById(R.id.setting_check_update).performClick();
                return ShadowDialog.getLatestDialog() instanceof UpgradeProgressDialog;
            }
        });
        // The launch on the same day showed no prompt, so the count is still the first one.
        assertEquals(1, prompts());
        runService();
        prompt();
        assertEquals(2, prompts());
    }

    @Test
    public void forcedVersionEndsTheAppOnCancelAndOnStop() throws Exception {
        newer(true);
        Activity home = StartApp.launch();
        runService();
        Dialog prompt = prompt();
        assertTrue(text(prompt, R.id.message).contains("当前版本已停用，请升级后继续使用"));
        // A forced prompt cannot be cancelled. Its negative button ends the app.
        assertFalse(shadowOf(prompt).isCancelable());
        prompt.findViewById(R.id.negativeButton).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(home.isFinishing());

        // started again the same day: asked again; stopping the download ends the app too
        home = StartApp.launch();
        runService();
        prompt().findViewById(R.id.positiveButton).performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        ((AlertDialog) progress).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(progress.isShowing());
        // The recorded starts are, in order, the download and then the stop sent by 停止下载. Stopping
        // a forced upgrade also ends the app.
        assertEquals(UpgradeService.ACTION_DOWNLOAD, shadowOf(app).getNextStartedService().getIntExtra("action", 0));
        assertEquals(UpgradeService.ACTION_STOP, shadowOf(app).getNextStartedService().getIntExtra("action", 0));
        assertTrue(home.isFinishing());
    }

    @Test
    public void clearCacheEmptiesTheImageCache() throws Exception {
        AccountStore.saveAccount(app, "1001", StubServer.session("1001"));
        final Activity home = StartApp.launch();
        mineTab(home);
        // the avatar goes into the cache; back in the app, 我 shows the size
        StartApp.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Opening 我 loads the avatar, which fills the image cache.
                return AppConfig.getImageLoader().getCacheSize() > 0;
            }
        });
        // The size text is refreshed only on resume, so home is paused and resumed after the cache
        // fills.
        ShadowInstrumentation.getInstrumentation().callActivityOnPause(home);
        ShadowInstrumentation.getInstrumentation().callActivityOnResume(home);
        StartApp.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !"0.00 MB".equals(text(home, R.id.setting_cache_size));
            }
        });
        String size = text(home, R.id.setting_cache_size);
        assertTrue(size, size.matches("\\d+\\.\\d+ MB"));
        home.findViewById(R.id.setting_clear_cache).performClick();
        // The toast names the size the screen showed before clearing. Afterwards both the text and
        // the cache are empty.
        StartApp.waitFor(toast("已清理缓存 " + size));
        assertEquals("0.00 MB", text(home, R.id.setting_cache_size));
        assertEquals(0, AppConfig.getImageLoader().getCacheSize());
    }

    private void mineTab(Activity home) throws Exception {
        home.findViewById(R.id.mine_btn).performClick();
        // The wait ends once the logged-in part of the tab is visible.
        final View after = home.findViewById(R.id.login_after);
        StartApp.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return after.getVisibility() == View.VISIBLE;
            }
        });
    }

    private static Dialog prompt() throws Exception {
        StartApp.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                Dialog d = ShadowDialog.getLatestDialog();
                // Only a showing CustomDialog counts as the upgrade prompt.
                return d instanceof CustomDialog && d.isShowing();
            }
        });
        return ShadowDialog.getLatestDialog();
    }

    private static int prompts() {
        int n = 0;
        // This counts every CustomDialog shown so far, including those already dismissed.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof CustomDialog) n++;
        }
        return n;
    }

    private void checked() throws Exception {
        StartApp.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The check date is saved in the upgrade preferences once a check has run.
                return app.getSharedPreferences("upgrade", 0).contains("CheckDate");
            }
        });
    }

    private static Callable<Boolean> toast(final String text) {
        return new Callable<Boolean>() {
            public Boolean call() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        };
    }

    private static String text(Object from, int id) {
        // The view is looked up on an Activity or a Dialog. Any other type fails the cast.
        View v = from instanceof Activity ? ((Activity) from).findViewById(id) : ((Dialog) from).findViewById(id);
        return ((TextView) v).getText().toString();
    }

    /** The server announces 1.1 (code 2); forced: the installed 1.0 is below minCode and listed as bad. */
    private static void newer(boolean forced) {
        StubServer.setUpgrade("url", "http://files.example/app/android/doubi-2.apk");
        StubServer.setUpgrade("code", "2");
        StubServer.setUpgrade("name", "1.1");
        StubServer.setUpgrade("desc", "修复了一些问题，新增每日逗比");
        // A forced upgrade sets minCode and lists codes as bad. Otherwise the bad list is set
        // empty.
        if (forced) {
            StubServer.setUpgrade("minCode", "2");
            StubServer.setUpgrade("badCode", "0,1");
        } else {
            StubServer.setUpgrade("badCode", "");
        }
    }

    /** Hands the started service Intents to the running service, as the framework would. */
    private void runService() {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            // A new instance is created when none exists or the current one stopped itself, and
            // the stopped one is destroyed first. A stopped instance is not reused.
            if (service == null || shadowOf(service.get()).isStoppedBySelf()) {
                if (service != null) service.destroy();
                service = Robolectric.buildService(UpgradeService.class, intent).create();
            }
            // Each recorded Intent is delivered in order, with the next start id.
            service.withIntent(intent).startCommand(0, ++startId);
        }
    }
}
