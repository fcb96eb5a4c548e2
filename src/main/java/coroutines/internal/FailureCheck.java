/*
 * Returns true when a dispatcher reports a MainDispatcherError as its state.
 */
package coroutines.internal;

import coroutines.MainDispatcher;

public final class FailureCheck
{

   
    public static final boolean isCompletedExceptionally(MainDispatcher coroutine)
    {
        return coroutine.getState() instanceof MainDispatcherError;
    }
}
