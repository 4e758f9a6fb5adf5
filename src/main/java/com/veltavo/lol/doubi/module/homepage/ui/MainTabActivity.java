/*
 * Hosts four bottom tabs, each a TabHolder owning a stack of fragments whose top one is shown in
 * fragment_layout. selectTab hides the current tab's top fragment and shows or adds the next tab's
 * in one committed transaction. onCreate sets up strict mode, analytics, storage, views, listeners
 * and tabs in that order, then opens tab 0 and starts an upgrade check that may finish the
 * activity. Back presses go first to the current tab's stack, then to a two-press exit guard. A
 * three-step tip overlay and results from other screens, which patch vote and comment counts in a
 * view registered through setView, complete the screen.
 */
package com.veltavo.lol.doubi.module.homepage.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidplus.ui.ToastManager;
import com.veltavo.lol.doubi.R;
import com.veltavo.lol.doubi.common.AppConfig;
import com.veltavo.lol.doubi.common.MyApplication;
import com.veltavo.lol.doubi.module.homepage.label.LabelFragment;
import com.veltavo.lol.doubi.module.homepage.my.AccountStore;
import com.veltavo.lol.doubi.module.homepage.my.MessageUtil;
import com.veltavo.lol.doubi.module.homepage.my.MyFragment;
import com.veltavo.lol.doubi.module.upgrade.UpgradeHelper;
import com.veltavo.lol.doubi.module.upgrade.UpgradeHelper.UpgradeFlowListener;
import com.veltavo.lol.doubi.util.PageTracker;
import com.veltavo.lol.doubi.util.StorageUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.Stack;

public class MainTabActivity extends FragmentActivity {
	private Button jokeButton;
	private Button signButton;
	private Button activityButton;
	private Button mineButton;
	private ImageButton loginHintButton;
	private ImageButton publicJokeHintButton;
	private ImageButton clickTopHintButton;
	private FragmentManager fragmentManager;
	/**
	 * Tab whose top fragment is visible; null until the first selectTab call, which is why
	 * selectTab only hides it when non-null.
	 */
	private TabHolder currentTab;
	/**
	 * True for 2000 ms after a back press that showed the exit toast; while true, the next back
	 * press reaches the default handling.
	 */
	private boolean exitPending = false;
	/**
	 * Keyed by tab index; registerTabs fills keys 0 to 3.
	 */
	private SparseArray<TabHolder> tabs = new SparseArray<TabHolder>();
	/**
	 * Passed to the upgrade check in onCreate; a forced update closes this activity, and normal
	 * completion does nothing.
	 */
	private UpgradeFlowListener upgradeListener = new UpgradeFlowListener() {

		@Override
		public void onForceUpdate() {
			finish();
		}
		
		@Override
		public void onFinished() {
			
			
		}
	};
	
	private void addTab(TabHolder tab) {
		tabs.put(tab.tabIndex, tab);
	}

	/**
	 * tabIndex must be a key in tabs; any other value gives a null holder and showTab then fails.
	 * Selecting the tab that is already current does nothing. executePendingTransactions runs the
	 * commit at once, so the next fragment is added before currentTab moves and before any later
	 * consumeBack or findFragmentByTag looks at it.
	 */
	public void selectTab(int tabIndex) {
		TabHolder nextTab = tabs.get(tabIndex);
		if (currentTab != nextTab) {
			FragmentTransaction tx = fragmentManager.beginTransaction();
			if (currentTab != null) {
				currentTab.hideTab(tx);
			}
			nextTab.showTab(tx);
			tx.setTransition(FragmentTransaction.TRANSIT_NONE);
			tx.commit();
			fragmentManager.executePendingTransactions();
			currentTab = nextTab;
		}
	}

	/**
	 * True means the back press was handled inside the current tab. Needs a selected tab, which
	 * onCreate ensures through selectDefaultTab.
	 */
	public boolean consumeBack() {
		return currentTab.popFragment();
	}

	/**
	 * Runs each time a fragment becomes visible, including after a pop; BaseFragment's version
	 * does nothing.
	 */
	private void attachFragment(BaseFragment fragment) {
		fragment.attachToActivity(this);
	}

