/*
 * Tests message delivery, posting and removal using two helpers. The recording subclass keeps
 * every handled message, and a gate blocks delivery so later sends stay queued, letting tests
 * check order and withdraw pending messages. The probe records whether and when it ran on the
 * Swing event thread. Every wait has a 10-second bound, so a lost message fails the test instead
 * of hanging it.
 */
package net.lormevo.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import javax.swing.SwingUtilities;

import org.junit.Test;

public class HandlerTest
{
    // Records what it handles; the first message waits for the gate, so the rest stay pending.
    private static class RecordingHandler extends Handler
    {
        /**
         * Synchronized because the delivering thread adds entries while the test thread later
         * reads the list.
         */
        private final List<Message> handled = Collections.synchronizedList(new ArrayList<Message>());
        private final CountDownLatch gate;
        private final CountDownLatch done;

        RecordingHandler(int expected, CountDownLatch gate)
        {
            this.gate = gate;
            done = new CountDownLatch(expected);
        }

        public void handleMessage(Message msg)
        {
            try
            {
                gate.await();
            }
            catch (InterruptedException e)
            {
                // Wraps the interruption in an unchecked exception so the override needs no throws
                // clause.
                throw new IllegalStateException(e);
            }
            handled.add(msg);
            done.countDown();
        }

        void awaitAll() throws InterruptedException
        {
            // This catches too few deliveries; too many show up only in the size checks that
            // follow.
            assertTrue(done.await(10, TimeUnit.SECONDS));
        }
    }

    // Runs on the event thread and records that it did.
    private static class Probe implements Runnable
    {
        private final CountDownLatch ran = new CountDownLatch(1);
        /**
         * Volatile so the test thread sees values written on the event thread.
         */
        private volatile boolean onEventThread;
        private volatile long ranAt;

        public void run()
        {
            onEventThread = SwingUtilities.isEventDispatchThread();
            ranAt = System.nanoTime();
            ran.countDown();
        }

        void await() throws InterruptedException
        {
            assertTrue(ran.await(10, TimeUnit.SECONDS));
            assertTrue(onEventThread);
        }
    }

    /**
     * Large enough that sending keeps going while delivery has already resumed.
     */
    private static final int BURST = 3000;

    private static void assertMessage(int what, int arg1, int arg2, Object object, Message msg)
    {
        assertEquals(what, msg.what);
        assertEquals(arg1, msg.arg1);
        assertEquals(arg2, msg.arg2);
        assertEquals(object, msg.object);
    }

    @Test
    public void handlesEachMessageOnceInSendOrder() throws InterruptedException
    {
        // The gate opens during the burst, so the worker drains while the sender adds.
        CountDownLatch gate = new CountDownLatch(1);
        // One message for each of the five obtainMessage overloads, plus the burst.
        RecordingHandler h = new RecordingHandler(5 + BURST, gate);
        Object five = new Object();
        assertTrue(h.sendMessage(h.obtainMessage(1)));
        h.obtainMessage(2, 21).sendToTarget();
        h.obtainMessage(3, 31, 32).sendToTarget();
        h.obtainMessage(4, "four").sendToTarget();
        h.obtainMessage(5, 51, 52, five).sendToTarget();
        for (int i = 0; i < BURST; i++)
        {
            h.sendMessage(h.obtainMessage(100, i));
            // The gate opens after 101 burst messages are queued, so the other 2899 are sent while
            // delivery runs.
            if (i == 100)
            {
                gate.countDown();
            }
        }
        // A null message is refused with false, and a message with no target must not reach this
        // handler; the size check after the wait confirms neither one arrived.
        assertFalse(h.sendMessage(null));
        new Message(null, 9).sendToTarget();
        h.awaitAll();

        assertEquals(5 + BURST, h.handled.size());
        // Each overload sets only its own fields: what alone leaves arg1 and arg2 at 0 and object
        // null, while an int fills arg1 and any other object fills object.
        assertMessage(1, 0, 0, null, h.handled.get(0));
        assertMessage(2, 21, 0, null, h.handled.get(1));
        assertMessage(3, 31, 32, null, h.handled.get(2));
        assertMessage(4, 0, 0, "four", h.handled.get(3));
        assertMessage(5, 51, 52, five, h.handled.get(4));
        for (int i = 0; i < BURST; i++)
        {
            // The i-th burst message is the i-th one handled after the first five, so send order
            // holds under concurrent draining.
            assertEquals(i, h.handled.get(5 + i).arg1);
        }
    }

