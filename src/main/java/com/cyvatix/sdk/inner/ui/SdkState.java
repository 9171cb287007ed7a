package com.cyvatix.sdk.inner.ui;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.cyvatix.sdk.inner.platform.SdkManager;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * State the SDK's screens share.
 */
public class SdkState {
	private static final String IMAGES = "sdk_images";
	/** When the last SMS code was sent. */
	public static long authCodeTime = 0;
	/** The number a registered-phone answer was given for. */
	public static String registeredPhone = "";
	private static Map<String, Bitmap> images;

	/**
	 * The images in assets/sdk_images, by file name without ".png".
	 */
	public static Map<String, Bitmap> getImages() {
		// Loaded once on first use from the SdkManager context, so init must have run; not
		// synchronized.
		if (images == null) {
			images = new HashMap<String, Bitmap>();
			AssetManager assets = SdkManager.getInstance().getContext().getAssets();
			try {
				for (String name : assets.list(IMAGES)) {
					InputStream in = assets.open(IMAGES + "/" + name);
					// Every ".png" in the name is removed, not only the ending; a failed decode
					// stores null.
					images.put(name.replace(".png", ""), BitmapFactory.decodeStream(in));
					in.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return images;
	}
}
