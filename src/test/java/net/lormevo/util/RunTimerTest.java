/*
 * Tests the one-shot timer with a shared runnable that records its thread, its time and how many
 * times it ran. JUnit builds a new instance for each test method, so these fields start fresh
 * every time. waitPast starts a second, longer timer and waits for it to fire, giving a point in
 * time by which any extra run of the first timer would already have happened.
 */
package net.lormevo.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import javax.swing.SwingUtilities;

import org.junit.Test;

public class RunTimerTest
{
    private final AtomicInteger runs = new AtomicInteger();
    private final AtomicLong firedAt = new AtomicLong();
    /**
     * Only the first run releases this latch; runs counts every run, so a second run shows up
     * there.
     */
    private final CountDownLatch fired = new CountDownLatch(1);
    private volatile boolean onEventThread;

    private final Runnable counter = new Runnable()
    {
        public void run()
        {
            onEventThread = SwingUtilities.isEventDispatchThread();
            firedAt.set(System.nanoTime());
            runs.incrementAndGet();
            fired.countDown();
        }
    };

    // Waits until a second timer, started now with a longer delay, has fired.
    private static void waitPast(long delayMilli) throws InterruptedException
    {
        final CountDownLatch marker = new CountDownLatch(1);
        RunTimer timer = new RunTimer(new Runnable()
        {
            public void run()
            {
                marker.countDown();
            }
        }, delayMilli).start();
        assertTrue(marker.await(10, TimeUnit.SECONDS));
        timer.stop();
    }

    private static long millisSince(long nanoTime, long start)
    {
        return TimeUnit.NANOSECONDS.toMillis(nanoTime - start);
    }

    @Test
    public void runsOnceOnEventThreadAfterDelay() throws InterruptedException
    {
        long start = System.nanoTime();
        RunTimer timer = new RunTimer(counter, 200).start();
        assertTrue(fired.await(10, TimeUnit.SECONDS));
        // 195 allows 5 ms of rounding on the 200 ms delay.
        assertTrue(millisSince(firedAt.get(), start) >= 195);
        assertTrue(onEventThread);
        // Once 600 ms have passed, a repeat run would have raised the count above 1.
        waitPast(600);
        assertEquals(1, runs.get());
        timer.stop();
    }

    @Test
    public void startAgainRestartsAndStopCancels() throws InterruptedException
    {
        RunTimer timer = new RunTimer(counter, 400).start();
        Thread.sleep(100);
        long restart = System.nanoTime();
        // Calling start again 100 ms in restarts the countdown, so the run comes at least 400 ms
        // after the restart, 500 after the first start.
        timer.start();
        assertTrue(fired.await(10, TimeUnit.SECONDS));
        assertTrue(millisSince(firedAt.get(), restart) >= 395);

        // Stopping right after a restart must cancel the pending run, so the count stays at 1.
        timer.start().stop();
        waitPast(800);
        assertEquals(1, runs.get());
    }

    @Test
    public void setDelayAppliesFromNextStart() throws InterruptedException
    {
        // Pending with 100 ms: a longer delay set now must not hold it back.
        RunTimer timer = new RunTimer(counter, 100).start().setDelay(60000);
        // Firing within 10 seconds shows the pending run kept its 100 ms delay and not 60000.
        assertTrue(fired.await(10, TimeUnit.SECONDS));

        // The next start waits the longer delay.
        timer.start();
        // With the 60000 ms delay now in force, nothing runs within the 500 ms wait.
        waitPast(500);
        assertEquals(1, runs.get());
        timer.stop();
    }
}
