// Stands in for the server's API (org.bukkit): only the members the plugin calls.
package org.bukkit.map;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.entity.Player;

public class MapView {
	private final short id;
	/** Each renderer draws onto its own canvas, which keeps what it drew for the next render. */
	private final Map<MapRenderer, MapCanvas> renderers = new LinkedHashMap<>();

	public MapView(short id) {
		this.id = id;
	}

	public short getId() {
		return id;
	}

	public synchronized List<MapRenderer> getRenderers() {
		return new ArrayList<>(renderers.keySet());
	}

	public synchronized void addRenderer(MapRenderer renderer) {
		renderers.put(renderer, new MapCanvas());
	}

	public synchronized boolean removeRenderer(MapRenderer renderer) {
		return renderers.remove(renderer) != null;
	}

	/** Renders the map as the player sees it: the renderers' canvases, each over the one before. */
	public synchronized BufferedImage render(Player player) {
		BufferedImage image = new BufferedImage(128, 128, BufferedImage.TYPE_INT_ARGB);
		Graphics2D graphics = image.createGraphics();
		renderers.forEach((renderer, canvas) -> {
			renderer.render(this, canvas, player);
			graphics.drawImage(canvas.getImage(), 0, 0, null);
		});
		graphics.dispose();
		return image;
	}
}
