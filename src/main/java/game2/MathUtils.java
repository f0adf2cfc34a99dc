/*
 * Integer-degree trigonometry from lookup tables scaled by 1024, plus random-number helpers, an
 * integer square root, a quicksort over Mob sort keys in an ObjectList, string splitting, time and
 * number formatting, and rectangle tests. The static block calls cinitclone, which fills sinTable
 * and creates the Random. buildTanTable must run after that and before cos, tan or atan2 are used,
 * because cosTable and tanTable stay null until it does. clears nulls all three tables and the
 * Random, so the table and random methods throw NullPointerException until both initializers run
 * again.
 */
package game2;

import game2.main.GameMidlet;

import java.util.Random;

public final class MathUtils {
    private static short[] sinTable;
    private static short[] cosTable;
    private static int[] tanTable;
    private static Random random;

    /**
     * cos(i) is read from sin(90 - i). tan is stored as sin << 10 divided by cos, so it is also
     * scaled by 1024: at 30 degrees, 512 << 10 / 887 = 591, and at 45 degrees it is exactly 1024.
     * At 90 degrees cos is 0, so Integer.MAX_VALUE stands in for infinity and the division is
     * skipped.
     */
    public static void buildTanTable() {
        MathUtils.cosTable = new short[91];
        MathUtils.tanTable = new int[91];
        for (int i = 0; i <= 90; ++i) {
            MathUtils.cosTable[i] = MathUtils.sinTable[90 - i];
            if (MathUtils.cosTable[i] == 0) {
                MathUtils.tanTable[i] = Integer.MAX_VALUE;
            } else {
                MathUtils.tanTable[i] = (MathUtils.sinTable[i] << 10) / MathUtils.cosTable[i];
            }
        }
    }

    /**
     * Folds any angle into the 0..90 table by quadrant symmetry, so the input must already lie in
     * 0..360; normalize it first. For example, sin(210) returns -sinTable[30] = -512. Angles above
     * 360 or below 0 index outside the table and throw.
     */
    public static final int sin(final int n) {
        if (n >= 0 && n < 90) {
            return MathUtils.sinTable[n];
        }
        if (n >= 90 && n < 180) {
            return MathUtils.sinTable[180 - n];
        }
        if (n >= 180 && n < 270) {
            return -MathUtils.sinTable[n - 180];
        }
        return -MathUtils.sinTable[360 - n];
    }

    /**
     * Uses the same quadrant folding as sin, with cosine's signs: cos(120) = -cosTable[60] = -512.
     * Valid input is 0..360.
     */
    public static final int cos(final int n) {
        if (n >= 0 && n < 90) {
            return MathUtils.cosTable[n];
        }
        if (n >= 90 && n < 180) {
            return -MathUtils.cosTable[180 - n];
        }
        if (n >= 180 && n < 270) {
            return -MathUtils.cosTable[n - 180];
        }
        return MathUtils.cosTable[360 - n];
    }

    /**
     * Tangent is positive in the first and third quadrants, so only the 90..180 and 270..360
     * ranges are negated. tan(135) = -1024, and tan(90) yields -Integer.MAX_VALUE.
     */
    public static final int tan(final int n) {
        if (n >= 0 && n < 90) {
            return MathUtils.tanTable[n];
        }
        if (n >= 90 && n < 180) {
            return -MathUtils.tanTable[180 - n];
        }
        if (n >= 180 && n < 270) {
            return MathUtils.tanTable[n - 180];
        }
        return -MathUtils.tanTable[360 - n];
    }

