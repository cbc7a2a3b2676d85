/*
 * Resolves user-facing strings for a fixed set of dialogs. Each string is addressed by a node name
 * and a key taken from the constant holder classes at the bottom. getString uses translationJson
 * when a language code has been saved through setSelectedLanguage and that JSON holds text.
 * Otherwise, or when the JSON lookup fails, it falls back to the built-in English or Chinese map,
 * chosen by the device locale. The shared state is only the static translationJson field and the
 * selection stored under "select_language_key".
 */
package com.snail.selectlanguage;

import android.text.TextUtils;

import com.cyrorel.utils.LogUtil;
import com.snail.util.ShareUtil;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Language {
	private static final String TAG = "Language";
	/**
	 * Raw JSON text of all translations, assigned by callers and reparsed on every lookup. It is
	 * expected to be an array of objects, each holding a "lang" code plus one object per node,
	 * e.g. [{"lang":"en","upgrade":{"network_error":"Network error"}}]. Null or empty sends
	 * lookups to the built-in maps.
	 */
	public static String translationJson;
	
	/**
	 * Returns the text for key inside node. Any exception from the lookup is logged and "" is
	 * returned instead, so the caller gets an empty label rather than a crash.
	 */
	public static String getString(String node, String key){
		String result = "";
		try {
			// The JSON can only be searched when both the saved language and the JSON text are
			// present. If either is empty, the locale-based default is used directly.
			if(TextUtils.isEmpty(getSelectedLanguage()) || TextUtils.isEmpty(translationJson)){
				result = getDefaultString(node, key);
			}else{
				result = getStringFromJson(node, key);
			}
		} catch (Exception e) {
			LogUtil.e(TAG, e.getMessage(), e);
		}
		return result;
	}
	
	/**
	 * Stores the code that getStringFromJson compares with each entry's "lang" field. It takes
	 * effect on the next getString call, because nothing is cached here.
	 */
	public static void setSelectedLanguage(String language){
		ShareUtil.save("select_language_key", language);
	}
	
	/**
	 * Reads the code saved by setSelectedLanguage under the same key, with "" as the fallback that
	 * getString treats as no selection.
	 */
	public static String getSelectedLanguage(){
		return ShareUtil.read("select_language_key", "");
	}
	/**
	 * Returns the zh argument when Locale.getDefault() reports the language "zh", otherwise the en
	 * argument. Unlike getDefaultString, this comparison is case-sensitive.
	 */
	public static String getDefaulLanguage(String zh, String en){
		if("zh".equals(Locale.getDefault().getLanguage())){
			return zh;
		}else{
			return en;
		}
	}
	
	/**
	 * A device language of "zh" (any case) reads the Chinese map, and every other language reads
	 * the English map. Either map returns "" for an unknown pair.
	 */
	private static String getDefaultString(String node, String key){
		if("zh".equalsIgnoreCase(Locale.getDefault().getLanguage())){
			return Chinese.get(node, key);
		}
		return English.get(node, key);
	}
	
	/**
	 * Walks the array in order and returns from the first entry whose "lang" equals the saved
	 * code, so a later duplicate code is never reached.
	 */
	private static String getStringFromJson(String node, String key){
		try {
			String language = getSelectedLanguage();
			// Because the array is rebuilt from the string on each call, changes to
			// translationJson apply immediately. Malformed text throws JSONException and ends in
			// the default lookup below.
			JSONArray jsonArray = new JSONArray(translationJson);
			for(int i = 0; i < jsonArray.length(); i++){
				JSONObject langRootObj = jsonArray.getJSONObject(i);
				// getString throws when an entry lacks "lang". That aborts the whole search rather
				// than skipping the entry.
				if(language.equals(langRootObj.getString("lang"))){
					// A matching entry missing the node object or the key also throws
					// JSONException. A partly translated language therefore falls back to built-in
					// text for just the missing strings.
					JSONObject nodeObj = langRootObj.getJSONObject(node);
					return nodeObj.getString(key);
				}
			}
		} catch (JSONException e) {
			LogUtil.w(TAG, e.getMessage());
		}
		// Reached both when no entry matches the saved code and after a JSON error.
		return getDefaultString(node, key);
	}
	
	/**
	 * Built-in English text, filled once when the class is first used. Each map key is the node
	 * constant and the key constant joined with no separator.
	 */
	static class English{
		private static Map<String, String> defaultEnglishValue = new HashMap<String, String>();
		static{
			// For example, SelectLanguage.NODE + SelectLanguage.CONFIRM gives
			// "select_langconfirm". That differs from "upgradeconfirm" even though both use the
			// key "confirm".
			defaultEnglishValue.put(SelectLanguage.NODE+SelectLanguage.CONTENT, "English");
			defaultEnglishValue.put(SelectLanguage.NODE+SelectLanguage.TITLE, "Select Language");
			defaultEnglishValue.put(SelectLanguage.NODE+SelectLanguage.MESSAGE, "Are you sure to choose English?");
			defaultEnglishValue.put(SelectLanguage.NODE+SelectLanguage.CONFIRM, "YES");
			defaultEnglishValue.put(SelectLanguage.NODE+SelectLanguage.CANCEL, "NO");
			
			defaultEnglishValue.put(Upgrade.NODE+Upgrade.ADDRESS_IS_EMPTY, "Address is empty");
			defaultEnglishValue.put(Upgrade.NODE+Upgrade.NETWORK_ERROR, "Network error");
			defaultEnglishValue.put(Upgrade.NODE+Upgrade.GET_APP_VERSION_FAILED, "Get app version failed");
			defaultEnglishValue.put(Upgrade.NODE+Upgrade.IS_ALREADY_LATEST, "Current version is already latest");
			defaultEnglishValue.put(Upgrade.NODE+Upgrade.UNKNOWN_ERROR, "Unknown error");
			defaultEnglishValue.put(Upgrade.NODE+Upgrade.UPDATE_TITLE, "Update");
			defaultEnglishValue.put(Upgrade.NODE+Upgrade.FIND_NEW, "Find a new version");
			defaultEnglishValue.put(Upgrade.NODE+Upgrade.PLEASE_UPDATE, "update please.");
			defaultEnglishValue.put(Upgrade.NODE+Upgrade.IS_UPDATE, "are you sure to update?");
			defaultEnglishValue.put(Upgrade.NODE+Upgrade.CONFIRM, "Update");
			defaultEnglishValue.put(Upgrade.NODE+Upgrade.IGNORE, "Ignore");
			defaultEnglishValue.put(Upgrade.NODE+Upgrade.DOWNLOADING, "Downloading");
			defaultEnglishValue.put(Upgrade.NODE+Upgrade.CURRENT_PROGRESS, "Progress");
			defaultEnglishValue.put(Upgrade.NODE+Upgrade.INTERRUPTED, "Download is interrupted");
			defaultEnglishValue.put(Upgrade.NODE+Upgrade.WARNING, "Warning");
			defaultEnglishValue.put(Upgrade.NODE+Upgrade.DOWNLOAD_ERROR_MSG, "Download failed! Please try again.");
			defaultEnglishValue.put(Upgrade.NODE+Upgrade.TRY_AGAIN, "Try again");
			defaultEnglishValue.put(Upgrade.NODE+Upgrade.COMPLETED, "Completed");
			defaultEnglishValue.put(Upgrade.NODE+Upgrade.COMPLETED_MESSAGE, "Download completed. Please install.");
			defaultEnglishValue.put(Upgrade.NODE+Upgrade.INSTALL, "Install");
			defaultEnglishValue.put(Upgrade.NODE+Upgrade.PERMISSION_DENIED, "Write to storage permission is denied");
			defaultEnglishValue.put(Upgrade.NODE+Upgrade.SDCARD_NOT_FOUND, "Sdcard not found");
			
			defaultEnglishValue.put(IllegalWatcher.NODE+IllegalWatcher.INSTALL_ILLEGAL_APP, "You installed illegal apps! Uninstall them to continue game.");
			defaultEnglishValue.put(IllegalWatcher.NODE+IllegalWatcher.RUNNING_ILLEGAL_APP, "You are running illegal apps! Close them to continue game.");
			defaultEnglishValue.put(IllegalWatcher.NODE+IllegalWatcher.CONFIRM, "OK");
			
			defaultEnglishValue.put(CrashTip.NODE+CrashTip.MESSAGE, "Game was crashed on your device before. Please input your phone number to help us solve the issue. Thanks!");
			defaultEnglishValue.put(CrashTip.NODE+CrashTip.CONFIRM, "Submit");
			defaultEnglishValue.put(CrashTip.NODE+CrashTip.IGNORE, "Ignore");
			
			defaultEnglishValue.put(ClearMemory.NODE+ClearMemory.MEMORY_TIP, "There is insufficient memory of your phone to satisfy the user experience of game.Do you consider boosting with one click?");
			defaultEnglishValue.put(ClearMemory.NODE+ClearMemory.ACCELERATE, "Acceleration");
			defaultEnglishValue.put(ClearMemory.NODE+ClearMemory.IGNORE, "Ignore");
			defaultEnglishValue.put(ClearMemory.NODE+ClearMemory.WAIT, "Please wait");
			defaultEnglishValue.put(ClearMemory.NODE+ClearMemory.RELEASE_SUCCESS, "Successfully released");
			defaultEnglishValue.put(ClearMemory.NODE+ClearMemory.RELEASE_MEMORY, "M memory");
			defaultEnglishValue.put(ClearMemory.NODE+ClearMemory.ACCELERATION_SUCCESS, "Acceleration success");
			defaultEnglishValue.put(ClearMemory.NODE+ClearMemory.NO_PERMISSION, "Missing execute permissions");
		}
		
		/**
		 * Must join node and key exactly as the put calls do. A pair that was never put, such as a
		 * misspelled key, yields "".
		 */
		public static String get(String node, String key){
			return defaultEnglishValue.containsKey(node+key) ? defaultEnglishValue.get(node+key) : "";
		}
	}
	
	/**
	 * Chinese counterpart of English, holding the same node and key pairs so both locales resolve
	 * the same lookups.
	 */
	static class Chinese{
		private static Map<String, String> defaultChineseValue = new HashMap<String, String>();
		static{
			defaultChineseValue.put(SelectLanguage.NODE+SelectLanguage.CONTENT, "简体中文");
			defaultChineseValue.put(SelectLanguage.NODE+SelectLanguage.TITLE, "选择语言");
			defaultChineseValue.put(SelectLanguage.NODE+SelectLanguage.MESSAGE, "您确定选择简体中文？");
			defaultChineseValue.put(SelectLanguage.NODE+SelectLanguage.CONFIRM, "确定");
			defaultChineseValue.put(SelectLanguage.NODE+SelectLanguage.CANCEL, "取消");
			
			defaultChineseValue.put(Upgrade.NODE+Upgrade.ADDRESS_IS_EMPTY, "目标地址为空");
			defaultChineseValue.put(Upgrade.NODE+Upgrade.NETWORK_ERROR, "网络连接异常");
			defaultChineseValue.put(Upgrade.NODE+Upgrade.GET_APP_VERSION_FAILED, "无法检测版本号");
			defaultChineseValue.put(Upgrade.NODE+Upgrade.IS_ALREADY_LATEST, "当前已是最新版本");
			defaultChineseValue.put(Upgrade.NODE+Upgrade.UNKNOWN_ERROR, "出现未知异常");
			defaultChineseValue.put(Upgrade.NODE+Upgrade.UPDATE_TITLE, "更新提醒");
			defaultChineseValue.put(Upgrade.NODE+Upgrade.FIND_NEW, "发现新版本");
			defaultChineseValue.put(Upgrade.NODE+Upgrade.PLEASE_UPDATE, "请更新。");
			defaultChineseValue.put(Upgrade.NODE+Upgrade.IS_UPDATE, "是否更新？");
			defaultChineseValue.put(Upgrade.NODE+Upgrade.CONFIRM, "更新");
			defaultChineseValue.put(Upgrade.NODE+Upgrade.IGNORE, "忽略");
			defaultChineseValue.put(Upgrade.NODE+Upgrade.DOWNLOADING, "正在下载...");
			defaultChineseValue.put(Upgrade.NODE+Upgrade.CURRENT_PROGRESS, "当前下载进度");
			defaultChineseValue.put(Upgrade.NODE+Upgrade.INTERRUPTED, "下载被中断");
			defaultChineseValue.put(Upgrade.NODE+Upgrade.WARNING, "警告");
			defaultChineseValue.put(Upgrade.NODE+Upgrade.DOWNLOAD_ERROR_MSG, "下载出现异常，请尝试重新下载！");
			defaultChineseValue.put(Upgrade.NODE+Upgrade.TRY_AGAIN, "再次尝试");
			defaultChineseValue.put(Upgrade.NODE+Upgrade.COMPLETED, "完成");
			defaultChineseValue.put(Upgrade.NODE+Upgrade.COMPLETED_MESSAGE, "下载完成，请点击安装。");
			defaultChineseValue.put(Upgrade.NODE+Upgrade.INSTALL, "安装");
			defaultChineseValue.put(Upgrade.NODE+Upgrade.PERMISSION_DENIED, "您拒绝了访问存储卡权限，将无法完成更新操作！");
			defaultChineseValue.put(Upgrade.NODE+Upgrade.SDCARD_NOT_FOUND, "未发现SD卡");
			
			defaultChineseValue.put(IllegalWatcher.NODE+IllegalWatcher.INSTALL_ILLEGAL_APP, "检测到您的手机上有安装外挂程序，请卸载后再运行游戏！");
			defaultChineseValue.put(IllegalWatcher.NODE+IllegalWatcher.RUNNING_ILLEGAL_APP, "检测到您的手机上正在运行外挂程序，请关闭后再运行游戏！");
			defaultChineseValue.put(IllegalWatcher.NODE+IllegalWatcher.CONFIRM, "确定");
			
			defaultChineseValue.put(CrashTip.NODE+CrashTip.MESSAGE, "发现您之前曾出现游戏崩溃情况,请您输入手机号,方便我们与您联系协助解决问题,感谢您的支持!");
			defaultChineseValue.put(CrashTip.NODE+CrashTip.CONFIRM, "提交");
			defaultChineseValue.put(CrashTip.NODE+CrashTip.IGNORE, "忽略");
			
			defaultChineseValue.put(ClearMemory.NODE+ClearMemory.MEMORY_TIP, "您的手机当前剩余内存过低，可能影响游戏体验，是否启用一键加速？");
			defaultChineseValue.put(ClearMemory.NODE+ClearMemory.ACCELERATE, "加速");
			defaultChineseValue.put(ClearMemory.NODE+ClearMemory.IGNORE, "忽略");
			defaultChineseValue.put(ClearMemory.NODE+ClearMemory.WAIT, "请稍候");
			defaultChineseValue.put(ClearMemory.NODE+ClearMemory.RELEASE_SUCCESS, "成功释放");
			defaultChineseValue.put(ClearMemory.NODE+ClearMemory.RELEASE_MEMORY, "M 内存");
			defaultChineseValue.put(ClearMemory.NODE+ClearMemory.ACCELERATION_SUCCESS, "加速成功");
			defaultChineseValue.put(ClearMemory.NODE+ClearMemory.NO_PERMISSION, "缺少权限执行");
		}
		
		public static String get(String node, String key){
			return defaultChineseValue.containsKey(node+key) ? defaultChineseValue.get(node+key) : "";
		}
	}
	
	/**
	 * NODE names the JSON object inside a language entry, and each other constant names a string
	 * field within it. These match the built-in map keys.
	 */
	public class ClearMemory{
		public static final String NODE = "clear_memory";
		public static final String MEMORY_TIP = "memory_tip";
		public static final String ACCELERATE = "accelerate";
		public static final String IGNORE = "ignore";
		public static final String WAIT = "wait";
		public static final String RELEASE_SUCCESS = "release_success";
		public static final String RELEASE_MEMORY = "release_memory";
		public static final String ACCELERATION_SUCCESS = "acceleration_success";
		public static final String NO_PERMISSION = "no_permission";
	}
	
	public class CrashTip{
		public static final String NODE = "crash_tip";
		public static final String MESSAGE = "message";
		public static final String CONFIRM = "confirm";
		public static final String IGNORE = "ignore";
	}
	
	public class IllegalWatcher{
		public static final String NODE = "illegal_watcher";
		public static final String INSTALL_ILLEGAL_APP = "install_illegal_app";
		public static final String RUNNING_ILLEGAL_APP = "running_illegal_app";
		public static final String CONFIRM = "confirm";
	}
	
	public class Upgrade{
		public static final String NODE = "upgrade";
		public static final String ADDRESS_IS_EMPTY = "address_is_empty";
		public static final String NETWORK_ERROR = "network_error";
		public static final String GET_APP_VERSION_FAILED = "get_app_version_failed";
		public static final String IS_ALREADY_LATEST = "is_already_latest";
		public static final String UNKNOWN_ERROR = "unknown_error";
		public static final String UPDATE_TITLE = "update_title";
		public static final String FIND_NEW = "find_new";
		public static final String PLEASE_UPDATE = "please_update";
		public static final String IS_UPDATE = "is_update";
		public static final String CONFIRM = "confirm";
		public static final String IGNORE = "ignore";
		public static final String DOWNLOADING = "downloading";
		public static final String CURRENT_PROGRESS = "current_progress";
		public static final String INTERRUPTED = "interrupted";
		public static final String WARNING = "warning";
		public static final String DOWNLOAD_ERROR_MSG = "download_error_msg";
		public static final String TRY_AGAIN = "try_again";
		public static final String COMPLETED = "completed";
		public static final String COMPLETED_MESSAGE = "completed_message";
		public static final String INSTALL = "install";
		public static final String PERMISSION_DENIED = "permission_denied";
		public static final String SDCARD_NOT_FOUND = "sdcard_not_found";
	}
	
	/**
	 * Keys for the language confirmation dialog. CONTENT holds each language's own display name.
	 */
	public class SelectLanguage{
		public static final String NODE = "select_lang";
		public static final String CONTENT = "content";
		public static final String TITLE = "title";
		public static final String MESSAGE = "message";
		public static final String CONFIRM = "confirm";
		public static final String CANCEL = "cancel";
	}
}
