/*
 * Serves as the abstract base for every actor on the map or in battle: it interprets two shared
 * short/int arrays, stats (type, flags, state, animation, position, facing) and vitals (HP, MP,
 * limits, step size, score and more), and turns them into movement, animation, status changes and
 * on-screen drawing. setAttributes must run first, because almost every method reads stats, and
 * most also read vitals. A frame typically advances through subclass update and dispatchState,
 * which routes stats[3] to the on* hooks, then moveWithCollision or moveTowardTarget for motion,
 * applyAnimRange or updateAnimation for frames, tickEffects and tickTimedMods for timed changes,
 * and finally drawActor. Status effects and timed modifiers change vitals when they start and undo
 * the same amount when they end, so they must be removed through removeEffect, removeTimedMod or
 * the clear methods rather than by editing vitals directly. The static activeCount and GameEngine
 * tables are state shared by all actors.
 */
package app.ui;

import platform.ui.Graphics;
import java.util.Vector;
import ui.FontSet;

public abstract class Actor
{
    /**
     * Snapshot of the position that setAttributes takes from stats[8] and stats[9] when the array
     * is installed.
     */
    protected short baseX;
    protected short baseY;

    public static final short[] hitBoxOffsets = new short[] { -10, -10, 4, 4 };
    public static final byte[] statusIds = new byte[] { 2, 3, 4, 7, 8, 9, 15 };
    /**
     * Number of actors currently running a scripted move: startMove adds one and moveTowardTarget
     * subtracts one when it finishes an actor that still has flag 64.
     */
    public static byte activeCount;
    public byte[] frameCodes;
    public static final short[] stepOffsets = new short[] { 0, 0x0020, 0x0040, 0x0060, 0x0080, 0x00A0, 0x00C0, 0x00E0 };
    public boolean active = false;
    public boolean hasIcon;
    /**
     * Up to five animated sprites drawn on the actor each frame; drawEffects frees a slot once its
     * sprite reports it has finished.
     */
    public AnimatedSprite[] effectSlots = new AnimatedSprite[5];
    /**
     * Per-actor values indexed by fixed slots: [1]/[2] HP and its maximum, [3]/[4] MP and its
     * maximum, [12] high flag bits, [13] step size, [14]/[15] score halves, [20] gauge out of 300,
     * [21] name text id, [23] sheet index used for Character bars.
     */
    public int[] vitals;
    /**
     * Animation cursor advanced by the sprite sheet: [0] is the frame index and [1] the time
     * within that frame; both zero means the action is at its start.
     */
    public short[] animRange = new short[2];
    /**
     * Attribute array installed by setAttributes and kept by reference: [0] type index into
     * GameEngine tables, [1] actor id, [2] low flag bits, [3] state, [5] event id, [6] sheet
     * index, [7] action index, [8]/[9] position, [10]-[13] hit rectangle, [15] facing.
     */
    public short[] stats;
    public byte[][] hitFrames;
    /**
     * Single buffer that getHitRect refills and returns, so every caller sees the same array and a
     * later call overwrites earlier results.
     */
    public short[] hitRect = new short[4];
    /**
     * Each element is a String[] of {text, rise offset as decimal}; drawActor updates the offset
     * in place and drops the entry once it reaches 30.
     */
    Vector floatingTexts = new Vector();
    public byte[][] attackFrames;
    /**
     * Icon id drawn above the actor; -1 means no overlay.
     */
    public int overlayId = -1;
    public boolean aggressive;
    public boolean paused;
    /**
     * Collision rectangle as x1, y1, x2, y2, shifted by slideAroundBlock and tested against other
     * actors' boxes.
     */
    public short[] collisionBox = new short[4];
    public byte alertLevel;
    public byte alertTimer;
    public byte subState;
    // Per-tick result that dispatchState returns; 1 means the actor touched the hero.
    public byte tickResult;
    public short blockCount = 0;
    /**
     * Decimal strings that index GameEngine.actionCodes; drawAlerts reads them and drops those
     * whose code has become 100.
     */
    public Vector alertKeys = new Vector();
    public short lastHit;
    /**
     * Counts steps that moveWithCollision reported as blocked during a scripted move; four blocked
     * steps end the move.
     */
    public int moveCounter;
    /**
     * setState writes the requested state here and the previous state into prevState and
     * lastState; resetStates sets only queuedState and prevState to -1.
     */
    public int queuedState;
    public int prevState;
    public short lastState;
    /**
     * Reset to 0 on every setState so subclasses can time how long the actor has been in the
     * current state.
     */
    public short frameTimer;
    /**
     * Candidate position computed by moveWithCollision before collision checks; moveTowardTarget
     * reads it to detect that a step passed the target.
     */
    public short moveX;
    public short moveY;
    /**
     * Destination and facing applied on arrival, set by startMove and consumed by
     * moveTowardTarget.
     */
    public short targetX;
    public short targetY;
    public short exitDirection;
    /**
     * Read right after GameEngine.triggerEvent; tryStartEvent reports success only when the event
     * sets it.
     */
    public boolean completed;
    /**
     * Allocated on the first applyEffect call with GameData.buffCount rows; null means no effect
     * was ever applied.
     */
    private short[][] effects;
    /**
     * Created on the first accepted addTimedMod; null means no modifier was ever added.
     */
    private Vector timedMods;
    /**
     * Row of GameEngine.frameData for the current set that updateAnimation follows; set to -1 when
     * a key with flag 8 ends the script.
     */
    int animIndex;
    /**
     * Index of the key record updateAnimation last matched; it persists between calls so the
     * search starts next to the previous key.
     */
    int keyIndex = 0;
    /**
     * Anchor and horizontal offset for the bobbing icon; drawActor overwrites both for FightEnemy
     * and Character before drawing.
     */
    public int iconAnchor = 0;
    public int iconOffsetX = 0;
    /**
     * Progress buffer passed to drawIcon for the overlay; setOverlay zeroes it whenever the id
     * changes.
     */
    public short[] overlayPos = new short[2];
    /**
     * Each element is Object[] {text, tick Integer, pool Byte, x Integer, y Integer, int[]
     * per-digit frame}, created by addDamageText and animated by drawActor.
     */
    Vector damageTexts = new Vector();

    public Actor()
    {
    }

    public final void setActive(final boolean active)
    {
        this.active = active;
    }

    /**
     * Moves both corners by the same amount, so the box keeps its width and height.
     */
    private void shiftBoundingBox(final int dx, final int dy)
    {
        collisionBox[0] += dx;// {碰撞区域 x1y1x2y2}
        collisionBox[1] += dy;
        collisionBox[2] += dx;
        collisionBox[3] += dy;
    }

    /**
     * Each slot's sprite draws itself and advances; a true result means it has finished, so the
     * slot is cleared and can be reused.
     */
    private void drawEffects(final Graphics g, final int x, final int y, final int direction)
    {
        for (int i = 0; i < this.effectSlots.length; ++i)
        {
            if (this.effectSlots[i] != null && this.effectSlots[i].drawAndAdvance(g, x, y, direction))
            {
                this.effectSlots[i] = null;
            }
        }
    }

    // Shifts the collision box by delta and undoes the shift if it then overlaps another solid actor.
    private boolean slideAroundBlock(final boolean axisX, final int delta)
    {
        // Only actors whose type has flag 64 collide with other actors. The box stays shifted when
        // free and is shifted back when blocked. The hero is checked first, then GameEngine.actors from
        // the last index down to 1; index 0 is not visited. Only others with flag 16 and type flag
        // 64 can block.
        boolean blocked = false;
        if (this.hasTypeFlag(64))
        {
            this.shiftBoundingBox(axisX ? delta : 0, axisX ? 0 : delta);
            Actor blocker = null;
            final Actor hero = GameEngine.hero;
            if (hero != null && hero != this && hero.hasFlags(16) && hero.hasTypeFlag(64))
            {
                if (Tools.rectsIntersect(this.collisionBox, hero.collisionBox))
                {
                    blocked = true;
                }
                if (blocked)
                {
                    blocker = hero;
                }
            }
            if (blocker == null)
            {
                for (int i = GameEngine.actors.length; --i > 0;)
                {
                    final Actor candidate = GameEngine.actors[i];
                    if (candidate != null && candidate != this && candidate.hasFlags(16) && candidate.hasTypeFlag(64))
                    {
                        if (Tools.rectsIntersect(this.collisionBox, candidate.collisionBox))
                        {
                            blocked = true;
                        }
                        if (blocked)
                        {
                            blocker = candidate;
                            break;
                        }
                    }
                }
            }
            if (blocker != null)
            {
                this.shiftBoundingBox(axisX ? -delta : 0, axisX ? 0 : -delta);
                blocked = true;
            }
        }
        return blocked;
    }

