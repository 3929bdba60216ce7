/*
 * Serves the IBMHSC_DefaultLparProfile association, which links a partition (Element) to the LPAR
 * profile (Setting) chosen as its default. Most calls forward straight to CimomWrapper using the
 * CIMOM handle that initialize stores, so initialize must run before any other method.
 * createInstance does the real work: it reads the profile, derives the CEC name and partition id
 * from the profile's PartitionName, and locks the CSP over an LCE socket for that CEC. Under the
 * lock it writes the default into NVRAM, drops the partition's earlier default instances and
 * raises a notification; it then unlocks, releases the socket and stores the new instance.
 * deleteInstance and setInstance always reject the request.
 */
package com.ibm.hsc.cim.provider.rs6k;

import com.ibm.hsc.cim.exceptions.HSCCIMException;
import com.ibm.hsc.common.util.HSCLogUtils;
import com.ibm.hsc.common.util.HscProviderSocket;
import com.ibm.hsc.common.util.ProviderLceCommunication;
import com.ibm.hwmca.common.Trace;

import java.util.Enumeration;
import java.util.Vector;

import org.snia.wbem.cim.CIMClass;
import org.snia.wbem.cim.CIMException;
import org.snia.wbem.cim.CIMInstance;
import org.snia.wbem.cim.CIMObjectPath;
import org.snia.wbem.client.CIMOMHandle;
import org.snia.wbem.client.ProviderCIMOMHandle;
import org.snia.wbem.provider.CIMProvider;
import org.snia.wbem.provider.InstanceProvider;
import org.snia.wbem.provider20.AssociatorProvider;
import org.snia.wbemcfg.GlobalConfig;

/**
 * Implements both the instance and associator provider interfaces, so one object answers the
 * CIMOM's instance calls and its association traversal calls for this class.
 */
