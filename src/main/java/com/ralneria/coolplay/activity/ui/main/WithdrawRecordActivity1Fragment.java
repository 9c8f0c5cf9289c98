/*
 * Shows the withdraw_record_fragment layout. Once its activity is created, it obtains a
 * WithdrawRecordModel scoped to this fragment through ViewModelProvider and keeps it in
 * mViewModel. What the screen shows comes from the inflated layout alone, since the model holds no
 * state.
 */
package com.ralneria.coolplay.activity.ui.main;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.ralneria.coolplay.R;

public class WithdrawRecordActivity1Fragment extends Fragment {

    private WithdrawRecordModel mViewModel;

    public static WithdrawRecordActivity1Fragment newInstance() {
        return new WithdrawRecordActivity1Fragment();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.withdraw_record_fragment, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mViewModel = new ViewModelProvider(this).get(WithdrawRecordModel.class);
    }

}
