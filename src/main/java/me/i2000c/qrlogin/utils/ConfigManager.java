package me.i2000c.qrlogin.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;

import me.i2000c.qrlogin.QRLogin;

import org.bukkit.configuration.file.FileConfiguration;

/**
 * This class manages the config.yml file load and save.
 */
public class ConfigManager {
    private static File configFile;
    private static CommentedConfig config;

    static {
        File pluginFolder = QRLogin.getInstance().getDataFolder();
        configFile = new File(pluginFolder, "config.yml");
    }

    /**
     * Returns the current config.
     * @return the current config
     */
    public static FileConfiguration getConfig() {
        // Null until loadConfig has loaded a file successfully.
        return config;
    }

    /**
     * Saves the current config to the config file.
     * @return true if the config was saved, false otherwise
     */
    public static boolean saveConfig() {
        try {
            config.save(configFile);
        } catch (IOException ex) {
            Logger.log("An error occurred while saving config:", Logger.LogLevel.ERROR);
            ex.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Loads the config.yml file and stores it in config, if it doesn't exists,
     * creates a new one with the default contents.
     * <p>
     * If the default config.yml has a newer version than the current one,
     * updates it with {@link #checkConfig()}
     */
    public static void loadConfig() {
        // On first run the bundled config.yml is copied byte for byte, comments included.
        if (!configFile.exists()) {
            try (
                InputStream input = QRLogin.getInstance().getResource("config.yml");
                OutputStream output = new FileOutputStream(configFile);
            ) {
                /* Copy input stream to output file */
                copyAll(input, output);
            } catch (IOException ex) {
                Logger.log("An error occurred while saving config:", Logger.LogLevel.ERROR);
                ex.printStackTrace();
            }
        }

        try {
            config = CommentedConfig.loadConfig(configFile);
            // checkConfig compares against config, so config must be assigned first.
            checkConfig();
        } catch (Exception ex) {
            Logger.log("An error occurred while loading config:", Logger.LogLevel.ERROR);
            ex.printStackTrace();
        }
    }

    /**
     * Checks whether the default config.yml file has a newer version and if
     * so, copies the current values into it and uses it as config.
     * <p>
     * This method is called from {@link #loadConfig()}
     */
    private static void checkConfig() {
        try (InputStreamReader reader = new InputStreamReader(QRLogin.getInstance().getResource("config.yml"))) {
            CommentedConfig defaultConfig = CommentedConfig.loadConfig(reader);
            // getInt returns 0 for a missing key. A file without Config-version is therefore
            // upgraded whenever the bundled version is positive.
            if (defaultConfig.getInt("Config-version")
                    > config.getInt("Config-version")) {
                // Config-version is skipped so the newer bundled number is kept. User values for
                // keys that still exist in the bundled file are carried over.
                defaultConfig.updateCommentedConfig(config, "Config-version");
                config = defaultConfig;
                config.save(configFile);
            }
        } catch (Exception ex) {
            Logger.log("An error occurred while loading default config:", Logger.LogLevel.ERROR);
            ex.printStackTrace();
        }
    }
    
    private static void copyAll(InputStream input, OutputStream output) throws IOException{
        final byte[] buffer = new byte[1024];
        
        int bytesReaded = input.read(buffer);
        // read returns -1 at end of stream, which ends the loop.
        while(bytesReaded > 0){
            output.write(buffer, 0, bytesReaded);
            bytesReaded = input.read(buffer);
        }
    }
}
