/*
 * Shows an indeterminate spinner beside two lines of text, the account and the action under way,
 * in uiUtils' bordered horizontal row. It cannot be cancelled with the back key or an outside tap,
 * so the code that shows it must dismiss it.
 */
package com.cyvatix.sdk.inner.ui.login;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cyvatix.sdk.inner.ui.uiUtils;

/**
 * A spinner with the account and what is being done for it.
 */
public class LoadingDialog extends Dialog {
	private final String account;
	private final String text;

	public LoadingDialog(Context context, String account, String text) {
		super(context);
		this.account = account;
		this.text = text;
		// The title feature must be requested before content is set; onCreate sets the content
		// later.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setCancelable(false);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout root = uiUtils.createLayout(uiUtils.LAYOUT.INPUT, getContext());
		int pad = uiUtils.dip2px(16);
		root.setPadding(pad, pad, pad, pad);
		root.addView(new ProgressBar(getContext()));
		TextView label = new TextView(getContext());
		label.setTextColor(0xff212121);
		label.setPadding(pad, 0, 0, 0);
		label.setText(account + "\n" + text);
		root.addView(label);
		setContentView(root);
	}
}
