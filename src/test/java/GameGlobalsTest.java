/*
 * Checks GameGlobals helpers without painting: text bytes, integer formatting, character classes,
 * pixel packing, rectangle overlap and delta.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class GameGlobalsTest
{

	@Test
	public void textHelpers()
	{
		// Only letters change case; the digit, punctuation and closing 0 byte stay.
		ByteString s = GameGlobals.toByteString("ab1z!");
		GameGlobals.toUpperCase(s);
		assertArrayEquals("AB1Z!\0".getBytes(), s.bytes);
		assertArrayEquals(new byte[] {'q', 0}, GameGlobals.wrapByte((byte)'q').bytes);

		byte buf[] = new byte[16];
		// Digits end just before buf[15], which holds 0, and the start index comes back: -305
		// fills 11 to 14, so start is 11 and the length is 15 - 11 = 4.
		int start = GameGlobals.formatInt(buf, -305);
		assertEquals("-305", new String(buf, start, 15 - start));
		assertEquals(0, buf[15]);
		assertEquals(4, GameGlobals.strlen(new byte[] {1, 2, 3, 4, 0, 5}));
		start = GameGlobals.formatInt(buf, 0);
		assertEquals(14, start);
		assertEquals('0', buf[14]);

		byte dst[] = {9, 9, 9, 9, 9};
		// dst[0] and dst[4] keep 9 though src[4] is 4, while the 0 byte is copied.
		GameGlobals.copyBytes(dst, new byte[] {7, 1, 2, 0, 4}, 1, 1, 4);
		assertArrayEquals(new byte[] {9, 1, 2, 0, 9}, dst);

		// Upper and lower case letters share one class value.
		assertEquals(14, GameGlobals.charClass((byte)' '));
		assertEquals(30, GameGlobals.charClass((byte)'\n'));
		assertEquals(1156, GameGlobals.charClass((byte)'7'));
		assertEquals(644, GameGlobals.charClass((byte)'g'));
		assertEquals(644, GameGlobals.charClass((byte)'G'));
		assertEquals(2180, GameGlobals.charClass((byte)'?'));
	}

	@Test
	public void pixelsAndGeometry()
	{
		// Two rows of two pixels: row 1's data starts after the header and both rows' shifts.
		short buffer[] = {2, 2, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
		// With buffer[2] at 1, two values share one short, the first in the high byte.
		GameGlobals.packPixels(1, (short)5, new int[] {0x0a, 0x0b}, buffer);
		assertEquals(5, buffer[8]);
		assertEquals(0x0a0b, buffer[10]);
		buffer[2] = 2;
		// With buffer[2] at 2, each value fills one short.
		GameGlobals.packPixels(1, (short)0, new int[] {0x1234, 0x5678}, buffer);
		assertEquals(0x1234, buffer[11]);
		assertEquals(0x5678, buffer[12]);
		buffer[2] = 4;
		buffer[3] = -4;
		// With buffer[2] at 4 and buffer[3] at -4, each value becomes two shorts, high half first,
		// after a shift right by 4: 0x12345670 gives 0x0123 and 0x4567.
		GameGlobals.packPixels(1, (short)0, new int[] {0x12345670, 0x7654321}, buffer);
		assertArrayEquals(new short[] {0x0123, 0x4567, 0x0076, 0x5432}, java.util.Arrays.copyOfRange(buffer, 13, 17));

		assertFalse(GameGlobals.rectsOverlap((short)0, (short)0, (short)10, (short)10, (short)20, (short)0, (short)5, (short)5));
		// Rectangles meeting only at corner (10, 10) count as overlapping.
		assertTrue(GameGlobals.rectsOverlap((short)0, (short)0, (short)10, (short)10, (short)10, (short)10, (short)5, (short)5));
		assertTrue(GameGlobals.rectsOverlap((short)0, (short)0, (short)10, (short)10, (short)2, (short)2, (short)5, (short)5));

		// The results step by 3 as the first argument goes from 0 to 2.
		assertEquals(0, GameGlobals.delta((byte)0, (short)9, (short)3));
		assertEquals(3, GameGlobals.delta((byte)1, (short)9, (short)3));
		assertEquals(6, GameGlobals.delta((byte)2, (short)9, (short)3));
	}
}
