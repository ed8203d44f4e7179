/*
 * Carries a what code, two int arguments and an object from a sender to the Handler it is bound to
 * at construction. The data fields are public and can be changed before sending. Each constructor
 * sets the values it doesn't take to 0 or null.
 */
package net.lormevo.util;

public class Message
{
    public int what, arg1, arg2;
    public Object object;

    /**
     * Set once at construction and used only by sendToTarget. Any Handler, including null, is
     * accepted.
     */
    private final Handler target;

    public Message(Handler target)
    {
        this.target = target;
        what = 0;
        arg1 = 0;
        arg2 = 0;
        object = null;
    }

    public Message(Handler target, int what)
    {
        this.target = target;
        this.what = what;
        arg1 = 0;
        arg2 = 0;
        object = null;
    }

    public Message(Handler target, int what, int arg1)
    {
        this.target = target;
        this.what = what;
        this.arg1 = arg1;
        arg2 = 0;
        object = null;
    }

    public Message(Handler target, int what, int arg1, int arg2)
    {
        this.target = target;
        this.what = what;
        this.arg1 = arg1;
        this.arg2 = arg2;
        object = null;
    }

    public Message(Handler target, int what, Object object)
    {
        this.target = target;
        this.what = what;
        arg1 = 0;
        arg2 = 0;
        this.object = object;
    }

    public Message(Handler target, int what, int arg1, int arg2, Object object)
    {
        this.target = target;
        this.what = what;
        this.arg1 = arg1;
        this.arg2 = arg2;
        this.object = object;
    }

    /**
     * Does nothing when the target is null. Otherwise it behaves like target.sendMessage(this),
     * which appends the message to the target's queue.
     */
    public void sendToTarget()
    {
        if (target != null)
        {
            target.sendMessage(this);
        }
    }
}
