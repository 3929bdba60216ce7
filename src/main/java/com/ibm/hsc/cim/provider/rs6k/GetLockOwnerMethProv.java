/*
 * CIM method provider that reports which owner holds the lock on a managed system. invokeMethod
 * checks unlock permission, reads the target's Name property, opens a socket for that name, then
 * sends SET_LOCK_VALUE with value 1 and this console's id. If the command is accepted, a second
 * SET_LOCK_VALUE with value 2 follows at once. If it is refused with error type 0xff, the OWNER
 * entry of the reply is returned. initialize must run first, because it fills the static handles
 * that the other methods use.
 */
package com.ibm.hsc.cim.provider.rs6k;

import com.ibm.hsc.common.util.BuildCommandPacket;
import com.ibm.hsc.common.util.HSCLogUtils;
import com.ibm.hsc.common.util.HscProviderSocket;
import com.ibm.hsc.common.util.ParseResponse;
import com.ibm.hsc.common.util.ProviderLceCommunication;
import com.ibm.hsc.security.HscPermission;
import com.ibm.hwmca.common.Trace;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.Socket;
import java.util.Hashtable;
import java.util.Vector;

import org.snia.wbem.cim.CIMException;
import org.snia.wbem.cim.CIMObjectPath;
import org.snia.wbem.cim.CIMValue;
import org.snia.wbem.client.CIMOMHandle;
import org.snia.wbem.client.ProviderCIMOMHandle;
import org.snia.wbem.provider.CIMProvider;
import org.snia.wbem.provider.InstanceProvider;
import org.snia.wbem.provider.MethodProvider;
import org.snia.wbemcfg.GlobalConfig;

/* Main class of the  GetLockOwnerMethProv                        */

public class GetLockOwnerMethProv implements MethodProvider {

	/**
	 * These static handles are shared by every instance and are set only by initialize, so cleanup
	 * and invokeMethod depend on it having run.
	 */
	private static ProviderCIMOMHandle cimomhandle = null;
	private static InstanceProvider ip = null;
	private static CIMOMHandle cimHandle = null;


	public void initialize(CIMOMHandle cImom) throws CIMException {

		Trace.trace("apcshscT","-> GetLockOwnerMethProv-initialize");
		cimHandle = cImom;
		// The cast assumes the broker passes a ProviderCIMOMHandle; any other handle type ends in
		// a ClassCastException here.
		cimomhandle = (ProviderCIMOMHandle) cImom;
		/* get a handle to the internal provider interface */
		ip = cimomhandle.getInternalProvider();
		Trace.trace("apcshscT","<- GetLockOwnerMethProv-initialize");
	}

	/**
	 * Delegates cleanup to the internal provider fetched in initialize, so it needs ip to have
	 * been set.
	 */
	public void cleanup() throws CIMException {

		Trace.trace("apcshscT","-> GetLockOwnerMethProv-cleanup");
		((CIMProvider) ip).cleanup();
		Trace.trace("apcshscT","<- GetLockOwnerMethProv-cleanup");
	}

