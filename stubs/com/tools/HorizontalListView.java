// Stand-in for com.tools.HorizontalListView, an outside horizontal list widget that cannot be had
// here: an AdapterView that lays its items out in a row, scrolls and flings sideways, and reports
// item taps through performItemClick. Written from lxMvView's calls.
package com.tools;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.OverScroller;

import java.util.ArrayList;
import java.util.List;

public class HorizontalListView extends AdapterView<ListAdapter> {

	public ListAdapter adapter = null;
	public boolean dataChanged = true;
	public int contentWidth = 0;
	public final OverScroller scroller;
	public final GestureDetector detector;
	public final DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			dataChanged = true;
			requestLayout();
			invalidate();
		}

		@Override
		public void onInvalidated() {
			onChanged();
		}
	};

	public HorizontalListView(Context context) {
		super(context);
		this.scroller = new OverScroller(context);
		this.detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				scroller.forceFinished(true);
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
				scrollTo(clampX(getScrollX() + (int) dx), 0);
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
				scroller.fling(getScrollX(), 0, (int) -vx, 0, 0, clampX(Integer.MAX_VALUE), 0, 0);
				postInvalidateOnAnimation();
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				int x = (int) e.getX() + getScrollX();
				for (int i = 0; i < getChildCount(); i++) {
					View child = getChildAt(i);
					if (x >= child.getLeft() && x < child.getRight()) {
						performItemClick(child, i, adapter.getItemId(i));
						return true;
					}
				}
				return false;
			}
		});
	}

	public int clampX(int x) {
		return Math.max(0, Math.min(x, contentWidth - getWidth()));
	}

	@Override
	public ListAdapter getAdapter() {
		return adapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (this.adapter != null) {
			this.adapter.unregisterDataSetObserver(observer);
		}
		this.adapter = adapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(observer);
		}
		observer.onChanged();
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	@Override
	public void setSelection(int position) {
		if (position >= 0 && position < getChildCount()) {
			scrollTo(clampX(getChildAt(position).getLeft()), 0);
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		int height = bottom - top;
		if (adapter == null || height <= 0 || !(dataChanged || changed)) {
			return;
		}
		dataChanged = false;

		// Items are built only once the height is known (the filter cells size themselves from
		// it); the old cells are handed back to the adapter for reuse.
		List<View> old = new ArrayList<View>();
		for (int i = 0; i < getChildCount(); i++) {
			old.add(getChildAt(i));
		}
		removeAllViewsInLayout();
		int x = 0;
		for (int i = 0; i < adapter.getCount(); i++) {
			View child = adapter.getView(i, i < old.size() ? old.get(i) : null, this);
			ViewGroup.LayoutParams lp = child.getLayoutParams();
			if (lp == null) {
				lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, height);
			}
			addViewInLayout(child, -1, lp, true);
			int ws = lp.width >= 0 ? MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY)
				: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
			int hs = MeasureSpec.makeMeasureSpec(lp.height >= 0 ? lp.height : height, MeasureSpec.EXACTLY);
			child.measure(ws, hs);
			child.layout(x, 0, x + child.getMeasuredWidth(), child.getMeasuredHeight());
			x += child.getMeasuredWidth();
		}
		contentWidth = x;
		scrollTo(clampX(getScrollX()), 0);
		invalidate();
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			scrollTo(clampX(scroller.getCurrX()), 0);
			postInvalidateOnAnimation();
		}
	}

	// The cells are plain pictures: the list takes every touch and reports taps itself.
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return detector.onTouchEvent(ev) || super.onTouchEvent(ev);
	}
}
