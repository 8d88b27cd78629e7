/**
 * Displays one frame taken from a frame source node. setFrame wraps the index into range and
 * resizes the node from the frame table. Sync field 7 either sets the frame (absolute or relative
 * to values[4]) or reports frameIndex back. load reads the source and the index, then applies them
 * through setFrame. With no source, both setFrame and draw do nothing.
 */
public final class FrameSprite extends Node
{

	public Node frameSource;
	public int[] frameValues = new int[1];
	public int frameIndex;

	public FrameSprite()
	{
		super(43);
	}

	public final void syncState(int field, boolean isWrite, SyncData data)
	{
		if(field == 7)
			if(isWrite)
			{
				for(int i = 0; i < 1; i++)
				{
					frameValues[i] = data.values[i];
					// A relative write adds values[4] to the base value.
					if(data.relative != 0)
						frameValues[i] += data.values[4 + i];
				}

				setFrame(frameValues[0]);
			} else
			{
				int current[] = new int[1];
				current[0] = frameIndex;
				for(int i = 0; i < 1; i++)
					data.values[4 + i] = current[i];

			}
		else
			super.syncState(field, isWrite, data);
	}

	public final void setFrame(int frame)
	{
		Node src = frameSource;
		if(src != null)
		{
			// Each frame takes eight shorts; entries 6 and 7 hold its size.
			frame %= ((short[])src.slots[1]).length >> 3;
			if(frame < 0)
				frame += ((short[])src.slots[1]).length >> 3;
			frameIndex = frame;
			short w = ((short[])src.slots[1])[(frame << 3) + 6];
			short h = ((short[])src.slots[1])[(frame << 3) + 7];
			// A nonzero stretchX keeps the current width, and a nonzero offsetX keeps the current
			// height, instead of taking the frame's size.
			if(stretchX != 0)
				w = width;
			if(offsetX != 0)
				h = height;
			setSize(w, h);
		}
	}

	public final void draw(Node target)
	{
		if(frameSource == null)
		{
			return;
		} else
		{
			frameSource.drawFrame(frameIndex, target, x, y, width, height, stretchX != 0, offsetX != 0);
			return;
		}
	}

	public final void load(Node reader)
	{
		slots[2] = null;
		super.load(reader);
		frameSource = (Node)reader.readObject((byte)-59, true, false);
		frameIndex = reader.readInt();
		// Called only after frameSource is read, so the stored index is wrapped and the size is
		// taken from the new source.
		setFrame(frameIndex);
	}
}
