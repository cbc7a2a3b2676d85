/*
 * Shows a page inside this activity and keeps the cached locale applied to its resources. Static
 * startPage launches it from the engine's current activity, passing the page class name and
 * optional arguments as intent extras. Each lifecycle entry point reapplies the cached locale
 * before handing off to the base class.
 */
package com.cyrorel;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.widget.Toast;

import com.cyrorel.data.DataCache;
import com.cyrorel.os.DialogPageActivity;
import com.cyrorel.os.MyEngine;

public class BillingActivity extends DialogPageActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        refreshLocale(this);
        try {
            super.onCreate(savedInstanceState);
        } catch (Exception e) {
            // If the base class's creation throws, the error is printed, shown as a short toast
            // with its text, and the activity finishes.
            e.printStackTrace();
            Toast.makeText(this, e.toString(), Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    @Override
    protected void onResume() {
        refreshLocale(this);
        super.onResume();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        refreshLocale(this);
        super.onConfigurationChanged(newConfig);
    }

    public static void startPage(Class<?> pageClass) {
        startPage(pageClass, null);
    }

    public static void startPage(Class<?> pageClass, Bundle args) {
        // The engine must hold a live activity, and pageClass must not be null because its name is
        // read; args may be null, as the one-argument overload passes.
        Activity activity = MyEngine.getEngine().getActivity();

        Intent intent = new Intent(activity, BillingActivity.class);
        intent.putExtra("class", pageClass.getName());
        intent.putExtra("args", args);
        activity.startActivity(intent);
    }

    public static void refreshLocale(Context context) {
        // With no cached locale the resources keep the system's locale; otherwise the
        // configuration's locale is overwritten and pushed with updateConfiguration.
        if (DataCache.getInstance().locale != null) {
            Resources resources = context.getResources();
            Configuration config = resources.getConfiguration();
            DisplayMetrics dm = resources.getDisplayMetrics();
            config.locale = DataCache.getInstance().locale;
            resources.updateConfiguration(config, dm);
        }
    }
}
