package org.dalrodex.plugin.socket;

import java.net.DatagramPacket;

/**
 * A logged-in UDP user: the packet giving its address and port, and when it was last seen.
 */
public class UdpEntity {
	public DatagramPacket packet = null;
	private int interval = 0;
	private long access = System.currentTimeMillis();

	/**
	 * @param packet the login packet
	 * @param interval ms unseen after which the user is invalid; 0 never expires
	 */
	public UdpEntity(DatagramPacket packet, int interval) {
		this.packet = packet;
		this.interval = interval;
	}

	/**
	 * Marks the user as seen now.
	 */
	public void Access() {
		access = System.currentTimeMillis();
	}

	/**
	 * @return true once unseen for longer than the interval (never when the interval is 0 or less)
	 */
	public boolean invalid() {
		return interval > 0 && System.currentTimeMillis() - access > interval;
	}
}
