/*
 * Callback through which the paper page hands a playback time string to the player.
 */
package com.obdera.classroom.cdelplayer.paper;

public interface PlayerSyncListener {

	void onSyncPlayer(String time);
}
