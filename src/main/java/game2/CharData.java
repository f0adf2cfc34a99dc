package game2;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

/**
 * The character data: the body part table (charPart) that a mob's head, body, leg, weapon, back
 * and hat part ids index, and the part images (datacharImage) their frames draw; and, as
 * instances, the countdown of one skill or item cooldown (kept in Config.skillCooldowns by id).
 *
 * charPart: a short count, then per part a byte frame count and per frame a short image id and
 * a byte x and y offset. datacharImage: a short count, then per image an int length and the
 * bytes of a PNG file.
 */
public final class CharData {

	/** The body parts by id; null until charPart is loaded. */
	public static BodyPart[] parts;
	/** The part images by image id; an entry that did not decode stays null. */
	public static Bitmap[] images;

	/** Milliseconds left; at 0 or below the skill or item is ready again. */
	public int value;
	/** The full length of the last cooldown, in milliseconds. */
	public int maxValue;
	/** When value was last counted down (GameCanvas.frameTimeMillis). */
	public long timestamp;

	/** The cooldown with that id, made (and ready) the first time it is asked for. */
	public static CharData forId(int id) {
		// Kept by string key, as Cache takes only strings.
		String key = String.valueOf(id);
		CharData cooldown = (CharData) Config.skillCooldowns.get(key);
		if (cooldown == null) {
			// A new cooldown has value 0, so it counts as ready at once.
			cooldown = new CharData();
			Config.skillCooldowns.put(key, cooldown);
		}
		return cooldown;
	}

	public final boolean isReady() {
		// A countdown that passes zero leaves value below 0, which still counts as ready.
		return this.value <= 0;
	}

	/**
	 * Reads the part table. A null stream asks the server for it (request 7) instead. With
	 * verbose, the stored version is updated once the table is read.
	 */
	public static void loadParts(DataInputStream in, boolean verbose) {
		if (in == null) {
			MessageSender.getInstance().sendCode((byte) 7);
			return;
		}
		try {
			// The table is built apart and published only when complete, so a read that fails
			// midway keeps the previous parts and leaves checklist[7] unset.
			BodyPart[] table = new BodyPart[in.readShort()];
			for (int i = 0; i < table.length; i++) {
				BodyPart part = new BodyPart();
				part.frames = new PartFrame[in.readByte()];
				for (int j = 0; j < part.frames.length; j++) {
					PartFrame frame = new PartFrame();
					frame.imageId = in.readShort();
					frame.dx = in.readByte();
					frame.dy = in.readByte();
					part.frames[j] = frame;
				}
				table[i] = part;
			}
			parts = table;
			MessageSender.getInstance().checklist[7] = true;
			if (verbose) {
				Logger.log(MessageSender.dataVersion7, "vercharPart");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads the part table from the bundled copy of size bytes, and keeps those bytes as the
	 * stored charPart record so the next start reads it from there.
	 */
	public static void loadParts(DataInputStream in, int size) {
		// A failed read gives null; then nothing is stored or parsed.
		byte[] data = readAll(in, size);
		if (data != null) {
			// Stored before parsing, so the bytes are kept even if they then fail to parse.
			Logger.log(data, "charPart");
			// false: reading the bundled copy does not update the stored version.
			loadParts(new DataInputStream(new ByteArrayInputStream(data)), false);
		}
	}

	/**
	 * Reads the part images. A null stream asks the server for them (request 13) instead. With
	 * verbose, the stored version is updated once they are read.
	 */
	public static void loadImages(DataInputStream in, boolean verbose) {
		if (in == null) {
			MessageSender.getInstance().sendCode((byte) 13);
			return;
		}
		try {
			Bitmap[] table = new Bitmap[in.readShort()];
			for (int i = 0; i < table.length; i++) {
				// Each image is preceded by its length; a negative length throws and the whole
				// table is dropped.
				byte[] png = new byte[in.readInt()];
				in.readFully(png);
				table[i] = Bitmap.decode(png);
			}
			images = table;
			MessageSender.getInstance().checklist[13] = true;
			if (verbose) {
				Logger.log(MessageSender.dataVersion13, "verdatacharImage");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** As loadParts(DataInputStream, int), for the part images (stored as datacharImage). */
	public static void loadImages(DataInputStream in, int size) {
		byte[] data = readAll(in, size);
		if (data != null) {
			Logger.log(data, "datacharImage");
			loadImages(new DataInputStream(new ByteArrayInputStream(data)), false);
		}
	}

	private static byte[] readAll(DataInputStream in, int size) {
		try {
			byte[] data = new byte[size];
			in.readFully(data);
			return data;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Draws part image imageId with its anchor point at x, y; transform 2 mirrors it. An image not
	 * loaded (yet) is skipped.
	 */
	public static void draw(Canvas2 g, int imageId, int x, int y, int transform, int anchor) {
		Bitmap image;
		// imageId must be below images.length; only null entries are skipped.
		if (images != null && (image = images[imageId]) != null) {
			g.drawRegion(image, 0, 0, image.width(), image.height(), transform, x, y, anchor);
		}
	}
}
