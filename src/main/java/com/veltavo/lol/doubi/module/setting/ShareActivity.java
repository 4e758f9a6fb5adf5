/*
 * Small screen offering two share choices and a cancel button. It calls back into a
 * ShareListActivity held in a static field, which setContext must fill before either share button
 * is pressed. Each share button marks that screen to close, calls its share method with false for
 * the session button or true for the timeline button, and then finishes. Cancel, and any touch
 * that reaches the activity itself, just finish.
 */
package com.veltavo.lol.doubi.module.setting;

import android.app.Activity;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;

import com.veltavo.lol.doubi.R;
import com.veltavo.lol.doubi.common.ViewMapping;
import com.veltavo.lol.doubi.util.ViewInjector;

@ViewMapping(id=R.layout.weixin_dialog)
public class ShareActivity extends Activity {
	private static ShareListActivity context;
	
	@ViewMapping(id=R.id.btwxscenesession)
	private Button btwxscenesession;
	@ViewMapping(id=R.id.btwxscenetimeline)
	private Button btwxscenetimeline;
	@ViewMapping(id=R.id.cancel)
	private Button cancel;
	
	/**
	 * The field is static, so it outlives this instance; once a finishing instance clears it, the
	 * next launch needs another call before its share buttons work.
	 */
	public static void setContext(ShareListActivity co){
		context = co;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		ViewInjector.inject(this, this);
	
		btwxscenesession.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				context.setNeedToClose(true);
				context.toWeixinShare(false);
				finish();
			}
			
		});
		
		btwxscenetimeline.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				context.setNeedToClose(true);
				context.toWeixinShare(true);
				finish();
			}
			
		});
		
		cancel.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				finish();
			}
			
		});
		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Released once this dialog closes, so the caller screen is not kept after it ends.
		if (isFinishing()) {
			context = null;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event){
		// Touches that no child view consumes, such as those outside the buttons, close the
		// screen.
		finish();
		return true;
	}

}
