/*
 * A mutable string of shorts ended by a 0 slot. Lengths come from scanning to that 0, so the text
 * can hold no 0 value and the array must keep a terminator. setChars replaces the array with an
 * exact-size copy, while ensureCapacity grows it in steps of eight for in-place edits. Numeric
 * constructors format into a 16-slot buffer with Globals.formatInt and copy from the returned
 * start.
 */
package unnamed;

public final class ShortString {
    public short[] chars;

    public ShortString(final short[] s) {
        setChars(s, 0, Util.lengthOf(s));
    }

    public ShortString() {
        final short[] buf = new short[1]; // empty string
        setChars(buf, 0, 0);
    }

    public final ShortString appendChars(final short[] s) {
        ensureCapacity(Util.lengthOf(chars) + Util.lengthOf(s));
        // The extra one also copies the terminator of s.
        Resources.copy(chars, s, Util.lengthOf(chars), 0, Util.lengthOf(s) + 1);
        return this;
    }

    public final ShortString concat(final short[] s) {
        final ShortString o = new ShortString(chars);
        return o.appendChars(s);
    }

    public final void setChars(final short[] s, final int offset, final int len) {
        chars = null;
        chars = new short[len + 1];
        Resources.copy(chars, s, 0, offset, len);
        chars[chars.length - 1] = 0;
    }

    private void ensureCapacity(final int i) {
        if (i + 1 > chars.length) {
            final short[] old = chars;
            // Rounds up to the next multiple of eight above i, so i = 10 gives 16; the copy loop
            // stops after the terminator.
            chars = new short[((i + 1 >> 3) + 1) << 3];
            for (int j = 0; ; j++) {
                short c = old[j];
                chars[j] = c;
                if (c == 0) break;
            }
        }
    }

    public ShortString(final ShortString other) { setChars(other.chars, 0, Util.lengthOf(other.chars)); }

    public ShortString(final ShortString s, final int offset, final int len) {
        setChars(s.chars, offset, len);
    }

    public ShortString(final byte b) {
        final short[] buf = new short[16];
        final int pos = Globals.formatInt(buf, b);
        setChars(buf, pos, 16 - pos);
    }

    public ShortString(final short s) {
        final short[] buf = new short[16];
        final int pos = Globals.formatInt(buf, s);
        setChars(buf, pos, 16 - pos);
    }

    public final ShortString assignFrom(final ShortString o) {
        setChars(o.chars, 0, Util.lengthOf(o.chars));
        return this;
    }

    public final boolean contentEquals(final ShortString o) {
        final int len = Util.lengthOf(chars);
        if (Util.lengthOf(o.chars) != len) return false;
        for (int i = 0; i < len; i++) if (chars[i] != o.chars[i]) return false;
        return true;
    }

    /**
     * Shifts the tail, terminator included, len places left over the removed chars; pos + len must
     * not pass the terminator.
     */
    public final void removeChars(int pos, final int len) {
        int n;
        do { n = chars[pos + len]; chars[pos] = (short) n; pos++; } while (n != 0);
    }

    public final void insertChar(final int pos, final short c) {
        final int len = Util.lengthOf(chars);
        // Positions past the end are ignored, and starting the shift at len + 1 moves the
        // terminator along with the tail.
        if (pos > len) return;
        ensureCapacity(len + 1);
        for (int i = len + 1; i > pos; i--) chars[i] = chars[i - 1];
        chars[pos] = c;
    }

    public ShortString(final int i) {
        final short[] buf = new short[16];
        final int pos = Globals.formatInt(buf, i);
        setChars(buf, pos, 16 - pos);
    }

    public final boolean equals(final Object o) {
        return (o instanceof ShortString) ? contentEquals((ShortString) o) : false;
    }
}
