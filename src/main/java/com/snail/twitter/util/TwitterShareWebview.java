package com.snail.twitter.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.webkit.URLUtil;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.snail.jointoperation.R;

/**
 * Shows the Twitter authorization page and hands the OAuth callback on to whichever activity
 * handles ACTION_VIEW for that URL.
 */
public class TwitterShareWebview extends Activity
{
	
	@Override 
	protected void onCreate(Bundle savedInstanceState) 
	{ 
		super.onCreate(savedInstanceState); 
		setContentView(R.layout.other_view); 
		WebView webView = (WebView) findViewById(R.id.webview); 
        webView.getSettings().setJavaScriptEnabled(true); 
        webView.setBackgroundColor(0);
        
        // The "token" extra holds the authentication URL built from the request token. When it is
        // missing or empty, nothing is loaded.
        String authUrl = getIntent().getStringExtra("token");
        if(authUrl != null && authUrl.length() > 0)
        	webView.loadUrl(authUrl);
        
        // Hand the callback URL over to the app and load web pages here; any other URL is treated as an auth error
        webView.setWebViewClient(new WebViewClient() {
        	
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
            	Log.d("TAG", "Intent");
            	// The callback URL is forwarded unchanged so that its oauth_verifier query
            	// parameter reaches the handler.
            	if ("com.norrevik.Twitter_oAuth".equals(Uri.parse(url).getHost())) {  
            	      Intent intent = new Intent(Intent.ACTION_VIEW,  
            	            Uri.parse(url));  
            	      startActivity(intent);  
            	     return true;    
            	}else if (URLUtil.isNetworkUrl(url)) {
            		// redirects and links of the authorization pages load in this WebView
            		return false;
            	}else{
            		Toast.makeText(TwitterShareWebview.this, 
        	        		TwitterShareWebview.this.getResources().getString(R.string.twitter_oauth_err), Toast.LENGTH_SHORT).show();
            		// The bare callback URL carries no verifier.
            		Intent intent = new Intent(Intent.ACTION_VIEW,  
            	            Uri.parse(ConstantValues.TWITTER_CALLBACK_URL));  
            		startActivity(intent);
            		return true;
            	}
            }
        });
	} 
}
