package com.evtera;

import java.util.Enumeration;
import java.util.Hashtable;

class TipcGmdMemoryRepository implements TipcGmdRepository
{
    private int nextSeqNum;
    private long nextAckTime = java.lang.Long.MAX_VALUE;
    private Hashtable items;
    protected Hashtable hsnTable;

    /**
     * Zero marks an empty map slot, so wrapping skips it: -1 advances to 1, not 0.
     */
    protected int advanceSeqNum (int seqNum)
    {
        if (0 == ++seqNum)
            ++seqNum;

        return seqNum;
    }

    private void log(String m)
   {
   }

    public TipcGmdMemoryRepository ()
    {
        items = new Hashtable();
        hsnTable = new Hashtable();
        nextSeqNum = 1;
    }

    public int getNextOutboundSeqNum ()
        throws TipcException
    {
        return nextSeqNum;
    }

    /**
     * Throws TipcAlreadyExistsException if the sequence number already
     * exists in an item.
     *
     * Assumes that the sequence number has already been set in the
     * message that was passed in.
     */
    public TipcGmdItem add (TipcMsg msg, double deliveryTimeoutSecs)
        throws TipcException
    {
        // if the item is already here, ahh we have a problem
        Integer key;
        key = new Integer(msg.getSeqNum());

        if (null != items.get (key))
            throw new TipcAlreadyExistsException ("GMD sequence number " +
                msg.getSeqNum() + " already exists");
        // -------------------------------------------------------

        TipcGmdItem item;
        item = new TipcGmdItem (msg, deliveryTimeoutSecs);

        items.put (key, item);

        // if the new time is less than the lowest, then record it
        updateNextAckTime (item.ackTime);
        nextSeqNum = advanceSeqNum(nextSeqNum);

        return item;
    }

    public TipcGmdItem get (int seqNum)
        throws TipcException
    {
        return ((TipcGmdItem) items.get (new Integer(seqNum)));
    }

    /** Removes the <code>TipcGmdItem</code> that matches the
      * <code>TipcMsg</code> sequence number.  It also updates the
      * nextAckTime variable.  This value will not be updated until remove is called.
      * @return TipcGmdItem
      */
    public TipcGmdItem remove (int seqNum)
        throws TipcException
    {
        TipcGmdItem item;
        item = (TipcGmdItem) items.remove(new Integer(seqNum));

        // since we removed the one the next ack time might be pointing at,
        // let's find the new nextAckTime guy.  If there are no more items
        // it will be left at Long.MAX_VALUE.
        nextAckTime = java.lang.Long.MAX_VALUE;
        for (Enumeration e = items.elements(); e.hasMoreElements(); )
            updateNextAckTime (((TipcGmdItem) e.nextElement()).ackTime);

        return item;
    }

    public Enumeration elements()
    {
        return items.elements();
    }

    public int size()
    {
        return items.size();
    }

    public long getNextAckTime()
    {
        return nextAckTime;
    }

    protected void updateNextAckTime (long ackTime)
    {
        // Zero means no ack time, so it never becomes the minimum.
        if ((0 != ackTime) && (ackTime < nextAckTime))
        {
            // it's not an empty item and it is less than the smallest
            // ackTime we've seen so far
            log("updating nextAckTime to " + ackTime);
            nextAckTime = ackTime;
        }
    }

    public boolean checkHsnDuplicate (String senderId, int hsn)
    {
        Integer seqNum = (Integer)hsnTable.get(senderId);
        if (seqNum == null)
            return false;

        // the difference is taken in int arithmetic, so it wraps around
        long hsnVal = seqNum.intValue() - hsn;

        if ((hsnVal < 1000000000) && (hsnVal >= 0))
        {
            return true;
        }

        return false;
    }

    public void updateHsn (String senderId, int hsn)
        throws TipcException
    {
        hsnTable.put(senderId, new Integer(hsn));
        return;
    }

    /**
     * Both tables become null, so any call after close fails.
     */
    public void close ()
    {
        items = null;
        hsnTable = null;
    }
}
