/*
 * Declares how an APN feature connection is started, stopped and kept alive; the start and stop
 * calls return one of the three status codes below.
 */
package com.qualcomm.ltebc.apn;

public interface IAPNFeatureManager {
  public static final int SUCCESS_APN = 1;
  public static final int FAILURE_APN = -1;
  public static final int SKIP_APN    = 2;

  public int startUsingAPNFeature(String currentApnFeature, String networkTypeProvisioned,
                                   String url, int[] networkCapabilities);

  public int stopUsingAPNFeature(String currentApnFeature, int[] networkCapabilities);

  public void keepConnectionAlive(String currentApnFeature);
}
