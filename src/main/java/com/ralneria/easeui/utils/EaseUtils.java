/*
 * Reports whether the most recent task holds exactly one running activity, answering false when
 * the task list is unavailable.
 */
package com.ralneria.easeui.utils;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

public class EaseUtils {

    /**
     * 是否单个Activity
     * @param context
     * @return
     */
	public static boolean isSingleActivity(Context context) {
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> tasksInfo = null;
		try {
			tasksInfo = activityManager.getRunningTasks(1);
		} catch (SecurityException e) {
			e.printStackTrace();
		}
		if (tasksInfo == null || tasksInfo.size() < 1)
			return false;
		return tasksInfo.get(0).numRunning == 1;
	}

}
