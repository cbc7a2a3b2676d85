/*
 * Wraps HTTP GET and POST calls, multipart crash and file uploads, and resumable downloads behind
 * static helpers. get, post and postError each start a thread that runs doHttpAction. That method
 * picks GET or POST by whether data is null and sends the reply to an HttpCallbackListener,
 * through the shared main-looper handler except for postError. The report builders assemble
 * URL-encoded form strings and pass them to post. The crash uploads build a multipart body by hand
 * with the shared boundary in transferDataToServer or sendUrl, zipping files first where needed.
 * download starts a DownloadTask, an AsyncTask that resumes into a file under external storage and
 * reports through HttpDownloadListener.
 */
package com.snail.util;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.cyrorel.utils.LogUtil;
import com.snail.SnailApp;
import com.snail.statistic.update.FileNotValidException;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;

public class HttpUtil {
	public static final String TAG = "HttpUtil";
	/** 图片文件保存路径 */
	public static final String PIC_DIR = "pic";

	/**
	 * Bound to the main looper so that callbacks doHttpAction posts here, all but postError's, run
	 * on the UI thread.
	 */
	private static Handler handler = new Handler(Looper.getMainLooper());

	/**
	 * get 请求
	 * @param address  地址
	 * @param listener 监听器
	 */
	public static void get(final String address, final HttpCallbackListener listener) {
		// Each call gets its own thread; passing null data is what makes doHttpAction choose GET.
		new Thread(new Runnable() {
			@Override
			public void run() {
				doHttpAction(address, null, false, listener);
			}
		}).start();
	}

	/**
	 * post 请求
	 * @param address 地址
	 * @param data   数据, "name=value&..." with each name and value URL-encoded
	 * @param listener  监听器
	 */
	public static void post(final String address, final String data, final HttpCallbackListener listener) {
		// Non-null data takes the Apache-client branch of sendPostRequest, which re-parses the
		// string, so data must be name=value pairs joined by '&'.
		new Thread(new Runnable() {
			@Override
			public void run() {
				doHttpAction(address, data, false, listener);
			}
		}).start();
	}

	/**
	 * post 请求,在异常时post
	 * @param address 地址
	 * @param data  数据, "name=value&..." with each name and value URL-encoded
	 * @param listener 监听器
	 */
	public static void postError(final String address, final String data, final HttpCallbackListener listener) {
		// The true flag changes two things in doHttpAction: the POST goes through
		// HttpURLConnection with the data string sent verbatim, and the listener is called
		// directly on this worker thread instead of through the main-thread handler.
		new Thread(new Runnable() {
			@Override
			public void run() {
				doHttpAction(address, data, true, listener);
			}
		}).start();
	}

	/**
	 * 下载文件
	 * @param context   上下文
	 * @param address    地址
	 * @param toDir   存储到目录
	 * @param versionName  版本名称
	 * @param listener 监听器
	 * @return 下载任务,未挂载SD卡时为null
	 */
	public static DownloadTask download(Context context, final String address,final String toDir, final String versionName, final HttpDownloadListener listener) {
		// The Toast is shown on the calling thread, and AsyncTask.execute also expects the UI
		// thread, so this is called from there.
		if (!SnailUtil.isMountedSDCard()) {
			Toast.makeText(context, "未发现SD卡", Toast.LENGTH_SHORT).show();
			return null;
		}
		DownloadTask downloadTask = new DownloadTask(listener);
		// doInBackground reads these by position: URL, directory under external storage, version
		// name.
		downloadTask.execute(address,toDir,versionName);
		return downloadTask;
	}

