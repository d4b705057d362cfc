// Stands in for the server's API (org.bukkit): only the members the plugin calls.
package org.bukkit.inventory.meta;

public class MapMeta extends ItemMeta {
	private Integer mapId;

	public boolean hasMapId() {
		return mapId != null;
	}

	public int getMapId() {
		return mapId;
	}

	public void setMapId(int id) {
		this.mapId = id;
	}
}
