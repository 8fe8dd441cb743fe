/*
 * Satisfies the GMD repository contract while storing nothing: lookups and removals return null,
 * size is zero, no acknowledgement time is ever pending, and no sender sequence number counts as a
 * duplicate. Only the outbound sequence number changes, advancing once per add.
 */
package com.evtera;

import java.util.Enumeration;

class TipcGmdNullRepository implements TipcGmdRepository
{
    private int nextSeqNum = 1;

    public TipcGmdNullRepository ()
    {
    }

    public int getNextOutboundSeqNum ()
    {
        return nextSeqNum;
    }

    /**
     * Only advances the outbound sequence number; nothing is stored.
     */
    public TipcGmdItem add (TipcMsg msg, double deliveryTimeoutSecs)
    {
        // Zero is never handed out: stepping from -1 lands on 0, which is bumped again to 1.
        if (0 == ++nextSeqNum)
            ++nextSeqNum;

        return null;
    }


    public TipcGmdItem get (int seqNum)
    {
        return null;
    }

    public TipcGmdItem remove (int seqNum)
    {
        return null;
    }

    public Enumeration elements()
    {
        return new NullGmdRepositoryEnumerator();
    }

    public int size()
    {
        return 0;
    }

    public long getNextAckTime()
    {
        return Long.MAX_VALUE;
    }

    public boolean checkHsnDuplicate (String senderId, int hsn)
    {
        return false;
    }

    public void updateHsn (String senderId, int hsn)
    {
        return;
    }

    public void close ()
    {
    }
}
