/*
 * Decodes inbound server packets: each handler reads fields from packet.payload() in a fixed wire
 * order, then updates entities, screens, dialogs or effects. Every handler catches its own
 * exceptions and prints the stack trace, so a malformed or short payload ends only that handler.
 * Because reads are sequential, a handler must consume each field in the order it was written,
 * even for entries it then ignores, or every later field is misread. Most handlers are static;
 * handleTextWindow is an instance method because the menu items it builds refer back to this
 * panel.
 */
package unnamed;

import main.MainCanvas;

//=====================================================================
// PacketHandler2 -- handlers for inbound server packets.
//=====================================================================
public final class PacketHandler2 extends HudPanel {
  private int margin = 15;
  /**
   * Set from the first field of each text-window packet, before anything else in that packet is
   * read.
   */
  private static short sequenceNumber;
  public static byte ackType;
  public static byte promptAction;

  /**
   * Reads slot, scope, a short id, an int that is present only when scope is 1, and a description,
   * then looks for a matching item in the list chosen by slot. While the intro flag is set, a
   * found item is offered and a missing one shows a notice; otherwise a found item becomes a
   * request and a missing one is dropped.
   */
  public static void handleSpellCast(Packet packet) {
    try {
      // Runs before any read, so the overlay is cleared even if the payload later fails to parse.
      GameScreen.clearOverlayIfIdle();
      byte slot = packet.payload().readByte();
      byte scope = packet.payload().readByte();
      short shortId = packet.payload().readShort();

      int value = 0;
      // For any other scope the int is not on the wire, so value stays 0 and the description is
      // read next.
      if (scope == 1) {
        value = packet.payload().readInt();
      }

      String desc = packet.payload().readUTF();
      GameItem sibling = GameItem.findByType(GameItem.toNetType(scope), shortId,
          selectList(slot));

      if (GameScreen.showIntro) {
        if (sibling != null) {
          GameScreen.showItemOffer(desc, sibling, value, slot);
          return;
        }
        GameScreen.showNotice(Labels.messagePrefix + " " + Labels.messageSuffix);
        return;
      }

      if (sibling == null) {
        return;
      }

      GameScreen.showItemRequest(desc, sibling, value, slot);
    } catch (Exception exception) {
      exception.printStackTrace();
    }
  }

  /**
   * Only scope 0 is handled. Phase 0 shows a message, 1 closes the message box, 3 plays a one-off
   * effect near the camera focus and 4 plays a persistent one; any other phase is ignored.
   */
  public static void handleNpcDialog(Packet packet) {
    try {
      byte scope = packet.payload().readByte();
      byte phase = packet.payload().readByte();
      if (scope != 0) {
        return;
      }
      if (phase == 0) {
        short value = packet.payload().readShort();
        String text = packet.payload().readUTF();
        GameScreen.showMessage(value, (byte) 0, text);
        return;
      }

      if (phase == 1) {
        GameScreen.messageBox.close((byte) 0);
        return;
      }

      if (phase == 3) {
        byte fxId = packet.payload().readByte();

        // The y position is a third of the screen height below the focus, while x uses the
        // horizontal offset.
        World.spawnEffectOn(147, Camera.focus.x + MainCanvas.offsetX,
            Camera.focus.y + MainCanvas.screenHeight / 3, null, 0, fxId);
        return;
      }

      if (phase != 4) {
        return;
      }

      byte direction = packet.payload().readByte();
      // Direction 1 selects 201, 2 selects 203, and any other value keeps 202.
      int actionId = 202;
      if (direction == 1) {
        actionId = 201;
      } else if (direction == 2) {
        actionId = 203;
      }
      BattleScreen2.pendingDialog = null;

      World.spawnEffectPersistent(actionId, 1, Camera.focus.x + MainCanvas.offsetX,
          Camera.focus.y + MainCanvas.offsetY, 0);
    } catch (Exception exception) {
      exception.printStackTrace();
    }
  }

  /**
   * The int payload is read and discarded.
   */
  public static void handlePingReply(Packet packet) {
    try {
      packet.payload().readInt();
    } catch (Exception exception) {
      exception.printStackTrace();
    }
  }

