/*
 * Callback pair for two call states: no call, or a call ringing or in progress.
 */
package com.obdera.baseplayer.listener;

public interface CallStateListener {

    void onIdle();

    void onActive();

}
