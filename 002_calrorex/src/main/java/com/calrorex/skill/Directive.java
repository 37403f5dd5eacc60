/*
 * Holds a command for a skill: an action or a free-text corpus, an optional parameter, and a
 * source tag that tells in-process calls apart from the cross-process kinds. The parameter is held
 * either as a live object (paramObj) or as bytes with a contentType that names the format used to
 * turn the object into bytes. The Builder refuses to hold both when both are non-null.
 * writeToParcel and the Parcel constructor carry six fields in the same order. paramObj is not
 * among them, so a parcelled copy keeps only the bytes. getParamObj(Class) rebuilds the object
 * from those bytes through the marshaller factory picked by contentType.
 */
package com.calrorex.skill;

import android.os.Parcel;
import android.os.Parcelable;

import com.calrorex.json.JsonObjectString;
import com.calrorex.master.Unsafe;

import java.io.IOException;

public class Directive implements Parcelable {

    /**
     * 源信息-进程内调用
     */
    public static final String SOURCE_IN_PROCESS = "in_process";

    /**
     * 源信息-进程间调用 未知
     */
    public static final String SOURCE_INTER_PROCESS = "inter_process";

    /**
     * 源信息-进程间调用 语音交互
     */
    public static final String SOURCE_INTER_PROCESS_SPEECH
            = SOURCE_INTER_PROCESS + ".speech";

    /**
     * Built by appending a suffix to SOURCE_INTER_PROCESS, so checkSource accepts it through the
     * prefix test.
     */
    public static final String SOURCE_INTER_PROCESS_TIMER = SOURCE_INTER_PROCESS + ".timer";

    public static final String SOURCE_INTER_PROCESS_REMOTE_DEVICE
            = SOURCE_INTER_PROCESS + ".remote_device";

    private String action;

    private String corpus;

    //Parcelable 传递
    private byte[] paramBytes;
    //跨进程传输时附带信息，说明以何种方式序列化的传输
    private String contentType;

    /**
     * Never written to the Parcel, so it survives only while the same instance stays inside the
     * process.
     */
    private transient Object paramObj;

    private String source;

    private JsonObjectString sourceExtra;

