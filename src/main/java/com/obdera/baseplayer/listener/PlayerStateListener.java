/*
 * Callback pair for a player starting and stopping.
 */
package com.obdera.baseplayer.listener;

public interface PlayerStateListener {

    void onStarted();

    void onStopped();

}
