/*
 * Keeps a synchronized singly linked list with head, tail and a running count, usable as a FIFO
 * queue or as a priority list. Items go in at the tail, by descending priority or at an index, and
 * come out from the head or an index. sort() reorders items in place by SortableItem key without
 * relinking nodes.
 */
package com.evtera;

class Queue implements SortableList
{
    protected ListItem head;
    protected ListItem tail;

    protected int count = 0;

    class ListItem
    {
	Object item;
	/**
	 * Set to -1 by the two-argument constructor, so plainly added items rank below any
	 * non-negative priority.
	 */
	int priority;
	ListItem next;
	

	public ListItem(Object item, ListItem next)
	    {
		this.item = item;
		this.priority = -1;
		this.next = next;
	    }

	public ListItem(Object item, int priority, ListItem next)
	    {
		this.item = item;
		this.priority = priority;
		this.next = next;
	    }
    };

    public Queue()
	{

	}
    
    public synchronized void add(Object newItem)
	{
	    if(head == null)
		{
		    head = tail = new ListItem(newItem, null);
		}
	    else
		{
		    tail.next = new ListItem(newItem, null);
		    tail = tail.next;
		}
	    count++;
	}

    /**
     * Places the item after all items of equal or higher priority, so equal priorities keep
     * arrival order. Example: with priorities 5,3,3, adding 4 links it before the first 3, while
     * adding 3 goes to the tail.
     */
    public synchronized void add(Object newItem, int priority)
	{
	    if(head == null)
		{
		    head = tail = new ListItem(newItem, priority, null);
		}
	    else if(head.priority < priority)
		{
		    head = new ListItem(newItem, priority,head);
		}
	    else if(tail.priority < priority)
		{
		    // Reached only when the tail ranks lower, so the walk finds a lower item before the
		    // end and tail stays unchanged.
		    ListItem walker = head.next;
		    ListItem back = head;
		    for(int i =0; i< count-1; i++)
			{
			    if(walker.priority < priority)
				{
				    back.next = new ListItem(newItem,priority,walker);
				    break;
				}
			    back = walker;
			    walker = walker.next;
			}
		}
	    else
		{
		    tail.next = new ListItem(newItem, priority, null);
		    tail = tail.next;
		}
	    count++;
	}


    
    /**
     * Spot counts from the head; a spot at or past the end, or an empty list, appends through add
     * so tail stays correct.
     */
    public synchronized void insertAt(Object newItem, int spot)
	{
	    if(spot>=count || count == 0)
		{
		    add(newItem);
		    return;
		}
	    if(spot !=0)
		{
		    ListItem walker = head;
		    ListItem back = null;
		    // Afterwards walker is the node now at spot and back its predecessor; walker is
		    // non-null because spot < count.
		    for(int i=0; i< spot; i++)
			{
			    back = walker;
			    walker = walker.next;
			}
		    back.next = new ListItem(newItem, walker);
		}
	    else
		{
		    head = new ListItem(newItem, head);
		}
	    count++;
	}
    
    
    public synchronized Object remove()
	{
	    if(count ==0)
		{
		    return null;
		}
	    Object retval = head.item;
	    if(head.next == null)
		{
		    tail = null;
		    head = null;
		}
	    else
		{
		    if(tail == head) // only one item in list
			{
			    head = tail.next;
			}
		    head = head.next;
		}
	    count--;
	    return retval;
	}


    /**
     * Spot 0 goes through remove so the head and empty-list cases are handled there.
     */
    public synchronized Object removeAt(int spot) throws TipcException
	{
	    if(spot < 0 || spot >= count)
		{
		    throw new TipcBadArgumentException("queue: removeAt");
		}
	    if(spot == 0)
		{
		    return remove();
		}
	    ListItem walker = head;
	    ListItem back = null;
	    
	    for(int i =0; i< spot; i++)
		{
		    back = walker;
		    walker = walker.next;
		}
	    back.next = walker.next;
	    // Removing the last node moves tail back to its predecessor.
	    if(tail == walker)
		{
		    tail = back;
		}
	    count--;
	    return walker.item;
	}



    public synchronized Object peek()
	{
	    if(count ==0)
		{
		    return null;
		}
	    return head.item;
	}

    public synchronized Object peekAt(int spot) throws TipcBadArgumentException
	{

	    if(spot < 0 || spot >= count)
		{
		    throw new TipcBadArgumentException("queue: removeAt");
		}
	    ListItem walker = head;
	    ListItem back = null;
	    for(int i =0; i< spot; i++)
		{
		    back = walker;
		    walker = walker.next;
		}
	    return walker.item;
	}
    
    public int size()
	{
	    return count;
	}

    // Orders the items by descending key; items that are not SortableItem keep their place.
    public synchronized void sort()
	{
	    if(count <2)
		{
		    return;
		}
	    ListItem outter = head;
	    ListItem walker;
	    
	    int nest =0;
	    // Each outer position is compared with every other one: it swaps with a later item when
	    // its key is smaller, and with an earlier item when its key is larger. Only item
	    // references move.
	    while(outter != null)
		{
		    walker = head;
		    int key,nextKey;
		    int ii=0;
		    while(walker != null)
			{
			    if(ii != nest)
				{
				    if(outter.item instanceof SortableItem)
					{
					    key = ((SortableItem)(outter.item)).key();
					    if(walker.item instanceof SortableItem)
						{
						    nextKey = ((SortableItem)(walker.item)).key();
						    if(ii > nest)
							{
							    if(key <nextKey)
								{
								    Object temp = outter.item;
								    outter.item=walker.item;
								    walker.item = temp;
								}
							}
						    else if(key>nextKey)
							{
							    
							    Object temp = outter.item;
							    outter.item=walker.item;
							    walker.item = temp;
							}
						}

					}
				}
			    ii++;
			    walker =walker.next;
			}
		    nest++;
		    outter = outter.next;

		}
	}
	
    
}
