/*
 * Immutable unit of a track, generic in its option type O. Builder defaults loops to 1 and
 * duration to 0, and can copy an existing segment for edits. The two duration methods read the
 * same three fields (blank, loops and duration) in different ways: getDurationLoopOnce gives one
 * loop's length and calculateDuration the whole segment's, and SegmentGroup overrides both to add
 * up its children.
 */
package com.calrorex.orchestration;

/**
 * A piece of a track: an option played for a number of loops, or, when blank, a wait. Durations
 * are in ms; the declared duration is the whole segment's, over all its loops (0: not declared).
 */
public class Segment<O> {

    /**
     * Package-private, so SegmentGroup's Builder copies them too.
     */
    final String mName;
    final String mDescription;
    private final boolean mBlank;
    private final int mLoops;
    private final long mDuration;
    private final O mOption;

    Segment(String name, String description, boolean blank, int loops, long duration, O option) {
        // A null name or description becomes "", so a built segment never holds null in either.
        mName = name == null ? "" : name;
        mDescription = description == null ? "" : description;
        mBlank = blank;
        mLoops = loops;
        mDuration = duration;
        mOption = option;
    }

    public boolean isBlank() {
        return mBlank;
    }

    /**
     * @return how many times the option plays; 0 plays it until the segment is stopped
     */
    public int getLoops() {
        return mLoops;
    }

    public long getDuration() {
        return mDuration;
    }

    public O getOption() {
        return mOption;
    }

    /**
     * @return the length of one loop: a blank segment's duration, or the declared duration shared
     * by the loops; 0 when it is not known
     */
    public long getDurationLoopOnce() {
        // A blank segment has no option to repeat, so its duration counts as one loop whatever
        // loops says.
        if (mBlank) {
            return mDuration;
        }

        // Integer division: a duration of 3000 over 3 loops gives 1000, and 1000 over 3 gives 333;
        // loops of 0 or an undeclared duration give 0.
        return mDuration > 0 && mLoops > 0 ? mDuration / mLoops : 0;
    }

    /**
     * @return the length of the whole segment, which a declared duration fixes; 0 for endless
     * loops with none declared; -1 when it can't be told, as the segment ends with its option
     */
    public long calculateDuration() {
        // A blank segment's duration is returned even when it is 0.
        if (mBlank || mDuration > 0) {
            return mDuration;
        }

        return mLoops == 0 ? 0 : -1;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{" +
                "name='" + mName + '\'' +
                ", description='" + mDescription + '\'' +
                ", blank=" + mBlank +
                ", loops=" + mLoops +
                ", duration=" + mDuration +
                ", option=" + mOption +
                '}';
    }

    public static class Builder<O> {

        private String mName;
        private String mDescription;
        private boolean mBlank;
        /**
         * A new segment plays its option once unless setLoops says otherwise.
         */
        private int mLoops = 1;
        private long mDuration;
        private O mOption;

        public Builder() {
        }

        /**
         * Copies every field, including the option by reference; change the copy with the setters
         * and build a new segment.
         */
        public Builder(Segment<O> segment) {
            mName = segment.mName;
            mDescription = segment.mDescription;
            mBlank = segment.mBlank;
            mLoops = segment.mLoops;
            mDuration = segment.mDuration;
            mOption = segment.mOption;
        }

        public Builder<O> setName(String name) {
            mName = name;
            return this;
        }

        public Builder<O> setDescription(String description) {
            mDescription = description;
            return this;
        }

        public Builder<O> setBlank(boolean blank) {
            mBlank = blank;
            return this;
        }

        public Builder<O> setLoops(int loops) {
            mLoops = loops;
            return this;
        }

        public Builder<O> setDuration(long duration) {
            mDuration = duration;
            return this;
        }

        public Builder<O> setOption(O option) {
            mOption = option;
            return this;
        }

        /**
         * Each call makes a new segment, so one builder can produce several.
         */
        public Segment<O> build() {
            return new Segment<>(mName, mDescription, mBlank, mLoops, mDuration, mOption);
        }
    }
}
