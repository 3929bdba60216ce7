/*
 * Activates a system profile on a managed system through a CIM method call. The provider checks
 * the caller's activate permission, reads the system's Name from the target path, opens a socket
 * to that system and sets a lock value before changing anything. If no defined partition is in a
 * running state, it redefines the idle slots, clears processor assignments and deletes this
 * system's allocated-processor associations. It then walks the profile's settings in ActivateOrder
 * and constructs an Activator for each partition that is not running. Failed partition names are
 * collected and reported in one exception after the lock and socket are released.
 */
package com.ibm.hsc.cim.provider.rs6k;

import com.ibm.hsc.cim.exceptions.HSCCIMException;
import com.ibm.hsc.common.bundles.HSCResourceBundleUtil;
import com.ibm.hsc.common.util.HSCLogUtils;
import com.ibm.hsc.common.util.HscProviderSocket;
import com.ibm.hsc.common.util.ProviderLceCommunication;
import com.ibm.hsc.security.HscPermission;
import com.ibm.hwmca.common.Trace;

import java.util.Enumeration;
import java.util.Vector;

import org.snia.wbem.cim.CIMClass;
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

/**
 * The Class ActivateSystemProfileMethProv.
 */
public class ActivateSystemProfileMethProv implements MethodProvider {
	/** The cimomhandle. */
	private static ProviderCIMOMHandle cimomhandle = null;

	/** The instance provider. */
	private static InstanceProvider instanceProvider = null;

