/*
 * Hosts ImageGridFragment in the activity's content area. The tag lookup skips adding it when the
 * fragment manager already restored one after recreation, so two grids are never stacked.
 */
package com.ralneria.coolplay.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.ralneria.coolplay.fragment.ImageGridFragment;

/**
 * 自定义选择图片
 */
public class ImageGridActivity extends FragmentActivity {

    private static final String TAG = "ImageGridActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getSupportFragmentManager().findFragmentByTag(TAG) == null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

            ImageGridFragment mImageGridFragment = new ImageGridFragment();
            transaction.add(android.R.id.content, mImageGridFragment, TAG);

            transaction.commit();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}
