/*
 * Reports game analytics events over two channels. dataCollectionInit stores the session values in
 * static fields that every other method reads, so it must run first. Each collect method builds a
 * URL-encoded form with the same field set, signs it with buildKey and posts it to cjUrl through
 * actionUpLoad. Several of them also call sendActionToServer, which builds a device JSON report
 * chosen by tag and posts it from a new thread to a path under actionAddress. Frame-rate reports
 * use getFrameJson, and each report runs on its own thread.
 */
package com.snail.statistic.log;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.snail.SnailApp;
import com.snail.util.CatcherInfo;
import com.snail.util.HttpUtil;
import com.cyrorel.utils.LogUtil;
import com.snail.util.SnailUtil;

import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * 描述: 相关事件日志信息
 */
public class SnailLog {
	
	/**
	 * Separator placed before, between and after the fields that getExtendData joins into the
	 * extend_data string.
	 */
	public static final String LINE_SEPARATOR = "|";
	public static final String TAG = "SnailLog";
	/**
	 * Endpoint for the form posts made by actionUpLoad; it stays null until dataCollectionInit
	 * runs.
	 */
	private static String cjUrl;
	/**
	 * Screen resolution text from the caller, written as given into extend_data.
	 */
	private static String fenBianLv;
	/**
	 * Session values shared by every collect method; the int fields read 0 and the string fields
	 * null until dataCollectionInit sets them.
	 */
	private static String sAccount;
	private static String sRoleName;
	private static String sChannelId;
	private static String sServerIp;
	private static int sServerId;
	public static int sGameId;

	/**
	 * Client type sent as c_type in form posts and as ctype in JSON; it is public and mutable, so
	 * a change affects every later report.
	 */
	public static int clientType = 19;
	/**
	 * Base address for the JSON reports; while it is empty or null, sendActionToServer returns
	 * without sending, and in this class only the nine-argument init sets it.
	 */
	static String actionAddress = "";
	/**
	 * File path that sendActionToServer passes as the upload path after a failed login or resource
	 * load; it is read once from CatcherInfo at init.
	 */
	static String actionPath = "";


	/**
	 * Must run before any collect call, since the key, the form fields and cjUrl all come from
	 * here. It leaves actionAddress untouched, so JSON reports stay off unless the other overload
	 * has run.
	 */
	public static void dataCollectionInit(int gameID,int serverID,String serverIP,String account,String roleName,String channelID,String url,String myFenBianLv){
		sGameId = gameID;
		sServerId = serverID;
		sServerIp = serverIP;
		sAccount = account;
		sRoleName = roleName;
		sChannelId = channelID;
		cjUrl = url;
		fenBianLv = myFenBianLv;
	}

	public static void dataCollectionInit(int gameID,int serverID,String serverIP,String account,String roleName,String channelID,String url,
										  String myFenBianLv,String actionAddress) {
		// Delegates so that both overloads fill the same fields, then turns on the JSON channel by
		// setting actionAddress.
		dataCollectionInit(gameID, serverID, serverIP, account, roleName, channelID, url, myFenBianLv);
		SnailLog.actionAddress = actionAddress;
		// The path is copied now, so a later change in CatcherInfo is not seen until init runs
		// again.
		SnailLog.actionPath = CatcherInfo.getInstance().getGameFilePath();
	}