    /**
     * Maps the angle from Tools.angleOf into the facing codes used by moveWithCollision (0
     * decreases X, 1 increases X, 2 decreases Y, 3 increases Y). Bands: 32 to 96 gives 3, above 96
     * up to 160 gives 0, above 160 and below 224 gives 2, anything else gives 1; for example, an
     * angle of 200 gives facing 2.
     */
    private static short directionFromDelta(final int dx, final int dy)
    {
        final int angle = Tools.angleOf(dx, dy);
        short facing;
        if (32 <= angle && angle <= 96)
        {
            facing = 3;
        }
        else if (96 < angle && angle <= 160)
        {
            facing = 0;
        }
        else if (160 < angle && angle < 224)
        {
            facing = 2;
        }
        else
        {
            facing = 1;
        }
        return facing;
    }

    /**
     * Draws one icon of kind 3 per active status row, using the sprite id stored in that row, at
     * the actor's screen position.
     */
    private void drawEffectSprites(final Graphics g, final int x, final int y)
    {
        if (this.effects != null)
        {
            for (int i = 0; i < this.effects.length; ++i)
            {
                final short[] effect = this.effects[i];
                if (effect[0] == 1)
                {
                    GameEngine.drawIcon(g, (byte) 3, effect[6], x, y, null);
                }
            }
        }
    }

    private void drawAlerts(final Graphics g, final int x, final int y)
    {
        // alertKeys holds decimal strings that index GameEngine.actionCodes, and the highest code
        // found wins. Codes 0 to 99 draw the alert effect. Any code found, even one above 99, still
        // suppresses the aggressive marker.
        boolean drawn = false;
        alertShown:
        {
            if (this.alertKeys.size() > 0)
            {
                int idx = this.alertKeys.size();
                short badge = -1;
                while (true)
                {
                    --idx;
                    if (idx < 0)
                    {
                        break;
                    }
                    // Each key must parse as an integer and be a valid index into
                    // GameEngine.actionCodes, or this throws.
                    final int key = Integer.parseInt((String) this.alertKeys.elementAt(idx));
                    final short action = GameEngine.actionCodes[key];
                    // Scanning runs from the last key down, so removing a finished key never
                    // shifts a key that has not been visited yet.
                    if (action == 100)
                    {
                        this.alertKeys.removeElementAt(idx);
                    }
                    else if (action > badge)
                    {
                        badge = action;
                    }
                }
                if (badge != -1)
                {
                    if (badge == 0)
                    {
                        GameEngine.drawIcon(g, (byte) 0, -1, x, y, null);
                        drawn = true;
                        break alertShown;
                    }
                    if (badge > 0 && badge < 99)
                    {
                        GameEngine.drawIcon(g, (byte) 0, -1, x, y, null);
                        drawn = true;
                        break alertShown;
                    }
                    if (badge == 99)
                    {
                        GameEngine.drawIcon(g, (byte) 0, -1, x, y, null);
                    }
                    drawn = true;
                    break alertShown;
                }
            }
        }
        if (!drawn)
        {
            final int yOffset = y + 5;
            if (this.aggressive)
            {
                // Manhattan distance between hero and actor; for example, dx 60 and dy 40 give
                // 100, which is under 104, so the marker is drawn 5 pixels below the alert
                // position.
                final int distance = Math.abs(GameEngine.hero.stats[8] - this.stats[8]) + Math.abs(GameEngine.hero.stats[9] - this.stats[9]);
                if (distance < 104)
                {
                    GameEngine.drawIcon(g, (byte) 0, -1, x, yOffset, null);
                }
            }
        }
    }

    public static final boolean hasFlag(final int flags, final int mask)
    {
        return (flags & mask) != 0x0;
    }

