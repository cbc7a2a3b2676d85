/*
 * Wraps twitter4j to log a user in over OAuth and to post tweets with text, a local image file or
 * an image fetched from a URL. initKey must run first, because it stores the Activity and builds
 * the factory that every later step uses. Login runs in AsyncTasks: one fetches a request token
 * and opens TwitterShareWebview on its authentication URL, and resume later trades the callback's
 * verifier for an access token saved in default SharedPreferences. The sharing methods show a
 * confirmation dialog, then background runnables read the saved token and post the tweet. The
 * single shared instance holds the dialog, progress and request-token state across these steps.
 */
package com.snail.twitter.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.norrevik.core.util.StringUtil;
import com.snail.jointoperation.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import twitter4j.Status;
import twitter4j.StatusUpdate;
import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;
import twitter4j.conf.Configuration;
import twitter4j.conf.ConfigurationBuilder;

public final class TwitterUtil 
{	
	private final String TAG = "TwitterUtil";
	
	/**
	 * The inner tasks read the client and request token through getInstance(), so they always use
	 * this instance, whichever instance started them.
	 */
	static TwitterUtil instance = new TwitterUtil();
		
	/**
	 * initKey builds this without a user token; setAccessToken replaces it with one that carries
	 * the stored token.
	 */
	private Twitter twitter;
	/**
	 * Cached for the whole login so that the verifier exchange uses the same token that produced
	 * the authentication URL.
	 */
	private RequestToken requestToken = null;
	private TwitterFactory twitterFactory = null;
	/**
	 * The single confirmation dialog; it is set to null whenever dismissed, so showDialog builds a
	 * new one next time.
	 */
	private Dialog ttDialog = null;
	/**
	 * Bound to the main looper so that worker threads can run callbacks and dialog code on the UI
	 * thread.
	 */
	private Handler handler;
	
	private ProgressDialog progress;
	/**
	 * Must be set before authAndLogin or resume, because both tasks' onPostExecute call it without
	 * a null check.
	 */
	private LoginAuthTwitterCallback loginAuthTwitterCallback;
	
	public interface ShareTwitterCallback
	{
		/**
		 * Every success path in this class passes true as the flag.
		 */
		void twitterSuccess(Boolean flag, Status status);
		/**
		 * err may be an exception message, which can be null.
		 */
		void twitterFailed(String err);
	}
		
	public interface LoginAuthTwitterCallback
	{
		/**
		 * Receives the user's display name, or null when the token exchange or user lookup threw a
		 * TwitterException.
		 */
		void LoginOnPostExecute(String username);
		/**
		 * Called only when no request token could be obtained.
		 */
		void AuthOnPostExecuteFailed();
	}
	
	public void setLoginAuthTwitterCallback(LoginAuthTwitterCallback loginAuthTwitterCallback) {
		this.loginAuthTwitterCallback = loginAuthTwitterCallback;
	}
	
	/**
	 * Set by initKey and used as the Context for preferences, dialogs and starting the web view.
	 */
	private Activity activity;
	
	private TwitterFactory getTwitterFactory()
	{
		return twitterFactory;
	}
	
	private void setAccessToken(AccessToken accessToken)
	{
		// Needs twitterFactory from initKey; later calls through getTwitter() then act as the
		// logged-in user.
		twitter = twitterFactory.getInstance(accessToken);
	}
	
	private Twitter getTwitter(){
		return twitter;
	}
	
	private RequestToken getRequestToken()
	{
		// A failed fetch leaves the field null, so the next call tries again; it makes a network
		// request, which is why the tasks call it from doInBackground.
		if(requestToken == null)
		{
			try 
			{
				requestToken = twitterFactory.getInstance().getOAuthRequestToken(ConstantValues.TWITTER_CALLBACK_URL);			
			} 
			catch (TwitterException e) 
			{
				e.printStackTrace();
			}
		}
		
		return requestToken;
	}
	
	public static TwitterUtil getInstance() {
		return instance;
	}
	public TwitterUtil() {
		// Runs when the class loads, for the static instance.
		handler = new Handler(Looper.getMainLooper());
	}
	
