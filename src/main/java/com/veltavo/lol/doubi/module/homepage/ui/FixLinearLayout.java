/*
 * Lays children out in a grid of fixed-size cells, row by row, with each child centered in its
 * cell, and draws a blue outline around the whole group. onMeasure measures each child to at most
 * the cell size, and onLayout then places the children using those measured sizes, so measuring
 * must come before layout.
 */
package com.veltavo.lol.doubi.module.homepage.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class FixLinearLayout extends ViewGroup {

	/**
	 * Size of one grid cell, shared by onMeasure and onLayout.
	 */
	private int cellWidth;
	private int cellHeight;

	public FixLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FixLinearLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// The outline is drawn before the children, so children paint over it, and the 10-pixel
		// stroke is centered on the view's bounds.
		int left = 0;
		int top = 0;
		int right = getWidth();
		int bottom = getHeight();
		Paint mPaint = new Paint();
		mPaint.setColor(Color.BLUE);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(10);
		mPaint.setAntiAlias(true);
		Rect rect = new Rect(left, top, right, bottom);
		canvas.drawRect(rect, mPaint);
		super.dispatchDraw(canvas);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int perHeight = cellHeight;
		int perWidth = cellWidth;
		// Cells per row is the width divided by the cell width, e.g. 300 / 100 = 3.
		int perLineCount = (r - l) / perWidth;
		if (perLineCount < 0)
			perLineCount = 1;
		int currentIndex = 0;
		int startTop = 0;
		int startLeft = 0;
		int itemCount = getChildCount();
		for (int i = 0; i < itemCount; i++) {
			View child = this.getChildAt(i);
			int measuredwidth = child.getMeasuredWidth();
			int measuredHeight = child.getMeasuredHeight();
			// Example: an 80x60 child in a 100x100 cell gets offsets of 10 and 20, so in the first
			// cell it spans left 10, top 20, right 90 and bottom 80.
			int offLeft = (perWidth - measuredwidth) / 2;
			int offTop = (perHeight - measuredHeight) / 2;
			int right = startLeft + measuredwidth + offLeft;
			int left = startLeft + offLeft;
			int top = startTop + offTop;
			int bottom = top + measuredHeight;
			child.layout(left, top, right, bottom);
			// After the last cell of a row, the next child starts at the left of the row below,
			// one cell height further down.
			if (currentIndex >= perLineCount - 1) {
				startLeft = 0;
				currentIndex = 0;
				startTop += perHeight;
			} else {
				startLeft += perWidth;
				currentIndex++;
			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthMode = MeasureSpec.AT_MOST;
		int childWidthSpec = MeasureSpec.makeMeasureSpec(cellWidth, widthMode);
		int heightMode = MeasureSpec.AT_MOST;
		int childHeightSpec = MeasureSpec
				.makeMeasureSpec(cellHeight, heightMode);

		int childCount = getChildCount();
		for (int i = 0; i < childCount; i++) {
			View child = getChildAt(i);
			child.measure(childWidthSpec, childHeightSpec);
		}

		// The desired size is one cell per child in each direction, which resolveSize then
		// reconciles with the parent's constraints.
		int measuredWidth = cellWidth * childCount;
		int measuredHeight = cellHeight * childCount;
		setMeasuredDimension(resolveSize(measuredWidth, widthMeasureSpec),
				resolveSize(measuredHeight, heightMeasureSpec));
	}

}
