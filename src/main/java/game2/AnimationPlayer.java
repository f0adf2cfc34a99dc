/*
 * Plays one attack animation and applies its effects as frames advance. The constructor resolves
 * the first target and may move or claim targets. It then maps the skill's effect code to a row of
 * the static frame table, a frame at which the skill is cast, and an optional frame that sets the
 * battle screen's pending effect. nextFrame is called once per tick and steps frameIndex up from
 * -1, returning that row's value. Along the way it adds actor effects at frame 0, resets
 * ActionHelper at frame 1 when the cast comes later, and casts at the trigger frame. It returns -1
 * when the row runs out or after the timeout. cinitclone builds the shared table from the static
 * initializer and clears releases it.
 */
package game2;

/**
 * Drives attacks by playing the animation, applying damage frames, and triggering effects.
 */
public final class AnimationPlayer {

    /** Skill used for this attack. */
    private AttackSettings skill;
    /** Row of the frame table used for playback. */
    public short effectType;
    /** Current playback frame index. */
    private int frameIndex;
    /** Total frames available. */
    private int frameTotal;
    /** Frame that triggers the effect. */
    private int triggerFrame;
    /** Extra frame number. */
    private int extraFrame;
    /** Value set on the battle screen at the extra frame. */
    private int extraValue;
    /** Current target list. */
    private ObjectList targets;
    /** Current actor/source. */
    private Mob actor;
    /** Primary target. */
    private Mob firstTarget;
    /** If the attack animation is playing. */
    private boolean playing;
    /** Time the playback started. */
    private long startTime;
    /** Per-frame values for each effect, indexed as [effectType][frameIndex]. */
    public static short[][] frameTable;

    static {
        // Registration under class id 8 comes first, and the table is then built before any
        // constructor can index it.
        Static.regClass(8);
        cinitclone();
    }

