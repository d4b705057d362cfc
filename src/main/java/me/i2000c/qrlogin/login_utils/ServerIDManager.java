/*
 * Keeps one server identifier in server_id.uid inside the plugin data folder, so the same ID is
 * used again after a restart; the manager itself is a lazily created singleton. loadServerID must
 * run before getServerID returns anything but null. When the file exists it reads the stored ID;
 * otherwise it generates a random UUID and writes it. The server name is read from config on every
 * call rather than cached.
 */
package me.i2000c.qrlogin.login_utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.UUID;

import me.i2000c.qrlogin.QRLogin;
import me.i2000c.qrlogin.utils.ConfigManager;
import me.i2000c.qrlogin.utils.Logger;

public class ServerIDManager {
    private static ServerIDManager manager;

    public static ServerIDManager getManager(){
        if(manager == null) manager = new ServerIDManager();
        return manager;
    }

    private final File idFile;
    private String serverID;
    private ServerIDManager(){
        File pluginFolder = QRLogin.getInstance().getDataFolder();
        idFile = new File(pluginFolder,"server_id.uid");
    }

    public void loadServerID(){
        if(idFile.exists()){
            // Only the first line is used; an empty file leaves serverID null, because readLine
            // returns null at end of stream.
            try (final BufferedReader reader = new BufferedReader(new FileReader(idFile))){
                serverID = reader.readLine();
            } catch (IOException ex) {
                Logger.log("An error occurred while loading server ID: "+ex.getMessage(), Logger.LogLevel.ERROR);
            }
        }else{
            try (final FileWriter writer = new FileWriter(idFile)){
                UUID uuid = UUID.randomUUID();
                serverID = uuid.toString();
                writer.write(uuid.toString());
            } catch (IOException ex) {
                Logger.log("An error occurred while saving server ID: "+ex.getMessage(), Logger.LogLevel.ERROR);
            }
        }
    }
    public String getServerID(){
        return serverID;
    }
    public String getServerName(){
        return ConfigManager.getConfig().getString("Server-name");
    }

}
