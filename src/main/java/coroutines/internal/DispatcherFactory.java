/*
 * The contract MainDispatcherLoader uses to choose a factory by priority and have it build the
 * main dispatcher.
 */
package coroutines.internal;

import coroutines.MainDispatcher;

public interface DispatcherFactory {
    MainDispatcher createDispatcher();
    String hintName();
    int loadPriority();
}
