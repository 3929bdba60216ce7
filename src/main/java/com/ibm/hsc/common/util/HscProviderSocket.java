package com.ibm.hsc.common.util;

import java.io.IOException;
import java.net.Socket;

/**
 * A connection to the LCE. A command connection is bound to one CEC by
 * ProviderLceCommunication, which records the CEC name, and carries that CEC's lock:
 * obtainSocket hands the socket out locked to one thread at a time (the holder may take it again),
 * and releaseLock gives one hold back.
 */
public class HscProviderSocket extends Socket
{
	String _cecName = null;
	private Thread _holder = null;
	private int _holds = 0;

	public HscProviderSocket(String host, int port) throws IOException
	{
		super(host, port);
	}

	public String getCecName()
	{
		return _cecName;
	}

	/** Waits until no other thread holds the socket, then takes it. */
	synchronized void lock() throws InterruptedException
	{
		while (_holder != null && _holder != Thread.currentThread())
			wait();
		_holder = Thread.currentThread();
		_holds++;
	}

	/** Gives back one hold; a thread that holds nothing changes nothing. */
	public synchronized void releaseLock()
	{
		if (_holder == Thread.currentThread() && --_holds == 0)
		{
			_holder = null;
			notifyAll();
		}
	}

	/** Frees the lock whoever holds it, so that waiting threads go on (the socket was dropped). */
	synchronized void freeLock()
	{
		_holder = null;
		_holds = 0;
		notifyAll();
	}

	public String toString()
	{
		return "HscProviderSocket[" + _cecName + ", " + super.toString() + ", held by " + _holder + "]";
	}
}
