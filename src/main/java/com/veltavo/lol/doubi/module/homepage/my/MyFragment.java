/*
 * Runs the "my" tab of the main screen, which shows either a login form or the signed-in profile
 * with counts, cache size, version and settings actions. An account login goes straight to
 * LoginTask; a QQ or Weibo authorization first stores an openId and runs BindAccountTask, which
 * either logs in the matched account through LoginTask or opens BindAccountActivity. A successful
 * login saves uid and token to AccountStore, then refreshCounts starts UserInfoTask, which copies
 * them into AppConfig and paints the profile through showUserInfo. Session state is shared through
 * AppConfig.uid and token, AccountStore and several static fields that other screens can set, and
 * onResume picks the view to show from that state.
 */
package com.veltavo.lol.doubi.module.homepage.my;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.androidplus.os.PriorityAsyncTask;
import com.androidplus.util.imgdownloader.BitmapCache;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.veltavo.lol.doubi.R;
import com.veltavo.lol.doubi.common.AppConfig;
import com.veltavo.lol.doubi.common.net.Result;
import com.veltavo.lol.doubi.common.ui.PageStateManager;
import com.veltavo.lol.doubi.module.homepage.api.DoubiApi;
import com.veltavo.lol.doubi.module.homepage.bean.LoginModel;
import com.veltavo.lol.doubi.module.homepage.bean.UserModel;
import com.veltavo.lol.doubi.module.homepage.collect.CollectActivity;
import com.veltavo.lol.doubi.module.homepage.ui.BaseFragment;
import com.veltavo.lol.doubi.module.homepage.ui.MainTabActivity;
import com.veltavo.lol.doubi.module.upgrade.UpgradeHelper;
import com.veltavo.lol.doubi.module.user.ui.WinAwardRecordActivity;
import com.veltavo.lol.doubi.util.DisplayOptions;
import com.veltavo.lol.doubi.util.PageTracker;
import com.androidplus.ui.ToastManager;
import com.veltavo.lol.doubi.util.image.ImageLoader;

import java.math.BigDecimal;

import org.json.JSONException;
import org.json.JSONObject;

public class MyFragment extends BaseFragment implements OnClickListener {
	private Button qqLoginButton;
	private Button sinaLoginButton;
	private Button loginButton;
	/**
	 * Built once per view in initLogoutDialog; its ensure and cancel buttons are routed to this
	 * fragment's onClick, which performs the logout.
	 */
	private Dialog logoutDialog = null;
	private TextView titleText;
	private ScrollView loadingScrollView;
	/**
	 * userId, account and password are the arguments LoginTask sends; BindAccountTask fills the
	 * first two, doLogin fills the last two, and logout blanks all three.
	 */
	private String userId;
	private String account;
	private String password;
	private ImageLoader imageLoader;

	// 登录前布局
	private LinearLayout loginBeforeLayout;
	private EditText accountInput;
	private EditText passwordInput;

	// 登录后布局
	private LinearLayout loginAfterLayout;
	private ImageView headImage;
	private TextView userNameText;
	private ImageView doudouPartIcon;
	private ImageView doudouCompleteIcon;
	private TextView doudouValue;
	private ImageView jiecaoPartIcon;
	private ImageView jiecaoCompleteIcon;
	private TextView jiecaoValue;
	private ImageView tucaoPartIcon;
	private ImageView tucaoCompleteIcon;
	private TextView tucaoValue;
	private ImageView levelIcon;
	private TextView levelValue;
	private TextView publishValue;
	private TextView collectValue;
	private TextView prizeValue;

	private LinearLayout publishLayout;
	private LinearLayout collectLayout;
	private LinearLayout checkUpdateLayout;
	private LinearLayout winPrizeLayout;
	private LinearLayout clearCacheLayout;

	private TextView updateTipsText;
	private TextView cacheSizeText;
	private Button homeButton;
	MainTabActivity activity;
	/**
	 * Becomes true only after an update check finishes, so later taps on the update row show a
	 * toast without a new check.
	 */
	private boolean isLatestVersion;
	private PageStateManager loadingHelper;
	/**
	 * False until the first refreshCounts after start or logout, which then fetches the full
	 * profile; logout and a failed profile fetch set it back to false.
	 */
	private boolean userInfoLoaded = false;
	/**
	 * True only between the login button tap and the end of doLogin, so only a LoginTask started
	 * there shows its own loading view.
	 */
	private boolean manualLogin = false;