    private Directive(String action) {
        this.action = action;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. Adding or reordering a field on
     * one side without the other shifts every later read.
     */
    protected Directive(Parcel in) {
        action = in.readString();
        corpus = in.readString();
        paramBytes = in.createByteArray();
        contentType = in.readString();
        source = in.readString();
        // Uses the class loader of JsonObjectString so the nested parcelable can be recreated.
        sourceExtra = in.readParcelable(JsonObjectString.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(action);
        dest.writeString(corpus);
        dest.writeByteArray(paramBytes);
        dest.writeString(contentType);
        dest.writeString(source);
        dest.writeParcelable(sourceExtra, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Directive> CREATOR = new Creator<Directive>() {
        @Override
        public Directive createFromParcel(Parcel in) {
            return new Directive(in);
        }

        @Override
        public Directive[] newArray(int size) {
            return new Directive[size];
        }
    };

    public String getAction() {
        return action;
    }

    public String getCorpus() {
        return corpus;
    }
    /* package */ boolean inProcess() {
        return SOURCE_IN_PROCESS.equals(source);
    }
    public byte[] getParamBytes() {
        return paramBytes;
    }

    /**
     * 获取参数对象
     *
     */
    @SuppressWarnings("unchecked")
    public <T> T getParamObj(Class<?> clazz) {
        // A live object wins and is cast without checking clazz, so clazz only matters when
        // decoding bytes.
        if (null != paramObj) {
            return (T) paramObj;
        }
        // The bytes are decoded again on every call and the result is not stored back into
        // paramObj.
        if (null != paramBytes) {
            try {
                return (T) Unsafe.get()
                        .getMarshallerFactory(contentType)
                        .create()
                        .unmarshall(paramBytes, clazz);
            } catch (IOException e) {
                // The IOException is only printed and the method falls through to return null. A
                // null result can therefore mean no parameter or a failed decode.
                e.printStackTrace();
            }
        }
        return null;
    }

    /* package */ Object getParamObj() {
        return paramObj;
    }

    public String getContentType() {
        return contentType;
    }

    public JsonObjectString getSourceExtra() {
        return sourceExtra;
    }

    public String getSource() {
        return source;
    }

    public static final class Builder {
        private String action;
        private String corpus;
        private byte[] paramBytes;
        /**
         * This default stays when no parameter setter runs. Builder.from replaces it with the
         * source directive's content type.
         */
        private String contentType = "content-type/null";
        private String source;

        private Object paramObj;
        private JsonObjectString sourceExtra;

        /**
         * The source is validated before any field is set, so an invalid source never yields a
         * Builder.
         */
        public static Builder fromAction(String source, String action) {
            checkSource(source);
            return new Builder().setAction(action).setSource(source);
        }

        public static Builder fromCorpus(String source, String corpus) {
            checkSource(source);
            return new Builder().setCorpus(corpus).setSource(source);
        }

        public static Builder from(Directive directive) {
            return new Builder(directive);
        }

        private static void checkSource(String source) {
            // Accepts exactly "in_process" or any string starting with "inter_process". For
            // example, "inter_process.speech" passes and "speech" throws. A null source throws
            // NullPointerException at startsWith.
            if (!SOURCE_IN_PROCESS.equals(source) && !source.startsWith(SOURCE_INTER_PROCESS)) {
                throw new IllegalArgumentException("Directive source error, see Directive source constants !!!");
            }
        }

        private Builder() {
        }

        /**
         * Copies action, corpus, source and extra. The parameter is copied as bytes when present,
         * otherwise as the object, with the original content type in both cases.
         */
        private Builder(Directive directive) {
            setAction(directive.getAction())
                    .setCorpus(directive.getCorpus())
                    .setSource(directive.getSource())
                    .setSourceExtra(directive.getSourceExtra());
            // When there are no bytes, the object is copied. It may also be null, which leaves the
            // copy with no parameter but the original content type.
            if (null == directive.getParamBytes()) {//null= paramObj
                setParam(directive.paramObj, directive.getContentType());
            } else {
                setParamBytes(directive.getParamBytes(), directive.getContentType());
            }
        }

        private Builder setAction(String action) {
            this.action = action;
            return this;
        }

        private Builder setCorpus(String corpus) {
            this.corpus = corpus;
            return this;
        }

        private Builder setSource(String source) {
            this.source = source;
            return this;
        }

        /**
         * The conflict check runs only for a non-null param, so setParam(null) always clears the
         * object even when bytes are set. The content type is forced to "content-type/parcelable".
         */
        public Builder setParam(Object param) {
            if (null != paramBytes && null != param) {
                throw new IllegalStateException(
                        "Directive can not has both  paramBytes and paramObj !!!");
            }
            this.paramObj = param;
            this.contentType = "content-type/parcelable";
            return this;
        }

        /**
         * Same rule as setParam(Object), but the caller supplies the content type.
         */
        public Builder setParam(Object param, String contentType) {
            if (null != paramBytes && null != param) {
                throw new IllegalStateException(
                        "Directive can not has both  paramBytes and paramObj !!!");
            }
            this.paramObj = param;
            this.contentType = contentType;
            return this;
        }

        /**
         * Mirror of the setParam check. Setting non-null bytes while an object is held throws, so
         * clear the object first with a null param.
         */
        public Builder setParamBytes(byte[] paramBytes, String contentType) {
            if (null != paramBytes && null != paramObj) {
                throw new IllegalStateException(
                        "Directive can not has both  paramBytes and paramObj !!!");
            }
            this.paramBytes = paramBytes;
            this.contentType = contentType;
            return this;
        }

        /**
         * Overrides whatever content type a parameter setter stored, without checking the
         * parameter kind.
         */
        public Builder setContentType(String contentType) {
            this.contentType = contentType;
            return this;
        }

        public Builder setSourceExtra(JsonObjectString extra) {
            this.sourceExtra = extra;
            return this;
        }

        /**
         * Action is passed through even if null, while a null corpus becomes "". The array and
         * object references are shared with the Builder, so building twice gives directives that
         * point at the same paramBytes.
         */
        public Directive build() {
            Directive directive = new Directive(action);
            directive.corpus = corpus == null ? "" : corpus;

            directive.contentType = contentType;
            directive.paramBytes = paramBytes;
            directive.paramObj = paramObj;

            directive.source = source;
            directive.sourceExtra = sourceExtra;

            return directive;
        }
    }
}
