package game2;

import java.util.Hashtable;

/**
 * A table of objects kept by string key: the image caches of ImageCache, the item templates of
 * InventoryItem and the skill cooldowns of Config. Callers walk the keys through table.
 */
public final class Cache {

	/**
	 * Public so callers can walk the keys; a Hashtable throws on a null key or value.
	 */
	public Hashtable table = new Hashtable();

	/** The object stored under key, or null. */
	public final Object get(String key) {
		return this.table.get(key);
	}

	/** Stores value under key, replacing what was there. */
	public final void put(String key, Object value) {
		this.table.put(key, value);
	}
}
