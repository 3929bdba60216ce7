/*
 * Mirrors asynchronous event packets into the CIM repository for the system named by the object
 * path's Name key. It runs as a MethodProvider whose invokeMethod receives the raw packet bytes as
 * its first input parameter. invokeMethod parses the packet and dispatches on EVENT_TYPE to state,
 * broadcast or hardware handlers, which dispatch further on RESOURCE, BROADCAST_EVENT or the
 * change flags. Most handlers follow one sequence: obtain the socket for the system, clear the
 * notification, read the current CIM instance, stop if it already matches the event, confirm the
 * value with a csp command, write a filtered copy back and send an indication through
 * AsynchEventManager. The CIM handle stored by initialize is shared by every handler, and every
 * handler that obtains a socket releases its lock in a finally block.
 */
package com.ibm.hsc.cim.provider.rs6k;

import com.ibm.hsc.cim.exceptions.HSCCIMException;
import com.ibm.hsc.common.util.HSCLogUtils;
import com.ibm.hsc.common.util.HscProviderSocket;
import com.ibm.hsc.common.util.ParseResponse;
import com.ibm.hsc.common.util.ProviderLceCommunication;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import org.snia.wbem.cim.CIMClass;
import org.snia.wbem.cim.CIMElement;
import org.snia.wbem.cim.CIMException;
import org.snia.wbem.cim.CIMInstance;
import org.snia.wbem.cim.CIMObjectPath;
import org.snia.wbem.cim.CIMProperty;
import org.snia.wbem.cim.CIMValue;
import org.snia.wbem.cim.UnsignedInt32;
import org.snia.wbem.cim.UnsignedInt8;
import org.snia.wbem.client.CIMOMHandle;
import org.snia.wbem.provider.MethodProvider;
import org.snia.wbemcfg.GlobalConfig;

/**
 * Apart from the CIM handle and constants, the class keeps no state between packets. Each handler
 * reads what it needs from the packet Hashtable and from the CIM repository, and rebuilds object
 * paths from the system name on every call.
 */
public class AsynchEventHandler implements MethodProvider {

	private static boolean _debug = false;

	public AsynchEventHandler () {
	}

	/**
	 * Must run before invokeMethod, because every handler passes _cimHandle to CimomWrapper and
	 * AsynchEventManager calls. Until then it is null.
	 */
	public void initialize(CIMOMHandle ch) throws CIMException {
		_cimHandle = ch;
	}

	public void cleanup() throws CIMException {
	}

	/**
	 * Always answers an UnsignedInt8 of 0 on the paths that return, including unparsable packets
	 * and unknown event types, so the caller cannot tell a handled event from an ignored one. The
	 * handlers catch and log their own failures. Exceptions raised outside them, such as a cast
	 * failure on the input parameter or a packet shorter than five bytes, propagate to the caller.
	 */
	public CIMValue invokeMethod(CIMObjectPath cop, String methodName, Vector iParms, Vector oParms) throws CIMException {
		Hashtable packetData = null;
		int eventType = -1;
		byte[] responseMessage = null;
		int packetLength = -1;

		if (GlobalConfig.debugLevel(6) > 0) System.out.println("In AsynchEventHandler.invokeMethod");

		// The first input parameter must be a CIMValue wrapping a byte array. Any other shape
		// throws a ClassCastException that is not caught here.
		CIMValue cv = (CIMValue) iParms.elementAt(0);
		responseMessage = (byte[]) cv.getValue();

		// Integer.toHexString works on the sign-extended int, so a byte of 0xF0 (-16) prints as
		// fffffff0, while 0x05 prints as 5.
		if (GlobalConfig.debugLevel(6) > 0) {
			packetLength = responseMessage.length;
			System.out.print("     received packet (in hex):[");
				for (int i=0; i < packetLength; i++)
					System.out.print(Integer.toHexString(responseMessage[i]) + ",");
			System.out.println("] total bytes: " + packetLength);
		}

		//The response opcode is located at byte 4 of the response message.
		//A connectionless event carries no further event data.
		if (responseMessage[4] == _CONNECTIONLESS_EVENT)
			eventType = _CONNECTIONLESS_EVENT;
		else {
			// Only non-connectionless packets are parsed. A null result means the parser produced
			// nothing or the opcode was neither 5 nor 105, and the method still answers 0. For a
			// connectionless packet packetData stays null, which is why only _connectionlessEvent,
			// which ignores it, is reached on that path.
			packetData = _readAPacket(responseMessage);
			if (packetData == null)
				return new CIMValue(new UnsignedInt8((short)0));

			// A missing EVENT_TYPE entry gives a NullPointerException and a wrong type gives a
			// ClassCastException. Both are logged here and answered with 0 instead of reaching a
			// handler.
			try {
				eventType = ((Integer) packetData.get("EVENT_TYPE")).intValue();
			} catch (Throwable t) {
					HSCLogUtils.serverLog(t, HSCLogUtils._AsyncEventClassLogInfo);
					if (GlobalConfig.debugLevel(6) > 0)	t.printStackTrace();
					return new CIMValue(new UnsignedInt8((short)0));
			}
		} //end of else

		// Types 0 to 3 come from the parsed packet, and 105 comes from the raw byte check. Any
		// other value is silently ignored, and the notification is then never cleared.
		switch(eventType)
		{
			case 0: broadcastEvent(packetData, cop); break;
			case 1: lparEvent(packetData, cop); break;
			case 2: cecEvent(packetData, cop); break;
			case 3: hardwareEvent(packetData, cop); break;
			case _CONNECTIONLESS_EVENT: _connectionlessEvent(cop); break;
			default: break;
		}

		return new CIMValue(new UnsignedInt8((short)0));
	}

	//this method will be called when a connectionless event received.
	private void _connectionlessEvent(CIMObjectPath cop) {
	    CIMInstance oldCecInst = null;
	    CIMInstance newCecInst = null;

		HscProviderSocket socket = null;
		if (GlobalConfig.debugLevel(6) > 0) System.out.println("In AsynchEventHandler._connectionlessEvent");

		// No packet data is used: the new state is always the constant 254, written to the State
		// property of the system instance named by the path.
		String cecName = _getCecName(cop);
		int newCecState = _STATE_CONNECTIONLESS;
		if (GlobalConfig.debugLevel(6) > 0)
		System.out.println("     newCecState passed in is " + newCecState);

		try {
			//No more polling for all lpars
			OpPanelPoller oppr = (OpPanelPoller) OpPanelPoller.OP_POLLER_TABLE.get(cecName);
			// Stops polling every lpar before the state is written. If no poller is registered for
			// this name, the NullPointerException lands in the catch below and the CIM state is
			// left unchanged.
			oppr.setAllNoPoll();

			// The socket lock is taken even though no csp command is sent here, and it is released
			// in the finally block.
			socket = ProviderLceCommunication.obtainSocket(cecName);

            CIMClass cc = new CIMClass("IBMHSC_ComputerSystem");
            oldCecInst = CimomWrapper.getInstance(_cimHandle, cop, cc,false);

			// update State property
			int oldCecState = ((UnsignedInt8)oldCecInst.getProperty("State").getValue().getValue()).intValue();
			if (GlobalConfig.debugLevel(6) > 0) System.out.println("    oldCecState is " + oldCecState);
			// Writes and notifies only on a real change. For example, an old State of 1 becomes
			// 254, and indication 4 carries both the new and the old instance. A second
			// connectionless packet then finds 254 already stored and does nothing.
			if (oldCecState != newCecState) {
			    newCecInst = oldCecInst.filterProperties(null,true,true);
	            newCecInst.setProperty("State", new CIMValue(new UnsignedInt8((short) newCecState)));
	            CimomWrapper.setInstance(_cimHandle, cop, newCecInst);
	            AsynchEventManager.sendIndication(4,newCecInst,oldCecInst);
			}
		} catch (Throwable t) {
			//Only log the exception messages and then exit.
			HSCLogUtils.serverLog(t, HSCLogUtils._AsyncEventClassLogInfo);
			if (GlobalConfig.debugLevel(6) > 0)
				t.printStackTrace();
		} finally {
			if (socket != null)
				socket.releaseLock();
		}
		return;
	}

	private void broadcastEvent(Hashtable packetData, CIMObjectPath cop) {
		String sourceHsc = null;
		HscProviderSocket socket = null;
		int resourceType = -1;

		if (GlobalConfig.debugLevel(6) > 0) System.out.println("In AsynchEventHandler.broadcastEvent");

		// OWNER is compared with this console's HSC ID, and the notification is cleared only when
		// they match. A null OWNER throws inside the try and is only logged, so the dispatch below
		// still runs.
		sourceHsc = (String) packetData.get("OWNER");
		try {
			if (sourceHsc.equals(HscProviderUtils.getHscID())) {
				//clear event of broadcast
				String cecName = _getCecName(cop);
				socket = ProviderLceCommunication.obtainSocket(cecName);
				//unique ID is contained in the SequenceNumber and EventType.
				_clearNotification(packetData, socket);
			}
		} catch (Throwable t) {
				HSCLogUtils.serverLog(t, HSCLogUtils._AsyncEventClassLogInfo);
				if (GlobalConfig.debugLevel(6) > 0)
					t.printStackTrace();
		} finally {
				// The lock is released before dispatching, so each sub-handler obtains the socket
				// again on its own. Most of them also call _clearNotification themselves.
				if (socket != null)
					socket.releaseLock();
		}

		// Read outside any try, so a missing or non-Integer RESOURCE propagates out of
		// invokeMethod. Only the values 1, 2, 4 and 8 select a sub-handler.
		resourceType = ((Integer)packetData.get("RESOURCE")).intValue();

		switch(resourceType)
		{
			case 1: broadcastCec(packetData, cop); break;
			case 2: broadcastLpar(packetData, cop); break;
			case 4: broadcastLparProfile(packetData, cop); break;
			case 8: broadcastSysProfile(packetData, cop); break;
			default: break;
		}

	  return;
	}

	private void lparEvent(Hashtable packetData, CIMObjectPath cop) {
	    CIMInstance oldLparInst = null;
	    CIMInstance newLparInst = null;
	    HscProviderSocket socket = null;

		if (GlobalConfig.debugLevel(6) > 0) System.out.println("In AsynchEventHandler.lparEvent");

		String cecName = _getCecName(cop);
		// Looked up from a static table keyed by system name. It is only used if the lpar has to
		// be added to CIM, and a missing entry leaves it null.
		NVRAM nvram = (NVRAM) NVRAM.NVRAM_TABLE.get(cecName);

		int lparId = ((Integer) packetData.get("LPAR_ID")).intValue();
		// The partition path uses the decimal lpar id padded to three digits, while the csp
		// commands below receive the same id in hex. For example, id 26 becomes "026*name" in the
		// path and "1a" in the commands.
		CIMObjectPath lparCop = _slot2cop(lparId, cecName);
		int newLparState = ((Integer) packetData.get("LPAR_STATE")).intValue();
		if (GlobalConfig.debugLevel(6) > 0)
			System.out.println("     newLparState passed in is " + newLparState);

		try {
			socket = ProviderLceCommunication.obtainSocket(cecName);
			// The notification is cleared before any CIM work, so a failure later in this method
			// does not leave the event pending in csp.
			_clearNotification(packetData, socket);

			CIMClass cc = new CIMClass("IBMHSC_Partition");
			oldLparInst = CimomWrapper.getInstance(_cimHandle, lparCop,cc,false);

			String lparId_str = Integer.toHexString(lparId);
			// An lpar missing from CIM is added only when csp reports a slot definition state of
			// 4. Any other state leaves CIM untouched. The method then returns without the state
			// comparison below.
			if (oldLparInst == null) {
				//only a defined lpar slot is added to CIM.
				Hashtable lparSlotDefResults = HscProviderUtils.doCSPCommand(
					"GET_LPAR_SLOT_DEFINITION_STATE", new String[] {lparId_str}, socket);
				int lparDefState = ((Integer) lparSlotDefResults.get("DEFINITION_STATE")).intValue();
				// _addCimLpar also adds the lpar's profiles and sets its poll frequency, so the
				// indication 1 sent here carries the freshly created instance with no old
				// instance.
				if (lparDefState == 4) {
					CIMInstance newPartitionInstance =
					 _addCimLpar(_cimHandle, cop, cecName, lparId, lparCop, nvram, socket);
					AsynchEventManager.sendIndication(1,newPartitionInstance,null);
				}
				return;
			}

			int oldLparState = ((UnsignedInt8) oldLparInst.getProperty("PartitionState").getValue().getValue()).intValue();
			if (GlobalConfig.debugLevel(6) > 0)
				System.out.println("     oldLparState is " + oldLparState);

			// For example, with 8 stored and 8 in the packet the method stops here. With 12 in
			// both, processing goes on so the boot error value is refreshed again.
			if ((oldLparState == newLparState) && (newLparState != 12))
			{
				//the error state is chased until it is updated in CIM.
				return;
			}

			// The packet state is only a hint. The value written to CIM is the one csp returns
			// now, so a stale packet whose state has already been superseded writes the current
			// state instead.
			Hashtable lparStateResults = HscProviderUtils.doCSPCommand(
				"GET_LPAR_STATE", new String[] {lparId_str}, socket);

			int newLparState_in_csp = ((Integer) lparStateResults.get("LPAR_STATE")).intValue();
			if (GlobalConfig.debugLevel(6) > 0)
			System.out.println("     newLparState in CSP is " + newLparState_in_csp);

			// If csp agrees with CIM and the state is not 12, nothing is written, no polling
			// change is made and no indication is sent, even though the packet differed.
			if ((oldLparState != newLparState_in_csp) || (newLparState_in_csp == 12))
			{
			    // filterProperties returns a separate copy, so oldLparInst keeps the stored values
			    // for the indication while the copy is modified.
			    newLparInst = oldLparInst.filterProperties(null,true,true);
			    newLparInst.setProperty("PartitionState",new CIMValue(new UnsignedInt8((short) newLparState_in_csp)));
			    Hashtable secondaryResults = null;
				//update lpar memory resources
				if ((newLparState_in_csp == 8) ||
					(newLparState_in_csp == 5)) {
					// Memory is refreshed only for csp states 8 and 5. Each property has its own
					// try, so a failed memory query still lets the state update go through without
					// the memory values.
					try {
						secondaryResults = HscProviderUtils.doCSPCommand(
											"GET_LPAR_MEMORY_RESOURCES", new String[] {lparId_str}, socket);
						long totAllocMemory = ((Long)secondaryResults.get("TOT_ALLOC_MEMORY")).longValue();
                        newLparInst.setProperty("AllocatedMemory", new CIMValue(new UnsignedInt32(totAllocMemory)));
					   } catch (Throwable t) {
						  HSCLogUtils.serverLog(t, HSCLogUtils._AsyncEventClassLogInfo);
						  if (GlobalConfig.debugLevel(6) > 0)
							  t.printStackTrace();
					   }
					try {
						if (secondaryResults != null) {
							long pageTableMemory = ((Long)secondaryResults.get("PAGE_TABLE_ALLOC_MEMORY")).longValue();
                            newLparInst.setProperty("PageTableMemory", new CIMValue(new UnsignedInt32(pageTableMemory)));
						}
					} catch (Throwable t) {
						HSCLogUtils.serverLog(t, HSCLogUtils._AsyncEventClassLogInfo);
						if (GlobalConfig.debugLevel(6) > 0)
							t.printStackTrace();
					}
				}  //end of if

				CIMInstance errLparInst = null;
				// _handleErrState starts from the copy that already holds the new PartitionState.
				// If it returns an instance, that instance carries both the new state and the boot
				// error value. If it returns null, the copy is written as it is.
				if (newLparState_in_csp == 12)
				{
					try {
						errLparInst = _handleErrState(newLparInst, lparId, socket);
					} catch (Throwable t) {
						if (GlobalConfig.debugLevel(6) > 0)
							t.printStackTrace();
						try {
							HSCLogUtils.serverLog(t, HSCLogUtils._AsyncEventClassLogInfo);
						} catch (Throwable t2) {
							//neglect it if log fails.
						}
					}
					if (errLparInst != null)
						newLparInst = errLparInst;
				}
				// This write happens even when _handleErrState has already written its own copy,
				// so the final stored instance is whichever one newLparInst points to here.
				CimomWrapper.setInstance(_cimHandle,lparCop,newLparInst);
				// Reads the instance back only to print it, so the stored and the intended
				// instances can be compared at debug level 6.
				if (GlobalConfig.debugLevel(6) > 0) {
					CIMInstance realInst = CimomWrapper.getInstance(_cimHandle, lparCop, cc, false);
					System.out.println("    realInst = " + realInst);
					System.out.println("    newLparInst = " + newLparInst);
				}

	            // States 1, 13 and 252 pass -1 to setMaxPollFreq and states 8, 5, 9 and 12 pass
	            // 60. Any other state leaves the poll setting untouched. _addCimLpar applies the
	            // same mapping.
	            if ((newLparState_in_csp == 1) ||
	            	(newLparState_in_csp == 13) ||
	            	(newLparState_in_csp == 252))
					((OpPanelPoller) OpPanelPoller.OP_POLLER_TABLE.get(cecName)).setMaxPollFreq(lparId,-1);
				else if ((newLparState_in_csp == 8) ||
						(newLparState_in_csp == 5) ||
						(newLparState_in_csp == 9) ||
						(newLparState_in_csp == 12))
	    			((OpPanelPoller) OpPanelPoller.OP_POLLER_TABLE.get(cecName)).setMaxPollFreq(lparId,60);

				// send the indication.
				AsynchEventManager.sendIndication(4,newLparInst,oldLparInst);
		 	}  //end if
		} catch (Throwable t) {
			HSCLogUtils.serverLog(t, HSCLogUtils._AsyncEventClassLogInfo);
			if (GlobalConfig.debugLevel(6) > 0)
				t.printStackTrace();
		} finally {
			if (socket != null)
				socket.releaseLock();
		}
		return;
	}

