/*
 * Runs an in-app update check. It fetches a JSON descriptor from a caller-given address, compares
 * its appversion with the installed versionName, and shows an update dialog if the remote one is
 * newer. Confirming either opens apppath in a viewer or downloads the APK under a progress dialog.
 * A downloaded file must match this app's package name and signers before install is offered, and
 * a failed download or check leads to a retry dialog. Outcomes are reported by listener type: a
 * CheckUpdateListener gets a bare finish, an ActiveCheckUpdateListener gets a localized reason,
 * and other listeners get nothing; once the update dialog appears, only CheckUpdateListener is
 * called back, on ignore or cancel.
 */
package com.snail.statistic.update;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import com.snail.MobileSDK;
import com.snail.selectlanguage.Language;
import com.snail.statistic.listeners.PermissionListener;
import com.snail.util.HttpUtil;
import com.cyrorel.utils.LogUtil;
import com.snail.util.SnailUtil;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;

import org.json.JSONObject;

public class VersionUtil {
	
	public static final String BASE_URL = "http://update.example:8080/StatisticTool/";
	public static final int INSTALL_APK = 9970;
	
	/**
	 * 检查更新
	 * 
	 * @param activity
	 */
	public static void checkUpdate(final Activity activity, String address) {
		
		// No listener is passed, so no outcome is reported back to the caller.
		doCheck(activity, address, null);		
	}
	
	/**
	 * 检查更新(含回调)
	 * 
	 * @param activity
	 * @param l 检查更新后的回调接口对象，本方法适用于第一次检测
	 */
	public static void checkUpdate(final Activity activity, String address, final UpdateListener l) {
		
		// Any UpdateListener is accepted, but only the CheckUpdateListener and
		// ActiveCheckUpdateListener subtypes are ever called back.
		doCheck(activity, address, l);		
	}
	
	/**
	 * 手动检查更新(含回调)
	 * 
	 * @param activity
	 * @param l 检查更新后的回调接口对象，本方法适用于需要用户手动触发更新检查的场景
	 */
	public static void activeCheckUpdate(final Activity activity, String address, final ActiveCheckUpdateListener l) {
		
		// With this parameter type, the caller gets a localized reason string for each outcome
		// reported before the update dialog appears.
		doCheck(activity, address, l);	
	}	
		
	private static void doCheck(final Activity activity, String address, final UpdateListener l) {
		
		// A null or empty address ends the check without any request: a CheckUpdateListener is
		// finished, and an ActiveCheckUpdateListener gets the "address_is_empty" text.
		if (address == null || address.isEmpty()) {
			
			if (l != null) {
				
				if (l instanceof CheckUpdateListener) {
					
					((CheckUpdateListener) l).onCheckFinished();
				} else if (l instanceof ActiveCheckUpdateListener) {
					String address_is_empty = Language.getString("upgrade", "address_is_empty");
					((ActiveCheckUpdateListener) l).onCheckFinished(address_is_empty);
				}
			}
			return;
		}
		
		// Makes an asynchronous GET; a response body goes to parseResult, which reports its own
		// outcomes.
		HttpUtil.get(address, new HttpUtil.HttpCallbackListener() {
			
			@Override
			public void onSuccess(String result) {
				
				LogUtil.d("TAG", "result is " + result);
				parseResult(activity, result, l);
			}
			
			@Override
			public void onFailure(String errorMsg, Throwable tr) {
				
				tr.printStackTrace();
				
				// instanceof is false for null, so a missing listener simply gets no callback here
				// or in the checks below.
				if (l instanceof CheckUpdateListener) {
					
					((CheckUpdateListener) l).onCheckFinished();
				} else if (l instanceof ActiveCheckUpdateListener) {
					
					String network_error = Language.getString("upgrade", "network_error");
					((ActiveCheckUpdateListener) l).onCheckFinished(network_error);
				}
			}
		});		
	}
	