	/**
	 * 收集-用户登录事件
	 */
	public static void collectLogin(Context pContext, boolean pResult,int actTime) {	// 用户登录
		// Act id 2 marks login in the form and also feeds into the verification key through
		// buildKey.
		int actId = 2;
		String clientIP = SnailUtil.getIPAddress();
		String macAddr = SnailUtil.getMacAddress();
		// The form result is 1 for success and 0 for failure; the same boolean reaches the JSON
		// report as actResult.
		int actResult = 0;
		if (pResult) {
			actResult = 1;
		}
		String vKey = buildKey(sGameId, sServerId, actId, sAccount);

		// Every collect method builds this field set. Account and role name pass through
		// String.valueOf before URL encoding, so a null becomes the text null; IP, MAC and key are
		// appended raw.
		StringBuilder params = new StringBuilder();
		params.append("game_id=").append(sGameId);
		params.append("&server_id=").append(sServerId);
		params.append("&act_id=").append(actId);
		params.append("&act_result=").append(actResult);
		params.append("&act_time=").append(actTime);
		params.append("&acount=").append(URLEncoder.encode(String.valueOf(sAccount)));
		params.append("&role_name=").append(URLEncoder.encode(String.valueOf(sRoleName)));
		params.append("&c_ip=").append(clientIP);
		params.append("&c_type=").append(clientType);
		params.append("&server_ip=").append(sServerIp);
		params.append("&mac_addr=").append(macAddr);
		params.append("&v_key=").append(vKey);
		params.append("&start_id=").append(SnailApp.getLifeCycleID());
		// extend_data carries the pipe-joined device string without the scene and play-time field.
		params.append("&extend_data=").append(URLEncoder.encode(getExtendData(pContext, false, 0)));

		actionUpLoad(params.toString(), actId);

		// Tag 4 makes getActionJson add server id, server IP, actTime and actResult, and a failed
		// login also sends actionPath as the upload path.
		String pathStr = actionAddress+"/api/comm/login";
		sendActionToServer(pathStr, 4, actTime, pResult);
	}

	/**
	 * 收集-创建角色事件
	 */
	public static void collectCreateRole(Context pContext,int actTime) {	// 角色创建
		// Delegates with success assumed true.
		collectCreateRole(pContext, actTime, true);
	}

	/**
	 * 收集-创建角色事件
	 */
	public static void collectCreateRole(Context pContext,int actTime, boolean isCreateSuccess) {	// 角色创建
		int actId = 3;
		// The form result is fixed at 1 whatever the outcome; isCreateSuccess reaches only the
		// JSON report's actResult.
		int actResult = 1;
		String clientIP = SnailUtil.getIPAddress();
		String macAddr = SnailUtil.getMacAddress();
		String vKey = buildKey(sGameId, sServerId, actId, sAccount);

		StringBuilder params = new StringBuilder();
		params.append("game_id=").append(sGameId);
		params.append("&server_id=").append(sServerId);
		params.append("&act_id=").append(actId);
		params.append("&act_result=").append(actResult);
		params.append("&act_time=").append(actTime);
		params.append("&acount=").append(URLEncoder.encode(String.valueOf(sAccount)));
		params.append("&role_name=").append(URLEncoder.encode(String.valueOf(sRoleName)));
		params.append("&c_ip=").append(clientIP);
		params.append("&c_type=").append(clientType);
		params.append("&server_ip=").append(sServerIp);
		params.append("&mac_addr=").append(macAddr);
		params.append("&v_key=").append(vKey);
		params.append("&start_id=").append(SnailApp.getLifeCycleID());
		params.append("&extend_data=").append(URLEncoder.encode(getExtendData(pContext, false, 0)));

		actionUpLoad(params.toString(), actId);
		
		String pathStr = actionAddress+"/api/comm/createRole";
		// Tag 5 adds the same server and time fields as login, but it never sends actionPath,
		// because only tags 3 and 4 do.
		sendActionToServer(pathStr, 5, actTime, isCreateSuccess);
	}

	/**
	 * 收集-激活事件
	 * @param context
	 */
	public static void collectActivation(Context context) {	// 激活
		// Activation uses act id 30 and, unlike login, sends no act_time field.
		int actId = 30;
		int actResult = 1;          //正常
		String clientIP = SnailUtil.getIPAddress();  //客户端
		String macAddr = SnailUtil.getMacAddress();

		String vKey = buildKey(sGameId, sServerId, actId, sAccount);

		StringBuilder params = new StringBuilder();
		params.append("game_id=").append(sGameId);
		params.append("&server_id=").append(sServerId);
		params.append("&act_id=").append(actId);
		params.append("&act_result=").append(actResult);
		params.append("&acount=").append(URLEncoder.encode(String.valueOf(sAccount)));
		params.append("&role_name=").append(URLEncoder.encode(String.valueOf(sRoleName)));
		params.append("&c_ip=").append(clientIP);
		params.append("&c_type=").append(clientType);
		params.append("&server_ip=").append(sServerIp);
		params.append("&mac_addr=").append(macAddr);
		params.append("&v_key=").append(vKey);
		params.append("&start_id=").append(SnailApp.getLifeCycleID());
		params.append("&extend_data=").append(URLEncoder.encode(getExtendData(context, false, 0)));
		actionUpLoad(params.toString(), actId);
		
		String pathStr = actionAddress+"/api/comm/activate";
		// Tag 0 matches no branch in getActionJson, so only the base device fields are sent and
		// the time and result arguments are ignored.
		sendActionToServer(pathStr, 0, 0, false);
	}

