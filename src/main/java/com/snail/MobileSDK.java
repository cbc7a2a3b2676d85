package com.snail;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.os.BatteryManager;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.snail.selectlanguage.Language;
import com.snail.util.FileUtil;
import com.cyrorel.utils.LogUtil;
import com.snail.util.ShareUtil;
import com.snail.util.SnailUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class MobileSDK {
	
	private static final String TAG = "MobileSDK";
	
	//上下文对象
	private static Context sContext = null;
	//是否是升级安装
	private static boolean isUpgradeInstall = false;
	
	//提供给外界使用的handler
	public static Handler handler = new Handler(Looper.getMainLooper());
	
	/**
	 * Call this before anything uses getContext(). It creates a 32-character hex lifecycle id by
	 * stripping the four dashes from a 36-character UUID. It also loads translations and starts
	 * battery monitoring.
	 */
	public static void initialize(Context context) {
		sContext = context;
		
		// The stored flag is saved true on the first call and stays true.
		if (!ShareUtil.read("is_first_launch")) {
			LogUtil.i(TAG, "is first launch");
			
			//为了下次检测这个值，存入一个flag
			ShareUtil.save("is_first_launch", true);
		} else {
			LogUtil.i(TAG, "is not first launch");
			ShareUtil.save("is_first_launch", true);
		}
		
		SnailApp.lifeCycleId = UUID.randomUUID().toString().replace("-", "");
		
		Language.translationJson = FileUtil.readFromAssets("translation.json");
		
		handleResCopyLogic();
		
		//注册广播接收器，获取电量和温度信息
		context.registerReceiver(new BatteryBroadcastReceiver(), new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
	}
	
	/**
	 * 这种方式貌似不安全！
	 * @return
	 */
	public static Context getContext() {
		return sContext;
	}
	
	public static void cleanContext() {
		sContext = null;
	}
	
	/**
	 * 判断是否是升级安装
	 * 
	 * @return
	 */
	public static boolean isUpgradeInstall(){
		return isUpgradeInstall;		
	}
	
	/**
	 * install_time1 holds the previous lastUpdateTime and install_time2 the latest one. A
	 * difference between the latest and the current package time means the app was upgraded.
	 */
	private static void handleResCopyLogic() {
		try {
			String installTimeOld = ShareUtil.read("install_time1", null);
			String installTimeCurrent = ShareUtil.read("install_time2", null);
			// If either key is missing, both keys are seeded with firstInstallTime and nothing is
			// copied on this run.
			if (installTimeOld == null || installTimeCurrent == null) {
				//首次运行
				LogUtil.d(TAG, "first run after app was installed");
				
				PackageManager packageManager = getContext().getPackageManager();
				PackageInfo info = packageManager.getPackageInfo(getContext().getPackageName(), 0);
				
				String time = String.valueOf(info.firstInstallTime);
				LogUtil.d(TAG, "install time is " + time);
				
				ShareUtil.save("install_time1", time);
				ShareUtil.save("install_time2", time);
				
				return;
			}

			/************************************************************
			 * 第一步，获取最后更新时间
			 ************************************************************/
			PackageManager packageManager = getContext()
					.getPackageManager();
			PackageInfo info = packageManager.getPackageInfo(getContext()
					.getPackageName(), 0);
			String time = String.valueOf(info.lastUpdateTime);
			LogUtil.d(TAG, "last update time  " + time);

			/************************************************************
			 * 第二步，保存最后更新时间，并与之前获取到的对比，看两次是否一致
			 ************************************************************/
			ShareUtil.save("install_time1", installTimeCurrent);
			// The keys are shifted before the comparison, so the next run compares against this
			// run's time.
			ShareUtil.save("install_time2", time);

			/************************************************************
			 * 第三步，如果一致，则说明不是升级安装不用拷贝资源
			 * 否则，说明是升级安装，需要拷贝资源
			 ************************************************************/
			if (installTimeCurrent.equals(time)) {
				return;
			} else {
				//升级安装
				isUpgradeInstall = true;
				
				// This is a two-stage copy. The asset ResFileList.dat is copied first. Then every
				// non-empty, trimmed line in it names another asset to copy.
				String fileName = "ResFileList.dat";
				List<String> resList = new ArrayList<String>();
				resList.add(fileName);
				
				boolean copySuccess = copyResource(resList);
				if (copySuccess) {
					File file = getContext().getExternalFilesDir(null);
					if (file != null) {
						BufferedReader reader = null;
						String line = "";

						try {
							resList.clear();
							// The list is read from the external files directory, where the first
							// copy put it, not from assets.
							reader = new BufferedReader(new FileReader(file.getPath() + "/" + fileName));
							while((line = reader.readLine()) != null) {
								if (!TextUtils.isEmpty(line)) {
									resList.add(line.trim());
								}
							}
							copyResource(resList);
						} finally {
							if (reader != null) {
								reader.close();
							}
						}
					}
				} else {
					//没有拷贝任何资源
					LogUtil.d(TAG, "没有发现资源需要拷贝");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 拷贝资源
	 * @param resList
	 * @return
	 */
	private static boolean copyResource(List<String> resList) {
		// Returns true only if at least one listed asset was copied and no exception occurred.
		// Returns false if the target directory is unavailable, the list is empty or null, the
		// asset root is empty, or any error is thrown.
		File file = getContext().getExternalFilesDir(null);
		if (file == null) {
			LogUtil.d(TAG, "目标目录不存在，资源拷贝失败");
			return false;
		}

		if (resList == null || resList.isEmpty()) {
			LogUtil.d(TAG, "resource list is empty. abort operation.");
			return false;
		}
		
		LogUtil.d(TAG, "resource list is " + resList);
		
		boolean copySuccess = false;
		AssetManager manager = getContext().getAssets();
		try {
			String[] files = manager.list("");
			if (files != null && files.length > 0) {
				for (String fileName : files) {
					// Assets not in the list are skipped, and listed names with no matching asset
					// are ignored. Existing target files are overwritten.
					if (resList.contains(fileName)) {
						BufferedInputStream bufferedIS = null;
						BufferedOutputStream bufferedOS = null;
						try {
							InputStream is = manager.open(fileName, AssetManager.ACCESS_BUFFER);
							bufferedIS = new BufferedInputStream(is);
							OutputStream os = new FileOutputStream(file.getPath() + "/" + fileName);
							bufferedOS = new BufferedOutputStream(os);

							byte[] buffer = new byte[1024];

							int length = 0;
							while ((length = bufferedIS.read(buffer)) != -1) {
								bufferedOS.write(buffer, 0, length);
								// Output is flushed after every 1024-byte chunk.
								bufferedOS.flush();
							}
							copySuccess = true;
							LogUtil.d(TAG, "copy " + fileName + " success");
						} finally {
							if (bufferedIS != null) {
								bufferedIS.close();
							}

							if (bufferedOS != null) {
								bufferedOS.close();
							}
						}
					}
				}
			} else {
				copySuccess = false;
			}
		} catch (Exception e) {
			LogUtil.e("TAG", e.getMessage(), e);
			copySuccess = false;
		}
		
		return copySuccess;
	}
	
	/**
	 * 获取电池电量和温度
	 *
	 */
	static class BatteryBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(Intent.ACTION_BATTERY_CHANGED)) {
				// If the extras are missing, the defaults give 100%. For example, level 45 with
				// scale 50 gives 90. Temperature is in tenths of a degree, so 312 becomes 31.2. A
				// scale of 0 would throw ArithmeticException.
				int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 100);
				int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
				int temperature = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0);
				// 当前电池量
				int currPercentage = level * 100 / scale;
				float temp = temperature / 10.0F;
				LogUtil.d(TAG, "battery level is " + currPercentage);
				LogUtil.d(TAG, "battery temp is " + temp + "℃");
				// Out-of-range percentages are not stored, but the temperature is always stored.
				if (currPercentage >= 0 && currPercentage <= 100) {
					SnailUtil.setBatteryLevel(currPercentage);
				}
				// 设置温度
				SnailUtil.setBatteryTemp(temp);
			}			
		}
		
	}
}
