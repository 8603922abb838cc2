/*
 * Checks whether a package is installed by collecting the name of every package the PackageManager
 * reports (flags 0) and testing the given name for exact membership.
 */
package com.tx.common.easySdk;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Utils {
	private static HashMap<Long, String> loadingFiles = new HashMap<Long, String>();

	private static String TAG = "UTILS";

	public static boolean IsAppInstalled(Context context, String packageName) {
		PackageManager pm = context.getPackageManager();
		List<PackageInfo> infos = pm.getInstalledPackages(0);
		List<String> packageNames = new ArrayList<String>();
		// A null list leaves the name list empty, so the result is false.
		if (infos != null) {
			for (int i = 0; i < infos.size(); i++) {
				packageNames.add(infos.get(i).packageName);
			}
		}
		return packageNames.contains(packageName); // 判断是否存在安装的应用程序
	}
}
