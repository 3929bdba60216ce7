/*
 * Reads HSC information slots held by a computer system's service processor (CSP), and on request
 * writes this HSC's own information into its slot, answering three CIM methods on
 * IBMHSC_ComputerSystem. invokeMethod checks the method and object path, fetches the system
 * instance, obtains a socket for the system's name, sets the CSP lock value, dispatches to one
 * private helper, and in a finally block resets the lock value and releases the socket lock. The
 * socket and system name are kept in instance fields so the helpers can use them without
 * parameters. The helpers write into the caller's outParams vector and return an UnsignedInt8 of
 * 0. constructHscInfo builds the "Tag=Data;" string that GetHscInfo stores for this HSC's own
 * slot.
 */
package com.ibm.hsc.cim.provider.rs6k;

import com.ibm.hsc.cim.exceptions.HSCCIMException;
import com.ibm.hsc.common.util.HSCLogUtils;
import com.ibm.hsc.common.util.HSCVPD;
import com.ibm.hsc.common.util.HscProviderSocket;
import com.ibm.hsc.common.util.ProviderLceCommunication;
import com.ibm.hwmca.common.Trace;

import java.net.InetAddress;
import java.util.Hashtable;
import java.util.Vector;

import org.snia.wbem.cim.CIMClass;
import org.snia.wbem.cim.CIMException;
import org.snia.wbem.cim.CIMInstance;
import org.snia.wbem.cim.CIMObjectPath;
import org.snia.wbem.cim.CIMValue;
import org.snia.wbem.cim.UnsignedInt16;
import org.snia.wbem.cim.UnsignedInt8;
import org.snia.wbem.client.CIMOMHandle;
import org.snia.wbem.client.ProviderCIMOMHandle;
import org.snia.wbem.provider.CIMProvider;
import org.snia.wbem.provider.InstanceProvider;
import org.snia.wbem.provider.MethodProvider;
import org.snia.wbemcfg.GlobalConfig;

/**
 * This is the HscInfoMethProv class, the HSC MethodProvider for the
 * IBMHSC_ComputerSystem class. It reads and writes the HSC information slots
 * kept by the Control Service Processor (CSP) of a computer system. The HSC
 * information holds the HSC name (model and serial number), the HSC IP
 * address, the Resource Monitoring and Control (RMC) key and the HSC host
 * name.
 *  
 * @see org.snia.wbem.provider.MethodProvider
 */
public class HscInfoMethProv implements MethodProvider {
    
    /** ------------------------------------------------
     *         Variable/Object Definitions
     *  ------------------------------------------------
     */
    /**
     * Generic identifier for successful completion of a method.
     */
    static public final int SUCCESSFUL = 0;

    /**
     * Class variable representation of failure (FAIL message)
     */
    static public final int FAIL = -1;

    /**
     * CIMOM supplied provider handle.
     */
    private ProviderCIMOMHandle _cimomHandle = null;

    /**
     * Internal instance provider obtained from the CIMOM handle.
     */
    private InstanceProvider _internalProvider = null;

    /**
     * A socket object.
     */
    private HscProviderSocket _socket = null;

    /**
     * Name of the computer system (CEC).
     */
    private String _cecNameStr = null;


    /**
     * <code>HscInfoMethProv</code> method. Initializes the provider with the
     * CIMOM handle.
     * 
     * @param ch
     *            A CIMOMHandle.
     */
    public void initialize(CIMOMHandle ch) throws CIMException {
        // Stores the handle and the internal provider taken from it; cleanup uses that internal
        // provider, so initialize must run before cleanup.
        try {
            if (GlobalConfig.debugLevel(12) > 0) {
                System.out.print("********************");
                System.out.println("********************");
                System.out.println("In initialize...");
            }
            Trace.trace("aphihscT", "-> initialize");
            // The handle must really be a ProviderCIMOMHandle; any other handle type fails this
            // cast, and the catch below reports it as an HSCCIMException.
            _cimomHandle = (ProviderCIMOMHandle)ch;
            Trace.trace("aphihscF", "ch = " + ch);
            _internalProvider = _cimomHandle.getInternalProvider();
            Trace.trace("aphihscD", "_interanlProvider = "
                    + _internalProvider);
            if (GlobalConfig.debugLevel(12) > 0) {
                System.out.println("End of initialize");
                System.out.print("********************");
                System.out.println("********************");
            }
        } catch (Throwable t) {
            // Every failure, checked or not, is logged and rethrown wrapped as an HSCCIMException,
            // so callers see only CIMException subtypes.
            HSCLogUtils.serverLog(t, HSCLogUtils._HSCInfoClassLogInfo);
            throw new HSCCIMException(t);
        } finally {
            Trace.trace("aphihscT", "<- initialize");
        }
    }
    
