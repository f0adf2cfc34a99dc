// Stand-in for the game server, which is not part of this program: just enough of it for the client to run against.
package stub;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

/**
 * The data tables, each in the byte layout of the client's loader (DATA_BLOCK code: loader):
 * 0 EquipItem.load, 1 Potion.loadPotions, 2 InventoryItem.loadItemDefs, 3 Skill.readActiveSkills,
 * 4 Flags.load, 6 PotionItem.load, 7 CharData.loadParts, 8 TileMap.loadItemTable, 9 ObjQuestLoader.load,
 * 10 InventoryItem.loadEffectDefs, 11 Skill.readDefaultSkills, 12 Skill.readPassiveSkills,
 * 13 CharData.loadImages, 14 MessageSender.loadData, 20 Boss.loadBossData.
 */
public final class Tables {

	/** Version of every table (DATA_VERSIONS): anything but the version the client stored (0 at first) makes it ask for them. */
	public static final short VERSION = 5;

	// Item ids.
	public static final int SWORD = 1;
	public static final int POTION = 10;
	public static final int GEM = 11;
	public static final int MANA = 12;
	public static final int GEM2 = 13;
	public static final int LETTER = 20;

	/** Map names (the misc table's string table, looked up by map number). */
	public static final String[] MAP_NAMES = { "Làng Sơn Thần", "Núi Sơn Thần", "Núi Sơn Thần 2" };

	/** The monster table: {id, category (2 a boss), kind (Flags), max hp, attack, picture}. */
	public static final class MonsterRow {
		public final int id;
		public final String name;
		public final int category;
		public final int kind;
		public final int maxHp;
		public final int attack;
		public final int image;

		MonsterRow(int id, String name, int category, int kind, int maxHp, int attack, int image) {
			this.id = id;
			this.name = name;
			this.category = category;
			this.kind = kind;
			this.maxHp = maxHp;
			this.attack = attack;
			this.image = image;
		}
	}

	public static final MonsterRow[] MONSTERS = {
		new MonsterRow(0, "Sên xanh", 0, 0, 60, 5, 0),
		new MonsterRow(1, "Dơi núi", 0, 1, 80, 8, 1),
		new MonsterRow(2, "Rắn đá", 0, 0, 120, 12, 2),
		new MonsterRow(3, "Thủy Tinh", 2, 8, 2000, 40, 3),
		// the rival of the new character's opening scene (StageScreen)
		new MonsterRow(9, "Hổ dữ", 0, 0, 10, 1, 0),
	};

	public static MonsterRow monster(int id) {
		for (MonsterRow row : MONSTERS) {
			if (row.id == id) {
				return row;
			}
		}
		throw new IllegalArgumentException("no monster " + id);
	}

	/** Skill names of each class (1 to 4): two groups each. */
	private static final String[][] SKILLS = {
		{ "Chém", "Chém xoáy" }, { "Bắn tên", "Mưa tên" }, { "Cầu lửa", "Băng tiễn" }, { "Sét đánh", "Hồi phục" },
	};

	/** The table for a DATA_BLOCK code, or null for a code with no table. */
	public static byte[] table(int code) {
		switch (code) {
			case 0: return GameServer.payload(Tables::items);
			case 1: return GameServer.payload(Tables::potions);
			case 2: return GameServer.payload(Tables::attributes);
			case 4: return GameServer.payload(Tables::monsters);
			case 6: return GameServer.payload(Tables::questItems);
			case 7: return GameServer.payload(Tables::parts);
			case 8: return GameServer.payload(out -> out.writeShort(0));
			case 9: return GameServer.payload(out -> out.writeShort(0));
			case 10: return GameServer.payload(Tables::effects);
			case 11: return GameServer.payload(Tables::defaultSkills);
			case 12: return GameServer.payload(out -> out.writeShort(0));
			case 13: return GameServer.payload(Tables::images);
			case 14: return GameServer.payload(Tables::misc);
			default: return null;
		}
	}

