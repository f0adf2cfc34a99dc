package game2;

/**
 * The connection's listener (GameCanvas.connect sets it on ServerConnection) and the dispatcher
 * of what the server sends: the reading thread hands every packet to onPacket, and tick(), which
 * GameCanvas.update calls each frame, hands them on the game thread, in the order they came, to
 * the handler that reads each opcode. It also tells the player when the connection fails or
 * drops. An inventory the handler holds back (see INVENTORY) waits in GameCanvas.constantsHolder,
 * whose resetTimer GameCanvas.update runs each frame.
 *
 * The opcode table of the protocol is this class; src/main/resources/opcodes.txt lists it with
 * the payload of every message as its handler reads it. No copy of the program shows the number
 * of a server message, so all the numbers here were chosen: the server's opcodes are 40 to 116,
 * clear of those the client sends (its own, made by NetMessage and listed in opcodes.txt, are 2
 * to 37, 120 and 121).
 * Framing: client to server, opcode byte, 2-byte length, payload; server to client, opcode
 * byte, 4-byte length, payload. After KEY every byte either way is XORed with the key.
 */
public final class TickManager implements ConnectionListener {
	/** First packet from the server, not encoded: 4-byte length, then that many key bytes (read by PacketReader). */
	public static final byte KEY = 40;
	/** ActionEvents.readEntityAction */
	public static final byte ENTITY_ACTION = 41;
	/** ActionEvents.readEntityPosition */
	public static final byte ENTITY_POSITION = 42;
	/** ActionEvents.readInteractionResult */
	public static final byte INTERACTION_RESULT = 43;
	/** ActionEvents.readEntityValueUpdate */
	public static final byte ENTITY_VALUE = 44;
	/** ActionEvents.readInventoryUpdate */
	public static final byte INVENTORY_BONUS = 45;
	/** ActionEvents.readChatMessage */
	public static final byte SERVER_TEXT = 46;
	/** ActionEvents.readChatEvent */
	public static final byte CHAT_EVENT = 47;
	/** ActionEvents.readBattleStart */
	public static final byte ITEM_MENU = 48;
	/** ActionEvents.readDataVersionSync */
	public static final byte DATA_VERSIONS = 49;
	/** MapEvents.handleItemUpdate2 */
	public static final byte MAP_EFFECT = 50;
	/** MapEvents.handleDamageText */
	public static final byte DAMAGE_TEXT = 51;
	/** MapEvents.handleStatusMessage */
	public static final byte STATUS_MESSAGE = 52;
	/** MapEvents.setViewBounds */
	public static final byte VIEW_BOUNDS = 53;
	/** MapEvents.loadObjects */
	public static final byte MAP_OBJECTS = 54;
	/** MapEvents.handleMapUpdate */
	public static final byte QUEST_LISTS = 55;
	/** MapEvents.handleUnitAction */
	public static final byte UNIT_ACTION = 56;
	/** InteractEvents.handleMenuAction */
	public static final byte MENU_ACTION = 57;
	/** InteractEvents.handleSoundEffect */
	public static final byte SOUND_EFFECT = 58;
	/** InteractEvents.handleKeepAlive */
	public static final byte KEEP_ALIVE = 59;
	/** InteractEvents.handleEntityUpdate */
	public static final byte ENTITY_UPDATE = 60;
	/** InteractEvents.handleEntityAttach */
	public static final byte ENTITY_ATTACH = 61;
	/** InteractEvents.handleItemCounts */
	public static final byte LEVEL_LIMITS = 62;
	/** InteractEvents.handleServerMessage */
	public static final byte SERVER_MESSAGE = 63;
	/** InteractEvents.handleEntityList */
	public static final byte ENTITY_LIST = 64;
	/** InteractEvents.handleRandomInteract */
	public static final byte RANDOM_INTERACT = 65;
	/** InteractEvents.handleRegionUpdate */
	public static final byte REGION_UPDATE = 66;
	/** InteractEvents.handleOptionLists */
	public static final byte OPTION_LISTS = 67;
	/** InteractEvents.handleChatMessage */
	public static final byte DIALOG = 68;
	/** InteractEvents.handleSessionState */
	public static final byte SESSION_STATE = 69;
	/** InteractEvents.handleCreatureEffect */
	public static final byte CREATURE_EFFECT = 70;
	/** ActorEvents.handleActorAction */
	public static final byte ACTOR_ACTION = 71;
	/** ActorEvents.handleActorList */
	public static final byte ACTOR_LIST = 72;
	/** ActorEvents.handleActorVisibility */
	public static final byte ACTOR_VISIBILITY = 73;
	/** ActorEvents.handleItemUpdate */
	public static final byte ITEM_UPDATE = 74;
	/** ActorEvents.handleEntityList */
	public static final byte NPC_LIST = 75;
	/** ActorEvents.handleBattleScene */
	public static final byte BATTLE_SCENE = 76;
	/** ActorEvents.handlePlayerStats */
	public static final byte PLAYER_STATS = 77;
	/** ActorEvents.handleServerFlag */
	public static final byte SERVER_FLAG = 78;
	/** ActorEvents.handleReward */
	public static final byte REWARD = 79;
	/** ActorEvents.handleTrackedList */
	public static final byte TRACKED_LIST = 80;
	/** ActorEvents.handleSceneObject */
	public static final byte SCENE_OBJECT = 81;
	/** EventCodes.applyServerSave */
	public static final byte SERVER_SAVE = 82;
	/** EventCodes.readServerAddress */
	public static final byte SERVER_ADDRESS = 83;
	/** EventCodes.readPlayerData */
	public static final byte PLAYER_DATA = 84;
	/** EventCodes.deferPacket */
	public static final byte INVENTORY = 85;
	/** EventCodes.readSpawn */
	public static final byte SPAWN = 86;
	/** EventCodes.readEntityState(packet, false) */
	public static final byte CREATURE = 87;
	/** EventCodes.readEntityUpdates */
	public static final byte ENTITY_UPDATES = 88;
	/** EventCodes.handleEntityAttack */
	public static final byte ENTITY_ATTACK = 89;
	/** EventCodes.readMapState */
	public static final byte MAP_STATE = 90;
	/** EventCodes.handleFlagRequest */
	public static final byte FLAG_REQUEST = 91;
	/** EventCodes.readCommand */
	public static final byte COMMAND = 92;
	/** EventCodes.readCredentials */
	public static final byte CREDENTIALS = 93;
	/** ItemEvents.readDataBlock */
	public static final byte DATA_BLOCK = 94;
	/** ItemEvents.readEntryList */
	public static final byte ENTRY_LIST = 95;
	/** ItemEvents.readCounters */
	public static final byte COUNTERS = 96;
	/** ItemEvents.applyState(packet, (byte) 0) */
	public static final byte STATE_0 = 97;
	/** ItemEvents.applyState(packet, (byte) 1) */
	public static final byte STATE_1 = 98;
	/** ItemEvents.applyState(packet, (byte) 2) */
	public static final byte STATE_2 = 99;
	/** ItemEvents.applyState(packet, (byte) 3) */
	public static final byte STATE_3 = 100;
	/** ItemEvents.applyState(packet, (byte) 4) */
	public static final byte STATE_4 = 101;
	/** EntityEvents.processEntityPacket */
	public static final byte ENTITY_PACKET = 102;
	/** EntityEvents.handleNamedList */
	public static final byte NAMED_LIST = 103;
	/** EntityEvents.handleStatusUpdate */
	public static final byte STATUS_UPDATE = 104;
	/** EntityEvents.handleServerName */
	public static final byte SERVER_NAME = 105;
	/** EntityEvents.handleCounterUpdate */
	public static final byte COUNTER_UPDATE = 106;
	/** EntityEvents.handleItemPacket */
	public static final byte ITEM_PACKET = 107;
	/** EntityEvents.handleStateReset */
	public static final byte STATE_RESET = 108;
	/** EntityEvents.handleNewEntity */
	public static final byte NEW_ENTITY = 109;
	/** EntityEvents.handleEntityList2 */
	public static final byte ENTITY_LIST_2 = 110;
	/** MonsterEvents.handleItemUpdate */
	public static final byte CHAT_LIST = 111;
	/** MonsterEvents.handleBlockData */
	public static final byte BLOCK_DATA = 112;
	/** MonsterEvents.handleMonsterList */
	public static final byte MONSTER_LIST = 113;
	/** MonsterEvents.handleMapUpdate2 */
	public static final byte MAP_UPDATE = 114;
	/** MonsterEvents.handleEffectUpdate */
	public static final byte EFFECT_UPDATE = 115;
	/** A data table entry sent alone (readDataEntry) */
	public static final byte DATA_ENTRY = 116;

