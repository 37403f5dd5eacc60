/*
 * Holds the string constants shared by the speech classes: service names, call paths,
 * competing-item names, a wake-up action, the configuration provider URI with its columns, and the
 * context provider authority with the column, bundle and method names used by SpeechContextProxy.
 */
package com.calrorex.speech;

public class SpeechConstants{
    /**
     * The private constructor means the class is never instantiated; its members are only read as
     * static constants.
     */
    private SpeechConstants(){
    }
    public static final String SERVICE_SPEECH = "speech";
    public static final String SERVICE_CONTEXT = "speech.context";
    public static final String SERVICE_RECOGNITION = "speech.recognition";
    public static final String SERVICE_SYNTHESIS = "speech.synthesis";
    public static final String SERVICE_UNDERSTANDING = "speech.understanding";
    public static final String SERVICE_WAKE_UP = "speech.wake_up";
    public static final String CALL_PATH_SYNTHESIZE = "/speech/synthesize";
    public static final String CALL_PATH_SYNTHESIZING = "/speech/synthesizing";
    public static final String CALL_PATH_SPEAKING_VOICE_LIST = "/speech/synthesis/speaking-voice/list";
    public static final String CALL_PATH_RECOGNIZE = "/speech/recognize";
    public static final String CALL_PATH_RECOGNIZING = "/speech/recognizing";
    public static final String CALL_PATH_UNDERSTAND = "/speech/understand";
    public static final String COMPETING_ITEM_SYNTHESIZER = "synthesizer";
    public static final String COMPETING_ITEM_RECOGNIZER = "recognizer";

    public static final String ACTION_WAKE_UP ="event.action.speech.WAKE_UP";

    public static final String AUTHORITY_CONFIGURATION = "content://com.calrorex.speech.provider.configuration";
    public static final String COLUMN_RECOGNITION_MODE = "recognition_mode";
    public static final String COLUMN_SPEAKING_VOICE_ID = "speaking_voice_id";
    public static final String COLUMN_SPEAKING_SPEED = "speaking_speed";
    public static final String COLUMN_SPEAKING_VOLUME = "speaking_volume";

    public static final String AUTHORITY_CONTEXT = "com.calrorex.speech.provider.context";
    /**
     * Path segment that SpeechContextProxy places after the operation name in its get, getall and
     * remove URIs.
     */
    public static final String SP_SPEECH_CONTEXT = "sp_speech_context";
    /**
     * COLUMN_KEY and COLUMN_CONTEXT serve both as cursor column names on reads and as Bundle keys
     * in the set_context extras.
     */
    public static final String COLUMN_KEY = "key";
    public static final String COLUMN_CONTEXT = "context";
    /**
     * Extras keys for the set_context call: a boolean persistence flag and the IBinder stored with
     * BundleCompat.
     */
    public static final String BUNDLE_IS_PERSISTENT = "is_persistent";
    public static final String BUNDLE_BINDER = "binder";
    /**
     * Method name passed to ContentResolver.call for both plain and persistent writes.
     */
    public static final String METHOD_SET_CONTEXT = "set_context";
}
