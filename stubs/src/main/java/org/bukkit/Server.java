// Stands in for a Minecraft server: the state the plugin reaches through org.bukkit, a main thread
// that ticks 20 times a second, and the loading of one plugin as a server loads it.
package org.bukkit;

import java.io.File;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerPreLoginEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.map.MapView;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;

public class Server {
	private final File folder;
	private final String version;
	private final PrintStream out;
	private final PluginManager pluginManager = new PluginManager();
	private final BukkitScheduler scheduler = new BukkitScheduler();
	private final BanList banList = new BanList();
	private final World world = new World("world");
	private final Map<String, Player> players = new LinkedHashMap<>();
	private final List<MapView> maps = new ArrayList<>();
	private final Map<String, PluginCommand> commands = new HashMap<>();
	private final Logger logger = Logger.getAnonymousLogger();
	private final BlockingQueue<Runnable> queue = new LinkedBlockingQueue<>();
	private final Thread thread = new Thread(this::tickLoop, "Server thread");
	private final CommandSender console = new CommandSender() {
		@Override
		public void sendMessage(String message) {
			print("[console] " + ChatColor.stripColor(message));
		}

		@Override
		public boolean hasPermission(String name) {
			return true;
		}
	};
	private JavaPlugin plugin;
	private volatile boolean running = true;

	public Server(File folder, String version, PrintStream out) {
		this.folder = folder;
		this.version = version;
		this.out = out;
		logger.setUseParentHandlers(false);
		logger.addHandler(new Handler() {
			@Override
			public void publish(LogRecord record) {
				print("[console] [" + record.getLevel() + "] " + record.getMessage() + (record.getThrown() != null ? " " + record.getThrown() : ""));
			}

			@Override
			public void flush() {
			}

			@Override
			public void close() {
			}
		});
		Bukkit.setServer(this);
		thread.start();
	}

	public String getVersion() {
		return "StandIn (MC: " + version + ")";
	}

	public PluginManager getPluginManager() {
		return pluginManager;
	}

	public BukkitScheduler getScheduler() {
		return scheduler;
	}

	public BanList getBanList() {
		return banList;
	}

	public Logger getLogger() {
		return logger;
	}

	public CommandSender getConsoleSender() {
		return console;
	}

	/**
	 * Only the single world named "world" exists here, and any other name gives null. Bukkit
	 * instead returns any loaded world by its name.
	 */
	public World getWorld(String name) {
		return world.getName().equals(name) ? world : null;
	}

	public synchronized Collection<Player> getOnlinePlayers() {
		return new ArrayList<>(players.values());
	}

	/**
	 * Exact, case-insensitive lookup on the lower-cased key. Bukkit's getPlayer also matches an
	 * online player whose name merely starts with the given text.
	 */
	public synchronized Player getPlayer(String name) {
		return players.get(name.toLowerCase());
	}

	public MapView createMap(World world) {
		synchronized(maps) {
			MapView map = new MapView((short) maps.size());
			maps.add(map);
			return map;
		}
	}

	public MapView getMap(int id) {
		synchronized(maps) {
			return id >= 0 && id < maps.size() ? maps.get(id) : null;
		}
	}

	public void print(String line) {
		synchronized(out) {
			out.println(line);
		}
	}

	private void tickLoop() {
		while(running) {
			scheduler.tick();
			long end = System.nanoTime() + 50_000_000L;
			try {
				for(long left = end - System.nanoTime(); left > 0; left = end - System.nanoTime()) {
					Runnable task = queue.poll(left, TimeUnit.NANOSECONDS);
					if(task != null) {
						task.run();
					}
				}
			} catch (InterruptedException ex) {
				return;
			}
		}
	}

	/** Runs the action on the main thread, between two ticks, and waits for it. */
	public void runOnMainThread(Runnable action) {
		if(Thread.currentThread() == thread) {
			action.run();
			return;
		}
		FutureTask<Void> task = new FutureTask<>(action, null);
		queue.add(task);
		try {
			task.get();
		} catch (InterruptedException | ExecutionException ex) {
			throw new IllegalStateException(ex.getCause() != null ? ex.getCause() : ex);
		}
	}

	/** Loads a plugin jar, or a folder of its classes, as a server does, and enables it. */
	public JavaPlugin loadPlugin(File file) throws Exception {
		URLClassLoader loader = new URLClassLoader(new URL[] {file.toURI().toURL()}, getClass().getClassLoader());
		YamlConfiguration yml = new YamlConfiguration();
		try(Scanner scanner = new Scanner(loader.findResource("plugin.yml").openStream(), StandardCharsets.UTF_8.name())) {
			yml.loadFromString(scanner.useDelimiter("\\A").next());
		}
		PluginDescriptionFile description = new PluginDescriptionFile(yml.getString("name"), yml.getString("version"), yml.getString("main"));
		plugin = (JavaPlugin) Class.forName(description.getMain(), true, loader).getDeclaredConstructor().newInstance();
		for(String name : yml.getConfigurationSection("commands").getKeys(false)) {
			commands.put(name, new PluginCommand(name, yml.getString("commands." + name + ".usage"), plugin));
		}
		File plugins = new File(folder, "plugins");
		plugins.mkdirs();
		plugin.init(this, new File(plugins, description.getName()), description, loader, commands);
		print("[server] loading " + description.getName() + " " + description.getVersion() + " on " + getVersion());
		runOnMainThread(() -> plugin.setEnabled(true));
		return plugin;
	}

	public void stop() {
		runOnMainThread(() -> {
			if(plugin != null) {
				pluginManager.disablePlugin(plugin);
			}
			running = false;
			print("[server] stopped");
		});
	}

	public void join(String name, String ip) throws Exception {
		PlayerPreLoginEvent preLogin = pluginManager.callEvent(new PlayerPreLoginEvent(name));
		if(preLogin.getResult() != PlayerPreLoginEvent.Result.ALLOWED) {
			print("[server] " + name + " refused: " + ChatColor.stripColor(preLogin.getKickMessage()));
			return;
		}
		if(banList.isBanned(ip)) {
			print("[server] " + name + " refused: your IP address is banned from this server: " + ChatColor.stripColor(banList.getReason(ip)));
			return;
		}
		Player old = getPlayer(name);
		if(old != null) {
			old.kickPlayer("You logged in from another location");
		}
		Player player = new Player(name, new InetSocketAddress(InetAddress.getByName(ip), 25565), new Location(world, 0, 64, 0, 0, 0));
		synchronized(this) {
			players.put(name.toLowerCase(), player);
		}
		print("[server] " + name + " joined");
		pluginManager.callEvent(new PlayerJoinEvent(player));
	}

	public void quit(Player player) {
		if(getPlayer(player.getName()) != player) {
			return;
		}
		pluginManager.callEvent(new PlayerQuitEvent(player));
		synchronized(this) {
			players.remove(player.getName().toLowerCase());
		}
		print("[server] " + player.getName() + " left");
	}

	/** Runs a command line (without its '/') as the sender. */
	public void dispatch(CommandSender sender, String commandLine) {
		String[] words = commandLine.split(" ");
		PluginCommand command = commands.get(words[0].toLowerCase());
		if(command == null) {
			sender.sendMessage("Unknown command. Type \"/help\" for help.");
		} else {
			command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
		}
	}

	/** What the command offers for its last, unfinished word. */
	public List<String> tabComplete(CommandSender sender, String commandLine) {
		String[] words = commandLine.split(" ", -1);
		PluginCommand command = commands.get(words[0].toLowerCase());
		return command == null ? new ArrayList<>() : command.tabComplete(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
	}
}
