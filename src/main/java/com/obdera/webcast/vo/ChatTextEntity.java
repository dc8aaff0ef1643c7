package com.obdera.webcast.vo;

/**
 * 文本聊天消息
 */
public class ChatTextEntity extends MsgEntity {
	private String text;

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}
}