    /**
     * <code>HscInfoMethProv</code> cleanup method.
     */
    public void cleanup() throws CIMException {
        // Cleanup only forwards to the internal provider set in initialize; if initialize never
        // ran, the field is still null and the call fails into the catch below.
        try {
            if (GlobalConfig.debugLevel(12) > 0) {
                System.out.print("********************");
                System.out.println("********************");
                System.out.println("In cleanup ... ");
            }
            Trace.trace("aphihscT", "-> cleanup");
            ((CIMProvider)_internalProvider).cleanup();
            if (GlobalConfig.debugLevel(12) > 0) {
                System.out.println("End of cleanup");
                System.out.print("********************");
                System.out.println("********************");
            }
        } catch (Throwable t) {
            HSCLogUtils.serverLog(t, HSCLogUtils._HSCInfoClassLogInfo);
            throw new HSCCIMException(t);
        } finally {
            Trace.trace("aphihscT", "<- cleanup");
        }
    }
    
    /**
     * <code>HscInfoMethProv</code> method. Invokes the named method on the
     * computer system given by <em>op</em>. The acceptable methods are:
     * GetNumberOfHscInfoSlot, GetHostHscInfoSlotID, and GetHscInfo
     * 
     * On success an <code>UnsignedInt8</code> value of 0 is returned and the
     * results are written into the <em>outParams</em> vector. If <em>op</em>
     * is not an IBMHSC_ComputerSystem path, or the method is not one of the
     * expected methods, an HSCCIMException is thrown. The CSP lock is held
     * while the method runs.
     * 
     * @see org.snia.wbem.provider.MethodProvider#invokeMethod(CIMObjectPath,
     *      String, Vector, Vector)
     */
    public CIMValue invokeMethod(CIMObjectPath op, String methodName,
            Vector inParams, Vector outParams) throws CIMException {
        try {
            if (GlobalConfig.debugLevel(12) > 0) {
                System.out.print("********************");
                System.out.println("********************");
                System.out.println("In invokeMethod ... ");
            }
            Trace.trace("aphihscT", "-> invokeMethod");
            Trace.trace("aphihscF", "op = " + op);
            Trace.trace("aphihscF", "methodName = " + methodName);
            Trace.trace("aphihscF", "inParams = " + inParams);
            Trace.trace("aphihscF", "outParams = " + outParams);

            // The method name is checked before any CIMOM or CSP traffic, so an unknown name (code
            // 1581) costs no socket and takes no lock.
            if (!methodName.equals("GetHscInfo") &&
                    !methodName.equals("GetHostHscInfoSlotID") &&
                    !methodName.equals("GetNumberOfHscInfoSlot")) {
                throw new HSCCIMException("1581", new String[] {methodName});
            }

            CIMValue retVal = null;
            CIMInstance cecInst = null;

            if (GlobalConfig.debugLevel(12) > 0) {
                System.out.println("op.getObjectName() = "
                        + op.getObjectName());
                System.out.println("CEC_CIM_CLASS = "
                        + "IBMHSC_ComputerSystem");
            }
            // The object name must match "IBMHSC_ComputerSystem" exactly and case-sensitively; a
            // path of any other class gets code 1582.
            if (!(op.getObjectName()
                    .equals("IBMHSC_ComputerSystem"))) {
                throw new HSCCIMException("1582", new String[] {op.toString()});
            } else {
                // The instance is fetched to read its Name key; a path that names no existing
                // system gets code 1586.
                cecInst = CimomWrapper.getInstance(_cimomHandle, op,
                        new CIMClass("IBMHSC_ComputerSystem"), false);
                Trace.trace("aphihscF", "cecInst = " + cecInst);
                if (cecInst == null) {
                    throw new HSCCIMException("1586", new String[] {op
                            .toString()});
                }
                // The system name is stored in a field because obtainSocket needs it here and
                // constructHscInfo needs it later, through _getHscInfo.
                _cecNameStr = (String)cecInst
                        .getProperty("Name")
                        .getValue()
                        .getValue();
            }
            // need to obtain the socket before trying to acquire the lock
            try {
                // Any exception from obtaining the socket, and a null socket below, both end as
                // code 138A before any lock is set.
                _socket = ProviderLceCommunication.obtainSocket(_cecNameStr);
            } catch (Throwable e) {
                HSCLogUtils.serverLog(e, HSCLogUtils._HSCInfoClassLogInfo);
                if (GlobalConfig.debugLevel(12) > 0) {
                    System.out.println("End of invokeMethod");
                    System.out.print("********************");
                    System.out.println("********************");
                }
                throw new HSCCIMException("138A");
            }
            Trace.trace("aphihscD", "_socket = " + _socket);
            if (_socket == null) {
                throw new HSCCIMException("138A");
            }

            // acquire the lock
            try {
                // The lock request sends the value 1 and this HSC's ID; the finally block further
                // down sends the value 2 with the same ID.
                String nbrParams[] = new String[2];
                nbrParams[0] = Integer.toString(1);
                nbrParams[1] = HscProviderUtils.getHscID();
                Hashtable table = HscProviderUtils.doCSPCommand("SET_LOCK_VALUE", 
                                                                nbrParams,
                                                                _socket);
                // A null response to the lock command counts as failure, just like an exception
                // does; both paths lead to code 01F5.
                if (table == null) {
                    throw new HSCCIMException("01F5");
                }
            } catch (Throwable e) {
                // Even when setting the lock fails, the socket's own lock is released here,
                // because the finally block that normally releases it has not yet been entered.
                HSCLogUtils.serverLog(e, HSCLogUtils._HSCInfoClassLogInfo);
                // release the lock
                try {
                    _socket.releaseLock();
                } catch (Throwable e1) {
                    HSCLogUtils.serverLog(e1, HSCLogUtils._HSCInfoClassLogInfo);
                }
                if (GlobalConfig.debugLevel(12) > 0) {
                    System.out.println("End of invokeMethod");
                    System.out.print("********************");
                    System.out.println("********************");
                }
                throw new HSCCIMException("01F5");
            }


            // From this point the finally block always runs, so the CSP lock is reset and the
            // socket lock released whether the helper succeeds or throws.
            try {
                // invoke the specific method
                if (methodName.equals("GetNumberOfHscInfoSlot")) {
                    if (GlobalConfig.debugLevel(12) > 0) {
                        System.out.println("outParams = " + outParams);
                    }
                    retVal = _getNumberOfHscInfoSlot(outParams);
                } else if (methodName.equals("GetHostHscInfoSlotID")) {
                    retVal = _getHostHscInfoSlotID(outParams);
                } else if (methodName.equals("GetHscInfo")) {
                    UnsignedInt8 slotID = null;
                    String dataTag = null;

                    // GetHscInfo needs exactly two inputs, a slot ID and a data tag; for example,
                    // three inputs give code 1580 with the arguments "3" and "2".
                    if (inParams.size() != 2) {
                        throw new HSCCIMException("1580",
                                new String[] {Integer.toString(inParams.size()),
                                        Integer.toString(2)});
                    }
                    try {
                        // The first input must hold an UnsignedInt8 and the second a String; a
                        // wrong type or a non-CIMValue element fails the cast and becomes code
                        // 01FC.
                        slotID =
                                (UnsignedInt8)((CIMValue)inParams.elementAt(0)).
                                        getValue();
                        dataTag = (String)((CIMValue)inParams.elementAt(1)).
                                getValue();
                    } catch (Throwable e) {
                        HSCLogUtils.serverLog(e,
                                HSCLogUtils._HSCInfoClassLogInfo);
                        throw new HSCCIMException("01FC");
                    }

                    // do not proceed if the method didn't have the necessary
                    // parameters
                    if (slotID == null || dataTag == null) {
                        throw new HSCCIMException("01FC");
                    }
                    // The slot ID and tag are validated only here, so _getHscInfo relies on both
                    // being non-null.
                    retVal = _getHscInfo(slotID, dataTag, outParams);
                } else {
                    retVal = new CIMValue(new UnsignedInt8((short) SUCCESSFUL));
                }
            } catch (Throwable e) {
                HSCLogUtils.serverLog(e,
                        HSCLogUtils._HSCInfoClassLogInfo);
                // Failures that are not HSCCIMExceptions are reduced to code 1773;
                // HSCCIMExceptions are wrapped so their own code is kept.
                if (!(e instanceof HSCCIMException)) {
                    throw new HSCCIMException("1773");
                } else {
                    throw new HSCCIMException(e);
                }
            } finally {
                // The nested try blocks make sure a failure while sending the lock value 2 is only
                // logged and cannot skip the releaseLock call that follows.
                try {
                    try {
                        HscProviderUtils.doCSPCommand("SET_LOCK_VALUE", 
                                                      new String[] 
                                                                 {Integer.toString(2),
                                                                 HscProviderUtils.
                                                                         getHscID()},
                                                      _socket);
                    } catch (Throwable e) {
                        HSCLogUtils.serverLog(e, HSCLogUtils._HSCInfoClassLogInfo);
                    }
                } finally {
                    // release the lock
                    try {
                        _socket.releaseLock();
                    } catch (Throwable e) {
                        HSCLogUtils.serverLog(e, HSCLogUtils._HSCInfoClassLogInfo);
                    }
                }
                if (GlobalConfig.debugLevel(12) > 0) {
                    System.out.println("End of invokeMethod");
                    System.out.print("********************");
                    System.out.println("********************");
                }
            }
            // retVal is the helper's status value, an UnsignedInt8 of 0; the method's actual
            // results reach the caller only through outParams.
            return retVal;
        } catch (Throwable e) {
            // Exceptions already wrapped by the inner catch arrive here as HSCCIMExceptions and
            // are wrapped once more; anything else, such as a null methodName or op, becomes code
            // 1773.
            HSCLogUtils.serverLog(e,
                    HSCLogUtils._HSCInfoClassLogInfo);
            if (!(e instanceof HSCCIMException)) {
                throw new HSCCIMException("1773");
            } else {
                throw new HSCCIMException(e);
            }
        } finally {
            Trace.trace("aphihscT", "<- invokeMethod");
        }
    }