	/**
	 * Exceptions from the request are passed to onFailure rather than thrown, including the
	 * IOException HttpURLConnection raises on an error status.
	 */
	private static void doHttpAction(String address, String data, boolean isPostError, HttpCallbackListener listener) {
		try {
			String result = null;
			if (data == null) {
				result = sendGetRequest(address);
			} else {
				result = sendPostRequest(address, data, isPostError);
			}

			// Copied into a final local so the anonymous Runnable can capture it.
			final String src = result;
			LogUtil.d(TAG, "response is " + result);
			LogUtil.d(TAG, "handler is " + handler);
			// postError callers get the result on the worker thread; otherwise it is posted to the
			// main looper so listeners may touch views.
			if (isPostError) {
				LogUtil.d(TAG, "post back");
				if (listener != null) {
					listener.onSuccess(src);
				}
			} else {
				LogUtil.d(TAG, "post back");
				handler.post(new Runnable() {
					@Override
					public void run() {
						LogUtil.d(TAG, "post back");
						if (listener != null) {
							listener.onSuccess(src);
						}
					}
				});

			}
		} catch (Exception e) {
			// Failure follows the same thread rule as success; e.getMessage() may be null.
			if (isPostError) {
				LogUtil.d(TAG, "post back");
				if (listener != null) {
					listener.onFailure(e.getMessage(), e);
				}
			} else {
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (listener != null) {
							listener.onFailure(e.getMessage(), e);
						}
					}
				});
			}
		}
	}

	/**
	 * The flag, true only from postError, picks between HttpURLConnection with the body sent as
	 * given and the Apache client, which rebuilds the form from data.
	 */
	private static String sendPostRequest(String address, String data, boolean isUseHttpConnection) throws Exception {
		String result;
		if (isUseHttpConnection) {
			HttpURLConnection connection = null;
			StringBuilder response = new StringBuilder();
			BufferedReader reader = null;
			try {
				LogUtil.d(TAG, "ready to send post request");
				URL url = new URL(address);
				connection = (HttpURLConnection) url.openConnection();
				// Timeouts here are 15 s to connect and 40 s between reads.
				connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				connection.setRequestMethod("POST");
				connection.setConnectTimeout(15000);
				connection.setReadTimeout(40000);
				connection.setDoInput(true);
				connection.setDoOutput(true);

				if (data != null) {
					// The request body is written as UTF-8.
					OutputStreamWriter osw = new OutputStreamWriter(connection.getOutputStream(), Charset.forName("UTF-8"));
					osw.write(data);
					osw.flush();
				}

				InputStream input = connection.getInputStream();
				// The response is decoded with the platform default charset and its lines are
				// joined with no separator.
				reader = new BufferedReader(new InputStreamReader(input));
				String line;

				while ((line = reader.readLine()) != null) {
					response.append(line);
				}
				LogUtil.d(TAG, "result is " + response.toString());
				result = response.toString();
			} finally {
				if (reader != null) {
					reader.close();
				}

				if (connection != null) {
					connection.disconnect();
				}
			}
		} else {
			// Splits the form back into pairs and URL-decodes them, because UrlEncodedFormEntity
			// encodes again and passing encoded text in would double-encode. Example:
			// "a=1&b=x%3Dy" becomes (a, 1) and (b, x=y), sent again as a=1&b=x%3Dy.
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			if (data.contains("&")) {
				String[] array = data.split("&");
				if (array != null && array.length > 0) {
					for (String str : array) {
						// data is form-encoded: a '=' after the first belongs to the value
						String[] values = str.split("=", 2);
						LogUtil.d("TAG", "name value paire is " + str);
						String name;
						String value;
						// A segment with no '=' becomes a name with an empty value, e.g. "flag"
						// gives (flag, "").
						if (values.length == 1) {
							name = URLDecoder.decode(values[0], "UTF-8");
							value = "";
						} else {
							name = URLDecoder.decode(values[0], "UTF-8");
							value = URLDecoder.decode(values[1], "UTF-8");
						}
						params.add(new BasicNameValuePair(name, value));
					}
				}
			} else {
				// Without '&' the whole string is one pair, split at its first '='.
				String[] values = data.split("=", 2);
				String name = URLDecoder.decode(values[0], "UTF-8");
				String value = URLDecoder.decode(values[1], "UTF-8");

				params.add(new BasicNameValuePair(name, value));
			}

			UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params, "UTF-8");
			HttpClient httpClient = new DefaultHttpClient();

			HttpPost httpPost = new HttpPost(address);
			httpPost.setEntity(entity);

			// Both connect and socket timeouts are 15 s on this branch.
			httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 15000);
			httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 15000);
			try {
				HttpResponse response = httpClient.execute(httpPost);
				// The status code is only logged; the entity text is returned whatever the status.
				int resultCode = response.getStatusLine().getStatusCode();
				LogUtil.d(TAG, "result code is " + resultCode);

				result = EntityUtils.toString(response.getEntity(), "UTF-8");
			} finally {
				// A new DefaultHttpClient is built per request, and shutting its connection
				// manager releases it.
				httpClient.getConnectionManager().shutdown();
			}
		}
		return result;
	}

	/**
	 * Returns the whole body with line breaks removed; an error status makes getInputStream throw,
	 * which reaches doHttpAction's catch.
	 */
	private static String sendGetRequest(String address) throws Exception {
		HttpURLConnection connection = null;
		StringBuilder response = new StringBuilder();
		BufferedReader reader = null;
		try {

			URL url = new URL(address);
			connection = (HttpURLConnection) url.openConnection();
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			connection.setRequestMethod("GET");
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(20000);
			connection.connect();

			InputStream input = connection.getInputStream();
			reader = new BufferedReader(new InputStreamReader(input));
			String line;
			int code = connection.getResponseCode();
			int length = connection.getContentLength();
			LogUtil.d("SnailLog", "result code is " + code);
			LogUtil.d("SnailLog", "result length is " + length);
			while ((line = reader.readLine()) != null) {
				response.append(line);
			}
			// Resolves the host only to log its address, adding a DNS lookup to each GET.
			InetAddress ia = InetAddress.getByName(url.getHost());
			LogUtil.d("SnailLog", "result length is " + ia.getHostAddress());

			return response.toString();
		} finally {
			if (reader != null) {
				reader.close();
			}

			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	public static String getFullPath(String toDir, String address, String versionName) {
		String fileFullPath = getDirPath(toDir) + "/" + getFileName(address, versionName);
		return fileFullPath.replace("//", "/");
	}

	/**
	 * Creates the directory as a side effect, so getFullPath callers also get the folder made; the
	 * mkdirs result is not checked.
	 */
	public static String getDirPath(String toDir) {
		String picPath = Environment.getExternalStorageDirectory().getPath() + "/" + toDir;
		File file = new File(picPath);
		if (!file.exists()) {
			file.mkdirs();
		}
		return picPath;
	}

	public static String getFileName(String address, String versionName) {
		String result = null;
		if (!TextUtils.isEmpty(address)) {

			int startIndex = address.lastIndexOf("/");
			int endIndex = address.lastIndexOf(".");

			if (startIndex != -1 && endIndex != -1) {
				String name = address.substring(startIndex + 1, endIndex);
				String type = address.substring(endIndex);
				result = name + "-" + versionName + type;
			}
		}
		return result;
	}

	/**
	 * 向服务器发送kartun
	 * @param address
	 * @param listener
	 */
	public static void sendkartunToServer(String address, HttpCallbackListener listener) {
		// Values go through URLEncoder so they survive the decode step in sendPostRequest;
		// networkState and lifespan are appended unencoded.
		StringBuilder sb = new StringBuilder();
		sb.append("deviceType=" + URLEncoder.encode(Build.MODEL) + "&");
		sb.append("networkState=" + SnailUtil.getNetWorkType() + "&");
		sb.append("channel=" + URLEncoder.encode(String.valueOf(CatcherInfo.getInstance().getChannelName())) + "&");
		sb.append("channelId=" + URLEncoder.encode(String.valueOf(CatcherInfo.getInstance().getChannelID())) + "&");
		sb.append("version=" + URLEncoder.encode(String.valueOf(SnailUtil.getAppVersion())) + "&");
		sb.append("lifespan=" + SnailApp.getLifeCycleID() + "&");
		sb.append("gameId=" + URLEncoder.encode(String.valueOf(CatcherInfo.getInstance().getGameId())));
		LogUtil.d("TAG", "sendkartunToServer sb is " + sb.toString());
		// post delivers the listener callback on the main thread.
		post(address, sb.toString(), listener);
	}

	/**
	 * 向服务器发送联网数据
	 * @param context  上下文
	 * @param address  地址
	 * @param gameId   游戏ID
	 * @param channelName   渠道号ID
	 * @param versionName   版本号
	 * @param type  联网方式
	 * @param errinfo   联网游戏错误信息
	 * @param listener   监听器
	 */
	public static void upUpdateNetWorkState(Context context, String address, String gameId, String channelName, String versionName, String type, String errinfo, HttpCallbackListener listener) {
		// String.valueOf turns a null argument into the text "null", so URLEncoder never gets null
		// for these fields.
		StringBuilder sb = new StringBuilder();
		sb.append("gameId=" + URLEncoder.encode(String.valueOf(gameId)) + "&");
		sb.append("deviceType=" + URLEncoder.encode(Build.MODEL) + "&");
		sb.append("networkState=" + SnailUtil.getNetWorkType() + "&");
		sb.append("channel=" + URLEncoder.encode(String.valueOf(channelName)) + "&");
		sb.append("channelId=" + URLEncoder.encode(String.valueOf(CatcherInfo.getInstance().getChannelID())) + "&");
		sb.append("version=" + URLEncoder.encode(String.valueOf(versionName)) + "&");
		sb.append("type=" + URLEncoder.encode(String.valueOf(type)) + "&");
		sb.append("sceneid=" + URLEncoder.encode(String.valueOf(SnailUtil.getSceneID())) + "&");
		sb.append("lifespan=" + SnailApp.getLifeCycleID() + "&");
		sb.append("parmess=" + URLEncoder.encode(String.valueOf(errinfo)));
		LogUtil.d("TAG", "upUpdateNetWorkState sb is " + sb.toString());
		post(address, sb.toString(), listener);
	}

	/**
	 * 上传崩溃文件新的实现方法
	 * @param serverAddress    服务器地址
	 * @param file    文件路径
	 * @param listener   监听器
	 */
	public static void upUpdateNetWorkState(final String serverAddress, final String file, final HttpUpLoadListener listener) {
		// Sends getCrashJson(1) as the params part and the file unchanged, with no ping part, on a
		// new thread; the listener is called on that thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					String json = CatcherInfo.getInstance().getCrashJson(1);
					LogUtil.d("HttpUtil", "upgrade json is  " + json);
					// Empty JSON or a missing file ends in onFailure without any network call.
					if (TextUtils.isEmpty(json)) {
						listener.onFailure("upgrade json is null");
					} else {
						File f = new File(file);
						if (f.exists()) {
							transferDataToServer(serverAddress, json, f, null, listener);
						} else {
							listener.onFailure("upgrade file is notExists");
						}
					}

				} catch (Exception e) {
					e.printStackTrace();
					listener.onFailure("upgrade Exception " + e.getMessage());
				}
			}
		}).start();
	}

	/**
	 * send javacrash 崩溃文件数据包
	 * @param serverAddress   服务器地址
	 * @param file    文件路径
	 * @param tarcerout  ping包地址
	 * @param listener   监听器
	 */
	public static void sendJavaCrash(final String serverAddress, final String file, final String tarcerout, final HttpUpLoadListener listener) {
		// Uses getCrashJson(2) and transferZipDataToServer, which sends the crash file as is but
		// zips the tarcerout path first.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					String json = CatcherInfo.getInstance().getCrashJson(2);
					LogUtil.d("HttpUtil", "system json is  " + json);
					if (TextUtils.isEmpty(json)) {
						listener.onFailure("system json is null");
					} else {

						transferZipDataToServer(serverAddress, json, file, tarcerout, listener);
					}

				} catch (Exception e) {
					e.printStackTrace();
					listener.onFailure("system Exception " + e.getMessage());
				}
			}
		}).start();
	}

	/**
	 * 联网错误信息
	 * @param context
	 * @param address
	 * @param projectName
	 * @param roleName
	 * @param channelName
	 * @param versionName
	 * @param parmess
	 * @param listener
	 */
	@Deprecated
	public static void upJavaNetWorkState(Context context, final String address, final String projectName, final String roleName, final String channelName, final String versionName, final String parmess, final HttpCallbackListener listener) {
		// Calls sendPostRequest directly, so the listener runs on this worker thread, not on the
		// main thread as with post.
		new Thread(new Runnable() {
			@Override
			public void run() {
				String result = null;
				try {
					StringBuilder sb = new StringBuilder();
					sb.append("deviceType=" + URLEncoder.encode(Build.MODEL) + "&");
					sb.append("networkState=" + SnailUtil.getNetWorkType() + "&");
					sb.append("projectName=" + URLEncoder.encode(String.valueOf(projectName)) + "&");
					sb.append("roleName=" + URLEncoder.encode(String.valueOf(roleName)) + "&");
					sb.append("channel=" + URLEncoder.encode(String.valueOf(channelName)) + "&");
					sb.append("version=" + URLEncoder.encode(String.valueOf(versionName)) + "&");
					sb.append("parmess=" + URLEncoder.encode(String.valueOf(parmess)));
					LogUtil.d("TAG", "upJavaNetWorkState sb is " + sb.toString());
					result = sendPostRequest(address, sb.toString(), false);
					listener.onSuccess(result);
				} catch (Exception e) {
					listener.onFailure(e.getMessage(), e);
				}
			}
		}).start();
	}

	/**
	 * java崩溃上传地址
	 * @param address  地址
	 * @param projectName  项目名称
	 * @param roleName  角色名
	 * @param ptime   报错时间
	 * @param scenes    场景
	 * @param gameId   游戏ID
	 * @param listener   监听器
	 */
	@Deprecated
	public static void upJavaException(final String address, final String projectName, final String roleName, final String ptime, final String scenes, final String gameId, final HttpCallbackListener listener) {
		// Same direct-call pattern as upJavaNetWorkState; the listener is called on this worker
		// thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				String result = null;
				try {
					StringBuilder sb = new StringBuilder();
					sb.append("projectName=" + URLEncoder.encode(String.valueOf(projectName)) + "&");
					sb.append("roleName=" + URLEncoder.encode(String.valueOf(roleName)) + "&");
					sb.append("version=" + URLEncoder.encode(String.valueOf(SnailUtil.getAppVersion())) + "&");
					sb.append("guid=" + SnailUtil.getDeviceID() + "&");
					sb.append("devicever=" + URLEncoder.encode(android.os.Build.MODEL) + "&");
					sb.append("osver=Android_" + android.os.Build.VERSION.SDK_INT + "&");
					sb.append("ptime=" + URLEncoder.encode(String.valueOf(ptime)) + "&");
					sb.append("fmemory=" + SnailUtil.getFreeMemorySize() + "&");
					sb.append("type=" + URLEncoder.encode(String.valueOf(scenes)) + "&");
					sb.append("gameId=" + URLEncoder.encode(String.valueOf(gameId)));
					LogUtil.d("TAG", "upJavaException sb is " + sb.toString());
					result = sendPostRequest(address, sb.toString(), false);
					listener.onSuccess(result);
				} catch (Exception e) {
					listener.onFailure(e.getMessage(), e);
				}
			}
		}).start();
	}

	/**
	 * Blocks the calling thread. It zips sdfilePath next to itself and rejects zips over maxKB *
	 * 1024 bytes (maxKB 500 allows 512000). It then uploads with sendUrl and deletes the zip in
	 * finally once it exists.
	 */
	public static void sendFileToServer(String sdfilePath, String eventId, int maxKB, String address, HttpUpLoadListener listener) {
		File zipFile = null;
		// Keeps the trailing '/', so parentDir + name is a sibling path; a path with no '/' gives
		// an empty parentDir.
		String parentDir = sdfilePath.substring(0, sdfilePath.lastIndexOf("/") + 1);
		// n is 1 to 10 and is added to the current millis to name the zip, e.g. millis 5000 and n
		// 3 give "5003.zip".
		int n = (int) (1 + Math.random() * 10);
		long t = System.currentTimeMillis() + n;
		String name = String.valueOf(t);
		name = name + ".zip";

		try {
			File file = new File(sdfilePath);
			if (!file.exists()) {
				listener.onFailure("file not found");
				return;
			}
			ZipUtil.zipFolder(sdfilePath, parentDir + name);
			zipFile = new File(parentDir + name);

			FileInputStream fis = new FileInputStream(zipFile);
			long size = fis.available();
			fis.close();
			if (size > maxKB * 1024) {
				if (zipFile != null && zipFile.exists()) {
					zipFile.delete();
				}
				listener.onFailure("file is big");
				return;
			}
			String result = sendUrl(address, zipFile, eventId);
			LogUtil.d("TAG", "成功  Result == " + result + " - " + name);
			listener.onSuccess(result);
		} catch (Exception e) {
			listener.onFailure("error exception " + e.getMessage() + " - " + name);
		} finally {
			if (zipFile != null && zipFile.exists()) {
				zipFile.delete();
			}
		}
	}

	/**
	 * Shared by sendUrl and transferDataToServer for the Content-Type header and every part
	 * separator, so the two bodies have the same framing.
	 */
	private static String boundary = "--------httppost123";

	/**
	 * Sends a two-part multipart body: an "id" field holding the URL-encoded eventId and a "file"
	 * part with the zip bytes, closed by --boundary--. Returns the reply decoded with the platform
	 * charset.
	 */
	public static String sendUrl(String address, File zipFile, String eventId) throws Exception {
		URL url;
		HttpURLConnection conn;

		DataOutputStream ds = null;

		InputStream in = null;
		ByteArrayOutputStream out = null;
		try {
			url = new URL(address);
			conn = (HttpURLConnection) url.openConnection();
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setConnectTimeout(10 * 1000);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
			conn.connect();
			ds = new DataOutputStream(conn.getOutputStream());

			ds.writeBytes("--" + boundary + "\r\n");
			ds.writeBytes("Content-Disposition: form-data; name=\"id\"" + "\r\n");
			ds.writeBytes("\r\n");
			ds.writeBytes(URLEncoder.encode(eventId, "UTF-8") + "\r\n");

			ds.writeBytes("--" + boundary + "\r\n");
			ds.writeBytes("Content-Disposition: form-data; name=file; filename=\"" + URLEncoder.encode(zipFile.getName(), "UTF-8") + "\"" + "\r\n");
			ds.writeBytes("Content-Type: multipart/form-data" + "\r\n");
			ds.writeBytes("\r\n");
			// getBytes loads the whole file into memory before it is written.
			ds.write(getBytes(zipFile));// 写入文件数据
			ds.writeBytes("\r\n");
			ds.writeBytes("--" + boundary + "--" + "\r\n");
			ds.writeBytes("\r\n");

			// 服务器返回
			in = conn.getInputStream();
			out = new ByteArrayOutputStream();

			int b;
			// Reads the reply one byte at a time; getInputStream completes the request and throws
			// on an error status.
			while ((b = in.read()) != -1) {
				out.write(b);
			}
			conn.disconnect();
			in.close();
			out.close();
			ds.close();
			return new String(out.toByteArray());
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			if (ds != null) {
				try {
					ds.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

		}
	}

	/**
	 * Collects the whole file into a byte array in 1024-byte chunks, so memory use grows with file
	 * size.
	 */
	private static byte[] getBytes(File f) throws Exception {
		int byteRead = 0;
		int bufSize = 1024;
		FileInputStream fis = new FileInputStream(f);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		byte[] buffer = new byte[bufSize];
		while ((byteRead = fis.read(buffer)) != -1) {
			baos.write(buffer, 0, byteRead);
		}
		fis.close();
		baos.close();
		return baos.toByteArray();
	}

	/**
	 * java 文件数据
	 * @param address      地址
	 * @param data        数据
	 * @param file      文件
	 * @param file_p    ping包
	 * @param listener        监听器
	 */
	public static void transferDataToServer(String address, String data, File file, File file_p, HttpUpLoadListener listener) {
		// Runs on the caller's thread and reports exceptions through the listener instead of
		// throwing. The body has a params part with data, then a file part and a file1 part, each
		// added only when its File exists.
		URL url;
		HttpURLConnection conn;

		DataOutputStream ds = null;

		InputStream in = null;
		ByteArrayOutputStream out = null;
		try {
			url = new URL(address);
			conn = (HttpURLConnection) url.openConnection();
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setConnectTimeout(10 * 1000);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
			conn.connect();
			ds = new DataOutputStream(conn.getOutputStream());

			ds.writeBytes("--" + boundary + "\r\n");
			ds.writeBytes("Content-Disposition: form-data; name=\"params\"" + "\r\n");
			ds.writeBytes("\r\n");
			// Written as UTF-8 bytes because writeBytes keeps only the low byte of each char and
			// would garble non-ASCII JSON; file names are URL-encoded for the same reason.
			ds.write((data + "\r\n").getBytes("UTF-8"));
			if (file != null && file.exists()) {
				ds.writeBytes("--" + boundary + "\r\n");
				ds.writeBytes("Content-Disposition: form-data; name=file; filename=\"" + URLEncoder.encode(file.getName(), "UTF-8") + "\"" + "\r\n");
				ds.writeBytes("\r\n");
				ds.write(getBytes(file));// 写入文件数据
				ds.writeBytes("\r\n");

			}

			if (file_p != null && file_p.exists()) {
				ds.writeBytes("--" + boundary + "\r\n");
				ds.writeBytes("Content-Disposition: form-data; name=file1; filename=\"" + URLEncoder.encode(file_p.getName(), "UTF-8") + "\"" + "\r\n");
				ds.writeBytes("\r\n");
				ds.write(getBytes(file_p));// 写入文件数据
				ds.writeBytes("\r\n");
			}

			ds.writeBytes("--" + boundary + "--" + "\r\n");
			ds.writeBytes("\r\n");

			// 服务器返回
			in = conn.getInputStream();
			out = new ByteArrayOutputStream();

			int b;
			while ((b = in.read()) != -1) {
				out.write(b);
			}
			conn.disconnect();
			in.close();
			out.close();
			ds.close();
			// The ping file is removed only after a full exchange; transferZipDataToServer removes
			// it on other outcomes.
			if (file_p != null && file_p.exists()) {
				file_p.delete();
			}
			String result = new String(out.toByteArray());
			LogUtil.d(TAG, "transferDataToServer success " + result);
			listener.onSuccess(result);
		} catch (Exception e) {
			e.printStackTrace();
			listener.onFailure("transferDataToServer Exception " + e.getMessage());
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			if (ds != null) {
				try {
					ds.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

		}
	}

	/**
	 * Zips path beside itself like sendFileToServer. Returns the zip, or null if the source is
	 * missing or the zip exceeds 512000 bytes, in which case the oversized zip is deleted first.
	 */
	private static File zipFile(String path) throws Exception {
		File source = new File(path);
		File zipFile = null;
		if (!source.exists()) {
			LogUtil.w(TAG, "zipFile file not found");
			return null;
		}
		String parentDir = path.substring(0, path.lastIndexOf("/") + 1);
		int n = (int) (1 + Math.random() * 10);
		long t = System.currentTimeMillis() + n;
		String name = String.valueOf(t);
		name = name + ".zip";
		ZipUtil.zipFolder(path, parentDir + name);
		zipFile = new File(parentDir + name);
		FileInputStream fis = new FileInputStream(zipFile);
		long size = fis.available();
		fis.close();
		if (size > (1024 * 500)) {
			if (zipFile != null && zipFile.exists()) {
				zipFile.delete();
			}
			LogUtil.w(TAG, "zipFile file is big");
			return null;
		}
		return zipFile;
	}

	/**
	 * java 文件数据
	 * @param address      地址
	 * @param data        数据
	 * @param filePath      文件
	 * @param filePath_p    ping包
	 * @param listener        监听器
	 */
	public static void transferZipDataToServer(String address, String data, String filePath, String filePath_p, HttpUpLoadListener listener) {

		// Only the ping path is zipped; the crash file goes unzipped, and a null from zipFile just
		// drops the file1 part.
		File f = null;
		File pf = null;
		try {
			if (!TextUtils.isEmpty(filePath)) {
				f = new File(filePath);
			}
			if (!TextUtils.isEmpty(filePath_p)) {
				pf = zipFile(filePath_p);
			}

			transferDataToServer(address, data, f, pf, listener);
		} catch (Exception e) {
			e.printStackTrace();
			// Reached for exceptions from zipFile, since transferDataToServer reports its own
			// through the listener.
			listener.onFailure("transferZipDataToServer error " + e.getMessage());
		}
		// transferDataToServer deletes the ping zip only on success; a failed upload leaves it here.
		if (pf != null && pf.exists()) {
			pf.delete();
		}
	}

	/**
	 * Treats an existing target file's length as the resume point, asks for the rest with a Range
	 * header and writes at that offset. Returns the path on success and null on interrupt or
	 * error; error holds the cause for onPostExecute.
	 */
	public static class DownloadTask extends AsyncTask<String, Integer, String> {

		HttpDownloadListener listener;
		/**
		 * Set by interrupt() and checked once per read; an interrupted run returns null with error
		 * unset, so neither onCompleted nor onFailure fires.
		 */
		boolean interrupt = false;
		int bufferSize = 2048;
		Exception error;
		
		public DownloadTask(HttpDownloadListener listener) {
			this.listener = listener;
		}

		@Override
		protected String doInBackground(String... params) {
			InputStream is = null;
			RandomAccessFile savedFile = null;
			File file = null;
			HttpURLConnection connection = null;
			try {
				long downloadedLength = 0;
				String downloadUrl = params[0];// 下载路径
				String toDir = params[1];// 存储目录路径
				String versionName = params[2];// 版本名字
				String fullPath = getFullPath(toDir, downloadUrl, versionName);
				// 实例化file文件
				file = new File(fullPath);
				// An existing file counts as partly downloaded; a missing one is created empty
				// with length 0.
				if (file.exists()) {
					// 在指定路径下存在该文件
					downloadedLength = file.length();
				} else {
					file.createNewFile();
				}
				// 获取下载的全部文件的长度
				long contentLength = getContentLength(downloadUrl);
				// 创建HttpURLConnection实例
				URL url = new URL(downloadUrl);
				connection = (HttpURLConnection) url.openConnection();

				// 连接时间
				connection.setConnectTimeout(15000);
				LogUtil.d("TAG", "content length is " + contentLength);
				// contentLength came from a separate request without Range, so it is the full size
				// (-1 if unknown); a file of exactly that length is returned as complete without
				// downloading.
				if (downloadedLength == contentLength) {// 被下载文件长度等于指定路径下文件的长度

					return file.getPath();
				}
				if (downloadedLength > 0) {
					// Example: 1000 bytes on disk sends bytes=1000- so the server starts from
					// offset 1000.
					connection.setRequestProperty("RANGE", "bytes=" + downloadedLength + "-");// 从已下载文件的末尾开始下载
				}
				is = connection.getInputStream();
				// Only a 206 reply honours the range; any other status means the body starts at
				// byte 0, so writing restarts from the beginning of the file.
				if (connection.getResponseCode() != HttpURLConnection.HTTP_PARTIAL) {
					downloadedLength = 0;// the server ignored the range and sends the whole file
				}
				savedFile = new RandomAccessFile(file, "rw");
				savedFile.seek(downloadedLength);// 跳过已下载的字节
				byte[] b = new byte[bufferSize];
				int total = 0;
				int len;
				long t = 0;
				int speed_tmp = 0;// 用于统计大约一秒钟内读取的次数
				while ((len = is.read(b)) != -1) {
					if(t == 0){
						t= System.currentTimeMillis();
						speed_tmp = 0;
					}
					if (interrupt) {
						break;
					}
					total += len;
					savedFile.write(b, 0, len);
					// Percent of the whole file, counting bytes already on disk: with 1000 stored,
					// 5000 total and 2048 read, (2048+1000)/5000*100 gives 60.
					int dPercent = (int)((total +downloadedLength)* 1.0 /(contentLength *1.0) *100.0);
					speed_tmp ++;
					// Once more than a second has passed since t was set, progress is published
					// and t is reset, so the next read opens a new window.
					if(System.currentTimeMillis() - t > 1000){
						t = 0;
						 // Counts each read as a full buffer: 300 reads in a window give
						 // 2048*300/1024 = 600 KB/s.
						 int dSpeed = bufferSize*speed_tmp/1024;
						 LogUtil.d("TAG","download percent is " + dPercent +", download speed is " + dSpeed +"K");
						 publishProgress(dPercent,dSpeed);
					}
					
				}
				if (interrupt) {
					return null;
				}
				return file.getPath();
			} catch (FileNotValidException e) {
				if (file != null) {
					file.delete();
				}
				e.printStackTrace();
				error = e;
			} catch (FileNotFoundException e) {
				if (file != null) {
					file.delete();
				}
				e.printStackTrace();
				error = e;
			} catch (Exception e) {
				e.printStackTrace();
				error = e;
			} finally {
				try {
					if (savedFile != null) {
						savedFile.close();
					}
					if (is != null) {
						is.close();
					}
					if (connection != null) {
						connection.disconnect();
					}
				} catch (IOException e) {
					e.printStackTrace();
					error = e;
				}
			}
			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			// Only the percent is forwarded; the speed in values[1] is dropped.
			int percent = values[0];
			if (listener != null) {
				listener.onProgress(percent);
			}
		}

		@Override
		protected void onPostExecute(String result) {
			// Runs on the main thread; a null result with no stored error, as after interrupt,
			// produces no callback.
			if (result != null) {
				if (listener != null) {
					listener.onCompleted(result);
				}
			} else {
				if (listener != null && error != null) {
					listener.onFailure(error.getMessage(), error);
				}
			}
		}

		public void interrupt() {
			interrupt = true;
		}

		/**
		 * Reading the Content-Length header makes the connection send the request; the connection
		 * is then dropped.
		 */
		private int getContentLength(String downloadUrl) throws Exception {
			URL url = new URL(downloadUrl);
			HttpURLConnection connection = (HttpURLConnection) url.openConnection();
			connection.setConnectTimeout(15000);
			int contentLength = connection.getContentLength();
			connection.disconnect();
			return contentLength;
		}

	}

	/**
	 * Called on the main thread through DownloadTask's AsyncTask callbacks; onCompleted receives
	 * the saved file path.
	 */
	public interface HttpDownloadListener {
		void onProgress(int percent);

		void onFailure(String info, Throwable e);

		void onCompleted(String path);
	}

	/**
	 * The callback thread depends on the caller: the main thread for get and post, the worker
	 * thread for postError and the deprecated report methods.
	 */
	public interface HttpCallbackListener {
		void onSuccess(String response);

		void onFailure(String info, Throwable e);
	}

	/**
	 * onSuccess receives the server's response body, decoded with the platform charset.
	 */
	public interface HttpUpLoadListener {
		void onSuccess(String url);

		void onFailure(String info);
	}
}
