package com.evtera;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

class TipcGmdFileRepository extends TipcGmdMemoryRepository implements TipcGmdRepository, TipcDataOutput, TipcDataInput
{
    private TipcBufferedRaf msgRaf;
    private TipcBufferedRaf mapRaf;
    private TipcBufferedRaf hsnRaf;
    private MapFileData mapData;

    private File msgFile;
    private File mapFile;
    private File hsnFile;
    private String spoolName;

    /**
     * Maps a spool name containing slashes to an eight-digit hex key whose .nam file records the
     * name, so different names never share one directory.
     */
    private static String allocateFileKey (String storageDirectory, String spoolName, boolean create)
        throws TipcException
    {
        int spoolNameHash;
        spoolNameHash = 0;

        char[] spoolNameChars;
        spoolNameChars = spoolName.toCharArray ();

        char[] spoolNameBuffer;
        spoolNameBuffer = new char[1024];

        try
        {
            String candidate;

            while (true)
            {
                // the hash is carried over between passes, so a collision yields a new candidate
                for (int i = 0; i < spoolNameChars.length; ++i)
                    spoolNameHash = (spoolNameHash*27) + Character.getNumericValue (spoolNameChars[i]);

                // toHexString gives at most eight digits; the loop below pads with zeros, so every
                // key is exactly eight characters.
                candidate = Integer.toHexString (spoolNameHash);

                for (int j = candidate.length(); j < 8; ++j)
                    candidate = "0" + candidate;

                File candidateFile;
                candidateFile = new File (storageDirectory, candidate + ".nam");

                if (!candidateFile.exists ())
                {
                    // candidate is available

                    if (!create)
                        return candidate;

                    // start with the initial <spool name>.nam file

                    File dirFile;
                    dirFile = new File (storageDirectory);

                    dirFile.mkdirs ();

                    DataOutputStream namFile;

                    namFile =
                        new DataOutputStream (new FileOutputStream (candidateFile.getAbsolutePath ()));

                    namFile.writeUTF (spoolName);

                    namFile.close ();

                    return candidate;
                }

                // the candidate is in use - see if it maps to the current spoolname

                DataInputStream namFile;

                namFile = new DataInputStream (new FileInputStream (candidateFile));

                String currentSpoolName;

                // Reading the stored name tells apart the same spool from a hash collision; only
                // an exact match reuses the key.
                currentSpoolName = namFile.readUTF ();
                namFile.close ();

                if (currentSpoolName.equals (spoolName))
                    return candidate;
                // different spool name is using this hash value.
            }
        }

        catch (IOException ioErr)
        {
            throw new TipcIOException (ioErr.getMessage ());
        }
    }

    /**
     * Returns the path prefix without extension, gmd/<spool>/<spool> under the storage area, which
     * callers extend with .msg, .map and .hsn.
     */
    static public String getGmdFileBase (String filId, String storageArea, boolean canCreate)
        throws TipcException
    {
        String gmdRootDirectory;
        gmdRootDirectory = storageArea + File.separator + "gmd";

        String filIdNoLeadingSlash;
        filIdNoLeadingSlash = filId;
        if (filIdNoLeadingSlash.startsWith ("/"))
            filIdNoLeadingSlash = filIdNoLeadingSlash.substring (1);

        String spoolName;
        if (filIdNoLeadingSlash.indexOf ("/") == -1) // then no further slashes...
        {
            // Surrounding spaces are dropped from the spool name.
            filIdNoLeadingSlash = filIdNoLeadingSlash.trim ();
            spoolName = filIdNoLeadingSlash;
        }
        else
        {
            // The full filId, leading slash included, is hashed and stored, so "/a/b" and "a/b"
            // get different keys.
            spoolName = allocateFileKey (gmdRootDirectory, filId, canCreate);
        }

        String msgBase;
        msgBase = gmdRootDirectory + File.separator + spoolName;

        // Directories are made only when creating, so lookups such as removeFiles and spoolExists
        // leave the disk unchanged.
        if (canCreate)
        {
            File fgmdDir;
            fgmdDir = new File (msgBase); // GMD spool directory pathname
            fgmdDir.mkdirs();
        }

        msgBase = msgBase + File.separator + spoolName;

        return msgBase;
    }

