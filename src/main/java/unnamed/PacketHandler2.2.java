/*
 * Decodes server packets into client game state. Each static handler reads fields from the
 * packet's stream in a fixed order, finds the affected entities through Entity.find, updates them
 * and pushes the result to shared screens such as GameScreen, BattleScreen2 and EffectSpawner.gui.
 * Because every field is read in sequence, the read order in each handler is the wire format and
 * must match the sender exactly; skipping or adding a read shifts every later field. The handlers
 * keep no state of their own and share only static game state. Each handler catches the stream's
 * exception and prints it, leaving in place whatever was already applied.
 */
package unnamed;
import java.io.IOException;

import main.GameMidlet;

/**
 * The handlers are static and need no instance, so callers pass the packet straight in.
 */
public final class PacketHandler2 extends HudPanel
{
   private int margin  = 15;
   public static byte actionFlag;   

   /**
    * Applies one attack or skill use by an actor to a list of hit targets. Wire layout: actor type
    * byte, actor id int, command id short and hit count byte. Each hit then carries a type byte,
    * target id, damage and target hp ints, and a count of nested spell hits. After the loop come
    * cooldown and server command id ints. An unknown actor, or a hit count of zero or less,
    * returns before any hit is read, so nothing is applied.
    */
   public static void handleUnitUpdate2(Packet packet)
   {
      try
      {
         byte objectType = packet.getStream().readByte();
         Entity actor = Entity.find(packet.getStream().readInt(), objectType);
         if (actor == null)
            return;
         
         short commandId = packet.getStream().readShort();
         byte hitCount = packet.getStream().readByte();
         if (hitCount <= 0)
            return;

         ObjectList hits = new ObjectList((byte) 0);
         // Ends up holding the type of the last hit read; with hits of types 0 then 7 it is 7, and
         // it decides the command branch below.
         byte skillType = 0;
         
         for (int i = 0; i < hitCount; ++i)
         {
            byte hitType = packet.getStream().readByte();
            skillType = hitType;
            
            int targetId = packet.getStream().readInt();
            Attack hit = new Attack(targetId, hitType);
            
            int damage  = packet.getStream().readInt();
            int targetHp = packet.getStream().readInt();
            
            Entity target = Entity.find(targetId, hitType);
            if (target != null)
            {
               // Stat slot 0 receives the target's hp straight from the packet, and only for
               // targets the client already knows.
               target.setStat((byte) 0, targetHp);
               // The GUI tracks targets only for in-world actors.
               if (actor.inWorld)
                  EffectSpawner.gui.trackEntity(target);
            }
            
            // Both checks on hitType can never hold at once, so this extra value is never read
            if (objectType == 0 && hitType == 0 && hitType == 7)
            {
               int newHp = packet.getStream().readInt();
               if (target != null)
                  target.targetId = newHp;
            }
            
            // Nested list per hit: each entry's type byte is stored. An entry of -1 carries a full
            // spell payload; any other value has no extra bytes and leaves hitSkills[j] null.
            byte spellHitCount = packet.getStream().readByte();
            if (spellHitCount > 0)
            {
               hit.hitTypes  = new int[spellHitCount];
               hit.hitSkills = new SpellEffect[spellHitCount];
               
               for (int j = 0; j < spellHitCount; ++j)
               {
                  hit.hitTypes[j] = packet.getStream().readByte();
                  if (hit.hitTypes[j] == -1)
                  {
                     short spellId = packet.getStream().readShort();
                     byte spellTargets = packet.getStream().readByte();
                     // A spell with no targets returns from the whole handler, so the remaining
                     // hits, the cooldown and the command are never processed.
                     if (spellTargets <= 0)
                        return;
                     
                     ObjectList subHits = new ObjectList((byte) 0);
                     // Range and effect default to -1 and keep the values of the last sub-target
                     // that carried extra data. If the first of two sub-targets sends range 3 and
                     // effect 9 and the second sends none, the spell gets 3 and 9.
                     short range  = -1;
                     short aoeEff = -1;
                     
                     for (int k = 0; k < spellTargets; ++k)
                     {
                        byte subType  = packet.getStream().readByte();
                        int subId     = packet.getStream().readInt();
                        int subDmg    = packet.getStream().readInt();
                        int subHp     = packet.getStream().readInt();
                        int targetEnt = -1;
                        
                        // Only sub-targets of type 0 carry this extra int, which becomes the found
                        // entity's targetId.
                        if (subType == 0)
                           targetEnt = packet.getStream().readInt();
                        
                        byte hasExtra = packet.getStream().readByte();
                        if (hasExtra > 0)
                        {
                           range  = packet.getStream().readShort();
                           aoeEff = packet.getStream().readShort();
                        }
                        
                        Attack subHit = new Attack(subId, subType);
                        subHit.setValues(subDmg, subHp);
                        subHits.add(subHit);
                        
                        Entity subTarget = Entity.find(subId, subType);
                        if (subTarget != null && targetEnt != -1)
                           subTarget.targetId = targetEnt;
                     }
                     
                     // Each -1 entry becomes a SpellEffect cast by the actor over its collected
                     // sub-hits.
                     SpellEffect spell = new SpellEffect(spellId, actor, null, (short) -1, subHits, range, aoeEff);
                     hit.hitSkills[j] = spell;
                  }
               }
            }
            
            // The hit is made visible and given the damage and hp read earlier before it joins the
            // list.
            hit.hidden = false;
            hit.setValues(damage, targetHp);
            hits.add(hit);
         }
         
         // These two ints are read whether or not any hits were collected, keeping the stream in
         // step; only the non-kind-1 branch uses them.
         int cooldown    = packet.getStream().readInt();
         int serverCmdId = packet.getStream().readInt();
         
         if (hits.size() != 0)
         {
            new Command((short) actor.kind, commandId);
            Command command;
            
            // For actor kind 1 the plain command is used unless the last hit type was 7 and the
            // actor is level 85 or above. At level 90 with last type 7 the kind-qualified
            // constructor is taken; at level 84 it is not.
            if (actor.kind == 1)
            {
               if (skillType != 7)
                  command = new Command(commandId);
               else if (actor.level < 85)
                  command = new Command(commandId);
               else
                  command = new Command((short) actor.kind, commandId);
            }
            else
            {
               // Other actors resolve the command id to a Skill for their class type and carry the
               // cooldown and server command id as parameters.
               command = new Command((short) -1, Skill.findById(commandId, actor.classType));
               command.param1 = cooldown;
               command.param2 = serverCmdId;
            }
            
            // The actor receives the command together with all collected hits in one call.
            actor.applyCommand(command, hits);
         }
      }
      catch (IOException e)
      {
         e.printStackTrace();
      }

   }

