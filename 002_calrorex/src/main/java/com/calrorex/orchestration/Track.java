/*
 * Holds one orchestration track: its type name, the root segment to be played, and a description.
 * Instances are created only through Builder. The two-argument builder rejects an empty type or a
 * null root segment, and build always replaces a null description with an empty string.
 */
package com.calrorex.orchestration;

import android.text.TextUtils;

/**
 * 一条编排轨道
 */
public class Track<O> {

    // 类型
    private String type;

    // 根片段
    private Segment<O> rootSegment;

    // 编排轨道描述
    private String description;

    /**
     * Private so every instance goes through Builder, which fills in the description after
     * construction.
     */
    private Track(String type, Segment<O> rootSegment) {
        this.type = type;
        this.rootSegment = rootSegment;
    }

    /**
     * 获取编排轨道类型，如肢体动作、语音等。
     *
     * @return 编排轨道类型，编排轨道类型字符串。永远不为{@code null}。
     */
    public String getType() {
        return type;
    }

    /**
     * 获取编排轨道的根片段。
     *
     * @return 根片段。
     */
    public Segment<O> getRootSegment() {
        return rootSegment;
    }

    /**
     * 获取编排轨道描述。
     *
     * @return 编排轨道描述。永远不为{@code null}。
     */
    public String getDescription() {
        return description;
    }

    @Override
    public String toString() {
        return "Track{" +
                "type='" + type + '\'' +
                ", rootSegment=" + rootSegment +
                ", description='" + description + '\'' +
                '}';
    }

    public static class Builder<O> {

        private String type;
        private Segment<O> rootSegment;
        private String description;

        public Builder(String type, Segment<O> rootSegment) {
            if (TextUtils.isEmpty(type)) {
                throw new IllegalArgumentException("Illegal type argument which is an empty string.");
            }

            if (rootSegment == null) {
                throw new IllegalArgumentException("Illegal rootSegment argument which is null. ");
            }

            this.type = type;
            this.rootSegment = rootSegment;
        }

        /**
         * Copies every field of an existing track without re-checking them, so a modified copy can
         * be derived.
         */
        public Builder(Track<O> track) {
            this.type = track.type;
            this.rootSegment = track.rootSegment;
            this.description = track.description;
        }

        public Builder<O> setDescription(String description) {
            this.description = description;
            return this;
        }

        public Builder<O> setRootSegment(Segment<O> rootSegment) {
            this.rootSegment = rootSegment;
            return this;
        }

        public Track<O> build() {
            Track<O> track = new Track<>(type, rootSegment);
            // A description that was never set, or was set to null, becomes the empty string,
            // which keeps getDescription non-null.
            track.description = this.description == null ? "" : this.description;

            return track;
        }
    }
}
