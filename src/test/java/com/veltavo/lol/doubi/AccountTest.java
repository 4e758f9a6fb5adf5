/*
 * Robolectric tests of signing in and out on the app's 我 tab, run against a stub server that is
 * started and reset before each test. They cover password login and the profile it fills in, a
 * saved session that fails or is restored at start, logout, and the QQ or Weibo sign-in that opens
 * a bind screen to register an account with an SMS code. Helpers open the tab, build the bind
 * activity from the intent the home screen asked to start, and poll through StartApp.waitFor until
 * asynchronous server replies reach the views. Static session fields in AppConfig and MyFragment
 * outlive each test in the same JVM, which is why the setup clears them.
 */
package com.veltavo.lol.doubi;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.veltavo.lol.doubi.common.AppConfig;
import com.veltavo.lol.doubi.module.homepage.collect.CollectActivity;
import com.veltavo.lol.doubi.module.homepage.my.AccountStore;
import com.veltavo.lol.doubi.module.homepage.my.BindAccountActivity;
import com.veltavo.lol.doubi.module.homepage.my.MyFragment;
import com.veltavo.lol.doubi.module.homepage.my.PublishActivity;
import com.veltavo.lol.doubi.module.newarticle.ui.NewArticleActivity;
import com.veltavo.lol.doubi.module.user.ui.WinAwardRecordActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import stubserver.StartApp;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    @Before
    public void server() {
        StubServer.start();
        StubServer.reset();
        // a new process: no session in memory
        AppConfig.uid = null;
        AppConfig.token = null;
        MyFragment.tencentApi = null;
        MyFragment.weiboRevoker = null;
    }

    @Test
    public void passwordLoginShowsTheProfile() throws Exception {
        Activity home = mineTab();
        String screen = StartApp.texts(home.getWindow().getDecorView());
        // Each label of the logged-out form is followed by a newline in the screen text, so a
        // longer text that merely contains the label does not count.
        for (String s : new String[] {"登陆 / 注册", "登录", "QQ登录", "微博登录"}) assertTrue(screen, screen.contains(s + "\n"));
        type(home, R.id.account, "doubi");
        type(home, R.id.password, "doubi123");
        home.findViewById(R.id.login).performClick();
        waitProfile(home);
        // name, 逗值, 节操, 吐槽, title, publications, collections, awards
        assertEquals("doubi", text(home, R.id.user));
        assertEquals("120", text(home, R.id.douzhi_value));
        assertEquals("35", text(home, R.id.jiecao_value));
        assertEquals("2", text(home, R.id.tucao_value));
        assertEquals("逗比学徒", text(home, R.id.level_value));
        assertEquals("12", text(home, R.id.publish_value));
        assertEquals("11", text(home, R.id.collect_value));
        assertEquals("16", text(home, R.id.prize_value));
        // The uid returned by the stub server for this password is what gets saved as the
        // account's first field.
        assertEquals("1001", AccountStore.loadAccount(home)[0]);
        // the picture from the server replaces the default one
        final ImageView head = (ImageView) home.findViewById(R.id.head);
        StartApp.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Robolectric reports -1 as the resource id of a drawable not built from a
                // resource, so this becomes true once a downloaded bitmap replaces the default
                // head picture.
                return head.getDrawable() != null && shadowOf(head.getDrawable()).getCreatedFromResId() == -1;
            }
        });
    }

    @Test
    public void expiredSessionFallsBackToTheLoginFormWhichRefusesEmptyAndWrongInput() throws Exception {
        // A saved session the stub server does not accept makes the automatic login at start fail.
        AccountStore.saveAccount(RuntimeEnvironment.getApplication(), "1002", "expired");
        Activity home = mineTab();
        StartApp.waitFor(toast("登陆失败，请重试"));
        assertEquals(View.VISIBLE, home.findViewById(R.id.login_before).getVisibility());
        home.findViewById(R.id.login).performClick();
        // Read at once, without waiting, because empty fields are refused before any request is
        // sent.
        assertEquals("账号密码不能为空", ShadowToast.getTextOfLatestToast());
        type(home, R.id.account, "doubi");
        type(home, R.id.password, "wrong");
        home.findViewById(R.id.login).performClick();
        StartApp.waitFor(toast("登陆失败，请确认账号密码是否正确"));
        assertEquals(View.VISIBLE, home.findViewById(R.id.login_before).getVisibility());
        type(home, R.id.password, "doubi123");
        home.findViewById(R.id.login).performClick();
        waitProfile(home);
        assertEquals("doubi", text(home, R.id.user));
        // The uid switches from the saved, refused account to the one just logged in.
        assertEquals("1001", AppConfig.uid);
    }

    @Test
    public void savedSessionIsRestoredAtStart() throws Exception {
        AccountStore.saveAccount(RuntimeEnvironment.getApplication(), "1002", StubServer.session("1002"));
        Activity home = StartApp.launch();
        // a screen that needs a login: the compose button opens the editor instead of the 我 tab
        home.findViewById(R.id.top_rightBtn).performClick();
        // With a restored session the compose button starts the editor directly; without one it
        // would lead to the 我 tab.
        assertEquals(NewArticleActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        home.findViewById(R.id.mine_btn).performClick();
        waitProfile(home);
        assertEquals("xiaoming", text(home, R.id.user));
        // the profile's entries open their screens
        int[] entries = {R.id.publish_layout, R.id.collect_layout, R.id.win_prize_linearlayout};
        // Parallel to entries: the entry at each index must start the screen at the same index.
        Class<?>[] screens = {PublishActivity.class, CollectActivity.class, WinAwardRecordActivity.class};
        for (int i = 0; i < entries.length; i++) {
            home.findViewById(entries[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void logoutClearsTheAccountAndShowsTheLoginForm() throws Exception {
        AccountStore.saveAccount(RuntimeEnvironment.getApplication(), "1001", StubServer.session("1001"));
        Activity home = mineTab();
        waitProfile(home);
        home.findViewById(R.id.home_btn).performClick();
        // Logout asks for confirmation in a dialog; the tap on its ensure button completes it.
        ShadowDialog.getLatestDialog().findViewById(R.id.ensure).performClick();
        assertEquals(View.VISIBLE, home.findViewById(R.id.login_before).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.login_after).getVisibility());
        assertNull(AccountStore.loadAccount(home));
        // Logout leaves the uid as an empty string, not null.
        assertEquals("", AppConfig.uid);
    }

    @Test
    public void qqSignInOfAnUnboundOpenidRegistersAndLogsIn() throws Exception {
        final Activity home = mineTab();
        home.findViewById(R.id.qqLogin).performClick();
        ActivityController<BindAccountActivity> bind = bindScreen(home);
        // left with Back: the next QQ tap starts a fresh sign-in
        bind.get().onBackPressed();
        bind.pause().stop().destroy();
        // The bind activity is torn down by hand and the home screen resumed, as the system would
        // do after the pop; the idle runs whatever the resume posts.
        ShadowInstrumentation.getInstrumentation().callActivityOnResume(home);
        shadowOf(Looper.getMainLooper()).idle();
        home.findViewById(R.id.qqLogin).performClick();
        bind = bindScreen(home);
        final Activity form = bind.get();
        type(form, R.id.phone, "13900000009");
        // The same button first sends the SMS code, then counts down in seconds and stays
        // unclickable until the countdown ends.
        form.findViewById(R.id.ensureBtn).performClick();
        final Button send = (Button) form.findViewById(R.id.ensureBtn);
        StartApp.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return send.getText().toString().matches("\\d+s");
            }
        });
        assertFalse(send.isClickable());
        type(form, R.id.account, "newbie");
        type(form, R.id.password, "pw123456");
        type(form, R.id.ensure, "pw123456");
        // The code is read from the stub server, which records the SMS it sent to this number.
        type(form, R.id.verificationCode, StubServer.smsCode("13900000009"));
        form.findViewById(R.id.creation).performClick();
        StartApp.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return form.isFinishing();
            }
        });
        bind.pause().stop().destroy();
        ShadowInstrumentation.getInstrumentation().callActivityOnResume(home);
        waitProfile(home);
        assertEquals("newbie", text(home, R.id.user));

        // the openid is bound now: after logout the next QQ sign-in logs that account in
        home.findViewById(R.id.home_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ensure).performClick();
        home.findViewById(R.id.qqLogin).performClick();
        waitProfile(home);
        assertEquals("newbie", text(home, R.id.user));
        // No activity is started: the bound openid logs in directly without the bind screen.
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void registrationRefusesAWrongCodeMismatchedPasswordsAndEmptyFields() throws Exception {
        Activity home = mineTab();
        home.findViewById(R.id.sinaLogin).performClick();
        ActivityController<BindAccountActivity> bind = bindScreen(home);
        Activity form = bind.get();
        type(form, R.id.phone, "13900000008");
        form.findViewById(R.id.ensureBtn).performClick();
        // Waits until the stub server has issued a code, so the later wrong-code check compares
        // against a real one.
        StartApp.waitFor(sms("13900000008"));
        type(form, R.id.account, "newbie");
        type(form, R.id.password, "pw123456");
        type(form, R.id.ensure, "pw654321");
        form.findViewById(R.id.creation).performClick();
        // The missing code is reported first, although the passwords differ as well.
        assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
        // Chosen to differ from the issued code: if the stub sent 000000 the test types 111111,
        // otherwise 000000.
        String wrongCode = "000000".equals(StubServer.smsCode("13900000008")) ? "111111" : "000000";
        type(form, R.id.verificationCode, wrongCode);
        form.findViewById(R.id.creation).performClick();
        // The password mismatch is caught before the code is checked, so this toast is read at
        // once, without waiting.
        assertEquals("请确认两次密码是否输入一致", ShadowToast.getTextOfLatestToast());
        type(form, R.id.ensure, "pw123456");
        form.findViewById(R.id.creation).performClick();
        // Only the server rejects a wrong code, so this toast comes asynchronously, and the form
        // stays open.
        StartApp.waitFor(toast("验证码错误"));
        assertFalse(form.isFinishing());
        bind.pause().stop().destroy();
    }

    private static Activity mineTab() throws Exception {
        Activity home = StartApp.launch();
        home.findViewById(R.id.mine_btn).performClick();
        // Runs the work posted by the tab switch so that the tab's views are laid out before the
        // test reads them.
        shadowOf(Looper.getMainLooper()).idle();
        return home;
    }

    private static ActivityController<BindAccountActivity> bindScreen(final Activity home) throws Exception {
        // A one-element array, because the anonymous Callable can only capture final locals but
        // must hand the intent out.
        final Intent[] started = new Intent[1];
        StartApp.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                started[0] = shadowOf(home).getNextStartedActivity();
                return started[0] != null;
            }
        });
        assertEquals(BindAccountActivity.class.getName(), started[0].getComponent().getClassName());
        // Pauses the home screen as a real activity start would, then builds and starts the bind
        // activity from the intent it asked for.
        ShadowInstrumentation.getInstrumentation().callActivityOnPause(home);
        return Robolectric.buildActivity(BindAccountActivity.class, started[0]).setup();
    }

    private static void waitProfile(Activity home) throws Exception {
        final View after = home.findViewById(R.id.login_after);
        final TextView user = (TextView) home.findViewById(R.id.user);
        StartApp.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Both are needed: the logged-in layout can become visible before the user name
                // arrives from the server.
                return after.getVisibility() == View.VISIBLE && user.getText().length() > 0;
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

    private static Callable<Boolean> sms(final String phone) {
        return new Callable<Boolean>() {
            public Boolean call() {
                return StubServer.smsCode(phone) != null;
            }
        };
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }
}
