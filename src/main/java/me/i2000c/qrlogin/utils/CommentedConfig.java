/*
 * Extends Bukkit's YAML configuration so that full-line comments and blank lines survive a load
 * and save. On load, those lines are stored by their original line index, and only the remaining
 * lines are parsed as YAML. On save, the stored lines are put back at the same indices between the
 * serialized lines. updateCommentedConfig copies values from another config into this one, but
 * only for keys this one already has.
 */
package me.i2000c.qrlogin.utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.InvalidConfigurationException;
import org.bukkit.configuration.file.YamlConfiguration;

public class CommentedConfig extends YamlConfiguration{    
    private final HashMap<Integer, String> comments = new HashMap<>();
    
    /**
     * Private, so instances come only from loadConfig and always carry the recorded comment lines.
     */
    private CommentedConfig(){
        super();
    }
    
    public static CommentedConfig loadConfig(Reader reader) throws IOException, InvalidConfigurationException{
        CommentedConfig config = new CommentedConfig();
        String configString = "";
        BufferedReader br = new BufferedReader(reader);
        String line = br.readLine();
        // Matches lines whose first non-space character is '#' and lines made only of spaces. For
        // example, "  # x" and "" match, but "a: 1 # x" is parsed as YAML.
        Pattern pattern = Pattern.compile("^ *#|^ *$");
        int i=0;
        while(line != null){
            Matcher matcher = pattern.matcher(line);
            if(matcher.find()){
                // The key is the index in the whole input. For lines "# a", "k: 1", "", the
                // comments map is {0: "# a", 2: ""}.
                config.comments.put(i, line);
            }else{
                configString += line + '\n';
            }
            i++;
            line = br.readLine();
        }
        config.loadFromString(configString);
        return config;
    }
    
    public static CommentedConfig loadConfig(File file) throws IOException, InvalidConfigurationException{
        try(Reader reader = new InputStreamReader(new FileInputStream(file))){
            return loadConfig(reader);
        }
    }

    private void updateCommentedConfig(CommentedConfig config, String configurationSection, String... ignoredKeys) {
        List<String> ignoredKeysList = Arrays.asList(ignoredKeys);
        for (String key : config.getConfigurationSection(configurationSection).getKeys(false)) {
            try {
                // Keys are compared by bare name at every nesting level, so an ignored key is
                // skipped wherever it appears.
                if(ignoredKeysList.contains(key)) continue;
                // Keys missing from this config are dropped, so this config's layout decides what
                // survives.
                if(this.contains(configurationSection+"."+key)){
                    if(config.get(configurationSection+"."+key) instanceof ConfigurationSection){
                        updateCommentedConfig(config, configurationSection+"."+key, ignoredKeys);
                    }else{
                        this.set(configurationSection+"."+key, config.get(configurationSection+"."+key));
                    }
                }
            } catch (Exception ex) {
            }
        }
    }
    
    public void updateCommentedConfig(CommentedConfig config, String... ignoredKeys) {
        List<String> ignoredKeysList = Arrays.asList(ignoredKeys);
        for (String key : config.getKeys(false)) {
            try {
                if(ignoredKeysList.contains(key)) continue;
                if(this.contains(key)){
                    if(config.get(key) instanceof ConfigurationSection){
                        updateCommentedConfig(config, key, ignoredKeys);
                    }else{
                        this.set(key, config.get(key));
                    }
                }
            } catch (Exception ex) {
            }
        }
    }
    
    @Override
    public void save(File file) throws IOException {
        try(FileOutputStream output = new FileOutputStream(file)){
            List<String> configLines = Arrays.asList(this.saveToString().split("\r?\n"));
            Iterator<String> iter = configLines.iterator();
            int i=0;
            // At each index a stored comment wins; otherwise the next serialized line is used.
            // With comments {0,2} and serialized ["k: 1"], the output is "# a", "k: 1", "". The
            // loop stops at the first index with neither a comment nor a line left, so any comment
            // stored past that index is not written.
            String line = comments.containsKey(i)? comments.get(i) : (iter.hasNext()? iter.next() : null);
            while(line != null){
                output.write((line + '\n').getBytes());
                i++;
                line = comments.containsKey(i)? comments.get(i) : (iter.hasNext()? iter.next() : null);
            }
        }
    }
}
