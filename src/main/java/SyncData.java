public final class SyncData
{

	// 0..3 the values to set, 4..7 the current ones.
	public int values[] = new int[8];
	// Non-zero: the values to set are added to the current ones.
	public int relative;
}