public class DefaultLparProfileInstProv implements InstanceProvider,
        AssociatorProvider {

    /**
     * Set in initialize and passed to every CimomWrapper call and to the property reads in
     * createInstance; it stays null until initialize runs.
     */
    private CIMOMHandle m_CIMOMHandle = null;

    /**
     * Taken from the provider handle in initialize and used only by cleanup, which casts it to
     * CIMProvider and forwards the call.
     */
    private InstanceProvider ip = null;

    /**
     * The same object as m_CIMOMHandle, cast to ProviderCIMOMHandle so the internal provider can
     * be fetched from it.
     */
    private ProviderCIMOMHandle pch = null;

    /**
     * Key passed to GlobalConfig.debugLevel; every console print in this class except those in
     * execQuery runs only when that lookup returns a value above zero.
     */
    private final static int LPARProviderDebug = 2;

    public DefaultLparProfileInstProv() {
        super();
    }

    /**
     * Stores the handle in both fields and fetches the internal provider; the Trace calls record
     * the handle and provider whether or not console debugging is on.
     */
    public void initialize(CIMOMHandle p_CimOM) throws CIMException {
        if (GlobalConfig.debugLevel(LPARProviderDebug) > 0) {
            System.out.print("********************************");
            System.out
                    .println("********************************");
            System.out
            .println("DefaultLparProfile InstanceProvider - initialize");
        }
        Trace.trace("apdphscT", "-> initialize");
        if (GlobalConfig.debugLevel(LPARProviderDebug) > 0) {
            System.out.println("initialize - CIMOMHandle = " + p_CimOM);
        }
        Trace.trace("apdphscF", "CIMOMHandle = " + p_CimOM);
        m_CIMOMHandle = p_CimOM;
        // The cast throws ClassCastException if the CIMOM hands over a plain CIMOMHandle, and then
        // neither pch nor ip is set.
        pch = (ProviderCIMOMHandle) p_CimOM;
        if (GlobalConfig.debugLevel(LPARProviderDebug) > 0) {
            System.out
                    .println("initialize - ProviderCIMOMHandle = " + pch);
        }
        Trace.trace("apdphscD", "ProviderCIMOMHandle = " + pch);
        // The internal provider is kept only so that cleanup can be forwarded to it.
        ip = pch.getInternalProvider();
        if (GlobalConfig.debugLevel(LPARProviderDebug) > 0) {
            System.out.println("initalize - InternalProvider = " + ip);
        }
        Trace.trace("apdphscF", "InternalProvider = " + ip);
        Trace.trace("apdphscT", "<- initialize");
        if (GlobalConfig.debugLevel(LPARProviderDebug) > 0) {
            System.out.print("********************************");
            System.out
                    .println("********************************");
        }
    }

    /**
     * Passes cleanup on to the internal provider obtained in initialize; this provider holds no
     * resources of its own to release.
     */
    public void cleanup() throws CIMException {
        if (GlobalConfig.debugLevel(LPARProviderDebug) > 0) {
            System.out.print("********************************");
            System.out
                    .println("********************************");
            System.out
            .println("DefaultLparProfile InstanceProvider - cleanup");
        }
        Trace.trace("apdphscT", "-> cleanup");
        ((CIMProvider) ip).cleanup();
        Trace.trace("apdphscT", "<- cleanup");
        if (GlobalConfig.debugLevel(LPARProviderDebug) > 0) {
            System.out.print("********************************");
            System.out
                    .println("********************************");
        }
    }

    /*
     * Marks the given LPAR profile as the default profile of its partition:
     * writes the setting to NVRAM under the CSP lock, removes any existing
     * default profile instances for the partition, raises a notification
     * event and then creates the new instance in the CIMOM.
     */
    public CIMObjectPath createInstance(CIMObjectPath p_cop, CIMInstance p_ci)
            throws CIMException {

        // elementCOP and settingCOP are read from the new instance itself, not from p_cop, which
        // is used only when the instance is finally created.
        CIMObjectPath elementCOP = null;
        CIMObjectPath settingCOP = null;

        CIMInstance cominsSetting = null;

        String partitionName = null;

        // Declared outside the try so the finally blocks can read them; lceSocket stays null if
        // obtainSocket fails, and locked stays false until the CSP grants the lock.
        HscProviderSocket lceSocket = null;
        boolean locked = false;

        short partitionID;
        String CECname = null;
        String SettingID = null;

        if (GlobalConfig.debugLevel(LPARProviderDebug) > 0) {
            System.out.print("********************************");
            System.out
                    .println("********************************");
            System.out
            .println("DefaultLparProfile InstanceProvider - createInstance");
        }
        Trace.trace("apdphscT", "-> createInstance");

        if (GlobalConfig.debugLevel(LPARProviderDebug) > 0) {
            System.out.println("createInstance - CIMObjectPath = " + p_cop);
            System.out.println("createInstance - CIMInstance  = " + p_ci);
        }
        Trace.trace("apdphscF", "CIMInstance = " + p_ci);
        Trace.trace("apdphscF", "CIMObjectPath = " + p_cop);

        // lower level plumbing to get to the setting association
        // component instance

        elementCOP = (CIMObjectPath) p_ci.getProperty("Element").getValue()
                .getValue();
        // Each reference property is unwrapped twice, from property to CIMValue to the object path
        // it holds; the cast fails if the property does not carry a path.
        settingCOP = (CIMObjectPath) p_ci.getProperty("Setting").getValue()
                .getValue();

        // make sure partition exists
        CimomWrapper.getInstance(m_CIMOMHandle, elementCOP, new CIMClass(
                "IBMHSC_Partition"), false);
        // The partition instance fetched above is discarded; only the profile instance fetched
        // next supplies data for the rest of the method.
        if (GlobalConfig.debugLevel(LPARProviderDebug) > 0) {
            System.out.println("\ncreateInstance -  Partition exists in CIMOM");
        }
        Trace.trace("apdphscD", "Partition exists");

        // make sure profile exists.

        cominsSetting = CimomWrapper.getInstance(m_CIMOMHandle, settingCOP,
                new CIMClass("IBMHSC_LparProfile"), false);
        if (GlobalConfig.debugLevel(LPARProviderDebug) > 0) {
            System.out.println("\ncreateInstance - Profile exists in CIMOM");
        }
        Trace.trace("apdphscD", "Profile Exists");

        // The partition name comes from the profile, not from the Element path, and it drives the
        // CEC name, the partition id and the search for old defaults.
        partitionName = (String) cominsSetting.getProperty("PartitionName")
                .getValue().getValue();

        if (GlobalConfig.debugLevel(LPARProviderDebug) > 0) {
            System.out.println("\ncreateInstance - PartitionName = "
                    + partitionName);
        }
        Trace.trace("apdphscD", "PartitionName = " + partitionName);

        // the CEC name follows the '*' in the partition name
        
        CECname = partitionName.substring(partitionName.indexOf('*') + 1);
        
        // Example: "003*CEC1" gives indexOf('*') = 3, so substring(4) yields "CEC1". With no '*',
        // indexOf returns -1, substring(0) keeps the whole name, and that whole name is then used
        // as the CEC key.
        if (GlobalConfig.debugLevel(LPARProviderDebug) > 0) {
            System.out.println("\ncreateInstance - CECName = " + CECname);
        }
        Trace.trace("apdphscD", "CECName = " + CECname);

        SettingID = (String) cominsSetting.getProperty("SettingID").getValue()
                .getValue();

        if (GlobalConfig.debugLevel(LPARProviderDebug) > 0) {
            System.out.println("\ncreateInstance - Got SettingID");
        }
        Trace.trace("apdphscD", "SettingID = " + SettingID);

        // the first 3 characters of the partition name hold the partition id

        String partID = partitionName.substring(0, 3);
        // Example: "003*CEC1" gives "003", which parses to 3. A name shorter than three
        // characters, or one whose first three characters are not a number, throws here before the
        // try, so nothing is logged or wrapped and no socket has been taken.
        partitionID = Short.parseShort(partID);

        if (GlobalConfig.debugLevel(LPARProviderDebug) > 0) {
            System.out.println("\ncreateInstance - partitionID = "
                    + partitionID);
        }
        Trace.trace("apdphscD", "partitionID = " + partitionID);

        /*
         * invoke a CSP command to set the LPAR NVRAM to indicate that this is
         * the default LPAR profile
         */
        try {
            // The socket is obtained inside the try so that the finally blocks still run if this
            // fails. The socket release below runs on every path out of the try; the unlock
            // command runs only once the lock was granted.
            lceSocket = ProviderLceCommunication.obtainSocket(CECname);
            // The socket is chosen by CEC name, and this same socket carries the lock, the NVRAM
            // write, the notification and the unlock, so all of them reach the same CEC.
            if (GlobalConfig.debugLevel(LPARProviderDebug) > 0) {
                System.out.println("\ncreateInstance - LCESocket = " + lceSocket);
            }
            Trace.trace("apdphscF", "Obtained LCESocket");

            // there can only be 1 default per partition, so remove
            // the existing ones
            Vector elements = CimomWrapper.enumInstances(m_CIMOMHandle,
                    new CIMObjectPath("IBMHSC_DefaultLparProfile",
                            "root/ibmhscV1_0"), false, new CIMClass(
                            "IBMHSC_DefaultLparProfile"));

            // Scans every IBMHSC_DefaultLparProfile in the namespace. For each one it follows the
            // Element reference and compares that partition's Name with the profile's
            // PartitionName. Matches are collected here and deleted only after the NVRAM write
            // has succeeded.
            Enumeration e = elements.elements();
            CIMObjectPath cop = null;
            CIMObjectPath cop1 = null;
            // Kept separate from the scan so that no old default is deleted unless the lock is
            // granted and the NVRAM write returns normally.
            Vector oldDefaults = new Vector();
            while (e.hasMoreElements()) {
                cop = (CIMObjectPath) e.nextElement();
                // Reads the Element reference of the existing default through the CIMOM handle,
                // then reads the Name of the partition it points to; that costs two property reads
                // for each existing default in the namespace.
                cop1 = (CIMObjectPath) m_CIMOMHandle.getProperty(cop, "Element")
                        .getValue();
                // The call is equals on partitionName, so a partition with a null Name just fails
                // to match; the match is case-sensitive, and every match is collected, not only
                // the first.
                if (partitionName.equals((String) m_CIMOMHandle.getProperty(
                        cop1, "Name").getValue())) {
                    if (GlobalConfig.debugLevel(LPARProviderDebug) > 0) {
                        System.out
                                .println("\ncreateInstance - Deleting IBMHSC_DefaultLparProfile "
                                        + cop);
                    }
                    // remember old instance for deletion
                    oldDefaults.addElement(cop);
                }
            }

            // Value "1" with this HSC's id asks the CSP for the lock. A null reply throws 01F5,
            // but the catch below logs it and wraps it in a new HSCCIMException, so callers see
            // the wrapper rather than 01F5 itself. The existing defaults were read before this
            // lock was requested.
            if (HscProviderUtils.doCSPCommand("SET_LOCK_VALUE", new String[] {
                    "1", HscProviderUtils.getHscID() },
                            lceSocket) == null) {
                throw new HSCCIMException("01F5");
            }
            // Set only after a non-null reply, so a refused lock request never causes the unlock
            // command in the finally block.
            locked = true;
            if (GlobalConfig.debugLevel(LPARProviderDebug) > 0) {
                System.out.println("\ncreateInstance - Locked CSP");
            }
            Trace.trace("apdphscF", "Locked CSP");

            // NVRAM objects are looked up by the same CEC name that chose the socket.
            NVRAM n = (NVRAM) NVRAM.NVRAM_TABLE.get(CECname);

            // The default is recorded by partition id and profile SettingID. If this throws,
            // control skips the deletions and the notification and goes to the catch, so the old
            // default instances stay in the CIMOM.
            n.setDefaultLPARProfile(partitionID, SettingID, lceSocket);

            // delete old instances
            for (Enumeration d = oldDefaults.elements(); d.hasMoreElements();) {
                // Runs only after the NVRAM write returned normally. If a deletion throws, the
                // remaining old defaults stay, the NVRAM keeps the new setting, and the new
                // instance is not created because the exception is rethrown.
                CimomWrapper.deleteInstance(m_CIMOMHandle, (CIMObjectPath) d.nextElement());
            }

            try {
                // The partition id is sent in hex without padding, e.g. 12 becomes "c" and 3
                // becomes "3"; the other literal values go as written, and the SettingID is
                // appended last.
                HscProviderUtils.doCSPCommand(
                        "SET_NOTIFICATION_EVENT_CEC_LPAR_PROFILE_SET_DEFAULT",
                        new String[] { "0", HscProviderUtils.getHscID(), "4",
                                "8", Integer.toHexString(partitionID),
                                SettingID }, lceSocket);
            } catch (Throwable ex) {
                // A failed notification is only logged, so the NVRAM change and the deletions
                // stand and the method continues.
                HSCLogUtils.serverLog(ex, HSCLogUtils._ProfileClassLogInfo);
            }
            if (GlobalConfig.debugLevel(LPARProviderDebug) > 0) {
                System.out.println("\ncreateInstance - Wrote NVRAM");
            }

        } catch (Throwable e) {
            // Catches every Throwable raised in the try, including runtime errors and the 01F5
            // exception thrown above, logs it and rethrows it wrapped; the finally blocks then
            // still unlock and release.
            HSCLogUtils.serverLog(e, HSCLogUtils._ProfileClassLogInfo);
            throw new HSCCIMException(e);

        } finally {
            try {
                // Value "2" releases the CSP lock taken with "1" above, under the same HSC id, and
                // is sent only if that lock was granted. If
                // this throws, the 01F6 exception replaces any exception already in flight from
                // the try. A call that wrote NVRAM can therefore still fail with 01F6.
                if (locked) {
                    HscProviderUtils.doCSPCommand("SET_LOCK_VALUE", new String[] {
                            "2",
                            HscProviderUtils.getHscID() }, lceSocket);
                    if (GlobalConfig.debugLevel(LPARProviderDebug) > 0) {
                        System.out.println("\ncreateInstance - Unlocked CSP");
                    }
                    Trace.trace("apdphscF", "Unlocked CSP");
                }

            } catch (Throwable e) {
                HSCLogUtils.serverLog(e, HSCLogUtils._ProfileClassLogInfo);
                throw new HSCCIMException("01F6");

            } finally {
                try {
                    // The null check covers the case where obtainSocket itself threw and no socket
                    // was ever assigned.
                    if (lceSocket != null) {
                        lceSocket.releaseLock();
                    }
                    if (GlobalConfig.debugLevel(LPARProviderDebug) > 0) {
                        System.out
                                .println("\ncreateInstance - Released LCESocket");
                    }
                    Trace.trace("apdphscF", "Released LCESocket");

                } catch (Throwable e) {
                    // A failed release is logged but not rethrown, so the result of the call
                    // depends only on the earlier steps.
                    HSCLogUtils.serverLog(e, HSCLogUtils._ProfileClassLogInfo);

                }
            }
        }
        // Reached only when the try finished without an exception and the unlock did not throw.
        // The caller's path and instance are passed on unchanged, and the path CimomWrapper
        // returns is what this method returns.
        CIMObjectPath s = CimomWrapper.createInstance(m_CIMOMHandle, p_cop,
                p_ci);
        if (GlobalConfig.debugLevel(LPARProviderDebug) > 0) {
            System.out.println("\ncreateInstance -  return CIMObjectPath = "
                    + s);
        }
        Trace.trace("apdphscF", "returned CIMObjectPath = " + s);
        Trace.trace("apdphscT", "<- createInstance");
        if (GlobalConfig.debugLevel(LPARProviderDebug) > 0) {
            System.out.print("********************************");
            System.out
                    .println("********************************");
        }

        return s;
    }

    /**
     * The three-argument form; it forwards the path, the boolean and the class to CimomWrapper and
     * returns its vector as is.
     */
    public Vector enumInstances(CIMObjectPath p_cop, boolean b, CIMClass p_cc)
            throws CIMException {
        Vector s = null;
        if (GlobalConfig.debugLevel(LPARProviderDebug) > 0) {
            System.out.print("********************************");
            System.out
                    .println("********************************");
            System.out
            .println("DefaultLparProfile InstanceProvider - enumInstances");
        }
        Trace.trace("apdphscT", "-> enumInstances");
        if (GlobalConfig.debugLevel(LPARProviderDebug) > 0) {
            System.out.println("enumInstances - CIMObjectPath = " + p_cop);
        }
        Trace.trace("apdphscF", "CIMObjectPath = " + p_cop);
        if (GlobalConfig.debugLevel(LPARProviderDebug) > 0) {
            System.out.println("enumInstances - boolean = " + b);
        }
        Trace.trace("apdphscF", "boolean = " + b);

        // Only the wrapper call does work here; everything around it is tracing and debug output.
        s = CimomWrapper.enumInstances(m_CIMOMHandle, p_cop, b, p_cc);
        if (GlobalConfig.debugLevel(LPARProviderDebug) > 0) {
            System.out.println("enumInstances - Return Vector = " + s);
        }
        Trace.trace("apdphscF", "return Vector = " + s);
        Trace.trace("apdphscT", "<- enumInstances");
        if (GlobalConfig.debugLevel(LPARProviderDebug) > 0) {
            System.out.print("********************************");
            System.out
                    .println("********************************");
        }

        return s;
    }

    /**
     * Same as the overload above, but the deep flag is passed through as well.
     */
    public Vector enumInstances(CIMObjectPath p_cop, boolean p_includeQual,
            CIMClass p_cc, boolean p_deep) throws CIMException {
        Vector s = null;
        if (GlobalConfig.debugLevel(LPARProviderDebug) > 0) {
            System.out.print("********************************");
            System.out
                    .println("********************************");
            System.out
            .println("DefaultLparProfile InstanceProvider - enumInstances");
        }
        Trace.trace("apdphscT", "-> enumInstances");
        if (GlobalConfig.debugLevel(LPARProviderDebug) > 0) {
            System.out.println("enumInstances - CIMObjectPath = " + p_cop);
        }
        Trace.trace("apdphscF", "CIMObjectPath = " + p_cop);
        if (GlobalConfig.debugLevel(LPARProviderDebug) > 0) {
            System.out.println("enumInstances - boolean = " + p_includeQual);
        }
        Trace.trace("apdphscF", "boolean = " + p_includeQual);
        if (GlobalConfig.debugLevel(LPARProviderDebug) > 0) {
            System.out.println("enumInstances - boolean = " + p_deep);
        }
        Trace.trace("apdphscF", "boolean = " + p_deep);

        // The include-qualifiers and deep flags reach CimomWrapper unchanged; this provider
        // applies no filtering of its own.
        s = CimomWrapper.enumInstances(m_CIMOMHandle, p_cop, p_includeQual,
                p_cc, p_deep);

        if (GlobalConfig.debugLevel(LPARProviderDebug) > 0) {
            System.out.println("enumInstances - Return Vector = " + s);
        }
        Trace.trace("apdphscF", "return Vector = " + s);
        Trace.trace("apdphscT", "<- enumInstances");
        if (GlobalConfig.debugLevel(LPARProviderDebug) > 0) {
            System.out.print("********************************");
            System.out
                    .println("********************************");
        }

        return s;
    }

    /**
     * Fetches the stored association instance through CimomWrapper; nothing is re-read from NVRAM
     * or the CSP.
     */
    public CIMInstance getInstance(CIMObjectPath p_cop, CIMClass p_cc,
            boolean p_deep) throws CIMException {
        CIMInstance s = null;
        if (GlobalConfig.debugLevel(LPARProviderDebug) > 0) {
            System.out.print("********************************");
            System.out
                    .println("********************************");
            System.out
            .println("DefaultLparProfile InstanceProvider - getInstance");
        }
        Trace.trace("apdphscT", "-> getInstance");
        if (GlobalConfig.debugLevel(LPARProviderDebug) > 0) {
            System.out.println("getInstance - CIMObjectPath = " + p_cop);
        }
        Trace.trace("apdphscF", "CIMObjectPath = " + p_cop);
        if (GlobalConfig.debugLevel(LPARProviderDebug) > 0) {
            System.out.println("getInstance - boolean = " + p_deep);
        }
        Trace.trace("apdphscF", "boolean = " + p_deep);

        // The returned instance is what the CIMOM already holds, so it reflects whatever
        // createInstance last stored.
        s = CimomWrapper.getInstance(m_CIMOMHandle, p_cop, p_cc, p_deep);
        if (GlobalConfig.debugLevel(LPARProviderDebug) > 0) {
            System.out.println("getInstance - Return CIMInstance = " + s);
        }
        Trace.trace("apdphscF", "return CIMInstance = " + s);
        Trace.trace("apdphscT", "<- getInstance");
        if (GlobalConfig.debugLevel(LPARProviderDebug) > 0) {
            System.out.print("********************************");
            System.out
                    .println("********************************");
        }
        return s;
    }

    /**
     * Always throws 07D8, so an existing default can be removed only when createInstance replaces
     * it with another default for the same partition.
     */
    public void deleteInstance(CIMObjectPath p_cop) throws CIMException {
        if (GlobalConfig.debugLevel(LPARProviderDebug) > 0) {
            System.out.print("********************************");
            System.out
                    .println("********************************");
            System.out
            .println("DefaultLparProfile InstanceProvider - deleteInstance");
        }

        throw new HSCCIMException("07D8");

    }

    /**
     * Always throws 07D9, so a default can change only through createInstance.
     */
    public void setInstance(CIMObjectPath p_cop, CIMInstance p_ci)
            throws CIMException {
        if (GlobalConfig.debugLevel(LPARProviderDebug) > 0) {
            System.out.print("********************************");
            System.out
                    .println("********************************");
            System.out
            .println("DefaultLparProfile InstanceProvider - setInstance");
        }
        throw new HSCCIMException("07D9");
    }

    /**
     * Forwards the query to CimomWrapper; unlike the other methods, its console output is not
     * gated by the debug level and it writes no Trace records.
     */
    public Vector execQuery(CIMObjectPath p_cop, String p_str, int p_i,
            CIMClass p_cc) throws CIMException {
        Vector s = null;
        System.out.print("********************************");
        System.out
                .println("********************************");
        System.out
        .println("DefaultLparProfile InternalProvider - execQuery");
        System.out.println("execQuery - CIMObjectPath = " + p_cop);
        System.out.println("execQuery - String = " + p_str);
        System.out.println("execQuery - int = " + p_i);

        // The query string and the int argument are passed on unchanged; no parsing happens in
        // this provider.
        s = CimomWrapper.execQuery(m_CIMOMHandle, p_cop, p_str, p_i, p_cc);
        System.out.println("execQuery - Return Vector = " + s);
        System.out.print("********************************");
        System.out
                .println("********************************");

        return s;
    }

    /**
     * Association calls are answered from the CIMOM's stored instances through CimomWrapper, with
     * all four arguments passed through unchanged.
     */
    public Vector associatorNames(CIMObjectPath p_path, CIMObjectPath p_path2,
            String p_resultClass, String p_role) throws CIMException {
        Vector a = null;
        if (GlobalConfig.debugLevel(LPARProviderDebug) > 0) {
            System.out.print("********************************");
            System.out
                    .println("********************************");
            System.out
            .println("DefaultLparProfile AssociatorProvider - associatorNames");
        }
        Trace.trace("apdphscT", "-> associatorNames");
        if (GlobalConfig.debugLevel(LPARProviderDebug) > 0) {
            System.out.println("associatorNames - CIMObjectPath = " + p_path);
        }
        Trace.trace("apdphscF", "CIMObjectPath = " + p_path);
        if (GlobalConfig.debugLevel(LPARProviderDebug) > 0) {
            System.out.println("associatorNames - CIMObjectPath = " + p_path2);
        }
        Trace.trace("apdphscF", "CIMObjectPath = " + p_path2);
        if (GlobalConfig.debugLevel(LPARProviderDebug) > 0) {
            System.out
                    .println("associatorNames - String = " + p_resultClass);
        }
        Trace.trace("apdphscF", "String = " + p_resultClass);
        if (GlobalConfig.debugLevel(LPARProviderDebug) > 0) {
            System.out.println("associatorNames - String = " + p_role);
        }
        Trace.trace("apdphscF", "String = " + p_role);

        a = CimomWrapper.associatorNames(m_CIMOMHandle, p_path, p_path2,
                p_resultClass, p_role);
        if (GlobalConfig.debugLevel(LPARProviderDebug) > 0) {
            System.out.println("associatorNames - Return Vector = " + a);
        }
        Trace.trace("apdphscF", "Return vector = " + a);
        Trace.trace("apdphscT", "<- associatorNames");
        if (GlobalConfig.debugLevel(LPARProviderDebug) > 0) {
            System.out.print("********************************");
            System.out
                    .println("********************************");
        }
        return a;
    }

    /**
     * Forwards all seven arguments to CimomWrapper; the property list and the include flags are
     * applied there, not here.
     */
    public Vector associators(CIMObjectPath p_path, CIMObjectPath p_cop,
            String p_resultClass, String p_role, boolean p_includeQual,
            boolean p_includeOrigin, String[] p_list) throws CIMException {
        Vector a = null;
        if (GlobalConfig.debugLevel(LPARProviderDebug) > 0) {
            System.out.print("********************************");
            System.out
                    .println("********************************");
            System.out
            .println("DefaultLparProfile AssociatorProvider - associators");
        }
        Trace.trace("apdphscT", "-> associators");
        if (GlobalConfig.debugLevel(LPARProviderDebug) > 0) {
            System.out.println("associators - CIMObjectPath = " + p_path);
        }
        Trace.trace("apdphscF", "CIMObjectPath = " + p_path);
        if (GlobalConfig.debugLevel(LPARProviderDebug) > 0) {
            System.out.println("associators - CIMObjectPath = " + p_cop);
        }
        Trace.trace("apdphscF", "CIMObjectPath = " + p_cop);
        if (GlobalConfig.debugLevel(LPARProviderDebug) > 0) {
            System.out.println("associators - String = " + p_resultClass);
        }
        Trace.trace("apdphscF", "String = " + p_resultClass);
        if (GlobalConfig.debugLevel(LPARProviderDebug) > 0) {
            System.out.println("associators - String = " + p_role);
        }
        Trace.trace("apdphscF", "String = " + p_role);
        if (GlobalConfig.debugLevel(LPARProviderDebug) > 0) {
            System.out.println("associators - boolean = " + p_includeQual);
        }
        Trace.trace("apdphscF", "boolean = " + p_includeQual);
        if (GlobalConfig.debugLevel(LPARProviderDebug) > 0) {
            System.out.println("associators - boolean = " + p_includeOrigin);
        }
        Trace.trace("apdphscF", "boolean = " + p_includeOrigin);
        if (GlobalConfig.debugLevel(LPARProviderDebug) > 0) {
            System.out.println("associators - String[] = " + p_list);
        }

        // The returned vector comes straight from CimomWrapper and is returned without change
        // after tracing.
        a = CimomWrapper.associators(m_CIMOMHandle, p_path, p_cop,
                p_resultClass, p_role, p_includeQual, p_includeOrigin, p_list);
        if (GlobalConfig.debugLevel(LPARProviderDebug) > 0) {
            System.out.println("associators - Return Vector = " + a);
        }
        Trace.trace("apdphscF", "Return vector = " + a);
        Trace.trace("apdphscT", "<- associators");
        if (GlobalConfig.debugLevel(LPARProviderDebug) > 0) {
            System.out.print("********************************");
            System.out
                    .println("********************************");
        }

        return a;
    }

    /**
     * Forwards the reference-name lookup with the same arguments and returns the resulting vector
     * unchanged.
     */
    public Vector referenceNames(CIMObjectPath p_path, CIMObjectPath p_cop,
            String p_resultClass) throws CIMException {
        Vector r = null;
        if (GlobalConfig.debugLevel(LPARProviderDebug) > 0) {
            System.out.print("********************************");
            System.out
                    .println("********************************");
            System.out
            .println("DefaultLparProfile AssociatorProvider - referenceNames");
        }
        Trace.trace("apdphscT", "-> referenceNames");
        if (GlobalConfig.debugLevel(LPARProviderDebug) > 0) {
            System.out.println("referenceNames - CIMObjectPath = " + p_path);
        }
        Trace.trace("apdphscF", "CIMObjectPath = " + p_path);
        if (GlobalConfig.debugLevel(LPARProviderDebug) > 0) {
            System.out.println("referenceNames - CIMObjectPath = " + p_cop);
        }
        Trace.trace("apdphscF", "CIMObjectPath = " + p_cop);
        if (GlobalConfig.debugLevel(LPARProviderDebug) > 0) {
            System.out.println("referenceNames - String = " + p_resultClass);
        }
        Trace.trace("apdphscF", "String = " + p_resultClass);

        // Like the other associator methods, this reads only what the CIMOM holds and sends
        // nothing to the CSP.
        r = CimomWrapper
                .referenceNames(m_CIMOMHandle, p_path, p_cop, p_resultClass);
        if (GlobalConfig.debugLevel(LPARProviderDebug) > 0) {
            System.out.println("referenceNames - Return Vector = " + r);
        }
        Trace.trace("apdphscF", "Return Vector = " + r);
        Trace.trace("apdphscT", "<- referenceNames");
        if (GlobalConfig.debugLevel(LPARProviderDebug) > 0) {
            System.out.print("********************************");
            System.out
                    .println("********************************");
        }

        return r;
    }

    /**
     * Returns full reference instances through CimomWrapper; the qualifier, origin and
     * property-list arguments are passed on unchanged.
     */
    public Vector references(CIMObjectPath p_path, CIMObjectPath p_cop,
            String p_resultClass, boolean p_includeQual, boolean p_includeOrigin,
            String[] p_list) throws CIMException {
        Vector r = null;
        if (GlobalConfig.debugLevel(LPARProviderDebug) > 0) {
            System.out.print("********************************");
            System.out
                    .println("********************************");
            System.out
            .println("DefaultLparProfile AssociatorProvider - references");
        }
        Trace.trace("apdphscT", "-> references");
        if (GlobalConfig.debugLevel(LPARProviderDebug) > 0) {
            System.out.println("referencess - CIMObjectPath = " + p_path);
        }
        Trace.trace("apdphscF", "CIMObjectPath = " + p_path);
        if (GlobalConfig.debugLevel(LPARProviderDebug) > 0) {
            System.out.println("references - CIMObjectPath = " + p_cop);
        }
        Trace.trace("apdphscF", "CIMObjectPath = " + p_cop);
        if (GlobalConfig.debugLevel(LPARProviderDebug) > 0) {
            System.out.println("references - String = " + p_resultClass);
        }
        Trace.trace("apdphscF", "String = " + p_resultClass);
        if (GlobalConfig.debugLevel(LPARProviderDebug) > 0) {
            System.out.println("references - boolean = " + p_includeQual);
        }
        Trace.trace("apdphscF", "boolean = " + p_includeQual);
        if (GlobalConfig.debugLevel(LPARProviderDebug) > 0) {
            System.out.println("references - boolean = " + p_includeOrigin);
        }
        Trace.trace("apdphscF", "boolean = " + p_includeOrigin);
        if (GlobalConfig.debugLevel(LPARProviderDebug) > 0) {
            System.out.println("references - String[] = " + p_list);
        }
        // This is the only step with effect; the surrounding code only logs the arguments and the
        // result.
        r = CimomWrapper.references(m_CIMOMHandle, p_path, p_cop,
                p_resultClass, p_includeQual, p_includeOrigin, p_list);

        if (GlobalConfig.debugLevel(LPARProviderDebug) > 0) {
            System.out.println("references - Return Vector = " + r);
        }
        Trace.trace("apdphscT", "Return vector = " + r);
        Trace.trace("apdphscT", "<- references");
        if (GlobalConfig.debugLevel(LPARProviderDebug) > 0) {
            System.out.print("********************************");
            System.out
                    .println("********************************");
        }

        return r;
    }

}
