/*
 * Shows the hot list. A PriorityAsyncTask fetches pages of 10 items from DoubiApi and puts them in
 * a RefreshListView that has a pull-to-refresh header and a "more" footer. One Result field holds
 * the accumulated list and the offset of the next page. Each of the three load modes (first load,
 * pull refresh, load more) has its own handler, which updates that list, the footer, hasMore and
 * the adapter. A scroll that comes to rest at the bottom fetches the next page only when hasMore
 * is set and no fetch is in flight; flinging pauses image loading.
 */
package com.veltavo.lol.doubi.module.homepage.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidplus.os.PriorityAsyncTask;
import com.androidplus.util.LayoutUtil;
import com.veltavo.lol.doubi.R;
import com.veltavo.lol.doubi.common.AppConfig;
import com.veltavo.lol.doubi.common.ViewMapping;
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
import com.veltavo.lol.doubi.util.DisplayOptions;
import com.veltavo.lol.doubi.util.PageTracker;
import com.veltavo.lol.doubi.util.ViewInjector;
import com.veltavo.lol.doubi.util.image.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class HotFragment extends BaseFragment {

    @ViewMapping(id = R.id.hotListView)
    private RefreshListView listView;
    @ViewMapping(id = R.id.hotlistContainer)
    private LinearLayout listContainer;
    private PageStateManager emptyView;
    /**
     * Set by onScroll when the last row, which may be the footer, is visible.
     */
    private boolean atBottom;
    private String type;
    /**
     * The adapter is built on this same list, so changing it and calling notifyDataSetChanged
     * updates the screen; downOffset is where the next page starts.
     */
    private Result<ArrayList<LastestFragmentModel>> result = new Result<ArrayList<LastestFragmentModel>>(
            new ArrayList<LastestFragmentModel>());
    /**
     * Blocks a second GET_MORE until handleMoreResult clears it.
     */
    private boolean loadingMore = false;
    /**
     * True only when the last page returned at least 10 items.
     */
    private boolean hasMore = false;
    /**
     * Null whenever no footer is attached; addFooter creates it and removeFooter drops it.
     */
    private TextView footerView;
    private ImageLoader imageLoadController;
    private String keyword = null;
    /**
     * Set by a successful refresh, handed to the adapter only when a new one is built, and cleared
     * after each update.
     */
    private boolean needsRefresh = false;
    private LastestListAdapter adapter;
    /**
     * Static, so it is shared by every instance and outlives any one fragment.
     */
    private static List<RecordModel> records = new ArrayList<RecordModel>();
    private DataManager dataManager;

    private void loadData(LoadMode mode) {
        // Each call starts a new task; earlier tasks are not cancelled.
        new HotLoadTask(getActivity(), mode).execute();
    }

    public static List<RecordModel> getRecords() {
        return records;
    }

    private void readArguments() {
        Bundle arg = getArguments();
        // The type comes from newInstance and is sent as the last API argument.
        type = arg.getString("type");
    }

    public static HotFragment newInstance(String type) {
        HotFragment f = new HotFragment();

        Bundle args = new Bundle();
        args.putString("type", type);

        f.setArguments(args);
        return f;
    }

    private void initImageLoader() {
        imageLoadController = AppConfig.getImageLoader();
    }

    private void initDataManager() {
        dataManager = DataManagerFactory.getDataManager();
    }

    private void initEmptyView() {

        emptyView = new PageStateManager(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A retry tap on the empty view reloads from the first page with the full loading
                // state.
                loadData(LoadMode.FIRST_GET);
            }
        }, "没有热门话题哦~");

        emptyView.attachTo(LayoutInflater.from(getActivity()), listView);
    }

    private void initListeners() {
        listContainer.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                // E.g. first visible 12, visible 8, total 20 means the bottom is reached; the
                // totals include header and footer rows.
                if (firstVisibleItem + visibleItemCount == totalItemCount) {
                    atBottom = true;
                } else {
                    atBottom = false;
                }

            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

                // Image work pauses only while flinging and resumes on touch scrolling or idle.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
                    imageLoadController.setPauseWork(true);
                } else {
                    imageLoadController.setPauseWork(false);
                }

                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                        && atBottom && hasMore == true && loadingMore == false) {
                    loadData(LoadMode.GET_MORE);
                    loadingMore = true;
                    if (footerView != null) {
                        footerView.setText(R.string.obtaining);
                    }
                }

            }

        });

        listView.setHeader(RefreshHeaderFactory.createHeader(),
                new RefreshListView.OnRefreshListener() {

                    @Override
                    public void onRefresh() {
                        // Pull refresh reloads the first page; handleRefreshResult ends the header
                        // animation.
                        loadData(LoadMode.FRESH_FIRST_PAGE);
                    }

                });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View convertView, int position, long id)
            {
                ArrayList<LastestFragmentModel> list = result.getResult();

                if (list != null) {
                    // The first list row is the refresh header
                    LastestFragmentModel item = list.get(position -1);
                    if (item != null) {
                        Intent in = DoubiDetailsActivity.createIntent(
                                getActivity(), item, "HotFragment", false);
                        MainTabActivity.setView(convertView);
                        in.putExtra("isLastest", 0); // 0 hot
                        getActivity().startActivityForResult(in, 2);
                    }
                }
            }
        });
    }

    private void addFooter() {
        if (footerView == null) {
            footerView = new TextView(getActivity());
            footerView.setGravity(Gravity.CENTER);
            footerView.setPadding(0, LayoutUtil.GetPixelByDIP(getActivity(), 10), 0,
                    LayoutUtil.GetPixelByDIP(getActivity(), 20));
            // The footer carries no data and cannot be selected, so taps on it do nothing.
            listView.addFooterView(footerView, null, false);
        }
        // Whatever it said while loading or after a failure, a footer that stays offers more.
        footerView.setText(R.string.obtain_more);
    }

    private void removeFooter() {
        if (footerView != null) {
            listView.removeFooterView(footerView);
            footerView = null;
        }
    }

    /**
     * The code selects the handler in onPostExecute: 0 first load, 1 refresh, 2 more.
     */
    enum LoadMode {

        FIRST_GET(0), FRESH_FIRST_PAGE(1), GET_MORE(2);

        private LoadMode(int c) {
            code = c;
        }

        private int code;
    }

    /**
     * Builds the adapter only when none exists, e.g. right after resetList, binding it to the
     * shared list and the current needsRefresh; later calls only notify.
     */
    private void updateAdapter() {
        if (adapter == null) {
            adapter = new LastestListAdapter(getActivity(), imageLoadController,
                    dataManager, emptyView, result.getResult(), DisplayOptions
                    .create(getActivity()), "HotFragment", needsRefresh, false);
            listView.setAdapter(adapter);
        }
        adapter.notifyDataSetChanged();
        needsRefresh = false;
    }

    /**
     * Clearing the adapter here makes the next updateAdapter build and set a new one.
     */
    private void resetList() {
        result.getResult().clear();
        result.setDownOffset("0");
        removeFooter();
        adapter = null;
    }

    /**
     * Load articles
     */
    private class HotLoadTask extends PriorityAsyncTask<Void, Object, Result<ArrayList<LastestFragmentModel>>> {

        private LoadMode mode;
        private Context context;

        public HotLoadTask(Context context, LoadMode mode) {
            this.mode = mode;
            this.context = context;
        }

        @Override
        protected void onPreExecute(Void... params) {
            super.onPreExecute(params);
            // Only the first load shows the full-page loading state; refresh uses the header and
            // more uses the footer.
            if (mode == LoadMode.FIRST_GET) {
                emptyView.showLoading(false);
            }
        }

        @Override
        protected void onPostExecute(Result<ArrayList<LastestFragmentModel>> result) {
            super.onPostExecute(result);
            switch (mode.code) {
                case 0:
                    handleFirstResult(result);
                    break;
                case 1:
                    handleRefreshResult(result);
                    break;
                case 2:
                    handleMoreResult(result);
                    break;
                default:
                    break;
            }
        }

        @Override
        protected Result<ArrayList<LastestFragmentModel>> doInBackground(
                Void... params) {

            DoubiApi api = new DoubiApi(context);

            // First and refresh loads start at 0; GET_MORE uses the stored offset, parsed and
            // printed back as an integer, e.g. "20" stays "20". Pages are requested 10 at a time.
            String downOffset = "0";
            if (mode == LoadMode.GET_MORE) {
                downOffset = String.valueOf(Integer.valueOf(result.getDownOffset()));
            }

            Result<ArrayList<LastestFragmentModel>> requestResult = null;
            requestResult = api.getLatestList(keyword,
                    downOffset, String.valueOf(10), "lol",
                    type);
            return requestResult;
        }

        /**
         * On a valid code this replaces the whole list. A non-empty page shows the content, with a
         * footer if it had at least 10 items (10 gives a footer, 7 none). An empty page shows the
         * retry view. An invalid code shows error tips for its error code.
         */
        private void handleFirstResult(
                Result<ArrayList<LastestFragmentModel>> result) {
            if (result.isHasReturnValidCode()) {
                HotFragment.this.result.getResult().clear();

                if (result.getResult() != null && result.getResult().size() > 0) {

                    HotFragment.this.result.getResult().addAll(
                            result.getResult());
                    HotFragment.this.result.setDownOffset(result.getDownOffset());

                    // After the clear above, the accumulated size equals the size of this page.
                    if (HotFragment.this.result.getResult().size() >= 10) {
                        addFooter();
                        hasMore = true;
                    } else {
                        removeFooter();
                        hasMore = false;
                    }

                    updateAdapter();

                    emptyView.showContent();
                } else {
                    // the emptied list, its footer and paging are brought in line before the retry view
                    removeFooter();
                    hasMore = false;
                    updateAdapter();
                    emptyView.showDefaultRetry();

                }
            } else {
                emptyView.showErrorTips(context, result.getErrorCode());
            }

        }

        /**
         * Keeps the old list when a refresh returns nothing, and resets and refills it only for a
         * non-empty page. Error code -1 shows the network toast and other failures are silent. The
         * header is finished in every case.
         */
        private void handleRefreshResult(
                Result<ArrayList<LastestFragmentModel>> result) {
            if (result.isHasReturnValidCode()) {
                if (result.getResult() != null && result.getResult().size() > 0) {
                    resetList();
                    needsRefresh = true;
                    HotFragment.this.result.getResult().addAll(
                            result.getResult());
                    HotFragment.this.result.setDownOffset(result.getDownOffset());

                    if (result.getResult().size() >= 10) {
                        addFooter();
                        hasMore = true;
                    } else {
                        removeFooter();
                        hasMore = false;
                    }

                    updateAdapter();

                }

            } else if (result.getErrorCode() == -1) {
                NetErrorToaster.showNetError(context);

            }
            listView.finishLoading();
        }

        /**
         * Appends the page and keeps the footer only if this page had at least 10 items; e.g. 4
         * items remove it and set hasMore false, which stops further bottom loads. On failure the
         * footer text asks the user to check the network (code -1, with a toast) or to try again.
         */
        private void handleMoreResult(
                Result<ArrayList<LastestFragmentModel>> result) {
            if (result.isHasReturnValidCode()) {
                if (result.getResult() != null) {

                    HotFragment.this.result.getResult().addAll(
                            result.getResult());
                    HotFragment.this.result.setDownOffset(result.getDownOffset());
                }

                if (result.getResult() != null
                        && result.getResult().size() >= 10) {
                    addFooter();
                    hasMore = true;
                } else {
                    removeFooter();
                    hasMore = false;
                }

                updateAdapter();

            } else if (result.getErrorCode() == -1) {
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

            // Clearing this in every outcome lets the next idle scroll at the bottom try again.
            if (loadingMore) {
                loadingMore = false;
            }

        }
    }

    public RefreshListView getListView() {
        return listView;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated with a null root, so the layout's own root params are not applied against a
        // parent.
        View view = inflater.inflate(R.layout.fragment_hot_list, null);
        ViewInjector.inject(this, view);

        readArguments();
        initImageLoader();
        initDataManager();
        initEmptyView();
        initListeners();

        loadData(LoadMode.FIRST_GET);

        // Gives the list an adapter on the empty shared list before the first load returns.
        updateAdapter();

        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        PageTracker.onPageEnd("HotFragment");
    }

    @Override
    public void onResume() {
        super.onResume();
        // JokeFragment sets this flag before opening the new-article screen, so the return
        // triggers a fresh first load; it is then cleared.
        if (MainTabActivity.active) {
            loadData(LoadMode.FIRST_GET);
        }
        MainTabActivity.active = false;
        PageTracker.onPageStart("HotFragment");
    }
}
