/*
 * Binds the three views of BigPicturePageViewV2 by resource id and clears them again. The
 * constructor looks each view up inside the source view and writes it into the target's
 * package-private fields, and unbind nulls those fields once.
 */
package com.ralneria.coolplay.widget;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ralneria.coolplay.R;

public class BigPicturePageViewV2_ViewBinding implements Unbinder {
    private BigPicturePageViewV2 target;

    @UiThread
    public BigPicturePageViewV2_ViewBinding(BigPicturePageViewV2 target) {
        // With no separate source, the target view itself is the root that is searched.
        this(target, target);
    }

    @UiThread
    public BigPicturePageViewV2_ViewBinding(BigPicturePageViewV2 target, View source) {
        this.target = target;

        // findRequiredView and findRequiredViewAsType throw if the id is absent, and the error
        // message names the field.
        target.rv_bigPicture = Utils.findRequiredViewAsType(source, R.id.rv_big_picture, "field 'rv_bigPicture'", RecyclerView.class);

        target.fl_bigPicture = Utils.findRequiredView(source, R.id.fl_bigPicture, "field 'fl_bigPicture'");
        target.iv_background = Utils.findRequiredViewAsType(source, R.id.img_bg_black, "field 'iv_background'", ImageView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        BigPicturePageViewV2 target = this.target;
        // A second unbind fails here, because the first one already set target to null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.rv_bigPicture = null;

        target.fl_bigPicture = null;
        target.iv_background = null;
    }
}
