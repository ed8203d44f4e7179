/*
 * Queues messages and runnables and processes them on one worker thread per handler. The worker is
 * created on demand by start and ends once both queues are empty. sendMessage and post add to the
 * lists under the handler's lock. The worker gives each message to the subclass's handleMessage on
 * the worker thread itself, while due runnables are passed to the Swing event thread with
 * invokeLater.
 */
package net.lormevo.util;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Objects;

import javax.swing.SwingUtilities;

// 同一Handler发送的消息将按照发送的顺序依次执行
public abstract class Handler
{
    /**
     * Holds pending messages in send order, and the worker always takes index 0 first.
     */
    private final ArrayList<Message> msgList = new ArrayList<Message>();
    /**
     * Holds pending runnables with their due times. The list is unsorted, so the worker dispatches
     * the first due task in insertion order, not the earliest due.
     */
    private final ArrayList<Task> taskList = new ArrayList<Task>();

    /**
     * Runs on the worker thread, not the Swing event thread, one message at a time.
     */
    public abstract void handleMessage(Message msg);

    /**
     * A null message returns false and queues nothing.
     */
    public synchronized boolean sendMessage(Message msg)
    {
        if (msg != null)
        {
            msgList.add(msg);
            start();
            return true;
        }
        else
        {
            return false;
        }
    }

    /**
     * Builds a message bound to this handler without queuing it; sendToTarget or sendMessage
     * queues it.
     */
    public Message obtainMessage(int what)
    {
        return new Message(this, what);
    }

    public Message obtainMessage(int what, int arg1)
    {
        return new Message(this, what, arg1);
    }

    public Message obtainMessage(int what, int arg1, int arg2)
    {
        return new Message(this, what, arg1, arg2);
    }

    public Message obtainMessage(int what, Object object)
    {
        return new Message(this, what, object);
    }

    public Message obtainMessage(int what, int arg1, int arg2, Object object)
    {
        return new Message(this, what, arg1, arg2, object);
    }

    /**
     * Drops every queued message with this what. A message the worker has already taken still
     * runs.
     */
    public synchronized void removeMessages(int what)
    {
        for (Iterator<Message> it = msgList.iterator(); it.hasNext();)
        {
            Message msg = it.next();
            if (msg.what == what)
            {
                it.remove();
            }
        }
    }

    /**
     * Objects.equals lets a null object match queued messages whose object is null.
     */
    public synchronized void removeMessages(int what, Object object)
    {
        for (Iterator<Message> it = msgList.iterator(); it.hasNext();)
        {
            Message msg = it.next();
            if (msg.what == what && Objects.equals(msg.object, object))
            {
                it.remove();
            }
        }
    }

    /**
     * Same as postDelayed with a delay of 0. The runnable later runs on the Swing event thread,
     * not on the worker.
     */
    public synchronized boolean post(Runnable r)
    {
        if (r != null)
        {
            taskList.add(new Task(r, 0));
            start();
            return true;
        }

        return false;
    }

    /**
     * A negative delay gives a due time already passed, so the task is dispatched on the worker's
     * next pass.
     */
    public synchronized boolean postDelayed(Runnable r, long delayMillis)
    {
        if (r != null)
        {
            taskList.add(new Task(r, delayMillis));
            start();
            return true;
        }
        else
        {
            return false;
        }
    }

    /**
     * Removes every queued task whose runnable equals r. A null r matches nothing, since
     * equals(null) is false.
     */
    public synchronized void removeCallbacks(Runnable r)
    {
        for (Iterator<Task> it = taskList.iterator(); it.hasNext();)
        {
            Task task = it.next();
            if (task.runnable.equals(r))
            {
                it.remove();
            }
        }
    }

    /**
     * Every caller holds the handler's lock, so two senders can't both see thread as null and
     * start two workers.
     */
    private void start()
    {
        if (thread == null)
        {
            thread = new Thread(handler);
            thread.start();
        }
    }

    /**
     * Non-null while a worker runs, and reset to null only by that worker just before it returns.
     */
    private Thread thread = null;
    // 该Runnable将由新创建的Thread执行
    private final Runnable handler = new Runnable()
    {
        public void run()
        {
            // Each pass handles at most one message and dispatches at most one due task, so
            // messages and tasks interleave. While only future tasks remain, the loop keeps
            // polling until one is due.
            // Both lists and thread are read and changed only while holding the handler's lock,
            // which handleMessage runs without, so senders never wait for it.
            while (true)
            {
                Message msg = null;
                synchronized (Handler.this)
                {
                    if (msgList.isEmpty() && taskList.isEmpty())
                    {
                        // Cleared with the emptiness check under one lock, so a send that comes
                        // after it starts a new worker.
                        thread = null;
                        return;
                    }
                    if (!msgList.isEmpty())
                    {
                        // 删除并返回消息列表中的第一条消息
                        msg = msgList.remove(0);
                    }
                }
                if (msg != null)
                {
                    handleMessage(msg);
                }

                synchronized (Handler.this)
                {
                    // One timestamp serves the whole scan, so a task posted with delay 0 at time t
                    // is due once the clock reads t.
                    long time = System.currentTimeMillis();
                    for (Task task : taskList)
                    {
                        if (time >= task.invokeTime)
                        {
                            // The break right after the removal ends the loop before its iterator
                            // is used again, and limits each pass to one task.
                            taskList.remove(task);
                            SwingUtilities.invokeLater(task.runnable);
                            break;
                        }
                    }
                }
            }
        }
    };

    private static class Task
    {
        private final Runnable runnable;
        // 需要注意的是，实际执行时间可能晚于预定时间，因为消息（包括Message和Task）是逐条执行的，
        // 当前一条执行时间较长时，将导致下一个消息（任务）同样被推迟。
        private final long invokeTime;

        /**
         * The due time is fixed at construction from the current clock, so a task posted at 1000
         * ms with delay 250 is due at 1250.
         */
        public Task(Runnable r, long delay)
        {
            runnable = r;
            invokeTime = System.currentTimeMillis() + delay;
        }
    }
}
