/*
 * Shows a full-screen splash dialog in the Splash style with the activity_splash layout.
 * dismissSplash closes it one second after being called, through a Handler created in the
 * constructor, so the thread that builds it needs a looper.
 */
package meng52;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import com.hongguan.gczj.w6kw.R;

public class Splash extends Dialog {
    Handler mSplashHandler;
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            dismiss();
        }
    };
    private Context mContext;

    public Splash(Context context) {
        super(context, R.style.Splash);
        this.mContext = context;
        mSplashHandler = new Handler();
    }

    public void dismissSplash() {
        mSplashHandler.postDelayed(runnable, 1000);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
    }
}
