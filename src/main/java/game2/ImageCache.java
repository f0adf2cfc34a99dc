/*
 * Keeps per-kind image caches keyed by string ids and fills them from bundled files or by sending
 * requests through MessageSender. loadImage and loadNamedImage return an entry at once; when no
 * local file is used, they create it with a null bitmap and send a request. storeImage and
 * storeByCode later put a received bitmap in, replacing the entry. Each lookup stamps lastUsed in
 * seconds, which pruneOldImages uses to evict. toCode and storeByCode share one offset table, so a
 * type and an id travel as a single short and are split back into a cache and a key.
 */
package game2;

import game2.main.GameMidlet;

import java.util.Enumeration;

public final class ImageCache {

	public static Cache itemCache;

	public static Cache skillCache;

	public static Cache petCache;

	public static Cache effectCache;

	public static Cache weaponCache;

	public static Cache armorCache;

	public static Cache shieldCache;

	public static Cache helmetCache;

	public static Cache potionCache;

	public static Cache gemCache;

	public static Cache scrollCache;

	public static Cache cardCache;

	public static Cache coinCache;

	public static Cache bagCache;

	public static Cache shopCache;

	public static Cache mountCache;

	public static Cache petSkinCache;

	public static Cache faceCache;

	static {
		Static.regClass(42);
		initStatics();
	}

	// returns the cached entry, requesting the image from the server when it is not available locally
	public static CachedImage loadImage(byte challengeType, short mapId, Cache images) {
		// Keys are the decimal id, so id 25 is stored under "25".
		CachedImage cache = (CachedImage) images.get(new StringBuffer().append(mapId).toString());
		if (cache == null) {
			cache = new CachedImage();
			Bitmap bitmap;
			// Only type 1 tries the bundled /mon/ file; any other type, or a missing file, sends a
			// request.
			if (challengeType != 1 || (bitmap = Bitmap.load(new StringBuffer("/mon/mon_").append(mapId).append(".png").toString())) == null) {
				MessageSender.getInstance().sendOptionValue(challengeType, mapId);
				cache.bitmap = null;
			} else {
				cache.bitmap = bitmap;
			}
			// The entry is cached even without a bitmap, so later calls go to the miss counter
			// instead of requesting again at once.
			images.put(new StringBuffer().append(mapId).toString(), cache);
		}
		cache.lastUsed = GameCanvas.frameTimeMillis / 1000L;
		if (cache.bitmap == null) {
			// Misses count calls, not time. The first call sends a request and counts 1, the 200th
			// call resends and resets, and then every further 200 missed calls resend.
			cache.misses++;
			if (cache.misses >= 200) {
				MessageSender.getInstance().sendOptionValue(challengeType, mapId);
				cache.misses = 0;
			}
		}
		return cache;
	}

	public static CachedImage loadNamedImage(byte challengeType, String index, String chapterIndex, Cache images) {
		String key = new StringBuffer().append(index).append(chapterIndex).append(".png").toString();
		// The entry is keyed by chapterIndex alone, while the file path joins index, chapterIndex
		// and .png.
		CachedImage cache = (CachedImage) images.get(chapterIndex);
		if (cache == null) {
			cache = new CachedImage();
			boolean flag = true;
			// Types 8, 14 and 30 to 33 try the file first; type 12 and all other types always send
			// a request.
			if (challengeType == 12) {
				if (!index.equals("")) {
					;
				}
			} else if (challengeType == 8 || challengeType == 14) {
				Bitmap bitmap;
				if ((bitmap = Bitmap.load(key)) != null) {
					cache.bitmap = bitmap;
					flag = false;
				}
			} else {
				Bitmap bitmap;
				if ((challengeType == 30 || challengeType == 31 || challengeType == 32 || challengeType == 33) && (bitmap = Bitmap.load(key)) != null) {
					cache.bitmap = bitmap;
					flag = false;
				}
			}
			if (flag) {
				MessageSender.getInstance().sendOptionText(challengeType, chapterIndex);
				cache.bitmap = null;
			}
			images.put(chapterIndex, cache);
		}
		cache.lastUsed = GameCanvas.frameTimeMillis / 1000L;
		if (cache.bitmap == null) {
			cache.misses++;
			if (cache.misses >= 200) {
				MessageSender.getInstance().sendOptionText(challengeType, chapterIndex);
				cache.misses = 0;
			}
		}
		return cache;
	}

