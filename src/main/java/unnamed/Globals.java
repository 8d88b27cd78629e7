/*
 * Keeps the program's shared static state (engine, node roots, flags, string tables, a lock)
 * together with helpers that other classes call directly. The host's app thread and any other
 * thread coordinate through acquireLock and Util.releaseLock, which share lockCounts and
 * lockOwner. A packed short-array buffer is built by newImage, read one slot at a time by readRow
 * through clampIndex, and written by Util.writeSlice, and all of these use one header layout.
 * formatInt fills the 16-slot buffers that ShortString's numeric constructors copy from.
 */
package unnamed;

import ca.jamdat.flight.J2MEApp;

import javax.microedition.rms.RecordStore;

public final class Globals {
    public static Engine engine = null;
    public static Node activeNode = null;
    public static Node rootNode = null;
    public static Node overlayNode = null;
    public static J2MEApp appHost = null;
    public static boolean suspended = false;
    public static boolean ready = true;
    public static boolean painting = false;
    public static String[][] strings = null;
    public static J2MEApp midlet = null;
    public static int[] scratch = new int[8];
    /**
     * Successor table walked by Util.isReachable: entry k gives the index that follows k, and -1
     * ends a chain.
     */
    public static byte[] nextTable;
    public static boolean drawing = false;
    public static int lockOwner = 1;
    /**
     * Hold counts for the two sides: index 1 is the host's app thread and index 0 is every other
     * thread. A count above zero means that side holds the lock or is entering it.
     */
    public static int[] lockCounts = new int[2];
    public static Object lock = new Object();

    static {
        nextTable = new byte[76];
        final byte[] n = nextTable;
        n[0] = 24; n[1] = -1; n[2] = -1; n[3] = 49; n[4] = -1; n[5] = -1;
        n[6] = 38; n[7] = -1; n[8] = 56; n[9] = 19; n[10] = 39; n[11] = -1;
        n[12] = -1; n[13] = 25; n[14] = -1; n[15] = -1; n[16] = -1; n[17] = -1;
        n[18] = 19; n[19] = 39; n[20] = 38; n[21] = 39; n[22] = -1; n[23] = 74;
        n[24] = 56; n[25] = -1; n[26] = -1; n[27] = -1; n[28] = 27; n[29] = -1;
        n[30] = 27; n[31] = -1; n[32] = 39; n[33] = -1; n[34] = -1; n[35] = -1;
        n[36] = -1; n[37] = -1; n[38] = 72; n[39] = 6; n[40] = -1; n[41] = 39;
        n[42] = -1; n[43] = -1; n[44] = -1; n[45] = -1; n[46] = -1; n[47] = 50;
        n[48] = 12; n[49] = 38; n[50] = -1; n[51] = -1; n[52] = -1; n[53] = 39;
        n[54] = 39; n[55] = -1; n[56] = 72; n[57] = 38; n[58] = -1; n[59] = -1;
        n[60] = -1; n[61] = 23; n[62] = -1; n[63] = -1; n[64] = -1; n[65] = 39;
        n[66] = 13; n[67] = -1; n[68] = -1; n[69] = 25; n[70] = -1; n[71] = 38;
        n[72] = 25; n[73] = 57; n[74] = -1; n[75] = 25;
    }

    /**
     * Climbs from and to up their parent chains until they are the same node. A negative i climbs
     * only from, a positive i climbs only to, and zero climbs both in step. From-side nodes are
     * dispatched before the recursive call, so the deepest goes first. To-side nodes are
     * dispatched after it returns, so the one nearest the meeting point goes first. The walk ends
     * only when the two chains meet.
     */
    public static void moveNode(Node from, Node to, final int i) {
        if (from == to) return;
        int depth = i;
        Node saved = null;
        if (i <= 0) {
            from.dispatch(from, -128, 0);
            from = from.getParent();
            depth = i + 1;
        }
        if (i >= 0) {
            saved = to;
            to = to.getParent();
            depth--;
        }
        moveNode(from, to, depth);
        if (saved != null) saved.dispatch(saved, -128, 1);
    }

    /**
     * Copies the w values of one slot into dest from destOff. buf[2] is each value's size in
     * bytes: 4 reads two shorts (high then low), 2 reads one short, and any other size reads one
     * sign-extended byte. For sizes above 1 the byte offset becomes a short index past the header
     * and per-slot shorts. Example: row 3, w 5, size 2, buf[0] 10 gives offset 30, then 15 + 17 =
     * 32, so shorts 32 to 36 are read.
     */
    public static void readRow(final int row, final int[] dest, final int destOff, final short[] buf) {
        final short bufOff = buf[0];
        final short bitsPer = buf[2];
        final short w = buf[1];
        final int rowBase = 7 + bufOff;
        int addr = clampIndex(row, buf) * bitsPer * w;
        if (bitsPer > 1) addr = (addr >> 1) + rowBase;
        for (int i = 0; i < w; i++) {
            int v;
            if (bitsPer == 4) { v = buf[addr++] << 16 | buf[addr] & 65535; }
            else if (bitsPer == 2) v = buf[addr];
            else {
                // In the byte case addr stays a byte offset, with two bytes per short and even
                // offsets in the high byte; offset 15 reads the low byte of short rowBase + 7.
                final int bitIdx = addr >> 1;
                v = (byte) (buf[rowBase + bitIdx] >> (((~addr) & 1) << 3));
            }
            addr++;
            dest[i + destOff] = v;
        }
    }