   /**
    * Moves an entity of type 0 to a position sent by the server: actor id int, then x and y
    * shorts. Unknown actors, and in-world actors that are already dying, are ignored.
    */
   public static void handleObjectPosition(Packet packet)
   {
      try
      {
         int actorId  = packet.getStream().readInt();
         short packetTargetX = packet.getStream().readShort();
         short packetTargetY = packet.getStream().readShort();

         Entity actor = Entity.find(actorId, (byte) 0);
         if (actor == null)
            return;

         if (actor.inWorld && actor.dying)
            return;

         // Movement is stopped and the position refreshed before the target is overwritten, so a
         // running path does not carry on toward the old target.
         actor.movement.stop();
         actor.refreshPosition();
         actor.targetX = packetTargetX;
         actor.targetY = packetTargetY;

         // Off-world or frozen actors only record the target; their position and home point stay
         // unchanged.
         if (!actor.inWorld || actor.frozen)
            return;

         // In-world actors snap to the position and adopt it as their home point, and any queued
         // hero move is dropped.
         actor.x = packetTargetX;
         actor.y = packetTargetY;
         actor.homeX = packetTargetX;
         actor.homeY = packetTargetY;
         Hero.moveQueued = false;

         // The player's last click time is set 500 ms past the current frame time.
         EffectSpawner.player.lastClickTime = GameScreen.lastFrameMillis + 500L;
      }
      catch (IOException e)
      {
         e.printStackTrace();
      }

   }