	/**
	 * Static flag set outside this class; the next showUserInfo clears it and switches the host
	 * activity to tab 0.
	 */
	public static boolean needRefresh = false;
	/**
	 * Static flag set outside this class; the next onResume clears it, logs out of QQ and revokes
	 * the Weibo authorization.
	 */
	public static boolean needRevokeOnResume = false;
	/**
	 * Static so it survives view re-creation; onCreateView creates it only when it is still null.
	 */
	public static Tencent tencentApi;
	public static WeiboRevoker weiboRevoker;

	private RevokeListener revokeListener;
	/**
	 * Either "qq" or "weibo", set by the matching login button and sent with openId by
	 * BindAccountTask.
	 */
	private String loginType;
	/**
	 * Static because the static saveQqAuth writes it; the Weibo auth callback also sets it.
	 */
	private static String openId;
	private com.sina.weibo.sdk.a.a_2 weiboAuthInfo;
	private com.sina.weibo.sdk.a.a.a_2 weiboSsoHandler;

	/**
	 * The revoke listener is made here so the logout path and onResume share one instance.
	 */
	public MyFragment() {
		this.revokeListener = new RevokeListener();
	}

	/**
	 * Must run before bindClickListeners and every other init step, as they use the views found
	 * here.
	 */
	private void initViews(View view) {
		int screenWidth = DisplayOptions.getScreenWidth(activity);
		loadingScrollView = (ScrollView) view.findViewById(R.id.loadingView);
		loginBeforeLayout = (LinearLayout) view.findViewById(R.id.login_before);
		titleText = (TextView) view.findViewById(R.id.top_title);
		qqLoginButton = (Button) view.findViewById(R.id.qqLogin);
		sinaLoginButton = (Button) view.findViewById(R.id.sinaLogin);

		accountInput = (EditText) view.findViewById(R.id.account);
		passwordInput = (EditText) view.findViewById(R.id.password);
		loginButton = (Button) view.findViewById(R.id.login);

		loginAfterLayout = (LinearLayout) view.findViewById(R.id.login_after);
		headImage = (ImageView) view.findViewById(R.id.head);
		// The avatar is a square of 57/720 of the screen width, in integer math: a 1080 px screen
		// gives 1080*57/720 = 85 px.
		headImage.setLayoutParams(new LinearLayout.LayoutParams(screenWidth * 57 / 720, screenWidth * 57 / 720));
		userNameText = (TextView) view.findViewById(R.id.user);
		doudouPartIcon = (ImageView) view.findViewById(R.id.douzhi_imageview_part);
		doudouCompleteIcon = (ImageView) view.findViewById(R.id.douzhi_imageview_complete);
		doudouValue = (TextView) view.findViewById(R.id.douzhi_value);
		jiecaoPartIcon = (ImageView) view.findViewById(R.id.jiecao_imageview_part);
		jiecaoCompleteIcon = (ImageView) view.findViewById(R.id.jiecao_imageview_complete);
		jiecaoValue = (TextView) view.findViewById(R.id.jiecao_value);
		tucaoPartIcon = (ImageView) view.findViewById(R.id.tucao_imageview_part);
		tucaoCompleteIcon = (ImageView) view.findViewById(R.id.tucao_imageview_complete);
		tucaoValue = (TextView) view.findViewById(R.id.tucao_value);
		levelIcon = (ImageView) view.findViewById(R.id.level);
		levelValue = (TextView) view.findViewById(R.id.level_value);
		publishValue = (TextView) view.findViewById(R.id.publish_value);
		collectValue = (TextView) view.findViewById(R.id.collect_value);
		prizeValue = (TextView) view.findViewById(R.id.prize_value);
		checkUpdateLayout = (LinearLayout) view.findViewById(R.id.setting_check_update);
		winPrizeLayout = (LinearLayout) view.findViewById(R.id.win_prize_linearlayout);
		clearCacheLayout = (LinearLayout) view.findViewById(R.id.setting_clear_cache);
		updateTipsText = (TextView) view.findViewById(R.id.setting_update_tips);
		cacheSizeText = (TextView) view.findViewById(R.id.setting_cache_size);
		homeButton = (Button) view.findViewById(R.id.home_btn);
		publishLayout = (LinearLayout) view.findViewById(R.id.publish_layout);
		collectLayout = (LinearLayout) view.findViewById(R.id.collect_layout);

	}