	/**
	 * 收集-加载资源事件
	 * @param context
	 */
	public static void collectLoadResource(Context context, boolean success) {	// 场景/资源加载
		// Delegates with actTime 0, which then shows as actTime 0 in the JSON report.
		collectLoadResource(context, success, 0);
	}
	public static void collectLoadResource(Context context, boolean success, int actTime) {	// 场景/资源加载
		// The form carries no act_time, so actTime reaches only the JSON report.
		int actId = 31;	//场景/资源加载
		String clientIP = SnailUtil.getIPAddress();  //客户端
		String macAddr = SnailUtil.getMacAddress();
		int actResult = 0;
		if (success) {
			actResult = 1;
		}
		String vKey = buildKey(sGameId, sServerId, actId, sAccount);

		StringBuilder params = new StringBuilder();
		params.append("game_id=").append(sGameId);
		params.append("&server_id=").append(sServerId);
		params.append("&act_id=").append(actId);
		params.append("&act_result=").append(actResult);
		params.append("&acount=").append(URLEncoder.encode(String.valueOf(sAccount)));
		params.append("&role_name=").append(URLEncoder.encode(String.valueOf(sRoleName)));
		params.append("&c_ip=").append(clientIP);
		params.append("&c_type=").append(clientType);
		params.append("&server_ip=").append(sServerIp);
		params.append("&mac_addr=").append(macAddr);
		params.append("&v_key=").append(vKey);
		params.append("&start_id=").append(SnailApp.getLifeCycleID());
		params.append("&extend_data=").append(URLEncoder.encode(getExtendData(context, false, 0)));

		actionUpLoad(params.toString(), actId);
		
		String pathStr = actionAddress+"/api/comm/loadSrc";
		// Tag 3 adds actTime and actResult without server fields; when success is false,
		// actionPath is sent as the upload path.
		sendActionToServer(pathStr, 3, actTime, success);
	}

	/**
	 * 收集-重登录
	 */
	public static void collectLoginAgain(Context context, boolean success) {	// 重新登录
		// Re-login, act id 10, posts only the form, and no JSON report is sent for it.
		int actId = 10;
		String clientIP = SnailUtil.getIPAddress();  //客户端
		String macAddr = SnailUtil.getMacAddress();
		int actResult = 0;
		if (success) {
			actResult = 1;
		}
		String vKey = buildKey(sGameId, sServerId, actId, sAccount);

		StringBuilder params = new StringBuilder();
		params.append("game_id=").append(sGameId);
		params.append("&server_id=").append(sServerId);
		params.append("&act_id=").append(actId);
		params.append("&act_result=").append(actResult);
		params.append("&acount=").append(URLEncoder.encode(String.valueOf(sAccount)));
		params.append("&role_name=").append(URLEncoder.encode(String.valueOf(sRoleName)));
		params.append("&c_ip=").append(clientIP);
		params.append("&c_type=").append(clientType);
		params.append("&server_ip=").append(sServerIp);
		params.append("&mac_addr=").append(macAddr);
		params.append("&v_key=").append(vKey);
		params.append("&start_id=").append(SnailApp.getLifeCycleID());
		params.append("&extend_data=").append(URLEncoder.encode(getExtendData(context, false, 0)));

		actionUpLoad(params.toString(), actId);
	}