    /**
     * Creates a player for the given skill and targets.
     * @param skill attack definition
     * @param actor source entity
     * @param targets selected targets
     */
    public AnimationPlayer(AttackSettings skill, Mob actor, ObjectList targets) {
        this.skill = skill;
        this.targets = targets;
        this.actor = actor;
        this.playing = true;
        // This start time drives the 30-second timeout checked in nextFrame.
        this.startTime = GameCanvas.frameTimeMillis;
        if (targets != null && targets.size() > 0) {
            Hit hit;
            Mob mob;
            // Only the first Hit is resolved. Returning when its mob is missing skips the code
            // mapping below, so effectType, frameIndex and frameTotal all stay 0, and the first
            // nextFrame call steps past the total and returns -1.
            if ((mob = Mob.findMob((hit = (Hit) this.targets.get(0)).targetId, hit.targetType)) == null) {
                return;
            }
            this.firstTarget = mob;
            // A self-targeted attack is not linked to itself.
            if (this.actor != this.firstTarget) {
                Mob.linkTarget(this.firstTarget, this.actor);
            }
        }
        // For passive codes, targets are moved or claimed before playback, using
        // ActionHelper.getKnockback as the vertical offset.
        if (ActionHelper.isPassiveType(skill.effectType)) {
            this.applyToTargets(ActionHelper.getKnockback(skill.effectType), this.targets);
        }
        // Codes without an extra frame keep frame 0 and value 0 here, so nextFrame writes 0 to the
        // battle screen's pendingEffect on the first frame.
        this.extraFrame = 0;
        this.extraValue = 0;
        short code = (short) skill.effectType;
        // Each group of codes selects a table row and a trigger frame. Most groups use their base
        // code as the row, but 18, 64 and 65 use row 19, while 19, 66 and 67 use row 18. Codes
        // 1001 to 1003 reuse the settings of the 16 and 11 groups. Unlisted codes keep effectType
        // 0 and triggerFrame 0, so they play row 0 and cast on the first frame.
        switch (code) {
        case 1:
        case 52:
        case 53:
           this.effectType = 1;
           this.triggerFrame = 1;
           break;
        case 0:
        case 83:
        case 84:
           this.effectType = 0;
           this.triggerFrame = 5;
           break;
        case 2:
        case 62:
        case 63:
           this.effectType = 2;
           this.triggerFrame = 5;
           break;
        case 3:
        case 73:
        case 74:
           this.effectType = 3;
           this.triggerFrame = 6;
           break;
        case 4:
        case 87:
        case 88:
        case 93:
           this.effectType = 4;
           this.triggerFrame = 5;
           break;
        case 5:
         this.effectType = 5;
         this.triggerFrame = 1;
           break;
        case 6:
         this.effectType = 6;
         this.triggerFrame = 7;
           break;
        case 7:
        case 54:
        case 55:
         this.effectType = 7;
         this.triggerFrame = 1;
           break;
        case 9:
        case 58:
        case 59:
         this.effectType = 9;
         this.triggerFrame = 1;
           break;
        case 10:
        case 60:
        case 61:
         this.effectType = 10;
         this.triggerFrame = 1;
           break;
        case 8:
         case 56:
        case 57:
         this.effectType = 8;
         this.triggerFrame = 1;
           break;
        case 11:
        case 85:
        case 86:
           this.effectType = 11;
           this.triggerFrame = 5;
           this.extraFrame = 5;
           this.extraValue = 105;
           break;
        case 13:
        case 91:
        case 92:
           this.effectType = 13;
           this.triggerFrame = 1;
           this.extraFrame = 15;
           this.extraValue = 110;
           break;
        case 12:
        case 89:
        case 90:
           this.effectType = 12;
           this.triggerFrame = 3;
           this.extraFrame = 2;
           this.extraValue = 110;
           break;
        case 14:
        case 75:
        case 76:
         this.effectType = 14;
         this.triggerFrame = 10;
           break;
        case 15:
        case 77:
        case 78:
         this.effectType = 15;
         this.triggerFrame = 4;
           break;
        case 17:
        case 81:
        case 82:
           this.effectType = 17;
           this.triggerFrame = 1;
           this.extraFrame = 21;
           this.extraValue = 105;
           break;
        case 18:
        case 64:
        case 65:
         this.effectType = 19;
         this.triggerFrame = 2;
           break;
        case 19:
        case 66:
        case 67:
         this.effectType = 18;
         this.triggerFrame = 7;
           break;
        case 20:
        case 68:
        case 69:
         this.effectType = 20;
         this.triggerFrame = 1;
           break;
        case 21:
        case 70:
        case 72:
           this.effectType = 21;
           this.triggerFrame = 1;
           this.extraFrame = 14;
           this.extraValue = 110;
           break;
        // Row 22 holds a single zero, so this code plays one frame and casts on it.
        case 98:
         this.effectType = 22;
         this.triggerFrame = 0;
           break;
        case 1002:
           this.effectType = 11;
           this.triggerFrame = 5;
           this.extraFrame = 5;
           this.extraValue = 105;
         break;
        case 1003:
           this.effectType = 11;
           this.triggerFrame = 5;
           this.extraFrame = 5;
           this.extraValue = 105;
         break;
         case 1001:
           this.effectType = 16;
           this.triggerFrame = 7;
         break;
        case 16:
        case 79:
        case 80:
         this.effectType = 16;
         this.triggerFrame = 7;
           break;
           default:
         break;
        }
        // Starts at -1 because nextFrame increments before it reads, so its first call returns
        // frame 0 of the row.
        this.frameIndex = -1;
        // Example: code 3 selects row 3, which holds ten values, so nextFrame returns values on
        // its first ten calls and -1 on the eleventh.
        this.frameTotal = frameTable[this.effectType].length;// actual total of elements
        if (actor != null) {
            // The random offset shifts how the actor is drawn during playback, and nextFrame sets
            // it back to 0 when the row runs out.
            actor.drawOffsetX = MathUtils.randomSigned(2, 4);
        }
    }