    @Test
    public void sendWhileWorkerEndsIsHandled() throws InterruptedException
    {
        // Each send comes as the worker finds its lists empty and ends; none may be left pending.
        final Semaphore handled = new Semaphore(0);
        Handler h = new Handler()
        {
            public void handleMessage(Message msg)
            {
                handled.release();
            }
        };
        // Each round sends one message and waits for it, so every send comes just as delivery has
        // gone idle; one stranded message fails the test after 10 seconds.
        for (int i = 0; i < 50000; i++)
        {
            h.sendMessage(h.obtainMessage(i));
            assertTrue(handled.tryAcquire(10, TimeUnit.SECONDS));
        }
    }

    @Test
    public void removeMessagesWithdrawsOnlyMatchingPending() throws InterruptedException
    {
        CountDownLatch gate = new CountDownLatch(1);
        RecordingHandler h = new RecordingHandler(4, gate);
        h.sendMessage(h.obtainMessage(0));
        h.sendMessage(h.obtainMessage(1, "x"));
        h.sendMessage(h.obtainMessage(1, "y"));
        h.sendMessage(h.obtainMessage(2, "x"));
        h.sendMessage(h.obtainMessage(1, 0, 0, null));
        h.sendMessage(h.obtainMessage(3, "x"));
        h.sendMessage(h.obtainMessage(1, "x"));
        // Pending at this point: (1, "x") twice, (1, "y"), (2, "x"), (1, null) and (3, "x"). The
        // first call withdraws both (1, "x"), the second withdraws (2, "x"), leaving 4 of the 7 to
        // handle.
        h.removeMessages(1, "x");
        h.removeMessages(2);
        gate.countDown();
        h.awaitAll();

        assertEquals(4, h.handled.size());
        assertMessage(0, 0, 0, null, h.handled.get(0));
        assertMessage(1, 0, 0, "y", h.handled.get(1));
        assertMessage(1, 0, 0, null, h.handled.get(2));
        assertMessage(3, 0, 0, "x", h.handled.get(3));
    }

    @Test
    public void postRunsOnEventThreadAndDelayedNotBeforeDelay() throws InterruptedException
    {
        // The latches start at zero, so nothing is gated or awaited through this handler.
        RecordingHandler h = new RecordingHandler(0, new CountDownLatch(0));
        Probe now = new Probe();
        Probe later = new Probe();
        long start = System.nanoTime();
        // The delayed probe is posted first, yet it must not run before 300 ms have passed; 295
        // allows 5 ms for timer rounding.
        assertTrue(h.postDelayed(later, 300));
        assertTrue(h.post(now));
        now.await();
        later.await();
        assertTrue(TimeUnit.NANOSECONDS.toMillis(later.ranAt - start) >= 295);

        // Null runnables are refused with false, with or without a delay.
        assertFalse(h.post(null));
        assertFalse(h.postDelayed(null, 10));
    }

    @Test
    public void removeCallbacksKeepsDelayedFromRunning() throws InterruptedException
    {
        RecordingHandler h = new RecordingHandler(1, new CountDownLatch(0));
        Probe removed = new Probe();
        Probe marker = new Probe();
        h.postDelayed(removed, 500);
        Thread.sleep(20);
        // Removed 20 ms after posting, well before its 500 ms are up.
        h.removeCallbacks(removed);
        // Handling this message shows the handler still delivers after the removal.
        h.sendMessage(h.obtainMessage(1));
        h.awaitAll();

        // The marker is due after the removed one, so it runs after it would have.
        h.postDelayed(marker, 600);
        marker.await();
        // A count still at 1 means the removed probe never ran.
        assertEquals(1, removed.ran.getCount());
    }
}