	/**
	 * Each call replaces the factory and client and drops any access token set before, but it does
	 * not clear a cached request token.
	 */
	public void initKey(Activity activity ,String consumerKey, String consumerSecret)
	{
		this.activity=activity;
		ConfigurationBuilder builder = new ConfigurationBuilder();
		builder.setOAuthConsumerKey(consumerKey);
		builder.setOAuthConsumerSecret(consumerSecret);
		Configuration configuration = builder.build();
		twitterFactory = new TwitterFactory(configuration);
		// This client has no access token until setAccessToken runs.
		twitter = twitterFactory.getInstance();
	}
	/*
	 * check if the twitter have been logged in 
	 */
	public boolean isLogged()
	{
		// Reads only the flag written after a successful verifier exchange; it does not check that
		// the stored token still works.
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity);
		return sharedPreferences.getBoolean(ConstantValues.PREFERENCE_TWITTER_IS_LOGGED_IN, false);
	}
	/*
	 * auth and get Login twitter'userName
	 */
	public void authAndLogin() 
	{
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity);
		boolean isLoggedIn = sharedPreferences.getBoolean(ConstantValues.PREFERENCE_TWITTER_IS_LOGGED_IN, false);
		// Without the flag, the OAuth web flow starts and its result comes back later through
		// resume; with it, the empty argument sends the task down the stored-token branch.
		if(!isLoggedIn){
			new TwitterAuthenticateTask().execute();
		}else{
			new TwitterGetAccessTokenTask().execute("");
		}
	}
	
	/**
	 * 
	 * @param twitterUri: the uri of the twitter callback
	 * 	QueryParameter: oauth_verifier param
	 */
	public void resume(Uri twitterUri)
	{
		// Only a URI starting with the callback URL counts as an OAuth return, and its verifier
		// goes to the task; a null or any other URI falls back to the stored token.
		if((twitterUri != null && twitterUri.toString().startsWith(ConstantValues.TWITTER_CALLBACK_URL)))
		{
			String oauthVerifier = twitterUri.getQueryParameter(ConstantValues.URL_PARAMETER_TWITTER_OAUTH_VERIFIER);
			new TwitterGetAccessTokenTask().execute(oauthVerifier);			
		}else{
			new TwitterGetAccessTokenTask().execute("");	
		}
    }
	/**
	 * 
	 * @param content
	 * 	the text to tweet, sent on a new thread
	 */
	public void sendTwitterText(String content, ShareTwitterCallback sh) 
	{
		// Only null or empty text is rejected, and only with a log line: the callback is not told,
		// and whitespace-only text is still sent.
		if(!isNull(content))
			new Thread(new SendTwitterTextRunnable(content,sh)).start();
		else
			Log.e(TAG, "content is null");
    }
	private boolean isNull(String str) {
		// Comparing against "" first keeps a null argument from throwing.
		if("".equals(str) || str==null)
			return true;
		return false;
	}
	/**
	 * 
	 * @param linkOrPath: the image link 
	 */
	public void linkImageDialog(final String text,final String shopLink,final String linkOrPath,final ShareTwitterCallback listener) 
	{
		try {
			// Download callbacks arrive on the worker thread from getBitmap, so the dialog and the
			// listener are reached through handler; an empty link instead fails at once on the
			// caller's thread.
			if(linkOrPath != null && !linkOrPath.isEmpty()){
				showProgress();
				getBitmap(linkOrPath, new GetBitmapListener() {
					@Override
					public void onBitmapFailure(final String err) {
						dismissProgress();
						if(ttDialog != null){
							ttDialog.dismiss();
							ttDialog = null;
						}
						handler.post(new Runnable() {
							@Override
							public void run() {
								listener.twitterFailed(err);
							}
						});
					}
					@Override
					public void onBitmapComplete(final Bitmap bitmap) {
						dismissProgress();
						if(bitmap != null){
							handler.post(new Runnable() {
								@Override
								public void run() {
									// isLink true makes Send use SendTwitterLinkRunnable, which
									// opens the link again to upload the image.
									showDialog(text,shopLink,linkOrPath,bitmap,true,listener);
								}
							});
						}else{
							if(ttDialog != null){
								ttDialog.dismiss();
								ttDialog = null;
							}
							handler.post(new Runnable() {
								@Override
								public void run() {
									listener.twitterFailed("link to Bitmap failure");
								}
							});
						}
					}
				});
			}else{
				listener.twitterFailed("link is null");
				if(ttDialog != null){
					ttDialog.dismiss();
					ttDialog = null;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			listener.twitterFailed(e.getMessage());
		}
	}
	/**
	 * 
	 * @param linkOrPath: the location image path
	 * 	and show the dialog content
	 */
	public void locationImageDialog(final String text,final String shopLink,final String linkOrPath,final ShareTwitterCallback listener) 
	{
		try {
			if(linkOrPath != null && !linkOrPath.isEmpty()){
				// Decodes synchronously on the calling thread; a missing file throws and reaches
				// the listener through the catch, while undecodable data gives a null bitmap.
				FileInputStream fis = new FileInputStream(linkOrPath);
				Bitmap bitmap  = BitmapFactory.decodeStream(fis);
				fis.close();
				if(bitmap == null){
					listener.twitterFailed("path to Bitmap failure");
				}else{
					// isLink false makes Send upload the file at this path through
					// SendTwitterImageRunnable.
					showDialog(text,shopLink,linkOrPath,bitmap,false,listener);
				}
			}else{
				listener.twitterFailed("path is null");
			}
		} catch (Exception e) {
			e.printStackTrace();
			listener.twitterFailed(e.getMessage());
		}
	}
	private interface GetBitmapListener{
		void onBitmapComplete(Bitmap bitmap);
		void onBitmapFailure(String err);
	}
	/**
	 * open a new thread
	 * 	get an image by a link then  to bitmap
	 */
	private void getBitmap(final String link,final GetBitmapListener bitmapListener) {
			// Both listener methods run on this worker thread; a response that does not decode as
			// an image is reported as complete with a null bitmap.
			new Thread(new Runnable(){
				@Override
				public void run() {
					try {
						URL imgUrl = new URL(link);
						HttpURLConnection conn = (HttpURLConnection) imgUrl.openConnection();
						// Connect timeout is 1000 ms; no read timeout is set.
						conn.setConnectTimeout(1000);
						conn.setDoInput(true);
						conn.connect();
						Bitmap bitmap;
						try {
							InputStream is = conn.getInputStream();
							bitmap = BitmapFactory.decodeStream(is);
							is.close();
						} finally {
							// Disconnects even when reading or closing the stream throws.
							conn.disconnect();
						}
						bitmapListener.onBitmapComplete(bitmap);
					} catch (Exception e) {
						bitmapListener.onBitmapFailure(e.getMessage());
					}
				}
			}).start();
	}
	/**
	 * Must run on the main thread, since it builds and shows a dialog; linkImageDialog reaches it
	 * through handler.
	 */
	private void showDialog(final String text,final String shopLink,final String linkOrPath,final Bitmap bitmap,final boolean isLink,final ShareTwitterCallback listener) {
		try {
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			LayoutInflater factory = LayoutInflater.from(activity);
			final View view = factory.inflate( R.layout.twitter_send_dialog, null);
			final EditText content = (EditText) view.findViewById(R.id.twitter_dialog_content);
			if(text != null)
				content.setText(text);
			ImageView image = (ImageView) view.findViewById(R.id.twitter_dialog_image);
			TextView cancel = (TextView) view.findViewById(R.id.twitter_dialog_cancel);
			TextView send = (TextView) view.findViewById(R.id.twitter_dialog_send);
			if(bitmap != null){
				image.setImageBitmap(bitmap);
			}
			cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ttDialog.dismiss();
					ttDialog = null;
					// Cancelling is reported through twitterFailed with this fixed string.
					listener.twitterFailed("flase");
				}
			});

			send.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ttDialog.dismiss();
					ttDialog = null;
					showProgress();
					String tweet = content.getText().toString().trim();
					// The trimmed text and the link are joined by a newline, so " Hi " with
					// shopLink "s" becomes "Hi\ns"; a null shopLink adds the text "null".
					tweet = tweet + "\n" + shopLink;
					
					if(isLink){
						new Thread(new SendTwitterLinkRunnable(tweet,linkOrPath,listener)).start();
					}else{
						new Thread(new SendTwitterImageRunnable(tweet,linkOrPath,listener)).start();
					}
				}
			});
			builder.setView(view);
			// If a dialog is still held, that earlier dialog is shown again, and the view built
			// above is not used.
			if(ttDialog == null)
				ttDialog = builder.create();
			ttDialog.setCancelable(false);
			ttDialog.show();
			
		} catch (Exception e) {
			e.printStackTrace();
			listener.twitterFailed(e.getMessage());
		}
	}