	private static TickManager instance;
	/** Packets read and not yet handled. */
	private final ObjectList received = new ObjectList();
	private boolean connectFailed;
	private boolean disconnected;
	// the handlers that are instance methods
	private final EntityEvents entityEvents = new EntityEvents();
	private final InteractEvents interactEvents = new InteractEvents();
	private final ItemEvents itemEvents = new ItemEvents();
	private final MapEvents mapEvents = new MapEvents();

	public static TickManager getInstance() {
		if (instance == null) {
			instance = new TickManager();
		}

		return instance;
	}

	public final void onPacket(Packet packet) {
		synchronized (this.received) {
			this.received.add(packet);
		}
	}

	/** Drops what came and was not yet handled: the client ended the connection it came on. */
	final void dropReceived() {
		synchronized (this.received) {
			this.received.clear();
		}
	}

	public final void onConnectFailed() {
		this.connectFailed = true;
	}

	public final void onDisconnected() {
		this.disconnected = true;
	}

	private Packet next() {
		synchronized (this.received) {
			Packet packet = (Packet) this.received.first();
			if (packet != null) {
				this.received.removeAt(0);
			}

			return packet;
		}
	}

	/** Handles what came since the last frame. */
	public final void tick() {
		Packet packet;
		while ((packet = this.next()) != null) {
			this.route(packet);
		}

		if (this.connectFailed) {
			this.connectFailed = false;
			GameCanvas.pendingText = Ids.connectFailed;
			GameCanvas.openMainMenu();
		}

		if (this.disconnected) {
			this.disconnected = false;
			GameCanvas.openMainMenu();
		}
	}

