/**
 * Builds a new three-element short array, narrowing the middle int to short.
 */
public final class Triples
{

	public static short[] make(short a, int b, short c)
	{
		short result[] = new short[3];
		result[0] = a;
		result[1] = (short)b;
		result[2] = c;
		return result;
	}
}
