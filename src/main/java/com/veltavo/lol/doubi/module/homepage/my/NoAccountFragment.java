/*
 * Registration form that signs a new user up and then logs them in. Tapping the send-code button
 * requests a code for the entered phone through SendCodeTask. On success it starts a 60-second
 * countdown, which a Timer drives by ticking once a second into countdownHandler on the main
 * thread. Tapping register checks the five fields and the password match, then RegisterTask
 * creates the account and LoginTask logs in with the returned uid and username plus the typed
 * password. A successful login stores uid and token through AccountStore and finishes the
 * activity.
 */
package com.veltavo.lol.doubi.module.homepage.my;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.Toast;

import com.androidplus.os.PriorityAsyncTask;
import com.veltavo.lol.doubi.R;
import com.veltavo.lol.doubi.common.net.Result;
import com.veltavo.lol.doubi.common.ui.PageStateManager;
import com.veltavo.lol.doubi.module.homepage.api.DoubiApi;
import com.veltavo.lol.doubi.module.homepage.bean.LoginModel;
import com.veltavo.lol.doubi.module.homepage.ui.BaseFragment;
import com.veltavo.lol.doubi.util.PageTracker;

import java.util.Timer;
import java.util.TimerTask;

public class NoAccountFragment extends BaseFragment {
	private ScrollView scrollView;

	private EditText accountInput;
	private EditText passwordInput;
	private EditText confirmInput;
	private EditText phoneInput;
	private EditText codeInput;
	private Button sendCodeButton;
	private Button registerButton;

	private Activity activity;
	private PageStateManager stateManager;
	private String phone;
	private String uid;
	private String username;
	private String password;
	private String confirmPassword;
	private String verificationCode;
	private String loginType;
	private String openId;

	/**
	 * Seconds left before a code can be requested again; it only goes down while counting is true.
	 */
	private int countdown = 60;
	private boolean counting = false;

