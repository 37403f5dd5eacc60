/*
 * Serializes an Orchestration into a nested tag-length-value byte file on external storage, off
 * the calling thread, and reports the outcome through a promise. generate checks the uri, then
 * runs a task on a shared thread pool. That task creates the target file while holding a
 * class-level lock and calls writeTlvFile, which builds the whole byte image in memory before
 * writing it in one pass. The image is the main track index followed by one record per track. Each
 * track record wraps its root segment, which getSegmentByte encodes recursively: group segments
 * nest their children, and leaf segments append options converted by the factory for the track's
 * type. Every value goes through the small writers at the bottom: tag byte, length from
 * writeLength, basic type, inner length, raw bytes.
 */
package com.calrorex.orchestration;

import android.net.Uri;
import android.os.Environment;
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

public class VisbotTlvOrchGenerator implements OrchestrationGenerator {
    //Main Track Index:
    private static final int MAIN_TRACK = 1;
    //Segment and option tags:
    private static final int SEGMENT = 2;
    /**
     * These tags are emitted through getTagByteValue, which adds 0x20, so LOOPS (3) becomes byte
     * 0x23 and DURATION (4) becomes 0x24.
     */
    private static final int LOOPS = 3;
    private static final int DURATION = 4;
    private static final int ISBLANK = 5;
    private static final int URI = 6;
    private static final int MOVING_SPEED = 7;
    private static final int MOVING_DISTANCE = 8;
    private static final int TURNING_SPEED = 9;
    private static final int TURNING_ANGLE = 10;
    private static final int STREAM_TYPE = 11;
    private static final int SERVOID = 12;
    private static final int ANGLE = 13;
    private static final int ANGLE_ABSOLUTE = 14; //0:false 1:true
    private static final int SPEED = 15;
    private static final int OPTION_DURATION = 16;
    //Track tags:
    private static final int MOTION = 17;
    /**
     * Track tags become the first byte of each track record: MOTION (17) is written as 0x31 and
     * AUDIO (21) as 0x35.
     */
    private static final int LOCOMOTION = 18;
    private static final int EMOTION = 19;
    private static final int SERVO = 20;
    private static final int AUDIO = 21;
    //Further segment and option tags:
    private static final int MOVING_ANGLE = 22;
    private static final int HAVE_CHILDREN = 23;
    private static final int TURNING_AXIS = 24;
    //Basic Tag:
    private static final int BOOLEAN = 1;
    /**
     * Basic type codes are written raw after a value's outer length and are followed by the
     * value's own byte count: 1 for BOOLEAN and BYTE_UTINY, 4 for UINTEGER and FLOAT, and the text
     * length for STRING.
     */
    private static final int BYTE_UTINY = 3;
    private static final int UINTEGER = 7;
    private static final int FLOAT = 10;
    private static final int STRING = 13;
    //The Limit of LENGTH:
    private static final int BYTE_LIMIT = 127;
    /**
     * These bounds pick the length form in writeLength; 127 is the largest length that fits the
     * single-byte short form.
     */
    private static final int UBYTE_LIMIT = 255;
    private static final int TWO_BYTE_LIMIT = 65535;
    private static final int THREE_BYTE_LIMIT = 16777215;

    /**
     * Shared by every instance, so several generate calls can run at once; they serialize only on
     * the class lock taken inside the task.
     */
    private static final Executor sExecutor = Executors.newCachedThreadPool();
    /**
     * Used only for leaf segments that carry a non-null option; it is asked for a converter by the
     * track's type string.
     */
    private OptionConverterFactory mFactory;

    public VisbotTlvOrchGenerator(OptionConverterFactory factory) {
        mFactory = factory;
    }