    public static void removeFiles (String filId, String storageArea)
        throws TipcException
    {
        String msgBase;
        msgBase = getGmdFileBase (filId, storageArea, false);

        File msgFile;
        msgFile = new File (msgBase + ".msg");

        File mapFile;
        mapFile = new File (msgBase + ".map");

        File hsnFile;
        hsnFile = new File (msgBase + ".hsn");

        // The map file goes first; once it is gone, spoolExists reports false even if a later
        // delete fails.
        if (mapFile.exists () && !mapFile.delete())
        {
            throw new TipcException ("Could not remove GMD map file");
        }
        if (msgFile.exists () && !msgFile.delete())
        {
            throw new TipcException ("Could not remove GMD msg file");
        }
        if (hsnFile.exists () && !hsnFile.delete())
        {
            throw new TipcException ("Could not remove GMD hsn file");
        }
    }

    public static boolean spoolExists (String filId, String storageArea)
        throws TipcException
    {
        String msgBase;
        msgBase = getGmdFileBase (filId, storageArea, false);

        File msgFile;
        msgFile = new File (msgBase + ".msg");

        File mapFile;
        mapFile = new File (msgBase + ".map");

        // The .hsn file is not checked, so a spool with only .msg and .map counts as existing.
        return mapFile.exists() && msgFile.exists();
    }

//--------------------------------------------------------------------

    public TipcGmdFileRepository (String filId, String storageArea)
        throws TipcException
    {
        this.spoolName = filId;
        mapData = new MapFileData();

        String msgBase;
        msgBase = getGmdFileBase (filId, storageArea, true); 

        log ("GMD fileBase = " + msgBase);

        msgFile = new File (msgBase + ".msg");
        mapFile = new File (msgBase + ".map");
        hsnFile = new File (msgBase + ".hsn");
    }

   private void log(String m)
   {
   }

    /**
     * Header layout is one boolean byte, entry count and next outbound sequence number, nine bytes
     * in all, which writeMapEntry relies on.
     */
    private void writeHeader (boolean flush) throws IOException
    {
        // write the header of the .map file to mapRaf
        mapRaf.seek (0);
        mapRaf.writeBoolean (mapData.inUse);
        mapRaf.writeInt (mapData.numEntries);
        mapRaf.writeInt (mapData.nextOutboundSeqNum);
        if (flush)
            mapRaf.flush ();
    }

    /**
     * Entry i starts at 9 + 40*i: int 4 + long 8 + double 8 + double 8 + long 8 + int 4 = 40
     * bytes, so entry 2 is at offset 89.
     */
    private void writeMapEntry (int i, boolean flush) throws IOException
    {
        // 9-byte header, then 40-byte entries
        mapRaf.seek (9 + (i * 40));
        MapFileItem item = mapData.mapFileItemArray[i];

        mapRaf.writeInt (item.seqNum);
        mapRaf.writeLong (item.ackTime);
        mapRaf.writeDouble (item.sendWallTime);
        mapRaf.writeDouble (item.deliveryTimeout);
        mapRaf.writeLong (item.position);
        mapRaf.writeInt (item.size);
        if (flush)
            mapRaf.flush ();
    }

    /**
     * The entries are written straight after the header with no seek, so the field order must
     * match writeMapEntry and the reader in init.
     */
    private void writeMapFile () throws IOException
    {
        writeHeader (false);
        for ( int i = 0; i < mapData.numEntries; i++)
        {
            MapFileItem item = mapData.mapFileItemArray[i];
            mapRaf.writeInt (item.seqNum);
            mapRaf.writeLong (item.ackTime);
            mapRaf.writeDouble (item.sendWallTime);
            mapRaf.writeDouble (item.deliveryTimeout);
            mapRaf.writeLong (item.position);
            mapRaf.writeInt (item.size);
        }
        mapRaf.flush ();
    }

    /**
     * The header is flushed before the entry so the inUse flag reaches the file ahead of the entry
     * change.
     */
    private void persistEntry (int i) throws IOException
    {
        writeHeader (true);
        writeMapEntry (i, true);
    }

