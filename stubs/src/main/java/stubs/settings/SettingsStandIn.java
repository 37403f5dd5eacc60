// Stand-in for the settings provider of another program (content://com.velrerix.settings.provider):
// a plain in-memory table of settings, no settings app behind it.
package stubs.settings;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

/**
 * Answers the call "getSettings" with arg a setting's key: a Bundle whose "value" is the row of
 * that key, with no "value" when it has no such row. Its rows are the robot's serial
 * ("SerialText") and nothing else. Any other call is answered with null.
 */
public class SettingsStandIn extends ContentProvider {

    private final Map<String, String> mRows = new HashMap<>();

    @Override
    public boolean onCreate() {
        mRows.put("SerialText", "EX-0001-0042");
        return true;
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        if (!"getSettings".equals(method)) {
            return null;
        }

        Bundle settings = new Bundle();
        if (mRows.containsKey(arg)) {
            settings.putString("value", mRows.get(arg));
        }
        return settings;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

}
