/*
 * Shows the user's favorites in a pull-to-refresh list that loads in pages. Each load runs in a
 * LoadTask, which asks DoubiApi.getFavoriteList for ten items at a computed offset in the
 * background. By LoadType, the task then replaces or extends the single Result list that the
 * adapter displays, and the empty-state view, a lazily added footer and the hasMore/loadingMore
 * flags follow each outcome. Tapping a row opens the details screen. onActivityResult then patches
 * that same row's vote and comment counters in place, without reloading.
 */
package com.veltavo.lol.doubi.module.homepage.collect;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidplus.os.PriorityAsyncTask;
import com.androidplus.util.LayoutUtil;
import com.veltavo.lol.doubi.R;
import com.veltavo.lol.doubi.common.AppConfig;
import com.veltavo.lol.doubi.common.net.NetErrorToaster;
import com.veltavo.lol.doubi.common.net.Result;
import com.veltavo.lol.doubi.common.ui.PageStateManager;
import com.veltavo.lol.doubi.common.ui.RefreshHeaderFactory;
import com.veltavo.lol.doubi.common.ui.RefreshListView;
import com.veltavo.lol.doubi.module.data.DataManager;
import com.veltavo.lol.doubi.module.data.DataManagerFactory;
import com.veltavo.lol.doubi.module.details.ui.DoubiDetailsActivity;
import com.veltavo.lol.doubi.module.homepage.api.DoubiApi;
import com.veltavo.lol.doubi.module.homepage.bean.LastestFragmentModel;
import com.veltavo.lol.doubi.module.homepage.bean.RecordModel;
import com.veltavo.lol.doubi.module.homepage.ui.LastestListAdapter;
import com.veltavo.lol.doubi.util.DisplayOptions;
import com.veltavo.lol.doubi.util.PageTracker;
import com.veltavo.lol.doubi.util.image.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class CollectActivity extends Activity {

    private TextView returnButton;
    private RefreshListView listView;

    private LastestListAdapter adapter;
    private PageStateManager emptyView;
    private TextView footerView;
    /**
     * Set by onScroll when the last item is visible, and read only when scrolling goes idle, to
     * decide whether to fetch the next page.
     */
    private boolean scrolledToBottom;
    /**
     * Keeps a second GET_MORE from starting while one is in flight: set right after the task is
     * started and cleared at the end of handleLoadMore.
     */
    private boolean loadingMore = false;
    /**
     * True only after the latest page returned ten or more items, ten being the page size asked of
     * the server.
     */
    private boolean hasMore = false;
    private TextView titleView;
    /**
     * The one accumulating list behind the adapter, only ever cleared or appended to. Its
     * downOffset holds the offset returned with the last page, which GET_MORE builds the next
     * request from.
     */
    private Result<ArrayList<LastestFragmentModel>> result = new Result<ArrayList<LastestFragmentModel>>(new ArrayList<LastestFragmentModel>());
    private ImageLoader imageLoader;
    private DataManager dataManager;
    /**
     * Row view last tapped, kept so onActivityResult can update its counters.
     */
    private View clickedItemView;
    /**
     * Static, so one list is shared by every instance of this class, and getRecords hands out that
     * same list rather than a copy.
     */
    private static List<RecordModel> records = new ArrayList<RecordModel>();
    public static Intent createIntent(Context context) {
        return new Intent(context, CollectActivity.class);// 进入收藏
    }

    public static List<RecordModel> getRecords() {
        return records;
    }

    /**
     * The numeric code is what onPostExecute switches on: 0 for the initial load, 1 for
     * pull-to-refresh and 2 for the next page.
     */
    enum LoadType {
        FIRST_GET(0),
        FRESH_FIRST_PAGE(1),
        GET_MORE(2);

        private int code;

        private LoadType(int code) {
            this.code = code;
        }
    }

    /**
     * Each call starts an independent task; only the GET_MORE path is guarded against overlap, by
     * loadingMore.
     */
    private void loadData(LoadType loadType) {
        (new LoadTask(this, loadType)).execute();
    }

    private void bindViews() {
        listView = (RefreshListView) findViewById(R.id.collectListView);
        titleView = (TextView) findViewById(R.id.top_title);
        returnButton = (TextView) findViewById(R.id.top_return);
        returnButton.setVisibility(View.VISIBLE);
        titleView.setText("我的收藏");
    }

    private void initImageLoader() {
        imageLoader = AppConfig.getImageLoader();
    }

    private void initDataManager() {
        dataManager = DataManagerFactory.getDataManager();
    }

    private void initEmptyView() {
        // Tapping the retry state repeats the initial load, which shows the loading state again.
        emptyView = new PageStateManager(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadData(LoadType.FIRST_GET);
            }
        }, "您还没有收藏信息哦~");
        // Needs listView, so bindViews must run first.
        emptyView.attachTo(LayoutInflater.from(this), listView);
    }

    private void bindListeners() {
        returnButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                finish();
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Example: first visible item 5 plus 5 visible items equals 10 in total, so the
                // last row is on screen.
                if (firstVisibleItem + visibleItemCount == totalItemCount) {
                    scrolledToBottom = true;
                } else {
                    scrolledToBottom = false;
                }
            }

            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                // Image loading pauses only during a fling and resumes on idle or touch scroll.
                if (scrollState == SCROLL_STATE_FLING) {
                    imageLoader.setPauseWork(true);// 当屏幕滚动状态为滚动时锁定
                } else {
                    imageLoader.setPauseWork(false);// 解锁
                }
                //滚动到底部时加载更多
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && scrolledToBottom && hasMore &&
                        !loadingMore) {
                    loadData(LoadType.GET_MORE);
                    // Blocks further GET_MORE requests until handleLoadMore clears it.
                    loadingMore = true;
                    if (footerView != null) {
                        footerView.setText(R.string.obtaining);
                    }
                }
            }
        });
        listView.setHeader(RefreshHeaderFactory.createHeader(), new RefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadData(LoadType.FRESH_FIRST_PAGE);
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ArrayList<LastestFragmentModel> resultList = result.getResult();
                if (resultList != null) {
                    // The list position is shifted down by one before indexing the loaded items,
                    // so position 1 opens the first item.
                    LastestFragmentModel model = resultList.get(position - 1);
                    if (model != null) {
                        Intent i = DoubiDetailsActivity.createIntent(CollectActivity.this, model, "CollectActivity",
                                false);
                        // Stored before launching, so the result callback knows which row to
                        // redraw.
                        CollectActivity.this.setView(view);
                        i.putExtra("isLastest",100);
                        // Request code 50 is the one onActivityResult checks for.
                        CollectActivity.this.startActivityForResult(i, 50);
                    }
                }
            }
        });
    }

    /**
     * Empties the shared list, restarts the offset at "0", drops the footer and discards the
     * adapter, so the next updateAdapter builds and sets a fresh one over the same list.
     */
    private void resetPaging() {
        result.getResult().clear();
        result.setDownOffset("0");
        hideFooter();
        adapter = null;
    }

    private void showFooter() {
        // Created once and added as a non-selectable footer. hideFooter nulls it, so a later call
        // builds a new one showing the default "more" text again.
        if (footerView == null) {
            footerView = new TextView(this);
            footerView.setText(R.string.obtain_more);
            footerView.setGravity(Gravity.CENTER);
            footerView.setPadding(0, LayoutUtil.GetPixelByDIP(CollectActivity.this, 10), 0, LayoutUtil.GetPixelByDIP
                    (CollectActivity.this, 20));
            listView.addFooterView(footerView, null, false);
        }
    }

    /**
     * 隐藏"更多"
     */
    private void hideFooter() {
        if (footerView != null) {
            listView.removeFooterView(footerView);
            footerView = null;
        }
    }

    /**
     * 更新列表
     */
    private void updateAdapter() {
        // The adapter wraps result's list directly, so later additions to that list show up after
        // notifyDataSetChanged without a new adapter.
        if (adapter == null) {
            adapter = new LastestListAdapter(this, imageLoader, dataManager, emptyView, result.getResult(), DisplayOptions.create
                    (this), "CollectActivity", true,false);
            listView.setAdapter(adapter);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Runs one load of the favorites list. doInBackground only makes the request; all list, footer
     * and flag updates happen in the handlers called from onPostExecute.
     */
    private class LoadTask extends PriorityAsyncTask<Void, Void, Result<ArrayList<LastestFragmentModel>>> {
        private LoadType loadType;
        private Context context;

        public LoadTask(Context context, LoadType loadType) {
            this.loadType = loadType;
            this.context = context;
        }

        @Override
        protected void onPreExecute(Void... params) {
            super.onPreExecute(params);
            // Only the initial load shows the full-page loading state; refresh relies on the list
            // header and load-more on the footer text.
            if (loadType == LoadType.FIRST_GET) {
                emptyView.showLoading(false);
            }
        }

        @Override
        protected Result<ArrayList<LastestFragmentModel>> doInBackground(Void... params) {
            DoubiApi doubiApi = new DoubiApi(context);
            String downOffset = "0";
            // FIRST_GET and FRESH_FIRST_PAGE always request offset "0"; GET_MORE asks for the
            // stored offset plus one, so a stored "3" gives "4".
            if (loadType == LoadType.GET_MORE) {
                downOffset = String.valueOf(Integer.valueOf(CollectActivity.this.result.getDownOffset()).intValue() + 1);
            }
            // Asks for pages of ten, which is why every handler treats ten or more items as a sign
            // that more pages exist.
            return doubiApi.getFavoriteList(downOffset,
                    "10", AppConfig.uid
                    , AppConfig.token);//请求收藏列表
        }

        @Override
        protected void onPostExecute(Result<ArrayList<LastestFragmentModel>> result) {
            super.onPostExecute(result);
            switch (loadType.code) {
                case 0:
                    handleFirstGet(result);
                    break;
                case 1:
                    handleRefresh(result);
                    break;
                case 2:
                    handleLoadMore(result);
                    break;
            }
        }

        private void handleFirstGet(Result<ArrayList<LastestFragmentModel>> result) {
            // A valid response always clears the list first; an empty or null page then shows the
            // retry state instead of the list. An invalid response shows error tips for its error
            // code.
            if (result.isHasReturnValidCode()) {
                CollectActivity.this.result.getResult().clear();
                if (result.getResult() != null && result.getResult().size() > 0) {
                    CollectActivity.this.result.getResult().addAll(result.getResult());
                    CollectActivity.this.result.setDownOffset(result.getDownOffset());
                    // Example: 10 items show the footer and enable load-more; 7 items hide it and
                    // disable load-more.
                    if (CollectActivity.this.result.getResult().size() >= 10) {
                        showFooter();
                        hasMore = true;
                    } else {
                        hideFooter();
                        hasMore = false;
                    }
                    updateAdapter();
                    emptyView.showContent();
                } else {
                    emptyView.showDefaultRetry();
                }
            } else {
                emptyView.showErrorTips(context, result.getErrorCode());
            }
        }

        /**
         * 处理刷新
         */
        private void handleRefresh(Result<ArrayList<LastestFragmentModel>> result) {
            if (result.isHasReturnValidCode()) {
                // An empty refresh keeps the items already shown; only a non-empty page replaces
                // them.
                if (result.getResult() != null && result.getResult().size() > 0) {
                    resetPaging();
                    CollectActivity.this.result.getResult().addAll(result.getResult()); // 收藏数据
                    CollectActivity.this.result.setDownOffset(result.getDownOffset());
                    if (result.getResult().size() >= 10) {
                        showFooter();
                        hasMore = true;
                    } else {
                        hideFooter();
                        hasMore = false;
                    }
                    updateAdapter();
                }
            } else {
                // Error code -1 is the only refresh failure that shows a network toast; other
                // failures change nothing visible here.
                if (result.getErrorCode() == -1) {
                    NetErrorToaster.showNetError(context);
                }
            }
            // Runs on every outcome, so the pull-to-refresh header is dismissed whether the
            // refresh succeeded or failed.
            listView.finishLoading();
        }

        /**
         * 处理加载更多
         *
         * @param result
         */
        private void handleLoadMore(Result<ArrayList<LastestFragmentModel>> result) {
            if (result.isHasReturnValidCode()) {
                // On a valid response, a null page appends nothing, keeps the old offset and then
                // counts as the last page.
                if (result.getResult() != null) {
                    CollectActivity.this.result.getResult().addAll(result.getResult()); // 加载更多信息
                    CollectActivity.this.result.setDownOffset(result.getDownOffset());
                }
                if (result.getResult() != null && result.getResult().size() >= 10) {
                    showFooter();
                    hasMore = true;
                } else {
                    hideFooter();
                    hasMore = false;
                }
                updateAdapter();
            } else {
                // After a failure the footer stays, only its text changes and hasMore is left as
                // it was. Scrolling to the bottom again therefore retries the same offset.
                if (result.getErrorCode() == -1) {
                    if (footerView != null) {
                        footerView.setText(R.string.obtain_fail_checknetwork);
                    }
                    NetErrorToaster.showNetError(context);
                } else if (result.getErrorCode() == 1) {
                    if (footerView != null) {
                        footerView.setText(R.string.obtain_fail_tryagain);
                    }
                } else {
                    if (footerView != null) {
                        footerView.setText(R.string.obtain_fail_tryagain);
                    }
                }
            }
            // Cleared on every outcome, so the next idle scroll at the bottom can load again.
            if (loadingMore) {
                loadingMore = false;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Index 1 or 2 selects which counter of the clicked row to update. Any other value leaves
        // votedLayout null and skips the counter block.
        if (data == null) {
            return;
        }
        // A -1 default means the extra was absent; for tucao that leaves the comment count
        // untouched.
        int index = data.getIntExtra("index", -1);      //某个条目的索引
        int tucaoNum = data.getIntExtra("tucao", -1);   //吐槽值
        int voteCount = 0;
        RelativeLayout votedLayout = null, otherLayout = null;                    //段子布局
        TextView tvNum = null;                            //段子布局中的顶、踩值
        TextView tvText = null;                                //段子布局中的顶、踩文字
        //点击项
        if (requestCode == 50 && resultCode == 1000) {
            TextView tucaoBtn = (TextView) clickedItemView.findViewById(R.id.tucaoNum);             //段子布局中的吐槽值
            if (index == 1) {
                votedLayout = (RelativeLayout)clickedItemView.findViewById(R.id.doubiContent1);
                otherLayout = (RelativeLayout) clickedItemView.findViewById(R.id.doubiContent2);
                tvText = (TextView) clickedItemView.findViewById(R.id.lastest_lu);
                tvNum = (TextView) clickedItemView.findViewById(R.id.dingNum);
            } else if (index == 2) {
                votedLayout = (RelativeLayout)clickedItemView.findViewById(R.id.doubiContent2);
                otherLayout = (RelativeLayout) clickedItemView.findViewById(R.id.doubiContent1);
                tvText = (TextView) clickedItemView.findViewById(R.id.lastest_cai);
                tvNum = (TextView) clickedItemView.findViewById(R.id.caiNum);
            }
            if (votedLayout != null && tvText != null && tvNum != null) {
                votedLayout.setBackgroundResource(R.drawable.normal_back);
                // Both halves get the plain background; after that, only the voted side's text
                // colour, icon and count are changed.
                otherLayout.setBackgroundResource(R.drawable.normal_back);
                tvText.setTextColor(getResources().getColor(R.color.comment_color));
                Drawable drawable = null;
                if (index == 1) {
                    drawable = getResources().getDrawable(R.drawable.head_new);
                } else if (index == 2) {
                    drawable = getResources().getDrawable(R.drawable.head1_new);
                }
                if (drawable != null) {
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                            drawable.getMinimumHeight());
                    tvText.setCompoundDrawables(drawable, null, null, null);
                }
                // Splitting on runs of non-digits turns "(12)" into ["", "12"], so the count is
                // the second element. It is incremented and written back, giving "(13)".
                String[] nums =
                        tvNum.getText().toString().split("\\D+");
                if (nums != null && nums.length > 1) {
                    voteCount = Integer.valueOf(nums[1]);
                    voteCount++;
                    tvNum.setText("("
                            + voteCount + ")");
                    tvNum.setTextColor(getResources().getColor(R.color.number_color));
                }
            }
            //吐槽值发生改变
            if (tucaoNum != -1) {
                tucaoBtn.setText("("
                        + tucaoNum + ")");
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView for the window feature to take effect.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_collect); //收藏页布局
        // The image loader and data manager are set up before any load, since updateAdapter passes
        // both into the adapter. bindViews runs before initEmptyView and bindListeners, which use
        // the views it finds.
        initImageLoader();
        initDataManager();
        bindViews();
        initEmptyView();
        bindListeners();
        loadData(LoadType.FIRST_GET);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with onPageStart in onResume under the same page name.
        PageTracker.onPageEnd(this, "CollectActivity");
    }

    @Override
    protected void onResume() {
        super.onResume();
        PageTracker.onPageStart(this, "CollectActivity");

    }

    /**
     * Called from the item click handler just before the details screen is started.
     */
    public void setView(View view) {
        clickedItemView = view;
    }
}