   /**
    * Handles a death: killer type and id, then victim type and id. The killer may be unknown; an
    * unknown victim ends the handler.
    */
   public static void handleKillMessage(Packet packet)
   {
      try
      {
         byte killerType  = packet.getStream().readByte();
         int killerId     = packet.getStream().readInt();
         Entity killer    = Entity.find(killerId, killerType);

         byte victimType  = packet.getStream().readByte();
         int victimId     = packet.getStream().readInt();
         Entity victim    = Entity.find(victimId, victimType);
         if (victim == null)
            return;

         // The victim is stopped and killed only if not already dead, so a repeated packet does
         // not kill it twice.
         victim.movement.stop();
         if (!victim.isDead())
            victim.kill();

         // While loading, or for a victim outside the world, only the entity state changes; no
         // refresh or notice follows.
         if (GameScreen.loader.isLoading() || !victim.inWorld)
            return;

         MessageSender.getInstance().sendRefresh();
         // A notice is shown for 2000 ms. It reads as the plain death text unless a known killer
         // of a type other than 1 is named, which gives the killer's name, a space, then the
         // killed-by label.
         BattleScreen2.noticeExpire = GameScreen.lastFrameMillis + 2000L;
         BattleScreen2.noticeText   = Labels.diedNotice;

         if (killer == null || killerType == 1)
            return;
         BattleScreen2.noticeText = killer.name + " " + Labels.killedByNotice;
      }
      catch (IOException e)
      {
         e.printStackTrace();
      }

   }

   /**
    * Delivers one int value to an entity identified by a type byte and an id int.
    */
   public static void handleValueUpdate(Packet packet)
   {
      try
      {
         byte objectType = packet.getStream().readByte();
         int entityId = packet.getStream().readInt();
         int value = packet.getStream().readInt();

         Entity actor = Entity.find(entityId, objectType);
         // For an entity not yet known, the value is dropped and the entity is requested instead:
         // type 1 by id alone, other types by type and id.
         if (actor == null)
         {
            if (objectType == 1)
               MessageSender.getInstance().requestEntityById(entityId);
            else
               MessageSender.getInstance().requestEntity(objectType, entityId);
            return;
         }

         if (actor.inWorld)
         {
            // A busy in-world entity stores the value as pending, with hasPending set, instead of
            // applying it now; idle entities apply it at once.
            if (actor.busy)
            {
               actor.pendingValue = value;
               actor.hasPending   = true;
            }
            else
               actor.setValue(value);

            // In-world updates also end BattleScreen2's waiting state, extend its notice by 2000
            // ms and clear any idle overlay.
            BattleScreen2.waiting = false;
            BattleScreen2.noticeExpire = GameScreen.lastFrameMillis + 2000L;
            GameScreen.clearOverlayIfIdle();
         }
         else
            actor.setValue(value);
      }
      catch (IOException e)
      {
         e.printStackTrace();
      }

   }

   /**
    * Rebuilds the inventory from scratch. It is cleared and refilled with the starting items
    * before the packet's list is read, so items missing from the packet disappear.
    */
   public static void handleInventoryUpdate2(Packet packet)
   {
      try
      {
         Entity.inventory.clear();
         ItemGridScreen2.loadStartingItems();
         byte itemCount = packet.getStream().readByte();

         for (int i = 0; i < itemCount; ++i)
         {
            // Each entry is an id byte and an amount short, followed by two shorts that are read
            // only to advance the stream.
            byte itemId = packet.getStream().readByte();
            short amount = packet.getStream().readShort();
            packet.getStream().readShort();
            packet.getStream().readShort();
            ItemStack item = new ItemStack((short) itemId, amount, (byte) 0);
            // Outside the intro, an id already present in the grid goes through addOrReplaceItem;
            // otherwise the stack is appended to the inventory.
            if(!GameScreen.showIntro && ItemGridScreen2.containsItemId(itemId)){
            ItemGridScreen2. addOrReplaceItem(item);
            } else{
            Entity.inventory.add(item);
            }
         }
            // Sorting happens once, after every entry is placed.
            ItemGridScreen2.sortInventory();
      }
      catch (IOException e)
      {
         e.printStackTrace();
      }

   }

