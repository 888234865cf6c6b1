package org.dalrodex.it7;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.dalrodex.core.JkasQueue;

/** The queue_class: records each job it is handed, and fails on the one titled b. */
public class Jobs extends JkasQueue {
	static final List<String> seen = new CopyOnWriteArrayList<String>();

	@Override
	public void doQueue(int type, String title, Object data) {
		seen.add(type + " " + title + " " + data);
		if ("b".equals(title)) throw new IllegalStateException(title);
	}
}
