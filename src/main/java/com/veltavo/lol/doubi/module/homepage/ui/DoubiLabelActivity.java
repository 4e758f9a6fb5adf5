/*
 * Shows the paged list of entries for one label passed in the launching intent, with
 * pull-to-refresh, load-more on scroll and a detail screen for each row. Every load runs a
 * LoadTask, and its LoadMode decides in onPostExecute how the page merges into resultHolder. That
 * holder's list is the one the LastestListAdapter displays, so changes to it appear after
 * refreshAdapter. The scroll listener, the footer view and the hasMore and isLoadingMore flags
 * together decide when more pages are requested. onCreate injects views before it sets up
 * listeners and the empty view, and returning from a row's detail screen updates that row's counts
 * in place.
 */
package com.veltavo.lol.doubi.module.homepage.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.RelativeLayout;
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

@ViewMapping(R.layout.doubi_label)
public class DoubiLabelActivity extends Activity implements View.OnClickListener {

	@ViewMapping(R.id.labelsListView)
	private RefreshListView listView;

	@ViewMapping(R.id.label)
	private TextView titleView;

	@ViewMapping(R.id.come_back)
	private Button comeBackButton;

	/**
	 * onScroll sets this when the last item, footer included, is visible; it is read when
	 * scrolling stops.
	 */
	private boolean isAtBottom;
	/**
	 * Prevents a second GET_MORE from starting while one is running; handleMoreResult clears it at
	 * the end whatever the outcome.
	 */
	private boolean isLoadingMore = false;
	/**
	 * True only after a page of 10 or more entries, which is the page size requested in
	 * doInBackground.
	 */
	private boolean hasMore = false;
	private BitmapFrameAnimator frameAnimator = null;

	private ImageLoader imageLoader;
	private DataManager dataManager;
	private PageStateManager emptyView;

	private TextView footerView;
	private LastestListAdapter adapter;

	/**
	 * Read from the intent made by createIntent; each screen keeps its own.
	 */
	private String labelName;// 传过来的标签的名字
	public boolean lastestFlag = false;

	/**
	 * Static, so every instance of this screen shares one list, which getRecords returns.
	 */
	private static List<RecordModel> records = new ArrayList<RecordModel>();

	/**
	 * Passed to the adapter only when refreshAdapter builds a new one, and reset afterwards.
	 */
	private boolean needsRefresh = false;

	/**
	 * The list inside this holder backs the adapter, and the holder's down offset is the paging
	 * cursor for GET_MORE.
	 */
	private Result<ArrayList<LastestFragmentModel>> resultHolder = new Result<ArrayList<LastestFragmentModel>>(
			new ArrayList<LastestFragmentModel>());

	/**
	 * The row tapped last; onActivityResult updates its views when the detail screen returns.
	 */
	private View selectedView;

	/**
	 * onPostExecute switches on these codes to choose the result handler.
	 */
	enum LoadMode {
		FIRST_GET(0), FRESH_FIRST_PAGE(1), GET_MORE(2);

		private int code;

		private LoadMode(int code) {
			this.code = code;
		}
	}

	/**
	 * Passes the label and flag as intent extras.
	 */
	public static Intent createIntent(Context packageContext, String name,
			boolean flag) {
		Intent intent = new Intent(packageContext, DoubiLabelActivity.class);
		intent.putExtra("labelName", name);
		intent.putExtra("lastestFlag", flag);
		return intent;
	}

	public static List<RecordModel> getRecords() {
		return records;
	}

