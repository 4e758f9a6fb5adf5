/*
 * Paged list of the user's own posts, filtered by a review status taken from the arguments. Each
 * load runs as a PublishLoadTask in one of three modes. The first load has full-page loading,
 * empty and error states; a pull-to-refresh replaces the list; and a load-more fires when
 * scrolling stops at the bottom. All modes share one result object, whose list backs the adapter
 * and whose down offset sets the next page request. A footer row stays while the last page came
 * back full, signalling that more may exist.
 */
package com.veltavo.lol.doubi.module.homepage.my;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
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
import com.androidplus.util.LayoutUtil;
import com.veltavo.lol.doubi.R;
import com.veltavo.lol.doubi.common.AppConfig;
import com.veltavo.lol.doubi.common.net.NetErrorToaster;
import com.veltavo.lol.doubi.common.net.Result;
import com.veltavo.lol.doubi.common.ui.PageStateManager;
import com.veltavo.lol.doubi.common.ui.RefreshHeaderFactory;
import com.veltavo.lol.doubi.common.ui.RefreshListView;
import com.veltavo.lol.doubi.common.ui.RefreshListView.OnRefreshListener;
import com.veltavo.lol.doubi.module.data.DataManager;
import com.veltavo.lol.doubi.module.data.DataManagerFactory;
import com.veltavo.lol.doubi.module.homepage.api.DoubiApi;
import com.veltavo.lol.doubi.module.homepage.bean.PublishModel;
import com.veltavo.lol.doubi.module.homepage.ui.BaseFragment;
import com.veltavo.lol.doubi.util.DisplayOptions;
import com.veltavo.lol.doubi.util.PageTracker;
import com.veltavo.lol.doubi.util.image.ImageLoader;

import java.util.ArrayList;

public class PublishFragment extends BaseFragment {

	private RefreshListView listView;
	private PublishAdapter adapter;
	private PublishActivity activity;

	private TextView footerView;
	private PageStateManager emptyView;
	private ImageLoader imageLoader;
	private boolean atBottom; // 判断滚动时是否到了底部
	private boolean loadingMore = false; // 判断正在加载更多
	private boolean hasMore = false; // 判断是否还有数据
	private String status;

	/**
	 * handleResult switches on these codes, so 0, 1 and 2 must keep meaning first load, refresh
	 * and load-more.
	 */
	enum FetchMode {
		FIRST_GET(0), FRESH_FIRST_PAGE(1), GET_MORE(2);
		private int code;

		private FetchMode(int code) {
			this.code = code;
		}
	}

	private DataManager dataManager;
	/**
	 * Single shared container that is mutated in place and never reassigned. Its list is the
	 * adapter's backing list, and its down offset is the page cursor.
	 */
	private Result<ArrayList<PublishModel>> result = new Result<ArrayList<PublishModel>>(
			new ArrayList<PublishModel>());

	/**
	 * 创建新的实例
	 * 
	 * @param status
	 *            审核状态
	 */
	public static PublishFragment newInstance(String status) {
		// The status travels in the arguments bundle and is read back by readArguments in
		// onCreateView.
		PublishFragment fragment = new PublishFragment();
		Bundle args = new Bundle();
		args.putString("status", status);
		fragment.setArguments(args);
		return fragment;
	}

	private void readArguments() {
		status = getArguments().getString("status");
	}

	private void bindViews(View view) {
		listView = (RefreshListView) view.findViewById(R.id.publishListView);
	}

	private void loadData(FetchMode mode) {
		new PublishLoadTask(this.getActivity(), mode).execute();
	}

	private void initImageLoader() {
		imageLoader = AppConfig.getImageLoader();
	}

	private void initDataManager() {
		dataManager = DataManagerFactory.getDataManager();
	}

	private void initEmptyView() {
		emptyView = new PageStateManager(new OnClickListener() {

			@Override
			public void onClick(View v) {
				loadData(FetchMode.FIRST_GET);
			}
		}, "您还没有发表哦~");
		// Attached over the list view; its retry click reloads as a first load.
		emptyView.attachTo(LayoutInflater.from(this.getActivity()), listView);
	}

