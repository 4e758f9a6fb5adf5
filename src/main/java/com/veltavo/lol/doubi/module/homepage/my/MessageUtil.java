package com.veltavo.lol.doubi.module.homepage.my;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.widget.Toast;

/**
 * 
 * 该类是工具类，用于提示信息。
 */
public class MessageUtil {
	/* 十六进制字符序列 */
	private static String HEX_CHARS = "0123456789ABCDEF";

	/* 消息提示的Dialog */
	private static Dialog dialog;

	/**
	 * 关闭消息提示的Dialog
	 */
	public static final void dismissDialog() {
		// Affects only the dialog held in this field. showMessageDialog never stores its dialog
		// here.
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
	}

	/**
	 * Kept so each new toast cancels the previous one instead of queueing behind it.
	 */
	private static Toast toast;

	/**
	 * Toast消息提示
	 * 
	 * @param activity
	 *            上下文
	 * @param msg
	 *            待提示的消息
	 */
	public static final void showToast(final Activity activity,
			final String msg) {
		// A null level is logged at debug.
		showToastWithLevel(activity, msg, null);
	}

	/**
	 * Toast消息提示
	 * 
	 * @param activity
	 *            上下文
	 * @param msg
	 *            待提示的消息
	 * @param level
	 *            消息等级
	 *            <ul>
	 *            <li>"w": the message is warning</li>
	 *            <li>"e": the message is exception</li>
	 *            <li>other content: the message is normal</li>
	 *            </ul>
	 */
	public static final void showToastWithLevel(final Activity activity,
			final String msg, String level) {
		/* 使用Log.*标记消息，运行程序时可通过Log将所有消息输出 */
		if ("w".equals(level)) {
			Log.w("sdkDemo", msg);
		} else if ("e".equals(level)) {
			Log.e("sdkDemo", msg);
		} else {
			Log.d("sdkDemo", msg);
		}

		/* 不被阻塞，自动调用主线程(UI Thread)来提示消息 */
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Cancelling first means rapid calls show only the latest message.
				if (toast != null) {
					toast.cancel();
					toast = null;
				}
				toast = Toast.makeText(activity, msg, Toast.LENGTH_SHORT);
				toast.show();
			}
		});
	}

	/**
	 * 提示消息Dialog
	 * 
	 * @param context
	 *            上下文
	 * @param msg
	 *            待提示的消息
	 * @param title
	 *            待提示消息的标题
	 */
	public static final void showMessageDialog(Context context, String msg,
			String title) {
		if (msg != null) {
			// Commas become line breaks, so "a,b" shows as two lines. A null msg shows no dialog.
			msg = msg.replace(",", "\n");
		} else {
			return;
		}
		Log.d("Util", msg);
		new AlertDialog.Builder(context).setTitle(title)
				.setMessage(msg).setNegativeButton("知道了", null).create().show();
	}

}
