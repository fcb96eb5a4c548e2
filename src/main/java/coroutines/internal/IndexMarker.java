/*
 * A placeholder that LockFreeArray.grow stores for a reserved but unwritten slot, keeping its
 * logical index.
 */
package coroutines.internal;

public final class IndexMarker
{

    public IndexMarker(int theIndex)
    {
        index = theIndex;
    }

    public final int index;
}
