/*
 * Full-screen viewer for the image whose path arrives in the "imgPath" extra, shown in a
 * ZoomableImageView. The back button leaves without setting a result. The delete button opens a
 * confirmation dialog whose confirm button finishes with RESULT_OK and a "delete" extra of true,
 * which NewArticleActivity reads for request code 2. Both exits recycle the loaded bitmap.
 */
package com.veltavo.lol.doubi.module.newarticle.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.veltavo.lol.doubi.R;
import com.veltavo.lol.doubi.common.ui.zoomable.ZoomableImageView;
import com.veltavo.lol.doubi.util.BitmapUtils;

public class ShowImgActivity extends Activity implements View.OnClickListener {
	private ZoomableImageView imageView = null;
	private ImageButton backButton = null;
	private ImageButton deleteButton = null;
	private String imgPath;

	private Dialog confirmDialog = null;
	private Bitmap bitmap = null;

	/*
	 * 初始化视图
	 */
	private void initViews() {
		imageView = (ZoomableImageView) this.findViewById(R.id.show_img_view);
		backButton = (ImageButton) this.findViewById(R.id.show_img_btn_back);
		backButton.setOnClickListener(this);

		deleteButton = (ImageButton) this.findViewById(R.id.show_img_btn_delete);
		deleteButton.setOnClickListener(this);		
		// The image is loaded scaled to 480 by 840 rather than at full size, and the bitmap is
		// held in a field so both exit paths can recycle it.
		bitmap = BitmapUtils.loadScaled(imgPath, 480, 840);
		imageView.setImage(bitmap);
		this.initConfirmDialog();
	}

	/*
	 * 确认删除对话框
	 */
	private void initConfirmDialog() {
		confirmDialog = new Dialog(this, R.style.PublishDialog);
		confirmDialog.setContentView(R.layout.common_alert_dialog_msg);
		Button btnCancel = (Button) confirmDialog.findViewById(R.id.common_alert_dialog_btn_canel);
		Button btnConfirm = (Button) confirmDialog.findViewById(R.id.common_alert_dialog_btn_confirm);
		btnCancel.setOnClickListener(this);
		btnConfirm.setOnClickListener(this);
		TextView content = (TextView) confirmDialog.findViewById(R.id.common_alert_dialog_tv_content);
		content.setText("要删除这张照片吗?");
	}
	
	private void deleteImage() {
		if (bitmap != null) {
			bitmap.recycle();
		}
		confirmDialog.dismiss();
		Intent intent = new Intent();
		// This extra is what tells the caller to clear its chosen image; leaving any other way
		// returns no such flag.
		intent.putExtra("delete", true);
		this.setResult(RESULT_OK, intent);
		finish();
	}
	
	@Override
	public void onBackPressed() {
		// The default handling finishes the activity; the recycle and the finish call run after
		// it.
		super.onBackPressed();
		if (bitmap != null) {
			bitmap.recycle();
		}
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.show_img_btn_back:
			onBackPressed();			
			break;
		case R.id.show_img_btn_delete:
			confirmDialog.show();
			break;
		case R.id.common_alert_dialog_btn_canel:
			confirmDialog.dismiss();
			break;
		case R.id.common_alert_dialog_btn_confirm:
			deleteImage();
			break;
		
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_show_img);
		Bundle bundle = this.getIntent().getExtras();
		// imgPath must be set before initViews, which loads the bitmap from it.
		imgPath = bundle.getString("imgPath");
		this.initViews();
	}

}
