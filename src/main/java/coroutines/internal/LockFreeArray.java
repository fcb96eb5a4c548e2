/*
 * A bounded ring-buffer queue for concurrent producers and one or many consumers, driven by one
 * packed 64-bit state changed by compare-and-set. A producer first reserves a slot by advancing
 * tail, then writes the element. A consumer advances head, then clears the slot. When the ring is
 * full, grow freezes this array and publishes a copy with twice the capacity through _next, and
 * every later caller receives that same copy. Frozen arrays turn away adds and removals, and
 * LockFreeRef then moves to the successor. close sets a flag, after which adds report closed.
 */
package coroutines.internal;

import coroutines.DebugFlags;

import java.util.concurrent.atomic.AtomicLongFieldUpdater;
import java.util.concurrent.atomic.AtomicReferenceArray;
import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

public final class LockFreeArray
{
    private final int capacity;
    /**
     * When this is true, only one thread removes, which lets removeFirstOrNull reapply a failed
     * head update instead of starting over.
     */
    private final boolean singleConsumer;

    
    /**
     * mask is capacity - 1, and index & mask maps a 30-bit logical index to a slot. For example,
     * index 10 maps to slot 2 in an 8-slot array.
     */
    private final int mask;
    private final AtomicReferenceArray array;
    // _state packs head (bits 0-29), tail (bits 30-59), the frozen flag (bit 60) and the closed flag (bit 61)
    private static final AtomicLongFieldUpdater STATE_UPDATER;
    private volatile long _state;
    private static final AtomicReferenceFieldUpdater NEXT_UPDATER;
    private volatile Object _next;
    public static final Symbol removeFrozen;

    // returns 0 when added, 1 when frozen or full, 2 when closed
    public final int addLast(Object affected)
    {
        do
        {
            long state = STATE_UPDATER.get(this);
            
            // The closed flag takes priority: a closed array reports 2 even if it is also frozen.
            if((0x3000000000000000L & state) != 0L)
                return (0x2000000000000000L & state) == 0L ? 1 : 2;
            
            int head = (int)((state & 0x3fffffffL) >> 0);
            int tail = (int)((0xfffffffc0000000L & state) >> 30);
            
            // The ring counts as full once tail + 2 reaches head modulo capacity. With 8 slots,
            // head 0 and tail 6, (8 & 7) equals 0, so at most 6 elements are stored.
            if((2 + tail & mask) == (head & mask))
                return 1;
            
            // A non-null slot at tail means a consumer has moved head past it but not yet cleared
            // it. Arrays of 1024 or more slots that are at most half full spin until the slot is
            // cleared. Otherwise the add asks for growth.
            if(!singleConsumer && array.get(tail & mask) != null)
            {
                if(capacity >= 1024 && (0x3fffffff & (tail - head)) <= capacity >> 1)
                    continue;
                return 1;
            }
            
            int newTail = 1 + tail & 0x3fffffff;
            
            // Bits 60 to 63 and head are kept and only tail is replaced, which reserves the slot
            // before the element is written.
            if(STATE_UPDATER.compareAndSet(this, state, 
                    0xf00000003fffffffL & state | (long)newTail << 30))
            {
                array.set(tail & mask, affected);
                
                LockFreeArray currentArray = this;
                
                LockFreeArray nextArray;
                do
                {
                    // If the array was frozen between the reservation and the write, grow may have
                    // copied an IndexMarker for this slot. The loop writes the element into each
                    // successor still holding a marker with this index, so the element is not
                    // lost.
                    if((STATE_UPDATER.get(currentArray) & 0x1000000000000000L) == 0L) {
                        break;
                    }
                    nextArray = currentArray.grow();
                    AtomicReferenceArray nextOnjArray = nextArray.array;
                    int index = tail & nextArray.mask;
                    Object obj = nextOnjArray.get(index);
                    
                    if(obj instanceof IndexMarker && ((IndexMarker)obj).index == tail) 
                        nextOnjArray.set(index, affected);
                    else
                        nextArray = null;
                    
                    currentArray = nextArray;
                } while(currentArray != null);
                
                return 0;
                
            }
        } while(true);
    }

    public final LockFreeArray grow()
    {
        long state;
        do
        {
            state = STATE_UPDATER.get(this);
            // Nothing here clears the frozen bit once it is set, so later adds and removals on
            // this array are turned away.
            if((0x1000000000000000L & state) == 0L)
            {
                long frozen = 0x1000000000000000L | state;
                if(!STATE_UPDATER.compareAndSet(this, state, frozen))
                    continue;
                state = frozen;
            }
            break;
        } while(true);
        
        do
        {
            LockFreeArray nextArray = (LockFreeArray)NEXT_UPDATER.get(this);
            if(nextArray != null)
                return nextArray;
            
            LockFreeArray newArray = new LockFreeArray(capacity * 2, singleConsumer);
            int index;
            // Logical indices from head up to tail are copied, each mapped with the new mask so
            // positions keep their meaning. With 8 slots, head 5 and tail 10, old slots 5, 6, 7, 0
            // and 1 go to new slots 5 through 9.
            for(index = (int)((state & 0x3fffffffL) >> 0); (index & mask) != 
                    ((int)((0xfffffffc0000000L & state) >> 30) & mask); index++)
            {
                Object affected = array.get(index & mask);
                
                // A reserved slot that is not yet written becomes an IndexMarker, so its producer
                // can find it in the copy.
                if(affected == null)
                    affected = new IndexMarker(index);
                
                newArray.array.set(index & newArray.mask, affected);
            }

            // The copy inherits head, tail and the closed flag, with the frozen bit cleared so it
            // accepts work.
            long firstUnfrozen = 0xefffffffffffffffL & state;
            STATE_UPDATER.set(newArray, firstUnfrozen);
            
            do
            {
                // Only one copy is published. A thread whose CAS fails leaves this loop, reads the
                // winner from _next and returns it.
                if(NEXT_UPDATER.compareAndSet(this, null, newArray))
                    break;
                if(NEXT_UPDATER.get(this) != null)
                    break;
            } while(true);
        } while(true);
    }

