/*
 * Plain holder of public fields with no behaviour; every field keeps its Java default until the
 * code that fills it sets it.
 */
package com.velrerix.cruzr.sys.cruzrleisure.entity;

/**
 * A leisure an app injected: what the board does when it idles, as its LeisureOptions set it.
 */
public class Leisure {

    public String packageName;
    public String key;
    public String action;
    public String skillName;
    public int priority;
    public long time;
    public boolean isWakeup;
    public boolean isOpen;
    public int version;
}
