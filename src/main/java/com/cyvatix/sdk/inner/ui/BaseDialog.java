/*
 * Base for the SDK's dialogs: it removes the title, makes the window background transparent and
 * sizes the window from the screen's shorter side.
 */
package com.cyvatix.sdk.inner.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.view.Window;

/**
 * The SDK's dialogs: no title, sized from the screen.
 */
public class BaseDialog extends Dialog {
	public enum TYPE {
		LOGIN, ID_VERIFICATION
	}

	protected Context mContext;
	protected int mWidth;
	protected int mHeight;

	public BaseDialog(TYPE type, Context context) {
		super(context);
		mContext = context;
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		// Width is 80% of the shorter side and height is 75% of that width; a 1080×1920 screen
		// gives 864 by 648 pixels.
		mWidth = (int) (0.8f * Math.min(dm.widthPixels, dm.heightPixels));
		mHeight = (int) (0.75f * mWidth);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		getWindow().setLayout(mWidth, mHeight);
	}
}