    /**
     * n is the horizontal component and n2 the vertical one. The ratio |n2 * 1024 / n| is matched
     * against tanTable by linear scan, taking the first degree whose tangent reaches it, so
     * results round up to a whole degree. The MAX_VALUE entry at 90 guarantees the scan stops.
     */
    public static final int atan2(final int n, final int n2) {
        int n3 = 0;
        if (n != 0) {
            final int abs = Math.abs((n2 << 10) / n);
            for (int i = 0; i <= 90; ++i) {
                if (MathUtils.tanTable[i] >= abs) {
                    n3 = i;
                    break;
                }
            }
            // Quadrant correction, with (100, 100) giving 45 as the base angle. (-100, 100)
            // becomes 135, (-100, -100) becomes 225, and (100, -100) falls through to 360 - 45 =
            // 315. The result can be 360 when n2 is a small negative number.
            if (n2 >= 0 && n < 0) {
                n3 = 180 - n3;
            }
            if (n2 < 0 && n < 0) {
                n3 += 180;
            }
            if (n2 >= 0 || n < 0) {
                return n3;
            }
            n3 = 360 - n3;
        } else {
            // With no horizontal component the angle is straight up or down; n2 == 0 also yields
            // 270.
            n3 = ((n2 > 0) ? 90 : 270);
        }
        return n3;
    }

    /**
     * Maps any int into 0..360. For example, 720 gives 0 and -30 gives 360 + (-30) = 330. Exact
     * multiples of -360 give 360, which sin and cos still accept.
     */
    public static final int normalizeAngle(final int value) {
        int n = value;
        if (n >= 360) {
            n %= 360;
        }
        if (n < 0) {
            n = 360 + n % 360;
        }
        return n;
    }

    public static int abs(final int n) {
        if (n < 0) {
            return -n;
        }
        return n;
    }

    public static int nextInt(final int bound) {
        return MathUtils.random.nextInt(bound);
    }

    /**
     * Redraws until the remainder is nonzero. The result lies strictly between -|n| and |n|, and
     * its sign follows the raw nextInt value.
     */
    public static int nextNonZero(final int n) {
        int i;
        for (i = 0; i == 0; i = MathUtils.random.nextInt() % n) {
        }
        return i;
    }

    /**
     * The magnitude is drawn from [n, n2) and negated with even odd. For (3, 7) the result is 3..6
     * or -6..-3. n2 must exceed n, or Random.nextInt throws.
     */
    public static int randomSigned(final int n, final int n2) {
        int n3 = n + MathUtils.random.nextInt(n2 - n);
        if (MathUtils.random.nextInt(2) == 0) {
            n3 = -n3;
        }
        return n3;
    }

    public static int randomRange(final int n, final int n2) {
        return n + MathUtils.random.nextInt(n2 - n);
    }

    /**
     * Newton iteration x' = x/2 + n/(2x), in integer arithmetic, starting from (n + 1) / 2. It
     * stops once two successive estimates differ by at most 1. For n = 100 the estimates run 50,
     * 26, 14, 10, 10, and it returns 10.
     */
    public static int sqrt(final int n) {
        if (n <= 0) {
            return 0;
        }
        int n2 = (n + 1) / 2;
        int n3;
        do {
            n3 = n2;
            n2 = n2 / 2 + n / (n2 << 1);
        } while (Math.abs(n3 - n2) > 1);
        return n2;
    }

    /**
     * Any exception from the store is discarded, so callers get no signal when a save does not
     * happen.
     */
    public static void saveRecord(final String s, final byte[] array) {
        try {
            GameMidlet.saveRMS(s, array);
        } catch (Exception ex) {
        }
    }

    /**
     * Returns true only when the key equals none of the eight names below, compared exactly with
     * case. A null key throws.
     */
    public static boolean isPersistentKey(final String anotherString) {
        return anotherString.compareTo("MAIN_user_pass") != 0 && anotherString.compareTo("MAIN_CONFIG") != 0 && anotherString.compareTo("MAIN_gameversion") != 0 && anotherString.compareTo("MAIN_IndexServer") != 0 && anotherString.compareTo("MAIN_ListServer") != 0 && anotherString.compareTo("MAIN_LevelScreen") != 0 && anotherString.compareTo("PLAYER_AUTO_HPMP") != 0 && anotherString.compareTo("isLowDevice") != 0;
    }

