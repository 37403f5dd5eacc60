/*
 * Encodes an Orchestration into a binary tag-length-value file on a background thread and reports
 * the outcome through a promise. The generate method checks the Uri and queues a job on a shared
 * thread pool. Under a class-wide lock, the job makes the directory named by the Uri authority and
 * the file named by the path plus ".orch". Then writeTlvFile builds the whole encoding in memory:
 * one main-track record, then one record per track wrapping its recursively encoded segment tree.
 * Every record starts with a tag byte of 0x20 plus the tag number and a BER-style length. Scalar
 * and string fields then add a type code and a value-size byte before the value.
 */
package com.calrorex.orchestration;

import android.net.Uri;
import android.text.TextUtils;

import com.calrorex.async.DeferredObject;
import com.calrorex.async.Promise;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class TlvOrchestrationGenerator implements OrchestrationGenerator {

    /**
     * Shared by all instances, so each generate call runs on a pool thread and returns at once;
     * the class lock inside the job makes these jobs run one at a time.
     */
    private static final Executor sExecutor = Executors.newCachedThreadPool();

    /**
     * Tag numbers; each is written as the single byte 0x20 plus the number, so MAIN_TRACK becomes
     * 0x21 and SEGMENT 0x22.
     */
    private static final int MAIN_TRACK = 1;
    private static final int SEGMENT = 2;
    private static final int LOOPS = 3;
    private static final int DURATION = 4;
    private static final int ISBLANK = 5;
    private static final int URI = 6;
    private static final int MOVING_SPEED = 7;
    private static final int MOVING_DISTANCE = 8;
    private static final int TURNING_SPEED = 9;
    private static final int TURNING_ANGLE = 10;
    private static final int STREAM_TYPE = 11;
    private static final int SERVOID =12;
    private static final int ANGLE = 13;
    private static final int ANGLE_ABSOLUTE = 14;
    private static final int SPEED = 15;
    private static final int OPTION_DURATION = 16;
    private static final int MOTION = 17;
    private static final int LOCOMOTION = 18;
    private static final int EMOTION = 19;
    private static final int SERVO = 20;
    private static final int AUDIO = 21;


    private static final int MOVING_ANGLE = 22;
    private static final int HAVE_CHILDREN = 23;
    private static final int TURNING_AXIS =24;

    /**
     * Type codes written after a field's outer length, telling the reader how to decode the value
     * that follows.
     */
    private static final int BOOLEAN = 0x01;

    private static final int BYTE_UTINY = 0x03 ;
    private static final int UINTEGER =0x07;
    private static final int FLOAT =0x0A;
    private static final int STRING =0x0D;

    /**
     * Thresholds that writeLength uses to choose between the short form and the 0x81 to 0x84 long
     * forms.
     */
    private static final int BYTE_LIMIT =0x7F;
    private static final int UBYTE_LIMIT =0xFF;
    private static final int TWO_BYTE_LIMIT = 0xFFFF;
    private static final int THREE_BYTE_LIMIT = 0xFFFFFF;

    /**
     * Supplies, per track type, the converter that turns a leaf segment's raw option into a Uri or
     * a map of fields.
     */
    private OptionConverterFactory mFactory;
    public TlvOrchestrationGenerator(OptionConverterFactory factory){
        mFactory=factory;
    }


    /**
     * Returns at once with a promise. It resolves with null once the file is fully written, and
     * rejects with a GenerationException if the file cannot be created or encoding fails.
     */
    @Override

    public Promise<Void, GenerationException> generate(final Orchestration orchestration, final Uri uri) {
        // Checked on the caller's thread, so a bad Uri throws IllegalArgumentException straight
        // away instead of rejecting the promise.
        if (TextUtils.isEmpty(uri.getAuthority()) || TextUtils.isEmpty(uri.getPath())) {
            throw new IllegalArgumentException("Illegal uri=" + uri.toString());
        }

        final DeferredObject<Void, GenerationException> deferred = new DeferredObject<>();
        sExecutor.execute(new Runnable() {
            @Override
            public void run() {
                String dir = uri.getAuthority();
                // Locks on the class object, not the instance, so jobs from every generator are
                // serialized and two jobs for the same file cannot interleave.
                synchronized (TlvOrchestrationGenerator.class) {
                    File parent = new File(dir);
                    if (!parent.exists()) {
                        parent.mkdirs();
                    }

                    // 存放文件路径
                    File file = new File(parent, uri.getPath() + ".orch");
                    // The target is, for example, authority "orch" with path "/a/b" giving
                    // "orch/a/b.orch". The extra mkdirs covers folders inside the path, such as
                    // "orch/a". An existing file is left alone here and truncated when it is
                    // opened for writing.
                    if (!file.exists()) {
                        try {
                            file.getParentFile().mkdirs();
                            file.createNewFile();
                        } catch (IOException e) {
                            deferred.reject(new GenerationException(GenerationException.CODE_IO_ERROR, e));
                            return;
                        }
                    }

                    try {
                        writeTlvFile(orchestration, file);
                        deferred.resolve(null);
                    } catch (GenerationException e) {
                        deferred.reject(e);
                    } catch (RuntimeException e) {
                        deferred.reject(new GenerationException(GenerationException.CODE_IO_ERROR, e));
                    }
                }
            }
        });

        return deferred.promise();
    }

    /**
     * Encodes everything into memory first, so the file is opened only once the encoding has
     * succeeded. An encoding failure therefore leaves the file as it was, or empty if it was just
     * created.
     */
    private void  writeTlvFile(Orchestration orchestration,File file)throws GenerationException {
        List<Track> trackList = orchestration.getTrackList();
        ByteArrayOutputStream byteArrayOrchestrationValue = new ByteArrayOutputStream();
        // Always the first record. For example, main track index 2 gives the five bytes 21 03 03
        // 01 02.
        writeSingleByteTag(byteArrayOrchestrationValue, MAIN_TRACK, BYTE_UTINY, orchestration.getMainTrackIndex());
        for (Track track : trackList) {
            constructTrackByte(byteArrayOrchestrationValue, track);
        }
        // 写入文件
        try {
            // Opening without append truncates any earlier contents, so a regenerated file never
            // keeps bytes from an older, longer one.
            FileOutputStream out = new FileOutputStream(file);
            try {
                byteArrayOrchestrationValue.writeTo(out);
            } catch (IOException e) {
                throw new GenerationException(GenerationException.CODE_IO_ERROR, "Illegal orchestration format", e);
            } finally {
                // release the file handle; the data is already written unbuffered
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } catch (FileNotFoundException fnfe) {
            throw new GenerationException(GenerationException.CODE_IO_ERROR, "Illegal uri", fnfe);
        }

    }

    /**
     * Writes one track record: the track tag, then the length of the encoded root segment, then
     * those bytes. The segment is encoded first because its size must be known before the length
     * is written.
     */
    private void constructTrackByte(ByteArrayOutputStream byteArrayOrchestrationValue, Track track) throws GenerationException{
        String type = track.getType();
        Segment segment = track.getRootSegment();
        byte[] byteSegmentValue = getSegmentByte(segment, type);
        // An unrecognized type keeps tag 0, which is written as the byte 0x20.
        int tag = 0;
        if ("motion".equals(type)) {
            tag = MOTION;
        } else if ("audio".equals(type)) {
            tag = AUDIO;
        } else if ("emotion".equals(type)) {
            tag = EMOTION;
        } else if ("locomotion".equals(type)) {
            tag = LOCOMOTION;
        } else if ("servo".equals(type)) {
            tag = SERVO;
        }
        byteArrayOrchestrationValue.write(getTagByteValue(tag));
        writeLength(byteArrayOrchestrationValue, byteSegmentValue.length);
        try {
            byteArrayOrchestrationValue.write(byteSegmentValue);
        } catch (IOException e) {
            throw new GenerationException(GenerationException.CODE_IO_ERROR, "Illegal Orchestration ", e);
        }
    }

    /**
     * Recursively encodes a segment as a 0x22 record. The record holds the common parameters, then
     * either the child segment records (for a SegmentGroup) or the leaf's option fields. The same
     * track type is passed down so every child uses that type's option layout.
     */
    private byte[] getSegmentByte(Segment segment, String type) throws GenerationException{
        ByteArrayOutputStream byteArraySegmentValue = new ByteArrayOutputStream();
        boolean haveChildren = false;
        if (segment instanceof SegmentGroup) {
            haveChildren = true;
        }

        byteArraySegmentValue.write(getTagByteValue(SEGMENT));
        //loops,duration,blank，child
        //loops 、duration、child 写入 SegmentByteArray里
        ByteArrayOutputStream byteSegmentParam = getSegmentParamStream(segment, haveChildren);
        // Nothing is written after the ISBLANK flag for a blank segment, whether it is a group or
        // a leaf. Its body is the 23 bytes of parameters, so the whole record is 22 17 followed by
        // those bytes.
        if (segment.isBlank()) {
            writeSingleByteTag(byteSegmentParam, ISBLANK, BOOLEAN, 0x00000001);
            writeLength(byteArraySegmentValue, byteSegmentParam.size());
            try {
                byteArraySegmentValue.write(byteSegmentParam.toByteArray());
            } catch (IOException e) {
                throw new GenerationException(GenerationException.CODE_IO_ERROR, "Illegal Orchestration segment ", e);
            }

            return byteArraySegmentValue.toByteArray();

        } else {
            writeSingleByteTag(byteSegmentParam,ISBLANK, BOOLEAN,0x00000000);
        }

        // The parameter block is always 23 bytes here: HAVE_CHILDREN 5, LOOPS 5, DURATION 8 and
        // ISBLANK 5.
        int length = byteSegmentParam.size();

        if (haveChildren) {
            List<Segment> segmentList = ((SegmentGroup) segment).getChildren();
            ByteArrayOutputStream byteChildren = new ByteArrayOutputStream();
            for (Segment childrenSegment: segmentList) {
                try {
                    // Each child carries its own 0x22 header and length, so the group's length is
                    // the 23 parameter bytes plus the sum of the children's full record sizes.
                    byteChildren.write(getSegmentByte(childrenSegment,type));
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            length += byteChildren.size();
            writeLength(byteArraySegmentValue, length);
            try {
                //先写组合片段，再写子片段
                byteArraySegmentValue.write(byteSegmentParam.toByteArray());
                byteArraySegmentValue.write(byteChildren.toByteArray());
            } catch (IOException e) {
                throw new GenerationException(GenerationException.CODE_IO_ERROR, "Illegal Orchestration segment ", e);
            }

            return byteArraySegmentValue.toByteArray();
        } else {
            ByteArrayOutputStream byteOption = new ByteArrayOutputStream();
            Object option = segment.getOption();

            // A leaf holds the option fields for its track type. If the option is null, or the
            // type is not one of the five handled here, the segment carries only its 23 parameter
            // bytes.
            if("motion".equals(type)||"emotion".equals(type)){
                if (option!=null) {
                    Uri uri = (Uri) mFactory.createOptionConverter(type).convert(segment.getOption());
                    writeUri(byteOption,uri);
            }
            }else if("audio".equals(type)){
                if (option != null) {
                    HashMap<String, Object> optionMap = (HashMap<String, Object>) mFactory.createOptionConverter(type).convert(segment.getOption());
                    // Unboxing throws NullPointerException if the converter's map lacks
                    // "streamType". Only the low 8 bits of the stream type are kept.
                    writeSingleByteTag(byteOption, STREAM_TYPE, BYTE_UTINY, (Integer) optionMap.get("streamType"));
                    writeUri(byteOption, (Uri) optionMap.get("uri"));
                }
            }else if("locomotion".equals(type)){
                if (option!=null) {
                    HashMap<String, Object> op = (HashMap<String, Object>) mFactory.createOptionConverter(type).convert(segment.getOption());

                    // Seven fields, always in this order, taking 8 + 5 × 8 + 5 = 53 bytes. A leaf
                    // locomotion segment therefore has a body of 76 bytes, still under the
                    // one-byte length limit.
                    writeIntegerData(byteOption, OPTION_DURATION, (Integer) op.get("durationInOption"));
                    writeFloatData(byteOption, MOVING_ANGLE, (Float) op.get("movingAngle"));
                    writeFloatData(byteOption, MOVING_DISTANCE, (Float) op.get("movingDistance"));
                    writeFloatData(byteOption, MOVING_SPEED, (Float) op.get("movingSpeed"));
                    writeFloatData(byteOption, TURNING_ANGLE, (Float) op.get("turningAngle"));
                    writeFloatData(byteOption, TURNING_SPEED, (Float) op.get("turningSpeed"));
                    writeSingleByteTag(byteOption,TURNING_AXIS,BOOLEAN,(Integer)op.get("turningAxis"));
                }
            }else if("servo".equals(type)){
                if (option!=null) {
                    HashMap<String, Object> op = (HashMap<String, Object>) mFactory.createOptionConverter(type).convert(segment.getOption());

                    // The servo id uses the same string layout as writeUri, but under tag 0x2C.
                    String value=(String) op.get("servoId");
                    byteOption.write(getTagByteValue(SERVOID));
                    byte[] data = value.getBytes(Charset.defaultCharset());
                    write(byteOption, (2 + data.length), STRING, data.length);

                    try {
                        byteOption.write(data);
                    } catch (IOException e) {
                        throw new GenerationException(GenerationException.CODE_IO_ERROR, e);
                    }

                    writeIntegerData(byteOption, OPTION_DURATION, (Integer) op.get("durationInOption"));
                    // A missing "angleAbsolute" entry makes this unboxing throw
                    // NullPointerException, which generate reports as CODE_IO_ERROR.
                    if((Boolean) op.get("angleAbsolute")){
                        writeSingleByteTag(byteOption,ANGLE_ABSOLUTE,BOOLEAN,0x01);
                    }else{
                        writeSingleByteTag(byteOption,ANGLE_ABSOLUTE,BOOLEAN,0x00);
                    }
                    writeFloatData(byteOption, SPEED, (Float) op.get("speed"));
                    writeFloatData(byteOption, ANGLE, (Float) op.get("angle"));
                }
            }

            length += byteOption.size();
            writeLength(byteArraySegmentValue, length);
            try {
                byteArraySegmentValue.write(byteSegmentParam.toByteArray());
                byteArraySegmentValue.write(byteOption.toByteArray());
            } catch (IOException e) {
                throw new GenerationException(GenerationException.CODE_IO_ERROR, e);
            }
            return byteArraySegmentValue.toByteArray();
        }
    }

    // segment 的开头 ，写入loop/duration/haveChildren/
    private ByteArrayOutputStream getSegmentParamStream(Segment segment, boolean haveChildren)throws GenerationException {
        // Builds the three parameter fields that come first in every segment. The caller appends
        // ISBLANK afterwards, so its position differs between blank and non-blank segments only in
        // what follows it.
        ByteArrayOutputStream byteSegmentParam = new ByteArrayOutputStream();

        // 是否有子节点
        if(haveChildren){
            writeSingleByteTag(byteSegmentParam, HAVE_CHILDREN, BOOLEAN,0x00000001);
        }else{ writeSingleByteTag(byteSegmentParam, HAVE_CHILDREN, BOOLEAN,0x00000000);}

        // loop 循环次数
        writeSingleByteTag(byteSegmentParam, LOOPS, BYTE_UTINY, segment.getLoops());

        // duration 时长
        writeIntegerData(byteSegmentParam, DURATION, (int) segment.getDuration());

        return byteSegmentParam;

    }

    /**
     * Short form for 0 to 127. Otherwise a 0x81 to 0x84 prefix gives the count of big-endian
     * length bytes that follow. For example, 200 gives 81 C8 and 300 (0x012C) gives 82 01 2C.
     */
    private void writeLength(ByteArrayOutputStream os, int length) {
            if (length <= BYTE_LIMIT) {
                os.write(length);
            } else if (length <= UBYTE_LIMIT) {
                os.write(0x81);
                os.write(length);
            } else if (length <= TWO_BYTE_LIMIT) {
                os.write(0x82);

                byte[] data = getBytesFromInt(length);
                os.write(data[2]);
                os.write(data[3]);
            } else if (length <= THREE_BYTE_LIMIT) {
                os.write(0x83);

                byte[] data = getBytesFromInt(length);
                os.write(data[1]);
                os.write(data[2]);
                os.write(data[3]);
            } else {
                os.write(0x84);

                byte[] data = getBytesFromInt(length);
                os.write(data[0]);
                os.write(data[1]);
                os.write(data[2]);
                os.write(data[3]);
            }
    }

    /**
     * Writes a one-byte field as tag, 03, type code, 01, value, five bytes in all. Only the low 8
     * bits of value are written, so loops of 256 would come out as 00.
     */
    private void writeSingleByteTag(ByteArrayOutputStream os, int tag, int basicTag, int value) {

        os.write(getTagByteValue(tag));
        write(os, 3, basicTag, 1);
        os.write(value);
    }


    /**
     * Writes tag, 06, 07, 04, then the value big-endian, eight bytes in all. For example, a
     * duration of 1000 gives 24 06 07 04 00 00 03 E8.
     */
    private void writeIntegerData(ByteArrayOutputStream os, int tag, int value) throws GenerationException {

        os.write(getTagByteValue(tag));
        write(os, 6, UINTEGER, 4);
        try {
            os.write(getBytesFromInt(value));
        } catch (IOException e) {
            throw  new GenerationException(GenerationException.CODE_IO_ERROR,"write value error ",e);
        }
    }


    /**
     * Same eight-byte layout as writeIntegerData, with type code 0A and the IEEE 754 bit pattern.
     * For example, 1.0f gives the value bytes 3F 80 00 00.
     */
    private void writeFloatData(ByteArrayOutputStream os, int tag, float value) {

        os.write(getTagByteValue(tag));
        write(os, 6, FLOAT, 4);
        try {
            os.write(getBytesFromFloat(value));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Layout is tag, LEN(2+n), 0D, n, then the n string bytes. The bytes follow the default
     * charset, which is UTF-8 on Android.
     */
    private void writeUri(ByteArrayOutputStream os, Uri uri) throws GenerationException {

        // For example, a three-byte string gives 26 05 0D 03 followed by the three bytes.
        String value = uri.toString();

        os.write(getTagByteValue(URI));

        byte[] data = value.getBytes(Charset.defaultCharset());
        write(os, (2 + data.length), STRING, data.length);

        try {
            os.write(data);
        } catch (IOException e) {
            throw new GenerationException(GenerationException.CODE_IO_ERROR, "write uri error", e);
        }

    }

    /**
     * The outer length is written as by writeLength. The type code and value length become one
     * byte each, keeping only the low 8 bits; the parsers skip both.
     */
    private void write(ByteArrayOutputStream os, int length, int basicTag, int basiclength) {

        writeLength(os, length);
        os.write(basicTag);
        os.write(basiclength);
    }

    /**
     * Big-endian, most significant byte first. For example, 300 gives 00 00 01 2C, and negative
     * values keep their two's-complement bits, so -1 gives FF FF FF FF.
     */
    private byte[] getBytesFromInt(int value) {
        byte[] bytes = new byte[4];
        bytes[0] = (byte) (value >> 24);
        bytes[1] = (byte) (value >> 16);
        bytes[2] = (byte) (value >> 8);
        bytes[3] = (byte) value;

        return bytes;
    }

    private byte[] getBytesFromFloat(float value) {

        // Uses the raw IEEE bits so the value is written exactly and decodes back to the same
        // float.
        int data= Float.floatToIntBits(value);

        return getBytesFromInt(data);
    }

    /**
     * Tag numbers above 31 would all share the byte 0x3F; every constant in use is at most 24, so
     * each maps to its own byte.
     */
    private int getTagByteValue(int value) {
        if (value > 31) {
            value = 31;
        }
        return 0x20 + value;
    }

}
