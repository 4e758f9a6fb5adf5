/*
 * Sets a ListView's layout height to fit every row plus the dividers between them.
 */
package com.veltavo.lol.doubi.module.details.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

public class ListViewHeightUtil {
	public static void setListHeightToContent(ListView list) {
		ListAdapter adapter = list.getAdapter();
		if (adapter != null) {
			int totalHeight = 0;
			int i = 0;
			for (i = 0; i < adapter.getCount(); i++) {
				// Each row is built fresh with no convertView and measured with no size
				// constraint.
				View listItem = adapter.getView(i, null, list);
				listItem.measure(View.MeasureSpec.UNSPECIFIED,
						View.MeasureSpec.UNSPECIFIED);
				totalHeight += listItem.getMeasuredHeight();
			}

			ViewGroup.LayoutParams params = list.getLayoutParams();
			// n rows have n-1 dividers, so 3 rows of 40px with 2px dividers give 124; an empty
			// adapter gives 0.
			params.height = totalHeight
					+ (list.getDividerHeight() * Math.max(0, adapter.getCount() - 1));
			list.setLayoutParams(params);
		}
	}
}
