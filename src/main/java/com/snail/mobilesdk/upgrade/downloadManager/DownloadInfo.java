package com.snail.mobilesdk.upgrade.downloadManager;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.CharArrayBuffer;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.util.Log;
import android.util.Pair;

import com.cyrorel.utils.LogUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * A snapshot of the data of a download, read from the download database.
 * It is not synced with the stored data.
 */
public class DownloadInfo {
    private static final String TAG = "DownloadInfo";
    /**
     * Results of the network checks
     */
    public static final int NETWORK_TYPE_DISALLOWED_BY_REQUESTOR = 6;
	public static final int NETWORK_OK = 1;
    public static final int NETWORK_NO_CONNECTION = 2;
	public long mId;
	public String mUri;
	public String mVersion;
	public boolean mNoIntegrity;
	public String mHint;
	public String mFileName;
	public String mMimeType;
	public int mDestination;
	public int mVisibility;
	public int mControl;
	public int mStatus;
	public int mNumFailed;
	public int mRetryAfter;
	public long mLastMod;
	public String mPackage;
	public String mClass;
	public String mExtras;
	private List<Pair<String, String>> mRequestHeaders = new ArrayList<Pair<String, String>>();
	public String mCookies;
	public String mUserAgent;
	public String mReferer;
	public long mTotalBytes;
	public long mCurrentBytes;
	public String mETag;
	public boolean mDeleted;
    public boolean mIsPublicApi;
    public int mAllowedNetworkTypes;
    public boolean mAllowRoaming;
    public String mTitle;
    public String mDescription;
    public int mFuzz;
    public int mBypassRecommendedSizeLimit;
	private Context mContext;
	private SystemFacade mSystemFacade;
	public volatile boolean mHasActiveThread;

	/**
	 * Fuzz is drawn once per snapshot from 0 to 1000 inclusive, so failed downloads do not all
	 * come back for a retry at the same moment.
	 */
	private DownloadInfo(Context context, SystemFacade systemFacade) {
		mContext = context;
		mSystemFacade = systemFacade;
		mFuzz = Helpers.sRandom.nextInt(1001);
	}

    /**
     * Returns a read-only view, not a copy, so later changes to the header list show through it.
     */
    public Collection<Pair<String, String>> getHeaders() {
        return Collections.unmodifiableList(mRequestHeaders);
    }
	/**
	 * Nothing is sent without a package. Public API downloads target the package and carry the
	 * download id. Legacy ones also need a class and address that component directly.
	 */
	public void sendIntentIfRequested() {
        if (mPackage == null) {
            return;
        }
    	
        Intent intent;
        if (mIsPublicApi) {
            intent = new Intent("android.intent.action.DOWNLOAD_COMPLETE");
            intent.setPackage(mPackage);
            intent.putExtra("extra_download_id", mId);
        } else { // legacy behavior
            if (mClass == null) {
                return;
            }
            intent = new Intent("android.intent.action.DOWNLOAD_COMPLETED");
            intent.setClassName(mPackage, mClass);
            if (mExtras != null) {
                intent.putExtra("notificationextras", mExtras);
            }
        }
        mSystemFacade.sendBroadcast(intent);
    }
    
	/**
	 * Returns the time when a download should be restarted.
	 */
	public long restartTime(long now) {
		if (mNumFailed == 0) {
			return now;
		}
		if (mRetryAfter > 0) {
			return mLastMod + mRetryAfter;
		}

		// exponential backoff with a random fuzz
		return mLastMod
				+ (mFuzz + 1000)
				* 30
				* (1 << (mNumFailed - 1));
	}

