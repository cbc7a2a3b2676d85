package com.snail.util;

import android.os.Build;

import com.snail.SnailApp;

import org.json.JSONObject;

import java.util.Map;

/**
 * Who and what a crash or upgrade report is about: filled by the SDK, read by the uploads.
 */
public class CatcherInfo {

	private static CatcherInfo instance;

	private String channelID;
	private String account;
	private String roleName;
	private String gameId;
	private String channelName;
	private String gameName;
	private String errorUrl;
	private String nativeErrorUrl;
	private String gameFilePath;
	private String uploadFileUrl;
	private Map<String, String> paramMap;
	private long gameTime;

	/**
	 * One shared instance, made on the first call. The setters fill it and the uploads read it.
	 */
	public static synchronized CatcherInfo getInstance() {
		if (instance == null) {
			instance = new CatcherInfo();
		}
		return instance;
	}

	public void setChannelID(String channelID) {
		this.channelID = channelID;
	}

	public String getChannelID() {
		return channelID;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	/**
	 * Returns the value given to setAccount.
	 */
	public String getUserAccount() {
		return account;
	}

	public void setRoleName(String roleName) {
		this.roleName = roleName;
	}

	public String getRoleName() {
		return roleName;
	}

	public void setGameId(String gameId) {
		this.gameId = gameId;
	}

	public String getGameId() {
		return gameId;
	}

	public void setChannelName(String channelName) {
		this.channelName = channelName;
	}

	public String getChannelName() {
		return channelName;
	}

	public void setGameName(String gameName) {
		this.gameName = gameName;
	}

	public void setErrorUrl(String errorUrl) {
		this.errorUrl = errorUrl;
	}

	public String getErrorUrl() {
		return errorUrl;
	}

	public void setNativeErrorUrl(String nativeErrorUrl) {
		this.nativeErrorUrl = nativeErrorUrl;
	}

	public void setGameFilePath(String gameFilePath) {
		this.gameFilePath = gameFilePath;
	}

	public String getGameFilePath() {
		return gameFilePath;
	}

	public String getUploadFileUrl() {
		return uploadFileUrl;
	}

	public Map<String, String> getParamMap() {
		return paramMap;
	}

	public void setGameTime(long gameTime) {
		this.gameTime = gameTime;
	}

	/**
	 * The report's fields as JSON; type 1 is an upgrade report, 2 a Java crash. "" on failure.
	 */
	public String getCrashJson(int type) {
		try {
			// org.json's put() with a null value removes the key, so unset fields are left out of
			// the JSON.
			JSONObject json = new JSONObject();
			// Any type other than 1 reads as "java".
			json.put("type", type == 1 ? "upgrade" : "java");
			json.put("gameId", gameId);
			json.put("gameName", gameName);
			// projectName carries the channel name.
			json.put("projectName", channelName);
			json.put("channelId", channelID);
			json.put("userAccount", account);
			json.put("roleName", roleName);
			json.put("version", SnailUtil.getAppVersion());
			// The random id kept in the SDK's preferences.
			json.put("guid", SnailUtil.getDeviceID());
			json.put("devicever", Build.MODEL);
			json.put("osver", "Android " + Build.VERSION.RELEASE);
			json.put("ptime", gameTime);
			// Bytes to MB, rounded down: 536870912 bytes give 512.
			json.put("fmemory", SnailUtil.getFreeMemorySize() / 1024 / 1024);
			json.put("lifespan", SnailApp.getLifeCycleID());
			json.put("sceneid", SnailUtil.getSceneID());
			return json.toString();
		} catch (Exception e) {
			e.printStackTrace();
			// Callers get "" instead of an exception.
			return "";
		}
	}
}
