/*
 * Shows a bottom-sheet screen for one item that shares it to Sina Weibo through UMeng, to WeChat
 * through WeixinShareHelper or to QQ through the Tencent SDK, and adds or removes the item as a
 * favorite. getStartIntent packs the model and an optional title; onCreate then calls initParams
 * to copy title, body, first picture and page URL into fields, and checks the local
 * CollectDatabase to show whether the logged-in user has already collected the item. Every button
 * click sets isNeedToClose, so the activity finishes when it resumes after an external share app
 * returns. The two favorite tasks call DoubiApi off the main thread, then update the database, the
 * collect views and AppConfig.collectCount before closing.
 */
package com.veltavo.lol.doubi.module.setting;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.androidplus.net.NetworkUtil;
import com.androidplus.os.PriorityAsyncTask;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.veltavo.lol.doubi.R;
import com.veltavo.lol.doubi.common.AppConfig;
import com.veltavo.lol.doubi.common.net.Result;
import com.veltavo.lol.doubi.module.homepage.api.DoubiApi;
import com.veltavo.lol.doubi.module.homepage.bean.LastestFragmentModel;
import com.veltavo.lol.doubi.module.homepage.collect.CollectDatabase;
import com.veltavo.lol.doubi.thirdPartyUtil.tencent.WeixinShareHelper;
import com.veltavo.lol.doubi.util.PageTracker;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.RequestType;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.UMImage;

/**
 * 分享列表的popuwindow
 */
public class ShareListActivity extends FragmentActivity implements View.OnClickListener {

    private static final String KEY_IMAGE_URL_STRING = "doubi.lol.share_imageUrl";
    private static final String KEY_DIGEST_STRING = "doubi.lol.share_digest";
    private static final String KEY_TITLE_STRING = "doubi.lol.share_title";
    private static final String KEY_TARGET_URL = "doubi.lol.share_target_url";

    /**
     * 新浪微薄分享内容最大长度
     */
    private static final int WEIBO_DEFAULT_MAX_LENTH = 120;

    // 腾讯
    private Tencent mTencent;
    private static final String APP_ID_FOR_QQ = "YOUR_QQ_APP_ID";
    private final String SCOPE = "";
    /**
     * SharedPreferences keys for the QQ openId, access token and expiry; getQQShareParam reads
     * them and saveQQShareParamToLocal writes them.
     */
    private static final String KEY_OPENID_STRING = "key_QQ_openId";
    private static final String KEY_ACCESSTOKEN_STRING = "key_qq_accessToken";
    private static final String KEY_EXPIRENIN_STRING = "key_QQ_expiresIn";
    /**
     * Holds one set of QQ login values as stored in the activity's preferences; expiresIn is 0
     * when nothing has been saved.
     */
    private static class QQShareParam {
        public String openId;
        public String accessToken;
        public long expiresIn;

        public QQShareParam(String openId, String accessToken, long expiresIn) {
            this.openId = openId;
            this.accessToken = accessToken;
            this.expiresIn = expiresIn;
        }
    }

    /**
     * Collect icon and label; onCreate and both favorite tasks switch them between the collected
     * (orange) and not-collected (black) look.
     */
    private ImageView collectImg;
    private TextView collectText;

    private String title;
    private String digest;
    // 图片Url
    private String imageUrl;
    // 目标网址
    private String targetUrl;
    /**
     * Set on any click so that onResume finishes the activity when the user comes back from a
     * share target app instead of leaving the sheet open.
     */
    private boolean isNeedToClose = false;