	/** The cim handle. */
	private static CIMOMHandle cimHandle = null;

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.snia.wbem.provider.CIMProvider#initialize(org.snia.wbem.client.CIMOMHandle
	 * )
	 */
	public void initialize(CIMOMHandle ch) throws CIMException {
		// Both static handle fields hold the same object and are shared by every instance of this
		// provider. The cast throws ClassCastException if the handle passed in is not a
		// ProviderCIMOMHandle.
		System.out.println("In ActivateSystemProfileMethProv");
		Trace.trace("apcshscT", "ActivateSystemProfileMethProv", "-> initialize");
		cimHandle = ch;
		cimomhandle = (ProviderCIMOMHandle) ch;

		Trace.trace("apcshscT", "ActivateSystemProfileMethProv", "<- initialize");
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.snia.wbem.provider.CIMProvider#cleanup()
	 */
	public void cleanup() throws CIMException {
		System.out.println("In cleanup ActivateSystemProfileMethProv");
		Trace.trace("apcshscT", "ActivateSystemProfileMethProv", "-> cleanup");

		// Cleanup is passed on only when an instance provider reference has been set.
		if (instanceProvider != null)
			((CIMProvider) instanceProvider).cleanup();
		Trace.trace("apcshscT", "ActivateSystemProfileMethProv", "<- cleanup");
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.snia.wbem.provider.MethodProvider#invokeMethod(org.snia.wbem.cim.CIMObjectPath
	 * , java.lang.String, java.util.Vector, java.util.Vector)
	 */
	public CIMValue invokeMethod(CIMObjectPath path, String methodName,
			Vector inParams, Vector outParams) throws CIMException {
		System.out
				.println(" inside of the invoke method in the ActivateSys Provider..");

		
		// The permission check runs before any socket or lock is obtained, so a caller without the
		// activate action on sysprofile changes nothing on the system.
		if (!HscProviderUtils.checkPermission(new HscPermission("sysprofile", HscPermission.HSC_ACTION_ACTIVATE), null)) {
			throw new HSCCIMException("1584");
		}
		
				
		CIMInstance lparProfileInstance;
		Integer tempInt;

		HscProviderSocket s = null;

		CIMValue cv = null;

		// Collects the UserDefinedName of each partition whose activation threw a CIMException;
		// the finally block reads it after the lock is released.
		Vector invalidParts = new Vector();
		String[] args = new String[2];
		String[] lvArgs = new String[2];
		String[] lsArgs = new String[2];
		// run the activation
		Trace.trace("apcshscT", "ActivateSystemProfileMethProv",
				"-> invokemethod");

		// we only support activate system profile here...
		if (path.getObjectName().equalsIgnoreCase("ibmhsc_computersystem")) {
			// The method-name check applies only when the object name is ibmhsc_computersystem;
			// for any other class, every method name goes on to the activation. The Integer -1
			// returned here differs from the UnsignedInt8 0 returned on success.
			if (!methodName.equalsIgnoreCase("activateSystemProfile")) {
				System.out.println("Wrong method being called");
				return new CIMValue(new Integer(-1));
			}
		}

		// The trimmed name is used both as the key for the socket and in the exact, case-sensitive
		// comparison with each processor's SystemName below.
		String sysName = (String) ((CIMOMHandle) cimomhandle).getProperty(path,
				"Name").getValue();
		sysName = sysName.trim();
		System.out.println(new StringBuffer().append("Name of the Cec is :")
				.append(sysName).toString());
		Trace.trace("apcshscT", "Cec Name is ....", sysName);
		// Records whether SET_LOCK_VALUE 1 succeeded, so the finally block sends the release value
		// only for a lock actually taken.
		boolean locked = false;
		try {

			// If this call throws, s stays null, and the releaseLock call in the finally block
			// fails inside its own catch, which only logs it.
			s = ProviderLceCommunication.obtainSocket(sysName);

			Trace.trace("apcshscT", "The Obtained Socket is ....", s.toString());

			// Lock value 1 is set before any change to the system, and once it is set the finally
			// block sets value 2 with the same HSC id.
			int lockOpt = 1;
			lvArgs[0] = Integer.toHexString(lockOpt);
			lvArgs[1] = HscProviderUtils.getHscID();
			System.out.println(" before the locking of csp...");
			HscProviderUtils.doCSPCommand("SET_LOCK_VALUE", lvArgs, s);
			locked = true;

			System.out.println(" after  the locking of csp...");
			// undefine the inactive partition slots and free the processors,
			// but only when no partition is running

			Integer tmp = (Integer) HscProviderUtils.doCSPCommand("GET_CEC_STATE",
					null, s).get("CEC_STATE");

			int cecState = tmp.intValue();

			Integer mode = (Integer) HscProviderUtils.doCSPCommand(
					"GET_CEC_CAPABILITY_MODE", null, s).get("MODE");

			boolean partitionActive = false;

			Vector deactivePartitions = new Vector();
			// Partition states are examined only when CEC_STATE is 1 and MODE is 255. Otherwise
			// deactivePartitions stays empty and partitionActive stays false, so processor
			// unassignment and association removal below still run.
			if (cecState == 1 && mode.intValue() == 255)
			{

				// get the list of all partition states
				Vector partStates = (Vector) HscProviderUtils.doCSPCommand(
						"GET_ALL_LPARS_STATE", null, s).get("ALL_LPAR_STATE");

				int partId, partState;

				// Partition ids start at 1 and are matched to partStates element partId-1. With 4
				// states, partitions 1 to 4 are checked.
				for (partId = 1; partId <= partStates.size(); partId++) {
					args = new String[1];
					// Arguments are passed as hex text, so partition 12 is sent as "c".
					args[0] = Integer.toHexString(partId);
					// get the definition state for each partition
					Integer defState = (Integer) HscProviderUtils.doCSPCommand(
							"GET_LPAR_SLOT_DEFINITION_STATE", args, s)
							.get("DEFINITION_STATE");
					// if partition is defined
					if (defState.intValue() == 10) {
						tmp = (Integer) partStates.elementAt(partId - 1);
						partState = tmp.intValue();

						// States 8, 5 and 9 count as running. A single running partition sets
						// partitionActive, which skips all the cleanup below; every other defined
						// partition is queued for redefinition.
						if (partState == 8 || partState == 5 || partState == 9)
							partitionActive = true;
						else {
							deactivePartitions.add(new Byte((byte) partId));

						}
					}
				}
			}

			if (!partitionActive) {
				for (int b1 = 0; b1 < deactivePartitions.size(); b1++) {
					args = new String[2];
					args[0] = Integer
							.toHexString(((Byte) deactivePartitions
									.elementAt(b1)).intValue());

					// Each queued slot is set to definition state 11, sent as "b".
					args[1] = Integer.toHexString(11);
					HscProviderUtils
							.doCSPCommand("SET_LPAR_SLOT_DEFINITION_STATE", args,
									s);

				}

				// unassign every processor that is assigned to a partition
				Vector lpars = (Vector) HscProviderUtils.doCSPCommand(
						"GET_ALL_PROC_LPAR_ASSIGN_VALUE", null, s)
						.get("ALL_PROC_ASSIGNMENT");

				int size = lpars.size();

				// The vector index is the processor number, and a nonzero value means it is
				// assigned. For values [0, 3, 0], only processor 1 is sent, with arguments "1" and
				// "0".
				for (int i2 = 0; i2 < size; i2++)
					if (((Integer) lpars.elementAt(i2)).intValue() != 0) {
						args = new String[2];
						args[0] = Integer.toHexString(i2);
						args[1] = Integer.toHexString(0);

						HscProviderUtils.doCSPCommand(
								"SET_PROC_LPAR_ASSIGN_VALUE", args, s);

					}

				// remove the IBMHSC_AllocatedProcessor associations of this system
				CIMObjectPath aPPath = new CIMObjectPath(
						"IBMHSC_AllocatedProcessor", "root/ibmhscV1_0");

				// Every IBMHSC_AllocatedProcessor instance in the namespace is read. Each one's
				// PartComponent reference is followed to the processor instance to compare its
				// SystemName. Matching instances are deleted through a path built from the
				// association's own keys.
				Vector allocs = CimomWrapper.enumInstances(cimomhandle, aPPath,
						false,
						((CIMOMHandle) cimomhandle).getClass(aPPath, false),
						false);
				if (allocs != null && allocs.size() != 0) {
					for (int dd = 0; dd < allocs.size(); dd++) {
						CIMInstance ci = (CIMInstance) allocs.elementAt(dd);
						CIMValue cv1 = (CIMValue) ci.getProperty(
								"PartComponent").getValue();
						CIMObjectPath procPath = (CIMObjectPath) cv1.getValue();
						CIMInstance inProc = CimomWrapper.getInstance(
								cimomhandle,
								procPath,
								((CIMOMHandle) cimomhandle).getClass(
										procPath, false), false);
						cv1 = (CIMValue) inProc.getProperty("SystemName")
								.getValue();
						String name = (String) cv1.getValue();
						if (name.equals(sysName)) {
							CIMObjectPath cop = new CIMObjectPath(
									"IBMHSC_AllocatedProcessor",
									"root/ibmhscV1_0");
							cop.setKeys(ci.getKeyValuePairs());
							CimomWrapper.deleteInstance(cimomhandle, cop);

						}

					}

				}
			}

			System.out.println(new StringBuffer()
					.append(" the inParsms are ... ..").append(inParams)
					.toString());
			// Element 0 must be a CIMValue holding the system profile's object path. An empty
			// vector or another element type throws, which the outer catch turns into the generic
			// CIMException.
			Object tobj = inParams.elementAt(0);

			System.out.println(new StringBuffer().append(
					" the obj type is ..").append(tobj.getClass().getName())
					.toString());

			System.out.println(new StringBuffer().append(" the obj  is ..")
					.append(tobj).toString());

			CIMObjectPath sysProfileObj = null;

			CIMValue val = (CIMValue) inParams.elementAt(0);

			System.out.println(new StringBuffer().append(
					" the sys profile obj type is ..").append(
					val.getType().toString()).toString());
			sysProfileObj = (CIMObjectPath) val.getValue();
			// The namespace is forced so the reference lookup below resolves in root/ibmhscV1_0.
			sysProfileObj.setNameSpace("root/ibmhscV1_0");
			System.out.println(new StringBuffer().append(" the sysProfileObj..")
					.append(sysProfileObj).toString());
			// Order of the Setting will be determined by the association class.
			CIMObjectPath assocPath = new CIMObjectPath("IBMHSC_InSysProfile",
					"root/ibmhscV1_0");

			// Finds every IBMHSC_InSysProfile association that refers to the profile; each one
			// carries a Setting reference and its ActivateOrder.
			Vector associates = CimomWrapper.referenceNames(cimomhandle,
					assocPath, sysProfileObj, null);

			Enumeration enumeration = associates.elements();
			// Settings are placed in slots indexed by ActivateOrder. With order 3, a setting lands
			// in slot 3. Two settings with the same order keep only the one read last, and an
			// order of 16 or more throws inside the outer try.
			Object[] settingPaths = new Object[16];
			int index;
			for (index = 0; index < settingPaths.length; index++) {
				settingPaths[index] = null;
			}

			while (enumeration.hasMoreElements()) {
				CIMObjectPath assocIns = (CIMObjectPath) enumeration
						.nextElement();
				System.out.println(new StringBuffer().append(
						" The In Sys Obj path is ...").append(assocIns)
						.toString());
				CIMInstance assocInstance = CimomWrapper.getInstance(
						cimomhandle, assocIns, new CIMClass(
								"IBMHSC_InSysProfile"), true);
				System.out.println(new StringBuffer().append(
						" The In Sys instance is ...").append(assocInstance)
						.toString());
				UnsignedInt8 order = (UnsignedInt8) assocInstance
						.getProperty("ActivateOrder").getValue().getValue();
				CIMObjectPath settingPath = (CIMObjectPath) assocInstance
						.getProperty("Setting").getValue().getValue();
				System.out.println(new StringBuffer().append(
						" the order and path is ,.,.").append(order).append(
						settingPath).toString());
				settingPaths[order.intValue()] = settingPath;
			}

			CIMObjectPath objPath = null;

			// Slots are visited in ascending order and empty ones are skipped, so activation
			// follows ActivateOrder regardless of the order in which the references were returned.
			for (int a = 0; a < settingPaths.length; a++) {
				if (settingPaths[a] != null) {

					objPath = (CIMObjectPath) settingPaths[a];
					objPath.setNameSpace("root/ibmhscV1_0");

					System.out
							.println(new StringBuffer()
									.append(
											" inside of ActSys , while and lparObj is ..")
									.append(objPath).toString());
					// get the profile of the setting in question
					lparProfileInstance = CimomWrapper.getInstance(cimomhandle,
							objPath, new CIMClass("IBMHSC_LparProfile"), true);

					String lparUserName = (String) lparProfileInstance
							.getProperty("UserDefinedName").getValue()
							.getValue();
					System.out.println(new StringBuffer().append(
							" the lpar user def name is ..").append(
							lparUserName).toString());

					String lparPartName = (String) lparProfileInstance
							.getProperty("PartitionName").getValue().getValue();
					System.out.println(new StringBuffer().append(
							" the lpar name is ..").append(lparPartName)
							.toString());

					String lparCreClassName = (String) lparProfileInstance
							.getProperty("PartitionCreationClassName")
							.getValue().getValue();
					System.out.println(new StringBuffer().append(
							" the creeation class..").append(lparCreClassName)
							.toString());

					// The partition path is keyed by the profile's PartitionName and
					// PartitionCreationClassName values.
					CIMObjectPath partObjPath = new CIMObjectPath(
							"IBMHSC_Partition", "root/ibmhscV1_0");
					partObjPath.addKey("Name", new CIMValue(lparPartName));
					partObjPath.addKey("CreationClassName", new CIMValue(
							lparCreClassName));
					partObjPath.setNameSpace("root/ibmhscV1_0");

					System.out.println(new StringBuffer().append(
							" the partition obj path is ..").append(
							partObjPath).toString());

					CIMObjectPath p = (CIMObjectPath) ((CIMOMHandle) cimomhandle)
							.associatorNames(objPath,
									"IBMHSC_PartitionProfile",
									"IBMHSC_Partition", null, null)
							.nextElement();

					System.out.println(new StringBuffer().append(
							" the partition obj path is ..").append(
							partObjPath).toString());

					System.out.println(" try 1...");

					CIMInstance partImpl = CimomWrapper.getInstance(cimomhandle,
							partObjPath, new CIMClass("IBMHSC_Partition"), true);

					System.out.println(new StringBuffer().append(
							" end  try 1...").append(partImpl).toString());

					// The partition's UserDefinedName is the text used in error messages for a
					// failed activation.
					cv = partImpl.getProperty("UserDefinedName").getValue();

					String lparInfo = (String) cv.getValue();

					System.out.println(new StringBuffer().append(
							" the parition name is ,,").append(lparInfo)
							.toString());

					cv = lparProfileInstance.getProperty("SettingID").getValue();
					String settingID = (String) cv.getValue();

					// the partition id is the part of the name before '*'
					tempInt = new Integer(lparPartName.substring(0, lparPartName.indexOf("*")));
					System.out.println(new StringBuffer().append(
							" the tempInt that is partition id is ..").append(
							tempInt).toString());

					// tempInt is the text of PartitionName before the first '*'. A name of "3*X"
					// gives slot 3 and the argument "3". A name without '*' makes substring throw,
					// which ends the whole activation through the outer catch.
					byte slotId = tempInt.byteValue();
					args = new String[1];
					args[0] = Integer.toHexString(slotId);
					tmp = (Integer) HscProviderUtils
							.doCSPCommand("GET_LPAR_STATE", args, s).get("LPAR_STATE");
					int lparState = tmp.intValue();
					System.out.println(new StringBuffer().append(
							"The Lpar state value is :").append(lparState)
							.toString());
					// Partitions already in state 8, 5 or 9 are skipped without being reported.
					if (lparState != 8 && lparState != 5 && lparState != 9) {
						try {

							System.out.println(" before activateLparProfile");
							// Activation is done by constructing an Activator. A CIMException from
							// it is caught here for this partition only, so the remaining settings
							// are still processed.
							Activator t = new Activator(slotId, settingID,
									partObjPath, s, cimomhandle);

							System.out.println(" after activateLparProfile");
						} catch (CIMException e) {
							String errMsg = new StringBuffer().append(
									"Failed To Activate").append(lparInfo)
									.toString();

							System.out.println(new StringBuffer().append(
									"in activatelpar excp ..").append(errMsg)
									.toString());
							System.out.println(new StringBuffer().append(
									" the message is ..").append(
									e.getMessage()).toString());
							e.printStackTrace();

							Trace.trace("apcshscT",
									"ActivateSystemProfileMethProv", errMsg);

							// remember the failed partition and go on with the others
							invalidParts.add(lparInfo);
						}
					}
				}
			}
		}
		catch (Throwable t) {
			// Any other Throwable stops the remaining settings and is rethrown as a generic
			// CIMException. The finally block still runs, and an exception thrown there replaces
			// this one.
			System.out.println(new StringBuffer().append(
					" in CIM Exception of ActivateSys..").append(t.getMessage())
					.toString());
			t.printStackTrace();

			Trace.trace("apcshscT", "ActivateSystemProfileMethProv.",
					"Exception issuing the PowerOff command");
			Trace.trace("apcshscT", "ActivateSystemProfileMethProv",
					"<-invokeMethod");
			throw new CIMException(" Failed in SystemProfile Activate");
		}
		finally {
			// release the lock that we have on this...
			System.out.println(" inside of the finally...");
			try {

				// Lock value 2 with the same HSC id ends the lock set by value 1. It is sent only
				// when the lock call succeeded.
				int lockOpt = 2;
				lvArgs[0] = Integer.toHexString(lockOpt);
				lvArgs[1] = HscProviderUtils.getHscID();
				if (locked)
					HscProviderUtils.doCSPCommand("SET_LOCK_VALUE", lvArgs, s);
			}
			catch (Throwable t) {
				// A failure while releasing the lock is logged and raised as HSCCIMException
				// "01F6". This replaces any earlier exception and skips the partition-failure
				// report, but the nested finally still releases the socket.
				HSCLogUtils.serverLog(t,
						HSCLogUtils._SysProfileClassLogInfo);
				throw new HSCCIMException("01F6");
			}
			finally {
				try {
					// The socket lock is released whether or not the lock value could be reset; a
					// failure here is only logged.
					s.releaseLock();
				}
				catch (Throwable t) {
					HSCLogUtils.serverLog(t,
							HSCLogUtils._SysProfileClassLogInfo);
				}
			}

			// Failed partitions are reported only after the lock and socket are released. The
			// message is the bundle text followed by each name after a space, such as the text
			// then " P1 P2". Any non-empty list prevents the success return.
			if (!invalidParts.isEmpty()) {
				String excp = HSCResourceBundleUtil.getMessage("LPARBundle",
						"SYSPROF_EXCEPTION_MSG");

				for (int g = 0; g < invalidParts.size(); g++) {
					excp = new StringBuffer().append(excp).append(" ").append(
							(String) invalidParts.elementAt(g)).toString();
				}
				System.out.println("Throwing new exception");
				throw new CIMException(excp);
			}
		}

		// Success is signalled with UnsignedInt8 0. It is reached only when nothing was thrown and
		// no partition failed.
		return new CIMValue(new UnsignedInt8((short) 0));
	}
}
