// Stand-in for the androidplus library's ToastManager: shows a Toast with the application
// context. makeToast(text, longDuration, centered).
package com.androidplus.ui;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

public class ToastManager {
	private final Context context;

	private ToastManager(Context context) {
		this.context = context.getApplicationContext() != null ? context.getApplicationContext()
				: context;
	}

	public static ToastManager getInstance(Context context) {
		return new ToastManager(context);
	}

	public void makeToast(String text, boolean longDuration, boolean centered) {
		Toast toast = Toast.makeText(context, text,
				longDuration ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
		if (centered) {
			toast.setGravity(Gravity.CENTER, 0, 0);
		}
		toast.show();
	}
}
