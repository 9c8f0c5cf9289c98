/*
 * A ViewModel with no state; its constructor only calls super.
 */
package com.ralneria.coolplay.activity.ui.main;

import androidx.lifecycle.ViewModel;

public class WithdrawRecordModel extends ViewModel {

    public WithdrawRecordModel() {
        super();
    }
}
