package androidx.lifecycle;

/**
 * Observable holder of an operation's latest state; h() posts a new value from any thread.
 */
public final class x_2 extends MutableLiveData<Object> {
    public void h(Object value) {
        postValue(value);
    }
}
