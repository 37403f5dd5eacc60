/*
 * Reads a binary orchestration file on a background thread and turns it into an Orchestration made
 * of tracks, each holding a tree of segments. parse(Uri) maps the uri to a file path, hands the
 * work to a shared cached thread pool, and returns a promise that the worker resolves or rejects.
 * The stream reader skips a five-byte header and then reads repeated tag-length-value tracks. Each
 * track value goes to constructTrack, which skips the root segment's tag and length and passes the
 * rest to constructSegment. constructSegment walks its own tag-length-value elements, recursing
 * for child segments and building leaf options through the OptionParserFactory.
 */
package com.calrorex.orchestration;

import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.util.SparseArray;

import com.calrorex.async.DeferredObject;
import com.calrorex.async.Promise;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * 解析二进制编排文件为编排对象
 */
public class TlvOrchestrationParser implements OrchestrationParser {

    /**
     * Shared by every parser instance; a cached pool starts a thread per concurrent parse and
     * reuses idle ones, so several parse calls may run at the same time.
     */
    private static final Executor mExecutor = Executors.newCachedThreadPool();

    /**
     * These names serve both as decoded tag names and, for option tags, as the keys of the map
     * handed to the option parser.
     */
    public static final String MAINTRACK = "mainTrack";
    public static final String SEGMENT = "segment";
    public static final String LOOPS = "loops";
    public static final String DURATION = "duration";
    public static final String ISBLANK = "isBlank";
    public static final String URI = "uri";
    public static final String MOVINGSPEED = "movingSpeed";
    public static final String MOVINGDISTANCE = "movingDistance";
    public static final String TURNINGSPEED = "turningSpeed";
    public static final String TURNINGANGLE = "turningAngle";
    public static final String STREAMTYPE = "streamType";
    public static final String SERVOID = "servoId";
    public static final String ANGLE = "angle";
    public static final String ANGLEABSOLUTE = "angleAbsolute";
    public static final String SPEED = "speed";
    public static final String DURATION_IN_OPTION = "durationInOption";
    public static final String MOTION = "motion";
    public static final String LOCOMOTION = "locomotion";
    public static final String EMOTION = "emotion";
    public static final String SERVO = "servo";
    public static final String AUDIO = "audio";
    public static final String MOVINGANGLE = "movingAngle";
    public static final String HAVECHILDREN = "haveChildren";
    public static final String TURNINGAXIS = "turningAxis";

    /**
     * States of the track reader in parse(InputStream); each state fixes how many bytes the next
     * read asks for.
     */
    private static final int TRACK_MAIN = 1;
    private static final int TRACK_TYPE = 2;
    private static final int TRACK_LENGTH = 3;
    private static final int TRACK_LENGTH_VALUE = 4;
    private static final int TRACK_VALUE = 5;

    /**
     * States of the element reader in constructSegment, following the same tag, length, long
     * length, value order as the track states.
     */
    private static final int SEGMENT_TAG = 7;
    private static final int SEGMENT_LENGTH = 8;         // 标识segment中tag下第一个字节的值位数
    private static final int SEGMENT_LENGTH_VALUE = 9;
    private static final int SEGMENT_VALUE = 10;

    private OptionParserFactory mFactory;

    /**
     * Maps a tag code (the raw tag byte minus 0x20) to its name; one table serves track, segment
     * and option tags, and it is written only in the constructor.
     */
    private SparseArray<String> mTagMap;

    private String mRootPath;

