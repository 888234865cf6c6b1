package org.dalrodex.it7;

import org.dalrodex.core.Cron;

/** A cron job; each run returns how many runs there have been. */
public class Tick extends Cron {
	static int runs = 0;

	public int beat() {
		return ++runs;
	}
}
