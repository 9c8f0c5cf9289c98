/*
 * A fragment for combining several videos. newInstance stores the list of video paths in the
 * fragment's arguments under a fixed key. onCreateView inflates the layout, keeps its root view
 * and passes it to initView.
 */
package com.cyranor.video.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.cyranor.video.R;

import java.util.ArrayList;

/**
 * 合成多个视频的fragment
 */
public class MultiVideoFragment extends Fragment {

    private View mContentView;

    private static final String PATH = "video_path_list";

    public static MultiVideoFragment newInstance(ArrayList<String> videoPathList) {
        MultiVideoFragment fragment = new MultiVideoFragment();
        Bundle args = new Bundle();
        args.putStringArrayList(PATH, videoPathList);
        // Passing the list as arguments lets it survive when the system recreates the fragment.
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContentView = inflater.inflate(R.layout.fragment_multi_video, container, false);
        initView(mContentView);
        return mContentView;
    }

    private void initView(View rootView) {

    }

}