	private void cecEvent(Hashtable packetData, CIMObjectPath cop) {
	    CIMInstance oldCecInst = null;
		String cecName = null;
		CIMInstance newCecInst = null;
		CIMInstance newLparInst = null;
		CIMInstance oldLparInst = null;
		HscProviderSocket socket = null;
		int newCecState = -1;

		if (GlobalConfig.debugLevel(6) > 0) System.out.println("In AsynchEventHandler.cecEvent");

		cecName = _getCecName(cop);
		// Read before the try; it is needed only for createPartitionAndProfiles and
		// createSystemProfiles in the rebuild branch.
		NVRAM nvram = (NVRAM) NVRAM.NVRAM_TABLE.get(cecName);

		// Read outside the try, so a missing CEC_STATE throws a NullPointerException that leaves
		// this method before any socket is taken.
		newCecState = ((Integer) packetData.get("CEC_STATE")).intValue();
		if (GlobalConfig.debugLevel(6) > 0)
		System.out.println("     newCecState passed in is " + newCecState);

		try {
			socket = ProviderLceCommunication.obtainSocket(cecName);
			//clear event of cec state change
			_clearNotification(packetData, socket);

            CIMClass cc = new CIMClass("IBMHSC_ComputerSystem");
            oldCecInst = CimomWrapper.getInstance(_cimHandle, cop, cc,false);
			int oldCecState = ((UnsignedInt8) oldCecInst.getProperty("State").getValue().getValue()).intValue();
			if (GlobalConfig.debugLevel(6) > 0)
				System.out.println("    oldCecState is " + oldCecState);

			//the error state is chased until it is updated in CIM.
			if ((oldCecState == newCecState) && (newCecState != 12))
				return;

			//check for the cec state from csp too.
			Hashtable cecStatusResults = HscProviderUtils.doCSPCommand(
			 "GET_CEC_STATE", null, socket);

			// The poll frequency for slot 0 is adjusted from the csp state before the comparison
			// below. It therefore changes even when the CIM State turns out to be current. States
			// 3, 1, 12 and 6 select 60, and 254 selects -1.
			int newCecState_in_csp = ((Integer) cecStatusResults.get("CEC_STATE")).intValue();
			if ((newCecState_in_csp == 3) ||
				(newCecState_in_csp == 1) ||
				(newCecState_in_csp == 12) ||
				(newCecState_in_csp == 6))
			  ((OpPanelPoller) OpPanelPoller.OP_POLLER_TABLE.get(cecName)).setMaxPollFreq(0,60);
			else if (newCecState_in_csp == 254)
			  ((OpPanelPoller) OpPanelPoller.OP_POLLER_TABLE.get(cecName)).setMaxPollFreq(0,-1);

			if (GlobalConfig.debugLevel(6) > 0)
			 System.out.println("     newCecStat from CSP is " + newCecState_in_csp);

			// The second check uses csp's value. For example, with 1 stored, 3 in the packet and
			// csp reporting 1, nothing is written and no indication is sent.
			if ((oldCecState == newCecState_in_csp) && (newCecState_in_csp != 12))
				return;

			// The new State is written at once and written again at the end with Mode and
			// PowerOffPolicy, so the state change persists even if a later step throws.
			newCecInst = oldCecInst.filterProperties(null,true,true);
			newCecInst.setProperty("State",new CIMValue(new UnsignedInt8((short)newCecState_in_csp)));
			CimomWrapper.setInstance(_cimHandle, cop, newCecInst);

			// Queried for every state change, even for state 3 where Mode is not written. cecProp
			// also selects the rebuild and lpar 0 branches below.
			Hashtable cecPropResults = HscProviderUtils.doCSPCommand(
			 "GET_CEC_CAPABILITY_MODE", null, socket);
			short cecProp = ((Integer) cecPropResults.get("MODE")).shortValue();

			// State 3 forces every partition associated with this system to state 252, with an
			// indication for each one that changed.
			if (newCecState_in_csp == 3)
				_updateCecLparState(cop, (short) 252);

			// Mode and PowerOffPolicy are refreshed in their own try, so a csp failure here still
			// lets the final write and indication happen with only the State changed.
			if (newCecState_in_csp != 3)
			{
			  try {
				newCecInst.setProperty("Mode", new CIMValue(new UnsignedInt8(cecProp)));

				Hashtable hashTable = HscProviderUtils.doCSPCommand(
				   "GET_CEC_POLICY_SETTINGS", new String [] {Integer.toHexString(1)}, socket);
				// A POWER_POLICY of 0 maps to FALSE and any other value to TRUE.
				// broadcastCecPolicy maps only 1 to TRUE.
				int powerPolicy = ((Integer)hashTable.get("POWER_POLICY")).shortValue();
				CIMValue powerOffPolicy = CIMValue.TRUE;
				if (powerPolicy == 0)
				  powerOffPolicy = CIMValue.FALSE;
				newCecInst.setProperty("PowerOffPolicy", powerOffPolicy);
			   }
			  catch(Throwable t)
			   {
					HSCLogUtils.serverLog(t, HSCLogUtils._AsyncEventClassLogInfo);
					if (GlobalConfig.debugLevel(6) > 0)
					 t.printStackTrace();
			   }
			}

			// State 1 refreshes the system's resources on every transition into it, before the
			// full rebuild that applies only when cecProp is 255.
			if (newCecState_in_csp == 1)
				ComputerSystemProvUtils.updateCecResources(socket, cop, newCecInst);

			//rebuild all cec resources
			if ((newCecState_in_csp == 1) && (cecProp == 255))
			{
					// The rebuild first deletes the partition resource associations, which returns
					// the partitions to delete. It then deletes memory, processor and I/O
					// resources and system profiles, then the partition profiles and partitions
					// from that list, and finally rebuilds resources, partitions with profiles,
					// and system profiles. The initial empty Vector is replaced by the returned
					// list.
					Vector partToDelete = new Vector();
					partToDelete = HscProviderUtils.deletePartResAss(cop, _cimHandle);
					HscProviderUtils.deleteMemoryResources(cop, _cimHandle);
					HscProviderUtils.deleteProcessorResources(cop, _cimHandle);
					HscProviderUtils.deleteIOResources(cop, _cimHandle);
					HscProviderUtils.deleteSysProfile(cop, _cimHandle);
					HscProviderUtils.deletePartProfile(partToDelete, _cimHandle, true);
					HscProviderUtils.deletePartitions(cop, partToDelete, _cimHandle, true);

					// buildCecResources receives newCecInst, which is written again at the end of
					// the method.
					ComputerSystemProvUtils.buildCecResources(socket, cop, newCecInst);
                    if (GlobalConfig.debugLevel(6) > 0)
				    	System.out.println("     newCecInst after buildCecResource cll" + newCecInst);
					ComputerSystemProvUtils.createPartitionAndProfiles(socket, cop, newCecInst, nvram);
					ComputerSystemProvUtils.createSystemProfiles(socket, cop, newCecInst, nvram);
			}

			// With cecProp 0, partition 0 follows the system state: system state 1 sets it to 8
			// and system state 6 sets it to 5. A failure is logged and suppresses its indication
			// only.
			if (((newCecState_in_csp == 6) || (newCecState_in_csp == 1)) && (cecProp == 0))
			{
					try {
							CIMObjectPath dummyLparCop = _slot2cop(0, cecName);
							CIMClass cc2 = new CIMClass("IBMHSC_Partition");
							oldLparInst = CimomWrapper.getInstance(_cimHandle, dummyLparCop,cc2,false);
							// _updateOneLparState returns null when the stored state already
							// matches, and the null skips the indication below.
							if (newCecState_in_csp == 1)
								newLparInst = _updateOneLparState(oldLparInst, (short) 8);
							else
								newLparInst = _updateOneLparState(oldLparInst, (short) 5);

					  }catch (Throwable t) {
						 if (GlobalConfig.debugLevel(6) > 0)
							  t.printStackTrace();
						  try {
							  HSCLogUtils.serverLog(t, HSCLogUtils._AsyncEventClassLogInfo);
					      } catch (Throwable t2) {
							 //neglect it if log fails.
						  }
					  }

					  if (newLparInst != null)
						   AsynchEventManager.sendIndication(4,newLparInst,oldLparInst);
			}

			// For system state 12 with cecProp 0, the boot error value of partition 0 is refreshed
			// first. Its result, if any, becomes the base instance, so the later PartitionState
			// write to 12 keeps the new boot error value.
			if ((newCecState_in_csp == 12) && (cecProp == 0))
			{
					 // This lookup is outside the inner try blocks, so a failure here aborts the
					 // rest of the method through the outer catch, and the final CEC write and
					 // indication are skipped.
					 oldLparInst = CimomWrapper.getInstance(_cimHandle, _slot2cop(0, cecName),new CIMClass("IBMHSC_Partition"),false);
					 try {
						 newLparInst = _handleErrState(oldLparInst, 0, socket);
					  }catch (Throwable t) {
						 if (GlobalConfig.debugLevel(6) > 0)
							  t.printStackTrace();
						  try {
							  HSCLogUtils.serverLog(t, HSCLogUtils._AsyncEventClassLogInfo);
					      } catch (Throwable t2) {
							 //neglect it if log fails.
						  }
					  }
					  // When _handleErrState returns null, the value is unchanged, and the
					  // instance read from CIM is used as the base.
					  if (newLparInst != null)
						   oldLparInst = newLparInst;
					 try {
						 _slot2cop(0, cecName);
						 newLparInst = _updateOneLparState(oldLparInst, (short) 12);
					  }catch (Throwable t) {
						 if (GlobalConfig.debugLevel(6) > 0)
							  t.printStackTrace();
						  try {
							  HSCLogUtils.serverLog(t, HSCLogUtils._AsyncEventClassLogInfo);
					      } catch (Throwable t2) {
							 //neglect it if log fails.
						  }
					  }
					  if (newLparInst != null)
						   AsynchEventManager.sendIndication(4,newLparInst,oldLparInst);
			}

			// Second write of the system instance, now with Mode and PowerOffPolicy if they were
			// read. Indication 4 compares it with the instance read at the start.
			CimomWrapper.setInstance(_cimHandle, cop, newCecInst);
			AsynchEventManager.sendIndication(4,newCecInst,oldCecInst);
		} catch (Throwable t) {
			HSCLogUtils.serverLog(t, HSCLogUtils._AsyncEventClassLogInfo);
			if (GlobalConfig.debugLevel(6) > 0)
				t.printStackTrace();
		} finally {
			if (socket != null)
				socket.releaseLock();
		}
		return;
	}  //end of cecEvent

	/**
	 * A processor change wins over the other flags: when PROC_CHANGE is 1 the memory and drawer
	 * flags are not looked at. Each flag must be present as an Integer, or the exception
	 * propagates out of invokeMethod.
	 */
	private void hardwareEvent(Hashtable packetData, CIMObjectPath cop) {
		//check to see if procLoad is changed.
		if (((Integer)packetData.get("PROC_CHANGE")).intValue() == _true)
		{
		  // hardwareCpu rescans every installed processor rather than one named in the packet.
		  hardwareCpu(packetData, cop); //complete update call
		  return;
		}
		//memory changes are not handled.
		if (((Integer)packetData.get("MEMORY_CHANGE")).intValue() == _true)
		{
		  // No socket is taken on this path, so the notification is not cleared.
		  return;
		}
		//i/o drawer change
		switch ((Integer)packetData.get("IO_DRAWER_CHANGE"))
		{
		  // IO_DRAWER_CHANGE is unboxed by the switch, so a null value throws a
		  // NullPointerException. 0 means no drawer change, and 1, 2 and 3 refresh, add or delete
		  // the drawer named by DRAWER_ID.
		  case 0: break;
		  case 1: hardwareSlot(packetData, cop); break;
		  case 2: hardwareDrawerAdd(packetData, cop); break;
		  case 3: hardwareDrawerDelete(packetData, cop); break;
		  default: break;
		}
	    return;
	}

	/**
	 * Sub-opcodes are single bits: 1 selects the tty count, 2 the power policy and 4 the name. A
	 * value with several bits set, such as 3, matches no case and is ignored.
	 */
	private void broadcastCec(Hashtable packetData, CIMObjectPath cop) {
		int broadcastSubOpcode = -1;

		// The same BROADCAST_EVENT key is read by all four broadcast dispatchers, and its meaning
		// depends on the RESOURCE value that chose the dispatcher.
		broadcastSubOpcode = ((Integer)packetData.get("BROADCAST_EVENT")).intValue();
		switch(broadcastSubOpcode)
		{
			case 0:  break;
			case 1:  broadcastCecTty(packetData, cop); break;
			case 2:  broadcastCecPolicy(packetData, cop); break;
			case 4:  broadcastCecName(packetData, cop); break;
			default: break;
		}
	    return;
	}

	/**
	 * Partition broadcasts use bit values 1, 2, 4, 8 and 16 for create, delete, name, tty and
	 * activate. Combined bits match no case.
	 */
	private void broadcastLpar(Hashtable packetData, CIMObjectPath cop) {
		int broadcastSubOpcode = -1;

		broadcastSubOpcode = ((Integer)packetData.get("BROADCAST_EVENT")).intValue();
		switch(broadcastSubOpcode)
		{
			case 0:  break;
      		case 1:  broadcastLparCreate(packetData, cop); break;
      		case 2:  broadcastLparDelete(packetData, cop); break;
			case 4:  broadcastLparName(packetData, cop); break;
			case 8:  broadcastLparTty(packetData, cop); break;
      		case 16: broadcastLparActivate(packetData, cop); break;
			default: break;
		}
		return;
	}

