package com.veltavo.lol.doubi.module.homepage.my;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

/**
 * Registers a new account for a QQ or Weibo login that no account is bound to. The registration
 * form is NoAccountFragment, which finishes this activity once the new account is logged in.
 */
public class BindAccountActivity extends FragmentActivity {

	private static final String EXTRA_LOGIN_TYPE = "loginType";
	private static final String EXTRA_OPEN_ID = "openId";

	public static Intent createIntent(Context context, String loginType, String openId) {
		Intent intent = new Intent(context, BindAccountActivity.class);
		intent.putExtra(EXTRA_LOGIN_TYPE, loginType);
		intent.putExtra(EXTRA_OPEN_ID, openId);
		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String loginType = getIntent().getStringExtra(EXTRA_LOGIN_TYPE);
		String openId = getIntent().getStringExtra(EXTRA_OPEN_ID);
		getSupportFragmentManager().beginTransaction()
				.add(android.R.id.content, new NoAccountFragment(loginType, openId)).commit();
	}

	/**
	 * The QQ or Weibo sign-in that led here ends with this screen, so that the next QQ or Weibo tap
	 * in MyFragment starts a fresh sign-in.
	 */
	@Override
	public void finish() {
		MyFragment.needRevokeOnResume = true;
		super.finish();
	}

	/**
	 * NoAccountFragment has no no-arg constructor and cannot be restored, so no state is saved and
	 * onCreate always adds a new one.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
	}
}