	/** Equipment (EquipItem.load): id, name, picture, rank, slot level, power, kind, description, level needed. */
	static void items(DataOutputStream out) throws IOException {
		out.writeShort(1);
		out.writeShort(SWORD);
		out.writeUTF("Kiếm gỗ");
		out.writeShort(0);
		out.writeByte(1);
		out.writeByte(0);
		out.writeShort(10);
		out.writeByte(0);
		out.writeUTF("Kiếm tập luyện");
		out.writeShort(1);
	}

	/** Potions and gems (Potion.loadPotions): a gem kind (11 to 14) has a second picture before the tint. */
	static void potions(DataOutputStream out) throws IOException {
		out.writeShort(4);
		potion(out, POTION, "Bình máu", "Hồi 50 HP", "Dùng khi bị thương", 1, 1, 0);
		potion(out, GEM, "Đá khảm", "Tăng sức mạnh", "Khảm vào trang bị", 2, 14, 0);
		potion(out, MANA, "Bình năng lượng", "Hồi 30 MP", "Dùng khi hết năng lượng", 3, 2, 0);
		potion(out, GEM2, "Đá khảm cấp 2", "Tăng sức mạnh nhiều", "Khảm vào trang bị", 4, 14, 0);
	}

	static void potion(DataOutputStream out, int id, String name, String effect, String text, int picture, int kind, int tint)
			throws IOException {
		out.writeShort(id);
		out.writeUTF(name);
		out.writeUTF(effect);
		out.writeUTF(text);
		out.writeShort(picture);
		out.writeByte(kind);
		out.writeInt(0);
		out.writeShort(99);
		out.writeInt(0);
		if (kind >= 11 && kind <= 14) {
			out.writeShort(picture);
		}
		out.writeByte(tint);
	}

	/**
	 * Attribute names (InventoryItem.loadItemDefs): id, a skipped text, name, colour, number format. The rows go up to
	 * the info tab's four resistances, ids 15 to 18 (InventoryScreen.itemIds).
	 */
	static void attributes(DataOutputStream out) throws IOException {
		String[] names = { "Sức mạnh", "Chí mạng", "Phòng thủ", "Máu", "Năng lượng", "Tấn công", "Né tránh", "Chính xác",
				"Tốc độ đánh", "Tốc độ chạy", "Hồi máu", "Hồi năng lượng", "Sát thương chí mạng", "Xuyên giáp", "Phản đòn",
				"Kháng lửa", "Kháng băng", "Kháng sét", "Kháng độc" };
		out.writeShort(names.length);
		for (int i = 0; i < names.length; i++) {
			out.writeByte(i);
			out.writeUTF("");
			out.writeUTF(names[i]);
			out.writeByte(i);
			out.writeByte(i == 1 ? 1 : 0);
		}
	}

	/** The monster table (Flags.load). */
	static void monsters(DataOutputStream out) throws IOException {
		out.writeShort(MONSTERS.length);
		for (MonsterRow row : MONSTERS) {
			out.writeShort(row.id);
			out.writeUTF(row.name);
			out.writeByte(row.category);
			out.writeByte(row.kind);
			out.writeInt(row.maxHp);
			out.writeShort(row.attack);
			out.writeShort(row.image);
		}
	}

	/** Quest items (PotionItem.load): id, name, effect text, description, picture, kind. */
	static void questItems(DataOutputStream out) throws IOException {
		out.writeShort(1);
		out.writeShort(LETTER);
		out.writeUTF("Thư của Bụt");
		out.writeUTF("");
		out.writeUTF("Mang thư đến Núi Sơn Thần 2");
		out.writeShort(0);
		out.writeByte(0);
	}

	/** Effect names (InventoryItem.loadEffectDefs): id, name, two bytes. */
	static void effects(DataOutputStream out) throws IOException {
		String[] names = { "Choáng", "Độc" };
		out.writeShort(names.length);
		for (int i = 0; i < names.length; i++) {
			out.writeShort(i);
			out.writeUTF(names[i]);
			out.writeByte(0);
			out.writeByte(0);
		}
	}