    /**
     * Rewrites the whole sender table from offset 0; the file is never truncated, so old bytes
     * past the new end remain and only the leading count limits reading.
     */
    private void writeHsnFile () throws IOException
    {
        hsnRaf.seek (0);  // start at the beginning

        int num = super.hsnTable.size ();
        hsnRaf.writeInt (num);

        if (num > 0)
        {
            Hashtable ht = super.hsnTable;

            for ( Enumeration e = ht.keys (); e.hasMoreElements (); )
            {
                Object objSenderId = e.nextElement ();
                Integer objHsn = (Integer) ht.get (objSenderId);

                hsnRaf.writeUTF ((String) objSenderId);
                hsnRaf.writeInt (objHsn.intValue ());
            }
        }

        hsnRaf.flush ();
    }

    /**
     * Opens the three files, writing empty contents for a new spool or loading the map and sender
     * tables from existing files.
     */
    public void init () throws TipcException
    {
        boolean isNew;
        isNew = !msgFile.exists ();

        // if one is missing, the others should be too.

        if (!((msgFile.exists ()   && mapFile.exists ()   && hsnFile.exists ()) ||
        	  (!msgFile.exists ()  && !mapFile.exists ()  && !hsnFile.exists ())))
        {
            throw new TipcException ("Missing GMD files");
        }

        try
        {
            msgRaf = new TipcBufferedRaf (msgFile, "rw");
            mapRaf = new TipcBufferedRaf (mapFile, "rw");
            hsnRaf = new TipcBufferedRaf (hsnFile, "rw");

            if (isNew)
            {
                log("Creating GMD files");

                // make up the map file
                writeMapFile ();

                // now the hsn file

                writeHsnFile ();
            }

            else    // recreate the map table and hsn from the files
            {
                mapRaf.seek (0);
                mapData.inUse = mapRaf.readBoolean();
                int i;
                i = mapRaf.readInt();
                mapData.nextOutboundSeqNum = mapRaf.readInt();

                log ("inUse = "+mapData.inUse);
                log ("numEntries = "+i);

                // add sets inUse before writing the message and clears it afterwards, so a stored
                // true means a write was interrupted and the message data cannot be trusted.
                if (mapData.inUse)
                {
                    throw new TipcException ("corrupted GMD area--still in use");
                }

                for ( int k = 0; k < i; k++)
                {
                    int mapSeqNum = mapRaf.readInt ();
                    long ackTime = mapRaf.readLong ();
                    double sendWallTime = mapRaf.readDouble ();
                    double delivTimeout = mapRaf.readDouble ();
                    long pos = mapRaf.readLong ();
                    int size = mapRaf.readInt ();
                    log ("found map entry with seqNum=" + mapSeqNum);
                    MapFileItem item;
                    item = new MapFileItem (mapSeqNum, ackTime, sendWallTime, delivTimeout, pos, size);
                    // Holes are added too, so map indexes stay aligned with file entry positions
                    // and can be reused by add.
                    mapData.addItem (item);

                    if (0 == mapSeqNum)  // skip entries that are empty
                    {
                        continue;
                    }

                    msgRaf.seek (item.position);
                    TipcMsgImpl m;
                    m = new TipcMsgImpl();
                    log ("reading from position: " + item.position);
                    // The message is rebuilt through this object's readFully, so it reads from
                    // msgRaf at the position just sought.
                    m.readFrom (this, 1, 2, 437);

                    TipcGmdItem memItem;
                    // The base add rejects duplicate sequence numbers, so two map entries with the
                    // same number make init fail.
                    memItem = super.add(m, item.deliveryTimeout);

                    memItem.ackTime = item.ackTime;
                    log ("time now="+System.currentTimeMillis()+" ackTime="+memItem.ackTime);
                    memItem.sendWallTime = item.sendWallTime;
                    super.updateNextAckTime(memItem.ackTime);
                }

                Tut.affirm(mapData.numEntries == i);

                // ok, now read in the hsn
                int numHsnItems = hsnRaf.readInt ();
                log ("num of items in hsn file = " + numHsnItems);

                for ( int k = 0; k < numHsnItems; k++)
                {
                    String senderId = hsnRaf.readUTF();
                    int hsn = hsnRaf.readInt();
                    super.hsnTable.put (senderId, new Integer(hsn));
                }
            }
        }

        catch (Exception e)    // any exceptions get wrapped and rethrown
        {
            log ("Got exception = "+e);
            // close what was opened before giving up
            for (TipcBufferedRaf raf : new TipcBufferedRaf[] {msgRaf, mapRaf, hsnRaf})
            {
                try { if (raf != null) raf.close (); } catch (IOException closeErr) { }
            }
            if (isNew)  // we'll wipe 'em out since we created 'em.  If they were there
                        // before, we leave 'em.
            {
                mapFile.delete();
                msgFile.delete();
                hsnFile.delete();
            }

            if (e instanceof IOException)
                throw new TipcIOException (e.getMessage ());

            throw new TipcException (e.getMessage ());
        }
    }

