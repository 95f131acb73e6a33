package a.b.d;

/**
 * Stand-in for the obfuscated copy of RxJava 2's Function, the step of a map.
 */
public interface e<T, R> {
    R a(T value) throws Exception;
}
