/*
 * Shows a vertical picker over a WheelViewAdapter. The current index sits centred between two
 * divider lines, with its neighbours drawn above and below. A drag shifts the rows by a pixel
 * offset, and each whole row height of drag changes the current index. On release, what is left
 * snaps to the nearest row and the offset resets to zero. Item views are built once per index and
 * cached until the adapter changes, and the height of item 0 sizes the whole view.
 */
package com.misanix.dingding.ui.view.wheel.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;

import com.misanix.dingding.ui.view.wheel.adapters.WheelViewAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical picker: draws the adapter's items around the current one, follows a drag and snaps
 * to the nearest item when released.
 */
public class WheelView extends View {
	private WheelViewAdapter adapter;
	private int currentItem;
	private int visibleItems = 5;
	/**
	 * Cached row height; 0 means not measured yet, so getItemHeight measures again.
	 */
	private int itemHeight;
	/**
	 * Pixels the rows are shifted from their resting place during a drag; positive means dragged
	 * down, toward lower indices.
	 */
	private float offset;
	private float lastY;
	/**
	 * Item views by index, built on first use and kept until setViewAdapter clears them.
	 */
	private final SparseArray<View> items = new SparseArray<View>();
	private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
	private final Paint linePaint = new Paint();

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		linePaint.setColor(0xFFCCCCCC);
		linePaint.setStrokeWidth(getResources().getDisplayMetrics().density);
	}

	public void setViewAdapter(WheelViewAdapter viewAdapter) {
		adapter = viewAdapter;
		items.clear();
		itemHeight = 0;
		offset = 0;
		int count = count();
		// Keeps the index inside the new range without telling listeners: with currentItem 7 and 3
		// items it becomes 2, and with no items it becomes 0.
		if (currentItem >= count) currentItem = Math.max(0, count - 1);
		requestLayout();
		invalidate();
	}

	public WheelViewAdapter getViewAdapter() {
		return adapter;
	}

	public void setVisibleItems(int count) {
		visibleItems = count;
		requestLayout();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void setCurrentItem(int index) {
		int count = count();
		if (count == 0) return;
		// Clamps rather than rejects: with 10 items, -3 gives 0 and 12 gives 9; listeners run only
		// when the index really changes.
		index = Math.max(0, Math.min(count - 1, index));
		if (index != currentItem) {
			int old = currentItem;
			currentItem = index;
			for (OnWheelChangedListener l : changingListeners) {
				l.onChanged(this, old, index);
			}
			invalidate();
		}
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	private int count() {
		return adapter == null ? 0 : adapter.getItemsCount();
	}

	private View itemView(int index) {
		View v = items.get(index);
		if (v == null) {
			// Called once per index thanks to the cache, with no view to reuse and no parent.
			v = adapter.getItem(index, null, null);
			items.put(index, v);
		}
		return v;
	}

	private int getItemHeight() {
		if (itemHeight == 0) {
			if (count() > 0) {
				View v = itemView(0);
				// Item 0 measured with no limits gives its natural height; when there is no item
				// or it measures 0, 40dp is used instead.
				v.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
						MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
				itemHeight = v.getMeasuredHeight();
			}
			if (itemHeight == 0) {
				itemHeight = (int) (40 * getResources().getDisplayMetrics().density);
			}
		}
		return itemHeight;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// For example, 5 visible rows of 40px plus 10px padding at the top and bottom give 220px,
		// which resolveSize then fits to the parent's limit.
		int h = getItemHeight() * visibleItems + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize(h, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int count = count();
		if (count == 0) return;
		int w = getWidth();
		int h = getItemHeight();
		int top = (getHeight() - h) / 2;
		// One extra row on each side, so 5 visible items draw rows -3..3 and rows sliding in
		// during a drag are already there.
		int half = visibleItems / 2 + 1;
		for (int i = -half; i <= half; i++) {
			int index = currentItem + i;
			if (index < 0 || index >= count) continue;
			View v = itemView(index);
			v.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
			v.layout(0, 0, w, h);
			canvas.save();
			// Each row sits i row heights from the centred slot, moved by the current drag offset.
			canvas.translate(0, top + i * h + offset);
			v.draw(canvas);
			canvas.restore();
		}
		canvas.drawLine(0, top, w, top, linePaint);
		canvas.drawLine(0, top + h, w, top + h, linePaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled() || count() == 0) return false;
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastY = event.getY();
			// Keeps a scrolling parent from taking the drag away.
			if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
			break;
		case MotionEvent.ACTION_MOVE:
			offset += event.getY() - lastY;
			lastY = event.getY();
			applyOffset();
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			int h = getItemHeight();
			// Less than half a row of drag snaps back; more moves one row, so with h 40 an offset
			// of 25 selects the previous item.
			if (offset > h / 2) setCurrentItem(currentItem - 1);
			else if (offset < -h / 2) setCurrentItem(currentItem + 1);
			offset = 0;
			invalidate();
			break;
		}
		// Returning true keeps the later events of the gesture coming here.
		return true;
	}

	/** Turns whole item heights of drag into item changes; stops at both ends. */
	private void applyOffset() {
		int h = getItemHeight();
		// With h 40 and offset 95, shift is 2 and the target is currentItem - 2, clamped to the
		// range. The offset then becomes 95 - 80 = 15, so the rows keep moving smoothly.
		int shift = (int) (offset / h);
		if (shift != 0) {
			int target = Math.max(0, Math.min(count() - 1, currentItem - shift));
			offset -= (currentItem - target) * h;
			setCurrentItem(target);
		}
		// No pulling past the first or last item.
		if ((currentItem == 0 && offset > 0) || (currentItem == count() - 1 && offset < 0)) {
			offset = 0;
		}
	}
}
