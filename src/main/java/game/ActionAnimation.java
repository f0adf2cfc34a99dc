/*
 * Plays the frame sequence for one character action. The constructor maps the action code to a row
 * of frameTable, to the frame where the hit lands and, for some codes, to a sound frame and id. It
 * also links the actor to the first target and marks creatures among the hits. After that,
 * nextFrame is called once per step: it advances an index and returns that row's value, firing
 * particles, effects, the sound and GameScreen2.spawnEvents on their frames. It returns -1 at the
 * end of the row or after the time cutoff. frameTable is static and shared; cinitclone fills it
 * and clears drops it.
 */
package game;

/**
 * A simple class for playing a sequence of animations when a character uses an action.
 * The sequence is created solely based on the action code, and the number of the frame in the sequence where the action should actually be performed is also chosen.
 */
public final class ActionAnimation {
    private Action action;
    /**
     * Row index into frameTable chosen from the action code; for example codes 3, 73 and 74 all
     * select row 3.
     */
    public short sequence;
    /**
     * Starts at -1 so that the first nextFrame call increments it to 0 and shows the row's first
     * entry.
     */
    private int frameIndex;
    private int frameCount;
    /**
     * Frame index at which spawnEvents fires; it stays 0 for action codes the constructor's switch
     * does not list.
     */
    private int hitFrame;
    /**
     * Frame index at which effectId is written to the sound bank; it stays 0 with id 0 when the
     * action has no sound, so frame 0 then writes 0.
     */
    private int effectFrame;
    private int effectId;
    private ItemList targets;
    private Character actor;
    private Character target;
    private boolean running;
    /**
     * Copied from GameScreen.lastFrameTime at construction and compared against it in nextFrame
     * for the timeout.
     */
    private long startTime;
    public static short[][] frameTable;

    static {
        Static.regClass(8);
        // Builds frameTable when the class loads, because the constructor reads a row length from
        // it.
        cinitclone();
    }

