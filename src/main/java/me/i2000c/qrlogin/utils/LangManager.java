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
 * This class manages the lang file load and save.
 */
public class LangManager {
    private static File langFile;
    private static CommentedConfig lang;

    /**
     * Gets the name of the file corresponding to the selected language.
     * 
     * @return The name of the file corresponding to the selected language.
     */
    private static String getLangFilename() {
        // Needs ConfigManager loaded first. The same name is used in the plugin folder and under
        // lang/ in the jar.
        return ConfigManager.getConfig().getString("LangFile");
    }

    /**
     * Returns the current lang file.
     * @return the current lang file
     */
    public static FileConfiguration getLang() {
        return lang;
    }

    /**
     * Loads the selected language file, if it doesn't exists, copies the
     * default language files to the plugin folder.
     * <p>
     * If the default language file has been updated, updates the language file
     * with the default one with the method {@link #checkLang()}
     */
    public static void loadLang() {
        File pluginFolder = QRLogin.getInstance().getDataFolder();
        langFile = new File(pluginFolder, getLangFilename());

        // Both bundled language files are copied whenever the selected one is missing, replacing
        // any existing lang_EN.yml and lang_ES.yml. If the selected name is neither of these, the
        // file is still absent afterwards and the load below fails and is logged.
        if (!langFile.exists()) {
            try {
                try (
                    InputStream input = QRLogin.getInstance().getResource("lang/lang_EN.yml");
                    OutputStream output = new FileOutputStream(new File(pluginFolder, "lang_EN.yml"));
                ) {
                    copyAll(input, output);
                }

                try (
                    InputStream input = QRLogin.getInstance().getResource("lang/lang_ES.yml");
                    OutputStream output = new FileOutputStream(new File(pluginFolder, "lang_ES.yml"));
                ) {
                    copyAll(input, output);
                }
            } catch (IOException ex) {
                Logger.log("An error occurred while saving lang: " + ex.toString(), Logger.LogLevel.ERROR);
            }
        }

        try {
            lang = CommentedConfig.loadConfig(langFile);
            checkLang();
        } catch (Exception ex) {
            Logger.log("An error occurred while loading config:", Logger.LogLevel.ERROR);
            ex.printStackTrace();
        }
    }

    /**
     * Checks whether the default lang file has a newer version and if so,
     * copies the current values into it and uses it as lang.
     * <p>
     * The default file is chosen according to the "LangFile" value from
     * config.yml file, falling back to lang_EN.yml.
     * <p>
     * This method is called from {@link #loadLang()}
     */
    private static void checkLang() {
        // Falls back to the English file when no bundled file has the configured name.
        InputStream stream = QRLogin.getInstance().getResource("lang/" + getLangFilename());
        if (stream == null) {
            stream = QRLogin.getInstance().getResource("lang/lang_EN.yml");
        }
        
        try (InputStreamReader reader = new InputStreamReader(stream)) {
            CommentedConfig defaultLang = CommentedConfig.loadConfig(reader);
            // A missing Lang-version reads as 0, so such a file is replaced whenever the bundled
            // version is positive.
            if (defaultLang.getInt("Lang-version")
                    > lang.getInt("Lang-version")) {
                // Lang-version is skipped so the bundled number survives. Existing translations
                // for keys the bundled file still has are kept.
                defaultLang.updateCommentedConfig(lang, "Lang-version");
                lang = defaultLang;
                lang.save(langFile);
            }
        } catch (Exception ex) {
            Logger.log("An error occurred while loading default lang:", Logger.LogLevel.ERROR);
            ex.printStackTrace();
        }
    }
    
    private static void copyAll(InputStream input, OutputStream output) throws IOException{
        final byte[] buffer = new byte[1024];
        
        int bytesReaded = input.read(buffer);
        while(bytesReaded > 0){
            output.write(buffer, 0, bytesReaded);
            bytesReaded = input.read(buffer);
        }
    }
}