    @Override
    public Promise<Void, GenerationException> generate(final Orchestration orchestration, final Uri uri) {
        // This check throws on the caller's thread instead of rejecting the promise, so a
        // malformed uri never reaches the executor.
        if (TextUtils.isEmpty(uri.getScheme())
                || TextUtils.isEmpty(uri.getAuthority())
                || TextUtils.isEmpty(uri.getPath())) {
            throw new IllegalArgumentException("Illegal uri=" + uri.toString());
        }
        final DeferredObject<Void, GenerationException> deferred = new DeferredObject<>();
        sExecutor.execute(new Runnable() {
            @Override
            public void run() {
                String filePath = Environment.getExternalStorageDirectory().getAbsolutePath()
                        + "/" + uri.getScheme() + "/" + uri.getAuthority();
                // Creating the directory, creating the file and writing it all happen under one
                // lock, so two generations holding it never interleave their output in the same
                // file.
                synchronized (TlvOrchestrationGenerator.class) {
                    File fileDir = new File(filePath);
                    if (!fileDir.exists()) {
                        fileDir.mkdirs();
                    }

                    File file = new File(fileDir, uri.getPath() + ".orch");
                    if (!file.exists()) {
                        try {
                            // The uri path can contain further directories, so the file's own
                            // parent is created as well as the scheme/authority directory.
                            file.getParentFile().mkdirs();
                            file.createNewFile();
                        } catch (IOException e) {
                            deferred.reject(new GenerationException(GenerationException.CODE_IO_ERROR, e));
                            return;
                        }
                    }
                    try {
                        // Opening a FileOutputStream truncates any existing file, so an earlier
                        // orchestration at the same uri is replaced.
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

        // Returned at once; callers learn the result only when the task resolves or rejects it.
        return deferred.promise();
    }

    /**
     * Builds the complete image in memory first, so a failure while encoding tracks leaves the
     * file untouched. The file is opened only after the image is ready.
     */
    private void writeTlvFile(Orchestration orchestration, final File file) throws GenerationException {
        List<Track> trackList = orchestration.getTrackList();
        ByteArrayOutputStream orchestrationByteArray = new ByteArrayOutputStream();
        // The main track index is written as one byte, so only its low 8 bits survive.
        writeSingleByteTag(orchestrationByteArray, MAIN_TRACK, BYTE_UTINY, orchestration.getMainTrackIndex());
        // Tracks are written in list order; an empty list yields a file holding only the main
        // track record.
        for (Track track : trackList) {
            constructTrackByte(orchestrationByteArray, track);
        }

        try {
            // FileNotFoundException comes from opening the file and is reported as an illegal uri;
            // write failures are reported separately inside.
            FileOutputStream fileOutputStream = new FileOutputStream(file);
            try {
                orchestrationByteArray.writeTo(fileOutputStream);
            } catch (IOException e) {
                throw new GenerationException(GenerationException.CODE_IO_ERROR,
                        "Illegal orchestration format", e);
            } finally {
                try {
                    // A failure while closing is only printed, so the promise still resolves even
                    // if buffered data was lost at close.
                    fileOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } catch (FileNotFoundException e) {
            throw new GenerationException(GenerationException.CODE_IO_ERROR,
                    "Illegal uri", e);
        }
    }

    /**
     * Emits one track record: type tag byte, length of the encoded root segment, then the segment
     * bytes.
     */
    private void constructTrackByte(ByteArrayOutputStream orchestrationByteArray, Track track)
            throws GenerationException {
        int typTag = 0;
        String typeString = track.getType();
        // The segment is encoded before its tag and length are written because the length must be
        // known in advance.
        byte[] trackByteValue = getSegmentByte(track.getRootSegment(), typeString);
        // A type outside these five leaves typTag at 0, so the record starts with byte 0x20 and
        // its segments carry no options.
        if ("motion".equals(typeString)) {
            typTag = MOTION;
        } else if ("audio".equals(typeString)) {
            typTag = AUDIO;
        } else if ("emotion".equals(typeString)) {
            typTag = EMOTION;
        } else if ("locomotion".equals(typeString)) {
            typTag = LOCOMOTION;
        } else if ("servo".equals(typeString)) {
            typTag = SERVO;
        }
        orchestrationByteArray.write(getTagByteValue(typTag));
        writeLength(orchestrationByteArray, trackByteValue.length);
        try {
            orchestrationByteArray.write(trackByteValue);
        } catch (IOException e) {
            throw new GenerationException(GenerationException.CODE_IO_ERROR, "Illegal Orchestration ", e);
        }
    }

    /**
     * Returns a complete SEGMENT record: 0x22, length, parameter block, then either child records
     * or option values. The length counts everything after itself, for example a parameter block
     * of 25 bytes plus an option block of 20 gives 45.
     */
    private byte[] getSegmentByte(Segment segment, String typeString) throws GenerationException {
        ByteArrayOutputStream byteArraySegmentValue = new ByteArrayOutputStream();
        boolean haveChildren = false;
        int segmentLength = 0;
        if (segment instanceof SegmentGroup) {
            haveChildren = true;
        }
        byteArraySegmentValue.write(getTagByteValue(SEGMENT));
        // The parameter block holds HAVE_CHILDREN, LOOPS and DURATION; ISBLANK is appended below,
        // so it always ends the block.
        ByteArrayOutputStream byteSegmentParam = getSegmentParamStream(segment, haveChildren);
        // A blank segment stops after its parameters: a blank group writes no children and a blank
        // leaf writes no options, even though HAVE_CHILDREN may already say 1.
        if (segment.isBlank()) {
            writeSingleByteTag(byteSegmentParam, ISBLANK, BOOLEAN, 1);
            writeLength(byteArraySegmentValue, byteSegmentParam.size());
            try {
                byteArraySegmentValue.write(byteSegmentParam.toByteArray());
            } catch (IOException e) {
                throw new GenerationException(GenerationException.CODE_IO_ERROR, "Illegal Orchestration segment ", e);
            }
            return byteArraySegmentValue.toByteArray();
        }
        writeSingleByteTag(byteSegmentParam, ISBLANK, BOOLEAN, 0);
        segmentLength = segmentLength + byteSegmentParam.size();
        // Children are encoded recursively with the parent's track type, so deeper groups nest
        // their records inside this one.
        if (haveChildren) {
            //write each child segment after the group's own params.
            List<Segment> segmentList = ((SegmentGroup) segment).getChildren();
            ByteArrayOutputStream byteChildren = new ByteArrayOutputStream();
            for (Segment childrenSegment : segmentList) {
                try {
                    // Nested encoding errors still propagate as GenerationException; only the
                    // write to the in-memory stream is caught here.
                    byteChildren.write(getSegmentByte(childrenSegment, typeString));
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            segmentLength = segmentLength + byteChildren.size();
            writeLength(byteArraySegmentValue, segmentLength);
            try {
                byteArraySegmentValue.write(byteSegmentParam.toByteArray());
                byteArraySegmentValue.write(byteChildren.toByteArray());
            } catch (IOException e) {
                throw new GenerationException(GenerationException.CODE_IO_ERROR, "Illegal Orchestration segment ", e);
            }
            return byteArraySegmentValue.toByteArray();
        }
        // Leaf option block. Each track type expects a different converter result: a Uri for
        // motion and emotion, and a map for the rest. A missing map key or a wrong type fails with
        // an unchecked exception that generate turns into a rejection.
        ByteArrayOutputStream byteOption = new ByteArrayOutputStream();
        Object option = segment.getOption();
        if ("motion".equals(typeString) || "emotion".equals(typeString)) {
            if (option != null) {
                OptionConverter optionConverter = mFactory.createOptionConverter(typeString);
                Uri uri = (Uri) optionConverter.convert(segment.getOption());
                writeUri(byteOption, uri);
            }
        } else if ("audio".equals(typeString)) {
            if (option != null) {
                OptionConverter optionConverter = mFactory.createOptionConverter(typeString);
                HashMap<String, Object> map =
                        (HashMap<String, Object>) optionConverter.convert(segment.getOption());
                // streamType is unboxed and written as one byte, so it must be present and only
                // its low 8 bits are kept.
                writeSingleByteTag(byteOption, STREAM_TYPE, BYTE_UTINY,
                        (Integer) map.get("streamType"));
                writeUri(byteOption, (Uri) map.get("uri"));
            }
        } else if ("locomotion".equals(typeString)) {
            if (option != null) {
                OptionConverter optionConverter = mFactory.createOptionConverter(typeString);
                HashMap<String, Object> map =
                        (HashMap<String, Object>) optionConverter.convert(segment.getOption());
                // Locomotion writes seven values in a fixed order; a missing key makes the
                // unboxing cast throw before anything else is written.
                writeIntegerData(byteOption, OPTION_DURATION, (int) map.get("durationInOption"));
                writeFloatData(byteOption, MOVING_ANGLE, (float) map.get("movingAngle"));
                writeFloatData(byteOption, MOVING_DISTANCE, (float) map.get("movingDistance"));
                writeFloatData(byteOption, MOVING_SPEED, (float) map.get("movingSpeed"));
                writeFloatData(byteOption, TURNING_ANGLE, (float) map.get("turningAngle"));
                writeFloatData(byteOption, TURNING_SPEED, (float) map.get("turningSpeed"));
                // turningAxis is written as a BOOLEAN record but holds the full int, truncated to
                // its low 8 bits.
                writeSingleByteTag(byteOption, TURNING_AXIS, BOOLEAN,
                        (int) map.get("turningAxis"));
            }
        } else if ("servo".equals(typeString)) {
            if (option != null) {
                OptionConverter optionConverter = mFactory.createOptionConverter(typeString);
                HashMap<String, Object> map =
                        (HashMap<String, Object>) optionConverter.convert(segment.getOption());
                // A missing servoId makes getBytes throw; the id is encoded with the platform
                // default charset, so its byte length, not its character count, goes into the
                // record.
                String servoId = (String) map.get("servoId");
                //write servoID:
                byteOption.write(getTagByteValue(SERVOID));
                byte[] servoIdValue = servoId.getBytes(Charset.defaultCharset());
                // Same STRING layout as writeUri: the outer length is the id length plus 2.
                write(byteOption, servoIdValue.length + 2, STRING, servoIdValue.length);
                try {
                    byteOption.write(servoIdValue);
                } catch (IOException e) {
                    throw new GenerationException(GenerationException.CODE_IO_ERROR, e);
                }
                writeIntegerData(byteOption, OPTION_DURATION, (int) map.get("durationInOption"));
                // angleAbsolute is stored as 1 or 0, matching the BOOLEAN convention noted on
                // ANGLE_ABSOLUTE.
                if ((boolean) map.get("angleAbsolute")) {
                    writeSingleByteTag(byteOption, ANGLE_ABSOLUTE, BOOLEAN, 1);
                } else {
                    writeSingleByteTag(byteOption, ANGLE_ABSOLUTE, BOOLEAN, 0);
                }
                writeFloatData(byteOption, SPEED, (float) map.get("speed"));
                writeFloatData(byteOption, ANGLE, (float) map.get("angle"));
            }
        }
        // An option-less leaf, or a leaf whose track type is unrecognized, gets a length covering
        // only its parameter block.
        segmentLength = segmentLength + byteOption.size();
        writeLength(byteArraySegmentValue, segmentLength);
        try {
            byteArraySegmentValue.write(byteSegmentParam.toByteArray());
            byteArraySegmentValue.write(byteOption.toByteArray());
        } catch (IOException e) {
            throw new GenerationException(GenerationException.CODE_IO_ERROR, e);
        }
        return byteArraySegmentValue.toByteArray();
    }

    /**
     * With loops 2 and duration 1000 the block is 23 01 01 01 / 23 03 03 01 02 / 24 06 07 04 00 00
     * 03 E8, shown here without the final ISBLANK record.
     */
    private ByteArrayOutputStream getSegmentParamStream(Segment segment, boolean haveChildren)
            throws GenerationException {
        ByteArrayOutputStream byteSegmentParam = new ByteArrayOutputStream();
        if (haveChildren) {
            writeSingleByteTag(byteSegmentParam, HAVE_CHILDREN, BOOLEAN, 1);
        } else {
            writeSingleByteTag(byteSegmentParam, HAVE_CHILDREN, BOOLEAN, 0);
        }
        // Loops are written as one byte, so values above 255 wrap.
        writeSingleByteTag(byteSegmentParam, LOOPS, BYTE_UTINY, segment.getLoops());
        // The duration is cast to int before encoding, so any fractional part or range beyond int
        // is lost.
        writeIntegerData(byteSegmentParam, DURATION, (int) segment.getDuration());
        return byteSegmentParam;
    }

    /**
     * Lengths up to 127 take one byte. Larger ones use a prefix 0x80 plus the count of big-endian
     * bytes that follow; for example 300 is written as 82 01 2C and 200 as 81 C8.
     */
    private void writeLength(ByteArrayOutputStream outputStream, int value) {
        if (value <= BYTE_LIMIT) {
            outputStream.write(value);
        } else if (value <= UBYTE_LIMIT) {
            outputStream.write(129);//0x81[1]
            outputStream.write(value);
        } else if (value <= TWO_BYTE_LIMIT) {
            outputStream.write(130);//0x82[2]
            // Only the low two bytes of the big-endian array are needed here because the value is
            // at most 65535.
            byte[] arrayResult = getBytesFromInt(value);
            outputStream.write(arrayResult[2]);//first byte.
            outputStream.write(arrayResult[3]);//second byte.
        } else if (value <= THREE_BYTE_LIMIT) {
            outputStream.write(131);//0x83[3]
            byte[] arrayResult = getBytesFromInt(value);
            outputStream.write(arrayResult[1]);//first byte.
            outputStream.write(arrayResult[2]);//second byte.
            outputStream.write(arrayResult[3]);//third byte.
        } else {
            outputStream.write(132);//0x84[4]
            byte[] arrayResult = getBytesFromInt(value);
            outputStream.write(arrayResult[0]);//first byte.
            outputStream.write(arrayResult[1]);//second byte.
            outputStream.write(arrayResult[2]);//third byte.
            outputStream.write(arrayResult[3]);//fourth byte.
        }
    }

    /**
     * Writes a 5-byte record, for example LOOPS with value 2 gives 23 03 03 01 02; write(int)
     * keeps only the low 8 bits of value.
     */
    private void writeSingleByteTag(ByteArrayOutputStream outputStream, int tag, int basicTag, int value) {
        outputStream.write(getTagByteValue(tag));
        write(outputStream, 3, basicTag, 1);/*the length of [value] always = 1.*/
        outputStream.write(value);
    }

    private void writeIntegerData(ByteArrayOutputStream outputStream, int tag, int value) throws GenerationException {
        outputStream.write(getTagByteValue(tag));
        // The outer length 6 covers the basic type byte, the inner length byte and the four value
        // bytes.
        write(outputStream, 6, UINTEGER, 4);
        try {
            // Integers go out big-endian, so 1000 becomes 00 00 03 E8.
            outputStream.write(getBytesFromInt(value));
        } catch (IOException e) {
            throw new GenerationException(GenerationException.CODE_IO_ERROR, "write value error ", e);
        }
    }

    /**
     * Same 8-byte layout as writeIntegerData, with the float's IEEE 754 bit pattern as the
     * payload.
     */
    private void writeFloatData(ByteArrayOutputStream outputStream, int tag, float value) {
        outputStream.write(getTagByteValue(tag));
        write(outputStream, 6, FLOAT, 4);
        try {
            outputStream.write(getBytesFromFloat(value));
        } catch (IOException e) {
            // A failure here is printed and the record is left with its header but no value bytes;
            // writeIntegerData throws in the same case.
            e.printStackTrace();
        }
    }

    /**
     * The uri text is written as a STRING record, with the inner length taken from the encoded
     * bytes.
     */
    private void writeUri(ByteArrayOutputStream outputStream, Uri uri) throws GenerationException {
        String uriValue = uri.toString();
        outputStream.write(getTagByteValue(URI));
        // A one-byte inner length slot means any uri longer than 255 bytes keeps only the low 8
        // bits of its length there, while the outer length stays exact.
        byte[] uriByteValue = uriValue.getBytes(Charset.defaultCharset());
        // The outer length adds 2 for the basic type and inner length bytes.
        write(outputStream, uriByteValue.length + 2, STRING, uriByteValue.length);
        try {
            outputStream.write(uriByteValue);
        } catch (IOException e) {
            throw new GenerationException(GenerationException.CODE_IO_ERROR, "write uri error", e);
        }
    }

    /**
     * Writes the length as writeLength does, then two single bytes that each keep only their low
     * 8 bits.
     */
    private void write(ByteArrayOutputStream outputStream, int length, int basicTag, int basiclength) {
        writeLength(outputStream, length);
        outputStream.write(basicTag);
        outputStream.write(basiclength);
    }

    /**
     * Splits the int into four bytes, most significant first, for example 0x01020304 becomes 01 02
     * 03 04.
     */
    private byte[] getBytesFromInt(int value) {

        byte[] result = new byte[4];

        result[0] = (byte) (value >> 24);
        result[1] = (byte) (value >> 16);
        result[2] = (byte) (value >> 8);
        result[3] = (byte) value;

        return result;
    }

    /**
     * Float.floatToIntBits gives the IEEE 754 single-precision bits, so 1.0f is written as 3F 80
     * 00 00.
     */
    private byte[] getBytesFromFloat(float value) {
        int floatIntValue = Float.floatToIntBits(value);
        return getBytesFromInt(floatIntValue);
    }

    /**
     * Tags map into 0x20 to 0x3F; values above 31 are clamped to 31, so distinct large tags would
     * share byte 0x3F.
     */
    private int getTagByteValue(int tagInt) {
        if (tagInt > 31) {
            tagInt = 31;
        }
        return ((0x20) + tagInt);
    }
}
