/*
 * Static file and clipboard helpers: copying a file into a directory, reading and writing the
 * clipboard, saving a bitmap as a JPEG and registering it with the media store, downloading a URL
 * to a file on a worker thread, writing a string to a file, and reading a whole text file or asset
 * into one string. Storage paths come from getSdCardPath, which falls back to internal files when
 * external storage is not mounted. Copy results are posted to the main thread through the shared
 * Handler, but download callbacks run on the worker thread. On failure paths, open streams are
 * closed with LogDiskLruCache.closeQuietly.
 */
package com.snail.util;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.widget.Toast;

import com.cyrorel.utils.LogUtil;
import com.snail.MobileSDK;
import com.snail.SnailApp;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.nio.channels.FileChannel;

public class FileUtil {

	private static final String TAG = "FileUtil";
	/**
	 * Bound to the main looper, so the Runnables posted by CopyFileToFile run on the UI thread
	 * whatever thread called the copy.
	 */
	private static Handler handler = new Handler(Looper.getMainLooper());

	/**
	 * Called directly on the download worker thread, not through the Handler; filePath is the
	 * directory, ending in a slash, and fileName is the name inside it.
	 */
	public interface DownLoadPicCallbackListener {
		void onDownLoadSuccess(String filePath, String fileName);

		void onDownLoadFailure(String errorMsg);
	}

	/**
	 * copySize is the source size in bytes as a decimal string, e.g. "2048"; errorMsg may be null
	 * when the exception has no message.
	 */
	public interface FileCallbackListener {
		void onSuccess(String copySize);

		void onFailure(String errorMsg, Throwable tr);
	}

	/**
	 * 复制文件
	 * 
	 * @param srcUrl
	 *            源文件
	 * @param targetUrl
	 *            目标文件所在目录
	 * @param newFileName
	 *            新文件名
	 * @param listener
	 *            回调方法
	 */
	@SuppressWarnings("resource")
	public static void CopyFileToFile(String srcUrl, String targetUrl,
			String newFileName, final FileCallbackListener listener) {
		// Declared outside the try so the catch can close whichever channel was opened before a
		// failure.
		FileChannel srcChannel = null;
		FileChannel targetChannel = null;
		try {
			srcChannel = new FileInputStream(new File(srcUrl))
					.getChannel();

			// The target is newFileName inside the targetUrl directory; FileOutputStream creates
			// or truncates the file but does not create the directory.
			targetChannel = new FileOutputStream(new File(
					targetUrl, newFileName)).getChannel();
			long size = srcChannel.size();

			// The reported copySize is the source length read before this transfer.
			srcChannel.transferTo(0, srcChannel.size(), targetChannel);

			srcChannel.close();
			targetChannel.close();
			final String copySize = String.valueOf(size);
			// The listener is checked inside the Runnable, so a null listener still posts a
			// Runnable that does nothing.
			handler.post(new Runnable() {
				public void run() {
					if (listener != null) {
						listener.onSuccess(copySize);
					}
				}
			});
		} catch (final Exception e) {
			// Closing a channel that the success path already closed does nothing.
			LogDiskLruCache.closeQuietly(srcChannel);
			LogDiskLruCache.closeQuietly(targetChannel);
			handler.post(new Runnable() {
				public void run() {
					if (listener != null) {
						listener.onFailure(e.getMessage(), e);
					}
				}
			});
		}
	}

	/**
	 * 
	 * 功能描述：设置剪贴板内容
	 * @param context
	 * @param text
	 */
	public static void setCopy(Context context, String text) {
		
		ClipboardManager clm;
		// Uses the text-only clipboard API; nothing is caught here, so a null context throws to
		// the caller.
		clm = (ClipboardManager) context
				.getSystemService(Context.CLIPBOARD_SERVICE);
		clm.setText(text);

	}