	private void initListeners() {
		listView.setOnScrollListener(new OnScrollListener() {

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Example: with 10 rows and rows 3 to 9 on screen, 3 + 7 = 10, so the bottom is
				// reached.
				if (firstVisibleItem + visibleItemCount == totalItemCount) {
					atBottom = true;
				} else {
					atBottom = false;
				}
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Image loading pauses during a fling and resumes in any other scroll state.
				if (scrollState == SCROLL_STATE_FLING) {
					imageLoader.setPauseWork(true);
				} else {
					imageLoader.setPauseWork(false);
				}

				// More is loaded only when scrolling settles at the bottom, the last page was
				// full, and no load-more is already running. loadingMore is set here and cleared
				// in handleMore.
				if (scrollState == SCROLL_STATE_IDLE && atBottom && hasMore
						&& !loadingMore) {
					loadData(FetchMode.GET_MORE);
					loadingMore = true;
					// 设置底部loading view
					if (footerView != null) {
						footerView.setText(R.string.obtaining);
					}
				}
			}
		});
		listView.setHeader(RefreshHeaderFactory.createHeader(),
				new OnRefreshListener() {
					@Override
					public void onRefresh() {
						loadData(FetchMode.FRESH_FIRST_PAGE);
					}
				});
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
			}
		});
	}

	private void showFooter() {
		if (footerView == null) {
			// The footer is built once and reused. hideFooter drops it, so the next showFooter
			// builds a new one.
			footerView = new TextView(this.getActivity());
			footerView.setGravity(Gravity.CENTER_HORIZONTAL
					| Gravity.CENTER_VERTICAL);
			footerView.setPadding(0,
					LayoutUtil.GetPixelByDIP(this.getActivity(), 10), 0,
					LayoutUtil.GetPixelByDIP(this.getActivity(), 20));
			// Added as not selectable, so taps on the footer are not treated as list items.
			listView.addFooterView(footerView, null, false);
		}
		// Whatever it said while loading or after a failure, a footer that stays offers more.
		footerView.setText(R.string.obtain_more);
	}

	private void hideFooter() {
		if (footerView != null) {
			listView.removeFooterView(footerView);
			footerView = null;
		}
	}

	private void refreshAdapter() {
		if (adapter == null) {
			// The adapter is built over result's own list, so later adds and clears show up after
			// notifyDataSetChanged without building it again.
			adapter = new PublishAdapter(activity, result.getResult(),
					DisplayOptions.create(activity), imageLoader, dataManager);
			listView.setAdapter(adapter);
		}
		adapter.notifyDataSetChanged();
	}

	/**
	 * Empties the shared list and rewinds the offset to "0". Setting adapter to null makes
	 * refreshAdapter build a new adapter and set it on the list.
	 */
	private void resetList() {
		result.getResult().clear();
		result.setDownOffset("0");
		hideFooter();
		adapter = null;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_publish, container,
				false);
		this.activity = (PublishActivity) getActivity();
		// Without a live host activity, nothing is set up and no load starts.
		if (this.activity == null || activity.isFinishing()) {
			return view;
		}
		bindViews(view);
		initImageLoader();
		initDataManager();
		initEmptyView();
		initListeners();
		// The status must be read before the first load, because requestPage sends it.
		readArguments();
		loadData(FetchMode.FIRST_GET);
		return view;
	}

	@Override
	public void onPause() {
		super.onPause();
		PageTracker.onPageEnd("PublishFragment");
	}

	@Override
	public void onResume() {
		super.onResume();
		PageTracker.onPageStart("PublishFragment");
	}

	private class PublishLoadTask extends
			PriorityAsyncTask<Void, Void, Result<ArrayList<PublishModel>>> {
		private Context context;
		private FetchMode mode;
		// The list's offset when this load started; a refresh in between changes it.
		private String startOffset;

		public PublishLoadTask(Context context, FetchMode mode) {
			this.mode = mode;
			this.context = context;
		}

		private Result<ArrayList<PublishModel>> requestPage(Void... params) {
			DoubiApi api = new DoubiApi(context);
			// Load-more asks for the page after the stored offset, and the other modes start at
			// "0". Example: a stored down offset of "3" requests "4". Each request asks for 10
			// items.
			String offset = (mode == FetchMode.GET_MORE ? String.valueOf(Integer
					.valueOf(result.getDownOffset()) + 1) : "0");
			return api.getPublishList(
					AppConfig.uid, offset, "10",
					AppConfig.token, status);
		}

		private void prepare(Void... params) {
			super.onPreExecute(params);
			if (mode == FetchMode.FIRST_GET) {
				emptyView.showLoading(false);
			}
			startOffset = result.getDownOffset();
		}

		private void handleFirstPage(Result<ArrayList<PublishModel>> result) {
			// A successful but empty page clears the list and shows the retry state, while a
			// failure shows error tips for the error code.
			if (result.isHasReturnValidCode()) {
				PublishFragment.this.result.getResult().clear();
				if (result.getResult() != null && result.getResult().size() > 0) {
					PublishFragment.this.result.getResult().addAll(
							result.getResult());

					PublishFragment.this.result.setDownOffset(result
							.getDownOffset());
					// A full page of 10 or more means another may exist, so the footer shows and
					// load-more is enabled. A shorter page marks the end.
					if (PublishFragment.this.result.getResult().size() >= 10) {
						showFooter();
						hasMore = true;
					} else {
						hideFooter();
						hasMore = false;
					}
					refreshAdapter();
					emptyView.showContent();
				} else {
					emptyView.showDefaultRetry();
				}
			} else {
				/* 获取网络失败 */
				emptyView.showErrorTips(context, result.getErrorCode());
			}
		}

		private void handleRefresh(Result<ArrayList<PublishModel>> result) {
			if (result.isHasReturnValidCode()) {
				// A refresh that returns nothing keeps the current list, and so does a failure;
				// only error code -1 also toasts a network error.
				if (result.getResult() != null && result.getResult().size() > 0) {
					resetList();
					PublishFragment.this.result.getResult().addAll(
							result.getResult());

					PublishFragment.this.result.setDownOffset(result
							.getDownOffset());
					if (result.getResult().size() >= 10) {
						showFooter();
						hasMore = true;
					} else {
						hideFooter();
						hasMore = false;
					}
					refreshAdapter();
				}
			} else if (result.getErrorCode() == -1) {
				NetErrorToaster.showNetError(context);
			}
			// The pull-to-refresh header is closed on every outcome.
			listView.finishLoading();
		}

		private void handleMore(Result<ArrayList<PublishModel>> result) {
			if (!PublishFragment.this.result.getDownOffset().equals(startOffset)) {
				// A refresh reset the list while this page loaded, so it no longer follows on.
				loadingMore = false;
				return;
			}
			if (result.isHasReturnValidCode()) {

				// Null items are skipped. Because hasMore then turns false below, no further
				// load-more follows.
				if (result.getResult() != null) {
					PublishFragment.this.result.getResult().addAll(
							result.getResult());
					PublishFragment.this.result.setDownOffset(result
							.getDownOffset());
				}
				if (result.getResult() != null && result.getResult().size() >= 10) {
					showFooter();
					hasMore = true;
				} else {
					hideFooter();
					hasMore = false;
				}
				refreshAdapter();
			} else if (result.getErrorCode() == -1) {
				// Failures leave the footer and hasMore unchanged, so stopping at the bottom again
				// retries. Error code -1 also toasts a network error.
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
			// Cleared on every path that reaches this point, so the next settle at the bottom can
			// load.
			if (loadingMore) {
				loadingMore = false;
			}
		}

		private void handleResult(Result<ArrayList<PublishModel>> result) {
			super.onPostExecute(result);
			switch (mode.code) {
			case 0:
				handleFirstPage(result);
				break;
			case 1:
				handleRefresh(result);
				break;
			case 2:
				handleMore(result);
				break;
			}
		}

		@Override
		protected Result<ArrayList<PublishModel>> doInBackground(Void... params) {
			return requestPage(params);
		}

		@Override
		protected void onPreExecute(Void... params) {
			prepare(params);
		}

		@Override
		protected void onPostExecute(Result<ArrayList<PublishModel>> result) {
			handleResult(result);
		}

	}
}
