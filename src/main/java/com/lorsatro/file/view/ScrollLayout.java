/*
 * A ViewGroup that makes every child exactly its own measured size and places child i one full
 * width to the right of child i - 1.
 */
package com.lorsatro.file.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Hosts the managers' grids: lays its children side by side, each as large as itself.
 */
public class ScrollLayout extends ViewGroup {

	public ScrollLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// EXACTLY makes each child fill the whole layout instead of choosing its own size.
		int width = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY);
		int height = MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(width, height);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// With a width of 800, child 0 spans 0 to 800 and child 1 spans 800 to 1600, past the
			// right edge.
			child.layout(i * width, 0, (i + 1) * width, b - t);
		}
	}
}