 /** Advances the animation and triggers effects on specific frames. Returns -1 when playback is over.*/
    public final int nextFrame() {
        // The timeout is checked only when the global frame counter is a multiple of 25, and it
        // compares whole seconds, so playback stops once 31 or more seconds have passed even if
        // frames remain.
        if (GameCanvas.frameCounter % 25 == 0 && (GameCanvas.frameTimeMillis - this.startTime) / 1000L > 30L) {
            return -1;
        }
        // When playing is false the index does not advance and the same value is returned again;
        // restart only sets the flag back on.
        if (this.playing) {
            this.frameIndex++;

            if (this.frameIndex >= this.frameTotal) {
                if (this.actor != null) {
                    this.actor.drawOffsetX = 0;// reset
                }
                return -1;//  play is over
            }

            // This check comes before the trigger check, so when both fall on the same frame, as
            // with code 11 at frame 5, pendingEffect is set before the skill is cast.
            if (this.frameIndex == this.extraFrame) {
                GameCanvas.battleScreen.pendingEffect = this.extraValue;
            }
            // Only animations whose cast comes after frame 1 reset ActionHelper, and they do it on
            // frame 1, ahead of the cast.
            if (this.triggerFrame > 1 && this.frameIndex == 1) {
                Mob currentActor = this.actor;
                short code = (short) skill.effectType;
                ActionHelper.reset();
            }
            // Worked example for code 3: frame 0 adds target effect 9 on the actor, frame 1 resets
            // ActionHelper and frame 6 casts the skill. The calls return 3,3,3,3,3,3,5,5,6,6 in
            // turn.
            if (this.frameIndex == this.triggerFrame) {
                Effects.castSkill(this.skill, this.actor, this.targets);
                // The cooldown is set only when the caster is Effects.player and that player is
                // not dead, keyed by the skill's targetX and targetY.
                if (Effects.player != null && !Effects.player.dead && this.actor == Effects.player) {
                    Config.setSkillCooldown(this.skill.targetX, this.skill.targetY);
                }
            } else if (this.frameIndex == 0) {
                short code = (short) this.skill.effectType;
                // These groups differ from the constructor's. Codes 5 and 19 share the 2 group's
                // effect, 6 shares the 3 group's and 11 the 0 group's. Codes 1, 12 and 18, their
                // variants, 98 and 1001 to 1003 add nothing. Every listed case reads actor.facing,
                // so these codes need a non-null actor.
                switch (code) {
                case 0:
                case 11:
                case 83:
                case 84:
                case 85:
                case 86:
                   Effects.addTargetEffect(6, this.actor, 1, this.actor.facing);
                   break;
                case 2:
                case 5:
                case 19:
                case 62:
                case 63:
                case 66:
                case 67:
                   Effects.addTargetEffect(7, this.actor, 1, this.actor.facing);
                   break;
                case 3:
                case 6:
                case 73:
                case 74:
                   Effects.addTargetEffect(9, this.actor, 0, this.actor.facing);
                   break;
                case 4:
                case 87:
                case 88:
                case 93:
                   Effects.addTargetEffect(8, this.actor, 1, this.actor.facing);
                   break;
                case 7:
                case 54:
                case 55:
                   Effects.addTargetEffect(11, this.actor, 0, this.actor.facing);
                   break;
                case 9:
                case 58:
                case 59:
                   Effects.addTargetEffect(24, this.actor, 0, this.actor.facing);
                   break;
                case 8:
                case 56:
                case 57:
                   Effects.addTargetEffect(12, this.actor, 0, this.actor.facing);
                   break;
                case 10:
                case 60:
                case 61:
                   Effects.addTargetEffect(25, this.actor, 0, this.actor.facing);
                   break;
                case 13:
                case 91:
                case 92:
                   Effects.addTargetEffect(36, this.actor, 1, this.actor.facing);
                   break;
                case 14:
                case 75:
                case 76:
                   Effects.addTargetEffect(10, this.actor, 0, this.actor.facing);
                   break;
                case 15:
                case 77:
                case 78:
                   Effects.addTargetEffect(50, this.actor, 0, this.actor.facing);
                   break;
                case 16:
                case 79:
                case 80:
                   Effects.addTargetEffect(50, this.actor, 0, this.actor.facing);
                   break;
                case 17:
                case 81:
                case 82:
                   Effects.addTargetEffect(49, this.actor, 0, this.actor.facing);
                   Effects.addTargetEffect(43, this.actor, 0, this.actor.facing);
                   break;
                case 20:
                case 68:
                case 69:
                   Effects.addTargetEffect(60, this.actor, 0, this.actor.facing);
                   break;
                case 21:
                case 70:
                case 72:
                   Effects.addTargetEffect(62, this.actor, 0, this.actor.facing);
                   Effects.addTargetEffect(63, this.actor, 1, this.actor.facing);
                   break;
                default:
                   break;
                }
            }
            return AnimationPlayer.frameTable[this.effectType][this.frameIndex];
        }
        return AnimationPlayer.frameTable[this.effectType][this.frameIndex];
    }

