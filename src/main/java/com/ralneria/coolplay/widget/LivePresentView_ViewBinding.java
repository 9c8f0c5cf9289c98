/*
 * Looks up the four child views of a LivePresentView by id, assigns them to its fields, and clears
 * them again on unbind.
 */
package com.ralneria.coolplay.widget;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ralneria.coolplay.R;

import de.hdodenhof.circleimageview.CircleImageView;

public class LivePresentView_ViewBinding implements Unbinder {
    private LivePresentView target;

    public LivePresentView_ViewBinding(LivePresentView target) {
        this(target, target);
    }

    /**
     * Each lookup fails at once if the id is missing or the view has another type, so a broken
     * layout surfaces here instead of at first use.
     */
    public LivePresentView_ViewBinding(LivePresentView target, View source) {
        this.target = target;

        target.avatar = Utils.findRequiredViewAsType(source, R.id.avatar, "field 'avatar'", CircleImageView.class);
        target.tv_nick = Utils.findRequiredViewAsType(source, R.id.tv_nick, "field 'tv_nick'", TextView.class);
        target.giftImage = Utils.findRequiredViewAsType(source, R.id.gift_image, "field 'giftImage'", ImageView.class);
        target.giftCount = Utils.findRequiredViewAsType(source, R.id.gift_num, "field 'giftCount'", TextView.class);
    }

    /**
     * Nulls the fields so the views can be released; a second call throws because target is
     * already null.
     */
    @Override
    public void unbind() {
        LivePresentView target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.avatar = null;
        target.tv_nick = null;
        target.giftImage = null;
        target.giftCount = null;
    }
}
