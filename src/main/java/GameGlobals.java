/**
 * Static state shared across the program: the midlet, the canvas, the paint lock, the application
 * and draw nodes. It also holds helpers for pixel packing, character classes, the layer stack,
 * random numbers and zero-terminated byte strings. randomShort keeps its seed in
 * appNode.intSlots[0]. The layer helpers work on the main layer in appNode.slots[1], whose
 * slots[5] holds the top of a layer stack.
 */
public final class GameGlobals {

	public static boolean needsRedraw = true;
	public static GameMidlet midlet;
	public static Node drawTarget;
	public static Node appNode;
	public static boolean firstRun;
	public static GameCanvas canvas;
	public static Object lock;
	public static boolean paintPending;
	public static GameMidlet initialMidlet;
	public static Node screenLayer;
	public static byte[] lookupTable;
	public static int[] scratchInts = new int[8];

	static {
		lock = new Object();
		paintPending = false;
		firstRun = true;
		lookupTable = new byte[] {
			-1, 2, -1, 56, 30, 51, 57, -1,
			-1, -1, 2, 51, 56, -1, -1, 58,
			49, 2, -1, -1, 1, -1, 51, 56,
			56, 48, -1, 2, -1, -1, 56, -1,
			-1, -1, 56, -1, -1, 51, 11, -1,
			56, -1, -1, 10, -1, -1, 72, -1,
			32, -1, -1, 10, 43, -1, -1, -1,
			37, -1, 43, -1, -1, -1, -1, -1,
			-1, -1, -1, 30, -1, 49, 71, 51,
			-1, -1, -1, 30
		};
	}

	// Stores one row of pixels into a packed buffer; depth 4 uses two shorts per pixel, depth 2 one short, otherwise one byte.
	public static void packPixels(int row, short shift, int pixels[], short buffer[])
    {
        // The buffer header gives the data offset in [0], pixels per row in [1], depth in [2] and
        // a negative shift in [3]. The row's shift is stored at 7 + row.
        buffer[7 + row] = shift;
		for(int i = 0; i < buffer[1]; i++)
            pixels[i] >>= -buffer[3];

		int base = 7 + buffer[0];
		int depth = buffer[2];
		// For depth 2 with 4 pixels per row, row 1 starts at 8 >> 1 = 4 shorts past the base. For
		// depth 1, pos counts bytes, so pos 3 writes the low byte of base + 1.
		int pos = row * (buffer[1] * depth);
		if(depth > 1)
			pos = (pos >> 1) + base;
		for(int i = 0; i < buffer[1]; i++)
		{
			int pixel = pixels[i];
			if(depth == 4)
			{
				buffer[pos++] = (short)(pixel >> 16);
				buffer[pos] = (short)pixel;
			} else
			if(depth == 2)
				buffer[pos] = (short)pixel;
			 else
			{
				int index = base + (pos >> 1);
				buffer[index] = (short)((buffer[index] & 255 << ((pos & 1) << 3)) | (pixel & 255) << (((~pos) & 1) << 3));
			}
			pos++;
		}

    }

    public static int charClass(byte c)
    {
		// The unsigned value places negative bytes in 128–255, which count as letters along with
		// A–Z and a–z.
		short uc = (short)(c & 255);
		if(c == 0)
            return 14;
        if(c == 32 || c == 29 || c == 9)
            return 14;
        if(c == 13 || c == 10 || c == '\r')
            return 30;
        if(c == 31)
            return 32;
        if(c == 13)
            return 30;
        if(uc <= 47)
            return 2180;
        if(uc <= 57)
            return 1156;
        if(uc <= 64)
            return 2180;
        if(uc <= 90)
            return 644;
        if(uc <= 96)
            return 2180;
        if(uc <= 122)
            return 644;
        if(uc <= 191)
            return 2180;
        if(uc <= 255)
            return 644;
        else
            return 2180;
    }

    public static void linkLayer(byte rel, Node layer, int index)
    {
		Node main = getMainLayer();
		// Index -2 pushes the layer onto the stack, linking the previous top through
		// layer.slots[4].
		if(index == -2)
		{
			layer.slots[4] = main.slots[5];
			main.slots[5] = layer;
		}
        main.byteSlots[4] = rel;
        getMainLayer().update(main);
        layer.link((Node)main.slots[5], -117, index);
    }