	/**
	 * 
	 * 功能描述：获取剪贴板内容
	 * @param context
	 * @return
	 */
	public static String getPaste(Context context) {
		
		ClipboardManager clm;
		String s = null;
		try {
			clm = (ClipboardManager) context
					.getSystemService(Context.CLIPBOARD_SERVICE);
			// If getText returns null, toString throws; that is caught and null is returned, as
			// for any other failure, otherwise the text comes back trimmed.
			s = clm.getText().toString().trim();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return s;
	}

	/**
	 * 
	 * 功能描述：保存图片到相册
	 * @param bitmap
	 * @param fileName
	 * @return
	 */
	public static String savePhotoToDevice(Bitmap bitmap, String fileName) {
		// Stays empty unless the save reaches its end, so callers get "" for a null bitmap or any
		// failure.
		String path = "";
		FileOutputStream fos = null;

		try {
			if (bitmap != null) {
				// 首先保存图片
				File appDir = new File(getSdCardPath() + "/"
						+ SnailApp.getContext().getPackageName() + "/Images/");
				// The directory is <storage root>/<package name>/Images/; mkdirs creates any
				// missing parents.
				if (!appDir.exists()) {
					appDir.mkdirs();
				}

				File file = new File(appDir, fileName); // 画面图像输出流
				fos = new FileOutputStream(file);

				// Quality 100 is the highest JPEG setting; the file keeps the caller's name
				// whatever its extension.
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);

				fos.flush();
				fos.close();

				// Registers the saved image with the media store; the returned URI is not used.
				MediaStore.Images.Media.insertImage(SnailApp.getContext()
						.getContentResolver(), file.getAbsolutePath(),
						fileName, null);

				SnailApp.getContext().sendBroadcast(
						new Intent(
								Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
								Uri.parse("file://" + file.getPath())));

				Toast.makeText(SnailApp.getContext(), "保存图片成功",
						Toast.LENGTH_SHORT).show();
				path = file.getPath();

			} else {
				Toast.makeText(SnailApp.getContext(), "图片不能为空",
						Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			LogDiskLruCache.closeQuietly(fos);
			e.printStackTrace();
			Toast.makeText(SnailApp.getContext(), "保存图片到相册失败",
					Toast.LENGTH_SHORT).show();
		}
		return path;
	}

	/**
	 * 根据url下载图片
	 * 
	 * @param url
	 * @param fileName
	 * @param listener
	 */
	public static void downLoadPic(String url, final String fileName,
			final DownLoadPicCallbackListener listener) {
		try {
			// A null url throws here and the outer catch swallows it, so neither callback runs; an
			// empty url only logs.
			if (!url.isEmpty()) {
				// The trailing slash lets path + fileName form the file path directly.
				final String path = getSdCardPath() + "/Download/Images/";
				File file = new File(path);
				if (!file.exists()) {
					file.mkdirs();
				}
				new Thread(new Runnable() {
					public void run() {
						InputStream is = null;
						OutputStream os = null;
						try {
							URL picUrl = new URL(url);
							URLConnection con = picUrl.openConnection();
							// Ten seconds, given in milliseconds, applied to connecting only.
							con.setConnectTimeout(10 * 1000);
							is = con.getInputStream();
							byte[] bs = new byte[1024];
							os = new FileOutputStream(path
									+ fileName);

							// Copies 1024-byte chunks until read returns -1 at end of stream; len
							// is used because a read may fill only part of the buffer.
							while (true) {
								int len = is.read(bs);

								if (len == -1) {
									break;
								}

								os.write(bs, 0, len);
							}

							os.close();
							is.close();
							// Invoked without a null check and on the worker thread, so listener
							// must be non-null.
							listener.onDownLoadSuccess(path, fileName);
						} catch (Exception e) {
							LogDiskLruCache.closeQuietly(os);
							LogDiskLruCache.closeQuietly(is);
							e.printStackTrace();
							listener.onDownLoadFailure(e.getMessage());
						}
					}
				}).start();

			} else {
				LogUtil.d(TAG, "url is null");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 存储日志到文件
	 * 
	 * @param path
	 * @param name
	 * @param data
	 */
	public static void writeText(String path, String name, String data) {
		File dir = new File(path);
		LogUtil.d(TAG, "WriteText path is " + dir);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		File file = new File(dir, name);
		FileOutputStream fileOutputStream = null;

		try {
			// Overwrites any existing file, encoding data with the platform default charset;
			// failures are only printed, so callers cannot tell whether the write happened.
			fileOutputStream = new FileOutputStream(file);
			fileOutputStream.write(data.getBytes());
			LogUtil.d(TAG, "WriteText Success");
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		} finally {
			if (fileOutputStream != null) {
				try {
					fileOutputStream.close();
				} catch (IOException e2) {
					e2.printStackTrace();
				}
			}
		}
	}

	/**
	 * 获取SD卡路径，SD卡不可用时返回应用内部存储路径
	 * 
	 */
	public static String getSdCardPath() {
		// The root depends on storage state at call time, so two calls can return different roots.
		boolean exist = Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState());
		String sdpath = "";
		if (exist) {
			sdpath = Environment.getExternalStorageDirectory().getPath();
		} else {
			sdpath = SnailApp.getContext().getFilesDir().getAbsolutePath();
		}
		return sdpath;
	}

	/**
	 * 
	 * 功能描述：读取指定路径的文件内容，出错时返回null
	 * @param absolutePath
	 * @return
	 */
	public static String readFromAbsolutePath(String absolutePath) {

		String res = "";

		try {
			if (!TextUtils.isEmpty(absolutePath)) {
				// Lines are joined without separators, so a file holding "a\nb" reads back as
				// "ab"; a null or empty path returns "".
				BufferedReader reader = new BufferedReader(new InputStreamReader(
						new FileInputStream(new File(absolutePath)), "UTF-8"));

				String str = "";

				while ((str = reader.readLine()) != null) {
					res += str;
				}

				reader.close();
			}

			LogUtil.d(TAG, "readFromAbsolutePath: " + res);
		} catch (Exception e) {
			LogUtil.e(TAG, e.getMessage(), e);
			// Unlike readFromAssets, a failure here returns null instead of the text read so far.
			return null;
		}

		return res;
	}

	/**
	 * 
	 * 功能描述：读取本地asset文件
	 * @param fileName
	 * @return
	 */
	public static String readFromAssets(String fileName) {

		String res = "";

		try {
			if (!TextUtils.isEmpty(fileName)) {
				// Decoded with the platform default charset, unlike the UTF-8 reader above; the
				// context comes from MobileSDK.
				BufferedReader reader = new BufferedReader(new InputStreamReader(
						MobileSDK.getContext().getAssets()
								.open(fileName)));

				String str = "";

				while ((str = reader.readLine()) != null) {
					res += str;
				}

				reader.close();
			}

			LogUtil.d(TAG, "readFromAssets: " + res);
		} catch (Exception e) {
			// Errors are only logged, so a missing asset yields "" and a failure mid-read yields
			// the lines read so far.
			LogUtil.e(TAG, e.getMessage(), e);
		}

		return res;
	}
}