	private void initEmptyView(Bundle savedInstanceState) {
		// Tapping retry on the empty or error view reloads the first page.
		emptyView = new PageStateManager(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadData(LoadMode.FIRST_GET, labelName, lastestFlag);
			}
		}, "没有评论哦");
		emptyView.attachTo(LayoutInflater.from(this), listView);
	}

	/**
	 * 标题
	 * 
	 * @param label
	 */
	private void setLabelTitle(String label) {
		if (label != null) {
			titleView.setText(label);
		}
	}

	private void initImageLoader() {
		imageLoader = AppConfig.getImageLoader();
	}

	private void initDataManager() {
		dataManager = DataManagerFactory.getInstance();
	}

	private void setListeners() {

		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Image loading pauses during a fling and resumes in any other scroll state.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
					imageLoader.setPaused(true);
				} else {
					imageLoader.setPaused(false);
				}
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					// More entries are requested only when scrolling stops at the bottom, the last
					// page was full and no load is running; the footer text then changes to the
					// obtaining message.
					if (isAtBottom && hasMore && !isLoadingMore) {
						loadData(LoadMode.GET_MORE, labelName, lastestFlag);
						isLoadingMore = true;
						if (footerView != null) {
							footerView.setText(R.string.obtaining);
						}
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

				// Example: first visible item 5 plus 8 visible items equals a total of 13, so the
				// list is at its bottom.
				if (firstVisibleItem + visibleItemCount == totalItemCount) {
					isAtBottom = true;
				} else {
					isAtBottom = false;
				}

			}
		});

		listView.setHeader(RefreshHeaderFactory.createHeader(),
				new RefreshListView.OnRefreshListener() {

					@Override
					public void onRefresh() {
						loadData(LoadMode.FRESH_FIRST_PAGE, labelName,
								lastestFlag);
					}
				});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				ArrayList<LastestFragmentModel> results = resultHolder
						.getResult();
				if (results != null) {
					// List positions run one ahead of resultHolder's list, so position 1 maps to
					// the first entry.
					LastestFragmentModel model = results.get(position - 1);
					if (model != null) {
						Intent intent = DoubiDetailsActivity.createIntent(
								DoubiLabelActivity.this, model,
								"DoubiLabelActivity", lastestFlag);
						setView(view);
						intent.putExtra("isLastest", -1);
						// onActivityResult updates the row only for request code 5 together with
						// result code 50.
						startActivityForResult(intent, 5);
					}
				}
			}
		});
	}

	private void addLoadMoreFooter() {
		// Adds at most one footer, and the footer cannot be selected.
		if (footerView == null) {
			footerView = new TextView(this);
			footerView.setText(R.string.obtain_more);
			footerView.setGravity(Gravity.CENTER);
			footerView.setPadding(0,
					LayoutUtil.GetPixelByDIP(DoubiLabelActivity.this, 10), 0,
					LayoutUtil.GetPixelByDIP(DoubiLabelActivity.this, 20));
			listView.addFooterView(footerView, null, false);
		}
	}

	private void removeLoadMoreFooter() {
		if (footerView != null) {
			listView.removeFooterView(footerView);
			// Clearing the field lets a later add build a new footer.
			footerView = null;
		}
	}

	private void clearResults() {
		resultHolder.getResult().clear();
		resultHolder.setDownOffset("0");
		removeLoadMoreFooter();
		// Dropping the adapter makes the next refreshAdapter build a new one and set it on the
		// list.
		adapter = null;
	}

	private void refreshAdapter() {
		// The adapter wraps resultHolder's list directly, so while it exists later calls only need
		// to notify it.
		if (adapter == null) {
			adapter = new LastestListAdapter(this, imageLoader, dataManager,
					emptyView, resultHolder.getResult(),
					DisplayOptions.create(this), "DoubiLabelActivity",
					needsRefresh, lastestFlag);
			listView.setAdapter(adapter);
		}
		adapter.notifyDataSetChanged();
		needsRefresh = false;
	}

	public void loadData(LoadMode mode, String label, boolean flag) {
		// The task takes the label as its parameter, so storing the fields after execute does not
		// change what it requests.
		LoadTask task = new LoadTask(this, mode);
		task.execute(label);
		labelName = label;
		lastestFlag = flag;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (data == null) {
			return;
		}
		int index = data.getIntExtra("index", -1);
		int tucaoNum = data.getIntExtra("tucao", -1);

		RelativeLayout origin = null;
		RelativeLayout other = null;
		TextView voteLabel = null;
		TextView voteCount = null;
		// Index 1 marks the up vote (content 1, up label, dingNum) and index 2 the down vote
		// (content 2, down label, caiNum); any other index leaves the votes as they are.
		if (requestCode == 5 && resultCode == 50) {
			TextView tucaoCountView = (TextView) selectedView.findViewById(R.id.tucaoNum);
			if (index == 1) {
				origin = (RelativeLayout) selectedView
						.findViewById(R.id.doubiContent1);
				other = (RelativeLayout) selectedView
						.findViewById(R.id.doubiContent2);
				voteLabel = (TextView) selectedView.findViewById(R.id.lastest_lu);
				voteCount = (TextView) selectedView.findViewById(R.id.dingNum);
			} else if (index == 2) {
				origin = (RelativeLayout) selectedView
						.findViewById(R.id.doubiContent2);
				other = (RelativeLayout) selectedView
						.findViewById(R.id.doubiContent1);
				voteLabel = (TextView) selectedView.findViewById(R.id.lastest_cai);
				voteCount = (TextView) selectedView.findViewById(R.id.caiNum);
			}

			if (origin != null && voteCount != null) {
				// Both content blocks get the normal background, and the chosen label gets the
				// comment color and its vote icon.
				origin.setBackgroundResource(R.drawable.normal_back);
				other.setBackgroundResource(R.drawable.normal_back);

				voteLabel.setTextColor(getResources().getColor(
						R.color.comment_color));
				Drawable upImage = null;
				if (index == 1) {
					upImage = getResources().getDrawable(R.drawable.head_new);
				} else if (index == 2) {
					upImage = getResources().getDrawable(R.drawable.head1_new);
				}

				if (upImage != null) {
					upImage.setBounds(0, 0, upImage.getMinimumWidth(),
							upImage.getMinimumHeight());
					voteLabel.setCompoundDrawables(upImage, null, null, null);
				}
				// Splits the count text on runs of non-digits: "(12)" gives ["", "12"], so
				// countParts[1] is 12 and the text becomes "(13)"; text with no leading non-digit
				// gives one part and stays unchanged.
				String pattern = "\\D+";
				String[] countParts = voteCount.getText().toString().split(pattern);

				if (countParts != null && countParts.length > 1) {
					Integer num = Integer.valueOf(countParts[1]) + 1;
					voteCount.setText("(" + num + ")");
					voteCount.setTextColor(getResources().getColor(
							R.color.number_color));
				}
			}
			// -1 is the default when the detail screen sent no comment count.
			if (tucaoNum != -1) {
				tucaoCountView.setText("(" + tucaoNum + ")");
			}
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.come_back:
			finish();
			// Leaving through this button or through the back key both finish the screen and set
			// the main tab's active flag.
			MainTabActivity.active = true;
			break;
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		ViewInjector.inject(this, this);

		initImageLoader();
		initDataManager();
		initEmptyView(savedInstanceState);
		setListeners();
		labelName = getIntent().getStringExtra("labelName");
		lastestFlag = getIntent().getBooleanExtra("lastestFlag", false);
		setLabelTitle(labelName);

		// The first load starts before the adapter exists; refreshAdapter, called right after,
		// binds an empty list that the task fills later.
		loadData(LoadMode.FIRST_GET, labelName, lastestFlag);
		refreshAdapter();
		comeBackButton.setOnClickListener(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		if (frameAnimator != null) {
			frameAnimator.release();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			MainTabActivity.active = true;
			handled = true;
		}
		// Returns true only for the back key.
		return handled;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The image loader stops here and restarts in onResume, so loading follows visibility;
		// page tracking is paired the same way.
		imageLoader.setStopped(true);
		PageTracker.onPagePause(this, "DoubiLabelActivity");
	}

	@Override
	protected void onResume() {
		super.onResume();
		imageLoader.setStopped(false);
		PageTracker.onPageResume(this, "DoubiLabelActivity");
	}

	public void setView(View view) {
		this.selectedView = view;
	}

	private class LoadTask extends
			PriorityAsyncTask<String, Void, Result<ArrayList<LastestFragmentModel>>> {
		private LoadMode mode;
		private Context context;

		public LoadTask(Context context, LoadMode mode) {
			super();
			this.mode = mode;
			this.context = context;
		}

		private void handleFirstResult(
				Result<ArrayList<LastestFragmentModel>> result) {

			// On a valid response the list is emptied first, so a first load replaces whatever is
			// shown; an empty page shows the retry view and an error code shows the error tips.
			if (result.isHasReturnValidCode()) {
				resultHolder.getResult().clear();
				if (result.getResult() != null && result.getResult().size() > 0) {
					resultHolder.getResult().addAll(result.getResult());
					resultHolder.setDownOffset(result.getDownOffset());
					// Ten is the requested page size, so a full page suggests more may follow.
					if (resultHolder.getResult().size() >= 10) {
						addLoadMoreFooter();
						hasMore = true;
					} else {
						removeLoadMoreFooter();
						hasMore = false;
					}
					refreshAdapter();
					emptyView.showContent();
				} else {
					emptyView.showDefaultRetry();
				}
			} else {
				emptyView.showErrorTips(context, result.getErrorCode());
			}
		}

		private void handleRefreshResult(
				Result<ArrayList<LastestFragmentModel>> result) {
			// Only a non-empty refresh replaces the list, and it also rebuilds the adapter with
			// needsRefresh set; an empty refresh keeps the current entries, and only error code -1
			// shows the network toast.
			if (result.isHasReturnValidCode()) {
				if (result.getResult() != null && result.getResult().size() > 0) {
					clearResults();
					needsRefresh = true;
					resultHolder.getResult().addAll(result.getResult());
					resultHolder.setDownOffset(result.getDownOffset());

					if (result.getResult().size() >= 10) {
						addLoadMoreFooter();
						hasMore = true;
					} else {
						removeLoadMoreFooter();
						hasMore = false;
					}

					refreshAdapter();
				}
			} else {
				if (result.getErrorCode() == -1) {
					NetErrorToaster.showNetError(context);
				}
			}
			// Runs on every outcome, so the pull-to-refresh header always closes.
			listView.finishLoading();
		}

		private void handleMoreResult(
				Result<ArrayList<LastestFragmentModel>> result) {

			if (result.isHasReturnValidCode()) {
				// Appends the page and advances the cursor; hasMore depends only on the size of
				// this page.
				if (result.getResult() != null) {
					resultHolder.getResult().addAll(result.getResult());
					resultHolder.setDownOffset(result.getDownOffset());
				}

				if (result.getResult() != null && result.getResult().size() >= 10) {
					addLoadMoreFooter();
					hasMore = true;
				} else {
					removeLoadMoreFooter();
					hasMore = false;
				}
				refreshAdapter();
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

			if (isLoadingMore) {
				isLoadingMore = false;
			}
		}

		@Override
		protected void onPostExecute(
				Result<ArrayList<LastestFragmentModel>> result) {
			super.onPostExecute(result);
			// Chooses the handler from the mode this task was created with.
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
		protected void onPreExecute(String... params) {
			super.onPreExecute(params);
			// Only the first load shows the loading state and sets the title from the requested
			// label.
			if (mode == LoadMode.FIRST_GET) {
				emptyView.showLoading(false);
				setLabelTitle(params[0]);
			}
		}

		@Override
		protected Result<ArrayList<LastestFragmentModel>> doInBackground(
				String... params) {

			DoubiApi api = new DoubiApi(context);
			// The offset is "0" for the first load and for refresh; GET_MORE asks for the stored
			// down offset plus one, e.g. "3" becomes "4", and ten entries are requested per page.
			String offset = "0";
			if (mode == LoadMode.GET_MORE) {
				offset = (String.valueOf(Integer.valueOf(resultHolder
						.getDownOffset()) + 1));
			}
			Result<ArrayList<LastestFragmentModel>> result = api
					.getLatestList(params[0], offset, String.valueOf(10), "lol",
							"5");
			return result;
		}

	}

}
