/*
 * Shows the offer layout in a plain Dialog window with no title and no dimming, pinned to the
 * bottom, as wide as the display and as tall as its content. The constructor runs init at once,
 * and getSize fills the shared point with the display size through whichever API the running
 * Android version offers.
 */
package com.ralneria.coolplay.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import com.ralneria.coolplay.R;

public class OfferDialogNew extends Dialog {

    Context context;
    protected final Point p = new Point();

    public OfferDialogNew(Context context) {
        super(context);
        this.context = (Activity) context;
        init();

    }

    protected void init() {

        Window window = this.getWindow();
        // requestFeature has to come before setContentView, because the platform throws if a
        // feature is requested after the content is set.
        window.requestFeature(Window.FEATURE_NO_TITLE);
        window.setContentView(R.layout.fragment_offer_dialog);//设置窗口布局

        window.setDimAmount((float) 0);//设置 Dialog 背景的变暗程度
        window.setGravity(Gravity.BOTTOM | Gravity.FILL_HORIZONTAL);//设置窗口在底部弹出

        WindowManager windowManager = window.getWindowManager();
        getSize(windowManager, p);
        window.setLayout(p.x, WindowManager.LayoutParams.WRAP_CONTENT);//宽度为屏幕宽度，高度自适应

    }

    public static void getSize(WindowManager wm, Point p) {
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            wm.getDefaultDisplay().getSize(p);
        } else {
            p.x = wm.getDefaultDisplay().getWidth();
            p.y = wm.getDefaultDisplay().getHeight();
        }
    }

}
