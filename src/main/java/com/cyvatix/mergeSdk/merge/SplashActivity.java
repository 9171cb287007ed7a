/*
 * Shows a splash layout that fades in over two seconds, then opens another activity with the same
 * extras and closes itself. The layout and its root view are looked up by resource name at
 * runtime. The next activity's component is built from SdkConfig's host package and this app's
 * package name, so SdkConfig must already hold the host package when the animation ends.
 */
package com.cyvatix.mergeSdk.merge;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.LinearLayout;

import com.cyvatix.mergeSdk.merge.log.LogUtil;

public class SplashActivity extends Activity {

    SdkConfig sdk = SdkConfig.getInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // getIdentifier returns 0 when no resource has that name and type, so a missing layout or
        // view id fails here or on the next line.
        setContentView(this.getResources().getIdentifier("splash", "layout", this.getPackageName()));
        LinearLayout layout = findViewById(this.getResources().getIdentifier("activity_splash", "id", this.getPackageName()));

        AlphaAnimation alphaAnimation = new AlphaAnimation(0.1f, 1.0f);

        alphaAnimation.setDuration(2000);

        layout.startAnimation(alphaAnimation);

        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Any failure while building or starting the next activity is only printed, and
                // the splash stays on screen.
                try {
                    Intent launchIntent = SplashActivity.this.getIntent();
                    Intent intent = new Intent();
                    // Extras from the intent that opened the splash are copied, so the next
                    // activity receives them unchanged.
                    if (launchIntent != null) {
                        intent.putExtras(launchIntent);
                    }
                    LogUtil.e("activity:" + sdk.getHostPackage());
                    intent.setComponent(new ComponentName(sdk.getHostPackage(), getPackageName()));
                    SplashActivity.this.startActivity(intent);
                    // finish takes the splash off the back stack, so Back does not return to it.
                    SplashActivity.this.finish();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }
}