	/**
	 * 收集-启动游戏事件
	 */
	public static void collectStart(Context context) {	// 启动游戏
		// Game start, act id 32, always reports result 1 and sends the same base-only JSON as
		// activation through tag 0.
		int actId = 32;
		String clientIP = SnailUtil.getIPAddress();  //客户端
		String macAddr = SnailUtil.getMacAddress();
		int actResult = 1;

		String vKey = buildKey(sGameId, sServerId, actId, sAccount);

		StringBuilder params = new StringBuilder();
		params.append("game_id=").append(sGameId);
		params.append("&server_id=").append(sServerId);
		params.append("&act_id=").append(actId);
		params.append("&act_result=").append(actResult);
		params.append("&acount=").append(URLEncoder.encode(String.valueOf(sAccount)));
		params.append("&role_name=").append(URLEncoder.encode(String.valueOf(sRoleName)));
		params.append("&c_ip=").append(clientIP);
		params.append("&c_type=").append(clientType);
		params.append("&server_ip=").append(sServerIp);
		params.append("&mac_addr=").append(macAddr);
		params.append("&v_key=").append(vKey);
		params.append("&start_id=").append(SnailApp.getLifeCycleID());
		params.append("&extend_data=").append(URLEncoder.encode(getExtendData(context, false, 0)));

		actionUpLoad(params.toString(), actId);

		String pathStr = actionAddress+"/api/comm/appStart";
		sendActionToServer(pathStr, 0, 0, false);
	}

	/**
	 * 收集-短线事件
	 */
	public static void collectOffLine(Context context, int sTime, int ePlace) {	// 短线
		// Act id 20 is posted only as a form; sTime becomes act_time.
		int actId = 20;
		String clientIP = SnailUtil.getIPAddress();  //客户端
		String macAddr = SnailUtil.getMacAddress();
		int actResult = 1;

		String vKey = buildKey(sGameId, sServerId, actId, sAccount);

		StringBuilder params = new StringBuilder();
		params.append("game_id=").append(sGameId);
		params.append("&server_id=").append(sServerId);
		params.append("&act_id=").append(actId);
		params.append("&act_result=").append(actResult);
		params.append("&act_time=").append(sTime);
		params.append("&acount=").append(URLEncoder.encode(String.valueOf(sAccount)));
		params.append("&role_name=").append(URLEncoder.encode(String.valueOf(sRoleName)));
		params.append("&c_ip=").append(clientIP);
		params.append("&c_type=").append(clientType);
		params.append("&server_ip=").append(sServerIp);
		params.append("&mac_addr=").append(macAddr);
		params.append("&v_key=").append(vKey);
		params.append("&start_id=").append(SnailApp.getLifeCycleID());
		// Passing true appends the scene id and ePlace as the last extend_data field, e.g. scene 5
		// and ePlace 12 end the string with |5:12|.
		params.append("&extend_data=").append(URLEncoder.encode(getExtendData(context, true, ePlace)));

		actionUpLoad(params.toString(), actId);
	}

	/**
	 * 收集-登出事件
	 */
	public static void collectLogout(Context context, int sTime, int ePlace) {	// 登出
		// Act id 33 builds the same form as collectOffLine.
		int actId = 33;
		String clientIP = SnailUtil.getIPAddress();  //客户端
		String macAddr = SnailUtil.getMacAddress();
		int actResult = 1;

		String vKey = buildKey(sGameId, sServerId, actId, sAccount);

		StringBuilder params = new StringBuilder();
		params.append("game_id=").append(sGameId);
		params.append("&server_id=").append(sServerId);
		params.append("&act_id=").append(actId);
		params.append("&act_result=").append(actResult);
		params.append("&act_time=").append(sTime);
		params.append("&acount=").append(URLEncoder.encode(String.valueOf(sAccount)));
		params.append("&role_name=").append(URLEncoder.encode(String.valueOf(sRoleName)));
		params.append("&c_ip=").append(clientIP);
		params.append("&c_type=").append(clientType);
		params.append("&server_ip=").append(sServerIp);
		params.append("&mac_addr=").append(macAddr);
		params.append("&v_key=").append(vKey);
		params.append("&start_id=").append(SnailApp.getLifeCycleID());
		params.append("&extend_data=").append(URLEncoder.encode(getExtendData(context, true, ePlace)));

		actionUpLoad(params.toString(), actId);
		
		String pathStr = actionAddress+"/api/comm/logoutGame";
		// Tag 7 adds only server id and server IP to the base JSON, and the act time and result
		// arguments are dropped.
		sendActionToServer(pathStr, 7, 0, false);
	}
	
