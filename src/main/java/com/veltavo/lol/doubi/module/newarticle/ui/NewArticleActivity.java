/*
 * Screen for composing a post from text, optional tags and at most one image, then publishing it
 * as a multipart upload. Images come from the gallery (request code 0) or the camera (1), and
 * ShowImgActivity (2) may hand back a delete flag; onActivityResult routes each of these into
 * imagePath and the thumbnail. publish checks that text or an image is present, shows a progress
 * dialog and runs postArticle in an AsyncTask, which builds the entity with buildRequestEntity and
 * sends it through ArticleHttpClient.post, where "0" means success. The back key and the cancel
 * button both go through confirmExit.
 */
package com.veltavo.lol.doubi.module.newarticle.ui;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.StringBody;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.veltavo.lol.doubi.R;
import com.veltavo.lol.doubi.common.AppConfig;
import com.veltavo.lol.doubi.module.newarticle.api.ArticleHttpClient;
import com.veltavo.lol.doubi.util.BitmapUtils;
import com.veltavo.lol.doubi.util.file.GifReader;
import com.veltavo.lol.doubi.util.PageTracker;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.http.HttpEntity;
import org.apache.http.client.ClientProtocolException;

@SuppressLint("NewApi")
public class NewArticleActivity extends Activity implements View.OnClickListener {


	private Button btnGetImg = null;
	private Dialog getImgDialog = null;
	private Dialog alertDialog = null;

	private EditText tagEdit = null;

	/**
	 * An empty string means no image is chosen; publish, confirmExit and readImageBytes all test
	 * for "".
	 */
	private String imagePath = ""; // 图片路径
	/**
	 * The file the camera app is told to write; it is kept in the saved instance state so it
	 * survives the activity being recreated while the camera is open.
	 */
	private String cameraPath = "";

	private EditText contentEdit = null; // 正文内容	
	private ImageView thumbnail = null; // 缩略图
	/**
	 * Thumbnail shown after picking; it is recycled when the image is deleted or editing ends.
	 */
	private Bitmap bitmap = null;
	private String appDir = "/demoapp";
	private Dialog progressDialog = null;

	/**
	 * 创建Intent
	 */
	public static Intent createIntent(Context context) {
		return new Intent(context, NewArticleActivity.class);
	}

	// 发布文章
	private String postArticle(int fromType) {
		// Runs on the AsyncTask worker thread and converts thrown exceptions into display text, so
		// the caller always gets a string, with "0" meaning success.
		String resultMsg = "";
		try {			
			resultMsg = ArticleHttpClient.post(
					"https://api.site.example/api/index.do?single=doubi", buildRequestEntity(), 1);
		} catch (ClientProtocolException e) {
			resultMsg = "发布出现错误!";
			e.printStackTrace();
		} catch (IOException e) {
			resultMsg = "网络错误，请检查后重试!";
			e.printStackTrace();
		}
		return resultMsg;
	}

	/*
	 * 初始化视图
	 */
	private void initViews() {
		// 第一步:初始化视图，注意初始化放在最前面，在setText之前
		btnGetImg = (Button) this.findViewById(R.id.new_article_btn_get_img);
		btnGetImg.setOnClickListener(this);		
		
		Button btnPublish = (Button) this.findViewById(R.id.new_article_btn_publish);
		btnPublish.setOnClickListener(this);
		
		Button btnCancel = (Button) this.findViewById(R.id.new_article_btn_cancel);
		btnCancel.setOnClickListener(this);
		
		contentEdit = (EditText) this.findViewById(R.id.new_article_et_content);
		thumbnail = (ImageView) this.findViewById(R.id.new_article_iv_thumbnail);
		thumbnail.setOnClickListener(this);
				
		tagEdit = (EditText) this.findViewById(R.id.new_article_et_tag);
		// Limits tags to four: leading spaces are skipped, then spaces and commas are counted, and
		// more than 3 removes the last character. Example: "a b c d" plus a typed space gives "a b
		// c d ", where split drops the trailing empty part, so the count is 3 and the space stays;
		// typing "e" gives 4 separators and the "e" is deleted.
		tagEdit.addTextChangedListener(new TextWatcher() {
					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) { }
					@Override
					public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
					@Override
					public void afterTextChanged(Editable s) {
						String tagContent = s.toString();
						while (tagContent.startsWith(" ")) {
							tagContent = tagContent.substring(1);						
						}											
						int spaceCount = tagContent.split(" ").length - 1;
						int commaCount = tagContent.split(",").length - 1;						
						if ((spaceCount+commaCount) > 3) {
							s.delete(s.length() - 1, s.length());				
						}
					}
				});		
		
