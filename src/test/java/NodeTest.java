/*
 * Exercises Node and its sprites: dirty-rectangle painting, color and frame sprites loaded from
 * bytes, state sync and the layer stack. The emulator must run first, as setSize and setOwner
 * record dirty rectangles in GameGlobals.drawTarget.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import org.junit.BeforeClass;
import org.junit.Test;

public class NodeTest
{

	@BeforeClass
	public static void start() throws InterruptedException
	{
		Emulator.start();
	}

	/**
	 * x and y are set before setSize, so its dirty rectangle lands at the box's position.
	 */
	static Node box(int x, int y, int w, int h)
	{
		Node node = new Node(0);
		node.x = (short)x;
		node.y = (short)y;
		node.setSize((short)w, (short)h);
		return node;
	}

	// A draw target over a red image, clipped to (0, 0, w, h).
	static Node target(Image image, int w, int h)
	{
		Graphics g = image.getGraphics();
		g.setColor(Emulator.RED);
		g.fillRect(0, 0, 240, 320);
		Node target = new Node(0);
		// fillRect and drawFrame paint through the Graphics in slots[7].
		target.slots[7] = g;
		target.setClip((short)0, (short)0, (short)w, (short)h);
		return target;
	}

	@Test
	public void paintsDirtyRectanglesOnly()
	{
		synchronized(GameGlobals.lock)
		{
			Emulator.idle();
			// Dirty: 10 to 30 from this box, 5 to 25 from the next before it gains an owner, and
			// 20 to 40 after setOwner offsets it by (15, 15).
			box(10, 10, 20, 20);
			box(5, 5, 20, 20).setOwner(box(15, 15, 0, 0));
			Image image = Emulator.paint();
			assertEquals(Emulator.BACKGROUND, Emulator.pixel(image, 12, 12));
			assertEquals(Emulator.BACKGROUND, Emulator.pixel(image, 38, 38));
			// (35, 12) lies in no dirty rectangle: x is past 30 and y is above 20.
			assertEquals(Emulator.RED, Emulator.pixel(image, 35, 12));
			assertEquals(Emulator.RED, Emulator.pixel(image, 200, 300));

			// A full list of dirty rectangles becomes the whole screen.
			for(int i = 0; i < 17; i++)
				box(i * 10, 0, 5, 5);
			// Seventeen new rectangles overflow the 16-entry list, which becomes the full screen,
			// so (200, 300) is painted.
			assertEquals(Emulator.BACKGROUND, Emulator.pixel(Emulator.paint(), 200, 300));

			GameGlobals.drawTarget.height = 0;
			image = Emulator.paint();
			// Height is restored before asserting so a failure leaves later tests unaffected.
			GameGlobals.drawTarget.height = 320;
			assertEquals(Emulator.BACKGROUND, Emulator.pixel(image, 200, 300));
		}
	}

	@Test
	public void colorBox()
	{
		Node reader = new Node(0);
		// Four shorts give x 10, y 10 and a 20x20 size; the two bytes after them load as the
		// color.
		reader.slots[0] = new byte[] {0, 10, 0, 10, 0, 20, 0, 20, (byte)0xf8, 0x1f};
		ColorSprite box = new ColorSprite();
		box.load(reader);
		assertArrayEquals(new short[] {255, 3, 255}, box.color);

		SyncData data = new SyncData();
		data.values[0] = 16;
		data.values[1] = 32;
		data.values[2] = 300;
		// Each component is kept modulo 256: 300 becomes 44.
		box.syncState(8, true, data);
		assertArrayEquals(new short[] {16, 32, 44}, box.color);
		data.relative = 1;
		data.values[4] = 250;
		data.values[5] = 1;
		data.values[6] = 2;
		// Relative writes add to values[4..6], not to the box's color: 250 + 16 = 266 wraps to 10,
		// 1 + 32 = 33, 2 + 300 = 302 wraps to 46.
		box.syncState(8, true, data);
		assertArrayEquals(new short[] {10, 33, 46}, box.color);
		// A read puts the current color in values[4..6].
		box.syncState(8, false, data);
		assertEquals(10, data.values[4]);
		assertEquals(46, data.values[6]);

		Image image = Image.createImage(240, 320);
		// The box covers 10 to 29, but the 25-pixel clip stops column 25.
		box.draw(target(image, 25, 240));
		assertEquals(0x0a212e, Emulator.pixel(image, 24, 29));
		assertEquals(Emulator.RED, Emulator.pixel(image, 25, 29));
		assertEquals(Emulator.RED, Emulator.pixel(image, 9, 9));
	}

	@Test
	public void frameSprite()
	{
		// Frame 0 is the image's red half, frame 1 its green half drawn at (1, 1) in a 6x6 frame.
		Image sheet = Image.createImage(8, 4);
		Graphics g = sheet.getGraphics();
		g.setColor(0x00ff00);
		g.fillRect(4, 0, 4, 4);
		g.setColor(0x0000ff);
		g.fillRect(0, 0, 4, 4);
		Node source = new Node(0);
		source.slots[0] = sheet;
		source.slots[1] = new short[] {0, 0, 4, 4, 0, 0, 4, 4, 4, 0, 4, 4, 1, 1, 6, 6};

		Node reader = new Node(0);
		// x 20 and y 30, two zero shorts, object index 0 naming source, then a final short; the
		// asserts show frame 1 chosen and the size taken from its step of 6.
		reader.slots[0] = new byte[] {0, 20, 0, 30, 0, 0, 0, 0, 0, 0, 0, 0, 0, 3};
		reader.slots[1] = new Object[] {source};
		FrameSprite sprite = new FrameSprite();
		sprite.load(reader);
		assertSame(source, sprite.frameSource);
		assertEquals(1, sprite.frameIndex);
		assertEquals(6, sprite.width);
		assertEquals(6, sprite.height);
		// Index -1 loads no frame source.
		reader.slots[0] = new byte[] {0, 0, 0, 0, 0, 0, 0, 0, -1, -1, 0, 0, 0, 0};
		reader.intSlots[0] = 0;
		FrameSprite none = new FrameSprite();
		none.load(reader);
		assertNull(none.frameSource);

		Image image = Image.createImage(240, 320);
		Node target = target(image, 240, 320);
		// Frame 1's offset of (1, 1) puts its 4x4 region at 21 to 24 and 31 to 34, leaving (20,
		// 30) and (25, 35) red.
		sprite.draw(target);
		assertEquals(0x00ff00, Emulator.pixel(image, 21, 31));
		assertEquals(0x00ff00, Emulator.pixel(image, 24, 34));
		assertEquals(Emulator.RED, Emulator.pixel(image, 20, 30));
		assertEquals(Emulator.RED, Emulator.pixel(image, 25, 35));

		SyncData data = new SyncData();
		data.values[0] = 1;
		data.relative = 1;
		// The read fills the current frame, so the write adds 1 to it: 1 + 1 = 2 wraps to 0 of two
		// frames.
		sprite.syncState(7, false, data);
		sprite.syncState(7, true, data);
		assertEquals(0, sprite.frameIndex);
		// One step back from frame 0 wraps to the last frame.
		data.values[0] = -1;
		sprite.syncState(7, false, data);
		sprite.syncState(7, true, data);
		assertEquals(1, sprite.frameIndex);

		// Stretched across 12 pixels, the 4-pixel frame repeats three times.
		sprite.stretchX = 1;
		sprite.width = 12;
		// With stretchX set, setFrame keeps the width of 12 and takes frame 0's height of 4.
		sprite.setFrame(0);
		assertEquals(12, sprite.width);
		assertEquals(4, sprite.height);
		// Columns start at 0, 4 and 8 within 12, so three copies cover 20 to 31 and column 32
		// stays red.
		sprite.draw(target);
		assertEquals(0x0000ff, Emulator.pixel(image, 31, 33));
		assertEquals(Emulator.RED, Emulator.pixel(image, 32, 33));
	}

	@Test
	public void layerStack()
	{
		synchronized(GameGlobals.lock)
		{
			Node main = GameGlobals.getMainLayer();
			Node back = GameGlobals.getBackLayer();
			back.x = 40;
			back.setSize((short)200, (short)320);
			ColorSprite box = new ColorSprite();
			box.color = Triples.make((short)0, 255, (short)0);
			box.x = 10;
			box.setSize((short)10, (short)10);
			box.setOwner(back);
			// Clears the setup's dirty rectangles, so the next paint shows only what linking
			// marked.
			Emulator.idle();
			GameGlobals.linkLayer((byte)0, back, -2);
			assertSame(back, main.slots[5]);
			// The box sits at back.x 40 plus its own 10, covering 50 to 59 by 0 to 9.
			assertEquals(0x00ff00, Emulator.pixel(Emulator.paint(), 55, 5));

			Node second = new Node(62);
			GameGlobals.linkLayer((byte)0, second, -2);
			assertSame(second, main.slots[5]);
			// Unlinking the top layer restores the one under it and detaches the removed layer.
			GameGlobals.unlinkLayer(-1);
			assertSame(back, main.slots[5]);
			assertSame(main, back.owner);
			assertNull(second.owner);

			GameGlobals.unlinkLayer(-1);
			assertNull(main.slots[5]);
			assertNull(back.owner);
			// With no layer linked, the box's area shows background again.
			assertEquals(Emulator.BACKGROUND, Emulator.pixel(Emulator.paint(), 55, 5));
		}
	}
}
