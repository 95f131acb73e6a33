package a.b;

/**
 * Stand-in for the obfuscated copy of RxJava 2's ObservableOnSubscribe: the body of a created
 * chain, run once per subscription with its emitter.
 */
public interface e_2<T> {
    void a(d_2<T> emitter) throws Exception;
}
