/*
 * Lists the signed-in user's award records in a pull-to-refresh list, fetched in pages of 15
 * through DoubiApi. Every fetch runs as a RecordLoadTask whose RecordType decides what
 * onPostExecute does with the answer: a first load or a pull refresh replaces the shared result
 * list, while an older-page load appends to it. The adapter wraps that same list, so showAdapter
 * only has to notify it. The flags hasMore and loadingMore, together with scrolledToBottom from
 * the scroll listener, gate the next page load, and a footer text shows the paging state.
 */
package com.veltavo.lol.doubi.module.user.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.TextView;

import com.androidplus.os.PriorityAsyncTask;
import com.veltavo.lol.doubi.R;
import com.veltavo.lol.doubi.common.AppConfig;
import com.veltavo.lol.doubi.common.net.NetErrorToaster;
import com.veltavo.lol.doubi.common.net.Result;
import com.veltavo.lol.doubi.common.ui.PageStateManager;
import com.veltavo.lol.doubi.common.ui.RefreshHeaderFactory;
import com.veltavo.lol.doubi.common.ui.RefreshListView;
import com.veltavo.lol.doubi.common.ui.RefreshListView.OnRefreshListener;
import com.veltavo.lol.doubi.module.homepage.api.DoubiApi;
import com.veltavo.lol.doubi.module.user.bean.WinAwardRecordModel;
import com.androidplus.util.LayoutUtil;
import com.veltavo.lol.doubi.util.PageTracker;

import java.util.ArrayList;

public class WinAwardRecordActivity extends Activity implements OnClickListener {
	private TextView backButton;
	private TextView titleView;

	private RefreshListView listView;
	private PageStateManager emptyView;
	private TextView footerView;

	/**
	 * True when the last page received was full, meaning another page may exist.
	 */
	private boolean hasMore;
	/**
	 * Set when an older-page load starts and cleared when its result arrives, so scrolling cannot
	 * start a second one meanwhile.
	 */
	private boolean loadingMore;
	/** 记录是否已经滚动到最底了 */
	private boolean scrolledToBottom = false;
	private WinAwardRecordAdapter adapter;

	/**
	 * Accumulated records shared with the adapter; its downOffset is the page cursor that the next
	 * older-page request advances from.
	 */
	private Result<ArrayList<WinAwardRecordModel>> result = new Result<ArrayList<WinAwardRecordModel>>(
			new ArrayList<WinAwardRecordModel>());

	public static Intent createIntent(final Context packageContext) {
		return new Intent(packageContext, WinAwardRecordActivity.class);
	}

	private void bindViews() {
		this.backButton = (TextView) this.findViewById(R.id.top_return);
		backButton.setVisibility(View.VISIBLE);
		this.titleView = (TextView) this.findViewById(R.id.top_title);
		this.listView = (RefreshListView) this.findViewById(R.id.matchListView);
		titleView.setText("获奖记录");
	}

	private void initEmptyView(final Bundle savedInstanceState) {
		// Tapping the retry view starts over with a first load.
		this.emptyView = new PageStateManager(new OnClickListener() {
			@Override
			public void onClick(View v) {
				loadRecords(RecordType.TYPE_FIRST_GET);
			}
		}, "您还未获得任何奖项哦~");
		this.emptyView.attachTo(LayoutInflater.from(this), this.listView);
	}

	private void loadRecords(final RecordType type) {
		new RecordLoadTask(type, this).execute();
	}

	private boolean isNotEmpty(String s) {
		return s != null && !s.equals("");
	}

	private void readIntent() {
		this.getIntent();
	}

