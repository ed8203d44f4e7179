/*
 * Runs a runnable once on the Swing event thread after a delay, using a fresh java.util.Timer for
 * each start. start first cancels any earlier pending run, so calling it again restarts the
 * countdown.
 */
package net.lormevo.util;

import java.util.Timer;
import java.util.TimerTask;

import javax.swing.SwingUtilities;

public class RunTimer
{
    private Timer timer = null;
    private Runnable runnable = null;
    private long delay = 0;

    public RunTimer(Runnable r, long delayMilli)
    {
        runnable = r;
        delay = delayMilli;
    }

    /**
     * Affects only later start calls, and a run already scheduled keeps its old delay.
     */
    public RunTimer setDelay(long delayMilli)
    {
        delay = delayMilli;

        return this;
    }

    public RunTimer start()
    {
        stop();
        timer = new Timer();
        // Captured so the task cancels its own timer even after a later start has replaced the
        // field.
        final Timer oneShot = timer;

        timer.schedule(new TimerTask()
        {
            public void run()
            {
                SwingUtilities.invokeLater(runnable);
                // The task runs only once, so its timer's thread ends with it.
                oneShot.cancel();
            }
        }, delay);

        return this;
    }

    /**
     * Cancelling before the task fires prevents the run. Once invokeLater has been called, the
     * runnable still runs.
     */
    public RunTimer stop()
    {
        if (timer != null)
        {
            timer.cancel();
            timer = null;
        }

        return this;
    }
}
