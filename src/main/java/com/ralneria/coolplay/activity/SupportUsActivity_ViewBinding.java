/*
 * Connects the views of a SupportUsActivity layout to fields on that activity and later
 * disconnects them. The constructor looks up each view by resource id under a root view and writes
 * it straight into a field of the target. For that, the fields must be non-private and the layout
 * must already exist. unbind() drops the target and then nulls every field the constructor set, so
 * each binding supports one bind and one unbind.
 */
package com.ralneria.coolplay.activity;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ralneria.coolplay.R;

import me.dkzwm.widget.srl.MaterialSmoothRefreshLayout;

public class SupportUsActivity_ViewBinding implements Unbinder {
    /**
     * Activity being filled in. unbind() clears it, and its null state is how a second unbind() is
     * detected.
     */
    private SupportUsActivity target;

    public SupportUsActivity_ViewBinding(SupportUsActivity target) {
        // Searches the window's decor view, which holds whatever was passed to setContentView.
        // Calling this before the content view is set leaves the ids unfound.
        this(target, target.getWindow().getDecorView());
    }

    public SupportUsActivity_ViewBinding(SupportUsActivity target, View source) {
        this.target = target;

        // Each lookup raises an exception that quotes the field description if the id is absent
        // under source or the view is not of the requested class, so no field is silently left
        // null.
        target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
        target.et_supportAmount = Utils.findRequiredViewAsType(source, R.id.et_support_amount, "field 'et_supportAmount'", EditText.class);
        target.et_extraMessage = Utils.findRequiredViewAsType(source, R.id.et_extra_message, "field 'et_extraMessage'", EditText.class);
        target.btn_support = Utils.findRequiredViewAsType(source, R.id.btn_support, "field 'btn_support'", Button.class);
        target.tv_totalAmount = Utils.findRequiredViewAsType(source, R.id.tv_total_amount, "field 'tv_totalAmount'", TextView.class);
        target.tv_totalCount = Utils.findRequiredViewAsType(source, R.id.tv_total_count, "field 'tv_totalCount'", TextView.class);
        target.rl_supportRecord = Utils.findRequiredViewAsType(source, R.id.rl_support_record, "field 'rl_supportRecord'", RecyclerView.class);
        // No class is requested here, so ll_donation and, below, rl_investment receive a plain
        // View.
        target.ll_donation = Utils.findRequiredView(source, R.id.ll_donation, "field 'll_donation'");
        target.sb_investment = Utils.findRequiredViewAsType(source, R.id.sb_investment, "field 'sb_investment'", SeekBar.class);
        target.tv_hint = Utils.findRequiredViewAsType(source, R.id.tv_hint, "field 'tv_hint'", TextView.class);
        target.tv_thanks = Utils.findRequiredViewAsType(source, R.id.tv_thanks, "field 'tv_thanks'", TextView.class);
        target.rl_investment = Utils.findRequiredView(source, R.id.rl_investment, "field 'rl_investment'");
        target.refreshLayout = Utils.findRequiredViewAsType(source, R.id.refresh_layout, "field 'refreshLayout'", MaterialSmoothRefreshLayout.class);
        target.tv_title = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tv_title'", TextView.class);
        target.progressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'progressBar'", ProgressBar.class);
    }

    @Override
    public void unbind() {
        SupportUsActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Clearing the stored target before touching fields makes any repeated unbind() throw at
        // the check above.
        this.target = null;

        target.toolbar = null;
        target.et_supportAmount = null;
        target.et_extraMessage = null;
        target.btn_support = null;
        target.tv_totalAmount = null;
        target.tv_totalCount = null;
        target.rl_supportRecord = null;
        target.ll_donation = null;
        target.sb_investment = null;
        target.tv_hint = null;
        target.tv_thanks = null;
        target.rl_investment = null;
        target.refreshLayout = null;
        target.tv_title = null;
        target.progressBar = null;
    }
}