	/**
	 * Returns a CIMValue holding the owner name, or a null-valued one when the lock could be taken
	 * or when the refusal has an error type other than 0xff.
	 */
	public CIMValue invokeMethod( CIMObjectPath path ,String methodName,Vector inParms, Vector outParms) throws CIMException
	{

		HscProviderSocket lce_socket = null;
		DataOutputStream response=null;
		DataInputStream requestStream = null;
		String ownerName=null;

		// Index 0 holds the lock action as a hex string and index 1 holds the console id; both are
		// rewritten for the second command.
		String []paramValues = new String[2];

		byte[] message;

		CIMValue cv = null;

		int iErrorByte=0;
		byte[]      errorData= null;
		ParseResponse parse = null;

		if (GlobalConfig.debugLevel(1) > 0)
			System.out.println("GetLockOwnerMethProv -> invokemethod");
		Trace.trace("apcshscT","-> GetLockOwnerMethProv-invokemethod");

		if( !HscProviderUtils.checkPermission(new HscPermission("cec",HscPermission.HSC_ACTION_UNLOCK),null)) {
			throw new CIMException("1584");
		}


		// The rejection applies only when the class name matches case-insensitively; requests on
		// any other class go on whatever the method name is.
		if(path.getObjectName().equalsIgnoreCase("ibmhsc_computersystem") && methodName.equalsIgnoreCase("getlockowner") == false)
		{

			Trace.trace("apcshscT","<- GetLockOwnerMethProv-invokemethod");

			throw new CIMException("1583");
			//Method cannot be used on CEC
		}



		// The trimmed Name property is the key for choosing the socket, so stray whitespace in the
		// property does not change which system is reached.
		String cecName = ((String) ((CIMOMHandle)cimomhandle).getProperty(path,"Name").getValue()).trim();
		Trace.trace("apcshscT","Cec Name is ....",cecName);
		try {

			// Once this succeeds, every exit must call releaseLock, which is why each catch below
			// releases it before throwing.
			lce_socket =  ProviderLceCommunication.obtainSocket(cecName);
			Trace.trace("apcshscT","The Obtained Socket is ....",lce_socket.toString());
		} catch (Exception ex) {
			Trace.trace("apcshscT","Exception obtaining socket");

			Trace.trace("apcshscT","<- GetLockOwnerMethProv-invokeMethod");
			HSCLogUtils.serverLog(ex, HSCLogUtils._CECClassLogInfo);
			throw new CIMException("138A");
		}



		try {

			response=
			new DataOutputStream(((Socket)lce_socket).getOutputStream());
		} catch (IOException e) {

			Trace.trace("apcshscT","Exception obtaining socket DataOutputStream");
			lce_socket.releaseLock();

			Trace.trace("apcshscT","<- GetLockOwnerMethProv-invokeMethod");
			HSCLogUtils.serverLog(e, HSCLogUtils._CECClassLogInfo);
			throw new CIMException(e.getMessage());
		}

		try {
			requestStream =
			new
			DataInputStream(((Socket )lce_socket).getInputStream());
		} catch (IOException e) {

			Trace.trace("apcshscT","Exception obtaining socket DatInputStream");
			lce_socket.releaseLock();

			Trace.trace("apcshscT","<- GetLockOwnerMethProv-invokeMethod");
			HSCLogUtils.serverLog(e, HSCLogUtils._CECClassLogInfo);
			throw new CIMException(e.getMessage());
		}
		//Now check if CSP is locked.That is send a SETLOCK-RESERVE command.
		paramValues[0] = Integer.toHexString(1);
		// Integer.toHexString(1) gives "1" here; the release step below uses 2, which gives "2".
		paramValues[1] = HscProviderUtils.getHscID();


		//Set the buffer and send the SETLOCK COMMAND .

		try
		{
			message =
			BuildCommandPacket.buildCommand("SET_LOCK_VALUE",paramValues);
		} catch (Exception ex) {
			Trace.trace("apcshscT","Exception Building the SET LOCK command");
			lce_socket.releaseLock();

			Trace.trace("apcshscT","<-GetLockOwnerMethProv-invokeMethod");
			HSCLogUtils.serverLog(ex, HSCLogUtils._CECClassLogInfo);
			throw new CIMException(ex.getMessage());
		}

		try {
			/* writing the command to the  socket */
			response.write(message, 0, message.length);

			response.flush();

			// Each reply is framed as a two-byte unsigned length followed by that many bytes;
			// readFully blocks until all arrive or throws EOFException, which the IOException
			// catch handles.
			int packet0_length = requestStream.readUnsignedShort();
			byte [] packet0 = new byte [packet0_length];
			requestStream.readFully(packet0);

			parse = new ParseResponse(packet0);

			if(parse.isNoErrorStatusResponse())
			{
				// A reply with no error that is not a valid SET_LOCK_VALUE response sends nothing
				// further and leaves ownerName null.
				if(parse.isValidResponse("SET_LOCK_VALUE"))
				{
					//SETLOCK was successful now immediately release the lock

					Trace.trace("apcshscT","Lock set successfully");

					paramValues[0] = Integer.toHexString(2);
					paramValues[1] = HscProviderUtils.getHscID();
					message = BuildCommandPacket.buildCommand("SET_LOCK_VALUE",paramValues);
					response.write(message, 0, message.length);

					response.flush();

					int packet1_length = requestStream.readUnsignedShort();
					byte [] packet1 = new byte [packet1_length];
					requestStream.readFully(packet1);
					parse = new ParseResponse(packet1);
					if(!parse.isNoErrorStatusResponse())
					{

						Trace.trace("apcshscT","The Error Type is ...",(((Integer)parse.getAckData().get("ERROR_TYPE")).toString()));
						// This exception is caught by the CIMException handler below and rethrown
						// with the same message after logging.
						throw new CIMException("01F6");
					}
				}

			} else {
				//check if it's a Command busy message.If so get and return the error as such.
				Trace.trace("apcshscT","Error setting lock---check if Command Busy");
				Hashtable ackData = parse.getAckData();
				// ERROR_TYPE is assumed to be an Integer; if it is missing, the resulting
				// NullPointerException reaches the generic Exception handler.
				int errorType = ((Integer)ackData.get("ERROR_TYPE")).intValue();


				//0xff -- If command is busy due to MCSL or LCSL lock being ON.
				if(errorType == 0xff)
				{ //It may be busy due to lock being ON.
					// Only the 0xff case yields an owner; any other error type returns null.
					ownerName = (String)ackData.get("OWNER");
					if (GlobalConfig.debugLevel(1) > 0)
						System.out.println("Owner Name:"+ownerName);

					Trace.trace("apcshscT","The CSP Lock owner is ...",ownerName);
				}

			}

		} catch ( InterruptedIOException ie) {
			//timeout
			Trace.trace("apcshscT","Time out Exception");

			Trace.trace("apcshscT","<- GetLockOwnerMethProv-invokeMethod");
			HSCLogUtils.serverLog(ie, HSCLogUtils._CECClassLogInfo);
			// This handler must stay ahead of the IOException one, because InterruptedIOException
			// is a subclass and would otherwise be unreachable.
			throw new CIMException(ie.getMessage());
		} catch ( IOException io) {
			Trace.trace("apcshscT","IOException");

			Trace.trace("apcshscT","<- GetLockOwnerMethProv-invokeMethod");
			HSCLogUtils.serverLog(io, HSCLogUtils._CECClassLogInfo);
			throw new CIMException(io.getMessage());
		} catch ( CIMException cimEx) {
			Trace.trace("apcshscT","Exception obtaining CSP lock");

			Trace.trace("apcshscT","<- GetLockOwnerMethProv-invokeMethod");
			HSCLogUtils.serverLog(cimEx, HSCLogUtils._CECClassLogInfo);
			throw new CIMException(cimEx.getMessage());
		}catch ( Exception ex) {
			Trace.trace("apcshscT","Exception obtaining CSP lock");

			Trace.trace("apcshscT","<- GetLockOwnerMethProv-invokeMethod");
			HSCLogUtils.serverLog(ex, HSCLogUtils._CECClassLogInfo);
			throw new CIMException(ex.getMessage());
		}finally{lce_socket.releaseLock();}



		// new CIMValue(null) is what the caller receives when no owner was found.
		return new CIMValue(ownerName);

	}

}