	/**
	 * Partition profile broadcasts use bits 1, 2, 4 and 8. Value 0 falls into the default case and
	 * is ignored.
	 */
	private void broadcastLparProfile(Hashtable packetData, CIMObjectPath cop) {
		int broadcastSubOpcode = -1;

		broadcastSubOpcode = ((Integer)packetData.get("BROADCAST_EVENT")).intValue();
		switch(broadcastSubOpcode)
		{
      		case 1:  broadcastLparProfileCreate(packetData, cop); break;
      		case 2:  broadcastLparProfileDelete(packetData, cop); break;
			case 4:  broadcastLparProfileModify(packetData, cop); break;
			case 8:  broadcastLparProfileDefault(packetData, cop); break;
			default: break;
		}
		return;
	}

	/**
	 * System profile broadcasts use bits 1 to 16 for create, delete, member add, member remove and
	 * rename.
	 */
	private void broadcastSysProfile(Hashtable packetData, CIMObjectPath cop) {
		int broadcastSubOpcode = -1;

		broadcastSubOpcode = ((Integer)packetData.get("BROADCAST_EVENT")).intValue();
		switch(broadcastSubOpcode)
		{
			case 0:  break;
      		case 1:  broadcastSysProfileCreate(packetData, cop); break;
      		case 2:  broadcastSysProfileDelete(packetData, cop); break;
			case 4:  broadcastSysProfileAdd(packetData, cop); break;
			case 8:  broadcastSysProfileRemove(packetData, cop); break;
			case 16: broadcastSysProfileModify(packetData, cop); break;
			default: break;
		}
	    return;
	}

	/**
	 * Keeps the system's VirtualTTYWindowCount equal to the number of tty sessions csp reports for
	 * lpar "0". No indication is sent for this change.
	 */
	private void broadcastCecTty(Hashtable packetData, CIMObjectPath cop) {
		Hashtable ttyLnResults = null;
		HscProviderSocket socket = null;

		String cecName = _getCecName(cop);
		// Read before the try, so a missing COUNT throws out of this method before the socket is
		// taken.
		int ttyCount = (((Integer)packetData.get("COUNT")).intValue());

		try {
			socket = ProviderLceCommunication.obtainSocket(cecName);
	        _clearNotification(packetData, socket);

			CIMClass cc = new CIMClass("IBMHSC_ComputerSystem");
			CIMInstance cecInst = CimomWrapper.getInstance(_cimHandle, cop, cc,false);

			//compare to see if something is changed before updating.
			int oldTtyCount = ((UnsignedInt8) cecInst.getProperty("VirtualTTYWindowCount").getValue().getValue()).intValue();
			// The packet's COUNT serves only to skip the csp query. The value written is the size
			// of csp's session list, not COUNT.
			if (oldTtyCount == ttyCount)
				return;

			// Lpar id "0" is passed as a literal; the partition handlers pass the hex form of
			// their lpar id for the same command.
			ttyLnResults = HscProviderUtils.doCSPCommand("GET_LPAR_TTY_SESSION_NUMBERS", new String[] {"0"}, socket);
			int newTtyCount = ((Vector) ttyLnResults.get("LIST_SESSION_NUMBERS")).size();
			// For example, with 2 stored, 3 in the packet and 3 sessions listed, 3 is written. If
			// csp still lists 2 sessions, nothing changes.
			if (oldTtyCount != newTtyCount) {
				CIMInstance newCecInst = cecInst.filterProperties(null,true,true);
				newCecInst.setProperty("VirtualTTYWindowCount", new CIMValue(new UnsignedInt8((short)newTtyCount)));
				//update CIM
				CimomWrapper.setInstance(_cimHandle, cop, newCecInst);
			}
		} catch (Throwable t) {
		  HSCLogUtils.serverLog(t, HSCLogUtils._AsyncEventClassLogInfo);
		  if (GlobalConfig.debugLevel(6) > 0)
			  t.printStackTrace();
		} finally {
			  if (socket != null)
				  socket.releaseLock();
		}
		return;
	}

	/**
	 * Only POWER_POLICY 0 is handled. For any other value no socket is taken and the notification
	 * is not cleared.
	 */
	private void broadcastCecPolicy(Hashtable packetData, CIMObjectPath cop) {
		int policy = -1;
		int policySetting = -1;
		HscProviderSocket socket = null;

		if (GlobalConfig.debugLevel(6) > 0) System.out.println("In AsynchEventHandler.broadcastCecPolicy");

		String cecName = _getCecName(cop);
		policy = ((Integer) packetData.get("POWER_POLICY")).intValue();
		switch(policy)
		{
			case 0:
					policySetting = ((Integer) packetData.get("POWER_SETTING")).intValue();
					try {
						socket = ProviderLceCommunication.obtainSocket(cecName);
						_clearNotification(packetData, socket);

						CIMClass cc = new CIMClass("IBMHSC_ComputerSystem");
						CIMInstance cecInst = CimomWrapper.getInstance(_cimHandle, cop, cc, false);

						int powerPolicy = -1;
						// The stored boolean is turned into 1 for TRUE and 0 otherwise so it can
						// be compared with the numeric POWER_SETTING from the packet and the
						// numeric policy from csp.
						CIMValue powerOffPolicy = cecInst.getProperty("PowerOffPolicy").getValue();
						if (powerOffPolicy.equals(CIMValue.TRUE))
						  powerPolicy = 1;
						else
						  powerPolicy = 0;

						// For example, with TRUE stored (1) and POWER_SETTING 1, the event already
						// matches CIM and nothing more is done.
						if (powerPolicy == policySetting)
						{
						  return;
						}

						// The csp query uses the literal "1" as its argument, while cecEvent
						// builds the same argument with Integer.toHexString(1).
						Hashtable hashTable = HscProviderUtils.doCSPCommand(
						   "GET_CEC_POLICY_SETTINGS", new String [] {"1"}, socket);
						int cspPowerPolicy = ((Integer)hashTable.get("POWER_POLICY")).intValue();
						if (cspPowerPolicy == powerPolicy)
						{
						  return;
						}

						// Only a csp value of 1 maps to TRUE, so any other value, not just 0,
						// stores FALSE.
						if (cspPowerPolicy == 1)
						  powerOffPolicy = CIMValue.TRUE;
						else
						  powerOffPolicy = CIMValue.FALSE;

						// The stored instance stays unmodified for the indication, and the
						// filtered copy carries the new policy.
						CIMInstance newCecInst = (CIMInstance) cecInst.filterProperties(null,true,true);
						newCecInst.setProperty("PowerOffPolicy",powerOffPolicy);
						CimomWrapper.setInstance(_cimHandle,cop,newCecInst);
						AsynchEventManager.sendIndication(4,newCecInst,cecInst);
				  } catch (Throwable t) {
						HSCLogUtils.serverLog(t, HSCLogUtils._AsyncEventClassLogInfo);
						if (GlobalConfig.debugLevel(6) > 0)
							t.printStackTrace();
				  } finally {
					  if (socket != null)
						  socket.releaseLock();
				  }
				  return;
			default: break;
		}
	  return;
	}

	/**
	 * Keeps UserDefinedName of the system in step with csp. The packet's CEC_NAME only decides
	 * whether csp is asked.
	 */
	private void broadcastCecName(Hashtable packetData, CIMObjectPath cop) {
	    CIMInstance oldCecInst = null;
	    CIMInstance newCecInst = null;
		String newCecName = null;
		HscProviderSocket socket = null;

		String cecName = _getCecName(cop);
		newCecName = (String) packetData.get("CEC_NAME");

		try {
			socket = ProviderLceCommunication.obtainSocket(cecName);
			_clearNotification(packetData, socket);

			//a name different from what is stored in CIM triggers an update.
			CIMClass cc = new CIMClass("IBMHSC_ComputerSystem");
			oldCecInst = CimomWrapper.getInstance(_cimHandle, cop, cc,false);
			String cimName =  (String) oldCecInst.getProperty("UserDefinedName").getValue().getValue();
			// A null stored name throws a NullPointerException here, which is logged, and the name
			// is not updated.
			if (!cimName.equals(newCecName))
			{
				//get from csp to update cim.
				Hashtable hashTable = HscProviderUtils.doCSPCommand(
				   "GET_CEC_NAME", null, socket);

				String cecNameInCsp = (String) hashTable.get("CEC_NAME");
				// The CIM value is replaced with csp's name, not the packet's. When csp still
				// reports the stored name, nothing changes.
				if (!(cimName.equals(cecNameInCsp)))
				{
				  newCecInst = (CIMInstance) oldCecInst.filterProperties(null,true,true);
				  newCecInst.setProperty("UserDefinedName",new CIMValue(cecNameInCsp));
				  CimomWrapper.setInstance(_cimHandle, cop, newCecInst);
				  AsynchEventManager.sendIndication(4,newCecInst,oldCecInst);
				}
			}
		} catch (Throwable t) {
				HSCLogUtils.serverLog(t, HSCLogUtils._AsyncEventClassLogInfo);
				if (GlobalConfig.debugLevel(6) > 0)
					t.printStackTrace();
		} finally {
				if (socket != null)
					socket.releaseLock();
		}
	    return;
	}

	/**
	 * Adds a newly created partition to CIM unless an instance already exists under its padded
	 * decimal path.
	 */
	private void broadcastLparCreate(Hashtable packetData, CIMObjectPath cop) {
		int lparId = -1;
		CIMInstance lparInst = null;
		HscProviderSocket socket = null;

		if (GlobalConfig.debugLevel(6) > 0) System.out.println("In AsynchEventHandler.broadcastLparCreate.");

		String cecName = _getCecName(cop);
		NVRAM nvram = (NVRAM) NVRAM.NVRAM_TABLE.get(cecName);
		lparId = ((Integer)packetData.get("LPAR_ID")).intValue();
		CIMObjectPath lparCop = _slot2cop(lparId, cecName);

		try {
			socket = ProviderLceCommunication.obtainSocket(cecName);
			_clearNotification(packetData, socket);

			// Any failure of the lookup is swallowed and treated the same as "not present", so the
			// lpar is then added.
			try {
				lparInst = CimomWrapper.getInstance(_cimHandle, lparCop, new CIMClass("IBMHSC_Partition"),false);
			} catch (Throwable t) {
			}

			if (lparInst != null)
			{
				if (GlobalConfig.debugLevel(6) > 0)
				{
				  System.out.println("     Found lpar " + lparId + " already in cimom. Exiting.");
				  System.out.println("     the lparInst is " + lparInst);
				}
				return;
			}

		  // _addCimLpar throws when addPartitions returns no instance. The catch below logs it,
		  // and no indication is sent.
		  CIMInstance newLparInst = _addCimLpar(_cimHandle, cop, cecName, lparId, lparCop, nvram, socket);
		  AsynchEventManager.sendIndication(1,newLparInst,null);
		} catch (Throwable t) {
			//Only log the exception messages and then exit.
			if (GlobalConfig.debugLevel(6) > 0)
				t.printStackTrace();
			HSCLogUtils.serverLog(t, HSCLogUtils._AsyncEventClassLogInfo);
		} finally {
			if (socket != null)
				socket.releaseLock();
		}
	}

	/**
	 * Removes a partition and everything linked to it from CIM, but only after csp confirms the
	 * slot definition state is 4. Any other state leaves the CIM instance and its links in place.
	 */
	private void broadcastLparDelete(Hashtable packetData, CIMObjectPath cop) {
	    CIMInstance lparInst = null;
		int lparId = -1;
		HscProviderSocket socket = null;

		if (GlobalConfig.debugLevel(6) > 0) System.out.println("In AsynchEventHandler.broadcastLparDelete.");

		String cecName = _getCecName(cop);
		lparId = ((Integer)packetData.get("LPAR_ID")).intValue();
		CIMObjectPath lparCop = _slot2cop(lparId, cecName);

		try {
			socket = ProviderLceCommunication.obtainSocket(cecName);
			_clearNotification(packetData, socket);

           CIMClass cc = new CIMClass("IBMHSC_Partition");
		   lparInst = CimomWrapper.getInstance(_cimHandle, lparCop,cc,false);
		   // If the partition is already absent, nothing is checked against csp and no indication
		   // is sent.
		   if (lparInst == null)
			  return;

		   String lparId_str = Integer.toHexString(lparId);
		   Hashtable lparSlotDefResults = HscProviderUtils.doCSPCommand(
			   "GET_LPAR_SLOT_DEFINITION_STATE", new String[] {lparId_str}, socket);
					int lparDefState = ((Integer) lparSlotDefResults.get("DEFINITION_STATE")).intValue();
		   if (GlobalConfig.debugLevel(6) > 0)
				System.out.println("     lparID is " + lparId_str + " lparDefState  is " + lparDefState);

		   // The poll for this lpar stops before its CIM objects are removed.
		   if (lparDefState == 4) {
				//stop polling the deleted lpar.
				 OpPanelPoller oppr = (OpPanelPoller) OpPanelPoller.OP_POLLER_TABLE.get(cecName);
				oppr.setMaxPollFreq(lparId,-1);
		   }

		   // Deletion goes from the links inward: processor and slot allocations, then each
		   // profile, then the system-to-partition link, and finally the partition itself. Each
		   // step has its own try, so one failure does not stop the later steps, but a failure of
		   // the final deleteInstance skips the indication.
		   if (lparDefState == 4) {
			try {
				_delReferences(_cimHandle, "IBMHSC_AllocatedProcessor", lparCop);
			} catch (Throwable t) {
				HSCLogUtils.serverLog(t, HSCLogUtils._AsyncEventClassLogInfo);
				if (GlobalConfig.debugLevel(6) > 0)
					t.printStackTrace();
			}

			try {
				_delReferences(_cimHandle, "IBMHSC_AllocatedSlot", lparCop);
			} catch (Throwable t) {
				HSCLogUtils.serverLog(t, HSCLogUtils._AsyncEventClassLogInfo);
				if (GlobalConfig.debugLevel(6) > 0)
					t.printStackTrace();
			}

			//delete the profiles of the lpar
			try {
				// Profiles are found as associators through IBMHSC_PartitionProfile, with the
				// partition in the Element role and the profiles in the Setting role.
				CIMObjectPath lparProfileCop = new CIMObjectPath("IBMHSC_PartitionProfile", "root/ibmhscV1_0");
				Enumeration profileEnum = CimomWrapper.associatorNames(_cimHandle, lparProfileCop, lparCop, "Element", "Setting").elements();
				while (profileEnum.hasMoreElements()) {
					try {
						CIMObjectPath profileCop = (CIMObjectPath) profileEnum.nextElement();
						// must get instance before deleting the cop as the event need it
						CIMInstance profInst = CimomWrapper.getInstance(_cimHandle, profileCop, new CIMClass("IBMHSC_LparProfile"),false);
						// _delCimLparProf removes the profile's system profile, activated and
						// default links first and then the profile instance.
						_delCimLparProf(_cimHandle, profileCop);
						AsynchEventManager.sendIndication(2,profInst,null);
					} catch (Throwable t) {
						HSCLogUtils.serverLog(t, HSCLogUtils._AsyncEventClassLogInfo);
						if (GlobalConfig.debugLevel(6) > 0)
							t.printStackTrace();
					}
				}
			} catch (Throwable t) {
				HSCLogUtils.serverLog(t, HSCLogUtils._AsyncEventClassLogInfo);
				if (GlobalConfig.debugLevel(6) > 0)
					t.printStackTrace();
			}

			try {
				_delReferences(_cimHandle, "IBMHSC_CompSysPartition", lparCop);
			} catch (Throwable t) {
				HSCLogUtils.serverLog(t, HSCLogUtils._AsyncEventClassLogInfo);
				if (GlobalConfig.debugLevel(6) > 0)
					t.printStackTrace();
			}

			// The partition instance read at the start is the one sent with indication 2, since it
			// can no longer be read after this delete.
			CimomWrapper.deleteInstance(_cimHandle, lparCop);
			AsynchEventManager.sendIndication(2,lparInst,null);
		}
		} catch (Throwable t) {
			if (GlobalConfig.debugLevel(6) > 0)
				t.printStackTrace();
			// A CIM_ERR_NOT_FOUND message, or a null message, is not logged; other failures are.
			// The stack trace is still printed at debug level 6.
			String msg = t.getMessage();
			if ((msg != null) && (!msg.equals("CIM_ERR_NOT_FOUND"))) {
				HSCLogUtils.serverLog(t, HSCLogUtils._AsyncEventClassLogInfo);
			}
		} finally {
			if (socket != null)
				socket.releaseLock();
		}
		return;
	}

