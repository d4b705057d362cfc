package me.i2000c.qrlogin.qr_utils;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.client.j2se.MatrixToImageWriter;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

import javax.imageio.ImageIO;

import org.bukkit.entity.Player;
import org.bukkit.map.MapCanvas;
import org.bukkit.map.MapPalette;
import org.bukkit.map.MapRenderer;
import org.bukkit.map.MapView;

/**
 * Map renderer that draws one image, already scaled to map size, onto each of its canvases once
 * and then stops redrawing it.
 */
public class LogoRenderer extends MapRenderer{

    private BufferedImage image;
    /**
     * The canvases drawn so far. Later load or convert calls change the image but do not reach a
     * canvas this renderer has already drawn.
     */
    private final Set<MapCanvas> done;
    
    public LogoRenderer() {
        done = Collections.newSetFromMap(new WeakHashMap<>());
    }
    
    public boolean load(String url) {
        BufferedImage image;
        try {
            /*
             * Load an image from the specified url and convert it in Minecraft format using the nearest color.
             */
            image = ImageIO.read(new URL(url));
            // resizeImage scales the image to the 128x128 map size so the whole image fits the
            // canvas.
            image = MapPalette.resizeImage(image);
        } catch (IOException ex) {
            return false;
        }
        
        this.image = image;
        return true;
    }
    
    public boolean load(InputStream input) {
        BufferedImage image;
        try {
            /*
             * Load an image from the given stream and convert it in Minecraft format using the nearest color.
             */
            image = ImageIO.read(input);
            image = MapPalette.resizeImage(image);
        } catch (IOException ex) {
            return false;
        }
        
        this.image = image;
        return true;
    }
    
    public boolean convert(String text){
        BufferedImage image;
        try {
            QRCodeWriter barcodeWriter = new QRCodeWriter();
            // The QR code is encoded at map size, so that every module keeps the same width.
            BitMatrix bitMatrix = barcodeWriter.encode(text, BarcodeFormat.QR_CODE, 128, 128);
            image = MatrixToImageWriter.toBufferedImage(bitMatrix);
            image = MapPalette.resizeImage(image);
        } catch (Exception ex) {
            return false;
        }
        
        this.image = image;
        return true;
    }

    @Override
    public void render(MapView map, MapCanvas canvas, Player player) {
        if(!this.done.add(canvas)){
            return;
        }
        // Drawn from the top-left corner so a map-sized image fills the canvas.
        canvas.drawImage(0, 0, this.image);
    }
}
