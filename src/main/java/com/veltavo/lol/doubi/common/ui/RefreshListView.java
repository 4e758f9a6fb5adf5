/*
 * ListView with a pull-down refresh header and an optional load-more footer. It registers itself
 * as its own scroll listener, and on every scroll it decides whether a pull is possible and from
 * which edge. onTouchEvent then feeds finger moves to the header, whose state machine moves from
 * normal to pull to release to refreshing and then calls OnRefreshListener. While a refresh or
 * load runs, loadingMore blocks further pulls until finishLoading resets the active side.
 * Listeners passed to setOnScrollListener are forwarded scroll callbacks instead of replacing the
 * list's own listener.
 */
package com.veltavo.lol.doubi.common.ui;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.veltavo.lol.doubi.util.ProgressUtil;

/**
 * 主要维护下拉刷新
 * 底部加载更多
 *
 */
public class RefreshListView extends ListView implements AbsListView.OnScrollListener {
    private String tag = RefreshListView.class.getSimpleName();

    /**
     * Sideways and vertical travel summed since the last down; used only to let sideways swipes
     * pass through.
     */
    private float totalDx;
    private float totalDy;
    private float lastX;
    private float lastY;
    /**
     * Which edge the current pull belongs to; onScroll sets it to one of the PULL_STATE constants
     * below.
     */
    private int pullState;
    private static final int PULL_STATE_HEADER_REFRESH = 1;
    private static final int PULL_STATE_FOOTER_REACHED = 2;
    private static final int PULL_STATE_FOOTER_LOADMORE = 3;
    private static final int PULL_STATE_AVAILABLE = 0;
    private AbsListView.OnScrollListener userScrollListener;
    private int touchDownY;
    /**
     * Recomputed on each scroll: true only while the list rests at an edge where a pull can start.
     */
    private boolean pullEnabled;
    /**
     * 在下拉时、上拉时可以拖动，在获取数据时不可以拖动
     */
    private boolean loadingMore;
    private boolean footerEnabled;
    // 列表已全部显示在一屏内时不再加载更多
    boolean footerExhausted;

