/*
 * Shows one category of entries as a pull-to-refresh list loaded in pages of 8 from DoubiApi.
 * onCreateView wires the views and listeners, then starts the first load. Every load runs as a
 * LastestLoadTask, whose onPostExecute dispatches on the LoadType to a first-load, refresh or
 * load-more handler. All three handlers write into the shared result field, whose list backs the
 * adapter and whose downOffset says where the next page starts. A full page of 8 adds a footer and
 * sets hasMore. Scrolling to the bottom and stopping then asks for the next page.
 */
package com.veltavo.lol.doubi.module.homepage.ui;

import android.app.Activity;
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
import com.veltavo.lol.doubi.module.homepage.collect.CollectDatabase;
import com.veltavo.lol.doubi.util.DisplayOptions;
import com.veltavo.lol.doubi.util.PageTracker;
import com.veltavo.lol.doubi.util.ViewInjector;
import com.veltavo.lol.doubi.util.image.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class LastestFragment extends BaseFragment {

    @ViewMapping(id = R.id.listContainer)
	private LinearLayout listContainer;
    @ViewMapping(id = R.id.LastestListView)
	private RefreshListView listView;
    private Activity activity;
	private PageStateManager emptyView;
	private LastestListAdapter adapter;
	private boolean loadingMore = false;
	/**
	 * Set by onScroll when the last row is visible; read together with hasMore and loadingMore to
	 * decide whether to fetch another page.
	 */
	private boolean reachedEnd;
	private boolean hasMore = false;

	/**
	 * Holds every loaded entry plus the offset for the next page. The adapter is built on this
	 * same list, so handlers change it in place and then call notifyDataSetChanged.
	 */
	private Result<ArrayList<LastestFragmentModel>> result = new Result<ArrayList<LastestFragmentModel>>(
			new ArrayList<LastestFragmentModel>());
	private ImageLoader imageLoadController;
	private DataManager dataManager;
	private TextView footerView;
	private String keyword = null;
	private boolean needRebuild = false;
	private String type;
	private boolean isSpecialType;
	private List<LastestFragmentModel> collected = new ArrayList<LastestFragmentModel>();
    /**
     * The page id goes into the arguments under "type", which readType reads back in onCreateView;
     * it is also sent with every request.
     */
    public static LastestFragment newInstance(String pageid) {
        LastestFragment newFragment = new LastestFragment();
        Bundle bundle = new Bundle();
        bundle.putString("type", pageid);
        newFragment.setArguments(bundle);
        return newFragment;
    }

    private void loadData(LoadType loadType) {
		LastestLoadTask asyncTask = new LastestLoadTask(getActivity(), loadType);
		asyncTask.execute();
	}
	/**
	 * Static, so the list is shared by every instance of this fragment.
	 */
	private static List<RecordModel> records = new ArrayList<RecordModel>();

	public static List<RecordModel> getRecords() {
		return records;
	}

	private class LastestLoadTask extends PriorityAsyncTask<Void, Void, Result<ArrayList<LastestFragmentModel>>> {

		private Context context;
		private LoadType type;

		public LastestLoadTask(Context context, LoadType type) {
			super();
			this.type = type;
			this.context = context;
		}

		@Override
		protected void onPreExecute(Void... params) {
			super.onPreExecute(params);
			if (type == LoadType.FIRST_GET) {
				emptyView.showLoading(false);
			}
		}

		@Override
		protected Result<ArrayList<LastestFragmentModel>> doInBackground(Void... params) {

			DoubiApi api = new DoubiApi(context);
			String downOffset = "0";
			if (type == LoadType.GET_MORE) {
				// GET_MORE continues from the offset saved by the last successful page. That
				// offset must be an integer string, as the "0" set by resetList is, or parsing
				// throws.
				downOffset = String.valueOf((Integer.valueOf(result.getDownOffset()).intValue()));
			}

			// The page size 8 here matches the >= 8 checks in the handlers: a page as full as
			// requested is taken to mean more may follow.
			Result<ArrayList<LastestFragmentModel>> returnResult = api.getLatestList(keyword, downOffset, String.valueOf(8), "lol",
					LastestFragment.this.type);

			return returnResult;
		}

		@Override
		protected void onPostExecute(Result<ArrayList<LastestFragmentModel>> result) {
			super.onPostExecute(result);

			switch (type) {
			case FIRST_GET:
				handleFirstResult(result);
				break;
			case FRESH_FIRST_PAGE:
				handleRefreshResult(result);
				break;
			case GET_MORE:
				handleMoreResult(result);
				break;
			}
		}

		/**
		 * Appends the page and updates the offset. With 8 items the footer stays and hasMore is
		 * true; with 5 or none the footer goes and paging stops. On failure the footer text
		 * changes and the toast appears only for error code -1. loadingMore is cleared in every
		 * case, so scrolling to the end again retries.
		 */
		private void handleMoreResult(Result<ArrayList<LastestFragmentModel>> result) {
			if (result.isHasReturnValidCode()) {
				if (result.getResult() != null) {
					LastestFragment.this.result.getResult().addAll(result.getResult());
					LastestFragment.this.result.setDownOffset(result.getDownOffset());
				}
				if (result.getResult() != null && result.getResult().size() >= 8) {
					addFooter();
					hasMore = true;
				} else {
					removeFooter();
					hasMore = false;
				}

				refreshAdapter();

			} else {
				if (result.getErrorCode() == -1) {
					if (footerView != null) {
						LastestFragment.this.footerView.setText(R.string.obtain_fail_checknetwork);
					}
					NetErrorToaster.showNetError(context);
				} else if (result.getErrorCode() == 1) {
					if (footerView != null) {
						LastestFragment.this.footerView.setText(R.string.obtain_fail_tryagain);
					}
				} else {
					if (footerView != null) {
						footerView.setText(R.string.obtain_fail_tryagain);
					}
				}
			}
			if (loadingMore) {
				loadingMore = false;
			}
		}

		/**
		 * Replaces the list only when the refresh returns at least one item, so an empty or failed
		 * refresh keeps the old rows. resetList drops the adapter and needRebuild is set, so
		 * refreshAdapter builds a new adapter with that flag. finishLoading runs in every case to
		 * close the header.
		 */
		private void handleRefreshResult(Result<ArrayList<LastestFragmentModel>> result) {
			if (result.isHasReturnValidCode()) {
				if (result.getResult() != null && result.getResult().size() > 0) {
					resetList();
					needRebuild = true;
					LastestFragment.this.result.getResult().addAll(result.getResult());
					LastestFragment.this.result.setDownOffset(result.getDownOffset());

					if (result.getResult().size() >= 8) {
						addFooter();
						hasMore = true;
					} else {
						removeFooter();
						hasMore = false;
					}

					refreshAdapter();

				}
			} else {
				if (result.getErrorCode() == -1) {
					NetErrorToaster.showNetError(context);
				}
			}

			listView.finishLoading();
		}

		/**
		 * On a valid response the list is cleared before the size check, so an empty first page
		 * leaves no rows and shows the retry state. Error codes go to the page state manager to
		 * show.
		 */
		private void handleFirstResult(Result<ArrayList<LastestFragmentModel>> result) {
			if (result.isHasReturnValidCode()) {
				LastestFragment.this.result.getResult().clear();
				if (result.getResult() != null && result.getResult().size() > 0) {

					LastestFragment.this.result.getResult().addAll(result.getResult());
					LastestFragment.this.result.setDownOffset(result.getDownOffset());
					if (LastestFragment.this.result.getResult().size() >= 8) {
						addFooter();
						hasMore = true;
					} else {
						removeFooter();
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

	}

	enum LoadType {
		FIRST_GET(0), FRESH_FIRST_PAGE(1), GET_MORE(2);
		private int code;

		private LoadType(int code) {
			this.code = code;
		}

	}

	private void readType() {
		this.type = getArguments().getString("type");
		// Type "5" marks the special type passed to the adapter and the details screen; a null
		// type leaves isSpecialType at its default false.
		if (type != null && type.equals("5")) {
			isSpecialType = true;
		} else if (type != null) {
			isSpecialType = false;
		}
	}

	private void loadCollected() {
		collected = CollectDatabase.getInstance(activity).findAll();
	}


    private void initImageLoader() {
		imageLoadController = AppConfig.getImageLoader();
	}

	private void initDataManager() {
		dataManager = DataManagerFactory.getDataManager();
	}

 	private void initEmptyView() {

		// Tapping retry in the empty or error state runs the first load again, which shows the
		// loading state in onPreExecute.
		emptyView = new PageStateManager(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadData(LoadType.FIRST_GET);
			}
		}, "没有段子哦~");
		emptyView.attachTo(LayoutInflater.from(getActivity()), listView);

	}

	private void initListeners() {
		listContainer.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Image loading pauses only during a fling and resumes on any other state, so fast
				// scrolls do not queue image work.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
					imageLoadController.setPauseWork(true);
				} else {
					imageLoadController.setPauseWork(false);
				}

				// Fires only once the list is idle at the bottom, more pages are expected and no
				// page request is in flight. loadingMore is set here and cleared by
				// handleMoreResult.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && reachedEnd && hasMore && !loadingMore) {
					loadData(LoadType.GET_MORE);
					loadingMore = true;
					if (footerView != null) {
						footerView.setText(R.string.obtaining);
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
					int totalItemCount) {
				// totalItemCount includes the header and footer rows. For example, first 10,
				// visible 6 and total 16 means the last row is on screen.
				if (firstVisibleItem + visibleItemCount == totalItemCount) {
					reachedEnd = true;
				} else {
					reachedEnd = false;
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
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                ArrayList<LastestFragmentModel> list = result.getResult();
                if (list != null) {
                    // The footer was added as not selectable, so clicks only come from the header
                    // or data rows.
                    LastestFragmentModel model = list.get(position - 1);// 减去HeaderView占用的位置
                    if (model != null) {
                        // The details screen is started through the activity with request code 1
                        // and the extra isLastest = 1, so the result goes to the activity's
                        // handler rather than this fragment's.
                        Intent intent = DoubiDetailsActivity.createIntent(getActivity(), model, "LastestFragment", isSpecialType);
                        MainTabActivity.setView(arg1);
                        intent.putExtra("isLastest", 1);
                        getActivity().startActivityForResult(intent, 1);
                    }
                }

            }

		});
	}

	/**
	 * Creates the footer only once and reuses it afterwards. Its padding is 10dp above and 20dp
	 * below, converted to pixels.
	 */
	private void addFooter() {
		if (footerView == null) {
			footerView = new TextView(getActivity());
			footerView.setGravity(Gravity.CENTER);
			footerView.setPadding(0, LayoutUtil.GetPixelByDIP(getActivity(), 10), 0, LayoutUtil.GetPixelByDIP(getActivity(), 20));
			listView.addFooterView(footerView, null, false);
		}
		// Whatever it said while loading or after a failure, a footer that stays offers more.
		footerView.setText(R.string.obtain_more);

	}

	/**
	 * Nulling the field makes the next addFooter create and attach a fresh view. It also makes the
	 * handlers' footer text updates do nothing.
	 */
	private void removeFooter() {
		if (footerView != null) {
			listView.removeFooterView(footerView);
			footerView = null;
		}

	}

	/**
	 * The adapter is built only once, bound to the shared result list, and needRebuild reaches it
	 * only at construction. The flag is reset afterwards, so only the adapter created just after a
	 * refresh reset sees true.
	 */
	private void refreshAdapter() {
		if (adapter == null) {
			adapter = new LastestListAdapter(getActivity(), imageLoadController, dataManager, emptyView,
					result.getResult(), DisplayOptions.create(getActivity()), "LastestFragment", needRebuild, isSpecialType);

			listView.setAdapter(adapter);
		}
		adapter.notifyDataSetChanged();
		needRebuild = false;
	}

	/**
	 * Clearing the list, resetting the offset to "0", removing the footer and dropping the adapter
	 * makes the next refreshAdapter start from scratch.
	 */
	private void resetList() {
		result.getResult().clear();
		result.setDownOffset("0");
		removeFooter();
		adapter = null;
	}

	public RefreshListView getListView() {
		return listView;
	}

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_lastest_list, null);
		// Injection must come first because the init steps below use listView and listContainer.
		// initEmptyView must precede loadData because onPreExecute calls emptyView.
		ViewInjector.inject(this,view);
		this.activity = getActivity();
		readType();
		loadCollected();
		initImageLoader();
		initDataManager();
		initEmptyView();
		initListeners();
		loadData(LoadType.FIRST_GET);
		return view;

	}

    @Override
    public void onPause() {
        super.onPause();
        PageTracker.onPageEnd("LastestFragment");
    }

     @Override
     public void onResume() {
         super.onResume();
         // The activity's static flag asks for a full reload on this resume; it is cleared right
         // after, so each request causes at most one reload.
         if(MainTabActivity.active) {
             loadData(LoadType.FIRST_GET);
         }

         MainTabActivity.active=false;
         PageTracker.onPageStart("LastestFragment");
     }

}
