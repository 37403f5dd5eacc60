package com.calrorex.orchestration;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v4.content.ContextCompat;

import com.calrorex.async.DeferredObject;
import com.calrorex.async.Promise;
import com.calrorex.audio.PlayOption;
import com.calrorex.emotion.ExpressingOption;
import com.calrorex.light.DisplayOption;
import com.calrorex.locomotion.LocomotionOption;
import com.calrorex.motion.PerformingOption;
import com.calrorex.servo.RotationOption;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 编排解析器
 */
public class DefaultOrchestrationParser implements OrchestrationParser {

    /**
     * Static, so every parser instance shares one cached pool; each parse call runs its work on a
     * pooled thread, reusing idle threads and creating new ones when none are free.
     */
    private final static Executor mExecutor = Executors.newCachedThreadPool();

    private static final String RES_PKG_NAME = "com.calrorex.resources";

    /**
     * Host context, kept for the parser's lifetime, used both to reach the resources package and
     * to check storage permissions.
     */
    private final Context mContext;

    public DefaultOrchestrationParser(Context context) {
        this.mContext = context;
    }

    @Override
    public Promise<Orchestration, ParseException> parse(final Uri uri) {
        // Returned to the caller at once; resolve or reject happen later on the pool thread, after
        // parse has already returned.
        final DeferredObject<Orchestration, ParseException> deferred = new DeferredObject<>();
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Context context = uri.toString().startsWith("file://") ? null : resPkgContext();
                    JSONObject orchestrationJson = readOrchestrationJson(context, uri);
                    // Only ParseException is caught, so each failure the helpers translate into it
                    // ends as a rejection of the promise.
                    deferred.resolve(constructOrchestration(orchestrationJson));
                } catch (ParseException e) {
                    deferred.reject(e);
                }
            }
        });
        return deferred.promise();
    }

    private Context resPkgContext() throws ParseException {
        try {
            // CONTEXT_IGNORE_SECURITY asks Android to ignore security restrictions on the
            // requested context so it can be loaded; only its assets are used here.
            return mContext.createPackageContext(RES_PKG_NAME, Context.CONTEXT_IGNORE_SECURITY);
        } catch (PackageManager.NameNotFoundException e) {
            throw new ParseException(ParseException.CODE_NOT_FOUND, "Orchestration resource package NOT found.", e);
        }
    }

    private JSONObject readOrchestrationJson(Context resPkgCtx, Uri uri) throws ParseException {
        InputStream is;
        if (uri.toString().startsWith("file://")){
            is = getFileInputStream(uri);
        }else {
            is = getInputStream(resPkgCtx, uri);
        }
        InputStreamReader streamReader = new InputStreamReader(is);

        BufferedReader reader = new BufferedReader(streamReader);

        StringBuilder builder = new StringBuilder();

        String oneLine;

        try {
            // Lines are appended without separators, so the lines "{" and "\"tracks\": []}" become
            // "{\"tracks\": []}", which is still valid JSON because breaks between tokens are only
            // whitespace.
            while ((oneLine = reader.readLine()) != null) {

                builder.append(oneLine);
            }
        } catch (IOException e) {
            throw new ParseException(ParseException.CODE_ILLEGAL_FORMAT, "Illegal orchestration resource file format. Read failed.");
        } finally {
            try {
                // Runs whether reading succeeded or failed; a close failure is swallowed so it
                // cannot replace the read result or the read error.
                reader.close();
                streamReader.close();
                is.close();
            } catch (IOException e) {
                // Closing failure is ignored.
            }
        }

        try {
            // Anything other than a single JSON object, such as a top-level array, fails here and
            // is reported as CODE_ILLEGAL_FORMAT.
            return new JSONObject(builder.toString().trim());
        } catch (JSONException e) {
            throw new ParseException(ParseException.CODE_ILLEGAL_FORMAT, "Illegal orchestration resource file format which is NOT a legal json object.");
        }
    }

    private InputStream getInputStream(Context resPkgCtx, Uri uri) throws ParseException {
        try {
            // Maps the URI path to an asset under dance/ with a .json suffix: a URI whose path is
            // /wave opens dance/wave.json, while scheme and host play no part.
            return resPkgCtx.getAssets().open("dance" + uri.getPath() + ".json");
        } catch (IOException e) {
            throw new ParseException(ParseException.CODE_NOT_FOUND, "Orchestration resource file NOT found in the resource package");
        }
    }

    private FileInputStream getFileInputStream(Uri uri) throws ParseException {
        // Both read and write storage permissions must already be granted; a denial is reported
        // with CODE_ILLEGAL_FORMAT rather than a separate code.
        if (checkPermission(Manifest.permission.READ_EXTERNAL_STORAGE) && checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)){
            try {
                return new FileInputStream(uri.getPath());
            } catch (IOException e) {
                throw new ParseException(ParseException.CODE_NOT_FOUND, "Orchestration resource file NOT found in the resource package");
            }
        }else{
            throw new ParseException(ParseException.CODE_ILLEGAL_FORMAT, "Permission READ_EXTERNAL_STORAGE or WRITE_EXTERNAL_STORAGE is denied.");
        }
    }

    private boolean checkPermission(String permission){
        // The check is made for mContext, not for the resources package context.
        return (ContextCompat.checkSelfPermission(mContext, permission) == PackageManager.PERMISSION_GRANTED);
    }

    private Orchestration constructOrchestration(JSONObject json) throws ParseException {
        Orchestration.Builder builder = new Orchestration.Builder();

        try {
            // mainTrack is required; a missing key throws JSONException and ends as
            // CODE_ILLEGAL_FORMAT through the catch below.
            String mainTrack = json.getString(TrackKeys.MAIN_TRACK);

            JSONArray tracksJson = json.getJSONArray(TrackKeys.TRACKS);
            // getJSONArray accepts an empty array, so a document with no tracks has to be rejected
            // explicitly here.
            if (tracksJson.length() <= 0) {
                throw new ParseException(ParseException.CODE_ILLEGAL_FORMAT, "Illegal orchestration resource file format which has no track.");
            }

            // Stays 0 if no track's type equals mainTrack, so the first track becomes main; if
            // several tracks share that type the last wins, e.g. motion, audio, motion with
            // mainTrack motion gives index 2.
            int mainTrackIndex = 0;
            ArrayList<Track> trackList = new ArrayList<>(tracksJson.length());
            for (int i = 0; i < tracksJson.length(); i++) {
                JSONObject trackJson = tracksJson.getJSONObject(i);

                String trackType = trackJson.getString(TrackKeys.TRACK);
                // Each track has one root segment; the track type is passed down so every nested
                // leaf is parsed as that type's option.
                JSONObject segmentJson = trackJson.getJSONObject(TrackKeys.SEGMENT_GROUP);

                Segment segment = constructSegment(segmentJson, trackType);

                // trackDescription is optional, so a missing key does not fail the parse.
                Track track = new Track.Builder(trackType, segment).setDescription(trackJson.optString(TrackKeys.TRACK_DESCRIPTION)).build();

                trackList.add(track);

                if (mainTrack.equals(trackType)) {
                    mainTrackIndex = i;
                }
            }

            return builder.addTrackList(trackList).setMainTrackIndex(mainTrackIndex).build();
        } catch (JSONException e) {
            // A JSONException from any missing or mistyped required key is wrapped with its
            // message and cause, so callers only ever see ParseException.
            throw new ParseException(ParseException.CODE_ILLEGAL_FORMAT, "Illegal orchestration resource file format. " + e.getMessage(), e);
        }
    }

    private Segment constructSegment(JSONObject segmentJson, String type) throws ParseException {
        // isBlank defaults to false, so a segment must state isBlank true to skip its option.
        boolean blank = segmentJson.optBoolean(TrackKeys.IS_BLANK, false);
        JSONArray childrenJson = segmentJson.optJSONArray(TrackKeys.CHILDREN);

        // A non-empty children array makes this a SegmentGroup whose own option key is never read;
        // a missing or empty array makes it a leaf.
        if (childrenJson != null && childrenJson.length() != 0) {
            SegmentGroup.Builder builder = new SegmentGroup.Builder();
            builder.setBlank(blank);
            builder.setName(segmentJson.optString(TrackKeys.NAME));
            builder.setDescription(segmentJson.optString(TrackKeys.DESCRIPTION));
            // When absent, loops defaults to 1 and duration to 0, for groups and leaves alike.
            builder.setLoops(segmentJson.optInt(TrackKeys.LOOPS, 1));
            builder.setDuration(segmentJson.optLong(TrackKeys.DURATION, 0));

            ArrayList<Segment> children = new ArrayList<>(childrenJson.length());
            // Recursing through constructChildren builds the whole subtree before the group itself
            // is built, keeping the children in JSON order.
            constructChildren(type, childrenJson, children);

            return builder.addChildren(children).build();
        } else {
            Segment.Builder builder = new Segment.Builder();
            builder.setBlank(blank);
            // A blank leaf needs no option and gets none set; a non-blank leaf must carry an
            // option object or parsing fails.
            if (!blank) {
                try {
                    builder.setOption(parserOption(type, segmentJson.getJSONObject(TrackKeys.OPTION)));
                } catch (JSONException e) {
                    throw new ParseException(ParseException.CODE_ILLEGAL_FORMAT, "Illegal orchestration resource file format. " + e.getMessage(), e);
                }
            }
            builder.setName(segmentJson.optString(TrackKeys.NAME));
            builder.setDescription(segmentJson.optString(TrackKeys.DESCRIPTION));
            builder.setLoops(segmentJson.optInt(TrackKeys.LOOPS, 1));
            builder.setDuration(segmentJson.optLong(TrackKeys.DURATION, 0));

            return builder.build();
        }
    }

    /**
     * Motion, audio, emotion, locomotion, servo and light are handled; any other type gives -60.
     * Motion, audio, emotion and light need "uri", servo needs "servoId" and light "lightId".
     */
    private Object parserOption(String type, JSONObject json) throws ParseException {
        Object o;

        // Required keys are read with getString and fail when absent, optional ones with opt and a
        // default, and doubles are narrowed to float. Emotion options are always sticky with loops
        // defaulting to 0, light loops default to 1, and audio always uses
        // PlayOption.STREAM_MUSIC.
        try {
            if ("motion".equals(type)) {
                o = new PerformingOption.Builder(Uri.parse(json.getString(OptionKeys.URI))).build();
            } else if ("audio".equals(type)) {
                o = new PlayOption.Builder(Uri.parse(json.getString(OptionKeys.URI)), PlayOption.STREAM_MUSIC).build();
            } else if ("emotion".equals(type)) {
                o = new ExpressingOption.Builder(Uri.parse(json.getString(OptionKeys.URI))).setLoops(json.optInt(OptionKeys.LOOPS, 0)).setSticky(true).build();
            } else if ("locomotion".equals(type)) {
                o = new LocomotionOption.Builder().setDuration(json.optLong(OptionKeys.DURATION, 0)).setTurningAngle((float) json.optDouble(OptionKeys.TURNING_ANGLE, 0f)).build();
            } else if ("servo".equals(type)) {
                o = new RotationOption.Builder(json.getString(OptionKeys.SERVO_ID)).setAngle((float) json.optDouble(OptionKeys.ANGLE, 0f)).setAngleAbsolute(json.optBoolean(OptionKeys.ANGLE_ABSOLUTE, false)).setSpeed((float) json.optDouble(OptionKeys.SPEED, 0f)).setDuration(json.optLong(OptionKeys.DURATION, 0)).build();
            } else if ("light".equals(type)) {
                o = new DisplayOption.Builder(json.getString(OptionKeys.LIGHT_ID), Uri.parse(json.getString(OptionKeys.URI))).setLoops(json.optInt(OptionKeys.LOOPS, 1)).build();
            } else {
                // Thrown inside the try, but it is not a JSONException, so it passes the catch
                // below unchanged.
                throw new ParseException(ParseException.CODE_ILLEGAL_FORMAT, "Illegal orchestration resource file format. Unknown track type " + type + ".");
            }
        } catch (JSONException e) {
            throw new ParseException(ParseException.CODE_ILLEGAL_FORMAT, "Illegal orchestration resource file format. " + e.getMessage(), e);
        }

        return o;
    }

    /**
     * Appends into the caller's list instead of returning one; an element that is not an object
     * throws JSONException, wrapped here as CODE_ILLEGAL_FORMAT.
     */
    private void constructChildren(String type, JSONArray childrenJson, List<Segment> children) throws ParseException {
        try {
            int len = childrenJson.length();
            for (int i = 0; i < len; i++) {
                JSONObject jsonObject = childrenJson.getJSONObject(i);
                children.add(constructSegment(jsonObject, type));
            }
        } catch (JSONException e) {
            throw new ParseException(ParseException.CODE_ILLEGAL_FORMAT, "Illegal orchestration resource file format. " + e.getMessage(), e);
        }
    }

    /**
     * Keys read at document, track and segment level; segments use the same names at every depth
     * of the tree.
     */
    private final class TrackKeys {

        static final String MAIN_TRACK = "mainTrack";
        static final String TRACKS = "tracks";

        static final String TRACK = "track";
        static final String TRACK_DESCRIPTION = "trackDescription";
        static final String SEGMENT_GROUP = "segmentGroup";

        static final String NAME = "name";
        static final String DESCRIPTION = "description";
        static final String LOOPS = "loops";
        static final String DURATION = "duration";
        static final String IS_BLANK = "isBlank";
        static final String OPTION = "option";
        static final String CHILDREN = "children";
    }

    /**
     * Keys read inside a leaf segment's option object; which of them are required depends on the
     * track type in parserOption.
     */
    private final static class OptionKeys {

        static final String URI = "uri";
        static final String TURNING_ANGLE = "turningAngle";
        static final String DURATION = "duration";
        static final String LOOPS = "loops";
        static final String SERVO_ID = "servoId";
        static final String ANGLE = "angle";
        static final String ANGLE_ABSOLUTE = "angleAbsolute";
        static final String SPEED = "speed";
        static final String LIGHT_ID = "lightId";

    }
}