    public static void unlinkLayer(int index)
    {
		Node main = getMainLayer();
		Node top = (Node)main.slots[5];
		Node below = (Node)top.slots[4];
        // If a layer sits below the top one, it is relinked with rel 1. Otherwise the stack is
        // emptied and the top layer loses its owner.
        if(below != null)
        {
            linkLayer((byte)1, below, index);
            return;
        } else
        {
            getMainLayer().update(main);
            main.slots[5] = null;
            top.setOwner(null);
            return;
        }
    }

    // Linear congruential generator; the seed lives in appNode.intSlots[0].
    public static short randomShort(short min, short max)
    {
        if(max == min)
		{
			return min;
        } else
        {
			// Bits 16–30 of the new seed give 0..32767, which is reduced modulo the range. A max
			// exactly one below min makes the divisor 0.
			int seed = appNode.intSlots[0] * 214013 + 2531011;
			appNode.intSlots[0] = seed;
			int v = ((seed >> 16) & 32767) % (max - min + 1);
			v += min;
			return (short)v;
		}
    }

    public static Node getBackLayer()
    {
		// Created lazily on first use.
		if(appNode.slots[2] == null)
        {
			appNode.slots[2] = new Node(62);
        }
		return (Node)appNode.slots[2];
    }

    public static short delta(byte type, short val, short prevVal)
    {
		short result = 0;
		// Type 0 gives 0, type 1 gives half the difference with the shift rounding down (-3 → -2),
		// and any other type gives the full difference.
		if(type != 0)
        {
            result = (short)(val - prevVal);
            if(type == 1)
			{
				result >>= 1;
            }
		}
		return result;
    }

    public static void copyBytes(byte dst[], byte src[], int dstOff, int srcOff, int length)
    {
		// Copies at most length bytes and stops just after copying a 0 terminator.
		for(int i = 0; i < length; ++i)
        {
			dst[dstOff + i] = src[srcOff + i];
            if(src[srcOff + i] == 0)
                return;
        }
    }

    public static Node getMainLayer()
    {
        return (Node)appNode.slots[1];
    }

    public static boolean rectsOverlap(short x1, short y1, short w1, short h1, short x2, short y2, short w2, short h2)
    {
        // Edges are inclusive, so touching rectangles such as (0,0,10,10) and (10,0,5,5) count as
        // overlapping.
        if(x2 + w2 < x1 || y2 + h2 < y1)
            return false;
        return x1 + w1 >= x2 && y1 + h1 >= y2;
    }

    public static short[] clonePair(short pair[])
    {
		short result[] = new short[2];
        result[0] = pair[0];
        result[1] = pair[1];
        return result;
    }

    // Writes the decimal digits right-aligned before index 15 and returns the start index.
    public static int formatInt(byte buf[], int value)
    {
		boolean neg = false;
		if(value < 0)
        {
			neg = true;
            value = -value;
        }
		// buf needs at least 16 bytes. For example, -42 writes "-42" into 12..14 with the
		// terminator at 15, and returns 12.
		int ptr = 15;
		buf[ptr] = 0;
		do
        {
            buf[--ptr] = (byte)(48 + value % 10);
            value /= 10;
        } while(value != 0);
        if(neg)
			buf[--ptr] = 45;
		return ptr;
    }

    public static int strlen(byte str[])
    {
		int len = 0;
        // Needs a 0 byte inside the array.
        for(len = 0; str[len] != 0; len++);
		return len;
    }

    public static void toUpperCase(ByteString s)
    {
		int len = strlen(s.bytes);
		for(int i = 0; i < len; ++i)
        {
			byte ch = s.bytes[i];
			// Only ASCII a–z are changed.
			if(ch >= 'a' && ch <= 'z')
				s.bytes[i] = (byte)(ch - 32);
		}
    }

    public static void copyPair(short src[], short dst[])
    {
        dst[0] = src[0];
        dst[1] = src[1];
    }

    public static short[] makePair(short first, short second)
    {
		short result[] = new short[2];
        result[0] = first;
        result[1] = second;
        return result;
    }

    public static ByteString wrapByte(byte b)
    {
		byte bytes[] = new byte[2];
		bytes[0] = b;
		bytes[1] = 0;
		return new ByteString(bytes);
    }

    public static ByteString toByteString(String jstr)
    {
		// getBytes uses the platform default encoding.
		byte bytes[] = jstr.getBytes();
		ByteString str = new ByteString();
		str.set(bytes, 0, bytes.length);
		return str;
    }
}
