// Text as a 0-terminated byte array, exactly one byte longer than the text.
public final class ByteString
{

	public byte bytes[];

	public ByteString()
	{
		bytes = new byte[1];
	}

	public ByteString(byte b[])
	{
		set(b, 0, GameGlobals.strlen(b));
	}

	public final void set(byte src[], int off, int len)
	{
		bytes = new byte[len + 1];
		System.arraycopy(src, off, bytes, 0, len);
	}
}
