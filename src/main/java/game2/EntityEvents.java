/*
 * Decodes server packets about entities, the local player's server entry (pages, messages, history
 * entries, title, counters), mob status, attack effects and member lists, and writes the results
 * into shared static state in Effects, GameCanvas and Config. Each handler reads fields from
 * Packet.stream() in a fixed order, so the reads must match the wire layout exactly; a read
 * skipped or reordered shifts every later field. Every handler catches exceptions and prints the
 * stack trace, so a malformed packet stops that handler partway and leaves earlier updates in
 * place. Many processEntityPacket actions need Effects.player.entry; when it is null they send
 * command 20 and return without reading further.
 */
package game2;

import game2.main.GameMidlet;

public final class EntityEvents extends Hud {
  /**
   * Dispatches on the leading action byte. Each branch reads only its own fields and returns,
   * except action 32, which reaches the end of the try. Any action byte not listed is ignored
   * without reading more of the packet.
   */
  public final void processEntityPacket(final Packet Packet) {
    try {
      final byte action = Packet.stream().readByte();

      if (action == 0) {
        short lastId = Packet.stream().readShort();
        String line1 = Packet.stream().readUTF();
        // Opens the item menu with kind 1. Action 1 closes the message box of that same kind 1.
        GameCanvas.showItemMenu(lastId, (byte) 1, line1);
        return;
      } else if (action == 1) {
        GameCanvas.messageBox.closeKind((byte) 1);
        return;
      } else if (action == 10) {
        int entityId = Packet.stream().readInt();
        // Type 0 lookups are used for player-like mobs here and in action 3.
        Mob creature = Effects.findObjectByIdAndType(entityId, 0);

        if (creature == null) {
          return;
        }

        // The entry is cleared before the checks, so it is dropped even when the creature is
        // inactive or another screen is showing. The result-screen row is removed only when both
        // conditions hold.
        creature.entry = null;

        if (!creature.active) {
          return;
        } else if (GameCanvas.currentScreen != GameCanvas.resultScreen) {
          return;
        } else {
          GameCanvas.resultScreen.remove(entityId);
          return;
        }
      } else if (action == 3) {
        short entityId = Packet.stream().readShort();
        int type = Packet.stream().readInt();
        String name = Packet.stream().readUTF();
        String judge = Packet.stream().readUTF();
        byte motion = Packet.stream().readByte();
        byte formation = Packet.stream().readByte();
        // The int read as type is the mob id used for the lookup, while the short entityId becomes
        // the entry's id. All fields have already been read, so nothing is left unread when no mob
        // is found.
        Mob player = Effects.findObjectByIdAndType(type, 0);

        if (player != null) {
          player.entry = new ServerEntry(entityId, name, judge, formation);
          player.entry.motion = motion;

          // Only the local player goes on to update Config.motionState and possibly request the
          // page list. Other players stop after their entry is set.
          if (player.displayName.compareTo(Effects.player.displayName) == 0) {
            Config.lastMode = motion;
            GameCanvas.initializeMenus();
          } else {
            return;
          }

          // An empty page list on the local entry triggers command 15 with empty arguments to
          // request the list.
          if (Effects.player.entry.pages.size() <= 0) {
            MessageSender.getInstance().sendCommand((byte) 15, "", 0, (byte) 0);
          }

          return;
        }

        return;
      } else if (action == 14) {
        if (Effects.player.entry == null) {
          MessageSender.getInstance().sendCommand((byte) 20, "", 0, (byte) 0);
          return;
        }

        int accountId = Packet.stream().readInt();
        byte motion = Packet.stream().readByte();
        // The account id from the packet both selects the page record and, below, the live mob of
        // type 0.
        PageRecord pageDto = ServerEntry.findById(accountId);

        if (pageDto != null) {
          // A motion of -1 removes the record. Any other value is stored as the record's state.
          if (motion == -1) {
            Effects.player.entry.pages.remove(pageDto);
          } else {
            pageDto.state = motion;
            pageDto.name.compareTo(Effects.player.displayName);
          }
        }

        Mob player = Mob.findMob(accountId, (byte) 0);

        // The mob's entry motion is updated only when that mob is loaded and has an entry.
        if (player != null && player.entry != null) {
          player.entry.motion = motion;
        }

        // Refresh and then reload run after any change, including when neither the record nor the
        // mob was found.
        Effects.player.entry.refresh();
        Effects.player.entry.reload();

        return;
      } else if (action == 15) {
        if (Effects.player.entry == null) {
          MessageSender.getInstance().sendCommand((byte) 20, "", 0, (byte) 0);
          return;
        } else {
          String text = Packet.stream().readUTF();
          short flags = Packet.stream().readShort();
          int journalId = Packet.stream().readInt();
          int level = Packet.stream().readInt();
          short prefixId = Packet.stream().readShort();
          short serverId = Packet.stream().readShort();
          int exp = Packet.stream().readInt();

          // The values are stored by position. flags goes to level, journalId to population, level
          // to capacity, prefixId to players, serverId to maxPlayers and exp to load.
          Effects.player.entry.title = text;
          Effects.player.entry.level = flags;
          Effects.player.entry.population = journalId;
          Effects.player.entry.capacity = level;
          Effects.player.entry.players = prefixId;
          Effects.player.entry.maxPlayers = serverId;
          Effects.player.entry.load = exp;

          // Re-wraps the new title for display. Action 21 does the same with just the title.
          GameCanvas.playerInfoScreen.wrapText(text);

          return;
        }
      } else if (action == 21) {
        if (Effects.player.entry == null) {
          MessageSender.getInstance().sendCommand((byte) 20, "", 0, (byte) 0);
          return;
        }

        String text = Packet.stream().readUTF();
        Effects.player.entry.title = text;
        GameCanvas.playerInfoScreen.wrapText(text);

        return;
      } else if (action == 16) {
        if (Effects.player.entry == null) {
          MessageSender.getInstance().sendCommand((byte) 20, "", 0, (byte) 0);
          return;
        }

        // The list is emptied before the new records are read, so the packet describes the full
        // current set.
        if (Effects.player.entry.pages != null) {
          Effects.player.entry.pages.clear();
        }

        // The count is a signed byte. A value above 127 reads as negative, and then the loop runs
        // zero times.
        byte count = Packet.stream().readByte();

        for (int i = 0; i < count; i++) {
          // Each record has its own try, so a failure prints and the loop goes on. The next
          // iteration reads from wherever the stream stopped.
          try {
            int slotIndex = Packet.stream().readInt();
            String name3 = Packet.stream().readUTF();
            PageRecord pageDto = ServerEntry.findById(slotIndex);
            boolean isNew = false;

            if (pageDto == null) {
              // isNew records that the record was created here, so only such records are appended
              // to the list below.
              pageDto = new PageRecord(slotIndex);
              isNew = true;
            }

            short level = Packet.stream().readShort();
            byte state = Packet.stream().readByte();
            int remaining = Packet.stream().readInt();
            // This int is read and dropped to keep later fields aligned. Action 23 drops one int
            // in the same way.
            Packet.stream().readInt();
            pageDto.setInfo(name3, level, state, remaining);

            short partyId = Packet.stream().readShort();
            short guildId = Packet.stream().readShort();
            short clanId = Packet.stream().readShort();
            short questId = Packet.stream().readShort();
            short tradeId = Packet.stream().readShort();
            short crewId = Packet.stream().readShort();
            // The six shorts are read as party, guild, clan, quest, trade, crew but passed as
            // party, trade, quest, crew, clan, guild.
            pageDto.setExtra(partyId, tradeId, questId, crewId, clanId, guildId);

            if (isNew) {
              Effects.player.entry.pages.add(pageDto);
            }

            // Refresh, reload and the badge count run once per record, not once after the loop.
            Effects.player.entry.refresh();
            Effects.player.entry.reload();

            if (GameCanvas.membersScreen != null) {
              GameCanvas.membersScreen.setBadgeCount(Effects.player.entry.pages.size());
            }

            // The record whose name matches the local player's display name also sets
            // Config.lastMode to its state.
            if (name3.compareTo(Effects.player.displayName) == 0) {
              Config.lastMode = state;
            }
          } catch (Exception e) {
            e.printStackTrace();
          }
        }

        // Set only after the whole list is processed.
        ActionLock.refreshDelay = 10;
        return;
      } else if (action == 23) {
        if (Effects.player.entry == null) {
          MessageSender.getInstance().sendCommand((byte) 20, "", 0, (byte) 0);
          return;
        } else {
          int slotIndex = Packet.stream().readInt();
          int exp = Packet.stream().readInt();
          Packet.stream().readInt();

          PageRecord pageDto = ServerEntry.findById(slotIndex);
          if (pageDto == null) {
            return;
          }

          // Only the remaining value changes. Name, level and state are passed back unchanged.
          pageDto.setInfo(pageDto.name, pageDto.level, pageDto.state, exp);

          Effects.player.entry.refresh();
          Effects.player.entry.reload();

          return;
        }
      } else if (action == 18 || action == 19) {
        if (Effects.player.entry == null) {
          MessageSender.getInstance().sendCommand((byte) 20, "", 0, (byte) 0);
          return;
        }

        if (action == 18) {
          // Action 18 replaces the list, while action 19 appends to it and marks the clan
          // messages tab as holding news.
          Effects.player.entry.messages.clear();
        }

        if (action == 19 && GameCanvas.popup != null) {
          GameCanvas.popup.selected = true;
        }

        // The count is a signed short. A negative count skips the loop.
        short count = Packet.stream().readShort();

        for (int i = 0; i < count; i++) {
          try {
            int serverId = Packet.stream().readInt();
            String author = Packet.stream().readUTF();
            String message = Packet.stream().readUTF();
            byte color = Packet.stream().readByte();
            // Timestamps are stored relative to GameCanvas.startMillis. For example, a wire time
            // 5000 ms after startMillis is stored as 5000.
            long timestamp = Packet.stream().readLong() - GameCanvas.startMillis;
            // Adds the lines to the message list wrapped to ListMenu.innerWidth. The popup is laid
            // out again after each message.
            Payload.addLines(serverId, author, message, color, timestamp, ListMenu.innerWidth);
            GameCanvas.popup.layoutItems();

            // The inner try ignores HUD failures, so the message stays stored even if the chat
            // pill fails.
            try {
              // Only messages from the last ten seconds are shown on the HUD.
              if ((GameCanvas.frameTimeMillis - timestamp) / 1000L < 10L) {
                // The pill reads "[" entry name "] " author, then ": " message, passed with the
                // values 1 and 3.
                final String pillA = new StringBuffer("[").append(Effects.player.entry.name).append("] ").append(author).toString();
                String pillB = new StringBuffer(": ").append(message).toString();
                Effects.hud.addChatMessage(pillA, pillB, 1, 3);
              }
            } catch (Exception e) {
            }
          } catch (Exception e) {
            e.printStackTrace();
          }
        }

        return;
      } else if (action == 24 || action == 25) {
        if (Effects.player.entry == null) {
          MessageSender.getInstance().sendCommand((byte) 20, "", 0, (byte) 0);
          return;
        }

        if (action == 24) {
          // Action 24 replaces the entries, while action 25 appends to them and marks the history
          // tab as holding news.
          Effects.player.entry.entries.clear();
        }

        if (action == 25 && GameCanvas.historyScreen != null) {
          GameCanvas.historyScreen.selected = true;
        }

        short count = Packet.stream().readShort();

        for (int i = 0; i < count; i++) {
          try {
            // Entries with an author keep icon 0.
            int iconId = 0;
            byte kind = Packet.stream().readByte();
            short serverId = Packet.stream().readShort();
            int pageId = Packet.stream().readInt();
            String author;

            // A pageId of -1 marks an entry with no author string on the wire. It gets icon 6 and
            // Ids.system instead.
            if (pageId == -1) {
              iconId = 6;
              author = Ids.system;
            } else {
              author = Packet.stream().readUTF();
            }

            String message = Packet.stream().readUTF();
            long timestamp = Packet.stream().readLong() - GameCanvas.startMillis;

            // Only page-kind entries carry a record id. The six extra shorts are read only when no
            // record with that id is found, so for a known record the next field follows directly.
            if (kind == Payload.KIND_PAGE) {
              int recordId = Packet.stream().readInt();
              PageRecord pageDto = ServerEntry.findById(recordId);

              if (pageDto == null) {
                pageDto = new PageRecord(recordId);

                short partyId = Packet.stream().readShort();
                short guildId = Packet.stream().readShort();
                short clanId = Packet.stream().readShort();
                short questId = Packet.stream().readShort();
                short tradeId = Packet.stream().readShort();
                short crewId = Packet.stream().readShort();
                pageDto.setExtra(partyId, tradeId, questId, crewId, clanId, guildId);
              }

              // Both kinds pass the same color value and ListMenu.innerWidth. Any other kind adds
              // nothing, but the history screen is still laid out again.
              Payload.addPopupEntries(serverId, Effects.player.entry.entries, kind, pageDto, pageId, author, message, timestamp, ListMenu.innerWidth, iconId, -12698050);
            } else if (kind == Payload.KIND_HEADER) {
              Payload.addSimpleLines(serverId, Effects.player.entry.entries, kind, pageId, author, message, timestamp, ListMenu.innerWidth, iconId, -12698050);
            }

            GameCanvas.historyScreen.layoutItems();
          } catch (Exception e) {
            e.printStackTrace();
          }
        }

        return;
      } else if (action == 27) {
        // Removes every history entry in group x and lays out the screen again. Unlike the other
        // entry actions, this one does not check for a null entry first.
        short x = Packet.stream().readShort();
        Payload.removeByGroup(Effects.player.entry.entries, x);
        GameCanvas.historyScreen.layoutItems();

        return;
      } else if (action == 32) {
        // Action 32 stores the two counters. Unknown actions are ignored.
        Config.honor = Packet.stream().readInt();
        Config.expPoints = Packet.stream().readInt();
      } else {
        return;
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Reads a named slot list and hands it to the player controller.
   *
   * @param Packet
   *          the message packet
   */
  public static void handleNamedList(final Packet Packet) {
    try {
      final String menuName = Packet.stream().readUTF();
      final ObjectList slots = MapEvents.readSlots(Packet, 0);
      GameCanvas.playerController.setPlayerMenu(Effects.player, menuName, slots);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Type 0 sets the local player's HP, type 1 makes a mob invulnerable with full HP and a timed
   * buff, and type 2 ends that state. Other types read nothing more.
   */
  public static void handleStatusUpdate(final Packet Packet) {
    try {
      final byte type = Packet.stream().readByte();

      if (type == 0) {
        short hp = Packet.stream().readShort();
        // Clamps only from above. For example, 120 with maxHp 100 stores 100, while a negative
        // value is stored as read.
        if (hp > Effects.player.maxHp) {
          hp = (short) Effects.player.maxHp;
        }
        Effects.player.hp = hp;
      } else if (type == 1) {
        int mobId = Packet.stream().readInt();
        short effectCode = Packet.stream().readShort();
        final Mob mob = Effects.findObjectByIdAndType(mobId, 0);

        if (mob == null) {
          return;
        }

        mob.hp = mob.maxHp;
        mob.invulnerable = true;
        mob.buffLevel = effectCode;
        // The buff lasts effectCode times 100 in frameTimeMillis units. For example, 50 gives 5000
        // after the current frame. A short times 100 fits in an int.
        mob.buffUntil = GameCanvas.frameTimeMillis + effectCode * 100;
      } else if (type == 2) {
        int mobId = Packet.stream().readInt();
        final Mob mob = Effects.findObjectByIdAndType(mobId, 0);

        if (mob == null) {
          return;
        }

        // HP and MP are zeroed along with the invulnerability flag. Max HP is left as is.
        mob.invulnerable = false;
        mob.hp = 0;
        mob.mp = 0;
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * The string read is stored as GameCanvas.chatInput.
   */
  public static void handleServerName(final Packet Packet) {
    try {
      GameCanvas.chatInput = Packet.stream().readUTF();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * A target id other than -1 first resets that creature's rank to 0. Then count pairs of id and
   * rank are applied, each marking a hit. An id listed in both places ends with the rank from the
   * list, because the list is read later. A count above 127 reads as negative and skips the loop.
   */
  public static void handleCounterUpdate(final Packet Packet) {
    try {
      int targetId = Packet.stream().readInt();

      if (targetId != -1) {
        // Type 1 lookups are cast to Creature. A different class throws, and the outer catch stops
        // the handler.
        final Creature target = (Creature) Mob.findMob(targetId, (byte) 1);
        if (target != null) {
          target.rank = 0;
          target.markHit();
        }
      }

      byte count = Packet.stream().readByte();

      for (int i = 0; i < count; i++) {
        int id = Packet.stream().readInt();
        byte rank = Packet.stream().readByte();
        final Creature mob = (Creature) Mob.findMob(id, (byte) 1);
        if (mob != null) {
          mob.rank = rank;
          mob.markHit();
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * State 0 starts an attack and equips the effect, state 1 starts the second phase and unequips
   * it, and state 2 applies the hit results to the effect found by frameIndex and chargeLevel.
   */
  public static void handleItemPacket(final Packet Packet) {
    try {
      final byte state = Packet.stream().readByte();
      final short frameIndex = Packet.stream().readShort();
      final byte chargeLevel = Packet.stream().readByte();
      final byte Type = Packet.stream().readByte();
      int mobId = -1;

      // A Type of -1 means no owner id is on the wire. The lookup then runs with id -1 and type
      // -1.
      if (Type != -1) {
        mobId = Packet.stream().readInt();
      }

      final Boss owner = (Boss) Mob.findMob(mobId, Type);

      if (state == 0) {
        final int targetId = Packet.stream().readInt();
        final int damage = Packet.stream().readInt();
        final short skillId = Packet.stream().readShort();
        // equip runs even when no owner is found, but startAttack needs one.
        Equipment.equip((short) chargeLevel, frameIndex, owner, targetId, damage, skillId);

        if (owner != null) {
          owner.startAttack(frameIndex, targetId, skillId);
        }
      } else if (state == 1) {
        if (owner != null) {
          owner.startSecondPhase();
        }

        Equipment.unequip((short) chargeLevel);
      } else if (state == 2) {
        if (owner != null) {
          owner.canMove = true;
        }

        byte resultCount = Packet.stream().readByte();
        final ObjectList partArray = new ObjectList((byte) 0);
        Mob firstTarget = null;

        // Each result is a part type, a part id, HP, bounty, and then a byte count followed by
        // that many byte values.
        for (int i = 0; i < resultCount; i++) {
          byte partType = Packet.stream().readByte();
          int partId = Packet.stream().readInt();
          final Hit results = new Hit(partId, partType);
          int hp = Packet.stream().readInt();
          int bounty = Packet.stream().readInt();
          final Mob target = Mob.findMob(partId, partType);

          if (target != null) {
            target.setTrail((byte) 0, bounty);

            // firstTarget is set only when the first result's mob is loaded. If it is not,
            // firstTarget stays null even if later results resolve.
            if (i == 0) {
              firstTarget = target;
            }
          }

          final byte partCount = Packet.stream().readByte();
          // A negative part count throws when the array is created, which stops the whole packet
          // in the outer catch.
          results.values = new int[partCount];

          for (int j = 0; j < partCount; j++) {
            results.values[j] = Packet.stream().readByte();
          }

          results.setDamage(hp, bounty);
          partArray.add(results);
        }

        // The results are read in full before this lookup, so a missing effect simply drops them.
        final BattleActor parts = Layers.findEffect(frameIndex, chargeLevel);

        if (parts == null) {
          return;
        }

        // An empty result list keeps the effect's earlier parts and target, but the effect is
        // still flagged below.
        if (partArray.size() > 0) {
          parts.partList = partArray;
          parts.currentTarget = firstTarget;
          parts.isFinished = false;
        }

        parts.isFlagged = true;

        // For mounted frame types the target is cleared after flagging.
        if (ActionHelper.isMountedType(frameIndex)) {
          parts.clearTarget();
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Runs the menu screen's onEnter again only when the count byte is exactly 1 and the menu screen
   * is current. Otherwise only the byte is read.
   */
  public static void handleStateReset(Packet packet) {
    try {
      byte count = packet.stream().readByte();

      if (count != 1) {
        return;
      } else if (GameCanvas.currentScreen != GameScreen2.menuScreen) {
        return;
      } else {
        GameScreen2 tempPibs = GameScreen2.menuScreen;
        GameScreen2.menuScreen.onEnter();
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Reads a full actor profile and two item lists, then queues an EntityEvent built from them
   * instead of applying it at once. two becomes the level, power the attack and defense the
   * defense.
   */
  public final void handleNewEntity(Packet packet) {
    try {
      Mob mob;
      new Mob();
      int id = packet.stream().readInt();
      String name = packet.stream().readUTF();
      int power = packet.stream().readInt();
      int defense = packet.stream().readInt();
      short two = packet.stream().readShort();
      short three = packet.stream().readShort();
      short four = packet.stream().readShort();
      short five = packet.stream().readShort();
      short six = packet.stream().readShort();
      short seven = packet.stream().readShort();
      short eight = packet.stream().readShort();
      short entityId = packet.stream().readShort();
      String text = "";

      // A negative entityId means no text string follows on the wire, and no entry is attached.
      if (entityId >= 0) {
        text = packet.stream().readUTF();
      }

      // The first list's count and items are read before the second list's count. Each item is
      // read by ItemEvents.readCharacter with its index.
      byte fivePoints = packet.stream().readByte();
      ObjectList five_points = new ObjectList();

      for (int i = 0; i < fivePoints; i++) {
        five_points.add(ItemEvents.readCharacter(packet, i, false, false));
      }

      ObjectList seven_points = new ObjectList();
      byte sevenPoints = packet.stream().readByte();

      for (int i = 0; i < sevenPoints; i++) {
        seven_points.add(ItemEvents.readCharacter(packet, i, false, false));
      }

      mob = new Actor(id, name, (byte) 0, (byte) 0, 0, 0);
      mob.level = two;
      mob.defense = defense;
      mob.attack = power;
      // The wire gives the stats in order three to eight, but setStats takes three, six, seven,
      // eight, five, four (setParts). The reorder is intended, and two is the level.
      mob.setParts(three, six, seven, eight, five, four);

      if (entityId >= 0) {
        // The single text string is used as both the entry's name and its second field, with
        // formation 6.
        mob.entry = new ServerEntry(entityId, text, text, (byte) 6);
      }

      GameCanvas.queueEvent(new EntityEvent(mob, five_points, seven_points));
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Reads a member list whose layout depends on listType and, for types 2, 4 and 5, on a listMode
   * byte, and opens the result screen with it. For types 2 and 5 with mode 1 it updates one
   * member. Mode 2 acts on the screen's menu.
   */
  public static void handleEntityList2(Packet packet) {
    try {
      byte listType = packet.stream().readByte();
      byte listMode = -1;

      // Type 4 carries its own member layout and ends here.
      if (listType == 4) {
        listMode = packet.stream().readByte();
        String guildName = packet.stream().readUTF();
        String guildAnnouncement = packet.stream().readUTF();
        String guildJoinQuestion = packet.stream().readUTF();
        byte rankTitleCount = packet.stream().readByte();
        short memberCount = packet.stream().readShort();
        ObjectList memberList = new ObjectList();
        Actor me = null;

        // For type 4, members are read only in mode 0. Any other mode opens the screen with an
        // empty list, and memberCount is read but not used.
        if (listMode == 0) {
          for (int i = 0; i < memberCount; i++) {
            new Mob();
            short entryId = packet.stream().readShort();
            byte kind = packet.stream().readByte();
            int value = packet.stream().readInt();
            String memberName = packet.stream().readUTF();
            String judge = "";
            byte formation = 0;

            if (entryId >= 0) {
              judge = packet.stream().readUTF();
              formation = packet.stream().readByte();
            }

            Mob member = new Actor(entryId, memberName, (byte) 0, (byte) 0, 0, 0);

            if (entryId >= 0) {
              member.entry = new ServerEntry(entryId, memberName, judge, formation);
            }

            member.kind = kind;
            member.value = value;
            // Every member's title is set to the third string read.
            member.title = guildJoinQuestion;
            memberList.add(member);

            // The local player's row is matched by entry account id, so members without an entry
            // never match.
            if (Effects.player.entry != null && member.entry != null && member.entry.accountId == Effects.player.entry.accountId) {
              me = (Actor) member;
            }
          }
        }

        GameCanvas.resultScreen.open(GameCanvas.world, listType, listMode, guildName, guildAnnouncement, rankTitleCount, memberList, me, false);
        return;
      }

      if (listType == 2 || listType == 5) {
        listMode = packet.stream().readByte();
      }

      boolean flag = false;

      // listMode stays -1 for every type other than 2, 4 and 5, so those types always read the
      // list. For example, type 2 with mode 0 reads it, while type 2 with mode 1 or 2 skips to the
      // updates below.
      if (listMode == -1 || listType == 2 && listMode == 0 || listType == 5 && listMode == 0) {
        flag = true;
      }

      if (flag) {
        String guildName = packet.stream().readUTF();
        String guildJoinQuestion = packet.stream().readUTF();
        String guildBackIntro = packet.stream().readUTF();
        byte guildSubIntro = packet.stream().readByte();
        short memberCount = packet.stream().readShort();
        byte mode = packet.stream().readByte();
        ObjectList memberList = new ObjectList();
        Actor me = null;
        // A nonzero mode byte selects the stats layout for each member. Zero selects the layout
        // with two extra strings and no stats.
        boolean is2dRenderingMode = mode != 0;

        if (memberCount > 0) {
          for (int i = 0; i < memberCount; i++) {
            new Mob();
            Mob mob;

            if (is2dRenderingMode) {
              int id = packet.stream().readInt();
              String memberName = packet.stream().readUTF();
              short level = packet.stream().readShort();
              short two = packet.stream().readShort();
              short three = packet.stream().readShort();
              short four = packet.stream().readShort();
              short five = packet.stream().readShort();
              short six = packet.stream().readShort();
              short seven = packet.stream().readShort();
              short entryId = packet.stream().readShort();
              String entry = "";
              byte formation = 0;

              if (entryId >= 0) {
                entry = packet.stream().readUTF();
                formation = packet.stream().readByte();
              }

              mob = new Actor(id, memberName, (byte) 0, (byte) 0, 0, 0);
              mob.level = level;
              // The shorts are passed as two, five, six, seven, four, three, leaving level as
              // read.
              mob.setParts(two, five, six, seven, four, three);

              if (entryId >= 0) {
                mob.entry = new ServerEntry(entryId, entry, entry, formation);
              }
            } else {
              int id = packet.stream().readInt();
              String memberName = packet.stream().readUTF();
              String guildName_ = packet.stream().readUTF();
              String guildIntro_ = packet.stream().readUTF();
              new StringBuffer(String.valueOf(guildName_)).append(" ").append(memberName).append(" ").append(guildIntro_);
              mob = new Actor(id, memberName, (byte) 0, (byte) 0, 0, 0);

              // The int id is narrowed to short for the entry, so ids beyond the short range wrap.
              if (id >= 0) {
                mob.entry = new ServerEntry((short) id, memberName, guildName_, (byte) 0);
                mob.entry.title = guildIntro_;
              }
            }

            int memberValue = 0;
            byte role = -1;
            byte group = 0;
            int offset = 0;

            // The trailing fields depend on the type. Type 6 reads an int offset and a short
            // value. Type 1 reads a short offset and a short value when GameMidlet.version is
            // above 20, for example 21, and only a short value otherwise. Type 3 reads role, an
            // int value, group and a short offset. Types 2 and 5 read one byte value. Any other
            // type reads nothing.
            if (listType == 6) {
              offset = packet.stream().readInt();
              memberValue = packet.stream().readShort();
            } else if (listType == 1) {
              if (GameMidlet.version > 20) {
                offset = packet.stream().readShort();
                memberValue = packet.stream().readShort();
              } else {
                memberValue = packet.stream().readShort();
              }
            } else if (listType != 2 && listType != 5) {
              if (listType == 3) {
                role = packet.stream().readByte();
                memberValue = packet.stream().readInt();
                group = packet.stream().readByte();
                offset = packet.stream().readShort();
              }
            } else {
              // The byte is sign-extended, so a wire value of 200 gives -56.
              memberValue = (short) packet.stream().readByte();
            }

            mob.value = memberValue;
            mob.kind = role;
            mob.title = guildBackIntro;
            mob.group = group;
            mob.amount = offset;
            memberList.add(mob);

            // The local player's row is matched by mob id.
            if (mob.mobId == Effects.player.mobId) {
              me = (Actor) mob;
            }
          }
        }

        GameCanvas.resultScreen.open(GameCanvas.world, listType, listMode, guildName, guildJoinQuestion, guildSubIntro, memberList, me, is2dRenderingMode);
      }

      // Only types 2 and 5 go on to the mode-specific updates.
      if (listType != 2 && listType != 5) {
        return;
      }

      if (listMode == 1) {
        // The id and formation are read only while the result screen is current. Otherwise the
        // handler returns without reading them.
        if (GameCanvas.currentScreen == GameCanvas.resultScreen) {
          int id = packet.stream().readInt();
          byte formation = packet.stream().readByte();
          Mob aMob = GameCanvas.resultScreen.findMember(id);

          if (aMob != null) {
            // The member's value becomes the formation byte.
            aMob.value = (short) formation;
          }
        }

        return;
      }

      if (listMode != 2 || GameCanvas.currentScreen != GameCanvas.resultScreen) {
        return;
      }

      GameCanvas.resultScreen.menu.add(GameCanvas.resultScreen.menu);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public static byte lastType;
}