   /**
    * Shows a server text in a way chosen by the type byte: 0 a dismissable menu, 1 a HUD notice, 2
    * a multi-line notice that is also logged in the quest list, 3 help text, 4 a chat line, 5 an
    * NPC dialog, 6 an animated message. Only types 5 and 6 read further fields after the text.
    */
   public static void handleChatMessage(Packet packet)
   {
      try
      {
         byte messageType = packet.getStream().readByte();
         String chatMessage = packet.getStream().readUTF();
         String replacedMessage = "";
         if (messageType == 0)
         {
            ObjectList buttons = new ObjectList();
            buttons.add(new MenuItem(Labels.dismissLabel, 0, GameScreen.defaultAction));
            GameScreen.showMenu(chatMessage, buttons, false, false);
         }
         else if (messageType == 1)
         {
            GameScreen.clearOverlayIfIdle();
            Hero talkingHero = null;
            // The notice is attached to the player only when the world scene is current and the
            // player exists; otherwise the hero is null.
            if (GameScreen.currentScene == GameScreen.worldScene
                  && EffectSpawner.player != null)
               talkingHero = EffectSpawner.player;

            GameScreen.hudManager.showNotice(chatMessage, talkingHero, false);
         }
         else if (messageType == 2)
         {
            // Type 2 adds one GUI notice per line, then logs the text with its line breaks removed
            // under the notice title, stamped with the current frame time.
            String[] chatLines = Font.split(chatMessage, "\n");

            for (int i = 0; i < chatLines.length; ++i)
               EffectSpawner.gui.addNotice(chatLines[i], "", 0, -1);

            String questTitle = Labels.noticeTitle;
            replacedMessage = Font.replace(chatMessage, "\n", "");
            long playTime = GameScreen.lastFrameMillis;
            LineItem.appendEntries((short) -1, Hero.quests, LineItem.kindPlain, -1, questTitle, replacedMessage, playTime, GameScreen2.listWidth, 6, -12698050);
            GameScreen.chatBox.refresh();
         }
         else if (messageType == 3)
         {
            EffectSpawner.gui.showHelpText(chatMessage);
         }
         else if (messageType == 4)
         {
            EffectSpawner.gui.addChatLine(chatMessage);
         }
         else if (messageType == 5)
         {
            short npcId = packet.getStream().readShort();
            // A button byte of 0 uses the menu screen's continue item; any other value keeps an
            // empty MenuItem.
            byte useButton = packet.getStream().readByte();
            MenuItem dialogButton = new MenuItem();
            if (useButton == 0)
               dialogButton = GameScreen.menuScreen.continueItem;
            GameScreen.showDialog(chatMessage, npcId, dialogButton);
         }
         else if (messageType == 6)
         {
            short animationId = packet.getStream().readShort();
            GameScreen.showMessage(animationId, (byte) 3, chatMessage);
         }
      }
      catch (IOException e)
      {
         e.printStackTrace();
      }

   }

