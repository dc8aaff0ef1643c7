/*
 * Image chat message holding the image size, a local path, remote locations, and the text before
 * and after the image once parsed.
 */
package com.obdera.webcast.vo;

/**
 * 图片对象类
 */
public class ChatImgVO extends MsgEntity{
	
	private String remoteUrl;
	
	private float  imgW;
	
	private float imgH;
	
	private String path;
	
	private String remotePath_small;
	
	private String remotePath_big;
	
	private String preStr;//解析后的前字符串
	private String backStr;//解析后的后字符串
	/**
	 * Setting msgType to imgMsg sends it to BarrageView's image branch, which does not cast the
	 * message, unlike the audio, video and text branches.
	 */
	public ChatImgVO(){
		msgType=MsgEntity.imgMsg;
	}

	public String getRemoteUrl() {
		return remoteUrl;
	}

	public void setRemoteUrl(String remoteUrl) {
		this.remoteUrl = remoteUrl;
	}

	public float getImgW() {
		return imgW;
	}

	public void setImgW(float imgW) {
		this.imgW = imgW;
	}

	public float getImgH() {
		return imgH;
	}

	public void setImgH(float imgH) {
		this.imgH = imgH;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getRemotePath_small() {
		return remotePath_small;
	}

	public void setRemotePath_small(String remotePath_small) {
		this.remotePath_small = remotePath_small;
	}

	public String getRemotePath_big() {
		return remotePath_big;
	}

	public void setRemotePath_big(String remotePath_big) {
		this.remotePath_big = remotePath_big;
	}

	public String getPreStr() {
		return preStr;
	}

	public void setPreStr(String preStr) {
		this.preStr = preStr;
	}

	public String getBackStr() {
		return backStr;
	}

	public void setBackStr(String backStr) {
		this.backStr = backStr;
	}

	
}