	/**
	 * Keeps the partition's UserDefinedName in step with csp. The packet's LPAR_NAME only decides
	 * whether csp is asked.
	 */
	private void broadcastLparName(Hashtable packetData, CIMObjectPath cop) {
	    CIMInstance oldLparInst = null;
	    CIMInstance newLparInst = null;
	    HscProviderSocket socket = null;

		String cecName = _getCecName(cop);
		int lparId = ((Integer)packetData.get("LPAR_ID")).intValue();
		CIMObjectPath lparCop = _slot2cop(lparId, cecName);
		String newLparName = (String) packetData.get("LPAR_NAME");

		try {
			socket = ProviderLceCommunication.obtainSocket(cecName);
			_clearNotification(packetData, socket);
			CIMClass cc = new CIMClass("IBMHSC_Partition");
			oldLparInst = CimomWrapper.getInstance(_cimHandle, lparCop,cc,false);
			String oldLparName =
				(String) oldLparInst.getProperty("UserDefinedName").getValue().getValue();
			// A partition missing from CIM makes oldLparInst null, and the resulting
			// NullPointerException is logged by the catch below.
			if (!oldLparName.equals(newLparName))
			{
				//get from csp to update cim.
				String lparId_str = Integer.toHexString(lparId);
				Hashtable lparNameResults = HscProviderUtils.doCSPCommand(
				"GET_LPAR_NAME", new String[] {lparId_str}, socket);

				String realLparName = (String) lparNameResults.get("LPAR_NAME");
				// The name written is csp's. When csp still reports the stored name, the event is
				// dropped without a write.
				if (!oldLparName.equals(realLparName))
				{
				  newLparInst = oldLparInst.filterProperties(null,true,true);
				  newLparInst.setProperty("UserDefinedName", new CIMValue((String)realLparName));
				  CimomWrapper.setInstance(_cimHandle, lparCop, newLparInst);
				  AsynchEventManager.sendIndication(4,newLparInst,oldLparInst);
				  // The finally block still releases the socket lock on this early return.
				  return;
				}
			}
		} catch (Throwable t) {
				HSCLogUtils.serverLog(t, HSCLogUtils._AsyncEventClassLogInfo);
				if (GlobalConfig.debugLevel(6) > 0)
					t.printStackTrace();
		} finally {
				if (socket != null)
					socket.releaseLock();
		}
		return;
	}

	/**
	 * Same pattern as broadcastCecTty, applied to one partition and using its hex lpar id in the
	 * csp query. The count is updated without an indication.
	 */
	private void broadcastLparTty(Hashtable packetData, CIMObjectPath cop) {
		HscProviderSocket socket = null;
		Hashtable ttyLnResults = null;
		int sessionSize = -1;

		String cecName = _getCecName(cop);
		int lparId = ((Integer)packetData.get("LPAR_ID")).intValue();
		CIMObjectPath lparId_cop = _slot2cop(lparId, cecName);
		int ttyCount = ((Integer)packetData.get("COUNT")).intValue();

		try {
			socket = ProviderLceCommunication.obtainSocket(cecName);
			_clearNotification(packetData, socket);

			CIMClass cc = new CIMClass("IBMHSC_Partition");
			CIMInstance lparInst = CimomWrapper.getInstance(_cimHandle, lparId_cop,cc,false);
			int oldTtyCount = ((UnsignedInt8)lparInst.getProperty("VirtualTTYWindowCount").getValue().getValue()).intValue();

			// The packet COUNT only serves to skip the csp query when it equals the stored count.
			// The value written is the session list size.
			if (oldTtyCount == ttyCount)
				return;

			String lparId_str = Integer.toHexString(lparId);
			// For example, lpar 10 is queried with "a", and a returned list of 4 sessions writes 4
			// if the stored count differs.
			ttyLnResults = HscProviderUtils.doCSPCommand("GET_LPAR_TTY_SESSION_NUMBERS", new String[] {lparId_str}, socket);
			sessionSize = ((Vector)ttyLnResults.get("LIST_SESSION_NUMBERS")).size();
			if (sessionSize != oldTtyCount) {
				CIMInstance newLparInst = lparInst.filterProperties(null,true,true);
				newLparInst.setProperty("VirtualTTYWindowCount", new CIMValue(new UnsignedInt8((short)sessionSize)));
				//update CIM
				CimomWrapper.setInstance(_cimHandle, lparId_cop, newLparInst);
			}
		} catch (Throwable t) {
			HSCLogUtils.serverLog(t, HSCLogUtils._AsyncEventClassLogInfo);
			if (GlobalConfig.debugLevel(6) > 0)
				t.printStackTrace();
		} finally {
				if (socket != null)
					socket.releaseLock();
		}
		return;
	}

	/**
	 * Records which profile a partition was activated with, replacing any existing
	 * activated-profile link, and sets its poll frequency from the csp state.
	 */
	private void broadcastLparActivate(Hashtable packetData, CIMObjectPath cop) {
	    CIMInstance actLprProfInst = null;
	    HscProviderSocket socket = null;

		String cecName = _getCecName(cop);
		if (GlobalConfig.debugLevel(6) > 0) System.out.println("In AsynchEventHandler.broadcastLparActivate.");

		try {
			// Unlike most handlers, LPAR_ID and LPAR_PROFILE_ID are read inside the try, so a
			// missing key is logged here rather than propagated.
			int lparId = ((Integer)packetData.get("LPAR_ID")).intValue();
			CIMObjectPath lparCop = _slot2cop(lparId, cecName);
			String lparProfId = (String) packetData.get("LPAR_PROFILE_ID");

			socket = ProviderLceCommunication.obtainSocket(cecName);
			_clearNotification(packetData, socket);

			String lparId_str = Integer.toHexString(lparId);
			Hashtable lparStateResults = HscProviderUtils.doCSPCommand(
				"GET_LPAR_STATE", new String[] {lparId_str}, socket);

			int lparState_in_csp = ((Integer) lparStateResults.get("LPAR_STATE")).intValue();
			// States 1, 13 and 252 stop the poll and end processing. State 12 polls at 60 and ends
			// processing. Every other state polls at 60 and goes on to allocate resources and
			// record the profile.
			if ((lparState_in_csp == 1) ||
				(lparState_in_csp == 13) ||
				 (lparState_in_csp == 252))
			{
			  ((OpPanelPoller) OpPanelPoller.OP_POLLER_TABLE.get(cecName)).setMaxPollFreq(lparId,-1);
			  return;
			}
			else if (lparState_in_csp == 12)
			{
			  ((OpPanelPoller) OpPanelPoller.OP_POLLER_TABLE.get(cecName)).setMaxPollFreq(lparId,60);
			  return;
			}
			else
			  ((OpPanelPoller) OpPanelPoller.OP_POLLER_TABLE.get(cecName)).setMaxPollFreq(lparId,60);

			// The instance read here is passed to addAllocateLparResources in a one-element
			// Vector. A missing partition makes that element null.
			CIMClass cc = new CIMClass("IBMHSC_Partition");
			CIMInstance lparInst = CimomWrapper.getInstance(_cimHandle, lparCop,cc,false);

			Vector configuredLpars = new Vector(0);
			configuredLpars.add(lparInst);
			ComputerSystemProvUtils.addAllocateLparResources(_cimHandle, cop, configuredLpars, socket);

			CIMObjectPath actProfCopToBeDel = new CIMObjectPath("IBMHSC_ActivatedLparProfile", "root/ibmhscV1_0");
			// Every existing activated-profile link of the partition is deleted first, so only the
			// newly created link remains. A failure while deleting is only printed at debug level
			// 6.
			try {
				Vector instances = CimomWrapper.referenceNames(_cimHandle, actProfCopToBeDel, lparCop, null);

				Enumeration copEnum = instances.elements();

				while (copEnum.hasMoreElements())
				{
					CIMObjectPath actProfCop = (CIMObjectPath) copEnum.nextElement();
					CimomWrapper.deleteInstance(_cimHandle, actProfCop);
				}
			} catch (Throwable t) {
				if (GlobalConfig.debugLevel(6) > 0)
					t.printStackTrace();
			}

			// The new link instance is built from the class definition read from CIM. Its path
			// comes from the instance's own key values, with the namespace set explicitly because
			// getKeyValuePairs does not carry one.
			CIMClass actLparProfileClass = _cimHandle.getClass(actProfCopToBeDel, false);
			actLprProfInst = actLparProfileClass.newInstance();
			CIMObjectPath curLprProfId = _getLparProfCop(cecName, lparId, lparProfId);
			actLprProfInst.setProperty("Element", new CIMValue(lparCop));
			actLprProfInst.setProperty("Setting", new CIMValue(curLprProfId));
			// The key pairs are Element, the partition path, and Setting, the profile path for
			// this lpar and LPAR_PROFILE_ID.
			CIMObjectPath actProfCop = new CIMObjectPath(actLprProfInst.getClassName(), actLprProfInst.getKeyValuePairs());
			actProfCop.setNameSpace("root/ibmhscV1_0");
			CimomWrapper.createInstance(_cimHandle, actProfCop, actLprProfInst);
			if (GlobalConfig.debugLevel(6) > 0)
				System.out.println("     the actProfCop is " + actProfCop);
		} catch (Throwable t) {
				HSCLogUtils.serverLog(t, HSCLogUtils._AsyncEventClassLogInfo);
				if (GlobalConfig.debugLevel(6) > 0)
					t.printStackTrace();
		} finally {
				if (socket != null)
					socket.releaseLock();
		}
		return;
	}

	/**
	 * Adds a partition profile reported as created, unless it is already in CIM or csp no longer
	 * has it.
	 */
	private void broadcastLparProfileCreate(Hashtable packetData, CIMObjectPath cop) {
	    CIMInstance lparProfInst = null;
		HscProviderSocket socket = null;

		if (GlobalConfig.debugLevel(6) > 0) System.out.println("In AsynchEventHandler.broadcastLparProfileCreat.");

		String cecName = _getCecName(cop);
		NVRAM nvram = (NVRAM) NVRAM.NVRAM_TABLE.get(cecName);
		int lparId = ((Integer)packetData.get("LPAR_ID")).intValue();
		String profId = (String) packetData.get("LPAR_PROFILE_ID");

		CIMObjectPath lparProfCop = _getLparProfCop(cecName, lparId, profId);

		try {
			socket = ProviderLceCommunication.obtainSocket(cecName);
			// The notification is cleared before the existence check, so it is cleared even when
			// the method returns early.
			_clearNotification(packetData, socket);

			// A failed lookup counts as "not present", so the profile is then read from csp and
			// added.
			try {
				CIMClass cc = new CIMClass("IBMHSC_LparProfile");
				lparProfInst = CimomWrapper.getInstance(_cimHandle, lparProfCop,cc,false);
			} catch (Throwable t) {
			}

			if (lparProfInst != null)
			{
				if (GlobalConfig.debugLevel(6) > 0)
				{
				  System.out.println("     Found lparProfInst already in cimom. Exiting.");
				  System.out.println("     the lparProfInst is " + lparProfInst);
				}
				return;
			}

			CIMObjectPath lparCop = _slot2cop(lparId, cecName);
			// A null result means csp no longer holds the profile. This is also the check the
			// delete and modify handlers use.
			Vector lparProfiles = nvram.getLPARProfile(profId, socket);
			if (lparProfiles == null)
			{
				if (GlobalConfig.debugLevel(6) > 0)
				  System.out.println("     the lparProf " + profId + " is no longer in CSP. Exiting.");
				  return;
			}
			// The single profile is wrapped in a one-element Vector, the same shape _addCimLpar
			// passes from getLPARProfilesAtPartition.
			Vector curProfs = new Vector(0);
			curProfs.add(lparProfiles);
			ComputerSystemProvUtils.addLparProfile(_cimHandle, _slot2cop(lparId, cecName), curProfs, socket);
			CIMClass cc = new CIMClass("IBMHSC_LparProfile");
			// Read back after adding so indication 1 carries the instance as stored in CIM.
			lparProfInst = CimomWrapper.getInstance(_cimHandle, lparProfCop,cc,false);
			AsynchEventManager.sendIndication(1,lparProfInst,null);
		} catch (Throwable t) {
			  if (GlobalConfig.debugLevel(6) > 0)
				t.printStackTrace();
			  HSCLogUtils.serverLog(t, HSCLogUtils._AsyncEventClassLogInfo);
		} finally {
				if (socket != null)
					socket.releaseLock();
		}
		return;
	}

	/**
	 * Deletes a partition profile from CIM only when it exists there and csp no longer returns it.
	 */
	private void broadcastLparProfileDelete(Hashtable packetData, CIMObjectPath cop) {
	    CIMInstance lparProfInst = null;
		HscProviderSocket socket = null;

		String cecName = _getCecName(cop);
		NVRAM nvram = (NVRAM) NVRAM.NVRAM_TABLE.get(cecName);
		int lparId = ((Integer)packetData.get("LPAR_ID")).intValue();
		String profId = (String) packetData.get("LPAR_PROFILE_ID");

		CIMObjectPath lparProfCop = _getLparProfCop(cecName, lparId, profId);

		try {
			socket = ProviderLceCommunication.obtainSocket(cecName);
			_clearNotification(packetData, socket);

			CIMClass cc = new CIMClass("IBMHSC_LparProfile");
			lparProfInst = CimomWrapper.getInstance(_cimHandle, lparProfCop,cc,false);
			if (lparProfInst == null)
			  return;

			//first check to verify profile is really deleted. and then delete it in cimom.
			Vector lparProfiles = nvram.getLPARProfile(profId, socket);
			// csp still returns the profile, so the delete event is stale and CIM is left as it
			// is.
			if (lparProfiles != null)
			{
				return;
			}
			// Links from system profiles, activation and default settings are removed with the
			// profile, and the instance read above goes with indication 2.
			_delCimLparProf(_cimHandle, lparProfCop);
			AsynchEventManager.sendIndication(2,lparProfInst,null);
		} catch (Throwable t) {
			if (GlobalConfig.debugLevel(6) > 0)
				t.printStackTrace();
			// A CIM_ERR_NOT_FOUND message, or a null message, is not logged, because a profile
			// that has already vanished is not treated as a failure.
			String msg = t.getMessage();
			if ((msg != null) && (!msg.equals("CIM_ERR_NOT_FOUND")))
				HSCLogUtils.serverLog(t, HSCLogUtils._AsyncEventClassLogInfo);
		} finally {
			if (socket != null)
				socket.releaseLock();
		}
		return;
	}

