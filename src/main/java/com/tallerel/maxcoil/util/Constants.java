package com.tallerel.maxcoil.util;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

public class Constants {
	// The byte's 8 bits, the lowest first.
	public static boolean[] getBooleanArray(byte b) {
		boolean[] bits = new boolean[8];
		for (int i = 0; i < 8; i++) {
			bits[i] = ((b >> i) & 1) == 1;
		}
		return bits;
	}

	// Whether the activity class named is on top of the running task.
	public static boolean isTopActivity(Context context, String className) {
		ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> tasks = manager.getRunningTasks(1);
		return !tasks.isEmpty() && className.equals(tasks.get(0).topActivity.getClassName());
	}
}
