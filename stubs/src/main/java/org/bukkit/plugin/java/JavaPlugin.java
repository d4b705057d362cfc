// Stands in for the server's API (org.bukkit): only the members the plugin calls.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.net.URLConnection;
import java.util.Map;

import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.plugin.PluginDescriptionFile;

public abstract class JavaPlugin {
	private Server server;
	private File dataFolder;
	private PluginDescriptionFile description;
	private URLClassLoader loader;
	private Map<String, PluginCommand> commands;
	private boolean enabled;

	/**
	 * This setup exists only in the stub; until it runs, the getters return null and getCommand
	 * throws.
	 */
	public final void init(Server server, File dataFolder, PluginDescriptionFile description, URLClassLoader loader, Map<String, PluginCommand> commands) {
		this.server = server;
		this.dataFolder = dataFolder;
		this.description = description;
		this.loader = loader;
		this.commands = commands;
	}

	public Server getServer() {
		return server;
	}

	public File getDataFolder() {
		return dataFolder;
	}

	public PluginDescriptionFile getDescription() {
		return description;
	}

	/** Reads a file of the plugin jar; null when it holds none of that name. */
	public InputStream getResource(String filename) {
		try {
			URL url = loader.findResource(filename);
			if(url == null) {
				return null;
			}
			URLConnection connection = url.openConnection();
			connection.setUseCaches(false);
			return connection.getInputStream();
		} catch (IOException ex) {
			return null;
		}
	}

	public PluginCommand getCommand(String name) {
		// An exact map lookup, without Bukkit's lowercasing of the name.
		return commands.get(name);
	}

	public boolean isEnabled() {
		return enabled;
	}

	public final void setEnabled(boolean enabled) {
		if(this.enabled != enabled) {
			this.enabled = enabled;
			if(enabled) {
				onEnable();
			} else {
				onDisable();
			}
		}
	}

	public void onEnable() {
	}

	public void onDisable() {
	}
}
