// Stands in for the server's API (org.bukkit): only the members the plugin calls.
package org.bukkit.command;

public interface CommandSender {
	void sendMessage(String message);

	boolean hasPermission(String name);
}
