/*
 * Builds a ListView with its own header, whose content area is resized by hand, and a footer, both
 * driven from touch and scroll events. onTouchEvent tracks the finger's raw Y. At the top, a
 * downward drag grows the header by the distance over PULL_RATIO and consumes the move. On
 * release, the header either starts a refresh when taller than headerHeight or collapses. At the
 * last row, an upward drag arms the footer hint, and a release while it is armed starts a load;
 * onScroll can also start a load on reaching the end. The loading flag blocks a second load and
 * any load during a refresh.
 */
package com.obvinor.puss.widget.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.obvinor.puss.R;

/**
 * ListView with a pull-down refresh header and a load-more footer. Pulling the header past its
 * height and letting go calls IXListViewListener.onRefresh; tapping the footer, pulling it up, or
 * (with auto load) scrolling to the last row calls onLoadMore. The screen ends either with
 * stopRefresh / stopLoadMore once its data has arrived.
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

    /**
     * The screen's callbacks for a refresh and for the next page.
     */
    public interface IXListViewListener {
        /**
         * Called from a touch release; the header stays open with progress shown until
         * stopRefresh.
         */
        void onRefresh();

        /**
         * Called from a footer tap, a pull-up release or auto load; the footer shows progress
         * until stopLoadMore.
         */
        void onLoadMore();
    }

    /**
     * Finger travel is divided by this, so a 90 px downward drag opens the header by 50 px.
     */
    private static final float PULL_RATIO = 1.8f;

    private IXListViewListener listener;
    /**
     * The caller's listener; the list stays registered as its own scroll listener and forwards
     * both callbacks here.
     */
    private OnScrollListener scrollListener;

    private View headerView;
    private View headerContent;
    private View headerArrow;
    private View headerProgress;
    private TextView headerHint;
    private TextView headerTime;
    /**
     * Header height that a release must exceed to refresh, and the height held open while
     * refreshing.
     */
    private int headerHeight;

    private View footerView;
    private View footerLayout;
    private View footerProgress;
    private TextView footerHint;

    private boolean pullRefreshEnable = true;
    private boolean pullLoadEnable = true;
    private boolean autoLoadEnable = true;
    private boolean refreshing;
    private boolean loading;
    /**
     * Set by adjustBottomFooter and never cleared; from then on each scroll re-checks footer
     * visibility.
     */
    private boolean adjustFooter;
    /**
     * Keeps a second setAdapter call from adding the footer twice.
     */
    private boolean footerAdded;

    /**
     * -1 marks that no gesture is under way; the release branch sets it back.
     */
    private float lastY = -1;
    /**
     * Row count at which the last auto load fired, so onScroll fires once per count.
     */
    private int totalItemCount;

    public XListView(Context context) {
        this(context, null);
    }

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Calls super directly because the override below only stores the caller's listener.
        super.setOnScrollListener(this);
        LayoutInflater inflater = LayoutInflater.from(context);
        headerView = inflater.inflate(R.layout.ptr_listview_header, this, false);
        headerContent = headerView.findViewById(R.id.header_content);
        headerArrow = headerView.findViewById(R.id.header_arrow);
        headerProgress = headerView.findViewById(R.id.header_progressbar);
        headerHint = (TextView) headerView.findViewById(R.id.header_hint_text);
        headerTime = (TextView) headerView.findViewById(R.id.header_hint_time);
        headerHeight = getResources().getDimensionPixelSize(R.dimen.header_height);
        // The header starts collapsed and is opened only by pulling.
        setHeaderVisibleHeight(0);
        addHeaderView(headerView, null, false);

        footerView = inflater.inflate(R.layout.ptr_listview_footer, this, false);
        footerLayout = footerView.findViewById(R.id.footer_layout);
        footerProgress = footerView.findViewById(R.id.footer_progressbar);
        footerHint = (TextView) footerView.findViewById(R.id.footer_hint_text);
        // A tap passes through the same guards in startLoadMore as every other load path.
        footerLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // The footer goes in once, before the adapter, so that it stays the last row.
        if (!footerAdded) {
            footerAdded = true;
            addFooterView(footerView, null, false);
        }
        super.setAdapter(adapter);
    }

    public void setXListViewListener(IXListViewListener listener) {
        this.listener = listener;
    }

    @Override
    public void setOnScrollListener(OnScrollListener l) {
        // Stored and not passed to super, so it cannot replace the list's own listener.
        scrollListener = l;
    }

    public void setPullRefreshEnable(boolean enable) {
        pullRefreshEnable = enable;
        // INVISIBLE hides the arrow and texts while the header keeps its layout slot.
        headerContent.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
    }

    public void setPullLoadEnable(boolean enable) {
        pullLoadEnable = enable;
        // Disabling drops any load under way, so a later stopLoadMore does nothing.
        if (!enable) {
            loading = false;
        }
        updateFooter();
    }

    public void setAutoLoadEnable(boolean enable) {
        autoLoadEnable = enable;
    }

    public void setRefreshTime(String time) {
        headerTime.setText(getResources().getString(R.string.header_hint_refresh_time) + time);
    }

    /**
     * Lets a page with a bar over the bottom of the list keep a blank space under the footer, so
     * that the last row can be scrolled clear of the bar.
     */
    public void setAddBottomSpaceExtra(boolean add) {
        // The extra space equals the footer's own height, as bottom padding of the footer view.
        int extra = add ? getResources().getDimensionPixelSize(R.dimen.footer_height) : 0;
        footerView.setPadding(0, 0, 0, extra);
    }

    /**
     * Shows the load-more footer only while the rows overflow the list, so that a short page does
     * not end with a "more" row.
     */
    public void adjustBottomFooter() {
        adjustFooter = true;
        updateFooter();
    }

    public void stopRefresh() {
        // Does nothing unless a refresh is running; otherwise it collapses the header and resets
        // the arrow and hint.
        if (refreshing) {
            refreshing = false;
            setHeaderVisibleHeight(0);
            showHeaderState(false);
        }
    }

    public void stopLoadMore() {
        if (loading) {
            loading = false;
            updateFooter();
        }
    }

    private void startRefresh() {
        refreshing = true;
        // A fresh first page may have as many rows as the old one: the next bottom asks again.
        totalItemCount = 0;
        // The header is held fully open while the refresh runs.
        setHeaderVisibleHeight(headerHeight);
        headerArrow.setVisibility(View.INVISIBLE);
        headerProgress.setVisibility(View.VISIBLE);
        headerHint.setText(R.string.header_hint_refresh_loading);
        if (listener != null) {
            listener.onRefresh();
        }
    }

    private void startLoadMore() {
        // No load starts while one is running, during a refresh, or with pull load off.
        if (!pullLoadEnable || loading || refreshing) {
            return;
        }
        loading = true;
        updateFooter();
        if (listener != null) {
            listener.onLoadMore();
        }
    }

    private void updateFooter() {
        // getCount includes header and footer: with 12 items the count is 14, and if rows 0 to 13
        // all show, overflow is false, so with adjustFooter the footer hides unless loading.
        boolean overflow = getFirstVisiblePosition() > 0 || getLastVisiblePosition() < getCount() - 1;
        boolean show = pullLoadEnable && (!adjustFooter || overflow || loading);
        footerLayout.setVisibility(show ? View.VISIBLE : View.GONE);
        footerProgress.setVisibility(loading ? View.VISIBLE : View.GONE);
        footerHint.setVisibility(loading ? View.GONE : View.VISIBLE);
        // Every update puts back the normal hint, which also disarms a pull-up armed in
        // onTouchEvent.
        footerHint.setText(R.string.footer_hint_load_normal);
    }

    private void setHeaderVisibleHeight(int height) {
        ViewGroup.LayoutParams lp = headerContent.getLayoutParams();
        // An upward drag can make the height negative; it is clamped to 0.
        lp.height = Math.max(height, 0);
        headerContent.setLayoutParams(lp);
    }

    private void showHeaderState(boolean ready) {
        headerArrow.setVisibility(View.VISIBLE);
        // The arrow is turned over when a release now would start a refresh.
        headerArrow.setRotation(ready ? 180 : 0);
        headerProgress.setVisibility(View.INVISIBLE);
        headerHint.setText(ready ? R.string.header_hint_refresh_ready : R.string.header_hint_refresh_normal);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // If no ACTION_DOWN was seen for this gesture, the first event seeds lastY so its delta is
        // zero.
        if (lastY == -1) {
            lastY = ev.getRawY();
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Positive deltaY means the finger moved down since the last event.
                float deltaY = ev.getRawY() - lastY;
                lastY = ev.getRawY();
                int visible = headerContent.getLayoutParams().height;
                // The header grows on a downward drag at the top and shrinks on any drag while
                // open. setSelection(0) pins the first row, and returning true keeps the list from
                // scrolling too.
                if (pullRefreshEnable && !refreshing && getFirstVisiblePosition() == 0
                        && (deltaY > 0 || visible > 0)) {
                    setHeaderVisibleHeight(visible + (int) (deltaY / PULL_RATIO));
                    showHeaderState(headerContent.getLayoutParams().height > headerHeight);
                    setSelection(0);
                    return true;
                }
                if (pullLoadEnable && !loading && deltaY < 0 && getLastVisiblePosition() == getCount() - 1) {
                    // The hint text is the only record that a pull-up was armed; the release
                    // branch compares against it.
                    footerHint.setText(R.string.footer_hint_load_ready);
                }
                break;
            default:
                // UP, CANCEL and every other action end the gesture.
                lastY = -1;
                if (pullRefreshEnable && !refreshing && getFirstVisiblePosition() == 0) {
                    if (headerContent.getLayoutParams().height > headerHeight) {
                        startRefresh();
                    } else {
                        setHeaderVisibleHeight(0);
                        showHeaderState(false);
                    }
                }
                if (pullLoadEnable && !loading && getLastVisiblePosition() == getCount() - 1
                        && getResources().getString(R.string.footer_hint_load_ready).contentEquals(footerHint.getText())) {
                    startLoadMore();
                }
                break;
        }
        // Every event except a consumed header move still reaches ListView's own scrolling.
        return super.onTouchEvent(ev);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollListener != null) {
            scrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Reaching the footer with auto load on asks for the next page once per new row count.
        if (autoLoadEnable && visibleItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount
                && totalItemCount != this.totalItemCount && getFirstVisiblePosition() > 0) {
            // After a load adds rows, e.g. 22 to 32, reaching the end fires again; with no new
            // rows it does not.
            this.totalItemCount = totalItemCount;
            startLoadMore();
        }
        if (adjustFooter) {
            // Footer visibility follows overflow as the list scrolls.
            updateFooter();
        }
        if (scrollListener != null) {
            scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }
}
