// Stand-in for the Easemob chat SDK's density helper.
package com.easemob.util;

import android.content.Context;

public class DensityUtil {
	/** Scaled pixels to pixels with the display's font scale, rounded. */
	public static int sp2px(Context context, float sp) {
		return (int) (sp * context.getResources().getDisplayMetrics().scaledDensity + 0.5f);
	}
}
