/*
 * Shows a topic's comment thread. Pages of up to 10 posts are fetched in the background, only
 * top-level posts (parent_id "0") are kept, and they are displayed through DoubiDetailsAdapter
 * with a pull-to-refresh header and a load-more footer. A new comment, or a reply to the target
 * CommentAdapter chose, goes out in PostReplyTask, and the first page is reloaded after a
 * successful post. Much of the state is static and shared with CommentAdapter and createIntent:
 * the topic, source tag, reply target, thread key, input manager and commentEnabled. Back and the
 * back button leave through finishWithResult, which returns voteIndex and tucaoCount under a
 * result code picked from the "isLastest" extra.
 */
package com.veltavo.lol.doubi.module.details.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.androidplus.os.PriorityAsyncTask;
import com.androidplus.util.LayoutUtil;
import com.veltavo.lol.doubi.R;
import com.veltavo.lol.doubi.common.AppConfig;
import com.veltavo.lol.doubi.common.ViewMapping;
import com.veltavo.lol.doubi.common.net.NetErrorToaster;
import com.veltavo.lol.doubi.common.ui.PageStateManager;
import com.veltavo.lol.doubi.common.ui.RefreshHeaderFactory;
import com.veltavo.lol.doubi.common.ui.RefreshListView;
import com.veltavo.lol.doubi.module.data.DataManager;
import com.veltavo.lol.doubi.module.data.DataManagerFactory;
import com.veltavo.lol.doubi.module.details.api.ReplyPoster;
import com.veltavo.lol.doubi.module.details.api.ThreadPostsApi;
import com.veltavo.lol.doubi.module.details.bean.DuoshuoParentPosts;
import com.veltavo.lol.doubi.module.details.bean.DuoshuoReplyResult;
import com.veltavo.lol.doubi.module.details.bean.DuoshuoResult;
import com.veltavo.lol.doubi.module.homepage.bean.LastestFragmentModel;
import com.veltavo.lol.doubi.module.homepage.bean.TucaoModel;
import com.veltavo.lol.doubi.module.homepage.ui.BitmapFrameAnimator;
import com.veltavo.lol.doubi.module.homepage.ui.LastestListAdapter;
import com.veltavo.lol.doubi.util.DisplayOptions;
import com.veltavo.lol.doubi.util.PageTracker;
import com.veltavo.lol.doubi.util.ViewInjector;
import com.veltavo.lol.doubi.util.image.ImageLoader;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

@ViewMapping(R.layout.doubi_detail_main)
public class DoubiDetailsActivity extends Activity implements View.OnClickListener {
    /**
     * Sent back as the "index" extra in finishWithResult; createIntent clears it for each item.
     */
    public static int voteIndex = -1;
    /**
     * Static, set by createIntent and passed to the list adapter.
     */
    private static String sourceTag;
    private static boolean fromList;
    /**
     * replyPostId and replyThreadId are set by CommentAdapter when a reply row is tapped. They are
     * cleared only after a successful post, so every post until then goes out as a reply to that
     * target.
     */
    public static String replyPostId;
    /**
     * Set on each send tap just before PostReplyTask starts.
     */
    public static String threadKey;
    public static String replyThreadId;
    /**
     * Assigned in onCreate and used by both this activity and CommentAdapter to show and hide the
     * keyboard.
     */
    public static InputMethodManager inputMethodManager;
    /**
     * Static, so it survives between instances; onCreate falls back to the intent extra only while
     * it is null.
     */
    private static LastestFragmentModel topicModel;
    private static boolean flag = false;
    /**
     * Set false by the global layout listener once the keyboard seems open, and true by
     * dispatchTouchEvent on a touch-down that clears focus.
     */
    public static boolean commentEnabled = true;
    @ViewMapping(R.id.go_back)
    private Button goBackButton;
    @ViewMapping(R.id.Container)
    private RelativeLayout containerLayout;
    @ViewMapping(R.id.detailsListView)
    private RefreshListView detailsListView;
    @ViewMapping(R.id.addComment)
    private EditText addCommentEdit;
    @ViewMapping(R.id.doubi_ensure)
    private Button ensureButton;
    private PageStateManager emptyView;
    private ImageLoader imageLoader;
    private DataManager dataManager;
    private TextView footerView;
    /**
     * Updated on every onScroll; a load-more starts only when scrolling goes idle while this is
     * true.
     */
    private boolean atBottom;
    private BitmapFrameAnimator frameAnimator;
    private DoubiDetailsAdapter adapter;
    /**
     * Written on the background thread in LoadCommentsTask.doInBackground and read by the result
     * handlers after onPostExecute.
     */
    private DuoshuoResult lastResult;
    /**
     * The code is what onPostExecute switches on: 0 for the first load, 1 for pull-to-refresh, 2
     * for the next page.
     */
    enum LoadMode {
        FIRST_GET(0), FRESH_FIRST_PAGE(1), GET_MORE(2);
        private int code;
        LoadMode(int code) {
            this.code = code;
        }
    }
    private boolean hasMore = false;
    /**
     * Set as soon as a GET_MORE task starts and cleared when its result is handled, so repeated
     * idle events at the bottom do not start a second page fetch.
     */
    private boolean loadingMore = false;
    /**
     * Comment count from the fetched thread; stays -1 until a fetch returns a thread, and -1 never
     * counts as larger than the topic's count in finishWithResult.
     */
    public int tucaoCount = -1;
    // the current page of posts loaded
    private int currentPage = 1;
    // total number of pages reported by the server, -1 while unknown
    private int totalPages = -1;
    private List<DuoshuoParentPosts> parentPosts = new ArrayList<DuoshuoParentPosts>();
    /**
     * Set after a successful post so the FIRST_GET reload it triggers skips the loading view,
     * which PostReplyTask has already shown.
     */
    private boolean justPosted = false;
    /**
     * The values go into static fields; the intent carries only the topic, which onCreate takes
     * back when the process was recreated. Call this right before starting the activity, because
     * a later call replaces the topic for any instance that reads it afterwards.
     */
    public static Intent createIntent(Context context, LastestFragmentModel topic, String sourceTag, boolean from) {
        Intent intent = new Intent(context, DoubiDetailsActivity.class);
        intent.putExtra("topic", topic);
        topicModel = topic;
        voteIndex = -1;
        DoubiDetailsActivity.sourceTag = sourceTag;
        fromList = from;
        return intent;
    }

