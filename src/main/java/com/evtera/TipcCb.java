/*
 * Holds one registered callback: the handler object, the message type it applies to, a user
 * argument, a priority and an int kind tag. key() returns the priority, so a SortableList of these
 * orders by it. setPriority re-sorts the owning list when one is set. match decides whether a
 * lookup's handler, type and argument select this entry.
 */
package com.evtera;

public class TipcCb implements SortableItem
{
    // default constructor
    private TipcCb()
	{
	}
    
    /**
     * The kind parameter is stored as the type object; the int kind tag starts as DEFAULT.
     */
    TipcCb(Object cb, Object kind, Object data)
	{
	    this.cb = cb;
	    this.type=kind;
	    this.arg = data;
	    this.priority = DEFAULT_PRIORITY;
	    this.ownerList = null;
	    this.kind = DEFAULT;
	}

    public int key()
	{
	    return priority;
	}

    public void setArgument(Object newArg)
	{
	    arg = newArg;
	}

    public Object getArgument()
	{
	    return arg;
	}

    public void setCb(Object newCb)
	{
	    cb = newCb;
	}

    public Object getCb()
	{
	    return cb;
	}

    public void setPriority(int newPriority)
	{
	    priority = newPriority;
	    if(ownerList != null)
		{
		    ownerList.sort();
		}
	}

    public int getPriority()
	{
	    return priority;
	}


    void setOwnerList(SortableList newOwnerList)
	{
	    ownerList = newOwnerList;
	}
    
    SortableList getOwnerList()
	{
	    return ownerList;
	}
    
    Object getType()
	{
	    return type;
	}
    
    void setKind(int newKind)
	{
	    kind = newKind;
	}
    
    int getKind()
	{
	    return kind;
	}
    
    void setSubject(String newSubject)
	{
	    subject = newSubject;
	}
    
    String getSubject()
	{
	    return subject;
	}
    
    /**
     * A stored null type matches only a null typeObj, while a null typeObj matches any stored
     * type. The handler must be equal, and the argument must be equal or both null.
     */
    boolean match(Object cbObj, Object typeObj, Object argObj)
	{
	    Object cbType = getType();
	    
	    // test to see if a type match is wanted.
	    if(cbType == null)
		{
		    if(typeObj!=null)
			{
			    return false;
			}
		}
	    else if(typeObj!=null && !cbType.equals(typeObj) )
		{
		    return false;
		}
	    Object myCb = getCb();
	    if(myCb==null)
		{
		    Tut.warning("callback list is corrupt");
		    return false;
		}

	    if(myCb.equals(cbObj))
		{
		    Object myArg = getArgument();
		    if(myArg==null)
			{
			    if(argObj==null)
				{
				    return true;
				}
			}
		    else if(myArg.equals(argObj))
			{
			    return true;
			}
		}
	    return false;

	}
    
    private Object cb;
    private Object type;
    private Object arg;
    private int priority;
    private SortableList ownerList;
    private String subject;
    static final int DEFAULT = 0;
    static final int PROCESS = 1;
    static final int READ = 2;
    static final int WRITE = 3;
    static final int ERROR = 4;
    static final int CREATE = 5;
    static final int DESTROY = 6;
    private int kind;
    static final int DEFAULT_PRIORITY = 0;
}
