/*
 * Turns Android call-state callbacks into the two-method CallStateListener: IDLE maps to onIdle,
 * while OFFHOOK and RINGING both map to onActive. It receives events only once it is registered
 * with TelephonyManager. Until setCallStateListener supplies a target, events are dropped.
 */
package com.obdera.baseplayer.listener;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

public class PhoneCallListener extends PhoneStateListener {

    private CallStateListener callStateListener;

    public void setCallStateListener(CallStateListener callStateListener) {
        this.callStateListener = callStateListener;
    }

    @Override
    public void onCallStateChanged(int state, String incomingNumber) {
        // Any other state value falls to default and is ignored. incomingNumber is never forwarded
        // to the CallStateListener.
        switch (state) {
            case TelephonyManager.CALL_STATE_IDLE:
                if (callStateListener != null) {
                    callStateListener.onIdle();
                }
                break;
            case TelephonyManager.CALL_STATE_OFFHOOK:
                if (callStateListener != null) {
                    callStateListener.onActive();
                }
                break;
            case TelephonyManager.CALL_STATE_RINGING:
                if (callStateListener != null) {
                    callStateListener.onActive();
                }
                break;
            default:
                break;
        }
        // The superclass is called after dispatch, so the CallStateListener sees the change first.
        super.onCallStateChanged(state, incomingNumber);
    }
}
