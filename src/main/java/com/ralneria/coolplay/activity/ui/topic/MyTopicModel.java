/*
 * Holds which topic list a screen should show, chosen from the FROM_ flags, and the user whose
 * topics are listed.
 */
package com.ralneria.coolplay.activity.ui.topic;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

public class MyTopicModel extends ViewModel {
    public static int FROM_MY_PUBLISH = 0;
    public static int FROM_MY_COLLECTION = 1;
    public static int FROM_MY_JOIN = 2;
    public static int FROM_HE_PUBLISH = 4;
    public int dataSourceFromFlag;
    public String targetUserId;
    public MutableLiveData test = new MutableLiveData("1");
}
