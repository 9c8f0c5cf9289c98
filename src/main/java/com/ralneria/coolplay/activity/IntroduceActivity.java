/*
 * Builds an information screen whose four tappable rows show a follow dialog, open two in-app web
 * pages through WebActivity, or start FeedbackActivity. The layout is set in onCreate before any
 * row is looked up, and each row gets its own anonymous click listener that does its work only
 * when tapped.
 */
package com.ralneria.coolplay.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.ralneria.coolplay.R;

public class IntroduceActivity extends BaseActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must run before the findViewById calls below, because they search this layout and
        // would return null for its row ids without it.
        setContentView(R.layout.activity_introduce);
        findViewById(R.id.ll_attention).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new Dialog is built and shown on every tap rather than kept in a field, so
                // repeated taps each create a fresh dialog instance.
                Dialog dialog = new Dialog(context);
                dialog.setContentView(R.layout.dialog_addention_we_chat);
                dialog.show();
            }
        });
        // Both protocol rows pass a string resource plus a bracketed display title to
        // WebActivity.startActivity; only the resource and title differ between them.
        findViewById(R.id.rl_use_protocol).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //用户协议
                WebActivity.startActivity(IntroduceActivity.this,getString(R.string.user_protocol),"《用户协议》");
            }
        });
        findViewById(R.id.ll_feedback).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //意见反馈
                startActivity(new Intent(context,FeedbackActivity.class));
            }
        });
        findViewById(R.id.rl_private_protocol).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //隐私政策
                WebActivity.startActivity(IntroduceActivity.this,getString(R.string.privacy_policy),"《隐私政策》");
            }
        });
    }
}