    /**
     * Helper method to get the number of slots defined and result is an
     * Unsigned Int 8.
     * 
     * @param results
     *            A Vector receiving the number of slots at position 0.
     * @return An Unsigned Int 8 value of 0 on success. An HSCCIMException is
     *         thrown if the CSP command fails.
     */
    private CIMValue _getNumberOfHscInfoSlot(Vector results)
            throws CIMException {
        // Relies on the _socket field set by invokeMethod, so it is only meaningful while
        // invokeMethod holds the CSP lock.
        CIMValue retVal = null;
        try {
            Trace.trace("aphihscT", "-> _getNumberOfHscInfoSlot");
            Trace.trace("aphihscF", "results = " + results);
            short numSlots = 0;

            try {
                // GET_NUMBER_HSC_INFO_SLOTS answers both the slot count and the current slot; this
                // helper reads only NUMBER_INFO_SLOTS, an Integer narrowed to short.
                Hashtable h =
                        HscProviderUtils.doCSPCommand("GET_NUMBER_HSC_INFO_SLOTS", 
                                                   null, _socket);
                // get the number of info slots from the response, which will
                // be the number of slots defined
                numSlots = ((Integer)h.get("NUMBER_INFO_SLOTS")).shortValue();
                Trace.trace("aphihscF", "numSlots = " + numSlots);
                if (GlobalConfig.debugLevel(12) > 0) {
                    System.out.println("result.size() = " + results.size());
                }
                // Vector.setElementAt replaces an existing element, so the caller's outParams must
                // already hold at least one element; an empty vector throws and ends as code 1774.
                results.setElementAt(new CIMValue(new UnsignedInt8(numSlots)),
                        0);
                if (GlobalConfig.debugLevel(12) > 0) {
                    System.out.println("result = " + results);
                }
                retVal = new CIMValue(new UnsignedInt8((short) SUCCESSFUL));
            } catch (Throwable e) {
                HSCLogUtils.serverLog(e,
                        HSCLogUtils._HSCInfoClassLogInfo);
                // An HSCCIMException raised by the CSP command keeps its code; any other failure,
                // such as a missing NUMBER_INFO_SLOTS key, becomes code 1774.
                if (e instanceof HSCCIMException) {
                    // HSCCIMExceptions can be re-thrown
                    throw new HSCCIMException(e);
                } else {
                    throw new HSCCIMException("1774");
                }
            }
        } finally {
            Trace.trace("aphihscT", "<- _getNumberOfHscInfoSlot");
        }

        return retVal;
    }

