/*
 * Runs the message handler, a one-shot timer and coordinate transforms once each, printing what
 * each produces. Two messages, a posted runnable and the timer's run each count down a shared
 * latch from their own callbacks. Meanwhile the main thread does the coordinate work, then waits
 * on the latch before stopping the timer.
 */
import java.util.concurrent.CountDownLatch;

import javax.swing.SwingUtilities;

import net.lormevo.util.Coordinate;
import net.lormevo.util.Handler;
import net.lormevo.util.Message;
import net.lormevo.util.RunTimer;

// Uses each part of net.lormevo.util once; run it after the build with
// java -cp target/classes example/Example.java
public class Example
{
    public static void main(String[] args) throws InterruptedException
    {
        // The count must equal the number of countDown calls below, or await returns too early or
        // never returns.
        final CountDownLatch done = new CountDownLatch(4);

        Handler handler = new Handler()
        {
            public void handleMessage(Message msg)
            {
                System.out.println("message " + msg.what + ": " + msg.arg1 + ", " + msg.arg2 + ", " + msg.object);
                done.countDown();
            }
        };
        // Both ways of sending, sendToTarget here and sendMessage next, end in handleMessage,
        // which prints the fields each obtainMessage overload filled.
        handler.obtainMessage(1, "hello").sendToTarget();
        handler.sendMessage(handler.obtainMessage(2, 10, 20));
        handler.post(new Runnable()
        {
            public void run()
            {
                System.out.println("posted runnable, on the event thread: " + SwingUtilities.isEventDispatchThread());
                done.countDown();
            }
        });

        final RunTimer timer = new RunTimer(new Runnable()
        {
            public void run()
            {
                System.out.println("timer fired, on the event thread: " + SwingUtilities.isEventDispatchThread());
                done.countDown();
            }
        }, 300).start();

        // A radius of 2 at 90 degrees gives x about 0 and y 2.
        Coordinate point = new Coordinate(Coordinate.POLAR, 2, 90);
        System.out.printf("polar (2, 90) is x %.3f, y %.3f%n", point.getX(), point.getY());
        // Traced: (0, 2) expands to (0, 3), rotates 90 to (-3, 0) and mirrors to (3, 0), so the
        // radius is 3 and the angle about 0.
        point.expand(1.5).rotate(90).mirror();
        System.out.printf("expanded, rotated and mirrored: x %.3f, y %.3f, radius %.3f, angle %.1f%n",
                point.getX(), point.getY(), point.getRadius(), point.getAngle());

        // Without this wait, main could stop the timer before it fires and the last line would
        // never print.
        done.await();
        // The timer's thread ends after its run; stop cancels a run still pending.
        timer.stop();
    }
}
