/*
 * Shows the list of tags and opens a tag's page when one is tapped. onCreateView binds the views,
 * attaches the empty-state manager, installs the scroll, refresh and click listeners, and then
 * starts a FIRST_GET load. Each LabelLoadTask calls DoubiApi.getTags in the background, and
 * onPostExecute dispatches on the task's LoadType. A first load replaces the list and switches the
 * empty state; a pull-to-refresh replaces the list only when data arrives and always ends the
 * header animation. The adapter holds labelResult's own list, so every update mutates that list
 * and then calls notifyDataSetChanged.
 */
package com.veltavo.lol.doubi.module.homepage.label;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.TextView;

import com.androidplus.os.PriorityAsyncTask;
import com.veltavo.lol.doubi.R;
import com.veltavo.lol.doubi.common.net.NetErrorToaster;
import com.veltavo.lol.doubi.common.net.Result;
import com.veltavo.lol.doubi.common.ui.PageStateManager;
import com.veltavo.lol.doubi.common.ui.RefreshHeaderFactory;
import com.veltavo.lol.doubi.common.ui.RefreshListView;
import com.veltavo.lol.doubi.common.ui.RefreshListView.OnRefreshListener;
import com.veltavo.lol.doubi.module.homepage.api.DoubiApi;
import com.veltavo.lol.doubi.module.homepage.ui.BaseFragment;
import com.veltavo.lol.doubi.module.homepage.ui.DoubiLabelActivity;
import com.veltavo.lol.doubi.module.homepage.ui.MainTabActivity;
import com.veltavo.lol.doubi.util.PageTracker;

import java.util.ArrayList;

/**
 * 标签Fragment
 */
public class LabelFragment extends BaseFragment {

    private Activity activity;
    private RefreshListView listView;
    private LabelAdapter adapter;
    private TextView titleView;
    private PageStateManager emptyView;

    private boolean busy = false;
    private boolean pending = false;
    /**
     * atBottom is recomputed on every onScroll and read when scrolling goes idle.
     */
    private boolean atBottom;

    /**
     * The list starts empty rather than null, so getResult() can be cleared, filled and handed to
     * the adapter without null checks.
     */
    private Result<ArrayList<String>> labelResult = new Result<>(new ArrayList<String>());