	/**
	 * Returns whether a file should be started
	 */
	private boolean isReadyToStart(long now) {
		// A download starts only if no thread holds it, its control is neither paused nor failed, and its
		// status allows it.
		if (mHasActiveThread) {
			// already running
			return false;
		}

		if (mControl == Downloads.CONTROL_PAUSED || mControl == Downloads.CONTROL_ERROR) {
			// the download has been halted, so it's not going to start
			return false;
		}
		switch (mStatus) {
		
		case 0: // status hasn't been initialized yet, this is a new download
		case Downloads.STATUS_PENDING: // download was waiting for control from the app
		case Downloads.STATUS_RUNNING: // download is running
			// download is allowed to run
			return true;

		case Downloads.STATUS_WAITING_TO_RETRY:
			// download was waiting to retry
			
            return restartTime(now) <= now;
		case 195: // waiting for network
		case 196: // queued for wifi
			// Network waits resume only when the current network passes every check, not merely
			// when one is connected.
			return checkCanUseNetwork() == NETWORK_OK;
		default:
			// this download is waiting to do something else
			return false;
		}
	}
	 /**
     * Returns whether this download has a visible notification after
     * completion.
     */
    public boolean hasCompletionNotification() {
    	if(Downloads.isStatusCompleted(mStatus)){
    		
    	}
        return false;
    }
    /**
     * Returns {@link #NETWORK_OK} if the download can proceed over the
     * active network, otherwise the reason why it cannot.
     */
    public int checkCanUseNetwork() {
    	
        Integer networkType = mSystemFacade.getActiveNetworkType();
        // A null type means there is no active network.
        if (networkType == null) {
            return NETWORK_NO_CONNECTION;
        }
        return checkIsNetworkTypeAllowed(networkType);
    }
    
    /**
     * Checks whether the download is permitted over the given network type.
     */
    private int checkIsNetworkTypeAllowed(int networkType) {
        // 0. Public API support
    	
        if (mIsPublicApi) {
            // Mobile maps to 1, wifi to 2, and any other type to 0. So a public API download never
            // runs on other network types, because ANDing with 0 gives 0.
            int flags = translateNetworkTypeToApiFlag(networkType);
            if ((mAllowedNetworkTypes & flags) == 0) {
            	
                return NETWORK_TYPE_DISALLOWED_BY_REQUESTOR;
            }
        }

        return checkSizeAllowedForNetwork(networkType);
    }
    private boolean isRoamingAllowed() {
        if (mIsPublicApi) {
            return mAllowRoaming;
        } else {
            return true; // for backwards compatibility
        }
    }

    /**
     * @return the allowed network bit flag of a public API download for a
     * network type.
     */
    private int translateNetworkTypeToApiFlag(int networkType) {
        int flag;
        switch (networkType) {
            case ConnectivityManager.TYPE_MOBILE:
                flag = 1;
                break;
                
            case ConnectivityManager.TYPE_WIFI:
                flag = 2;
                break;
                
            default:
                flag = 0;
        }
        return flag;
    }
    /**
     * @return {@link #NETWORK_OK}; no size limit is applied.
     */
    private int checkSizeAllowedForNetwork(int networkType) {
        return NETWORK_OK;
    }
    /**
     * Starts the download if it is ready.
     */
    void startIfReady(long now) {
        if (isReadyToStart(now)) {
            LogUtil.v(TAG, "Service spawning thread to handle download " + mId);
            // isReadyToStart already refused active downloads, so this throws only if the flag was
            // set in between.
            if (mHasActiveThread) {
                throw new IllegalStateException("Multiple threads on same download");
            }
            
            if(mStatus != Downloads.STATUS_RUNNING){
            	mStatus = Downloads.STATUS_RUNNING;
            	ContentValues values = new ContentValues();
        		values.put("status", mStatus);
        		DownloadDatabase.getInstance().update(mId, values, null, null);
            }else{
            	DownloadThreadForHttp downloader = new DownloadThreadForHttp(mContext, mSystemFacade, this);
                // The flag is set before the thread starts, so a refresh that runs meanwhile will
                // not spawn a second thread.
                mHasActiveThread = true;
                mSystemFacade.startThread(downloader);
            }
            
        }
    }

