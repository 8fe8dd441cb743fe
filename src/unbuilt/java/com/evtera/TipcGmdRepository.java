package com.evtera;

import java.util.Enumeration;

/**
 * Storage for guaranteed-delivery messages keyed by sequence number, plus the highest number seen
 * from each sender.
 */
interface TipcGmdRepository
{

    public int getNextOutboundSeqNum ()
        throws TipcException;

    public TipcGmdItem add (TipcMsg msg, double deliveryTimeoutSecs)
        throws TipcException;


    public TipcGmdItem get (int seqNum)
        throws TipcException;

    /** Removes the <code>TipcGmdItem</code> that matches the
      * <code>TipcMsg</code> sequence number.  It also updates the
      * nextAckTime variable.  This value will not be updated until remove is called.
      * @return TipcGmdItem
      */
    public TipcGmdItem remove (int seqNum)
        throws TipcException;

    public Enumeration elements();

    public int size();

    public long getNextAckTime();

    /**
     * True means the number was already seen from that sender, so the message should be treated as
     * a duplicate.
     */
    public boolean checkHsnDuplicate (String senderId, int hsn);

    public void updateHsn (String senderId, int hsn)
        throws TipcException;

    public void close ();
}
