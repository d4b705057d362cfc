package me.i2000c.qrlogin.utils;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import me.i2000c.qrlogin.QRLogin;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * This class manages Java logger and Bukkit's logger. Also provides useful
 * static methods for working with colors and lists.
 */
public class Logger {

    /**
     * Returns a colored String from a String that uses alternate color codes
     * ('&' symbol) instead of section symbol ('§').
     *
     * @param str The String that has alternate color codes.
     * @return The colored String
     */
    public static String color(String str) {
        // Only '&' followed by a valid color or format code character is translated; any other '&'
        // is left as is.
        return ChatColor.translateAlternateColorCodes('&', str);
    }

    /**
     * Returns a list of colored String from a list of String that uses
     * alternate color codes ('&' symbol) instead of section symbol ('§').
     *
     * @param list The list of String with the alternate color codes.
     * @return The list of colored String
     */
    public static List<String> colorList(List<String> list) {
        List<String> colored_list = new ArrayList<>();
        for (String str : list) {
            colored_list.add(color(str));
        }
        return colored_list;
    }

    /**
     * Returns a String that uses alternate color codes ('&' symbol) from a
     * colored String.
     *
     * @param str The colored String.
     * @return The String with the alternate color codes.
     */
    public static String deColor(String str) {
        // Every '§' is replaced, so passing the result to color restores the same codes.
        return str.replace('§', '&');
    }

    /**
     * Returns a list of String with alternate color codes ('&' symbol) from a
     * list of String colored with section symbol ('§').
     *
     * @param list The list of colored String.
     * @return The list of String with the alternate color codes.
     */
    public static List<String> deColorList(List<String> list) {
        List<String> decolored_list = new ArrayList<>();
        for (String str : list) {
            decolored_list.add(deColor(str));
        }
        return decolored_list;
    }

    /**
     * Returns a String without ChatColors from a colored String. (Removes
     * section symbol ('§') too).
     *
     * @param str The colored String.
     * @return The String without ChatColors
     */
    public static String stripColor(String str) {
        return ChatColor.stripColor(str);
    }
    /**
     * Resolved when this class loads, so the plugin instance must exist before any Logger method
     * is first called.
     */
    private static final QRLogin PLUGIN = QRLogin.getInstance();

    /**
     * Sends a message to the console with the plugin prefix.
     * <p>
     * This message will be displayed in information color (Has no effect in
     * Java logger)
     *
     * @param object The message to be sent to the console.
     */
    public static void log(Object object) {
        // The prefix is colored together with the message, so '&' codes in either are translated.
        // The console sender shows the colors.
        Bukkit.getConsoleSender().sendMessage(color(PLUGIN.getPrefix() + " " + object));
    }

    /**
     * Sends a log message with the plugin prefix and a log level.
     * <p>
     * If the level is LogLevel.INFO, this message will be displayed in
     * information color (Has no effect in Java logger).
     * <p>
     * If the level is LogLevel.WARN, this message will be displayed as a
     * warning in Java logger.
     * <p>
     * If the level is LogLevel.ERROR, this message will be displayed as an
     * error in Java logger.
     *
     * @param object The message to be sent to the console.
     * @param level  The log level.
     */
    public static void log(Object object, LogLevel level) {
        // A null level throws NullPointerException from the switch.
        switch (level) {
        case ERROR:
            // Codes are translated and then stripped, so neither '&' codes nor '§' codes reach the
            // Java log text.
            Bukkit.getLogger().log(Level.SEVERE, ChatColor.stripColor(color(PLUGIN.getPrefix() + " " + object)));
            break;
        case WARN:
            Bukkit.getLogger().log(Level.WARNING, ChatColor.stripColor(color(PLUGIN.getPrefix() + " " + object)));
            break;
        // INFO goes through the console sender so its colors are kept.
        case INFO:
            log(object);
        }
    }

    /**
     * Sends a message to a CommandSender with the plugin prefix.
     *
     * @param object The message to be sent to the CommandSender.
     * @param sender The CommandSender that will receive the message.
     */
    public static void sendMessage(Object object, CommandSender sender) {
        // Unlike log, this calls toString, so a null object throws instead of printing "null".
        sender.sendMessage(color(PLUGIN.getPrefix() + " " + object.toString()));
    }

    /**
     * Sends a message to a CommandSender without the plugin prefix.
     *
     * @param object The message to be sent to the CommandSender.
     * @param sender The CommandSender that will receive the message.
     */
    public static void sendMessageWithoutPrefix(Object object, CommandSender sender) {
        sender.sendMessage(color(object.toString()));
    }

    /**
     * Call the methods {@link #sendMessage(Object, CommandSender)} and
     * {@link #log(Object)} sequentially.
     * <p>
     * {@link #sendMessage(Object, CommandSender)} will only be called if the
     * sender is a player.
     *
     * @param object The message to be sent to the CommandSender.
     * @param sender The CommandSender that will receive the message.
     */
    public static void logAndMessage(Object object, CommandSender sender) {
        // Only players get the message here, because log already writes to the console and a
        // console sender would see it twice.
        if (sender instanceof Player) {
            sendMessage(object, sender);
        }
        log(object);
    }

    /**
     * Call the methods {@link #sendMessage(Object, CommandSender)} and
     * {@link #log(Object, LogLevel)} sequentially.
     * <p>
     * {@link #sendMessage(Object, CommandSender)} will only be called if the
     * sender is a player.
     *
     * @param object The message to be sent to the CommandSender.
     * @param sender The CommandSender that will receive the message.
     * @param level  The log level.
     */
    public static void logAndMessage(Object object, CommandSender sender, LogLevel level) {
        if (sender instanceof Player) {
            sendMessage(object, sender);
        }
        log(object, level);
    }

    /**
     * Log levels used by the methods in this class.
     *
     * @see Logger#logAndMessage(Object, CommandSender, LogLevel)
     * @see Logger#log(Object, LogLevel)
     */
    public enum LogLevel {
        INFO, WARN, ERROR;
    }
}