    /**
     * Tapping the empty or retry view repeats the first load.
     */
    private void initEmptyView(Bundle savedInstanceState) {
        emptyView = new PageStateManager(new View.OnClickListener() {
            public void onClick(View view) {
                loadComments(LoadMode.FIRST_GET);
            }
        }, "没有评论哦");
        emptyView.attachTo(LayoutInflater.from(this), detailsListView);
    }

    /**
     * Each call starts a new task.
     */
    private void loadComments(LoadMode mode) {
        new LoadCommentsTask(this, mode).execute();
    }

    private class LoadCommentsTask extends PriorityAsyncTask<Void, Void, List<DuoshuoParentPosts>> {
        private Context context;
        private LoadMode mode;
        public LoadCommentsTask(Context ctx, LoadMode mode) {
            this.mode = mode;
            context = ctx;
        }

        /**
         * Acts only on a valid result with at least one post; otherwise the current view is left
         * as onPostExecute set it. resetList also drops the adapter, so refreshAdapter builds a
         * new one with the thread's current comment count.
         */
        private void handleFirstPage(List<DuoshuoParentPosts> posts) {
            if (lastResult.isHasReturnValidCodeDuoshuo() && posts != null && posts.size() > 0) {
                resetList();
                parentPosts.addAll(posts);
                totalPages = lastResult.getDuoshuoCursor().getPages();
                // a full page of 10 parent posts means more may follow
                if (parentPosts.size() >= 10) {
                    showFooter();
                    hasMore = true;
                } else {
                    hideFooter();
                    hasMore = false;
                }
                refreshAdapter();
                emptyView.showContent();
            }

        }

        /**
         * Like the first load, but an empty valid result keeps the old list. An error code of -1
         * shows the network toast, and finishLoading always runs so the pull header closes.
         */
        private void handleRefresh(List<DuoshuoParentPosts> posts) {

            if (lastResult.isHasReturnValidCodeDuoshuo()) {
                if (posts != null && posts.size() > 0) {
                    resetList();
                    parentPosts.addAll(posts);
                    totalPages = lastResult.getDuoshuoCursor().getPages();
                    if (parentPosts.size() >= 10) {
                        showFooter();
                        hasMore = true;
                    } else {
                        hideFooter();
                        hasMore = false;
                    }
                    refreshAdapter();
                }
            }else if (lastResult.getErrorCode() == -1){
                NetErrorToaster.showNetError(DoubiDetailsActivity.this);
            }
            detailsListView.finishLoading();

        }

