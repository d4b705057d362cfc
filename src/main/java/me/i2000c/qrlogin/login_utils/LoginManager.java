/*
 * Runs one player's login session. The constructor saves the item in hotbar slot 0. start moves
 * the player to the login location, selects slot 0, sends a QR code when possible, and schedules a
 * timeout kick and a per-tick action bar reminder. end cancels those tasks, puts the saved item
 * back and moves the player to the lobby location. tryToLogin checks a typed password and counts
 * failures. The tasks run until end is called, so every started session must also be ended.
 */
package me.i2000c.qrlogin.login_utils;

import java.util.ArrayList;
import java.util.Base64;
import java.util.Iterator;
import java.util.List;

import me.i2000c.qrlogin.QRLogin;
import me.i2000c.qrlogin.qr_utils.QRManager;
import me.i2000c.qrlogin.utils.ActionBarUtils;
import me.i2000c.qrlogin.utils.ConfigManager;
import me.i2000c.qrlogin.utils.LangManager;
import me.i2000c.qrlogin.utils.Logger;

import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.scheduler.BukkitRunnable;

public class LoginManager {
	private static int getMaxPasswordAttempts() {
		return ConfigManager.getConfig().getInt("login.max-password-attempts");
	}
	
	/**
	 * Does nothing when teleportation is disabled. A missing world is logged and the player stays
	 * where they are; the lobby variant below follows the same rules.
	 */
	private static void teleportToLoginLocation(Player player) {
		if(ConfigManager.getConfig().getBoolean("teleportation.enable")) {
			String w = ConfigManager.getConfig().getString("teleportation.loginLocation.world");
			World world = Bukkit.getWorld(w);
			if(world == null) {
				Logger.log("&6Although teleportation is enabled, loginLocation's world doesn't exist");
				return;
			}
			double x = ConfigManager.getConfig().getDouble("teleportation.loginLocation.x");
			double y = ConfigManager.getConfig().getDouble("teleportation.loginLocation.y");
			double z = ConfigManager.getConfig().getDouble("teleportation.loginLocation.z");
			float pitch = (float) ConfigManager.getConfig().getDouble("teleportation.loginLocation.pitch");
			float yaw = (float) ConfigManager.getConfig().getDouble("teleportation.loginLocation.yaw");
			// Location takes yaw before pitch, so they are passed in that order although pitch is
			// read first.
			Location loginLocation = new Location(world, x, y, z, yaw, pitch);
			player.teleport(loginLocation);
		}
	}
	
	private static void teleportToLobbyLocation(Player player) {
		if(ConfigManager.getConfig().getBoolean("teleportation.enable")) {
			String w = ConfigManager.getConfig().getString("teleportation.lobbyLocation.world");
			World world = Bukkit.getWorld(w);
			if(world == null) {
				Logger.log("&6Although teleportation is enabled, lobbyLocation's world doesn't exist");
				return;
			}
			double x = ConfigManager.getConfig().getDouble("teleportation.lobbyLocation.x");
			double y = ConfigManager.getConfig().getDouble("teleportation.lobbyLocation.y");
			double z = ConfigManager.getConfig().getDouble("teleportation.lobbyLocation.z");
			float pitch = (float) ConfigManager.getConfig().getDouble("teleportation.lobbyLocation.pitch");
			float yaw = (float) ConfigManager.getConfig().getDouble("teleportation.lobbyLocation.yaw");
			Location lobbyLocation = new Location(world, x, y, z, yaw, pitch);
			player.teleport(lobbyLocation);
		}
	}
	
	private final Player player;
	private final ItemStack firstItemStack;
	private final List<BukkitRunnable> taskList;
	/**
	 * Set only when start sends a QR code, with a fresh key on each start, and null before that.
	 * FirebaseManager compares incoming keys with it.
	 */
	private String sessionKey;
	/**
	 * Never reset, so the limit counts every wrong password for as long as this manager lives.
	 */
	private int currentAttempts = 0;

	public LoginManager(Player player) {
		this.player = player;
		// Captured because start forces this slot; end writes this item back over whatever is in
		// slot 0 then.
		this.firstItemStack = player.getInventory().getItem(0);
		this.taskList = new ArrayList<>();
	}
	
	public String getSessionKey() {
		return this.sessionKey;
	}