    public final Object removeFirstOrNull()
    {
        do
        {
            long state = STATE_UPDATER.get(this);
            // removeFrozen tells the caller to continue on the successor that grow returns.
            if((state & 0x1000000000000000L) != 0L)
                return removeFrozen;
            
            int oldHead = (int)((state & 0x3fffffffL) >> 0);
            int oldHeadIndex = oldHead & mask;
            
            int tailIndex = (int)((0xfffffffc0000000L & state) >> 30) & mask;
            
            if(oldHeadIndex == tailIndex) {
                // The array is empty (head == tail).
                return null;
            }
            
            Object affected = array.get(oldHeadIndex);

            // With one consumer, a null slot means a producer has reserved it but not yet written
            // it, so null is returned. With several consumers the loop retries until the slot is
            // written. An IndexMarker means the element has not yet been moved into this copy.
            if(affected == null) {
                 if(singleConsumer)
                     return null;
            }
            else if(affected instanceof IndexMarker)
                return null;
            else
            {
                int newHead = oldHead + 1;
                long newHeadMasked = (long)(newHead & 0x3fffffff) << 0;
                // Head is advanced with all other bits kept, then the slot is cleared. Until it is
                // cleared, producers see the slot as occupied.
                if(STATE_UPDATER.compareAndSet(this, state, 
                        newHeadMasked | ~0x3fffffffL & state))
                {
                    array.set(oldHeadIndex, null);
                    return affected;
                }
                // With one consumer, the CAS can fail only from a change in tail, the frozen bit
                // or the closed bit. The same head advance is therefore reapplied here, or on the
                // successor once this array is frozen, and the slot is cleared in whichever array
                // accepts it.
                if(singleConsumer)
                {
                    LockFreeArray currentArray = this;
                    
                    do
                    {
                        long currentState = STATE_UPDATER.get(currentArray);
                        int verifyHead = (int)((currentState & 0x3fffffffL) >> 0);
                        int debugLevel = DebugFlags.DEBUG_LEVEL;
                        
                        if ((currentState & 0x1000000000000000L) != 0L) {
                            // The array is in a frozen state.
                            currentArray = currentArray.grow();
                        }
                        else if(STATE_UPDATER.compareAndSet(currentArray, currentState, 
                                currentState & ~0x3fffffffL | newHeadMasked))
                        {
                            currentArray.array.set(currentArray.mask & verifyHead, null);
                            currentArray = null;
                        }
                        if (currentArray == null) {
                            return affected;
                        }
                    } while(true);
                }
            }
        } while(true);
    }

    public LockFreeArray(int capacity, boolean singleConsumer)
    {
        
        this.capacity = capacity;
        this.singleConsumer = singleConsumer;
        
        mask = capacity - 1;
        array = new AtomicReferenceArray(capacity);
        
        // Indices are 30-bit counters, so the mask must fit in 30 bits.
        if(!(mask <= 0x3fffffff))
            throw new IllegalStateException("Check failed.".toString());
        
        // capacity must be a power of two
        if((capacity & mask) != 0)
            throw new IllegalStateException("Check failed.".toString());
    }
    
    static {
        
        STATE_UPDATER =
            AtomicLongFieldUpdater.newUpdater(LockFreeArray.class, "_state");
    
        NEXT_UPDATER =
            AtomicReferenceFieldUpdater.newUpdater(LockFreeArray.class, java.lang.Object.class, "_next");
    
        removeFrozen =
            new Symbol("REMOVE_FROZEN");
    
    }

    /**
     * Returns true if the array is closed now or was closed earlier. Returns false if it is
     * frozen, in which case the caller has to close the successor instead.
     */
    public final boolean close()
    {
        AtomicLongFieldUpdater updater;
        
        long state;
        do
        {
            state = STATE_UPDATER.get(this);
            if((0x2000000000000000L & state) != 0L)
                return true;
            if((0x1000000000000000L & state) != 0L)
                return false;
            
            updater = STATE_UPDATER;
        } while(!updater.compareAndSet(this, state, 0x2000000000000000L | state));
        
        return true;
    }

    public final int size()
    {
        long state = STATE_UPDATER.get(this);
        
        // The subtraction is masked to 30 bits so it survives wraparound: head 0x3ffffffe and tail
        // 1 give 3.
        return 0x3fffffff & ((int)((0xfffffffc0000000L & state) >> 30) - 
                (int)((state & 0x3fffffffL) >> 0));
    }

    public final boolean isEmpty()
    {
        long state = STATE_UPDATER.get(this);
        
        int head = (int)((state & 0x3fffffffL) >> 0);
        int tail = (int)((0xfffffffc0000000L & state) >> 30);
        
        return head == tail;
    }

}
