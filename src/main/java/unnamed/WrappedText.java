/*
 * A text node that draws its string either as one line or word-wrapped to its width. rewrap splits
 * the text into lines using the font's per-character widths and sets the node's height.
 * updateWidths measures the single line when wrapping is off. setText, setFont and readFields each
 * run rewrap and then updateWidths. paint reads the resulting lineStarts and lineWidths to draw
 * only lines that reach the target's clip rectangle.
 */
package unnamed;

public final class WrappedText extends Node {
    public ShortString text = new ShortString();
    /**
     * Holds the start index of each line plus a final entry for the text's end, so line k spans
     * lineStarts[k] to lineStarts[k + 1].
     */
    public short[] lineStarts;
    public short lineCount;
    public short[] lineWidths;
    public short topLine;
    public boolean wrap;
    public short lastWidth;
    public byte align = 0;
    public Node font;

    public WrappedText() {
        super(72);
        lineCount = 1;
    }

    public final void setText(final ShortString text) {
        this.text = text;
        rewrap();
        if (!wrap) updateWidths(true);
        final short top = 0;
        topLine = (top >= lineCount && lineCount > top) ? (short) (lineCount - 1) : top;
        invalidate();
    }

    private void rewrap() {
        final short width = this.width;
        final Node font = this.font;
        // Without a width or a font, the previous layout is kept.
        if (width == 0 || font == null) return;
        if (!wrap) {
            lineCount = 1;
            return;
        }
        final short[] chars = text.chars;
        short pos = 0;
        short lastSpace = -1;
        int curW = 0;
        int spaceW = 0;
        // Every line holds at least one character, so length + 1 slots always suffice.
        final int cap = Util.lengthOf(chars) + 1;
        final short[] starts = new short[cap];
        final short[] widths = new short[cap];
        short count = 1;
        starts[0] = 0;
        short ch;
        while ((ch = chars[pos]) != 0) {
            // Spaces and carriage returns are break points, and spaceW keeps the line width
            // measured before them.
            if (ch == 13 || ch == 32) { lastSpace = pos; spaceW = curW; }
            short prev;
            // A character wider than the box at the start of a line stays on that line.
            if (ch == 13 || curW > 0 && curW + font.charWidth(ch, curW == 0, true) > width) {
                prev = 0;
                // With no break point on this line, the line ends before the current character,
                // which then starts the next line.
                if (lastSpace == -1) { lastSpace = (short) (pos - 1); spaceW = curW; prev = chars[lastSpace]; }
                else if (lastSpace > 0) prev = chars[lastSpace - 1];
                // Swaps the last kept character's normal width for its width with the third
                // charWidth argument set to true.
                spaceW += font.charWidth(prev, spaceW == 0, true) - font.charWidth(prev, spaceW == 0, false);
                widths[count - 1] = (short) spaceW;
                starts[count++] = (short) (lastSpace + 1);
                // The pos++ below resumes just after the break point. Example with width 30 and
                // every char 10 wide: "ab cd" breaks at 'c', giving lineStarts 0, 3, 5 and widths
                // 20, 20 before the adjustments.
                pos = lastSpace;
                lastSpace = -1;
                curW = 0;
            } else {
                curW += font.charWidth(ch, curW == 0, false);
            }
            pos++;
        }
        final short[] ls = new short[count + 1];
        final short[] lw = new short[count];
        for (int k = 0; k < count; k++) { ls[k] = starts[k]; lw[k] = widths[k]; }
        if (pos > 0) {
            final short prev = chars[pos - 1];
            curW += font.charWidth(prev, curW == 0, true) - font.charWidth(prev, curW == 0, false);
        }
        ls[count] = pos;
        lw[count - 1] = (short) curW;
        lineStarts = ls;
        lineWidths = lw;
        lineCount = count;
        lastWidth = width;
        // The height is lineHeight for the first line plus lineHeight + font.hint for each further
        // line.
        setSize(width, (short) ((count - 1) * (font.lineHeight() + (byte) font.hint) + font.lineHeight()));
    }

    public final void updateWidths(final boolean fit) {
        final Node f = this.font;
        final ShortString t = text;
        if (t == null || f == null || (wrap && lineStarts == null)) return;
        // Only the first slot is filled, holding the width of the whole text.
        final short[] lw = new short[lineCount];
        lw[0] = (short) f.stringWidth(t, 0, Util.lengthOf(t.chars), fit);
        lineWidths = lw;
    }

