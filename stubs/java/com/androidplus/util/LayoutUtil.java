// Stand-in for the androidplus library's LayoutUtil: dip to pixel conversion.
package com.androidplus.util;

import android.content.Context;

public class LayoutUtil {

	public static int GetPixelByDIP(Context context, int dip) {
		return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
	}
}