	/**
	 * Re-reads a changed partition profile from csp under a csp lock and replaces it in CIM. It
	 * deletes it when csp no longer holds it, or creates it when CIM lacked it.
	 */
	private void broadcastLparProfileModify(Hashtable packetData, CIMObjectPath cop) {
	    CIMInstance lparProfInst = null;
		HscProviderSocket socket = null;

		String cecName = _getCecName(cop);
		NVRAM nvram = (NVRAM) NVRAM.NVRAM_TABLE.get(cecName);
		int lparId = ((Integer)packetData.get("LPAR_ID")).intValue();
		String profId = (String) packetData.get("LPAR_PROFILE_ID");

		CIMObjectPath lparProfCop = _getLparProfCop(cecName, lparId, profId);

		try {
			socket = ProviderLceCommunication.obtainSocket(cecName);
			CIMClass cc = new CIMClass("IBMHSC_LparProfile");
			// A missing profile leaves lparProfInst null, which later decides between indication 1
			// and 4 and whether anything is deleted.
			lparProfInst = CimomWrapper.getInstance(_cimHandle, lparProfCop,cc,false);

			//lock, read, unlock.
			String hscID = HscProviderUtils.getHscID();
			// Lock value 1 is set with this console's ID before the profile is read, and lock
			// value 2 is set after, so the read happens between the two csp calls.
			HscProviderUtils.doCSPCommand(
			  "SET_LOCK_VALUE",
			  new String[] {Integer.toHexString(1), hscID}, socket);

			Vector lparProfiles = nvram.getLPARProfile(profId, socket);
			// The notification is cleared only after the profile has been read, and before the
			// lock is released.
			_clearNotification(packetData, socket);
			// A failure to set lock value 2 is only logged, so the CIM update below still runs
			// with the profile already read.
			try {
				HscProviderUtils.doCSPCommand(
				 "SET_LOCK_VALUE",
				 new String[] {Integer.toHexString(2), hscID}, socket);
			} catch (Throwable t) {
					  try {
						  HSCLogUtils.serverLog(t, HSCLogUtils._AsyncEventClassLogInfo);
					  } catch (Throwable t2) {
						 //neglect it if log fails.
					  }
					  if (GlobalConfig.debugLevel(6) > 0)
						t.printStackTrace();
			}
			// With no profile in csp, only the instance is deleted, without _delCimLparProf, so
			// its links to other objects are not removed here.
			if (lparProfiles == null)
			{
				//the profile is no longer in CSP, delete it
				if (lparProfInst != null)
				{
					  // The delete and its indication 2 have their own try, so a failure here is
					  // logged without reaching the outer catch.
					  try {
						  CimomWrapper.deleteInstance(_cimHandle, lparProfCop);
						  AsynchEventManager.sendIndication(2,lparProfInst,null);
					  } catch (Throwable t) {
							 try {
								 HSCLogUtils.serverLog(t, HSCLogUtils._AsyncEventClassLogInfo);
							 } catch (Throwable t2) {
								//neglect it if log fails.
							 }
							 if (GlobalConfig.debugLevel(6) > 0)
								t.printStackTrace();
					  }
				}
			}
			else {
				//profile changed, re-add it
				if (lparProfInst != null)
					_delCimLparProf(_cimHandle, lparProfCop);
				// Re-adding goes through the same one-element Vector shape as
				// broadcastLparProfileCreate. An existing profile is first removed with all its
				// links.
				Vector curProfs = new Vector(0);
				curProfs.add(lparProfiles);
				ComputerSystemProvUtils.addLparProfile(_cimHandle, _slot2cop(lparId, cecName), curProfs, socket);
				CIMInstance newLparProfInst = CimomWrapper.getInstance(_cimHandle, lparProfCop,cc,false);
				// An existing profile is reported as modified with indication 4, carrying the old
				// and new instances. A profile that was not in CIM before is reported as created
				// with indication 1.
				if (lparProfInst != null) {
					 AsynchEventManager.sendIndication(4,newLparProfInst,lparProfInst);
				} else {
					 AsynchEventManager.sendIndication(1,newLparProfInst,null);
				}
			}
		} catch (Throwable t) {
			HSCLogUtils.serverLog(t, HSCLogUtils._AsyncEventClassLogInfo);
			if (GlobalConfig.debugLevel(6) > 0)
				t.printStackTrace();
		} finally {
			if (socket != null)
				socket.releaseLock();
		}
		return;
	}

	/**
	 * Moves the default-profile link of a partition to the profile csp names as default. It
	 * removes the old link and sends indications for the link and for both affected profiles.
	 */
	private void broadcastLparProfileDefault(Hashtable packetData, CIMObjectPath cop) {
		HscProviderSocket socket = null;
		CIMInstance curDefInst = null;
		CIMObjectPath curDefProfCop = null;
		String curDefProfId = null;

		if (GlobalConfig.debugLevel(6) > 0) System.out.println("In AsynchEventHandler.broadcastLparProfileDefault");

		String cecName = _getCecName(cop);
		NVRAM nvram = (NVRAM) NVRAM.NVRAM_TABLE.get(cecName);
		int lparId = ((Integer)packetData.get("LPAR_ID")).intValue();
		String newDefProfId = (String) packetData.get("LPAR_PROFILE_ID");

		try {
			socket = ProviderLceCommunication.obtainSocket(cecName);
			_clearNotification(packetData, socket);

			CIMObjectPath slotCop = _slot2cop(lparId, cecName);
			CIMObjectPath defLparProfCop = new CIMObjectPath("IBMHSC_DefaultLparProfile", "root/ibmhscV1_0");

			//get current default profile
			Enumeration curDefInsts = CimomWrapper.references(_cimHandle, defLparProfCop, slotCop, "Element", false, false, null).elements();
			// Only the first default link found is used. The current default id is taken from the
			// SettingID key of that link's Setting path.
			if (curDefInsts.hasMoreElements())
				curDefInst = (CIMInstance) curDefInsts.nextElement();
			// With no current link, curDefProfId stays null, so neither early return below can
			// fire and a new link is created if csp names a default.
			if (curDefInst != null) {
				curDefProfCop = (CIMObjectPath) curDefInst.getProperty("Setting").getValue().getValue();
				curDefProfId = _profIdFromProfCop(curDefProfCop);
			}

			//check with what user wants
			if ((curDefProfId != null) && (curDefProfId.equals(newDefProfId)))
			  return;

			//get csp info about new default profile.
			Vector oneNewDefProf = nvram.getDefaultLPARProfile(lparId, socket);
			String oldDefProfId = null;

			// The first element of csp's result holds the default profile id. For example, with
			// "A" linked, "B" in the packet and csp returning "A", the event is stale and nothing
			// changes.
			if (oneNewDefProf != null)
			{
				CIMProperty prop = (CIMProperty) oneNewDefProf.get(0);
				oldDefProfId = (String) prop.getValue().getValue();
				if ((curDefProfId != null) && (curDefProfId.equals(oldDefProfId)))
				  return;
			 }

			// The old link is deleted by a path rebuilt from its key values. Each indication is in
			// its own try, so a failed notification does not stop the new link from being created.
			if (curDefInst != null)
			{
				//remove old reference
				CIMObjectPath defProfCop = new CIMObjectPath(curDefInst.getClassName(), curDefInst.getKeyValuePairs());
				defProfCop.setNameSpace("root/ibmhscV1_0");
				CimomWrapper.deleteInstance(_cimHandle, defProfCop);
				try {
					AsynchEventManager.sendIndication(2,curDefInst,null);
				} catch (Throwable t) {
									 try {
										 HSCLogUtils.serverLog(t, HSCLogUtils._AsyncEventClassLogInfo);
									 } catch (Throwable t2) {
										//neglect it if log fails.
									 }
									 if (GlobalConfig.debugLevel(6) > 0)
										t.printStackTrace();
				}

				// The previous default profile is reported as modified, with the stored instance
				// and a filtered copy of the same instance as the pair.
				try {
						CIMClass cc = new CIMClass("IBMHSC_LparProfile");
						CIMInstance prevDefLparProfile = CimomWrapper.getInstance(_cimHandle, curDefProfCop, cc, false);
						AsynchEventManager.sendIndication(4,prevDefLparProfile,prevDefLparProfile.filterProperties(null, true, true));
				} catch (Throwable t) {
					try {
						HSCLogUtils.serverLog(t, HSCLogUtils._AsyncEventClassLogInfo);
					} catch (Throwable t2) {
						//neglect it if log fails.
					}
					if (GlobalConfig.debugLevel(6) > 0)
							  t.printStackTrace();
				}
			}

			// When csp returns no default, the old link has already been removed and no new one is
			// created, so the partition is left without a default link.
			if (oldDefProfId != null) {
				//create the new default reference.
	            CIMInstance instance = _cimHandle.getClass(defLparProfCop, false).newInstance();
		        CIMObjectPath newDefLparProfCop = _getLparProfCop(cecName, lparId, oldDefProfId);
				instance.setProperty("Element", new CIMValue(slotCop));
	            instance.setProperty("Setting", new CIMValue(newDefLparProfCop));
	            CIMObjectPath dlprProfCop = new CIMObjectPath(instance.getClassName(), instance.getKeyValuePairs());
	            dlprProfCop.setNameSpace("root/ibmhscV1_0");
	            CimomWrapper.createInstance(_cimHandle, dlprProfCop, instance);
				try {
					AsynchEventManager.sendIndication(1, instance, null);
				} catch (Throwable t) {
								 try {
									 HSCLogUtils.serverLog(t, HSCLogUtils._AsyncEventClassLogInfo);
								 } catch (Throwable t2) {
									//neglect it if log fails.
								 }
								 if (GlobalConfig.debugLevel(6) > 0)
									t.printStackTrace();
				}

				CIMClass cc = new CIMClass("IBMHSC_LparProfile");
				CIMInstance lparProfileInstance = CimomWrapper.getInstance(_cimHandle, newDefLparProfCop, cc, false);
				// The new default profile is reported as modified with a filtered copy as the
				// other instance, mirroring the notice sent for the previous default.
				AsynchEventManager.sendIndication(4, lparProfileInstance, lparProfileInstance.filterProperties(null, true, true));
			}
		} catch (Throwable t) {
			try {
				HSCLogUtils.serverLog(t, HSCLogUtils._AsyncEventClassLogInfo);
			} catch (Throwable t2) {
				//neglect it if log fails.
			}
			if (GlobalConfig.debugLevel(6) > 0)
				t.printStackTrace();
		} finally {
				if (socket != null)
					socket.releaseLock();
		}
		return;
	}

	/**
	 * Adds a system profile reported as created, unless it is already in CIM or csp no longer has
	 * it.
	 */
	private void broadcastSysProfileCreate(Hashtable packetData, CIMObjectPath cop) {
	    CIMInstance sysProfInst = null;
		HscProviderSocket socket = null;

		if (GlobalConfig.debugLevel(6) > 0) System.out.println("In AsynchEventHandler.broadcastSysProfileCreate");

		String cecName = _getCecName(cop);
		NVRAM nvram = (NVRAM) NVRAM.NVRAM_TABLE.get(cecName);

		String sysProfileId = (String) packetData.get("SYSTEM_PROFILE_ID");
		CIMObjectPath sysProfCop = _getSysProfCop(sysProfileId);
		CIMClass cc = new CIMClass("IBMHSC_SystemProfile");

		try {
			socket = ProviderLceCommunication.obtainSocket(cecName);
			_clearNotification(packetData, socket);

			// A failed lookup counts as "not present", so the profile is then read from csp.
			try {
				sysProfInst = CimomWrapper.getInstance(_cimHandle, sysProfCop,cc,false);
				if (GlobalConfig.debugLevel(6) > 0)
				{
					if (sysProfInst == null)
						System.out.println("     sysProfInst = null");
					else
						System.out.println("     sysProfInst = " + sysProfInst);
				}
			} catch (Throwable t) {
			}

			if (sysProfInst != null)
			  return;

			Vector sysProfs = nvram.getSysProfile(sysProfileId, socket);
			  if (sysProfs != null) {
					// Indication 1 carries the instance read back from CIM after addSystemProfiles
					// has stored it.
					ComputerSystemProvUtils.addSystemProfiles(_cimHandle, cop, sysProfs, false);
					AsynchEventManager.sendIndication(1,CimomWrapper.getInstance(_cimHandle, sysProfCop,cc,false),null);
			   }
		} catch (Throwable t) {
			  HSCLogUtils.serverLog(t, HSCLogUtils._AsyncEventClassLogInfo);
			  if (GlobalConfig.debugLevel(6) > 0)
				t.printStackTrace();
		} finally {
			  if (socket != null)
				socket.releaseLock();
		}
		return;
	}

	/**
	 * Deletes a system profile and its membership and system links only when csp, read under the
	 * lock, no longer returns it.
	 */
	private void broadcastSysProfileDelete(Hashtable packetData, CIMObjectPath cop) {
	    CIMInstance sysProfInst = null;
		HscProviderSocket socket = null;

		if (GlobalConfig.debugLevel(6) > 0) System.out.println("In AsynchEventHandler.broadcastSysProfileDelete");

		String cecName = _getCecName(cop);
		NVRAM nvram = (NVRAM) NVRAM.NVRAM_TABLE.get(cecName);
		String sysProfileId = (String) packetData.get("SYSTEM_PROFILE_ID");
		CIMObjectPath sysProfCop = _getSysProfCop(sysProfileId);
		CIMClass cc = new CIMClass("IBMHSC_SystemProfile");

		try {
			socket = ProviderLceCommunication.obtainSocket(cecName);
				sysProfInst = CimomWrapper.getInstance(_cimHandle, sysProfCop,cc,false);
				// A profile already absent from CIM still has its notification cleared, but no
				// lock is taken and csp is not consulted.
				if (sysProfInst == null)
				{
					_clearNotification(packetData, socket);
					return;
				}

				String hscID = HscProviderUtils.getHscID();
				//lock, read, unlock. then process the profile.
				HscProviderUtils.doCSPCommand(
				  "SET_LOCK_VALUE",
				  new String[] {Integer.toHexString(1),hscID},
				  socket);
				// Read between setting lock value 1 and lock value 2, the same sequence
				// broadcastLparProfileModify uses.
				Vector sysProfs = nvram.getSysProfile(sysProfileId, socket);

				_clearNotification(packetData, socket);

				// A failure to set lock value 2 is only logged, so the deletion below still runs.
				try {
					HscProviderUtils.doCSPCommand(
						"SET_LOCK_VALUE",
						new String[] {Integer.toHexString(2), hscID}, socket);
				} catch (Throwable t) {
					 try {
						 HSCLogUtils.serverLog(t, HSCLogUtils._AsyncEventClassLogInfo);
					 } catch (Throwable t2) {
						//neglect it if log fails.
					 }
					 if (GlobalConfig.debugLevel(6) > 0)
						t.printStackTrace();
				}

				// Membership links are removed first, then the system link, then the profile. The
				// instance read at the start goes with indication 2.
				if (sysProfs == null)
				{
					try {
						_delReferences(_cimHandle, "IBMHSC_InSysProfile", sysProfCop);
					} catch (Throwable t) {
						 try {
							 HSCLogUtils.serverLog(t, HSCLogUtils._AsyncEventClassLogInfo);
						 } catch (Throwable t2) {
							//neglect it if log fails.
						 }
						 if (GlobalConfig.debugLevel(6) > 0)
							t.printStackTrace();
					}
					try {
						_delReferences(_cimHandle, "IBMHSC_CompSysProfile", sysProfCop);
					} catch (Throwable t) {
						 try {
							 HSCLogUtils.serverLog(t, HSCLogUtils._AsyncEventClassLogInfo);
						 } catch (Throwable t2) {
							//neglect it if log fails.
						 }
						 if (GlobalConfig.debugLevel(6) > 0)
							t.printStackTrace();
					}
					CimomWrapper.deleteInstance(_cimHandle, sysProfCop);
					AsynchEventManager.sendIndication(2,sysProfInst,null);
				}
		} catch (Throwable t) {
			String msg = t.getMessage();
			if ((msg != null) && (!msg.equals("CIM_ERR_NOT_FOUND")))
			{
				HSCLogUtils.serverLog(t, HSCLogUtils._AsyncEventClassLogInfo);
			}
			if (GlobalConfig.debugLevel(6) > 0)
			t.printStackTrace();
		} finally {
			if (socket != null)
				socket.releaseLock();
		}

		return;
	}

