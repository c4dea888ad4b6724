/*
 * Saves the device id and the in-app message maps in a private SharedPreferences file. The maps
 * are stored as Gson JSON under "iam_" plus a key from the caller. Writes use apply, so they
 * return before the data reaches disk.
 */
package sdk.main.core;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.LinkedHashMap;

import sdk.main.core.inappmessaging.model.message.IAMMessage;

/** The SDK's state in the app's SharedPreferences. */
public class SharedPref {
    private final SharedPreferences prefs;
    private final Gson gson = new Gson();

    SharedPref(Context context) {
        prefs = context.getSharedPreferences("sdk.main.core", Context.MODE_PRIVATE);
    }

    void setIAMessages(LinkedHashMap<String, IAMMessage> messages, String key) {
        prefs.edit().putString("iam_" + key, gson.toJson(messages)).apply();
    }

    /** Null when none are saved under key. */
    LinkedHashMap<String, IAMMessage> getIAMessages(String key) {
        String json = prefs.getString("iam_" + key, null);
        // The TypeToken keeps the generic type, so Gson rebuilds IAMMessage values in a
        // LinkedHashMap in the saved key order.
        return json == null ? null : gson.fromJson(json, new TypeToken<LinkedHashMap<String, IAMMessage>>(){}.getType());
    }

    String getDeviceId() {
        return prefs.getString("device_id", null);
    }

    void setDeviceId(String id) {
        prefs.edit().putString("device_id", id).apply();
    }
}
