package org.dalrodex.core;

/**
 * One queued job; fields are read directly.
 */
public class QueueEntity {
	public int type = 0;
	public String title = null;
	public Object data = null;

	public QueueEntity(int type, String title, Object data) {
		this.type = type;
		this.title = title;
		this.data = data;
	}
}
