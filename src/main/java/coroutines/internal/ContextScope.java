/*
 * A CoroutineScope that only carries a fixed CoroutineContext. Its toString wraps the context's
 * own string as CoroutineScope(coroutineContext=…).
 */
package coroutines.internal;

import coroutines.CoroutineScope;

import coroutines.context.CoroutineContext;

public final class ContextScope implements CoroutineScope
{
    private final CoroutineContext context;

  
    public ContextScope(CoroutineContext coroutinecontext)
    {
        context = coroutinecontext;
    }

    public final CoroutineContext getContext()
    {
        return context;
    }

    public final String toString()
    {
        return (new StringBuilder("CoroutineScope(coroutineContext=")).append(context).append(')').toString();
    }

 
}