		// The dialogs are built once and reused; their buttons are routed to this activity's
		// onClick by view id.
		this.initImageDialog();
		this.initProgressDialog();
		this.initCancelDialog();
	}
	
	/*
	 * 是否为非空字符串 
	 */
	private boolean isNotEmpty(String content) {
		if (content != null && !content.equals("") ) {
			return true;
		} else {
			return false;
		}
	}


	/**
	 * 初始化获取图片对话框
	 */
	private void initImageDialog() {
		getImgDialog = new Dialog(this, R.style.PublishDialog); // 窗口风格		
		getImgDialog.setContentView(R.layout.dialog_get_img);		
		RelativeLayout btnGetImgFromAlbum = (RelativeLayout) getImgDialog.findViewById(R.id.get_img_rl_album);
		RelativeLayout btnGetImgFromCamera = (RelativeLayout) getImgDialog.findViewById(R.id.get_img_rl_camera);
		btnGetImgFromCamera.setOnClickListener(this);
		btnGetImgFromAlbum.setOnClickListener(this);
		getImgDialog.setCanceledOnTouchOutside(true);
	}

	/*
	 * 取消文章编辑对话框
	 */
	private void initCancelDialog() {
		alertDialog = new Dialog(this, R.style.PublishDialog);
		alertDialog.setContentView(R.layout.common_alert_dialog_msg);
		Button btnCancel = (Button) alertDialog.findViewById(R.id.common_alert_dialog_btn_canel);
		Button btnConfirm = (Button) alertDialog.findViewById(R.id.common_alert_dialog_btn_confirm);
		btnCancel.setOnClickListener(this);
		btnConfirm.setOnClickListener(this);
		TextView content = (TextView) alertDialog.findViewById(R.id.common_alert_dialog_tv_content);
		content.setText("是否要放弃编辑?");
	}

	/*
	 * 初始化进度条对话框
	 */
	private void initProgressDialog() {
		progressDialog = new Dialog(this, R.style.PublishDialog);
		progressDialog.setContentView(R.layout.common_progress_dialog);
		TextView content = (TextView) progressDialog.findViewById(R.id.message);
		content.setText("正在发布中......   ");
	}

	/*
	 * 判断是否确定退出发表文章页面
	 */
	private void confirmExit() {
		// Leaves at once when the text is blank after trimming and no image is chosen; otherwise
		// the dialog's confirm button ends editing through onClick.
		if (contentEdit.getText().toString().trim().equals("") && (imagePath.equals("") || imagePath == null) ) {
			finishEditing();
		} else {
			alertDialog.show();
		}
	}

	/*
	 * 点击发布按钮
	 */
	private void publish() {
		// Text made only of whitespace counts as empty here.
		if (contentEdit.getText().toString().trim().equals("")
				&& imagePath.equals("")) {
			Toast.makeText(this, "内容和图片不能同时为空", Toast.LENGTH_SHORT).show();
			return;
		}
		
		// onPreExecute and onPostExecute run on the UI thread and doInBackground on a worker,
		// which keeps the network call off the main thread.
		AsyncTask<Void, Void, String> asyncTask = new AsyncTask<Void, Void, String>() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				progressDialog.show();
			}

			@Override
			protected String doInBackground(Void... params) {			
				return postArticle(1);
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				progressDialog.dismiss();
				// "0" is the success marker from ArticleHttpClient.post; any other string is the
				// server's message or an error text and is shown as it is.
				if (result.equals("0")) {
					Toast.makeText(getApplicationContext(), "发布成功", Toast.LENGTH_SHORT).show();	
					AppConfig.publishCount++;
					finishEditing();
				} else {
					Toast.makeText(getApplicationContext(), result, Toast.LENGTH_SHORT)
							.show();
				}
			}
		};
		asyncTask.execute();
	}

	/*
	 * 把表单的数据构造成HTTP请求实体
	 */
	private HttpEntity buildRequestEntity() {
		// Only body and tags are given an explicit UTF-8 charset; the other text parts use
		// StringBody's default.
		MultipartEntity entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
		String body = contentEdit.getText().toString().trim();
		String tags = tagEdit.getText().toString().trim();
		String source = "10";
		final String channelid = "17";
		try {
			entity.addPart("method", new StringBody("veltavo.doubi.post"));
			entity.addPart("channelid", new StringBody(channelid));
			entity.addPart("source", new StringBody(source));
			entity.addPart("body",  new StringBody(body,  Charset.forName("utf-8")));
				
			entity.addPart("userid", new StringBody(AppConfig.uid));
			entity.addPart("token", new StringBody(AppConfig.token));
			entity.addPart("tags", new StringBody(tags, Charset.forName("utf-8")));
						
			// For "/sdcard/a.png" the extension is "png", giving content type "image/png" and file
			// name "app.png"; a path with no dot yields index -1, so the whole path becomes the
			// extension.
			int index = imagePath.lastIndexOf('.');
			// readImageBytes returns null when no image is chosen, in which case only the text
			// fields are sent.
			if (readImageBytes() != null) {
				String extendName = imagePath.substring(index + 1,	imagePath.length());			
				entity.addPart("upfile0", new ByteArrayBody(readImageBytes(), "image/" + extendName, "app." + extendName));
			}

		} catch (UnsupportedEncodingException e) {
			// On an encoding failure the method returns null in place of the entity.
			entity = null;
			e.printStackTrace();			
		} 						
		return entity;
	}

	/*
	 * 读取所选的图片的字节信息
	 */
	private byte[] readImageBytes() {
		byte[] imageBytes = null;
		if (!imagePath.equals("") && imagePath != null) {
			// 判断是否是GIF
			int index = imagePath.lastIndexOf('.');
			String name = imagePath.substring(index + 1, imagePath.length()); // 获取文件后缀名
			// GIF files are sent byte for byte, while every other format goes through
			// BitmapUtils.compressToBytes.
			if (name.equalsIgnoreCase("gif")) {
				imageBytes = GifReader.readBytes(new File(imagePath));
			} else {
				imageBytes = BitmapUtils.compressToBytes(imagePath, 720, 4500);
			}
		}
		return imageBytes;
	}

	/*
	 * 结束文章编辑
	 */
	private void finishEditing() {
		// onBackPressed is not overridden here, so it runs the default Activity handling; the back
		// key itself never reaches it because onKeyDown consumes it.
		this.onBackPressed();
		if (bitmap != null) {
			bitmap.recycle();
		}
		finish();
	}

	/*
	 * 显示大图
	 */
	private void showImage() {
		Intent intent = new Intent();
		intent.setClass(this, ShowImgActivity.class);
		intent.putExtra("imgPath", this.imagePath);
		// ShowImgActivity reads the "imgPath" extra, and request code 2 is matched in
		// onActivityResult to handle a returned delete flag.
		this.startActivityForResult(intent, 2);
	}


	@SuppressLint("SimpleDateFormat")
	private void takePhoto() {
		// 判断sd卡是否存在
		String storagePath = null;
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			storagePath = Environment.getExternalStorageDirectory().getPath();
		} else {
			// Falls back to the data directory when external storage is not mounted.
			storagePath = Environment.getDataDirectory().getPath();
		}

		String path = storagePath + "/DCIM/Camera";
		File dir = new File(path);
		if (!dir.exists()) {
			// mkdir creates only the last folder level; if it fails a toast is shown, but the
			// camera intent is still sent.
			boolean success = dir.mkdir();
			if (!success) {
				Toast.makeText(this, "创建文件夹失败", Toast.LENGTH_SHORT).show();
			}
		}

		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
		// The file is named from the current time to the second, with a .jpg suffix.
		String filename = sdf.format(new Date(System.currentTimeMillis())) + ".jpg";
		File file = new File(dir, filename);

		Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");

		Uri uri = Uri.fromFile(file); // 拍照输出文件的Uri
		// The path is stored before launching because onActivityResult for code 1 takes the image
		// location from cameraPath, not from the returned intent.
		cameraPath = file.getAbsolutePath(); // 相机拍好的图片保存路径
		intent.putExtra("orientation", 0); // 设置拍摄方向
		intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		startActivityForResult(intent, 1);
	}

	private void pickFromAlbum() {
		Intent intent = new Intent(Intent.ACTION_PICK,
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		startActivityForResult(intent, 0);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Any result other than RESULT_OK is ignored, so the image chosen earlier stays in place.
		if (resultCode == RESULT_OK) {
			if (requestCode == 0) {
				// The gallery returns a content Uri, and its DATA column is queried to get a file
				// path; a null path is stored as "" so the no-image checks still hold.
				Uri imageUri = intent.getData();
				String[] proj = { MediaStore.Images.Media.DATA };
				Cursor cursor = getContentResolver().query(imageUri, proj, null,
						null, null);
				cursor.moveToFirst();

				int idx = cursor.getColumnIndex(proj[0]);
				String path = cursor.getString(idx);
				imagePath = path == null ? "" : path;
				cursor.close();
				// 加载缩略图
				bitmap = BitmapUtils.loadThumbnail(imagePath, 100);
				thumbnail.setImageBitmap(bitmap);
				thumbnail.setVisibility(View.VISIBLE);
				btnGetImg.setVisibility(View.GONE);
			} else if (requestCode == 1) {
				// cameraPath comes from takePhoto, or from onCreate when the activity was
				// recreated while the camera was open.
				imagePath = cameraPath;
				// 加载缩略图
				bitmap = BitmapUtils.loadThumbnail(imagePath, 100);
				thumbnail.setImageBitmap(bitmap);
				thumbnail.setVisibility(View.VISIBLE);
				btnGetImg.setVisibility(View.GONE);
				// 把图片插入到相册
				Intent intents = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
				Uri uri = Uri.fromFile(new File(cameraPath));
				intents.setData(uri);
				sendBroadcast(intents);
			} else if (requestCode == 2) {
				// On delete the activity returns to the no-image state: imagePath cleared,
				// thumbnail hidden, pick button shown.
				boolean isDelete = intent.getBooleanExtra("delete", false);
				if (isDelete) {
					imagePath = "";
					if (bitmap != null) {
						bitmap.recycle();
					}
					thumbnail.setVisibility(View.GONE);
					btnGetImg.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.new_article_btn_cancel:
			confirmExit();
			break;
		case R.id.new_article_btn_publish:
			// Publishing needs both a uid and a token; without them the click does nothing.
			if (isNotEmpty(AppConfig.uid) &&  isNotEmpty(AppConfig.token) ) {
				publish();
			} 
			break;
		case R.id.new_article_iv_thumbnail:
			showImage();
			break;
		case R.id.new_article_btn_get_img:			
			getImgDialog.show();
			break;

		// These ids belong to the buttons in the shared alert dialog layout, which
		// initCancelDialog wired to this listener.
		case R.id.common_alert_dialog_btn_canel:
			alertDialog.dismiss();
			break;
		case R.id.common_alert_dialog_btn_confirm:
			alertDialog.dismiss();
			finishEditing();
			break;
		case R.id.get_img_rl_camera:
			getImgDialog.dismiss();
			takePhoto();
			break;
		case R.id.get_img_rl_album:
			getImgDialog.dismiss();
			pickFromAlbum();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_article);
		initViews();
		if (savedInstanceState != null) {
			// Restored after initViews so a camera result that arrives after recreation still
			// finds its file path.
			cameraPath = savedInstanceState.getString("cameraPath");
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("cameraPath", cameraPath);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			confirmExit();
			// Returning true consumes the back key, so leaving always goes through confirmExit.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Reports pause and resume to PageTracker under a fixed page name.
		PageTracker.onPause(this, "NewArticleActivity");
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		PageTracker.onResume(this, "NewArticleActivity");
	}

}