    /**
     * Method to obtain the HSC info slot ID used by this HSC. The
     * <code>results</code> parameter receives the slot ID from the CSP
     * command.
     * 
     * @param results
     *            Vector receiving the slot ID at position 0.
     * @return CIMValue will return an UnsignedInt8 value as the results of the
     *         method call.
     */
    private CIMValue _getHostHscInfoSlotID(Vector results) throws CIMException {
        // Sends the same CSP command as _getNumberOfHscInfoSlot but returns a different field of
        // the response.
        CIMValue retVal = null;

        try {
            Trace.trace("aphihscT", "-> _getHostHscInfoSlotID");
            Trace.trace("aphihscF", "results = " + results);
            short slotID = 0;
            try {
                // CURRENT_HSC_SLOT is the slot this HSC uses; the same key lets _getHscInfo decide
                // whether a requested slot belongs to this HSC.
                Hashtable h =
                        HscProviderUtils.doCSPCommand("GET_NUMBER_HSC_INFO_SLOTS", 
                                                   null, _socket);
                // get the slot currently used by this HSC from the response
                slotID = ((Integer)h.get("CURRENT_HSC_SLOT")).shortValue();

                Trace.trace("aphihscF", "slotID = " + slotID);
                // As with the slot count, outParams must already have an element at index 0 for
                // setElementAt to succeed.
                results.setElementAt(new CIMValue(new UnsignedInt8(slotID)),
                        0);
                if (GlobalConfig.debugLevel(12) > 0) {
                    System.out.println("results = " + results);
                }

                retVal = new CIMValue(new UnsignedInt8((short) SUCCESSFUL));
            } catch (Throwable e) {
                HSCLogUtils.serverLog(e,
                        HSCLogUtils._HSCInfoClassLogInfo);
                // Non-HSCCIMException failures, including a missing CURRENT_HSC_SLOT key, become
                // code 1775.
                if (e instanceof HSCCIMException) {
                    // HSCCIMExceptions can be re-thrown
                    throw new HSCCIMException(e);
                } else {
                    throw new HSCCIMException("1775");
                }
            }
        } finally {
            Trace.trace("aphihscT", "<- _getHostHscInfoSlotID");
        }

        return retVal;
    }


