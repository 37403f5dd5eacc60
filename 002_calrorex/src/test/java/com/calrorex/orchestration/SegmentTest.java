/*
 * Checks how a segment's length is computed: a leaf's duration covers all its loops, and a group
 * repeats the sum of its children's lengths for its own loop count.
 */
package com.calrorex.orchestration;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

public class SegmentTest {

    private static Segment<String> leaf(int loops, long duration) {
        return new Segment.Builder<String>().setOption("x").setLoops(loops)
                .setDuration(duration).build();
    }

    private static SegmentGroup<String> group(int loops, Segment... children) {
        List<Segment> list = Arrays.asList(children);
        return new SegmentGroup.Builder<String>().setLoops(loops).addChildren(list).build();
    }

    @Test
    public void aLeafLastsItsDeclaredDurationShared() {
        // 3 loops share 6000 ms, so one loop lasts 2000 ms. With no duration the length is -1,
        // unknown, unless there are no loops either.
        assertEquals(6000, leaf(3, 6000).calculateDuration());
        assertEquals(2000, leaf(3, 6000).getDurationLoopOnce());
        assertEquals(-1, leaf(3, 0).calculateDuration());
        assertEquals(0, leaf(3, 0).getDurationLoopOnce());
        assertEquals(0, leaf(0, 0).calculateDuration());
        assertEquals(5000, leaf(0, 5000).calculateDuration());
        // A blank segment ignores its loops: one pass and the whole both last 700 ms.
        Segment<String> blank = new Segment.Builder<String>().setBlank(true).setLoops(3)
                .setDuration(700).build();
        assertEquals(700, blank.calculateDuration());
        assertEquals(700, blank.getDurationLoopOnce());
    }

    @Test
    public void aGroupLastsItsLoopsOfItsChildren() {
        // One loop is 1000 plus the inner group's 2000, so 3000, and two loops give 6000.
        SegmentGroup<String> group = group(2, leaf(1, 1000), group(1, leaf(2, 2000)));
        assertEquals(3000, group.getDurationLoopOnce());
        assertEquals(6000, group.calculateDuration());

        // One child of unknown length makes the group unknown, a zero-length child makes it 0, and
        // a group with 0 loops lasts 0.
        assertEquals(-1, group(2, leaf(1, 1000), leaf(1, 0)).calculateDuration());
        assertEquals(0, group(2, leaf(1, 1000), leaf(0, 0)).calculateDuration());
        assertEquals(0, group(0, leaf(1, 1000)).calculateDuration());
        // A duration set on a copied group overrides the computed 6000.
        assertEquals(4000, new SegmentGroup.Builder<String>(group).setDuration(4000).build()
                .calculateDuration());
    }

}
