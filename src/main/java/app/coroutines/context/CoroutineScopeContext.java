package app.coroutines.context;

/**
 * Names the context a background job ran in, for error reports.
 */
public class CoroutineScopeContext {
    private final String name;

    public CoroutineScopeContext(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return "CoroutineScopeContext(" + name + ")";
    }
}
