package com.cyrorel.kakao;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.kakao.auth.KakaoSDK;

/**
 * The Kakao application holder: keeps the application context and the activity the Kakao SDK
 * shows its login over, and hands KakaoSDKAdapter to the SDK. com.snail.SnailApp extends it.
 */
public class GlobalApplication extends Application {
    private static GlobalApplication instance;
    private static Activity currentActivity;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before KakaoSDK.init, so getGlobalApplicationContext is not null once the SDK
        // starts.
        instance = this;
        KakaoSDK.init(new KakaoSDKAdapter());
    }

    /**
     * Null until some activity calls setCurrentActivity; the static field holds that activity
     * until it is replaced.
     */
    public static Activity getCurrentActivity() {
        return currentActivity;
    }

    public static void setCurrentActivity(Activity activity) {
        currentActivity = activity;
    }

    /**
     * Null before onCreate has run.
     */
    public static Context getGlobalApplicationContext() {
        return instance;
    }
}
