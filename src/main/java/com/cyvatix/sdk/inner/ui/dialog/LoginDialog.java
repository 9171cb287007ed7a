/*
 * Frames a login screen in a vertical panel. A bar with back and close icons takes one sixth of
 * the height, and the subclass's createContentView takes the other five sixths. Close dismisses
 * the dialog. The back button gets no listener here, so a subclass must wire it. Icons come from
 * the shared asset images.
 */
package com.cyvatix.sdk.inner.ui.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;

import com.cyvatix.sdk.inner.ui.BaseDialog;
import com.cyvatix.sdk.inner.ui.SdkState;
import com.cyvatix.sdk.inner.ui.uiUtils;

/**
 * The login screens' frame: a back and a close button above the screen's own content.
 */
public abstract class LoginDialog extends BaseDialog {
	protected ImageView backButton;
	protected ImageView closeButton;

	public LoginDialog(Context context) {
		super(TYPE.LOGIN, context);
	}

	protected abstract LinearLayout createContentView(Context context);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout root = uiUtils.createLayout(uiUtils.LAYOUT.LOGIN_BASE, mContext);
		int pad = uiUtils.dip2px(12);
		root.setPadding(pad, pad, pad, pad);

		LinearLayout bar = new LinearLayout(mContext);
		// Names are asset file names without .png; a name with no image gives a null bitmap and an
		// empty icon.
		backButton = createIcon("qiqu_back", 1f, mContext);
		closeButton = createIcon("qiqu_close", 1f, mContext);
		bar.addView(backButton, widthParams(1f));
		// Weights 1, 8 and 1 give each icon a tenth of the bar's width, with an empty spacer
		// between them.
		bar.addView(new View(mContext), widthParams(8f));
		bar.addView(closeButton, widthParams(1f));
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		root.addView(bar, heightParams(1f));
		// The buttons are created before this call, so a subclass may use backButton and
		// closeButton inside createContentView.
		root.addView(createContentView(mContext), heightParams(5f));
		setContentView(root, new LayoutParams(mWidth, mHeight));
	}

	/**
	 * An image from the SDK's images; the weight sets the padding around it.
	 */
	protected ImageView createIcon(String name, float weight, Context context) {
		ImageView icon = new ImageView(context);
		icon.setImageBitmap(SdkState.getImages().get(name));
		icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
		// Weight 1 gives 2 dp of padding on each side; the cast drops fractions, so weight 1.4
		// (2.8) also gives 2 dp.
		int pad = uiUtils.dip2px((int) (2 * weight));
		icon.setPadding(pad, pad, pad, pad);
		return icon;
	}

	protected LayoutParams widthParams(float weight) {
		return new LayoutParams(0, LayoutParams.MATCH_PARENT, weight);
	}

	protected LayoutParams heightParams(float weight) {
		return new LayoutParams(LayoutParams.MATCH_PARENT, 0, weight);
	}

	/**
	 * A text size scaled to the dialog's width.
	 */
	protected float scaleTextSize(float size) {
		// A dialog 200 dp wide keeps the size as it is; at density 2, a 600-pixel dialog turns
		// size 14 into 14×600/400 = 21.
		return size * mWidth / uiUtils.dip2px(200);
	}
}
