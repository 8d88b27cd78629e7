import java.util.Vector;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

// One node class in several roles: a box in the tree, the draw target (GameGlobals.drawTarget),
// a frame source, a reader of loaded data, the main layer and the app node.
public class Node
{

	public Object slots[] = new Object[8];
	public int intSlots[] = new int[3];
	public byte byteSlots[] = new byte[5];
	public short x;
	public short y;
	public short width;
	public short height;
	public short stretchX;
	public short offsetX;
	public short offsetY;
	public int type;
	public Node owner;
	public Vector children = new Vector();

	public Node(int type)
	{
		this.type = type;
	}

	public void setOwner(Node o)
	{
		if(owner != null)
		{
			invalidate();
			owner.children.removeElement(this);
		}
		owner = o;
		if(o != null)
		{
			o.children.addElement(this);
			invalidate();
		}
	}

	public void setSize(short w, short h)
	{
		width = w;
		height = h;
		invalidate();
	}

	// Marks the box, in screen coordinates, for the next paint.
	public void invalidate()
	{
		Node root = GameGlobals.drawTarget;
		if(root == null)
			return;
		int sx = 0;
		int sy = 0;
		for(Node n = this; n != null; n = n.owner)
		{
			sx += n.x;
			sy += n.y;
		}
		root.addDirtyRect((short)sx, (short)sy, width, height);
		if(GameGlobals.canvas != null)
			GameGlobals.canvas.repaint();
	}

	public void draw(Node target)
	{
		target.offsetX += x;
		target.offsetY += y;
		for(int i = 0; i < children.size(); i++)
			((Node)children.elementAt(i)).draw(target);
		target.offsetX -= x;
		target.offsetY -= y;
	}

	public void load(Node reader)
	{
		x = reader.readShort();
		y = reader.readShort();
		width = reader.readShort();
		height = reader.readShort();
	}

	public void syncState(int field, boolean isWrite, SyncData data)
	{
	}

	// Draw target: the clip is held as left = y, top = width, width = stretchX, height = x.
	public void setClip(short cx, short cy, short cw, short ch)
	{
		y = cx;
		width = cy;
		stretchX = cw;
		x = ch;
	}

	public void setBounds(short cx, short cy, short cw, short ch)
	{
		setClip(cx, cy, cw, ch);
	}

	public void fillRect(short rx, short ry, short rw, short rh)
	{
		Graphics g = (Graphics)slots[7];
		g.setClip(y, width, stretchX, x);
		g.fillRect(rx, ry, rw, rh);
	}

	public void addDirtyRect(short rx, short ry, short rw, short rh)
	{
		int n = intSlots[2];
		if(n == ((int[])slots[0]).length)
		{
			intSlots[2] = 0;
			addDirtyRect((short)0, (short)0, getSize()[0], getSize()[1]);
			return;
		}
		((short[])slots[3])[n] = rx;
		((short[])slots[4])[n] = ry;
		((short[])slots[5])[n] = rw;
		((short[])slots[2])[n] = rh;
		((int[])slots[0])[n] = rw * rh;
		intSlots[2] = n + 1;
	}

	public short[] getSize()
	{
		short screen[] = (short[])slots[6];
		return GameGlobals.makePair(screen[2], screen[3]);
	}

	// Frame source: slots[0] the image, slots[1] eight shorts a frame.
	public void drawFrame(int frame, Node target, short fx, short fy, short w, short h, boolean stretchW, boolean stretchH)
	{
		short table[] = (short[])slots[1];
		int f = frame << 3;
		int left = fx + target.offsetX;
		int top = fy + target.offsetY;
		Graphics g = (Graphics)target.slots[7];
		g.setClip(target.y, target.width, target.stretchX, target.x);
		g.clipRect(left, top, w, h);
		for(int dy = 0; dy < (stretchH ? h : 1); dy += table[f + 7])
			for(int dx = 0; dx < (stretchW ? w : 1); dx += table[f + 6])
				g.drawRegion((Image)slots[0], table[f], table[f + 1], table[f + 2], table[f + 3], Sprite.TRANS_NONE,
					left + dx + table[f + 4], top + dy + table[f + 5], Graphics.TOP | Graphics.LEFT);
	}

	// Reader: slots[0] the data, intSlots[0] the position, slots[1] the objects loaded so far.
	public short readShort()
	{
		byte data[] = (byte[])slots[0];
		int pos = intSlots[0];
		intSlots[0] = pos + 2;
		return (short)(data[pos] << 8 | data[pos + 1] & 255);
	}

	public int readInt()
	{
		return readShort() << 16 | readShort() & 0xffff;
	}

	public Object readObject(byte type, boolean a, boolean b)
	{
		short index = readShort();
		return index < 0 ? null : ((Object[])slots[1])[index];
	}

	// Main layer: slots[5] the top layer, each layer's slots[4] the layer under it.
	public void update(Node changed)
	{
		changed.invalidate();
	}

	public void link(Node current, int message, int index)
	{
		Node main = GameGlobals.getMainLayer();
		if(current != this && current != null)
		{
			current.setOwner(null);
			main.slots[5] = this;
		}
		setOwner(main);
		if(index >= 0)
		{
			main.children.removeElement(this);
			main.children.insertElementAt(this, index);
		}
	}
}
