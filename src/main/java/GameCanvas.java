/*
 * Fixed 240x320 full-screen canvas that passes lifecycle, size and key events to the midlet and
 * paints the main layer. Each paint holds GameGlobals.lock and goes through three steps. It merges
 * the root node's list of dirty rectangles, then draws the main layer once per rectangle with the
 * clip narrowed to that rectangle, then clears the list. keyToAction turns raw key codes into
 * small action numbers and falls back to the platform game actions.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class GameCanvas extends Canvas
{

	public boolean initialized;
	public short clipX;
	public short clipY;
	public short clipWidth;
	public short clipHeight;
	public Node drawTarget;
	public int lastKey;

	public GameCanvas()
	{
		setFullScreenMode(true);
		// GameGlobals.drawTarget must already be set when the canvas is built, because the
		// reference is taken only here.
		drawTarget = GameGlobals.drawTarget;
	}

	public final void hideNotify()
	{
		GameGlobals.midlet.pauseApp();
		GameGlobals.midlet.paused = true;
	}

	public final void showNotify()
	{
		GameGlobals.midlet.startApp();
		// Invalidating the main layer on show makes the next paint redraw everything.
		GameGlobals.getMainLayer().invalidate();
	}

	/**
	 * The reported size is fixed and ignores the real display.
	 */
	public final int getWidth()
	{
		return 240;
	}

	public final int getHeight()
	{
		return 320;
	}

	public final void sizeChanged(int w, int h)
	{
		// Packs width into the high 16 bits and height into the low 16, for example 240, 320 →
		// 0x00F00140, sent as event type 8.
		GameGlobals.midlet.handleEvent(((short)w << 16) | (short) h, 8);
	}

	public final void keyPressed(int key)
	{
		// Event type 0 is a key press and type 1 is a release.
		GameGlobals.midlet.handleEvent(key, 0);
	}

	public final void keyReleased(int key)
	{
		GameGlobals.midlet.handleEvent(key, 1);
	}

	public final void paint(Graphics g)
	{
		synchronized (GameGlobals.lock)
		{
			// The clip rectangle is copied from drawTarget.slots[6] only on the first paint; later
			// paints reuse the stored copy.
			if(!initialized)
			{
				short r[] = (short[])GameGlobals.drawTarget.slots[6];
				clipX = r[0];
				clipY = r[1];
				clipWidth = r[2];
				clipHeight = r[3];
				initialized = true;
			}
			drawTarget.setBounds(clipX, clipY, clipWidth, clipHeight);
			drawTarget.slots[7] = g;
			Node root = GameGlobals.drawTarget;
			// When root.height is 0, the dirty list is reset to one rectangle that covers the
			// whole size, which forces a full redraw.
			if(root.height == 0)
			{
				root.intSlots[2] = 0;
				root.addDirtyRect((short)0, (short)0, root.getSize()[0], root.getSize()[1]);
			}
			// Merge dirty rectangles whose bounding box wastes no more than the allowed area.
			int areas[] = (int[])root.slots[0];
			// Dirty rectangles are parallel arrays: x in slots[3], y in slots[4], width in
			// slots[5], height in slots[2] and area in slots[0]. The count is in intSlots[2], and
			// the allowed wasted area is in intSlots[1].
			int first = 0;
			for(; first < root.intSlots[2] - 1; first++)
			{
				short rx = ((short[])root.slots[3])[first];
				short ry = ((short[])root.slots[4])[first];
				short rw = ((short[])root.slots[5])[first];
				short rh = ((short[])root.slots[2])[first];
				for(int second = first + 1; second < root.intSlots[2]; second++)
				{
					short ox = ((short[])root.slots[3])[second];
					short oy = ((short[])root.slots[4])[second];
					short ow = ((short[])root.slots[5])[second];
					short oh = ((short[])root.slots[2])[second];
					short minX = ox;
					if(rx < ox)
						minX = rx;
					short minY = oy;
					if(ry < oy)
						minY = ry;
					short edge = (short)(rx + rw);
					short mergedWidth = (short)(ox + ow);
					if(edge > mergedWidth)
						mergedWidth = edge;
					mergedWidth = (short)(mergedWidth - minX);
					edge = (short)(ry + rh);
					short mergedHeight = (short)(oy + oh);
					if(edge > mergedHeight)
						mergedHeight = edge;
					mergedHeight = (short)(mergedHeight - minY);
					int mergedArea = mergedWidth * mergedHeight;
					// Two rectangles merge when their bounding box adds no more than the allowed
					// area. For example, (0,0,10,10) and (10,0,10,10) give a 20x10 box of 200
					// against areas summing to 200, so the waste is 0.
					if((mergedArea - (areas[first] + areas[second])) <= root.intSlots[1])
					{
						((short[])root.slots[3])[first] = minX;
						((short[])root.slots[4])[first] = minY;
						((short[])root.slots[5])[first] = mergedWidth;
						((short[])root.slots[2])[first] = mergedHeight;
						areas[first] = mergedArea;
						// Moves later entries down one place to close the gap left by the absorbed
						// rectangle.
						for(int next = second + 1; next < root.intSlots[2]; next++)
						{
							((short[])root.slots[3])[next - 1] = ((short[])root.slots[3])[next];
							((short[])root.slots[4])[next - 1] = ((short[])root.slots[4])[next];
							((short[])root.slots[5])[next - 1] = ((short[])root.slots[5])[next];
							((short[])root.slots[2])[next - 1] = ((short[])root.slots[2])[next];
							areas[next - 1] = areas[next];
						}

						// Reloads the grown rectangle so later comparisons use the merged bounds.
						// Decrementing second then rechecks the entry that moved into its place.
						rx = ((short[])root.slots[3])[first];
						ry = ((short[])root.slots[4])[first];
						rw = ((short[])root.slots[5])[first];
						rh = ((short[])root.slots[2])[first];
						root.intSlots[2]--;
						second--;
					}
				}

			}

			// Draw once per dirty rectangle, clipped to it, then restore the saved clip.
			root.intSlots[0] = 0;
			// The clip is held in y, width, stretchX and x, in that order, and is saved so it can
			// be restored after each rectangle.
			short savedX = root.y;
			short savedY = root.width;
			short savedWidth = root.stretchX;
			short savedHeight = root.x;
			boolean hasRect;
			do
			{
				// intSlots[0] is the cursor into the dirty list.
				if(root.intSlots[0] >= root.intSlots[2])
					hasRect = false;
				else
				{
					int index = root.intSlots[0];
					short rectX = ((short[])root.slots[3])[index];
					short rectY = ((short[])root.slots[4])[index];
					int rectRight = rectX + ((short[])root.slots[5])[index];
					int clipRight = root.y + root.stretchX;
					int rectBottom = rectY + ((short[])root.slots[2])[index];
					int clipBottom = root.width + root.x;
					// Intersects the saved clip with the current rectangle.
					if(rectX > root.y)
						root.y = rectX;
					if(rectY > root.width)
						root.width = rectY;
					if(rectRight < clipRight)
						clipRight = rectRight;
					if(rectBottom < clipBottom)
						clipBottom = rectBottom;
					root.stretchX = (short)(clipRight - root.y);
					root.x = (short)(clipBottom - root.width);
					root.intSlots[0]++;
					hasRect = true;
				}
				if(!hasRect)
				{
					// Once every rectangle is drawn, the cursor is set to -1 and the count to 0,
					// so the list is empty for the next frame.
					root.intSlots[0] = -1;
					root.intSlots[2] = 0;
					break;
				}
				// An empty intersection skips drawing but still restores the clip.
				if(root.stretchX <= 0 || root.x <= 0)
				{
					root.setClip(savedX, savedY, savedWidth, savedHeight);
				} else
				{
					GameGlobals.getMainLayer().draw(root);
					root.setClip(savedX, savedY, savedWidth, savedHeight);
				}
			} while(true);
		}
		// If a repaint was requested during painting, the layer is invalidated again and the
		// redraw flag is set.
		GameGlobals.needsRedraw = false;
		if(GameGlobals.midlet.repaintRequested)
		{
			GameGlobals.needsRedraw = true;
			GameGlobals.getMainLayer().invalidate();
			GameGlobals.midlet.repaintRequested = false;
		}
	}

	public final int keyToAction(int k)
	{
		// Specific raw codes are tested first, and the first match wins. Code 0 returns 0 before
		// getGameAction is asked.
		if(k == 1)
			return 1;
		if(k == 6)
			return 2;
		if(k == 2)
			return 3;
		if(k == 5)
			return 4;
		if(k == 99999)
			return 22;
		if(k == -8)
			return 23;
		if(k == KEY_STAR)
			return 17;
		if(k == KEY_POUND)
			return 18;
		if(k == -5)
			return 5;
		if(k == -6)
			return 5;
		if(k == -9996)
			return 5;
		if(k == -7)
			return 6;
		if(k == -9997)
			return 6;
		if(k == KEY_STAR)
			return 17;
		if(k == KEY_POUND)
			return 18;
		if(k == KEY_NUM0)
			return 7;
		if(k == KEY_NUM1)
			return 8;
		if(k == KEY_NUM2)
			return 9;
		if(k == KEY_NUM3)
			return 10;
		if(k == KEY_NUM4)
			return 11;
		if(k == KEY_NUM5)
			return 12;
		if(k == KEY_NUM6)
			return 13;
		if(k == KEY_NUM7)
			return 14;
		if(k == KEY_NUM8)
			return 15;
		if(k == KEY_NUM9)
			return 16;
		if(k == 99999)
			return 0;
		if(k == 99999)
			return 0;
		if(k == 99999)
			return 0;
		if(k == 99999)
			return 0;
		if(k == 0)
			return 0;
		// getGameAction throws for key codes it does not recognise; such keys map to 0.
		try
		{
			switch(getGameAction(k))
			{
			case UP:
				return 1;

			case DOWN:
				return 2;

			case LEFT:
				return 3;

			case RIGHT:
				return 4;

			case FIRE:
				return 5;

			// Any game action other than the five directions and fire gives 0.
			case 3:
			case 4:
			case 7:
			default:
				return 0;
			}
		}
		catch(Exception e)
		{
			return 0;
		}
	}

}
