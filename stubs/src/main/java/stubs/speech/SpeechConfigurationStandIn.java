// Stand-in for the speech configuration provider, another program: plain settings in memory.
package stubs.speech;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import com.calrorex.speech.RecognitionOption;
import com.calrorex.speech.SpeechConstants;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Holds the speech settings, one column each: a query answers them as one row (the asked
 * columns, or all), an update sets the columns it carries. Declared on the authority of
 * SpeechConstants.AUTHORITY_CONFIGURATION in the example app's manifest.
 */
public class SpeechConfigurationStandIn extends ContentProvider {

    /**
     * The settings by column, as the robot starts: single recognitions, no voice chosen, middle
     * speed and volume.
     */
    private final Map<String, String> mSettings = new LinkedHashMap<>();

    @Override
    public boolean onCreate() {
        mSettings.put(SpeechConstants.COLUMN_RECOGNITION_MODE,
                String.valueOf(RecognitionOption.MODE_SINGLE));
        mSettings.put(SpeechConstants.COLUMN_SPEAKING_VOICE_ID, "");
        mSettings.put(SpeechConstants.COLUMN_SPEAKING_SPEED, "50");
        mSettings.put(SpeechConstants.COLUMN_SPEAKING_VOLUME, "50");
        return true;
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection,
                                     String[] selectionArgs, String sortOrder) {
        String[] columns = projection == null
                ? mSettings.keySet().toArray(new String[0]) : projection;
        Object[] row = new Object[columns.length];
        for (int i = 0; i < columns.length; i++) {
            row[i] = mSettings.get(columns[i]);
        }

        MatrixCursor cursor = new MatrixCursor(columns);
        cursor.addRow(row);
        return cursor;
    }

    /**
     * @return 1 when the values hold a setting, else 0
     */
    @Override
    public synchronized int update(Uri uri, ContentValues values, String selection,
                                   String[] selectionArgs) {
        int updated = 0;
        for (String column : mSettings.keySet()) {
            if (values.containsKey(column)) {
                mSettings.put(column, values.getAsString(column));
                updated = 1;
            }
        }
        return updated;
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

}
