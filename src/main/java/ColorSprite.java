/*
 * Holds an RGB colour as three 0–255 components and fills the node's rectangle with it when drawn.
 * Sync field 8 either writes the colour (absolute or relative) or reports it back. Loading reads a
 * packed 16-bit colour after the base node data.
 */
import javax.microedition.lcdui.Graphics;

public final class ColorSprite extends Node
{

	public short color[];

	public ColorSprite()
	{
		super(10);
		color = new short[3];
	}

	public final void syncState(int field, boolean isWrite, SyncData data)
	{
		if(field == 8)
			if(isWrite)
			{
				int values[] = data.values;
				short adjusted[] = new short[3];
				// In relative mode the offsets in values[4..6] are added first, and the result
				// wraps to one byte. For example, 250 + 10 = 260 becomes 4.
				if(data.relative != 0)
				{
					adjusted[0] = (short)((byte)(values[0] + values[4]) & 0xff);
					adjusted[1] = (short)((byte)(values[1] + values[5]) & 0xff);
					adjusted[2] = (short)((byte)(values[2] + values[6]) & 0xff);
				} else
				{
					adjusted[0] = (short)((byte)values[0] & 0xff);
					adjusted[1] = (short)((byte)values[1] & 0xff);
					adjusted[2] = (short)((byte)values[2] & 0xff);
				}
				// The node is only invalidated when the colour actually changes, so unchanged
				// writes cause no redraw.
				boolean same = (color[0] == adjusted[0]) && (color[1] == adjusted[1]) && (color[2] == adjusted[2]);
				if(!same)
				{
					ShortArrays.copy(adjusted, color);
					invalidate();
				}
			} else
			{
				// On a read, the current colour goes into the same slots 4–6 that relative writes
				// add from.
				data.values[4] = color[0];
				data.values[5] = color[1];
				data.values[6] = color[2];
			}
		else
		{
			super.syncState(field, isWrite, data);
		}
	}

	public final void draw(Node target)
	{
		((Graphics)target.slots[7]).setColor(color[0], color[1], color[2]);
		target.fillRect((short)(x + target.offsetX), (short)(y + target.offsetY), width, height);
	}

	public final void load(Node reader)
	{
		super.load(reader);
		// Worked example: packed 0xF800 gives red 0xF8 | 7 = 255, green 3 and blue 7.
		short packed = reader.readShort();
		// Expand the RGB565 value to 8-bit components.
		ShortArrays.copy(Triples.make((short)((packed & 0xf800) >> 8 | 7), (packed & 0x7e0) >> 3 | 3, (short)((packed & 0x1f) << 3 | 7)), color);
	}
}