    public int getNextOutboundSeqNum () throws TipcException
    {
        return(mapData.nextOutboundSeqNum);
    }

    /**
     * Adds in memory first, then reuses the first hole at least as large as the packet, or appends
     * after the last entry.
     */
    public TipcGmdItem add (TipcMsg msg, double deliveryTimeoutSecs)
        throws TipcException
    {
        TipcMsgImpl tmi;
        tmi = ((TipcMsgImpl) msg);

        long position;    // file position info for this item
        position = -1;    // no position (not assigned yet)

        try
        {
            TipcGmdItem mfi;
            mfi = super.add(msg, deliveryTimeoutSecs);

            // Position the map file and msg file
            // to deal with size change if any.  If a map file entry with enough space is found,
            // then use it.  Else add a new one.  If the space used by an entry is larger
            // than the message being replaced then don't worry about reclaiming the extra space.

            // See if there is space for the entry...

            // write the map file entry.  If there is no room, use a new entry.

            int packetSize = msg.getPacketSize();
            log ("packet size during add=" + packetSize);

            int i;
            for (i = 0; i < mapData.numEntries; ++i) // loop over entries, looking for a big enough hole.
            {
                if (0 == mapData.mapFileItemArray[i].seqNum)
                { // we found a hole
                    log("add: found hole, size=" + mapData.mapFileItemArray[i].size);
                    if (mapData.mapFileItemArray[i].size >= packetSize)
                    {
                        // this hole is big enough
                        position = mapData.mapFileItemArray[i].position;
                        break;
                    }
                }
            }

            mapData.nextOutboundSeqNum = super.advanceSeqNum(mapData.nextOutboundSeqNum);
            // Marks the spool dirty before the message bytes change; init rejects the spool if
            // this is still set on disk.
            mapData.inUse = true;

            if (-1 == position)
            {
                // if no hole found, then use the end of the map array.

                log("add: didn't find big enough hole, adding entry after last in map file");

                if (0 == mapData.numEntries)
                {
                    // there is no last entry in the map file.
                    position = 0;
                }

                else // take the position of the last entry in the table, and plus its size, get our position
                {
                    MapFileItem lastItem;
                    lastItem = mapData.mapFileItemArray [mapData.numEntries-1];

                    // Messages are laid end to end in map order, so the last entry's position plus
                    // size is the first free byte, e.g. 100 + 60 = 160.
                    position = lastItem.position + lastItem.size;
                
                }

                MapFileItem item;
                item = new MapFileItem (mfi.seqNum, mfi.ackTime, mfi.sendWallTime, tmi.getDeliveryTimeout(), position, packetSize);

                mapData.addItem (item);

                persistEntry (mapData.numEntries -1);
            }
            
            else  // we found an empty slot for the map entry
            {
                // A reused hole keeps its old position and size, so any space beyond the new
                // packet stays unused inside the slot; the rest of the entry is the new message's.
                mapData.mapFileItemArray[i].seqNum = mfi.seqNum;
                mapData.mapFileItemArray[i].ackTime = mfi.ackTime;
                mapData.mapFileItemArray[i].sendWallTime = mfi.sendWallTime;
                mapData.mapFileItemArray[i].deliveryTimeout = tmi.getDeliveryTimeout();
                persistEntry (i);
            }
            

            // now do the real work -- write the msg to file

            log("add: seeking in msg file to pos " + position);
            msgRaf.seek (position);
            tmi.writeTo (this);
            msgRaf.flush ();
            
            // set the map file header to no inUse.
            mapData.inUse = false;

            
            writeHeader (true);

            log("added msg " + msg.getSeqNum() + " to spool area");
            return (mfi);
        }

        catch (IOException e)
        {
            throw new TipcIOException (e.getMessage ());
        }
    }

