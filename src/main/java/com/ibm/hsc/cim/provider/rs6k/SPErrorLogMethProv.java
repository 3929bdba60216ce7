/*
 * Serves the single CIM method GetSPErrorLog on IBMHSC_ComputerSystem by reading one entry with
 * the GET_SP_LOG_ENTRY command over a socket to the CEC. initialize keeps the provider handle and
 * internal provider in instance fields, which invokeMethod and cleanup then use. invokeMethod
 * checks the method name, the class and the single UnsignedInt8 parameter, then fetches the CEC
 * instance to get its Name and obtains a socket. It then sets the lock value 1, sends
 * GET_SP_LOG_ENTRY with the entry number in hex, and writes the returned vector into outParams.
 * Last, it sets the lock value 2 and releases the socket lock. Failures are logged to the server
 * log and surface as HSCCIMException codes.
 */
package com.ibm.hsc.cim.provider.rs6k;

import com.ibm.hsc.cim.exceptions.HSCCIMException;
import com.ibm.hsc.common.util.HSCLogUtils;
import com.ibm.hsc.common.util.HscProviderSocket;
import com.ibm.hsc.common.util.ProviderLceCommunication;
import com.ibm.hwmca.common.Trace;

import java.util.Map;
import java.util.Vector;

import org.snia.wbem.cim.CIMClass;
import org.snia.wbem.cim.CIMDataType;
import org.snia.wbem.cim.CIMException;
import org.snia.wbem.cim.CIMInstance;
import org.snia.wbem.cim.CIMObjectPath;
import org.snia.wbem.cim.CIMValue;
import org.snia.wbem.cim.UnsignedInt8;
import org.snia.wbem.client.CIMOMHandle;
import org.snia.wbem.client.ProviderCIMOMHandle;
import org.snia.wbem.provider.CIMProvider;
import org.snia.wbem.provider.InstanceProvider;
import org.snia.wbem.provider.MethodProvider;
import org.snia.wbemcfg.GlobalConfig;

