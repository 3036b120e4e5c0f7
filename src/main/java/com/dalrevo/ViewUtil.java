package com.dalrevo;

import android.content.Context;

public class ViewUtil {

	/**
	 * Rounds to nearest, as BaseDialog.dip2px does.
	 */
	public static int dp2px(Context context, int dp) {
		return (int) ((context.getResources().getDisplayMetrics().density
				* dp) + 0.5D);
	}
}
