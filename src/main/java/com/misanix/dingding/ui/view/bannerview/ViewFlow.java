package com.misanix.dingding.ui.view.bannerview;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Scroller;

import java.util.ArrayList;

/**
 * Banner that shows one adapter view at a time, swipes horizontally and advances by itself.
 * Only the views of the current position and its two neighbours exist.
 */
public class ViewFlow extends AdapterView<Adapter> {

	public interface ViewSwitchListener {
		void onSwitched(View view, int position);
	}

	private Adapter adapter;
	private final View[] views = new View[3];
	private int curPos;
	private int sideBuffer = 1;
	private long timeSpan = 3000;
	private boolean autoFlow;
	private FlowIndicator indicator;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Scroller scroller;
	private int snapTo;
	private VelocityTracker velocity;
	private float downX, downY, lastX;
	private boolean dragging;
	private final int touchSlop;
	private final int minFling;

	private final Runnable autoRun = new Runnable() {
		@Override
		public void run() {
			if (views[2] != null && !dragging) {
				snap(1);
			}
			handler.postDelayed(this, timeSpan);
		}
	};

	private final Runnable animRun = new Runnable() {
		@Override
		public void run() {
			if (scroller.computeScrollOffset()) {
				scrollTo(scroller.getCurrX(), 0);
				handler.postDelayed(this, 16);
			} else {
				finishSnap();
			}
		}
	};

	public ViewFlow(Context context) {
		this(context, null);
	}

	public ViewFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
		scroller = new Scroller(context);
		ViewConfiguration vc = ViewConfiguration.get(context);
		touchSlop = vc.getScaledTouchSlop();
		minFling = vc.getScaledMinimumFlingVelocity() * 4;
	}

	@Override
	public Adapter getAdapter() {
		return adapter;
	}

	@Override
	public void setAdapter(Adapter adapter) {
		this.adapter = adapter;
		for (int i = 0; i < 3; i++) views[i] = null;
		fill(0);
	}

	/** The number of real items: the indicator draws that many dots. */
	public void setmSideBuffer(int sideBuffer) {
		this.sideBuffer = sideBuffer;
	}

	int getmSideBuffer() {
		return sideBuffer;
	}

	public void setTimeSpan(long timeSpan) {
		this.timeSpan = timeSpan;
	}

	public void setFlowIndicator(FlowIndicator indicator) {
		this.indicator = indicator;
		indicator.setViewFlow(this);
	}

	public void startAutoFlowTimer() {
		autoFlow = true;
		handler.removeCallbacks(autoRun);
		handler.postDelayed(autoRun, timeSpan);
	}

	@Override
	public View getSelectedView() {
		return views[1];
	}

	@Override
	public void setSelection(int position) {
		handler.removeCallbacks(animRun);
		scroller.forceFinished(true);
		fill(position);
	}

	private int count() {
		return adapter == null ? 0 : adapter.getCount();
	}

	/** Builds the views for position-1, position and position+1, reusing what is there. */
	private void fill(int position) {
		int count = count();
		ArrayList<View> spare = new ArrayList<View>();
		View[] old = views.clone();
		for (int i = 0; i < 3; i++) {
			views[i] = null;
		}
		for (int i = 0; i < 3; i++) {
			int oi = i + position - curPos;
			if (oi >= 0 && oi < 3) {
				views[i] = old[oi];
				old[oi] = null;
			}
		}
		for (View v : old) {
			if (v != null) spare.add(v);
		}
		removeAllViewsInLayout();
		for (int i = 0; i < 3; i++) {
			int p = position - 1 + i;
			if (p < 0 || p >= count) {
				views[i] = null;
				continue;
			}
			if (views[i] == null) {
				View convert = spare.isEmpty() ? null : spare.remove(0);
				views[i] = adapter.getView(p, convert, this);
			}
			LayoutParams lp = views[i].getLayoutParams();
			if (lp == null) lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			addViewInLayout(views[i], -1, lp, true);
		}
		curPos = position;
		requestLayout();
		scrollTo(getWidth(), 0);
		if (indicator != null && count > 0) {
			indicator.onSwitched(views[1], curPos);
		}
	}

	private void snap(int dir) {
		snapTo = dir;
		int target = getWidth() * (1 + dir);
		handler.removeCallbacks(animRun);
		scroller.forceFinished(true);
		scroller.startScroll(getScrollX(), 0, target - getScrollX(), 0, 400);
		handler.post(animRun);
	}

	private void finishSnap() {
		if (snapTo != 0) {
			int dir = snapTo;
			snapTo = 0;
			fill(curPos + dir);
		} else {
			scrollTo(getWidth(), 0);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int w = MeasureSpec.getSize(widthMeasureSpec);
		int h = MeasureSpec.getSize(heightMeasureSpec);
		if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
			int max = 0;
			for (int i = 0; i < getChildCount(); i++) {
				View c = getChildAt(i);
				c.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY), heightMeasureSpec);
				max = Math.max(max, c.getMeasuredHeight());
			}
			h = resolveSize(max, heightMeasureSpec);
		}
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
		}
		setMeasuredDimension(w, h);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int w = r - l;
		for (int i = 0; i < 3; i++) {
			if (views[i] != null) {
				views[i].layout(i * w, 0, (i + 1) * w, b - t);
			}
		}
		if (!dragging && scroller.isFinished()) {
			scrollTo(w, 0);
		}
	}

	@Override
	protected void onScrollChanged(int h, int v, int oldh, int oldv) {
		super.onScrollChanged(h, v, oldh, oldv);
		if (indicator != null) {
			indicator.onScrolled(h, v, oldh, oldv);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = lastX = ev.getX();
			downY = ev.getY();
			dragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			float dx = Math.abs(ev.getX() - downX);
			if (dx > touchSlop && dx > Math.abs(ev.getY() - downY)) {
				startDrag(ev);
			}
			break;
		}
		return dragging;
	}

	private void startDrag(MotionEvent ev) {
		dragging = true;
		lastX = ev.getX();
		handler.removeCallbacks(animRun);
		scroller.forceFinished(true);
		snapTo = 0;
		if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (count() == 0) return false;
		if (velocity == null) velocity = VelocityTracker.obtain();
		velocity.addMovement(ev);
		int w = getWidth();
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = lastX = ev.getX();
			downY = ev.getY();
			return true;
		case MotionEvent.ACTION_MOVE:
			if (!dragging) {
				if (Math.abs(ev.getX() - downX) <= touchSlop) break;
				startDrag(ev);
			}
			int x = getScrollX() + (int) (lastX - ev.getX());
			lastX = ev.getX();
			int min = views[0] != null ? 0 : w;
			int max = views[2] != null ? 2 * w : w;
			scrollTo(Math.max(min, Math.min(max, x)), 0);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (dragging) {
				velocity.computeCurrentVelocity(1000);
				float vx = velocity.getXVelocity();
				int moved = getScrollX() - w;
				int dir = 0;
				if ((vx < -minFling || moved > w / 2) && views[2] != null) dir = 1;
				else if ((vx > minFling || moved < -w / 2) && views[0] != null) dir = -1;
				dragging = false;
				snap(dir);
			}
			velocity.recycle();
			velocity = null;
			break;
		}
		return true;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (autoFlow) startAutoFlowTimer();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		handler.removeCallbacks(autoRun);
		handler.removeCallbacks(animRun);
		scroller.forceFinished(true);
		snapTo = 0;
		dragging = false;
	}
}