  /**
   * Update type 1 carries only a level for entity kind 0. Every other type carries six shorts.
   */
  public static void handleEntityMove(Packet packet) {
    try {
      byte updateType = packet.payload().readByte();
      Entity owner = Entity.findEntity(packet.payload().readInt(), (byte) 0);
      if (owner == null) {
        return;
      }
      if (updateType == 1) {
        owner.levelValue = packet.payload().readShort();
        return;
      }
      short movePixels = packet.payload().readShort();
      short speed = packet.payload().readShort();
      short direction = packet.payload().readShort();
      // Java evaluates arguments left to right, so the wire order is movePixels, speed, direction
      // and then the three inline shorts. setDetails receives movePixels, the three inline shorts,
      // direction and speed, in that order.
      owner.setDetails(movePixels, packet.payload().readShort(), packet
          .payload().readShort(), packet.payload().readShort(), direction,
          speed);
    } catch (Exception exception) {
      exception.printStackTrace();
    }
  }

  /**
   * Type 0 sets a level on one entity. Type 1 reads a list of targets and dispatches a single
   * SpellEffect from the actor to all of them. Any other type is ignored.
   */
  public static void handleMultiTargetAction(Packet packet) {
    try {
      byte actionType = packet.payload().readByte();
      if (actionType == 0) {
        byte cooldownValue = packet.payload().readByte();
        int elapsedMs = packet.payload().readInt();
        short duration = packet.payload().readShort();
        // The int read as elapsedMs is passed as the entity id and the byte as the entity kind.
        Entity owner = Entity.findEntity(elapsedMs, cooldownValue);
        if (owner == null) {
          return;
        }
        owner.setLevel(duration);
        return;
      }
      if (actionType != 1) {
        return;
      }
      byte isPlayer = packet.payload().readByte();
      int targetIndex = packet.payload().readInt();
      short effectId = packet.payload().readShort();
      Entity actor = Entity.findEntity(targetIndex, isPlayer);
      if (actor == null) {
        return;
      }

      byte targetCount = packet.payload().readByte();
      // A count of zero or less returns before anything is dispatched.
      if (targetCount <= 0) {
        return;
      }
      ObjectList targetList = new ObjectList((byte) 0);
      // Each target whose flag byte is positive overwrites these, so the last flagged target wins.
      // With no flagged target, -1 is passed for both.
      short fxId = -1, direction = -1;
      for (int i = 0; i < targetCount; i++) {
        byte targetType = packet.payload().readByte();
        int targetId2 = packet.payload().readInt();
        int damage = packet.payload().readInt();
        int damageType = packet.payload().readInt();

        // The accessory int is on the wire only for target type 0.
        int accessoryId = -1;
        if (targetType == 0) {
          accessoryId = packet.payload().readInt();
        }

        if (packet.payload().readByte() > 0) {
          fxId = packet.payload().readShort();
          direction = packet.payload().readShort();
        }

        // The Attack is added even when the target is not known locally; only the accessory update
        // needs the entity.
        Attack target = new Attack(targetId2, targetType);
        target.setRange(damage, damageType);
        targetList.add(target);

        Entity target2 = Entity.findEntity(targetId2, targetType);
        if (target2 != null && accessoryId != -1) {
          target2.accessoryItemId = accessoryId;
        }
      }
      World.dispatchAction(new SpellEffect(effectId, actor, null, (short) -1,
          targetList, fxId, direction), World.actorList);
    } catch (Exception exception) {
      exception.printStackTrace();
    }
  }

  /**
   * Replaces the special-id array outright, then sets the icon and calls onShow. A count of 0
   * gives an empty array; a negative count throws at allocation, and because that is caught below,
   * the previous ids are kept.
   */
  public static void handleStatTable(Packet packet) {
    try {
      byte count = packet.payload().readByte();
      Minimap.specialIds = new short[count];

      for (int i = 0; i < count; i++) {
        Minimap.specialIds[i] = packet.payload().readShort();
      }

      GameScreen.minimap.iconId = packet.payload().readByte();
      GameScreen.minimap.onShow();
    } catch (Exception exception) {
      exception.printStackTrace();
    }
  }

  /**
   * Each option is read as a caption, value and flag triple, and the three arrays stay
   * index-aligned for buildChoiceDialog.
   */
  public static void handleChoiceDialog(Packet packet) {
    try {
      short dialogId = packet.payload().readShort();
      String title = packet.payload().readUTF();
      byte optionCount = packet.payload().readByte();
      String[] captions = new String[optionCount];
      short[] values = new short[optionCount];
      byte[] flags = new byte[optionCount];
      for (int i = 0; i < captions.length; i++) {
        captions[i] = packet.payload().readUTF();
        values[i] = packet.payload().readShort();
        flags[i] = packet.payload().readByte();
      }
      GameScreen.activeDialog = GameScreen.buildChoiceDialog(captions, values, flags, title, dialogId, "");
    } catch (Exception exception) {
      exception.printStackTrace();
    }
  }

