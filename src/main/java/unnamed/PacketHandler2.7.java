/*
 * Decodes server packets into client state: each public handler reads its packet's stream field by
 * field in a fixed wire order, then writes the result into shared static state held on GameScreen,
 * EffectSpawner, Hero, EventState and related classes. The first byte read is usually an action
 * code that picks both the remaining layout and the effect, so every read must stay in step with
 * the sender; one missing or extra read shifts every later field. Handlers catch their own
 * exceptions and either print them or, in handleDataBlock and handleUnitUpdate, drop them
 * silently, so a malformed packet never reaches the caller but may leave state half-updated.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import main.GameCanvasBase;
import main.GameMidlet;

public final class PacketHandler2 extends HudPanel{
   private Packet currentMessage = null;
   /**
    * Compared with the incoming action code in handleUnitUpdate only after code 0 has already
    * returned, so an ackType of 0 can never match there.
    */
   public static byte ackType;
   public static byte actionFlag;

	/**
	 * Action 4 carries a compact entry list and returns at once; actions 2 and 5 carry a sub-code
	 * that picks a full list (0), a single value update (1) or a contents change (2); every other
	 * action always reads the full list.
	 */
	public static void handleRoomUpdate(Packet N) {
      try {
         // This code picks the whole layout below; it is not re-read later.
         byte actionType = N.stream().readByte();
         byte subType = -1;
         if(actionType == 4) {
            byte listType = N.stream().readByte();
            String mapName = N.stream().readUTF();
            String zoneName = N.stream().readUTF();
            String playerName = N.stream().readUTF();
            byte sceneMode = N.stream().readByte();
            short entryCount = N.stream().readShort();
            ObjectList entries = new ObjectList();
            Character matchedChar = null;
            // Entries are read only when listType is 0; any other listType consumes no entry bytes
            // despite the count, and an empty list goes to enterScene.
            if(listType == 0) {
               for(int i = 0; i < entryCount; ++i) {
                  new Entity();
                  short entryId = N.stream().readShort();
                  byte kind = N.stream().readByte();
                  int value = N.stream().readInt();
                  String label = N.stream().readUTF();
                  String infoName = "";
                  byte rarity = 0;
                  // The name and rarity fields exist on the wire only for a non-negative id, so
                  // this test must match the one that attaches EntryData below.
                  if(entryId >= 0) {
                     infoName = N.stream().readUTF();
                     rarity = N.stream().readByte();
                  }

                  Entity entity = new Character(entryId, label, (byte)0, (byte)0, 0, 0);
                  if(entryId >= 0) {
                     entity.info = new EntryData(entryId, label, infoName, rarity);
                  }

                  entity.kind = kind;
                  entity.value = value;
                  entity.title = playerName;
                  entries.add(entity);
                  // Matches the player by EntryData id, not by entity id as the full-list path
                  // does; both sides need info, otherwise no match is made.
                  if(EffectSpawner.player.info != null && entity.info != null && entity.info.id == EffectSpawner.player.info.id) {
                     matchedChar = (Character)entity;
                  }
               }
            }

            // The compact path passes listType in the slot the full path uses for subType, and
            // always passes false for detailed.
            GameScreen.worldScene.enterScene(GameScreen.mainScreen, actionType, listType, mapName, zoneName, sceneMode, entries, matchedChar, false);
            return;
         }

         if(actionType == 2 || actionType == 5) {
            subType = N.stream().readByte();
         }

         // subType stays -1 for every action other than 2 and 5 (4 has already returned), so
         // actions such as 1, 3 and 6 always take this path, while 2 and 5 take it only with
         // sub-code 0.
         if(subType == -1 || actionType == 2 && subType == 0 || actionType == 5 && subType == 0) {
            String mapName = N.stream().readUTF();
            String zoneName = N.stream().readUTF();
            String playerName = N.stream().readUTF();
            byte sceneMode = N.stream().readByte();
            short entryCount = N.stream().readShort();
            byte detailFlag = N.stream().readByte();
            ObjectList entries = new ObjectList();
            Character matchedChar = null;
            // Any non-zero flag selects the stat-bearing record layout; zero selects the name-only
            // layout with prefix and suffix strings.
            boolean detailed = detailFlag != 0;
            if(entryCount > 0) {
               for(int i = 0; i < entryCount; ++i) {
                  new Entity();
                  Entity entity;
                  if(detailed) {
                     int entityId = N.stream().readInt();
                     String label = N.stream().readUTF();
                     short entitySubType = N.stream().readShort();
                     short attackPower = N.stream().readShort();
                     short hp = N.stream().readShort();
                     short mp = N.stream().readShort();
                     short stamina = N.stream().readShort();
                     short level = N.stream().readShort();
                     short exp = N.stream().readShort();
                     short iconId = N.stream().readShort();
                     String infoName = "";
                     byte rarity = 0;
                     // As in the compact list, the name and rarity bytes follow only when iconId
                     // is non-negative.
                     if(iconId >= 0) {
                        infoName = N.stream().readUTF();
                        rarity = N.stream().readByte();
                     }

                     (entity = new Character(entityId, label, (byte)0, (byte)0, 0, 0)).subType = entitySubType;
                     // setAttributes takes its arguments in a different order from the wire order
                     // (attack, stamina, level, exp, mp, hp), so a reordering here would silently
                     // swap stats.
                     entity.setAttributes(attackPower, stamina, level, exp, mp, hp);
                     if(iconId >= 0) {
                        // infoName is passed for both text arguments of EntryData here, unlike the
                        // compact path, which passes the label first.
                        entity.info = new EntryData(iconId, infoName, infoName, rarity);
                     }
                  } else {
                     int entityId = N.stream().readInt();
                     String label = N.stream().readUTF();
                     String prefix = N.stream().readUTF();
                     String suffix = N.stream().readUTF();
                     String fullName = prefix + " " + label + " " + suffix;
                     entity = new Character(entityId, label, (byte)0, (byte)0, 0, 0);
                     if(entityId >= 0) {
                        // Only a non-negative entity id gets EntryData; the suffix is kept as the
                        // note, and the prefix takes the slot the detailed layout fills with a
                        // name.
                        entity.info = new EntryData(entityId, label, prefix, (byte)0);
                        entity.info.note = suffix;
                     }
                  }

                  // After each record comes a tail whose layout depends on the action: 6 gives int
                  // extra then short value, 1 a short value (preceded by short extra when version
                  // > 20), 2 and 5 one byte value, 3 kind, int value, flag and short extra; any
                  // other action reads no tail and keeps these defaults.
                  int value = 0;
                  byte kind = -1;
                  byte flag = 0;
                  int extra = 0;
                  if(actionType == 6) {
                     extra = N.stream().readInt();
                     value = N.stream().readShort();
                  } else if(actionType == 1) {
                     // Example: with version 21, four tail bytes are read (extra, then value);
                     // with version 20, only two are read and extra stays 0.
                     if(GameMidlet.version > 20) {
                        extra = N.stream().readShort();
                        value = N.stream().readShort();
                     } else {
                        value = N.stream().readShort();
                     }
                  } else if(actionType == 2 || actionType == 5) {
                     value = N.stream().readByte();
                  } else if(actionType == 3) {
                     kind = N.stream().readByte();
                     value = N.stream().readInt();
                     flag = N.stream().readByte();
                     extra = N.stream().readShort();
                  }

                  entity.value = value;
                  entity.kind = kind;
                  entity.title = playerName;
                  entity.flag = flag;
                  entity.extra = extra;
                  entries.add(entity);
                  // Unlike the compact path, the player is matched here on the entity's own id.
                  if(entity.id == EffectSpawner.player.id) {
                     matchedChar = (Character)entity;
                  }
               }
            }

            // For actions other than 2 and 5 this passes -1 as the sub-code.
            GameScreen.worldScene.enterScene(GameScreen.mainScreen, actionType, subType, mapName, zoneName, sceneMode, entries, matchedChar, detailed);
         }

         // After a sub-code 0 list, neither branch below matches, so control falls through to the
         // end.
         if(actionType == 2 || actionType == 5) {
            if(subType == 1) {
               // Outside the world scene the id and value are left unread; this is harmless only
               // because the method returns straight after.
               if(GameScreen.currentScene == GameScreen.worldScene) {
                  int entityId = N.stream().readInt();
                  byte newValue = N.stream().readByte();
                  Entity entity;
                  if((entity = GameScreen.worldScene.findEntity(entityId)) != null) {
                     // The byte value is widened to short before it is stored, keeping its sign.
                     entity.value = (short)newValue;
                  }
               }

               return;
            }

            if(subType == 2 && GameScreen.currentScene == GameScreen.worldScene) {
               GameScreen.worldScene.contents.add(GameScreen.worldScene.contents);
            }
         }
      } catch (Exception ex) {
         ex.printStackTrace();
      }

   }

   /**
    * The action code and entity id always come first; the entity is looked up with kind 0, and
    * codes 0, 2, 3, 4, 5 and 8 each read a different tail, while other codes read nothing more.
    */
   public static void handleEntityAction(Packet N) {
      try {
         byte actionCode = N.stream().readByte();
         int entityId = N.stream().readInt();
         Entity rangeEntry;
         // Setting the change flag before branching means early returns for a missing entity still
         // leave persistent entities marked.
         if((rangeEntry = Entity.findEntity(entityId, (byte)0)) != null && rangeEntry.persistent) {
            GameState.changed = true;
         }

         // Code 3 reads its type and count even when the entity is missing, then returns without
         // touching anything.
         if(actionCode == 3) {
            byte itemType = N.stream().readByte();
            short itemCount = N.stream().readShort();
            byte netType = EquipItem.toNetType(itemType);
            if(rangeEntry == null) {
               return;
            }

            // A negative result from toNetType means the item type has no mapping, so nothing is
            // removed.
            if(netType >= 0) {
               EquipItem.removeMatching(netType, itemCount, rangeEntry.inventory, (byte)-1);
            }
         } else if(actionCode == 0) {
            byte count = N.stream().readByte();
            // The inventory is cleared before refilling, so the packet's list fully replaces it
            // rather than merging.
            if(rangeEntry != null) {
               rangeEntry.inventory.clear();

               for(int i = 0; i < count; ++i) {
                  byte entryType;
                  // Type 2 entries decode as ItemTemplate and type 1 as Potion (with kind 3); any
                  // other type consumes no further bytes, and a null decode result is skipped.
                  if((entryType = N.stream().readByte()) == 2) {
                     ItemTemplate item;
                     if((item = readUnit(N, false, false, true)) != null) {
                        rangeEntry.inventory.add(item);
                     }
                  } else if(entryType == 1) {
                     Potion potionEntry;
                     if((potionEntry = readEntity(N, false, false, (byte)3, true)) != null) {
                        rangeEntry.inventory.add(potionEntry);
                     }
                  }
               }
            }

            // A trailing energy int follows only when the list belongs to the local player.
            if(entityId == EffectSpawner.player.id) {
               Hero.energy = N.stream().readInt();
               GameScreen.checkReopen();
            }
         } else if(actionCode != 4 && actionCode != 5) {
            if(actionCode == 2) {
               if(rangeEntry == null) {
                  return;
               }

               // Builds a two-row list (the entity's action set, then the player's own entry) and
               // shows it in the list panel over the main screen; the camera mode is set before
               // show, and the action set is released only after the panel has taken it.
               ObjectList actionList = new ObjectList((byte)0);
               ActionSets actionSet;
               (actionSet = new ActionSets(Labels.actionLabel, entityId)).init();
               actionList.add(actionSet);
               actionList.add(GameScreen.selfEntry);
               GameScreen.selfEntry.turn = -1;
               GameScreen.listPanel.setItems(actionList);
               GameScreen.listPanel.scrollPos = 0;
               GameScreen.listPanel.setParent(GameScreen.mainScreen);
               Camera.setMode((byte)0);
               GameScreen.listPanel.show();
               actionSet.release();
            } else if(actionCode == 8 && entityId == EffectSpawner.player.id) {
               int energy = N.stream().readInt();
               // The skill bar is flagged for redraw only when the energy value really changes.
               if(Hero.energy != energy && GameScreen.skillBar != null) {
                  GameScreen.skillBar.dirty = true;
               }

               Hero.energy = energy;
               GameScreen.checkReopen();
            }
         } else {
            // Code 4 sets the label from the packet and activates the entity; code 5 clears the
            // label and deactivates it.
            boolean removed = false;
            if(actionCode == 5) {
               removed = true;
            }

            if(rangeEntry == null) {
               return;
            }

            if(actionCode == 4) {
               rangeEntry.setLabel(N.stream().readUTF());
            } else {
               rangeEntry.setLabel("");
            }

            if(!removed) {
               rangeEntry.active = true;
               rangeEntry.direction = 1;
            } else {
               rangeEntry.active = false;
               rangeEntry.direction = -1;
               if(GameScreen.currentScene == GameScreen.secondaryScreen && ((GameScreen2)GameScreen.secondaryScreen.instance).visibleFlag == 7) {
                  ((GameScreen2)GameScreen.secondaryScreen.instance).tick = 0;
               }

               // If the list panel is showing this very entity in view 7, its OK button is pressed
               // and a dialog opens.
               if(GameScreen.currentScene == GameScreen.listPanel && ((GameScreen2)GameScreen.listPanel.instance).visibleFlag == 7) {
                  if(((GameScreen2)GameScreen.listPanel.instance).ownerId == entityId) {
                     GameScreen2.okButton.handleClick();
                     Hero hero = null;
                     // currentScene is read again after handleClick, so the hero is passed only if
                     // the main screen is current by then.
                     if(GameScreen.currentScene == GameScreen.mainScreen && EffectSpawner.player != null) {
                        hero = EffectSpawner.player;
                     }

                     GameScreen.hudManager.showPanel(Labels.dialogLabel, hero, false);
                  }
               }
            }
         }

         // A second change mark for codes other than 4 and 5, after their edits have been applied.
         if(rangeEntry != null && actionCode != 4 && actionCode != 5 && rangeEntry.persistent) {
            GameState.changed = true;
         }
      } catch (Exception ex) {
         ex.printStackTrace();
      }

   }

   /**
    * Event types 1, 2 and 3 each have their own action sub-codes, and all of them share the single
    * EventState.currentEvent slot: action 0 replaces it, 3 clears it, and the rest update it only
    * if one exists.
    */
   public static void handleTimerUpdate(Packet N) {
      try {
         byte eventType = N.stream().readByte();
         if(eventType == 1) {
            byte action = N.stream().readByte();
            if(action == 0) {
               short eventId = N.stream().readShort();
               String title = N.stream().readUTF();
               String description = N.stream().readUTF();
               short posX = N.stream().readShort();
               short posY = N.stream().readShort();
               EventState.currentEvent = new StatBlock(eventType, eventId, title, description, posX, posY);
            } else if(action == 1) {
               short posX = N.stream().readShort();
               short posY = N.stream().readShort();
               if(EventState.currentEvent != null) {
                  EventState.currentEvent.setPosition(eventType, posX, posY);
               }
            } else if(action == 2) {
               // The byte is consumed to keep the stream aligned, but its value is not used.
               N.stream().readByte();
               if(EventState.currentEvent != null) {
                  EventState.currentEvent.type = eventType;
               }
            } else if(action == 3) {
               byte result = N.stream().readByte();
               // Result 1 maps to 201, 2 to 203, and any other value to 202; the effect is spawned
               // at the camera position plus the screen offset.
               int effectId = 202;
               if(result == 1) {
                  effectId = 201;
               } else if(result == 2) {
                  effectId = 203;
               }

               EventState.currentEvent = null;
               EffectSpawner.spawnEffectPersistent(effectId, 1, Camera.viewPosition.x + GameCanvasBase.screenOffsetX, Camera.viewPosition.y + GameCanvasBase.screenOffsetY, 0);
            }
         } else if(eventType == 2) {
            byte action = N.stream().readByte();
            if(action == 0) {
               short eventId = N.stream().readShort();
               String title = N.stream().readUTF();
               String description = N.stream().readUTF();
               // Type 2 sends the x position as an int but y as a short, unlike type 1, which
               // sends both as shorts.
               int posX = N.stream().readInt();
               short posY = N.stream().readShort();
               byte scale = N.stream().readByte();
               (EventState.currentEvent = new StatBlock(eventType, eventId, title, description, posX, posY)).scale = scale;
               // The scale is passed as both values to updateValues.
               EventState.currentEvent.updateValues(eventType, scale, scale);
            } else if(action == 1) {
               int x = N.stream().readInt();
               int y = N.stream().readInt();
               if(EventState.currentEvent != null) {
                  EventState.currentEvent.setPosition(eventType, x, y);
                  // When it exists, the battle view follows the event's new position using the
                  // event's tile width.
                  if(GameScreen.battleView != null) {
                     GameScreen.battleView.setPosition(x, y, EventState.currentEvent.tileWidth);
                  }
               }
            } else if(action == 3) {
               byte result = N.stream().readByte();
               int effectId = 202;
               if(result == 1) {
                  effectId = 201;
               } else if(result == 2) {
                  effectId = 203;
               }

               EventState.currentEvent = null;
               EffectSpawner.spawnEffectPersistent(effectId, 1, Camera.viewPosition.x + GameCanvasBase.screenOffsetX, Camera.viewPosition.y + GameCanvasBase.screenOffsetY, 0);
            } else if(action == 4) {
               // With no current event, the count and item records are left unread.
               if(EventState.currentEvent != null) {
                  byte count = N.stream().readByte();
                  EventState.currentEvent.items.clear();

                  for(int i = 0; i < count; ++i) {
                     int itemId = N.stream().readInt();
                     String text = N.stream().readUTF();
                     MenuItemDef def = new MenuItemDef(itemId);
                     byte kind = N.stream().readByte();
                     int value = N.stream().readInt();
                     short sortKey = N.stream().readShort();
                     def.name = text;
                     def.kind = kind;
                     def.value = value;
                     def.sortKey = sortKey;
                     EventState.currentEvent.items.add(def);
                  }

                  // selection sort by ascending sort key
                  StatBlock event = EventState.currentEvent;
                  int size = event.items.size();

                  for(int i = 0; i < size - 1; ++i) {
                     int minIndex = i;

                     // The inner loop runs from the end toward i and replaces the minimum only on
                     // a strictly smaller key, so ties resolve to the later element: keys [5,3,3]
                     // pick index 2 and swap it to the front, giving [3,3,5] with the original
                     // order of the 3s reversed.
                     for(int j = size - 1; j > i; --j) {
                        MenuItemDef current = (MenuItemDef)event.items.get(minIndex);
                        MenuItemDef candidate = (MenuItemDef)event.items.get(j);
                        if(current != null && candidate != null && candidate.sortKey < current.sortKey) {
                           minIndex = j;
                        }
                     }

                     if(minIndex != i) {
                        MathUtil.swap(event.items, i, minIndex);
                     }
                  }

                  if(EventState.currentEvent != null && EventState.currentEvent.items != null) {
                     EffectSpawner.gui.showList(4, EventState.currentEvent.items);
                  }

                  // The refresh deadline is five seconds after the last frame time, not after the
                  // current clock.
                  EventState.refreshDeadline = GameScreen.lastFrameMillis + 5000L;
               }
            } else if(action == 5) {
               int first = N.stream().readInt();
               int second = N.stream().readInt();
               if(EventState.currentEvent != null) {
                  EventState.currentEvent.updateValues(eventType, first, second);
               }
            }
         } else if(eventType == 3) {
            byte action = N.stream().readByte();
            if(action == 0) {
               short eventId = N.stream().readShort();
               short posX = N.stream().readShort();
               short posY = N.stream().readShort();
               // Type 3 events carry no title or description, only an id and a position.
               EventState.currentEvent = new StatBlock(eventType, eventId, posX, posY);
            } else if(action == 1) {
               short remaining = N.stream().readShort();
               if(EventState.currentEvent != null) {
                  StatBlock event = EventState.currentEvent;
                  event.type = eventType;
                  event.remaining = remaining;
                  // Storing the frame time alongside remaining lets later code measure elapsed
                  // time against it.
                  event.startTime = GameScreen.lastFrameMillis;
               }
            }
         }
      } catch (Exception ex) {
         ex.printStackTrace();
      }

   }

   /**
    * Mode 0 shows the entity and mode 1 hides it; any other mode, or an entity not found for the
    * id and kind, changes nothing.
    */
   public static void handleEntityFlag(Packet N) {
      try {
         byte mode = N.stream().readByte();
         int entityId = N.stream().readInt();
         byte kind = N.stream().readByte();
         Entity openPanel;
         if((openPanel = Entity.findEntity(entityId, kind)) == null) {
            return;
         }

         if(mode == 0) {
            openPanel.setVisible(true);
            return;
         }

         if(mode != 1) {
            return;
         }

         openPanel.setVisible(false);
      } catch (Exception ex) {
         ex.printStackTrace();
      }

   }

   /**
    * Builds one menu item per entry and opens the menu panel with the header, selecting the index
    * the server sent.
    */
   public static void handleItemList(Packet N) {
      try {
         byte listType = N.stream().readByte();
         byte curIndex = N.stream().readByte();
         String header = N.stream().readUTF();
         byte count = N.stream().readByte();
         ObjectList items = new ObjectList();

         for(int i = 0; i < count; ++i) {
            short itemId = N.stream().readShort();
            String entryName = N.stream().readUTF();
            MenuItem item = new MenuItem(entryName, 100, itemId, GameScreen.menuPanel);
            if(listType == 0) {
               // The icon byte is always consumed; if the frames are not loaded yet, this item
               // triggers loading and is left without an icon, and later items get theirs.
               byte iconFrame = N.stream().readByte();
               if(shieldFrames != null && shieldFrames.frames != null) {
                  item.setIcon(shieldFrames, 1, iconFrame, 0, 0, 0, true);
               } else {
                  shieldFrames = HudPanel.loadFrames("/misc/", "m_dot", 3);
               }
            }

            items.add(item);
         }

         // An empty list opens no menu, and the selection is set only after showMenu.
         if(items.size() > 0) {
            GameScreen.menuPanel.showMenu(items, header);
            GameScreen.menuPanel.selectedIndex = (short)curIndex;
         }
      } catch (Exception ex) {
         ex.printStackTrace();
      }

   }

   /**
    * Copies the rest of the packet into its own buffer, so each loader reads from a fresh stream;
    * type 1 loads a potion, 0 an item template, 12 the passive skills, and any other code is
    * ignored. Failures are dropped without a trace.
    */
   public static void handleDataBlock(Packet N) {
      try {
         byte typeCode = N.stream().readByte();
         byte[] buf = new byte[N.stream().available()];
         N.stream().read(buf);
         ByteArrayInputStream bis = new ByteArrayInputStream(buf);
         DataInputStream raw = new DataInputStream(bis);
         if(typeCode == 1) {
            Potion.loadOne(raw);
            Potion.getAltIcon();
         } else if(typeCode == 0) {
            ItemTemplate.loadEntry(raw);
            ItemTemplate.getAltIcon();
         } else if(typeCode == 12) {
            Skill.readSkills(raw, Skill.passiveSkills);
            Skill.syncSkills();
         }
      } catch (Exception ex) {
      }

   }

   /**
    * Returns null if any read fails, since actor is assigned only when construction is reached.
    */
   private static Entity readSprite(Packet N, boolean isOffline) {
      NpcActor actor = null;

      try {
         short spriteId = N.stream().readShort();
         short spriteW = N.stream().readShort();
         String name = N.stream().readUTF();
         short speed = N.stream().readShort();
         byte frameCount = N.stream().readByte();
         byte x = N.stream().readByte();
         byte y = N.stream().readByte();
         String text = N.stream().readUTF();
         // Both string-array lengths come from signed bytes; a negative count throws inside the
         // try and yields null.
         String[] lines = new String[N.stream().readByte()];

         for(int i = 0; i < lines.length; ++i) {
            lines[i] = N.stream().readUTF();
         }

         String extraText = N.stream().readUTF();
         byte extraCount;
         String[] extraLines = new String[extraCount = N.stream().readByte()];

         for(int i = 0; i < extraCount; ++i) {
            extraLines[i] = N.stream().readUTF();
         }

         // shifts the actor by half a tile horizontally
         int offsetX = 0;
         if(isOffline) {
            offsetX = TileMap.tileSize / 2;
         }

         // The pixel position is the tile coordinate times the tile size; for example, with a tile
         // size of 16, tile 3 offline gives 3 * 16 + 8 = 56.
         short tileX = N.stream().readShort();
         short tileY = N.stream().readShort();
         (actor = new NpcActor(spriteW, spriteId, x, frameCount, speed, name, y, text, lines, extraText, extraLines,
               tileX * TileMap.tileSize + offsetX, tileY * TileMap.tileSize, true)).init();
      } catch (Exception ex) {
         ex.printStackTrace();
      }

      return actor;
   }

   /**
    * Reads the action code first, then returns without reading more when there is no player; code
    * 0 opens a dialog, and codes equal to ackType or actionFlag act only if an action panel
    * exists. Failures are dropped silently.
    */
   public static void handleUnitUpdate(Packet N) {
      try {
         byte actionCode = N.stream().readByte();
         if(EffectSpawner.player == null) {
            return;
         }

         if(actionCode == 0) {
            byte myQuestFlag = N.stream().readByte();
            int itemId = N.stream().readInt();
            int step = N.stream().readInt();
            EffectSpawner.player.openDialog(myQuestFlag, itemId, step);
            return;
         }

         // ackType is checked before actionFlag, so if both hold the same value the reset path
         // wins.
         if(actionCode != ackType) {
            if(actionCode == actionFlag && EventState.actionPanel != null) {
               byte targetMode = N.stream().readByte();
               byte numTargets = N.stream().readByte();

               for(short i = 0; i < numTargets; ++i) {
                  // Each target record starts with a status-effect block, followed by the target's
                  // id and kind; an unknown target is passed on as null.
                  Target2 buffInfo = readStatusEffect(N, i, 0, -MathUtil.randomRange(3, 5), false);
                  int targetId = N.stream().readInt();
                  byte targetKind = N.stream().readByte();
                  Entity ent = Entity.findEntity(targetId, targetKind);
                  EventState.actionPanel.setTarget(i, buffInfo, ent);
               }

               // The multi-target flag is true only when more than one target was sent.
               EventState.actionPanel.setTargetMode(targetMode, numTargets > 1);
            }

            return;
         }

         if(EventState.actionPanel == null) {
            return;
         }

         LaneGame.resetAll();
      } catch (Exception ex) {
      }

   }

   /**
    * Unlike most handlers, this one checks for the player before reading the action code, so with
    * no player nothing is consumed.
    */
   public static void handleViewUpdate(Packet N) {
      try {
         if(EffectSpawner.player == null) {
            return;
         }

         byte actionCode = N.stream().readByte();
         if(actionCode == 0) {
            // The multiplier comes first on the wire but is stored in speedOffset; resetSpeed runs
            // only after both values are set.
            byte speedMultiplier = N.stream().readByte();
            Hero.speedBase = N.stream().readShort();
            Hero.speedOffset = (short)speedMultiplier;
            Hero.resetSpeed();
         } else if(actionCode == 1) {
            byte baseSpeed = N.stream().readByte();
            byte maxSpeed = N.stream().readByte();
            Hero.baseSpeed = baseSpeed;
            Hero.maxSpeed = maxSpeed;
         } else if(actionCode == 2) {
            Hero.setMode(N.stream().readByte());
         } else if(actionCode == 3) {
            EffectSpawner.pendingIndex = N.stream().readByte();
         } else if(actionCode == 4) {
            short syncValue = N.stream().readShort();
            EffectSpawner.player.syncValue = syncValue;
         }
      } catch (Exception ex) {
         ex.printStackTrace();
      }

   }

   public static void handleFlagUpdate(Packet N) {
      try {
         // Only the value 1 shows the overlay; any other byte hides it.
         boolean showOverlay = N.stream().readByte() == 1;
         if(showOverlay) {
            MenuScreen2.showOverlay = true;
         } else {
            MenuScreen2.showOverlay = false;
         }
      } catch (Exception ex) {
         ex.printStackTrace();
      }

   }

   /**
    * Idle overlays are cleared before the code is read, for every action code.
    */
   public static void handleCursorUpdate(Packet N) {
      try {
         GameScreen.clearOverlayIfIdle();
         byte actionCode = N.stream().readByte();
         if(actionCode == 0) {
            short durationSec = N.stream().readShort();
            short level = N.stream().readShort();
            CountdownScene.durationSec = durationSec;
            CountdownScene.level = level;
            CountdownScene.player = EffectSpawner.player;
            // If the battle view still holds entities, the status screen is deferred by flagging
            // the player instead of being shown now.
            if(GameScreen.battleView.entityList.size() > 0) {
               EffectSpawner.player.waitingForList = true;
            } else {
               GameScreen.statusScreen.show();
            }

            if(GameScreen.currentScene != GameScreen.mainScreen) {
               GameScreen.mainScreen.refresh();
            }
         } else if(actionCode == 2 && GameScreen.currentScene == GameScreen.statusScreen) {
            GameScreen.statusScreen.close();
         }
      } catch (Exception ex) {
         ex.printStackTrace();
      }

   }
}