	/**
	 * Created without a Looper, so it handles messages on the thread that creates the fragment.
	 * Each what==1 tick takes one second off while counting. Example: a send sets countdown to 60
	 * and shows "60s"; the first tick shows "59s", and the sixtieth reaches 0, which re-enables
	 * the button with the retry label.
	 */
	Handler countdownHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				if(counting){
					-- countdown;
					sendCodeButton.setClickable(false);
					sendCodeButton.setBackgroundResource(R.drawable.cancel);
					sendCodeButton.setText(countdown + "s");
					if(countdown == 0){
						counting = false;
						sendCodeButton.setText("重新获取");
						sendCodeButton.setClickable(true);
						sendCodeButton.setBackgroundResource(R.drawable.ensure_button_before);
					}
				}
			}

			super.handleMessage(msg);
		}
	};
	/**
	 * The task is scheduled once in onCreateView and fires every second for the fragment's
	 * lifetime. Ticks do nothing while counting is false, and onDestroy cancels the timer.
	 */
	Timer timer = new Timer();
	TimerTask countdownTask = new TimerTask() {

		@Override
		public void run() {
			// This runs on the timer's own thread, which must not touch views, so the tick is
			// handed to the handler instead.
			Message msg = new Message();
			msg.what =  1;
			countdownHandler.sendMessage(msg);
		}
	};

	/**
	 * loginType and openId are stored only to be sent with the registration request.
	 */
	public NoAccountFragment(String loginType, String openId) {
		this.loginType = loginType;
		this.openId = openId;
	}

	private void initEmptyView() {
		// The click listener is empty, so this state view offers no retry here; it only provides
		// the loading overlay during registration.
		stateManager = new PageStateManager(new OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		}, "没有信息哦~");
		stateManager.attachTo(LayoutInflater.from(activity), scrollView);
	}

	private void bindViews(View view) {
		scrollView = (ScrollView) view.findViewById(R.id.loadingView);
		accountInput = (EditText) view.findViewById(R.id.account);
		passwordInput = (EditText) view.findViewById(R.id.password);
		confirmInput = (EditText) view.findViewById(R.id.ensure);
		phoneInput = (EditText) view.findViewById(R.id.phone);
		codeInput = (EditText) view.findViewById(R.id.verificationCode);
		sendCodeButton = (Button) view.findViewById(R.id.ensureBtn);
		registerButton = (Button) view.findViewById(R.id.creation);
	}

	private boolean isNotEmpty(String s) {
		// Null and "" both count as empty. Inputs are trimmed before this check, so
		// whitespace-only entries also fail.
		return (s == null || s.equals("")) ? false : true;
	}

	private void bindListeners() {
		registerButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The fields are copied into members because the tasks take no parameters and read
				// these values directly.
				username = accountInput.getText().toString().trim();
				password = passwordInput.getText().toString().trim();
				confirmPassword = confirmInput.getText().toString().trim();
				phone = phoneInput.getText().toString().trim();
				verificationCode = codeInput.getText().toString().trim();

				// The checks run in form order, and only the first missing field is reported.
				if (!isNotEmpty(username)) {
					Toast.makeText(activity, "请输入账号", Toast.LENGTH_SHORT)
					.show();
				} else if (!isNotEmpty(password)) {
					Toast.makeText(activity, "请输入密码", Toast.LENGTH_SHORT)
					.show();
				} else if (!isNotEmpty(confirmPassword)) {
					Toast.makeText(activity, "请输入确认密码", Toast.LENGTH_SHORT)
					.show();
				} else if (!isNotEmpty(phone)) {
					Toast.makeText(activity, "请输入手机号", Toast.LENGTH_SHORT)
					.show();
				} else if (!isNotEmpty(verificationCode)) {
					Toast.makeText(activity, "请输入验证码", Toast.LENGTH_SHORT)
					.show();
				} else {
					// The passwords are compared after trimming, so leading or trailing spaces
					// don't count toward a mismatch.
					if (password.equals(confirmPassword)) {
						new RegisterTask(activity).execute();
					} else {
						Toast.makeText(activity, "请确认两次密码是否输入一致",
								Toast.LENGTH_SHORT).show();
					}
				}
			}
		});

		sendCodeButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only the phone is needed to request a code. The countdown starts later, and only
				// after the server accepts the request.
				phone = phoneInput.getText().toString().trim();
				if (isNotEmpty(phone)) {
					new SendCodeTask(activity).execute();
				} else {
					Toast.makeText(activity, "请先填写手机号", Toast.LENGTH_SHORT)
					.show();
				}
			}
		});
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_no_account, container,
				false);
		activity = getActivity();
		// Without a live host activity, nothing is bound and the bare layout is returned.
		if (activity == null || activity.isFinishing()) {
			return view;
		}
		bindViews(view);
		bindListeners();
		// Ticking starts at once, but ticks are ignored until a code request succeeds.
		timer.schedule(countdownTask, 0, 1000);
		initEmptyView();
		// initEmptyView must run first, because it creates stateManager.
		stateManager.showContent();
		return view;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		timer.cancel();
	}

	@Override
	public void onPause() {
		super.onPause();
		PageTracker.onPageEnd("NoAccountFragment");
	}

	@Override
	public void onResume() {
		super.onResume();
		PageTracker.onPageStart("NoAccountFragment");
	}

	private class RegisterTask extends PriorityAsyncTask<Void, Void, Result<LoginModel>> {
		private Context context;

		public RegisterTask(Context context) {
			this.context = context;
		}

		@Override
		protected Result<LoginModel> doInBackground(Void... params) {

			DoubiApi api = new DoubiApi(context);
			// Sends the member values captured when register was tapped, together with loginType
			// and openId.
			return api.registerApp(phone, username,
					verificationCode, password, loginType, openId);
		}

		@Override
		protected void onPreExecute(Void... params) {
			super.onPreExecute(params);
			stateManager.showLoading(false);
		}

		@Override
		protected void onPostExecute(Result<LoginModel> result) {
			super.onPostExecute(result);
			// A null result restores the form without any message.
			if (result == null) {
				stateManager.showContent();
				return;
			}
			if (result.isHasReturnValidCode()) {
				LoginModel data = result.getResult();
				// Login starts only when both uid and username came back. Otherwise the form
				// shows again.
				if (data != null && isNotEmpty(data.getUid())
						&& isNotEmpty(data.getUsername())) {
					uid = data.getUid();
					username = data.getUsername();
					// The username the server returned replaces the typed one for the login call,
					// while the password stays as typed.
					new LoginTask(activity).execute();
				} else {
					stateManager.showContent();
				}
			} else {
				stateManager.showContent();
				Toast.makeText(activity, result.getMsg(), Toast.LENGTH_SHORT)
				.show();
			}
		}

	}

	private class LoginTask extends PriorityAsyncTask<Void, Void, Result<LoginModel>> {
		private Context context;

		public LoginTask(Context context) {
			this.context = context;
		}

		@Override
		protected Result<LoginModel> doInBackground(Void... params) {

			DoubiApi api = new DoubiApi(context);
			return api.login(uid, username, password);
		}

		@Override
		protected void onPreExecute(Void... params) {
			super.onPreExecute(params);
		}

		@Override
		protected void onPostExecute(Result<LoginModel> result) {
			super.onPostExecute(result);
			// The form is shown again on every outcome, because RegisterTask left the loading view
			// up.
			stateManager.showContent();
			if (result == null) {
				return;
			}
			if (result.isHasReturnValidCode()) {
				LoginModel data = result.getResult();
				if (data != null && isNotEmpty(data.getUid())
						&& isNotEmpty(data.getToken())) {
					AccountStore.saveAccount(activity, data.getUid(),
							data.getToken());
				} else {
					// If uid or token is missing, nothing is saved and the activity stays open,
					// with no message.
					return;
				}
				// The activity closes only after the account has been saved.
				activity.finish();
			} else {
				Toast.makeText(activity, result.getMsg(), Toast.LENGTH_SHORT)
				.show();
			}
		}

	}

	private class SendCodeTask extends PriorityAsyncTask<Void, Void, Result<String>> {
		private Context context;

		public SendCodeTask(Context context) {
			this.context = context;
		}

		private Result<String> requestCode(Void... params) {
			DoubiApi api = new DoubiApi(context);
			return api.getVerificationCode(phone);
		}

		private void prepare(Void... params) {
			super.onPreExecute(params);
		}

		private void handleSendCodeResult(Result<String> result) {
			super.onPostExecute(result);
			if(result == null){
				return;
			}
			// Only code 0 counts as sent here, unlike register and login, which use
			// isHasReturnValidCode. Setting countdown to 60 and counting to true arms the handler,
			// whose next tick shows "59s".
			if(result.getCode() == 0){
				countdown = 60;
				counting = true;
				sendCodeButton.setClickable(false);
				sendCodeButton.setBackgroundResource(R.drawable.cancel);
				sendCodeButton.setText(countdown + "s");
			}else{
				Toast.makeText(activity, result.getMsg(), Toast.LENGTH_SHORT)
				.show();
			}
		}

		@Override
		protected Result<String> doInBackground(Void... params) {
			return requestCode(params);
		}

		@Override
		protected void onPreExecute(Void... params) {
			prepare(params);
		}

		@Override
		protected void onPostExecute(Result<String> result) {
			handleSendCodeResult(result);
		}


	}
}
