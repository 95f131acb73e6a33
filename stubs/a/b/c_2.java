/*
 * Builds chains where each operator returns a new c_2 whose Source runs the one before it with a
 * wrapping Sink. Nothing runs until a(g_2) or b() subscribes, and each subscription runs the body
 * again.
 */
package a.b;

import android.util.Log;

import java.util.concurrent.Executor;

import a.b.b.b_2;
import a.b.d.e;

/**
 * Stand-in for the obfuscated copy of RxJava 2's Observable, with the members the camera screen
 * calls: a(e_2) creates, a(e) maps, b(scheduler) runs the body there, a(scheduler) delivers
 * there, a(g_2) and b() subscribe. Unlike RxJava, null is a value like any other: it flows
 * through maps to the observer. An exception thrown by the body or a map reaches the observer's
 * a(Throwable), and nothing after it is delivered.
 */
public final class c_2<T> {

    /** One subscription's events, passed down the chain. */
    interface Sink<T> {
        void next(T value);

        void error(Throwable e);

        void complete();
    }

    /** Starts one subscription, feeding the sink. */
    interface Source<T> {
        void run(Sink<T> sink);
    }

    private final Source<T> source;

    private c_2(Source<T> source) {
        this.source = source;
    }

    public static <T> c_2<T> a(final e_2<T> body) {
        return new c_2<T>(new Source<T>() {
            @Override
            public void run(Sink<T> sink) {
                Emitter<T> emitter = new Emitter<T>(sink);
                try {
                    body.a(emitter);
                } catch (Throwable t) {
                    emitter.fail(t);
                }
            }
        });
    }

    public <R> c_2<R> a(final e<? super T, ? extends R> function) {
        return new c_2<R>(new Source<R>() {
            @Override
            public void run(final Sink<R> down) {
                source.run(new Sink<T>() {
                    private boolean failed;

                    @Override
                    public void next(T value) {
                        if (failed) {
                            return;
                        }
                        R result;
                        try {
                            result = function.a(value);
                        } catch (Throwable t) {
                            // Unlike RxJava 2, which disposes the upstream when the mapper throws,
                            // this stub keeps the body running and drops its later values.
                            failed = true;
                            down.error(t);
                            return;
                        }
                        down.next(result);
                    }

                    @Override
                    public void error(Throwable e) {
                        if (!failed) {
                            down.error(e);
                        }
                    }

                    @Override
                    public void complete() {
                        if (!failed) {
                            down.complete();
                        }
                    }
                });
            }
        });
    }

    public c_2<T> b(final Executor scheduler) {
        return new c_2<T>(new Source<T>() {
            @Override
            public void run(final Sink<T> sink) {
                scheduler.execute(new Runnable() {
                    @Override
                    public void run() {
                        source.run(sink);
                    }
                });
            }
        });
    }

    public c_2<T> a(final Executor scheduler) {
        return new c_2<T>(new Source<T>() {
            @Override
            public void run(final Sink<T> down) {
                source.run(new Sink<T>() {
                    @Override
                    public void next(final T value) {
                        // Each event goes to the executor on its own, not through RxJava's ordered
                        // queue, so on the thread pool events could arrive out of order.
                        scheduler.execute(new Runnable() {
                            @Override
                            public void run() {
                                down.next(value);
                            }
                        });
                    }

                    @Override
                    public void error(final Throwable e) {
                        scheduler.execute(new Runnable() {
                            @Override
                            public void run() {
                                down.error(e);
                            }
                        });
                    }

                    @Override
                    public void complete() {
                        scheduler.execute(new Runnable() {
                            @Override
                            public void run() {
                                down.complete();
                            }
                        });
                    }
                });
            }
        });
    }

    public void a(final g_2<? super T> observer) {
        final Subscription subscription = new Subscription();
        observer.a(subscription);
        source.run(new Sink<T>() {
            @Override
            public void next(T value) {
                if (!subscription.ended) {
                    observer.a_(value);
                }
            }

            @Override
            public void error(Throwable e) {
                if (!subscription.ended) {
                    subscription.ended = true;
                    observer.a(e);
                }
            }

            @Override
            public void complete() {
                if (!subscription.ended) {
                    subscription.ended = true;
                    observer.e_();
                }
            }
        });
    }

    /** Subscribes with no observer; an error is only logged. */
    public void b() {
        a(new g_2<T>() {
            @Override
            public void a(b_2 d) {
            }

            @Override
            public void a_(T value) {
            }

            @Override
            public void a(Throwable e) {
                // RxJava 2 instead sends the error to RxJavaPlugins.onError, which by default
                // reaches the uncaught-exception handler.
                Log.e("c_2", "unhandled error in a chain", e);
            }

            @Override
            public void e_() {
            }
        });
    }

    private static final class Subscription implements b_2 {
        volatile boolean ended;

        @Override
        public boolean b() {
            return ended;
        }
    }

    /** Passes the body's values on until it completes or fails; later calls are ignored. */
    private static final class Emitter<T> implements d_2<T> {
        private final Sink<T> sink;
        private volatile boolean done;

        Emitter(Sink<T> sink) {
            this.sink = sink;
        }

        @Override
        public void a(T value) {
            if (!done) {
                sink.next(value);
            }
        }

        @Override
        public void j_() {
            if (!done) {
                done = true;
                sink.complete();
            }
        }

        void fail(Throwable t) {
            if (!done) {
                done = true;
                sink.error(t);
            }
        }
    }
}