   /**
    * Handles social updates chosen by the first byte: 0 renames an entity, 1 adds a chat message
    * to the panel, 3 records a private message from a player. Any other value reads nothing more
    * and changes nothing.
    */
   public static void handleMessageReceived(Packet packet)
   {
      try
      {
         byte updateType = packet.getStream().readByte();
         if (updateType == 0)
         {
            byte objectType = packet.getStream().readByte();
            int objectId = packet.getStream().readInt();
            String newNickname  = packet.getStream().readUTF();
            Entity entity = Entity.find(objectId, objectType);
            if (entity != null)
               entity.nickname = newNickname;
         }
         else if (updateType == 1)
         {
            // Types 1 and 3 have their own try blocks, so a failure inside them is printed there
            // and does not reach the outer catch.
            try
            {
               int profileId = packet.getStream().readInt();
               String profileName = packet.getStream().readUTF();
               String chatMessage = packet.getStream().readUTF();
               byte messageArg = packet.getStream().readByte();
               // The sender's timestamp is turned into an offset from the client's frame start
               // time before it is stored.
               long messageTimestamp = packet.getStream().readLong() - GameScreen.frameStartMillis;
               
               
               ProfileEntry chatEntry = new ProfileEntry(profileId);
               chatEntry.name = profileName;
               LineItem.addEntriesToPanel(chatEntry, profileId, profileName, chatMessage, messageArg, messageTimestamp, GameScreen2.listWidth);
               GameScreen.chatTabs.setTab(1);
               
               // The message argument picks the notice row style; the last argument to addNotice
               // is 1 here and 2 for private messages below.
               int style = HudPanel.toRowIndex(messageArg);
               EffectSpawner.gui.addNotice(profileName, ": " + chatMessage, style, 1);
               
            }
            catch (Exception e)
            {
               e.printStackTrace();
            }

         }
         else if (updateType == 3)
         {
            try
            {
               int playerId = packet.getStream().readInt();
               String playerName = packet.getStream().readUTF();
               int profileId = packet.getStream().readInt();
               String profileName = packet.getStream().readUTF();
               String chatMessage = packet.getStream().readUTF();
               byte messageArg = packet.getStream().readByte();
               long messageTimestamp = packet.getStream().readLong() - GameScreen.frameStartMillis;
               
               boolean newProfile = false;
               // An existing status for the sender is reused, so buildEntries extends its earlier
               // entries; otherwise a new status is made.
               ProfileEntry profileEntry = Hero.findStatus(playerId);
               if (profileEntry == null)
               {
                  profileEntry = new ProfileEntry(playerId);
                  newProfile = true;
               }
               
               profileEntry.name = playerName;
               profileEntry.entries = LineItem.buildEntries(profileId, profileName, chatMessage, messageArg, messageTimestamp, GameScreen2.listWidth, profileEntry.entries);
               profileEntry.online = true;
               
               // The conversation always ends up first in Hero.statuses. A new entry is inserted
               // at index 0, while an existing one is replaced by a fresh entry that carries the
               // same name and entries.
               if (newProfile)
                  Hero.statuses.insert(profileEntry, 0);
               else
               {
                  ProfileEntry temp = new ProfileEntry(playerId);
                  temp.name = profileEntry.name;
                  temp.entries = profileEntry.entries;
                  Hero.statuses.removeElement(profileEntry);
                  Hero.statuses.insert(temp, 0);
               }
               
               // The chat panel and the tab bar are each checked for null before marking unread
               // and switching to tab 3.
               if (GameScreen.chatPanel != null)
               {
                  GameScreen.chatPanel.unread = true;
                  GameScreen.chatPanel.refresh();
               }
               
               if (GameScreen.tabBar != null)
                  GameScreen.tabBar.setTab(3);
               
               int style = HudPanel.toRowIndex(messageArg);
               EffectSpawner.gui.addNotice(profileName, ": " + chatMessage, style, 2);
            }
            catch (Exception e)
            {
               e.printStackTrace();
            }

         }
      }
      catch (Exception e)
      {
         e.printStackTrace();
      }

   }

