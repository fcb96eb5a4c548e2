/*
 * An unbounded queue built on a chain of LockFreeArray rings. _cur points to the ring in use,
 * which starts with 8 slots for many consumers. When the current ring is full or frozen, an
 * operation follows grow to the successor, swings _cur to it by compare-and-set and retries there.
 */
package coroutines.internal;

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

public class LockFreeRef
{
    private static final AtomicReferenceFieldUpdater UPDATER = 
            AtomicReferenceFieldUpdater.newUpdater(coroutines.internal.LockFreeRef.class, 
                    Object.class, "_cur");
    private volatile Object _cur;

    public LockFreeRef()
    {
        _cur = new LockFreeArray(8, false);
    }

    
    public final boolean addLast(Object o)
    {
        while(true)
        {
            LockFreeArray lockfreearray = (LockFreeArray)UPDATER.get(this);
            
            int i = lockfreearray.addLast(o);
            
            switch(i)
            {
            default:
                continue;
    
            case 0:
                return true;
    
            // Code 2 means the ring was closed, so the element is not added.
            case 2:
                return false;
    
            case 1:
                // current array is frozen or full: move on to its successor
                LockFreeArray lockfreearray1 = lockfreearray.grow();
                // The CAS is retried only while _cur still holds the old ring. If another thread
                // has already moved it, this thread just reads _cur again.
                while(!UPDATER.compareAndSet(this, lockfreearray, lockfreearray1) && 
                        UPDATER.get(this) == lockfreearray) {}
                break;
            }
        }
    }

    public final void close()
    {
        while(true)
        {
            LockFreeArray lockfreearray = (LockFreeArray)UPDATER.get(this);
            // A false result means the ring is frozen, so closing moves on to successors until one
            // accepts the flag.
            if(lockfreearray.close())
                return;
            
            LockFreeArray lockfreearray1 = lockfreearray.grow();
            while(!UPDATER.compareAndSet(this, lockfreearray, lockfreearray1) && 
                    UPDATER.get(this) == lockfreearray) {}
        }
    }

    public final int size()
    {
        // Only the current ring is read, so the count is a snapshot that concurrent calls can
        // change at once.
        return ((LockFreeArray)UPDATER.get(this)).size();
    }

    public final Object removeFirstOrNull()
    {
        while(true)
        {
            LockFreeArray lockfreearray = (LockFreeArray)UPDATER.get(this);
            
            Object obj1 = lockfreearray.removeFirstOrNull();
            if(obj1 != LockFreeArray.removeFrozen)
                return obj1;
            
            LockFreeArray lockfreearray1 = lockfreearray.grow();
            while(!UPDATER.compareAndSet(this, lockfreearray, lockfreearray1) && 
                    UPDATER.get(this) == lockfreearray) {}
        }
    }

   
}