	/**
	 * Writes nothing to the bundle and does not call the superclass, so no fragment state is
	 * saved; onCreate always instantiates fresh tab fragments.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outBundle) {
	}

	private void initViews() {
		bottomLayout = (LinearLayout)findViewById(R.id.bottom_layout);
		jokeButton = (Button) findViewById(R.id.joke_btn);
		signButton = (Button)findViewById(R.id.sign_btn);
		activityButton = (Button)findViewById(R.id.activity_btn);
		mineButton = (Button)findViewById(R.id.mine_btn);
		loginHintButton = (ImageButton)findViewById(R.id.loginHint);
		publicJokeHintButton = (ImageButton)findViewById(R.id.publicJokeHint);
		clickTopHintButton = (ImageButton)findViewById(R.id.clickTopHint);
		// The stored account holds the uid at index 0 and the token at index 1; null or fewer than
		// two entries leaves AppConfig unchanged.
		String[] account = AccountStore.loadAccount(this);
        if (account != null && account.length > 1) {
    		AppConfig.uid = account[0];
    		AppConfig.token = account[1];
        }
        // The tip overlay starts at its first step until it has been completed once; after that
        // all three tips stay hidden.
        if(AccountStore.isImageHintShown(this)) {
        	hideHints();
        }else{
        	showClickTopHint();
        }
	}
	
	private void hideHints(){
		clickTopHintButton.setVisibility(View.GONE);
		publicJokeHintButton.setVisibility(View.GONE);
		loginHintButton.setVisibility(View.GONE);
	}
	
	private void showClickTopHint(){
		clickTopHintButton.setVisibility(View.VISIBLE);
		publicJokeHintButton.setVisibility(View.GONE);
		loginHintButton.setVisibility(View.GONE);
	}
	
	private void showPublicJokeHint(){
		clickTopHintButton.setVisibility(View.GONE);
		publicJokeHintButton.setVisibility(View.VISIBLE);
		loginHintButton.setVisibility(View.GONE);
	}
	
	private void showLoginHint(){
		clickTopHintButton.setVisibility(View.GONE);
		publicJokeHintButton.setVisibility(View.GONE);
		loginHintButton.setVisibility(View.VISIBLE);
	}
	
	/**
	 * One listener serves the tab buttons and the tips, dispatching on view id. The tips advance
	 * in a fixed chain: clickTopHint shows publicJokeHint, that shows loginHint, and loginHint
	 * hides all of them and records completion so initViews skips them on the next start.
	 */
	private void bindClickListeners() {
		View.OnClickListener tabClick = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch(v.getId()){
					case R.id.joke_btn:
						selectTab(0);
						break;
					case R.id.sign_btn:
						selectTab(1);
						break;
					case R.id.activity_btn:
						selectTab(2);
						break;
					case R.id.mine_btn:
						selectTab(3);
						break;
					case R.id.loginHint:
						hideHints();
						AccountStore.markImageHintShown(MainTabActivity.this);
						break;
					case R.id.publicJokeHint:
						showLoginHint();
						break;
					case R.id.clickTopHint:
						showPublicJokeHint();
						break;
				}
				
			}
		};
		jokeButton.setTag(0);
		jokeButton.setOnClickListener(tabClick);
		signButton.setTag(1);
		signButton.setOnClickListener(tabClick);
		activityButton.setTag(2);
		activityButton.setOnClickListener(tabClick);
		mineButton.setTag(3);
		mineButton.setOnClickListener(tabClick);
		
		clickTopHintButton.setOnClickListener(tabClick);
		publicJokeHintButton.setOnClickListener(tabClick);
		loginHintButton.setOnClickListener(tabClick);
	}

	/**
	 * One bottom tab: its index, fragment tag, button and a stack whose top fragment is the one
	 * displayed. The constructor pushes the root fragment and popFragment never removes the last
	 * entry, so peek always finds a record.
	 */
	private class TabHolder {
		private int tabIndex;
		private String tag;
		private View tabButton;
		private Stack<FragmentRecord> fragmentStack = new Stack<FragmentRecord>();

		private TabHolder(int tabIndex, String tag, View tabView) {
			this.tabIndex = tabIndex;
			this.tag = tag;
			tabButton = tabView;
			// add the root fragemnt
			pushRootFragment();
		}
		
		/**
		 * Maps the four tags used in registerTabs to fragment classes; any other tag returns null,
		 * and pushRootFragment would then throw on getName.
		 */
		@SuppressWarnings("unchecked")
		private Class<? extends Fragment> fragmentClassFor(String string) {
			Class<? extends Fragment> cls = null;
			if (string.equals("Joke_Fragment"))
				cls = JokeFragment.class;
			else if (string.equals("Sign_Fragment"))
				cls = LabelFragment.class;
			else if (string.equals("Activity_Fragment"))
				cls = ActivityFragment.class;
			else if (string.equals("More_Fragment"))
				cls = MyFragment.class;
			return cls;
		}

		/**
		 * Equality compares only tags, so two records with the same tag are equal whatever
		 * fragments they hold.
		 */
		private class FragmentRecord {
			private BaseFragment fragment;
			private String tag;

			@Override
			public boolean equals(Object o) {
				return tag.equals(((FragmentRecord) o).tag);
			}
		}

		/**
		 * Fragment.instantiate creates the class reflectively, so it needs a public no-argument
		 * constructor. The new fragment is only pushed here and is not yet part of any
		 * transaction.
		 */
		private void pushRootFragment() {

			FragmentRecord record = new FragmentRecord();
			record.tag = tag;
			record.fragment = (BaseFragment) Fragment.instantiate(
					MainTabActivity.this, fragmentClassFor(tag).getName());
			fragmentStack.push(record);
		}

		/**
		 * Marks the button selected and shows the top fragment. A fragment already added is shown
		 * and gets onResume called directly, pairing the direct onPause in hideTab, because hide
		 * and show do not drive the lifecycle. On a first visit the fragment is added under the
		 * tab tag, and that tag is how onActivityResult finds the More_Fragment instance.
		 */
		private void showTab(FragmentTransaction tx) {
			tabButton.setSelected(true);
			BaseFragment fragment = fragmentStack.peek().fragment;
			// re-attach to this activity
			attachFragment(fragment);

			if (fragment.isAdded()) {
				fragment.onResume();
				tx.show(fragment);
			}

			else if (!fragment.isAdded()) {
				tx.add(R.id.fragment_layout, fragment, tag);
			}
		}

		private BaseFragment currentFragment() {
			return fragmentStack.peek().fragment;
		}

		/**
		 * Only called on currentTab from selectTab, so currentTab here is this same holder. The
		 * direct onPause runs the fragment's pause logic, which in BaseFragment pauses the shared
		 * image loader.
		 */
		private void hideTab(FragmentTransaction tx) {
			tabButton.setSelected(false);
			tx.hide(currentTab.currentFragment());
			currentTab.currentFragment().onPause();
		}

		/**
		 * Returns true when the back press was handled: either the top fragment claims it through
		 * interceptsBack, or the fragment above the root is removed and the one beneath is
		 * re-attached and shown. With only the root left and no interception it returns false, so
		 * onKeyDown falls through to the exit guard.
		 */
		private boolean popFragment() {
			boolean fragmentConsumedBackPress = false;
			if (fragmentStack.peek().fragment.interceptsBack()) {
				// fragment consumed the back press
				fragmentConsumedBackPress = true;
			}
			else {
				// The root entry is never popped; with a stack of size 1 nothing changes.
				if (fragmentStack.size() > 1) {
					FragmentTransaction tx = fragmentManager
							.beginTransaction();
					FragmentRecord record;
					record = fragmentStack.pop();
					BaseFragment fragment = record.fragment;
					tx.remove(fragment);
					record = fragmentStack.peek();
					BaseFragment nextFragment = record.fragment;
					attachFragment(nextFragment);
					tx.show(nextFragment);
					tx.commit();
					fragmentManager.executePendingTransactions();
					fragmentConsumedBackPress = true;
				}
			}
			return fragmentConsumedBackPress;
		}
	}

	/**
	 * Indices run from 3 down to 0, so tab 0 is Joke_Fragment, 1 Sign_Fragment, 2
	 * Activity_Fragment and 3 More_Fragment, matching the ids switched on in bindClickListeners.
	 * Each holder instantiates its root fragment now, but a fragment joins the manager only when
	 * its tab is first selected. Must run after initViews, since the buttons are passed in.
	 */
	private void registerTabs() {
		addTab(new TabHolder(4-1, "More_Fragment", mineButton));
		addTab(new TabHolder(3-1, "Activity_Fragment", activityButton));
		addTab(new TabHolder(2-1, "Sign_Fragment", signButton));
		addTab(new TabHolder(1-1, "Joke_Fragment", jokeButton));
	}

	private void selectDefaultTab() {
		selectTab(0);
	}

	@Override
	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main_tab);
		//android 2.3以上启动严格模式
		if(AndroidVersion.getVersion() > 2.3){
			StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()  
			        .detectDiskReads()  
			        .detectDiskWrites()  
			        .detectNetwork()   // or .detectAll() for all detectable problems  
			        .penaltyLog()  
			        .build());  
			// The VM policy logs and then kills the process when a leaked SQLite object is found.
			StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()  
			        .detectLeakedSqlLiteObjects()  
			        .penaltyLog()  
			        .penaltyDeath()  
			        .build());  
		}
		MobclickAgent.updateOnlineConfig(this.getApplicationContext());
		MobclickAgent.openActivityDurationTrack(false);
		MobclickAgent.setSessionContinueMillis(30000L);
		// Must be set before registerTabs and selectDefaultTab, which begin transactions on it.
		// initViews must come before bindClickListeners and registerTabs, which use the buttons it
		// looks up.
		fragmentManager = getSupportFragmentManager();
		StorageUtil.initStorage();
		initViews();
		bindClickListeners();
		registerTabs();
		selectDefaultTab();
		
		// Runs after the tabs exist; a forced update finishes the activity through
		// upgradeListener.
		new UpgradeHelper(this, upgradeListener).checkUpgrade(false);
	}
	@Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the static reference so the closed screen's views are no longer reachable through
        // this class.
        rootView = null;
        MyApplication.release();
    }
	
	@Override
	public boolean onKeyDown(int keyCode,
			KeyEvent event) {
		// Worked sequence with only root fragments: on the first back, consumeBack is false and
		// exitPending is false, so the toast shows, exitPending becomes true and the event is
		// consumed. A second back within 2000 ms skips both branches and reaches super. After 2000
		// ms the flag resets and the next back shows the toast again.
		if (keyCode == KeyEvent.KEYCODE_BACK) { // 拦截返回按钮事件
			if(consumeBack()){
				return true;
			}else if (!exitPending) {
				ToastManager.getInstance(this).makeToast(
						getResources().getString(R.string.exit), false, false);
				exitPending = true;
				// A second back only exits while the toast is up.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						exitPending = false;
					}
				}, 2000);
				return true;
			}

		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void onPause() {

		super.onPause();
		PageTracker.onPagePause(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		PageTracker.onPageResume(this);
	}
	
	/**
	 * Read by onActivityResult to update vote and comment counts; null until setView runs and
	 * again after onDestroy.
	 */
	private static View rootView;
	/**
	 * Stores the view here and also forwards it to MainActivity.setView.
	 */
	public static void setView(View v){
		rootView = v;
		MainActivity.setView(v);
	}
	
	public static boolean active = false;
	
	private LinearLayout bottomLayout;
	
	@Override  
    protected void onActivityResult(int requestCode, int resultCode, Intent data) 
    {  
		// Found by the tag TabHolder uses when adding. It is null until the More tab has been
		// shown once, since tab fragments are only added on first show.
		MyFragment myFragment = 
				(MyFragment)getSupportFragmentManager().findFragmentByTag("More_Fragment");  		
        // Request 10100 with result 10101 passes the returned data on together with MyFragment's
        // listener. Request 10102 with result 10101 shows the login_info extra in a dialog.
        if(requestCode == 10100){     	
        	if (resultCode == 10101) {
        		com.tencent.tauth.c.a(data, myFragment.getQqListener());
        	}
        }else if(requestCode == 10102){
        	if (resultCode == 10101) {
        		String loginInfo = data.getStringExtra("login_info");
        		MessageUtil.showMessageDialog(this, loginInfo, "登录成功");
        	}
		}else if(requestCode == 1){
    		//主页投票返回
        	if(resultCode == 20 && rootView != null){
        		int index = data.getIntExtra("index", -1);
        		int tucao = data.getIntExtra("tucao", -1);
        		RelativeLayout votedLayout = null;
        		RelativeLayout otherLayout = null;
        		TextView voteCount = null;
        		TextView voteLabel = null;
        		TextView tucaoNum = (TextView)rootView.findViewById(R.id.tucaoNum);
        		if(index == 1){
        			votedLayout = (RelativeLayout)rootView.findViewById(R.id.doubiContent1);
        			otherLayout = (RelativeLayout)rootView.findViewById(R.id.doubiContent2);
        			voteLabel = (TextView)rootView.findViewById(R.id.lastest_lu);
        			voteCount = (TextView)rootView.findViewById(R.id.dingNum);
        		}else if(index == 2){
        			votedLayout = (RelativeLayout)rootView.findViewById(R.id.doubiContent2);
        			otherLayout = (RelativeLayout)rootView.findViewById(R.id.doubiContent1);
        			voteLabel = (TextView)rootView.findViewById(R.id.lastest_cai);
        			voteCount = (TextView)rootView.findViewById(R.id.caiNum);
        		}
        		if(votedLayout != null && voteLabel != null && voteCount != null){
        			votedLayout.setBackgroundResource(R.drawable.normal_back);
        			// Both items get the normal background, clearing any earlier highlight; only
        			// the voted label is recoloured and given an icon.
        			otherLayout.setBackgroundResource(R.drawable.normal_back);
        			voteLabel.setTextColor(getResources().getColor(R.color.comment_color));
        			Drawable drawable = null;
        			if(index == 1){
        				drawable = getResources().getDrawable(R.drawable.head_new);  
        			}else if(index == 2){
        				drawable = getResources().getDrawable(R.drawable.head1_new);
        			}
        			if(drawable != null){
        				// setCompoundDrawables needs explicit bounds, so the drawable's minimum
        				// size is used.
        				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        				voteLabel.setCompoundDrawables(drawable, null, null, null);
        			}        			
        			// Splitting on runs of non-digits turns "(12)" into ["", "12"], so
        			// countParts[1] is 12 and the text becomes "(13)". Text with no leading
        			// non-digit, such as "12", gives one part and is left unchanged.
        			String[] countParts = voteCount.getText().toString().split("\\D+");
        			if(countParts!=null && countParts.length>1){
        				int count = Integer.valueOf(countParts[1]);
        				count = count + 1;
        				voteCount.setText("(" + count + ")");
        				voteCount.setTextColor(getResources().getColor(R.color.number_color));
        			}
        		}
        		if(tucao != -1){
        			tucaoNum.setText("(" + tucao + ")");
        		}
        	}
        }else if(requestCode == 2){
    		//主页吐槽返回
        	if(resultCode == 30 && rootView != null){
        		int index = data.getIntExtra("index", -1);
        		int tucao = data.getIntExtra("tucao", -1);
        		RelativeLayout votedLayout = null;
        		RelativeLayout otherLayout = null;
        		TextView voteCount = null;
        		TextView voteLabel = null;
        		TextView tucaoNum = (TextView)rootView.findViewById(R.id.tucaoNum);
        		if(index == 1){
        			votedLayout = (RelativeLayout)rootView.findViewById(R.id.doubiContent1);
        			otherLayout = (RelativeLayout)rootView.findViewById(R.id.doubiContent2);
        			voteLabel = (TextView)rootView.findViewById(R.id.lastest_lu);
        			voteCount = (TextView)rootView.findViewById(R.id.dingNum);
        		}else if(index == 2){
        			votedLayout = (RelativeLayout)rootView.findViewById(R.id.doubiContent2);
        			otherLayout = (RelativeLayout)rootView.findViewById(R.id.doubiContent1);
        			voteLabel = (TextView)rootView.findViewById(R.id.lastest_cai);
        			voteCount = (TextView)rootView.findViewById(R.id.caiNum);
        		}
        		if(votedLayout != null && voteLabel != null && voteCount != null){
        			votedLayout.setBackgroundResource(R.drawable.normal_back);
        			otherLayout.setBackgroundResource(R.drawable.normal_back);
        			voteLabel.setTextColor(getResources().getColor(R.color.comment_color));
        			Drawable drawable = null;
        			if(index == 1){
        				drawable = getResources().getDrawable(R.drawable.head_new);  
        			}else if(index == 2){
        				drawable = getResources().getDrawable(R.drawable.head1_new);
        			}
        			if(drawable != null){
        				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        				voteLabel.setCompoundDrawables(drawable, null, null, null);
        			}
        			
        			String[] countParts = voteCount.getText().toString().split("\\D+");
        			if(countParts!=null && countParts.length>1){
        				int count = Integer.valueOf(countParts[1]);
        				count = count + 1;
        				voteCount.setText("(" + count + ")");
        				voteCount.setTextColor(getResources().getColor(R.color.number_color));
        			}
        		}
        		if(tucao != -1){
        			tucaoNum.setText("(" + tucao + ")");
        		}
        	}
        } else if (myFragment != null && myFragment.getWeiboSsoHandler() != null) {
			// 其余结果交给SSO授权回调处理
        	myFragment.getWeiboSsoHandler().a(requestCode, resultCode, data);
		}
		
    }  

	
}
