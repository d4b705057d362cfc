package me.i2000c.qrlogin.login_utils;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import me.i2000c.qrlogin.QRLogin;
import me.i2000c.qrlogin.utils.ConfigManager;
import me.i2000c.qrlogin.utils.LangManager;
import me.i2000c.qrlogin.utils.Logger;

import org.bukkit.BanList;
import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;

/**
 * Singleton holding login state per player: a player is in loggingPlayers while a login runs and
 * in loggedPlayers once done, and logPlayerIn moves them from one to the other.
 */
public class PlayerManager {
    private static PlayerManager manager;

    public static PlayerManager getManager(){
        if(manager == null) manager = new PlayerManager();
        return manager;
    }

    private final List<Player> loggedPlayers;
    private final HashMap<Player,LoginManager> loggingPlayers;
    private final HashMap<String,Integer> dangerousIPs;
    /**
     * Keyed by "uuid;ip". Each value is a delayed task that deletes its own entry when the relogin
     * window ends.
     */
    private final HashMap<String, BukkitRunnable> fastReloginList;
    private PlayerManager(){
        loggedPlayers = new ArrayList<>();
        loggingPlayers = new HashMap<>();
        dangerousIPs = new HashMap<>();
        fastReloginList = new HashMap<>();
    }

    /**
     * This method is called for every player whenever they join the server.
     * If the fast relogin system is enabled and the player is in the fast relogin list,
     * they won't have to go through the login process again. Otherwise, their login process starts.
     * @param player The player.
     */
    public void manageLogin(Player player){
        String key = getFastReloginKey(player);
        // An entry is only honoured while fast relogin is enabled, so switching it off makes
        // pending entries useless even before they expire.
        if(ConfigManager.getConfig().getBoolean("fast-relogin.enable") && fastReloginList.containsKey(key)){
            //Relogging in fast relogin time
            BukkitRunnable br = fastReloginList.get(key);
            // Cancel the expiry task first so it doesn't run later for an entry already used.
            br.cancel();
            fastReloginList.remove(key);
            logPlayerIn(player);

            Logger.sendMessageWithoutPrefix(LangManager.getLang().getString("Messages.login.fast_relogging"),player);

        }else{
            LoginManager lm = new LoginManager(player);
            loggingPlayers.put(player, lm);
            lm.start();
        }
    }

    /**
     *
     * @param player The player
     * @return true if the player is currently logged in, false otherwise
     */
    public boolean isPlayerLoggedIn(Player player){
        return loggedPlayers.contains(player);
    }

    /**
     *
     * @param player The player
     * @return true if the player is currently trying to log in, false otherwise
     */
    public boolean isPlayerLoggingIn(Player player){
        return loggingPlayers.containsKey(player);
    }

    /**
     * Makes a player log in successfully
     * @param player The player
     */
    public boolean logPlayerIn(Player player){

        if(player.isOp() && !FirebaseManager.isConfigured()) {
            Logger.sendMessage("&cFirebase is not configured yet", player);
            Logger.sendMessage("&6Login with QR code has been &cdisabled", player);
        }

        // Returning early keeps a player from being added to loggedPlayers twice.
        if(isPlayerLoggedIn(player)) return false;

        LoginManager lm = loggingPlayers.get(player);
        // After a fast relogin no LoginManager exists, so a fresh one is built just so end() can
        // unblock the player.
        if(lm == null) lm = new LoginManager(player);

        //Unblocking player
        lm.end();

        loggingPlayers.remove(player);
        loggedPlayers.add(player);
        return true;
    }

    /**
     * Makes a player log out
     * @param player The player
     */
    public void logPlayerOut(Player player){
        // remove() returns true only if the player was logged in; an unfinished login takes the
        // else branch.
        if(loggedPlayers.remove(player)){
            //If here, player was logged in
            //So we make them wait for relogging if fast relogin option is enabled.
            if (ConfigManager.getConfig().getBoolean("fast-relogin.enable")) {
                String key = getFastReloginKey(player);
                BukkitRunnable br = new BukkitRunnable() {
                    public void run() {
                        // The two-argument remove only deletes the entry while it still maps to
                        // this task, so an older expiry can't drop a newer entry for the same key.
                        fastReloginList.remove(key, this);
                    }
                };
                long seconds = ConfigManager.getConfig().getLong("fast-relogin.time");
                // Bukkit delays are in ticks, 20 per second: a time of 30 gives 600 ticks.
                br.runTaskLater(QRLogin.getInstance(), 20L * seconds);
                fastReloginList.put(key, br);
            }
        }else{
            //This should never happen
            //But just to make sure
            LoginManager lm = loggingPlayers.get(player);
            if(lm != null){
                lm.end();
                loggingPlayers.remove(player);
            }
        }

    }

    /**
     *
     * @param player The player
     * @return The LoginManager for that player.
     */
    public LoginManager getLoginManager(Player player){
        return loggingPlayers.get(player);
    }

    private int getMaxLoginAttempts(){
        return ConfigManager.getConfig().getInt("login.max-login-attempts");
    }
    public void addDangerousIP(Player player){
        String ip = getIP(player);
        if(ip == null) return;

        // Counts failures per IP. With max-login-attempts 3, the third failure bans the IP and
        // clears its counter. A max of 0 or less bans on the first failure.
        int currentTimes = dangerousIPs.getOrDefault(ip, 0) + 1;
        dangerousIPs.put(ip,currentTimes);
        if(currentTimes >= getMaxLoginAttempts()) {
            Bukkit.banIP(ip);
            Bukkit.getBanList(BanList.Type.IP).addBan(ip, LangManager.getLang().getString("Messages.other.ban_IP"), null, null);
            dangerousIPs.remove(ip);
        }
    }
    public void resetDangerousIP(Player player){
        String ip = getIP(player);
        if(ip == null) return;
        dangerousIPs.remove(ip);
    }

    private String getIP(Player player){
        InetAddress ins = player.getAddress().getAddress();
        if(ins == null) return null;
        return ins.toString().substring(1);
    }

    //Only the same player from the same IP may skip the login
    private String getFastReloginKey(Player player){
        // If the IP is unknown, the key ends in the text "null".
        return player.getUniqueId() + ";" + getIP(player);
    }
}