	/**
	 * 收集-游戏自定义事件
	 * @param context
	 * @param eventID
	 * @param startTime
	 * @param eventContent
	 */
	public static void collectCustomEvent(Context context, int eventID, int startTime, String eventContent) {
		// The caller's event id serves as the act id, so it both labels the event and feeds into
		// the key.
		int actId = eventID;
		String clientIP = SnailUtil.getIPAddress();  //客户端
		String macAddr = SnailUtil.getMacAddress();
		int actResult = 1;

		String vKey = buildKey(sGameId, sServerId, actId, sAccount);

		StringBuilder params = new StringBuilder();
		params.append("game_id=").append(sGameId);
		params.append("&server_id=").append(sServerId);
		params.append("&act_id=").append(actId);
		params.append("&act_result=").append(actResult);
		params.append("&act_time=").append(startTime);
		params.append("&acount=").append(URLEncoder.encode(String.valueOf(sAccount)));
		params.append("&role_name=").append(URLEncoder.encode(String.valueOf(sRoleName)));
		params.append("&c_ip=").append(clientIP);
		params.append("&c_type=").append(clientType);
		params.append("&server_ip=").append(sServerIp);
		params.append("&mac_addr=").append(macAddr);
		params.append("&v_key=").append(vKey);
		params.append("&start_id=").append(SnailApp.getLifeCycleID());
		// extend_data here is the caller's content instead of the device string, and a null
		// content is sent as the text null.
		params.append("&extend_data=").append(URLEncoder.encode(String.valueOf(eventContent)));

		actionUpLoad(params.toString(), actId);
	}

	/**
	 * 收集-进入游戏事件
	 */
	public static void intoGame() {
		// Sends only the JSON report, with tag 6 adding server id and IP; no form post is made.
		String pathStr = actionAddress+"/api/comm/intoGame";
		sendActionToServer(pathStr, 6, 0, false);
	}

