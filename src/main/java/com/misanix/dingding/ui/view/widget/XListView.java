/*
 * A ListView whose header grows as the user pulls down at the top, and whose footer reacts to a
 * pull up at the end. onTouchEvent resizes the header and adds up the upward pull. On release it
 * compares both against a 60dp threshold to start a refresh or a load. A footer tap or, with auto
 * load on, an idle scroll at the end also starts a load. mRefreshing and mLoading keep one of each
 * running until the owner calls stopRefresh or stopLoadMore.
 */
package com.misanix.dingding.ui.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.misanix.dingding.R;

/**
 * ListView with a pull-to-refresh header (always present, so rows start at position 1) and a
 * load-more footer that loads on a tap, on a pull up at the end, or at the end of a scroll when
 * auto load is on.
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	private static final String FOOTER_NORMAL = "上拉加载更多";
	/**
	 * Damping: the header grows by the drag divided by this, so a 90px drag adds 50px.
	 */
	private static final float OFFSET_RADIO = 1.8f;

	private IXListViewListener mListener;
	private View mHeaderContainer;
	private TextView mHeaderHint;
	private TextView mHeaderTime;
	private View mFooterContent;
	private TextView mFooterHint;
	private String mFooterTxt = FOOTER_NORMAL;
	/**
	 * 60dp in pixels; both the header height that starts a refresh and the upward pull that starts
	 * a load.
	 */
	private int mThreshold;
	/**
	 * -1 means no touch-down has been seen, so a move starts measuring from its own position.
	 */
	private float mLastY = -1;
	/**
	 * Upward drag in pixels, added up while the last row is visible; reset on each down and each
	 * release.
	 */
	private float mPullUp;
	private boolean mPullRefresh = true;
	private boolean mPullLoad = true;
	private boolean mAutoLoad;
	private boolean mRefreshing;
	private boolean mLoading;

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = LayoutInflater.from(context);
		mThreshold = (int) (60 * context.getResources().getDisplayMetrics().density);

		View header = inflater.inflate(R.layout.xlistview_header, this, false);
		mHeaderContainer = header.findViewById(R.id.xlistview_header_container);
		mHeaderHint = (TextView) header.findViewById(R.id.xlistview_header_hint);
		mHeaderTime = (TextView) header.findViewById(R.id.xlistview_header_time);
		addHeaderView(header, null, false);

		View footer = inflater.inflate(R.layout.xlistview_footer, this, false);
		mFooterContent = footer.findViewById(R.id.xlistview_footer_content);
		mFooterHint = (TextView) footer.findViewById(R.id.xlistview_footer_hint);
		mFooterContent.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		addFooterView(footer, null, false);

		// Set through super because the list listens to its own scroll state for auto load.
		super.setOnScrollListener(this);
	}

	public void setXListViewListener(IXListViewListener listener) {
		mListener = listener;
	}

	public void setPullRefreshEnable(boolean enable) {
		mPullRefresh = enable;
		if (!enable) setHeaderHeight(0);
	}

	public void setPullLoadEnable(boolean enable) {
		mPullLoad = enable;
		// Enabling or disabling clears any load in progress and restores the default footer text.
		mLoading = false;
		mFooterTxt = FOOTER_NORMAL;
		mFooterHint.setText(mFooterTxt);
		mFooterContent.setVisibility(enable ? View.VISIBLE : View.GONE);
	}

	public void setAutoLoadEnable(boolean enable) {
		mAutoLoad = enable;
	}

	public void setRefreshTime(String time) {
		mHeaderTime.setText(time);
	}

	public void setFooterTxt(String txt) {
		mFooterTxt = txt;
		// While loading, the new text is only stored; stopLoadMore shows it.
		if (!mLoading) mFooterHint.setText(txt);
	}

	public void stopRefresh() {
		if (mRefreshing) {
			mRefreshing = false;
			setHeaderHeight(0);
		}
	}

	public void stopLoadMore() {
		if (mLoading) {
			mLoading = false;
			mFooterHint.setText(mFooterTxt);
		}
	}

	private void setHeaderHeight(int height) {
		ViewGroup.LayoutParams lp = mHeaderContainer.getLayoutParams();
		// Pulling back up can give a negative height, which is clamped to 0.
		lp.height = Math.max(0, height);
		mHeaderContainer.setLayoutParams(lp);
		// The hint shows refreshing, or else whether the current height is past the threshold.
		if (mRefreshing) mHeaderHint.setText("正在刷新...");
		else mHeaderHint.setText(lp.height > mThreshold ? "松开刷新数据" : "下拉刷新");
	}

	private void startRefresh() {
		mRefreshing = true;
		// Holds the header open at the threshold height while the refresh runs.
		setHeaderHeight(mThreshold);
		if (mListener != null) mListener.onRefresh();
	}

	private void startLoadMore() {
		// Ignored while disabled or while a load runs, so a tap and a pull together call
		// onLoadMore once.
		if (!mPullLoad || mLoading) return;
		mLoading = true;
		mFooterHint.setText("正在加载...");
		if (mListener != null) mListener.onLoadMore();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			mPullUp = 0;
			break;
		case MotionEvent.ACTION_MOVE:
			if (mLastY == -1) mLastY = ev.getRawY();
			float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			int headerHeight = mHeaderContainer.getLayoutParams().height;
			// The header follows the drag at the top when pulling down, or on any move while it is
			// open, so pushing up shrinks it again. setSelection(0) keeps the first row at the top
			// as it grows.
			if (mPullRefresh && !mRefreshing && getFirstVisiblePosition() == 0
					&& (headerHeight > 0 || deltaY > 0)) {
				setHeaderHeight(headerHeight + (int) (deltaY / OFFSET_RADIO));
				setSelection(0);
			} else if (getLastVisiblePosition() == getCount() - 1 && deltaY < 0) {
				mPullUp -= deltaY;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mLastY = -1;
			if (mPullRefresh && !mRefreshing && mHeaderContainer.getLayoutParams().height > 0) {
				// Past the threshold on release the refresh starts; otherwise the header closes.
				if (mHeaderContainer.getLayoutParams().height > mThreshold) startRefresh();
				else setHeaderHeight(0);
			}
			if (mPullUp > mThreshold) startLoadMore();
			mPullUp = 0;
			break;
		}
		// Every event still goes to the ListView, so its own scrolling and clicks keep working.
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// getCount includes the header and footer, so the last check needs at least one data row;
		// a list holding only those two views never loads.
		if (mAutoLoad && scrollState == SCROLL_STATE_IDLE
				&& getLastVisiblePosition() == getCount() - 1
				&& getCount() > getHeaderViewsCount() + getFooterViewsCount()) {
			startLoadMore();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}
}
