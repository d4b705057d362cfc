/*
 * The version is read from the server's own package name and builds every internal class name, so
 * a server laid out differently fails a lookup. That exception, like any other, is swallowed and
 * nothing is sent.
 */
package me.i2000c.qrlogin.utils;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

/**
 * Action bar messages for 1.8 servers, whose API has none: the server's own chat packet of type 2,
 * reached by reflection.
 */
public class ActionBarUtils {
	public static void sendMessage(Player player, String message) {
		try {
			String craftPackage = Bukkit.getServer().getClass().getPackage().getName();
			// A package ending in ".v1_8_R3" gives "v1_8_R3".
			String version = craftPackage.substring(craftPackage.lastIndexOf('.') + 1);
			String nms = "net.minecraft.server." + version + ".";
			
			Object handle = player.getClass().getMethod("getHandle").invoke(player);
			Object connection = handle.getClass().getField("playerConnection").get(handle);
			Object component = Class.forName(nms + "ChatComponentText").getConstructor(String.class).newInstance(Logger.color(message));
			Object packet = Class.forName(nms + "PacketPlayOutChat").getConstructor(Class.forName(nms + "IChatBaseComponent"), byte.class).newInstance(component, (byte) 2);
			connection.getClass().getMethod("sendPacket", Class.forName(nms + "Packet")).invoke(connection, packet);
		} catch(Exception ex) {
		}
	}
}
