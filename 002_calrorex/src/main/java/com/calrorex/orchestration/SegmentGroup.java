/*
 * Segment that holds an ordered, unmodifiable list of child segments instead of an option, which
 * is always null here. Its duration methods recurse: getDurationLoopOnce asks each child for
 * calculateDuration, and a child that is itself a group answers with its own children's total.
 * Builder keeps its own copies of the Segment fields because it does not extend Segment.Builder.
 * It uses a LinkedList so a child can be put first.
 */
package com.calrorex.orchestration;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * A segment whose loop plays its children one after another; it has no option of its own.
 */
public class SegmentGroup<O> extends Segment<O> {

    /**
     * Raw Segment type, so the children may carry any option type.
     */
    private final List<Segment> mChildren;

    private SegmentGroup(Builder<O> builder) {
        super(builder.mName, builder.mDescription, builder.mBlank, builder.mLoops,
                builder.mDuration, null);
        // Copied so later builder changes don't reach this group.
        mChildren = Collections.unmodifiableList(new ArrayList<>(builder.mChildren));
    }

    public List<Segment> getChildren() {
        return mChildren;
    }

    /**
     * @return the children's lengths added up; the first that is not positive (a child with no
     * fixed end, or one that can't be told) is the answer instead
     */
    @Override
    public long getDurationLoopOnce() {
        if (isBlank()) {
            return getDuration();
        }

        long loopOnce = 0;
        for (Segment child : mChildren) {
            long duration = child.calculateDuration();
            // Stops at the first child with no fixed length: children of 1000, 0 and 2000 give 0,
            // and 1000 then -1 give -1, never a partial sum.
            if (duration <= 0) {
                return duration;
            }
            loopOnce += duration;
        }
        // An empty group gives 0 here.
        return loopOnce;
    }

    /**
     * @return the declared duration; else 0 for endless loops, else the loops times the length of
     * one loop, which is 0 or -1 itself when that is not positive
     */
    @Override
    public long calculateDuration() {
        if (isBlank() || getDuration() > 0) {
            return getDuration();
        }
        if (getLoops() == 0) {
            return 0;
        }

        long loopOnce = getDurationLoopOnce();
        // For loops 2 and children of 1000 and 2000, one loop is 3000 and the result 6000; an
        // empty group gives 0.
        return loopOnce > 0 ? loopOnce * getLoops() : loopOnce;
    }

    @Override
    public String toString() {
        return super.toString() + "{children=" + mChildren + '}';
    }

    public static class Builder<O> {

        private String mName;
        private String mDescription;
        private boolean mBlank;
        private int mLoops = 1;
        private long mDuration;
        private final LinkedList<Segment> mChildren = new LinkedList<>();

        public Builder() {
        }

        public Builder(SegmentGroup<O> segmentGroup) {
            mName = segmentGroup.mName;
            mDescription = segmentGroup.mDescription;
            // The blank, loops and duration fields of Segment are private, so they are read
            // through the getters; name and description are package-private and read directly.
            mBlank = segmentGroup.isBlank();
            mLoops = segmentGroup.getLoops();
            mDuration = segmentGroup.getDuration();
            mChildren.addAll(segmentGroup.mChildren);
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

        public Builder<O> addChildren(List<Segment> children) {
            mChildren.addAll(children);
            return this;
        }

        public Builder<O> addChild(Segment child) {
            mChildren.add(child);
            return this;
        }

        public Builder<O> addChildFirst(Segment child) {
            mChildren.addFirst(child);
            return this;
        }

        public Builder<O> removeChild(Segment child) {
            // Removes only the first occurrence, matched by equals, which Segment does not
            // override, so the same instance must be passed.
            mChildren.remove(child);
            return this;
        }

        public SegmentGroup<O> build() {
            return new SegmentGroup<>(this);
        }
    }
}
