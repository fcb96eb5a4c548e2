/*
 * A base type holding two volatile links, previous and next, each paired with a field updater for
 * compare-and-set access.
 */
package coroutines.internal;

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

public abstract class LockFreeNode
{

    private static final AtomicReferenceFieldUpdater FIELD_PREV ;
    private static final AtomicReferenceFieldUpdater FIELD_NEXT;
    private volatile Object _prev;
    private volatile Object _next;

    /**
     * The updaters are bound by field name, so renaming _prev or _next without changing these
     * strings makes class initialization fail.
     */
    static
    {
        FIELD_PREV = 
                AtomicReferenceFieldUpdater.newUpdater(coroutines.internal.LockFreeNode.class, 
                        Object.class, "_prev");
        FIELD_NEXT = 
                AtomicReferenceFieldUpdater.newUpdater(coroutines.internal.LockFreeNode.class, 
                        Object.class, "_next");
    }

}