        /**
         * Appends the next page. The footer stays only if this batch alone had 10 or more posts,
         * so a batch of 7 removes it. On failure the footer text changes but hasMore keeps its
         * value, so the next idle stop at the bottom tries again.
         */
        private void handleMore(List<DuoshuoParentPosts> posts) {
            if (lastResult.isHasReturnValidCodeDuoshuo()) {
                if (posts != null && posts.size() > 0) {
                    parentPosts.addAll(posts);
                    totalPages = lastResult.getDuoshuoCursor().getPages();
                }
                if (posts != null && posts.size() >= 10) {
                    showFooter();
                    hasMore = true;
                } else {
                    hideFooter();
                    hasMore = false;
                }

                refreshAdapter();
            }else if (lastResult.getErrorCode() == -1){
                if (footerView != null) {
                    footerView.setText(R.string.obtain_fail_checknetwork);
                }
                NetErrorToaster.showNetError(DoubiDetailsActivity.this);
            }else if (lastResult.getErrorCode() == 1){
                if (footerView != null) {
                    footerView.setText(R.string.obtain_fail_tryagain);
                }
            }
            else{
                if (footerView != null){
                    footerView.setText(R.string.obtain_fail_tryagain);
                }
            }
            // Cleared whatever the outcome, which lets the scroll listener start another page
            // fetch.
            if (loadingMore){
                loadingMore = false;
            }
        }

        @Override
        protected void onPostExecute(List<DuoshuoParentPosts> posts) {
            super.onPostExecute(posts);
            // An empty or null result also shows the content view; the mode handlers still run so
            // the header and footer finish.
            if (posts == null || posts.size() == 0) {
                emptyView.showContent();
            }
            switch(mode.code){
                case 0:
                    handleFirstPage(posts);
                    break;
                case 1:
                    handleRefresh(posts);
                    break;
                case 2:
                    handleMore(posts);
                    break;
                default:
                    break;
            }

        }

        @Override
        protected void onPreExecute(Void... params) {
            super.onPreExecute(params);
            // Only a first load that is not the reload after a post shows the loading view;
            // justPosted is consumed by whichever task starts next.
            if (mode == LoadMode.FIRST_GET && !justPosted){
                emptyView.showLoading(false);
            }
            justPosted = false;
        }

        @Override
        protected List<DuoshuoParentPosts> doInBackground(Void... params) {
            ThreadPostsApi api = new ThreadPostsApi(context);
            String p = "1";
            if (mode == LoadMode.GET_MORE) {
                if (totalPages != -1) {
                    if(currentPage > totalPages) {
                        p = String.valueOf(currentPage);
                    } else {
                        currentPage++;
                        p = String.valueOf(currentPage);
                    }
                } else {
                    p = String.valueOf(currentPage);
                }
            }
            // The page size of 10 sent here is the same count the handlers compare against to
            // decide whether more pages may exist.
            lastResult = api.fetchPosts(topicModel.getId().toString(),p,String.valueOf(10));
            if (lastResult != null && lastResult.getDuoshuoThread() != null) {
                tucaoCount = lastResult.getDuoshuoThread().getComments();
            }
            Map<String, DuoshuoParentPosts> posts = lastResult.getDuoshuoParentPosts();
            List<DuoshuoParentPosts> data = new ArrayList<DuoshuoParentPosts>();
            if (posts != null) {
                Iterator iter = posts.keySet().iterator();
                while (iter.hasNext()) {
                    String key = (String) iter.next();
                    DuoshuoParentPosts val = posts.get(key);
                    // Keeps only top-level posts; the resulting order is the map's iteration
                    // order.
                    if (val.getParent_id() != null && val.getParent_id().equals("0")) {
                        data.add(val);
                    }
                }
            }
            return data;
        }
    }

    private boolean isNotEmpty(String str) {
        return str != null && !str.equals("");
    }

    private void initDataManager() {
        dataManager = DataManagerFactory.getDataManager();
    }

    /**
     * Read from the "isLastest" extra, -1 when absent; finishWithResult maps it to a result code.
     */
    private int isLatest = -1;

    private void readIntentExtras() {
        isLatest = getIntent().getIntExtra("isLastest", -1);
    }

