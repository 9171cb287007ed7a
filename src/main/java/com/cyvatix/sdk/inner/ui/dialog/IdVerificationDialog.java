/*
 * Builds a full-screen, non-cancellable dialog that asks the user to complete ID verification. It
 * stacks an image header, an image text banner and an orange button vertically, with sizes taken
 * from the base-class mWidth and mHeight. Tapping the button closes the open dialogs through
 * ControlUI and opens the ID_VERIFICATION web page in their place.
 */
package com.cyvatix.sdk.inner.ui.dialog;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;

import com.cyvatix.sdk.inner.platform.ControlUI;
import com.cyvatix.sdk.inner.ui.BaseDialog;
import com.cyvatix.sdk.inner.ui.SdkState;
import com.cyvatix.sdk.inner.ui.uiUtils;

public class IdVerificationDialog extends BaseDialog {
	/**
	 * Delegates to the two-argument constructor with TYPE.ID_VERIFICATION.
	 */
	public IdVerificationDialog(Context context) {
		this(TYPE.ID_VERIFICATION, context);
	}

	public IdVerificationDialog(TYPE type, Context context) {
		super(TYPE.ID_VERIFICATION, context);
	}

	/**
	 * Uses a weight sum of 1 so children split the height: flag row 0.5, text row 0.19, button
	 * 0.2, with the remaining 0.11 left empty at the bottom.
	 */
	private LinearLayout createLayout(Context context) {
		final LinearLayout root = uiUtils.createLayout(uiUtils.LAYOUT.LOGIN_BASE,
				context);
		root.setBackgroundColor(0xfffafafa);
		root.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
		root.setWeightSum(1.0f);
		root.setOrientation(LinearLayout.VERTICAL);

		// 新建一个写着前往完善提示的图标的横项的Layout
		LinearLayout flagLayout = new LinearLayout(mContext);
		LinearLayout.LayoutParams flagLayoutParams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, 0, 0.5f);
		flagLayout.setOrientation(LinearLayout.HORIZONTAL);
		flagLayout.setWeightSum(1.0f);
		flagLayout.setGravity(Gravity.CENTER_HORIZONTAL);
		// The flag row starts 8% of mHeight below the top.
		flagLayoutParams.setMargins(0, (int) (0.08 * mHeight), 0, 0);
		flagLayout.setLayoutParams(flagLayoutParams);

		ImageView flag = new ImageView(mContext);
		// The width is 0.3 * mHeight / 0.8, which is 0.375 * mHeight; for example, an mHeight of
		// 800 gives a 300 px wide image that fills the row's height.
		LayoutParams imageParams = new LinearLayout.LayoutParams(
				(int) (0.3 * mHeight / 0.8), LayoutParams.MATCH_PARENT);
		// The image is looked up by key in SdkState.getImages(), and the BitmapDrawable set on the
		// next statement replaces this bitmap.
		flag.setImageBitmap(SdkState.getImages().get(
				"qiqu_flag"));
		flag.setImageDrawable(new BitmapDrawable(
				SdkState.getImages().get("qiqu_flag")));
		flag.setScaleType(ScaleType.FIT_CENTER);

		LinearLayout textLayoutOne = new LinearLayout(mContext);
		LinearLayout.LayoutParams textLayoutParamsOne = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, 0, 0.19f);
		textLayoutOne.setOrientation(LinearLayout.VERTICAL);
		textLayoutOne.setGravity(Gravity.CENTER_VERTICAL);
		textLayoutParamsOne.setMargins(0, 0, 0, 0);

		ImageView textImageOne = new ImageView(mContext);
		textImageOne.setPadding(0, 0, 0, 0);
		LayoutParams textImageParamsOne = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		textImageOne
				.setImageBitmap(SdkState
						.getImages().get("qiqu_text_verification"));
		textImageOne.setScaleType(ScaleType.FIT_CENTER);

		Button completeButton = new Button(mContext);
		// The width is 89% of mWidth, with 5.3% side margins, so 0.89 + 2 * 0.053 = 0.996 of the
		// width is used; an mWidth of 1000 gives a 890 px button with 53 px margins.
		LayoutParams buttonParams = new LinearLayout.LayoutParams(
				(int) (0.89f * mWidth), 0, 0.2f);
		buttonParams.setMargins((int) (0.053 * mWidth), (int) (0.05f * mHeight),
				(int) (0.053 * mWidth), 0);
		// Draws an orange rounded rectangle with a 1 dp grey border as the button background.
		GradientDrawable drawable = new GradientDrawable();
		drawable.setShape(GradientDrawable.RECTANGLE);
		drawable.setColor(0xfffea501);
		drawable.setStroke(uiUtils.dip2px(1), 0xffc9c9c9);
		drawable.setCornerRadius(6f);
		completeButton.setBackgroundDrawable(drawable);
		completeButton.setText("前往完善");
		completeButton.setTextColor(0xffffffff);
		completeButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);

		completeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Closes the currently shown dialogs, including this one, before the web page
				// opens.
				ControlUI.getInstance().dismissDialogs();
				ControlUI.getInstance().showWeb(mContext,
						ControlUI.WEB_TYPE.ID_VERIFICATION);
			}
		});

		// Each child is attached with the params built above, which carry the weights and margins.
		flagLayout.addView(flag, imageParams);
		textLayoutOne.addView(textImageOne, textImageParamsOne);
		root.addView(flagLayout, flagLayoutParams);
		root.addView(textLayoutOne, textLayoutParamsOne);
		root.addView(completeButton, buttonParams);
		return root;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(createLayout(mContext), new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		// Back presses and outside touches are ignored, so the button is the only way out of this
		// dialog.
		setCancelable(false);
		setCanceledOnTouchOutside(false);
	}

}