	/** The skill table of a class (Skill.readActiveSkills): the class, then its skill groups, two ranks each. */
	public static byte[] skills(int classId) {
		return GameServer.payload(out -> {
			int c = classId >= 1 && classId <= 4 ? classId : 1;
			out.writeByte(classId);
			out.writeShort(2);
			for (int g = 0; g < 2; g++) {
				int group = 100 * c + 1 + 3 * g;
				out.writeShort(group);
				out.writeUTF(SKILLS[c - 1][g]);
				out.writeUTF(SKILLS[c - 1][g]);
				out.writeShort(g);
				out.writeByte(c == 4 && g == 1 ? 2 : 1); // type3: 1 aims at others, 2 (the healer's "Hồi phục") puts the caster first (Config.castSkill)
				out.writeByte(c);
				out.writeByte(1);
				out.writeShort(-1);
				out.writeByte(2);
				for (int rank = 1; rank <= 2; rank++) {
					out.writeShort(group + rank);
					out.writeShort(skillLevel(g, rank));
					out.writeShort(rank);
					out.writeShort(0);
					out.writeShort(30 + 30 * g); // the client reads it as the cooldown in tenths of a second (Config.setSkillCooldown) and as the reach in pixels (Config.castSkill, BattleScreen2)
					out.writeShort(0);
					out.writeByte(rank);
					out.writeShort(0);
					out.writeByte(1);
					out.writeShort(0);
					out.writeShort(power(g, rank));
					out.writeShort(0);
					out.writeByte(0);
				}
			}
		});
	}

	/** The power of a class's skill by its group or rank id (its effect's magnitude, as skills writes it; a group counts as rank 1), else 0. */
	public static int skillPower(int classId, int skillId) {
		int c = classId >= 1 && classId <= 4 ? classId : 1;
		for (int g = 0; g < 2; g++) {
			int group = 100 * c + 1 + 3 * g;
			for (int rank = 1; rank <= 2; rank++) {
				if (skillId == group + rank || rank == 1 && skillId == group) {
					return power(g, rank);
				}
			}
		}
		return 0;
	}

	/** The level a skill rank needs, and its power (the magnitude of its effect), by group (0, 1) and rank (1, 2). */
	private static int skillLevel(int g, int rank) {
		return 1 + 5 * (rank - 1) + 2 * g;
	}

	private static int power(int g, int rank) {
		return 10 * rank + 10 * g;
	}

	/** The rank ids a class's player knows at a level: of each group the highest rank whose level it has (skills' levels). */
	public static java.util.List<Integer> skillsKnown(int classId, int level) {
		int c = classId >= 1 && classId <= 4 ? classId : 1;
		java.util.List<Integer> known = new java.util.ArrayList<>();
		for (int g = 0; g < 2; g++) {
			int group = 100 * c + 1 + 3 * g;
			for (int rank = 2; rank >= 1; rank--) {
				if (level >= skillLevel(g, rank)) {
					known.add(group + rank);
					break;
				}
			}
		}
		return known;
	}

	/** The default skill of each class's five slots (Skill.readDefaultSkills): group, cost, class, id, rate, tier. */
	static void defaultSkills(DataOutputStream out) throws IOException {
		out.writeByte(4 * 5);
		for (int c = 1; c <= 4; c++) {
			for (int i = 0; i < 5; i++) {
				out.writeShort(100 * c + 1 + 3 * i);
				out.writeShort(5 * i);
				out.writeByte(c);
				out.writeShort(1000 * c + 25 * i);
				out.writeShort(40); // the reach in pixels a tap picks a target within and the hero strikes within, and the cooldown in tenths of a second
				out.writeShort(1);
			}
		}
	}