	/**
	 * Creates or updates the link that makes an lpar profile a member of a system profile, taking
	 * the lpar's profile and position from csp.
	 */
	private void broadcastSysProfileAdd(Hashtable packetData, CIMObjectPath cop) {
	    CIMObjectPath inSysProfCop = null;
		HscProviderSocket socket = null;
		CIMInstance inSysProfInst = null;

		if (GlobalConfig.debugLevel(6) > 0) System.out.println("In AsynchEventHandler.broadcastSysProfileAdd");

		String cecName = _getCecName(cop);
		NVRAM nvram = (NVRAM) NVRAM.NVRAM_TABLE.get(cecName);
		String sysProfileId = (String) packetData.get("SYSTEM_PROFILE_ID");
		String lparProfileId = (String) packetData.get("LPAR_PROFILE_ID");
		int lparId = ((Integer) packetData.get("LPAR_ID")).intValue();
		short index = -1;
		// The link path is keyed by the system profile path and by the lpar profile path built
		// from the packet's profile id.
		inSysProfCop = _getInSysProfCop(sysProfileId, lparId, lparProfileId, cecName);

		try {
			socket = ProviderLceCommunication.obtainSocket(cecName);
			_clearNotification(packetData, socket);

			try {
				CIMClass cc = new CIMClass("IBMHSC_InSysProfile");
				inSysProfInst = CimomWrapper.getInstance(_cimHandle, inSysProfCop,cc,false);
			} catch (Throwable t) {
			}

			Vector sysProfs = nvram.getSysProfile(sysProfileId, socket);
			if (sysProfs == null)
				return;

			// Elements 2 and 3 of the csp result are parallel lists: position i pairs a profile id
			// with a partition id held as UnsignedInt8.
			Vector profIds = (Vector) ((CIMProperty) sysProfs.elementAt(2)).getValue().getValue();
			Vector partIds = (Vector) ((CIMProperty) sysProfs.elementAt(3)).getValue().getValue();
			// Scans for the first entry with this lpar id. For example, with partitions [1, 3, 5],
			// profiles ["a", "b", "c"] and lpar 3 carrying "b", index ends at 1 and 1 becomes
			// ActivateOrder.
			for (index = 0; index < partIds.size(); index++)
			{
			  if (((UnsignedInt8)partIds.elementAt(index)).intValue() != lparId)
					continue;
			  // When csp lists a different profile for this lpar, the existing link for the
			  // packet's profile is deleted, and csp's profile id is used from here on.
			  if (!(lparProfileId.equals((String)profIds.elementAt(index))))
					//delete the one with old prof and use the new one.
			  {
					if (inSysProfInst != null)
					{
					   CimomWrapper.deleteInstance(_cimHandle, inSysProfCop);
					   inSysProfInst = null;
					}
					lparProfileId = (String) profIds.elementAt(index);
			  }
			  break;
			}

			//the lpar is not a member of the system profile
			if (index == partIds.size())
			{
			  // index equals the list size only when no entry matched. With lpar 4 in the example
			  // above, index is 3, and any existing link is deleted.
			  if (inSysProfInst != null)
		  	    CimomWrapper.deleteInstance(_cimHandle, inSysProfCop);
			  return;
			}
			CIMObjectPath lparProfile = _getLparProfCop(cecName, lparId, lparProfileId);
			if (GlobalConfig.debugLevel(6) > 0)
				System.out.println("     lparProfCop is " + lparProfile);

			CIMClass cc2 = new CIMClass("IBMHSC_LparProfile");
			CIMInstance lprInst = CimomWrapper.getInstance(_cimHandle, lparProfile,cc2,false);
			// The member profile must already exist in CIM. If it does not, any existing link is
			// removed and nothing is created.
			if (lprInst == null) {
				if (GlobalConfig.debugLevel(6) > 0)
					System.out.println("     the profile " + lparProfileId + " doesn't exist! Exiting");
				if (inSysProfInst != null)
					CimomWrapper.deleteInstance(_cimHandle, inSysProfCop);
				return;
			}
			// A new link gets Context, Setting and ActivateOrder. An existing link only has its
			// ActivateOrder rewritten. No indication is sent in either case.
			if (inSysProfInst == null)
			{
				CIMClass insysProfClass = _cimHandle.getClass(new CIMObjectPath("IBMHSC_InSysProfile", "root/ibmhscV1_0"), false);
				CIMInstance newInSysProfInst = insysProfClass.newInstance();
				CIMObjectPath sysProfId = _getSysProfCop(sysProfileId);
				newInSysProfInst.setProperty("Context", new CIMValue(sysProfId));
				newInSysProfInst.setProperty("Setting", new CIMValue(lparProfile));
				// index is a short, so it is passed straight to the UnsignedInt8 constructor.
				newInSysProfInst.setProperty("ActivateOrder", new CIMValue(new UnsignedInt8(index)));
				CimomWrapper.createInstance(_cimHandle, inSysProfCop, newInSysProfInst);
			} else {
				inSysProfInst.setProperty("ActivateOrder", new CIMValue(new UnsignedInt8(index)));
				CimomWrapper.setInstance(_cimHandle, inSysProfCop, inSysProfInst);
			}

			if (GlobalConfig.debugLevel(6) > 0)
			{
				CIMInstance newInSysProfInst = CimomWrapper.getInstance(_cimHandle, inSysProfCop, new CIMClass("IBMHSC_InSysProfile"),false);
				System.out.println("     the inSysProfCop is " + inSysProfCop);
				System.out.println("     the newInSysProfInst is " + newInSysProfInst);
			}
		} catch (Throwable t) {
				HSCLogUtils.serverLog(t, HSCLogUtils._AsyncEventClassLogInfo);
				if (GlobalConfig.debugLevel(6) > 0)
					t.printStackTrace();
		} finally {
				if (socket != null)
					socket.releaseLock();
		}
		return;
	}

	/**
	 * Deletes a membership link when csp shows the lpar no longer belongs to the system profile
	 * with that lpar profile.
	 */
	private void broadcastSysProfileRemove(Hashtable packetData, CIMObjectPath cop) {
	    CIMObjectPath inSysProfCop = null;
		HscProviderSocket socket = null;
		CIMInstance inSysProfInst = null;

		if (GlobalConfig.debugLevel(6) > 0) System.out.println("In AsynchEventHandler.broadcastSysProfileRemove");

		String cecName = _getCecName(cop);
		NVRAM nvram = (NVRAM) NVRAM.NVRAM_TABLE.get(cecName);
		String sysProfileId = (String) packetData.get("SYSTEM_PROFILE_ID");
		String lparProfileId = (String) packetData.get("LPAR_PROFILE_ID");

		int lparId = ((Integer) packetData.get("LPAR_ID")).intValue();
		short index = -1;
		inSysProfCop = _getInSysProfCop(sysProfileId, lparId, lparProfileId, cecName);

		try {
			socket = ProviderLceCommunication.obtainSocket(cecName);
			_clearNotification(packetData, socket);

			System.out.println("=== inSysProfCop is " + inSysProfCop);
			CIMClass cc = new CIMClass("IBMHSC_InSysProfile");
			inSysProfInst = CimomWrapper.getInstance(_cimHandle, inSysProfCop,cc,false);
			// When the link is missing, all InSysProfile instances and paths are printed to aid
			// diagnosis, and nothing is deleted.
			if (inSysProfInst == null)
			{
				System.out.println("     inSysProfCop is " + inSysProfCop);
				CIMObjectPath pathOfFindInst = new CIMObjectPath("IBMHSC_InSysProfile", "root/ibmhscV1_0");
				Vector instances = CimomWrapper.enumInstances(_cimHandle, pathOfFindInst, true,new CIMClass("IBMHSC_InSysProfile"),true);
				System.out.println("=== Instaces of inSysProfile: " + instances);
				Vector copEnum = CimomWrapper.enumInstances(_cimHandle, pathOfFindInst, true,new CIMClass("IBMHSC_InSysProfile"));
				System.out.println("=== COPs of inSysProfile: " + copEnum);
				return;
			}

			Vector sysProfs = nvram.getSysProfile(sysProfileId, socket);
			// When csp no longer has the system profile at all, the link is left for
			// broadcastSysProfileDelete to remove.
			if (sysProfs == null)
				return;

			Vector profIds = (Vector) ((CIMProperty) sysProfs.elementAt(2)).getValue().getValue();
			Vector partIds = (Vector) ((CIMProperty) sysProfs.elementAt(3)).getValue().getValue();
			// For example, with partitions [1, 3], profiles ["a", "b"] and the event for lpar 3
			// with "b", the link is kept. With "x" for lpar 3, or for an lpar not in the list, the
			// link is deleted.
			for (index = 0; index < partIds.size(); index++)
			{
				  if (((UnsignedInt8)partIds.elementAt(index)).intValue() != lparId)
						continue;
				  //the lpar is still in the system profile with this profile
				  if (lparProfileId.equals((String)profIds.elementAt(index)))
						return;
				  break;
			}
			// The link deletion sends no indication, unlike the profile deletes.
			CimomWrapper.deleteInstance(_cimHandle, inSysProfCop);
		} catch (Throwable t) {
			String msg = t.getMessage();
			if ((msg != null) && (!msg.equals("CIM_ERR_NOT_FOUND")))
			{
				HSCLogUtils.serverLog(t, HSCLogUtils._AsyncEventClassLogInfo);
			}
			if (GlobalConfig.debugLevel(6) > 0)
			t.printStackTrace();
		} finally {
			if (socket != null)
				socket.releaseLock();
		}
		return;
	}

	/**
	 * Refreshes a system profile's UserDefinedName from csp and reports the change with indication
	 * 4.
	 */
	private void broadcastSysProfileModify(Hashtable packetData, CIMObjectPath cop) {
		HscProviderSocket socket = null;

		if (GlobalConfig.debugLevel(6) > 0) System.out.println("In AsynchEventHandler.broadcastSysProfileModify");

		String cecName = _getCecName(cop);
		NVRAM nvram = (NVRAM) NVRAM.NVRAM_TABLE.get(cecName);
		String sysProfileId = (String) packetData.get("SYSTEM_PROFILE_ID");
		CIMObjectPath sysProfCop = _getSysProfCop(sysProfileId);

		try {
			socket = ProviderLceCommunication.obtainSocket(cecName);
			_clearNotification(packetData, socket);

			CIMClass cc = new CIMClass("IBMHSC_SystemProfile");
			CIMInstance sysProfInst = CimomWrapper.getInstance(_cimHandle, sysProfCop,cc,false);
			Vector sysProfs = nvram.getSysProfile(sysProfileId, socket);
			if (sysProfs == null)
				return;
			// Element 1 of the csp result holds the name. It is trimmed before comparing, so
			// padding alone does not count as a change.
			String newName = (String)((CIMProperty) sysProfs.elementAt(1)).getValue().getValue();
			newName = newName.trim();

            CIMProperty um = (CIMProperty) sysProfInst.getProperty("UserDefinedName");
			String umVal = (String) um.getValue().getValue();
			// A stored null name always counts as a change. A missing instance throws a
			// NullPointerException before this point, which is logged.
			if ((umVal == null) || !umVal.equals(newName))
			{
			  CIMInstance inst = sysProfInst.filterProperties(null, true, true);
              inst.setProperty("UserDefinedName",new CIMValue((String)newName));
	          CimomWrapper.setInstance(_cimHandle, sysProfCop, inst);
	          AsynchEventManager.sendIndication(4,inst,sysProfInst);
			}
		} catch (Throwable t) {
			HSCLogUtils.serverLog(t, HSCLogUtils._AsyncEventClassLogInfo);
			if (GlobalConfig.debugLevel(6) > 0)
				t.printStackTrace();
		} finally {
			if (socket != null)
				socket.releaseLock();
		}
		return;
	}

	/**
	 * Rescans every installed processor. Processors csp marks with status 16 or 0 are removed from
	 * CIM, new ones are added and allocated, and existing ones get changed CPUState and CPUStatus
	 * values. No indications are sent.
	 */
	private void hardwareCpu(Hashtable packetData, CIMObjectPath cop) {
		int procState = -1;
		int procStatus = -1;
		HscProviderSocket socket = null;
		boolean updateInst = false;

		String cecName = _getCecName(cop);

		try {
			socket = ProviderLceCommunication.obtainSocket(cecName);
			_clearNotification(packetData, socket);

			Hashtable cpuInfoResults = HscProviderUtils.doCSPCommand(
			   "GET_INSTALLED_PROC_STATE_VALUE", null, socket);

			// The list size sets how many processors are scanned, and position i gives processor
			// i's state. Processor numbers go to csp in hex, so processor 10 is queried as "a".
			Vector allCpuState = (Vector) cpuInfoResults.get("ALL_PROC_STATE");
			int cpuCount = allCpuState.size();
			for (int i = 0; i < cpuCount; i++)
			{
				CIMInstance cpuInst = null;
				String procNum_str = Integer.toHexString(i);
				// A failed status query for one processor is logged and skips only that processor.
				try {
				  cpuInfoResults = HscProviderUtils.doCSPCommand(
				   "GET_PROC_STATUS", new String[] {procNum_str}, socket);
				} catch (Throwable t) {
					HSCLogUtils.serverLog(t, HSCLogUtils._AsyncEventClassLogInfo);
					if (GlobalConfig.debugLevel(6) > 0)
					t.printStackTrace();
					continue;
				}
				procStatus = ((Integer)cpuInfoResults.get("PROC_STATUS")).intValue();

				// The processor path keys on DeviceID as an UnsignedInt8 of the processor number,
				// together with the system name.
				CIMObjectPath cpuCop = _getCpuCop(i, cecName);
				try {
					CIMClass cc = new CIMClass("IBMHSC_Processor");
					cpuInst = CimomWrapper.getInstance(_cimHandle, cpuCop,cc,false);
				} catch (Throwable t) {
				}

				//a processor with status 16 or 0 is removed from CIM
				if ((procStatus == 16) ||
					(procStatus == 0))
				{
				   // Removing a processor that is already absent is skipped. _deleteOneCpu removes
				   // its system and allocation links before the processor.
				   if (cpuInst == null)
				  	continue;
				   _deleteOneCpu(_cimHandle, cpuCop);
				   continue;
				}
				procState = ((Integer) allCpuState.elementAt(i)).intValue();
				// A processor missing from CIM is created from csp's state and status and then
				// allocated.
				if (cpuInst == null) {
				  ComputerSystemProvUtils.addCPU(_cimHandle, (short) procState, (short) procStatus, i, cop);
				  ComputerSystemProvUtils.allocateProcessor(_cimHandle, cop, cpuCop, socket);
				 } else {
					int prevState = ((UnsignedInt8)cpuInst.getProperty("CPUState").getValue().getValue()).intValue();
					int prevStatus = ((UnsignedInt8)cpuInst.getProperty("CPUStatus").getValue().getValue()).intValue();
					procState = ((Integer) allCpuState.elementAt(i)).intValue();
					// Changes are made on the stored instance itself, with no filtered copy,
					// because no old instance is needed for an indication.
					if (prevState != procState) {
						cpuInst.setProperty("CPUState", new CIMValue(new UnsignedInt8((short)procState)));
						updateInst = true;
					}
					if (prevStatus != procStatus) {
						cpuInst.setProperty("CPUStatus", new CIMValue(new UnsignedInt8((short)procStatus)));
						updateInst = true;
					}
					if (updateInst)
						CimomWrapper.setInstance(_cimHandle, cpuCop, cpuInst);
				 }
			}  //end of for
		}catch (Throwable t) {
			HSCLogUtils.serverLog(t, HSCLogUtils._AsyncEventClassLogInfo);
			if (GlobalConfig.debugLevel(6) > 0)
				t.printStackTrace();
		} finally {
			if (socket != null)
				socket.releaseLock();
		}
		return;
	}

