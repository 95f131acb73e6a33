package a.b;

import a.b.b.b_2;

/**
 * Stand-in for the obfuscated copy of RxJava 2's Observer: a(b_2) on subscribe, a_(value) on
 * each value, a(Throwable) on error, e_() on completion.
 */
public interface g_2<T> {
    void a(b_2 d);

    void a_(T value);

    void a(Throwable e);

    void e_();
}