    /**
     * Required: initParams and onCreate dereference it, which is why getStartIntent rejects a null
     * model.
     */
    private LastestFragmentModel model;// 需要传的Object
    /**
     * Local favorite row for this item, loaded in onCreate only when logged in; its userId decides
     * whether a collect click adds or removes.
     */
    private LastestFragmentModel dbModel;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Passes the result to the Tencent SDK so its listener callbacks fire; mTencent exists
        // only after the QQ share path has run once.
        if (mTencent != null) {
            mTencent.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onClick(View v) {
        isNeedToClose = true;

        switch (v.getId()) {
            case R.id.sinaWeiboShareBtn:
                // 新浪微博
                toUMShare(R.id.sinaWeiboShareBtn);
                break;

            case R.id.weixinShareFriendBtn:
                // 微信朋友圈
                toWeixinShare(true);
                break;
            case R.id.qqShareBtn:
                // qq
                toQQShare();
                break;
            case R.id.weixinShareBtn:
                // 微信好友
                toWeixinShare(false);
                break;
            case R.id.collect:
                // Both uid and token must be non-empty, as every favorite API call sends both.
                if (!(isset(AppConfig.uid) && isset(AppConfig.token))) {
                    Toast.makeText(this, "请先登陆再收藏", Toast.LENGTH_SHORT).show();
                } else {
                    if (model != null) {
                        // The row counts as collected only if it belongs to the current uid, so a
                        // row saved under another account leads to an add; the numeric id is
                        // turned into a string with + "".
                        if (dbModel != null && AppConfig.uid.equals(dbModel.getUserId())) {
                            new CancelCollectTask(this).execute(model.getId() + "");
                        } else {
                            new AddCollectTask(this).execute(model.getId() + "");
                        }
                    }
                }
                break;
            case R.id.cancel:
                finishActivty();
                break;
            default:
                break;
        }
    }

    /**
     * True only for a non-null, non-empty string; a string of spaces still counts as set.
     */
    private boolean isset(String string) {
        return null != string && !string.equals("");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_share_list);
        // Makes the dialog-styled window span the full width while its height wraps the buttons.
        getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // Must run before the database lookup below, which reads model.
        initParams();
        findViewById(R.id.sinaWeiboShareBtn).setOnClickListener(this);
        findViewById(R.id.weixinShareFriendBtn).setOnClickListener(this);
        findViewById(R.id.qqShareBtn).setOnClickListener(this);
        findViewById(R.id.weixinShareBtn).setOnClickListener(this);
        findViewById(R.id.collect).setOnClickListener(this);
        findViewById(R.id.cancel).setOnClickListener(this);

        collectImg = (ImageView) findViewById(R.id.collectImg);
        collectText = (TextView) findViewById(R.id.collectText);
        // 查询本地数据库是否已收藏

        if (isset(AppConfig.uid) && isset(AppConfig.token)){
            // findById returns null when the item is not stored; the uid comparison makes a row
            // from another account show as not collected.
            dbModel = CollectDatabase.getInstance(this).findById(model.getId() + "");
            if(null != dbModel && null != dbModel.getUserId() && AppConfig.uid.equals(dbModel.getUserId())){
                collectImg.setBackgroundResource(R.drawable.collect_after);
                collectText.setText("已收藏");
                collectText.setTextColor(getResources().getColor(R.color.text_orange));
            }else{
                collectImg.setBackgroundResource(R.drawable.collect_image);
                collectText.setText("收藏");
                collectText.setTextColor(getResources().getColor(R.color.text_black));
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        // Only the back key is consumed and closes the sheet with the slide animation; other keys
        // return false so the system handles them.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            finishActivty();
            handled = true;
        }
        return handled;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with PageTracker.start in onResume so each visible period is tracked.
        PageTracker.stop(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        PageTracker.start(this);
        // Reached when the user returns from a share app after a click.
        if (isNeedToClose) {
            finishActivty();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Any touch no child view consumes, such as a tap outside the buttons, dismisses the
        // sheet.
        finishActivty();
        return true;
    }

    public void setNeedToClose(boolean isNeedToClose) {
        this.isNeedToClose = isNeedToClose;
    }

    public void toWeixinShare(boolean isFriendsCircle) {
        // With no network only a toast is shown, but the sheet still closes below.
        if (!NetworkUtil.getInstance(this).isNetworkOK()) {
            Toast.makeText(this, R.string.noNetSoCheckNet, Toast.LENGTH_SHORT).show();
        } else {
            if (imageUrl != null && imageUrl.toLowerCase().indexOf("doubi") != -1) {
                imageUrl = imageUrl;
            }
            // true shares to the friends circle, false to a single friend, matching the two
            // buttons in onClick.
            WeixinShareHelper.getInstance().shareWebpage(this, targetUrl, title, digest, imageUrl, isFriendsCircle);
        }
        finishActivty();
    }

    private void finishActivty() {
        ShareListActivity.this.finish();
        // Called right after finish so the sheet leaves with these slide animations instead of the
        // default transition.
        overridePendingTransition(R.anim.push_bottom_in, R.anim.push_buttom_out);
    }

    /**
     * getPreferences uses a file private to this activity; missing entries come back as "" and 0.
     */
    private QQShareParam getQQShareParam(){
        SharedPreferences sharedPreferences = this.getPreferences(MODE_PRIVATE);
        return new QQShareParam(sharedPreferences.getString(KEY_OPENID_STRING, ""),
                sharedPreferences.getString(KEY_ACCESSTOKEN_STRING, ""), sharedPreferences.getLong(KEY_EXPIRENIN_STRING, 0l));
    }

    /**
     * A null argument throws; commit writes synchronously and returns whether the write succeeded.
     */
    private boolean saveQQShareParamToLocal(QQShareParam param) {
        if (param == null)
            throw new IllegalArgumentException();
        SharedPreferences.Editor editor = this.getPreferences(MODE_PRIVATE).edit();
        editor.putString(KEY_OPENID_STRING, param.openId);
        editor.putString(KEY_ACCESSTOKEN_STRING, param.accessToken);
        editor.putLong(KEY_EXPIRENIN_STRING, param.expiresIn);
        return editor.commit();
    }

    private void toQQShare() {
        // 第一步，创建Tencent实例
        // 参数1：应用的AppId。
        // 参数2：设置全局的Context。
        if (mTencent == null) {
            // Created once and reused, so onActivityResult can forward to the same instance.
            mTencent = Tencent.createInstance(APP_ID_FOR_QQ, getApplicationContext());
        }

        final FragmentActivity activity = this;

        // Only success is shown to the user; cancel and error are just logged.
        IUiListener qzoneShareListener = new IUiListener() {
            @Override
            public void onCancel() {
                Log.d("share", "onCancel()");
            }

            @Override
            public void onComplete(Object response) {
                Toast.makeText(activity, R.string.shareSuccess, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(UiError uiError) {
                Log.d("share", "onError() uiError=" + uiError.toString());
            }
        };

        // Share fields come from initParams; title may be null when the caller gave none.
        final Bundle params = new Bundle();
        params.putString("title", title);
        params.putString("targetUrl", targetUrl);
        params.putString("summary", digest);
        params.putString("imageUrl", imageUrl);

        mTencent.a(this, params, qzoneShareListener);

        finishActivty();
    }

    /**
     * Builds title + filtered digest + two spaces and appends the URL within 120 characters.
     * Example: title "Hi", digest "<p>Body</p>", a 30-character URL: the text is "HiBody  " (8
     * chars) and maxLength is 120 − 30 = 90, so the result is "HiBody  " plus the URL. A
     * 100-character text gives its first 90 characters + "..." + URL, 123 in all. A null digest
     * adds a single space.
     */
    private String getWeiboShareContent() {
        StringBuilder shareCOntentBuilder = new StringBuilder("");
        shareCOntentBuilder.append((title == null ? "" : title)).append((digest == null ? " " : splitAndFilterString(digest) + "  "));
        String shareContent = "";
        int maxLength = WEIBO_DEFAULT_MAX_LENTH;
        Log.d("shareContent", "WEIBO_Default_max_length=" + WEIBO_DEFAULT_MAX_LENTH);
        if (targetUrl != null) {
            // Clamped at 0 so a URL of 120 characters or more leaves no room for text, giving
            // "..." + URL when there is text.
            maxLength = Math.max(0, maxLength - targetUrl.length());
            Log.d("shareContent", "maxLength=" + maxLength + "/  shareCOntentBuilder.length()=" + shareCOntentBuilder.length());
            if (shareCOntentBuilder.length() > maxLength) {
                shareContent = shareCOntentBuilder.substring(0, maxLength) + "..." + targetUrl;
            } else {
                shareContent = shareCOntentBuilder.append(targetUrl).toString();
            }
        } else {
            if (shareCOntentBuilder.length() > maxLength) {
                shareContent = shareCOntentBuilder.substring(0, maxLength);
            } else {
                shareContent = shareCOntentBuilder.toString();
            }
        }
        return shareContent;
    }

    /**
     * Every id, including unknown ones, maps to SINA.
     */
    private SHARE_MEDIA getShareMEDIAByBtnId(int id) {
        SHARE_MEDIA share_MEDIA;
        switch (id) {
            case R.id.sinaWeiboShareBtn:
                share_MEDIA = SHARE_MEDIA.SINA;
                break;
            default:
                share_MEDIA = SHARE_MEDIA.SINA;
                break;
        }
        return share_MEDIA;
    }

    /**
     * The "share" extra must hold the model put there by getStartIntent; title may be absent and
     * stays null.
     */
    private void initParams() {
        Intent intent = getIntent();
        model = (LastestFragmentModel) intent.getSerializableExtra("share");
        title = intent.getStringExtra(KEY_TITLE_STRING);
        digest = model.getBody();
        imageUrl = model.getFirstpic();
        targetUrl = model.getPageurl();
    }

    /**
     * Gets the UMeng service keyed by targetUrl, sets the trimmed text and, when imageUrl is
     * non-null, the image, then shares directly; the listener closes the sheet on both
     * authorization callbacks.
     */
    private void toUMShare(int id) {
        SHARE_MEDIA share_MEDIA = getShareMEDIAByBtnId(id);
        UMSocialService umSocialService = UMServiceFactory.getUMSocialService(targetUrl, RequestType.SOCIAL);

        SocializeListeners.DirectShareListener directShareListener = new SocializeListeners.DirectShareListener() {

            @Override
            public void onAuthenticated(SHARE_MEDIA platform) {
                // 授权回调
                finishActivty();
            }

            @Override
            public void onOauthComplete(String uid, SHARE_MEDIA platform) {
                // 授权结果
                if (!TextUtils.isEmpty(uid))
                    Toast.makeText(ShareListActivity.this, R.string.authorizeSuccess, Toast.LENGTH_SHORT).show();
                else
                    Toast.makeText(ShareListActivity.this, R.string.authorizeFailed, Toast.LENGTH_LONG).show();
                finishActivty();
            }
        };

        umSocialService.getConfig().setDefaultShareLocation(false);
        umSocialService.setShareContent(getWeiboShareContent());
        if (imageUrl != null) {
            UMImage umImage = new UMImage(this, imageUrl);
            umSocialService.setShareMedia(umImage);
        }

        umSocialService.directShare(this, share_MEDIA, directShareListener);

    }

    /* STATIC */

    public static Intent getStartIntent(Context context, LastestFragmentModel model, String title) {
        // The model is required because initParams dereferences it; a null title just leaves the
        // extra out.
        if (context == null || model == null)
            throw new IllegalArgumentException("启动的参数 context和targetUrl 不能为空！");

        Intent intent = new Intent(context, ShareListActivity.class);
        intent.putExtra("share", model);
        if (title != null)
            intent.putExtra(KEY_TITLE_STRING, title);

        return intent;
    }

    /**
     * Removes HTML entities of 1 to 10 letters, then tags, then any leftover ( / > ) < characters.
     * Example: "a&nbsp;<b>x</b> (y)" becomes "a<b>x</b> (y)", then "ax (y)", then "ax y". Null or
     * blank input returns "".
     */
    public static String splitAndFilterString(String input) {
        if (input == null || input.trim().equals("")) {
            return "";
        }
        // 去掉所有html元素,
        String str = input.replaceAll("\\&[a-zA-Z]{1,10};", "").replaceAll("<[^>]*>", "").replaceAll("[(/>)<]", "");
        return str;
    }

    /**
     * Adds the item, whose id is args[0], as a favorite for the logged-in user on the server, then
     * mirrors the change locally on the main thread.
     */
    private class AddCollectTask extends PriorityAsyncTask<String, Void, Result<String>> {

        private Context context;

        public AddCollectTask(Context context){
            super();
            this.context = context;
        }

        @Override
        protected void onPreExecute(String... args) {
            super.onPreExecute(args);
        }

        @Override
        protected Result<String> doInBackground(String... args) {
            DoubiApi api = new DoubiApi(context);
            Result<String> result = api.addFavorite(args[0], AppConfig.uid, AppConfig.token);
            return result;
        }

        @Override
        protected void onPostExecute(Result<String> result) {
            super.onPostExecute(result);

            if(null != result){
                // A valid code stores the row and closes the sheet; an invalid one shows the
                // server message and keeps the sheet open; a null result shows a generic failure
                // toast.
                if(result.isHasReturnValidCode()){

                    // 保存model到数据库
                    model.setUserId(AppConfig.uid);

                    CollectDatabase.getInstance(ShareListActivity.this).insert(model);
                    Toast.makeText(context, "收藏成功", Toast.LENGTH_SHORT).show();
                    collectImg.setBackgroundResource(R.drawable.collect_after);
                    collectText.setText("已收藏");
                    collectText.setTextColor(getResources().getColor(R.color.text_orange));
                    // Shared counter kept in step with the row just inserted.
                    AppConfig.collectCount++;

                    finishActivty();
                } else {
                    Toast.makeText(context, result.getMsg(), Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(context, "收藏失败", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Removes the favorite on the server and, on success, deletes the local row and updates the
     * collect views.
     */
    private class CancelCollectTask extends PriorityAsyncTask<String, Void, Result<String>> {

        private Context context;

        public CancelCollectTask(Context context){
            super();
            this.context = context;
        }

        @Override
        protected void onPreExecute(String... args) {
            super.onPreExecute(args);
        }

        @Override
        protected Result<String> doInBackground(String... args) {
            DoubiApi api = new DoubiApi(context);
            Result<String> result = api.removeFavorite(args[0], AppConfig.uid, AppConfig.token);
            return result;
        }

        @Override
        protected void onPostExecute(Result<String> result) {
            super.onPostExecute(result);

            if(null != result){
                if(result.isHasReturnValidCode()){
                    // Deletes using the model passed in the intent, not dbModel.
                    CollectDatabase.getInstance(ShareListActivity.this).delete(model);
                    Toast.makeText(context, "取消收藏成功", Toast.LENGTH_SHORT).show();

                    collectImg.setBackgroundResource(R.drawable.collect_image);
                    collectText.setText("收藏");
                    collectText.setTextColor(getResources().getColor(R.color.text_black));

                    // Decremented to match the removed row, mirroring the increment in
                    // AddCollectTask.
                    AppConfig.collectCount -- ;

                    finishActivty();
                } else {
                    Toast.makeText(context, result.getMsg(), Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(context, "取消收藏失败", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
