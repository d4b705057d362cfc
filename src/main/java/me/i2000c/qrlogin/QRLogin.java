/*
 * Plugin entry point: on enable it detects the server's Minecraft version and stops if it is
 * unsupported, then loads the default QR image, server ID, config, language, passwords and
 * Firebase in that order. It then registers the listeners and binds every command to the shared
 * CommandManager, and passes players already online to PlayerManager.manageLogin. The static
 * instance and version flags set here are read elsewhere through static getters, and on disable
 * Firebase is stopped.
 */
package me.i2000c.qrlogin;

import me.i2000c.qrlogin.listeners.LoginListener;
import me.i2000c.qrlogin.listeners.PlayerJoinLeaveListener;
import me.i2000c.qrlogin.listeners.PreLoginListener;
import me.i2000c.qrlogin.login_utils.FirebaseManager;
import me.i2000c.qrlogin.login_utils.PasswordManager;
import me.i2000c.qrlogin.login_utils.PlayerManager;
import me.i2000c.qrlogin.login_utils.ServerIDManager;
import me.i2000c.qrlogin.menus.AccountMenu;
import me.i2000c.qrlogin.qr_utils.QRManager;
import me.i2000c.qrlogin.utils.ConfigManager;
import me.i2000c.qrlogin.utils.LangManager;
import me.i2000c.qrlogin.utils.Logger;

import org.bukkit.Bukkit;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

public class QRLogin extends JavaPlugin {
	/**
	 * Set in the constructor, which Bukkit calls when it loads the plugin, so getInstance returns
	 * this object even before onEnable runs.
	 */
	private static QRLogin instance=null;
	
	public QRLogin() {
		instance=this;
	}
	
	public static QRLogin getInstance() {
		return instance;
	}
	
	private final String PREFIX="&7[&6QR&aLogin&7]&r";
	
	public String getPrefix() {
		return PREFIX;
	}
	
	/**
	 * These three are filled by checkMinecraftVersion during onEnable; minecraftVersion stays null
	 * on an unsupported server.
	 */
	private static String minecraftVersion;
	private static boolean isLegacyVersion;
	private static boolean newNMS;
	
	public static String getMinecraftVersion() {
		return minecraftVersion;
	}
	public static boolean isLegacyVersion() {
		return isLegacyVersion;
	}
	public static boolean isNewNMS() {
		return newNMS;
	}
	
	public String getVersion() {
		return this.getDescription().getVersion();
	}
	
	@Override
	public void onEnable() {
		// The version check runs first so an unsupported server disables the plugin before any
		// file, listener or command is set up.
		checkMinecraftVersion();
		if(minecraftVersion==null) {
			Logger.log("You are trying to use QRLogin in an incompatible minecraft version",Logger.LogLevel.ERROR);
			Logger.log("&cQRLogin is going to shut down");
			Bukkit.getPluginManager().disablePlugin(this);
			return;
		}
		
		QRManager.loadDefaultImage();
		
		// mkdir creates only the plugin folder itself, does nothing when it already exists, and
		// its result is not checked.
		getDataFolder().mkdir();
		
		ServerIDManager.getManager().loadServerID();
		Logger.log("&6Loading config...");
		ConfigManager.loadConfig();
		LangManager.loadLang();
		Logger.log("&6Loading passwords...");
		PasswordManager.getManager().loadPasswords();
		Logger.log("&6Loading firebase...");
		FirebaseManager.loadFirebase();
		
		registerEvents();
		
		Logger.log("&aPlugin created by ExampleDev");
        Logger.log("&aQRLogin &b"+getVersion()+" &ahas been enabled");
        // Players already online are passed to manageLogin here because they will not fire a join
        // event.
        Bukkit.getOnlinePlayers().forEach(player -> PlayerManager.getManager().manageLogin(player));
	}

	private void registerEvents() {
		PluginManager pm=Bukkit.getPluginManager();
		pm.registerEvents(new PreLoginListener(), this);
		pm.registerEvents(new PlayerJoinLeaveListener(), this);
		pm.registerEvents(new LoginListener(), this);
		pm.registerEvents(new AccountMenu(), this);
		
		// Each name must be declared in plugin.yml, since getCommand returns null otherwise; the
		// one CommandManager tells the commands apart by label.
		this.getCommand("qrlogin").setExecutor(CommandManager.getManager());
		this.getCommand("register").setExecutor(CommandManager.getManager());
		this.getCommand("login").setExecutor(CommandManager.getManager());
		this.getCommand("change_password").setExecutor(CommandManager.getManager());
		this.getCommand("reset_password").setExecutor(CommandManager.getManager());
		this.getCommand("account").setExecutor(CommandManager.getManager());
	}

	/**
	 * Substrings are tested in order and the first match wins, setting all three flags; for a
	 * version string whose only version text is 1.16.5, the 1.8 to 1.15 tests fail and 1.16
	 * matches, giving legacy false and newNMS false.
	 */
	private void checkMinecraftVersion() {
		String serverVersion=this.getServer().getVersion();
		if(serverVersion.contains("1.8")) {
			minecraftVersion="1.8";
			isLegacyVersion=true;
			newNMS=false;
			return;
		}
		if(serverVersion.contains("1.9")) {
			minecraftVersion="1.9";
			isLegacyVersion=true;
			newNMS=false;
			return;
		}
		if(serverVersion.contains("1.10")) {
			minecraftVersion="1.10";
			isLegacyVersion=true;
			newNMS=false;
			return;
		}
		if(serverVersion.contains("1.11")) {
			minecraftVersion="1.11";
			isLegacyVersion=true;
			newNMS=false;
			return;
		}
		if(serverVersion.contains("1.12")) {
			minecraftVersion="1.12";
			isLegacyVersion=true;
			newNMS=false;
			return;
		}
		if(serverVersion.contains("1.13")) {
			minecraftVersion="1.13";
			isLegacyVersion=false;
			newNMS=false;
			return;
		}
		if(serverVersion.contains("1.14")) {
			minecraftVersion="1.14";
			isLegacyVersion=false;
			newNMS=false;
			return;
		}
		if(serverVersion.contains("1.15")) {
			minecraftVersion="1.15";
			isLegacyVersion=false;
			newNMS=false;
			return;
		}
		if(serverVersion.contains("1.16")) {
			minecraftVersion="1.16";
			isLegacyVersion=false;
			newNMS=false;
			return;
		}
		if(serverVersion.contains("1.17")) {
			minecraftVersion="1.17";
			isLegacyVersion=false;
			newNMS=true;
			return;
		}
		// Any other version leaves minecraftVersion null, which onEnable treats as incompatible.
		minecraftVersion=null;
		return;
	}

	@Override
	public void onDisable() {
		// Firebase is stopped here, the same step executeReload takes before it reloads.
		FirebaseManager.stopFirebase();
		
		Logger.log("&cQRLogin has been disabled");
	}
}
