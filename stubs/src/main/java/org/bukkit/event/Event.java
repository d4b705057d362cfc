// Stands in for the server's API (org.bukkit): only the members the plugin calls.
package org.bukkit.event;

public abstract class Event {
	/**
	 * Every event here can be cancelled, unlike Bukkit, where only events that implement
	 * Cancellable can.
	 */
	private boolean cancelled;

	public boolean isCancelled() {
		return cancelled;
	}

	public void setCancelled(boolean cancel) {
		this.cancelled = cancel;
	}
}
