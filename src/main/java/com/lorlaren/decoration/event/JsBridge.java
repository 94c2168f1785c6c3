/*
 * Exposes methods that page JavaScript can call with a JSON string; each method parses the string
 * into a map and walks its entries.
 */
package com.lorlaren.decoration.event;

import android.app.Activity;
import android.webkit.JavascriptInterface;

import com.raltetor.base.common.utils.JsonConverter;

import java.util.Map;

public class JsBridge {
    private Activity activity;

    private Boolean flag = false;

    public JsBridge(Activity activity) {
        this.activity = activity;
    }

    @JavascriptInterface
    public void jumpTo(String str) {
        Map<String, Object> maps = JsonConverter.parseObjectFromJsonString(str, Map.class);
        // A string that fails to parse, or that yields an empty map, ends the call with no effect.
        if (maps != null && !maps.isEmpty()) {
            for (Map.Entry<String, Object> entry : maps.entrySet()) {
                // The test asks whether the key is a substring of the literal, so keys such as
                // "native" or "" also match, not only the full name.
                if ("wjapp_open_native".contains(entry.getKey().toString())) {
                    Map<String, Object> map2 = JsonConverter.parseObjectFromJsonString(entry.getValue().toString(), Map.class);
                }
            }
        }
    }

    @JavascriptInterface
    public void logEvent(String str) {
        Map<String, Object> maps = JsonConverter.parseObjectFromJsonString(str, Map.class);
        if (maps != null && !maps.isEmpty()) {
            for (Map.Entry<String, Object> entry : maps.entrySet()) {
            }
        }
    }

}
