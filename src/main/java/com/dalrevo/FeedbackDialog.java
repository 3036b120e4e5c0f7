/*
 * Builds a feedback form entirely in code: a title, a fixed-height text field, a divider and a row
 * holding confirm and cancel. Cancel only dismisses. Confirm rejects an empty field with a toast.
 * Otherwise it shows a progress dialog for one second, then closes both dialogs, clears the field
 * and shows a confirming toast. BaseDialog calls onCreateView from its constructor, so these view
 * fields are filled before this class's constructor body runs.
 */
package com.dalrevo;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

public class FeedbackDialog extends BaseDialog implements
		android.view.View.OnClickListener {

	/**
	 * These fields take no initializers because onCreateView assigns them during the super
	 * constructor. An initializer would overwrite them with null afterwards.
	 */
	private TextView confirm;
	private TextView cancel;
	private TextView title;
	private TextView id;
	private EditText editText;

	public FeedbackDialog(Context context) {
		super(context);
	}

	@Override
	protected View onCreateView(LayoutInflater inflater, ViewGroup parent) {
		LinearLayout layout_root = new LinearLayout(getContext());
		layout_root.setPadding(0, 0, 0, 0);
		layout_root.setOrientation(LinearLayout.VERTICAL);
		layout_root.setBackgroundColor(Color.parseColor("#ffffffff"));

		// 标题
		title = new TextView(getContext());
		title.setTextSize(20);
		title.setTextColor(Color.parseColor("#ff333333"));
		title.setPadding(dip2px(20), dip2px(20), dip2px(20), 0);
		title.setGravity(Gravity.CENTER);
		title.setText("意见和反馈");

		// 编号
		id = new TextView(getContext());
		id.setTextSize(15);
		id.setTextColor(Color.parseColor("#ff333333"));
		id.setPadding(dip2px(20), 0, 0, dip2px(10));

		// 输入框
		RelativeLayout layout_editText = new RelativeLayout(getContext());
		editText = new EditText(getContext());
		editText.setTextSize(15);
		editText.setHint("亲，有什么不足的地方，尽管说出来，您的每一个反馈我们都会认真阅读，并尽快处理。");
		editText.setBackgroundDrawable(null);
		editText.setPadding(15, 15, 15, 15);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, ViewUtil.dp2px(getContext(), 100));
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		layout_editText.addView(editText, params);

		// 分割
		View divider = new View(getContext());
		divider.setBackgroundColor(Color.parseColor("#5F777777"));

		// Button 布局
		LinearLayout layout_button = new LinearLayout(getContext());
		layout_button.setOrientation(LinearLayout.HORIZONTAL);

		cancel = new TextView(getContext());
		cancel.setBackgroundColor(Color.parseColor("#ffffffff"));
		cancel.setGravity(Gravity.CENTER);
		cancel.setTextSize(16);
		cancel.setText("取消");
		cancel.setClickable(true);
		cancel.setTextColor(Color.parseColor("#ff999999"));
		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		confirm = new TextView(getContext());
		confirm.setBackgroundColor(Color.parseColor("#ffffffff"));
		confirm.setGravity(Gravity.CENTER);
		confirm.setTextSize(16);
		confirm.setText("确定");
		confirm.setClickable(true);
		confirm.setTextColor(Color.parseColor("#ff333333"));
		confirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// TextUtils.isEmpty is true only for null or zero-length text, so input of only
				// spaces passes.
				if (TextUtils.isEmpty(editText.getText())) {
					Toast.makeText(getContext(), "要先输入内容哦",
							Toast.LENGTH_SHORT).show();
					return;
				}

				final ProgressDialog waitingDialog = new ProgressDialog(
						getContext(), ProgressDialog.THEME_HOLO_LIGHT);
				waitingDialog.setMessage("正在提交");
				waitingDialog.show();
				// Posting through the cancel view runs the closing step on the UI thread after
				// 1000 ms, where it may touch the views.
				cancel.postDelayed(new Runnable() {

					@Override
					public void run() {
						waitingDialog.dismiss();
						dismiss();
						// Clearing the field after dismissal leaves it empty the next time this
						// same dialog is shown.
						editText.setText("");
						Toast.makeText(getContext(), "您的反馈已提交",
								Toast.LENGTH_SHORT).show();
					}
				}, 1000);
			}
		});
		// Both buttons share this width of 0 with weight 1, which splits the row evenly between
		// them.
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				0, LayoutParams.MATCH_PARENT);
		layoutParams.weight = 1;
		layout_button.addView(confirm, layoutParams);
		layout_button.addView(cancel, layoutParams);

		// Button 之间的分割
		View buttonDivider = new View(getContext());
		buttonDivider.setBackgroundColor(Color.parseColor("#5F777777"));
		// Inserting at index 1 makes the row read confirm, then a 1-px divider, then cancel. The
		// divider keeps its fixed width, and the two buttons share the rest.
		layout_button.addView(buttonDivider, 1, new LinearLayout.LayoutParams(1, LayoutParams.MATCH_PARENT));

		layout_root.addView(title, LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		layout_root.addView(layout_editText, LayoutParams.MATCH_PARENT,
				ViewUtil.dp2px(getContext(), 100));
		layout_root.addView(divider, LayoutParams.MATCH_PARENT, 1);
		// The row height uses dip2px, so 44 dp is 88 px at density 2.
		layout_root.addView(layout_button, LayoutParams.MATCH_PARENT,
				dip2px(44));

		return layout_root;
	}

	/**
	 * 设置标题
	 * 
	 * @param str
	 */
	public void setTitle(final String str) {
		// A String argument selects this overload over Dialog's setTitle(CharSequence). It writes
		// into the title view built above.
		title.setText(str);
	}

	@Override
	protected void onViewCreated(final View view) {
		super.onViewCreated(view);
		setGravity(Gravity.CENTER);
		// WRAP_CONTENT is neither MATCH_PARENT nor 0, so setLayoutParams writes -2 into both
		// window dimensions. The centred dialog then sizes to its content, behind the dimming set
		// by super.
		setLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	}

	@Override
	public void onClick(View v) {
	}

}