public class SPErrorLogMethProv
    implements MethodProvider
{

    public void initialize(CIMOMHandle ch)
        throws CIMException
    {
        
            // Any Throwable, including a ClassCastException from the handle cast, is logged and
            // rethrown wrapped in HSCCIMException, and the exit trace in finally runs on both
            // paths.
            try {
            if(GlobalConfig.debugLevel(1) > 0) {
                System.out.print("********************");
                System.out.println("********************");
                System.out.println("In initialize...");
            }
            Trace.trace("apsehscT", (new StringBuilder()).append("-> ").append("initialize").toString());
            Trace.trace("apsehscF", (new StringBuilder()).append("ch = ").append(ch).toString());
            // The internal provider is kept so that cleanup can pass the cleanup call on to it.
            _cimomHandle = (ProviderCIMOMHandle)ch;
            _internalProvider = _cimomHandle.getInternalProvider();
            Trace.trace("apsehscD", (new StringBuilder()).append("_interanlProvider = ").append(_internalProvider).toString());
            if(GlobalConfig.debugLevel(1) > 0) {
                System.out.println("End of initialize");
                System.out.print("********************");
                System.out.println("********************");
            }
            } catch (Throwable t) {
            	HSCLogUtils.serverLog
            	(t, HSCLogUtils._SPErrLogClassLogInfo);
            	throw new HSCCIMException(t);
            } finally {
            Trace.trace("apsehscT", (new StringBuilder()).append("<- ").append("initialize").toString());
            }
        
    }

    public void cleanup()
        throws CIMException
    {
    	
            try {
            if(GlobalConfig.debugLevel(1) > 0) {
                System.out.print("********************");
                System.out.println("********************");
                System.out.println("In cleanup ... ");
            }
            Trace.trace("apsehscT", (new StringBuilder()).append("-> ").append("cleanup").toString());
            ((CIMProvider)_internalProvider).cleanup();
            if(GlobalConfig.debugLevel(1) > 0) {
                System.out.println("End of cleanup");
                System.out.print("********************");
                System.out.println("********************");
            }
            } catch (Throwable t) {
            		HSCLogUtils.serverLog
            		(t,HSCLogUtils._SPErrLogClassLogInfo);
                	 throw new HSCCIMException(t);
                   } finally {
            Trace.trace("apsehscT", (new StringBuilder()).append("<- ").append("cleanup").toString());
               }
        
    }

    public CIMValue invokeMethod(CIMObjectPath op, String methodName, Vector inParams, Vector outParams) throws CIMException {
    	
            // logEntry stays 0 until the parameter is read, and returnVal stays null unless the
            // log read succeeds.
            short logEntry = 0;
            CIMValue returnVal = null;
            try{
            if(GlobalConfig.debugLevel(1) > 0) {
                System.out.print("********************");
                System.out.println("********************");
                System.out.println("In invokeMethod ... ");
            }
            Trace.trace("apsehscT", (new StringBuilder()).append("-> ").append("invokeMethod").toString());
            Trace.trace("apsehscF", (new StringBuilder()).append("op = ").append(op).toString());
            Trace.trace("apsehscF", (new StringBuilder()).append("methodName = ").append(methodName).toString());
            Trace.trace("apsehscF", (new StringBuilder()).append("inParams = ").append(inParams).toString());
            Trace.trace("apsehscF", (new StringBuilder()).append("outParams = ").append(outParams).toString());
            // The name must match exactly, case included; any other name raises 1581 with that
            // name as its argument.
            if(!methodName.equals("GetSPErrorLog")) {
            	throw new HSCCIMException("1581",new String[]{methodName});
            	
            }
            if(GlobalConfig.debugLevel(1) > 0) {
                System.out.println((new StringBuilder()).append("op.getObjectName() = ").append(op.getObjectName()).toString());
                System.out.println((new StringBuilder()).append("CEC_CIM_CLASS = ").append("IBMHSC_ComputerSystem").toString());
            }
            if(!op.getObjectName().equals("IBMHSC_ComputerSystem")) {
                throw new HSCCIMException("1582",new String[]{op.toString()});
                
            }
            int inNum = 0;
            if(inParams != null) {
                inNum = inParams.size();
            }
            // Exactly one input parameter is accepted; for a null vector inNum stays 0, so the
            // error reports 0 against the expected 1.
            if(inParams == null || inParams.isEmpty() || inNum != 1) {
                throw new HSCCIMException("1580",new String[]{String.valueOf(inNum),"1"});
                
            }
            CIMValue entryVal = (CIMValue)inParams.firstElement();
            if(entryVal == null) {
                throw new HSCCIMException("01FC");
                
            }
            // The parameter must hold an UnsignedInt8; any other type throws ClassCastException,
            // which the outer catch turns into 05EE.
            UnsignedInt8 entry = (UnsignedInt8)entryVal.getValue();
            logEntry = entry.shortValue();
            // The CEC instance is fetched to read its Name property, which identifies the socket;
            // a null instance raises 1586.
            CIMInstance cecInst = CimomWrapper.getInstance(_cimomHandle, op, new CIMClass("IBMHSC_ComputerSystem"), false);
            Trace.trace("apsehscF", (new StringBuilder()).append("cecInst = ").append(cecInst).toString());
            if(cecInst == null) {
            	throw new HSCCIMException("1586",new String[]{op.toString()});
                
            }
            String _cecNameStr = (String)cecInst.getProperty("Name").getValue().getValue();
            HscProviderSocket _socket = null;
            
            try {
            	// The socket is kept in a local variable of this call so the finally block below
            	// can unlock it.
            	_socket = ProviderLceCommunication.obtainSocket(_cecNameStr);
            } catch(Throwable th) {
            	
            	 // A failure in obtainSocket and a null socket both map to 138A, and no lock value
            	 // has been set yet, so nothing is undone here.
            	 HSCLogUtils.serverLog (th,HSCLogUtils._SPErrLogClassLogInfo);
            	 if(GlobalConfig.debugLevel(1) > 0) {
                     System.out.println("End of invokeMethod");
                     System.out.print("********************");
                     System.out.println("********************");
                 }
                throw new HSCCIMException("138A");
            }
            if( _socket == null ) {
                throw new HSCCIMException("138A");
            }
            
            Trace.trace("apsehscD", (new StringBuilder()).append("_socket = ").append(_socket).toString());
            Map logMap = (Map)null;
            try {
            String val[] = { 
            Integer.toString(1), HscProviderUtils.getHscID()
                     };
            // Lock value 1 is set before the log read. A null reply or any throwable goes to the
            // catch, which releases the socket lock without sending value 2 and raises 01F5.
            Map outMap = HscProviderUtils.doCSPCommand("SET_LOCK_VALUE", val, _socket);
            if(outMap == null) {
                throw new HSCCIMException("01F5");
                
            }
            }
            catch(Throwable t) {
            	 HSCLogUtils.serverLog (t,HSCLogUtils._SPErrLogClassLogInfo);
            try {
            _socket.releaseLock();
            }
            catch(Throwable thr) {
            	 HSCLogUtils.serverLog(thr,HSCLogUtils._SPErrLogClassLogInfo);
            }
            if(GlobalConfig.debugLevel(1) > 0) {
                System.out.println("End of invokeMethod");
                System.out.print("********************");
                System.out.println("********************");
            }
             throw new HSCCIMException("01F5");
               
                }
            try {
            // The entry number is sent in hex: for example entry 10 goes as "a" and entry 255 as
            // "ff", so an UnsignedInt8 needs at most two digits.
            logMap = HscProviderUtils.doCSPCommand("GET_SP_LOG_ENTRY", new String[] { 
            Integer.toHexString(logEntry)
                   }, _socket);
            // The reply's SP_LOG_ENTRY value must be a Vector. It is returned in the first slot of
            // outParams, so the caller must pass an outParams with at least one element or
            // setElementAt throws.
            Vector rVector = (Vector)logMap.get("SP_LOG_ENTRY");
            Trace.trace("apsehscF", (new StringBuilder()).append("log = ").append(rVector).toString());
            outParams.setElementAt(new CIMValue(rVector, new CIMDataType(23)), 0);
            returnVal = new CIMValue(new UnsignedInt8((short)0));
            } catch(Throwable t) {
            	 HSCLogUtils.serverLog
            	 (t,HSCLogUtils._SPErrLogClassLogInfo);
            	 if(!(t instanceof HSCCIMException ))
            	 {
            		// Errors other than HSCCIMException become 05EE, and an HSCCIMException is
            		// wrapped in a new one.
            		throw new HSCCIMException("05EE"); 
            	 }
            	 else
            throw new HSCCIMException(t);
            }
            finally {
            // Runs whether or not the read succeeded: it sets lock value 2 and then releases the
            // socket lock. Each step has its own try, so a failure in the first does not skip the
            // second, and neither replaces an exception already being thrown.
            try {
            HscProviderUtils.doCSPCommand("SET_LOCK_VALUE", new String[] { 
            Integer.toString(2), HscProviderUtils.getHscID()
           }, _socket);
            }
            catch(Throwable t) {
            	 HSCLogUtils.serverLog(t,HSCLogUtils._SPErrLogClassLogInfo);
            }
            try {
            _socket.releaseLock();
            }
            catch(Throwable t) {
            	 HSCLogUtils.serverLog(t,HSCLogUtils._SPErrLogClassLogInfo);
            }
            if(GlobalConfig.debugLevel(1) > 0) {
                System.out.println("End of invokeMethod");
                System.out.print("********************");
                System.out.println("********************");
            }
            }
            } catch (Throwable t) {
        	 
        	 // Exceptions from everywhere above, including the HSCCIMExceptions raised by the
        	 // inner handlers, arrive here, are logged again and rethrown. An HSCCIMException is
        	 // wrapped in a new one and anything else becomes 05EE.
        	 HSCLogUtils.serverLog (t,HSCLogUtils._SPErrLogClassLogInfo);
        	 if(!(t instanceof HSCCIMException ))
        	 {
        		throw new HSCCIMException("05EE"); 
        	 }
        	 else
             throw new HSCCIMException(t);
                } finally {
            Trace.trace("apsehscT", (new StringBuilder()).append("<- ").append("invokeMethod").toString());
                }
            return returnVal;
    }

    public static final int SUCCESSFUL = 0;
    public static final int FAIL = -1;
    /**
     * These are instance fields, so each provider object needs its own initialize call before
     * invokeMethod or cleanup.
     */
    private ProviderCIMOMHandle _cimomHandle;
    private InstanceProvider _internalProvider;

	 public SPErrorLogMethProv() {
        _cimomHandle = null;
        _internalProvider = null;
    }
}
