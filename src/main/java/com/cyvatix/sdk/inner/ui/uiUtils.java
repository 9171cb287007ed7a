/*
 * Builds the SDK's shared widgets in code, without layout files: panels, phone and code inputs,
 * and filled buttons, all on rounded GradientDrawable backgrounds. Sizes in dp become pixels
 * through the system display density. getResourceId looks up host-app resources by name through
 * SdkManager's context, which init must have set first.
 */
package com.cyvatix.sdk.inner.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.InputType;
import android.view.Gravity;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.cyvatix.sdk.inner.platform.SdkManager;

/**
 * Builds the widgets the SDK's screens share.
 */
public class uiUtils {
	public enum LAYOUT {
		LOGIN_BASE, INPUT
	}

	public enum INPUT {
		PHONE, AUTH
	}

	public enum BTN {
		AUTH, LOGIN
	}

	public static LinearLayout createLayout(LAYOUT type, Context context) {
		LinearLayout layout = new LinearLayout(context);
		if (type == LAYOUT.LOGIN_BASE) {
			layout.setOrientation(LinearLayout.VERTICAL);
			layout.setBackground(rounded(0xffffffff, 0));
		} else {
			layout.setOrientation(LinearLayout.HORIZONTAL);
			layout.setGravity(Gravity.CENTER_VERTICAL);
			layout.setBackground(rounded(0xffffffff, 0xffc9c9c9));
		}
		return layout;
	}

	public static EditText createInput(INPUT type, Context context) {
		EditText input = new EditText(context);
		input.setBackground(null);
		input.setSingleLine(true);
		input.setTextColor(0xff212121);
		input.setHintTextColor(0xff9e9e9e);
		if (type == INPUT.PHONE) {
			input.setHint("请输入手机号");
			input.setInputType(InputType.TYPE_CLASS_PHONE);
		} else {
			input.setHint("请输入验证码");
			input.setInputType(InputType.TYPE_CLASS_NUMBER);
		}
		return input;
	}

	public static Button createButton(BTN type, Context context) {
		Button button = new Button(context);
		button.setText(type == BTN.AUTH ? "获取验证码" : "登录");
		button.setTextColor(0xffffffff);
		button.setBackground(enabledButtonBackground());
		return button;
	}

	public static int dip2px(int dp) {
		// Resources.getSystem needs no context. Adding 0.5 before truncating rounds the result: 3
		// dp at density 1.5 is 4.5 + 0.5 = 5 pixels.
		return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
	}

	public static Drawable enabledButtonBackground() {
		return rounded(0xfffea501, 0);
	}

	public static Drawable disabledButtonBackground() {
		return rounded(0xff757575, 0);
	}

	public static int getResourceId(String name, String type) {
		Context context = SdkManager.getInstance().getContext();
		// getIdentifier returns 0 when no resource of that name and type exists.
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}

	private static GradientDrawable rounded(int color, int stroke) {
		GradientDrawable drawable = new GradientDrawable();
		drawable.setColor(color);
		// The radius is 6 pixels, not dp, so corners look smaller on denser screens.
		drawable.setCornerRadius(6f);
		// A stroke colour of 0 means no border, so fully transparent black cannot be used as a
		// border colour.
		if (stroke != 0) {
			drawable.setStroke(dip2px(1), stroke);
		}
		return drawable;
	}
}
