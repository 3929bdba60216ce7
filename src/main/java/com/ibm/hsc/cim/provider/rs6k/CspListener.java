package com.ibm.hsc.cim.provider.rs6k;

import com.ibm.hsc.common.util.HSCLogUtils;
import com.ibm.hsc.common.util.HscProviderSocket;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.InetAddress;
import java.net.Socket;
import java.util.Vector;

import org.snia.wbem.cim.CIMException;
import org.snia.wbem.cim.CIMObjectPath;
import org.snia.wbem.cim.CIMProperty;
import org.snia.wbem.cim.CIMValue;
import org.snia.wbem.client.CIMOMHandle;
import org.snia.wbemcfg.GlobalConfig;

/**
 * One thread per CEC: it keeps a connection to the LCE on the local host and passes each async
 * event packet to the CEC instance's HandleEvent method.
 */
public class CspListener extends Thread {

	/**
	 * Constructs the CspListener instance.  Attempts
	 * to open up a "connection" to the CSP for the
	 * specified CEC so that async events can be
	 * listened for.
	 *
	 * @param	cimomHdl	the CIMOMHandle via which we talk CIM
	 * @param	cecCop		the CIMObjectPath pointing to the CEC instance
	 * @param	cecName	the name of the CEC
	 */
	public CspListener(CIMOMHandle cimomHdl,CIMObjectPath cecCop,String cecName) throws CIMException {

		if(GlobalConfig.debugLevel(6) > 0) System.out.println("In Constructor of CspListener for "+cecName);
		
		boolean createFailed = false;
		
		_cimHandle = cimomHdl;
		_cecCop = cecCop;
		_cecName = cecName;
		
		try {
			/*Open connection to LCE to register for async CSP events*/
    		InetAddress localHost = InetAddress.getLocalHost();
		
			/************************************************
			 * instantiate the socket
			 ************************************************/
			 String localHostName = localHost.getHostName();
			 // The LCE is reached on the local host at _port.
			 _asynchSock = new HscProviderSocket(localHostName,_port);

			if(GlobalConfig.debugLevel(6) > 0) System.out.println("     _asynchSock is "+_asynchSock);
			if(GlobalConfig.debugLevel(6) > 0) System.out.println("     current thread is "+Thread.currentThread());
			
			((Socket)_asynchSock).setSoTimeout(2000);
		
			// The 2 s read timeout set above also bounds the registration reply wait below; a
			// timeout there counts as a failed create.
			_asynchInStream = new DataInputStream(((Socket)_asynchSock).getInputStream());
		
			/*Send command to LCE to register for specified CEC*/
			int nameLen = _cecName.length();
			// Layout is 0xff, 3, name length plus one, the name bytes, then a 0 terminator. For
			// "ABC" that is ff 03 04 41 42 43 00, seven bytes. The length byte keeps only the low
			// 8 bits.
			byte[] commBuff = new byte[nameLen + 4];
			byte[] nameStringBytes = _cecName.getBytes();
		
			/*Build command manually*/
			commBuff[0] = (byte)0xff;
			commBuff[1] = 3;
			commBuff[2] = (byte)((nameLen+1) & 0xff);//+1 for null terminator
			for (int i=0; i<nameLen; i++)
				commBuff[i+3] = nameStringBytes[i];
			commBuff[nameLen+3] = 0;
		
		
			/*Send command*/
			DataOutputStream outStream = new DataOutputStream(((Socket)_asynchSock).getOutputStream());
			outStream.write(commBuff,0,commBuff.length);
			outStream.flush();
			
			/*Read response and check if CEC valid*/
			byte[] lenBuff = new byte[2];
			_asynchInStream.readFully(lenBuff);
			// The reply length arrives as a negative 16-bit value and is negated. For bytes ff f9,
			// -256 | 0xf9 gives -7, which becomes 7. A positive value becomes negative and is
			// treated as CEC not found.
			int responseLen = (lenBuff[0]<<8) | (lenBuff[1] & 0xff);
			responseLen = (~responseLen) + 1;
			if (responseLen > 1)
			{
				byte[] dataRead = new byte[responseLen];
				_asynchInStream.readFully(dataRead);
				// The last byte is the terminator and is left out of the comparison.
				String recvCec = new String(dataRead,0,responseLen - 1);
				if(!recvCec.equals(_cecName)) {
					if(GlobalConfig.debugLevel(6) > 0) System.out.println(recvCec+" != "+_cecName);
					createFailed = true;
				}
			} 
			else
			{
				if(GlobalConfig.debugLevel(6) > 0) System.out.println("CEC not found, in LCE len =< 1");
				createFailed = true;
			}
			
		} catch(Throwable thr) {
			HSCLogUtils.serverLog(thr, HSCLogUtils._AsyncEventClassLogInfo);
			createFailed = true;
			if(GlobalConfig.debugLevel(6) > 0) thr.printStackTrace();
			
		}
		
		// On failure, resources are closed and no listener is returned, so the thread is never
		// started.
		if(createFailed == true) 
		{
			if(GlobalConfig.debugLevel(6) > 0) System.out.println("     Create CspListener failed.");
			_cleanUp();
			throw new CIMException("138B");
		}
		
	}
	
 
	/**
	 * Listens for async events form the LCE side.
	 */
	public void run()
	{
		int bytesToRead = 0;
		byte[] dataRead = null;
 
		//Power stuff
		byte[] onState	= {0x01,0x01,0x02,0x03,0x08,0x05,0x00,0x00,0x00,0x0f,0x01,0x01,0x01};
		byte[] onSys	= {0x01,0x01,0x02,0x03,0x08,0x05,0x00,0x00,0x00,0x0f,0x01,0x01,0x08};
		byte[] offState	= {0x01,0x01,0x02,0x03,0x08,0x05,0x00,0x00,0x00,0x0f,0x02,0x01};
		byte[] offSys	= {0x01,0x01,0x02,0x03,0x08,0x05,0x00,0x00,0x00,0x0f,0x02,0x01,0x03};
		
		if(GlobalConfig.debugLevel(6) > 0) System.out.println("Starting CspListener for "+_cecName);
		
		// The loop ends when _shouldExit is set or the connection fails with an I/O error.
		while(_shouldExit == false) {
			
			try {
				
				/*Read length*/
				bytesToRead = _asynchInStream.readUnsignedShort();

				// Check if we have been told to exit.  If so, we
				// must do so immediately *without* reading anything
				// from the stream.
				if (_shouldExit)
					break;

				// Event lengths here are unsigned big-endian shorts, unlike the negated length in
				// the registration reply.
				dataRead = new byte[bytesToRead];
				_asynchInStream.readFully(dataRead);
				if(GlobalConfig.debugLevel(6) > 0)
				{
					System.out.print("     received packet:[");
					for(int i = 0; i < bytesToRead; i++)
						System.out.print(""+dataRead[i]+",");
					System.out.println("] total bytes: "+bytesToRead);
				}
				
				/*Let's handle event*/
				/*Invoke a method in the CEC provider. Args are length and bytes of event.*/
				
				CIMProperty myCimProp = new CIMProperty("EventMessage", new CIMValue(dataRead));
				
				Vector args = new Vector(0);
				args.add(myCimProp);
				
				// A failing handler is only logged, so one bad event does not stop the listener.
				try {
					if(GlobalConfig.debugLevel(6) > 0)
						System.out.println("     invoking method");
					/*Make method call*/

					_cimHandle.invokeMethod(_cecCop,"HandleEvent",args,new Vector(0));
					
					if(GlobalConfig.debugLevel(6) > 0)
						System.out.println("     invoked method");
								
				} catch(Throwable thr) {
					HSCLogUtils.serverLog(thr, HSCLogUtils._AsyncEventClassLogInfo);
					if(GlobalConfig.debugLevel(6) > 0) thr.printStackTrace();
				}
			
			}catch (InterruptedIOException irioe)
			{
				// Read timeouts come from the 2 s socket timeout and bring the loop back to check
				// _shouldExit.
				continue;
			}catch(Throwable thr) {
				HSCLogUtils.serverLog(thr, HSCLogUtils._AsyncEventClassLogInfo);
				// A closed or failed connection does not recover, so the listener stops.
				if (thr instanceof IOException)
					break;

				if(GlobalConfig.debugLevel(6) > 0) thr.printStackTrace();

				if (_shouldExit == false)
				{
					try {
						// A one-second pause keeps a dead connection from spinning the loop.
						Thread.sleep(1000);
					} catch(InterruptedException ie) {
						//
						// This is perfectly normal, and will happen if
						// we are interrupted *while* sleeping.
					} catch(Throwable thr2) {
						// Ignore everything else.
					}
				}
				continue;
			}
		}
		
		_cleanUp();
		
		if(GlobalConfig.debugLevel(6) > 0) System.out.println("     the CspListener for "+_cecName+" is exiting.");
		
	}
	
	
	/**
	 * Signals the CspListener object to terminate.
	 */
	public void stopCspListener()
	{
		if(GlobalConfig.debugLevel(6) > 0) System.out.println("In stopCspListener of "+_cecName);
		
		// A blocking socket read is not woken by interrupt, so the 2 s read timeout limits how
		// long the thread takes to see this flag.
		_shouldExit = true;
		
		try {
			// Interrupt myself, in case I'm sleeping or blocking
			//  on a read.
			interrupt();
		} catch(Throwable thr) {
			HSCLogUtils.serverLog(thr, HSCLogUtils._AsyncEventClassLogInfo);
			if(GlobalConfig.debugLevel(6) > 0) thr.printStackTrace();
		}
		
	}
	
