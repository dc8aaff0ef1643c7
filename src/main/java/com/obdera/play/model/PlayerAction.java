package com.obdera.play.model;

/**
 * 播放器操作类型，value 为录入 OPERAT_INFO 的操作编号
 */
public enum PlayerAction {
	/**
	 * Codes run 1 to 13 in declaration order. Use getValue, since ordinal() is always one lower.
	 */
	START_PLAY_VIDEO(1), STOP_PLAY_VIDEO(2), PAUSE(3), CONTINUE(4), DRAG(5), CHANGE_SPEED(6),
	CHANGE_VIDEO_EFFECT(7), SET_COLOR(8), LAST_LECTURE(9), NEXT_LECTURE(10), NEXT_LECTURE_AUTO(11),
	VOLUME(12), SET_FRONT_OR_BG(13);

	private final int value;

	PlayerAction(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}
}
