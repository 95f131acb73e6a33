/*
 * Tests a chain built from a source body and chained calls, read only through the events an
 * observer receives. Recorder stores each callback as a string next to the thread it ran on.
 * await() polls while draining the main looper, because the assertions expect every callback on
 * the main thread. The first test checks ordering, the null value and the main-thread delivery.
 * The second checks that an exception thrown in a map step or in the body ends the chain with an
 * error and no completion.
 */
package a.b;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import a.b.b.b_2;

@RunWith(RobolectricTestRunner.class)
public class ReactiveChainTest {

    /** Records each event with the thread it ran on. */
    static class Recorder implements g_2<Object> {
        /**
         * Kept in step with threads, one entry per callback, so events.get(i) ran on
         * threads.get(i).
         */
        final List<String> events = new ArrayList<>();
        final List<Thread> threads = new ArrayList<>();
        /**
         * Only the last error is kept; await() also stops as soon as this is set.
         */
        Throwable error;

        void add(String event) {
            events.add(event);
            threads.add(Thread.currentThread());
        }

        @Override public void a(b_2 d) { add("subscribe " + d.b()); }
        @Override public void a_(Object value) { add("next " + value); }
        @Override public void a(Throwable e) { error = e; add("error"); }
        @Override public void e_() { add("complete"); }

        /**
         * Waits up to 300 rounds of 10 ms, about 3 seconds, and stops early on "complete" or an
         * error; on timeout it returns quietly and the assertions that follow report the failure.
         */
        void await() throws InterruptedException {
            for (int i = 0; i < 300 && !events.contains("complete") && error == null; i++) {
                Thread.sleep(10);
                // Runs the callbacks queued on the main looper so they reach the recorder;
                // sleeping alone would never deliver them.
                shadowOf(Looper.getMainLooper()).idle();
            }
        }
    }

    @Test
    public void nullFlowsToTheObserverOnTheMainThreadAndTheSourceRunsInTheBackground() throws Exception {
        // A one-slot array, because the anonymous body can only write into an effectively final
        // variable.
        final Thread[] sourceThread = new Thread[1];
        Recorder observer = new Recorder();
        c_2.a(new e_2<Object>() {
            @Override
            public void a(d_2<Object> emitter) {
                sourceThread[0] = Thread.currentThread();
                emitter.a(null);
                emitter.j_();
                // Emitted after completion; the expected event list shows it is dropped.
                emitter.a("after completion");
            }
        }).b(a.b.h.a_2.a()).a(a.b.a.b.a_2.a()).a(observer);
        observer.await();

        assertEquals("[subscribe false, next null, complete]", observer.events.toString());
        Thread main = Looper.getMainLooper().getThread();
        assertTrue(observer.threads.stream().allMatch(t -> t == main));
        assertNotSame(main, sourceThread[0]);
    }

    @Test
    public void exceptionsInAMapOrTheBodyReachOnError() throws Exception {
        final List<Object> mapped = new ArrayList<>();
        Recorder mapFails = new Recorder();
        c_2.a(new e_2<byte[]>() {
            @Override
            public void a(d_2<byte[]> emitter) {
                emitter.a(null);
                emitter.j_();
            }
        }).a(new a.b.d.e<byte[], Object>() {
            @Override
            public Object a(byte[] bytes) {
                mapped.add(bytes);
                // ByteArrayInputStream dereferences its array, so the null emitted above throws
                // NullPointerException inside the map.
                return new java.io.ByteArrayInputStream(bytes);
            }
        }).b(a.b.h.a_2.b()).a(a.b.a.b.a_2.a()).a(mapFails);
        mapFails.await();
        // The map ran exactly once, so the error comes from inside it and not from a skipped step.
        assertEquals(1, mapped.size());
        assertEquals("[subscribe false, error]", mapFails.events.toString());
        assertTrue(mapFails.error instanceof NullPointerException);

        Recorder bodyFails = new Recorder();
        a.b.e.e.b.a_2.a(new e_2<Object>() {
            @Override
            public void a(d_2<Object> emitter) throws Exception {
                // A checked exception thrown from the body, which the body's throws clause
                // permits.
                throw new java.io.IOException("disk");
            }
        }).b(a.b.h.a_2.a()).a(a.b.a.b.a_2.a()).a(bodyFails);
        bodyFails.await();
        assertEquals("[subscribe false, error]", bodyFails.events.toString());
        assertEquals("disk", bodyFails.error.getMessage());
        assertFalse(bodyFails.events.contains("complete"));
    }
}