    /**
     * Both constructors set the same starting state and register the list as its own scroll
     * listener.
     */
    public RefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        pullState = PULL_STATE_AVAILABLE;
        headerAttached = false;
        footerEnabled = false;
        footerExhausted = false;
        loadingMore = false;
        initScrollListener();
    }

    public RefreshListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        pullState = PULL_STATE_AVAILABLE;
        headerAttached = false;
        footerEnabled = false;
        footerExhausted = false;
        loadingMore = false;
        initScrollListener();
    }

    private void initScrollListener() {
        // Calls super because this class's setOnScrollListener only stores a user listener.
        super.setOnScrollListener(this);
    }

    /**
     * loadingMore is set even when the footer skips the load because data is exhausted or a load
     * is already running, so pulls stay blocked until finishLoading.
     */
    private void triggerLoadMore() {
        loadingMore = true;
        footer.startLoading(footerExhausted);
    }

    /**
     * 结束下拉刷新或加载更多
     */
    public void finishLoading() {
        // The side named by pullState is reset, and a header still refreshing is reset too;
        // loadingMore is cleared in every case so touches are handled again.
        if (pullState == PULL_STATE_HEADER_REFRESH || (headerAttached && header.headerState == RefreshHeader.STATE_REFRESHING)) {
            header.reset();
        } else if (pullState == PULL_STATE_FOOTER_LOADMORE) {
            footer.onLoadFinished();
        }
        loadingMore = false;
    }

    /**
     * Base for pull-down headers: subclasses supply a layout and four show methods, and the list
     * drives the rest through updatePull, onPullRelease and reset. Each header object keeps its
     * own padding and threshold state for one list.
     */
    public abstract static class RefreshHeader {

        private RefreshListView listView;
        //  下拉刷新的状态
        private int headerState = STATE_NORMAL;
        private static final int STATE_PULL = 1;
        private static final int STATE_NORMAL = 3;
        private static final int STATE_RELEASE_TO_REFRESH = 0;
        private static final int STATE_REFRESHING = 2;
        private int headerWidth;
        private int headerHeight;
        private LinearLayout container;

        /**
         * The pull distance in pixels that was last applied; the visible header uses half of it.
         */
        private int pullOffset;
        private View headerView;

        private int layoutResId = -1;
        private int backgroundResId = -1;
        // 默认的下拉阈值
        private int pullThreshold = 10;
        private OnRefreshListener refreshListener;

        public final void setHeaderLayout(int layoutResId) {
            this.layoutResId = layoutResId;
        }

        /**
         * Hook that runs once after the header view is inflated and added; it is empty by default.
         */
        public void onHeaderViewAttached(View view) {

        }

        private void startRefresh() {
            // Blocks touch handling in the list until finishLoading clears the flag; the listener
            // may be null.
            listView.loadingMore = true;
            if (refreshListener != null)
                refreshListener.onRefresh();
        }

        /**
         * Moves the header state by the finger's distance from downY and tracks that distance with
         * top padding. With headerHeight 100 the threshold is 110, and half the pull is compared
         * against it: a 200 px pull (100) stays in PULL, while a 220 px pull (110) reaches
         * RELEASE_TO_REFRESH, and the padding becomes 110 - 100 = 10, which shows the whole header
         * plus 10 px.
         */
        private void updatePull(int downY, MotionEvent ev) {
            int pull = (int) ev.getY() - downY;
            // The three checks run in order within one call, so a state set by one check is seen
            // by the next. A pull that starts from NORMAL only reaches PULL here and needs a later
            // move to reach release.
            if (headerState == STATE_RELEASE_TO_REFRESH) {
                listView.setSelection(0);

                // 往上推了推,变成 PULL_To_REFRESH
                if (pull > 0 && (pull / 2) < pullThreshold) {
                    setState(STATE_PULL);
                } else if (pull <= 0) { // 一下子推到顶了
                    setState(STATE_NORMAL);
                }
            }
            // 讲PULL_To_REFRESH状态改变RELEASE_To_REFRESH状态
            if (headerState == STATE_PULL) {
                listView.setSelection(0);
                if (pull / 2 >= pullThreshold) {
                    setState(STATE_RELEASE_TO_REFRESH);
                } else if (pull <= 0) { // 一下子推到顶了
                    setState(STATE_NORMAL);
                }
            }
            // 由done或者下拉刷新状态，转变到下拉刷新状态
            if (headerState == STATE_NORMAL && pull > 0) {
                setState(STATE_PULL);
            }
            if (headerState == STATE_PULL || headerState == STATE_RELEASE_TO_REFRESH) {
                // pullOffset is stepped one pixel at a time toward pull, and padding is set at
                // each step; the final padding is pull / 2 - headerHeight, using integer halving.
                while (pullOffset > pull) {
                    pullOffset--;
                    container.setPadding(0, pullOffset / 2 - headerHeight, 0, 0);
                }
                while (pullOffset < pull) {
                    pullOffset++;
                    container.setPadding(0, pullOffset / 2 - headerHeight, 0, 0);
                }
            }
        }

        /**
         * Wraps the inflated header in a vertical container, hides it with negative top padding
         * equal to its height, and adds it as a non-selectable list header. Throws
         * IllegalArgumentException when no layout was set.
         */
        private void attach(RefreshListView listView, OnRefreshListener refreshListener, Context context) {
            this.listView = listView;
            this.refreshListener = refreshListener;

            LayoutInflater inflater = LayoutInflater.from(context);

            // 刷新头部
            container = new LinearLayout(context);
            container.setLayoutParams(new ListView.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
            container.setOrientation(LinearLayout.VERTICAL);

            if (layoutResId != -1) {
                headerView = inflater.inflate(layoutResId, container, false);
            }

            if (headerView == null) {
                throw new IllegalArgumentException("please setView!");
            }

            // The header is measured before layout so its height can be read for the hiding
            // padding and the threshold.
            ProgressUtil.measureView(headerView);

            headerWidth = headerView.getMeasuredWidth();
            headerHeight = headerView.getMeasuredHeight();
            // The threshold becomes 10 plus the header height and is checked against half the
            // pull; setHeader attaches only once, so this is added only once.
            pullThreshold += headerHeight;
            container.setPadding(0, -headerHeight, 0, 0);

            container.addView(headerView, headerView.getLayoutParams());
            if (backgroundResId != -1) {
                container.setBackgroundResource(backgroundResId);
            }

            this.listView.addHeaderView(container, null, false);
            onHeaderViewAttached(headerView);
        }

        private void onPullRelease() {
            // Resets the tracked distance so the next pull starts from zero; a release short of
            // the threshold just hides the header again.
            pullOffset = 0;

            if (headerState == STATE_PULL) {
                setState(STATE_NORMAL);
            }
            // 激活下拉刷新,
            if (headerState == STATE_RELEASE_TO_REFRESH) {
                setState(STATE_REFRESHING);
                startRefresh();
            }

        }

        private void setState(int state) {
            headerState = state;

            switch (headerState) {
                case STATE_PULL:
                    showPullState(headerView);
                    break;

                case STATE_RELEASE_TO_REFRESH:
                    showReleaseState(headerView);
                    break;

                case STATE_REFRESHING:
                    container.setPadding(0, 0, 0, 0);
                    showRefreshing(headerView);
                    break;

                case STATE_NORMAL:

                    Log.i("RefreshPull", "headHeight:" + headerHeight);
                    // Negative padding of the full height hides the header above the list.
                    container.setPadding(0, -headerHeight, 0, 0);
                    showNormal(headerView);
                    break;

                default:
                    break;
            }
        }

        private void reset() {
            setState(STATE_NORMAL);
        }

        public abstract void showNormal(View header);

        public abstract void showPullState(View header);

        public abstract void showReleaseState(View header);

        public abstract void showRefreshing(View header);
    }

    /**
     * Base for load-more footers: the list calls startLoading when the last row shows and
     * onLoadFinished from finishLoading, and subclasses render the two states.
     */
    public static abstract class RefreshFooter {

        private View footerView;
        //  上拉刷新的状态
        private int footerState;
        static final int FOOTER_STATE_LOADING = 1;
        static final int FOOTER_STATE_LOADER_FINISH = 3;
        private OnLoadMoreListener loadMoreListener;

        private void onLoadFinished() {
            footerState = FOOTER_STATE_LOADER_FINISH;
            footerView.setVisibility(GONE);
            showIdle(footerView);
        }

        private void startLoading(boolean noMoreData) {
            // Skips when there is no more data or a load is already running, so onLoadMore fires
            // once per load; loadMoreListener must be non-null here.
            if (!noMoreData && footerState != FOOTER_STATE_LOADING) {
                footerState = FOOTER_STATE_LOADING;
                showLoading(footerView);
                footerView.setVisibility(VISIBLE);
                loadMoreListener.onLoadMore();
            }
        }

        public abstract void showLoading(View footer);

        public abstract void showIdle(View footer);
    }

    private boolean headerAttached;
    private RefreshHeader header;
    private RefreshFooter footer;

    public void setHeader(RefreshHeader header, OnRefreshListener headerOnRefreshListener) {
        // Only the first header is kept; later calls are ignored.
        if (!headerAttached) {
            headerAttached = true;
            this.header = header;
            this.header.attach(this, headerOnRefreshListener, this.getContext());
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (this.pullEnabled) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    this.lastX = ev.getX();
                    this.lastY = ev.getY();
                    this.totalDx = 0.0f;
                    this.totalDy = 0.0f;
                    if (this.pullState == PULL_STATE_HEADER_REFRESH || this.pullState == PULL_STATE_FOOTER_REACHED) {
                        this.touchDownY = ((int) this.lastY);
                    }
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    break;
                case MotionEvent.ACTION_MOVE:
                    float curX = ev.getX();
                    float curY = ev.getY();
                    this.totalDx += Math.abs(curX - this.lastX);
                    this.totalDy += Math.abs(curY - this.lastY);
                    this.lastX = curX;
                    this.lastY = curY;
                    // Once total sideways travel exceeds vertical travel, the gesture is left to
                    // the children; for example, dx 30 against dy 12 is not intercepted.
                    if (this.totalDy < this.totalDx) {
                        return false;
                    }
                    break;
            }

        }

        return super.onInterceptTouchEvent(ev);

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        // Marks the footer exhausted when all rows fit in one screen, for example 8 items with 8
        // visible; an empty list does not count.
        if (footerEnabled) {
            if (!footerExhausted) {
                if (firstVisibleItem == getFirstVisiblePosition() && totalItemCount != 0 && totalItemCount <= visibleItemCount) {
                    footerExhausted = true;
                }
            }
        }

        // Reset on each scroll so a pull is allowed only at the edge found below; the header check
        // takes precedence over the footer.
        pullEnabled = false;

        if (headerAttached && firstVisibleItem == 0) {
            pullEnabled = true;
            pullState = PULL_STATE_HEADER_REFRESH;
        } else if (footerEnabled && !footerExhausted && !loadingMore && footer.footerState != 2
                && view.getLastVisiblePosition() == view.getCount() - 1) {
            // Reaching the last position starts the load straight from the scroll, without any
            // drag.
            pullEnabled = true;
            pullState = PULL_STATE_FOOTER_LOADMORE;
            triggerLoadMore();
        } else if (!footerEnabled && firstVisibleItem + visibleItemCount == totalItemCount) {
            // Without a footer, the bottom edge counts as reached only when the last visible child
            // is not clipped, that is, when its height equals the bottom of its visible rect.
            View lastChild = view.getChildAt(visibleItemCount - 1);
            if (lastChild != null) {
                Rect rect = new Rect();
                lastChild.getLocalVisibleRect(rect);
                if (lastChild.getHeight() == rect.bottom) {
                    pullEnabled = true;
                    pullState = PULL_STATE_FOOTER_REACHED;
                }
            }
        }

        if (userScrollListener != null) {
            userScrollListener.onScroll(view, firstVisibleItem, visibleItemCount,
                    totalItemCount);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (userScrollListener != null) {
            userScrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (pullEnabled) {
            // While a refresh or load runs, touches still scroll the list but do not move the
            // header.
            if (!loadingMore) {
                switch (ev.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        if (pullState == PULL_STATE_HEADER_REFRESH || pullState == PULL_STATE_FOOTER_REACHED) {
                            touchDownY = (int) ev.getY();
                        }
                        break;

                    case MotionEvent.ACTION_UP:
                        if (pullState == PULL_STATE_HEADER_REFRESH) {
                            // A release becomes a refresh only if the header had reached
                            // RELEASE_TO_REFRESH.
                            header.onPullRelease();
                        } else if (pullState == PULL_STATE_FOOTER_REACHED) {

                        }
                        break;

                    case MotionEvent.ACTION_MOVE:
                        if (pullState == PULL_STATE_HEADER_REFRESH) {
                            header.updatePull(touchDownY, ev);
                        } else if (pullState == PULL_STATE_FOOTER_REACHED) {

                        }
                        break;
                }
            }
        } else {
            // Until the list reaches an edge, the pull starts from the finger's latest point.
            touchDownY = (int) ev.getY();
        }
        // The event always reaches the list too, so normal scrolling continues during a pull.
        return super.onTouchEvent(ev);
    }

    @Override
    public void setOnScrollListener(AbsListView.OnScrollListener l) {
        // Stores the caller's listener for forwarding; the list itself stays registered with the
        // platform, so edge tracking keeps working.
        this.userScrollListener = l;
    }

    public interface OnRefreshListener {

        public void onRefresh();
    }

    public interface OnLoadMoreListener {

        public void onLoadMore();
    }
}
