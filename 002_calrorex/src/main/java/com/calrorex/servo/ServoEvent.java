/*
 * Carries one servo rotation notification (a began, progress or ended state, a servo id, the
 * affected devices and per-device progress) across process boundaries as a Parcelable. Instances
 * are made either through the nested Builder, which checks the state and copies the collections it
 * is given, or rebuilt from a Parcel by CREATOR. writeToParcel and the Parcel constructor must
 * keep the same field order: state, id, device list, progress map.
 */
package com.calrorex.servo;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

@SuppressWarnings("unused")
public class ServoEvent implements Parcelable {

    /**
     * The three states are contiguous from 0 to 2, and Builder's range check depends on that, so a
     * new state must extend the range or the check must change.
     */
    public static final int STATE_ROTATING_BEGAN = 0;
    public static final int STATE_ROTATING_PROGRESS = 1;
    public static final int STATE_ROTATING_ENDED = 2;

    private int state;
    private String servoId;
    /**
     * Progress is keyed by device and is filled mainly for the progress state.
     */
    private HashMap<ServoDevice, RotationProgress> rotationProgressMap = new HashMap<>();
    private List<ServoDevice> servoDeviceList = new LinkedList<>();

    /**
     * Android uses this to rebuild events from a Parcel, which makes the Parcel constructor its
     * only user here.
     */
    public static final Creator<ServoEvent> CREATOR = new Creator<ServoEvent>() {
        @Override
        public ServoEvent createFromParcel(Parcel in) {
            return new ServoEvent(in);
        }

        @Override
        public ServoEvent[] newArray(int size) {
            return new ServoEvent[size];
        }
    };

    /**
     * The event copies the builder's map and list into its own collections, so a Builder that is
     * reused or changed after build() does not alter events it already made; the entries
     * themselves are shared.
     */
    private ServoEvent(Builder builder) {
        this.state = builder.state;
        this.servoId = builder.servoId;

        rotationProgressMap.clear();
        rotationProgressMap.putAll(builder.rotationProgressMap);
        this.servoDeviceList.addAll(builder.servoDeviceList);
    }

    /**
     * Reads must mirror writeToParcel exactly: int, string, typed list, map. The device list is
     * replaced by the list createTypedArrayList builds, and readMap loads keys and values with
     * this class's loader.
     */
    protected ServoEvent(Parcel in) {
        this.state = in.readInt();
        this.servoId = in.readString();
        this.servoDeviceList = in.createTypedArrayList(ServoDevice.CREATOR);
        in.readMap(this.rotationProgressMap, ServoEvent.class.getClassLoader());
    }

    public int getState() {
        return state;
    }

    public String getServoId() {
        return servoId;
    }

    public Map<ServoDevice, RotationProgress> getRotationProgressMap() {
        return rotationProgressMap;
    }

    public List<ServoDevice> getServoDeviceList() {
        return servoDeviceList;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Changing this order without changing the Parcel constructor the same way garbles every
        // received event.
        parcel.writeInt(state);
        parcel.writeString(servoId);
        parcel.writeTypedList(servoDeviceList);
        parcel.writeMap(rotationProgressMap);
    }

    @Override
    public String toString() {
        return "ServoEvent{" +
                "state=" + state +
                ", servoId='" + servoId + '\'' +
                ", rotationProgressMap=" + rotationProgressMap +
                ", servoDeviceList=" + servoDeviceList +
                '}';
    }

    public static final class Builder {
        private int state;
        private String servoId;
        private HashMap<ServoDevice, RotationProgress> rotationProgressMap = new HashMap<>();
        private List<ServoDevice> servoDeviceList = new LinkedList<>();

        /**
         * Rejects anything outside 0..2, so for example -1 or 3 throws IllegalArgumentException
         * before any other setter runs.
         */
        public Builder(int state) {
            if (state < ServoEvent.STATE_ROTATING_BEGAN
                    || state > ServoEvent.STATE_ROTATING_ENDED) {
                throw new IllegalArgumentException("Argument 'state' is Invalid Value.");
            }
            this.state = state;
        }

        public Builder setServoId(String servoId) {
            this.servoId = servoId;
            return this;
        }

        /**
         * Replaces rather than merges, and null leaves the builder with an empty map.
         */
        public Builder setRotationProgressMap(Map<ServoDevice, RotationProgress> rotationProgressMap) {
            this.rotationProgressMap.clear();
            if (null != rotationProgressMap) {
                this.rotationProgressMap.putAll(rotationProgressMap);
            }
            return this;
        }

        public Builder setServoDeviceList(List<ServoDevice> servoDeviceList) {
            this.servoDeviceList.clear();
            if (null != servoDeviceList) {
                this.servoDeviceList.addAll(servoDeviceList);
            }
            return this;
        }

        /**
         * Each call makes a separate event with its own copies, so one builder can produce several
         * events.
         */
        public ServoEvent build() {
            return new ServoEvent(this);
        }
    }
}