	/**
	 * 上传帧率数据
	 * @param frame	帧率
	 */
	public static void sendDeviceFrame(final int frame) {
		// Each call starts a new thread, so JSON building and the transfer run off the caller's
		// thread; exceptions there are printed, not rethrown.
		new Thread(new Runnable() {
			public void run() {
				try {
					String json = getFrameJson(frame);
					// The path is built from actionAddress without the emptiness check that
					// sendActionToServer makes.
					String tmpPath = actionAddress+"/api/comm/frame";
					HttpUtil.transferDataToServer(tmpPath, json, null, null, new HttpUtil.HttpUpLoadListener() {
						public void onSuccess(String result) {
							LogUtil.d(TAG, "sendDeviceFrame onSuccess " + result);
						}
						
						public void onFailure(String errorMsg) {
							LogUtil.d(TAG, "sendDeviceFrame onFailure " + errorMsg);
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * 上传帧率数据
	 * @param directUrl	帧率上传地址
	 * @param frame	帧率
	 */
	public static void sendDeviceFrame(final String directUrl, final int frame) {
		new Thread(new Runnable() {
			public void run() {
				try {
					String json = getFrameJson(frame);
					LogUtil.d(TAG, "json is " + json);

					// Same report as the other overload, but sent to the given URL whatever
					// actionAddress holds.
					HttpUtil.transferDataToServer(directUrl, json, null, null, new HttpUtil.HttpUpLoadListener() {
						public void onSuccess(String result) {
							LogUtil.d(TAG, "sendDeviceFrame onSuccess " + result);
						}

						public void onFailure(String errorMsg) {
							LogUtil.d(TAG, "sendDeviceFrame onFailure " + errorMsg);
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
	
	/**
	 * The three ids are added as integers before the account is concatenated, e.g. game 10, server
	 * 2, act 3 and account abc hash the text 15abc, and a null account adds the text null. The MD5
	 * result is returned upper-cased.
	 */
	public static String buildKey(int pGameId, int pServerId, int pActId, String pAccount) {
		String encryData = (pGameId + pServerId + pActId) + pAccount;
		String encodedKey = MD5.encrypt(encryData);
		Log.d(TAG, "encoded key is " + encodedKey);
		return encodedKey.toUpperCase();
	}
	
	/**
	 * @param pExtraData	标示是否需要ExtraData
	 * @param pPlayTime
	 * @return String
	 * @description 获取收集日志Json对象中的extend_data字符串对象
	 */
	public static String getExtendData(Context context, boolean pExtraData, int pPlayTime) {
		// Builds 14 fields, three of them always empty, each wrapped in LINE_SEPARATOR, so the
		// string starts and ends with a pipe; a null resolution or channel id shows as the text
		// null.
		StringBuilder clientInfo = new StringBuilder();
		clientInfo.append(LINE_SEPARATOR);
		clientInfo.append(Build.CPU_ABI);
		clientInfo.append(LINE_SEPARATOR);
		clientInfo.append("");																	// 暂时为空
		clientInfo.append(LINE_SEPARATOR);
		clientInfo.append(Build.DISPLAY);
		clientInfo.append(LINE_SEPARATOR);
		clientInfo.append("");																	// 暂时为空
		clientInfo.append(LINE_SEPARATOR);
		clientInfo.append("");																	// 暂时为空
		clientInfo.append(LINE_SEPARATOR);
		clientInfo.append(Build.BRAND).append(" ").append(Build.MODEL);				// 手机厂商
		clientInfo.append(LINE_SEPARATOR);
		clientInfo.append("Android ").append(Build.VERSION.RELEASE);			// 手机操作系统
		clientInfo.append(LINE_SEPARATOR);
		clientInfo.append(SnailUtil.isRoot());
		clientInfo.append(LINE_SEPARATOR);
		clientInfo.append(SnailUtil.getDeviceID());
		clientInfo.append(LINE_SEPARATOR);
		clientInfo.append(SnailUtil.getProviderName());										// 用户使用的运营商的名称
		clientInfo.append(LINE_SEPARATOR);
		clientInfo.append("" + SnailUtil.getNetWorkType()); 								// 网络类型
		clientInfo.append(LINE_SEPARATOR);
		clientInfo.append(fenBianLv);         											// 屏分辨率
		clientInfo.append(LINE_SEPARATOR);
		clientInfo.append(SnailUtil.getAppVersion()); 									// 游戏版本号
		clientInfo.append(LINE_SEPARATOR);
		clientInfo.append(sChannelId);                    								// 游戏渠道号标示
		clientInfo.append(LINE_SEPARATOR);
		// In this class only collectOffLine and collectLogout pass true.
		if (pExtraData) {
			clientInfo.append(SnailUtil.getSceneID()); 									// 场景id
			clientInfo.append(":");
			clientInfo.append(pPlayTime);														// 停留时间
			clientInfo.append(LINE_SEPARATOR);
		}
		return clientInfo.toString();
	}
		
	/**
	 * Posts the form to cjUrl; both callbacks only log with the act id, so a failed post is
	 * neither retried nor reported to the caller.
	 */
	private static void actionUpLoad(String parameters, final int actId) {
		HttpUtil.post(cjUrl, parameters, new HttpUtil.HttpCallbackListener() {
			@Override
			public void onSuccess(String result) {
				LogUtil.d(TAG, "collectionUpLoad success actId = " + actId + " result is "+ result);
			}

			@Override
			public void onFailure(String errorMsg, Throwable tr) {
				LogUtil.d(TAG, "collectionUpLoad failure actId = " + actId + " errorMsg is " + errorMsg);
				tr.printStackTrace();
			}
		});
	}
	
	private static void sendActionToServer(final String path, final int tag, int acttime, final boolean isSuccess) {
		// Checks the field rather than the path, since callers prefix the path with actionAddress,
		// and an empty or null address skips the report entirely.
		if (TextUtils.isEmpty(actionAddress)) return;
		// The JSON is built on the caller's thread, before the upload thread starts.
		final String json = getActionJson(tag, acttime, isSuccess ? 1 : 0);
		LogUtil.d(TAG, "sendActionToServer json is " + json);
		
		new Thread(new Runnable() {
			public void run() {
				String uploadPath = "";
				// 资源加载或登录失败时附带上传游戏文件
				if (tag == 3 || tag == 4){
					if (!isSuccess) {
						uploadPath = actionPath;
					}
				}
				// The file parameter is always empty here.
				String fileParam = "";
				HttpUtil.transferZipDataToServer(path, json, uploadPath, fileParam, new HttpUtil.HttpUpLoadListener() {
					public void onSuccess(String result) {
						LogUtil.d(TAG, "sendActionToServer onSuccess " + result +" \u4e8b\u4ef6 tag = " + tag);
					}
					
					public void onFailure(String errorMsg) {
						LogUtil.d(TAG, "sendActionToServer onFailure " + errorMsg +" \u4e8b\u4ef6 tag = " + tag);
					}
				});
			}
		}).start();
	}
	
	/**
	 * Starts with the base device fields and adds extras by tag: 4 and 5 add server id, IP,
	 * actTime and actResult; 3 adds actTime and actResult; 6 and 7 add server id and IP; any other
	 * tag, such as 0, adds nothing.
	 */
	private static String getActionJson(int tag, int acttime, int isSuccess){
		JSONObject jObj = new JSONObject();
		try {
			jObj.put("gameId", sGameId);
			jObj.put("ctype", clientType);
			jObj.put("arch", SnailUtil.getCpuFramework());
			// Free memory is divided by 1024 twice and sent as text, e.g. 2147483648 gives "2048".
			jObj.put("fmemory", "" + SnailUtil.getFreeMemorySize()/1024/1024);
			jObj.put("device", SnailUtil.getDeviceName());
			jObj.put("osver", SnailUtil.getOSVersion());
			jObj.put("isRoot", SnailUtil.isRoot() ? 1 : 0);
			jObj.put("guid", SnailUtil.getDeviceID());				// UUID
			jObj.put("networkState", SnailUtil.getNetWorkType()); 	// 网络类型
			// Height comes first, e.g. a screen 1080 wide and 1920 high gives 1920*1080.
			jObj.put("dpi", SnailUtil.getScreenHeight() + "*" + SnailUtil.getScreenWidth());
			jObj.put("version", SnailUtil.getAppVersion());			// 游戏版本号
			jObj.put("channelId", sChannelId);                    	// 游戏渠道号标示
			jObj.put("lifespan", SnailApp.getLifeCycleID());
			
			if (tag == 5 || tag == 4) {
				jObj.put("serverId", sServerId);
				jObj.put("serverIp", sServerIp);
				jObj.put("actTime", acttime);
				jObj.put("actResult", isSuccess);	// 1为成功，0为失败
			} else if (tag == 3) {
				jObj.put("actTime", acttime);
				jObj.put("actResult", isSuccess);	// 1为成功，0为失败
			} else if (tag == 6 || tag == 7) {
				jObj.put("serverId", sServerId);
				jObj.put("serverIp", sServerIp);
			}
		} catch (Exception e) {
			// A failing put is printed, and the object is returned with whatever fields were added
			// before it.
			e.printStackTrace();
		}
		return jObj.toString();
	}
	
	/**
	 * Frame report body, shared by both sendDeviceFrame overloads.
	 */
	static String getFrameJson(int frame){
		JSONObject jObj = new JSONObject();
		try {
			jObj.put("frame", frame);
			jObj.put("ctype", clientType);
			jObj.put("gameId", sGameId);
			jObj.put("arch", SnailUtil.getCpuFramework());
			// costRam divides by 1024 once, e.g. 204800 gives 200, while restRam below divides by
			// 1024 twice.
			jObj.put("costRam", SnailUtil.getRunningAppProcessInfo()/1024);
			jObj.put("restRam", SnailUtil.getFreeMemorySize()/1024/1024);
			jObj.put("device", SnailUtil.getDeviceName());
			jObj.put("osver", SnailUtil.getOSVersion());
			jObj.put("networkState", SnailUtil.getNetWorkType());
			jObj.put("channelId", sChannelId);                    	// 游戏渠道号标示
			jObj.put("lifespan", SnailApp.getLifeCycleID());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return jObj.toString();
	}
}
