/**
 * Copies every element of src into the start of dst, which must be at least that long.
 */
public final class ShortArrays
{

	public static void copy(short src[], short dst[])
	{
		System.arraycopy(src, 0, dst, 0, src.length);
	}
}