    /**
     * Returns null when stats[6] is negative, when the lookup throws (for example an index past
     * the sheet table) or when the slot is empty; the empty case also prints a diagnostic with the
     * actor id stats[1] and type stats[0].
     */
    public final SpriteSheet getSheet()
    {
        SpriteSheet result;
        try
        {
            final short sheetIndex = this.stats[6];
            if (sheetIndex < 0)
            {
                return null;
            }
            result = GameEngine.sheets[sheetIndex];
            if (result != null)
            {
                return result;
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            return null;
        }
        try
        {
            System.out.println(">>ERROR\uff1a\u52a8\u753b\u8d44\u6e90\u6ca1\u6709\u8f7d\u5165 =null!! getAnimation(): Cant paint! maybe you don't set \"Pack Anim?\" to \"No\"!! Or you dont select this animation into this scene! Or has error in load animation\n\tactorID="
                    + (int) this.stats[1] + "\n\tclassID=" + (int) this.stats[0]);
            return null;
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        return result;
    }

    /**
     * Copies stats[10] to stats[13] into the shared hitRect buffer, so the result reflects the
     * stats at the time of the call.
     */
    public final short[] getHitRect()
    {
        this.hitRect[0] = this.stats[10];
        this.hitRect[1] = this.stats[11];
        this.hitRect[2] = this.stats[12];
        this.hitRect[3] = this.stats[13];
        return this.hitRect;
    }

    public final void resetStates()
    {
        this.queuedState = this.prevState = -1;
    }

    // Each key frame record is 9 bytes: time(2), animation, sound, x(2), y(2), flags.
    final void updateAnimation()
    {
        boolean hasSfx = true;
        // Records are 9 bytes each, so count is the number of keys; for example, a 45-byte row
        // holds 5 keys.
        final byte[] table = GameEngine.frameData[GameEngine.currentSet][this.animIndex];
        final int count = table.length / 9;
        int offset;
        while (true)
        {
            offset = this.keyIndex * 9;
            final byte flags = table[offset + 8];
            // A key is applied only when the engine time equals its time and only on every third
            // frameTick; at other frames this exact match just stops the search.
            if (GameEngine.currentTime == GameEngine.decodeTime(table[offset + 0], table[offset + 0 + 1]))
            {
                if (GameEngine.frameTick % 3 == 0)
                {
                    // Key flag bits 2 or 4 hide the actor by clearing flags 16 and 8; otherwise
                    // flag 16 is set. Bit 1 picks facing 1, otherwise facing 3.
                    if ((flags & 0x2) != 0x2 && (flags & 0x4) != 0x4)
                    {
                        this.setFlags(16);
                    }
                    else
                    {
                        this.clearFlags(16);
                        this.clearFlags(8);
                    }
                    if ((flags & 0x1) == 0x1)
                    {
                        this.setDirection((short) 1);
                    }
                    else
                    {
                        this.setDirection((short) 3);
                    }
                    if ((flags & 0x8) == 0x8)
                    {
                        this.animIndex = -1;
                        return;
                    }
                    final int next = table[offset + 2] & 0xFF;
                    // The position snaps to the key's stored x and y before the next animation
                    // index from the key is applied.
                    this.stats[8] = GameEngine.decodeTime(table[offset + 4], table[offset + 4 + 1]);
                    this.stats[9] = GameEngine.decodeTime(table[offset + 6], table[offset + 6 + 1]);
                    final byte sfx = table[offset + 3];
                    if (sfx < 0)
                    {
                        hasSfx = false;
                    }
                    // For actors whose type code is 101, the key's sound byte is published as
                    // GameEngine.pendingSound, or -1 when the byte is negative.
                    if (GameEngine.actorTypes[this.stats[0]] == 101)
                    {
                        if (hasSfx)
                        {
                            GameEngine.pendingSound = sfx;
                        }
                        else
                        {
                            GameEngine.pendingSound = -1;
                        }
                    }
                    this.setAnimation((short) next);
                }
                break;
            }
            // Stops searching once time is past the last key or lies strictly between the current
            // key and the next one, leaving offset on the key to interpolate from.
            if (GameEngine.currentTime > GameEngine.decodeTime(table[table.length - 9 + 0], table[table.length - 9 + 0 + 1])
                    || GameEngine.currentTime > GameEngine.decodeTime(table[offset + 0], table[offset + 0 + 1]) && GameEngine.currentTime < GameEngine.decodeTime(table[offset + 9 + 0], table[offset + 9 + 0 + 1]))
            {
                break;
            }
            // Time before the current key steps back; stepping before key 0 hides the actor by
            // clearing flag 16 and resets keyIndex. Time at or past the next key steps forward.
            if (GameEngine.currentTime < GameEngine.decodeTime(table[offset + 0], table[offset + 0 + 1]))
            {
                --this.keyIndex;
                if (this.keyIndex < 0)
                {
                    this.clearFlags(16);
                    this.keyIndex = 0;
                    return;
                }
                continue;
            }
            if (GameEngine.currentTime >= GameEngine.decodeTime(table[offset + 9 + 0], table[offset + 9 + 0 + 1]))
            {
                ++this.keyIndex;
            }
        }
        // Interpolates linearly between this key and the next, measuring time in thirds: for
        // example, keys at 10 and 14 with x 0 and 40 and frameTick 36 give numer 6 and denom 12,
        // so x becomes 20.
        if (this.keyIndex < count - 1)
        {
            final short fromX = GameEngine.decodeTime(table[offset + 4], table[offset + 4 + 1]);
            final short fromY = GameEngine.decodeTime(table[offset + 6], table[offset + 6 + 1]);
            final short toX = GameEngine.decodeTime(table[offset + 4 + 9], table[offset + 4 + 9 + 1]);
            final short toY = GameEngine.decodeTime(table[offset + 6 + 9], table[offset + 6 + 9 + 1]);
            final int denom = (GameEngine.decodeTime(table[offset + 9 + 0], table[offset + 9 + 0 + 1]) - GameEngine.decodeTime(table[offset + 0], table[offset + 0 + 1])) * 3;
            final int numer = GameEngine.frameTick - GameEngine.decodeTime(table[offset + 0], table[offset + 0 + 1]) * 3;
            this.stats[8] = (short) (fromX + (toX - fromX) * numer / denom);
            this.stats[9] = (short) (fromY + numer * (toY - fromY) / denom);
        }
    }

    public abstract void update();

    /**
     * HP strictly below 20% of maximum counts as critical; with max 250 the threshold is 50, so 49
     * is critical and 50 is not. An actor without vitals is never critical.
     */
    public final boolean isCritical()
    {
        boolean critical = true;
        if (this.vitals != null)
        {
            critical = (this.vitals[1] < this.vitals[2] * 20 / 100);
        }
        else
        {
            critical = false;
        }
        return critical;
    }

    /**
     * Keeps HP in 0..vitals[2] and MP in 0..vitals[4]; requires vitals to be set.
     */
    public final void clampVitals()
    {
        if (this.vitals[1] < 0)
        {
            this.vitals[1] = 0;
        }
        else if (this.vitals[1] > this.vitals[2])
        {
            this.vitals[1] = this.vitals[2];
        }
        if (this.vitals[3] < 0)
        {
            this.vitals[3] = 0;
        }
        else if (this.vitals[3] > this.vitals[4])
        {
            this.vitals[3] = this.vitals[4];
        }
    }

    /**
     * Puts the actor back in play with 1 HP and 1 MP, undoes every status effect and timed
     * modifier, drops floating texts and enters state 6; resetVitals below does the same except
     * the state change.
     */
    public final void revive()
    {
        this.setFlags(8);
        this.setFlags(16);
        this.clearFlags(512);
        this.clearFlags(256);
        this.clearFlags(128);
        this.vitals[1] = 1;
        this.vitals[3] = 1;
        this.removeAllEffects();
        this.clearTimedMods();
        this.floatingTexts.removeAllElements();
        this.setState((short) 6);
    }

    public final void resetVitals()
    {
        this.setFlags(8);
        this.setFlags(16);
        this.clearFlags(512);
        this.clearFlags(256);
        this.clearFlags(128);
        this.vitals[1] = 1;
        this.vitals[3] = 1;
        this.removeAllEffects();
        this.clearTimedMods();
        this.floatingTexts.removeAllElements();
    }

    /**
     * Flags 512 and 256 count as defeat even with HP left; setState sets 512 on entering state 12.
     */
    public final boolean isDefeated()
    {
        return this.vitals[1] <= 0 || this.hasFlags(512) || this.hasFlags(256);
    }

    public final boolean isAnimFinished()
    {
        return this.animRange[0] == 0 && this.animRange[1] == 0;
    }

    /**
     * Jumps the cursor to the last frame and to one tick before the end of that frame's duration,
     * then sets flag 128, which stops applyAnimRange until setAnimation clears it. It requires
     * getSheet to return a sheet.
     */
    public final void setAnimRangeFull()
    {
        final SpriteSheet sheet = this.getSheet();
        final int frameCount = sheet.getFrameCount(this.stats[7]);
        final short totalDuration = (short) (sheet.getDuration(this.stats[7], frameCount - 1) - 1);
        this.animRange[0] = (short) (frameCount - 1);
        this.animRange[1] = totalDuration;
        this.setFlags(128);
    }

    /**
     * Advances animRange through the sheet unless the actor type has flag 16 or the animation is
     * frozen by flag 128; a negative sheet or action index or an empty sheet slot also leaves it
     * unchanged.
     */
    public final void applyAnimRange()
    {
        if (!this.hasTypeFlag(16) && !this.hasFlags(128))
        {
            final short sheetIndex = this.stats[6];
            final short actionIndex = this.stats[7];
            if (sheetIndex >= 0 && actionIndex >= 0)
            {
                final SpriteSheet sheet = GameEngine.sheets[sheetIndex];
                if (sheet != null)
                {
                    sheet.advanceFrame(actionIndex, this.animRange);
                }
            }
        }
    }

    /**
     * Swaps facing 0 with 1 and 2 with 3; any other value gives -1.
     */
    public final byte oppositeDirection()
    {
        byte mapped = -1;
        switch (stats[15])
        {
            case 0:
            {
                mapped = 1;
                return mapped;
            }
            case 1:
            {
                mapped = 0;
                return mapped;
            }
            case 2:
            {
                mapped = 3;
                return mapped;
            }
            case 3:
            {
                mapped = 2;
                return mapped;
            }
            default:
            {
                mapped = -1;
                return mapped;
            }
        }
    }

    /**
     * True only on the first tick of a frame (animRange[1] is 0) that carries the sheet's frame
     * flag; the sheet is looked up first, so stats[6] must be a valid, loaded index.
     */
    public final boolean isFrameReady()
    {
        final boolean ready = GameEngine.sheets[this.stats[6]].hasFrameFlag(this.stats[7], this.animRange[0]);
        return this.animRange[1] == 0 && ready;
    }

    /**
     * isFrameHit accepts any nonzero top nibble on the frame's first tick, while isFrameTriggered
     * below accepts only the value 2.
     */
    public final boolean isFrameHit()
    {
        final int frameId = GameEngine.sheets[this.stats[6]].getTopNibble(this.stats[7], this.animRange[0]);
        return this.animRange[1] == 0 && frameId != 0;
    }

    public final boolean isFrameTriggered()
    {
        final int frameId = GameEngine.sheets[this.stats[6]].getTopNibble(this.stats[7], this.animRange[0]);
        return this.animRange[1] == 0 && frameId == 2;
    }

    /**
     * Facing defaults to 1 (toward larger X); a target to the left gives 0, and only once X
     * matches does Y decide between 3 (target below) and 2 (target above).
     */
    public final void moveTowardTarget()
    {
        int desired = 1;
        if (this.stats[8] >= this.targetX)
        {
            if (this.stats[8] > this.targetX)
            {
                desired = 0;
            }
            else
            {
                if (this.stats[9] < this.targetY)
                {
                    desired = 3;
                }
                else if (this.stats[9] > this.targetY)
                {
                    desired = 2;
                }
            }
        }
        if (desired != this.stats[15])
        {
            this.setDirection((short) desired);
        }
        // A blocked step counts toward the four-failure limit that ends the move.
        if (!this.moveWithCollision(this.stats[15]))
        {
            ++this.moveCounter;
        }
        // If the candidate position passed the target on the facing axis, the actor snaps onto it;
        // for example, x 100 with target 98 and step 4 gives moveX 96, so x becomes 98.
        switch (this.stats[15])
        {
            case 0:
            {
                if (this.moveX < this.targetX)
                {
                    this.stats[8] = this.targetX;
                }
                break;
            }
            case 1:
            {
                if (this.moveX > this.targetX)
                {
                    this.stats[8] = this.targetX;
                }
                break;
            }
            case 2:
            {
                if (this.moveY < this.targetY)
                {
                    this.stats[9] = this.targetY;
                }
                break;
            }
            case 3:
            {
                if (this.moveY > this.targetY)
                {
                    this.stats[9] = this.targetY;
                }
                break;
            }
        }
        // Ending restores state 0 and the requested final facing; activeCount is decremented only
        // while flag 64 from startMove is still set, so it drops once per move.
        if (this.moveCounter >= 4 || (this.stats[8] == this.targetX && this.stats[9] == this.targetY))
        {
            this.setState((short) 0);
            this.setDirection(this.exitDirection);
            if (this.hasFlags(64))
            {
                this.clearFlags(64);
                --Actor.activeCount;
            }
        }
    }

    /**
     * Queues an animated damage number: pool 2 stays at hudX, other pools shift left by half the
     * digit count in digit widths plus a random 0 to 5 pixels, and the y offset is random in -5..0
     * for pools 0 and 2 and -15..-5 otherwise.
     */
    public final void addDamageText(final int damage, final byte poolType, final int hudX, final int hudY)
    {
        final String text       = String.valueOf(damage);// 转成字符串
        // Element 1 of box 1 copied from the actor's sheet is the vertical base for the text; the
        // sheet at stats[6] must be loaded.
        final short  paletteYAt1 = GameEngine.sheets[stats[6]].copyBox((byte) 1, 0)[1];
        final Integer startTime = new Integer(0);
        final Byte   pool       = new Byte(poolType);// 类型
        Integer startX = (poolType == 2) ? new Integer(hudX) : new Integer(hudX - text.length() / 2 * Tools.digitWidth + Tools.randomIntInclusive(-5, 0));// 位置
        Integer startY = (poolType == 0 || poolType == 2) ? new Integer(paletteYAt1 + hudY - Tools.digitHeight + Tools.randomIntInclusive(-5, 0)) : new Integer(paletteYAt1 + hudY - Tools.digitHeight + Tools.randomIntInclusive(-15, -5));
        // Every digit starts at frame -1, so drawActor reveals digits one tick apart from left to
        // right.
        int[] digitFrames = new int[text.length()];
        for (int i = 0; i < digitFrames.length; i++)
        {
            digitFrames[i] = -1;
        }
        this.damageTexts.addElement(new Object[] { text, startTime, pool, startX, startY, digitFrames });
    }

    /**
     * Starts a scripted walk: moveTowardTarget then steps toward (x, y) each call and applies
     * completionDirection on arrival. Flag 64 marks the actor as counted in activeCount.
     */
    public final void startMove(final int x, final int y, final int completionDirection)
    {
        this.targetX = (short) x;
        this.targetY = (short) y;
        this.exitDirection = (short) completionDirection;
        this.moveCounter = 0;
        this.setState((short) 4);
        this.setFlags(64);
        ++Actor.activeCount;
    }

    /**
     * Null text shows the negated amount, so amount -12 shows "12". A text queued behind others
     * starts at minus the small font ascent, so drawActor shows it only after it has risen past 0,
     * staggering messages.
     */
    public final void addFloatingText(final int amount, String text)
    {
        if (text == null)
        {
            text = String.valueOf(-amount);
        }
        int offset;
        if (this.floatingTexts.size() > 0)
        {
            Integer.parseInt(((String[]) this.floatingTexts.elementAt(this.floatingTexts.size() - 1))[1]);
            offset = 0 - FontSet.smallAscent;
        }
        else
        {
            offset = 0;
        }
        this.floatingTexts.addElement(new String[] { text, String.valueOf(offset) });
    }

    public abstract void applyDelta(final int level, final boolean initial);

    /**
     * Paints the sprite, then, unless flag 512 or 256 is set, floating texts, damage numbers, bars
     * and effects; the overlay, alerts, bobbing icon and debug name are drawn even for defeated
     * actors.
     */
    public void drawActor(final Graphics g, final int screenX, final int screenY)
    {
        final SpriteSheet sheet = this.getSheet();
        if (sheet != null)
        {
            // The last argument to paintFrame is true only when the actor faces 1.
            sheet.paintFrame(g, this.stats[7], this.animRange[0], screenX, screenY, (this.stats[15] == 1));
            if (!this.hasFlags(512) && !this.hasFlags(256))
            {
                for (int index = 0; index < this.floatingTexts.size(); ++index)
                {
                    final String[] message = (String[]) this.floatingTexts.elementAt(index);
                    int rise = Integer.parseInt(message[1]);
                    // Texts starting with "-" rise 2 pixels per frame and are drawn with number
                    // sprites in a box 8 pixels per character wide, centered on screenX; other
                    // texts rise 1 pixel per frame and are drawn only once the offset is above 0.
                    if (message[0].startsWith("-"))
                    {
                        rise += 2;
                        final int halfWidth = String.valueOf(message[0]).length() << 2;
                        final String number = String.valueOf(message[0]);
                        final int[] box = new int[5];
                        box[1] = screenX - halfWidth;
                        box[2] = screenY - 50 - rise - 7;
                        box[3] = halfWidth << 1;
                        box[4] = 7;
                        Tools.drawNumber(g, number, box, false);
                    }
                    else
                    {
                        ++rise;
                        if (rise > 0)
                        {
                            Tools.drawOutlinedText(g, message[0], screenX, screenY - 20 - rise, 33, 15776265, 0);
                        }
                    }
                    // The entry is removed and reinserted at the same index with its new offset,
                    // so it is dropped for good once the rise reaches 30.
                    this.floatingTexts.removeElementAt(index);
                    if (rise < 30)
                    {
                        message[1] = String.valueOf(rise);
                        this.floatingTexts.insertElementAt(message, index);
                    }
                }
                if (this.damageTexts.size() != 0)
                {
                    for (int i = 0; i < this.damageTexts.size(); ++i)
                    {
                        final Object[] damageEntry = (Object[]) this.damageTexts.elementAt(i);
                        final Byte poolType = (Byte) damageEntry[2];
                        final String damageLabel = (String) damageEntry[0];
                        if (poolType.byteValue() == 0 || poolType.byteValue() == 1)
                        {
                            final Integer tick = (Integer) damageEntry[1];
                            final Byte renderStyle = (Byte) damageEntry[2];
                            final Integer startX = (Integer) damageEntry[3];
                            final Integer startY = (Integer) damageEntry[4];
                            final int[] digitFrames = (int[]) damageEntry[5];
                            int renderX = startX;
                            int renderY = startY;
                            // Each tick advances digits 0 up to tick, so digit k sits at frame
                            // tick minus k; for "45", tick 1 leaves digit 0 at frame 1 and digit 1
                            // at frame 0.
                            for (int itemIndex = 0; itemIndex <= tick.intValue(); ++itemIndex)
                            {
                                if (itemIndex < digitFrames.length)
                                {
                                    ++digitFrames[itemIndex];
                                }
                            }
                            for (int k = 0; k < damageLabel.length(); ++k)
                            {
                                // When the last digit reaches frame 5, every digit is drawn with
                                // numberSprites0 and the entry is removed after this draw; for
                                // "45" that happens at tick 6.
                                if (digitFrames[digitFrames.length - 1] == 5)
                                {
                                    Tools.drawDigit(g, Tools.numberSprites0, damageLabel.charAt(k), renderX, renderY);
                                }
                                else if (digitFrames[k] >= 0)
                                {
                                    // Frames 1 and 2 layer several sprite sets, and style 0 or 1
                                    // picks the last layer; frame 3 moves down 2 pixels, and
                                    // renderY is not reset between digits, so later digits move
                                    // with it.
                                    switch (digitFrames[k])
                                    {
                                        case 1:
                                        {
                                            Tools.drawDigit(g, Tools.numberSprites2, damageLabel.charAt(k), renderX, renderY);
                                            if (renderStyle.byteValue() == 0)
                                            {
                                                Tools.drawDigit(g, Tools.numberSprites2, damageLabel.charAt(k), renderX, renderY);
                                                break;
                                            }
                                            Tools.drawDigit(g, Tools.numberSprites4, damageLabel.charAt(k), renderX, renderY);
                                            break;
                                        }
                                        case 2:
                                        {
                                            Tools.drawDigit(g, Tools.numberSprites1, damageLabel.charAt(k), renderX, renderY);
                                            Tools.drawDigit(g, Tools.numberSprites3, damageLabel.charAt(k), renderX, renderY);
                                            if (renderStyle.byteValue() == 0)
                                            {
                                                Tools.drawDigit(g, Tools.numberSprites3, damageLabel.charAt(k), renderX, renderY);
                                                break;
                                            }
                                            Tools.drawDigit(g, Tools.numberSprites5, damageLabel.charAt(k), renderX, renderY);
                                            break;
                                        }
                                        case 3:
                                        {
                                            renderY += 2;
                                            Tools.drawDigit(g, Tools.numberSprites1, damageLabel.charAt(k), renderX, renderY);
                                            break;
                                        }
                                        case 4:
                                        {
                                            Tools.drawDigit(g, Tools.numberSprites1, damageLabel.charAt(k), renderX, renderY);
                                            break;
                                        }
                                        default:
                                        {
                                            Tools.drawDigit(g, Tools.numberSprites1, damageLabel.charAt(k), renderX, renderY);
                                            break;
                                        }
                                    }
                                }
                                renderX += Tools.digitWidth;
                            }
                            damageEntry[1] = Integer.valueOf("" + (tick.intValue() + 1));
                            if (digitFrames[digitFrames.length - 1] >= 5)
                            {
                                this.damageTexts.removeElementAt(i);
                            }
                        }
                        else if (poolType.byteValue() == 2)
                        {
                            final Integer tick = (Integer) damageEntry[1];
                            final Integer startX = (Integer) damageEntry[3];// 位置
                            final Integer startY = (Integer) damageEntry[4];// 位置
                            if (tick.intValue() > 0)
                            {
                                Tools.drawOutlinedText(g, damageLabel, startX.intValue(), startY.intValue() - tick.intValue() * 2, 33, 15925342, 65450);
                            }
                            if (tick.intValue() >= 5)
                            {
                                this.damageTexts.removeElementAt(i);
                            }
                            else
                            {
                                damageEntry[1] = new Integer(tick.intValue() + 1);
                            }
                        }
                    }
                }
                // Bars are shown for flag 1024 or any FightEnemy, except in state 9; each fill is
                // value*20/max + 1 pixels inside a 22-pixel frame, so HP 50 of 100 fills 11
                // pixels.
                if ((this.hasFlags(1024) || this instanceof FightEnemy) && this.stats[3] != 9)
                {
                    int yBar = screenY + 50;
                    if (this instanceof FightEnemy)
                    {
                        // FightEnemy bars sit 7 pixels above element 1 of its own sheet's box 1;
                        // Character bars use the sheet index in vitals[23].
                        yBar = GameEngine.sheets[this.stats[6]].copyBox((byte) 1, 0)[1] + screenY - 7;
                    }
                    else if (this instanceof Character)
                    {
                        yBar = GameEngine.sheets[this.vitals[23]].copyBox((byte) 1, 0)[1] + screenY - 7;
                    }
                    int xBar = screenX - 10;
                    final int filledHp = this.vitals[1] * 20 / this.vitals[2] + 1;// 长度
                    g.setColor(16711680);
                    g.fillRect(xBar, yBar, filledHp, 1);
                    g.setColor(0);
                    g.drawRect(xBar - 1, yBar - 1, 22, 2);
                    if (this instanceof Character)
                    {
                        yBar += 2;
                        final int filledMp = this.vitals[3] * 20 / this.vitals[4] + 1;// 长度
                        g.setColor(255);
                        g.fillRect(xBar, yBar, filledMp, 1);
                        g.setColor(0);
                        g.drawRect(xBar - 1, yBar - 1, 22, 2);
                    }
                    yBar += 2;
                    // The third bar shows vitals[20] against a fixed maximum of 300; for example,
                    // 150 gives 11 pixels.
                    final int filledGauge = this.vitals[20] * 20 / 300 + 1;// 长度
                    g.setColor(16777215);
                    g.fillRect(xBar, yBar, filledGauge, 1);
                    g.setColor(0);
                    xBar--;
                    g.drawRect(xBar, yBar - 1, 22, 2);
                }
                this.drawEffectSprites(g, screenX, screenY);
                this.drawEffects(g, screenX, screenY, this.stats[4]);
            }
            final int overlayY = screenY - 50;
            if (this.overlayId >= 0)
            {
                if (this.overlayPos == null)
                {
                    this.overlayPos = new short[2];
                }
                // drawIcon returning true means the overlay has played out, so it is cleared to
                // -1.
                if (GameEngine.drawIcon(g, (byte) 0, this.overlayId, screenX, overlayY, this.overlayPos))
                {
                    this.setOverlay(-1);
                }
            }
            final int alertBase = screenY - 55;
            this.drawAlerts(g, screenX, alertBase);
            if (this.hasIcon)
            {
                int iconY = screenY + 50;
                if (this instanceof FightEnemy)
                {
                    iconY = GameEngine.sheets[this.stats[6]].copyBox((byte) 1, 0)[1] + screenY - 20;
                    this.iconAnchor = 0;
                    this.iconOffsetX = 20;
                }
                else if (this instanceof Character)
                {
                    iconY = GameEngine.sheets[this.vitals[23]].copyBox((byte) 1, 0)[1] + screenY - 20;
                    this.iconAnchor = 1;
                    this.iconOffsetX = -20;
                }
                BattleScene.drawBobbingSprite(g, this.iconOffsetX + screenX, iconY, this.iconAnchor);
            }
            
            // Names are drawn only in debug mode and only for actor types whose code is 21 or 30.
            if (GameEngine.debugMode)
            {
                switch (GameEngine.actorTypes[this.stats[0]])
                {
                    case 21:
                    case 30:
                    {
                        Tools.drawOutlinedText(g, this.getNameText(), screenX, screenY - 50 - 2, 17, 16777215, 0);// 显示角色名字
                        break;
                    }
                }
            }
        }
    }

    /**
     * Uses the text id stored in vitals[21].
     */
    public String getNameText()
    {
        return GameEngine.textOf(this.vitals[21]);
    }

    /**
     * The old state is recorded before stats[3] changes, and onStateChanged runs before the
     * state-12 handling, so a subclass reacting to state 12 sees flag 512 not yet set.
     */
    public void setState(final short nextState)
    {
        this.queuedState = nextState;
        this.prevState = this.stats[3];
        this.lastState = this.stats[3];
        this.stats[3] = nextState;
        this.frameTimer = 0;
        this.onStateChanged();
        // State 12 marks defeat through flag 512 and undoes every status effect and timed
        // modifier.
        if (this.stats[3] == 12)
        {
            this.setFlags(512);
            this.removeAllEffects();
            this.clearTimedMods();
        }
    }

    /**
     * Keeps a reference to attrs, so later changes through this actor are visible to whoever holds
     * the array; the actor is registered with the engine before update runs.
     */
    public final void setAttributes(final short[] attrs)
    {
        this.stats = attrs;
        GameEngine.registerActor(this);
        this.baseX = this.stats[8];
        this.baseY = this.stats[9];
        this.update();
    }

    // 32767 in change[1] / change[3] means "fill to maximum".
    public final void applyVitalsChange(final short[] change, final boolean apply, final boolean displayText, final boolean isPercent)
    {
        // HP: a negative value is a percentage of maximum when isPercent is set (max 200 and -25
        // give 50) and otherwise is used as is; a positive value is used as is. The HP result is
        // negated only when isPercent is set and apply is false.
        boolean maxHp = false;
        boolean maxMp = false;
        int hpCap = 0;
        if (change[1] < 0)
        {
            if (isPercent)
            {
                hpCap = -this.vitals[2] * change[1] / 100;
            }
            else
            {
                hpCap = change[1];
            }
        }
        else if (change[1] == 32767)
        {
            hpCap = this.vitals[2];
            maxHp = true;
        }
        else if (change[1] > 0)
        {
            hpCap = change[1];
        }
        if (isPercent && !apply)
        {
            hpCap = -hpCap;
        }
        this.changeHp(hpCap);
        int mpCap = 0;
        // MP: a negative value is always a percentage of vitals[4], and the result is negated
        // whenever apply is false; for example, max 80, -50 and apply false give -40.
        if (change[3] < 0)
        {
            mpCap = -this.vitals[4] * change[3] / 100;
        }
        else if (change[3] == 32767)
        {
            mpCap = this.vitals[4];
            maxMp = true;
        }
        else if (change[3] > 0)
        {
            mpCap = change[3];
        }
        if (!apply)
        {
            mpCap = -mpCap;
        }
        this.changeMp(mpCap);
        // The summary is assembled from fixed text pieces with the HP and MP amounts or a fill
        // marker and is shown through addFloatingText with amount 0, so the given text is used
        // instead of a number.
        if (displayText)
        {
            String summary = "\u8840\u6c14";
            if (maxHp && maxMp)
            {
                summary += (apply ? "\u6e05\u7a7a" : "\u8865\u6ee1");
            }
            else
            {
                final String particle = apply ? "\u52a0" : "\u51cf";
                final String hpPart = maxHp ? ("\u8840" + particle + "\u6ee1") : ("\u8840" + particle + hpCap);
                summary = (maxMp ? (hpPart + "\u6c14" + particle + "\u6ee1") : (hpPart + "\u6c14" + particle + mpCap));
            }
            this.addFloatingText(0, summary);
        }
    }

    /**
     * With a positive duration, every slot 0 to 11 is passed to addTimedMod, which rejects zero
     * deltas and slots 1 and 3. Otherwise only slot 11 is applied, permanently, into vitals[24]
     * and only for a Character. It returns true in both cases.
     */
    public final boolean applyStatMods(final int duration, final short[] stats)
    {
        if (duration <= 0)
        {
            for (short i = 0; i <= 11; ++i)
            {
                if (i == 11 && this instanceof Character)
                {
                    this.vitals[24] += stats[i];
                }
            }
            return true;
        }
        for (short i = 0; i <= 11; ++i)
        {
            this.addTimedMod(i, stats[i], (short) duration);
        }
        return true;
    }

    /**
     * Searches from the end and removes only the first entry matching both type and slot. Type 0
     * subtracts the stored delta from vitals with a floor of 0 and reclamps when a maximum (slot 2
     * or 4) changed; type 1 subtracts from stats.
     */
    public final boolean removeTimedMod(final short modType, final short targetVital)
    {
        if (this.timedMods != null)
        {
            for (int i = this.timedMods.size() - 1; i >= 0; --i)
            {
                final short[] mod = (short[]) this.timedMods.elementAt(i);
                if (mod[0] == modType && mod[1] == targetVital)
                {
                    switch (mod[0])
                    {
                        case 0:
                        {
                            this.vitals[mod[1]] -= mod[2];
                            if (this.vitals[mod[1]] < 0)
                            {
                                this.vitals[mod[1]] = 0;
                            }
                            if (mod[1] == 2 || mod[1] == 4)
                            {
                                this.clampVitals();
                            }
                            break;
                        }
                        case 1:
                        {
                            this.stats[mod[1]] -= mod[2];
                            break;
                        }
                    }
                    this.timedMods.removeElementAt(i);
                    return true;
                }
            }
        }
        return false;
    }

    // Timed entries are {type, slot, delta, remaining ticks}.
    public final boolean addTimedMod(final short modSlot, final short rawDelta, final short duration)
    {
        boolean applied = false;
        // Slots 1 and 3 hold current HP and MP, so they never take timed modifiers; zero deltas
        // and non-positive durations are also ignored.
        if (duration > 0 && rawDelta != 0 && modSlot != 1 && modSlot != 3)
        {
            boolean skip = false;
            // Slot 0 is left alone while a kind-2 effect is active, because that effect has zeroed
            // vitals[0] and will restore its saved value.
            if (modSlot == 0 && this.effects != null)
            {
                for (int i = 0; i < this.effects.length; ++i)
                {
                    final short[] e = this.effects[i];
                    if (e[0] == 1 && e[4] == 2)
                    {
                        skip = true;
                        break;
                    }
                }
            }
            if (!skip)
            {
                short delta = rawDelta;
                // For a Character a negative delta means a percentage and becomes a positive
                // amount (vitals[2] of 300 and -10 give +30). For a FightEnemy a negative delta
                // becomes a negative percentage amount (300 and -10 give -30) and a positive delta
                // is negated.
                if (this instanceof Character)
                {
                    if (delta < 0)
                    {
                        delta = (short) (-delta * this.vitals[modSlot] / 100);
                    }
                }
                else if (this instanceof FightEnemy)
                {
                    if (delta < 0)
                    {
                        delta = (short) (this.vitals[modSlot] * delta / 100);
                    }
                    else
                    {
                        delta = (short) -delta;
                    }
                }
                if (this.timedMods == null)
                {
                    this.timedMods = new Vector();
                }
                for (int i = 0; i < this.timedMods.size(); ++i)
                {
                    final short[] mod = (short[]) this.timedMods.elementAt(i);
                    // An existing modifier on the same slot is only merged with one of opposite
                    // sign: the old delta is undone, the sum is applied (old +20 and new -30 leave
                    // -10) and the duration is refreshed. A same-sign request returns false and
                    // changes nothing.
                    if (mod[0] == 0 && modSlot == mod[1])
                    {
                        if (mod[2] * delta < 0)
                        {
                            switch (mod[0])
                            {
                                case 0:
                                {
                                    this.vitals[modSlot] -= mod[2];
                                    delta += mod[2];
                                    if (this.vitals[modSlot] + delta < 0)
                                    {
                                        delta = (short) (-this.vitals[modSlot]);
                                        this.vitals[modSlot] = 0;
                                    }
                                    else
                                    {
                                        this.vitals[modSlot] += delta;
                                    }
                                    if (modSlot == 2 || modSlot == 4)
                                    {
                                        this.clampVitals();
                                    }
                                    break;
                                }
                                case 1:
                                {
                                    this.stats[mod[1]] += delta;
                                    break;
                                }
                            }
                            mod[2] = delta;
                            mod[3] = duration;
                            applied = true;
                        }
                        return applied;
                    }
                }
                // The stored delta is trimmed to the change actually made when the floor of 0 is
                // hit, so removal restores exactly what was taken.
                if (this.vitals[modSlot] + delta < 0)
                {
                    delta = (short) (-this.vitals[modSlot]);
                    this.vitals[modSlot] = 0;
                }
                else
                {
                    this.vitals[modSlot] += delta;
                }
                if (modSlot == 2 || modSlot == 4)
                {
                    this.clampVitals();
                }
                final short[] entry = { 0, modSlot, delta, duration };
                this.timedMods.addElement(entry);
                applied = true;
            }
        }
        return applied;
    }

    /**
     * Runs the actor's event only outside battle, when stats[5] holds an event id of 0 or more and
     * the actor is not yet completed; it returns true only when the event marks the actor
     * completed during this call.
     */
    public final boolean tryStartEvent(final boolean confirm)
    {
        boolean completedNow = false;
        if (!GameEngine.hero.isInBattle() && this.stats[5] >= 0 && !this.completed)
        {
            GameEngine.triggerEvent(this, confirm);
            this.resetStates();
            if (this.completed)
            {
                completedNow = true;
            }
        }
        return completedNow;
    }

    public final short directionToward(final Actor other)
    {
        return directionFromDelta(other.stats[8] - this.stats[8], other.stats[9] - this.stats[9]);
    }

    /**
     * onStateChanged runs only on a real change of facing, so repeated calls with the same
     * direction cost nothing.
     */
    public final void setDirection(final short dir)
    {
        if (this.stats[15] != dir)
        {
            this.stats[15] = dir;
            this.onStateChanged();
        }
    }

    public final void setPosition(final short x, final short y)
    {
        this.stats[8] = x;
        this.stats[9] = y;
    }

    public abstract byte[][] getFrameTable();

    public abstract void onStateChanged();

    /**
     * Clears the freeze flag 128 so applyAnimRange advances again, and rewinds the cursor to frame
     * 0, tick 0.
     */
    public final void setAnimation(final short targetIndex)
    {
        if (this.hasFlags(128))
        {
            this.clearFlags(128);
        }
        this.stats[7] = targetIndex;
        this.animRange[1] = 0;
        this.animRange[0] = 0;
    }

    /**
     * States without a case here (such as 3, 6, 7 and 11) do nothing; this class always returns 0.
     */
    public byte dispatchState()
    {
        switch (this.stats[3])
        {
            case 0:
            {
                this.onIdle();
                break;
            }
            case 1:
            {
                this.onWalk();
                break;
            }
            case 2:
            {
                this.onAttack();
                break;
            }
            case 4:
            {
                this.onHurt();
                break;
            }
            case 5:
            {
                this.onDeath();
                break;
            }
            case 8:
            {
                this.onSpecial();
                break;
            }
            case 9:
            {
                this.onSkill();
                break;
            }
            case 10:
            {
                this.onCast();
                break;
            }
            case 12:
            {
                this.onRecover();
                break;
            }
        }
        return 0;
    }

    /**
     * Flag 2048 makes the actor immune. Damage is the amount scaled by 90 to 109%, then 20% of
     * that plus 80% of what exceeds the reduction: amount 100 with roll 10 and reduction 30 deals
     * 20 + 56 = 76. If the reduction exceeds the scaled amount, only the 20% share applies.
     */
    public final int applyDamage(final int amount, final int reduction)
    {
        int dealt = 0;
        if (!this.hasFlags(2048) && amount > 0)
        {
            final int scaledAmount = amount * (90 + Tools.randomBelow(20)) / 100;
            final int midInteger = scaledAmount - reduction;
            int midDamage = midInteger * 80 / 100;
            final int minDamage = scaledAmount * 20 / 100;
            if (midDamage < 0)
            {
                midDamage = 0;
            }
            if (minDamage >= 0)
            {
                dealt = minDamage;
            }
            dealt += midDamage;
            this.changeHp(-dealt);
        }
        return dealt;
    }

    public final short directionTo(final int targetX, final int targetY)
    {
        return directionFromDelta(targetX - this.stats[8], targetY - this.stats[9]);
    }

    public void onIdle()
    {
    }

    public void onSpecial()
    {
    }

    /**
     * Rejects an effect whose kind (column 2 of its GameData.statusStats row) matches any active
     * effect, and also re-applying an active row; it returns true only when a row is newly
     * started.
     */
    public final boolean applyEffect(final int effectIdx)
    {
        boolean result = false;
        // effects holds one 7-short row per skill index: [0] active, [1] saved amount, [2] index,
        // [3] remaining ticks, [4] kind, [5] strength, [6] sprite id passed to drawIcon.
        if (this.effects == null)
        {
            this.effects = new short[GameData.buffCount][7];
        }
        final short skillId = GameData.statusStats[effectIdx][2];
        for (int i = 0; i < this.effects.length; ++i)
        {
            if (this.effects[i][0] == 1 && skillId == this.effects[i][4])
            {
                return result;
            }
        }
        final short[] effect = this.effects[effectIdx];
        if (effect[0] == 0)
        {
            final short[] skill = GameData.statusStats[effectIdx];
            effect[2] = (short) effectIdx;
            effect[3] = skill[3];
            effect[4] = skill[2];
            effect[5] = skill[1];
            effect[6] = skill[0];
            effect[0] = 1;
            // Kind 1 keeps (100 - strength)% of vitals[0] and saves the rest: vitals[0] of 200 at
            // strength 25 becomes 150 with 50 saved. Kind 2 saves vitals[0] and sets it to 0.
            switch (effect[4])
            {
                case 1:
                {
                    if (effect[5] < 0)
                    {
                        effect[5] = 0;
                    }
                    else if (effect[5] > 100)
                    {
                        effect[5] = 100;
                    }
                    final int sealedHp = (100 - effect[5]) * this.vitals[0] / 100;
                    effect[1] = (short) (this.vitals[0] - sealedHp);
                    this.vitals[0] = (short) sealedHp;
                    break;
                }
                case 2:
                {
                    effect[1] = (short) this.vitals[0];
                    this.vitals[0] = 0;
                    break;
                }
            }
            result = true;
        }
        return result;
    }

    public void onAttack()
    {
    }

    /**
     * Undoes what applyEffect changed: kind 1 adds the saved part back and kind 2 restores the
     * saved value, so changes to vitals[0] made meanwhile are kept for kind 1 but overwritten for
     * kind 2.
     */
    public final boolean removeEffect(final int effectIdx)
    {
        boolean removed = false;
        if (this.effects != null)
        {
            final short[] effect = this.effects[effectIdx];
            if (effect[0] == 1)
            {
                effect[0] = 0;
                switch (effect[4])
                {
                    case 1:
                    {
                        this.vitals[0] += effect[1];
                        break;
                    }
                    case 2:
                    {
                        this.vitals[0] = effect[1];
                        break;
                    }
                }
                removed = true;
            }
        }
        return removed;
    }

    public void onDeath()
    {
    }

    public final void addScore(final int delta)
    {
        this.setScore(this.getScore() + delta);
    }

    // The score is stored as two 16-bit halves in vitals[15] (high) and vitals[14] (low).
    public final void setScore(int value)
    {
        // Negative totals clamp to 0; for example, 70000 is stored as high half 1 and low half
        // 4464.
        if (value < 0)
        {
            value = 0;
        }
        final int n = (value >> 16 & 0xFFFF);
        this.vitals[15] = (short) n;
        this.vitals[14] = (short) (value & 0xFFFF);
    }

    public void onSkill()
    {
    }

    // Low 16 flag bits live in stats[2], high 16 bits in vitals[12].
    public final void setFlags(final int flags)
    {
        // Masks keep each half within 16 bits; the high half is written only when vitals exists
        // and has index 12, so flags above bit 15 are dropped otherwise.
        this.stats[2] |= (flags & 0xFFFF);
        if (this.vitals != null && 12 < this.vitals.length)
        {
            this.vitals[12] |= (flags >> 16 & 0xFFFF);
        }
    }

    public void onCast()
    {
    }

    public final void clearFlags(final int mask)
    {
        this.stats[2] &= ~(mask & 0xFFFF);
        if (this.vitals != null && 12 < this.vitals.length)
        {
            this.vitals[12] &= ~(mask >> 16 & 0xFFFF);
        }
    }

    public void onRecover()
    {
    }

    /**
     * Rebuilds the 32-bit flag word from both halves before testing, so a mask may mix low and
     * high bits.
     */
    public final boolean hasFlags(final int mask)
    {
        int combined = (this.stats[2] & 0xFFFF) | 0;
        if (this.vitals != null && 12 < this.vitals.length)
        {
            combined |= (this.vitals[12] << 16 & 0xFFFF0000);
        }
        return (combined & mask) != 0;
    }

    public void onWalk()
    {
    }

    /**
     * Tests the flags shared by all actors of this type, taken from GameEngine.actorFlags at
     * stats[0].
     */
    public final boolean hasTypeFlag(final int typeFlag)
    {
        return hasFlag(GameEngine.actorFlags[stats[0]], typeFlag);
    }

    public void onHurt()
    {
    }

    public final void setOverlay(final int newOverlayId)
    {
        // The position resets only when the id changes, so a new overlay starts from its origin.
        // drawActor sets the id back to -1 once drawIcon reports the overlay done.
        if (this.overlayId != newOverlayId)
        {
            this.overlayPos[0] = 0;
            this.overlayPos[1] = 0;
            this.overlayId = newOverlayId;
        }
    }

    /**
     * The actor's own map cell is cleared while testing so it cannot block itself, and the saved
     * value is written back at the end. A step of vitals[13] pixels is taken in the facing
     * direction only if it stays more than one step inside the map; with step 4, x 3 facing 0 does
     * not move.
     */
    public final boolean moveWithCollision(final int facingDir)
    {
        final short originalX = this.stats[8];
        this.moveX = originalX;
        final short originalY = this.stats[9];
        this.moveY = originalY;
        final int originalTile = GameEngine.tileMap.getLayerAt(originalX, originalY);
        GameEngine.tileMap.setCellValue(originalX, originalY, (short) 0);
        if (facingDir != -1)
        {
            final int step = this.vitals[13];
            switch (facingDir)
            {
                case 0:
                {
                    if (this.moveX > step)
                    {
                        this.moveX -= step;
                    }
                    break;
                }
                case 1:
                {
                    if (this.moveX < GameEngine.tileMap.getPixelWidth() - step)
                    {
                        this.moveX = (short) (step + this.moveX);
                    }
                    break;
                }
                case 2:
                {
                    if (this.moveY > step)
                    {
                        this.moveY -= step;
                    }
                    break;
                }
                case 3:
                {
                    if (this.moveY < GameEngine.tileMap.getPixelHeight() - step)
                    {
                        this.moveY = (short) (step + this.moveY);
                    }
                    break;
                }
            }
        }
        else
        {
            if (this.moveX <= 0)
            {
                this.moveX = 8;
            }
            else if (this.moveX >= GameEngine.tileMap.getPixelWidth())
            {
                this.moveX = (short) (GameEngine.tileMap.getPixelWidth() - 8);
            }
            if (this.moveY <= 0)
            {
                this.moveY = 8;
            }
            else if (this.moveY >= GameEngine.tileMap.getPixelHeight())
            {
                this.moveY = (short) (GameEngine.tileMap.getPixelHeight() - 8);
            }
        }
        boolean blockedX = false;
        boolean blockedY = false;
        // Actors with stats[4] equal to 100 skip every collision test.
        if (this.stats[4] != 100)
        {
            // Each axis is tested from the original position on the other axis, first against the
            // tile map and then against other actors, and each unblocked axis is applied
            // independently, so a diagonal push can slide along a wall.
            if (originalX != this.moveX)
            {
                blockedX = GameEngine.tileMap.isBlocked(this.moveX, originalY);
                if (!blockedX)
                {
                    blockedX = this.slideAroundBlock(true, this.moveX - originalX);
                }
            }
            if (originalY != this.moveY)
            {
                blockedY = GameEngine.tileMap.isBlocked(originalX, this.moveY);
                if (!blockedY)
                {
                    blockedY = this.slideAroundBlock(false, this.moveY - originalY);
                }
            }
        }
        if (!blockedX)
        {
            this.setPosition(this.moveX, this.stats[9]);
        }
        if (!blockedY)
        {
            this.setPosition(this.stats[8], this.moveY);
        }
        GameEngine.tileMap.setCellValue(originalX, originalY, (byte) originalTile);
        // Returns true only when neither axis was blocked; an axis that did not move counts as
        // unblocked.
        return !blockedX && !blockedY;
    }

    public final void changeHp(final int diff)
    {
        this.vitals[1] += diff;
        this.clampVitals();
    }

    public final void changeMp(final int diff)
    {
        this.vitals[3] += diff;
        this.clampVitals();
    }

    /**
     * Clears the aggressive marker and every alert key, so drawAlerts draws nothing for this actor
     * afterwards.
     */
    public final void clearAlerts()
    {
        aggressive = false;
        this.alertKeys.removeAllElements();
    }

    /**
     * Returns true whenever the effect table exists, even if no effect was active.
     */
    public final boolean removeAllEffects()
    {
        if (this.effects != null)
        {
            for (int i = 0; i < this.effects.length; ++i)
            {
                if (this.effects[i][0] == 1)
                {
                    this.removeEffect(i);
                }
            }
            return true;
        }
        return false;
    }

    public final void tickEffects()
    {
        if (this.effects != null)
        {
            for (int i = 0; i < this.effects.length; ++i)
            {
                final short[] effect = this.effects[i];
                if (effect[0] == 1)
                {
                    // Kind 0 deals its strength as damage whenever the remaining count is a
                    // multiple of 20, before the count drops; 60 remaining ticks give hits at 60,
                    // 40 and 20. A hit that defeats the actor moves it to state 12.
                    switch (effect[4])
                    {
                        case 0:
                        {
                            if (effect[3] % 20 == 0)
                            {
                                this.changeHp(-effect[5]);
                                this.addFloatingText(-effect[5], null);
                                if (this.isDefeated())
                                {
                                    this.setState((short) 12);
                                }
                            }
                            break;
                        }
                    }
                    effect[3]--;
                    if (effect[3] <= 0)
                    {
                        this.removeEffect(i);
                    }
                }
            }
        }
    }

    /**
     * Walks from the end because each removal shrinks the list; it returns true whenever the list
     * exists.
     */
    public final boolean clearTimedMods()
    {
        boolean removed = false;
        if (this.timedMods != null)
        {
            for (int i = this.timedMods.size() - 1; i >= 0; --i)
            {
                final short[] mod = (short[]) this.timedMods.elementAt(i);
                this.removeTimedMod(mod[0], mod[1]);
            }
            removed = true;
        }
        return removed;
    }

    public final void tickTimedMods()
    {
        if (this.timedMods != null)
        {
            // Counts down every modifier once per call and undoes those that reach zero; iterating
            // backwards keeps removals from shifting entries not yet visited.
            for (int i = this.timedMods.size() - 1; i >= 0; --i)
            {
                final short[] mod = (short[]) this.timedMods.elementAt(i);
                mod[3]--;
                if (mod[3] <= 0)
                {
                    this.removeTimedMod(mod[0], mod[1]);
                }
            }
        }
    }

    public final int getScore()
    {
        final int high = (this.vitals[15] << 16);
        // The low half is stored as a signed short, so negative values are widened back to
        // 0..65535: a stored -25536 becomes 40000.
        final int low = (this.vitals[14] < 0) ? (65536 + this.vitals[14]) : this.vitals[14];
        return low | high;
    }
}