    /**
     * Method to obtain the HSC Info from the CSP.
     * 
     * @param slotID
     *            HSC Info slot ID
     * @param dataTag
     *            Data tag
     * @param results
     *            Vector receiving the data size at position 0 and the data
     *            at position 1
     * @return Value will return an <code>UnsignedInt8</code>.
     * @throws CIMException
     */
    private CIMValue _getHscInfo(UnsignedInt8 slotID, String dataTag,
            Vector results) throws CIMException {
        // Fills outParams index 0 with the data length as UnsignedInt16 and index 1 with the data
        // string, so outParams must already hold two elements.
        CIMValue retVal = null;

        try {
            Trace.trace("aphihscT", "-> _getHscInfo");
            Trace.trace("aphihscF", "slotID = " + slotID);
            Trace.trace("aphihscF", "dataTag = " + dataTag);
            Trace.trace("aphihscF", "results = " + results);
            String hscInfoStr = null;
            String namePart = null;
            String dataPart = null;
            int nameIndex, equalIndex, endIndex;

            try {
                // The current slot is looked up first to decide whether to rebuild and write this
                // HSC's own entry or only read another slot.
                Hashtable h =
                        HscProviderUtils.doCSPCommand("GET_NUMBER_HSC_INFO_SLOTS", 
                                                   null, _socket);
                // get the slot currently used by this HSC from the response
                short slotIDValue =
                        ((Integer)h.get("CURRENT_HSC_SLOT")).shortValue();
                Trace.trace("aphihscF", "slotIDValue = " + String.valueOf(slotIDValue));
                // When the requested slot is this HSC's own slot, its information is rebuilt and
                // written to the CSP on every GetHscInfo call, so a read of the own slot also
                // refreshes it.
                if (slotIDValue == slotID.shortValue()) {
                    // create the HSC information item and stuff it in the CSP
                    hscInfoStr = constructHscInfo(_cimomHandle, _cecNameStr);
                    Trace.trace("aphihscF", "hscInfoStr = " + hscInfoStr);
                    // set information
                    String nbrParams[] = new String[4];
                    // SET_HSC_INFORMATION arguments are the slot ID in hex, a 0 in hex, the string
                    // length in decimal, and the string; for slot 10 and a 48-character string
                    // they are "a", "0", "48" and the string.
                    nbrParams[0] = Integer.toHexString(slotID.intValue());
                    nbrParams[1] = Integer.toHexString(0);
                    nbrParams[2] = Integer.toString(hscInfoStr.length());
                    nbrParams[3] = hscInfoStr;
                    h =
                            HscProviderUtils.doCSPCommand("SET_HSC_INFORMATION", 
                                                       nbrParams, _socket);
                } else { // get the existing one
                    // Other slots are only read; the slot ID is again sent as hex, so slot 3 goes
                    // out as "3" and slot 17 as "11".
                    h =
                            HscProviderUtils.doCSPCommand("GET_HSC_INFORMATION", 
                                                       new String[] {Integer.
                                                               toHexString(slotID.
                                                                       intValue())},
                                                       _socket);
                    // HSC_INFO arrives as bytes and is decoded with the platform's default
                    // charset.
                    hscInfoStr = new String((byte[])h.get("HSC_INFO"));
                    Trace.trace("aphihscF", "hscInfoStr = " + hscInfoStr);
                }

                // shared key is a special case, which is always a 0-length
                // thing
                if (dataTag.equals("RMCKey")) {
                    // 0 length data value
                    results.setElementAt(
                            new CIMValue(
                                    new UnsignedInt16(0)),
                            0);
                    // and a blank string
                    results
                            .setElementAt(new CIMValue(
                                    " "),
                                    1);
                    // For RMCKey the stored value is never returned; the caller always gets length
                    // 0 and a single blank, whichever slot was read.
                    retVal = new CIMValue(new UnsignedInt8((short) SUCCESSFUL));
                } else {
                    // parse the hscInfoStr
                    namePart =
                            dataTag.concat("=");
                    // The first entry whose tag equals dataTag is used, so when a tag appears
                    // twice only its first value is returned.
                    nameIndex = ";".concat(hscInfoStr).indexOf(";".concat(namePart));
                    // Prefixing ";" to both the string and the tag means only a whole tag at an
                    // entry start matches; "Name=" does not match inside "HscName=". A match at
                    // index i in the prefixed string is the tag start at index i in hscInfoStr.
                    if (GlobalConfig.debugLevel(12) > 0) {
                        System.out.println("startIndex = " + nameIndex);
                    }
                    // A tag that is absent is not an error: the method reports length 0 and a
                    // blank, just as for RMCKey.
                    if (nameIndex == -1) {
                        // tag not found
                        results
                                .setElementAt(new CIMValue(new UnsignedInt16(
                                        0)),
                                        0);
                        // and a blank string
                        results
                                .setElementAt(new CIMValue(
                                        " "),
                                        1);
                        retVal = new CIMValue(new UnsignedInt8((short) SUCCESSFUL));
                    } else {
                        // For hscInfoStr "HscName=M*S;HscIPAddr=A;" and tag HscIPAddr, nameIndex
                        // is 12 and namePart "HscIPAddr=" has length 10, so equalIndex is 22, the
                        // first character of the value.
                        equalIndex = nameIndex + namePart.length();
                        if (GlobalConfig.debugLevel(12) > 0) {
                            System.out.println("startIndex = " + equalIndex);
                        }
                        // The value ends at the next ';' after equalIndex; in the same example,
                        // endIndex is 23 and the value is "A".
                        endIndex =
                                hscInfoStr.indexOf(
                                        ';',
                                        equalIndex);
                        if (GlobalConfig.debugLevel(12) > 0) {
                            System.out.println("endIndex = " + endIndex);
                        }
                        dataPart = hscInfoStr.substring(equalIndex, endIndex);
                        if (GlobalConfig.debugLevel(12) > 0) {
                            System.out.println("data = " + dataPart);
                        }
                        // An empty value is returned as a single blank, but the size below is
                        // still computed from the indexes, so "Tag=;" reports length 0 with data "
                        // ".
                        if (dataPart.length() == 0) {
                            dataPart = " ";
                        }
                        // The reported length counts characters of the value between '=' and ';',
                        // not bytes.
                        results.setElementAt(
                                new CIMValue(new UnsignedInt16(endIndex -
                                        equalIndex)),
                                0);
                        results.setElementAt(new CIMValue(dataPart),
                                1);
                        if (GlobalConfig.debugLevel(12) > 0) {
                            System.out.println("result = " + results);
                            System.out.println("after result");
                        }
                        retVal = new CIMValue(new UnsignedInt8((short) SUCCESSFUL));
                    }
                }
            } catch (Throwable e) {
                HSCLogUtils.serverLog(e,
                        HSCLogUtils._HSCInfoClassLogInfo);
                if (e instanceof HSCCIMException) {
                    // HSCCIMExceptions can be re-thrown
                    throw new HSCCIMException(e);
                } else {
                    throw new HSCCIMException("1776");
                }
            }
        } finally {
            Trace.trace("aphihscT", "<- _getHscInfo");
        }

        return retVal;
    }

