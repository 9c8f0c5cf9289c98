/*
 * Shows a manager menu screen whose two rows each open a record screen. The fragment inflates its
 * layout, then wires both rows to itself once the host activity exists. onClick picks the target
 * activity by the id of the clicked view.
 */
package com.ralneria.coolplay.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralneria.coolplay.R;
import com.ralneria.coolplay.activity.TopicAbnormalRecordActivity;
import com.ralneria.coolplay.activity.WithDrawRecordActivity;

public class ManagerFragment extends BaseFragment  implements View.OnClickListener {
    /**
     * Called from onActivityCreated because getView() returns null until onCreateView has returned
     * the inflated layout; calling it earlier would throw.
     */
    protected void initView() {
        getView().findViewById(R.id.rl_withdraw_wait_handle_record).setOnClickListener(this);
        getView().findViewById(R.id.rl_topic_record).setOnClickListener(this);


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_manager_layout, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initView();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.rl_withdraw_wait_handle_record:
                startActivity(new Intent(getActivity(), WithDrawRecordActivity.class));
                break;
            case R.id.rl_topic_record:
                startActivity(new Intent(getActivity(), TopicAbnormalRecordActivity.class));
                break;


        }
    }
}
