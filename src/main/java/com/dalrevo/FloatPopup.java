package com.dalrevo;

import android.app.Activity;

public class FloatPopup {

	/**
	 * Shows the feedback dialog over the activity.
	 */
	public static void show(Activity activity) {
		new FeedbackDialog(activity).show();
	}
}