    /**
     * Method to construct the HSC information string.
     * 
     * @param provHandle
     *            Provider CIMOM handle used to obtain the associated HSC
     *            information instances.
     * @param cecName
     *            Name of the CEC
     * @return A String value of all HSC information.
     * @throws CIMException
     */
    public static String constructHscInfo(ProviderCIMOMHandle provHandle,
            String cecName) throws CIMException {
        try {
            Trace.trace("aphihscT", "-> constructHscInfo");
            Trace.trace("aphihscF", "provHandle = " + provHandle);
            Trace.trace("aphihscF", "cecName = " + cecName);

            // Entries are appended in the order the association returns them; each one ends with
            // ';', which the parser in _getHscInfo relies on to find a value's end.
            String hscInfoData = "";

            // The computer system path is keyed by CreationClassName and Name in namespace
            // root/ibmhscV1_0; it is the source end of the IBMHSC_CompSysHscInfo association
            // searched below.
            CIMObjectPath objectPath =
                    new CIMObjectPath("IBMHSC_ComputerSystem",
                    "root/ibmhscV1_0");
            objectPath
                    .addKey("CreationClassName", new CIMValue(
                            "IBMHSC_ComputerSystem"));
            objectPath.addKey("Name", new CIMValue(
                    cecName));
            CIMObjectPath compSysHscInfoOPH =
                    new CIMObjectPath(
                            "IBMHSC_CompSysHscInfo",
                            "root/ibmhscV1_0");

            // The role and result-role arguments are null, so every HSC information object
            // associated with this system is returned.
            Vector hscInfosVec =
                    CimomWrapper.associatorNames(provHandle, compSysHscInfoOPH,
                            objectPath, 
                            null, 
                            null);
            Trace.trace("aphihscF", "hscInfosVec = " + hscInfosVec);

            // initialze with a false condition
            boolean hscNameFound = false;
            // One flag for each of the four well-known tags records whether an associated instance
            // supplied it; any tag left false gets a default value appended after the loop.
            boolean ipAddrFound = false;
            boolean rmcKeyFound = false;
            boolean hostNameFound = false;

            CIMInstance hscInfoInst = null;
            CIMObjectPath hscInfoOPH = null;
            String dataTagValue = null;
            String dataValue = null;

            // With a null result no stored entries are used, and the string consists only of the
            // four defaults.
            if (hscInfosVec != null) {

                for (int count = 0; count < hscInfosVec.size(); count++) {
                    // for each associated HSC information object
                    hscInfoOPH = (CIMObjectPath)hscInfosVec.elementAt(count);
                    // get the HSC information instance
                    hscInfoInst =
                            CimomWrapper.getInstance(provHandle, hscInfoOPH,
                                    ((CIMOMHandle)provHandle).getClass(hscInfoOPH, false),
                                    false);
                    // Each associated path is expanded into a full instance to read its DataTag
                    // and Data properties; a missing instance or DataTag value fails here and ends
                    // as code 1777.
                    Trace.trace("aphihscF", "hscInfoInst = "
                            + hscInfoInst);
                    // get the DataTag property
                    // and check the value of the property
                    dataTagValue =
                            (String)hscInfoInst.getProperty(
                                    "DataTag").
                                    getValue().getValue();
                    // Tags other than the four known ones set no flag but are still appended
                    // below, so they are carried in the string as well.
                    if (dataTagValue
                            .equals("HscName")) {
                        hscNameFound = true;
                    } else if (dataTagValue
                            .equals("HscIPAddr")) {
                        ipAddrFound = true;
                    } else if (dataTagValue
                            .equals("RMCKey")) {
                        rmcKeyFound = true;
                    } else if (dataTagValue
                            .equals("HscHostName")) {
                        hostNameFound = true;
                    }
                    // get the Data property
                    dataValue =
                            (String)hscInfoInst.getProperty(
                                    "Data")
                                    .getValue()
                                    .getValue();
                    // A duplicated tag is appended once for each instance, so the string can hold
                    // the same tag more than once.
                    hscInfoData +=
                            dataTagValue
                                    .concat("=");
                    // may be null
                    if (dataValue != null) {
                        // A null Data value leaves an empty entry such as "HscName=;", which
                        // suppresses that tag's default.
                        hscInfoData = hscInfoData.concat(dataValue);
                    }
                    hscInfoData +=
                            ";";
                }
            }

            // The local host is looked up even when all four tags were supplied; a lookup failure
            // ends as code 1777.
            InetAddress addr = InetAddress.getLocalHost();

            // When no instance supplied HscName, it defaults to the model and serial number from
            // the VPD, joined by '*'.
            if (hscNameFound == false) {
                hscInfoData +=
                        "HscName="; 
                HSCVPD vpd = new HSCVPD();
                Trace.trace("aphihscD", "vpd = " + vpd);
                // model
                String modelData = "";
                // serial number
                String serialNumData = "";

                // Without VPD both parts stay empty and the entry becomes "HscName=*;".
                if (vpd.isVPDPresent()) {
                    modelData = vpd.getHSCModel();
                    Trace.trace("aphihscF", "modelData = " + modelData);
                    serialNumData = vpd.getHSCSerialNumber();
                    Trace
                            .trace("aphihscF", "serialNumData = "
                                    + serialNumData);
                }

                hscInfoData =
                        hscInfoData.concat(modelData + "*" + serialNumData);
                hscInfoData += ";";
            }

            // The default IP address and host name both come from the local host address obtained
            // above.
            if (ipAddrFound == false) {
                hscInfoData +=
                        "HscIPAddr="
                                .concat(addr.getHostAddress());
                hscInfoData += ";";
            }

            // The RMC key default is always empty, as in "RMCKey=;".
            if (rmcKeyFound == false) {
                hscInfoData +=
                        "RMCKey=";
                hscInfoData += ";";
            }

            if (hostNameFound == false) {
                hscInfoData +=
                        "HscHostName="
                                .concat(addr.getHostName());
                hscInfoData += ";";
            }

            // With no associated instances and no VPD, the result is
            // "HscName=*;HscIPAddr=<address>;RMCKey=;HscHostName=<name>;".
            Trace.trace("aphihscF", "hscInfoData = " + hscInfoData);

            if (GlobalConfig.debugLevel(12) > 0) {
                System.out.println("hscInfoData = " + hscInfoData);
            }
            // Strings longer than 256 characters are rejected with code 1788 and never written to
            // the CSP; exactly 256 characters are accepted.
            if (hscInfoData != null &&
                    hscInfoData.length() > 256) {
                throw new HSCCIMException("1788");
            }
            return hscInfoData;
        } catch (Throwable e) {
            HSCLogUtils.serverLog(e,
                    HSCLogUtils._HSCInfoClassLogInfo);
            // Code 1788 and other HSCCIMExceptions keep their code when wrapped; any other failure
            // becomes code 1777.
            if (e instanceof HSCCIMException) {
                // HSCCIMExceptions can be re-thrown
                throw new HSCCIMException(e);
            } else {
                throw new HSCCIMException("1777");
            }
        } finally {
            Trace.trace("aphihscT", "<- constructHscInfo");
        }
    } // constructHscInfo

}
