/*
 * Builds a centered dialog from a fixed layout with a title, a message or a custom content view,
 * and up to two buttons. The Builder setters only record text and listeners, and they resolve
 * resource ids through the context right away. create() inflates the layout, fills or hides each
 * part, and sizes the window. A button whose text was never set is hidden along with the shared
 * vertical divider, so hiding either button removes the divider.
 */
package com.veltavo.lol.doubi.module.upgrade;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Html;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veltavo.lol.doubi.R;

/**
 * 类说明 弹出对话框
 */
public class CustomDialog extends Dialog {
	/**
	 * theme is the style resource applied to the window; create() passes R.style.Dialog.
	 */
	public CustomDialog(Context context, int theme) {
		super(context, theme);
	}

	public static class Builder {
		private Context context;
		private LayoutInflater inflater;
		private String title;
		private String message;
		private String positiveText;
		private String negativeText;
		private View contentView;
		private DialogInterface.OnClickListener positiveListener;
		private DialogInterface.OnClickListener negativeListener;

		public Builder(Context context) {
			this.context = context;
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		public Builder setTitle(int titlrId) {
			this.title = (String) context.getText(titlrId);
			return this;
		}

		public Builder setPositiveButton(int postivetextId, DialogInterface.OnClickListener listener) {
			this.positiveText = (String) context.getText(postivetextId);
			this.positiveListener = listener;
			return this;
		}

		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		/**
		 * Each call inflates a new view and returns a new dialog, so one Builder can produce
		 * several dialogs with the same settings. Button listeners receive the dialog and
		 * BUTTON_POSITIVE or BUTTON_NEGATIVE. A click does not dismiss the dialog, so listeners
		 * must call dismiss themselves. The title is set even when it is null.
		 */
		public CustomDialog create() {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			final CustomDialog dialog = new CustomDialog(context, R.style.Dialog);
			View view = inflater.inflate(R.layout.commom_custom_dialog_template, null);
			dialog.addContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			// 标题
			((TextView) view.findViewById(R.id.title)).setText(title);
			// 确定按钮
			if (positiveText != null) {
				((Button) view.findViewById(R.id.positiveButton)).setText(positiveText);
				if (positiveListener != null) {
					((Button) view.findViewById(R.id.positiveButton)).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							positiveListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
						}
					});
				}
			} else {
				view.findViewById(R.id.positiveButton).setVisibility(View.GONE);
				view.findViewById(R.id.divider_vertical).setVisibility(View.GONE);
			}
			// 取消按钮, 如果有显示，没有则隐藏
			if (negativeText != null) {
				((Button) view.findViewById(R.id.negativeButton)).setText(negativeText);
				if (negativeListener != null) {
					((Button) view.findViewById(R.id.negativeButton)).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							negativeListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
						}
					});
				}
			} else {
				view.findViewById(R.id.negativeButton).setVisibility(View.GONE);
				view.findViewById(R.id.divider_vertical).setVisibility(View.GONE);
			}
			// set the content message
			// 消息内容，有则显示文字，没有则显示自定义的布局
			if (message != null) {
				// Only messages that contain a closing font tag are parsed as HTML; any other
				// text, including text with other tags, is shown literally.
				if (message.contains("</font>")) {
					((TextView) view.findViewById(R.id.message)).setText(Html.fromHtml(message));
				} else {
					((TextView) view.findViewById(R.id.message)).setText(message);
				}
			} else {
				// With no message, a supplied content view replaces the children of the message
				// container; with neither, the message area stays as inflated.
				if (contentView != null) {
					((LinearLayout) view.findViewById(R.id.message)).removeAllViews();
					((LinearLayout) view.findViewById(R.id.message)).addView(contentView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
				}
			}
			dialog.setContentView(view);
			// 设置窗口宽度
			Display d = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
			WindowManager.LayoutParams attributes = dialog.getWindow().getAttributes();
			// The width is 90 percent of the default display width, truncated: on a 1080 pixel
			// wide display the dialog is 972 pixels wide.
			attributes.width = (int) (d.getWidth() * 0.90);
			dialog.getWindow().setAttributes(attributes);
			dialog.getWindow().setGravity(Gravity.CENTER_HORIZONTAL);
			return dialog;
		}

		public Builder setNegativeButton(int negativeTextId, DialogInterface.OnClickListener listener) {
			this.negativeText = (String) context.getText(negativeTextId);
			this.negativeListener = listener;
			return this;
		}
	}
}
