/*
 * Binds the three annotated views of AudioRingingActivity by id, by default from its window's
 * decor view, and clears them on unbind. The one-argument constructor delegates to the
 * two-argument one, and unbind throws when called a second time.
 */
package com.ralneria.coolplay.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ralneria.coolplay.R;

public class AudioRingingActivity_ViewBinding implements Unbinder {
    private AudioRingingActivity target;

    @UiThread
    public AudioRingingActivity_ViewBinding(AudioRingingActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public AudioRingingActivity_ViewBinding(AudioRingingActivity target, View source) {
        this.target = target;

        // Each lookup throws if its id is missing or the view has another type, naming the field
        // in the message.
        target.tv_nick = Utils.findRequiredViewAsType(source, R.id.tv_nick, "field 'tv_nick'", TextView.class);
        target.iv_avatar = Utils.findRequiredViewAsType(source, R.id.iv_avatar, "field 'iv_avatar'", ImageView.class);
        target.tv_status = Utils.findRequiredViewAsType(source, R.id.tv_status, "field 'tv_status'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        AudioRingingActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // target is nulled first, so a second unbind hits the exception above instead of clearing
        // again.
        this.target = null;

        target.tv_nick = null;
        target.iv_avatar = null;
        target.tv_status = null;
    }
}