	/**
	 * Performs cleanup by closing the stream and socket.
	 */
	private void _cleanUp() 
	{
		/* Close input stream */
		try 
		{
			if (_asynchInStream != null) 
			{
				_asynchInStream.close();//also closes the underlying stream.
				if(GlobalConfig.debugLevel(6) > 0) System.out.println("     Closing event InputStream for "+_cecName+". _asynchInStream:"+_asynchInStream);
			}
		} 
		catch (Throwable thr) 
		{
			HSCLogUtils.serverLog(thr, HSCLogUtils._AsyncEventClassLogInfo);
			if(GlobalConfig.debugLevel(6) > 0) thr.printStackTrace();
		}
		
		/* Next, close the socket */
		try 
		{
			if (_asynchSock != null) 
			{
				((Socket)_asynchSock).close();
				if(GlobalConfig.debugLevel(6) > 0) 
				{
					System.out.println("     Closing event socket for "+_cecName+". Socket:"+_asynchSock);
					System.out.println("     current Thread is "+Thread.currentThread());
				
				}
			}
		} 
		catch (Throwable thr) 
		{
			HSCLogUtils.serverLog(thr, HSCLogUtils._AsyncEventClassLogInfo);
			if(GlobalConfig.debugLevel(6) > 0) thr.printStackTrace();
		} 
		// Nulling both fields makes a second _cleanUp call do nothing.
		_asynchInStream = null;
		_asynchSock = null;
	}

	/**
	 * --------------------------------------------------
	 * Member Data Section.
	 * --------------------------------------------------
	 */
	
	private CIMObjectPath _cecCop = null; /* Points to a Cec Instance */
	private String _cecName = null; /*the CEC name*/
	
	private HscProviderSocket _asynchSock = null;
	private CIMOMHandle _cimHandle = null;
	private DataInputStream _asynchInStream = null;
	private volatile boolean _shouldExit = false;
	private final int _port = 9734;
	
}