    public ActionAnimation(Action action, Character actor, ItemList targets) {
        this.action = action;
        this.targets = targets;
        this.actor = actor;
        this.running = true;
        this.startTime = GameScreen.lastFrameTime;
        if (targets != null && targets.size() > 0) {
            Hit hit;
            Character found;
            // Looks up the first Hit's id and type. If no character is found the constructor stops
            // here, leaving frameCount at 0 and frameIndex at 0. The first nextFrame then raises
            // frameIndex to 1, which is at least 0, and returns -1.
            if ((found = Character.findCharacter((hit = (Hit) this.targets.get(0)).id, hit.type)) == null) {
                return;
            }

            this.target = found;
            // Self-targeted actions skip the link.
            if (this.actor != this.target) {
                Character.linkTo(this.target, this.actor);
            }
        }

        if (ActionHelper.hasAnimation(action.code)) {
            // Marks targets only for codes that ActionHelper reports as animated, using that
            // code's range.
            this.markTargets(ActionHelper.getRange(action.code), this.targets);
        }

        this.effectFrame = 0;
        this.effectId = 0;
        // Most codes come in groups that share a row and timing, for example 12, 89 and 90 all use
        // row 12 with the hit on frame 3 and sound 110 on frame 2. Codes not listed keep row 0 and
        // hitFrame 0, so their hit fires on the very first frame.
        switch (action.code) {
            case 0:
            case 83:
            case 84:
                this.sequence = 0;
                this.hitFrame = 5;
                break;
            case 1:
            case 52:
            case 53:
                this.sequence = 1;
                this.hitFrame = 1;
                break;
            case 2:
            case 62:
            case 63:
                this.sequence = 2;
                this.hitFrame = 5;
                break;
            case 3:
            case 73:
            case 74:
                this.sequence = 3;
                this.hitFrame = 6;
                break;
            case 4:
            case 87:
            case 88:
            case 93:
                this.sequence = 4;
                this.hitFrame = 5;
                break;
            case 5:
                this.sequence = 5;
                this.hitFrame = 1;
                break;
            case 6:
                this.sequence = 6;
                this.hitFrame = 7;
                break;
            case 7:
            case 54:
            case 55:
                this.sequence = 7;
                this.hitFrame = 1;
                break;
            case 8:
            case 56:
            case 57:
                this.sequence = 8;
                this.hitFrame = 1;
                break;
            case 9:
            case 58:
            case 59:
                this.sequence = 9;
                this.hitFrame = 1;
                break;
            case 10:
            case 60:
            case 61:
                this.sequence = 10;
                this.hitFrame = 1;
                break;
            case 11:
            case 85:
            case 86:
                this.sequence = 11;
                this.hitFrame = 5;
                this.effectFrame = 5;
                this.effectId = 105;
                break;
            case 12:
            case 89:
            case 90:
                this.sequence = 12;
                this.hitFrame = 3;
                this.effectFrame = 2;
                this.effectId = 110;
                break;
            case 13:
            case 91:
            case 92:
                this.sequence = 13;
                this.hitFrame = 1;
                this.effectFrame = 15;
                this.effectId = 110;
                break;
            case 14:
            case 75:
            case 76:
                this.sequence = 14;
                this.hitFrame = 10;
                break;
            case 15:
            case 77:
            case 78:
                this.sequence = 15;
                this.hitFrame = 4;
                break;
            case 16:
            case 79:
            case 80:
                this.sequence = 16;
                this.hitFrame = 7;
                break;
            case 17:
            case 81:
            case 82:
                this.sequence = 17;
                this.hitFrame = 1;
                this.effectFrame = 21;
                this.effectId = 105;
                break;
            case 18:
            case 64:
            case 65:
                // Codes 18, 64 and 65 use row 19, while codes 19, 66 and 67 use row 18; the row
                // number does not always equal the code.
                this.sequence = 19;
                this.hitFrame = 2;
                break;
            case 19:
            case 66:
            case 67:
                this.sequence = 18;
                this.hitFrame = 7;
                break;
            case 20:
            case 68:
            case 69:
                this.sequence = 20;
                this.hitFrame = 1;
                break;
            case 21:
            case 70:
            case 72:
                this.sequence = 21;
                this.hitFrame = 1;
                this.effectFrame = 14;
                this.effectId = 110;
                break;
            case 98:
                this.sequence = 22;
                this.hitFrame = 1;
                break;
            // Codes 1001 to 1003 reuse rows 16 and 11 with the same timing as codes 16 and 11.
            case 1001:
                this.sequence = 16;
                this.hitFrame = 7;
                break;
            case 1002:
                this.sequence = 11;
                this.hitFrame = 5;
                this.effectFrame = 5;
                this.effectId = 105;
                break;
            case 1003:
                this.sequence = 11;
                this.hitFrame = 5;
                this.effectFrame = 5;
                this.effectId = 105;
        }

        this.frameIndex = -1;
        // The row length sets how many frames play; for example code 3 picks row 3, which has 10
        // entries, so calls 1 to 10 return frames and call 11 returns -1.
        this.frameCount = frameTable[this.sequence].length;
        if (actor != null) {
            // The variant set here is reset to 0 in nextFrame when the row runs out.
            actor.animVariant = MathUtil.randomRange(2, 4);
        }
    }

