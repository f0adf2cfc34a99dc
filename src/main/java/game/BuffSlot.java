/*
 * Keeps a shared list of timed effect slots, keyed by potion id, and draws them as a row of boxes.
 * add appends a slot. expire, setOwner and setRemaining change every slot with a matching id in
 * place. drawAll refreshes each timed slot's label from its start time, draws the slot, and
 * removes expired or run-out slots in the same pass. slots is null after clears, so cinitclone
 * must run again before any other call.
 */
package game;

public final class BuffSlot {
    private short potionId;
    private long startTime;
    /**
     * Countdown length passed with startTime to MathUtil.formatRemaining; -1 marks a slot that
     * never runs out.
     */
    private int remaining;
    private String label;
    private boolean expired;
    private GameItem owner;

    public static short priorityA;
    public static short priorityB;
    public static short priorityC;
    public static ItemList slots;
    private static int slotWidth;
    private static int slotHeight;

    /**
     * Ids are not checked for duplicates, so adding one potion id twice gives two boxes, and the
     * lookup methods then update both.
     */
    public static void add(short potionId, GameItem owner, long startTime, int remaining) {
        BuffSlot slot;
        (slot = new BuffSlot()).potionId = potionId;
        slot.startTime = startTime;
        slot.remaining = remaining;
        // A slot with remaining -1 keeps this empty label, so drawAll draws its box and icon but
        // no text.
        slot.label = "";
        slot.owner = owner;
        slot.expired = false;
        slots.add(slot);
    }

    public static void expire(short potionId) {
        for(int i = 0; i < slots.size(); ++i) {
            BuffSlot slot;
            if((slot = (BuffSlot)slots.get(i)) != null && slot.potionId == potionId)
                slot.expired = true;
        }

    }

    public static void setOwner(short potionId, GameItem owner) {
        for(int i = 0; i < slots.size(); ++i) {
            BuffSlot slot;
            if((slot = (BuffSlot)slots.get(i)) != null && slot.potionId == potionId)
                slot.owner = owner;
        }

    }

    public static void setRemaining(short potionId, int remaining) {
        for(int i = 0; i < slots.size(); ++i) {
            BuffSlot slot;
            if((slot = (BuffSlot)slots.get(i)) != null && slot.potionId == potionId) {
                slot.remaining = remaining;
                // The countdown restarts from the current frame time, so the new remaining is
                // measured from now.
                slot.startTime = GameScreen.lastFrameTime;
            }
        }

    }

    public static void drawAll(Graphics2 g, int x, int y) {
        if(slots.size() > 0) {
            for(int i = 0; i < slots.size(); ++i) {
                BuffSlot slot;
                // Only timed slots get a new label each frame; an empty result sends the slot to
                // the removal branch below.
                if((slot = (BuffSlot)slots.get(i)).remaining != -1)
                    slot.label = MathUtil.formatRemaining(slot.startTime, slot.remaining, false);

                boolean remove = false;
                if(slot.expired)
                    remove = true;

                // a remaining time of -1 means the slot never runs out
                if(slot.remaining != -1 && !slot.label.equals("") || slot.remaining == -1) {
                    // Boxes run left to right with a one-pixel gap: with width 16, slot 0 is at x,
                    // slot 1 at x + 17 and slot 2 at x + 34.
                    int slotX = x + i * (slotWidth + 1);
                    g.setColor(-8948105);
                    g.fillRect(slotX, y, slotWidth, slotHeight);
                    if(slot.owner != null)
                        slot.owner.drawFull(g, slotX, y, slotWidth, true, true);

                    if(!slot.label.equals("")) {
                        Font font = Font.small;
                        String text = slot.label;
                        // The label is placed at the box's horizontal centre and bottom edge,
                        // passed with anchor flag 2.
                        int textX = slotX + slotWidth / 2;
                        int textY = y + slotHeight;
                        font.drawString(g, text, textX, textY, 2);
                    }
                } else {
                    remove = true;
                }

                if(remove) {
                    slots.remove(slot);
                    // Stepping back keeps the loop from skipping the slot that shifts into index i
                    // after the removal.
                    --i;
                }
            }
        }
    }

    public static void cinitclone() {
        priorityA = -3;
        priorityB = -2;
        priorityC = -1;
        // Starts with an empty list and 16 by 16 boxes.
        slots = new ItemList((byte)0);
        slotWidth = 16;
        slotHeight = 16;
    }

    public static void clears() {
        priorityA = 0;
        priorityB = 0;
        priorityC = 0;
        // Any later add, lookup or draw fails on the null list until cinitclone runs again.
        slots = null;
        slotWidth = 0;
        slotHeight = 0;
    }

    static {
        Static.regClass(88);
        cinitclone();
    }
}