	/** Number of character parts (CharData.loadParts): the client draws parts up to 323. */
	private static final int PARTS = 330;
	/** The part pictures: head, body, legs, weapon, and the rest. */
	private static final Color[] PART_COLORS = { new Color(240, 200, 160), new Color(60, 90, 200), new Color(90, 60, 40),
		new Color(200, 200, 210), new Color(150, 40, 40) };

	/** Every part has 11 frames (Mob.partOffsets uses 0 to 10), each its picture with no offset. */
	static void parts(DataOutputStream out) throws IOException {
		out.writeShort(PARTS);
		for (int p = 0; p < PARTS; p++) {
			out.writeByte(11);
			for (int f = 0; f < 11; f++) {
				out.writeShort(pictureOf(p));
				out.writeByte(0);
				out.writeByte(0);
			}
		}
	}

	/** Parts 0 (head), 4 (leg) and 5 (body), weapons 6 to 9, the rest a plain picture. */
	private static int pictureOf(int part) {
		return part == 0 ? 0 : part == 5 ? 1 : part == 4 ? 2 : part >= 6 && part <= 9 ? 3 : 4;
	}

	/** The part pictures (CharData.loadImages): length and PNG bytes of each. */
	static void images(DataOutputStream out) throws IOException {
		int[][] sizes = { { 10, 9 }, { 12, 10 }, { 10, 8 }, { 4, 14 }, { 1, 1 } };
		out.writeShort(sizes.length);
		for (int i = 0; i < sizes.length; i++) {
			byte[] png = picture(sizes[i][0], sizes[i][1], i == 4 ? new Color(0, 0, 0, 0) : PART_COLORS[i]);
			out.writeInt(png.length);
			out.write(png);
		}
	}

	/** A PNG of one colour. */
	public static byte[] picture(int width, int height, Color color) {
		try {
			BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
			Graphics2D g = image.createGraphics();
			g.setColor(color);
			g.fillRect(0, 0, width, height);
			g.dispose();
			ByteArrayOutputStream png = new ByteArrayOutputStream();
			ImageIO.write(image, "png", png);
			return png.toByteArray();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/** What the world map's crossing to a map costs (the misc table's level values, by map number: MinimapScreen asks it). */
	public static int travelPrice(int map) {
		return 100 * (map + 1) * (map + 1);
	}

	/** The misc tables (MessageSender.loadData): map names, level values, two map lists, unit names. */
	static void misc(DataOutputStream out) throws IOException {
		out.writeShort(MAP_NAMES.length);
		for (String name : MAP_NAMES) {
			out.writeUTF(name);
		}
		out.writeShort(10);
		for (int i = 0; i < 10; i++) {
			out.writeInt(travelPrice(i));
		}
		out.writeShort(1);
		out.writeShort(GEM);
		// the maps with a boss (TileMap.triggerItemIds: there the HUD shows the boss's hp bar, Mob.findPet)
		java.util.List<Integer> bossMaps = new java.util.ArrayList<>();
		for (GameMap map : World.MAPS.values()) {
			if (map.monsters.stream().anyMatch(m -> monster(m.type).category == 2)) {
				bossMaps.add(map.id);
			}
		}
		out.writeShort(bossMaps.size());
		for (int id : bossMaps) {
			out.writeShort(id);
		}
		out.writeByte(0);
	}

	/** A boss's part sheets and frames (Boss.loadBossData): one part, 30 frames of it, no trailing values. */
	public static byte[] boss(int id) {
		return GameServer.payload(out -> {
			out.writeShort(id);
			out.writeByte(1);
			out.writeByte(0);
			out.writeShort(0);
			out.writeShort(0);
			out.writeShort(-16);
			out.writeShort(-32);
			out.writeShort(30);
			for (int f = 0; f < 30; f++) {
				out.writeByte(1);
				out.writeShort(0);
				out.writeShort(0);
				out.writeByte(0);
			}
			out.writeShort(0);
			out.writeByte(0);
			out.writeByte(0);
		});
	}
}