    /**
     * Marks the matching entry as a hole by setting its number to zero; trailing holes are then
     * dropped so the map does not grow.
     */
    public TipcGmdItem remove (int seqNum)
        throws TipcException
    {
        TipcGmdItem mfi;
        mfi =  super.remove (seqNum);

        try
        {
            // make the map file entry empty
            for ( int i = 0; i < mapData.numEntries; i++)
            {
                if (mapData.mapFileItemArray[i].seqNum == seqNum)
                {
                    mapData.mapFileItemArray[i].seqNum = 0;
                    int j;

                    // remove holes at end of file...

                    for (j = mapData.numEntries-1; (j >= 0) && (mapData.mapFileItemArray[j].seqNum == 0); --j)
                    {
                        log ("During remove:removed hole at end");
                        mapData.removeItemAt (j);
                    }

                    log("removed msg " + seqNum + " from spool area");

                    // If the emptied entry was among the trailing ones removed, it no longer lies
                    // within the counted entries, so only the new count in the header is written.
                    if (i <= j)    // only persist if the modified entry will really be in the map file.
                                    // If not, then we need to at least update the map header.
                    {
                        persistEntry (i);
                    }

                    else
                    {
                        writeHeader (true);
                    }

                    return (mfi);
                }

            }
        }

        catch (IOException e)
        {
            throw new TipcIOException (e.getMessage ());
        }

        // Reached when the number was not in the map; the in-memory removal has already happened
        // by then.
        throw new TipcException ("corrupted GMD area");
    }

    public void updateHsn(String senderId, int hsn)
        throws TipcException
    {
        super.updateHsn (senderId, hsn);
        try
        {
            writeHsnFile ();
        }

        catch (IOException e)
        {
            throw new TipcIOException (e.getMessage ());
        }
    }

    /**
     * I/O errors on closing are ignored; the handles are set to null, so calling close again skips
     * them.
     */
    public void close ()
    {
        try
        {
            super.close();
            msgFile = null;
            mapFile = null;
            hsnFile = null;
            if (null != msgRaf)
            {
                msgRaf.close ();
                msgRaf = null;
            }

            if (null != mapRaf)
            {
                mapRaf.close ();
                mapRaf = null;
            }

            if (null != hsnRaf)
            {
                hsnRaf.close ();
                hsnRaf = null;
            }

        }

        catch (IOException e)
        {
            // don't care
        }
    }

    /** part of TipcDataOutput interface */
    public void write (byte[] b) throws TipcException
    {
        try
        {
            msgRaf.write (b);
        }

        catch (IOException e)
        {
            throw new TipcIOException (e.getMessage());
        }
    }

    /** part of TipcDataOutput interface */
    public void write (byte[] b, int off, int len) throws TipcException
    {
        try
        {
            msgRaf.write (b, off, len);
        }

        catch (IOException e)
        {
            throw new TipcIOException (e.getMessage());
        }
    }

    /** part of TipcDataInput interface */
    public void readFully (byte[] b, int off, int len) throws TipcException
    {
        try
        {
            // A single read may return fewer than len bytes, so reads go on until len are in.
            for (int n; len > 0; off += n, len -= n)
            {
                if ((n = msgRaf.read (b, off, len)) < 0)
                    throw new TipcIOException ("end of GMD message file");
            }
        }

        catch (IOException e)
        {
            throw new TipcIOException (e.getMessage());
        }
    }
}