    public final void readFields(final Node arg) {
        super.readFields(arg);
        text = null;
        // Fields are read in stored order: text, font, align, one skipped field, then wrap.
        text = (ShortString) arg.readObject((byte) 1, false, false);
        font = (Node) arg.readObject((byte) 5, false, false);
        align = arg.readByte();
        arg.skipField();
        wrap = arg.readBoolean();
        rewrap();
        if (!wrap) updateWidths(true);
    }

    public final void paint(final Node arg) {
        final ShortString text = this.text;
        final Node font = this.font;
        final boolean empty = text.chars[0] == 0;
        if (empty || font == null) return;
        if (!wrap || lineCount <= 1) {
            final short x = this.x;
            final short y = this.y;
            final short width = this.width;
            final short height = this.height;
            final byte align = this.align;
            final int length = Util.lengthOf(this.text.chars);
            final short lineWidth = this.lineWidths[0];
            if (text.chars[0] == 0) return;
            final short dx = (short) (x + arg.translateX);
            final short dy = (short) (y + arg.translateY);
            // on the target node these fields hold the clip rectangle
            final short clipX = arg.y;
            final short clipY = arg.width;
            final short clipW = arg.clipWidth;
            final short clipH = arg.x;
            // When the whole box lies inside the clip, hint is set to 1 for the draw and cleared
            // afterwards; boxes that miss the clip entirely are skipped.
            if (dx >= clipX && dy >= clipY && (short) (dx + width - 1) <= (short) (clipX + clipW - 1) && (short) (dy + height - 1) <= (short) (clipY + clipH - 1)) arg.hint = 1;
            else {
                if (!Resources.intersects(clipX, clipY, clipW, clipH, dx, dy, width, height)) return;
            }
            font.drawString(arg, text, (short) (x + Util.scaledDelta(align, width, lineWidth)), y, 0, length);
            arg.hint = 0;
            return;
        }
        final short[] ls = this.lineStarts;
        final short lc = this.lineCount;
        final short left = this.x;
        final short top = this.y;
        final short w = this.width;
        final short h = this.height;
        final short topLine = this.topLine;
        final byte align = this.align;
        final short[] lw = this.lineWidths;
        if (font == null) return;
        final int lh = font.lineHeight();
        int firstH = lh;
        final int advance = lh + (byte) font.hint;
        final short dx = (short) (left + arg.translateX);
        final short originY = arg.translateY;
        final short dy = (short) (top + originY);
        final int fitsHorizontally = dx >= arg.y && (short) (dx + w - 1) <= (short) (arg.y + arg.clipWidth - 1) ? 1 : 0;
        final short clipTop = arg.width;
        final short clipBot = (short) (arg.width + arg.x - 1);
        final short bot = (short) (dy + h - 1);
        int li = topLine;
        int y = dy;
        // Example: lineHeight 10 and hint 2 give an advance of 12. With 30 rows hidden, the first
        // line (0 to 9) and the next (12 to 21) are skipped, and drawing starts at topLine + 2,
        // which spans 24 to 33.
        final int hidden = clipTop - dy;
        // skip the lines that lie above the clip
        if (hidden > 0) { y += hidden; if (hidden > lh) { li = topLine + 1 + (hidden - lh) / advance; firstH = advance; } }
        if (li > lc - 1) return;
        final short botC = bot > clipBot ? clipBot : bot;
        final int off = (li - topLine) * advance;
        short ry = (short) (dy - originY + off);
        final int t1 = y - originY;
        final int t2 = botC - originY;
        int next = li;
        int yEnd = top + off;
        int ln = yEnd + firstH;
        // Draws from li until the lines run out or the next line would start below the clip
        // bottom; ry advances by advance in the node's own coordinates.
        do {
            // hint is 1 only for lines that lie wholly inside the clip in both directions.
            final boolean lineVisible = yEnd >= t1 && ln - 1 <= t2;
            arg.hint = (short) ((fitsHorizontally != 0 && lineVisible) ? 1 : 0);
            final short end = ls[next + 1];
            final short start = ls[next];
            final int len = end - start;
            font.drawString(arg, text, (short) (left + Util.scaledDelta(align, w, lw[next])), ry, start, len);
            ry += advance;
            next++;
            yEnd = ln;
            ln = yEnd + advance;
        } while (next < lc && yEnd <= t2);
        arg.hint = 0;
    }

    public final void setFont(final Node f) {
        if (font != f) {
            font = f;
            rewrap();
            if (!wrap) updateWidths(true);
            invalidate();
        }
    }

    public final void onResume() {
        if (isShown() && wrap) invalidate();
        super.onResume();
    }

    /**
     * Rewraps only when the width has changed since the last wrap.
     */
    public final void checkWidth() {
        if (!wrap || lastWidth == width) return;
        rewrap();
    }
}