    private void setupListeners() {
        detailsListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // totalItemCount includes the header and footer, so this is true only when the
                // last of those is visible.
                if(firstVisibleItem + visibleItemCount == totalItemCount) {
                    atBottom = true;
                } else {
                    atBottom = false;
                }
            }

            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Image loading pauses during a fling and resumes on any other scroll state.
                if (scrollState == SCROLL_STATE_FLING) {
                    imageLoader.setPauseOnFling(true);
                } else {
                    imageLoader.setPauseOnFling(false);
                }
                if (scrollState == SCROLL_STATE_IDLE && atBottom) {
                    if (hasMore && !loadingMore) {
                        loadComments(LoadMode.GET_MORE);
                        loadingMore = true;
                        if(footerView != null) footerView.setText(R.string.obtaining);
                    }
                }
            }
        });

        detailsListView.setHeader(RefreshHeaderFactory.createHeader(), new RefreshListView.OnRefreshListener() { //在这里设置下拉刷新
            public void onRefresh() {
                loadComments(LoadMode.FRESH_FIRST_PAGE);
            }
        });
        detailsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            }
        });
    }

    /**
     * Builds and adds the footer only once; while it exists, later calls leave its current text as
     * it is. It is added as non-selectable.
     */
    private void showFooter() {


        if (footerView == null) {
            footerView = new TextView(this);
            footerView.setText(R.string.obtain_more);
            footerView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
            footerView.setPadding(0, LayoutUtil.GetPixelByDIP(this,10), 0, LayoutUtil.GetPixelByDIP(this, 20));
            detailsListView.addFooterView(footerView, null, false);
        }
    }

    /**
     * Nulling the reference makes the next showFooter build a fresh footer with the default text.
     */
    private void hideFooter() {
        if (footerView != null) {
            detailsListView.removeFooterView(footerView);
            footerView = null;
        }

    }

    /**
     * Dropping the adapter makes the next refreshAdapter create a new one and set it on the list.
     */
    private void resetList() {
        parentPosts.clear();
        currentPage = 1;
        hideFooter();
        adapter = null;
    }

    private void initImageLoader() {
        imageLoader = AppConfig.getImageLoader();
    }

    /**
     * The adapter is built only when none exists, taking the thread's comment count from
     * lastResult, or 0 before any result, and is then set on the list; every call ends with
     * notifyDataSetChanged.
     */
    private void refreshAdapter() {
        if (adapter == null) {
            if(lastResult != null && lastResult.getDuoshuoThread() != null) {
                adapter = new DoubiDetailsAdapter(this, imageLoader, dataManager, emptyView, topicModel, parentPosts,
                        DisplayOptions.getOptions(this), sourceTag, false, lastResult.getDuoshuoThread().getComments(), fromList);
            } else {
                adapter = new DoubiDetailsAdapter(this, imageLoader, dataManager, emptyView, topicModel, parentPosts,
                        DisplayOptions.getOptions(this), sourceTag, false,0, fromList);
            }
            detailsListView.setAdapter(adapter);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * A fetched comment count larger than the topic's stored count is recorded in
     * LastestListAdapter's shared list, so a topic stored with 5 and fetched with 6 adds a
     * TucaoModel of 6. isLatest 1, 0, -1 and 100 give result codes 20, 30, 50 and 1000; any other
     * value finishes without setting a result.
     */
    private void finishWithResult() {
        Intent intent = new Intent();
        intent.putExtra("index", voteIndex);
        intent.putExtra("tucao", tucaoCount);
        int comment = topicModel.getComments() != null ? topicModel.getComments().intValue() : 0;

        if (tucaoCount > comment) {
            TucaoModel tu = new TucaoModel();
            tu.setId(topicModel.getId());
            tu.setTucaoNumber(tucaoCount);
            LastestListAdapter.getTucaoModels().add(tu);
        }

        if (isLatest == 1) {
            setResult(20, intent);
        } else if(isLatest == 0) {
            setResult(30, intent);
        } else if (isLatest == -1) {
            setResult(50, intent);
        } else if (isLatest == 100) {
            setResult(1000, intent);
        }
        finish();
    }

    /**
     * Treats the difference between the root view's height and the container's height as the space
     * the keyboard takes. More than 100 pixels counts as open and disables reply-target taps; this
     * listener never sets the flag back to true.
     */
    public void setupKeyboardListener(){
        //增加布局大小发生改变的监听器
        containerLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                //regionHeight为软键盘显示时的屏幕空余区域的高度
                int regionHeight = containerLayout.getRootView().getHeight() - containerLayout.getHeight();
                if (regionHeight > 100) {
                    commentEnabled = false;
                }
            }
        });
    }

    /**
     * Captured on the send tap, read by PostReplyTask in the background, and put back in the box
     * if the post fails.
     */
    private String commentText;
    public EditText getCommentInput() {
        return addCommentEdit;
    }
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        //获得当前获得焦点的View，一般情况下就是EditText（特殊情况就是轨迹求或者实体案件输入）
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // Runs on every touch-down while some view has focus. It clears the input's focus and
            // hint, which removes any reply label, hides the keyboard and re-enables reply taps;
            // the reply ids are left as they are, and the event still goes on to normal dispatch.
            if (getCurrentFocus() != null
                    && getCurrentFocus().getWindowToken() != null) {
                addCommentEdit.clearFocus();
                addCommentEdit.setHint("");
                inputMethodManager.hideSoftInputFromWindow(
                        getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
                commentEnabled = true;
            }
        }
        return super.dispatchTouchEvent(event);
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.go_back:
                finishWithResult();
                break;
            case R.id.doubi_ensure:
                commentText = addCommentEdit.getText().toString();
                // threadKey is static and read by PostReplyTask in the background.
                threadKey = topicModel.getId().toString();
                // Empty text sends nothing, though threadKey has already been updated.
                if (isNotEmpty(commentText)) {
                    new PostReplyTask(this).execute();
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // hide system title bar
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The @ViewMapping fields are assigned only here, so nothing may touch them before this call.
        ViewInjector.inject(this, this);
        // A topic already held in the static field takes priority over the intent extra.
        if (topicModel == null) {
            topicModel = (LastestFragmentModel) getIntent().getSerializableExtra("topic");
        }
        initImageLoader();
        initDataManager();
        initEmptyView(savedInstanceState);
        // Must be set before any row can be tapped, because CommentAdapter uses it without
        // checking for null.
        inputMethodManager = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
        setupListeners();
        readIntentExtras();
        setupKeyboardListener();
        // The load runs asynchronously. refreshAdapter right after it builds an adapter over the
        // still-empty list with a count of 0, because lastResult is not set yet. handleFirstPage
        // later replaces that adapter with one built from the fetched result.
        loadComments(LoadMode.FIRST_GET);
        refreshAdapter();
        goBackButton.setOnClickListener(this);
        ensureButton.setOnClickListener(this);
    }

    private class PostReplyTask extends PriorityAsyncTask<Void, Void, DuoshuoReplyResult> {
        private Context context;
        public PostReplyTask(Context ctx) {
            context = ctx;
        }

        @Override
        protected void onPostExecute(DuoshuoReplyResult replyResult) {
            super.onPostExecute(replyResult);
            // A null result or any code other than OK counts as a failure; the API's own message
            // is preferred over the generic network toast.
            if (replyResult == null || replyResult.getCode() != DuoshuoReplyResult.OK) {
                // A failed post puts the text back in the box and says why.
                emptyView.showContent();
                addCommentEdit.setText(commentText);
                if (replyResult != null && replyResult.getErrorMessage() != null) {
                    Toast.makeText(context, replyResult.getErrorMessage(), Toast.LENGTH_SHORT).show();
                } else {
                    NetErrorToaster.showNetError(context);
                }
            }else{
                // On success, justPosted keeps the reload from showing the loading view, and
                // clearing the reply ids makes the next post top-level.
                justPosted = true;
                loadComments(LoadMode.FIRST_GET);
                emptyView.showContent();
                replyPostId = null;
                replyThreadId = null;
            }

        }

        @Override
        protected void onPreExecute(Void... params) {
            super.onPreExecute(params);
            // The box is emptied and the keyboard hidden before the request; the text survives in
            // commentText.
            emptyView.showLoading(false);
            addCommentEdit.setFocusableInTouchMode(true);
            addCommentEdit.setText("");
            addCommentEdit.clearFocus();
            inputMethodManager.hideSoftInputFromWindow(addCommentEdit.getWindowToken(), 0);
        }

        @Override
        protected DuoshuoReplyResult doInBackground(Void... params) {
            ReplyPoster poster = new ReplyPoster(context);
            // Posts go out under the signed-in uid/token, else under a fixed author name. Null
            // reply ids send a top-level comment.
            return poster.postReply("匿名", commentText, replyPostId, threadKey, replyThreadId, AppConfig.uid, AppConfig.token);
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(frameAnimator != null) frameAnimator.release();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is routed through finishWithResult so the caller receives the result extras; every
        // other key returns false.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                finishWithResult();
                return true;
            default:
                return false;
        }
    }
    @Override
    protected void onPause() {
        super.onPause();
        // Image loading is paused while the activity is not in the foreground and resumed in
        // onResume, alongside the page tracking calls.
        imageLoader.setPaused(true);
        PageTracker.onPageEnd(this, "DoubiDetailsActivity");
    }
    @Override
    protected void onResume() {
        super.onResume();
        imageLoader.setPaused(false);
        PageTracker.onPageStart(this, "DoubiDetailsActivity");
    }
}
