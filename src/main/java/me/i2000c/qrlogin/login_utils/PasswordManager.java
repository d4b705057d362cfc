/*
 * Keeps each registered player's password digest and QR key in a UUID-keyed map mirrored in
 * passwd.yml in the plugin data folder. getManager creates the single instance lazily.
 * loadPasswords must run before registerPlayer, because passwordConfig is null until it does. Each
 * registration or removal updates both the map and the YAML, then saves the file at once.
 */
package me.i2000c.qrlogin.login_utils;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.UUID;

import me.i2000c.qrlogin.QRLogin;
import me.i2000c.qrlogin.utils.Logger;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;

public class PasswordManager {
	private static PasswordManager manager;

	public static PasswordManager getManager() {
		if (manager == null) {
			manager = new PasswordManager();
		}
		return manager;
	}

	private final HashMap<UUID, KeyData> keys;

	private PasswordManager() {
		this.keys = new HashMap<>();
	}

	/**
	 * These initializers run when the singleton is first built, so QRLogin.getInstance() must be
	 * ready by then.
	 */
	private final File pluginFolder = QRLogin.getInstance().getDataFolder();
	private final File passwordsFile = new File(pluginFolder, "passwd.yml");
	
	private FileConfiguration passwordConfig;

	public void loadPasswords() {
		this.keys.clear();
		try {
			if (!passwordsFile.exists()) {
				pluginFolder.mkdir();
				passwordsFile.createNewFile();
			}

			passwordConfig = YamlConfiguration.loadConfiguration(passwordsFile);
			
			// Each top-level key must be a UUID string, with password and qrkey entries beneath
			// it.
			for(String key : passwordConfig.getKeys(false)) {
				UUID uuid = UUID.fromString(key);
				String password = passwordConfig.getString(key + ".password");
				String qrkey = passwordConfig.getString(key + ".qrkey");
				this.keys.put(uuid, new KeyData(password, qrkey));
			}
		} catch (IOException ex) {
			Logger.log("An error occurred while generating passwords file: " + ex.toString(), Logger.LogLevel.ERROR);
		}
	}

	public String getPasswordMD5(Player player) {
		// Expects a registered player, whose UUID is present in keys; getQrKey below has the same
		// requirement.
		return this.keys.get(player.getUniqueId()).getPasswordMD5();
	}
	
	public String getQrKey(Player player) {
		return this.keys.get(player.getUniqueId()).getQrKey();
	}

	public void registerPlayer(UUID uuid, String passwordMD5) {
		// Passwordmd5 is set to null when player's password should be removed
		if (passwordMD5 == null) {
			this.keys.remove(uuid);
			this.passwordConfig.set(uuid.toString(), null);
		} else {
			// A new random qrkey comes with every registration, so re-registering also changes the
			// key that encrypts QR session tokens.
			String qrkey = KeyGenerator.getRandomKey();
			this.keys.put(uuid, new KeyData(passwordMD5, qrkey));
			this.passwordConfig.set(uuid.toString() + ".password", passwordMD5);
			this.passwordConfig.set(uuid.toString() + ".qrkey", qrkey);
		}
		
		try {
			// A failed save is only logged, while the in-memory map already holds the change.
			this.passwordConfig.save(this.passwordsFile);
		} catch(IOException ex) {
			Logger.log("An error occurred while saving passwords file: " + ex.toString(), Logger.LogLevel.ERROR);
		}
		
	}

	public void registerPlayer(Player player, String passwordMD5) {
		this.registerPlayer(player.getUniqueId(), passwordMD5);
	}

	public boolean isPlayerRegistered(Player player) {
		return this.isPlayerRegistered(player.getUniqueId());
	}

	public boolean isPlayerRegistered(UUID uuid) {
		return this.keys.containsKey(uuid);
	}
	
	private static class KeyData {
		private String passwordMD5;
		private String qrkey;
		
		public KeyData(String passwordMD5, String qrkey) {
			this.passwordMD5 = passwordMD5;
			this.qrkey = qrkey;
		}
		
		public String getPasswordMD5() {
			return this.passwordMD5;
		}
		
		public void setPasswordMD5(String passwordMD5) {
			this.passwordMD5 = passwordMD5;
		}
		
		public String getQrKey() {
			return this.qrkey;
		}
		
		public void setQrkey(String qrkey) {
			this.qrkey = qrkey;
		}
	}
}