  /**
   * Mode 0 adds a batch of items, mode 1 removes an entity of kind 7 by id, and mode 2 marks such
   * an entity as loaded.
   */
  public static void handleGroundItems(Packet packet) {
    try {
      byte mode = packet.payload().readByte();
      if (mode == 0) {
        byte count = packet.payload().readByte();
        for (int i = 0; i < count; i++) {
          int itemId = packet.payload().readInt();
          int ownerId = packet.payload().readInt();
          short tileX = packet.payload().readShort();
          short tileY = packet.payload().readShort();
          // Tile coordinates become pixels, centred horizontally and at the tile's top edge
          // vertically. With tileSize 16, tile (3,5) gives x 56 and y 80.
          GroundItem item = GroundItem.create(itemId, ownerId,
              tileX * TileMap.tileSize + TileMap.tileSize / 2, tileY * TileMap.tileSize);
          World.addGroundItem(item);
          byte highlight = packet.payload().readByte();
          String label = packet.payload().readUTF();
          // An empty label leaves whatever label create assigned.
          if (!label.equals("")) {
            item.label = label;
          }
          if (highlight == 1) {
            byte entityType = item.entityType;
            int entityId = item.entityId;
            // This inner try lets a highlight failure fall through to reading the frame and
            // trailing fields, so this item's data is still consumed and the batch continues.
            try {
              // The player case matches entity kind 0 and the player's id. It dismisses input,
              // recentres the camera, sets a 500 ms delay and clears the selection before queuing
              // the emote.
              if (entityType == 0 && World.player.entityId == entityId) {
                GameScreen.inputBox.dismiss();
                Camera.focus.moveTo(World.player.pixelX - MainCanvas.offsetX,
                    World.player.pixelY - MainCanvas.offsetY);
                World.cameraDelay = 500;
                ((HudPanel) World.currentPanel()).selection = null;
                Emote.queue(new Emote((byte) 2, (byte) 0, World.player, (byte) 1));
              } else {
                Entity target = World.getEntity(entityId, entityType);
                if (target != null) {
                  Emote.queue(new Emote((byte) 2, (byte) 0, target, (byte) 1));
                }
              }
            } catch (Exception exception) {
              exception.printStackTrace();
            }
          }
          item.setFrame(packet.payload().readShort());
          // optional trailing fields
          try {
            // Each trailing read has its own try, so a failed read keeps the item's existing count
            // or loaded value and does not abort the batch.
            item.setCount(packet.payload().readShort());
          } catch (Exception ignored) {
          }
          try {
            item.loaded = packet.payload().readByte() != 0;
          } catch (Exception ignored) {
          }
        }
        return;
      }
      if (mode == 1) {
        Entity entity = Entity.findEntity(packet.payload().readInt(), (byte) 7);
        if (entity != null) {
          World.removeEntity(entity);
        }
        return;
      }
      if (mode != 2) {
        return;
      }
      Entity entity = Entity.findEntity(packet.payload().readInt(), (byte) 7);
      if (entity == null) {
        return;
      }
      entity.loaded = true;
    } catch (Exception exception) {
      exception.printStackTrace();
    }
  }

  /**
   * Plays an emote on the entity whose id is given, using a random variant and mode 0.
   */
  public static void handleEmote(Packet packet) {
    try {
      playEmote(packet.payload().readInt(), randomVariant(), (byte) 0);
    } catch (Exception exception) {
      exception.printStackTrace();
    }
  }

  // Returns 0 or 1 at random.
  private static byte randomVariant() {
    int variant = 0;
    // An even result gives variant 1 and an odd one gives 0; for example 4 gives 1 and 7 gives 0.
    if (RandomSource.nextInt(10) % 2 == 0) {
      variant = 1;
    }
    return (byte) variant;
  }

  /**
   * Takes a fresh emote id before branching. For the local player it prepares the camera the same
   * way as the ground-item highlight, and it flags a pending self-emote only in mode 0. For anyone
   * else, the entity of kind 0 is cast to Avatar, and a failed cast is caught below.
   */
  public static void playEmote(int entityId, byte variant, byte mode) {
    try {
      byte emoteId = Emote.nextId();
      if (World.player.entityId == entityId) {
        GameScreen.inputBox.dismiss();
        Camera.focus.moveTo(World.player.pixelX - MainCanvas.offsetX,
            World.player.pixelY - MainCanvas.offsetY);
        World.cameraDelay = 500;
        ((HudPanel) World.currentPanel()).selection = null;
        Emote.play(new Emote(emoteId, variant, World.player, mode));
        if (mode == 0) {
          EmoteState.selfEmotePending = true;
        }
        return;
      }
      Avatar avatar = (Avatar) World.getEntity(entityId, 0);
      if (avatar == null) {
        return;
      }
      Emote.play(new Emote(emoteId, variant, avatar, mode));
    } catch (Exception exception) {
      exception.printStackTrace();
    }
  }

