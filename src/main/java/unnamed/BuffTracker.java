/*
 * Keeps a static list of timed icons, each tied to a short target id, and draws them as a
 * horizontal row. add appends entries; markExpired, setDrawable and updateDuration change every
 * entry whose id matches; drawAll recomputes each timed entry's remaining-time text, draws it and
 * removes flagged or run-out entries in the same pass. The static initializer registers the class
 * and calls cinitclone; after clears the list is null, so these methods need cinitclone to run
 * again first.
 */
package unnamed;

public final class BuffTracker {

    public static short TYPE_ALPHA;
    public static short TYPE_BETA;
    public static short NO_TIME;

    public static ObjectList entries;

    private static int iconWidth;
    private static int iconHeight;

    private short targetId;
    private long startTime;
    private int duration;
    private String timeText;
    private boolean expired;
    private GameItem drawable;

    static {
        Static.regClass(88);
        cinitclone();
    }

    /**
     * Duplicate ids are allowed, and later lookups by id affect all matching entries. The time
     * text starts empty and is filled in by drawAll.
     */
    public static void add(short targetId, GameItem drawable, long startTime, int duration) {
        BuffTracker entry = new BuffTracker();
        entry.targetId = targetId;
        entry.startTime = startTime;
        entry.duration = duration;
        entry.timeText = "";
        entry.drawable = drawable;
        entry.expired = false;
        entries.add(entry);
    }

    /**
     * Only flags matching entries; they leave the list on the next drawAll.
     */
    public static void markExpired(short targetId) {
        for (int i = 0; i < entries.size(); i++) {
            BuffTracker fx;
            if ((fx = (BuffTracker) entries.get(i)) != null && fx.targetId == targetId) {
                fx.expired = true;
            }
        }
    }

    public static void setDrawable(short targetId, GameItem drawable) {
        for (int i = 0; i < entries.size(); i++) {
            BuffTracker fx;
            if ((fx = (BuffTracker) entries.get(i)) != null && fx.targetId == targetId) {
                fx.drawable = drawable;
            }
        }
    }

    /**
     * Restarts the countdown from the last frame time with the new duration.
     */
    public static void updateDuration(short targetId, int duration) {
        for (int i = 0; i < entries.size(); i++) {
            BuffTracker fx;
            if ((fx = (BuffTracker) entries.get(i)) != null && fx.targetId == targetId) {
                fx.duration = duration;
                fx.startTime = GameScreen.lastFrameMillis;
            }
        }
    }

    public static void drawAll(Graphics2 g, int x, int y) {
        if (entries.size() > 0) {
            int j = 0;
            for (BuffTracker fx; j < entries.size(); j++) {
                fx = (BuffTracker) entries.get(j);
                // A duration of -1 marks an untimed entry, whose text is never recomputed and
                // stays empty.
                if (fx.duration != -1) {
                    fx.timeText = MathUtil.formatRemaining(fx.startTime, fx.duration, false);
                }
                boolean remove = false;
                if (fx.expired) {
                    remove = true;
                }
                // a timed entry whose remaining time text is empty has run out
                if (fx.duration != -1 && fx.timeText.equals("")) {
                    remove = true;
                } else if (fx.duration == -1 || !fx.timeText.equals("")) {
                    // With 16-pixel icons the third slot (j = 2) starts at x + 34; after a removal
                    // the next entry takes over the freed slot.
                    int iconX = x + j * (iconWidth + 1);
                    g.setColor(-8948105);
                    g.fillRect(iconX, y, iconWidth, iconHeight);
                    if (fx.drawable != null) {
                        fx.drawable.draw(g, iconX, y, iconWidth, true, true);
                    }
                    if (!fx.timeText.equals("")) {
                        Font.timeFont.drawString(g, fx.timeText, iconX + iconWidth / 2, y + iconHeight, 2);
                    }
                }
                if (remove) {
                    entries.remove(fx);
                    // Steps back so the loop revisits this index, which now holds the following
                    // entry.
                    j--;
                }
            }
        }
    }

    public static void cinitclone() {
        TYPE_ALPHA = -3;
        TYPE_BETA = -2;
        NO_TIME = -1;
        entries = new ObjectList((byte) 0);
        iconWidth = 16;
        iconHeight = 16;
    }

    public static void clears() {
        TYPE_ALPHA = 0;
        TYPE_BETA = 0;
        NO_TIME = 0;
        entries = null;
        iconWidth = 0;
        iconHeight = 0;
    }
}