    public TlvOrchestrationParser(OptionParserFactory factory) {
        // Supplies the per-track-type option parsers used when building leaf segments.
        mFactory = factory;

        mTagMap = new SparseArray<>();
        mTagMap.put(1, MAINTRACK);
        mTagMap.put(2, SEGMENT);

        mTagMap.put(3, LOOPS);
        mTagMap.put(4, DURATION);
        mTagMap.put(5, ISBLANK);
        mTagMap.put(6, URI);

        mTagMap.put(7, MOVINGSPEED);
        mTagMap.put(8, MOVINGDISTANCE);
        mTagMap.put(9, TURNINGSPEED);
        mTagMap.put(10, TURNINGANGLE);

        mTagMap.put(11, STREAMTYPE);
        mTagMap.put(12, SERVOID);
        mTagMap.put(13, ANGLE);
        mTagMap.put(14, ANGLEABSOLUTE);
        mTagMap.put(15, SPEED);
        mTagMap.put(16, DURATION_IN_OPTION);

        // Track types
        mTagMap.put(17, MOTION);
        mTagMap.put(18, LOCOMOTION);
        mTagMap.put(19, EMOTION);
        mTagMap.put(20, SERVO);
        mTagMap.put(21, AUDIO);

        mTagMap.put(22, MOVINGANGLE);
        mTagMap.put(23, HAVECHILDREN);
        mTagMap.put(24, TURNINGAXIS);

        mRootPath = Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    @Override
    public Promise<Orchestration, ParseException> parse(Uri uri) {
        // Both parts are needed because the file path is built from them; an empty one fails at
        // once on the caller's thread instead of through the promise.
        if (TextUtils.isEmpty(uri.getAuthority()) || TextUtils.isEmpty(uri.getPath())) {
            throw new IllegalArgumentException("Illegal uri=" + uri.toString());
        }

        final DeferredObject<Orchestration, ParseException> deferred = new DeferredObject<>();
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // For example, authority "data" and path "/show/intro" give
                    // "data/show/intro.orch"; scheme, query and fragment are ignored.
                    String orchestrationPath = uri.getAuthority() + uri.getPath() + ".orch";
                    deferred.resolve(constructOrchestration(orchestrationPath));
                } catch (ParseException e) {
                    deferred.reject(e);
                }
            }

        });
        // Returned before the worker finishes, so callers see the result only through the promise.
        return deferred.promise();
    }

    private Orchestration constructOrchestration(String path) throws ParseException {
        try {
            // The file stream is closed by the finally block in parse(InputStream), which closes
            // the buffered stream wrapping it.
            Orchestration orchestration = parse(new FileInputStream(new File(path)));
            return orchestration;
        } catch (FileNotFoundException e) {
            throw new ParseException(ParseException.CODE_NOT_FOUND, "file not found", e);
        }
    }


    /**
     * Runs a state machine over the whole stream: the header gives the main track index, then each
     * track is a tag byte, a length in short or long form, and that many value bytes gathered
     * across reads of at most 1024 bytes. The Orchestration is built only after the stream is
     * fully consumed.
     */
    private Orchestration parse(InputStream tlvInputStream) throws ParseException {
        Orchestration.Builder orchestrationBuilder = new Orchestration.Builder();
        LinkedList<Track> trackList = new LinkedList<>();
        int mainTrackIndex = 0;

        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        BufferedInputStream bufferedInputStream = null;
        try {
            bufferedInputStream = new BufferedInputStream(tlvInputStream);
            byte[] buf = new byte[1024];
            String trackTag = null;
            // readLength holds how many bytes the next read requests and, after the read, how many
            // it returned; every state sets it for the following step.
            int readLength = 5;             // 文件头5字节，最后一个字节为主轨道索引
            int trackLengthValue = 0;       // Track标识长度的值
            int trackState = TRACK_MAIN;

            // A read may return fewer bytes than requested; the counting states use the returned
            // count, and -1 ends the loop at end of stream.
            while (-1 != (readLength = bufferedInputStream.read(buf, 0, readLength))) {
                if (trackState == TRACK_MAIN) {
                    // Taken as a signed byte, so a header ending in 0xFF gives index -1; the other
                    // four header bytes are not checked.
                    mainTrackIndex = buf[readLength - 1];
                    readLength = 1;
                    trackState = TRACK_TYPE;
                } else if (trackState == TRACK_TYPE) {
                    // For example, byte 0x31 gives key 17, which is MOTION; a byte whose key is
                    // absent, such as 0x20, stops the parse.
                    trackTag = mTagMap.get(buf[0] - 0x20);
                    if (trackTag == null) {
                        throw new ParseException(ParseException.CODE_ILLEGAL_FORMAT, "tag error");
                    }

                    readLength = 1;
                    trackState = TRACK_LENGTH;
                } else if (trackState == TRACK_LENGTH) {        // 第一个字节 判断长度为短格式还是长格式
                    byte trackLength = buf[readLength - 1];
                    byte[] bitTrackLength = getBitValue(trackLength);
                    // getBitValue puts the most significant bit at index 0. When that bit is set,
                    // the low seven bits count the length bytes that follow: 0x82 gives 2, so the
                    // next read takes two bytes. Counts outside 1 to 4 are rejected because
                    // getBytesValue combines at most four bytes.
                    if (bitTrackLength[0] == 1) {
                        readLength = getBytesValue(buf, 1) - 128;   // 表示长度值long，值有多个字节
                        if (readLength < 1 || readLength > 4) {
                            throw new ParseException(ParseException.CODE_ILLEGAL_FORMAT, "length error");
                        }
                        trackState = TRACK_LENGTH_VALUE;
                    } else if (bitTrackLength[0] == 0) {
                        // Short form: the byte itself is the length, 0 to 127.
                        trackLengthValue = trackLength;
                        readLength = trackLengthValue;
                        trackState = TRACK_VALUE;
                    }
                } else if (trackState == TRACK_LENGTH_VALUE) {        // 字节值, 获取长度值
                    // Big-endian and unsigned, so bytes 0x01 0x2C give 300; a four-byte length
                    // with its top bit set turns negative and is rejected.
                    trackLengthValue = getBytesValue(buf, readLength);
                    if (trackLengthValue < 0) {
                        throw new ParseException(ParseException.CODE_ILLEGAL_FORMAT, "length error");
                    }
                    // Reads are capped at the 1024-byte buffer, and the rest is fetched in later
                    // TRACK_VALUE passes.
                    if (trackLengthValue > 1024) {
                        readLength = 1024;
                    } else {
                        readLength = trackLengthValue;
                    }

                    trackState = TRACK_VALUE;
                } else if (trackState == TRACK_VALUE) {        // 存储字节值

                    // Writes only the bytes this read returned, so short reads still accumulate
                    // correctly.
                    byteArrayOutputStream.write(buf, 0, readLength);
                    // trackLengthValue counts the bytes still owed. For example, length 2500 reads
                    // 1024, then 1024 (452 left), then 452, and only then builds the track.
                    if (readLength < trackLengthValue) {                   // Track读完了么
                        trackLengthValue -= readLength;
                        if (trackLengthValue > 1024) {
                            readLength = 1024;
                        } else {
                            readLength = trackLengthValue;
                        }
                        trackState = TRACK_VALUE;
                    } else {
                        trackState = TRACK_TYPE;                          // 下一个Track
                        readLength = 1;

                        // The track value is handed over whole, and the buffer is then reset so
                        // the next track starts empty.
                        trackList.add(constructTrack(byteArrayOutputStream.toByteArray(), trackTag));
                        byteArrayOutputStream.reset();
                    }
                }
            }
            // Only a stop between tracks is valid. A header alone ends here and yields no tracks,
            // while an empty file stays in TRACK_MAIN and fails.
            if (trackState != TRACK_TYPE) {
                throw new ParseException(ParseException.CODE_ILLEGAL_FORMAT, "length error");
            }
        } catch (IOException e) {
            // Read failures are reported as format errors, not as not-found.
            throw new ParseException(ParseException.CODE_ILLEGAL_FORMAT, e);
        } finally {
            try {
                if (bufferedInputStream != null) {
                    bufferedInputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        orchestrationBuilder.addTrackList(trackList);
        orchestrationBuilder.setMainTrackIndex(mainTrackIndex);

        return orchestrationBuilder.build();
    }

    /**
     * Expects the track value to begin with the root segment's tag byte and length field. Byte 1
     * decides whether long-form length bytes follow, and everything after them is passed to
     * constructSegment; the root tag byte is not looked up. For example, 0x22 0x82 0x01 0x00 gives
     * index 4, so segment data starts at byte 4.
     */
    private Track constructTrack(byte[] byteArray, String type) throws ParseException {
        if (byteArray.length < 2) {
            throw new ParseException(ParseException.CODE_ILLEGAL_FORMAT, "length error");
        }
        byte[] first = getBitValue(byteArray[1]);

        // tempByte starts at byte 1, so getBytesValue below reads the length byte itself.
        byte[] tempByte = getByteData(byteArray, 1);

        int index = 2;
        if (first[0] == 1) {
            int i = getBytesValue(tempByte, 1) - 128;
            index += i;
        }
        if (index > byteArray.length) {
            throw new ParseException(ParseException.CODE_ILLEGAL_FORMAT, "length error");
        }

        Segment segment = constructSegment(getByteData(byteArray, index), type);
        Track track = new Track.Builder(type, segment).build();
        return track;
    }


    /**
     * Decodes one segment body: a five-byte header whose last byte marks a group, then
     * tag-length-value elements read in chunks of at most 128 bytes. A group gathers child
     * segments recursively plus loops, blank flag and duration. A leaf gathers those plus option
     * data whose meaning depends on trackType. Any failure inside the loop, including a nested
     * ParseException, is rewrapped as CODE_ILLEGAL_FORMAT with the original as its cause.
     */
    private Segment constructSegment(byte[] byteArray, String trackType) throws ParseException {
        BufferedInputStream segmentInputStream = new BufferedInputStream(new ByteArrayInputStream(byteArray));
        Segment segment;

        SegmentGroup.Builder groupBuilder = new SegmentGroup.Builder();
        Segment.Builder builder = new Segment.Builder();

        String tagName = null;
        int length = 0;
        // framLength is the size of the next read and, after each read, the count actually
        // returned.
        int framLength = 1;
        // Must run before the loop because it consumes the five header bytes, leaving the first
        // element tag as the next byte.
        boolean haveChildren = haveChildren(segmentInputStream);

        int tagStatus = SEGMENT_TAG;       // 标识下一字节的作用类型
        boolean isBlank = false;

        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        byte[] buf = new byte[128];
        Object option = null;
        HashMap<String, Object> optionMap = null;
        try {
            while (-1 != (framLength = segmentInputStream.read(buf, 0, framLength))) {
                if (tagStatus == SEGMENT_TAG) {
                    byte tagByte = buf[0];
                    tagName = mTagMap.get(tagByte - 0x20);
                    if (tagName == null) {
                        throw new ParseException(ParseException.CODE_ILLEGAL_FORMAT, "tag error");
                    }

                    framLength = 1;
                    tagStatus = SEGMENT_LENGTH;
                } else if (tagStatus == SEGMENT_LENGTH) {
                    byte[] first_bit = getBitValue(buf[0]);
                    if (first_bit[0] == 1) {
                        framLength = getBytesValue(buf, 1) - 128;
                        if (framLength < 1 || framLength > 4) {
                            throw new ParseException(ParseException.CODE_ILLEGAL_FORMAT, "length error");
                        }
                        tagStatus = SEGMENT_LENGTH_VALUE;
                    } else {
                        // With the high bit clear the length is 0 to 127, so it fits one read of
                        // the 128-byte buffer.
                        length = buf[0];
                        framLength = length;
                        tagStatus = SEGMENT_VALUE;
                    }
                } else if (tagStatus == SEGMENT_LENGTH_VALUE) {
                    length = getBytesValue(buf, framLength);
                    if (length < 0) {
                        throw new ParseException(ParseException.CODE_ILLEGAL_FORMAT, "length error");
                    }
                    // Capped to the buffer size; longer values are gathered over several
                    // SEGMENT_VALUE passes.
                    if (length > 128) {
                        framLength = 128;
                    } else {
                        framLength = length;
                    }
                    tagStatus = SEGMENT_VALUE;
                } else if (tagStatus == SEGMENT_VALUE) {        // 存储字节值
                    byteArrayOutputStream.write(buf, 0, framLength);
                    // length counts the bytes still owed, and framLength stays 128 while at least
                    // 128 remain. For example, length 300 reads 128, 128, then 44.
                    if (length > framLength) {
                        length -= framLength;
                        if (length < 128) {
                            framLength = length;
                        }
                        tagStatus = SEGMENT_VALUE;
                    } else {
                        tagStatus = SEGMENT_TAG;
                        framLength = 1;
                        byte[] array = byteArrayOutputStream.toByteArray();
                        byteArrayOutputStream.reset();
                        // Scalar values skip the first two bytes of the element value before
                        // decoding. A child segment instead receives the whole value, whose first
                        // five bytes are its own header. A value shorter than two bytes makes
                        // getByteData throw, and that ends as a ParseException.
                        byte[] byteData = getByteData(array, 2);
                        if (haveChildren) {
                            if (SEGMENT.equals(tagName)) {
                                groupBuilder.addChild(constructSegment(array, trackType));
                            } else if (LOOPS.equals(tagName)) {
                                // Loops is a single unsigned byte, 0 to 255.
                                groupBuilder.setLoops(byteData[0] & 0xFF);
                            } else if (ISBLANK.equals(tagName)) {
                                isBlank = byteData[0] == 1;
                                groupBuilder.setBlank(isBlank);
                            } else if (DURATION.equals(tagName)) {
                                // Duration is four bytes big-endian, so 00 00 03 E8 gives 1000.
                                groupBuilder.setDuration(getBytesValue(byteData, 4));
                            }
                            // Group segments never carry an option, and any other tag inside a
                            // group is ignored.
                            continue;
                        }

                        if (LOOPS.equals(tagName)) {
                            builder.setLoops(byteData[0] & 0xFF);
                        } else if (ISBLANK.equals(tagName)) {
                            isBlank = byteData[0] == 1;
                            builder.setBlank(isBlank);
                        } else if (DURATION.equals(tagName)) {
                            builder.setDuration(getBytesValue(byteData, 4));
                        }

                        // isBlank reflects only the elements read so far, so option elements
                        // placed before the ISBLANK element are still decoded.
                        if (!isBlank) {
                            if (MOTION.equals(trackType) || AUDIO.equals(trackType) || EMOTION.equals(trackType)) {
                                if (URI.equals(tagName)) {
                                    // The option comes from the factory's parser for this track
                                    // type, fed the URI decoded from the UTF-8 value bytes; a
                                    // later URI element replaces an earlier option.
                                    option = mFactory.createOptionParser(trackType).parse(generateUri(byteData)).get();
                                }
                            } else if (LOCOMOTION.equals(trackType)) {
                                // The map is created on the first non-blank element of a
                                // LOCOMOTION or SERVO segment, whatever its tag. Such a segment
                                // therefore reaches the map parser below even when it holds no
                                // option tags.
                                if (optionMap == null) {
                                    optionMap = new HashMap<>();
                                }

                                if (MOVINGSPEED.equals(tagName)) {
                                    // Float values are the IEEE 754 bits of four big-endian bytes;
                                    // see getBytesToFloat.
                                    optionMap.put(MOVINGSPEED, getBytesToFloat(byteData, 4));
                                } else if (MOVINGANGLE.equals(tagName)) {
                                    optionMap.put(MOVINGANGLE, getBytesToFloat(byteData, 4));
                                } else if (MOVINGDISTANCE.equals(tagName)) {
                                    optionMap.put(MOVINGDISTANCE, getBytesToFloat(byteData, 4));
                                } else if (TURNINGSPEED.equals(tagName)) {
                                    optionMap.put(TURNINGSPEED, getBytesToFloat(byteData, 4));
                                } else if (TURNINGANGLE.equals(tagName)) {
                                    optionMap.put(TURNINGANGLE, getBytesToFloat(byteData, 4));
                                } else if (DURATION_IN_OPTION.equals(tagName)) {
                                    optionMap.put(DURATION_IN_OPTION, getBytesValue(byteData, 4));
                                } else if (TURNINGAXIS.equals(tagName)) {
                                    // Stored as the raw signed byte without conversion.
                                    optionMap.put(TURNINGAXIS, byteData[0]);
                                }
                            } else if (SERVO.equals(trackType)) {
                                if (optionMap == null) {
                                    optionMap = new HashMap<>();
                                }
                                if (SERVOID.equals(tagName)) {
                                    // The servo id is the whole remaining value read as UTF-8
                                    // text.
                                    String servoId = new String(byteData, Charset.forName("utf-8"));
                                    optionMap.put(SERVOID, servoId);
                                } else if (ANGLE.equals(tagName)) {
                                    optionMap.put(ANGLE, getBytesToFloat(byteData, 4));
                                } else if (ANGLEABSOLUTE.equals(tagName)) {
                                    optionMap.put(ANGLEABSOLUTE, byteData[0] == 1);
                                } else if (SPEED.equals(tagName)) {
                                    optionMap.put(SPEED, getBytesToFloat(byteData, 4));
                                } else if (DURATION_IN_OPTION.equals(tagName)) {
                                    optionMap.put(DURATION_IN_OPTION, getBytesValue(byteData, 4));
                                }
                            }
                        }
                    }
                }
            }
        } catch (Throwable throwable) {
            throw new ParseException(ParseException.CODE_ILLEGAL_FORMAT, "tag error", throwable);
        } finally {
            try {
                segmentInputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        if (haveChildren) {
            segment = groupBuilder.build();
        } else {
            // A URI-based option takes precedence, and the map is parsed only when no URI option
            // was set. With neither, the segment is built with a null option.
            if (option == null && optionMap != null) {
                try {
                    option = mFactory.createOptionParser(trackType).parse(optionMap).get();
                } catch (Throwable throwable) {
                    throw new ParseException(ParseException.CODE_ILLEGAL_FORMAT, "tag error", throwable);
                }
            }
            builder.setOption(option);
            segment = builder.build();
        }
        return segment;
    }

    // 读取片段头，判断是否为片段组
    private boolean haveChildren(InputStream inputStream) throws ParseException {
        // Reads up to five bytes once; if fewer are available the missing bytes stay zero, so the
        // segment counts as a leaf.
        byte[] tempByte = new byte[5];
        try {
            inputStream.read(tempByte, 0, 5);
        } catch (IOException e) {
            throw new ParseException(ParseException.CODE_ILLEGAL_FORMAT, "segment haveChildren error", e);
        }

        return tempByte[4] == 1;
    }

    private Uri generateUri(byte[] uriByte) {
        String uriStr = new String(uriByte, Charset.forName("utf-8"));
        Uri uri = Uri.parse(uriStr);
        return uri;
    }

    /**
     * Copies the tail starting at index i; an i greater than the length throws
     * NegativeArraySizeException.
     */
    private byte[] getByteData(byte[] byteData, int i) {
        byte[] otherByte = new byte[byteData.length - i];
        System.arraycopy(byteData, i, otherByte, 0, otherByte.length);

        return otherByte;
    }

    private byte[] getBitValue(byte b) {
        // Returns the eight bits most significant first, so 0x82 gives 1,0,0,0,0,0,1,0. The signed
        // shift pulls in sign bits, but each step keeps only bit 0 before shifting, so all eight
        // bits come out right.
        byte[] bytes = new byte[8];
        for (int i = 7; i >= 0; i--) {
            bytes[i] = (byte) (b & 1);
            b = (byte) (b >> 1);
        }

        return bytes;
    }

    // 将byte字节组合成int型值
    private int getBytesValue(byte[] bytes, int length) {
        // Combines the first length bytes big-endian as unsigned values; a length outside 1 to 4
        // yields 0. For example, 0x01 0x02 with length 2 gives 258.
        int data = 0;
        if (length == 1) {
            data = bytes[0] & 0xFF;
        } else if (length == 2) {
            data = (bytes[0] & 0xFF) << 8 | bytes[1] & 0xFF;
        } else if (length == 3) {
            data = (bytes[0] & 0xFF) << 16
                    | (bytes[1] & 0xFF) << 8
                    | bytes[2] & 0xFF;
        } else if (length == 4) {
            data = (bytes[0] & 0xFF) << 24
                    | (bytes[1] & 0xFF) << 16
                    | (bytes[2] & 0xFF) << 8
                    | bytes[3] & 0xFF;
        }

        return data;
    }

    // 将byte字节组合成Float型值
    private float getBytesToFloat(byte[] bytes, int length) {
        // Reinterprets the combined int as IEEE 754 bits, so 3F 80 00 00 gives 1.0f.
        int i = getBytesValue(bytes, length);
        return Float.intBitsToFloat(i);
    }
}