	/**
	 * Only levels 1 to 10 have a drawable; any other value leaves the icon's previous background
	 * in place.
	 */
	private void setLevelIcon(ImageView levelIcon, int level) {
		switch (level) {
		case 1:
			levelIcon.setBackgroundResource(R.drawable.level_01);
			break;
		case 2:
			levelIcon.setBackgroundResource(R.drawable.level_02);
			break;
		case 3:
			levelIcon.setBackgroundResource(R.drawable.level_03);
			break;
		case 4:
			levelIcon.setBackgroundResource(R.drawable.level_04);
			break;
		case 5:
			levelIcon.setBackgroundResource(R.drawable.level_05);
			break;
		case 6:
			levelIcon.setBackgroundResource(R.drawable.level_06);
			break;
		case 7:
			levelIcon.setBackgroundResource(R.drawable.level_07);
			break;
		case 8:
			levelIcon.setBackgroundResource(R.drawable.level_08);
			break;
		case 9:
			levelIcon.setBackgroundResource(R.drawable.level_09);
			break;
		case 10:
			levelIcon.setBackgroundResource(R.drawable.level_10);
			break;
		}
	}

	/**
	 * Needs imageLoader from initImageCache; it also refreshes the cache size and version text
	 * each time a profile is shown.
	 */
	private void showUserInfo(UserModel user) {
		titleText.setText("我");
		loginBeforeLayout.setVisibility(View.GONE);
		loginAfterLayout.setVisibility(View.VISIBLE);
		updateCacheSize();
		updateTipsText.setText("当前版本为：v" + getVersionName());
		imageLoader.setPaused(false);
		imageLoader.setDefaultImage(R.drawable.tou_xiang);
		imageLoader.displayImage(user.getUserimg(), headImage, headImage.getWidth(), headImage.getHeight());
		userNameText.setText(user.getUsername());
		doudouValue.setText(user.getDou() + "");
		// Each part icon is hidden when its value is zero and shown otherwise; the complete icons
		// are never changed here.
		if (user.getDou() == 0) {
			doudouPartIcon.setVisibility(View.GONE);
		} else {
			doudouPartIcon.setVisibility(View.VISIBLE);
		}
		jiecaoValue.setText(user.getJiecao() + "");
		if (user.getJiecao() == 0) {
			jiecaoPartIcon.setVisibility(View.GONE);
		} else {
			jiecaoPartIcon.setVisibility(View.VISIBLE);
		}

		tucaoValue.setText(user.getTucao() + "");
		if (user.getTucao() == 0) {
			tucaoPartIcon.setVisibility(View.GONE);
		} else {
			tucaoPartIcon.setVisibility(View.VISIBLE);
		}
		setLevelIcon(levelIcon, user.getLevel());
		levelValue.setText(user.getTitle());

		// Null or blank counts leave both the text and the AppConfig count as they were; non-blank
		// counts must be integer text, since Integer.valueOf throws on anything else.
		String publish = user.getMyarticle();
		String collect = user.getMycollect();
		if (publish != null && AppConfig.hasText(publish)) {
			publishValue.setText(publish);
			AppConfig.publishCount = Integer.valueOf(publish);
		}
		if (collect != null && AppConfig.hasText(collect)) {
			collectValue.setText(collect);
			AppConfig.collectCount = Integer.valueOf(collect);
		}
		prizeValue.setText(user.getMyaward());
		if (needRefresh) {
			needRefresh = false;
			activity.selectTab(0);
		}
	}

	/**
	 * Second step of a QQ or Weibo sign-in: it asks the server which account matches loginType and
	 * openId.
	 */
	class BindAccountTask extends PriorityAsyncTask<Void, Void, Result<LoginModel>> {
		private Context context;

		public BindAccountTask(Context context) {
			this.context = context;
		}

		@Override
		protected Result<LoginModel> doInBackground(Void... params) {
			DoubiApi api = new DoubiApi(context);
			return api.bindAccount(loginType, openId);
		}

		@Override
		protected void onPreExecute(Void... params) {
			super.onPreExecute(params);
			// Shown before the request; every branch below except the one with no valid code and
			// no loginType or openId either clears it or passes it on to LoginTask.
			loadingHelper.showLoading(false);
		}

