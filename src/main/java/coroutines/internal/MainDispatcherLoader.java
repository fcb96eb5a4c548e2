/*
 * Chooses the main dispatcher once, in the static initializer. It gathers DispatcherFactory
 * instances from AppHelpers.mainDispatcherFactories or through ServiceLoader, depending on a
 * system property. It then picks the factory with the highest loadPriority and asks it to create
 * the dispatcher. Failures caught here become a MainDispatcherError stored as the dispatcher
 * instead of being thrown.
 */
package coroutines.internal;

import coroutines.MainDispatcher;

import util.iterable.IterableUtils;
import util.iterable.IteratorIterable;
import util.iterable.SequenceSource;
import util.iterable.SequenceWrapper;

import java.util.Iterator;
import java.util.List;
import java.util.ServiceLoader;

public final class MainDispatcherLoader
{

    public static final MainDispatcher mainDispatcher;
    
    static
    {
        List result;
        Iterator it;
        boolean fastServiceLoader;
        
        String propertyName ="kotlinx.coroutines.fast.service.loader";
        boolean fastServiceLoaderDefault = true;
        String value = System.getProperty(propertyName);
        
        // An unset property selects the fast path. Otherwise parseBoolean selects it only for
        // "true", in any letter case.
        fastServiceLoader = value != null ? Boolean.parseBoolean(value) : fastServiceLoaderDefault;
        
        MainDispatcher result2;
        try {
            
            if(fastServiceLoader) {
               result = android.support.v4.media.session.AppHelpers.mainDispatcherFactories();
            }
            else
            {
                // ServiceLoader is given the interface's own class loader, and its lazy iterator
                // is drained into a list before a factory is chosen.
                it = ServiceLoader.load(DispatcherFactory.class, 
                        DispatcherFactory.class.getClassLoader()).iterator();
                
                IteratorIterable sequence = new IteratorIterable(it);
                SequenceSource source = sequence;
                                
                result = IterableUtils.toList(!(source instanceof SequenceWrapper) ? 
                                new SequenceWrapper(sequence) : 
                                    source);
            }
            
            // pick the factory with the highest load priority
            DispatcherFactory service;
            
            it = result.iterator();
            
            if(!it.hasNext())
                service = null;
            
            else
            {
                service = (DispatcherFactory)it.next();
                if(it.hasNext())
                {
                    int priority = service.loadPriority();
                    do
                    {
                        DispatcherFactory next =(DispatcherFactory) it.next();
                        int nextPriority = next.loadPriority();
                        // The strict comparison keeps the earliest factory on a tie: priorities 1,
                        // 3, 3 select the second factory.
                        if(priority < nextPriority)
                        {
                            service = next;
                            priority = nextPriority;
                        }
                    } while(it.hasNext());
                }
            }
            
            result2 = null;
            
            if(service != null)
            {
                try {
                    result2 = service.createDispatcher();
                }
                catch(Throwable throwable) {
                    // A factory that throws still yields a dispatcher object, which records the
                    // factory's hint name and the cause.
                    result2 = new MainDispatcherError(service.hintName(), throwable);
                }
            }
            
            // No factory, or a factory returning null, gives an error dispatcher without a cause,
            // so mainDispatcher is never null once initialization completes.
            if(result2 == null)
                result2 = new MainDispatcherError(null, null);
        }
        catch(Throwable throwable)
        {
            // Any failure while loading or choosing factories is recorded the same way, with no
            // hint name.
            result2 = new MainDispatcherError(null, throwable);
        }
        
        mainDispatcher = result2;
    }
}
