/*
 * Watches the qrlogin node of the configured Firebase database for QR logins through one shared
 * child listener. Each added child names a player and carries a session key; when that key matches
 * the one from the player's LoginManager, the player is logged in. isConfigured records whether
 * the last connection attempt succeeded, and LoginManager sends QR codes only while it is true.
 */
package me.i2000c.qrlogin.login_utils;

import com.firebase.client.ChildEventListener;
import com.firebase.client.DataSnapshot;
import com.firebase.client.Firebase;
import com.firebase.client.FirebaseError;
import com.firebase.client.FirebaseException;

import me.i2000c.qrlogin.QRLogin;
import me.i2000c.qrlogin.utils.ConfigManager;
import me.i2000c.qrlogin.utils.LangManager;
import me.i2000c.qrlogin.utils.Logger;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

public class FirebaseManager {
	private static boolean isConfigured;
	private static Firebase firebase;
	private static ChildEventListener listener;
	
	public static boolean isConfigured() {
		return FirebaseManager.isConfigured;
	}
	
	public static String getFirebaseURL() {
		return ConfigManager.getConfig().getString("Firebase-URL") + "/qrlogin";
	}
	
	public static void loadFirebase() {
		// Built once and reused, so repeated loadFirebase calls and stopFirebase all refer to the
		// same listener instance.
		if(listener == null) {
			listener = new ChildEventListener() {
				
				@Override
				public void onChildRemoved(DataSnapshot dataSnapshot) {
					
				}
				
				@Override
				public void onChildMoved(DataSnapshot dataSnapshot, String s) {
					
				}
				
				@Override
				public void onChildChanged(DataSnapshot dataSnapshot, String s) {
					
				}
				
				@Override
				public void onChildAdded(DataSnapshot dataSnapshot, String s) {
					String playerName = dataSnapshot.getKey();
					String sessionKey = dataSnapshot.getValue(String.class);
					// The entry is deleted as soon as it is read, so each key is consumed once.
					firebase.child(playerName).removeValue();
					Player player = Bukkit.getPlayer(playerName);
					
					// The check and logPlayerIn run in a task on the server's main thread. A
					// player who is offline, not currently logging in, or whose key differs from
					// the LoginManager session key is ignored.
					Bukkit.getScheduler().scheduleSyncDelayedTask(QRLogin.getInstance(), () -> {
						if(player != null
						&& PlayerManager.getManager().isPlayerLoggingIn(player)) {
							String originalSessionToken = PlayerManager.getManager().getLoginManager(player).getSessionKey();
							if(sessionKey.equals(originalSessionToken)) {
								PlayerManager.getManager().logPlayerIn(player);
								Logger.sendMessageWithoutPrefix(LangManager.getLang().getString("Messages.login.correct_login"), player);
							}
						}
					});
				}
				
				@Override
				public void onCancelled(FirebaseError firebaseError) {
					
				}
			};
		}
		
		try {
			String url = FirebaseManager.getFirebaseURL();
			firebase = new Firebase(url);
			
			firebase.addChildEventListener(listener);
			
			isConfigured = true;
		} catch (FirebaseException ex) {
			// With a bad or missing URL, LoginManager sends no QR codes and only password login
			// remains.
			isConfigured = false;
			Logger.log("&cFirebase is not configured yet or it has an incorrect URL");
			Logger.log("&6Login with QR code has been &cdisabled");
		}
	}
	
	public static void stopFirebase() {
		if(firebase != null) {
			firebase.removeEventListener(listener);
		}
	}
}
