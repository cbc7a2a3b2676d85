/*
 * Sends statistics beacons. Each public method builds one pipe-separated record from its arguments
 * plus the channel, device and app fields. It URL-encodes the whole record as the form value
 * "data" and posts it asynchronously to one of three fixed endpoints through HttpUtil. Resume and
 * pause each have an older four-argument form and a newer form that adds the screen resolution,
 * while event uses its own field order. No state is kept between calls: outcomes only reach the
 * log, and any exception raised while building or posting is caught, so callers never see a
 * failure.
 */
package com.snail.statistic.register;

import android.content.Context;
import android.os.Build;

import com.snail.util.HttpUtil;
import com.cyrorel.utils.LogUtil;
import com.snail.util.SnailUtil;

import java.net.URLEncoder;

public class UserDefHttpUtil {

	private static final String TAG = "UserDefHttpUtil";
	/**
	 * Each URL receives its own field layout: resume and pause records come from the overloads
	 * below, and event records come from event().
	 */
	private static final String RESUME_URL = "https://stats.example/_resume.gif";
	private static final String PAUSE_URL = "https://stats.example/_pause.gif";
	private static final String EVENT_URL = "https://stats.example/_event.gif";

	/**
	 * 游戏激活时调用
	 * 
	 * @param context
	 * @param channelID 渠道 ID
	 * @param account 用户帐号
	 * @param gameID 游戏 ID
	 */
	@Deprecated
	public static void resume(Context context, String channelID, String account, String gameID) {
		// The payload is pipe-separated fields, posted URL-encoded as the single form value
		// "data=…". The event ID, channel, account and carrier are URL-encoded inside it as well,
		// so a '|' in them does not shift the fields the server reads.
		StringBuilder sb = new StringBuilder();
		try {
			String gameVersion = SnailUtil.getAppVersion();
			// String.valueOf turns a null channel into the text "null" instead of throwing, and
			// that text is then URL-encoded.
			sb.append(URLEncoder.encode(String.valueOf(channelID)) + "|");
			sb.append(SnailUtil.getMacAddress() + "|");
			sb.append(SnailUtil.getDeviceID() + "|");
			sb.append(gameVersion + "|");
			
			sb.append(Build.MODEL + "|");
			// The OS field carries an "Android " prefix here, for example "Android 9"; the event
			// record sends the bare release instead.
			sb.append("Android " + android.os.Build.VERSION.RELEASE + "|");
			// A null account becomes an empty field, so the record keeps its eight fields:
			// channel, MAC, device ID, version, model, OS, account, game ID.
			sb.append(URLEncoder.encode(account == null ? "" : account) + "|");
			
			// The game ID is the last field and has no trailing pipe; a null one is appended as
			// the text "null".
			sb.append(gameID);
			// The log shows the record before the outer encoding, so the fields are still
			// separated by plain pipes.
			LogUtil.d(TAG, "sb is -------------- data=" + sb.toString());
			
			// The whole record is encoded again, so fields already encoded above arrive
			// double-encoded: an account "a b" becomes "a+b" and then "a%2Bb" in the body. The
			// post returns at once, and its outcome only reaches the log through the callbacks
			// below.
			HttpUtil.post(RESUME_URL, "data=" + URLEncoder.encode(sb.toString()), new HttpUtil.HttpCallbackListener() {
				
				@Override
				public void onSuccess(String result) {
					
					LogUtil.d(TAG, "resume http post Success");					
				}
				
				@Override
				public void onFailure(String errorMsg, Throwable tr) {

					LogUtil.d(TAG, "resume http post error == " + errorMsg + "**** " + tr);
				}
			});
		} catch (Exception e) {

			// Only failures raised while building the record or starting the post land here;
			// request errors go to onFailure instead.
			LogUtil.d(TAG, "resume exception is " + e);
			e.printStackTrace();
		}
	}
	
	/**
	 * 游戏激活时调用
	 * 
	 * @param context
	 * @param channelID 渠道 ID
	 * @param account 用户帐号
	 * @param gameID 游戏 ID
	 * @param resolution 屏幕分辨率
	 */
	public static void resume(Context context, String channelID, String account, String gameID, String resolution) {
		// Builds the same record as the four-argument resume, with the screen resolution inserted
		// between the OS and the account, giving nine fields in all.
		StringBuilder sb = new StringBuilder();
		try {
			String gameVersion = SnailUtil.getAppVersion();
			sb.append(URLEncoder.encode(String.valueOf(channelID)) + "|");
			sb.append(SnailUtil.getMacAddress() + "|");
			sb.append(SnailUtil.getDeviceID() + "|");
			sb.append(gameVersion + "|");
			
			sb.append(Build.MODEL + "|");
			sb.append("Android " + android.os.Build.VERSION.RELEASE + "|");
			// The resolution is appended as given, without encoding, and a null becomes "null".
			// Every field after it moves one place right compared with the older layout; for
			// example, the account goes from seventh to eighth.
			sb.append(resolution + "|");
			sb.append(URLEncoder.encode(account == null ? "" : account) + "|");
			
			sb.append(gameID);
			LogUtil.d(TAG, "resume sb is " + sb.toString());
			
			HttpUtil.post(RESUME_URL, "data=" + URLEncoder.encode(sb.toString()), new HttpUtil.HttpCallbackListener() {
				
				@Override
				public void onSuccess(String result) {
					
					LogUtil.d(TAG, "resume http post Success");					
				}
				
				@Override
				public void onFailure(String errorMsg, Throwable tr) {

					LogUtil.d(TAG, "resume http post error == " + errorMsg + "**** " + tr);
				}
			});
		} catch (Exception e) {

			LogUtil.d(TAG, "resume exception is " + e);
			e.printStackTrace();
		}
	}