	/**
	 * Refreshes a drawer by deleting it with its slots and links and adding it again from csp,
	 * then re-allocating its slots.
	 */
	private void hardwareSlot(Hashtable packetData, CIMObjectPath cop) {
		CIMObjectPath drawerCop = null;
		HscProviderSocket socket = null;
		String cecName = null;

		cecName = _getCecName(cop);
		String drawerNum = (String)packetData.get("DRAWER_ID");
		drawerCop = _getDrawerCop(drawerNum, cecName);

		try {
			socket = ProviderLceCommunication.obtainSocket(cecName);
			_clearNotification(packetData, socket);

			//refresh the whole drawer: first delete existing drawer, then add it again
			_deleteOneDrawer(_cimHandle, drawerCop);
			// Deletion and re-adding share one try, so if the add fails after the delete, the
			// drawer stays absent from CIM until a later event.
			ComputerSystemProvUtils.addDrawerAndSlots(_cimHandle, drawerNum, cop, socket);
			//update slot resources.
			ComputerSystemProvUtils.allocateDrawer(_cimHandle, cop, drawerNum, socket);

		}catch (Throwable t) {
			HSCLogUtils.serverLog(t, HSCLogUtils._AsyncEventClassLogInfo);
			if (GlobalConfig.debugLevel(6) > 0)
				t.printStackTrace();
		} finally {
				if (socket != null)
					socket.releaseLock();
		}
	    return;
	}

	/**
	 * Adds a drawer and its slots, then allocates them, unless the drawer is already in CIM.
	 */
	private void hardwareDrawerAdd(Hashtable packetData, CIMObjectPath cop) {
		CIMObjectPath drawerCop = null;
		CIMInstance drawerInst = null;
		HscProviderSocket socket = null;

		if (GlobalConfig.debugLevel(6) > 0) System.out.println("In AsynchEventHandler.hardwareDrawerAdd.");

		String cecName = _getCecName(cop);
		String drawerNum = (String) packetData.get("DRAWER_ID");
		drawerCop = _getDrawerCop(drawerNum, cecName);

		try {
			socket = ProviderLceCommunication.obtainSocket(cecName);
			_clearNotification(packetData, socket);

			try {
				CIMClass cc = new CIMClass("IBMHSC_IODrawer");
				drawerInst = CimomWrapper.getInstance(_cimHandle, drawerCop,cc,false);
			} catch (Throwable t) {
				//It is ok, the drawer is not in cimom
			}

			// An existing drawer is left as it is. Refreshing it is hardwareSlot's job.
			if (drawerInst != null)
			{
				if (GlobalConfig.debugLevel(6) > 0)
          		   System.out.println("     found the drawer " + drawerCop);
       		  return;
			}

			ComputerSystemProvUtils.addDrawerAndSlots(_cimHandle, drawerNum, cop, socket);
			ComputerSystemProvUtils.allocateDrawer(_cimHandle, cop, drawerNum, socket);
			if (GlobalConfig.debugLevel(6) > 0)
     		   System.out.println("     leaving AsynchEventHandler.hardwareDrawerAdd");
		} catch (Throwable t) {
			HSCLogUtils.serverLog(t, HSCLogUtils._AsyncEventClassLogInfo);
			if (GlobalConfig.debugLevel(6) > 0)
				t.printStackTrace();
		} finally {
			if (socket != null)
				socket.releaseLock();
		}
		return;
	}

	/**
	 * Removes a drawer from CIM only when it exists there and csp no longer answers for it.
	 */
	private void hardwareDrawerDelete(Hashtable packetData, CIMObjectPath cop) {
		CIMObjectPath drawerCop = null;
		CIMInstance drawerInst = null;
		HscProviderSocket socket = null;

		if (GlobalConfig.debugLevel(6) > 0) System.out.println("In AsynchEventHandler.hardwareDrawerDelete.");

		String cecName = _getCecName(cop);
		String drawerNum = (String) packetData.get("DRAWER_ID");
		drawerCop = _getDrawerCop(drawerNum, cecName);

		try {
			socket = ProviderLceCommunication.obtainSocket(cecName);
			_clearNotification(packetData, socket);

			try {
				CIMClass cc = new CIMClass("IBMHSC_IODrawer");
				drawerInst = CimomWrapper.getInstance(_cimHandle, drawerCop,cc,false);
			} catch (Throwable t) {
			}
			if (drawerInst == null)
				return;

			//only when the drawer is not found in csp, the drawer is really removed.
			  try
					{
						// Reaching the next line means csp still knows the drawer, so it is kept.
						// Only an HSCCIMException from this query leads to deletion.
						HscProviderUtils.doCSPCommand(
						   "GET_IO_DRAWER_INFO", new String[] {drawerNum}, socket);
						if (GlobalConfig.debugLevel(6) > 0)
						   System.out.println("     found the drawer in csp.");
					 } catch (HSCCIMException hcee) {
						  if (GlobalConfig.debugLevel(6) > 0)
						  {
						   System.out.println("     exception for getting i/o info");
						   hcee.printStackTrace();
						  }
						// Other exception types from the query go to the outer catch instead, and
						// the drawer is kept.
						_deleteOneDrawer(_cimHandle, drawerCop);
					 } //end of catch

			} catch (Throwable t) {
			try {
				HSCLogUtils.serverLog(t, HSCLogUtils._AsyncEventClassLogInfo);
			} catch (Throwable t2) {
				//neglect it if log fails.
			}
			if (GlobalConfig.debugLevel(6) > 0)
				t.printStackTrace();
		} finally {
			if (socket != null)
				socket.releaseLock();
		}
		return;
	}

	/**
	 * Parses the raw packet with ParseResponse and accepts it only with ASYNC_STATUS_OPCODE 5 or
	 * 105. It returns null for an empty or rejected result or for any parse failure, and failures
	 * are logged.
	 */
	private Hashtable _readAPacket(byte[] myPacket) {
		Hashtable packetData = null;

		if (GlobalConfig.debugLevel(6) > 0)
			System.out.println("In AsynchEventHandler._readAPacket");

	 	try {
			ParseResponse eventProcessParser = new ParseResponse(myPacket);
			packetData = eventProcessParser.getAsyncData();
			// A null or empty table would give the dispatch nothing to read, so both are rejected
			// before the opcode lookup.
			if ((packetData == null) || (packetData.isEmpty()))
				return null;
			int initialResp = ((Integer) packetData.get("ASYNC_STATUS_OPCODE")).intValue();

			// For example, an opcode of 5 returns the table, while 7 returns null and invokeMethod
			// then answers 0 without handling the event.
			if ((initialResp != 5) && (initialResp != _CONNECTIONLESS_EVENT))
				return null;
		}catch (Throwable t) {
			HSCLogUtils.serverLog(t, HSCLogUtils._AsyncEventClassLogInfo);
			if (GlobalConfig.debugLevel(6) > 0)
				t.printStackTrace();
			return null;
		}

		return packetData;
	}

	/**
	 * Sends CLEAR_NOTIFICATION_EVENT for the packet's sequence number and event type over the
	 * caller's socket. Failures are logged and swallowed so the handler continues.
	 */
	private void _clearNotification(Hashtable packetData, HscProviderSocket socket) {
		if (GlobalConfig.debugLevel(6) > 0)
			System.out.println("In AsynchEventHandler._clearNotification.");

		try {
			// The sequence number goes in decimal and the event type in hex. For example, sequence
			// 12 with event type 2 sends ["12", "2"]. 10000L is passed as an extra argument to
			// doCSPCommand.
			String sequenceNum = ((Integer) packetData.get("SEQUENCE_NO")).toString();
			//hex format.
			String eventType = Integer.toHexString(((Integer) packetData.get("EVENT_TYPE")).intValue());

			HscProviderUtils.doCSPCommand(
			  "CLEAR_NOTIFICATION_EVENT",
			  new String [] {sequenceNum, eventType}, socket,
			  10000L);
		} catch (Throwable t) {
			if (GlobalConfig.debugLevel(6) > 0)
				t.printStackTrace();
			//Only log the exception messages and then exit.
			HSCLogUtils.serverLog(t, HSCLogUtils._AsyncEventClassLogInfo);
		}
	    return;
	}


	/**
	 * Returns the value of the first key named "Name", or null when there is none. A null name
	 * makes the later Hashtable lookups by name throw a NullPointerException, since Hashtable
	 * rejects null keys.
	 */
	private String _getCecName(CIMObjectPath cop) {
	  String cecKeyValue = null;
	  Vector cecKeysVector = null;

      cecKeysVector = cop.getKeys();
	  int keySize = cecKeysVector.size();

	  for(int j = 0; j < keySize; j++) {
		CIMProperty cp = (CIMProperty)cecKeysVector.elementAt(j);
		if (((CIMElement)cp).getName().equals("Name"))
		{
		  cecKeyValue = (String)cp.getValue().getValue();
		  break;
		}
      }

	  if (GlobalConfig.debugLevel(6) > 0)
			System.out.println("In AsynchEventHandler._getCecName(). cecName = " + cecKeyValue);

	  return cecKeyValue;
	}

	/**
	 * Returns the value of the SettingID key of a profile path, or null when the key is absent.
	 * broadcastLparProfileDefault compares it with profile ids from the packet and from csp.
	 */
	private String _profIdFromProfCop(CIMObjectPath profCop) {
		String lprProfId = null;

		if (GlobalConfig.debugLevel(6) > 0)
			System.out.println("In AsynchEventHandler._profIdFromProfCop");
		Vector cecKeysVector = profCop.getKeys();
		int keySize = cecKeysVector.size();
		for(int j = 0; j < keySize; j++) {
			CIMProperty cp = (CIMProperty)cecKeysVector.elementAt(j);
			if (((CIMElement)cp).getName().equals("SettingID"))
			{
				lprProfId = (String)cp.getValue().getValue();
				break;
			}
		}

		if (GlobalConfig.debugLevel(6) > 0)
			System.out.println("     lprProfId = " + lprProfId);
		return lprProfId;
	}

	/**
	 * Builds the partition path from the decimal lpar id padded with zeros to three digits and
	 * joined to the system name with "*". For example, 5 becomes "005*name" and 1234 stays
	 * "1234*name".
	 */
	private CIMObjectPath _slot2cop(int lparId, String cecName) {
		int index = 0;

		String lParId = String.valueOf(lparId);
		//slotNumber has to be at least three digits as the cop of lpar
		//has 3 digits in keys
		index = lParId.length();
		for (int j = index; j < 3; j++)
				lParId = "0" + lParId;
		// The same padding and joining are repeated in _getLparProfCop, so both paths name the
		// partition the same way.
		lParId = lParId + "*" + cecName;
		CIMObjectPath lparCop = new CIMObjectPath("IBMHSC_Partition", "root/ibmhscV1_0");
		lparCop.addKey("Name", new CIMValue(lParId));
		lparCop.addKey("CreationClassName", new CIMValue("IBMHSC_Partition"));
		return lparCop;
	}


	/**
	 * Builds a profile path keyed by the profile id and by the padded partition name from
	 * _slot2cop's scheme, so the profile path matches the partition's own key.
	 */
	private CIMObjectPath _getLparProfCop(String cecName, int lparId, String profId) {
		int index = 0;

		String lParId = String.valueOf(lparId);
		//slotNumber has to be at least three digits as the cop of lpar
		//has 3 digits in keys
		index = lParId.length();
		for (int j = index; j < 3; j++)
				lParId = "0" + lParId;
		lParId = lParId + "*" + cecName;
		CIMObjectPath lparProfCop = new CIMObjectPath("IBMHSC_LparProfile", "root/ibmhscV1_0");
		lparProfCop.addKey("SettingID", new CIMValue(profId));
		lparProfCop.addKey("PartitionName", new CIMValue(lParId));
		lparProfCop.addKey("PartitionCreationClassName", new CIMValue("IBMHSC_Partition"));
		return lparProfCop;
	}

	/**
	 * The system profile path keys on its id alone, with no system name, unlike the partition and
	 * profile paths.
	 */
	private CIMObjectPath _getSysProfCop(String profileId) {
		CIMObjectPath sysProfCop = new CIMObjectPath("IBMHSC_SystemProfile", "root/ibmhscV1_0");
		sysProfCop.addKey("Name", new CIMValue(profileId));
		return sysProfCop;
	}

	/**
	 * The membership link path uses two object paths as keys: the system profile as Context and
	 * the lpar profile as Setting.
	 */
	private CIMObjectPath _getInSysProfCop(String sysId, int lparId, String profid, String cecName) {
		CIMObjectPath context = _getSysProfCop(sysId);
		CIMObjectPath setting = _getLparProfCop(cecName, lparId, profid);
		CIMObjectPath inSysProfCop = new CIMObjectPath("IBMHSC_InSysProfile", "root/ibmhscV1_0");
		inSysProfCop.addKey("Context", new CIMValue(context));
		inSysProfCop.addKey("Setting", new CIMValue(setting));
		return inSysProfCop;
	}

	/**
	 * The processor path keys on the processor number as an UnsignedInt8 DeviceID plus the system
	 * class and name.
	 */
	private CIMObjectPath _getCpuCop(int cpuNum, String cecName) {
		CIMObjectPath cpuCop = new CIMObjectPath("IBMHSC_Processor", "root/ibmhscV1_0");
		cpuCop.addKey("DeviceID", new CIMValue(new UnsignedInt8((short) cpuNum)));
		cpuCop.addKey("SystemCreationClassName", new CIMValue("IBMHSC_ComputerSystem"));
		cpuCop.addKey("SystemName", new CIMValue(cecName));
		cpuCop.addKey("CreationClassName", new CIMValue("IBMHSC_Processor"));
		return (cpuCop);
	}

	/**
	 * The drawer path keys on the DRAWER_ID string as given in the packet, plus the system class
	 * and name.
	 */
	private CIMObjectPath _getDrawerCop(String drawerId, String cecName) {
	 CIMObjectPath slotCop = new CIMObjectPath("IBMHSC_IODrawer", "root/ibmhscV1_0");
	 slotCop.addKey("DeviceID", new CIMValue(drawerId));
	 slotCop.addKey("SystemCreationClassName", new CIMValue("IBMHSC_ComputerSystem"));
	 slotCop.addKey("SystemName", new CIMValue(cecName));
	 slotCop.addKey("CreationClassName", new CIMValue("IBMHSC_IODrawer"));
	 return slotCop;
	}

	/**
	 * Deletes every instance of the given association class that references the object. A failed
	 * reference lookup throws to the caller, while each failed delete is only logged so the rest
	 * are still tried.
	 */
	private void _delReferences(CIMOMHandle ch, String assocClass, CIMObjectPath cop) throws CIMException {
		if (GlobalConfig.debugLevel(6) > 0)
			System.out.println("In AsynchEventHandler._delReferences. reference is " + assocClass);

		CIMObjectPath assocCop = new CIMObjectPath(assocClass, "root/ibmhscV1_0");
		Vector refInstances = CimomWrapper.referenceNames(ch, assocCop, cop, null);
		Enumeration refCopEnum = refInstances.elements();

		while (refCopEnum.hasMoreElements())
		{
			CIMObjectPath refCop = (CIMObjectPath) refCopEnum.nextElement();
			try {
				CimomWrapper.deleteInstance(ch, refCop);
			}catch (Throwable t) {
				HSCLogUtils.serverLog(t, HSCLogUtils._AsyncEventClassLogInfo);
				if (GlobalConfig.debugLevel(6) > 0)
					t.printStackTrace();
			}
		}
	}