	private static void parseResult(final Activity activity, String result, UpdateListener l) {
		
		try {
			
			// Reads the installed versionName; a lookup failure lands in the catch below and is
			// reported as unknown_error.
			String versionName = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
			
			if (!TextUtils.isEmpty(versionName)) {
				
				JSONObject dataObject = new JSONObject(result);
				// getBoolean, getString and getInt throw JSONException on a missing or mistyped
				// key, which is also reported as unknown_error; appvinfo is only displayed, never
				// parsed.
				final boolean isForce = dataObject.getBoolean("isforce");
				final String appPath = dataObject.getString("apppath");
				final String appVersion = dataObject.getString("appversion");	
				String appInfo = dataObject.getString("appvinfo");
				// Without an updatetype key the download path is used; only the value 0 selects
				// the link path below.
				int type = 1;
				if (dataObject.has("updatetype")) {
					
					type = dataObject.getInt("updatetype");			
				}
				final int updateType = type;
				// The installed version is passed as the old one: installed "1.2" against remote
				// "1.3" shows the dialog, while equal or unparsable versions fall to the else
				// branch.
				if (isBigVersion(versionName, appVersion)) {
					
					//确定新版本，弹框
					String update_title = Language.getString("upgrade", "update_title");
					String find_new = Language.getString("upgrade", "find_new");
					String dialogMessage = null;
					// The message reads find_new, then the remote version, then please_update for
					// forced or is_update for optional updates, then appvinfo on a new line.
					if (isForce) {
						
						String please_update = Language.getString("upgrade", "please_update");
						dialogMessage = find_new + appVersion + please_update;
					} else {
						String is_update = Language.getString("upgrade", "is_update");
						dialogMessage = find_new + appVersion + is_update;
					}
					
					dialogMessage += "\n" + appInfo;				
					
					AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
					dialog.setTitle(update_title);
					dialog.setMessage(dialogMessage);
					// Back cannot dismiss the dialog, so the user must press a button; a forced
					// update offers only the confirm button.
					dialog.setCancelable(false);
					String updating = Language.getString("upgrade", "confirm");
					dialog.setPositiveButton(updating, new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(final DialogInterface dialog, int which) {
							
							String permission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
							// Storage permission is requested even for the store-link path
							// (updateType 0), so a denial blocks that path too. The button has closed
							// the dialog; after a denial it is shown again, with no listener callback.
							if (SnailUtil.checkPermissionGranted(permission)) {
								
							// Type 0 opens apppath with ACTION_VIEW and, for a forced update,
							// finishes this activity; any other type downloads apppath and shows
							// progress.
							if (updateType == 0) {
								
								forwardToGooglePlay(activity, appPath);
								if (isForce) {
									
									activity.finish();
								}
								
							} else {
								
								downloadNewVersion(activity, appPath, appVersion, isForce, l);
								dialog.dismiss();
							}
							} else {
								
								// When the permission is granted after asking, the same
								// type-dependent branch as above runs.
								SnailUtil.requestPermission(activity, permission, new PermissionListener() {

									@Override
									public void onGranted(String permission) {
										
										if (updateType == 0) {
											
											forwardToGooglePlay(activity, appPath);
											if (isForce) {
												
												activity.finish();
											}
											
										} else {
											
											downloadNewVersion(activity, appPath, appVersion, isForce, l);
											dialog.dismiss();
										}
									}

									@Override
									public void onDenied(String permission) {
										
										Toast.makeText(MobileSDK.getContext(), "\u60a8\u62d2\u7edd\u4e86\u8bbf\u95ee\u5b58\u50a8\u5361\u6743\u9650\uff0c\u5c06\u65e0\u6cd5\u5b8c\u6210\u66f4\u65b0\u64cd\u4f5c\uff01", Toast.LENGTH_SHORT).show();
										((AlertDialog) dialog).show();
									}
								});
							}							
						}
					});
					
					// Only optional updates get an ignore button; ignoring finishes a
					// CheckUpdateListener but sends nothing to an ActiveCheckUpdateListener.
					if (!isForce) {
						
						String ignore = Language.getString("upgrade", "ignore");
						dialog.setNegativeButton(ignore, new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								
								dialog.dismiss();
								if (l instanceof CheckUpdateListener) {
									
									((CheckUpdateListener) l).onCheckFinished();
								}
							}
						});
					}
					
					dialog.show();
					
				} else {
					
					// When the remote version is not newer, a CheckUpdateListener is finished and
					// an ActiveCheckUpdateListener gets the is_already_latest text.
					if (l instanceof CheckUpdateListener) {
						
						((CheckUpdateListener) l).onCheckFinished();
					} else if (l instanceof ActiveCheckUpdateListener) {
						
						String is_new_now = Language.getString("upgrade", "is_already_latest");
						((ActiveCheckUpdateListener) l).onCheckFinished(is_new_now);
					}
				}
			} else {
				
				// An empty installed versionName skips the JSON entirely and reports
				// get_app_version_failed.
				if (l instanceof CheckUpdateListener) {
					
					((CheckUpdateListener) l).onCheckFinished();
				} else if (l instanceof ActiveCheckUpdateListener) {
					
					String not_check_version = Language.getString("upgrade", "get_app_version_failed");
					((ActiveCheckUpdateListener) l).onCheckFinished(not_check_version);
				}
			}
			
		} catch (Exception e) {
			
			// Catches failures from the version lookup, JSON parsing and dialog building above;
			// button clicks handled later run outside this try.
			e.printStackTrace();
			if (l instanceof CheckUpdateListener) {
				
				((CheckUpdateListener) l).onCheckFinished();
			} else if (l instanceof ActiveCheckUpdateListener) {
				
				String unknown_error = Language.getString("upgrade", "unknown_error");
				((ActiveCheckUpdateListener) l).onCheckFinished(unknown_error);
			}
		}
	}
	
	/**
	 * 调用GooglePlay下载页面下载新版本
	 */
	public static void forwardToGooglePlay(Activity activity, String url) {
		
		// Opens the URL with ACTION_VIEW, so whichever app handles that URL shows it; no listener
		// is notified from here.
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse(url));
		activity.startActivity(intent);
	}
	
	/**
	 * 下载最新版本实现安装
	 * 
	 * @param activity
	 */
	public static void downloadNewVersion(final Activity activity, final String appPath, final String versionName, final boolean isForce, final UpdateListener l) {
		
		//定义进度条
		final ProgressDialog progressDialog = new ProgressDialog(activity);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		String downloading = Language.getString("upgrade", "downloading");
		progressDialog.setTitle(downloading);
		String progress_now = Language.getString("upgrade", "current_progress");
		progressDialog.setMessage(progress_now);		
		progressDialog.setCanceledOnTouchOutside(false);
		// A forced download cannot be cancelled with back; an optional one can, and that dismissal
		// interrupts the task through the listener set below.
		if (isForce) {
			
			progressDialog.setCancelable(false);
		} else {
			
			progressDialog.setCancelable(true);
		}
		
		// The returned task is kept so the dismiss listener can interrupt it; onProgress feeds its
		// percentage to the horizontal bar.
		final HttpUtil.DownloadTask task = HttpUtil.download(activity, appPath, "Download",versionName, new HttpUtil.HttpDownloadListener() {
			
			@Override
			public void onProgress(int percent) {
				
				progressDialog.setProgress(percent);				
			}
			
			@Override
			public void onFailure(String errorMsg, Throwable tr) {
				
				// The dismiss listener is removed first, so this programmatic dismissal neither
				// interrupts the task nor finishes a CheckUpdateListener; the retry dialog takes
				// over instead.
				progressDialog.setOnDismissListener(null);
				progressDialog.dismiss();
				tr.printStackTrace();
				
				retryDownload(activity, appPath, versionName, isForce, l);				
			}
			
			@Override
			public void onCompleted(String filePath) {
				
				// Detaches the dismiss listener as in onFailure, here handing over to the install
				// or retry dialog.
				progressDialog.setOnDismissListener(null);
				progressDialog.dismiss();

				// The file must carry this app's package name and signing certificates; otherwise
				// it is deleted and the retry dialog is shown instead of the install prompt.
				if (!isSignedAsInstalledApp(activity, filePath)) {
					
					new File(filePath).delete();
					retryDownload(activity, appPath, versionName, isForce, l);
					return;
				}

				installNewVersion(activity, filePath, isForce);
			}
		});
		
		// Registered after the download starts because it needs the task. A dismissal that still
		// reaches this listener means the user cancelled, so the download stops and a
		// CheckUpdateListener is finished.
		progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface dialog) {
				
				task.interrupt();
				if (l instanceof CheckUpdateListener) {
					
					((CheckUpdateListener) l).onCheckFinished();
				}
			}
		});
		
		progressDialog.show();
	}

	private static void retryDownload(final Activity activity, final String appPath, final String versionName, 
			final boolean isForce, final UpdateListener l) {
		
		AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
		String warning = Language.getString("upgrade", "warning");
		dialog.setTitle(warning);
		String download_error_again = Language.getString("upgrade", "download_error_msg");
		dialog.setMessage(download_error_again);
		// The dialog is not cancelable; retrying opens a fresh progress dialog and download, with
		// no limit on how many times this repeats.
		dialog.setCancelable(false);
		String try_again = Language.getString("upgrade", "try_again");
		dialog.setPositiveButton(try_again, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
				downloadNewVersion(activity, appPath, versionName, isForce, l);				
				dialog.dismiss();
			}
		});
		
		// Forced updates get no ignore button, so the user can only retry.
		if (!isForce) {
			
			String ignore = Language.getString("upgrade", "ignore");
			dialog.setNegativeButton(ignore, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					
					dialog.dismiss();
					if (l instanceof CheckUpdateListener) {
						
						((CheckUpdateListener) l).onCheckFinished();
					}
				}
			});
		}
		dialog.show();
	}
	
	/**
	 * Returns true only when the file parses as an APK, has this app's package name, and its
	 * signer set equals the installed one as a set: {A} against {A} passes, {A,B} against {A}
	 * fails.
	 */
	private static boolean isSignedAsInstalledApp(Activity activity, String filePath) {
		
		try {
			
			PackageManager pm = activity.getPackageManager();
			PackageInfo archive = pm.getPackageArchiveInfo(filePath, PackageManager.GET_SIGNATURES);
			if (archive == null || !activity.getPackageName().equals(archive.packageName)) {
				
				return false;
			}
			PackageInfo installed = pm.getPackageInfo(activity.getPackageName(), PackageManager.GET_SIGNATURES);
			// An APK without signatures is rejected here, so two empty sets can never compare
			// equal.
			if (archive.signatures == null || archive.signatures.length == 0 || installed.signatures == null) {
				
				return false;
			}
			return new HashSet<Signature>(Arrays.asList(archive.signatures))
					.equals(new HashSet<Signature>(Arrays.asList(installed.signatures)));
		} catch (Exception e) {
			
			e.printStackTrace();
			// Any lookup error counts as a mismatch, so the caller deletes the file and offers a
			// retry.
			return false;
		}
	}
	
	private static void installNewVersion(final Activity activity, final String filePath, boolean isForce) {
		
		//如果下载完成，弹框提示，进行安装
		AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
		String carry_out = Language.getString("upgrade", "completed");
		dialog.setTitle(carry_out);
		String download_carry_out = Language.getString("upgrade", "completed_message");
		dialog.setMessage(download_carry_out);
		// The dialog is not cancelable and has only an install button, so once it is shown the
		// user can only install.
		dialog.setCancelable(false);
		String install = Language.getString("upgrade", "install");
		dialog.setPositiveButton(install, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
				// Hands the APK to the installer as a file URI with the package-archive MIME type.
				Uri uri = Uri.fromFile(new File(filePath));
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(uri, "application/vnd.android.package-archive");
				activity.startActivity(intent);
				// This activity is finished right after the installer starts, whatever the user
				// then does there.
				activity.finish();
			}
		});
		
		dialog.show();
	}
	
	/**
	 * Returns true when the first differing dot-separated integer part is larger in newVersion; a
	 * missing part counts as 0. For example, "1.2.9" vs "1.3.0" and "1.2" vs "1.2.1" give true,
	 * and "1.2" vs "1.2.0" gives false. A non-numeric part gives false.
	 */
	public static boolean isBigVersion(String oldVersion, String newVersion) {
		
		boolean result = false;
		
		try {
			
			String[] oldv  = oldVersion.split("\\.");
			String[] newv  = newVersion.split("\\.");
			
			// Loops to the longer length; the shorter version's missing parts read as 0.
			for (int i=0;i<Math.max(oldv.length, newv.length);i++) {
				
				// Integer.valueOf throws on a part such as "2-rc", and the empty catch then leaves
				// result false, since every earlier part was equal. A null version also ends here
				// as false.
				int oldPart = i < oldv.length ? Integer.valueOf(oldv[i]) : 0;
				int newPart = i < newv.length ? Integer.valueOf(newv[i]) : 0;
				if (oldPart < newPart) {

					result = true;
					break;
				} else if (oldPart > newPart) {
					
					// The remote part is smaller, so the remote version is older and the answer
					// stays false.
					break;
				}
			}
		
		} catch (Exception e) {
			
		}
		
		return result;
	}
}
