/*
 * Reads a binary .orch TLV file from external storage into an Orchestration of tracks, each
 * holding one Segment tree. parse(Uri) checks the URI on the caller's thread. On a shared
 * background pool it then builds a file path under the root, confirms the path stays inside that
 * root, and streams the file through a state machine that cuts it into track values.
 * constructTrack unwraps each track value and hands it to constructSegment, which reads the
 * segment's children flag and then its own TLV entries, recursing for child segments. Leaf
 * segments turn their entries into an option through the OptionParserFactory, and failures during
 * the file work reach the returned promise as a ParseException.
 */
package com.calrorex.orchestration;

import android.net.Uri;
import android.os.Environment;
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

/**.orch 文件格式，采用 TLV 方式，T 长度1byte（减去 0x20 后为下表中的类型），
 *  L 首个 byte 最高位为0时即为 Value 的长度；最高位为1时，该 byte 减去128为其后描述 Value 长度的 byte 数
 *
 *  文件最开始的5个 byte 中最后一位是 tracklist 的主轨道位置，接下来按顺序是每个 track 的组合（T,L,V）持续到文件末尾
 *
 *  构成一个 Track 的 Value 是一个 Segment
 *
 *  构成一个 Segment 的 Value 开始的5个 byte 中最后一位表示该 Segment 是否有子节点，其后是（T,L,V）持续到末尾
 *
 * TLV 训练文件 Track 类型
 * M(mainTrack)—- 1
 * S（segment）—- 2
 * L(loops)—- 3
 * D(duration)—- 4
 * isB（isBlank）—- 5
 * U（uri）—- 6
 * moS（movingSpeed）—- 7
 * moD（movingDistance）—- 8
 * tuS（turningSpeed）—- 9
 * tuA（turningAngle）—- 10
 * sT（streamType）—- 11
 * sI（servoId）—- 12
 * a（angle）—- 13
 * aA（angleAbsolute）—- 14
 * s（speed）—- 15
 * dO（durationInOption）—- 16
 * motion—- 17
 * loco（locomotion）—- 18
 * emo（emotion）—- 19
 * serv（servo）—- 20
 * audio—- 21
 * moA（movingAngle）—- 22
 * hC（haveChildren）-—23
 * tA（turningAxis）—- 24
 *
 **/
public class VisbotTlvOrchParser implements OrchestrationParser {
    /**
     * Static, so every parser instance shares one cached pool; each parse(Uri) call runs its file
     * work there and returns to the caller without waiting for it.
     */
    private static final Executor mExecutor = Executors.newCachedThreadPool();
    /**
     * States of the file-level machine in parse(InputStream): each names what the next bytes read
     * mean, and every branch sets both the next state and how many bytes to read next.
     */
    private static final int TRACK_MAIN = 1;
    private static final int TRACK_TYPE = 2;
    private static final int TRACK_LENGTH = 3;
    private static final int TRACK_LENGTH_VALUE = 4;
    private static final int TRACK_VALUE = 5;
    /**
     * States of the same kind for the entries inside one segment, used by constructSegment.
     */
    private static final int SEGMENT_TAG = 7;
    private static final int SEGMENT_LENGTH = 8;
    private static final int SEGMENT_LENGTH_VALUE = 9;
    private static final int SEGMENT_VALUE = 10;


    /**
     * Tag names that both parse loops compare against; the same strings are the keys put into the
     * option parameter maps.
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
     * Directory the .orch paths are built under. The constructor sets it to external storage and
     * parse(Uri, String) replaces it, so a later parse(Uri) on the same instance keeps using the
     * last root given.
     */
    private String mRootPath;
    private OptionParserFactory mFactory;

    /**
     * Maps a tag byte minus 0x20 to its name; for example the byte 0x22 gives 2 and so segment.
     * Any number not put here makes both parse loops fail with tag error.
     */
    private SparseArray<String> mTagMap;