	/**
	 * Reads the lpar's boot error from csp and stores it in BootErrorValue, returning the updated
	 * copy or null when unchanged. For any lpar except 0 whose code is neither 0 nor 172, it also
	 * sets the slot definition state to 11, sent in hex as "b".
	 */
	private CIMInstance _handleErrState(CIMInstance lparInst, int lparId, HscProviderSocket socket) throws CIMException {
		CIMInstance newLparInst = null;
		short oldErrValue = -1;

		//get error and save in cim.
		String[] parms = new String[2];
		String lparId_str = Integer.toHexString(lparId);
		Hashtable r = HscProviderUtils.doCSPCommand(
		  "GET_LPAR_BOOT_ERROR_VALUES", new String[] {lparId_str}, socket);

		short bootErrCode = ((Integer)r.get("BOOT_ERROR")).shortValue();

		// A missing or unreadable BootErrorValue counts as -1, so any code csp returns is then
		// written.
		try {
			CIMProperty bootErrProp = lparInst.getProperty("BootErrorValue");
			oldErrValue = ((UnsignedInt8)bootErrProp.getValue().getValue()).shortValue();
		} catch (Throwable t) {
			oldErrValue = -1;
		}
		// The copy is written to CIM here under a path rebuilt from its keys. Callers still
		// receive it so they can base their own writes on it.
		if (oldErrValue != bootErrCode) {
			newLparInst = lparInst.filterProperties(null,true,true);
			newLparInst.setProperty("BootErrorValue",new CIMValue(new UnsignedInt8((short) bootErrCode)));
			CIMObjectPath newLparCop = new CIMObjectPath(newLparInst.getClassName(), newLparInst.getKeyValuePairs());
			newLparCop.setNameSpace("root/ibmhscV1_0");
			CimomWrapper.setInstance(_cimHandle, newLparCop, newLparInst);
			if (GlobalConfig.debugLevel(6) > 0)
			  System.out.println("    newLparInst = " + newLparInst);
		}
		//change the lpar slot definition state on a boot error, except for lpar 0.
		try {
			// For example, lpar 3 with boot error 5 sends SET_LPAR_SLOT_DEFINITION_STATE with
			// ["3", "b"]. Lpar 0, or a code of 0 or 172, sends nothing. A failure is only logged.
			if ((lparId != 0) && (bootErrCode != 0) && (bootErrCode != 172)) {
				parms[0] = lparId_str;
				parms[1] = Integer.toHexString(11);
				HscProviderUtils.doCSPCommand(
				  "SET_LPAR_SLOT_DEFINITION_STATE", parms, socket);
			}
		} catch (Throwable t) {
				try {
					HSCLogUtils.serverLog(t, HSCLogUtils._AsyncEventClassLogInfo);
				} catch (Throwable t2) {
					//neglect it if log fails.
				}
				if (GlobalConfig.debugLevel(6) > 0)
					t.printStackTrace();
		}
		return newLparInst;
	}

	/**
	 * Writes stateValue to PartitionState when it differs from the stored value and returns the
	 * written copy. It returns null when the state already matches, which callers use to skip
	 * indications.
	 */
	private CIMInstance _updateOneLparState(CIMInstance lparInst, short stateValue) throws CIMException {
		CIMInstance newLparInst = null;
		short oldLparState = -1;

		if (GlobalConfig.debugLevel(6) > 0) System.out.println("in AsynchEventHandler._updateOneLparState");

		try {
			CIMProperty lparStateProp = lparInst.getProperty("PartitionState");
			oldLparState = ((UnsignedInt8)lparStateProp.getValue().getValue()).shortValue();
		} catch (Throwable t) {
			oldLparState = -1;
		}
		// An unreadable stored state counts as -1, so any requested value is written.
		if (oldLparState != stateValue) {
			newLparInst = lparInst.filterProperties(null,true,true);
			newLparInst.setProperty("PartitionState",new CIMValue(new UnsignedInt8((short) stateValue)));
			CIMObjectPath newLparCop = new CIMObjectPath(newLparInst.getClassName(), newLparInst.getKeyValuePairs());
			newLparCop.setNameSpace("root/ibmhscV1_0");
			CimomWrapper.setInstance(_cimHandle, newLparCop, newLparInst);
			if (GlobalConfig.debugLevel(6) > 0)
			  System.out.println("    newLparInst = " + newLparInst);
		}
		return newLparInst;
	}

	/**
	 * Sets every partition associated with the system through IBMHSC_CompSysPartition to
	 * stateValue, sending indication 4 for each one that changed.
	 */
	private void _updateCecLparState(CIMObjectPath cecCop, short stateValue) {
		CIMInstance oldLparInst = null;
		CIMInstance newLparInst = null;

		if (GlobalConfig.debugLevel(6) > 0) System.out.println("In AsynchEventHandler._updateCecLparState");

		try {
			//use CompSysPartition to get the lpars of the cec.
			Vector oldLparInstanceNames = null;
			CIMObjectPath compSysPartitionCop = new CIMObjectPath("IBMHSC_CompSysPartition", "root/ibmhscV1_0");

			// Null roles accept either end of the association, so all partitions linked to the
			// system are returned.
			oldLparInstanceNames = CimomWrapper.associatorNames(
				_cimHandle, compSysPartitionCop, cecCop, null, null);

			Enumeration lparIntances = oldLparInstanceNames.elements();
			while (lparIntances.hasMoreElements()) {
				try {
					newLparInst = null;
					CIMObjectPath oldLparCop = (CIMObjectPath) lparIntances.nextElement();
				    // Each partition's class is read from CIM to fetch the instance. A failure for
				    // one partition is logged and skips only that one.
				    oldLparInst = CimomWrapper.getInstance(_cimHandle, oldLparCop, _cimHandle.getClass(oldLparCop,false), false);

					System.out.println("oldLparPath = " + oldLparCop);
					System.out.println("oldLparInst = " + oldLparInst);
					System.out.println("key values = " + oldLparInst.getKeyValuePairs());
					newLparInst = _updateOneLparState(oldLparInst, stateValue);
				}  catch (Throwable t) {
					if (GlobalConfig.debugLevel(6) > 0)
						t.printStackTrace();
					try {
						HSCLogUtils.serverLog(t, HSCLogUtils._AsyncEventClassLogInfo);
					} catch (Throwable t2) {
					   //neglect it if log fails.
					}
				 }  //end of try
				// newLparInst is reset at the top of each pass, so a failed or unchanged partition
				// never reuses the previous partition's result.
				if (newLparInst != null)
					AsynchEventManager.sendIndication(4,newLparInst,oldLparInst);
				} //end of while of lpar

		} catch (Throwable t) {
			if (GlobalConfig.debugLevel(6) > 0)
				t.printStackTrace();
			HSCLogUtils.serverLog(t, HSCLogUtils._AsyncEventClassLogInfo);
		}
	}

	/**
	 * Removes the drawer's slots, then its system links, then the drawer. Failures of the slot
	 * removal or the final delete propagate to the caller, while failed link deletes are only
	 * printed.
	 */
	private void _deleteOneDrawer(CIMOMHandle ch, CIMObjectPath cop) throws CIMException {
		HscProviderUtils.deleteSlotsOfDrawer(cop, ch, true);
		CIMObjectPath drawerAssocCop = new CIMObjectPath("IBMHSC_CompSysIODrawer", "root/ibmhscV1_0");
		Vector drawerCops = CimomWrapper.referenceNames(ch, drawerAssocCop, cop, null);
		Enumeration drawCopEnum = drawerCops.elements();

			while (drawCopEnum.hasMoreElements())
			 {
				CIMObjectPath cop3 = (CIMObjectPath) drawCopEnum.nextElement();
				try {
					CimomWrapper.deleteInstance(ch, cop3);
				}
				catch (Throwable t)
				{
					if (GlobalConfig.debugLevel(6) > 0)
					t.printStackTrace();
				}
			 }
				CimomWrapper.deleteInstance(ch, cop);
	}

	/**
	 * Removes the processor's system links, then its allocation links, then the processor. Every
	 * step has its own catch, so nothing propagates to hardwareCpu.
	 */
	private void _deleteOneCpu(CIMOMHandle ch, CIMObjectPath cop) {
		CIMObjectPath cop2 = null;

		//delete association too
		Vector componentCops = null;
		Enumeration componentCopEnum = null;

		CIMObjectPath cop3 = new CIMObjectPath("CIM_ComputerSystemProcessor", "root/ibmhscV1_0");
		try {
		  componentCops = CimomWrapper.referenceNames(ch, cop3, cop, null);
		  componentCopEnum = componentCops.elements();
		  while (componentCopEnum.hasMoreElements())
		  {
				cop2 = (CIMObjectPath) componentCopEnum.nextElement();
				try {
						CimomWrapper.deleteInstance(ch, cop2);
				} catch (Throwable t2) {
						if (GlobalConfig.debugLevel(6) > 0)
							t2.printStackTrace();
				}
		  }
		} catch (Throwable t1) {
			  HSCLogUtils.serverLog(t1, HSCLogUtils._AsyncEventClassLogInfo);
			  if (GlobalConfig.debugLevel(6) > 0)
			   t1.printStackTrace();
		}

	  CIMObjectPath cop4 = new CIMObjectPath("IBMHSC_AllocatedProcessor", "root/ibmhscV1_0");
	  try {
		componentCops = CimomWrapper.referenceNames(ch, cop4, cop, null);
		componentCopEnum = componentCops.elements();
		while (componentCopEnum.hasMoreElements())
		 {
		  cop2 = (CIMObjectPath) componentCopEnum.nextElement();
		  try {
		    CimomWrapper.deleteInstance(ch, cop2);
		  } catch (Throwable t3) {
			  if (GlobalConfig.debugLevel(6) > 0)
				  t3.printStackTrace();
		  }
		}
	  } catch (Throwable t4) {
			HSCLogUtils.serverLog(t4, HSCLogUtils._AsyncEventClassLogInfo);
			if (GlobalConfig.debugLevel(6) > 0)
			 t4.printStackTrace();
	  }
	try {
		CimomWrapper.deleteInstance(ch, cop);
	} catch (Throwable t5) {
		  HSCLogUtils.serverLog(t5, HSCLogUtils._AsyncEventClassLogInfo);
		  if (GlobalConfig.debugLevel(6) > 0)
			t5.printStackTrace();
	}
  }

	/**
	 * Removes the profile's system profile, activated, default and partition links, then the
	 * profile. Only a failure of the final delete reaches the caller, and the delete handlers
	 * filter its CIM_ERR_NOT_FOUND message from the log.
	 */
	private void _delCimLparProf(CIMOMHandle ch, CIMObjectPath lprProfCop) throws CIMException {
		if (GlobalConfig.debugLevel(6) > 0)
			System.out.println("In AsynchEventHandler._delCimLparProf.");

		try {
			_delReferences(ch, "IBMHSC_InSysProfile", lprProfCop);
		} catch (Throwable t) {
			HSCLogUtils.serverLog(t, HSCLogUtils._AsyncEventClassLogInfo);
			if (GlobalConfig.debugLevel(6) > 0)
				t.printStackTrace();
		}

		try {
			_delReferences(ch, "IBMHSC_ActivatedLparProfile",
				 lprProfCop);
		} catch (Throwable t) {
			HSCLogUtils.serverLog(t, HSCLogUtils._AsyncEventClassLogInfo);
			if (GlobalConfig.debugLevel(6) > 0)
				t.printStackTrace();
		}

		try {
			_delReferences(ch, "IBMHSC_DefaultLparProfile", lprProfCop);
		} catch (Throwable t) {
			HSCLogUtils.serverLog(t, HSCLogUtils._AsyncEventClassLogInfo);
			if (GlobalConfig.debugLevel(6) > 0)
				t.printStackTrace();
		}

		try {
			_delReferences(ch, "IBMHSC_PartitionProfile", lprProfCop);
		} catch (Throwable t) {
			 HSCLogUtils.serverLog(t, HSCLogUtils._AsyncEventClassLogInfo);
			 if (GlobalConfig.debugLevel(6) > 0)
				t.printStackTrace();
		}

		// The links are removed first so that no association is left pointing at a deleted
		// profile.
		CimomWrapper.deleteInstance(ch, lprProfCop);
	}

	/**
	 * Adds one partition to CIM from the nvram data, then its profiles, then its resources when
	 * its state is 8, and sets its poll frequency. It returns the new partition instance for the
	 * caller's indication.
	 */
	private CIMInstance _addCimLpar(CIMOMHandle ch, CIMObjectPath cecCop, String cecName,
					   int lparId, CIMObjectPath lparCop, NVRAM nvram, HscProviderSocket socket) throws CIMException {

		if (GlobalConfig.debugLevel(6) > 0)
			System.out.println("In AsynchEventHandler._addCimLpar.");

		CIMInstance newLparInstance = ComputerSystemProvUtils.addPartitions(ch, cecCop,
				   nvram, lparId, false, socket);
		// A null result is turned into an HSCCIMException with no message, so callers log it and
		// send no indication.
		if (newLparInstance == null)
			throw new HSCCIMException((String) null);

		//add the profiles of this lpar to CIM.
		try {
			// Profile loading failures are logged but do not undo the partition that was just
			// added.
			Vector lparProfiles = nvram.getLPARProfilesAtPartition(((short)lparId), socket);
			ComputerSystemProvUtils.addLparProfile(ch, lparCop,lparProfiles, socket);
		} catch (Throwable t) {
			HSCLogUtils.serverLog(t, HSCLogUtils._AsyncEventClassLogInfo);
			if (GlobalConfig.debugLevel(6) > 0)
				t.printStackTrace();
		}

		short stateValue = ((UnsignedInt8)newLparInstance.getProperty("PartitionState").getValue().getValue()).shortValue();

		// Resources are allocated only for state 8, matching the state for which lparEvent
		// refreshes memory.
		if (stateValue == 8)
		{
			try {
				//add lpar resources at new lpar creation.
				Vector configuredLpars = new Vector(0);
				configuredLpars.add(newLparInstance);
				ComputerSystemProvUtils.addAllocateLparResources(ch, cecCop, configuredLpars, socket);
			} catch (Throwable t) {
				  HSCLogUtils.serverLog(t, HSCLogUtils._AsyncEventClassLogInfo);
				if (GlobalConfig.debugLevel(6) > 0)
				  t.printStackTrace();
			}
		}

		// Same poll mapping as lparEvent: states 1, 13 and 252 pass -1, states 8, 5, 9 and 12 pass
		// 60, and other states leave the poll as it was.
		if ((stateValue == 1) || (stateValue == 13) || (stateValue == 252))
			 ((OpPanelPoller) OpPanelPoller.OP_POLLER_TABLE.get(cecName)).setMaxPollFreq(lparId,-1);
		else if ((stateValue == 8) || (stateValue == 5) ||
			(stateValue == 9) || (stateValue == 12))
			 ((OpPanelPoller) OpPanelPoller.OP_POLLER_TABLE.get(cecName)).setMaxPollFreq(lparId,60);
		return newLparInstance;
	}

	/**
	 * Set by initialize and read by every handler. It is also passed explicitly to helpers that
	 * take a CIMOMHandle parameter.
	 */
	private CIMOMHandle _cimHandle = null;

	private final int _false = 0;
	/**
	 * Compared with the PROC_CHANGE and MEMORY_CHANGE flags, so only an exact 1 counts as set.
	 */
	private final int _true = 1;

  //event number
    private final int _NOTIFICATION_EVENT = 5;

	/**
	 * Serves both as the byte value checked at offset 4 of the packet and as the dispatch event
	 * type. As 105 lies within the signed byte range, the byte comparison in invokeMethod works
	 * without masking.
	 */
	private final int _CONNECTIONLESS_EVENT = 105;
	//connectionless event is event-type(105) and state(254)
	private final int _STATE_CONNECTIONLESS = 254;
	private final int _CONNECTIONLESS_BYTE = 0x04;

	private final String _GROUP_COMP = "GroupComponent";
	private final String _PART_COMP = "PartComponent";

	static {
      // Prints once when the class loads, at debug level 6.
      if (GlobalConfig.debugLevel(6) > 0)
        System.out.println("Loading AsynchEventHandler");
    }

}