	/**
	 * Prints out a bunch of information about this download to logcat.
	 */
	public void logVerboseInfo() {
		Log.v(TAG, "Service adding new entry");
		Log.v(TAG, "ID      : " + mId);
		Log.v(TAG, "URI     : " + ((mUri != null) ? "yes" : "no"));
		Log.v(TAG, "NO_INTEG: " + mNoIntegrity);
		Log.v(TAG, "HINT    : " + mHint);
		Log.v(TAG, "FILENAME: " + mFileName);
		Log.v(TAG, "MIMETYPE: " + mMimeType);
		Log.v(TAG, "DESTINAT: " + mDestination);
		Log.v(TAG, "VISIBILI: " + mVisibility);
		Log.v(TAG, "CONTROL : " + mControl);
		Log.v(TAG, "STATUS  : " + mStatus);
		Log.v(TAG, "FAILED_C: " + mNumFailed);
		Log.v(TAG, "RETRY_AF: " + mRetryAfter);
		Log.v(TAG, "LAST_MOD: " + mLastMod);
		Log.v(TAG, "PACKAGE : " + mPackage);
		Log.v(TAG, "CLASS   : " + mClass);
		Log.v(TAG, "COOKIES : " + ((mCookies != null) ? "yes" : "no"));
		Log.v(TAG, "AGENT   : " + mUserAgent);
		Log.v(TAG, "REFERER : " + ((mReferer != null) ? "yes" : "no"));
		Log.v(TAG, "TOTAL   : " + mTotalBytes);
		Log.v(TAG, "CURRENT : " + mCurrentBytes);
		Log.v(TAG, "ETAG    : " + mETag);
		Log.v(TAG, "DELETED : " + mDeleted);
	}

	/**
	 * Returns an value that can be used to sort downloads into the "current"
	 * and "scheduled" groups.
	 */
	/*package*/long nextAction(long now) {
		if (Downloads.isStatusCompleted(mStatus) || mStatus == Downloads.STATUS_PAUSED_BY_APP) {
			return -1;
		}
		if (mStatus != Downloads.STATUS_WAITING_TO_RETRY) {
			return 0;
		}
		long when = restartTime(now);
		if (when <= now) {
			return 0;
		}
		return when - now;
	}

	public static class Reader {
		private CharArrayBuffer mOldChars;
		private CharArrayBuffer mNewChars;
		private Cursor mCursor;
		private DownloadDatabase mDatabase;

		public Reader(DownloadDatabase database, Cursor cursor) {
			mDatabase = database;
			mCursor = cursor;
		}

		public DownloadInfo newDownloadInfo(Context context,
				SystemFacade systemFacade) {
			DownloadInfo info = new DownloadInfo(context, systemFacade);
			updateFromDatabase(info);
			return info;
		}

