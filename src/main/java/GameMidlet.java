/*
 * On the first startApp, builds the node tree (app node, 240x320 main layer, draw target with its
 * dirty-rectangle arrays, a background box and a two-frame sprite), then shows a new GameCanvas;
 * later calls only resume. handleEvent, under GameGlobals.lock, turns key and resize events into
 * canvas state.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public final class GameMidlet extends MIDlet
{

	public boolean paused;
	public boolean repaintRequested;

	public void startApp()
	{
		if(!GameGlobals.firstRun)
		{
			paused = false;
			repaintRequested = true;
			return;
		}
		GameGlobals.firstRun = false;
		GameGlobals.midlet = this;
		Node app = new Node(0);
		app.intSlots[0] = (int)System.currentTimeMillis();
		Node main = new Node(1);
		// GameGlobals.drawTarget is still null here, so this setSize records no dirty rectangle.
		main.setSize((short)240, (short)320);
		app.slots[1] = main;
		GameGlobals.appNode = app;

		// The draw target and its dirty rectangles.
		Node root = new Node(2);
		root.slots[6] = new short[] {0, 0, 240, 320};
		// Sixteen entries cap the dirty list; a full list is swapped for one full-screen
		// rectangle.
		root.slots[0] = new int[16];
		for(int i = 2; i < 6; i++)
			root.slots[i] = new short[16];
		GameGlobals.drawTarget = root;
		// With drawTarget now set, this marks the whole 240x320 screen dirty.
		root.setSize((short)240, (short)320);

		ColorSprite background = new ColorSprite();
		background.setSize((short)240, (short)320);
		background.color = Triples.make((short)0, 64, (short)128);
		background.setOwner(main);

		// Two 32x32 frames side by side on a blank placeholder image.
		Node source = new Node(3);
		source.slots[0] = Image.createImage(64, 32);
		source.slots[1] = new short[] {0, 0, 32, 32, 0, 0, 32, 32, 32, 0, 32, 32, 0, 0, 32, 32};
		FrameSprite sprite = new FrameSprite();
		// (240 - 32) / 2 = 104 and (320 - 32) / 2 = 144 center the 32x32 frame.
		sprite.x = 104;
		sprite.y = 144;
		sprite.frameSource = source;
		sprite.setFrame(0);
		sprite.setOwner(main);

		GameGlobals.canvas = new GameCanvas();
		Display.getDisplay(this).setCurrent(GameGlobals.canvas);
	}

	public void pauseApp()
	{
		paused = true;
	}

	public void destroyApp(boolean unconditional)
	{
	}

	public void handleEvent(int data, int type)
	{
		synchronized(GameGlobals.lock)
		{
			GameCanvas canvas = GameGlobals.canvas;
			if(type == 0)
				canvas.lastKey = canvas.keyToAction(data);
			else if(type == 1)
				canvas.lastKey = 0;
			else if(type == 8)
			{
				// data holds the width in its high 16 bits and the height in its low ones: (100 <<
				// 16) | 120 gives 100 by 120.
				short screen[] = (short[])GameGlobals.drawTarget.slots[6];
				screen[2] = (short)(data >> 16);
				screen[3] = (short)data;
				canvas.initialized = false;
				repaintRequested = true;
			}
		}
	}
}
