/*
 * A sentinel that Consensus compares by identity to mean that nothing has been decided yet.
 */
package coroutines.internal;

public final class DecisionConstants
{

    public static final Symbol NO_DECISION = new Symbol("NO_DECISION");

}
