/*
 * Answers each SpeechSettings getter by querying the configuration provider for that one column,
 * then turning the text value into the getter's type, with a default when nothing comes back.
 * Every call opens and closes its own cursor, so the resolver is the only state kept. Four getters
 * therefore mean four separate queries.
 */
package com.calrorex.speech;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

/**
 * Reads the speech settings from the configuration provider
 * (SpeechConstants.AUTHORITY_CONFIGURATION), whose first row holds one column per setting. Each
 * getter reads afresh, so it sees the settings as they are now.
 */
public class SpeechSettingsProxy implements SpeechSettings {

    private final ContentResolver mResolver;

    public SpeechSettingsProxy(Context context) {
        mResolver = context.getContentResolver();
    }

    /**
     * @return the mode, or RecognitionOption.MODE_SINGLE when the provider has none
     */
    @Override
    public int getRecognitionMode() {
        String mode = read(SpeechConstants.COLUMN_RECOGNITION_MODE);
        // Values arrive as text. A value that is not a whole number makes Integer.parseInt throw
        // NumberFormatException to the caller.
        return mode == null ? RecognitionOption.MODE_SINGLE : Integer.parseInt(mode);
    }

    /**
     * @return the voice id, or "" when the provider has none
     */
    @Override
    public String getSpeakingVoiceId() {
        String voiceId = read(SpeechConstants.COLUMN_SPEAKING_VOICE_ID);
        return voiceId == null ? "" : voiceId;
    }

    /**
     * @return the speed, or 0 when the provider has none
     */
    @Override
    public int getSpeakingSpeed() {
        String speed = read(SpeechConstants.COLUMN_SPEAKING_SPEED);
        // A missing speed gives 0. A stored "50" gives 50, with no range check here.
        return speed == null ? 0 : Integer.parseInt(speed);
    }

    /**
     * @return the volume, or 0 when the provider has none
     */
    @Override
    public int getSpeakingVolume() {
        String volume = read(SpeechConstants.COLUMN_SPEAKING_VOLUME);
        return volume == null ? 0 : Integer.parseInt(volume);
    }

    /**
     * @return the column's value in the first row, or null without a provider, row or column
     */
    private String read(String column) {
        // The projection holds only the wanted column. Selection, arguments and sort order are all
        // null, so the whole table is queried and only its first row is read.
        Cursor cursor = mResolver.query(Uri.parse(SpeechConstants.AUTHORITY_CONFIGURATION),
                new String[]{column}, null, null, null);
        if (cursor == null) {
            return null;
        }

        try {
            int index = cursor.getColumnIndex(column);
            // The index check comes first, so a provider without this column gives null instead of
            // a getString failure. An empty cursor, where moveToFirst is false, also gives null.
            return index < 0 || !cursor.moveToFirst() ? null : cursor.getString(index);
        } finally {
            // Closed on every path, including when getString throws.
            cursor.close();
        }
    }

}
