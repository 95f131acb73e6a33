package a.b;

/**
 * Stand-in for the obfuscated copy of RxJava 2's ObservableEmitter, as the camera screen calls it.
 * a(value) sends a value (null included) and j_() completes. There is no a(Throwable): an
 * exception thrown by the source is the error path.
 */
public interface d_2<T> {
    void a(T value);

    void j_();
}