	private void setListeners() {
		this.backButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				WinAwardRecordActivity.this.finish();
			}
		});

		listView.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScroll(AbsListView view,
					int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// 当最后显示的列表项的索引值等于总条目数时，表示已经滚动到底
				if (firstVisibleItem + visibleItemCount == totalItemCount) {
					scrolledToBottom = true;
				} else {
					scrolledToBottom = false;
				}
			}

			@Override
			public void onScrollStateChanged(
					AbsListView view, int scrollState) {
				// The next page is fetched only once scrolling stops at the bottom.
				if (scrollState == SCROLL_STATE_IDLE
						&& scrolledToBottom
						&& hasMore
						&& !loadingMore) {
					loadRecords(RecordType.TYPE_GET_OLDER);
					// Set right away on the UI thread, so further idle events before the result
					// arrives do not queue another page.
					loadingMore = true;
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
						loadNewest();
					}
				});
		this.listView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					public void onItemClick(
							AdapterView<?> parent, View view,
							int position, long id) {
					}
				});

	}

	/**
	 * 加入footer
	 */
	private void addFooter() {
		// The footer is created once and reused; removeFooter sets it back to null.
		if (footerView == null) {
			footerView = new TextView(this);
			footerView.setGravity(Gravity.CENTER);
			footerView.setPadding(0, LayoutUtil.GetPixelByDIP(this, 10), 0,
					LayoutUtil.GetPixelByDIP(this, 20));
			listView.addFooterView(footerView, null, false);
		}
		// Whatever it said while loading or after a failure, a footer that stays offers more.
		footerView.setText(R.string.obtain_more);
	}

	/**
	 * 移除footer
	 */
	private void removeFooter() {
		if (footerView != null) {
			listView.removeFooterView(footerView);
			footerView = null;
		}
	}

	/**
	 * 清空列表
	 */
	private void resetResults() {
		// Returns to the state before any page was loaded: the cursor goes back to "0", and the
		// adapter is dropped so showAdapter builds a new one.
		result.getResult().clear();
		result.setDownOffset("0");
		removeFooter();
		adapter = null;
	}

	private void loadNewest() {
		loadRecords(RecordType.TYPE_GET_NEWEST);
	}

	/**
	 * 显示adapter
	 */
	private void showAdapter() {
		// The adapter keeps a reference to result's list, so after it is first created, notifying
		// it is enough to show appended records.
		if (adapter == null) {
			this.adapter = new WinAwardRecordAdapter(this,
					result.getResult());
			this.listView.setAdapter(adapter);
		}
		this.adapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(final View v) {
		final int id = v.getId();
		switch (id) {
		case R.id.top_return:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must run before setContentView; the layout supplies its own top bar
		// with the back button and title.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.win_award_record_activity);
		this.bindViews();
		this.initEmptyView(savedInstanceState);
		this.setListeners();
		this.readIntent();
		// The first load starts after the listeners are set, so the retry view and scroll paging
		// are ready when it answers.
		this.loadRecords(RecordType.TYPE_FIRST_GET);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Page start and end are reported in pairs through onResume and onPause.
		PageTracker.onPageEnd(this, "WinAwardRecordActivity");
	}

	@Override
	protected void onResume() {
		super.onResume();
		PageTracker.onPageStart(this, "WinAwardRecordActivity");
	}

	private class RecordLoadTask extends PriorityAsyncTask<Void, Void, Result<ArrayList<WinAwardRecordModel>>> {
		private final RecordType recordType;
		private Context context;

		public RecordLoadTask(final RecordType recordType, Context context) {
			this.recordType = recordType;
			this.context = context;
		}

		@Override
		protected Result<ArrayList<WinAwardRecordModel>> doInBackground(
				final Void... params) {
			// 是否是下拉更多操作
			final boolean getOlderContent = recordType == RecordType.TYPE_GET_OLDER;
			final DoubiApi api = new DoubiApi(context);
			// Older pages ask for the stored downOffset plus one, e.g. "2" becomes "3"; the first
			// load and a refresh always ask from "0".
			final String offset = getOlderContent ? String.valueOf(Integer.valueOf(result.getDownOffset()) + 1) : "0";
			// Without a signed-in uid and token no request is made and null is returned,
			// which onPostExecute shows as the retry view.
			return isNotEmpty(AppConfig.uid) && isNotEmpty(AppConfig.token) ? api.getAwardRecords(offset, "15",
					AppConfig.uid, AppConfig.token) : null;
		}

		@Override
		protected void onPreExecute(final Void... params) {
			super.onPreExecute(params);
			if (this.recordType == RecordType.TYPE_FIRST_GET) {// 首次加载
				// 如果首次加载, 显示加载框
				emptyView.showLoading(false);
			}
		}

		@Override
		protected void onPostExecute(
				final Result<ArrayList<WinAwardRecordModel>> data) {
			super.onPostExecute(data);
			if (data == null) {
				emptyView.showContent();
				emptyView.showDefaultRetry();
				// No account to ask for: the pull or page load ends here.
				listView.finishLoading();
				loadingMore = false;
			} else if (this.recordType == RecordType.TYPE_FIRST_GET) {// 首次加载
				handleFirstResult(data);
			} else if (this.recordType == RecordType.TYPE_GET_OLDER) {// 下拉加载更多
				handleOlderResult(data);
			} else if (this.recordType == RecordType.TYPE_GET_NEWEST) {// 下拉刷新加载首页
				handleNewestResult(data);
			}
		}

		/** 首次加载 */
		private void handleFirstResult(
				Result<ArrayList<WinAwardRecordModel>> data) {
			// isHasReturnValidCode separates answers the server accepted from errors, which go to
			// showErrorTips with their code.
			if (data.isHasReturnValidCode()) {
				if (data.getResult() != null && data.getResult().size() > 0) {
					emptyView.showContent();
					// 首次加载的话, 我们认为result是空的
					resetResults();
					result.getResult().addAll(data.getResult());
					result.setDownOffset(data.getDownOffset());
					// 默认获取
					if (result.getResult().size() >= 15) {
						// A full first page of 15 or more means more may follow, so a footer
						// appears and paging is allowed.
						addFooter();
						hasMore = true;
					} else {
						hasMore = false;
					}
					showAdapter();
				} else {
					// A valid answer with no records shows the retry view with the empty text.
					emptyView.showDefaultRetry();
				}
			} else {// 发生错误, 显示错误界面
				emptyView.showErrorTips(context, data.getErrorCode());
			}
		}

		/** 下拉加载更多 */
		private void handleOlderResult(
				Result<ArrayList<WinAwardRecordModel>> data) {
			// Error code -1 also shows the network-error toast. On -1, 1 or any other failure the
			// records stay as they were and the footer is kept, so the user can scroll again to
			// retry.
			if (data.getErrorCode() == -1) {
				if (footerView != null) {
					footerView.setText(R.string.obtain_fail_checknetwork);
				}
				NetErrorToaster.showNetError(context);
			} else if (data.getErrorCode() == 1) {
				if (footerView != null) {
					footerView.setText(R.string.obtain_fail_tryagain);
				}
			} else if (data.isHasReturnValidCode() && data.getResult() != null) {
				result.getResult().addAll(data.getResult());
				result.setDownOffset(data.getDownOffset());
				// A short page is the last one: the footer is removed and paging stops.
				if (data.getResult().size() < 15) {
					removeFooter();
					hasMore = false;
				} else {
					addFooter();
					hasMore = true;
				}
				showAdapter();
			} else {
				if (footerView != null) {
					footerView.setText(R.string.obtain_fail_tryagain);
				}
			}
			// Cleared on every outcome, so the next idle scroll at the bottom can ask again.
			if (loadingMore) {
				loadingMore = false;
			}
		}

		/** 下拉刷新 */
		private void handleNewestResult(
				Result<ArrayList<WinAwardRecordModel>> data) {
			if (data.isHasReturnValidCode()) {
				if (data.getResult() != null && data.getResult().size() > 0) {
					resetResults();
					result.getResult().addAll(data.getResult());
					result.setDownOffset(data.getDownOffset());
					// 默认获取
					if (result.getResult().size() == 15) {
						// Unlike the first load, a refresh enables paging only when exactly 15
						// records come back.
						addFooter();
						hasMore = true;
					} else {
						hasMore = false;
					}
					showAdapter();
				} else {
					emptyView.showDefaultRetry();
				}
			} else {
				emptyView.showErrorTips(context, data.getErrorCode());
			}
			// Ends the pull-to-refresh header on every outcome of a refresh.
			listView.finishLoading();
		}
	}

	static enum RecordType {
		/** 获取最新列表 */
		TYPE_GET_NEWEST,

		/** 获取更老的列表 */
		TYPE_GET_OLDER,

		/** 第一次获取列表 */
		TYPE_FIRST_GET
	}
}
