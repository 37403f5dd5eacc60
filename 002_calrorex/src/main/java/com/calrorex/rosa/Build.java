/*
 * Exposes the library version as a public string constant.
 */
package com.calrorex.rosa;

public class Build {

    public static final String VERSION = "2.7.0";

}
