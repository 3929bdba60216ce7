/*
 * A CIM instance provider that keeps IBMHSC_HscInfo instances through CimomWrapper and mirrors HSC
 * information into the current HSC slot of the matching computer system. Each instance method that
 * touches the slot first reads ComputerSystemName and gets an HscProviderSocket from
 * ProviderLceCommunication for that system. It then works through the socket, either itself or
 * through the static createHscInfo and deleteHscInfo helpers, and releases the socket in a finally
 * block. Each slot write sits between SET_LOCK_VALUE calls with 1 and then 2. initialize must run
 * before any other method, because each of them uses the handle fields it sets. Failures are
 * logged and rethrown as HSCCIMException, and each operation has its own fixed code.
 */
package com.ibm.hsc.cim.provider.rs6k;

import com.ibm.hsc.cim.exceptions.HSCCIMException;
import com.ibm.hsc.common.util.HSCLogUtils;
import com.ibm.hsc.common.util.HscProviderSocket;
import com.ibm.hsc.common.util.ProviderLceCommunication;
import com.ibm.hwmca.common.Trace;

import java.util.Hashtable;
import java.util.Vector;

import org.snia.wbem.cim.CIMClass;
import org.snia.wbem.cim.CIMException;
import org.snia.wbem.cim.CIMInstance;
import org.snia.wbem.cim.CIMObjectPath;
import org.snia.wbem.cim.CIMProperty;
import org.snia.wbem.cim.CIMValue;
import org.snia.wbem.cim.UnsignedInt16;
import org.snia.wbem.cim.UnsignedInt8;
import org.snia.wbem.client.CIMOMHandle;
import org.snia.wbem.client.ProviderCIMOMHandle;
import org.snia.wbem.provider.CIMProvider;
import org.snia.wbem.provider.InstanceProvider;
import org.snia.wbemcfg.GlobalConfig;

/**
 * Instance provider for IBMHSC_HscInfo.  Besides keeping the CIM instances, it writes the
 * HSC information into the current HSC slot of the managed system when an instance is
 * created, changed or deleted.
 */
