/*
 * Callback for u2c9.u2ca. On success it merges the received entries into the shared attribution
 * map, passes that map as a JSON string under "deeplinkAttribution" to AppsFlyerLib.ˋ while the
 * context is reachable, and then hands it to AppsFlyerLib.access$3800. On failure it does the same
 * JSON pass and then forwards the message.
 */
package com.appsflyer;

import android.content.Context;

import java.lang.ref.WeakReference;
import java.util.Map;

import org.json.JSONObject;

final class AppsFlyerLib$3 implements u2c9.u2ca {

    private Map attributionData;

    private WeakReference contextReference;

    private AppsFlyerLib appsFlyerLib;

    AppsFlyerLib$3(AppsFlyerLib appsFlyerLib, Map map, WeakReference weakReference) {
        this.appsFlyerLib = appsFlyerLib;
        this.attributionData = map;
        this.contextReference = weakReference;
    }

    @Override
    public final void ˎ(Map<String, String> data) {
        // Incoming values replace existing ones under the same key, and the whole merged map is
        // passed on, not just the new entries.
        for (String str : data.keySet()) {
            this.attributionData.put(str, data.get(str));
        }
        saveAttribution(this.attributionData);
        AppsFlyerLib.access$3800(this.attributionData);
    }

    @Override
    public final void ˎ(String str) {
        // If AppsFlyerLib.ˏॱ is null, the failure is dropped and no JSON is passed.
        if (AppsFlyerLib.ˏॱ != null) {
            saveAttribution(this.attributionData);
            AppsFlyerLib.ˏॱ.onAttributionFailure(str);
        }
    }

    // Stores the attribution data as JSON while the context is still reachable.
    private void saveAttribution(Map<String, String> data) {
        // The context is held weakly, so once it is collected the data is skipped.
        if (this.contextReference.get() != null) {
            AppsFlyerLib.ˋ((Context) this.contextReference.get(), "deeplinkAttribution", new JSONObject(data).toString());
        }
    }
}