  public static void handleInterfaceRefresh(Packet packet) {
    try {
      // A non-zero flag builds and shows the result menu. Zero only clears the player's target,
      // and only once the player is loaded.
      if (packet.payload().readByte() != 0) {
        if (!World.player.loaded) {
          World.player.initStats();
        }
        short xpEarned = packet.payload().readShort();
        short bonusXp = packet.payload().readShort();
        // The value is xpEarned plus one: 4 gives 5, and -1 gives 0, which still passes the check
        // below. 32767 wraps to -32768 in the short cast, so its label is skipped.
        short bonusLoot = (short) (xpEarned + 1);
        ObjectList bonuses = new ObjectList((byte) 0);
        // A negative bonus hides the experience label.
        if (bonusXp >= 0) {
          BattleScreen2.expLabel.label = Labels.xpHeader + "\n(" + bonusXp + " " + Labels.xpLabel + ")";
          BattleScreen2.expLabel.setValue(bonusXp);
          BattleScreen2.expLabel.update();
          bonuses.add(BattleScreen2.expLabel);
        }
        if (bonusLoot >= 0) {
          BattleScreen2.killLabel.label = Labels.bonusHeader;
          BattleScreen2.killLabel.setLabel(bonusLoot, Labels.bonusText);
          bonuses.add(BattleScreen2.killLabel);
        }
        // The bonus label is shown only when an item is held and its kind is not 58.
        if (GameScreen.heldItem != null && GameScreen.heldItem.itemKind != 58) {
          BattleScreen2.bonusLabel.update();
          bonuses.add(BattleScreen2.bonusLabel);
        }
        GameScreen.showMenu(BattleScreen2.panelTitle, bonuses, false, false);
        BattleScreen2.layoutDirty = true;
      } else {
        if (!World.player.loaded) {
          return;
        }

        World.player.setTargetIndex(-1);
      }
    } catch (Exception exception) {
      exception.printStackTrace();
    }
  }

  /**
   * For each entry it reads an id (entity kind 2), a count and that many strings, then replaces
   * the entity's text lines with the new array.
   */
  public static void handleEntityLabels(Packet packet) {
    try {
      short updateCount = packet.payload().readShort();
      for (int idx = 0; idx < updateCount; idx++) {
        int targetId = packet.payload().readInt();

        Entity owner = Entity.findEntity(targetId, (byte) 2);
        byte labelCount = packet.payload().readByte();
        String[] labels = new String[labelCount];
        for (int i = 0; i < labelCount; ++i) {
          labels[i] = packet.payload().readUTF();
        }
        // An unknown entity's labels are still read, so the next entry stays aligned.
        if (owner != null) {
          owner.textLines = labels;
        }
      }
    } catch (Exception exception) {
      exception.printStackTrace();
    }
  }

  /**
   * Type 3 shows the text with a single OK button and reads no button list. Other types read
   * captioned buttons bound to this panel. Type 0 shows the menu with the first flag true. Types 1
   * and 2 show it with that flag false, and type 1 also resets input and refreshes the player. Any
   * other type reads the buttons but shows nothing.
   */
  public final void handleTextWindow(Packet packet) {
    try {
      sequenceNumber = packet.payload().readShort();
      byte textType = packet.payload().readByte();
      String windowTitle = packet.payload().readUTF();

      if (textType == 3) {
        String text = packet.payload().readUTF();
        ObjectList butts = new ObjectList();
        butts.add(new MenuItem(Labels.okButtonText, 10));
        GameScreen.showSelectionDialog(windowTitle, text, butts);
        return;
      }
      if (textType == 3) {
        return;
      }
      ObjectList butts = new ObjectList();
      byte buttonCount = packet.payload().readByte();
      for (int i = 0; i < buttonCount; i++) {
        String caption = packet.payload().readUTF();
        byte action = packet.payload().readByte();
        butts.add(new MenuItem(caption, 0, action, this));
      }
      if (textType == 0) {
        GameScreen.showMenu(windowTitle, butts, true, true);
        return;
      }
      if (textType == 1) {
        GameScreen.showMenu(windowTitle, butts, false, true);
        GameScreen.resetAllInput();
        if (World.player != null) {
          World.player.refreshState();
        }
        return;
      }
      if (textType != 2) {
        return;
      }
      GameScreen.showMenu(windowTitle, butts, false, true);
    } catch (Exception exception) {
      exception.printStackTrace();
    }
  }

