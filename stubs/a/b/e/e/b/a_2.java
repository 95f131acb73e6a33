package a.b.e.e.b;

import a.b.c_2;
import a.b.e_2;

/**
 * Stand-in for the obfuscated copy of RxJava 2's ObservableCreate, the second entry point that
 * creates a chain from its body.
 */
public final class a_2 {
    private a_2() {
    }

    public static <T> c_2<T> a(e_2<T> body) {
        return c_2.a(body);
    }
}
