package a.b.h;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Stand-in for the obfuscated copy of RxJava 2's Schedulers: a() is a pool of background
 * threads, b() one background thread that runs its work in order (the saves).
 */
public final class a_2 {
    private static final ExecutorService POOL = Executors.newCachedThreadPool(factory("rx-pool"));
    private static final ExecutorService SINGLE = Executors.newSingleThreadExecutor(factory("rx-single"));

    private a_2() {
    }

    public static Executor a() {
        return POOL;
    }

    public static Executor b() {
        return SINGLE;
    }

    private static ThreadFactory factory(final String name) {
        return new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, name);
                t.setDaemon(true);
                return t;
            }
        };
    }
}