		protected void onPostExecute(Result<LoginModel> result) {
			super.onPostExecute(result);
			// Three outcomes: a valid code with uid and username logs that account in; a valid
			// code with either missing only clears the loading state; no valid code with both
			// loginType and openId present opens the account binding screen.
			if (result != null && result.isHasReturnValidCode()) {
				LoginModel user = result.getResult();
				if (user != null && isNotEmpty(user.getUid()) && isNotEmpty(user.getUsername())) {
					userId = user.getUid();
					account = user.getUsername();
					// The password sent is whatever the field last held, which is empty after a
					// logout.
					new LoginTask(activity).execute();
				} else {
					loadingHelper.showContent();
				}
			} else if (isNotEmpty(loginType) && isNotEmpty(openId)) {// 绑定新账号
				loadingHelper.showContent();
				Intent intent = BindAccountActivity.createIntent(activity, loginType, openId);
				activity.startActivity(intent);
			}
		}

	}

	/**
	 * Only null and "" count as empty; a string of spaces passes.
	 */
	private boolean isNotEmpty(String str) {
		return str != null && !str.equals("");
	}

	/**
	 * Must run before any view update that uses imageLoader, such as showUserInfo or
	 * updateCacheSize.
	 */
	private void initImageCache() {
		imageLoader = AppConfig.getImageLoader();
	}

	/**
	 * Loads the profile for the session in AppConfig and hands the result to applyUserInfo on
	 * completion.
	 */
	private class UserInfoTask extends PriorityAsyncTask<Void, Void, Result<UserModel>> {
		private Context context;

		public UserInfoTask(Context context) {
			this.context = context;
		}

		@Override
		protected Result<UserModel> doInBackground(Void... params) {
			// When the session is not in memory it is read from AccountStore on the background
			// thread, index 0 as uid and 1 as token; a shorter array leaves AppConfig as it was.
			if (!isNotEmpty(AppConfig.uid) || !isNotEmpty(AppConfig.token)) {
				String[] login = AccountStore.loadAccount(activity);
				if (login != null && login.length > 1) {
					AppConfig.uid = login[0];
					AppConfig.token = login[1];
				}
			}
			DoubiApi api = new DoubiApi(context);
			return api.getUserInfo(AppConfig.uid, AppConfig.token);
		}

		@Override
		protected void onPreExecute(Void... params) {
			super.onPreExecute(params);
			// The loading view appears only if a session is already in memory; a session read from
			// storage in doInBackground loads without it.
			if (isNotEmpty(AppConfig.uid) && isNotEmpty(AppConfig.token)) {
				loadingHelper.showLoading(false);
			}
		}

		protected void onPostExecute(Result<UserModel> result) {
			super.onPostExecute(result);
			applyUserInfo(result);
		}

		/**
		 * A null result or a null payload sends the user back to the login form and drops the
		 * session in memory, so the next login loads its own profile. In both cases the loading
		 * state is cleared.
		 */
		private void applyUserInfo(Result<UserModel> result) {
			if (result != null && result.getResult() != null) {
				showUserInfo(result.getResult());
			} else {
				Toast.makeText(activity, "登陆失败，请重试", Toast.LENGTH_SHORT).show();
				AppConfig.uid = "";
				AppConfig.token = "";
				userInfoLoaded = false;
				showLoginView();
			}
			loadingHelper.showContent();
		}

	}