   /**
    * Opens a battle or area listing. The packet gives a monster id short, an area type byte, an
    * area name, a unit count short and a local-player flag byte, then one record per unit whose
    * reader depends on the area type.
    */
   public static void handleBattleInit(Packet packet)
   {
      try
      {
         short monsterId = packet.getStream().readShort();
         byte areaType   = packet.getStream().readByte();
         String areaName = packet.getStream().readUTF();
         short monsterCount = packet.getStream().readShort();
         byte isLocalPlayer = packet.getStream().readByte();
         ObjectList monsters = new ObjectList((byte) 0);
         
         for (int i = 0; i < monsterCount; ++i)
         {
            // Types 2 and 4 read units with readUnit(true, false, false), type 5 with
            // readUnit(true, true, false), and any other type with readEntity plus a trailing
            // quality short.
            if (areaType == 2 || areaType == 4)
            {
               GameItem monster = PacketHandler2.readUnit(packet, true, false, false);
               // The min and max attack ints are read for every record, but the element byte and
               // optional defense are read only when the unit came back non-null.
               int attackMin = packet.getStream().readInt();
               int attackMax = packet.getStream().readInt();
               if (monster != null)
               {
                  // Detail lines are added only for positive values: the unit's own attack min,
                  // attack max and defense are shown as text, each paired with fixed codes and a
                  // value from the packet.
                  if (monster.attackMin > 0)
                     monster.addDetailLines((byte) -10, String.valueOf(monster.attackMin), (byte) 5, (byte) 0, attackMin);

                  if (monster.attackMax > 0)
                     monster.addDetailLines((byte) -10, String.valueOf(monster.attackMax), (byte) 1, (byte) 1, attackMax);

                  byte elemType = packet.getStream().readByte();
                  // A negative element type means no defense int follows.
                  if (elemType >= 0)
                     monster.defense = packet.getStream().readInt();
                  
                  if (monster.defense > 0)
                     monster.addDetailLines((byte) -10, String.valueOf(monster.defense), (byte) 0, elemType, attackMax);

                  monsters.add(monster);
               }
            }
            else if (areaType == 5)
            {
               GameItem partner = PacketHandler2.readUnit(packet, true, true, false);
               int attackMin = packet.getStream().readInt();
               int attackMax = packet.getStream().readInt();
               if (partner != null)
               {
                  if (partner.attackMin > 0)
                     partner.addDetailLines((byte) -10, String.valueOf(partner.attackMin), (byte) 5, (byte) 0, attackMin);

                  if (partner.attackMax > 0)
                     partner.addDetailLines((byte) -10, String.valueOf(partner.attackMax), (byte) 1, (byte) 1, attackMax);

                  byte elemType = packet.getStream().readByte();
                  if (elemType >= 0)
                     partner.defense = packet.getStream().readInt();

                  if (partner.defense > 0)
                     partner.addDetailLines((byte) -10, String.valueOf(partner.defense), (byte) 0, elemType, attackMax);

                  monsters.add(partner);
               }
            }
            else
            {
               GameItem boss = PacketHandler2.readEntity(packet, true, false, (byte) 2, false);
               int attackMin = packet.getStream().readInt();
               int attackMax = packet.getStream().readInt();
               if (boss != null)
               {
                  if (boss.attackMin > 0)
                     boss.addDetailLines((byte) -10, String.valueOf(boss.attackMin), (byte) 5, (byte) 0, attackMin);

                  if (boss.attackMax > 0)
                     boss.addDetailLines((byte) -10, String.valueOf(boss.attackMax), (byte) 1, (byte) 1, attackMax);

                  byte elemType = packet.getStream().readByte();
                  if (elemType >= 0)
                     boss.defense = packet.getStream().readInt();
                  
                  if (boss.defense > 0)
                     boss.addDetailLines((byte) -10, String.valueOf(boss.defense), (byte) 0, elemType, attackMax);

                  boss.quality = packet.getStream().readShort();
                  monsters.add(boss);
               }
            }
         }

         ObjectList listItems = new ObjectList((byte) 0);
         // One BattleUnit wraps the area and its units, and the five shared buttons 2, 3, 5, 6 and
         // 7 all point at it.
         BattleUnit back = new BattleUnit(areaName, monsters, areaType, monsterId);
         BattleUnit.button2 = new MenuItem(Labels.battleMenuLabel, 2, back);
         BattleUnit.button3 = new MenuItem(Labels.battleMenuLabel, 3, back);
         BattleUnit.button5 = new MenuItem(Labels.battleMenuLabel, 5, back);
         BattleUnit.button6 = new MenuItem(Labels.battleMenuLabel, 6, back);
         BattleUnit.button7 = new MenuItem(Labels.battleMenuLabel, 7, back);
         listItems.add(back);
         // A flag of 1 pairs the battle with the alternate item list and item grid mode 1; any
         // other value pairs it with the item grid itself in mode 2.
         if (isLocalPlayer == 1)
         {
            listItems.add(GameScreen.altItems);
            GameScreen.itemGrid.mode = 1;
         }
         else
         {
            listItems.add(GameScreen.itemGrid);
            GameScreen.itemGrid.mode = 2;
         }
         
         // The list screen is refilled, scrolled to the top, attached to the world scene and
         // refreshed before the battle unit is started.
         GameScreen.listScreen.setItems(listItems);
         GameScreen.listScreen.scrollPos = 0;
         GameScreen.listScreen.setScene(GameScreen.worldScene);
         Camera.setMode((byte) 0);
         GameScreen.listScreen.mode = isLocalPlayer;
         GameScreen.listScreen.refresh();
         back.start();
      }
      catch (Exception e)
      {
         e.printStackTrace();
      }

   }

