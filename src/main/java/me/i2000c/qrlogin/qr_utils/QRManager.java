/*
 * Builds the map items that show QR codes to players. A static LogoRenderer holds the loading
 * image that loadDefaultImage reads from the plugin's resources, and every placeholder map shares
 * that renderer. Each QR code gets its own new renderer that draws the encoded text. sendQrCode
 * hands the player a placeholder map first and swaps in the QR renderer on a later server tick.
 * getQrCodeItem builds the finished item in a single step.
 */
package me.i2000c.qrlogin.qr_utils;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.Arrays;

import me.i2000c.qrlogin.QRLogin;
import me.i2000c.qrlogin.utils.Logger;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.MapMeta;
import org.bukkit.map.MapView;

public class QRManager {
    
    private static final String DEFAULT_MAP_IMAGE_URL = "https://image.flaticon.com/icons/png/128/2250/2250204.png";
    
    /**
     * Shared by every placeholder map view, so one load of the default image serves every player.
     */
    private static final LogoRenderer DEFAULT_RENDERER = new LogoRenderer();
    
    public static final String getQrTag(){
        return "QR Code";
    }
    
    public static final String getQrLoginAppDownloadUrl(){
        return "https://app-downloads.example/QRLogin.apk";
    }
    
    public static void loadDefaultImage(){
        // The resource is opened and closed here, so the renderer must read the whole image inside
        // this block.
        try(InputStream default_image_stream = QRLogin.getInstance().getResource("default_loading_image.png")){
            DEFAULT_RENDERER.load(default_image_stream);
        }catch(IOException ex){
            ex.printStackTrace();
        }
    }
    
    private static boolean applyDefaultImageToMapView(MapView mapView){
        // Existing renderers are removed first so that only the one added next draws on this map.
        mapView.getRenderers().forEach(mapView::removeRenderer);
        mapView.addRenderer(DEFAULT_RENDERER);
        return true;
    }
    
    private static boolean applyQrCodeToMapView(MapView mapView, String text){
        // Existing renderers are removed before encoding, so if convert fails the map is left with
        // no renderer at all.
        mapView.getRenderers().forEach(mapView::removeRenderer);
        LogoRenderer renderer = new LogoRenderer();
        if(!renderer.convert(text)){
            return false;
        }
        mapView.addRenderer(renderer);
        return true;
    }

    public static ItemStack getQrCodeItem(String text, World world){
        MapView mapView = Bukkit.createMap(world);
        
        // Load qr image, and return null if the image cannot be loaded
        if(!applyQrCodeToMapView(mapView, text)){
            // A failed encode yields null rather than an item, and the map view created above
            // stays unused.
            return null;
        }
        
        ItemStack map;
        MapMeta meta;
        
        if(QRLogin.isLegacyVersion()){
            // Legacy items carry the map id as their damage value.
            map = new ItemStack(Material.MAP, 1, mapView.getId());
            meta = (MapMeta) map.getItemMeta();
        }else{
            map = new ItemStack(Material.valueOf("FILLED_MAP"));
            meta = (MapMeta) map.getItemMeta();
            try{
                // setMapId is looked up by reflection; if the lookup or call fails, the stack
                // trace is printed and the item is returned without a map id.
                Method setMapId = meta.getClass().getMethod("setMapId", int.class);
                setMapId.invoke(meta, mapView.getId());
            }catch(Exception ex){
                ex.printStackTrace();
            }
        }
        meta.addItemFlags(ItemFlag.HIDE_ATTRIBUTES);
        map.setItemMeta(meta);
        
        return map;
    }
    
    /**
     * Puts a placeholder map showing the loading image in hotbar slot 0, then encodes
     * on a later tick and replaces slot 0 with the result.
     */
    public static void sendQrCode(String text, Player player){
        MapView mapView = Bukkit.createMap(player.getWorld());
        applyDefaultImageToMapView(mapView);

        ItemStack map;
        MapMeta meta;
        if(QRLogin.isLegacyVersion()){
            map = new ItemStack(Material.MAP, 1, mapView.getId());
            meta = (MapMeta) map.getItemMeta();
        }else{
            map = new ItemStack(Material.valueOf("FILLED_MAP"));
            meta = (MapMeta) map.getItemMeta();
            try{
                Method setMapId = meta.getClass().getMethod("setMapId", int.class);
                setMapId.setAccessible(true);
                setMapId.invoke(meta, mapView.getId());
            }catch(Exception ex){
                ex.printStackTrace();
            }
        }
        
        
        meta.setDisplayName(Logger.color("&6Loading QR code..."));
        map.setItemMeta(meta);
        
        // Whatever the player held in hotbar slot 0 is overwritten, first by the placeholder and
        // later by the result.
        player.getInventory().setItem(0, map);
        
        // Encoding runs on the main thread, where the server renders the map view whose renderers
        // it swaps.
        Bukkit.getScheduler().scheduleSyncDelayedTask(QRLogin.getInstance(), ()->{
            // map and meta are the objects captured from above, so both the success and failure
            // branches edit the same item stack.
            if(applyQrCodeToMapView(mapView, text)){
                meta.setDisplayName(Logger.color("&aScan QR"));
                if(QRLogin.isLegacyVersion()){
                    map.setDurability(mapView.getId());
                }else{
                    try{
                        Method setMapId = meta.getClass().getMethod("setMapId", int.class);
                        setMapId.setAccessible(true);
                        setMapId.invoke(meta, mapView.getId());
                    }catch(Exception ex){
                        ex.printStackTrace();
                    }
                }
            }else{
                meta.setDisplayName(Logger.color("&cQR couldn't be loaded"));
            }
            
            // The tag lore is set whether encoding succeeded or failed, so both outcomes carry the
            // QR tag.
            meta.setLore(Arrays.asList(QRManager.getQrTag()));
            map.setItemMeta(meta);
            player.getInventory().setItem(0, map);
        });
    }
}
