/*
 * Holds the release-version string constant.
 */
package com.qualcomm.ltebc;

public class Version {
    public static final String releaseVersion = "REL_VERSION";
}