//  progress	
	private void showProgress() {
		// Reuses a progress dialog that was not dismissed; the message is set again on every call.
		if(progress==null)
			progress = new ProgressDialog(activity);
		progress.setMessage(activity.getResources().getString(R.string.twitter_progress_title));
		progress.setCanceledOnTouchOutside(false);
		progress.show();
	}
	
	private void dismissProgress() {
		if(progress!=null){
			// Nulling it makes the next showProgress create a fresh dialog.
			progress.dismiss();
			progress=null;
		}
	}
	
	/**
	 * Lets a caller close the pending confirmation dialog and clear the field.
	 */
	public void dismissDialog() {
		if(ttDialog != null){
			ttDialog.dismiss();
			ttDialog = null;
		}
	}
	
	/**
	 * On success, the "token" extra carries the authentication URL, which TwitterShareWebview
	 * loads.
	 */
	class TwitterAuthenticateTask extends AsyncTask<String, String, RequestToken> 
	{
		@Override
		protected RequestToken doInBackground(String... para) 
		{
			return TwitterUtil.getInstance().getRequestToken();
		}
		
		@Override
        protected void onPostExecute(RequestToken requestToken) 
		{
			if(requestToken != null)
			{
				Intent intent = new Intent(activity, TwitterShareWebview.class);
				intent.putExtra("token", requestToken.getAuthenticationURL());
				activity.startActivity(intent ); 
			}
			else
				loginAuthTwitterCallback.AuthOnPostExecuteFailed();
        }
    }
	
	/**
	 * para[0] holds the verifier, or an empty string to reuse the stored token; any
	 * TwitterException makes it return null, which still goes to LoginOnPostExecute.
	 */
	class TwitterGetAccessTokenTask extends AsyncTask<String, String, String>
	{
       @Override
        protected void onPostExecute(String userName) 
       {
           loginAuthTwitterCallback.LoginOnPostExecute(userName);
        }

		@Override
		protected String doInBackground(String... para) 
		{
			Twitter twitter = TwitterUtil.getInstance().getTwitter();
			// Runs on both branches, so a request token is fetched over the network even when only
			// the stored token is used.
			RequestToken requestToken = TwitterUtil.getInstance().getRequestToken(); 
			if(!StringUtil.isNullOrWhitespace(para[0]))
			{
				try 
				{
					AccessToken accessToken = twitter.getOAuthAccessToken(requestToken, para[0]); 
					SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity);
					SharedPreferences.Editor editor = sharedPreferences.edit();
					editor.putString(ConstantValues.PREFERENCE_TWITTER_OAUTH_TOKEN, accessToken.getToken());
					editor.putString(ConstantValues.PREFERENCE_TWITTER_OAUTH_TOKEN_SECRET, accessToken.getTokenSecret());						
					editor.putBoolean(ConstantValues.PREFERENCE_TWITTER_IS_LOGGED_IN, true);
					// commit writes synchronously, so the logged-in flag is saved before the name
					// lookup, which can still fail.
					editor.commit();
					return twitter.showUser(accessToken.getUserId()).getName();
				} 
				catch (TwitterException e) 
				{
					e.printStackTrace();
				}
			}else
			{
				SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity);
				String accessTokenString = sharedPreferences.getString(ConstantValues.PREFERENCE_TWITTER_OAUTH_TOKEN, "");			
				String accessTokenSecret = sharedPreferences.getString(ConstantValues.PREFERENCE_TWITTER_OAUTH_TOKEN_SECRET, "");
				AccessToken accessToken = new AccessToken(accessTokenString,accessTokenSecret);	
				try {
					// Installs the stored token on the shared client so that later calls through
					// getTwitter() act as the user.
					TwitterUtil.getInstance().setAccessToken(accessToken);
					return TwitterUtil.getInstance().getTwitter().showUser(accessToken.getUserId()).getName();
				} catch (TwitterException e) {
					e.printStackTrace();
				}
			}
			return null;
		}
	}
	
	/**
	 * Builds its own client from the factory with the stored token, instead of the shared one, and
	 * posts every outcome to the main thread, where the progress dialog is closed.
	 */
	class SendTwitterImageRunnable implements Runnable {
		private String title;
		private String path;
		private ShareTwitterCallback callback;
		public SendTwitterImageRunnable(String title,String path,ShareTwitterCallback callback) {
			this.title = title;
			this.path = path;
			this.callback=callback;
		}
		@Override
		public void run() {
			AccessToken accessToken = null;
			try {
				SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity);
				String accessTokenString = sharedPreferences.getString(ConstantValues.PREFERENCE_TWITTER_OAUTH_TOKEN, "");
				String accessTokenSecret = sharedPreferences.getString(ConstantValues.PREFERENCE_TWITTER_OAUTH_TOKEN_SECRET, "");
				
				// The file is checked only when both token parts are non-blank, and a missing file
				// is reported as a failure, not thrown.
				final File file = new File(path);
				if(!StringUtil.isNullOrWhitespace(accessTokenString) && !StringUtil.isNullOrWhitespace(accessTokenSecret))
				{
					accessToken = new AccessToken(accessTokenString, accessTokenSecret); 
					if (file.exists()) 
					{
						StatusUpdate statusUpdate = new StatusUpdate(title);
						statusUpdate.setMedia(file);
						final Status status = TwitterUtil.getInstance().getTwitterFactory().getInstance(accessToken).updateStatus(statusUpdate);
						
						handler.post(new Runnable() {
							@Override
							public void run() {
								callback.twitterSuccess(true, status);
								dismissProgress();
							}
						});
					}else{
						handler.post(new Runnable() {
							@Override
							public void run() {
								callback.twitterFailed("file not find");
								dismissProgress();
							}
						});
					}
				}else
				{
					handler.post(new Runnable() {
						@Override
						public void run() {
							callback.twitterFailed("accessToken is null or accessTokenSecret is null");
							dismissProgress();
						}
					});
				}
			} catch (final TwitterException e) {
				e.printStackTrace();
				handler.post(new Runnable() {
					@Override
					public void run() {
						callback.twitterFailed(e.getMessage());
						dismissProgress();
					}
				});
			}
		}
	}
	class SendTwitterLinkRunnable implements Runnable {
		private String title;
		private String link;
		private ShareTwitterCallback callback;
		public SendTwitterLinkRunnable(String title,String link,ShareTwitterCallback callback) {
			this.title = title;
			this.link = link;
			this.callback=callback;
		}
		@Override
		public void run() {
			AccessToken accessToken = null;
			// Final so the posted Runnable can capture it; it is assigned once inside the try.
			final Status status;
			try {
				SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity);
				String accessTokenString = sharedPreferences.getString(ConstantValues.PREFERENCE_TWITTER_OAUTH_TOKEN, "");
				String accessTokenSecret = sharedPreferences.getString(ConstantValues.PREFERENCE_TWITTER_OAUTH_TOKEN_SECRET, "");
				
				if(!StringUtil.isNullOrWhitespace(accessTokenString) && !StringUtil.isNullOrWhitespace(accessTokenSecret))
				{
					accessToken = new AccessToken(accessTokenString, accessTokenSecret); 
					
					URL imgUrl = new URL(link);
					StatusUpdate statusUpdate = new StatusUpdate(title);
					InputStream media = imgUrl.openStream();
					// The URL stream is attached as media named "link" and closed in finally,
					// whether or not the update succeeds.
					statusUpdate.setMedia("link",media);
					try {
						status = TwitterUtil.getInstance().getTwitterFactory().getInstance(accessToken).updateStatus(statusUpdate);
					} finally {
						media.close();
					}
					
					handler.post(new Runnable() {
						@Override
						public void run() {
							callback.twitterSuccess(true, status);
							dismissProgress();
						}
					});
				}else
				{
					handler.post(new Runnable() {
						@Override
						public void run() {
							callback.twitterFailed("accessToken is null or accessTokenSecret is null");
							dismissProgress();
						}
					});
				}
			} catch (final Exception e) {
				e.printStackTrace();
				handler.post(new Runnable() {
					@Override
					public void run() {
						callback.twitterFailed(e.getMessage());
						dismissProgress();
					}
				});
			}
		}
	}  
	/**
	 * Unlike the image and link runnables, it calls the callback directly on its worker thread and
	 * leaves the progress dialog alone, so callers must switch threads themselves before touching
	 * views.
	 */
	class SendTwitterTextRunnable implements Runnable {
		private String content = "";
		private ShareTwitterCallback callback;
		public SendTwitterTextRunnable(String content,ShareTwitterCallback callback) {
			this.content = content;
			this.callback=callback;
		}
		@Override
		public void run() {
			AccessToken accessToken = null;
			Status status;
			try {
				SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity);
				String accessTokenString = sharedPreferences.getString(ConstantValues.PREFERENCE_TWITTER_OAUTH_TOKEN, "");
				String accessTokenSecret = sharedPreferences.getString(ConstantValues.PREFERENCE_TWITTER_OAUTH_TOKEN_SECRET, "");
				
				if(!StringUtil.isNullOrWhitespace(accessTokenString) && !StringUtil.isNullOrWhitespace(accessTokenSecret))
				{
					accessToken = new AccessToken(accessTokenString, accessTokenSecret); 
					Log.d("TAG", " text"+" "+" accessToken is set");
					status = TwitterUtil.getInstance().getTwitterFactory().getInstance(accessToken).updateStatus(content);
					Log.d("TAG", " send Text twitter status is "+status);
					callback.twitterSuccess(true, status);
				}else
				{
					callback.twitterFailed("accessToken is null or accessTokenSecret is null");
				}
			} catch (TwitterException e) {
				e.printStackTrace();
				callback.twitterFailed(e.getMessage());
			}
		}
	}
}
