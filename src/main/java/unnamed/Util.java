/*
 * Static helpers shared by the other classes: a successor walk over Globals.nextTable, and a stack
 * of nodes headed by the root's sixth child and linked through each node's fifth child. It also
 * holds the writer that mirrors Globals.readRow, a linear congruential random source seeded from
 * the root node, resource text loading, and the release half of the Globals lock.
 */
package unnamed;

public final class Util {

    /**
     * Follows successors from from until it reaches to (true) or -1 (false); equal arguments
     * return true at once.
     */
    public static boolean isReachable(byte from, final byte to) {
        final byte[] next = Globals.nextTable;
        while (from != to) {
            if (from == -1) return false;
            from = next[from];
        }
        return true;
    }

    public static Node rootNode() {
        return (Node) Globals.rootNode.children[0];
    }

    public static int lengthOf(final short[] s) {
        int i = 0;
        while (s[i] != 0) i++;
        return i;
    }

    /**
     * Stores height in the slot's header short and shifts each of the w values in r right by the
     * negated header value at index 3, which changes the caller's array. It then packs the values
     * in the same layout readRow reads.
     */
    public static void writeSlice(final int slot, final short height, final int[] r, final short[] dst) {
        dst[7 + slot] = height;
        final int shift = -dst[3];
        for (int i = 0; i < dst[1]; i++) r[i] >>= shift;
        final short bpp = dst[2];
        final int rowBase = 7 + dst[0];
        int out = slot * (bpp * dst[1]);
        if (bpp > 1) out = (out >> 1) + rowBase;
        for (int n = 0; n < dst[1]; n++) {
            final int v = r[n];
            if (bpp == 4) { dst[out++] = (short) (v >> 16); dst[out] = (short) v; }
            else if (bpp == 2) dst[out] = (short) v;
            else {
                // Keeps the other byte of the short and writes this one, with even offsets going
                // to the high byte and odd offsets to the low.
                final int odd = out & 1;
                final int bitIdx = rowBase + (out >> 1);
                dst[bitIdx] = (short) ((dst[bitIdx] & (255 << (odd << 3))) | ((v & 255) << (((~out) & 1) << 3)));
            }
            out++;
        }
    }

    public static void moveTo(final byte kind, final Node n, final int i) {
        final Node root = rootNode();
        // An i of -2 pushes n onto the stack, linking the previous head beneath it.
        if (i == -2) { n.children[4] = (Node) root.children[5]; root.children[5] = n; }
        root.flags[1] = kind;
        rootNode().notifyChange(root);
        n.dispatch((Node) root.children[5], -118, i);
    }

    public static void detachNode(final int i) {
        final Node root = rootNode();
        final Node next = (Node) root.children[5];
        // If a node lies below the head, it goes to moveTo with kind 1; otherwise the stack is
        // emptied and the head is released.
        final Node p = (Node) next.children[4];
        if (p != null) moveTo((byte) 1, p, i);
        else { rootNode().notifyChange(root); root.children[5] = null; next.release(null); }
    }

    public static short randomInRange(final short lo, final short hi) {
        if (hi == lo) return lo;
        final int[] seed = Globals.rootNode.randomSeed;
        // The seed wraps mod 2^32, and bits 16 to 30 give 0..32767, which is reduced to the
        // inclusive range; lo 1 and hi 6 yields 1 to 6.
        seed[0] = seed[0] * 214013 + 2531011;
        return (short) (lo + ((seed[0] >> 16 & 32767) % (hi - lo + 1)));
    }

    public static ShortString loadText(final byte kind) {
        final ShortString s = new ShortString(new ShortString());
        switch (kind) {
            case 0: s.appendChars(Resources.loadResource("app.bin").chars); break;
            case 1: s.appendChars(Resources.loadResource("n.bin").chars); break;
            case 2: s.appendChars(Resources.loadResource("t.bin").chars); break;
            default: break;
        }
        return s;
    }

    public static void toUpperCase(final ShortString s) {
        final int len = lengthOf(s.chars);
        for (int i = 0; i < len; i++) {
            final short c = s.chars[i];
            if (c >= 97 && c <= 122) s.chars[i] = (short) (c - 32);
        }
    }

    public static short[] makeVec3(final int x, final int y, final int z) {
        final short[] v = new short[3];
        v[0] = (short) x; v[1] = (short) y; v[2] = (short) z;
        return v;
    }

    public static short[] makeVec4(final short a, final short b, final short c, final short d) {
        final short[] v = new short[4];
        v[0] = a; v[1] = b; v[2] = c; v[3] = d;
        return v;
    }

    public static void releaseLock() {
        Globals.lockCounts[Thread.currentThread() == Globals.appHost.appThread ? 1 : 0]--;
    }

    // offset for alignment: 0 none, 1 half the free space, otherwise all of it
    public static short scaledDelta(final byte idx, final short width, final short contentWidth) {
        short d = 0;
        if (idx != 0) { d = (short) (width - contentWidth); if (idx == 1) d >>= 1; }
        return d;
    }
}
