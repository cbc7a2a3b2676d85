// Stand-in for Fabric's kit base class.
package io.fabric.sdk.android;

import android.content.Context;

public abstract class Kit {
	protected void onStart(Context context) {
	}
}