    /**
     * The retry button of the empty-state view reruns the first load, which shows the loading
     * state again.
     */
    private void initEmptyView() {
        emptyView = new PageStateManager(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // 重新获取数据
                loadData(LoadType.FIRST_GET);
            }
        }, "没有礼包哦~");
        // The state views are attached to the list view, so content, loading, retry and error
        // states are all switched through emptyView.
        emptyView.attachTo(LayoutInflater.from(getActivity()), listView);
    }

    private void bindViews(View root) {
        listView = ((RefreshListView) root.findViewById(R.id.signListView));
        titleView = (TextView) root.findViewById(R.id.top_title);
        titleView.setText("标签");
    }

    private void loadData(LoadType loadType) {
        new LabelLoadTask(getActivity(), loadType).execute();
    }

    private void initListeners() {

        listView.setOnScrollListener(new OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
                    if (atBottom) {

                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The last row is in view when the first visible row plus the visible count
                // reaches the total; for example, 5 + 10 = 15 rows gives true.
                if (firstVisibleItem + visibleItemCount == totalItemCount) {
                    atBottom = true;
                } else {
                    atBottom = false;
                }
            }
        });

        // Pulling the header down starts a FRESH_FIRST_PAGE load, and handleRefreshResult ends the
        // animation with finishLoading.
        listView.setHeader(RefreshHeaderFactory.createHeader(), new OnRefreshListener() {

            @Override
            public void onRefresh() {
                loadData(LoadType.FRESH_FIRST_PAGE);
            }
        });

        listView.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The code treats position 0 as the refresh header and shifts the rest down by
                // one, so tapping the first label gives position 1 and row 0. The header itself is
                // ignored.
                int row = position - 1;
                if (row >= 0) {
                    String tag = labelResult.getResult().get(row);
                    // Uses the activity field set in onCreateView, so a click before that would
                    // find it null.
                    Intent intent = DoubiLabelActivity.createIntent(activity,tag,false);
                    activity.startActivity(intent);
                }
            }
        });
    }

    /**
     * Besides clearing the list and resetting the offset to "0", this drops the adapter so the
     * next refreshAdapter builds a new one and sets it on the list view.
     */
    private void resetData() {
        labelResult.getResult().clear();
        labelResult.setDownOffset("0");
        adapter = null;
    }

    /**
     * The adapter is created lazily around labelResult's list, so it is built once and then only
     * notified until resetData or onCreateView clears it.
     */
    private void refreshAdapter() {
        if (adapter == null) {
            adapter = new LabelAdapter(getActivity(), labelResult.getResult());
            listView.setAdapter(adapter);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_sign, container, false);
        // The cast throws ClassCastException if the host is not a MainTabActivity; the null and
        // isFinishing check skips setup when the fragment has no live host.
        activity = (MainTabActivity) getActivity();
        if (activity != null && !activity.isFinishing()) {
            bindViews(root);
            // a new list view needs its own adapter
            adapter = null;
            initEmptyView();
            initListeners();

            loadData(LoadType.FIRST_GET);
        }
        return root;
    }

    /**
     * Runs one tag fetch: prepare runs before the background work, fetch runs off the main thread,
     * and handleResult runs after on the main thread. Its loadType decides which handler updates
     * the UI.
     */
    private class LabelLoadTask extends PriorityAsyncTask<Void, Void, Result<ArrayList<String>>> {
        private LoadType loadType;
        private Context context;

        public LabelLoadTask(Context context, LoadType type) {
            loadType = type;
            this.context = context;
        }

        /**
         * A valid response always clears the list first. If it is non-empty, the list, the offset,
         * the adapter and the content view are updated. If it is empty, the retry page is shown.
         * An invalid response shows error tips built from the error code.
         */
        private void handleFirstResult(Result<ArrayList<String>> result) {
            if (result.isHasReturnValidCode()) {
                labelResult.getResult().clear();
                if (result.getResult() != null && result.getResult().size() > 0) {
                    labelResult.getResult().addAll(result.getResult());
                    labelResult.setDownOffset(result.getDownOffset());
                    refreshAdapter();
                    emptyView.showContent();
                } else {
                    emptyView.showDefaultRetry();
                }
            } else {
                emptyView.showErrorTips(context, result.getErrorCode());
            }
        }

        /**
         * An empty but valid refresh keeps the old list untouched. A failure with error code -1
         * shows the network error toast, and other codes pass silently. finishLoading runs on
         * every path so the header always collapses.
         */
        private void handleRefreshResult(Result<ArrayList<String>> result) {
            if (result.isHasReturnValidCode()) {
                if (result.getResult() != null && result.getResult().size() > 0) {
                    resetData();
                    labelResult.getResult().addAll(result.getResult());
                    labelResult.setDownOffset(result.getDownOffset());
                    refreshAdapter();
                } else {
                    /* 不需要处理 */
                }
            } else {
                if (result.getErrorCode() == -1) {
                    NetErrorToaster.showNetError(context);
                }
            }
            listView.finishLoading();
        }

        protected void handleResult(Result<ArrayList<String>> result) {
            super.onPostExecute(result);
            // Dispatches on the numeric code: FIRST_GET (0) and FRESH_FIRST_PAGE (1) are handled,
            // while GET_MORE (2) falls to default and changes nothing.
            switch (loadType.code) {
            case 0:
                handleFirstResult(result);
                break;
            case 1:
                handleRefreshResult(result);
                break;
            default:
                break;
            }
        }

        protected void prepare(Void... params) {
            super.onPreExecute(params);
            // Only the first load shows the full-page loading state, because a refresh already
            // shows the pull header.
            if (loadType == LoadType.FIRST_GET) {
                emptyView.showLoading(false);
            }
        }

        protected Result<ArrayList<String>> fetch(Void... params) {
            // A new DoubiApi is built for each fetch, using the context passed to the task.
            return new DoubiApi(context).getTags();
        }

        @Override
        protected Result<ArrayList<String>> doInBackground(Void... params) {
            return fetch(params);
        }

        @Override
        protected void onPostExecute(Result<ArrayList<String>> result) {
            handleResult(result);

        }

        @Override
        protected void onPreExecute(Void... params) {
            prepare(params);
        }
    }

    /**
     * Each code must match a case label in handleResult; a new constant without a matching case is
     * silently ignored.
     */
    enum LoadType {
        FIRST_GET(0), FRESH_FIRST_PAGE(1), GET_MORE(2);

        private int code;

        LoadType(int code) {
            this.code = code;
        }
    }
    @Override
    public void onPause() {
        super.onPause();
        // The page name passed here must match the one in onResume so that each start is paired
        // with its end.
        PageTracker.onPageEnd("SignFragment");
    }

    @Override
    public void onResume() {
        super.onResume();
        PageTracker.onPageStart("SignFragment");
    }
}
