/*
 * Holds a growable list of MapFileItem entries in mapFileItemArray, with numEntries counting the
 * used prefix; inUse and nextOutboundSeqNum are public fields with no logic here.
 */
package com.evtera;

class MapFileData {
  
  public boolean inUse = false;
  public int nextOutboundSeqNum = 1;
  public int numEntries = 0;
  public MapFileItem [] mapFileItemArray = new MapFileItem[1024];
  
  public MapFileData()
  {
  }
  
  public void addItem( MapFileItem item ) {
    
    // Doubles the capacity when full, so 1024 slots become 2048.
    if( numEntries == mapFileItemArray.length ) {
      // Grow the mapFileItemArray
      MapFileItem [] oldArray = mapFileItemArray;
      mapFileItemArray = new MapFileItem[numEntries*2];
      System.arraycopy( oldArray, 0, mapFileItemArray, 0, numEntries );
    }
    
    mapFileItemArray[numEntries++] = item;
  }
  
  public void removeItemAt( int itemIdx ) {
    if( itemIdx >= numEntries )
      throw new ArrayIndexOutOfBoundsException( "" + itemIdx + " >= " + numEntries );
    if( itemIdx < 0 )
      throw new ArrayIndexOutOfBoundsException( itemIdx );
    
    // Shift the following items down by one.
    int count = numEntries - itemIdx - 1;
    // Removing index 1 of 5 moves items 2 to 4 down to slots 1 to 3; removing the last index needs
    // no shift.
    if( count > 0 )
      System.arraycopy( mapFileItemArray, itemIdx+1, mapFileItemArray, itemIdx, count ); 
    
    --numEntries;
    // Clears the freed slot so the array holds no reference past numEntries.
    mapFileItemArray[numEntries] = null;
  }
} // End class MapFileData
