/*
 * Finds the name of the current process by matching its pid against the ActivityManager's
 * running-process list. It returns null when no entry matches or when any exception occurs, which
 * is printed and swallowed.
 */
package com.dy.dysdklib.process;

import android.app.ActivityManager;
import android.content.Context;

import com.dy.dysdklib.sdkutil.Logger;

public class ProcessUtils {
	
	public static String getProcessName(Context context) {
		String processName = null;
		try {
			int pid = android.os.Process.myPid(); 
			ActivityManager mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
			for (ActivityManager.RunningAppProcessInfo appProcess : mActivityManager.getRunningAppProcesses()) {
				
			    if (appProcess.pid == pid) {
			    	Logger.log("Process","processName = "+appProcess.processName);
			        processName = appProcess.processName;
			    }
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return processName;
	}
}