	public void start() {
		LoginManager.teleportToLoginLocation(this.player);
		
		//The player will not be able to change this, so it is always "0"
		this.player.getInventory().setHeldItemSlot(0);
		
		//Send the QR code so that the player can scan it
		if(FirebaseManager.isConfigured()
		&& PasswordManager.getManager().isPlayerRegistered(this.player)) {
			String qrkey = PasswordManager.getManager().getQrKey(this.player);
			
			String serverUUID = ServerIDManager.getManager().getServerID();
			
			String serverName = ServerIDManager.getManager().getServerName();
			
			String playerName = this.player.getName();
			
			//Generate a different sessionKey every time
			this.sessionKey = KeyGenerator.getNewSessionKey();
			// The token is the session key encrypted with the player's stored qrkey.
			// FirebaseManager expects the plain session key back under the player's name.
			String token = KeyGenerator.encryptAES256(this.sessionKey, qrkey);
			
			// Fields are joined with semicolons, as in
			// login;<serverID>;<serverName>;<player>;<token>. The text is then Base64-encoded and
			// appended to the URL path.
			String text = "login;" + serverUUID + ";" + serverName + ";" + playerName + ";" + token;
			QRManager.sendQrCode("https://www.qrlogin.qr/" + Base64.getEncoder().encodeToString(text.getBytes()), this.player);
		}

		/**
		 * This task is used to kick the player if they don't log in in a given
		 * time interval
		 */
		BukkitRunnable br = new BukkitRunnable() {
			@Override
			public void run() {
				PlayerManager.getManager().logPlayerOut(player);
				player.kickPlayer(Logger.color(LangManager.getLang().getString("Messages.other.login_time_expired")));
				taskList.remove(this);
			}
		};
		long maxLoginTime = ConfigManager.getConfig().getLong("login.max-login-time");
		// The delay is in ticks, 20 per second, so a max-login-time of 60 gives 1200 ticks.
		br.runTaskLater(QRLogin.getInstance(), 20 * maxLoginTime);
		taskList.add(br);

		/**
		 * This task resends the action bar message every tick
		 */
		BukkitRunnable br2 = new BukkitRunnable() {
			// Captured once when start runs. A player unregistered at that moment got no QR code,
			// so after registering in this session they see loginB, not loginA.
			private final boolean firstTime = !PasswordManager.getManager().isPlayerRegistered(player);

			@Override
			public void run() {
				if (PasswordManager.getManager().isPlayerRegistered(player)) {
					if (!FirebaseManager.isConfigured() || this.firstTime) {
						sendActionBarMessage(player, LangManager.getLang().getString("Messages.action_bar.loginB"));
					} else {
						sendActionBarMessage(player, LangManager.getLang().getString("Messages.action_bar.loginA"));
					}
				} else {
					sendActionBarMessage(player, LangManager.getLang().getString("Messages.action_bar.register"));
				}
			}
		};

		// Starts with no delay and repeats every tick.
		br2.runTaskTimer(QRLogin.getInstance(), 0, 1);
		taskList.add(br2);
	}

	public void end() {
		// Cancels each task and removes it through the iterator, leaving taskList empty.
		for (Iterator<BukkitRunnable> iter = taskList.iterator(); iter.hasNext();) {
		    BukkitRunnable br = iter.next();
		    br.cancel();
		    iter.remove();
		}
		
		this.player.getInventory().setItem(0, firstItemStack);
		
		LoginManager.teleportToLobbyLocation(this.player);
	}

	/**
	 * Expects a registered player. With max-password-attempts set to 3, the first two wrong
	 * passwords only send a message and return false. The third makes currentAttempts 3, flags the
	 * IP through PlayerManager and kicks the player. A correct password logs the player in and
	 * clears that flag.
	 */
	public boolean tryToLogin(String password) {
		String passwordMD5 = KeyGenerator.encryptMD5(password);
		if (!PasswordManager.getManager().getPasswordMD5(player).equals(passwordMD5)) {
			Logger.sendMessageWithoutPrefix(LangManager.getLang().getString("Messages.passwords.incorrect_password"), player);

			currentAttempts++;
			if (currentAttempts >= getMaxPasswordAttempts()) {
				PlayerManager.getManager().addDangerousIP(player);
				player.kickPlayer(Logger.color(LangManager.getLang().getString("Messages.other.too_many_attempts")));
			}
			return false;
		}

		PlayerManager.getManager().logPlayerIn(player);
		PlayerManager.getManager().resetDangerousIP(player);
		Logger.sendMessageWithoutPrefix(LangManager.getLang().getString("Messages.login.correct_login"), player);
		return true;
	}
	
	private void sendActionBarMessage(Player p, String message) {
		// Exactly "1.8" (any case) goes through ActionBarUtils. Other versions use the Spigot
		// action bar API on color-translated text.
		if(QRLogin.getMinecraftVersion().equalsIgnoreCase("1.8")) {
			ActionBarUtils.sendMessage(p, message);
		} else {
			p.spigot().sendMessage(ChatMessageType.ACTION_BAR, TextComponent.fromLegacyText(Logger.color(message)));
		}
	}
}