	private void route(Packet packet) {
		switch (packet.opcode) {
			case ENTITY_ACTION:
				ActionEvents.readEntityAction(packet);
				break;
			case ENTITY_POSITION:
				ActionEvents.readEntityPosition(packet);
				break;
			case INTERACTION_RESULT:
				ActionEvents.readInteractionResult(packet);
				break;
			case ENTITY_VALUE:
				ActionEvents.readEntityValueUpdate(packet);
				break;
			case INVENTORY_BONUS:
				ActionEvents.readInventoryUpdate(packet);
				break;
			case SERVER_TEXT:
				ActionEvents.readChatMessage(packet);
				break;
			case CHAT_EVENT:
				ActionEvents.readChatEvent(packet);
				break;
			case ITEM_MENU:
				ActionEvents.readBattleStart(packet);
				break;
			case DATA_VERSIONS:
				ActionEvents.readDataVersionSync(packet);
				break;
			case MAP_EFFECT:
				MapEvents.handleItemUpdate2(packet);
				break;
			case DAMAGE_TEXT:
				MapEvents.handleDamageText(packet);
				break;
			case STATUS_MESSAGE:
				MapEvents.handleStatusMessage(packet);
				break;
			case VIEW_BOUNDS:
				MapEvents.setViewBounds(packet);
				break;
			case MAP_OBJECTS:
				MapEvents.loadObjects(packet);
				break;
			case QUEST_LISTS:
				this.mapEvents.handleMapUpdate(packet);
				break;
			case UNIT_ACTION:
				MapEvents.handleUnitAction(packet);
				break;
			case MENU_ACTION:
				InteractEvents.handleMenuAction(packet);
				break;
			case SOUND_EFFECT:
				InteractEvents.handleSoundEffect(packet);
				break;
			case KEEP_ALIVE:
				InteractEvents.handleKeepAlive(packet);
				break;
			case ENTITY_UPDATE:
				InteractEvents.handleEntityUpdate(packet);
				break;
			case ENTITY_ATTACH:
				InteractEvents.handleEntityAttach(packet);
				break;
			case LEVEL_LIMITS:
				InteractEvents.handleItemCounts(packet);
				break;
			case SERVER_MESSAGE:
				InteractEvents.handleServerMessage(packet);
				break;
			case ENTITY_LIST:
				InteractEvents.handleEntityList(packet);
				break;
			case RANDOM_INTERACT:
				InteractEvents.handleRandomInteract(packet);
				break;
			case REGION_UPDATE:
				InteractEvents.handleRegionUpdate(packet);
				break;
			case OPTION_LISTS:
				InteractEvents.handleOptionLists(packet);
				break;
			case DIALOG:
				this.interactEvents.handleChatMessage(packet);
				break;
			case SESSION_STATE:
				InteractEvents.handleSessionState(packet);
				break;
			case CREATURE_EFFECT:
				InteractEvents.handleCreatureEffect(packet);
				break;
			case ACTOR_ACTION:
				ActorEvents.handleActorAction(packet);
				break;
			case ACTOR_LIST:
				ActorEvents.handleActorList(packet);
				break;
			case ACTOR_VISIBILITY:
				ActorEvents.handleActorVisibility(packet);
				break;
			case ITEM_UPDATE:
				ActorEvents.handleItemUpdate(packet);
				break;
			case NPC_LIST:
				ActorEvents.handleEntityList(packet);
				break;
			case BATTLE_SCENE:
				ActorEvents.handleBattleScene(packet);
				break;
			case PLAYER_STATS:
				ActorEvents.handlePlayerStats(packet);
				break;
			case SERVER_FLAG:
				ActorEvents.handleServerFlag(packet);
				break;
			case REWARD:
				ActorEvents.handleReward(packet);
				break;
			case TRACKED_LIST:
				ActorEvents.handleTrackedList(packet);
				break;
			case SCENE_OBJECT:
				ActorEvents.handleSceneObject(packet);
				break;
			case SERVER_SAVE:
				EventCodes.applyServerSave(packet);
				break;
			case SERVER_ADDRESS:
				EventCodes.readServerAddress(packet);
				break;
			case PLAYER_DATA:
				EventCodes.readPlayerData(packet);
				break;
			case INVENTORY:
				GameCanvas.constantsHolder.deferPacket(packet);
				break;
			case SPAWN:
				EventCodes.readSpawn(packet);
				break;
			case CREATURE:
				EventCodes.readEntityState(packet, false);
				break;
			case ENTITY_UPDATES:
				EventCodes.readEntityUpdates(packet);
				break;
			case ENTITY_ATTACK:
				EventCodes.handleEntityAttack(packet);
				break;
			case MAP_STATE:
				EventCodes.readMapState(packet);
				break;
			case FLAG_REQUEST:
				EventCodes.handleFlagRequest(packet);
				break;
			case COMMAND:
				EventCodes.readCommand(packet);
				break;
			case CREDENTIALS:
				EventCodes.readCredentials(packet);
				break;
			case DATA_BLOCK:
				ItemEvents.readDataBlock(packet);
				break;
			case ENTRY_LIST:
				ItemEvents.readEntryList(packet);
				break;
			case COUNTERS:
				ItemEvents.readCounters(packet);
				break;
			case STATE_0:
				this.itemEvents.applyState(packet, (byte) 0);
				break;
			case STATE_1:
				this.itemEvents.applyState(packet, (byte) 1);
				break;
			case STATE_2:
				this.itemEvents.applyState(packet, (byte) 2);
				break;
			case STATE_3:
				this.itemEvents.applyState(packet, (byte) 3);
				break;
			case STATE_4:
				this.itemEvents.applyState(packet, (byte) 4);
				break;
			case ENTITY_PACKET:
				this.entityEvents.processEntityPacket(packet);
				break;
			case NAMED_LIST:
				EntityEvents.handleNamedList(packet);
				break;
			case STATUS_UPDATE:
				EntityEvents.handleStatusUpdate(packet);
				break;
			case SERVER_NAME:
				EntityEvents.handleServerName(packet);
				break;
			case COUNTER_UPDATE:
				EntityEvents.handleCounterUpdate(packet);
				break;
			case ITEM_PACKET:
				EntityEvents.handleItemPacket(packet);
				break;
			case STATE_RESET:
				EntityEvents.handleStateReset(packet);
				break;
			case NEW_ENTITY:
				this.entityEvents.handleNewEntity(packet);
				break;
			case ENTITY_LIST_2:
				EntityEvents.handleEntityList2(packet);
				break;
			case CHAT_LIST:
				MonsterEvents.handleItemUpdate(packet);
				break;
			case BLOCK_DATA:
				MonsterEvents.handleBlockData(packet);
				break;
			case MONSTER_LIST:
				MonsterEvents.handleMonsterList(packet);
				break;
			case MAP_UPDATE:
				MonsterEvents.handleMapUpdate2(packet);
				break;
			case EFFECT_UPDATE:
				MonsterEvents.handleEffectUpdate(packet);
				break;
			case DATA_ENTRY:
				readDataEntry(packet);
				break;
		}
	}

	/**
	 * One entry of a data table, sent alone: a type byte (0 an item template, 1 a potion, 12 a
	 * passive skill), then the entry as that table's loader reads it; items and skills that
	 * waited for it are completed.
	 */
	private static void readDataEntry(Packet packet) {
		try {
			byte type = packet.stream().readByte();
			if (type == 1) {
				Potion.loadOne(packet.stream());
				Potion.getBadgeIcon();
			} else if (type == 0) {
				EquipItem.load(packet.stream());
				EquipItem.rebuild();
			} else if (type == 12) {
				Skill.readSkill(packet.stream(), Skill.passiveSkills);
				Skill.refreshLearned();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