   /**
    * Compares the server's version of each cached data table with the stored one, reading fifteen
    * shorts in a fixed order plus one optional trailing short. A changed version is stored and its
    * table is requested through markFlagOrSend with that table's index. An equal version loads the
    * table from the cached string in SaveManager.
    */
   public static void handleDataVersions(Packet packet)
   {
      try
      {
         short dataVersion = packet.getStream().readShort();
         if (dataVersion != MessageSender.itemDataVersion)
         {
            MessageSender.itemDataVersion = dataVersion;
            MessageSender.getInstance().markFlagOrSend((byte) 0);
         }
         else
            ItemTemplate.loadList(SaveManager.getString("dataItem"), false);

         dataVersion = packet.getStream().readShort();
         if (dataVersion != MessageSender.potionDataVersion)
         {
            MessageSender.potionDataVersion = dataVersion;
            MessageSender.getInstance().markFlagOrSend((byte) 1);
         }
         else
            Potion.loadPotions(SaveManager.getString("dataPotion"), false);

         dataVersion = packet.getStream().readShort();
         if (dataVersion != MessageSender.attributeDataVersion)
         {
            MessageSender.attributeDataVersion = dataVersion;
            MessageSender.getInstance().markFlagOrSend((byte) 2);
         }
         else
            GameItem.readInfoTable(SaveManager.getString("dataNameAttribute"), false);

         dataVersion = packet.getStream().readShort();
         // The skill table is requested through requestSkills for the player's class type, or for
         // class 2 when there is no player yet.
         if (dataVersion != MessageSender.skillDataVersion)
         {
            MessageSender.skillDataVersion = dataVersion;
            if (EffectSpawner.player != null)
               MessageSender.getInstance().requestSkills(EffectSpawner.player.classType);
            else
               MessageSender.getInstance().requestSkills((byte) 2);
         }
         else
            Skill.loadSaveData(SaveManager.getString("dataSkill"), false);

         dataVersion = packet.getStream().readShort();
         if (dataVersion != MessageSender.monsterDataVersion)
         {
            MessageSender.monsterDataVersion = dataVersion;
            MessageSender.getInstance().markFlagOrSend((byte) 4);
         }
         else
            BossData.load(SaveManager.getString("dataMon"), false);

         // The sixth version is read only to keep the stream aligned; flag 5 is set whatever its
         // value.
         dataVersion = packet.getStream().readShort();
         MessageSender.getInstance().flags[5] = true;

         dataVersion = packet.getStream().readShort();
         if (dataVersion != MessageSender.questItemDataVersion)
         {
            MessageSender.questItemDataVersion = dataVersion;
            MessageSender.getInstance().markFlagOrSend((byte) 6);
         }
         else
            PotionItem.load(SaveManager.getString("dataQuestItem"), false);

         dataVersion = packet.getStream().readShort();
         if (dataVersion != MessageSender.charPartVersion)
         {
            MessageSender.charPartVersion = dataVersion;
            MessageSender.getInstance().markFlagOrSend((byte) 7);
         }
         else
            CharParts.load(SaveManager.getString("charPart"), false);

         dataVersion = packet.getStream().readShort();
         if (dataVersion != MessageSender.tableMapVersion)
         {
            MessageSender.tableMapVersion = dataVersion;
            MessageSender.getInstance().markFlagOrSend((byte) 8);
         }
         else
            TileMap.loadItemTable(SaveManager.getString("tablemap"), false);

         dataVersion = packet.getStream().readShort();
         if (dataVersion != MessageSender.objQuestVersion)
         {
            MessageSender.objQuestVersion = dataVersion;
            MessageSender.getInstance().markFlagOrSend((byte) 9);
         }
         else
            ObjQuestLoader.load(SaveManager.getString("dataObjQuest"), false);

         dataVersion = packet.getStream().readShort();
         if (dataVersion != MessageSender.effectDataVersion)
         {
            MessageSender.effectDataVersion = dataVersion;
            MessageSender.getInstance().markFlagOrSend((byte) 10);
         }
         else
            GameItem.readEffectTable(SaveManager.getString("dataEff"), false);

         dataVersion = packet.getStream().readShort();
         if (dataVersion != MessageSender.defaultSkillVersion)
         {
            MessageSender.defaultSkillVersion = dataVersion;
            MessageSender.getInstance().markFlagOrSend((byte) 11);
         }
         else
            Skill.loadDefaultData(SaveManager.getString("dataSkill_default"), false);

         dataVersion = packet.getStream().readShort();
         if (dataVersion != MessageSender.passiveSkillVersion)
         {
            MessageSender.passiveSkillVersion = dataVersion;
            MessageSender.getInstance().markFlagOrSend((byte) 12);
         }
         else
            Skill.loadPassiveData(SaveManager.getString("dataSkill_passive"), false);

         dataVersion = packet.getStream().readShort();
         if (dataVersion != MessageSender.charImageVersion)
         {
            MessageSender.charImageVersion = dataVersion;
            MessageSender.getInstance().markFlagOrSend((byte) 13);
         }
         else
            CharParts.loadImage(SaveManager.getString("datacharImage"), false);

         dataVersion = packet.getStream().readShort();
         if (dataVersion != MessageSender.miscDataVersion)
         {
            MessageSender.miscDataVersion = dataVersion;
            MessageSender.getInstance().markFlagOrSend((byte) 14);
         }
         else
            MessageSender.loadServerData(SaveManager.getString("datamisc"), false);

         // On the menu screen the client counts as logged in and retries login, using the typed
         // user name and falling back to the saved credentials when the field is empty.
         if (GameScreen.currentScene == GameScreen.menuScreen)
         {
            MenuScreen2.loggedIn = true;
            GameScreen.clearOverlayIfIdle();
            if (GameScreen.menuScreen.userField.getText().length() > 0)
               GameScreen.menuScreen.attemptLogin(false, GameScreen.menuScreen.userField.getText(), GameScreen.menuScreen.passField.getText());
            else 
           GameScreen.menuScreen.attemptLogin(false, MenuScreen2.savedUser, MenuScreen2.savedPass);
         }

         BattleScreen3.resumeMusic = true;
         GameMidlet.extraVersion = 0;
         
         // The last short is optional: extraVersion is reset to 0 first and stays 0 if the packet
         // ends before it.
         try
         {
            GameMidlet.extraVersion = packet.getStream().readShort();
         }
         catch (Exception e){}
         
         // The overlay is cleared once more, after login may have been started.
         GameScreen.clearOverlayIfIdle();
      }
      catch (Exception e)
      {
         e.printStackTrace();
      }

   }

}