	public static boolean isReady() {
		return false;
	}

	public static void saveImage(byte[] data, short id) {
		try {
			// Data goes to a record store named SUB_image_ plus the id; a failure is only printed.
			GameMidlet.saveRMS(new StringBuffer("SUB_image_").append(id).toString(), data);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void saveImageByName(byte[] data, String index) {
		try {
			GameMidlet.saveRMS(new StringBuffer("SUB_image_").append(index).toString(), data);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// drops entries not used for more than 600 seconds
	public static void pruneOldImages(Cache images) {
		ObjectList stale = new ObjectList((byte) 0);
		// Stale keys are collected first and removed after the walk, so the table is not changed
		// while its keys are being enumerated.
		Enumeration keys = images.table.keys();
		while (keys.hasMoreElements()) {
			String key = (String) keys.nextElement();
			CachedImage cache = (CachedImage) images.get(key);
			// Example: an entry with lastUsed at 1000 s is evicted at 1601 s but kept at 1600 s.
			if (GameCanvas.frameTimeMillis / 1000L - cache.lastUsed > 600L) {
				stale.add(key);
			}
		}
		for (int i = 0; i < stale.size(); i++) {
			String key = (String) stale.get(i);
			images.table.remove(key);
		}
	}

	public static void storeImage(byte challengeType, Bitmap bitmap, String key) {
		// Types without a branch here, including 8, fall through to potionCache.
		if (challengeType == 30) {
			ImageCache.faceCache.put(key, new CachedImage(bitmap));
		} else if (challengeType == 31) {
			ImageCache.bannerCache.put(key, new CachedImage(bitmap));
		} else if (challengeType == 32) {
			ImageCache.frameCache.put(key, new CachedImage(bitmap));
		} else if (challengeType == 33) {
			ImageCache.badgeCache.put(key, new CachedImage(bitmap));
		} else if (challengeType == 14) {
			ImageCache.shopCache.put(key, new CachedImage(bitmap));
		} else if (challengeType == 12) {
			ImageCache.bagCache.put(key, new CachedImage(bitmap));
		} else if (challengeType == 11) {
			ImageCache.coinCache.put(key, new CachedImage(bitmap));
		} else {
			ImageCache.potionCache.put(key, new CachedImage(bitmap));
		}
	}

	// the code's range selects the cache, the offset within the range is the key
	public static void storeByCode(Bitmap bitmap, short code) {
		// Thresholds are tested from the highest down, since 4600 also passes 4000 and must reach
		// armorCache. toCode with type 5 and id 100 gives 4600, which is stored in armorCache as
		// "100".
		if (code >= 18000) {
			ImageCache.petSkinCache.put(new StringBuffer().append(code - 18000).toString(), new CachedImage(bitmap));
		} else if (code >= 17000) {
			ImageCache.mountCache.put(new StringBuffer().append(code - 17000).toString(), new CachedImage(bitmap));
		} else if (code >= 13000) {
			ImageCache.cardCache.put(new StringBuffer().append(code - 13000).toString(), new CachedImage(bitmap));
		} else if (code >= 10000) {
			ImageCache.scrollCache.put(new StringBuffer().append(code - 10000).toString(), new CachedImage(bitmap));
		} else if (code >= 9000) {
			ImageCache.gemCache.put(new StringBuffer().append(code - 9000).toString(), new CachedImage(bitmap));
		} else if (code >= 7000) {
			ImageCache.helmetCache.put(new StringBuffer().append(code - 7000).toString(), new CachedImage(bitmap));
		} else if (code >= 5000) {
			ImageCache.shieldCache.put(new StringBuffer().append(code - 5000).toString(), new CachedImage(bitmap));
		} else if (code >= 4500) {
			ImageCache.armorCache.put(new StringBuffer().append(code - 4500).toString(), new CachedImage(bitmap));
		} else if (code >= 4000) {
			ImageCache.weaponCache.put(new StringBuffer().append(code - 4000).toString(), new CachedImage(bitmap));
		} else if (code >= 3000) {
			ImageCache.effectCache.put(new StringBuffer().append(code - 3000).toString(), new CachedImage(bitmap));
		} else if (code >= 2000) {
			ImageCache.petCache.put(new StringBuffer().append(code - 2000).toString(), new CachedImage(bitmap));
		} else if (code >= 1000) {
			ImageCache.skillCache.put(new StringBuffer().append(code - 1000).toString(), new CachedImage(bitmap));
		} else {
			ImageCache.itemCache.put(new StringBuffer().append(code).toString(), new CachedImage(bitmap));
		}
	}

	/**
	 * Types with no branch return the code unchanged, which storeByCode treats as an item only
	 * when it is below 1000. The sum is a short, so type 15 with an id above 15767 wraps negative
	 * and then lands in itemCache.
	 */
	public static short toCode(byte challengeType, short code) {
		if (challengeType == 15) {
			code += 17000;
		} else if (challengeType == 13) {
			code += 13000;
		} else if (challengeType == 10) {
			code += 10000;
		} else if (challengeType == 9) {
			code += 9000;
		} else if (challengeType == 7) {
			code += 7000;
		} else if (challengeType == 6) {
			code += 5000;
		} else if (challengeType == 5) {
			code += 4500;
		} else if (challengeType == 4) {
			code += 4000;
		} else if (challengeType == 3) {
			code += 3000;
		} else if (challengeType == 2) {
			code += 2000;
		} else if (challengeType == 1) {
			code += 1000;
		}
		return code;
	}

	/**
	 * These three private caches are filled only through storeImage types 31 to 33; initStatics
	 * creates them with the rest.
	 */
	private static Cache bannerCache;

	private static Cache frameCache;

	private static Cache badgeCache;

	/**
	 * The static block runs this when the class loads. clearStatics nulls every cache, so lookups
	 * need initStatics to run again after it.
	 */
	public static void initStatics() {
		ImageCache.itemCache = new Cache();
		ImageCache.skillCache = new Cache();
		ImageCache.petCache = new Cache();
		ImageCache.effectCache = new Cache();
		ImageCache.weaponCache = new Cache();
		ImageCache.armorCache = new Cache();
		ImageCache.shieldCache = new Cache();
		ImageCache.helmetCache = new Cache();
		ImageCache.potionCache = new Cache();
		ImageCache.gemCache = new Cache();
		ImageCache.scrollCache = new Cache();
		ImageCache.cardCache = new Cache();
		ImageCache.coinCache = new Cache();
		ImageCache.bagCache = new Cache();
		ImageCache.shopCache = new Cache();
		ImageCache.mountCache = new Cache();
		ImageCache.petSkinCache = new Cache();
		ImageCache.faceCache = new Cache();
		ImageCache.bannerCache = new Cache();
		ImageCache.frameCache = new Cache();
		ImageCache.badgeCache = new Cache();
	}

	public static void clearStatics() {
		ImageCache.itemCache = null;
		ImageCache.skillCache = null;
		ImageCache.petCache = null;
		ImageCache.effectCache = null;
		ImageCache.weaponCache = null;
		ImageCache.armorCache = null;
		ImageCache.shieldCache = null;
		ImageCache.helmetCache = null;
		ImageCache.potionCache = null;
		ImageCache.gemCache = null;
		ImageCache.scrollCache = null;
		ImageCache.cardCache = null;
		ImageCache.coinCache = null;
		ImageCache.bagCache = null;
		ImageCache.shopCache = null;
		ImageCache.mountCache = null;
		ImageCache.petSkinCache = null;
		ImageCache.faceCache = null;
		ImageCache.bannerCache = null;
		ImageCache.frameCache = null;
		ImageCache.badgeCache = null;
	}
}