	/**
	 * 游戏断线时调用
	 * 
	 * @param context
	 * @param channelID 渠道 ID
	 * @param account 用户帐号
	 * @param gameID 游戏 ID
	 */
	@Deprecated
	public static void pause(Context context, String channelID, String account, String gameID) {
		// Builds the same eight-field record as the four-argument resume; only the endpoint and
		// the log tags differ.
		StringBuilder sb = new StringBuilder();
		try {
			String gameVersion = SnailUtil.getAppVersion();
			sb.append(URLEncoder.encode(String.valueOf(channelID)) + "|");
			sb.append(SnailUtil.getMacAddress() + "|");
			sb.append(SnailUtil.getDeviceID() + "|");
			sb.append(gameVersion + "|");
			
			sb.append(Build.MODEL + "|");
			sb.append("Android " + android.os.Build.VERSION.RELEASE + "|");
			sb.append(URLEncoder.encode(account == null ? "" : account) + "|");
			
			sb.append(gameID);
			LogUtil.d(TAG, "pause sb is " + sb.toString());
			
			HttpUtil.post(PAUSE_URL, "data=" + URLEncoder.encode(sb.toString()), new HttpUtil.HttpCallbackListener() {
				
				@Override
				public void onSuccess(String result) {
					
					LogUtil.d(TAG, "pause http post Success");					
				}
				
				@Override
				public void onFailure(String errorMsg, Throwable tr) {

					LogUtil.d(TAG, "pause http post error == " + errorMsg + "**** " + tr);
				}
			});
		} catch (Exception e) {

			LogUtil.d(TAG, "pause exception is " + e);
			e.printStackTrace();
		}
	}
	
	/**
	 * 游戏断线时调用
	 * 
	 * @param context
	 * @param channelID 渠道 ID
	 * @param account 用户帐号
	 * @param gameID 游戏 ID
	 * @param resolution 屏幕分辨率
	 */
	public static void pause(Context context, String channelID, String account, String gameID, String resolution) {
		// Uses the same nine-field layout as the five-argument resume, posted to the pause
		// endpoint.
		StringBuilder sb = new StringBuilder();
		try {
			String gameVersion = SnailUtil.getAppVersion();
			sb.append(URLEncoder.encode(String.valueOf(channelID)) + "|");
			sb.append(SnailUtil.getMacAddress() + "|");
			sb.append(SnailUtil.getDeviceID() + "|");
			sb.append(gameVersion + "|");
			
			sb.append(Build.MODEL + "|");
			sb.append("Android " + android.os.Build.VERSION.RELEASE + "|");
			sb.append(resolution + "|");
			sb.append(URLEncoder.encode(account == null ? "" : account) + "|");
			
			sb.append(gameID);
			LogUtil.d(TAG, "pause sb is " + sb.toString());
			
			HttpUtil.post(PAUSE_URL, "data=" + URLEncoder.encode(sb.toString()), new HttpUtil.HttpCallbackListener() {
				
				@Override
				public void onSuccess(String result) {
					
					LogUtil.d(TAG, "pause http post Success");					
				}
				
				@Override
				public void onFailure(String errorMsg, Throwable tr) {

					LogUtil.d(TAG, "pause http post error == " + errorMsg + "**** " + tr);
				}
			});
		} catch (Exception e) {

			LogUtil.d(TAG, "pause exception is " + e);
			e.printStackTrace();
		}
	}

	/**
	 * 上报自定义事件时调用
	 * 
	 * @param context
	 * @param eventID 事件ID
	 * @param channelID 渠道 ID
	 * @param account 用户帐号
	 * @param gameID 游戏 ID
	 * @param resolution 屏幕分辨率
	 * @param phoneType 手机注册的通讯商家名称或MNO
	 */
	public static void event(Context context, String eventID, String channelID, String account, String gameID, String resolution, String phoneType) {
		// Uses its own eleven-field order: event ID, channel, MAC, device ID, version, account,
		// game ID, model, OS release, resolution, carrier.
		StringBuilder sb = new StringBuilder();
		try {
			String gameVersion = SnailUtil.getAppVersion();
			sb.append(URLEncoder.encode(String.valueOf(eventID)) + "|");
			sb.append(URLEncoder.encode(String.valueOf(channelID)) + "|");			
			sb.append(SnailUtil.getMacAddress() + "|");
			sb.append(SnailUtil.getDeviceID() + "|");
			sb.append(gameVersion + "|");
			// Here the account comes before the game ID and the device model, unlike in the resume
			// and pause layouts.
			sb.append(URLEncoder.encode(account == null ? "" : account) + "|");
			sb.append(gameID + "|");
			sb.append(Build.MODEL + "|");
			sb.append(android.os.Build.VERSION.RELEASE + "|");			
			sb.append(resolution + "|");
			// The carrier name is the last field, with no trailing pipe; String.valueOf turns a
			// null into "null" before encoding.
			sb.append(URLEncoder.encode(String.valueOf(phoneType)));
			LogUtil.d(TAG, "event sb is  " + sb.toString());
			
			HttpUtil.post(EVENT_URL, "data=" + URLEncoder.encode(sb.toString()), new HttpUtil.HttpCallbackListener() {
				
				@Override
				public void onSuccess(String result) {
					
					// Unlike resume and pause, the success log here includes the server's response
					// body.
					LogUtil.d(TAG, "event http post Success " + result);				
				}
				
				@Override
				public void onFailure(String errorMsg, Throwable tr) {

					LogUtil.d(TAG, "event http post error == " + errorMsg + "**** " + tr);
				}
			});
		} catch (Exception e) {

			LogUtil.d(TAG, "event exception is " + e);
			e.printStackTrace();
		}
	}
}
