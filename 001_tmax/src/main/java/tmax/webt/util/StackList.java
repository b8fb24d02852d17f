/*
 * An ArrayList used as a last-in first-out stack. push, pop and empty each acquire entryLock
 * before touching the list and release it in finally; inherited list methods bypass the lock.
 */
package tmax.webt.util;

import java.util.ArrayList;
import java.util.EmptyStackException;

import tmax.webt.util.concurrent.FIFOSemaphore;

public class StackList extends ArrayList
{
    private FIFOSemaphore entryLock = new FIFOSemaphore(1L);

    public StackList()
    {
        super();
    }

    public Object pop() throws InterruptedException
    {
	entryLock.acquire();
	try
	{
	    int len = size();

	    try
	    {
		// An empty stack reaches callers as an InterruptedException carrying the
		// EmptyStackException's message.
		if (len == 0)
		{
		    throw new EmptyStackException();
		}
		Object obj = get(len-1);
		remove(len-1);

                return obj;
	    }
	    catch (EmptyStackException e)
	    {
		throw new InterruptedException(e.getMessage());
	    }
	}
	finally
	{
	    entryLock.release();
	}
    }

    public Object push(Object obj) throws InterruptedException
    {
	entryLock.acquire();
	try
	{
	    if (!add(obj))
	    {
		throw new InterruptedException();
	    }

	    return obj;
	}
	finally
	{
	    entryLock.release();
	}
    }

    public boolean empty() throws InterruptedException
    {
	entryLock.acquire();
	try
	{
	    return isEmpty();
	}
	finally
	{
	    entryLock.release();
	}
    }
}
