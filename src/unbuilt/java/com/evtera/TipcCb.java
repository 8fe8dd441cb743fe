package com.evtera;

/**
 * TipcCb - Encapsulates a callback function.
 * TipcCbs are created by the system, and are never explicitly created by a user.
 */
public class TipcCb implements SortableItem
{
    private Object cb;
    public Object filter;
    private Object argument;
    private int priority;
    public String name;
    public boolean active;
    public int state;
    public SortableList list;


    TipcCb(Object cb, Object filter, Object argument)
    {
        this.cb = cb;
        this.filter = filter;
        this.argument = argument;
        this.priority = 0;
        this.list = null;
        this.state = 0;
        this.active = false;
    }

    public int key()
    {
        return priority;
    }

    /**
     * setArgument - Sets the user defined argument associated with this
     * callback.
     * @param argument Object
     */
    public void setArgument(Object argument)
    {
        this.argument = argument;
    }

    /**
     * getArgument - Returns the user defined argument associated with this
     * callback.
     * @return argument Object
     */
    public Object getArgument()
    {
        return argument;
    }

    /**
     * setCb - Sets the user defined callback interface associated with this
     * TipcCb object.
     */
    public void setCb(Object cb)
    {
        this.cb = cb;
    }

    /**
     * getCb - Returns the user defined callback interface associated with this
     * TipcCb object.
     */
    public Object getCb()
    {
        return cb;
    }

    /**
     * setPriority - Sets the priority of the callback associated with this TipcCB
     * and re-sorts the list holding it.
     */

    public void setPriority(int priority)
    {
        this.priority = priority;
        // Re-sorts so the owning list stays ordered by the new key.
        if (list != null)
            list.sort();
    }

    /**
     * getPriority - Returns the priority of the callback associated with this TipcCB.
     */
    public int getPriority()
    {
        return priority;
    }

    boolean matches(Object cb, Object filter, Object arg)
    {
        // A null filter argument matches any stored filter. A stored null filter matches only a
        // null argument.
        if (this.filter == null)
        {
            if (filter != null)
                return false;
        }
        else if (filter != null)
        {
            if (!this.filter.equals(filter))
                return false;
        }
        Object _cb = getCb();
        if (_cb == null)
        {
            // A null callback is logged and never matches.
            Trace.error(this, "Corrupt callback list.");
            return false;
        }
        // check if callbacks match. if so, then check if arguments also match.
        if (_cb.equals(cb))
        {
            Object _arg = getArgument();
            if (_arg == null)
            {
                if (arg == null)
                    return true;
            }
            else if (_arg.equals(arg))
                return true;
        }
        return false;
    }

    boolean isDuplicate(TipcCb cb)
    {
        boolean res = false;
        // Compares only callback and argument. Filter and priority are ignored.
        if (this.cb.equals(cb.cb))
        {
            if (this.argument != null)
            {
                if (this.argument.equals(cb.argument))
                    res = true;
            }
            else
            {
                if (cb.argument == null)
                    res = true;
            }
        }
        return res;
    }
}