  /**
   * Reads jsize bytes, decodes them into an image and starts a ReaderThread over the same bytes.
   * Any exception is swallowed and null is returned. If the failure happens partway through
   * reading, the payload has already been partly consumed.
   */
  private static Image readPayload(Packet packet, short jsize) {
    Image img = null;
    try {
      byte[] jdata = new byte[jsize];
      for (short i = 0; i < jsize; i++) {
        jdata[i] = packet.payload().readByte();
      }
      img = Image.decode(jdata);
      ReaderThread rt = new ReaderThread(jdata);
      rt.begin();
    } catch (Exception e1) {
    }

    return img;
  }

  /**
   * Same as readPayload, but no reader thread is started.
   */
  private static Image readPayloadRaw(Packet packet, short jsize) {
    Image img = null;
    try {
      byte[] jdata = new byte[jsize];
      for (short i = 0; i < jsize; i++) {
        jdata[i] = packet.payload().readByte();
      }
      img = Image.decode(jdata);
    } catch (Exception e1) {
    }
    return img;
  }

  /**
   * Resets input and holds pet commands until 2000 ms after the last frame. Mode 0 installs a face
   * image and four more images on the player, mode 2 refreshes the player's path, and mode 1 makes
   * the pet act on the player.
   */
  public static void handleSyncTimer(Packet packet) {
    try {
      GameScreen.resetAllInput();
      Pet.nextCommandTime = GameScreen.lastFrameMillis + 2000L;
      byte win = packet.payload().readByte();
      switch (win) {
      case 0:
        try {
          Image face_img = readPayload(packet, packet.payload().readShort());
          ObjectList master = new ObjectList();
          for (int i = 0; i < 4; i++) {
            master.add(readPayloadRaw(packet, packet.payload().readShort()));
          }
          if (World.player != null) {
            World.player.setGenerator(face_img, master);
          }
        } catch (Exception exception) {
          exception.printStackTrace();
          return;
        }
        break;
      case 2:
        if (World.player != null) {
          World.player.refreshPath();
        }
        break;
      case 1:
        // Replaces the 2000 ms delay set above with 5000 ms for this mode.
        Pet.nextCommandTime = GameScreen.lastFrameMillis + 5000L;
        // The range is read even when there is no pet, so the payload is fully consumed.
        int range = packet.payload().readInt();
        if (World.player != null && World.player.pet != null) {
          // The shared reader worker is interrupted and marked stopped before the pet's motion is
          // halted and a command is queued.
          if (ReaderThread.worker.isAlive() || ReaderThread.running) {
            ReaderThread.worker.interrupt();
            ReaderThread.running = false;
          }
          Entity targetOwner = World.player;
          Pet ourPet = World.player.pet;
          BattleScreen2.foregroundActive = false;
          ourPet.motion.halt();
          if (targetOwner != null) {
            ObjectList actions = new ObjectList();
            byte targetType = targetOwner.entityType;
            int targetId = targetOwner.entityId;

            Attack action = new Attack(targetId, targetType);
            // Recalculating first means the split uses the current maximum. With maxRange 100 and
            // range 30, setRange receives 30 and 70.
            targetOwner.recalculate();
            action.setRange(range, targetOwner.maxRange - range);
            actions.add(action);

            Command command = new Command((short) 0);
            command.type = 48;
            ourPet.queueCommand(command, actions);
          }
        }
        break;
      }
    } catch (Exception e1) {
      e1.printStackTrace();
    }
  }

  /**
   * Reads kind, id, mode and level before the lookup, so the whole payload is consumed even when
   * no entity matches. A found entity is cast to Enemy, and a failed cast is caught below.
   */
  public static void handleEnemyMode(Packet packet) {
    try {
      byte c = packet.payload().readByte();
      int eid = packet.payload().readInt();
      byte mode = packet.payload().readByte();
      short level = packet.payload().readShort();
      Enemy enemy = (Enemy) Entity.findEntity(eid, c);
      if (enemy == null) {
        return;
      }
      enemy.setMode(mode, level);
    } catch (Exception exception) {
      exception.printStackTrace();
    }
  }
}
