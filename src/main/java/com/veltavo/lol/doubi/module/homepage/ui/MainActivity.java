/*
 * Hosts the home screen. It binds the annotated layout and buttons, sets up StrictMode and
 * MobclickAgent analytics, shows one of two list fragments in one container, and starts an upgrade
 * check. The two tab buttons swap their backgrounds and call switchFragment, which adds each
 * fragment on first use and afterwards only hides and shows them, tracking the visible one in
 * currentFragment. The edit button raises the static editing flag and opens the new-article
 * screen. Results from child screens patch vote and comment counts directly in a static rootView,
 * which setView must supply before such a result arrives.
 */
package com.veltavo.lol.doubi.module.homepage.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.veltavo.lol.doubi.R;
import com.veltavo.lol.doubi.common.MyApplication;
import com.veltavo.lol.doubi.common.ViewMapping;
import com.veltavo.lol.doubi.module.newarticle.ui.NewArticleActivity;
import com.veltavo.lol.doubi.module.upgrade.UpgradeHelper;
import com.veltavo.lol.doubi.util.ActivityTracker;
import com.veltavo.lol.doubi.util.AppStatistics;
import com.veltavo.lol.doubi.util.ViewInjector;
import com.umeng.analytics.MobclickAgent;

@ViewMapping(id=R.layout.home_page)
public class MainActivity extends FragmentActivity implements OnClickListener {
	/**
	 * Both fragments are created once in initViews and kept for the life of the activity;
	 * switching between them never recreates them.
	 */
	LastestFragment latestFragment;
	HotFragment hotFragment;
	FragmentManager fragmentManager;
	/**
	 * The fragment last passed as the target of switchFragment; it is null until the first switch,
	 * so the first call always goes ahead.
	 */
	Fragment currentFragment;

	@ViewMapping(id=R.id.zuixin)
	private Button latestButton;
	@ViewMapping(id=R.id.remen)
	private Button hotButton;
	@ViewMapping(id=R.id.edit)
	private ImageButton editButton;
	
	/**
	 * Time of the last back press that showed the exit toast; starting at 0 makes the first press
	 * always older than the 2000 ms window.
	 */
	private long lastBackPressTime = 0;

	private LifecycleHelper lifecycleHelper = null;
	
	/**
	 * Set to true when the editor is opened; nothing in this class sets it back.
	 */
	public static boolean editing=false;
	
	//是否最新
	private boolean latestSelected = true;

	public static boolean reloadOnResume=false;
	
	
	/**
	 * Static and shared through setView, so it is not tied to this activity instance.
	 */
	private static View rootView;
	
	@Override
	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before any content is added, so this runs ahead of the
		// injection step.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Fills the @ViewMapping button fields, which nothing else here assigns; initViews
		// dereferences them, so it must follow this call.
		ViewInjector.inject(this, this);
		
