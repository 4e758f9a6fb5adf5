/*
 * Missing layout params count as match_parent width and wrap_content height.
 */
package com.veltavo.lol.doubi.util;

import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;

/**
 * Measures a view that is not attached yet, so getMeasuredWidth/Height can be read.
 */
public class ProgressUtil {

	public static void measureView(View view) {
		ViewGroup.LayoutParams params = view.getLayoutParams();
		if (params == null) {
			params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		// With an unspecified parent of size 0, a fixed width such as 200 px gives EXACTLY 200.
		// Match_parent or wrap_content leave the width unbounded.
		int widthSpec = ViewGroup.getChildMeasureSpec(0, 0, params.width);
		int heightSpec;
		// Only a fixed height is kept; otherwise the view takes its content's own height.
		if (params.height > 0) {
			heightSpec = MeasureSpec.makeMeasureSpec(params.height, MeasureSpec.EXACTLY);
		} else {
			heightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		}
		view.measure(widthSpec, heightSpec);
	}
}
