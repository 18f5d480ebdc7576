package com.qualcomm.ltebc.apn;

public interface IAPNTimerTask{
  /**
   * Called when a timer task expires, with the task id and the feature it serves.
   */
  public int onTimerTaskExpired(int taskId, String ApnFeatureType);
  //timer task sends the run time task in this call
}
