/*
 * Runs GameMidlet in the emulator and checks the first scene's pixels, key mapping, pause and
 * resume, a resize and the random range. Tests that paint hold GameGlobals.lock and call
 * Emulator.idle first, so only their own steps change what is dirty.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import org.junit.BeforeClass;
import org.junit.Test;

public class GameMidletTest
{

	static GameCanvas canvas;

	@BeforeClass
	public static void start() throws InterruptedException
	{
		// Emulator.start launches the MIDlet only once per JVM, so NodeTest shares this instance.
		canvas = Emulator.start();
	}

	@Test
	public void startShowsTheScene()
	{
		assertSame(canvas, Display.getDisplay(GameGlobals.midlet).getCurrent());
		assertTrue(canvas.isShown());
		synchronized(GameGlobals.lock)
		{
			// The main layer spans the screen, so this makes the whole screen dirty before
			// painting.
			GameGlobals.getMainLayer().invalidate();
			Image image = Emulator.paint();
			assertEquals(Emulator.BACKGROUND, Emulator.pixel(image, 0, 0));
			assertEquals(Emulator.BACKGROUND, Emulator.pixel(image, 239, 319));
			// The sprite covers 104 to 135 and 144 to 175; its blank image paints white, and (136,
			// 176) lies just outside.
			assertEquals(0xffffff, Emulator.pixel(image, 104, 144));
			assertEquals(0xffffff, Emulator.pixel(image, 135, 175));
			assertEquals(Emulator.BACKGROUND, Emulator.pixel(image, 136, 176));
		}
	}

	@Test
	public void keys()
	{
		canvas.keyPressed(-5);
		assertEquals(5, canvas.lastKey);
		canvas.keyReleased(-5);
		assertEquals(0, canvas.lastKey);
		canvas.keyPressed('3');
		assertEquals(10, canvas.lastKey);
		// UP is looked up through getKeyCode because its raw code differs between devices.
		canvas.keyPressed(canvas.getKeyCode(javax.microedition.lcdui.Canvas.UP));
		assertEquals(1, canvas.lastKey);
		// A code with no mapping clears lastKey to 0.
		canvas.keyPressed(-1000);
		assertEquals(0, canvas.lastKey);
	}

	@Test
	public void pauseAndResume()
	{
		synchronized(GameGlobals.lock)
		{
			Emulator.idle();
			canvas.hideNotify();
			assertTrue(GameGlobals.midlet.paused);
			canvas.showNotify();
			assertFalse(GameGlobals.midlet.paused);
			// The corner shows background, not the red fill, though idle cleared the dirty list.
			assertEquals(Emulator.BACKGROUND, Emulator.pixel(Emulator.paint(), 239, 0));
			assertFalse(GameGlobals.midlet.repaintRequested);
		}
	}

	@Test
	public void sizeChange()
	{
		synchronized(GameGlobals.lock)
		{
			Emulator.idle();
			// Pixels outside the new 100x120 screen keep the red fill.
			canvas.sizeChanged(100, 120);
			assertTrue(GameGlobals.midlet.repaintRequested);
			GameGlobals.getMainLayer().invalidate();
			Image image = Emulator.paint();
			assertEquals(Emulator.BACKGROUND, Emulator.pixel(image, 99, 119));
			assertEquals(Emulator.RED, Emulator.pixel(image, 100, 50));
			assertEquals(Emulator.RED, Emulator.pixel(image, 50, 120));
			// Restores the full screen and paints so later tests start from 240x320.
			canvas.sizeChanged(240, 320);
			Emulator.paint();
		}
	}

	@Test
	public void randomShort()
	{
		// Both bounds are inclusive; equal bounds return that value.
		for(int i = 0; i < 1000; i++)
		{
			short r = GameGlobals.randomShort((short)-3, (short)4);
			assertTrue(r >= -3 && r <= 4);
		}
		assertEquals(7, GameGlobals.randomShort((short)7, (short)7));
	}
}