    public static Node getOverlay() {
        if ((Node) rootNode.children[3] == null) {
            final Node r = rootNode;
            final Node n = new Node(43);
            r.children[3] = n;
        }
        return (Node) rootNode.children[3];
    }

    /**
     * A reentrant two-party lock in Peterson's style. The first acquire by a side raises its count
     * and hands the turn to the other side. It then polls every 10 ms until the other side is idle
     * or gives the turn back. Nested acquires only increment the count. Each acquire must be
     * matched by Util.releaseLock from the same thread.
     */
    public static void acquireLock() {
        final Thread th = Thread.currentThread();
        final int idx = th == appHost.appThread ? 1 : 0;
        if (lockCounts[idx] <= 0) {
            final int other = th == appHost.appThread ? 0 : 1;
            lockCounts[idx] = 1;
            lockOwner = other;
            while (lockCounts[other] > 0 && lockOwner != idx) {
                try { Thread.sleep(10L); } catch (InterruptedException e) {}
            }
        } else lockCounts[idx]++;
    }

    /**
     * With write true, the store is recreated and the data written, where -1 means the whole
     * array. Otherwise the newest record is read. Errors are swallowed, so the passed data comes
     * back on failure.
     */
    public static byte[] readRecord(final ShortString name, byte[] data, int length, final boolean write) {
        final String n = Resources.toJavaString(name);
        RecordStore rs = null;
        n.length();
        if (write) {
            try { RecordStore.deleteRecordStore(n); } catch (final Throwable t) {}
        }
        try {
            // The store is created only when writing, so reading a store that does not exist
            // throws and the passed data is returned.
            rs = RecordStore.openRecordStore(n, write);
            if (write) {
                if (length == -1) length = data.length;
                rs.addRecord(data, 0, length);
            } else {
                // Record ids rise by one per add, so the next id minus one is the newest record.
                final int nextId = rs.getNextRecordID();
                data = rs.getRecord(nextId - 1);
            }
        } catch (final Throwable t) {}
        try { if (rs != null) rs.closeRecordStore(); } catch (final Throwable t) {}
        return data;
    }

    public static short[] newImage(final short width, final byte numColors, final byte vertFlip, final byte height) {
        // seven header shorts, one short per slot, then the packed values
        final int pixelSize = width * numColors * height;
        final int bufSize = (pixelSize + 1 >> 1) + (7 + width);
        final short[] result = new short[bufSize];
        result[0] = width;
        result[2] = numColors;
        result[3] = vertFlip;
        result[1] = height;
        result[4] = 1;
        result[5] = 0;
        result[6] = -1;
        return result;
    }

    /**
     * Maps a slot index into 0..s[0]-1. Out-of-range indices wrap to the other end when s[5] is
     * nonzero and clamp otherwise. With s[0] = 10, an index of -1 gives 9 or 0, and 10 gives 0 or
     * 9.
     */
    public static int clampIndex(final int i, final short[] s) {
        final short k = s[0];
        return i < 0 ? (s[5] != 0 ? k - 1 : 0) : (i >= k ? (s[5] != 0 ? 0 : k - 1) : i);
    }

    /**
     * Writes the decimal digits backward into buf, with a 0 terminator at index 15, and returns
     * the index of the first character, so buf needs at least 16 slots. Example: -305 puts '5',
     * '0', '3' at 14, 13, 12 and '-' at 11, returning 11.
     */
    public static int formatInt(final short[] buf, final int value) {
        final boolean neg = value < 0;
        int val = neg ? -value : value;
        int pos = 15;
        buf[15] = 0;
        do { pos--; buf[pos] = (short) (48 + val % 10); val /= 10; } while (val != 0);
        if (neg) { pos--; buf[pos] = 45; }
        return pos;
    }

    public static int encodeString(final String n, final byte[] dst, int off) {
        final int len = n.length();
        for (int i = 0; i < len; i++) {
            final char c = n.charAt(i);
            dst[off++] = (byte) (c >>> 8);
            dst[off++] = (byte) (c);
        }
        return off;
    }

    public static short[] copyPair(final short[] src) {
        final short[] dst = new short[2];
        dst[0] = src[0]; dst[1] = src[1];
        return dst;
    }

    public static short[] copyTriple(final short[] src, final short[] dst) {
        dst[0] = src[0]; dst[1] = src[1]; dst[2] = src[2];
        return dst;
    }

    public static ShortString newShortString(final short arg) {
        final short[] s = new short[2];
        s[0] = arg; s[1] = 0;
        return new ShortString(s);
    }
}
