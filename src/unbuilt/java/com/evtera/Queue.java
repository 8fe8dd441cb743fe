/*
 * Holds objects in a singly linked list with head, tail and a count. It offers FIFO appends and
 * removal from the head, insertion by index, and insertion by integer priority that places an item
 * before the first lower-priority cell. Mutating methods and the peeks are synchronized on the
 * queue, while size reads count without locking. sort reorders stored values by
 * SortableItem.key(), larger keys first.
 */
package com.evtera;

class Queue implements SortableList {
  /**
   * Removal happens at head and appends at tail; both are null and count is 0 when the queue is
   * empty.
   */
  protected ListItem head;
  protected ListItem tail;
  protected int count;

  public Queue() {
    this.count = 0;
  }

  public synchronized void add(Object inObject) {
    if (head == null) {
      tail = head = new ListItem(inObject, null);
    } else {
      tail.next = new ListItem(inObject, null);
      tail = tail.next;
    }
    count++;
  }

  /**
   * Places the item before the first cell whose key is below inPriority, so equal priorities stay
   * in arrival order; e.g. keys 5,3,1 plus 4 gives 5,4,3,1. Checking head and tail first settles
   * the front and back cases without a scan.
   */
  public synchronized void add(Object inObject, int inPriority) {
    if (head == null) {
      tail = head = new ListItem(inObject, inPriority, null);
    } else if (head.key < inPriority) {
      head = new ListItem(inObject, inPriority, head);
    } else if (tail.key < inPriority) {
      ListItem item = head.next;
      ListItem prev = head;
      // The scan starts at the second cell; since tail's key is below inPriority, a lower cell is
      // found and the method returns before the shared count++ below.
      for (int i = 0, n = count - 1; i < n; i++) {
        if (item.key < inPriority) {
          prev.next = new ListItem(inObject, inPriority, item);
          count++;
          return;
        }
        prev = item;
        item = item.next;
      }
    } else {
      tail.next = new ListItem(inObject, inPriority, null);
      tail = tail.next;
    }
    count++;
  }

  /**
   * Inserts before the cell now at inIndex, and an index at or past the end appends instead; the
   * new cell gets key -1.
   */
  public synchronized void insertAt(Object inObject, int inIndex) {
    if (inIndex < count && 0 != count) {
      if (0 == inIndex) {
        head = new ListItem(inObject, head);
      } else {
        ListItem item = head;
        ListItem prev = null;
        for (int i = 0; i < inIndex; i++) {
          prev = item;
          item = item.next;
        }
        prev.next = new ListItem(inObject, item);
      }
      count++;
    } else {
      add(inObject);
    }
  }

  public synchronized Object remove() {
    if (0 == count) {
      return null;
    }
    Object result = head.value;
    // A single item leaves the queue empty, so tail must be cleared along with head.
    if (head.next == null) {
      tail = null;
      head = null;
    } else {
      if (tail == head) {
        head = head.next;
      }
      head = head.next;
    }
    count--;
    return result;
  }

  /**
   * Throws TipcBadArgumentException outside 0..count-1; index 0 goes through remove().
   */
  public synchronized Object removeAt(int inIndex) throws TipcException {
    if (inIndex < 0 || inIndex >= count) {
      throw new TipcBadArgumentException("queue: removeAt");
    }
    if (0 == inIndex) {
      return remove();
    }
    ListItem item = head;
    ListItem prev = null;
    for (int i = 0; i < inIndex; i++) {
      prev = item;
      item = item.next;
    }
    prev.next = item.next;
    // Removing the last cell moves tail back to its predecessor so later appends link correctly.
    if (tail == item) {
      tail = prev;
    }
    count--;
    return item.value;
  }

  public synchronized Object peek() {
    if (0 == count) {
      return null;
    }
    return head.value;
  }

  public synchronized Object peekAt(int inIndex) throws TipcBadArgumentException {
    if (inIndex < 0 || inIndex >= count) {
      throw new TipcBadArgumentException("queue: removeAt");
    }
    ListItem item = head;
    Object result = null;
    for (int i = 0; i < inIndex; i++) {
      ListItem itemModel = item;
      item = item.next;
    }
    result = item.value;
    return result;
  }

  public int size() {
    return count;
  }

  /**
   * Compares every pair of positions and swaps values so the larger SortableItem.key() sits
   * earlier. After pass i, position i holds the largest remaining key, giving descending order.
   * Values that are not SortableItem never move. Only values are swapped, so each cell's own
   * priority key stays with its position.
   */
  public synchronized void sort() {
    if (count < 2) return;

    int count1 = 0;
    for (ListItem scan1 = head; scan1 != null; scan1 = scan1.next) {
      int count2 = 0;
      for (ListItem scan2 = head; scan2 != null; scan2 = scan2.next) {
        if (count2 != count1) {
          Object item1 = scan1.value;
          if (item1 instanceof SortableItem) {
            int key1 = ((SortableItem) item1).key();

            Object item2 = scan2.value;
            if (item2 instanceof SortableItem) {
              int key2 = ((SortableItem) item2).key();

              if (count2 > count1) {
                if (key1 < key2) {
                  scan1.value = item2;
                  scan2.value = item1;
                }
              } else {
                if (key1 > key2) {
                  scan1.value = item2;
                  scan2.value = item1;
                }
              }
            }
          }
        }
        count2++;
      }
      count1++;
    }
  }

  /**
   * One list cell; key is the priority used by add(Object, int), and -1 for cells added without
   * one.
   */
  class ListItem {
    Object value;
    ListItem next;
    int key;

    public ListItem(Object inValue, ListItem inNext) {
      this.value = inValue;
      this.key = -1;
      this.next = inNext;
    }

    public ListItem(Object inValue, int inKey, ListItem inNext) {
      this.value = inValue;
      this.key = inKey;
      this.next = inNext;
    }
  }
}
