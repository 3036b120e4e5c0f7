/*
 * Base for dialogs built in code. The constructor runs initialize, which gets the content view
 * from the subclass's onCreateView, sets it on the window, caches the window and display metrics,
 * and last calls onViewCreated for window setup. The window setters below act on the cached
 * window.
 */
package com.dalrevo;

import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

public abstract class BaseDialog extends Dialog {

	/**
	 * These equal the platform's ViewGroup.LayoutParams values, so either set of constants can be
	 * passed to setLayoutParams.
	 */
	public final static int MATCH_PARENT = -1;
	public final static int WRAP_CONTENT = -2;
	public String color = "#fd3e74";

	private Context mContext;

	private LayoutInflater mLayoutInflater;
	private View mContentView;
	private Window mWindow;
	private DisplayMetrics mDisplayMetrics;

	public BaseDialog(Context context) {
		this(context, 3);
	}

	public BaseDialog(Context context, final int themeId) {
		// The style is fixed here. initialize runs before any subclass field initializer, so a
		// subclass field set in onCreateView must have no initializer, or it is reset to that
		// initializer's value.
		super(context, android.R.style.Theme_Light_NoTitleBar_Fullscreen);
		this.mContext = context;
		initialize();
	}

	public int dip2px(final int dp) {
		// Adding 0.5 before the cast rounds to the nearest pixel: at density 1.5, 15 dp gives 22.5
		// + 0.5 = 23 px.
		return (int) ((getContext().getResources().getDisplayMetrics().density
				* dp) + 0.5D);
	}

	protected abstract View onCreateView(LayoutInflater layoutInflater,
			ViewGroup parent);

	public View getContentView() {
		return mContentView;
	}

	protected int getScreenHeight() {
		return mDisplayMetrics.heightPixels;
	}

	protected int getScreenWidth() {
		return mDisplayMetrics.widthPixels;
	}

	void initialize() {
		mLayoutInflater = LayoutInflater.from(getContext());
		mContentView = onCreateView(mLayoutInflater, null);
		// A window feature must be requested before setContentView, or the platform throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(mContentView);
		mWindow = getWindow();

		// setLayoutParams reads these metrics to turn MATCH_PARENT into pixels.
		mDisplayMetrics = new DisplayMetrics();
		((WindowManager) getContext().getSystemService(
				Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(
				mDisplayMetrics);

		// This call comes after mWindow is assigned, because setSoftInputMode writes through it.
		setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
				| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

		onViewCreated(mContentView);
	}

	protected void onViewCreated(View view) {
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.dimAmount = 0.7f;
		getWindow().setAttributes(lp);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
	}

	@Override
	public void setCancelable(boolean flag) {
		super.setCancelable(flag);
	}

	@Override
	public void setCanceledOnTouchOutside(boolean cancel) {
		super.setCanceledOnTouchOutside(cancel);
	}

	public void setGravity(int gravity) {
		mWindow.setGravity(gravity);
	}

	/**
	 * Set the layout of dialog
	 * 
	 * @param width
	 *            the width of the dialog
	 * @param height
	 *            the height of the dialog
	 */
	public void setLayoutParams(int width, int height) {

		// -1 becomes the screen size in pixels, so 1080 on a screen 1080 pixels wide. WRAP_CONTENT
		// passes through unchanged, and 0 keeps the current dimension.
		if (width == MATCH_PARENT) {
			width = getScreenWidth();
		}

		if (height == MATCH_PARENT) {
			height = getScreenHeight();
		}

		WindowManager.LayoutParams attributes = mWindow.getAttributes();

		if (width != 0) {
			attributes.width = width;
		}

		if (height != 0) {
			attributes.height = height;
		}

		mWindow.setAttributes(attributes);
	}

	public void setSoftInputMode(final int mode) {
		mWindow.setSoftInputMode(mode);
	}

	public void setWindowAnimations(int resId) {
		mWindow.setWindowAnimations(resId);
	}

}