    public VisbotTlvOrchParser(OptionParserFactory factory) {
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
    public Promise<Orchestration, ParseException> parse(final Uri uri) {
        // All three parts must be present because each becomes part of the file path; a bad URI
        // throws on the caller's thread instead of rejecting the promise.
        if (uri.getScheme() == null || uri.getScheme().isEmpty()
                || uri.getAuthority() == null || uri.getAuthority().isEmpty()
                || uri.getPath() == null || uri.getPath().isEmpty()) {
            throw new IllegalArgumentException("Illegal uri" + uri.toString());
        }

        final DeferredObject<Orchestration, ParseException> deferred = new DeferredObject<>();
        // Copies the root into a local before the task is queued, so a later change through
        // parse(Uri, String) cannot alter the path of a task already waiting to run.
        final String rootPath = mRootPath;
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    String path = rootPath + "/" + uri.getScheme() + "/" + uri.getAuthority()
                        + uri.getPath() + ".orch";
                    // Runs before the file is opened, so a path that leaves the root is rejected
                    // as not found and never read.
                    checkInsideRoot(rootPath, path);
                    deferred.resolve(constructOrchestration(path));
                } catch (ParseException e) {
                    deferred.reject(e);
                } catch (RuntimeException e) {
                    deferred.reject(new ParseException(ParseException.CODE_ILLEGAL_FORMAT, e));
                }
            }
        });

        return deferred.promise();
    }

    /**
     * Replaces the stored root for this call and for every later call on this instance, then
     * delegates to parse(Uri).
     */
    public Promise<Orchestration, ParseException> parse(final Uri uri, String rootPath) {
        mRootPath = rootPath;
        return parse(uri);
    }

    /**
     * Both paths are made canonical, which resolves dot-dot parts and links, and the target must
     * then start with the root plus a separator. The added separator stops a sibling such as
     * /root2 from passing as inside /root.
     */
    private static void checkInsideRoot(String rootPath, String path) throws ParseException {
        try {
            String base = new File(rootPath + "/").getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            if (!base.endsWith(File.separator)) {
                base += File.separator;
            }
            if (!target.startsWith(base)) {
                throw new ParseException(ParseException.CODE_NOT_FOUND, "illegal path");
            }
        } catch (IOException e) {
            throw new ParseException(ParseException.CODE_NOT_FOUND, "illegal path", e);
        }
    }

    private Orchestration constructOrchestration(String path)
        throws ParseException {
        Orchestration orchestration;
        try {
            // A missing file is reported as not found; errors while reading later are reported by
            // parse as illegal format.
            orchestration = parse(new FileInputStream(new File(path)));
        } catch (FileNotFoundException e) {
            throw new ParseException(ParseException.CODE_NOT_FOUND, "file not found", e);
        }
        return orchestration;
    }

    /**
     * Walks the file one state at a time. It reads only as many bytes as the current state needs
     * into a fixed 1024-byte buffer, and it collects each track value in byteArrayOutputStream
     * before turning it into a Track.
     */
    private Orchestration parse(InputStream tlvInputStream)
        throws ParseException {
        Orchestration.Builder builder = new Orchestration.Builder();
        LinkedList<Track> trackList = new LinkedList<>();
        int state = TRACK_MAIN;
        int length = 0;
        String tagType = null;
        Track track;
        int mainTrack = 0;
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        BufferedInputStream bufferedInputStream = null;
        try {
            bufferedInputStream = new BufferedInputStream(tlvInputStream);
            byte[] data = new byte[1024];
            // 文件头共5个 byte，最后一位是主轨道位置
            int readLength = 5;
            // read may return fewer bytes than asked for; every branch uses the returned count
            // held in readLength, and -1 at the end of the stream ends the loop.
            while (-1 != (readLength = bufferedInputStream.read(data, 0, readLength))) {
                if (state == TRACK_MAIN) {
                    // Takes the last byte actually read, not always the fifth, as the main track
                    // index.
                    mainTrack = (data[readLength - 1]);
                    state = TRACK_TYPE;
                    readLength = 1;
                } else if (state == TRACK_TYPE) {
                    byte tlvTagKey = data[0];
                    // Subtracting 0x20 turns the tag byte into a key of mTagMap.
                    tagType = mTagMap.get(tlvTagKey - 0x20);
                    if (tagType == null) throw new ParseException(ParseException.CODE_ILLEGAL_FORMAT, "tag error");
                    state = TRACK_LENGTH;
                    readLength = 1;
                } else if (state == TRACK_LENGTH) {
                   byte dataLength = data[readLength -1];
                    byte[] lengthBits = getBitValue(dataLength);
                    // getBitValue puts the most significant bit at index 0, and that bit selects
                    // between the short and long length forms.
                    if (lengthBits[0] == 1) {
                        state = TRACK_LENGTH_VALUE;
                        // Long form: the byte minus 128 is the count of length bytes that follow;
                        // for 0x82, 130 minus 128 gives 2, so the next read fetches two bytes.
                        readLength = getBytesValue(data,1) -128;
                    }else if (lengthBits[0] == 0){
                        // Short form: the top bit is clear, so the byte itself, 0 to 127, is the
                        // value length.
                        length = dataLength;
                        readLength = length;
                        state = TRACK_VALUE;
                    }
                } else if (state ==TRACK_LENGTH_VALUE) {
                    // The length bytes are read big-endian, so 0x01 0x2C gives 300; the value is
                    // then fetched in chunks of at most the buffer size.
                    length = getBytesValue(data,readLength);
                    state = TRACK_VALUE;
                    readLength = length > 1024?1024:length;
                } else if (state == TRACK_VALUE) {
                    // Appends each chunk; a read shorter than asked only leaves more length to
                    // fetch. For a length of 3000 with full reads, the chunks are 1024, 1024 and
                    // 952 bytes.
                    byteArrayOutputStream.write(data,0,readLength);
                    if (readLength <length){
                        length = length - readLength;
                        readLength = length > 1024 ? 1024 : length;
                        state = TRACK_VALUE;
                    }else {
                        // The whole value has arrived, so it becomes a Track and the buffer is
                        // reset for the next one, and the machine goes back to reading a tag.
                        state = TRACK_TYPE;
                        readLength = 1;
                        track = constructTrack(byteArrayOutputStream.toByteArray(),tagType);
                        trackList.add(track);
                        byteArrayOutputStream.reset();
                    }
                }
            }
            // Ending in any other state means the last track was cut short; a file holding only
            // the header ends here with an empty track list.
            if (state != TRACK_TYPE) throw new ParseException(ParseException.CODE_ILLEGAL_FORMAT, "length error");

        } catch (IOException e) {
            throw new ParseException(ParseException.CODE_ILLEGAL_FORMAT,e);
        }finally {
            // Closing the buffered stream also closes the file stream under it; a failure to close
            // is only printed.
            try {
                if (bufferedInputStream != null) {
                    bufferedInputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        builder.addTrackList(trackList);
        builder.setMainTrackIndex(mainTrack);
        return builder.build();
    }


    /**
     * Strips the wrapper from a track value. The first byte is skipped, then the length header
     * after it, in short or long form, is skipped without its value being used, and the remaining
     * bytes are one segment.
     */
    private Track constructTrack(byte[] trackValues,String trackType) throws ParseException{
        byte[] data = getByteData(trackValues,1);
        byte[] lengthBits = getBitValue(data[0]);

        int lengthByteCount = 0;
        if (lengthBits[0] == 1) {
            // For a long-form header, one header byte plus the count of length bytes are dropped;
            // 0x82 drops three bytes.
            lengthByteCount = getBytesValue(data,1) -128;
            data = getByteData(data,1+lengthByteCount);
        }else {
            data = getByteData(data,1);
        }
        Segment segmentModel = constructSegment(data,trackType);
        return new Track.Builder<>(trackType,segmentModel).build();
    }

    /**
     * Reads a 5-byte header through haveChildren, then the segment's own TLV entries using a
     * 128-byte buffer. A segment with children gathers child segments and group settings. A leaf
     * gathers loops, blank and duration, plus either a URI option or a parameter map chosen by
     * track type.
     */
    private Segment constructSegment(byte[] segmentData,String trackType) throws ParseException{
        BufferedInputStream segmentInputStream = new BufferedInputStream(new ByteArrayInputStream(segmentData));
        ByteArrayOutputStream segmentArrayOutput = new ByteArrayOutputStream();
        HashMap<String,Object> paramsMap =  null;
        Object option = null;
        SegmentGroup.Builder segmentGroupBuilder = new SegmentGroup.Builder<>();
        Segment.Builder segmentBuilder = new Segment.Builder<>();
        // Must run before the loop: it consumes the 5 header bytes so the loop starts at the first
        // tag.
        boolean haveChild = haveChildren(segmentInputStream);
        boolean isBlank = false;
        int state = SEGMENT_TAG;
        int valueLength = 0;
        String tag = null;
        try {
            byte[] data = new byte[128];
            int readLength = 1;
            while (-1 != (readLength = segmentInputStream.read(data, 0, readLength))) {
                if (state == SEGMENT_TAG) {
                    byte tlvTagKey = data[0];
                    tag = mTagMap.get(tlvTagKey - 0x20);
                    if (tag == null) throw new ParseException(ParseException.CODE_ILLEGAL_FORMAT, "tag error");
                    state = SEGMENT_LENGTH;
                    readLength = 1;
                } else if (state == SEGMENT_LENGTH) {
                    byte[] lengthBits= getBitValue(data[0]);
                    if (lengthBits[0] == 1) {
                        state = SEGMENT_LENGTH_VALUE;
                        // Same long-form rule as at file level; the length bytes themselves are
                        // read next.
                        readLength = getBytesValue(data,1) -128;

                    }else {
                        valueLength = data[0];
                        state = SEGMENT_VALUE;
                        readLength = valueLength;
                    }

                } else if (state ==SEGMENT_LENGTH_VALUE) {
                    valueLength = getBytesValue(data,readLength);
                    state = SEGMENT_VALUE;
                    // Values longer than 128 bytes are fetched in several reads.
                    readLength = valueLength > 128?128:valueLength;
                } else if (state == SEGMENT_VALUE) {
                    // The entry ends once the remaining length is no more than this read.
                    // Otherwise the remaining length is lowered and reading continues.
                    segmentArrayOutput.write(data,0,readLength);
                    if (valueLength <= readLength){
                        state = SEGMENT_TAG;
                        readLength = 1;
                        byte[] segmentValueData = segmentArrayOutput.toByteArray();
                        segmentArrayOutput.reset();
                        // Every entry value loses its first two bytes before decoding. A child
                        // segment instead gets the full value, and its first five bytes are read
                        // as that child's header.
                        byte[] tagValues = getByteData(segmentValueData,2);
                        if (haveChild) {
                            if (SEGMENT.equals(tag)) {
                                // Recurses, so children are built depth first and kept in file
                                // order.
                                segmentGroupBuilder.addChild(constructSegment(segmentValueData,trackType));
                            } else if (LOOPS.equals(tag)) {
                                // Loops is one unsigned byte, 0 to 255.
                                segmentGroupBuilder.setLoops(tagValues[0] & 0xFF);
                            } else if (ISBLANK.equals(tag)) {
                                // Only the exact value 1 counts as blank.
                                isBlank = tagValues[0]==1;
                                segmentGroupBuilder.setBlank(isBlank);
                            } else if (DURATION.equals(tag)) {
                                // Duration is a four-byte big-endian integer.
                                segmentGroupBuilder.setDuration(getBytesValue(tagValues,4));
                            }
                        } else {
                            if (LOOPS.equals(tag)) {
                                segmentBuilder.setLoops(tagValues[0] & 0xFF);
                            } else if (ISBLANK.equals(tag)) {
                                isBlank =  tagValues[0]==1;
                                segmentBuilder.setBlank(isBlank);
                            } else if (DURATION.equals(tag)) {
                                segmentBuilder.setDuration(getBytesValue(tagValues,4));
                            }
                            // Once a blank entry is seen, later option and parameter entries of
                            // this segment are skipped, so entry order matters.
                            if (!isBlank){
                                if (MOTION.equals(trackType) || AUDIO.equals(trackType) || EMOTION.equals(trackType)){
                                    if (URI.equals(tag)) {
                                        // The option parser is chosen by track type and its result
                                        // is taken with get; any failure is caught below and
                                        // rewrapped.
                                        option = mFactory.createOptionParser(trackType).parse(generateUri(tagValues)).get();
                                    }
                                }else if (LOCOMOTION.equals(trackType)){
                                    // Created on the first non-blank entry of a locomotion leaf;
                                    // while it stays null, the factory is not called at the end.
                                    if (paramsMap == null) {
                                        paramsMap = new HashMap<>();
                                    }
                                    if (MOVINGSPEED.equals(tag)){
                                        // Floats are four bytes holding IEEE 754 bits, decoded by
                                        // getBytesToFloat.
                                        paramsMap.put(MOVINGSPEED,getBytesToFloat(tagValues,4));
                                    }else if (MOVINGANGLE.equals(tag)){
                                        paramsMap.put(MOVINGANGLE,getBytesToFloat(tagValues,4));
                                    }else if (MOVINGDISTANCE.equals(tag)){
                                        paramsMap.put(MOVINGDISTANCE,getBytesToFloat(tagValues,4));
                                    }else if (TURNINGSPEED.equals(tag)) {
                                        paramsMap.put(TURNINGSPEED,getBytesToFloat(tagValues,4));
                                    }else if (TURNINGANGLE.equals(tag)) {
                                        paramsMap.put(TURNINGANGLE,getBytesToFloat(tagValues,4));
                                    }else if (DURATION_IN_OPTION.equals(tag)) {
                                        paramsMap.put(DURATION_IN_OPTION,getBytesValue(tagValues,4));
                                    }else if (TURNINGAXIS.equals(tag)){
                                        // The axis is kept as the raw signed byte.
                                        paramsMap.put(TURNINGAXIS,tagValues[0]);
                                    }
                                }else if (SERVO.equals(trackType)){
                                    if (paramsMap == null) {
                                        paramsMap = new HashMap<>();
                                    }
                                    if (SERVOID.equals(tag)){
                                        // The servo id is the rest of the value read as UTF-8
                                        // text.
                                        String servoId = new String(tagValues, Charset.forName("utf-8"));
                                        paramsMap.put(SERVOID,servoId);
                                    }else if (ANGLE.equals(tag)){
                                        paramsMap.put(ANGLE,getBytesToFloat(tagValues,4));
                                    }else if (ANGLEABSOLUTE.equals(tag)){
                                        paramsMap.put(ANGLEABSOLUTE,tagValues[0]==1);
                                    }else if (SPEED.equals(tag)) {
                                        paramsMap.put(SPEED,getBytesToFloat(tagValues,4));
                                    }else if (DURATION_IN_OPTION.equals(tag)) {
                                        paramsMap.put(DURATION_IN_OPTION,getBytesValue(tagValues,4));

                                    }
                                }
                            }
                        }

                    }else {
                        valueLength = valueLength -readLength;
                        if (valueLength < 128) {
                            readLength = valueLength;
                        }
                        state = SEGMENT_VALUE;
                    }

                }
            }

        }catch (Throwable ex){
            throw new ParseException(ParseException.CODE_ILLEGAL_FORMAT,"tag error",ex);
        } finally {
            try{
                segmentInputStream.close();
            }catch (IOException e){
                e.printStackTrace();
            }
        }

        Segment segmentModel ;
        if (haveChild) {
            segmentModel = segmentGroupBuilder.build();
        }else {
           // A leaf with a URI option keeps it; otherwise any collected parameters are handed to
           // the parser for the track type, and a leaf with neither gets a null option.
           if (option == null && paramsMap != null) {
                try {
                    option = mFactory.createOptionParser(trackType).parse(paramsMap).get();
                }catch (Throwable t) {
                    throw new ParseException(ParseException.CODE_ILLEGAL_FORMAT, "tag error", t);
                }
            }
            segmentBuilder.setOption(option);
            segmentModel = segmentBuilder.build();
        }

        return segmentModel;

    }

    /**
     * Reads the 5-byte segment header and reports children only when its last byte is exactly 1. A
     * short read leaves the missing bytes at zero, which counts as no children.
     */
    private boolean haveChildren(InputStream inputStream) throws ParseException {
        byte[] bData = new byte[5];
        try {
            inputStream.read(bData,0,5);
        } catch (IOException e) {
            throw new ParseException(ParseException.CODE_ILLEGAL_FORMAT,"segment haveChildren error",e);
        }
        return bData[4] == 1;
    }

    /**
     * Decodes the value bytes as UTF-8 text and parses them into a Uri for the option parser.
     */
    private Uri generateUri(byte[] uriData) {
        String str = new String(uriData, Charset.forName("utf-8"));
        return Uri.parse(str);
    }

    /**
     * Returns a copy of data from startIndex to the end. A startIndex beyond the length throws,
     * and the callers report that as an illegal format error.
     */
    private byte[] getByteData(byte[] data,int startIndex) {
        byte[] returnData = new byte[data.length-startIndex];
        System.arraycopy(data,startIndex,returnData,0,returnData.length);
        return returnData;
    }

    /**
     * Splits a byte into eight 0 or 1 values with the most significant bit at index 0, so 0x85
     * gives 1,0,0,0,0,1,0,1. The shift keeps the sign, but each round takes only the low bit, so
     * the result is the plain bit pattern.
     */
    private byte[] getBitValue(byte b) {
        byte[] data = new byte[8];

        for (int i = 7; i >= 0; i--) {
            data[i] = (byte)(b & 0x01);
            b >>= 1;
        }


        return data;
    }

    /**
     * Joins the first 1 to 4 bytes big-endian as unsigned values, and any other length, 0
     * included, gives 0. With 4 bytes, a set top bit yields a negative int.
     */
    private int getBytesValue(byte[] valueBuffer,int length) {
        int returnValue = 0;
        if (length == 1) {
            returnValue = valueBuffer[0] & 0xFF;
        }else if (length == 2) {
            returnValue = ((valueBuffer[0]&0xFF) << 8) | (valueBuffer[1]&0xFF);
        }else if (length == 3) {
            returnValue =  ((valueBuffer[0]&0xFF) << 16) | ((valueBuffer[1]&0xFF) << 8) | (valueBuffer[2]&0xFF);
        }else if (length == 4) {
            returnValue =  ((valueBuffer[0]&0xFF) << 24) | ((valueBuffer[1]&0xFF) << 16) | ((valueBuffer[2]&0xFF) << 8) | (valueBuffer[3]&0xFF);
        }
        return returnValue;
    }

    /**
     * Reinterprets the joined bits as a float; the bytes 0x3F 0x80 0x00 0x00 give 1.0.
     */
    private float getBytesToFloat(byte[] valueBuffer,int length) {
        int in = getBytesValue(valueBuffer,length);
        return Float.intBitsToFloat(in);
    }
}