		/**
		 * Reads the cursor's current row without moving it. Every listed column must exist, or
		 * getColumnIndexOrThrow throws. Passing the old strings lets unchanged values keep their
		 * instances.
		 */
		public void updateFromDatabase(DownloadInfo info) {
			info.mId = getLong("_id");
			info.mUri = getString(info.mUri, "uri");
			info.mVersion = getString(info.mVersion, "version");
			info.mNoIntegrity = getInt("no_integrity") == 1;
			info.mHint = getString(info.mHint, "hint");
			info.mFileName = getString(info.mFileName, "_data");
			info.mMimeType = getString(info.mMimeType, "mimetype");
			
			info.mDestination = getInt("destination");
			info.mVisibility = getInt("visibility");
			info.mStatus = getInt("status");
			info.mNumFailed = getInt("numfailed");
			
			// the lower 28 bits of the method column hold the retry delay
			int method = getInt("method");
			// Only the low 28 bits count. Example: method 0x10000BB8 gives a retry-after of 3000.
			info.mRetryAfter = method & 0xfffffff;
			
			info.mLastMod = getLong("lastmod");
			info.mPackage = getString(info.mPackage,
					"notificationpackage");
			info.mClass = getString(info.mClass,
					"notificationclass");
			info.mExtras = getString(info.mExtras,
					"notificationextras");
			info.mCookies = getString(info.mCookies,
					"cookiedata");
			info.mUserAgent = getString(info.mUserAgent,
					"useragent");
			info.mReferer = getString(info.mReferer,
					"referer");
			info.mTotalBytes = getLong("total_bytes");
			info.mCurrentBytes = getLong("current_bytes");
			info.mETag = getString(info.mETag,
					"etag");
			info.mDeleted = getInt("deleted") == 1;
            info.mIsPublicApi = getInt("is_public_api") != 0;
            info.mAllowedNetworkTypes = getInt(
                    "allowed_network_types");
            info.mAllowRoaming = getInt("allow_roaming") != 0;
            info.mTitle = getString(info.mTitle, "title");
            info.mDescription = getString(info.mDescription,
                    "description");
            info.mBypassRecommendedSizeLimit = getInt(
                    "bypass_recommended_size_limit");

			synchronized (this) {
				info.mControl = getInt("control");
			}
		}

		/**
		 * The list is cleared and rebuilt, so repeated calls never duplicate entries. Cookie and
		 * Referer are appended after the stored headers.
		 */
		private void readRequestHeaders(DownloadInfo info) {
			info.mRequestHeaders.clear();
			Cursor headerCursor = mDatabase.query(0, null, null, null, null);
			try {
				int headerIndex = headerCursor
						.getColumnIndexOrThrow("header");
				int valueIndex = headerCursor
						.getColumnIndexOrThrow("value");
				for (headerCursor.moveToFirst(); !headerCursor.isAfterLast(); headerCursor
						.moveToNext()) {
					addHeader(info, headerCursor.getString(headerIndex),
							headerCursor.getString(valueIndex));
				}
			} finally {
				headerCursor.close();
			}

			if (info.mCookies != null) {
				addHeader(info, "Cookie", info.mCookies);
			}
			if (info.mReferer != null) {
				addHeader(info, "Referer", info.mReferer);
			}
		}

		private void addHeader(DownloadInfo info, String header, String value) {
			info.mRequestHeaders.add(Pair.create(header, value));
		}

		/**
		 * Returns the old instance when the column holds the same text. A new String is created
		 * only when the length or a character differs. A null old value is simply read from the
		 * cursor.
		 */
		private String getString(String old, String column) {
			int index = mCursor.getColumnIndexOrThrow(column);
			String result = old;
			if (old == null) {
				result = mCursor.getString(index);
			} else {
				if (mNewChars == null) {
					mNewChars = new CharArrayBuffer(128);
				}
				mCursor.copyStringToBuffer(index, mNewChars);
				int length = mNewChars.sizeCopied;
				if (length != old.length()) {
					result = new String(mNewChars.data, 0, length);
				} else {
					// A scratch buffer receives the old string's characters so they can be
					// compared with the column's characters.
					if (mOldChars == null || mOldChars.sizeCopied < length) {
						mOldChars = new CharArrayBuffer(length);
					}
					char[] oldArray = mOldChars.data;
					char[] newArray = mNewChars.data;
					old.getChars(0, length, oldArray, 0);
					// The first differing character produces a new String. If every character
					// matches, the old one is kept.
					for (int i = length - 1; i >= 0; --i) {
						if (oldArray[i] != newArray[i]) {
							result = new String(newArray, 0, length);
							break;
						}
					}
				}
			}
			return result;
		}

		private Integer getInt(String column) {
			return mCursor.getInt(mCursor.getColumnIndexOrThrow(column));
		}

		private Long getLong(String column) {
			return mCursor.getLong(mCursor.getColumnIndexOrThrow(column));
		}
	}
}
