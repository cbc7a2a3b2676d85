/*
 * An Activity that only runs the base onCreate and keeps a reference to itself; it sets no content
 * view.
 */
package com.snail.jointoperation;

import android.app.Activity;
import android.os.Bundle;

public class SnailIllegalActivity extends Activity {
    private Activity mActivity = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = this;
    }
}