    /**
     * Sorts the list in place in ascending sortKey order. Empty and single-element lists reach
     * quickSort with no range to split and are left untouched.
     */
    public static void sort(final ObjectList list) {
        quickSort(list, 0, list.size() - 1);
    }

    private static void quickSort(final ObjectList list, final int n, final int n2) {
        if (n2 - n > 0) {
            try {
                // The last element's sort key is the pivot; elements must be Mob instances.
                final int partition = partition(list, n, n2, ((Mob) list.get(n2)).sortKey);
                // The pivot already sits at its final index, so both recursive calls exclude it.
                quickSort(list, n, partition - 1);
                quickSort(list, partition + 1, n2);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * n starts one before the range, and n4 starts at the pivot slot. The left scan stops at the
     * latest at the pivot itself, because its key is not below itself. Trace for keys [3,1,2] with
     * pivot 2: the first swap gives [1,3,2]. The pointers then cross, and the final swap gives
     * [1,2,3], returning index 1.
     */
    private static int partition(final ObjectList list, int n, int n2, final int n3) {
        --n;
        int n4 = n2;
        try {
            while (true) {
                do {
                    ++n;
                } while (((Mob) list.get(n)).sortKey < n3);
                // The right scan moves down past keys greater than the pivot, and the n4 > 0 guard
                // keeps it from running below the list start.
                while (n4 > 0) {
                    if (((Mob) list.get(--n4)).sortKey <= n3) {
                        break;
                    }
                }
                if (n >= n4) {
                    break;
                }
                swap(list, n, n4);
            }
            // Moves the pivot from the end of the range into the slot where the left scan stopped.
            swap(list, n, n2);
            return n;
        } catch (Exception ex) {
            ex.printStackTrace();
            return n;
        }
    }

    /**
     * Elements with equal keys are left in place. This does not change a key-ordered result, and
     * it skips two writes.
     */
    private static void swap(final ObjectList list, final int n, final int n2) {
        final Object value = list.get(n2);
        if (((Mob) list.get(n2)).sortKey != ((Mob) list.get(n)).sortKey) {
            list.put(list.get(n), n2);
            list.put(value, n);
        }
    }

    /**
     * Exchanges unconditionally and needs no Mob cast, so it works on lists of any element type.
     */
    public static void swapAt(final ObjectList list, final int n, final int n2) {
        final Object value = list.get(n2);
        list.put(list.get(n), n2);
        list.put(value, n);
    }

    /**
     * Each call cuts off the text before the first separator and recurses on the rest with i + 1.
     * The deepest call, which finds no separator, allocates an array sized to the total number of
     * pieces, and each level fills its own slot as the calls return. Callers pass i = 0. For
     * example, split("a,b,,c", ",", 0) gives ["a","b","","c"], and a trailing separator yields a
     * trailing empty piece.
     */
    public static String[] split(final String str, final String str2, final int i) {
        String[] array;
        int n;
        final int index;
        if ((index = str.indexOf(str2)) >= 0) {
            array = split(str.substring(index + str2.length()), str2, i + 1);
            n = index;
        } else {
            n = str.length();
            array = new String[i + 1];
        }
        array[i] = str.substring(0, n);
        return array;
    }

    public static boolean isExpired(final long n) {
        // Measured against the frame clock rather than System.currentTimeMillis. A timestamp
        // counts as expired once more than 1500 ms of frame time have passed.
        return GameCanvas.frameTimeMillis - n > 1500L;
    }

    public static String formatRemaining(final long n, final int n2, final boolean b) {
        String s = "";
        // n is a start time in milliseconds and n2 a duration in seconds. The result is the
        // remaining whole seconds against the system clock.
        final long n3 = (n + n2 * 1000 - System.currentTimeMillis()) / 1000L;
        long n4 = 0L;
        long n5 = 0L;
        long n6 = n3 / 60L;
        long n7 = n3;
        if (n3 <= 0L) {
            return "";
        }
        // Returns the bare seconds count when the flag is set. Otherwise the value is shown with
        // its two largest units.
        if (b) {
            return String.valueOf(n3);
        }
        // n6 and n7 begin as total minutes and total seconds, so only the unit below the largest
        // one is recomputed here.
        if (n3 >= 86400L) {
            n4 = n3 / 86400L;
            n5 = n3 % 86400L / 3600L;
        } else if (n3 >= 3600L) {
            n5 = n3 / 3600L;
            n6 = n3 % 3600L / 60L;
        } else if (n3 >= 60L) {
            n7 = n3 % 60L;
        }
        // The second unit is zero-padded to two digits and dropped when zero. 90061 s gives
        // "1d01h", 3725 s gives "1h02m", 125 s gives "2m05s", 18000 s gives "5h", and 7 s gives
        // "07s".
        if (n4 > 0L) {
            if (n4 >= 10L) {
                if (n5 < 1L) {
                    s = new StringBuffer().append(n4).append("d").toString();
                } else if (n5 < 10L) {
                    s = new StringBuffer().append(n4).append("d0").append(n5).append("h").toString();
                } else {
                    s = new StringBuffer().append(n4).append("d").append(n5).append("h").toString();
                }
            } else {
                if (n4 >= 10L) {
                    return s;
                }
                if (n5 < 1L) {
                    s = new StringBuffer().append(n4).append("d").toString();
                } else if (n5 < 10L) {
                    s = new StringBuffer().append(n4).append("d0").append(n5).append("h").toString();
                } else {
                    s = new StringBuffer().append(n4).append("d").append(n5).append("h").toString();
                }
            }
        } else if (n5 > 0L) {
            if (n5 >= 10L) {
                if (n6 < 1L) {
                    s = new StringBuffer().append(n5).append("h").toString();
                } else if (n6 < 10L) {
                    s = new StringBuffer().append(n5).append("h0").append(n6).append("m").toString();
                } else {
                    s = new StringBuffer().append(n5).append("h").append(n6).append("m").toString();
                }
            } else {
                if (n5 >= 10L) {
                    return s;
                }
                if (n6 < 1L) {
                    s = new StringBuffer().append(n5).append("h").toString();
                } else if (n6 < 10L) {
                    s = new StringBuffer().append(n5).append("h0").append(n6).append("m").toString();
                } else {
                    s = new StringBuffer().append(n5).append("h").append(n6).append("m").toString();
                }
            }
        } else if (n6 > 0L) {
            if (n6 >= 10L) {
                if (n7 >= 10L) {
                    s = new StringBuffer().append(n6).append("m").append(n7).append("s").toString();
                } else {
                    if (n7 >= 10L) {
                        return s;
                    }
                    s = new StringBuffer().append(n6).append("m0").append(n7).append("s").toString();
                }
            } else {
                if (n6 >= 10L) {
                    return s;
                }
                if (n7 >= 10L) {
                    s = new StringBuffer().append(n6).append("m").append(n7).append("s").toString();
                } else {
                    if (n7 >= 10L) {
                        return s;
                    }
                    s = new StringBuffer().append(n6).append("m0").append(n7).append("s").toString();
                }
            }
        } else {
            if (n7 < 10L) {
                s = new StringBuffer().append("0").append(n7).append("s").toString();
            } else {
                s = new StringBuffer().append(n7).append("s").toString();
            }
        }
        return s;
    }

    public static String formatElapsed(final long n) {
        String string = "";
        final long n2;
        // Uses the frame clock. Anything under a minute still reads as one minute. 5400 s gives 1
        // hour and 30 minutes, ages under a week are shown in whole days, and older ages get the
        // single week text.
        if ((n2 = (GameCanvas.frameTimeMillis - n) / 1000L) < 60L) {
            string = new StringBuffer().append("1").append(Ids.minutesAgo).toString();
        } else if (n2 < 3600L) {
            string = new StringBuffer().append(n2 / 60L).append(Ids.minutesAgo).toString();
        } else if (n2 < 86400L) {
            string = new StringBuffer().append(n2 / 3600L).append(Ids.hoursAgo).append(" ").append(n2 % 3600L / 60L).append(Ids.minutesAgo).toString();
        } else if (n2 < 604800L) {
            string = new StringBuffer().append(n2 / 86400L).append(" ").append(Ids.daysAgo).toString();
        } else {
            string = Ids.weekAgo;
        }
        return string;
    }

    /**
     * Box A is centered horizontally at n with width n3 and spans vertically from n2 - n4 up to
     * n2. Box B uses n5, n6, n7 and n8 the same way. All bounds are inclusive, so boxes spanning
     * 8..12 and 12..16 count as overlapping.
     */
    public static boolean overlapsCentered(final int n, final int n2, final int n3, final int n4, final int n5, final int n6, final int n7, final int n8) {
        final int n9 = n - n3 / 2;
        final int n10 = n5 - n7 / 2;
        final int n11 = n9;
        final int n12 = n9 + n3;
        final int n13 = n10;
        final int n14 = n10 + n7;
        return n11 <= n14 && n12 >= n13 && n2 - n4 <= n6 && n2 >= n6 - n8;
    }

    /**
     * Values above 1000 are shortened to thousands with a K suffix. From 1001 to 10000 a single
     * tenths digit is added when the hundreds digit is nonzero: 2500 gives "2.5K" and 2050 gives
     * "2K". Values of 1000 or less, including negatives, are printed unchanged.
     */
    public static String formatNumber(final int n) {
        String string = new StringBuffer().append(n).toString();
        String str = "";
        if (n > 10000) {
            if (n % 1000 / 1000 > 0) {
                str = new StringBuffer().append(".").append(n % 10000 / 1000).toString();
            }
            string = new StringBuffer().append(n / 1000).append(str).append("K").toString();
        } else if (n > 1000) {
            if (n % 1000 / 100 > 0) {
                str = new StringBuffer().append(".").append(n % 1000 / 100).toString();
            }
            string = new StringBuffer().append(n / 1000).append(str).append("K").toString();
        }
        return string;
    }

    public static boolean inRect(final int n, final int n2, final int n3, final int n4, final int n5, final int n6) {
        // Tests whether the point (n5, n6) lies in the rectangle at (n, n2) with width n3 and
        // height n4, edges included.
        return n5 >= n && n5 <= n + n3 && n6 >= n2 && n6 <= n2 + n4;
    }

    /**
     * Bytes compare as signed values, and an empty array throws on the first read.
     */
    public static int maxByte(final byte[] array) {
        byte b = array[0];
        for (int i = 0; i < array.length; ++i) {
            if (b < array[i]) {
                b = array[i];
            }
        }
        return b;
    }

    public static void cinitclone() {
        // sine of 0..90 degrees, scaled by 1024
        MathUtils.sinTable = new short[]{0, 18, 36, 54, 71, 89, 107, 125, 143, 160, 178, 195, 213, 230, 248, 265, 282, 299, 316, 333, 350, 367, 384, 400, 416, 433, 449, 465, 481, 496, 512, 527, 543, 558, 573, 587, 602, 616, 630, 644, 658, 672, 685, 698, 711, 724, 737, 749, 761, 773, 784, 796, 807, 818, 828, 839, 849, 859, 868, 878, 887, 896, 904, 912, 920, 928, 935, 943, 949, 956, 962, 968, 974, 979, 984, 989, 994, 998, 1002, 1005, 1008, 1011, 1014, 1016, 1018, 1020, 1022, 1023, 1023, 1024, 1024};
        new Cache();
        // The random helpers depend on this Random, so they only work after this method has run.
        MathUtils.random = new Random();
    }

    public static void clears() {
        MathUtils.sinTable = null;
        MathUtils.cosTable = null;
        MathUtils.tanTable = null;
        MathUtils.random = null;
    }

    static {
        // The class registers itself with Static under id 61 before its tables are built.
        Static.regClass(61);
        cinitclone();
    }
}