    public final void restart() {
     this.playing = true;
    }

    /**
     * Apply position holds or ownership to targets before playing the action animation.
     * @param offset vertical offset from the actor*/
    private void applyToTargets(int offset, ObjectList targets) {
        if (targets == null || targets.size() < 0) {
            return;
        }
        Creature target;
        // The loop is bounded by the parameter's size but reads from this.targets; the constructor
        // passes this.targets, so both are the same list.
        for (int i = 0; i < targets.size(); i++) {
            Hit hit;
            // Only Hit entries with targetType 1 whose mob resolves are affected, and each one is
            // treated as a Creature.
            if ((hit = (Hit) this.targets.get(i)).targetType != 1 || (target = (Creature) Mob.findMob(hit.targetId, hit.targetType)) == null) {
                continue;
            }
            // For targets whose moveType passes Flags.isSet, state 4 is left alone, as are targets
            // already between actor.posY + offset and actor.posY. The rest get a goal at
            // actor.posY + offset in their own column, become owned by the actor and stop moving.
            // Example: with the actor at posY 100 and offset -20, a target at 90 is skipped and
            // one at 60 gets goalY 80. this.actor must be non-null.
            if (Flags.isSet(target.moveType)) {
                if (target.state == 4) {
                    continue;
                }
                if (target.posY <= this.actor.posY && target.posY >= this.actor.posY + offset) {
                    continue;
                }
                target.isDead = true;
                ((Mob) target).goalX = target.posX;
                target.goalY = this.actor.posY + offset;
                target.owner = this.actor;
                target.moving = false;
            } else {
                // Other targets only change owner, again skipping state 4.
                if (target.state == 4) {
                    continue;
                }
                target.owner = this.actor;
            }
        }
    }
    public static void cinitclone() {
        // Rows are indexed by effectType from 0 to 22, and each row's length sets how many frames
        // that animation plays; row 22 has a single entry.
        AnimationPlayer.frameTable = new short[][] {
            {3, 3, 4, 4, 6, 6, 6, 6, 6, 6},
            {5, 5, 5, 5, 6, 6, 6, 6, 6, 6},
            {3, 3, 4, 4, 6, 6, 6, 6, 6, 6},
            {3, 3, 3, 3, 3, 3, 5, 5, 6, 6}, {3, 3, 4, 4, 5, 5, 6, 6, 6, 6},
            {3, 3, 4, 4, 6, 6, 3, 4, 6, 6, 5, 5},
            {4, 4, 4, 4, 4, 4, 4, 4, 5, 5, 5, 6, 6, 6, 6, 6, 5, 5},
            {5, 5, 5, 5, 6, 6, 6, 6, 6, 6},
            {5, 5, 5, 5, 6, 6, 6, 6, 6, 6},
            {5, 5, 5, 5, 6, 6, 6, 6, 6, 6},
            {5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 6, 6, 6},
            {3, 3, 4, 4, 6, 6, 6, 6, 6, 6},
            {3, 3, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4}, {4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 5, 5, 5, 5, 6, 6, 6, 6},
            {3, 3, 3, 3, 3, 3, 3, 3, 3, 5, 5, 6, 6}, {3, 3, 3, 5, 5, 5, 5, 5, 5, 6, 6, 6, 6}, {4, 4, 4, 4, 4, 4, 4, 4, 4, 4},
            {4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 6, 6, 6, 6, 6, 6},
            {3, 3, 4, 4, 5, 5, 6, 6, 4, 4, 5, 5, 6, 6, 4, 4, 5, 5, 6, 6}, {3, 3, 3, 3, 4, 4, 6, 6, 6, 6}, {4, 4, 4, 4, 4, 4, 4, 4, 4, 4},
            {3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 4, 4, 6, 6, 6, 6, 6, 6}, new short[1]
        };
    }

    /**
     * After this call, constructing an AnimationPlayer fails on the null table until cinitclone
     * runs again.
     */
    public static void clears() {
        AnimationPlayer.frameTable = null;
    }
}
