/*
 * Immutable instruction for a player: which Orchestration to play and how far into it to start.
 * Builder refuses a null orchestration and a negative offset, and build copies both into a new
 * option. Unlike the navigation options, it is not Parcelable.
 */
package com.calrorex.orchestration;

/**
 * What to play: an orchestration, from an offset in ms into it.
 */
public class PlayOption {

    private final Orchestration mOrchestration;
    /**
     * Not final, since build sets it after the constructor; 0 means play from the start.
     */
    private long mOffsetTime;

    private PlayOption(Orchestration orchestration) {
        mOrchestration = orchestration;
    }

    public Orchestration getOrchestration() {
        return mOrchestration;
    }

    public long getOffsetTime() {
        return mOffsetTime;
    }

    @Override
    public String toString() {
        return "PlayOption{" +
                "orchestration=" + mOrchestration +
                ", offsetTime=" + mOffsetTime +
                '}';
    }

    public static class Builder {

        private final Orchestration mOrchestration;
        private long mOffsetTime;

        public Builder(Orchestration orchestration) {
            if (orchestration == null) {
                throw new IllegalArgumentException("Illegal orchestration argument which is null.");
            }

            mOrchestration = orchestration;
        }

        public Builder setOffsetTime(long offsetTime) {
            // Zero is allowed and is the default.
            if (offsetTime < 0) {
                throw new IllegalArgumentException("Argument offsetTime < 0.");
            }

            mOffsetTime = offsetTime;
            return this;
        }

        public PlayOption build() {
            PlayOption option = new PlayOption(mOrchestration);
            // Copied out here, so later setOffsetTime calls on the builder don't change this
            // option.
            option.mOffsetTime = mOffsetTime;
            return option;
        }
    }
}
