package com.milador.infra.core.security;

import com.milador.infra.core.security.common.Utilities;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * The ids of the tickets seen within the ticket lifetime: the pen request puts the id of each
 * ticket it validates. Ids older than the lifetime are dropped as new ones come.
 */
public class TicketIdCache {

	private final int ticketLifetime;
	/** Ticket id (hex) to the time the ticket was issued. */
	private final Map ticketIds = new HashMap();

	/**
	 * @param ticketLifetime The lifetime of a ticket in seconds.
	 */
	public TicketIdCache(int ticketLifetime) {
		this.ticketLifetime = ticketLifetime;
	}

	public int getTicketLifetime() {
		return ticketLifetime;
	}

	/**
	 * @param timestamp The time the ticket was issued, in milliseconds since 1970.
	 * @param ticketId The ticket id.
	 */
	public synchronized void put(long timestamp, byte[] ticketId) {
		dropExpired();
		ticketIds.put(Utilities.byteToHex(ticketId), new Long(timestamp));
	}

	private void dropExpired() {
		long oldest = System.currentTimeMillis() - ticketLifetime * 1000L;
		for (Iterator it = ticketIds.values().iterator(); it.hasNext();) {
			if (((Long) it.next()).longValue() < oldest) {
				it.remove();
			}
		}
	}
}
