/*
 * Empty FrameLayout subclass whose protected constructor passes a null context to the superclass.
 */
package com.cyvatix.mergeSdk.merge;

import android.widget.FrameLayout;

public class SplashView extends FrameLayout {
    protected SplashView() {
        super(null);
    }
}