public class HscInfoInstProv
    implements InstanceProvider {
    /**
     * Set only by initialize. Every other method reads it, so a call made before initialize fails
     * with a NullPointerException, which the method's catch block turns into an HSCCIMException.
     */
    private ProviderCIMOMHandle _provCimomHandle = null;
    /**
     * The internal provider taken from the handle. In this class only cleanup and execQuery use
     * it; the other operations go through CimomWrapper instead.
     */
    private InstanceProvider _internalProv = null;
    private static HscProviderSocket _SOCKET = null;

    /**
     * Initialize this provider.
     * @param ch CIMOM handle to use when we need to call back into CIMOM
     */
    public void initialize(CIMOMHandle ch)
        throws CIMException
    {
        // Any Throwable is logged and rethrown as HSCCIMException. This includes a
        // ClassCastException when ch is not a ProviderCIMOMHandle, so initialize never ends with
        // an unchecked exception.
        try {
            if (GlobalConfig.debugLevel(12) > 0) {
                System.out.println("##################################");
                System.out.println("In HscInfoInstProv initialized");
            }
            Trace.trace ("aphihscT", "-> initialize");
            Trace.trace ("aphihscF", "ch = " + ch);

            // The cast sets a precondition: the CIMOM must pass a ProviderCIMOMHandle, because
            // getInternalProvider exists only on that type.
            _provCimomHandle = (ProviderCIMOMHandle)ch;
            _internalProv = _provCimomHandle.getInternalProvider();
            
            Trace.trace ("aphihscD", "_internalProv = " + _internalProv);
                    
        } catch (Throwable _t) {
            HSCLogUtils.serverLog(_t, HSCLogUtils._HSCInfoClassLogInfo);
            throw new HSCCIMException(_t);
        } finally {
            Trace.trace ("aphihscT", "<- initialize");
        }
    }

    /**
     * Passes cleanup on to the internal provider, cast to CIMProvider. If initialize never ran,
     * _internalProv is null and the call ends in an HSCCIMException.
     */
    public void cleanup()
        throws CIMException
    {
        try {
            Trace.trace ("aphihscT", "-> cleanup");
            ((CIMProvider)_internalProv).cleanup();
        } catch (Throwable _t) {
            HSCLogUtils.serverLog (_t, HSCLogUtils._HSCInfoClassLogInfo);
            throw new HSCCIMException(_t);
        } finally {    
            Trace.trace ("aphihscT", "<- cleanup");
        }
    }
    
    /**
     * Gets the socket for the instance's computer system and hands the whole job to createHscInfo,
     * which stores the instance, adds its association and writes the slot. This method owns the
     * socket and always releases it.
     */
    public CIMObjectPath createInstance(CIMObjectPath op, CIMInstance ci)
            throws CIMException
        {
            try{

                Trace.trace ("aphihscT", "-> createInstance");

                    Trace.trace ("aphihscF", "op = " + op);
                    Trace.trace ("aphihscF", "ci = " + ci);

                    CIMObjectPath retPath = null;

                    // ComputerSystemName must be present and hold a String. If it is missing, the
                    // NullPointerException reaches the outer catch and becomes code "1771". A
                    // non-String value fails the same way with a ClassCastException.
                    String cecNameStr = 
                        (String)ci.getProperty("ComputerSystemName").
                        getValue().getValue();

                    if (GlobalConfig.debugLevel(12) > 0) System.out.println("cecNameStr = " + cecNameStr);
                    HscProviderSocket socket = null;
                    try {
                        // A thrown failure and a null socket both end in the same code "138A", so
                        // a caller cannot tell the two cases apart.
                        socket = ProviderLceCommunication.obtainSocket(cecNameStr);
                    } catch (Throwable t) {
                        HSCLogUtils.serverLog(t, HSCLogUtils._HSCInfoClassLogInfo);
                        if (GlobalConfig.debugLevel(12) > 0) {
                            System.out.println("End of createInstance");
                            System.out.print("********************");
                            System.out.println("********************");
                        }
                        throw new HSCCIMException ("138A");
                    }
                    Trace.trace ("aphihscD", "socket = " + socket);
                    if (socket == null) {
                        throw new HSCCIMException ("138A");
                    }
                    try {
                        // The socket is passed in but not released by createHscInfo; releasing it
                        // stays the job of the finally block below.
                        retPath = createHscInfo (op, ci, socket, _provCimomHandle);
                    } catch (Throwable t) {
                        HSCLogUtils.serverLog(t, HSCLogUtils._HSCInfoClassLogInfo);
                        // An existing HSCCIMException is wrapped, so its code reaches the caller.
                        // Any other Throwable is replaced by code "1771".
                        if (t instanceof HSCCIMException) {
                            throw new HSCCIMException (t);
                        } else {
                            throw new HSCCIMException ("1771");
                        }
                    } finally {
                        // This runs on success and on failure. A failed releaseLock is only
                        // logged, so it cannot hide the exception from createHscInfo or stop the
                        // path from being returned.
                        try {
                            socket.releaseLock();
                        } catch (Throwable t) {
                            HSCLogUtils.serverLog(t, HSCLogUtils._HSCInfoClassLogInfo);
                        }
                        if (GlobalConfig.debugLevel(12) > 0) {
                            System.out.println("End of createInstance");
                            System.out.print("********************");
                            System.out.println("********************");
                        }
                    }
                return retPath;
            } catch (Throwable _t) {
                // The inner handlers have already turned most failures into HSCCIMException, so
                // this catch mostly wraps them again. Only failures before the socket step, such
                // as a missing property, get code "1771" here.
                HSCLogUtils.serverLog(_t, HSCLogUtils._HSCInfoClassLogInfo);
                if (_t instanceof HSCCIMException) {
                    throw new HSCCIMException (_t);
                } else {
                    if (GlobalConfig.debugLevel(12) > 0) System.out.println ("t = " + _t);
                    throw new HSCCIMException ("1771");
                }
            } finally {
                Trace.trace ("aphihscT", "<- createInstance");
            }
        }
        
        /**
         * The stored instance is read first because the delete request carries only a path, and
         * the computer system name must come from the stored properties. If no instance is found,
         * the method returns without any error and without touching a socket.
         */
        public void deleteInstance(CIMObjectPath op)
                throws CIMException
        {
            try {
                Trace.trace ("aphihscT", "-> deleteInstance");

                    Trace.trace ("aphihscF", "op = " + op);
                    // look up the IBMHSC_HscInfo class definition
                    CIMClass cc = ((CIMOMHandle)_provCimomHandle).getClass(
                            new CIMObjectPath("IBMHSC_HscInfo", "root/ibmhscV1_0"), 
                            false);
                    // The class is fetched only so that CimomWrapper.getInstance can read the full
                    // stored instance; the false flag is passed straight to getClass.
                    Trace.trace ("aphihscD", "cc = " + cc);

                    CIMInstance hscInfoInst = CimomWrapper.getInstance(_provCimomHandle, 
                            op, cc, false);
                    Trace.trace ("aphihscF", "hscInfoInst = " + hscInfoInst);
                    // The empty branch makes deleting a missing instance a silent no-op.
                    if (hscInfoInst == null) {
                    } else {
                        String cecNameStr = 
                            (String)hscInfoInst.getProperty("ComputerSystemName").
                            getValue().getValue();

                        HscProviderSocket socket = null;
                        try {
                            socket = ProviderLceCommunication.obtainSocket(cecNameStr);
                        } catch (Throwable t) {
                            HSCLogUtils.serverLog(t, HSCLogUtils._HSCInfoClassLogInfo);
                            if (GlobalConfig.debugLevel(12) > 0) {
                                System.out.println("End of deleteInstance");
                                System.out.print("********************");
                                System.out.println("********************");
                            }
                            throw new HSCCIMException ("138A");
                        }
                        Trace.trace ("aphihscD", "socket = " + socket);
                        if (socket == null) {
                            throw new HSCCIMException ("138A");
                        }
                        try {
                            // deleteHscInfo reads the instance again by op on its own, so only the
                            // path and the socket are passed down.
                            deleteHscInfo(op, socket, _provCimomHandle);
                        } catch (Throwable t) {
                            HSCLogUtils.serverLog(t, HSCLogUtils._HSCInfoClassLogInfo);
                            if (t instanceof HSCCIMException) {
                                throw new HSCCIMException (t);
                            } else {
                                // Failures other than HSCCIMException get code "177F", the same
                                // code the outer catch uses for delete.
                                throw new HSCCIMException ("177F");
                            }
                        } finally {
                            try {
                                socket.releaseLock();
                            } catch (Throwable t) {
                                HSCLogUtils.serverLog(t, HSCLogUtils._HSCInfoClassLogInfo);
                            }
                        }
                    }
            } catch (Throwable _t) {
                HSCLogUtils.serverLog(_t, HSCLogUtils._HSCInfoClassLogInfo);
                if (_t instanceof HSCCIMException) {
                    throw new HSCCIMException (_t);
                } else {
                    throw new HSCCIMException ("177F");
                }
            } finally {
                Trace.trace ("aphihscT", "<- deleteInstance");
            }
        }

        /**
         * Enumeration never touches the managed system; it only passes the request to
         * CimomWrapper. The b1 flag is passed through as the deep flag, as its trace label shows.
         */
        public Vector enumInstances(CIMObjectPath op, boolean b1, CIMClass cc)
                throws CIMException
        {
            try {
                Trace.trace ("aphihscT", "-> enumInstances");

                    Trace.trace ("aphihscF", "op = " + op);
                    Trace.trace ("aphihscF", "deep = " + b1);
                    Trace.trace ("aphihscF", "cc = " + cc);

                    return CimomWrapper.enumInstances(_provCimomHandle, op, b1, cc);
            } catch (Throwable _t) {
                HSCLogUtils.serverLog(_t, HSCLogUtils._HSCInfoClassLogInfo);
                throw new HSCCIMException(_t);
            } finally {
                Trace.trace ("aphihscT", "<- enumInstances");
            }
        }

        /**
         * This is the same as the three-argument overload but also passes localOnly through to
         * CimomWrapper.
         */
        public Vector enumInstances(CIMObjectPath op, boolean b1, CIMClass cc, boolean localOnly)
                throws CIMException
        {
            try {
                Trace.trace ("aphihscT", "-> enumInstances");

                    Trace.trace ("aphihscF", "op = " + op);
                    Trace.trace ("aphihscF", "localOnly = " + localOnly);

                    return CimomWrapper.enumInstances(_provCimomHandle, op, b1, cc, localOnly);
            } catch (Throwable _t) {
                HSCLogUtils.serverLog(_t, HSCLogUtils._HSCInfoClassLogInfo);
                throw new HSCCIMException(_t);
            } finally {
                Trace.trace ("aphihscT", "<- enumInstances");
            }
        }

        /**
         * Queries go straight to the internal provider instead of through CimomWrapper. Any
         * failure, checked or not, is wrapped in HSCCIMException without a fixed code.
         */
        public Vector execQuery(CIMObjectPath op, String s, int q1, CIMClass cc)
                throws CIMException
        {
            try{

                Trace.trace ("aphihscT", "-> execQuery");

                    Trace.trace ("aphihscF", "op = " + op);
                    Trace.trace ("aphihscF", "query = " + s);
                    Trace.trace ("aphihscF", "q1 = " + q1);
                    Trace.trace ("aphihscF", "cc = " + cc);

                    return _internalProv.execQuery(op, s, q1, cc);
            } catch (Throwable _t) {
                HSCLogUtils.serverLog(_t, HSCLogUtils._HSCInfoClassLogInfo);
                throw new HSCCIMException(_t);
            } finally {
                Trace.trace ("aphihscT", "<- execQuery");
            }
        }

        /**
         * Reads the stored instance, asks the managed system for the current HSC slot, and then
         * invokes GetHscInfo on the matching IBMHSC_ComputerSystem for that slot and DataTag.
         * After that it reads the instance again and returns it. It returns null when no instance
         * exists at op.
         */
        public CIMInstance getInstance(CIMObjectPath op, CIMClass cc, boolean localOnly)
                throws CIMException
        {
            try{

                Trace.trace ("aphihscT", "-> getInstance");

                    Trace.trace ("aphihscF", "op = " + op);
                    Trace.trace ("aphihscF", "cc = " + cc);
                    Trace.trace ("aphihscF", "localOnly = " + localOnly);

                    CIMInstance retInst = null;

                    CIMInstance hscInfoInst = CimomWrapper.getInstance(_provCimomHandle, 
                            op, cc, localOnly);
                    Trace.trace ("aphihscF", "hscInfoInst = " + hscInfoInst);
                    if (hscInfoInst == null) {
                    } else {

                        // Both DataTag and ComputerSystemName must be String properties of the
                        // stored instance. They are read before the socket is obtained, so a
                        // missing property fails with code "1776" and no socket is involved.
                        String dataTagStr = 
                            (String)hscInfoInst.getProperty("DataTag").
                            getValue().getValue();
                        String cecNameStr = 
                            (String)hscInfoInst.getProperty("ComputerSystemName").
                            getValue().getValue();
                        HscProviderSocket socket = null;
                        try {
                            socket = ProviderLceCommunication.obtainSocket(cecNameStr);
                        } catch (Throwable t) {
                            HSCLogUtils.serverLog(t, HSCLogUtils._HSCInfoClassLogInfo);
                            if (GlobalConfig.debugLevel(12) > 0) {
                                System.out.println("End of getInstance");
                                System.out.print("********************");
                                System.out.println("********************");
                            }
                            throw new HSCCIMException ("138A");
                        }
                        Trace.trace ("aphihscD", "socket = " + socket);
                        if (socket == null) {
                            throw new HSCCIMException ("138A");
                        }
                        UnsignedInt8 slotID = null;
                        try {
                            // GET_NUMBER_HSC_INFO_SLOTS takes no arguments and returns a
                            // Hashtable. Only its Integer under CURRENT_HSC_SLOT is used. For
                            // example, 2 becomes UnsignedInt8(2) through shortValue. If the key is
                            // missing, the NullPointerException becomes code "1776".
                            Hashtable outData = 
                                HscProviderUtils.doCSPCommand("GET_NUMBER_HSC_INFO_SLOTS", null, socket);
                            Integer slotIDInt = 
                                (Integer)outData.get("CURRENT_HSC_SLOT");
                            Trace.trace ("aphihscF", "slotID = " + slotIDInt);
                            slotID = new UnsignedInt8 (slotIDInt.shortValue());
                        } catch (Throwable t) {
                            HSCLogUtils.serverLog(t, HSCLogUtils._HSCInfoClassLogInfo);
                            if (t instanceof HSCCIMException) {
                                throw new HSCCIMException (t);
                            } else {
                                throw new HSCCIMException ("1776");
                            }
                        } finally {
                            // The socket is released as soon as the slot number is known. The
                            // GetHscInfo call below therefore runs while this method holds no
                            // socket.
                            try {
                                socket.releaseLock();
                            } catch (Throwable t) {
                                HSCLogUtils.serverLog(t, HSCLogUtils._HSCInfoClassLogInfo);
                            }
                        }

                            // The computer system path is built from the stored instance's
                            // ComputerSystemCreationClassName and ComputerSystemName. These are
                            // the same two keys createHscInfo uses for the Antecedent of the
                            // association.
                            CIMObjectPath cecPath = new CIMObjectPath("IBMHSC_ComputerSystem", 
                                    "root/ibmhscV1_0");
                            cecPath.addKey("CreationClassName", 
                                    hscInfoInst.getProperty("ComputerSystemCreationClassName").
                                    getValue());
                            cecPath.addKey("Name", 
                                    hscInfoInst.getProperty("ComputerSystemName").
                                    getValue());
                            // SlotID and DataTag are the input parameters. DataLength (0) and Data
                            // ("") are placeholder output parameters that are filled by the
                            // invokeMethod call that follows. In this method the output values are
                            // only traced.
                            Vector inParam = new Vector();
                            Vector outParam = new Vector();
                            inParam.add(new CIMProperty("SlotID", 
                                    new CIMValue(slotID)));
                            inParam.add(new CIMProperty("DataTag", 
                                    new CIMValue(dataTagStr)));
                            outParam.add(new CIMProperty("DataLength",
                                    new CIMValue(new UnsignedInt16(0))));
                            outParam.add(new CIMProperty("Data", 
                                    new CIMValue("")));

                            ((CIMOMHandle)_provCimomHandle).invokeMethod(cecPath, "GetHscInfo", 
                                    inParam, outParam);

                        Trace.trace ("aphihscF", "outParam = " + outParam);
                        // The instance is read again after GetHscInfo, so the returned object
                        // reflects the stored state after the method call and not the copy read at
                        // the start.
                        retInst = CimomWrapper.getInstance(_provCimomHandle, op, cc, localOnly);
                        Trace.trace ("aphihscF", "retInst = " + retInst);

                        // For the DataTag "RMCKey", the returned copy always has DataLength 0 and
                        // Data set to a single space, whatever is stored. The exact string
                        // comparison means other spellings are not masked.
                        if (dataTagStr.equals("RMCKey")) {
                            retInst.setProperty("DataLength", new CIMValue(new UnsignedInt16(0)));
                            retInst.setProperty("Data", new CIMValue(" "));
                        }
                    }

                    return retInst;
            } catch (Throwable _t) {
                HSCLogUtils.serverLog(_t, HSCLogUtils._HSCInfoClassLogInfo);
                if (_t instanceof HSCCIMException) {
                    throw new HSCCIMException (_t);
                } else {
                    throw new HSCCIMException ("1776");
                }
            } finally {
                Trace.trace ("aphihscT", "<- getInstance");
            }
        }

        /**
         * Unlike create and delete, this method does the slot work inline. It sets the lock value
         * to 1, stores the instance, builds and writes the HSC information to the current slot,
         * and always sets the lock value to 2 and releases the socket afterwards.
         */
        public void setInstance(CIMObjectPath op, CIMInstance ci)
                throws CIMException
        {
            if (GlobalConfig.debugLevel(12) > 0) {
                System.out.println("##################################");
                System.out.println("In HscInfoInstProv setInstance");
            }

            HscProviderSocket socket = null;

            try {
                Trace.trace ("aphihscT", "-> setInstance");
                Trace.trace ("aphihscF", "op = " + op);
                Trace.trace ("aphihscF", "ci = " + ci);

                // The system name comes from the new instance ci and not from the stored one, so
                // the socket is opened for the computer system named in the update.
                String cecNameStr = 
                    (String)ci.getProperty("ComputerSystemName").
                    getValue().getValue();
                try {
                    socket = ProviderLceCommunication.obtainSocket(cecNameStr);
                } catch (Throwable t) {
                    HSCLogUtils.serverLog(t, HSCLogUtils._HSCInfoClassLogInfo);
                    if (GlobalConfig.debugLevel(12) > 0) {
                        System.out.println("End of setInstance");
                        System.out.print("********************");
                        System.out.println("********************");
                    }
                    throw new HSCCIMException ("138A");
                }

                Trace.trace ("aphihscD", "socket = " + socket);
                if (socket == null) {
                    throw new HSCCIMException ("138A");
                }
                Hashtable outData = null;
                try {
                	// The arguments are "1" and the HSC id from getHscID. A null reply counts as
                	// failure, in the same way as a thrown one.
                	outData = HscProviderUtils.doCSPCommand("SET_LOCK_VALUE", 
                			 new String[] { Integer.toString(1), HscProviderUtils.getHscID()}, socket);
                    if (outData == null) {
                        throw new HSCCIMException("01F5");
                    }
                } catch (Throwable t) {
                    // The socket is released here because the finally block that normally releases
                    // it belongs to the next try, which is never reached when this step fails.
                    HSCLogUtils.serverLog(t, HSCLogUtils._HSCInfoClassLogInfo);
                    try {
                        socket.releaseLock();
                    } catch (Throwable t2) {
                        HSCLogUtils.serverLog(t2, HSCLogUtils._HSCInfoClassLogInfo);
                    }
                    if (GlobalConfig.debugLevel(12) > 0) {
                        System.out.println("End of setInstance");
                        System.out.print("********************");
                        System.out.println("********************");
                    }
                    throw new HSCCIMException("01F5");
                }
                try {
                    // The instance is stored before constructHscInfo is called. That call gets
                    // only the handle and the system name, not ci, so it runs after the new values
                    // are in place.
                    CimomWrapper.setInstance(_provCimomHandle, op, ci);

                    String hscInfoData = HscInfoMethProv.constructHscInfo(_provCimomHandle,
                            (String)ci.getProperty("ComputerSystemName").getValue().getValue());
                    
                    Trace.trace ("aphihscF", "hscInfoData = " + hscInfoData);
                    // The current slot is asked for again here and not reused from an earlier
                    // call. A reply without CURRENT_HSC_SLOT throws a NullPointerException, which
                    // becomes code "1772".
                    Integer slotIDInt = 
                        (Integer)HscProviderUtils.doCSPCommand("GET_NUMBER_HSC_INFO_SLOTS", null, socket).get("CURRENT_HSC_SLOT");
                    Trace.trace ("aphihscF", "slotID = " + slotIDInt);
                    // The arguments are the slot in hex, a fixed "0" in hex, the data length in
                    // decimal and the data. For example, slot 11 and a 20-character string give
                    // "b", "0", "20". The length counts chars, not bytes.
                    HscProviderUtils.doCSPCommand("SET_HSC_INFORMATION", 
                    		 new String[] { Integer.toHexString(slotIDInt.intValue()),
                    		 				Integer.toHexString(0), 
                    		 				Integer.toString(hscInfoData.length()), 
                    		 				hscInfoData }, 
                    			socket);
                } catch (Throwable t) {
                    HSCLogUtils.serverLog(t, HSCLogUtils._HSCInfoClassLogInfo);
                    if (t instanceof HSCCIMException) {
                        throw new HSCCIMException (t);
                    } else {
                        throw new HSCCIMException ("1772");
                    }
                } finally {
                    // Setting the lock value back to 2 runs even when the write failed; if it
                    // fails, it is only logged. The nested finally releases the socket even if
                    // this call throws.
                    try {
                        outData = HscProviderUtils.doCSPCommand("SET_LOCK_VALUE", 
                                new String[] { Integer.toString(2), HscProviderUtils.getHscID()}, socket);
                    } catch (Throwable t) {
                        HSCLogUtils.serverLog(t, HSCLogUtils._HSCInfoClassLogInfo);
                    } finally {
                        try {
                            socket.releaseLock();
                        } catch (Throwable t) {
                            HSCLogUtils.serverLog(t, HSCLogUtils._HSCInfoClassLogInfo);
                        }
                        if (GlobalConfig.debugLevel(12) > 0) {
                            System.out.println("End of setInstance");
                            System.out.print("********************");
                            System.out.println("********************");
                        }
                    }                    
                }
            } catch (Throwable _t) {
                // An HSCCIMException from the inner blocks is wrapped again and keeps its code.
                // Other failures, such as a missing ComputerSystemName, get code "1772".
                HSCLogUtils.serverLog(_t, HSCLogUtils._HSCInfoClassLogInfo);
                if (_t instanceof HSCCIMException) {
                    throw new HSCCIMException (_t);
                } else {
                    throw new HSCCIMException ("1772");
                }
            } finally {
                Trace.trace ("aphihscT", "<- setInstance");
            }

        }
        // create HscInfo instance
        public static CIMObjectPath createHscInfo(CIMObjectPath op, CIMInstance ci, HscProviderSocket socket, CIMOMHandle handle)
                throws CIMException
            {
                // Static helper shared by createInstance. Between lock values 1 and 2 it stores
                // the instance, links it to its computer system through an IBMHSC_CompSysHscInfo
                // association and writes the newly built HSC information to the current slot. The
                // caller supplies and releases the socket. The stored instance's path is returned.
                try{

                    Trace.trace ("aphihscT", "-> createHscInfo");

                    Hashtable outData;

                        Trace.trace ("aphihscF", "op = " + op);
                        Trace.trace ("aphihscF", "ci = " + ci);
                        Trace.trace ("aphihscF", "socket = " + socket);
                        Trace.trace ("aphihscF", "handle = " + handle);

                        CIMObjectPath retPath = null;

                        // Here the name is only printed for debugging. The association keys and
                        // constructHscInfo read the property again.
                        String cecNameStr = 
                            (String)ci.getProperty("ComputerSystemName").
                            getValue().getValue();

                        if (GlobalConfig.debugLevel(12) > 0) System.out.println("cecNameStr = " + cecNameStr);

                        try {
                        	outData = HscProviderUtils.doCSPCommand("SET_LOCK_VALUE", 
                            		new String[] { Integer.toString(1), HscProviderUtils.getHscID()}, socket);
                            // A null reply is treated as failure. Unlike setInstance, this block
                            // does not release the socket, because the calling method releases it.
                            if (outData == null) {
                                throw new HSCCIMException("01F5");
                            }
                        } catch (Throwable t) {
                            HSCLogUtils.serverLog(t, HSCLogUtils._HSCInfoClassLogInfo);
                            if (GlobalConfig.debugLevel(12) > 0) {
                                System.out.println("End of createHscInfo");
                                System.out.print("********************");
                                System.out.println("********************");
                            }
                            throw new HSCCIMException("01F5");
                        }
                        try {
                            // create actual instance and associate it to the computer system
                            retPath = CimomWrapper.createInstance(handle, op, ci);
                            Trace.trace ("aphihscD", "retPath = " + retPath);
                            if (GlobalConfig.debugLevel(12) > 0) System.out.println("retPath = " + retPath);

                            CIMObjectPath cecPath = 
                                new CIMObjectPath("IBMHSC_ComputerSystem",
                                "root/ibmhscV1_0");
                            cecPath.addKey ("CreationClassName", 
                                    ci.getProperty("ComputerSystemCreationClassName").
                                    getValue());
                            cecPath.addKey ("Name", 
                                    ci.getProperty("ComputerSystemName").
                                    getValue());
                            // The association is built from the class definition with Antecedent
                            // set to the computer system path and Dependent set to the new
                            // instance. Its object path keys come from the instance's own key
                            // values.
                            CIMClass assocClass = 
                                handle.getClass
                                (new CIMObjectPath("IBMHSC_CompSysHscInfo",
                                "root/ibmhscV1_0"),
                                false);
                            CIMInstance assocInst = 
                                assocClass.newInstance();
                            assocInst.setProperty
                                ("Antecedent", 
                                        new CIMValue(cecPath));
                            assocInst.setProperty
                                ("Dependent",
                                        new CIMValue(retPath));
                            CIMObjectPath assocPath =
                            		new CIMObjectPath("IBMHSC_CompSysHscInfo", "root/ibmhscV1_0");
                            assocPath.setKeys(assocInst.getKeyValuePairs());
                            CimomWrapper.createInstance(handle, assocPath, assocInst);
                            
                            // The handle is cast to ProviderCIMOMHandle, so a plain CIMOMHandle
                            // would fail with a ClassCastException, which becomes code "1771". The
                            // instance and its association are already stored at this point, so a
                            // failure here or in the writes below leaves them in place while the
                            // exception reaches the caller.
                            String hscInfoData = HscInfoMethProv.constructHscInfo((ProviderCIMOMHandle)handle,
                                    (String)ci.getProperty("ComputerSystemName").getValue().getValue());
                            if (GlobalConfig.debugLevel(12) > 0) {
                                System.out.println("hscInfoData = " + hscInfoData);
                            }
                            Trace.trace ("aphihscF", "hscInfoData = " + hscInfoData);
                            
                            Integer slotIDInt = 
                                (Integer)HscProviderUtils.doCSPCommand("GET_NUMBER_HSC_INFO_SLOTS", null, socket).get("CURRENT_HSC_SLOT");
                            Trace.trace ("aphihscF", "slotID = " + slotIDInt);
                            // The argument order is the same as in setInstance: slot in hex, "0",
                            // length in decimal, data.
                            HscProviderUtils.doCSPCommand("SET_HSC_INFORMATION", 
                            		 new String[] { Integer.toHexString(slotIDInt.intValue()),
                            				 		Integer.toHexString(0), 
                            				 		Integer.toString(hscInfoData.length()), 
                            				 		hscInfoData }, 
                            			socket);
                        } catch (Throwable t) {
                            HSCLogUtils.serverLog(t, HSCLogUtils._HSCInfoClassLogInfo);
                            if (t instanceof HSCCIMException) {
                                throw new HSCCIMException (t);
                            } else {
                                throw new HSCCIMException ("1771");
                            }
                        } finally{
                                try {
                                	// Lock value 2 is sent whether the body succeeded or not; if
                                	// it fails, it is only logged. The socket itself is left for
                                	// the caller to release.
                                	outData = HscProviderUtils.doCSPCommand("SET_LOCK_VALUE", 
 										 new String[] { Integer.toString(2), HscProviderUtils.getHscID()}, socket);
                                } catch (Throwable t) {
                                    HSCLogUtils.serverLog(t, HSCLogUtils._HSCInfoClassLogInfo);
                                } finally {
                                    if (GlobalConfig.debugLevel(12) > 0) {
                                        System.out.println("End of createInstance");
                                        System.out.print("********************");
                                        System.out.println("********************");
                                    }
                                }
                        }
                    return retPath;
                } catch (Throwable _t) {
                    HSCLogUtils.serverLog(_t, HSCLogUtils._HSCInfoClassLogInfo);
                    if (_t instanceof HSCCIMException) {
                        throw new HSCCIMException (_t);
                    } else {
                        if (GlobalConfig.debugLevel(12) > 0) System.out.println ("t = " + _t);
                        throw new HSCCIMException ("1771");
                    }
                } finally {
                    Trace.trace ("aphihscT", "<- createHscInfo");
                }
            }
        
        /**
         * Static helper shared by deleteInstance. It reads the stored instance to get its DataTag,
         * clears that tag's value in the current slot's HSC information and deletes every
         * IBMHSC_CompSysHscInfo association that names the instance as Dependent. It then deletes
         * the instance itself. All of this runs between lock values 1 and 2, and the caller
         * releases the socket.
         */
        public static void deleteHscInfo(CIMObjectPath op, HscProviderSocket socket, CIMOMHandle handle)
                throws CIMException
            {
                try {
                    Trace.trace ("aphihscT", "-> deleteHscInfo");

                        Trace.trace ("aphihscF", "op = " + op);
                        Trace.trace ("aphihscF", "socket = " + socket);
                        Trace.trace ("aphihscF", "handle = " + handle);
                        // look up the IBMHSC_HscInfo class definition
                        CIMClass cc = handle.getClass(new CIMObjectPath("IBMHSC_HscInfo", "root/ibmhscV1_0"), false);
                        Trace.trace ("aphihscD", "cc = " + cc);

                        CIMInstance hscInfoInst = CimomWrapper.getInstance(handle, op, cc, false);
                        Trace.trace ("aphihscF", "hscInfoInst = " + hscInfoInst);
                        // If no instance is stored at op, nothing is done. The lock value is never
                        // set, and no error is raised.
                        if (hscInfoInst == null) {
                        } else {
                            String cecNameStr = 
                                (String)hscInfoInst.getProperty("ComputerSystemName").
                                getValue().getValue();
                            String dataTagStr = 
                                (String)hscInfoInst.getProperty("DataTag").
                                getValue().getValue();
                            Hashtable outData;
                            try {
                            	outData = HscProviderUtils.doCSPCommand("SET_LOCK_VALUE", 
                					new String[] { Integer.toString(1), HscProviderUtils.getHscID()}, socket);
                            	if (outData == null) {
                                    throw new HSCCIMException("01F5");
                                }
                            } catch (Throwable t) {
                                HSCLogUtils.serverLog(t, HSCLogUtils._HSCInfoClassLogInfo);
                                if (GlobalConfig.debugLevel(12) > 0) {
                                    System.out.println("End of deleteInstance");
                                    System.out.print("********************");
                                    System.out.println("********************");
                                }
                                throw new HSCCIMException("01F5");
                            }
                            try {
                                // The slot number is read again here, and its hex form is what
                                // GET_HSC_INFORMATION and SET_HSC_INFORMATION receive.
                                Integer slotIDInt = (Integer)HscProviderUtils.doCSPCommand("GET_NUMBER_HSC_INFO_SLOTS", 
                                		null, socket).get("CURRENT_HSC_SLOT");
                                Trace.trace ("aphihscF", "slotID = " + slotIDInt);
                                UnsignedInt8 slotID = new UnsignedInt8(slotIDInt.shortValue());

                                outData = HscProviderUtils.doCSPCommand("GET_HSC_INFORMATION", new String[]{Integer.toHexString(slotIDInt.intValue())}, socket);
                                // HSC_INFO must be a byte array. It is decoded with the platform
                                // default charset through the String(byte[]) constructor.
                                String hscInfoStr = new String((byte[])outData.get("HSC_INFO"));
                                Trace.trace ("aphihscF", "hscInfoStr = " + hscInfoStr);
                                // clear the value stored for this data tag
                                int dtpos = ";".concat(hscInfoStr).indexOf(";".concat(dataTagStr).concat("="));
                                if (dtpos != -1) {
                                    // The value is taken to end at the next ';' after the tag. In
                                    // the example, that ';' is at index 7, so the range from 4 up
                                    // to 7 ("B=2") becomes "B=", which gives "A=1;B=;".
                                    int endpos = hscInfoStr.indexOf(';', dtpos);
                                    String newHscInfoStr = new StringBuffer(hscInfoStr).replace(dtpos, endpos, dataTagStr.concat("=")).toString();

                                    // The shortened string is written back with its new length.
                                    // When the tag is absent, nothing is written, but the
                                    // associations and the instance are still deleted.
                                    HscProviderUtils.doCSPCommand("SET_HSC_INFORMATION", 
                                    		 new String[] { Integer.toHexString(slotIDInt.intValue()),
                                    				 		Integer.toHexString(0), 
                                    				 		Integer.toString(newHscInfoStr.length()), 
                                    				 		newHscInfoStr }, 
                                    			socket);
                                } 
                                CIMObjectPath assocName = 
                                	new CIMObjectPath("IBMHSC_CompSysHscInfo", "root/ibmhscV1_0");
                                // The associations that name op in the Dependent role are deleted
                                // before the instance, so none is left pointing at a deleted
                                // instance. A null result skips that loop.
                                Vector assocVec = 
                                	CimomWrapper.referenceNames(handle,assocName, op, "Dependent");
                                Trace.trace ("aphihscD", "assocVec = " + assocVec);
                                if (assocVec != null) {
                                	for (int i = 0; i < assocVec.size(); i++) {
                                		CimomWrapper.deleteInstance(handle, (CIMObjectPath)assocVec.elementAt(i));
                                	}
                                }
                                CimomWrapper.deleteInstance(handle, op);
                            } catch (Throwable t) {
                                HSCLogUtils.serverLog(t, HSCLogUtils._HSCInfoClassLogInfo);
                                if (t instanceof HSCCIMException) {
                                    throw new HSCCIMException (t);
                                } else {
                                    throw new HSCCIMException ("177F");
                                }
                            } finally {
                                try {
                                    // Lock value 2 is sent on success and on failure, and its own
                                    // failure is only logged, so the exception from the body is
                                    // what reaches the caller.
                                    outData = HscProviderUtils.doCSPCommand("SET_LOCK_VALUE", 
                                    		 new String[] { Integer.toString(2), HscProviderUtils.getHscID()}, socket);
                                } catch (Throwable t) {
                                    HSCLogUtils.serverLog(t, HSCLogUtils._HSCInfoClassLogInfo);
                                } 
                            }
                        }
                } catch (Throwable _t) {
                    HSCLogUtils.serverLog(_t, HSCLogUtils._HSCInfoClassLogInfo);
                    if (_t instanceof HSCCIMException) {
                        throw new HSCCIMException (_t);
                    } else {
                        throw new HSCCIMException ("177F");
                    }
                } finally {
                    Trace.trace ("aphihscT", "<- deleteHscInfo");
                }
            }

}
