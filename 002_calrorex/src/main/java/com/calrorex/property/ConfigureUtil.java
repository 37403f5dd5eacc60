/*
 * Fetches a named setting from a settings content provider through ContentResolver.call. It uses
 * the "getSettings" method with the key as argument and reads the "value" string from the returned
 * bundle.
 */
package com.calrorex.property;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

public class ConfigureUtil {
    private static final String CALL_METHOD_GET_SETTING = "getSettings";
    private static final String ROBOT_ID_KEY = "SerialText";

    private ConfigureUtil() {
    }

    public static String getSettingsStringValue(Context context, String key, String defaultValue) throws Exception {
        ContentResolver cr = context.getContentResolver();
        Uri uri = Uri.parse("content://com.velrerix.settings.provider/CruiserSettings");
        String info = defaultValue;
        // Exceptions from the call reach the caller. A null bundle and a missing "value" entry
        // both fall back to defaultValue.
        Bundle bundle = cr.call(uri, CALL_METHOD_GET_SETTING, key, null);
        if (bundle != null) {
            info = bundle.getString("value");
        }
        if (info != null) {
            return info;
        }
        return defaultValue;
    }


    /**
     * 获取机器人ID
     */
    public static String getRobotId(Context context) throws Exception {
        // An empty string is returned when the SerialText setting is absent.
        return getSettingsStringValue(context, ROBOT_ID_KEY, "");
    }
}
