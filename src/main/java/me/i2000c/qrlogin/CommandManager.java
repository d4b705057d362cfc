/*
 * Routes the plugin's chat commands to their handlers and supplies tab completion, acting as one
 * shared executor for every command label. onCommand picks a handler first by the label typed and,
 * for any other label, by the first argument, so /qrlogin subcommands and the standalone register,
 * login, password and account commands share one entry point. Handlers check sender type,
 * permission and argument count in varying order, send a localized LangManager message on most
 * failures and return false. The real work is then passed to PasswordManager, PlayerManager,
 * ConfigManager, KeyGenerator or AccountMenu.
 */
package me.i2000c.qrlogin;

import java.util.ArrayList;
import java.util.List;

import me.i2000c.qrlogin.login_utils.FirebaseManager;
import me.i2000c.qrlogin.login_utils.KeyGenerator;
import me.i2000c.qrlogin.login_utils.LoginManager;
import me.i2000c.qrlogin.login_utils.PasswordManager;
import me.i2000c.qrlogin.login_utils.PlayerManager;
import me.i2000c.qrlogin.login_utils.ServerIDManager;
import me.i2000c.qrlogin.menus.AccountMenu;
import me.i2000c.qrlogin.qr_utils.QRManager;
import me.i2000c.qrlogin.utils.ConfigManager;
import me.i2000c.qrlogin.utils.LangManager;
import me.i2000c.qrlogin.utils.Logger;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class CommandManager implements CommandExecutor,TabCompleter{
	/**
	 * Lazily created single shared instance returned by getManager; the private constructor makes
	 * getManager the only way to obtain one.
	 */
	private static CommandManager manager;
	
	public static CommandManager getManager() {
		if(manager==null) {
			manager=new CommandManager();
		}
		return manager;
	}
	
	private CommandManager() {
		
	}
	
	/**
	 * These getters read the language file on every call instead of caching, so they follow the
	 * latest LangManager.loadLang after a reload.
	 */
	public String getNoConsoleCmdMsg() {
		return LangManager.getLang().getString("Messages.other.no_console_command");
	}
	public String getNoPermissionMsg() {
		return LangManager.getLang().getString("Messages.other.no_permission");
	}
	public String getUnknownCommandMsg() {
		return LangManager.getLang().getString("Messages.other.unknown_command");
	}
	
	private final String HELP_PERMISSION="qrlogin.help";
	private final String RELOAD_PERMISSION="qrlogin.reload";
	
	/**
	 * These nodes gate acting on an account other than the sender's; the handlers below test them
	 * only for Player senders, so the console passes without them.
	 */
	private final String CHANGE_OTHERS_PASSWORD="qrlogin.change_others_password";
	private final String RESET_OTHERS_PASSWORD="qrlogin.reset_others_password";
	
	private final String SET_LOCATION="qrlogin.set_location";
	
	/**
	 * Subcommand names offered by tab completion for /qrlogin; debug is dispatched by onCommand
	 * but is not listed here, so it is never suggested.
	 */
	private final String[] CMD_LIST= {"help","reload","set_login_location","set_lobby_location"};
	
	@Override
	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
		// Dispatch is on label, the name the sender typed; any label other than the five below,
		// such as qrlogin, falls to default and is handled as a subcommand form.
		switch(label) {
		case "register":
			return executeRegister(sender, args);
		case "login":
			return executeLogin(sender, args);
		case "change_password":
			return executeChangePassword(sender, args);
		case "reset_password":
			return executeResetPassword(sender, args);
		case "account":
			return executeAccountMenu(sender, args);
		default:
			// With no arguments the version info is shown, and this check guarantees args[0]
			// exists before the inner switch reads it.
			if(args.length==0) {
				return showPluginInfo(sender,args);
			}
			switch(args[0]){
			case "help":
				return executeHelp(sender, args);
			case "reload":
				return executeReload(sender, args);
			case "set_login_location":
				return executeSetLoginLocation(sender, args);
			case "set_lobby_location":
				return executeSetLobbyLocation(sender, args);
			case "debug":
				return executeDebug(sender, args);
			default:
				return executeUnknownCommand(sender,args);
			}
		}
	}
	
	/**
	 * Debug is routed to the unknown-command reply, so it behaves exactly like an unrecognised
	 * subcommand.
	 */
	private boolean executeDebug(CommandSender sender, String[] args) {
		return executeUnknownCommand(sender, args);
	}
	
	//Gives the player a QR code map for a new session key
	private static void giveDebugQrCode(CommandSender sender) {
		// The cast has no type check, so the sender must be a Player.
		Player player=(Player)sender;
		String key=KeyGenerator.getNewSessionKey();
		// The map payload is the MD5 digest of the key, a semicolon, then the key itself, drawn
		// for the player's current world.
		ItemStack map=QRManager.getQrCodeItem(KeyGenerator.encryptMD5(key)+";"+key,player.getWorld());
		player.getInventory().addItem(map);
	}

	private boolean showPluginInfo(CommandSender sender, String[] args) {
		Logger.sendMessage("&6QRLogin &bversion "+QRLogin.getInstance().getVersion()+" &acreated by ExampleDev", sender);
		Logger.sendMessage("&3Use &b/qrlogin help &3for help", sender);
		return true;
	}

	private boolean executeHelp(CommandSender sender, String[] args) {
		if(sender.hasPermission(HELP_PERMISSION)) {
			int pageNumber;
			// max_pages counts the direct children of Messages.help.pages, so each page must be a
			// child named page1, page2 and so on; the language file must contain this section.
			int max_pages=LangManager.getLang().getConfigurationSection("Messages.help.pages").getKeys(false).size();
			// For /qrlogin, args still holds the subcommand, so length 1 is "help" and length 2 is
			// "help <page>"; with three pages, "help 4" or "help 0" gets the out-of-range message
			// and "help x" the not-integer message.
			switch(args.length) {
			case 1:
				pageNumber=1;
				break;
			case 2:
				try {
					pageNumber=Integer.parseInt(args[1]);
					if(pageNumber<1 || pageNumber>max_pages) {
						//Int not in range
						Logger.sendMessage(LangManager.getLang().getString("Messages.help.index_out_of_range"), sender);
						return false;
					}
				}catch(NumberFormatException e) {
					//Not an integer
					Logger.sendMessage(LangManager.getLang().getString("Messages.help.not_integer"), sender);
					return false;
				}
				break;
			default:
				Logger.sendMessageWithoutPrefix(LangManager.getLang().getString("Messages.usages.help"), sender);
				return false;
			}
			// Lines are sent in the key order the page section returns, with %max_pages% replaced
			// in each, so "Page 1/%max_pages%" becomes "Page 1/3" when there are three pages.
			for(String key:LangManager.getLang().getConfigurationSection("Messages.help.pages.page"+pageNumber).getKeys(false)) {
				String message=LangManager.getLang().getString("Messages.help.pages.page"+pageNumber+"."+key).replaceAll("%max_pages%", max_pages+"");
				Logger.sendMessageWithoutPrefix(message, sender);
			}
		}else {
			Logger.sendMessageWithoutPrefix(getNoPermissionMsg(), sender);
			return false;
		}
		return true;
	}

	/**
	 * Senders without the help permission get the no-permission text instead, and only that branch
	 * returns false.
	 */
	private boolean executeUnknownCommand(CommandSender sender, String[] args) {
		if(sender.hasPermission(HELP_PERMISSION)) {
			Logger.sendMessageWithoutPrefix(getUnknownCommandMsg(), sender);
			return true;
		}else {
			Logger.sendMessageWithoutPrefix(getNoPermissionMsg(), sender);
		}
		return false;
	}

	private boolean executeReload(CommandSender sender, String[] args) {
		if(sender.hasPermission(RELOAD_PERMISSION)) {
			// Firebase is stopped before anything reloads and started again last, only after the
			// server ID, config, language and passwords are loaded again.
			FirebaseManager.stopFirebase();
			ServerIDManager.getManager().loadServerID();
			
			Logger.logAndMessage("&6Reloading config...", sender);
			ConfigManager.loadConfig();
			LangManager.loadLang();
			Logger.logAndMessage("&6Reloading passwords...", sender);
			PasswordManager.getManager().loadPasswords();
			Logger.logAndMessage("&6Reloading firebase...", sender);
			FirebaseManager.loadFirebase();
			
			Logger.logAndMessage("&aReloading complete", sender);
			
			return true;
		}else {
			Logger.sendMessageWithoutPrefix(getNoPermissionMsg(), sender);
			return false;
		}
	}
	
	/**
	 * Stores the player's current position and facing under teleportation.loginLocation, with the
	 * world saved by name, then writes the config file.
	 */
	private boolean executeSetLoginLocation(CommandSender sender, String[] args) {
		if(!(sender instanceof Player)) {
			Logger.sendMessage(getNoConsoleCmdMsg(), sender);
			return false;
		}
		if(!sender.hasPermission(SET_LOCATION)) {
			Logger.sendMessageWithoutPrefix(getNoPermissionMsg(), sender);
			return false;
		}
		
		Player player=(Player)sender;
		Location loginLocation=player.getLocation();
		String w=loginLocation.getWorld().getName();
		double x=loginLocation.getX();
		double y=loginLocation.getY();
		double z=loginLocation.getZ();
		float pitch=loginLocation.getPitch();
		float yaw=loginLocation.getYaw();
		
		ConfigManager.getConfig().set("teleportation.loginLocation.world", w);
		ConfigManager.getConfig().set("teleportation.loginLocation.x", x);
		ConfigManager.getConfig().set("teleportation.loginLocation.y", y);
		ConfigManager.getConfig().set("teleportation.loginLocation.z", z);
		ConfigManager.getConfig().set("teleportation.loginLocation.pitch", pitch);
		ConfigManager.getConfig().set("teleportation.loginLocation.yaw", yaw);
		
		// When saveConfig returns false no message is sent and the command returns false.
		if(ConfigManager.saveConfig()) {
			Logger.sendMessage(LangManager.getLang().getString("Messages.other.change_login_location"), sender);
			return true;
		}
		return false;
	}
	
	/**
	 * Same steps as executeSetLoginLocation, but writes the teleportation.lobbyLocation keys and
	 * sends the lobby message.
	 */
	private boolean executeSetLobbyLocation(CommandSender sender, String[] args) {
		if(!(sender instanceof Player)) {
			Logger.sendMessage(getNoConsoleCmdMsg(), sender);
			return false;
		}
		if(!sender.hasPermission(SET_LOCATION)) {
			Logger.sendMessageWithoutPrefix(getNoPermissionMsg(), sender);
			return false;
		}
		
		Player player=(Player)sender;
		Location lobbyLocation=player.getLocation();
		String w=lobbyLocation.getWorld().getName();
		double x=lobbyLocation.getX();
		double y=lobbyLocation.getY();
		double z=lobbyLocation.getZ();
		float pitch=lobbyLocation.getPitch();
		float yaw=lobbyLocation.getYaw();
		
		ConfigManager.getConfig().set("teleportation.lobbyLocation.world", w);
		ConfigManager.getConfig().set("teleportation.lobbyLocation.x", x);
		ConfigManager.getConfig().set("teleportation.lobbyLocation.y", y);
		ConfigManager.getConfig().set("teleportation.lobbyLocation.z", z);
		ConfigManager.getConfig().set("teleportation.lobbyLocation.pitch", pitch);
		ConfigManager.getConfig().set("teleportation.lobbyLocation.yaw", yaw);
		
		if(ConfigManager.saveConfig()) {
			Logger.sendMessage(LangManager.getLang().getString("Messages.other.change_lobby_location"), sender);
			return true;
		}
		return false;
	}

	private boolean executeLogin(CommandSender sender, String[] args) {
		if(!(sender instanceof Player)) {
			Logger.sendMessage(getNoConsoleCmdMsg(), sender);
			return false;
		}
		Player player=(Player)sender;
		if(!PasswordManager.getManager().isPlayerRegistered(player)) {
			//Player has not registered
			Logger.sendMessageWithoutPrefix(LangManager.getLang().getString("Messages.register.not_registered"), sender);
			return false;
		}
		// Standalone commands receive args without the label, so exactly one argument is the
		// password.
		if(args.length!=1) {
			//Correct usage: /login <password>
			Logger.sendMessageWithoutPrefix(LangManager.getLang().getString("Messages.usages.login"), sender);
			return false;
		}
		// The check order is console, registration, usage, then already logged in, so an
		// unregistered player sees the not-registered text even when the usage is wrong.
		if(PlayerManager.getManager().isPlayerLoggedIn(player)) {
			//Player is already logged
			Logger.sendMessageWithoutPrefix(LangManager.getLang().getString("Messages.login.already_logged_in"), sender);
			return false;
		}
		String password=args[0];
		// The attempt goes to the player's LoginManager, whose result becomes the command result;
		// when PlayerManager has none for this player, false is returned with no message.
		LoginManager lm=PlayerManager.getManager().getLoginManager(player);
		if(lm!=null) {
			return lm.tryToLogin(password);
		}
		return false;
	}

	private boolean executeRegister(CommandSender sender, String[] args) {
		if(!(sender instanceof Player)) {
			Logger.sendMessage(getNoConsoleCmdMsg(), sender);
			return false;
		}
		Player player=(Player)sender;
		if(PasswordManager.getManager().isPlayerRegistered(player)) {
			//Player has already registered
			Logger.sendMessageWithoutPrefix(LangManager.getLang().getString("Messages.register.already_registered"), sender);
			return false;
		}
		if(args.length!=2) {
			//Correct usage: /register <password> <password>
			Logger.sendMessageWithoutPrefix(LangManager.getLang().getString("Messages.usages.register"), sender);
			return false;
		}
		// The two typed passwords must be equal, case included, before anything is stored.
		if(!args[0].equals(args[1])) {
			//Passwords do not match
			Logger.sendMessageWithoutPrefix(LangManager.getLang().getString("Messages.passwords.passwords_dont_match"), sender);
			return false;
		}
		String password=args[0];
		// Only the MD5 digest from KeyGenerator reaches PasswordManager; the typed password is not
		// passed on.
		String passwordMD5=KeyGenerator.encryptMD5(password);
		PasswordManager.getManager().registerPlayer(player, passwordMD5);
		Logger.sendMessageWithoutPrefix(LangManager.getLang().getString("Messages.register.correct_register"), sender);
		return true;
	}
	
	private boolean executeChangePassword(CommandSender sender, String[] args) {
		switch(args.length) {
		// One argument: the sender sets their own password; registerPlayer is called again with
		// the new digest for a player who is already registered.
		case 1:
			if(sender instanceof Player) {
				Player player=(Player)sender;
				if(!PasswordManager.getManager().isPlayerRegistered(player)) {
					//Player has not registered
					Logger.sendMessageWithoutPrefix(LangManager.getLang().getString("Messages.register.not_registered"), sender);
					return false;
				}
				String password=args[0];
				String passwordMD5=KeyGenerator.encryptMD5(password);
				PasswordManager.getManager().registerPlayer(player, passwordMD5);
				Logger.sendMessageWithoutPrefix(LangManager.getLang().getString("Messages.passwords.correct_password_change"), sender);
				return true;
			}else {
				Logger.sendMessage(getNoConsoleCmdMsg(), sender);
			}
			break;
		case 2:
			// Two arguments are a player name and a password; a Player without the change-others
			// permission passes only if the first argument is exactly their own name, while the
			// console skips this check.
			if(sender instanceof Player) {
				Player player=(Player)sender;
				if(!player.hasPermission(CHANGE_OTHERS_PASSWORD)) {
					if(!args[0].equals(player.getName())) {
						Logger.sendMessageWithoutPrefix(LangManager.getLang().getString("Messages.usages.change_passwordA"), sender);
						return false;
					}
				}
			}
			
			// The target is resolved by name through Bukkit.getOfflinePlayer, so accounts of
			// offline players can be changed, and registration is checked by UUID.
			OfflinePlayer player=Bukkit.getOfflinePlayer(args[0]);
			if(!PasswordManager.getManager().isPlayerRegistered(player.getUniqueId())) {
				//Player has not registered
				String message=LangManager.getLang().getString("Messages.register.player_not_registered").replace("%player%", args[0]);
				Logger.sendMessageWithoutPrefix(message, sender);
				return false;
			}
			String password=args[1];
			String passwordMD5=KeyGenerator.encryptMD5(password);
			PasswordManager.getManager().registerPlayer(player.getUniqueId(), passwordMD5);
			String message=LangManager.getLang().getString("Messages.passwords.correct_player_password_change").replaceAll("%player%", player.getName());
			Logger.sendMessageWithoutPrefix(message, sender);
			return true;
		// Any other count shows the usage text that matches the sender's permission.
		default:
			if(sender.hasPermission(CHANGE_OTHERS_PASSWORD)) {
				Logger.sendMessageWithoutPrefix(LangManager.getLang().getString("Messages.usages.change_passwordB"), sender);
			}else {
				Logger.sendMessageWithoutPrefix(LangManager.getLang().getString("Messages.usages.change_passwordA"), sender);
			}
			
			return false;
		}
		// Reached only when the console sends a single argument, after the no-console message.
		return false;
	}
	
	private boolean executeResetPassword(CommandSender sender, String[] args) {
		// With a wrong argument count, senders without the reset permission see the no-permission
		// text rather than the usage.
		if(args.length!=1) {
			if(sender.hasPermission(RESET_OTHERS_PASSWORD)) {
				Logger.sendMessageWithoutPrefix(LangManager.getLang().getString("Messages.usages.reset_password"), sender);
			}else {
				Logger.sendMessageWithoutPrefix(getNoPermissionMsg(), sender);
			}
			return false;
		}else {
			// With one argument the console is let through; only Player senders are checked for
			// the reset permission.
			if(sender instanceof Player) {
				Player player=(Player)sender;
				if(!player.hasPermission(RESET_OTHERS_PASSWORD)) {
					Logger.sendMessageWithoutPrefix(getNoPermissionMsg(), player);
					return false;
				}
			}
		}
		OfflinePlayer player=Bukkit.getOfflinePlayer(args[0]);
		if(!PasswordManager.getManager().isPlayerRegistered(player.getUniqueId())) {
			//Player has not registered
			String message=LangManager.getLang().getString("Messages.register.player_not_registered").replace("%player%", args[0]);
			Logger.sendMessageWithoutPrefix(message, sender);
			return false;
		}else {
			
			// Resetting stores null as the digest for the target's UUID.
			PasswordManager.getManager().registerPlayer(player.getUniqueId(), null);
			String message=LangManager.getLang().getString("Messages.passwords.correct_player_password_reset").replaceAll("%player%", player.getName());
			Logger.sendMessageWithoutPrefix(message, sender);
			return true;
		}
	}
	
	private boolean executeAccountMenu(CommandSender sender, String[] args) {
		if(!(sender instanceof Player)) {
			Logger.sendMessage(getNoConsoleCmdMsg(), sender);
			return false;
		}
		Player player=(Player)sender;
		AccountMenu.openAccountMenu(player);
		return true;
	}
	
	@Override
	public List<String> onTabComplete(CommandSender sender, Command cmd, String label, String[] args) {
		List<String> list=new ArrayList<String>();
		// Player names are suggested only for the first argument of change_password or
		// reset_password, and only to senders with the matching permission; matching is a
		// case-insensitive prefix test, so typing "st" offers every online name starting with st,
		// St or ST.
		if((label.equals("change_password")&&args.length==1&&sender.hasPermission(CHANGE_OTHERS_PASSWORD))
				||(label.equals("reset_password")&&args.length==1&&sender.hasPermission(RESET_OTHERS_PASSWORD))) {
			for(Player player:Bukkit.getOnlinePlayers()) {
				if(player.getName().toLowerCase().startsWith(args[0].toLowerCase())) {
					list.add(player.getName());
				}
			}
		}else if(label.equals("qrlogin")&&args.length==1) {
			for(String str:CMD_LIST) {
				if(str.toLowerCase().startsWith(args[0].toLowerCase())) {
					list.add(str);
				}
			}
		}
			
		return list;
	}

}