		//启动strict模式, 用于帮助开发者检测代码中的问题
		if(AndroidVersion.getVersion()>2.3){
			// Only logs disk reads, disk writes and network access on this thread; nothing is
			// stopped.
			StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
			.detectDiskReads()
			.detectDiskWrites()
			.detectNetwork()
			.penaltyLog()
			.build());
			// Leaked SQLite objects are logged and then end the process, because penaltyDeath is
			// set.
			StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
			.detectLeakedSqlLiteObjects()
			.penaltyLog()
			.penaltyDeath()
			.build());
		}
		//自动更新在线参数
		MobclickAgent.updateOnlineConfig(getApplicationContext());
		
		//禁止默认的页面统计方式，这样将不会再自动统计Activity
		MobclickAgent.openActivityDurationTrack(false);
		//设置会话间隔
		MobclickAgent.setSessionContinueMillis(30000);

		AppStatistics.init();
	
		// The fragments must exist before showLatest, which hands them to switchFragment.
		initViews();
		//默认显示最新的文章
		showLatest();
		
		//检查更新
		new UpgradeHelper(this, upgradeListener).checkUpgrade(false);

		
	}
	
	private void initViews() {
		latestButton.setOnClickListener(this);
		hotButton.setOnClickListener(this);
		editButton.setOnClickListener(this);
	
		fragmentManager = getSupportFragmentManager();
		// The only place either fragment is made; both tabs reuse these instances.
		latestFragment = LastestFragment.newInstance("0");
		hotFragment = HotFragment.newInstance("1");
	}	
	
	
	@Override
	public void onClick(View view) {
		// Dispatches on the clicked view's id; the three ids are those of the buttons registered
		// in initViews.
		switch(view.getId()){
		case R.id.zuixin:{
			showLatest();
			break;
		}
		case R.id.remen:{
			showHot();
			break;
		}
		case R.id.edit:{
			editing=true;
			startActivity(NewArticleActivity.createIntent(this));
			break;
		}
		default:
			break;
		}
	}
	
	
	//切换到最新视图
	private void showLatest(){
		// The selected tab always gets the zuixin background and the other tab the remen one;
		// showHot mirrors this.
		latestSelected = true;
		latestButton.setBackgroundResource(R.drawable.zuixin);
		hotButton.setBackgroundResource(R.drawable.remen);
		switchFragment(hotFragment,latestFragment);
	}
	
	private void showHot(){
		latestSelected = false;
		hotButton.setBackgroundResource(R.drawable.zuixin);
		latestButton.setBackgroundResource(R.drawable.remen);
		switchFragment(latestFragment,hotFragment);
	}
	
	/**
	 * onActivityResult looks its vote and comment views up by id in this view, so it must be set
	 * before a result with request 1 and result 20, or request 2 and result 30, arrives.
	 */
	public static void setView(View v){
		rootView = v;
	}


	@Override
	protected void onResume() {
		super.onResume();
		ActivityTracker.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		ActivityTracker.onPause(this);
	}
	
	/**
	 * super is not called, so no fragment or view state is saved, and a recreated activity starts
	 * from onCreate's defaults.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		//不保存界面状态
	}
	

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (lifecycleHelper!=null) {
			lifecycleHelper.release();
		}
		MyApplication.release();
	}
	
	
	/**
	 * A forced update closes the home screen; a finished check changes nothing.
	 */
	private UpgradeHelper.UpgradeFlowListener upgradeListener = new UpgradeHelper.UpgradeFlowListener() {

		@Override
		public void onForceUpdate() {
			finish();
		}

		@Override
		public void onFinished() {
		}

	};
	//切换不同的视图
	public void switchFragment(Fragment from, Fragment to) { 
		// Trace: the first showLatest finds neither fragment added and adds latest alone; showHot
		// then hides latest and adds hot; a later showLatest finds both added and only hides hot
		// and shows latest.
		if(currentFragment!= to){
			currentFragment = to;
			android.support.v4.app.FragmentTransaction transaction = fragmentManager
				.beginTransaction();
		
			if(!to.isAdded()){
				if(from.isAdded()){
					// Each fragment is tagged with its class's simple name.
					transaction.hide(from).add(R.id.listview_container,to,to.getClass().getSimpleName()).commit();
				}else{
					transaction.add(R.id.listview_container,to,to.getClass().getSimpleName()).commit();
				}
			}else{
				// Both fragments are already added, so only their visibility changes.
				transaction.hide(from).show(to).commit();
			}
		    
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
				// Example: two presses 1500 ms apart exit the app; two presses 2500 ms apart show
				// the toast again and restart the window.
				if ((System.currentTimeMillis() - lastBackPressTime) > 2000) {
					Toast.makeText(getApplicationContext(), "再按一次退出程序",Toast.LENGTH_SHORT).show();
					lastBackPressTime = System.currentTimeMillis();
				} else {
					finish();
					// finish alone would close only this screen; System.exit then ends the whole
					// process.
					System.exit(0);
				}
				// Consumes the back key, so the default handling never runs for it.
				return true;
			}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// A child that returns no data intent changes nothing.
		if (data == null) {
			return;
		}
		// -1 marks a missing extra. index picks which vote option to update, and tucao carries the
		// new comment count.
		int index = data.getIntExtra("index", -1);
		int tucaoCount = data.getIntExtra("tucao", -1);
		// Request 1 with result 20 and request 2 with result 30 get identical updates; any other
		// pair is ignored.
		if(requestCode==1){
		 if(resultCode==20){
				 TextView tucaoNumView = (TextView)rootView.findViewById(R.id.tucaoNum);

				 	RelativeLayout votedLayout = null;
					RelativeLayout otherLayout = null;
					TextView voteLabel = null;
					TextView voteCount = null;
					// Index 1 targets doubiContent1, lastest_lu and dingNum, and index 2 the
					// second set. Any other index leaves these views null and skips the vote
					// update, but the comment count is still applied.
					if(index==1){
						votedLayout = (RelativeLayout)rootView.findViewById(R.id.doubiContent1);
						otherLayout = (RelativeLayout)rootView.findViewById(R.id.doubiContent2);
						voteLabel = (TextView)rootView.findViewById(R.id.lastest_lu);
						voteCount = (TextView)rootView.findViewById(R.id.dingNum);
					}else if(index==2){
						votedLayout = (RelativeLayout)rootView.findViewById(R.id.doubiContent2);
						otherLayout = (RelativeLayout)rootView.findViewById(R.id.doubiContent1);
						voteLabel = (TextView)rootView.findViewById(R.id.lastest_cai);
						voteCount = (TextView)rootView.findViewById(R.id.caiNum);					
					}
					
					if(votedLayout!=null &&voteLabel!=null&&voteCount!=null){
						// Both options get the normal background; only the chosen label changes
						// colour and icon.
						votedLayout.setBackgroundResource(R.drawable.normal_back);
						otherLayout.setBackgroundResource(R.drawable.normal_back);
						voteLabel.setTextColor(getResources().getColor(R.color.comment_color));
						
						Drawable imgUsed = null;
								if(index==1){
									
									imgUsed = getResources().getDrawable(R.drawable.head_new); 
									
								}else if(index==2){
									imgUsed = getResources().getDrawable(R.drawable.head1_new);
								}
								// setCompoundDrawables draws with the drawable's own bounds, so
								// they are set to its minimum size first.
								if(imgUsed!=null){
									//这一步必须要做,否则不会显示.  
	                                imgUsed.setBounds(0, 0, imgUsed.getMinimumWidth(), imgUsed.getMinimumHeight());  
	                                
									voteLabel.setCompoundDrawables(imgUsed, null, null, null);
								}
								String numStr = voteCount.getText().toString();
								// Splitting "(12)" on runs of non-digits gives ["", "12"], so
								// array[1] is 12 and the text becomes "(13)"; text such as "12"
								// yields one element and is left unchanged.
								String [] array = numStr.split("\\D+");
								if(array!=null&&array.length>1){
									
									int num = Integer.valueOf(array[1])+1;
									voteCount.setText("("+num+")");
									voteCount.setTextColor(getResources().getColor(R.color.number_color));
								}
					}
					// Only a comment count actually sent back replaces the text; -1 leaves it as
					// it is.
					if(tucaoCount!=-1){
						tucaoNumView.setText("("+tucaoCount+")");
					}
					
				}
			
		}else if(requestCode == 2){
			// Applies the same vote and comment updates as request 1 does with result 20.
			if(resultCode==30){
				TextView tucaoNumView = (TextView)rootView.findViewById(R.id.tucaoNum);
				RelativeLayout votedLayout = null;
				RelativeLayout otherLayout = null;
				TextView voteLabel = null;
				TextView voteCount = null;
				if(index==1){
					votedLayout = (RelativeLayout)rootView.findViewById(R.id.doubiContent1);
					otherLayout = (RelativeLayout)rootView.findViewById(R.id.doubiContent2);
					voteLabel = (TextView)rootView.findViewById(R.id.lastest_lu);
					voteCount = (TextView)rootView.findViewById(R.id.dingNum);
					
				}else if(index==2){
					votedLayout = (RelativeLayout)rootView.findViewById(R.id.doubiContent2);
					otherLayout = (RelativeLayout)rootView.findViewById(R.id.doubiContent1);
					voteLabel = (TextView)rootView.findViewById(R.id.lastest_cai);
					voteCount = (TextView)rootView.findViewById(R.id.caiNum);
					
				}
				
				if(votedLayout!=null && voteLabel!=null && voteCount!=null){
					votedLayout.setBackgroundResource(R.drawable.normal_back);
					otherLayout.setBackgroundResource(R.drawable.normal_back);
					voteLabel.setTextColor(getResources().getColor(R.color.comment_color));
					
					Drawable imgUsed = null;
							if(index==1){
								
								imgUsed = getResources().getDrawable(R.drawable.head_new); 
								
							}else if(index==2){
								imgUsed = getResources().getDrawable(R.drawable.head1_new);
							}
							if(imgUsed!=null){
								//这一步必须要做,否则不会显示.  
                               imgUsed.setBounds(0, 0, imgUsed.getMinimumWidth(), imgUsed.getMinimumHeight());  
                               
								voteLabel.setCompoundDrawables(imgUsed, null, null, null);
							}
							String numStr = voteCount.getText().toString();
							String [] array = numStr.split("\\D+");
							if(array!=null&&array.length>1){
								
								int num = Integer.valueOf(array[1])+1;
								voteCount.setText("("+num+")");
								voteCount.setTextColor(getResources().getColor(R.color.number_color));
							}
				}
				
				//更新吐槽数
				if(tucaoCount!=-1){
					tucaoNumView.setText("("+tucaoCount+")");
				}
			}
		}
	}
}
