package a.b.a.b;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

/**
 * Stand-in for the obfuscated copy of RxAndroid's AndroidSchedulers: a() posts work to the main
 * looper.
 */
public final class a_2 {
    private static final Executor MAIN = new Executor() {
        @Override
        public void execute(Runnable r) {
            new Handler(Looper.getMainLooper()).post(r);
        }
    };

    private a_2() {
    }

    public static Executor a() {
        return MAIN;
    }
}
