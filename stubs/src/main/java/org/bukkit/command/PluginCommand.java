// Stands in for the server's API (org.bukkit): only the members the plugin calls.
package org.bukkit.command;

import java.util.Collections;
import java.util.List;

import org.bukkit.plugin.java.JavaPlugin;

public class PluginCommand extends Command {
	private final JavaPlugin owner;
	private final String usage;
	private CommandExecutor executor;

	public PluginCommand(String name, String usage, JavaPlugin owner) {
		super(name);
		this.usage = usage;
		this.owner = owner;
	}

	public void setExecutor(CommandExecutor executor) {
		this.executor = executor;
	}

	public void execute(CommandSender sender, String label, String[] args) {
		// Unlike Bukkit, this skips the permission check and treats a null executor as a disabled
		// plugin instead of using the plugin itself.
		if(!owner.isEnabled() || executor == null) {
			sender.sendMessage("Cannot execute command '" + label + "': the plugin is disabled");
		} else if(!executor.onCommand(sender, this, label, args) && usage != null) {
			for(String line : usage.replace("<command>", label).split("\n")) {
				sender.sendMessage(line);
			}
		}
	}

	public List<String> tabComplete(CommandSender sender, String alias, String[] args) {
		if(owner.isEnabled() && executor instanceof TabCompleter) {
			return ((TabCompleter) executor).onTabComplete(sender, this, alias, args);
		}
		return Collections.emptyList();
	}
}
