package a.b.b;

/**
 * Stand-in for the obfuscated copy of RxJava 2's Disposable: b() tells whether the subscription
 * has ended.
 */
public interface b_2 {
    boolean b();
}
