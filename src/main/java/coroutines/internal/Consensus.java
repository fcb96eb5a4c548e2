/*
 * Lets concurrent callers agree on one outcome. Each caller of decide may propose a value, and the
 * first proposal stored by compare-and-set wins. Every caller then runs onDecided with that same
 * winning value.
 */
package coroutines.internal;

import coroutines.DebugFlags;

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

public abstract class Consensus extends DecisionBase
{

    /**
     * The updater is bound to the volatile _consensus field by name. Renaming the field without
     * changing this string makes class initialization fail.
     */
    private static final AtomicReferenceFieldUpdater DECISION_UPDATER = 
            AtomicReferenceFieldUpdater.newUpdater(coroutines.internal.Consensus.class, 
                    Object.class, "_consensus");
    private volatile Object _consensus;

    public Consensus()
    {
        _consensus = DecisionConstants.NO_DECISION;
    }

    public abstract Symbol propose(Object obj);

    public abstract void onDecided(Object obj, Object obj1);

    @Override
    public final Object decide(Object affected)
    {
        Object decision;
        boolean decideNow;
        
        decision = DECISION_UPDATER.get(this);
        
        if(decision == DecisionConstants.NO_DECISION)
        {
            // propose may run in several threads at once, and losing proposals are discarded
            // without notice.
            Object proposedData = propose(affected);
                
            {
                int debug_level = DebugFlags.DEBUG_LEVEL;
                // The state is read again because another caller may have decided while propose
                // ran. In that case its decision wins over this proposal.
                decision = DECISION_UPDATER.get(this);
            }
            
            if(decision == DecisionConstants.NO_DECISION)
            {
                
                 decideNow = false;
                 
                 // only the first proposal that replaces NO_DECISION wins
                 while (true) {
                     if (DECISION_UPDATER.compareAndSet(this, DecisionConstants.NO_DECISION, proposedData)) {
                         decideNow = true;
                         break;
                     }
                     
                     if (DECISION_UPDATER.get(this) != DecisionConstants.NO_DECISION) {
                         decideNow = false;
                         break;
                     }
                 }
                 
                // A losing caller reads the winner's value, so every caller returns the same
                // object.
                decision = decideNow ? proposedData : DECISION_UPDATER.get(this);
            }
        }
        
        onDecided(affected, decision);
        
        return decision;
    }

}
