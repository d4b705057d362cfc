// Stands in for a Minecraft server: loads the plugin jars of plugins/ and reads one console line at a
// time, with which the console acts as itself or as the players.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

import javax.imageio.ImageIO;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerChatEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerItemHeldEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerPickupItemEvent;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.MapMeta;
import org.bukkit.map.MapView;

public class StandInServer {
	private static final Map<String, Function<Player, Event>> ACTIONS = new HashMap<>();
	static {
		ACTIONS.put("break", BlockBreakEvent::new);
		ACTIONS.put("place", BlockPlaceEvent::new);
		ACTIONS.put("interact", PlayerInteractEvent::new);
		ACTIONS.put("drop", PlayerDropItemEvent::new);
		ACTIONS.put("pickup", PlayerPickupItemEvent::new);
	}

	private final Server server;
	private final File folder;

	public StandInServer(File folder, String version, PrintStream out) {
		this.folder = folder;
		this.server = new Server(folder, version, out);
	}

	public Server getServer() {
		return server;
	}

	public static void main(String[] args) throws Exception {
		StandInServer standIn = new StandInServer(new File("."), System.getProperty("minecraft.version", "1.12.2"), System.out);
		File plugins = new File("plugins");
		plugins.mkdirs();
		for(File jar : plugins.listFiles((dir, name) -> name.endsWith(".jar"))) {
			standIn.server.loadPlugin(jar);
		}
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		for(String line = in.readLine(); line != null && !line.trim().equals("stop"); line = in.readLine()) {
			standIn.execute(line);
		}
		standIn.server.stop();
		System.exit(0);
	}

	/** Runs one console line on the server's main thread. */
	public void execute(String line) {
		server.runOnMainThread(() -> {
			try {
				run(line);
			} catch (Exception ex) {
				server.print("[server] " + ex);
			}
		});
	}

	private void run(String line) throws Exception {
		line = line.replaceFirst("^\\s+", "");
		String[] words = line.split(" ");
		if(words[0].isEmpty()) {
			return;
		}
		if(line.startsWith("/")) {
			server.dispatch(server.getConsoleSender(), line.substring(1));
			return;
		}
		if(words[0].equals("join") && words.length == 3) {
			server.join(words[1], words[2]);
			return;
		}
		boolean named = words[0].equals("quit") || words[0].equals("op") || words[0].equals("tab");
		Player player = words.length < 2 ? null : server.getPlayer(named ? words[1] : words[0]);
		if(player == null) {
			server.print("[server] unknown line or player offline: " + line);
		} else if(words[0].equals("quit")) {
			server.quit(player);
		} else if(words[0].equals("op")) {
			player.setOp(true);
			server.print("[server] " + player.getName() + " is now an op");
		} else if(words[0].equals("tab")) {
			String command = line.substring(line.indexOf('/') + 1);
			server.print("[server] tab: " + String.join(", ", server.tabComplete(player, command)));
		} else if(words[1].startsWith("/")) {
			String message = line.substring(line.indexOf('/'));
			// Listeners cannot change the command here, whereas a real server dispatches the
			// message as the preprocess event left it.
			if(!cancelled(player, "command", new PlayerCommandPreprocessEvent(player, message))) {
				server.dispatch(player, message.substring(1));
			}
		} else {
			act(player, words, line.replaceFirst("^\\S+ +\\S+ *", ""));
		}
	}

	private boolean cancelled(Player player, String action, Event event) {
		if(server.getPluginManager().callEvent(event).isCancelled()) {
			server.print("[server] " + player.getName() + ": " + action + " cancelled");
			return true;
		}
		return false;
	}

	private void act(Player player, String[] words, String rest) throws Exception {
		switch(words[1]) {
		case "chat":
			// This chat event carries no message, so listeners cannot read or change the text as
			// they can on a real server.
			if(!cancelled(player, "chat", new PlayerChatEvent(player))) {
				server.getOnlinePlayers().forEach(other -> other.sendMessage("<" + player.getName() + "> " + rest));
			}
			break;
		case "move":
			Location from = player.getLocation();
			Location to = new Location(from.getWorld(), Double.parseDouble(words[2]), Double.parseDouble(words[3]), Double.parseDouble(words[4]), from.getYaw(), from.getPitch());
			int teleports = player.getTeleports();
			if(!cancelled(player, "move", new PlayerMoveEvent(player, from, to)) && player.getTeleports() == teleports) {
				player.setLocation(to);
				server.print("[server] " + player.getName() + " moved to " + to);
			}
			break;
		case "hotbar":
			// This held-item event gets no slot numbers, unlike the real one, which carries the
			// previous and new slot.
			if(!cancelled(player, "hotbar", new PlayerItemHeldEvent(player))) {
				player.getInventory().setHeldItemSlot(Integer.parseInt(words[2]));
				done(player, "hotbar " + words[2], true);
			}
			break;
		case "attack":
			Player target = server.getPlayer(words[2]);
			// Only the event fires and no damage is dealt, unlike on a real server.
			done(player, "attack " + words[2], !cancelled(player, "attack", new EntityDamageByEntityEvent(player, target)));
			break;
		case "give":
			player.getInventory().addItem(new ItemStack(Material.valueOf(words[2].toUpperCase())));
			done(player, "give " + words[2], true);
			break;
		case "inv":
			player.getInventory().print(player.getName());
			server.print("[" + player.getName() + "] held slot " + player.getInventory().getHeldItemSlot());
			break;
		case "click":
			InventoryView view = player.getOpenInventory();
			if(view == null) {
				server.print("[server] " + player.getName() + " has no menu open");
			} else {
				int slot = Integer.parseInt(words[2]);
				done(player, "click " + slot, !cancelled(player, "click", new InventoryClickEvent(player, view, view.getTopInventory(), slot)));
			}
			break;
		case "map":
			writeMap(player);
			break;
		default:
			if(ACTIONS.containsKey(words[1])) {
				// These events carry only the player, with no block, item or location, unlike the
				// real events.
				done(player, words[1], !cancelled(player, words[1], ACTIONS.get(words[1]).apply(player)));
			} else {
				server.print("[server] unknown line: " + String.join(" ", words));
			}
		}
	}

	private void done(Player player, String action, boolean done) {
		if(done) {
			server.print("[server] " + player.getName() + ": " + action + " done");
		}
	}

	/** Renders the map in the player's slot 0 and writes it as <name>-map.png. */
	private void writeMap(Player player) throws Exception {
		ItemStack item = player.getInventory().getItem(0);
		ItemMeta meta = item == null ? null : item.getItemMeta();
		int mapId = item != null && item.getType() == Material.MAP ? item.getDurability()
				: meta instanceof MapMeta && ((MapMeta) meta).hasMapId() ? ((MapMeta) meta).getMapId() : -1;
		MapView map = server.getMap(mapId);
		if(map == null) {
			server.print("[server] " + player.getName() + " holds no map in slot 0");
			return;
		}
		File file = new File(folder, player.getName() + "-map.png");
		ImageIO.write(map.render(player), "png", file);
		server.print("[server] wrote " + file.getName());
	}
}
