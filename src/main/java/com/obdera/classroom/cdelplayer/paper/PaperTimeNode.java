/*
 * Holds one time node of a paper: its id and its integer start and end times, where the parser
 * sets the end from the next node's start.
 */
package com.obdera.classroom.cdelplayer.paper;

public class PaperTimeNode {
	private String nodeId;
	private int startTime;
	private int endTime;

	public String getNodeId() {
		return nodeId;
	}

	public void setNodeId(String nodeId) {
		this.nodeId = nodeId;
	}

	public void setStartTime(int startTime) {
		this.startTime = startTime;
	}

	public int getStartTime() {
		return startTime;
	}

	public void setEndTime(int endTime) {
		this.endTime = endTime;
	}

	public int getEndTime() {
		return endTime;
	}
}