    public final int nextFrame() {
        // The timeout is checked only on steps where frameCounter is a multiple of 25. It ends the
        // animation once (lastFrameTime - startTime) / 1000 exceeds 30, for example 31000 elapsed
        // gives 31.
        if (GameScreen.frameCounter % 25 == 0 && (GameScreen.lastFrameTime - this.startTime) / 1000L > 30L) {
            return -1;
        } else {
            if (this.running) {
                this.frameIndex++;
                // Past the last entry the actor's animVariant goes back to 0 and -1 marks the end.
                if (this.frameIndex >= this.frameCount) {
                    if (this.actor != null) {
                        this.actor.animVariant = 0;
                    }

                    return -1;
                }

                if (this.frameIndex == this.effectFrame) {
                    GameScreen.soundBank.pendingSound = this.effectId;
                }

                // Only actions whose hit lands after frame 1 start the ActionHelper effect, and
                // they start it on frame 1.
                if (this.hitFrame > 1 && this.frameIndex == 1) {
                    Character actor = this.actor;
                    short code = this.action.code;
                    ActionHelper.startEffect();
                }

                // With row 3 and hitFrame 6, the seventh call triggers spawnEvents. When hitFrame
                // is 0, this branch takes frame 0, so the particle switch below is skipped.
                if (this.frameIndex == this.hitFrame) {
                    GameScreen2.spawnEvents(this.action, this.actor, this.targets);
                    // Timed damage from the action's value and amount applies only when the living
                    // hero is the one acting.
                    if (GameScreen2.hero != null && !GameScreen2.hero.dead && this.actor == GameScreen2.hero) {
                        Player.setTimedDamage(this.action.value, this.action.amount);
                    }
                } else if (this.frameIndex == 0) {
                    short code;
                    // The first frame emits particles at the actor, scaled by its power. Codes not
                    // listed, such as 1, 12 or 98, emit none, and the 17 and 21 groups emit two
                    // each.
                    switch (code = this.action.code) {
                        case 0:
                        case 11:
                        case 83:
                        case 84:
                        case 85:
                        case 86:
                            GameScreen2.addParticleAt(6, this.actor, 1, this.actor.power);
                            break;
                        case 2:
                        case 5:
                        case 19:
                        case 62:
                        case 63:
                        case 66:
                        case 67:
                            GameScreen2.addParticleAt(7, this.actor, 1, this.actor.power);
                            break;
                        case 3:
                        case 6:
                        case 73:
                        case 74:
                            GameScreen2.addParticleAt(9, this.actor, 0, this.actor.power);
                            break;
                        case 4:
                        case 87:
                        case 88:
                        case 93:
                            GameScreen2.addParticleAt(8, this.actor, 1, this.actor.power);
                            break;
                        case 7:
                        case 54:
                        case 55:
                            GameScreen2.addParticleAt(11, this.actor, 0, this.actor.power);
                            break;
                        case 8:
                        case 56:
                        case 57:
                            GameScreen2.addParticleAt(12, this.actor, 0, this.actor.power);
                            break;
                        case 9:
                        case 58:
                        case 59:
                            GameScreen2.addParticleAt(24, this.actor, 0, this.actor.power);
                            break;
                        case 10:
                        case 60:
                        case 61:
                            GameScreen2.addParticleAt(25, this.actor, 0, this.actor.power);
                            break;
                        case 13:
                        case 91:
                        case 92:
                            GameScreen2.addParticleAt(36, this.actor, 1, this.actor.power);
                            break;
                        case 14:
                        case 75:
                        case 76:
                            GameScreen2.addParticleAt(10, this.actor, 0, this.actor.power);
                            break;
                        case 15:
                        case 77:
                        case 78:
                            GameScreen2.addParticleAt(50, this.actor, 0, this.actor.power);
                            break;
                        case 16:
                        case 79:
                        case 80:
                            GameScreen2.addParticleAt(50, this.actor, 0, this.actor.power);
                            break;
                        case 17:
                        case 81:
                        case 82:
                            GameScreen2.addParticleAt(49, this.actor, 0, this.actor.power);
                            GameScreen2.addParticleAt(43, this.actor, 0, this.actor.power);
                            break;
                        case 20:
                        case 68:
                        case 69:
                            GameScreen2.addParticleAt(60, this.actor, 0, this.actor.power);
                            break;
                        case 21:
                        case 70:
                        case 72:
                            GameScreen2.addParticleAt(62, this.actor, 0, this.actor.power);
                            GameScreen2.addParticleAt(63, this.actor, 1, this.actor.power);
                    }
                }

                return frameTable[this.sequence][this.frameIndex];
            } else {
                // While running is false, the current frame is returned again without advancing.
                return frameTable[this.sequence][this.frameIndex];
            }
        }
    }

