// Stands in for the server's API (org.bukkit): only the members the plugin calls.
package org.bukkit.map;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;

public class MapCanvas {
	private final BufferedImage image = new BufferedImage(128, 128, BufferedImage.TYPE_INT_ARGB);

	public BufferedImage getImage() {
		return image;
	}

	/**
	 * Draws raw ARGB; Bukkit matches pixels to map palette colours.
	 */
	public void drawImage(int x, int y, Image image) {
		Graphics2D graphics = this.image.createGraphics();
		graphics.drawImage(image, x, y, null);
		graphics.dispose();
	}
}
