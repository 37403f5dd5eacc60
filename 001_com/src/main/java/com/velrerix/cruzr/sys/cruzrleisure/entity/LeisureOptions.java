/*
 * Carries the settings of one leisure entry to the service, together with the names of the
 * settings a caller actually set. Builder holds defaults and writes them all into one options
 * object on build(). Each setter also records its option name in updateList, so the receiver can
 * tell set values from defaults.
 */
package com.velrerix.cruzr.sys.cruzrleisure.entity;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import xiaofei.library.hermes.annotation.ClassId;

@ClassId("LeisureOptions ")
public class LeisureOptions {

    public String key;
    public String action;
    public String skillName;
    public int priority;
    public long time;
    public boolean isWakeup;
    public boolean isOpen;
    public int version;

    /**
     * names of the options that were explicitly set through the builder
     */
    public List<String> updateList = new ArrayList<>();


    /**
     * Defaults are priority 5, time 5, and wakeup and open true; key, action and skillName stay
     * null and version stays 0 unless set.
     */
    public static class Builder {
        String key;
        String action;
        String skillName;
        int priority = 5;
        long time = 5;
        boolean isWakeup = true;
        boolean isOpen = true;
        int version;


        /**
         * The built object exists from the start so setters can record names in its updateList;
         * build() fills and returns this same instance on every call.
         */
        LeisureOptions options = new LeisureOptions();


        public Builder key(String key) {
            this.key = key;
            options.addKey("key");
            return this;
        }

        private Builder action(String action) {
            this.action = action;
            options.addKey("action");
            return this;
        }

        private Builder setSkillName(String skillName) {
            this.skillName = skillName;
            options.addKey("skillName");
            return this;
        }

        public Builder priority(int priority) {
            this.priority = priority;
            options.addKey("priority");
            return this;
        }


        public Builder version(int version) {
            this.version = version;
            options.addKey("version");
            return this;
        }


        public Builder time(long time) {
            this.time = time;
            options.addKey("time");
            return this;
        }

        /**
         * Records the name "wakeup", and open() records "open", which differ from the field names
         * isWakeup and isOpen.
         */
        public Builder wakeup(boolean wakeup) {
            isWakeup = wakeup;
            options.addKey("wakeup");
            return this;
        }

        public Builder open(boolean open) {
            isOpen = open;
            options.addKey("open");
            return this;
        }

        public LeisureOptions build() {
            options.key = key;
            options.action = action;
            options.skillName = skillName;
            options.priority = priority;
            options.version = version;
            options.time = time;
            options.isWakeup = isWakeup;
            options.isOpen = isOpen;
            return options;
        }

    }

    /**
     * Ignores null or empty names and keeps each name once, so priority(3) then priority(7) leaves
     * one "priority" entry with value 7.
     */
    public void addKey(String key) {
        if (TextUtils.isEmpty(key)) {
            return;
        }
        if (!updateList.contains(key)) {
            updateList.add(key);
        }
    }
}