    public final void resume() {
        this.running = true;
    }

    /**
     * Each Hit of type 1 that resolves to a character is treated as a Creature. Hits of other
     * types are ignored.
     */
    private void markTargets(int range, ItemList targets) {
        if (targets != null && targets.size() >= 0) {
            for (int i = 0; i < targets.size(); i++) {
                Hit hit;
                Creature creature;
                // Reads this.targets instead of the parameter; the constructor passes the same
                // list, so both match.
                if ((hit = (Hit) this.targets.get(i)).type == 1
                        && (creature = (Creature) Character.findCharacter(hit.id, hit.type)) != null) {
                    // With the flag set, a creature whose state is not 4 and whose posY passes the
                    // range test gets dead2, its posX copied into effect, a trigger of actor.posY
                    // + range, the actor as owner and pending cleared. Without the flag, only the
                    // owner is set. Creatures in state 4 are untouched either way.
                    if (Flags.isSet(creature.flagBits)) {
                        if (creature.state != 4
                                && (creature.posY > this.actor.posY || creature.posY < this.actor.posY + range)) {
                            creature.dead2 = true;
                            ((Character) creature).effect = creature.posX;
                            creature.trigger = this.actor.posY + range;
                            creature.owner = this.actor;
                            creature.pending = false;
                        }
                    } else if (creature.state != 4) {
                        creature.owner = this.actor;
                    }
                }
            }
        }
    }

    public static void cinitclone() {
        // Each inner array is one sequence row, and its length is that row's frame count; for
        // example row 17 has 32 entries. The last row is a single-entry array.
        frameTable = new short[][]{{3, 3, 4, 4, 6, 6, 6, 6, 6, 6}, {5, 5, 5, 5, 6, 6, 6, 6, 6, 6},
                {3, 3, 4, 4, 6, 6, 6, 6, 6, 6}, {3, 3, 3, 3, 3, 3, 5, 5, 6, 6}, {3, 3, 4, 4, 5, 5, 6, 6, 6, 6},
                {3, 3, 4, 4, 6, 6, 3, 4, 6, 6, 5, 5}, {4, 4, 4, 4, 4, 4, 4, 4, 5, 5, 5, 6, 6, 6, 6, 6, 5, 5},
                {5, 5, 5, 5, 6, 6, 6, 6, 6, 6}, {5, 5, 5, 5, 6, 6, 6, 6, 6, 6}, {5, 5, 5, 5, 6, 6, 6, 6, 6, 6},
                {5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 6, 6, 6}, {3, 3, 4, 4, 6, 6, 6, 6, 6, 6},
                {3, 3, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4}, {4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 5, 5, 5, 5, 6, 6, 6, 6},
                {3, 3, 3, 3, 3, 3, 3, 3, 3, 5, 5, 6, 6}, {3, 3, 3, 5, 5, 5, 5, 5, 5, 6, 6, 6, 6},
                {4, 4, 4, 4, 4, 4, 4, 4, 4, 4},
                {4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 6, 6, 6, 6, 6, 6},
                {3, 3, 4, 4, 5, 5, 6, 6, 4, 4, 5, 5, 6, 6, 4, 4, 5, 5, 6, 6}, {3, 3, 3, 3, 4, 4, 6, 6, 6, 6},
                {4, 4, 4, 4, 4, 4, 4, 4, 4, 4}, {3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 4, 4, 6, 6, 6, 6, 6, 6}, new short[1]};
    }

    public static void clears() {
        // After this, cinitclone must run again before any new ActionAnimation is built, since the
        // constructor reads frameTable.
        frameTable = null;
    }
}
