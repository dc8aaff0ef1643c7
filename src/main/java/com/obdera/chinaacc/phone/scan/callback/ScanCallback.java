/*
 * Single callback through which each scan request reports its outcome as an android.os.Message.
 */
package com.obdera.chinaacc.phone.scan.callback;

import android.os.Message;

public abstract interface ScanCallback
{
  public abstract void handleResult(Message message);
}