	/**
	 * The retry action of the page state manager reloads the profile, and the second argument is
	 * its empty-page text.
	 */
	private void initLoadingView() {
		loadingHelper = new PageStateManager(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				loadUserInfo();
			}

		}, "没有信息哦~");
		loadingHelper.attachTo(LayoutInflater.from(activity), loadingScrollView);
	}

	/**
	 * Switches the layouts back to the login form but does not touch session state; callers that
	 * log out clear it themselves.
	 */
	private void showLoginView() {
		titleText.setText("登陆 / 注册");
		loginAfterLayout.setVisibility(View.GONE);
		loginBeforeLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * Sends userId, account and password, whichever of them the caller filled in, and passes the
	 * result to onLoginResult.
	 */
	private class LoginTask extends PriorityAsyncTask<Void, Void, Result<LoginModel>> {
		private Context context;

		public LoginTask(Context context) {
			this.context = context;
		}

		@Override
		protected Result<LoginModel> doInBackground(Void... params) {
			DoubiApi api = new DoubiApi(context);
			return api.login(userId, account, password);
		}

		@Override
		protected void onPreExecute(Void... params) {
			super.onPreExecute(params);
			// doLogin clears manualLogin after starting this task, so a LoginTask started by
			// BindAccountTask leaves the loading view that task already showed.
			if (manualLogin) {
				loadingHelper.showLoading(false);
			}
		}

		protected void onPostExecute(Result<LoginModel> result) {
			super.onPostExecute(result);
			onLoginResult(result);
		}

		/**
		 * Success here means code 0, which is a different test from the isHasReturnValidCode check
		 * in BindAccountTask. AppConfig.uid and token are not set here. On the first login,
		 * refreshCounts runs UserInfoTask, which fills them from AccountStore when they are empty.
		 */
		protected void onLoginResult(Result<LoginModel> result) {
			// Only a code 0 result whose payload has both uid and token saves the account and
			// refreshes; any non-zero code or null result shows a failure toast and clears the
			// loading state.
			if (result != null && result.getCode() == 0) {
				LoginModel user = result.getResult();
				if (user != null && isNotEmpty(user.getUid()) && isNotEmpty(user.getToken())) {
					AccountStore.saveAccount(activity, user.getUid(), user.getToken());
					refreshCounts();
				}
			} else {
				Toast.makeText(activity, "登陆失败，请确认账号密码是否正确", Toast.LENGTH_SHORT).show();
				loadingHelper.showContent();
			}
		}

	}

	/**
	 * The first call after start or logout fetches the full profile. Later calls only repaint the
	 * publish and collect counts held in AppConfig, with no network request.
	 */
	private void refreshCounts() {
		if (!userInfoLoaded) {
			userInfoLoaded = true;
			loadUserInfo();
		} else {
			publishValue.setText(AppConfig.publishCount + "");
			collectValue.setText(AppConfig.collectCount + "");
		}
	}

	private void bindClickListeners() {
		qqLoginButton.setOnClickListener(this);
		sinaLoginButton.setOnClickListener(this);
		loginButton.setOnClickListener(this);
		publishLayout.setOnClickListener(this);
		collectLayout.setOnClickListener(this);
		checkUpdateLayout.setOnClickListener(this);
		clearCacheLayout.setOnClickListener(this);
		winPrizeLayout.setOnClickListener(this);
		homeButton.setOnClickListener(this);
	}

	/**
	 * Bytes are divided by 1024 twice, so 3670016 bytes gives 3.5 and the text "3.5 MB"; an empty
	 * cache shows a fixed "0.00 MB" instead of the formatted "0.0".
	 */
	private void updateCacheSize() {
		// cache size in MB
		double cacheSize = imageLoader.getCacheSize() / 1024d / 1024;
		if (cacheSize == 0) {
			cacheSizeText.setText("0.00 MB");
		} else {
			cacheSizeText.setText(formatSize(cacheSize) + " MB");
		}
	}

	/**
	 * The size text is computed before the cache is cleared, because after clearing it could no
	 * longer be measured for the confirmation toast.
	 */
	private void clearCache() {
		long size = imageLoader.getCacheSize();
		if (size == 0) {
			Toast.makeText(getActivity(), "暂无缓存可清理", Toast.LENGTH_SHORT).show();
		} else {
			double sizeInMb = size / 1024d / 1024;
			String show = "";
			if (sizeInMb == 0) {
				show = "0.00 MB";
			} else {
				show = formatSize(sizeInMb) + " MB";
			}
			new ClearCacheTask(show).execute();
		}

	}

	/**
	 * Clears the image loader's cache and the shared bitmap LRU cache off the UI thread, then
	 * resets the size text and toasts the size that was freed.
	 */
	private class ClearCacheTask extends PriorityAsyncTask<Void, Void, Boolean> {

		String sizeText;

		public ClearCacheTask(String sizeText) {
			this.sizeText = sizeText;
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			imageLoader.clearCache();
			BitmapCache.releaseLruCache();
			// The Boolean result is never read; onPostExecute always reports success.
			return false;
		}

		@Override
		protected void onPreExecute(Void... params) {
			super.onPreExecute(params);
		}

		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			cacheSizeText.setText("0.00 MB");
			Toast.makeText(getActivity(), "已清理缓存 " + sizeText, Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * Once an update check has finished, later calls only show the "latest" message and make no
	 * request.
	 */
	private void checkUpdate() {
		if (isLatestVersion) {
			ToastManager.getInstance(getActivity()).makeToast(getActivity().getResources().getString(R.string.upgrade_latest),
					false, false);
		} else {
			doCheckUpdate();
		}
	}

	private void doCheckUpdate() {
		UpgradeHelper upgradeHelper = new UpgradeHelper(getActivity(),
				new UpgradeHelper.UpgradeFlowListener() {

					@Override
					public void onForceUpdate() {
						// Do nothing
					}

					@Override
					public void onFinished() {
						// Runs when the upgrade flow completes, which marks the version as current
						// for this fragment instance.
						isLatestVersion = true;
						Toast.makeText(
								getActivity(),
								getActivity().getResources().getString(R.string.upgrade_latest),
								Toast.LENGTH_SHORT).show();
					}

				});
		upgradeHelper.checkUpgrade(true);
	}

	/**
	 * Any failure in the package lookup is printed and leaves an empty string, so the version line
	 * then reads just "v".
	 */
	private String getVersionName() {
		String version = "";
		try {
			version = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return version;
	}

	private void loginQq() {
		// When the QQ session is still valid nothing happens, so no bind request is made on this
		// tap.
		if (!tencentApi.isSessionValid()) {
			tencentApi.login(activity, "all", qqAuthListener); // 全部发起的时候用all
			Log.d("SDKQQAgentPref", "FirstLaunch_SDK:" + SystemClock.elapsedRealtime());
		}
	}

	private void loginWeibo() {
		// The handler is created lazily, on the first tap after onCreateView has built
		// weiboAuthInfo, and then reused.
		if (weiboSsoHandler == null && weiboAuthInfo != null) {
			weiboSsoHandler = new com.sina.weibo.sdk.a.a.a_2(activity, weiboAuthInfo);
		}
		if (weiboSsoHandler != null) {
			// If its a() returns true a fresh WeiboAuthListener is passed to a(listener);
			// otherwise the user gets a toast.
			if (weiboSsoHandler.a()) {
				WeiboAuthListener listener = new WeiboAuthListener();
				weiboSsoHandler.a(listener);
			} else {
				Toast.makeText(activity, "请先安装新浪微博客户端", Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Both fields are trimmed, so input of only spaces counts as empty and no request is made.
	 */
	private void doLogin() {
		account = accountInput.getText().toString().trim();
		password = passwordInput.getText().toString().trim();
		if (isNotEmpty(account) && isNotEmpty(password)) {
			new LoginTask(activity).execute();
		} else {
			Toast.makeText(activity, "账号密码不能为空", Toast.LENGTH_SHORT).show();
		}
		// Cleared whether or not a task was started, so the flag never outlives this call.
		manualLogin = false;
	}

	final void loadUserInfo() {
		new UserInfoTask(activity).execute();
	}

	/**
	 * setCanceledOnTouchOutside lets a tap outside close it, with the same effect as the cancel
	 * button.
	 */
	private void initLogoutDialog() {
		logoutDialog = new Dialog(activity, R.style.PublishDialog);
		logoutDialog.setContentView(R.layout.loginout_dialog);
		Button ensure = (Button) logoutDialog.findViewById(R.id.ensure);
		Button cancel = (Button) logoutDialog.findViewById(R.id.cancel);
		ensure.setOnClickListener(this);
		cancel.setOnClickListener(this);
		logoutDialog.setCanceledOnTouchOutside(true);
	}

	/**
	 * Rounds half up to two decimals and returns a double, so trailing
	 * zeros drop: 2.499 gives 2.5, not 2.50. new BigDecimal(double) keeps the exact binary value,
	 * so 1.005 gives 1.0, because it is stored as slightly under 1.005.
	 */
	public double formatSize(double d) {
		BigDecimal bigDecimal = new BigDecimal(d);
		bigDecimal = bigDecimal.setScale(2, BigDecimal.ROUND_HALF_UP);
		return bigDecimal.doubleValue();
	}

	/**
	 * Each getString throws when its key is missing, and the catch then skips the rest, leaving
	 * openId as it was; the token is set only when all three values are non-empty, but openId is
	 * stored even when they are empty.
	 */
	public static void saveQqAuth(JSONObject response) {
		String openId = "";
		try {
			String token = response.getString("access_token");
			String expires = response.getString("expires_in");
			openId = response.getString("openid");
			if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(expires) && !TextUtils.isEmpty(openId)) {
				tencentApi.setAccessToken(token, expires);
				tencentApi.setOpenId(openId);
			}
			MyFragment.openId = openId;
		} catch (Exception e) {
		}

	}

	/**
	 * Revokes the Weibo authorization by POSTing to the revoke endpoint with the app key; the
	 * result goes to the listener given.
	 */
	class WeiboRevoker extends WeiboApiRequest {

		public WeiboRevoker(Context context, String appKey, com.sina.weibo.sdk.a.b authInfo) {
			super(context, appKey, authInfo);
		}

		public void revokeAuth(com.sina.weibo.sdk.net.c listener) {
			String url = "https://api.weibo.com/oauth2/revokeoauth2";
			// The token saved by the latest Weibo sign-in, not the one stored when this was built.
			token = WeiboTokenStore.getAuthInfo(context);
			com.sina.weibo.sdk.net.d params = new com.sina.weibo.sdk.net.d(appKey);
			executeRequest(url, params, "POST", listener);
		}

	}

	private class RevokeListener implements com.sina.weibo.sdk.net.c {

		@Override
		public void a(com.sina.weibo.sdk.b.c e) {
			Toast.makeText(activity, "新浪微博退出出现异常，请重试", Toast.LENGTH_SHORT).show();
		}

		@Override
		public void a(String response) {
			// The stored Weibo auth is cleared only when the response JSON has "result" equal to
			// "true" in any case; a missing key throws a JSONException, which is printed.
			if (!TextUtils.isEmpty(response)) {
				try {
					JSONObject jsonObject = new JSONObject(response);
					String result = jsonObject.getString("result");
					if ("true".equalsIgnoreCase(result)) {
						WeiboTokenStore.clearAuthInfo(activity);
					}
				} catch (JSONException exception) {
					exception.printStackTrace();
				}
			}
		}

	}

	/**
	 * Callback for the Weibo sign-in started in loginWeibo; on success it plays the same role for
	 * Weibo that qqAuthListener plays for QQ.
	 */
	private class WeiboAuthListener implements com.sina.weibo.sdk.a.c {

		@Override
		public void a() {
			Toast.makeText(activity, "取消授权", Toast.LENGTH_SHORT).show();
		}

		@Override
		public void a(Bundle bundle) {
			com.sina.weibo.sdk.a.b info = com.sina.weibo.sdk.a.b.a(bundle);
			// Only an info object whose a() returns true is saved; its b() becomes openId and the
			// bind step starts.
			if (info != null && info.a()) {
				WeiboTokenStore.saveAuthInfo(activity, info);
				openId = info.b();
				new BindAccountTask(activity).execute();
			}
		}

		@Override
		public void a(com.sina.weibo.sdk.b.c exception) {
			Toast.makeText(activity, exception.getMessage(), Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * Null until loginWeibo has created the handler.
	 */
	public com.sina.weibo.sdk.a.a.a_2 getWeiboSsoHandler() {
		return this.weiboSsoHandler;
	}

	public IUiListener getQqListener() {
		return this.qqAuthListener;
	}

	/**
	 * Completes the QQ sign-in: the auth JSON is applied to the shared client and openId, then the
	 * bind step starts.
	 */
	IUiListener qqAuthListener = new QqAuthListener() {

		@Override
		protected void onQqComplete(JSONObject response) {
			Log.d("SDKQQAgentPref", "AuthorSwitch_SDK:" + SystemClock.elapsedRealtime());
			saveQqAuth(response);
			new BindAccountTask(activity).execute();
		}

	};

	/**
	 * Checks QQ responses before the subclass hook onQqComplete runs; errors and cancels only
	 * update the message UI.
	 */
	class QqAuthListener implements IUiListener {

		@Override
		public void onError(UiError e) {
			MessageUtil.showToast(activity, "onError: " + e.errorDetail);
			MessageUtil.dismissDialog();
		}

		@Override
		public void onComplete(Object response) {
			// A null response and an empty JSON object both show the same failure dialog and stop
			// before onQqComplete.
			if (null == response) {
				MessageUtil.showMessageDialog(activity, "返回为空", "登录失败");
				return;
			}
			// The response is cast without a type check, so any non-JSONObject response throws
			// here.
			JSONObject jsonResponse = (JSONObject) response;
			if (null != jsonResponse && jsonResponse.length() == 0) {
				MessageUtil.showMessageDialog(activity, "返回为空", "登录失败");
				return;
			}
			onQqComplete(jsonResponse);
		}

		@Override
		public void onCancel() {
			MessageUtil.dismissDialog();
		}

		/**
		 * Empty by default, so a plain QqAuthListener does nothing on success.
		 */
		protected void onQqComplete(JSONObject response) {
		}

	}

	/**
	 * One handler serves the login form, the profile rows, the settings rows and both logout
	 * dialog buttons, routed by view id.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login:
			manualLogin = true;
			doLogin();
			break;

		case R.id.publish_layout:
			Intent publishIntent = PublishActivity.createIntent(activity);
			activity.startActivity(publishIntent);
			break;

		case R.id.collect_layout:
			Intent collectIntent = CollectActivity.createIntent(activity);
			activity.startActivity(collectIntent);
			break;

		case R.id.win_prize_linearlayout:
			Intent winAwardIntent = WinAwardRecordActivity.createIntent(activity);
			activity.startActivity(winAwardIntent);
			break;

		case R.id.setting_clear_cache:
			clearCache();
			break;

		case R.id.setting_check_update:
			checkUpdate();
			break;
		case R.id.home_btn:
			logoutDialog.show();
			break;

		case R.id.qqLogin:
			loginType = "qq";
			loginQq();
			break;

		case R.id.sinaLogin:
			loginType = "weibo";
			loginWeibo();
			break;

		// Logout clears the stored account, the in-memory session and the login fields, and resets
		// userInfoLoaded so the next login fetches the full profile again.
		case R.id.ensure:
			logoutDialog.dismiss();
			AccountStore.clearAccount(activity);
			AppConfig.uid = "";
			AppConfig.token = "";
			userId = "";
			account = "";
			password = "";
			userInfoLoaded = false;
			// Both third-party sessions are ended too; the Weibo token is cleared only when the
			// revoke response reports success.
			tencentApi.logout(activity);
			weiboRevoker.revokeAuth(revokeListener);
			showLoginView();
			break;

		case R.id.cancel:
			logoutDialog.dismiss();
			break;

		}
	}

	/**
	 * With no host activity, or one that is finishing, the inflated view is returned with no views
	 * bound or helpers created.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_my, container, false);
		activity = (MainTabActivity) getActivity();
		if (activity == null || activity.isFinishing()) {
			return view;
		}
		initViews(view);
		bindClickListeners();
		initLogoutDialog();
		initLoadingView();
		initImageCache();
		loadingHelper.showContent();

		// The QQ client and Weibo revoker are static and made once, while weiboAuthInfo is rebuilt
		// for each new view.
		if (tencentApi == null) {
			tencentApi = Tencent.createInstance("YOUR_QQ_APP_ID", activity);
		}
		weiboAuthInfo = new com.sina.weibo.sdk.a.a_2(activity, "YOUR_WEIBO_APP_KEY",
				"http://open.weibo.com/apps/YOUR_WEIBO_APP_ID/privilege/oauth",
				"email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
		// The auth info passed here is the token stored at creation time; revokeAuth reads the
		// latest one again before each request.
		if (weiboRevoker == null) {
			String appKey = "YOUR_WEIBO_APP_KEY";
			weiboRevoker = new WeiboRevoker(activity, appKey, WeiboTokenStore.getAuthInfo(activity));
		}
		return view;
	}

	/**
	 * Pauses image loading while the tab is hidden; onResume and showUserInfo resume it.
	 */
	@Override
	public void onPause() {
		super.onPause();
		imageLoader.setPaused(true);
		PageTracker.pageEnd("MyFragment");
	}

	@Override
	public void onResume() {
		super.onResume();
		// A pending revoke runs before the session check, so the third-party sessions end before
		// any profile reload starts.
		if (needRevokeOnResume) {
			needRevokeOnResume = false;
			tencentApi.logout(activity);
			weiboRevoker.revokeAuth(revokeListener);
		}
		// An in-memory session refreshes right away; otherwise a stored one is copied into
		// AppConfig first, and with neither the login form is shown.
		if (isNotEmpty(AppConfig.uid) && isNotEmpty(AppConfig.token)) {
			refreshCounts();
		} else {
			String[] login = AccountStore.loadAccount(activity);
			if (login != null && login.length > 1) {
				AppConfig.uid = login[0];
				AppConfig.token = login[1];
				refreshCounts();
			} else {
				showLoginView();
			}
		}
		imageLoader.setPaused(false);
		PageTracker.pageStart("MyFragment");
	}

}
