/*
 * Drives one partition activation from the constructor. It reads the partition and its system from
 * the CIM object manager and checks system and partition states through CSP commands over the
 * socket. For partition 0 it powers on the system; for any other partition it loads a profile
 * through the system's NVRAM object and hands it to activateProf. activateProf allocates I/O
 * slots, then processors, then memory: each allocate method fills shared assignment and
 * reassignment tables and calls the matching steal method when free resources fall short, marking
 * the partitions it takes from as invalid. setCSPResources then sends the collected changes to the
 * firmware, the partition is booted and its memory figures polled, and updateCIMOMCache rewrites
 * the CIM associations from the same tables. The tables are rebuilt at the start of each
 * activateProf, and buildLPARStateTable fills the partition state arrays the first time they are
 * needed.
 */
package com.ibm.hsc.cim.provider.rs6k;

import com.ibm.hsc.cim.exceptions.HSCCIMException;
import com.ibm.hsc.common.bundles.HSCResourceBundleUtil;
import com.ibm.hsc.common.util.HSCLogUtils;
import com.ibm.hsc.common.util.HscProviderSocket;
import com.ibm.hsc.common.util.SystemEventsIds;
import com.ibm.hwmca.common.Trace;

import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import org.snia.wbem.cim.CIMClass;
import org.snia.wbem.cim.CIMDataType;
import org.snia.wbem.cim.CIMException;
import org.snia.wbem.cim.CIMInstance;
import org.snia.wbem.cim.CIMObjectPath;
import org.snia.wbem.cim.CIMProperty;
import org.snia.wbem.cim.CIMValue;
import org.snia.wbem.cim.UnsignedInt32;
import org.snia.wbem.cim.UnsignedInt8;
import org.snia.wbem.client.CIMOMHandle;
import org.snia.wbem.client.ProviderCIMOMHandle;
import org.snia.wbemcfg.GlobalConfig;

/* Activates a partition with the given or the default profile;
   partition 0 powers on the CEC instead. */
    public class Activator {

      /**
       * Handle for every CIM read and write in this class. The constructor casts the passed
       * CIMOMHandle to ProviderCIMOMHandle inside its try, so a handle of another type is reported
       * as 05E9.
       */
      private ProviderCIMOMHandle _cimomHandle = null;
      /**
       * IDs of other partitions, as Byte, whose slots, processors or memory this activation takes.
       * setCSPResources sets each of them to definition state 11.
       */
      private Vector _invalidLPARs = null;

      /**
       * Operational state of every partition, indexed by partition ID minus one. It is null until
       * buildLPARStateTable runs and is reset to null at the start of each activateProf, so each
       * activation reads it fresh.
       */
      private byte[] _lparOpState = null;
      /**
       * Definition state of every partition, with the same indexing as _lparOpState. The steal
       * methods change entries from 10 to 11 in this local copy as they pick partitions to take
       * from, so a partition taken from twice is added to _invalidLPARs once.
       */
      private byte[] _lparDefState = null;

      /**
       * ID of the partition being activated; 0 selects the system power-on path in the
       * constructor. It is sent in CSP parameters as hexadecimal text, so partition 12 goes out as
       * "c".
       */
      private byte _theLPAR;
      /**
       * Path of the partition instance. It is used to read and update that instance, and it is the
       * GroupComponent or Element end of the associations that updateCIMOMCache creates.
       */
      private CIMObjectPath _partitionOP;
      /**
       * Operational state read by GET_LPAR_STATE. The constructor refuses activation for 5, 8, 9
       * and 13 and runs boot-error cleanup for 12.
       */
      private byte _theLPAROpState;
      /**
       * Definition state of this partition, read once in the constructor. The value 4 stops
       * activation with 05E0, and activateProf, allocateMemory and setCSPResources handle the
       * value 10 specially.
       */
      private byte _theLPARDefState;
      /**
       * Setting ID of the profile to activate. When the caller passes none, the constructor
       * replaces it with the default profile's ID, and both the NVRAM and the CIM cache record
       * this value as the activated profile.
       */
      private String _profileTimeStamp;

      /**
       * Socket over which every CSP command of this activation is sent.
       */
      private HscProviderSocket _socket=null;
      // key: String that represents drawerIDs, value: Hashtable (key:
      // byte slotID, value: byte lparID)
      private Hashtable
          _ioAssignment = null,
          // key: String drawerID, value: Vector of slot IDs
          _ioReassignment = null,
          _ioFree = null,
          // key: Byte cpuID, value: Byte lparID
          _cpuAssignment = null,
          // key: Byte cpuID, value: Byte newLparID
          _cpuReassignment = null;  

      /**
       * Memory amount that setCSPResources assigns to this partition. Zero means no memory command
       * is sent; allocateMemory uses that when the partition already reserves exactly the desired
       * amount.
       */
      private long _memoryAssigned = 0L;

      /**
       * Set only after setCSPResources has sent the new resources. The constructor checks it after
       * activateProf returns, refreshes the cache and clears it.
       */
      private boolean _updateCIMOM = false;
      /**
       * Name of the managed system, taken from the partition name after its first '*'. It keys the
       * NVRAM and poller tables and fills the system keys of the processor and slot paths.
       */
      private String _cecNameStr = null;

      /**
       * Per-system NVRAM object from NVRAM.NVRAM_TABLE, looked up by _cecNameStr. Activation stops
       * with 0005 when the table has no entry.
       */
      private NVRAM _nvram;

      /**
       * updateCIMOMCache deletes and recreates the AllocatedSlot association of every slot listed
       * here. The table is filled for every slot this partition keeps or gains.
       */
      private Hashtable _ioSlotsToCheck = null;  //key: drawerID, value: Vector of slots 
      /**
       * updateCIMOMCache rebuilds the AllocatedProcessor association for each key. A value of 0
       * only removes the old association; any other value links the processor to this partition.
       */
      private Hashtable _cpusToCheck = null;     //key: Byte cpuID, value: Byte new lpar

      /**
       * Key name of the partition, its user-defined name, and the system's user-defined name. The
       * user-defined names fill error parameters and system event text.
       */
      private String
          _partitionName = null,
          _lparUserDefName = null, 
          _cecUserDefName = null;
      /**
       * Order in which free processors are handed out. The constructor fills IDs 0 to 31 in blocks
       * of eight, ordered first two, last two, then middle four (0,1,6,7,2,3,4,5, then
       * 8,9,14,15,...). allocateCPU removes every ID that is not installed or not free, so the
       * front of the vector is the next processor to take.
       */
      private Vector _procSequence= null;
      
      // updateMemory interval,used for waiting for processor state = 8
      private long
           _updatePollFreq = 500,      /* .5 seconds */
           _maxUpdatePollTime = 60000; /* 60 seconds */
      
      /**
       * Processor whose state activateProf polls before it reads the partition's memory figures;
       * -1 skips the poll. allocateCPU sets it from the partition's own processors, and
       * setCSPResources overwrites it with the first processor it assigns to this partition.
       */
      private int _procIDForUpdateMemory = -1;

      /**
       * Performs the whole activation inside the constructor. Every failure is logged and rethrown
       * as HSCCIMException: an HSCCIMException is rewrapped, and anything else becomes 05E9.
       */
      Activator(
                byte partitionID, String profileID, 
                CIMObjectPath isPartition, HscProviderSocket socket, 
                CIMOMHandle handle) throws CIMException {

        //initialize variable
        try {
          // This console output appears only at debug level 2 or above. The Trace calls below run
          // regardless and carry the same values.
          if(GlobalConfig.debugLevel(2)>0) {
            System.out.println(
                "*****************************************");
            System.out.println("In activate");
            System.out.println("partitionID = " + partitionID);
            System.out.println("profileID = " + profileID);
            System.out.println("partitionPath = " + isPartition);
            System.out.println("socket = " + socket);
          }
          Trace.trace("appahscT", "-> activator");
          Trace.trace("appahscF",
              "partitionID = "+String.valueOf(partitionID));
          Trace.trace("appahscF", "profileID = " + profileID);
          Trace.trace("appahscF", "partitionPath = "+isPartition);
          Trace.trace("appahscF", "socket = "+socket);
          Trace.trace("appahscF", "handle = "+handle);

          // The profile ID is kept in a field because it may be replaced by the default profile's
          // setting ID. Later code reads _profileTimeStamp, not the parameter.
          _theLPAR = partitionID;
          _profileTimeStamp = profileID;
          _socket = socket;

          _partitionOP= isPartition;
          _cimomHandle = (ProviderCIMOMHandle)handle;

          CIMInstance dLPAR = null;
          // Any failure reading the partition instance is logged and reported as 1586 with the
          // path. The catch-all at the end of the constructor then rewraps that exception.
          try{
            dLPAR = CimomWrapper.getInstance(_cimomHandle,isPartition,
                new CIMClass("IBMHSC_Partition"),false);
          }catch (Throwable e) {
            HSCLogUtils.serverLog(e, HSCLogUtils._LPARClassLogInfo);
            throw new HSCCIMException("1586",new String[]{isPartition.toString()});
          }
          Trace.trace("appahscF", "partitionInstance = "+dLPAR);
          _partitionName =
            (String) dLPAR.getProperty("Name").getValue().getValue();
          _lparUserDefName = 
            (String) dLPAR.getProperty("UserDefinedName").
            getValue().getValue();
          if(GlobalConfig.debugLevel(2)>0) {
            System.out.println("_partitionName = " + _partitionName);
            System.out.println("_lparUserDefName = " + _lparUserDefName);
          }
	        // Example: the name "p3*sysA" gives index 2 and the system name "sysA". A name with no
	        // '*' gives -1, so substring(0) keeps the whole name.
	        int lindex = _partitionName.indexOf('*');
          _cecNameStr = _partitionName.substring(lindex+1);
          Trace.trace("appahscD", "_cecNameStr = "+_cecNameStr);
          // The system's key is built by hand so that only its UserDefinedName property is
          // fetched, not the whole instance.
          CIMObjectPath objectPath = 
            new CIMObjectPath("IBMHSC_ComputerSystem",
                "root/ibmhscV1_0");
          objectPath.addKey("CreationClassName", 
            new CIMValue("IBMHSC_ComputerSystem"));
          objectPath.addKey("Name", new CIMValue(_cecNameStr));
          
          _cecUserDefName = (String) _cimomHandle.getProperty(
            objectPath,"UserDefinedName").getValue(); 
          if(GlobalConfig.debugLevel(2)>0) 
            System.out.println("_cecUserDefName = " +_cecUserDefName);

          _updateCIMOM = false;
          _procSequence = new Vector();

          // Entries are boxed Byte objects, so removeElement(new Byte(id)) in allocateCPU finds
          // them by equals.
          _procSequence.addElement(new Byte((byte)0));
          _procSequence.addElement(new Byte((byte)1));
    	    _procSequence.addElement(new Byte((byte)6));
    	    _procSequence.addElement(new Byte((byte)7));
    	    _procSequence.addElement(new Byte((byte)2));
    	    _procSequence.addElement(new Byte((byte)3));
    	    _procSequence.addElement(new Byte((byte)4));
    	    _procSequence.addElement(new Byte((byte)5));
    	    _procSequence.addElement(new Byte((byte)8));
    	    _procSequence.addElement(new Byte((byte)9));
    	    _procSequence.addElement(new Byte((byte)14));
    	    _procSequence.addElement(new Byte((byte)15));
    	    _procSequence.addElement(new Byte((byte)10));
    	    _procSequence.addElement(new Byte((byte)11));
    	    _procSequence.addElement(new Byte((byte)12));
    	    _procSequence.addElement(new Byte((byte)13));
    	    _procSequence.addElement(new Byte((byte)16));
    	    _procSequence.addElement(new Byte((byte)17));
    	    _procSequence.addElement(new Byte((byte)22));
    	    _procSequence.addElement(new Byte((byte)23));
    	    _procSequence.addElement(new Byte((byte)18));
    	    _procSequence.addElement(new Byte((byte)19));
    	    _procSequence.addElement(new Byte((byte)20));
    	    _procSequence.addElement(new Byte((byte)21));
    	    _procSequence.addElement(new Byte((byte)24));
    	    _procSequence.addElement(new Byte((byte)25));
    	    _procSequence.addElement(new Byte((byte)30));
    	    _procSequence.addElement(new Byte((byte)31));
    	    _procSequence.addElement(new Byte((byte)26));
    	    _procSequence.addElement(new Byte((byte)27));
    	    _procSequence.addElement(new Byte((byte)28));
    	    _procSequence.addElement(new Byte((byte)29));
  
    	    Hashtable ioInfo = null;
         
          // System state is read for both paths. Partition 0 needs it to equal 3; every other
          // partition needs it to differ from 3.
          int cecState = ((Integer)HscProviderUtils.doCSPCommand(
              "GET_CEC_STATE",null,_socket).get("CEC_STATE")).intValue();
          
          // Capability mode is read up front although only the partition path checks it. Mode 0
          // refuses partition activation with 0590.
          int CECCAPMode = ((Integer)HscProviderUtils.doCSPCommand(
              "GET_CEC_CAPABILITY_MODE",null,_socket).get("MODE")).intValue();

          // Partition 0 stands for the whole system. Instead of a profile activation, the system
          // is powered on with the boot mode of the given profile, and none of the resource tables
          // are used.
          if(_theLPAR == 0){
            if (cecState != 3) {
              throw new HSCCIMException("058E");
            }
            // Boot mode 1 is used when no profile ID is given or when the profile lookup returns
            // null.
            int bootMode = 1;
            if(_profileTimeStamp != null){

              if(GlobalConfig.debugLevel(2)>0)
                System.out.println(
                    "inParams' size is not equal 1");

              // The profile key is the partition's class and name plus the setting ID; BootMode is
              // read from the profile as UnsignedInt8.
              CIMObjectPath profileOP = new CIMObjectPath(
                  "IBMHSC_LparProfile","root/ibmhscV1_0");
              profileOP.addKey("PartitionCreationClassName", 
                  new CIMValue("IBMHSC_Partition"));
              profileOP.addKey("PartitionName",   new CIMValue(_partitionName));
              profileOP.addKey("SettingID", new CIMValue(_profileTimeStamp));

              CIMInstance lparProfileInst = (CIMInstance)
                CimomWrapper.getInstance(
                    _cimomHandle,profileOP,new CIMClass("IBMHSC_LparProfile"),
                    false);
              if(lparProfileInst!= null)
                bootMode = ((UnsignedInt8)
                    lparProfileInst.getProperty("BootMode").getValue().getValue()). 
                    intValue();

            } 
            // The boot mode goes out as hexadecimal followed by a fixed "0" parameter; for
            // example, boot mode 10 is sent as "a".
            HscProviderUtils.doCSPCommand("SET_CEC_POWER_ON_OFF",
                new String[]{Integer.toHexString(bootMode),
                "0"},_socket);
          } else {
            // all other cases
            if(cecState == 3)
              throw new HSCCIMException("058F");
            if (CECCAPMode == 0)
              throw new HSCCIMException("0590");

            // The partition's own operational state decides whether activation can proceed. The
            // reply's LPAR_STATE is an Integer narrowed to byte.
            _theLPAROpState = ((Integer)
                HscProviderUtils.doCSPCommand("GET_LPAR_STATE",new String[]
                    {Integer.toHexString(_theLPAR)},_socket).get("LPAR_STATE")).byteValue();

            Trace.trace("appahscF", "_theLPAROpState = "+_theLPAROpState);
            if(GlobalConfig.debugLevel(2)>0) System.out.println("_theLPAROpState = "+_theLPAROpState); 
            if((_theLPAROpState == 13)||
                (_theLPAROpState== 8)||
                (_theLPAROpState== 5)||
                (_theLPAROpState== 9)) {
              String pMsg="";
              // Each of the four refused states has a case here, so the 05EA exception carries the
              // localized text of the state it met.
              switch (_theLPAROpState) {
                case 5:
                  pMsg = HSCResourceBundleUtil.
                    getMessage("LPARBundle","LPAR_STATE_BOOTING");
                  break;
                case 8:
                  pMsg = HSCResourceBundleUtil.
                    getMessage("LPARBundle","LPAR_STATE_RUNNING");
                  break;
                case 13:
                  pMsg = HSCResourceBundleUtil.
                    getMessage("LPARBundle","LPAR_STATE_NOT_READY");
                  break;
                case 9:
                  pMsg = HSCResourceBundleUtil.
                    getMessage("LPARBundle","LPAR_STATE_OPEN_FIRMWARE");
                  break;
                }
                throw new HSCCIMException("05EA",new String[]{pMsg});
            }

            // State 12 triggers a boot-error cleanup: the error value is read, cleared and logged
            // as a system event. Each step logs its own failure and lets activation continue, so
            // errorvalue stays 0 when the read fails.
            if(_theLPAROpState == 12) {
              byte errorvalue = 0;
              // A failed read is logged, and the clear below still runs.
              try {
                errorvalue= ((Integer)
                    HscProviderUtils.doCSPCommand("GET_LPAR_BOOT_ERROR_VALUES",
                new String[]{Integer.toHexString(_theLPAR)},_socket).
                   get("BOOT_ERROR")).byteValue();                
                Trace.trace("appahscD", "errorValue = "+errorvalue);
              } catch (Throwable e) {
                HSCLogUtils.serverLog(e, HSCLogUtils._PartActClassLogInfo);
              }
              if(GlobalConfig.debugLevel(2)>0) 
                System.out.println("boot error value = "+errorvalue); 

              try{
                HscProviderUtils.doCSPCommand("CLEAR_LPAR_BOOT_ERROR_VALUES",
                    new String[]{Integer.toHexString(_theLPAR)},_socket);
              } catch (Throwable e) {
                HSCLogUtils.serverLog(e, HSCLogUtils._PartActClassLogInfo);
              }
              try {
              // The five event parameters also fill the fixed message text, in the same order.
              String eventParameters [] = null;
                eventParameters= new String[] { String.valueOf(errorvalue),
                                                _lparUserDefName, String.valueOf(_theLPAR),
                                                _cecNameStr, "LPAR Activation"};
                String msg = "Boot error value: " + eventParameters[0] + 
                             " of logical partition " + eventParameters[1] + 
                             " with ID " + eventParameters[2] + " at CEC "  + 
                             eventParameters[3] + " is cleared during " +
                             eventParameters[4] + 
                             " process ";
                // The cached copy of the boot error is reset separately: updateCIMOMCache sets
                // BootErrorValue to 0 after a successful activation.
                HSCLogUtils.logSystemEvent(SystemEventsIds.CLEAR_BOOT_ERROR_VALUES,
                                 msg,eventParameters,null); 
              }catch(Throwable e) {
                HSCLogUtils.serverLog(e, HSCLogUtils._PartActClassLogInfo);
              }

            }

            if(GlobalConfig.debugLevel(2)>0) 
              System.out.println("before check definition state");
            // The reply holds DEFINITION_STATE for this partition. The value is kept in
            // _theLPARDefState for the allocation steps.
            Hashtable definitionStateList=
                HscProviderUtils.doCSPCommand(
                    "GET_LPAR_SLOT_DEFINITION_STATE",
                    new String[]{Integer.toHexString(_theLPAR)},_socket);

            if(GlobalConfig.debugLevel(2)>0) 
              System.out.println("before parse reponse of def state");
            _theLPARDefState = ((Integer)
                definitionStateList.get("DEFINITION_STATE")).byteValue();
            Trace.trace("appahscF", ("_theLPARDefState = "+_theLPARDefState));
            if(GlobalConfig.debugLevel(2)>0) 
              System.out.println("_theLPARDefState = "+_theLPARDefState);
	          // Definition state 4 stops activation with 05E0, naming the partition by its
	          // user-defined name.
	          if( _theLPARDefState == 4)  {
	            if(GlobalConfig.debugLevel(2)>0) 
                System.out.println("CEC_STATE_UNDEFINED");
              throw new HSCCIMException("05E0",new String[]{_lparUserDefName});
            }

            _nvram = null;
            // One NVRAM object per system is kept in a shared table keyed by system name. Without
            // it no profile can be read, so activation stops with 0005.
            _nvram = (NVRAM) NVRAM.NVRAM_TABLE.get((_cecNameStr));
            if(_nvram == null){
              if(GlobalConfig.debugLevel(2)>0) 
                System.out.println("_nvram is null");
              throw new HSCCIMException("0005");            
            } else {
              if(GlobalConfig.debugLevel(2)>0) 
              System.out.println("_nvram is not equal to 0");
            }

            Vector properties=null;
            // A non-empty profile ID must belong to this partition in NVRAM, otherwise 05E7 is
            // thrown. Its properties are then read from NVRAM, and a null result stops activation
            // with 07DA.
            if((_profileTimeStamp !=null)&&(!_profileTimeStamp.equals("")))
            {
              if(GlobalConfig.debugLevel(2)>0) 
              System.out.println("inParams' size is not equal 1");
              if(_nvram.existInPartition(_theLPAR,_profileTimeStamp)){
                properties = _nvram.getLPARProfile(_profileTimeStamp,_socket);
              }else{
                throw new HSCCIMException("05E7",new String[]{_lparUserDefName});
              }

              Trace.trace("appahscF", "properties = "+properties);
              if( properties == null) 
              {
                throw new HSCCIMException("07DA");
              }
              if(GlobalConfig.debugLevel(2)>0) 
              System.out.println("properties = "+properties);
            } else {
              // Without a profile ID the partition's default profile is used. Its properties
              // vector carries the setting ID at index 0 and the profile name at index 1. The
              // setting ID replaces _profileTimeStamp, so later steps record the default profile
              // as the activated one.
              properties = _nvram.getDefaultLPARProfile(_theLPAR,_socket);
              Trace.trace("appahscF", "properties = "+properties);
              if( properties == null) 
              {
                throw new HSCCIMException("07DA");
              }
              if(GlobalConfig.debugLevel(2)>0) 
              System.out.println("properties = "+properties);
              _profileTimeStamp = (String)((CIMProperty)properties.
                  get(0)).getValue().getValue();
              Trace.trace("appahscD", "_profileTimeStamp = "+_profileTimeStamp);
              String profileName = (String)((CIMProperty)properties.get(1)).
                   getValue().getValue();
              Trace.trace("appahscD", "profileName = "+profileName);
              if(GlobalConfig.debugLevel(2)>0) System.out.println("profileName = "+profileName);
            }
            // activateProf allocates resources, updates the firmware, boots the partition and
            // updates NVRAM. It sets _updateCIMOM once the firmware resources have been sent.
            this.activateProf(properties);
	
            // The cache is refreshed only when activateProf returns normally. A failure inside the
            // refresh is logged and does not fail the activation.
            if (_updateCIMOM) {
              try { 
                this.updateCIMOMCache(); 
              } catch (Throwable e) {
                HSCLogUtils.serverLog(e, HSCLogUtils._PartActClassLogInfo);
              }
              // Cleared so the flag does not carry over to a later use of this object.
              _updateCIMOM = false;
            }

         }  // if ( _theLPAR != 0)
      } catch (Throwable e) {
          // Every error of the activation path ends here. HSCCIMExceptions keep their message
          // through the wrapping constructor; anything else, such as a ClassCastException on a
          // reply value, becomes 05E9.
          HSCLogUtils.serverLog(e, HSCLogUtils._PartActClassLogInfo);
          if( e instanceof HSCCIMException) throw new HSCCIMException(e);  
          else throw new HSCCIMException("05E9");
      } finally {
          // The exit trace is written on success and on failure alike.
          Trace.trace("appahscT", "<- activator");
      }
    }
    
    /**
     * Applies one profile to the partition. properties is a positional vector: index 2 is the boot
     * mode, 3 the service authority, 4 and 5 the desired and required processors, 6 and 7 the
     * desired and required memory, and 8 to 10 the parallel drawer, slot and required-or-desired
     * lists of I/O slots. I/O is allocated first, then processors, then memory. Only
     * setCSPResources sends the combined result, so a failure during allocation sends no resource
     * changes.
     */
    public void activateProf(Vector properties) throws CIMException{

        if(GlobalConfig.debugLevel(2)>0) {
          System.out.print("********************");
          System.out.println("********************");
          System.out.println("In activateProf");
        }
        Trace.trace("appahscT", "-> activateProf");
        Trace.trace("appahscF", "profileProperties = "+properties);

        // Every table is reset so that nothing from an earlier activateProf call on this object is
        // reused. The partition state arrays are read again the first time they are needed.
        _invalidLPARs  = new Vector();
        _ioAssignment  = new Hashtable();
        _ioReassignment= new Hashtable();
        _ioFree        = new Hashtable();
        _cpuAssignment = new Hashtable();
        _cpuReassignment= new Hashtable();
        _memoryAssigned= 0L;
        _lparOpState = null;
        _lparDefState = null;
        _ioSlotsToCheck = new Hashtable();
        _cpusToCheck = new Hashtable();
         try{

	          if(GlobalConfig.debugLevel(2)>0) 
		          System.out.println("properties = "+properties);

	          // allocateIO on the profile (throws error if no I/O available)
	          if(((CIMProperty)properties.get(8)).getValue() != null) {
	            // A null value at index 8 means the profile lists no slots, and allocateIO is
	            // skipped. allocateIO throws when required slots cannot be obtained.
	            allocateIO((CIMProperty)properties.get(8),
	                       (CIMProperty)properties.get(9),		       
                         (CIMProperty)properties.get(10));
            }
	          if(GlobalConfig.debugLevel(2)>0) 
		          System.out.println("after allocate the IO slots");

            // Index 5 holds the required and index 4 the desired processor count, both
            // UnsignedInt8. allocateCPU is skipped only when both are 0.
            int requiredCPU = ((UnsignedInt8)((CIMProperty)properties.get(5)).
                getValue().getValue()).intValue();
            Trace.trace("appahscF", "requiredCPU = "+requiredCPU);
	          if(GlobalConfig.debugLevel(2)>0) 
	            System.out.println("requiredCPU = "+requiredCPU);
            int desiredCPU = ((UnsignedInt8)((CIMProperty)properties.get(4)).
                getValue().getValue()).intValue();
	          if(GlobalConfig.debugLevel(2)>0) 
		          System.out.println("desiredCPU = "+desiredCPU);
            Trace.trace("appahscF", "desiredCPU = "+String.valueOf(desiredCPU));
            if((requiredCPU!=0)||(desiredCPU!=0))
		          allocateCPU(requiredCPU,desiredCPU);
            long requiredMEM = ((UnsignedInt32)((CIMProperty)properties.get(7)).
                getValue().getValue()).longValue();
            Trace.trace("appahscF", "requiredMem = "+requiredMEM);
	          if(GlobalConfig.debugLevel(2)>0) 
		          System.out.println("requiredMem = "+requiredMEM);
            // Index 7 holds the required and index 6 the desired memory, both UnsignedInt32.
            // allocateMemory runs when either is non-zero; otherwise _memoryAssigned stays 0.
            long desiredMEM = ((UnsignedInt32)((CIMProperty)properties.get(6)).
                getValue().getValue()).longValue();
	          if(GlobalConfig.debugLevel(2)>0) 
	            System.out.println("desiredMem = "+desiredMEM);
            Trace.trace("appahscF", "desiredMem = "+String.valueOf(desiredMEM));
            //allocate memroy
            if((requiredMEM!=0)||(desiredMEM!=0))
	            allocateMemory(requiredMEM,desiredMEM);

            //set the LPAR definition state to 11
	          if(_theLPARDefState == 10){
              // A partition in definition state 10 is moved to 11 before its resources change.
              // setCSPResources does the same again and restores 10 when it is done.
              HscProviderUtils.doCSPCommand(
                "SET_LPAR_SLOT_DEFINITION_STATE",
                 new String[]{Integer.toHexString(_theLPAR),
                            Integer.toHexString(11)},_socket);
            }
            // Sends all collected reassignments. Only after this succeeds is the CIM cache marked
            // for refresh.
            setCSPResources();
            _updateCIMOM = true;
            //policy- serviceAuthority
                          
            byte _serviceAuth=  ((UnsignedInt8)((CIMProperty)properties.get(3)).
                getValue().getValue()).byteValue();
            // Index 3 holds the service authority policy, which is sent as hexadecimal with
            // SET_LPAR_POLICIES.
            Trace.trace("appahscF", "serviceAuth = "+_serviceAuth);
	          if(GlobalConfig.debugLevel(2)>0) 
	            System.out.println("serviceAuth = "+_serviceAuth);            
            HscProviderUtils.doCSPCommand(
                "SET_LPAR_POLICIES",new String[]{
                  Integer.toHexString(_theLPAR),
                  Integer.toHexString(_serviceAuth)},_socket);
            if(GlobalConfig.debugLevel(2)>0) 
	            System.out.println("After SET_LPAR_POLICIES");
             //set the LPAR State ready(10)
 
            HscProviderUtils.doCSPCommand(
               "SET_LPAR_SLOT_DEFINITION_STATE",new String[]{Integer.toHexString(_theLPAR),Integer.toHexString(10)},_socket);
            // Definition state 10 has just been set again. The partition is then booted with the
            // boot mode from index 2.
            byte bootMode =( (UnsignedInt8)((CIMProperty)properties.get(2)).
                getValue().getValue()).byteValue();
            Trace.trace("appahscF", "bootMode = "+bootMode);
	          if(GlobalConfig.debugLevel(2)>0) 
	            System.out.println("bootMode = "+bootMode);
            
            HscProviderUtils.doCSPCommand(
                "BOOT_LPAR_TO_BOOT_MODE_VALUE",new String[]{Integer.toHexString(_theLPAR), Integer.toHexString(bootMode)},_socket);
            
            // Memory figures are read only after the polled processor reports state 8. If
            // _procIDForUpdateMemory is -1, there is no processor to poll and the CIM instance
            // keeps its old memory values.
            Hashtable memResourceList= null;
            System.out.println("_procIDForUpdateMemory = "+_procIDForUpdateMemory);
            if(_procIDForUpdateMemory != -1) {
              try {
                // With a 500 ms step and a 60000 ms limit, the loop polls at most 121 times and
                // sleeps after each read that is not state 8. It gives up after about 60.5 seconds
                // without raising an error.
                for(long i = 0; i <= _maxUpdatePollTime; i += _updatePollFreq) {
                  // check the state of one of the processors.
                  int processorState = ((Integer)
                  HscProviderUtils.doCSPCommand("GET_PROC_STATE",
                   new String[]{Integer.toHexString(_procIDForUpdateMemory)},
                   _socket).get("PROC_STATE")).intValue();
                  System.out.println("processorState = "+processorState);
                  if (processorState == 8) {
                    memResourceList = null;
                    memResourceList = HscProviderUtils.doCSPCommand
                        ("GET_LPAR_MEMORY_RESOURCES",new String[]{
                               Integer.toHexString(_theLPAR)},_socket);
                    // TOT_ALLOC_MEMORY and PAGE_TABLE_ALLOC_MEMORY come back as Long and are
                    // stored in the partition instance as UnsignedInt32.
                    long TOT_ALLOC_MEMORY = ((Long)memResourceList.
                       get("TOT_ALLOC_MEMORY")).longValue();
                    long _partmemPageTable = ((Long)memResourceList.
                       get("PAGE_TABLE_ALLOC_MEMORY")).longValue();
                    Trace.trace("appahscF", "allocMem = "+TOT_ALLOC_MEMORY);
                    System.out.println("allocMem = " +TOT_ALLOC_MEMORY);
                    Trace.trace("appahscF", "pageMem = "+_partmemPageTable);
                    System.out.println("pageMem = "+_partmemPageTable);
                    
                    CIMInstance dLPAR = null;
                    // A failure to update the instance is logged, and the loop still ends because
                    // the break follows the catch.
                    try {
                      dLPAR = CimomWrapper.getInstance(_cimomHandle, _partitionOP,
                       new CIMClass("IBMHSC_Partition"),false);
                      // Both memory properties receive the total, and PageTableMemory receives the
                      // page-table share, in one setInstance call.
                      dLPAR.setProperty("AllocatedMemory",new CIMValue(
                             new UnsignedInt32(TOT_ALLOC_MEMORY)));
                      dLPAR.setProperty("AllocateMemory",new CIMValue(
                             new UnsignedInt32(TOT_ALLOC_MEMORY)));
                      dLPAR.setProperty("PageTableMemory",new CIMValue(
                             new UnsignedInt32(_partmemPageTable)));
                      CimomWrapper.setInstance(_cimomHandle,_partitionOP,dLPAR);
                    } catch (Throwable e) {
                        HSCLogUtils.serverLog(e, HSCLogUtils._PartActClassLogInfo);
                    }
                    break;
                  } else { // still wait
                             Thread.sleep(_updatePollFreq);
                       }
                }
            } catch(Throwable t) {
              // Any error in the poll, including an interrupted sleep, is logged and activation
              // continues.
              HSCLogUtils.serverLog(t, HSCLogUtils._PartActClassLogInfo);
            }
          }
            // The NVRAM records this profile as the partition's activated profile. Unlike the
            // steps that follow, a failure here propagates and fails the activation.
            _nvram.setActivatedLPARProfile((short)_theLPAR,_profileTimeStamp,
                    _socket);
            try {
            // The notification parameters are "0", the ID from HscProviderUtils.getHscID(), "2",
            // "16", the partition in hexadecimal and the profile setting ID. A failure to send
            // them is only logged.
            String[] parameters = 
                          {"0", HscProviderUtils.getHscID(),
                           "2","16",
                           Integer.toHexString(_theLPAR),
                           _profileTimeStamp};
            HscProviderUtils.doCSPCommand(
            "SET_NOTIFICATION_EVENT_CEC_LPAR_VIRTUAL_ACTIVATE",parameters,
             _socket);
            } catch (Throwable e) {
                     HSCLogUtils.serverLog(e, HSCLogUtils._PartActClassLogInfo);
            }
            try {
              // The poller for this system is looked up by name and told to poll this partition at
              // 5. A missing table entry gives null, and the resulting exception is only logged.
              OpPanelPoller opPanelPoller = 
                 (OpPanelPoller) OpPanelPoller.OP_POLLER_TABLE.get(_cecNameStr);
              opPanelPoller.setMaxPollFreq(_theLPAR, 5);
            }catch (Throwable e) {
                     HSCLogUtils.serverLog(e, HSCLogUtils._PartActClassLogInfo);
            }
          }finally {
            Trace.trace("appahscT", "<- activateProf");
            if(GlobalConfig.debugLevel(2)>0) {
              System.out.println("End of activateProf");
              System.out.print("********************");
              System.out.println("********************");
            }
          }
    }

    /**
     * Splits the profile's slot list into required and desired slots per drawer, then walks every
     * slot the firmware reports. Slots that this partition or nobody owns are taken directly, and
     * problem states of required slots throw. Slots this partition owns but does not keep go to
     * _ioFree, and whatever is still wanted after the walk is passed to stealIO. The result is one
     * _ioAssignment table per drawer plus entries in _ioReassignment, _ioFree and _ioSlotsToCheck.
     */
    public void allocateIO(CIMProperty  drawerIDsProp, CIMProperty slotsProp, CIMProperty requireOrDesireProp) throws CIMException {

        if(GlobalConfig.debugLevel(2)>0) {
          System.out.print("********************");
          System.out.println("********************");
          System.out.println("In allocateIO");
        }
        Trace.trace("appahscT", "-> allocateIO");
        Trace.trace("appahscF", "drawers = "+ drawerIDsProp);
        Trace.trace("appahscF", "slots = "+ slotsProp);
        Trace.trace("appahscF", "requireDesire = "+ requireOrDesireProp);
        try{
          // Both tables map a drawer ID string to a Vector of Byte slot numbers. Entries are
          // removed as slots are satisfied, so what remains after the drawer walk is what stealIO
          // must handle.
          Hashtable
            desiredSlots  = new Hashtable(),
            requiredSlots = new Hashtable();

          Vector
            wantedDrawers = (Vector) drawerIDsProp.getValue().getValue();
          if(GlobalConfig.debugLevel(2)>0) 
            System.out.println("wantedDrawers = "+wantedDrawers);   
          Trace.trace("appahscD", "wantedDrawers = "+wantedDrawers); 
          Vector       wantedSlots =(Vector) slotsProp.getValue().getValue();
          if(GlobalConfig.debugLevel(2)>0) 
            System.out.println("wantedSlots = "+wantedSlots);  
          Trace.trace("appahscD", "wantedSlots = "+wantedSlots); 
          Vector       requireOrDesire =(Vector) requireOrDesireProp.getValue().getValue();
          if(GlobalConfig.debugLevel(2)>0) 
            System.out.println("reqDezInfo = "+requireOrDesire);   
          Trace.trace("appahscD", "requiredDesireInfo = "+requireOrDesire); 
          int idx = 0;  
          String requireDesireStr ="";
          String id_str ="";
           
          // A null or empty drawer list returns at once and adds nothing to the I/O tables.
          if((wantedDrawers == null)||(wantedDrawers.isEmpty())) {
            int length = 0;
            if(GlobalConfig.debugLevel(2)>0) 
            System.out.println("wantedDrawers == null");
            return;
          } else {
            int length = wantedDrawers.size();
            Trace.trace("appahscD", "number of slots = "+String.
                valueOf(length)); 
          }
	        byte slotNum = -1;  
          // The three profile vectors are parallel and read at the same index. The drawer list
          // sets the count, so the slot and flag vectors must be at least as long.
          for(idx = 0; idx < wantedDrawers.size(); idx++){
            // Only the flag "R" marks a required slot; any other string counts as desired.
            // Example: drawers ["D1","D1"], slots [3,5] and flags ["R","D"] give required {D1:[3]}
            // and desired {D1:[5]}.
            requireDesireStr = (String)requireOrDesire.get(idx);
            if(GlobalConfig.debugLevel(2)>0) 
            System.out.println("requireOrDesire["+idx+"]" +" = "+requireDesireStr);   
            Trace.trace("appahscF", "requireOrDesire["+String.valueOf(idx)+"]" +" = "+requireDesireStr);
            id_str = (String)wantedDrawers.get(idx);
            if(GlobalConfig.debugLevel(2)>0) 
            System.out.println("id["+idx+"]"+" = "+id_str);
            Trace.trace("appahscF", "id["+String.valueOf(idx)+"]"+" = "+id_str);
            slotNum = ((UnsignedInt8) wantedSlots.get(idx)).byteValue();

            if(GlobalConfig.debugLevel(2)>0) 
            System.out.println("slotNum["+idx+"]"+" = "+slotNum);
            Trace.trace("appahscF", "slotNum["+String.valueOf(idx)+"]"+" = "+String.valueOf(slotNum));

            // Activate case
            if(requireDesireStr.equals("R")) {            
              if(GlobalConfig.debugLevel(2)>0) System.out.println("REQUIRED");
                // The stored Vector is changed in place, so putting it back stores the same
                // object.
                if(requiredSlots.containsKey(id_str)) {
                  Vector content = (Vector)requiredSlots.get(id_str);
                  if(GlobalConfig.debugLevel(2)>0) System.out.println("content = "+content);
                  content.add(new Byte(slotNum));
                  if(GlobalConfig.debugLevel(2)>0) System.out.println("content = "+content);
                  requiredSlots.put(id_str,content);
                }else  {
                  Vector content = new Vector();
                  content.add(new Byte(slotNum));
                  if(GlobalConfig.debugLevel(2)>0) System.out.println("content = "+content);
                  requiredSlots.put(id_str,content);
                } 
            } else {
                if(GlobalConfig.debugLevel(2)>0) System.out.println("DESIRED");
                if(desiredSlots.containsKey(id_str)) {                        
                  Vector content = (Vector)desiredSlots.get(id_str);
                  if(GlobalConfig.debugLevel(2)>0) System.out.println("content = "+content);
                  content.add(new Byte(slotNum));
                  if(GlobalConfig.debugLevel(2)>0) System.out.println("content = "+content);
                  desiredSlots.put(id_str,content);
                }else  {
                  Vector content = new Vector();
                  content.add(new Byte(slotNum));
                  if(GlobalConfig.debugLevel(2)>0) System.out.println("content = "+content);
                  desiredSlots.put(id_str,content);
                } 
            }
          } 
          //get IO drawers info
          Hashtable getNumIODrawersResp = HscProviderUtils.
                                          doCSPCommand("GET_NUM_IO_DRAWERS",null,_socket);
          if(GlobalConfig.debugLevel(2)>0) 
          System.out.println("after getting response from getNUMIODrawres");

          // DRAWER_IDS holds the drawer IDs and NUM_IO_DRAWERS their count. The loop below uses
          // that count to index the array.
          String[] ioDrawerIDStrs = (String[])getNumIODrawersResp.get("DRAWER_IDS");
          if(GlobalConfig.debugLevel(2)>0) 
          System.out.println("after parse the drawerIDs out");

          int numDrawers = ((Integer)getNumIODrawersResp.get("NUM_IO_DRAWERS")).intValue();
          Trace.trace("appahscF", "numDrawers = "+numDrawers);
          if(GlobalConfig.debugLevel(2)>0) 
            System.out.println("numDrawers = "+numDrawers);
          if(GlobalConfig.debugLevel(2)>0) 
          System.out.println("after parse the num of drawers out");  

          // drawerID is the current drawer for the slot loop and for the pending-slot exception
          // raised after it.
          String drawerID = null;

          //traverse through all the ioDrawers...get info for each drawer
          for(idx = 0; idx < numDrawers; idx++) {
            drawerID = ioDrawerIDStrs[idx];
            if(GlobalConfig.debugLevel(2)>0) 
            System.out.println("drawerID = "+drawerID);
            Trace.trace("appahscF", "drawerID = "+drawerID); 
            // Each drawer's reply gives SLOT_INFORMATION, a table from slot index 0 to NUM_SLOTS-1
            // to per-slot data holding SLOT_NO, LPAR_ID, IO_STATE and IO_STATUS.
            Hashtable IODrawerInfoResp = HscProviderUtils.
                                         doCSPCommand("GET_IO_DRAWER_INFO",new String[]{drawerID},_socket);

            if(GlobalConfig.debugLevel(2)>0) 
            System.out.println("after the getIODrawerInfo command");
            // hash of slot information  (key: slot index, value: hash of slot specific info)
            Hashtable slotInfo = (Hashtable)IODrawerInfoResp.get("SLOT_INFORMATION");

            // number of slots
            int numSlots = ((Integer)IODrawerInfoResp.get("NUM_SLOTS")).intValue();
            if(GlobalConfig.debugLevel(2)>0) 
              System.out.println("number of slots" +numSlots);
            Trace.trace("appahscF","numSlots = "+numSlots);

            byte slotID;
            byte lparID;
            int ioState;
            int ioStatus;
            
            // Holds only the profile slots of this drawer that passed the checks, mapped to their
            // current owner. stealIO looks up owners here.
            Hashtable currentSlotAssignment = new Hashtable();  // key slotID, value lparID
            // Required slots in I/O state 12 are collected instead of thrown at once, so one
            // exception can list all of them for the drawer.
            Vector slotPending = new Vector();
            // traverse through slot information
	          for(int jdx = 0; jdx < numSlots; jdx++){
                
              // hash of slot specific information 
              Hashtable slotInfoElem = (Hashtable)slotInfo.get(new Integer(jdx));
              slotID = (new Byte(((Integer)slotInfoElem.get("SLOT_NO")).byteValue())).byteValue();
              Trace.trace("appahscF", "slotID = "+slotID);
              if(GlobalConfig.debugLevel(2)>0) 
                System.out.println("slotID = "+slotID);
              lparID = (new Byte(((Integer)slotInfoElem.get("LPAR_ID")).byteValue())).byteValue();
              Trace.trace("appahscF", "lparID = "+lparID);
              if(GlobalConfig.debugLevel(2)>0) 
                System.out.println("lparID = "+lparID);

              ioState = ((Integer)slotInfoElem.get("IO_STATE")).intValue();
              Trace.trace("appahscF", "ioSlotState = "+ioState);
              if(GlobalConfig.debugLevel(2)>0) 
                System.out.println("ioSlotState = "+ioState);
              ioStatus = ((Integer)slotInfoElem.get("IO_STATUS")).intValue();
              Trace.trace("appahscF", "ioSlotStatus = "+ioStatus);
              if(GlobalConfig.debugLevel(2)>0) 
                System.out.println("ioSlotStatus = "+ioStatus);

              // Three cases follow, by current owner: this partition, no partition (0), or another
              // partition.
              if (lparID == _theLPAR) {
                boolean isFree = false;

                //required slot specified

                if((requiredSlots!=null)&&(requiredSlots.containsKey(drawerID))){
                  if(GlobalConfig.debugLevel(2)>0) 
                    System.out.println("checking required");

                  Vector slots = (Vector)requiredSlots.get(drawerID);
                  if(GlobalConfig.debugLevel(2)>0) 
                    System.out.println("content = "+slots);
                  // A required slot that this partition already owns is kept. It is recorded,
                  // dropped from requiredSlots, and marked for the cache association.
                  if((slots!=null)&&(slots.contains(new Byte(slotID)))){

                    // Required-slot checks run in this order: I/O state 8 throws 03F0, state 12 is
                    // put aside as pending, I/O status 0 throws 03F2 and status 2 throws 03F3,
                    // each naming the drawer and slot. The same checks repeat for unowned and
                    // foreign-owned slots.
                    if(ioState == 8)
                      throw new HSCCIMException("03F0", new String[]{ drawerID,  Byte.toString(slotID)});
                    if(ioState == 12){
                      slotPending.add(new Byte(slotID));
                      // continue skips the rest of this slot, so a pending slot owned by this
                      // partition is not put on the free list either.
                      continue;
                    }

                    if(ioStatus == 0)
                      throw new HSCCIMException("03F2", new String[]{ drawerID,  Byte.toString(slotID)});

                    if(ioStatus == 2)
                      throw new HSCCIMException("03F3", new String[]{ drawerID,  Byte.toString(slotID)});

                    currentSlotAssignment.put(new Byte(slotID),new Byte(lparID));                       
                    slots.remove(new Byte(slotID));
                    if(slots.isEmpty()) requiredSlots.remove(drawerID);

                    // isFree records that this partition keeps the slot. It stops the desired
                    // check from recording the same slot twice and keeps the slot off _ioFree.
                    isFree=true;
                    Vector value = new Vector();
                    if(_ioSlotsToCheck.containsKey(drawerID)){
                      value = (Vector)_ioSlotsToCheck.get(drawerID);
                    }
                    Trace.trace("appahscD", "value = "+value);
                    value.addElement(new Byte(slotID));
                    _ioSlotsToCheck.put(drawerID,value);
                  }
                }            

                //desired slot specified      
                if((desiredSlots!=null)&&(desiredSlots.containsKey(drawerID))) {
                  if(GlobalConfig.debugLevel(2)>0) 
                    System.out.println("checking desired");
                  Vector slots = (Vector)desiredSlots.get(drawerID);
                  if(GlobalConfig.debugLevel(2)>0) 
                    System.out.println("content = "+slots);
                  // A desired slot counts only when its I/O state is 7 and its status is 128.
                  // Otherwise it stays in desiredSlots, stealIO finds no owner entry for it and
                  // skips it, and the slot is freed below.
                  if((slots!=null)&&(slots.contains(new Byte(slotID)))&&
                      (ioState == 7)&&
                      (ioStatus == 128)) {
                    slots.remove(new Byte(slotID));
                    if(slots.isEmpty()) desiredSlots.remove(drawerID);
                    if(!isFree) {
                      isFree=true;  
                      Vector value = new Vector(); 
                      currentSlotAssignment.put(new Byte(slotID),new Byte(lparID));
                      if(_ioSlotsToCheck.containsKey(drawerID)){
                        value = (Vector)_ioSlotsToCheck.get(drawerID);
                      }
                      Trace.trace("appahscD", "value = "+value);
                      value.addElement(new Byte(slotID));
                      _ioSlotsToCheck.put(drawerID,value);
                    }
                  }
                }
                // A slot owned by this partition that the profile does not keep, or lists as
                // desired in an unusable state, is collected here for release by setCSPResources.
                if(!isFree) {
                  Vector slotFree = (Vector)_ioFree.get(drawerID);
                  if(GlobalConfig.debugLevel(2)>0) 
	           System.out.println("slotFree = "+slotFree);
                  if(slotFree == null) slotFree = new Vector();
                  slotFree.add(new Byte(slotID));
                  _ioFree.put(drawerID,slotFree);
                }
              } else if(lparID==0)
	              {
	                // Unowned slots pass the same checks as owned ones. They are then listed in
	                // _ioReassignment so that setCSPResources assigns them to this partition.
	                if(GlobalConfig.debugLevel(2)>0) 
                    System.out.println("lparID == 0");

	                boolean isFree=false;

      	                //required slot specified	
                  if((requiredSlots!=null)&&(requiredSlots.containsKey(drawerID))) {
                    if(GlobalConfig.debugLevel(2)>0) 
                      System.out.println("checking required");

                    Vector slots = (Vector)requiredSlots.get(drawerID);
                    if(GlobalConfig.debugLevel(2)>0) 
                      System.out.println("content = "+slots);

                    if((slots!=null)&&(slots.contains(new Byte(slotID)))){

                      if(ioState == 8)
                        throw new HSCCIMException("03F0", new String[]{drawerID,Byte.toString(slotID)});
                      if(ioState == 12){
                        slotPending.add(new Byte(slotID));
                        continue;
                      }

                      if(ioStatus == 0)
                        throw new HSCCIMException("03F2", new String[]{drawerID,Byte.toString(slotID)});
                      if(ioStatus == 2)
                        throw new HSCCIMException("03F3", new String[]{drawerID,Byte.toString(slotID)});

                      currentSlotAssignment.put(new Byte(slotID),new Byte(lparID)); 

                      slots.remove(new Byte(slotID));
                      if(slots.isEmpty()) {
                        requiredSlots.remove(drawerID);
                      }

                      // An existing drawer Vector in _ioReassignment is appended in place; a
                      // drawer not yet listed gets a new Vector.
                      if(_ioReassignment.containsKey(drawerID)){
                        if(GlobalConfig.debugLevel(2)>0) 
                          System.out.println("_ioReassigment constain drawerID");

                        Vector value =(Vector)_ioReassignment.get(drawerID);
                        value.add(new Byte(slotID));
                      }else {
                	      if(GlobalConfig.debugLevel(2)>0) 
                          System.out.println("_ioReassignment doesn't not contain drawerID");
                        Vector value = new Vector();
                        value.add(new Byte(slotID));
                	      _ioReassignment.put(drawerID,value);
                      }
                      isFree=true;
                      Vector value = new Vector();
                      if(_ioSlotsToCheck.containsKey(drawerID)) {
                        if(GlobalConfig.debugLevel(2)>0) 
                          System.out.println("_ioSlotsToCheck doesn't not contain drawerID");
                	      value = (Vector)_ioSlotsToCheck.get(drawerID);
                      }
                      if(value == null) value = new Vector();
                      Trace.trace("appahscD", "value = "+value);
                      value.addElement(new Byte(slotID));
                      _ioSlotsToCheck.put(drawerID,value);
                    }
                  }
      
                  //desired slot specified
                  if((desiredSlots!=null)&&(desiredSlots.containsKey(drawerID))) {
                    if(GlobalConfig.debugLevel(2)>0) 
                      System.out.println("checking desired");

                    Vector slots = (Vector)desiredSlots.get(drawerID);
                    if(GlobalConfig.debugLevel(2)>0) 
                      System.out.println("content = "+slots);

                    if((slots!=null)&&(slots.contains(new Byte(slotID)))){
                      if((ioState == 7)&&
                         (ioStatus == 128)&&(!isFree)) {
                         currentSlotAssignment.put(new Byte(slotID),new Byte(lparID)); 
                          
                        if(_ioReassignment.containsKey(drawerID)) {
                          if(GlobalConfig.debugLevel(2)>0) 
                            System.out.println("_ioReassignment contain drawerID");
                          Vector value =(Vector)_ioReassignment.get(drawerID);
                          value.add(new Byte(slotID));
                        }else {
                          if(GlobalConfig.debugLevel(2)>0) 
                            System.out.println("_ioReassignment doesn't contain drawerID");

                          Vector value = new Vector();
                          value.add(new Byte(slotID));
                          if(GlobalConfig.debugLevel(2)>0) 
                            System.out.println("_ioReassignment = "+_ioReassignment);
                          _ioReassignment.put(drawerID,value);
                          if(GlobalConfig.debugLevel(2)>0) 
                            System.out.println("_ioReassignment = "+_ioReassignment);
                        }
                           
                        Vector value = new Vector();
                        if(_ioSlotsToCheck.containsKey(drawerID)) {
                          if(GlobalConfig.debugLevel(2)>0) 
                            System.out.println("_ioSlotsToCheck contain drawerID");
                          value = (Vector)_ioSlotsToCheck.get(drawerID);
                        }
                        if(value == null) value = new Vector();
                        if(GlobalConfig.debugLevel(2)>0) 
                          System.out.println("value = "+value);
                        value.addElement(new Byte(slotID));
                        if(GlobalConfig.debugLevel(2)>0) 
                          System.out.println("value = "+value);
                        _ioSlotsToCheck.put(drawerID,value);
                        if(GlobalConfig.debugLevel(2)>0) 
                          System.out.println("_ioSlotsToCheck = "+_ioSlotsToCheck);
                      }
                      // This removal runs whatever the slot's state is, so an unowned desired slot
                      // that fails the state 7 with status 128 test is dropped without any steal
                      // attempt.
                      slots.remove(new Byte(slotID));
                      if(slots.isEmpty()) desiredSlots.remove(drawerID);
                    }
                  }
                 } else {       // slot owned by another LPAR

                      // A slot owned by another partition is only recorded with its owner here. It
                      // stays in requiredSlots or desiredSlots, and stealIO decides whether it can
                      // be taken.
                      if(requiredSlots!=null&&requiredSlots.containsKey(drawerID)){
                        if(GlobalConfig.debugLevel(2)>0) 
                          System.out.println("checking required");

                          Vector slots = (Vector)requiredSlots.get(drawerID);
                          if(GlobalConfig.debugLevel(2)>0) 
                            System.out.println("content = "+slots);

                          if(slots != null && slots.contains(new Byte(slotID))) {
    
                            if(ioState == 8)
                              throw new HSCCIMException("03F0", new String[]{drawerID, Byte.toString(slotID)});
                              if(ioState == 12){
                                slotPending.add(new Byte(slotID));
                                continue;
                              }

                              if(ioStatus == 0)
                                throw new HSCCIMException("03F2", new String[]{drawerID, Byte.toString(slotID)});

                              if(ioStatus == 2)
                                throw new HSCCIMException("03F3", new String[]{drawerID, Byte.toString(slotID)});
                            
                              currentSlotAssignment.put(new Byte(slotID),new Byte(lparID));
                        }
                      }

                      //desired slot specified
                      if(desiredSlots != null && desiredSlots.containsKey(drawerID)){
                        if(GlobalConfig.debugLevel(2)>0) 
                          System.out.println("checking desired");
                        Vector slots = (Vector)desiredSlots.get(drawerID);

                        if(GlobalConfig.debugLevel(2)>0) 
                          System.out.println("content = "+slots);

                        // A desired slot owned by another partition is recorded only in I/O state
                        // 7 with status 128. Otherwise stealIO finds no owner entry for it and
                        // skips it.
                        if(slots != null && slots.contains(new Byte(slotID)))
                          if((ioState == 7) && (ioStatus == 128))
                            currentSlotAssignment.put(new Byte(slotID),new Byte(lparID));
                      }
                    }        
                  }
                // Example: pending slots 3 and 5 give the text "3, 5" in 03F1 for this drawer. The
                // check runs per drawer, so any later drawers are not examined.
                if(slotPending != null && !slotPending.isEmpty() ) {
                  String pSlot = "";
                  for(int i1=0; i1 < slotPending.size(); i1++) {
                    if(i1 < slotPending.size()-1)
                      pSlot+= ((slotPending.elementAt(i1)).toString()) + ", ";
                    else pSlot +=(slotPending.elementAt(i1));
                  }
                  throw new HSCCIMException("03F1", new String[]{drawerID,pSlot});
                }
                // The table is stored even when empty, so stealIO can tell a drawer that was not
                // reported (no table) from a slot that was not reported (no entry).
                _ioAssignment.put(drawerID,currentSlotAssignment);
                if(GlobalConfig.debugLevel(2)>0) 
                  System.out.println("_ioAssignment after");
          } // per drawer
        
            if(GlobalConfig.debugLevel(2)>0) 
            System.out.println("requiredSlots = "+requiredSlots);
            if(GlobalConfig.debugLevel(2)>0) 
            System.out.println("desiredSlots = "+desiredSlots);
          // steal IO
          if((requiredSlots == null||requiredSlots.isEmpty())&&
                 (desiredSlots == null||desiredSlots.isEmpty())){
            if(GlobalConfig.debugLevel(2)>0) System.out.println("no need to steal");
          }else{
            // stealIO runs only when something is left in either table. Both tables are non-null
            // here because they were created at the top of this method.
            stealIO(requiredSlots,desiredSlots);
            if(GlobalConfig.debugLevel(2)>0) System.out.println("after steal");
          }
        } finally {
            Trace.trace("appahscT", "<- allocIO");
            if(GlobalConfig.debugLevel(2)>0) {
              System.out.println("End of allocateIO");
              System.out.print("********************");
              System.out.println("********************");
            }
        }
    }

    /**
     * Takes the leftover slots from their current owners. Each required slot must have an owner
     * entry in _ioAssignment and an owner outside operational states 5, 8 and 9, otherwise 03EB is
     * thrown; desired slots that fail the same tests are skipped. Each slot taken is added to
     * _ioReassignment and _ioSlotsToCheck, and an owner in definition state 10 is marked 11
     * locally and added to _invalidLPARs.
     */
    public void stealIO(Hashtable slotRequired, Hashtable slotDesired) throws CIMException{

      if(GlobalConfig.debugLevel(2)>0) {
        System.out.print("********************");
        System.out.println("********************");
        System.out.println("In stealIO");
      }
      Trace.trace("appahscT", "-> stealIO");
      Trace.trace("appahscF", "slotRequired = "+ slotRequired);
      Trace.trace("appahscF", "slotDesired = "+ slotDesired);
  

      try {

	      Vector contents=null;
	      byte slotOwner =0;

        int CONST_I= 0;

	      //build the lpar state table
	      if(_lparOpState==null)  buildLPARStateTable(); 

        //check for required slots
        // slotRequired - hash with key String (id) and value Vector of slot IDs
        String drawerID = null;
 
	      // Hashtable enumeration order is unspecified, so required drawers are handled in no
	      // fixed order. The first failing slot throws and ends the method.
	      for (Enumeration id1 = slotRequired.keys(); id1.hasMoreElements();) {

          drawerID = (String)id1.nextElement();
          Trace.trace("appahscF", "drawerID = "+drawerID);
          if(GlobalConfig.debugLevel(2)>0) 
            System.out.println("drawerID = "+drawerID);

	        Vector content = (Vector) slotRequired.get(drawerID);

          if(GlobalConfig.debugLevel(2)>0) 
            System.out.println("content = "+content);
          Trace.trace("appahscF", "contents = "+content);
	        int length = content.size();
          if(GlobalConfig.debugLevel(2)>0) 
            System.out.println("content's size = "+length);

          byte slotNum = -1;

          for(int idx = 0; idx < length; idx++){
	          slotNum = ((Byte) content.get(idx)).byteValue();
            if(GlobalConfig.debugLevel(2)>0) 
              System.out.println("slotNum = "+slotNum);

	          // No table for the drawer means the firmware did not report that drawer. The
	          // required slot is then reported through IO_DRAWER_NOT_FOUND with its drawer and
	          // slot.
	          Hashtable ioTable =(Hashtable) _ioAssignment.get(drawerID);
            if( ioTable == null) {
              throw new HSCCIMException("03EB", new String[]{
                HSCResourceBundleUtil.
                    getMessage("LPARBundle","IO_DRAWER_NOT_FOUND","",
                        new String[]{drawerID,String.valueOf(slotNum)})}
              );
            }
	          // No entry means the drawer did not report this slot number, which also ends in
	          // IO_DRAWER_NOT_FOUND.
	          Byte assignedLPAR = (Byte) ((Hashtable)_ioAssignment.
	              get(drawerID)).get(new Byte(slotNum));
            Trace.trace("appahscF", "assignedLPAR = "+assignedLPAR);

            if( assignedLPAR == null) {
              throw new HSCCIMException("03EB", new String[]{
                HSCResourceBundleUtil.
                    getMessage("LPARBundle","IO_DRAWER_NOT_FOUND","",
                        new String[]{drawerID,String.valueOf(slotNum)})}
                  );
            }
            if(GlobalConfig.debugLevel(2)>0) 
              System.out.println("assignedLPAR =  "+assignedLPAR);

	          int slotOwnerOpState;
	  
	          if (assignedLPAR == null)  
	            throw new HSCCIMException("03EB", new String[]{
	             HSCResourceBundleUtil.getMessage("LPARBundle","IO_DRAWER_NOT_FOUND","",
                                                new String[]{drawerID,String.valueOf(slotNum)})}
                          );

	          // Owner 0 is treated as operational state 1. Other owners are looked up at index
	          // owner minus one; for example, partition 3 is read from _lparOpState[2].
	          slotOwner = assignedLPAR.byteValue();  //owner LPAR 
            if(_lparOpState == null) buildLPARStateTable();
	          if(slotOwner == 0){
	            slotOwnerOpState = 1;
            } else {
              slotOwnerOpState = _lparOpState[slotOwner - 1];  
            }

            // Owner states 5, 8 and 9 make a required slot impossible to take. 03EB then carries
            // IO_CANNOT_STEAL with the drawer, slot, owner and localized state text.
            Trace.trace("appahscF", "state = "+String.valueOf(slotOwnerOpState));

              // can't steal
              if(slotOwnerOpState == 8||
                 slotOwnerOpState == 5||
                 slotOwnerOpState == 9) {

                String pMsg ="";
                switch(slotOwnerOpState) {
                  case 5: pMsg = HSCResourceBundleUtil.
                                                                    getMessage("LPARBundle","LPAR_STATE_BOOTING");
                                                          break;
                  case 8: pMsg = HSCResourceBundleUtil.
                                                                     getMessage("LPARBundle","LPAR_STATE_RUNNING");
                                                          break;
                  case 9: pMsg = HSCResourceBundleUtil.
                                                                        getMessage("LPARBundle","LPAR_STATE_OPEN_FIRMWARE");
                                                        break;
                 }
                 throw new HSCCIMException("03EB", new String[]{HSCResourceBundleUtil.getMessage("LPARBundle","IO_CANNOT_STEAL","", new String[]{drawerID,String.valueOf(slotNum),String.valueOf(slotOwner),pMsg})});
              }

              // Setting the local copy to 11 keeps a second slot from the same owner from adding
              // that owner to _invalidLPARs again.
              if(_lparDefState[slotOwner-1] == 10) {
                _lparDefState[slotOwner-1] = 11;
                _invalidLPARs.add(assignedLPAR);
              }

              // The slot goes to this partition in setCSPResources, and updateCIMOMCache rebuilds
              // its association.
              if(_ioReassignment.containsKey(drawerID)) {
                ((Vector)_ioReassignment.get(drawerID)).add(new Byte(slotNum));
              } else {
                Vector slots = new Vector();
                slots.add(new Byte(slotNum));
                _ioReassignment.put(drawerID,slots);
              }
    
              Vector slots = new Vector();
              if(_ioSlotsToCheck.containsKey(drawerID)) {
                  slots = (Vector)_ioSlotsToCheck.get(drawerID);
              }
              if(slots  == null) slots = new Vector();
              slots.addElement(new Byte(slotNum));
              _ioSlotsToCheck.put(drawerID,slots);
            
          }
	      }   //required slots
        if(GlobalConfig.debugLevel(2)>0) 
          System.out.println("No more required IO slots");
    
	      //check for desired slots
	      for (Enumeration id2 = slotDesired.keys(); id2.hasMoreElements(); )  {
          if(GlobalConfig.debugLevel(2)>0) 
            System.out.println("has desired IO slots");
          // Desired slots follow the same path with softer rules: a missing drawer table, a
          // missing owner entry, or an owner in state 5, 8 or 9 simply leaves the slot out.
          drawerID = (String)id2.nextElement();

          Trace.trace("appahscF", "drawerID = "+drawerID);
          contents = (Vector) slotDesired.get(drawerID);
          Trace.trace("appahscF", "content = "+contents);
          int length = contents.size();

          byte slotNum = -1;
      
          for(int idx = 0; idx < length; idx++) {
            slotNum = ((Byte)contents.get(idx)).byteValue();
            Trace.trace("appahscF", "slotNum = "+slotNum);

            int slotOwnerDefState;
            int slotOwnerOpState;

		        Hashtable ioTable =(Hashtable) _ioAssignment.get(drawerID);
            if(ioTable != null) {
              Byte assignedLPAR = (Byte) ioTable.get(new Byte(slotNum));
              Trace.trace("appahscF", "assignedLPAR = "+assignedLPAR);
 
              if (assignedLPAR != null) {
                slotOwner = assignedLPAR.byteValue();
                slotOwnerDefState = 8;

                if(slotOwner == 0){
                  slotOwnerOpState = 1;
                } else {
                  slotOwnerOpState = _lparOpState[slotOwner - 1];
                }
                Trace.trace("appahscF", "state = "+ String.valueOf(slotOwnerOpState));

                // run, or boot ==> can't steal            
                if((slotOwnerOpState!=8)&&
                    (slotOwnerOpState!=5)&&
                    (slotOwnerOpState!=9)) {
                  if (_lparDefState[slotOwner-1] == 10) {
                    if(GlobalConfig.debugLevel(2)>0) 
                      System.out.println("The state of the stolen lpar is valid");
                    _lparDefState[slotOwner-1] = 11;
                    _invalidLPARs.add(assignedLPAR);
                  }
                   
                  if(_ioReassignment.containsKey(drawerID)){
                    Vector slots = (Vector)_ioReassignment.get(drawerID);
                    slots.add(new Byte(slotNum));
                    _ioReassignment.put(drawerID,slots);
                  }else{
                    Vector slots = new Vector();
                    slots.add(new Byte(slotNum));
                    _ioReassignment.put(drawerID,slots);
                  }

                  Vector slots = new Vector();
                  if(_ioSlotsToCheck.containsKey(drawerID)) {
                    slots = (Vector)_ioSlotsToCheck.get(drawerID);
                  }

                  if(slots == null) slots = new Vector();
                  slots.addElement(new Byte(slotNum));
                  _ioSlotsToCheck.put(drawerID,slots);
             
                } else {
                  if(GlobalConfig.debugLevel(2)>0) 
                    System.out.println("@@@@@PartitionActivateMethProvProv: In stealIO - can't steal desired io");
                }
              }  // if (assignedLPAR != null)
            }  //if ioTable!= null
	        }  // for
	      }  // desired
      } finally {
        Trace.trace("appahscT", "<- stealIO");
        if(GlobalConfig.debugLevel(2)>0) {
          System.out.println("End of stealIO");
          System.out.print("********************");
          System.out.println("********************");
        }
      }
    }

    /**
     * Decides which processors this partition ends up with. It reads the owner and state of every
     * installed processor, trims _procSequence to usable free processors, and groups stealable
     * processors by owner. It then keeps, grows or shrinks the partition's own set toward the
     * desired count, taking free processors in _procSequence order and calling stealCPU when they
     * run out. Results go into _cpuReassignment, which holds the new owner of each processor (0
     * frees it), and _cpusToCheck.
     */
    public void allocateCPU(int requiredCPU, int desiredCPU) throws CIMException{

      if(GlobalConfig.debugLevel(2)>0) {
         System.out.print("********************");
         System.out.println("********************");
         System.out.println("In allocateCPU");
      }
      Trace.trace("appahscT", "-> allocateCPU");
      Trace.trace("appahscF", "requiredAmount = "+requiredCPU);
      Trace.trace("appahscF", "desiredAmount = "+desiredCPU);

      try{

        // Owner states are needed below, and stealCPU needs the definition states; both arrays are
        // built here if this activation has not read them yet.
        if(_lparOpState == null) buildLPARStateTable();

        // ALL_PROC_ASSIGNMENT lists the owning partition of each processor, indexed by processor
        // ID. ALL_PROC_STATE below lists processor states by the same index.
        Vector assignments = (Vector) (
              HscProviderUtils.doCSPCommand("GET_ALL_PROC_LPAR_ASSIGN_VALUE",null,_socket)
          	.get("ALL_PROC_ASSIGNMENT")); 

	      Trace.trace("appahscF", "assignments = "+ assignments);
	      if(GlobalConfig.debugLevel(2)>0) 
		      System.out.println("CPU assignments = "+ assignments);

        // The number of entries is taken as the number of installed processors, IDs 0 to length-1.
        int length = assignments.size();

        Vector procStates = (Vector) (
              HscProviderUtils.doCSPCommand("GET_INSTALLED_PROC_STATE_VALUE",null,_socket)
          	.get("ALL_PROC_STATE")); 

	      Trace.trace("appahscF", "procStates = "+ procStates);
        if(GlobalConfig.debugLevel(2)>0) 
		  System.out.println("procStates = "+ procStates);
        byte slotOwner = 0;
        Hashtable lparCPUInfo = new Hashtable();
		    Vector content = null;

		    // drop processor IDs that are not installed
		    if(length<32){
		     	// Example: with 16 installed processors, IDs 31 down to 16 are removed, leaving
		     	// IDs 0 to 15 in their preference order.
		     	for(int i=31; i>(length-1);i--){
	         _procSequence.removeElement(new Byte((byte)i));
		     }
      }
		    Trace.trace("appahscF", "_procSequence = "+ _procSequence );

        // Walking from the highest ID down makes every owner's Vector in lparCPUInfo list its
        // processors in descending order: index 0 holds the highest ID and the last element the
        // lowest.
        for(int idx = length - 1; idx >= 0; idx--) {    // traverse through assignments
        if(GlobalConfig.debugLevel(2)>0) 
          System.out.println("cpu id = "+idx);
        slotOwner = ((Integer)assignments.get(idx)).byteValue();
        if(GlobalConfig.debugLevel(2)>0) 
          System.out.println("lpar = "+slotOwner);

        int opState;
        Trace.trace("appahscF", "cpu["+idx+"] = "+String.valueOf(slotOwner));

        // An unowned processor stays in _procSequence only when its state is 7 and GET_PROC_STATUS
        // returns 1 or 3. Otherwise it is removed and cannot be handed out.
        if(slotOwner == 0) {  // if no owner

          if(GlobalConfig.debugLevel(2)>0) 
              System.out.println("lpar is 0");
          Byte key =new Byte((byte)0);
          int value= ((Integer)procStates.get(idx)).intValue();
          if(GlobalConfig.debugLevel(2)>0) 
            System.out.println("procState = "+value);
          Trace.trace("appahscF", "procState = "+value); 
          if(value==7) {
            String[]params=new String[]{ Integer.toHexString(idx) };
            int status= ((Integer)
              HscProviderUtils.doCSPCommand("GET_PROC_STATUS",params,_socket)
                .get("PROC_STATUS")).intValue();
            Trace.trace("appahscF", "procStatus = "+status); 
            if(GlobalConfig.debugLevel(2)>0) 
              System.out.println("procStatus = "+status);
            if((status!=1)&&(status!=3)){
	      _procSequence.removeElement(new Byte((byte)idx));
            }else{
              // Usable free processors are also listed under key 0 in lparCPUInfo. That entry is
              // removed before stealCPU runs, so free processors are not counted as stealable.
              _cpuAssignment.put(new Byte((byte)idx),key);
              if(lparCPUInfo.containsKey(key)) {
                if(GlobalConfig.debugLevel(2)>0) 
                  System.out.println("lparID 0 contained");
	       	        content = (Vector)lparCPUInfo.get(key); 
	              if(content==null) content = new Vector();
                content.add(new Byte((byte)idx));
                if(GlobalConfig.debugLevel(2)>0) 
                  System.out.println("content = "+content);
              } else {
                content = new Vector();
                content.add(new Byte((byte)idx));
                lparCPUInfo.put(key,content);
                if(GlobalConfig.debugLevel(2)>0) 
                  System.out.println("content = "+content);
              }
            }

          }else{
	           _procSequence.removeElement(new Byte((byte)idx));
          }
	      }else {  // if has owner
            // An owned processor is removed from the free order. It can only be reached later as a
            // stolen processor through lparCPUInfo.
            _procSequence.removeElement(new Byte((byte)idx));
            opState = _lparOpState[slotOwner - 1];
            Trace.trace("appahscF", "state = "+String.valueOf(opState)); 
            // Only owners in operational state 1, 12 or 13 are examined. Processors of owners in
            // any other state are left alone.
            if((opState ==  1)||
	          (opState == 12)||
	          (opState == 13)){
                int value = ((Integer)procStates.get(idx)).intValue();
                Trace.trace("appahscF", "procState = "+value);
                if(GlobalConfig.debugLevel(2)>0)
                  System.out.println("procState = "+value);
 
                if(value==7){
                  String[]params=new String[]{ Integer.toHexString(idx) };

                  int status= ((Integer)HscProviderUtils.
                               doCSPCommand("GET_PROC_STATUS",params,_socket).get("PROC_STATUS")).intValue();
                   Trace.trace("appahscF", "procStatus = "+status);

                  if(GlobalConfig.debugLevel(2)>0)
                    System.out.println("procStatus = "+status);

                  // An owned processor in state 7 whose status is neither 1 nor 3 is released to 0
                  // instead of being offered to this partition.
                  if((status!=1)&&(status!=3)) {
                    _cpuReassignment.put(new Byte((byte)idx),new Byte((byte)0));
                    _cpusToCheck.put(new Byte((byte)idx), new Byte((byte)0));
                  }else{
                    // Usable owned processors are grouped under their owner. For this partition,
                    // that group is its current set.
                    Byte key = new Byte(slotOwner);
                    if(GlobalConfig.debugLevel(2)>0)
                      System.out.println("lparID = "+key);
                    _cpuAssignment.put(new Byte((byte)idx),key);
                    if(lparCPUInfo.containsKey(key)) {
                      content = (Vector)lparCPUInfo.get(key);
                      if(content==null) content = new Vector();
                      content.add(new Byte((byte)idx));
                      if(GlobalConfig.debugLevel(2)>0) 
                        System.out.println("content = "+content);
                    } else {
                      content = new Vector();
                      content.add(new Byte((byte)idx));
                      lparCPUInfo.put(key,content);
                      if(GlobalConfig.debugLevel(2)>0) 
                        System.out.println("content = "+content);
                    }
                  } 
                } else {
               
                   // A processor of such an owner whose state is not 7 is released to 0 as well.
                   _cpuReassignment.put(new Byte((byte) idx),new Byte((byte)0));
                   _cpusToCheck.put(new Byte((byte) idx), new Byte((byte)0));
                }
	      } 
            
	    }
    }

    // cpus is null when this partition owns no usable processor, including the case where its own
    // operational state is not 1, 12 or 13.
    Vector cpus = (Vector)lparCPUInfo.get(new Byte(_theLPAR));
    Trace.trace("appahscF", "cpus = "+cpus);
    if(GlobalConfig.debugLevel(2)>0) System.out.println("cpus = "+cpus);
    // freeCPUs is the same Vector as _procSequence, so taking from one shrinks the other.
    Vector freeCPUs =  _procSequence;
	  Trace.trace("appahscF", "free Cpus = "+freeCPUs);
	  Trace.trace("appahscF", "_procSequence = "+_procSequence);
    if(GlobalConfig.debugLevel(2)>0) System.out.println("freeCpus = "+freeCPUs);
    int numFreeCPUs=0, numCPUOwn=0;
		    
    if(freeCPUs!=null){
      numFreeCPUs = freeCPUs.size();
      if(GlobalConfig.debugLevel(2)>0) System.out.println("numFreeCPUs = "+numFreeCPUs);
    }

    if(cpus != null){
      numCPUOwn = cpus.size();
	

	    try {
          // The lowest-numbered processor the partition already keeps is used for the memory
          // poll, unless setCSPResources later assigns it a new one.
          _procIDForUpdateMemory = ((Byte)cpus.elementAt(cpus.size() - 1)).intValue();
	    } catch (Throwable t) {
                   HSCLogUtils.serverLog(t, HSCLogUtils._PartActClassLogInfo);
        }
      if(GlobalConfig.debugLevel(2)>0) System.out.println("numCPUOwn = "+numCPUOwn);
    }
		 
	  // Exact fit: the partition keeps all its processors and nothing is reassigned. Example:
	  // owning 4 with desired 4 and required 2 only marks those four for the cache check.
	  if (numCPUOwn == desiredCPU && numCPUOwn >= requiredCPU)
	  {
            Enumeration e = cpus.elements();

            while(e.hasMoreElements()) {
              Byte cpuID = (Byte)e.nextElement();
              _cpusToCheck.put(cpuID, new Byte(_theLPAR));
            }
      }else if (numCPUOwn < desiredCPU){
		    // The partition keeps every processor it owns and gains desired minus owned more.
		    // Example: owning [5,3] with desired 4 and free [0,1] takes 0 and 1 from the front of
		    // _procSequence.
		    if(numCPUOwn!=0){
		      Enumeration e = cpus.elements();

	            while(e.hasMoreElements()) {
                Byte cpuID = (Byte)e.nextElement();
                _cpusToCheck.put(cpuID, new Byte(_theLPAR));
              }
		
		    }
			
        if (numFreeCPUs >= desiredCPU-numCPUOwn) {
          for (int i=0; i<(desiredCPU-numCPUOwn); i++){
            Byte cpuID = (Byte)_procSequence.elementAt(0);
		        _procSequence.removeElementAt(0);
            if(GlobalConfig.debugLevel(2)>0) System.out.println("cpuID = "+cpuID);
            _cpuReassignment.put(cpuID,new Byte(_theLPAR));
            _cpusToCheck.put(cpuID,new Byte(_theLPAR));
          } 
        }else {
          // Not enough free processors: all of them are taken, and stealCPU must find the rest.
          // Example: owning 1 with desired 4 and 1 free gives stealCPU an owned count of 2.
          if(numFreeCPUs != 0){
            for (int i=0; i<numFreeCPUs; i++){
              Byte cpuID = (Byte)_procSequence.elementAt(0);
		          _procSequence.removeElementAt(0);
	            if(GlobalConfig.debugLevel(2)>0) 
                System.out.println("cpuID = "+cpuID);
              _cpuReassignment.put(cpuID,new Byte(_theLPAR));
              _cpusToCheck.put(cpuID,new Byte(_theLPAR));
            }
          } 
		 
          // The own and free groups are removed so that stealCPU sees only processors of other
          // partitions.
          lparCPUInfo.remove(new Byte(_theLPAR));
          lparCPUInfo.remove(new Byte((byte)0));
          numCPUOwn += numFreeCPUs;
		 
          if(GlobalConfig.debugLevel(2)>0) System.out.println("numCPUOwn = "+numCPUOwn);
          stealCPU(numCPUOwn,requiredCPU,desiredCPU,lparCPUInfo);
        }
	        }else{
		        // Reached when the partition owns more than desired, or exactly desired but fewer
		        // than required. The surplus is released from the front of cpus, which holds the
		        // highest IDs: owning [7,4,2] with desired 1 frees 7 and 4 and keeps 2.
		        int remove = numCPUOwn - desiredCPU;
            for (int i = 0; i < remove; i++) {
              Byte cpuID=(Byte) cpus.elementAt(0);
              if(GlobalConfig.debugLevel(2)>0) System.out.println("cpuID = "+cpuID);
              cpus.removeElementAt(0);
              _cpuReassignment.put(cpuID,new Byte((byte) 0));
              _cpusToCheck.put(cpuID,new Byte((byte) 0));
            }
          // After the removal, cpus has exactly desired entries, and each is marked for the cache
          // check as this partition's.
          for (int i = 0; i < desiredCPU; i++) {
            Byte cpuID=(Byte) cpus.elementAt(i);
	          _cpusToCheck.put(cpuID, new Byte(_theLPAR));
          }
				 
      }
    } finally {
        Trace.trace("appahscT", "<- allocateCPU");
        if(GlobalConfig.debugLevel(2)>0) {
          System.out.println("End of allocateCPU");
          System.out.print("********************");
          System.out.println("********************");
        }
    }
}							

	 
    /**
     * Takes processors from other partitions until the partition holds desiredAmount, counting
     * ownAmount as already held. cpuAssignment maps each other owner to its Vector of usable
     * processors. A first pass looks for one owner whose whole group exactly fills the gap;
     * otherwise the owners are sorted with CPUComparator and examined repeatedly. Each owner taken
     * from is marked invalid if its definition state is 10. If the gap cannot be closed, 03EA is
     * thrown only when the total still falls short of requiredAmount.
     */
    public void stealCPU(int ownAmount, int requiredAmount, int desiredAmount, Hashtable cpuAssignment) throws CIMException{
        if(GlobalConfig.debugLevel(2)>0) {
          System.out.print("********************");
          System.out.println("********************");
          System.out.println("In stealCPU");
        }
        Trace.trace("appahscT", "-> stealCPU");
        Trace.trace("appahscF", "ownAmount = "+ownAmount);
        Trace.trace("appahscF", "requiredAmount = "+ requiredAmount);
        Trace.trace("appahscF","desiredAmount = " + desiredAmount);
        Trace.trace("appahscF","cpuAssigned = "+ cpuAssignment);

        _cpuReassignment.keys();

      try {
        Vector cpu;
	      int numCPU;

        // Each entry is an Object pair: the owner's Byte ID and its processor Vector.
        Vector contents = new Vector();
     
        for (Enumeration id2= cpuAssignment.keys();
              id2.hasMoreElements();)
        { 
          Byte lparID = (Byte) id2.nextElement();
          if(GlobalConfig.debugLevel(2)>0) System.out.println("lparID = "+lparID);
          Trace.trace("appahscD", "lparID = "+lparID);
          Vector cpus = (Vector)cpuAssignment.get(lparID);
          if(GlobalConfig.debugLevel(2)>0) System.out.println("cpus = "+cpus);
          Trace.trace("appahscF", "cpus = "+cpus);
          Object obj[] = new Object[2];
          obj[0] = lparID;
          obj[1] = cpus;
          
          // An owner whose group size equals the gap is taken whole and the method returns. When
          // several owners match, the first in Hashtable order wins.
          if (cpus.size() == desiredAmount - ownAmount) {      
              int length = cpus.size();
              
              for (int idx = 0; idx < length; idx++) {
                _cpuReassignment.put(cpus.get(idx),
                        new Byte(this._theLPAR));
                _cpusToCheck.put(cpus.get(idx), new Byte(this._theLPAR));
              }
              if (_lparDefState[lparID.intValue() - 1] == 10) {
                _lparDefState[lparID.intValue() - 1] = 11;
                _invalidLPARs.add(lparID);
              }
              return;
          } else {
            contents.add(obj);
	        }
        }
        
        Collections.sort(contents,new CPUComparator());        
        int length = 0;
        int idx = 0;
        // Within one pass, an exact match is taken and returns, and a bigger group is split and
        // returns. A smaller group is taken only when it is last in the list, which raises
        // ownAmount and shortens the list for the next pass.
        while(!contents.isEmpty()) {
         if(GlobalConfig.debugLevel(2)>0) System.out.println("sortedList is not empty");
          length = contents.size();
          if(GlobalConfig.debugLevel(2)>0) System.out.println("length = "+length);

          for(idx = 0; idx < length; idx++) {
            Object[] obj = (Object[])contents.get(idx);
            Byte lparID = (Byte)obj[0];
            Trace.trace("appahscF", "lparID = "+lparID);
            if(GlobalConfig.debugLevel(2)>0) System.out.println("lparID = "+lparID);
            cpu = (Vector)obj[1];
            Trace.trace("appahscF", "cpus = "+cpu);
            if(GlobalConfig.debugLevel(2)>0) System.out.println("cpus = "+cpu);
            numCPU=cpu.size();
            if(GlobalConfig.debugLevel(2)>0) System.out.println("numCPUs = "+numCPU);
            if (numCPU == desiredAmount - ownAmount) {

                for(int jdx=0; jdx < numCPU; jdx++){
                  if(GlobalConfig.debugLevel(2)>0) System.out.println("cpus["+jdx+"] = "+cpu.get(jdx));
                  _cpuReassignment.put(cpu.get(jdx),new Byte(this._theLPAR));
                  _cpusToCheck.put(cpu.get(jdx), new Byte(this._theLPAR));
                }
   
                if(_lparDefState[lparID.intValue()-1] == 10) {
                  _lparDefState[lparID.intValue()-1] = 11;
                  _invalidLPARs.add(lparID);
                }
                return;
            }
            else if (numCPU < desiredAmount - ownAmount) {

              // Example: with a gap of 3 and sorted groups of sizes [1,2], size 1 is skipped and
              // size 2, being last, is taken (gap now 1). The next pass takes the remaining size-1
              // group as an exact match.
              if(idx == length -1) {

                for(int jdx=0; jdx < numCPU; jdx++){
                  _cpuReassignment.put(cpu.get(jdx),new Byte(this._theLPAR));
                  _cpusToCheck.put(cpu.get(jdx), new Byte(this._theLPAR));
                }
                contents.removeElementAt(idx);
                ownAmount = ownAmount + numCPU;
     
                if(_lparDefState[lparID.intValue()-1] == 10) {
                  _lparDefState[lparID.intValue()-1]= 11;
                  _invalidLPARs.add(lparID);
                }
              }
            } else {      // split
              if(GlobalConfig.debugLevel(2)>0) System.out.println("desiredAmount = "+desiredAmount);
              if(GlobalConfig.debugLevel(2)>0) System.out.println("ownAmount = "+ownAmount);
              // Split: only the first gap-many processors of the group are taken, which are the
              // group's highest IDs because the groups were built in descending order.
              for(int jdx=0; jdx < desiredAmount - ownAmount; jdx++){
                if(GlobalConfig.debugLevel(2)>0) System.out.println("cpus["+jdx+"] = "+cpu.get(jdx));
                _cpuReassignment.put(cpu.get(jdx),new Byte(this._theLPAR));
                _cpusToCheck.put(cpu.get(jdx), new Byte(this._theLPAR));
              }
            
              if(_lparDefState[lparID.intValue()-1] == 10) {
                _lparDefState[lparID.intValue()-1] = 11;
                _invalidLPARs.add(lparID);
              }
              return;
            }     
          } 
        }

        // Reached only when every group was taken whole, so ownAmount now counts all processors
        // held.
        if(ownAmount < requiredAmount)           // not enough    
	          throw new HSCCIMException("03EA", new String[]{String.valueOf(ownAmount), String.valueOf(requiredAmount)});
	        else if (GlobalConfig.debugLevel(2)>0) System.out.println("ownAmount >= requiredAmount");

     } finally {
        Trace.trace("appahscT", "<- stealCPU");
        if(GlobalConfig.debugLevel(2)>0) {
          System.out.println("End of stealCPU");
          System.out.print("********************");
          System.out.println("********************");
        }
     }
    }


    /**
     * Sets _memoryAssigned for this partition. A partition in definition state 10 that already
     * reserves at least the desired amount keeps it without taking from others. Otherwise the need
     * is the desired amount plus a page table rounded up to whole regions. The need is compared
     * with the system's available memory minus the memory held by other stealable partitions, and
     * if that falls short, stealMemory adds back stealable partitions' memory until the need is
     * met.
     */
    public void allocateMemory(long requiredAmount, long desiredAmount) throws CIMException{
        if(GlobalConfig.debugLevel(2)>0) {
          System.out.print("********************");
          System.out.println("********************");
          System.out.println("In allocatedMemory");
        }
        Trace.trace("appahscT", "-> allocateMemory");
        Trace.trace("appahscF", "requiredAmount = "+ requiredAmount);
        Trace.trace("appahscF","desiredAmount = " + desiredAmount);

        // determine if there is enough memory for allocation...
        // 1) get total available memory...
        // 2) determine maxMemoryNeeded for lpar being activated

      try {
        Hashtable lparState=null;

        long 
              reservedMem = 0, 
              pageTableMem = 0;

        // Reserved memory excludes the page table: for example, TOT_ALLOC_MEMORY 4160 with a page
        // table of 64 gives 4096. A reservation equal to desired sets 0, so no memory command is
        // sent; a larger one sets exactly the desired amount.
        if(_theLPARDefState ==10) {

          lparState  = HscProviderUtils.doCSPCommand("GET_LPAR_MEMORY_RESOURCES",
              new String[]{Integer.toHexString(_theLPAR)},_socket);
          pageTableMem = ((Long)lparState.get("PAGE_TABLE_ALLOC_MEMORY")).longValue();
          reservedMem = ((Long) lparState.get("TOT_ALLOC_MEMORY")).
              longValue();
          reservedMem = reservedMem - pageTableMem;
          if(GlobalConfig.debugLevel(2)>0) System.out.println("reservedMem = "+reservedMem);
          Trace.trace("appahscF", "reservedMem = "+String.valueOf(reservedMem)); 
          if(reservedMem == desiredAmount) {
            _memoryAssigned= 0L;
            return;
          }else if(reservedMem > desiredAmount) {
            _memoryAssigned = desiredAmount;
            return;
          }

        }
        lparState = HscProviderUtils.doCSPCommand("GET_CEC_MEMORY_RESOURCES",null,_socket);
        long 
          regionSize = ((Long) lparState.get("REGION_SIZE")).longValue();
        Trace.trace("appahscF", "regionSize = "+regionSize);
          
        if(GlobalConfig.debugLevel(2)>0) System.out.println("     regionSize = "+regionSize); 
        // REGION_SIZE is the rounding unit and PAGE_TABLE_RATIO the divisor from memory to
        // page-table size. If the page table size is still 0 below, a ratio of 0 ends in an
        // ArithmeticException.
        int pageTableRatio = (
          (Integer) lparState.get("PAGE_TABLE_RATIO")).intValue(); 

        if(GlobalConfig.debugLevel(2)>0) 
            System.out.println("memPTRatio = "+ pageTableRatio); 
        // The page table of a partition in definition state 10 is reused; otherwise it is
        // estimated as the desired amount divided by the ratio.
        Trace.trace("appahscF", "memPTRatio = "+String.valueOf(pageTableRatio));

          // get page table size
        if(pageTableMem == 0)
          pageTableMem = desiredAmount/pageTableRatio;

        // Example: desired 4096, ratio 64 and region 256 give a page table of 64, rounded up to
        // 256, so 4352 is needed.
        long 
          maxMemoryNeeded = desiredAmount + 
                             pageTableSize(pageTableMem, regionSize);

        if(GlobalConfig.debugLevel(2)>0) 
            System.out.println("maxMemNeeded = "+ maxMemoryNeeded); 
        Trace.trace("appahscF", "maxMemNeeded = "+String.valueOf(maxMemoryNeeded));


        // TOT_AVAILABLE_MEMORY is the starting point. The loop below subtracts each stealable
        // partition's share, which stealMemory may add back.
        long 
          availableMemory =  ((Long) lparState.get("TOT_AVAILABLE_MEMORY")).longValue();

        if(GlobalConfig.debugLevel(2)>0) 
          System.out.println("availableMem = "+ availableMemory); 
        Trace.trace("appahscF", "availableMem = "+String.valueOf(availableMemory));

        if(_lparDefState == null)
          buildLPARStateTable();     

        int numDefState = _lparDefState.length;
        Vector reservedMemPairs = new Vector(0);
	      long freeMemory = availableMemory;
         
        long[] reservedMemPair = null;
        int lpar= 0;
        int mem = 1;

        // memory held by other valid LPARs that are not running can be stolen
        for (int i = 0; i < numDefState; i++) {
          // A partition counts as stealable when its definition state is 10, it is not this
          // partition, and its operational state is 1 or 12. Index i stands for partition i+1.
          if((_lparDefState[i] == 10)&&
         	 (i != _theLPAR -1)&&
            ((_lparOpState[i] == 1)||
         	 (_lparOpState[i] == 12))) {

            if(GlobalConfig.debugLevel(2)>0) 
              System.out.println("     there are states that are valid");
  	          // get PageTableAllocMem
            lparState  = 
		            HscProviderUtils.doCSPCommand("GET_LPAR_MEMORY_RESOURCES",
                              new String[]{Integer.toHexString(i + 1)},_socket);

            pageTableMem = ((Long) lparState.get("PAGE_TABLE_ALLOC_MEMORY")).longValue();
            reservedMem  = ((Long) lparState.get("TOT_ALLOC_MEMORY")).longValue();

	          reservedMem = reservedMem - pageTableMem;

            if(GlobalConfig.debugLevel(2)>0) 
              System.out.println("reservedMem = "+reservedMem); 
            Trace.trace("appahscF", "reservedMem"+String.valueOf(reservedMem));
	  
            reservedMemPair = new long[2];
            reservedMemPair[lpar] = i + 1;
	 
            // Each pair holds the partition ID at index 0 and, at index 1, its reserved memory
            // plus its rounded page table. For example, 1024 reserved with a page table of 16 and
            // region 256 gives 1280.
            reservedMemPair[mem] = reservedMem + pageTableSize(pageTableMem,regionSize);
            freeMemory -= reservedMemPair[mem];

            reservedMemPairs.add(reservedMemPair);
          }
        }
        
        // Example: 5000 available minus one 1280 pair leaves 3720, short of 4352, so stealMemory
        // is called. With 5632 available, 4352 remains and the desired amount is assigned
        // directly.
        if(freeMemory >= maxMemoryNeeded) {
          if(GlobalConfig.debugLevel(2)>0) 
            System.out.println("     freeMem is greater than or equal to maxMemNeeded");
          _memoryAssigned= desiredAmount;
	        return;
	      }
          
        // freeMemory is narrowed to int before it is passed on as the long ownAmount.
        stealMemory((int) freeMemory, requiredAmount, desiredAmount, maxMemoryNeeded, 
                  reservedMemPairs, regionSize, pageTableRatio);

      } finally {
        Trace.trace("appahscT", "<- allocateMemory");
        if(GlobalConfig.debugLevel(2)>0) {
          System.out.println("End of allocateMemory");
          System.out.print("********************");
          System.out.println("********************");
        }
      }

    }

    /**
     * Chooses which stealable partitions give up memory. reservedMemPairs is sorted with
     * MemoryComparator. If one partition's share alone closes the gap, that partition is taken and
     * the desired amount assigned. Otherwise partitions are added one at a time from the end of
     * the list, and the search repeats on the rest. If the list runs out, the total must reach
     * requiredAmount, else 03EC is thrown with both amounts as text; the assignment is then the
     * total minus its page-table portion, but not below the required amount.
     */
    public void stealMemory (long ownAmount, long requiredAmount, long desiredAmount, long maxMemoryNeeded, Vector reservedMemPairs, long regionSize, int memPTRatio) throws CIMException{

      if(GlobalConfig.debugLevel(2)>0) {
       System.out.print("********************");
       System.out.println("********************");
       System.out.println("In stealMemory");
      }
      Trace.trace("appahscT", "-> stealMemory");
      Trace.trace("appahscF", "ownAmount = "+ ownAmount);
      Trace.trace("appahscF", "requiredAmount = "+ requiredAmount);
      Trace.trace("appahscF", "desiredAmount = "+ desiredAmount);
      Trace.trace("appahscF", "maxMemNeeded = "+ maxMemoryNeeded); 
      Trace.trace("appahscF", "lparMemPairList = "+ reservedMemPairs); 
      Trace.trace("appahscF", "regionSize = "+regionSize);
      Trace.trace("appahscF", "memPTRatio = "+ memPTRatio); 
      try {

        Collections.sort(reservedMemPairs,new MemoryComparator());
        int idx = 0;


        int length = reservedMemPairs.size();        

        long[] lparInfo = null;
        int key = 0;
        int value = 1;

        long tempMemAdder = 0;
        long accumulatedMem = ownAmount;

        // Each pass runs over the pairs left; the loop ends when every pair has been taken.
        while(length != 0){
          for(idx = 0; idx < length; idx++){
            lparInfo = (long[])reservedMemPairs.get(idx);
            tempMemAdder =  accumulatedMem + lparInfo[value];
            if(GlobalConfig.debugLevel(2)>0)System.out.println("tempMemAdder = "+tempMemAdder);
            Trace.trace("appahscF", "tempMemAdder = "+String.valueOf(tempMemAdder));
	    
            // The first pair that alone lifts the running total to maxMemoryNeeded is invalidated,
            // and the desired amount is assigned.
            if(tempMemAdder >= maxMemoryNeeded) {
              _invalidLPARs.add(new Byte((byte)lparInfo[key]));
              if(GlobalConfig.debugLevel(2)>0) System.out.println("_invalidLPARs = "+_invalidLPARs);
              _memoryAssigned = desiredAmount;
              return;
            }
         
          }
		      // No single pair sufficed. After the inner loop, tempMemAdder holds the total plus
		      // the last pair's share, so that last pair is taken, invalidated and removed, and
		      // the next pass retries the rest.
		      accumulatedMem = tempMemAdder;

           Trace.trace("appahscF", "accumulatedMem = "+String.valueOf(accumulatedMem));
	      lparInfo = (long[])reservedMemPairs.get(idx-1);   
              _invalidLPARs.add(new Byte((byte)lparInfo[key]));
              reservedMemPairs.removeElementAt(idx-1);
              length = reservedMemPairs.size();
        }
        // Example: a total of 3000 against a required 4096 reports "2 GB 952 MB" and "4 GB 0 MB".
        if(accumulatedMem < requiredAmount) {      // not enough memory!
            throw new HSCCIMException("03EC", new String[]{ convertMem(accumulatedMem), convertMem(requiredAmount)});
        }
        // Example: total 4000, region 256 and ratio 64 give a page-table portion of
        // ceil(4000/65/256)*256 = 256, so 3744 is assigned unless the required amount is higher.
        _memoryAssigned = (long) Math.max(requiredAmount, accumulatedMem - pageTablePortionSize(accumulatedMem, regionSize, memPTRatio));
        if(GlobalConfig.debugLevel(2)>0) System.out.println("_memoryAssigned = "+_memoryAssigned);
        Trace.trace("appahscF", "_memoryAssigned = "+String.valueOf(_memoryAssigned));
      } finally {
        Trace.trace("appahscT", "<- StealMemory");
        if(GlobalConfig.debugLevel(2)>0) {
          System.out.println("End of stealMemory");
          System.out.print("********************");
          System.out.println("********************");
        }
      }
    }

    /**
     * Rounds amount up to a whole number of regions: 1000 with region 256 gives ceil(3.90625)*256
     * = 1024. An exact multiple is unchanged, and 0 gives 0.
     */
    public long pageTableSize(long amount, long regionSize){
        long size = 0;
        if(GlobalConfig.debugLevel(2)>0) System.out.println("In Activator.pageTableSize");

        Trace.trace("appahscT", "-> pageTableSize");
          
        // round up to a whole number of regions
        size =(long) (Math.ceil(((double) amount) / regionSize) * regionSize);

        Trace.trace("appahscT", "<- pageTableSize");
        if(GlobalConfig.debugLevel(2)>0) System.out.println("End of Activator.pageTableSize");
        return size;

    }

    /**
     * Takes one part in ratio+1 of a total that includes its page table, rounded up to whole
     * regions. Example: 6500 with ratio 64 and region 16 gives 6500/65 = 100 and 100/16 = 6.25,
     * rounded up to 7, so 112.
     */
    public long pageTablePortionSize(long amount, long regionSize, long memPTRatio){
        long size = 0;
        if(GlobalConfig.debugLevel(2)>0) System.out.println("In Activator.pageTablePortionSize");
        Trace.trace("appahscT","-> pageTablePortionSize");
        size =(long) (Math.ceil(((double) amount) / (memPTRatio + 1) / regionSize) * regionSize);
        Trace.trace("appahscT", "<- pageTablePortionSize");        
        if(GlobalConfig.debugLevel(2)>0) System.out.println("End of Activator.pageTablePortionSize");
        return size;
    }
    

    /**
     * Formats a memory amount with MB as the unit: 512 gives "512 MB", 2560 gives "2 GB 512 MB",
     * and 1024 gives "1 GB 0 MB".
     */
    public String convertMem(long amount)
    {
        long size = 0;
        String result =  "";

        if(amount == 0)
        {
            result = "0 MB";
        }
        else
        if(((size = amount / 1024) == 0))    // give amount in MB
            result = Long.toString(amount) + " MB";
        else                                 // give amount in GB and remaining MB.
            result = Long.toString(size) + " GB " + Long.toString(amount % 1024) + " MB";
  
        return result;
    }


    /**
     * Sends the collected changes to the firmware in a fixed order. This partition and every
     * invalidated partition go to definition state 11; then freed slots go to owner 0, reassigned
     * slots and processors are set, memory is set, and finally this partition returns to state 10.
     * An event is logged for each slot, processor and memory change, and event failures are only
     * logged. A failing CSP command, however, propagates, and the commands already sent stay
     * applied.
     */
    public void setCSPResources() throws CIMException{

        if(GlobalConfig.debugLevel(2)>0) {
          System.out.print("********************");
          System.out.println("********************");
          System.out.println("In setCSPResources");
        }
        Trace.trace("appahscT", "-> setCSPResources");
        try {
          if(_theLPARDefState ==10) {
            HscProviderUtils.doCSPCommand("SET_LPAR_SLOT_DEFINITION_STATE"
	           ,new String[]{Integer.toHexString(_theLPAR),Integer.toHexString(11)},_socket); 

            if(GlobalConfig.debugLevel(2)>0) System.out.println("##### after call setInstance internal");

          }
    
	        // set definition state 11 on all invalid LPARs
          if(GlobalConfig.debugLevel(2)>0) 
            System.out.println("before checking invalid lpars");
	        Trace.trace("appahscF", "_invalidLPARs = "+_invalidLPARs);

          // Each partition collected by the steal methods is set to definition state 11, in the
          // order it was added.
          for(Enumeration e= _invalidLPARs.elements();e.hasMoreElements();) {
            
                  if(GlobalConfig.debugLevel(2)>0) System.out.println("has invalid lpars");
                  Byte invalidLPAR =(Byte) e.nextElement();
                  
                  HscProviderUtils.doCSPCommand("SET_LPAR_SLOT_DEFINITION_STATE"
                  ,new String[]{Integer.toHexString(invalidLPAR.byteValue()),Integer.toHexString(11)},_socket);
                  
                 if(GlobalConfig.debugLevel(2)>0) System.out.println("##### after call setInstance internal");
            }
		    
          // free I/O Slots
          if(GlobalConfig.debugLevel(2)>0) 
            System.out.println("before checking free ios");
            // Slots in _ioFree belong to this partition. Each is released by assigning owner 0,
            // with one IO_SLOT_FREED event per slot.
            for(Enumeration e1=_ioFree.keys(); e1.hasMoreElements();) {
              if(GlobalConfig.debugLevel(2)>0) System.out.println("has I/O slots need to be freed");
              String drawerID = (String) e1.nextElement();
              if(GlobalConfig.debugLevel(2)>0) System.out.println("drawerID = "+drawerID);
              Trace.trace("appahscF", "drawerID = "+drawerID);

              Vector slotFree = (Vector) _ioFree.get(drawerID);
              if(GlobalConfig.debugLevel(2)>0) System.out.println("freeSlots = "+slotFree);
              Trace.trace("appahscF", "freeSlots = "+slotFree);
            
              int length = slotFree.size();
              byte slotID = 0;
            

              for(int jdx = 0; jdx < length; jdx++) {
                slotID = ((Byte)slotFree.get(jdx)).byteValue();
                Trace.trace("appahscD", "slotID = "+slotID);
                // Slot numbers go out in hexadecimal, while the drawer ID is passed as given.
                HscProviderUtils.doCSPCommand(
                   "SET_IO_SLOT_LPAR_ASSIGN_VALUE",
                    new String[]{drawerID,Integer.toHexString(slotID),Integer.toHexString(0)},_socket);
              
                   try {
                   String eventParameters [] = null;
                   eventParameters= new String[] { drawerID,
                                                   String.valueOf(slotID),
                                                   _cecUserDefName, _cecNameStr, 
                                                   _lparUserDefName, 
                                                   String.valueOf(_theLPAR)};
                   String msg = "Drawer ID " + eventParameters[0] + " slot " +
                                 eventParameters[1] + 
                                " of CEC " + eventParameters[2] + 
                                " with ID of " + eventParameters[3] + 
                                " has been freed from LPAR " +
                                  eventParameters[4] + " with ID " + 
                                eventParameters[5];
                     HSCLogUtils.logSystemEvent(SystemEventsIds.IO_SLOT_FREED,msg,eventParameters,null); 
                   }catch(Throwable e) {
                     HSCLogUtils.serverLog(e, HSCLogUtils._PartActClassLogInfo);
                   }
              }
          }
		        
            // reassign I/O Slots             
          if(GlobalConfig.debugLevel(2)>0) 
            System.out.println("before checking reassigned io");
          for(Enumeration e2 = _ioReassignment.keys(); e2.hasMoreElements();) { //traverse through all drawers
            if(GlobalConfig.debugLevel(2)>0) System.out.println("has I/O slots need to be reassigned");
            String drawerID = (String) e2.nextElement();
            if(GlobalConfig.debugLevel(2)>0) System.out.println("drawerID = "+drawerID);
            Trace.trace("appahscF", "drawerID = "+drawerID);
      
            Vector reassignSlots = (Vector) _ioReassignment.get(drawerID);
	    
            if(GlobalConfig.debugLevel(2)>0) System.out.println("reassignSlots = "+reassignSlots);
            int length = reassignSlots.size();
  	    
            byte slotID = -1;
  	    
            for(int jdx = 0; jdx < length; jdx++){
              slotID = ((Byte)reassignSlots.get(jdx)).byteValue();
              Trace.trace("appahscD", "slotID = "+slotID);
              // Reassigned slots, whether they were unowned or taken from another partition, are
              // given to this partition; slot 10, for example, goes out as "a".
              HscProviderUtils.doCSPCommand(
                "SET_IO_SLOT_LPAR_ASSIGN_VALUE",
                new String[]{drawerID,Integer.toHexString(slotID),
                             Integer.toHexString(_theLPAR)},_socket);
                  try {
                    String eventParameters [] = null;
                    eventParameters= new String[] { drawerID,
                                                    String.valueOf(slotID),
                                                    _cecUserDefName, _cecNameStr, 
                                                    _lparUserDefName, 
                                                    String.valueOf(_theLPAR)};
                    String msg = "Drawer ID " + eventParameters[0] + " slot " + 
                                 eventParameters[1] + 
                                  " of CEC " + eventParameters[2] + 
                                  " with ID of " + eventParameters[3] + 
                                 " has been assigned to LPAR " +
                                  eventParameters[4] + " with ID " + 
                                  eventParameters[5];
               HSCLogUtils.logSystemEvent(SystemEventsIds.IO_SLOT_ASSIGNED,msg,eventParameters,null); 
                  }catch(Throwable e) {
                    HSCLogUtils.serverLog(e, HSCLogUtils._PartActClassLogInfo);
                  }
            }
          }     

            // the first processor assigned to the LPAR is remembered for the memory update
            boolean processorAssigned=false;
            // reassign CPUs
          if(GlobalConfig.debugLevel(2)>0) System.out.println("checking reassignment cpu");
          // Processor IDs and target partitions are sent in hexadecimal; a target of 0 frees the
          // processor.
          for(Enumeration e3=_cpuReassignment.keys();e3.hasMoreElements();) {
              Byte cpuID = (Byte)e3.nextElement();
              if(GlobalConfig.debugLevel(2)>0) System.out.println("cpuID = "+cpuID);
              Trace.trace("appahscF", "cpuID = "+cpuID);
	      
              byte lparID = ((Byte)_cpuReassignment.get(cpuID));
              if(GlobalConfig.debugLevel(2)>0) System.out.println("lparID = "+lparID);
              Trace.trace("appahscF","lparID = "+String.valueOf(lparID));
    
              HscProviderUtils.doCSPCommand("SET_PROC_LPAR_ASSIGN_VALUE",
                 new String[]{Integer.toHexString(cpuID.byteValue()),Integer.toHexString(lparID)},_socket);
	      // log the processor events using events logging

                try{
        
                String eventParameters [] = null;
                eventParameters= new String[] { String.valueOf(cpuID),
                                                _cecUserDefName, _cecNameStr, 
                                                _lparUserDefName, 
                                                String.valueOf(_theLPAR)};
                if(lparID==0) {
                  String msg = "Processor ID " + eventParameters[0] + 
                               " of CEC " + eventParameters[1] + 
                               " with ID of " + eventParameters[2] + 
                               " has been freed from LPAR " +
                               eventParameters[3] + " with ID " + 
                               eventParameters[4];
               HSCLogUtils.logSystemEvent(SystemEventsIds.PROCESSOR_FREED,
                                             msg,eventParameters,null); 
                }
                else {
	          try {
                    // The first processor given to this partition replaces the one allocateCPU
                    // chose for the memory poll. First means first in Hashtable enumeration order,
                    // not lowest processor ID.
                    if(!processorAssigned) {
                      _procIDForUpdateMemory=cpuID.intValue();
                      processorAssigned=true;
                    }
                  } catch(Throwable t) {
                          HSCLogUtils.serverLog(t, HSCLogUtils._PartActClassLogInfo);
		  }

                  String msg = "Processor ID " + eventParameters[0]+ 
                                " of CEC " + eventParameters[1] + 
                                " with ID of " + eventParameters[2] + 
                               " has been assigned to LPAR " + 
                                eventParameters[3] + " with ID "+ 
                               eventParameters[4];
      		      HSCLogUtils.logSystemEvent(SystemEventsIds.PROCESSOR_ASSIGNED,
                                             msg,eventParameters,null); 
            }
          } catch(Throwable e){
              HSCLogUtils.serverLog(e, HSCLogUtils._PartActClassLogInfo);
          }
        } //for

        // reassign memory
        if(GlobalConfig.debugLevel(2)>0) 
          System.out.println("before reassing memory");
        if(_memoryAssigned != 0){
            
          if(GlobalConfig.debugLevel(2)>0) System.out.println("memoryAssigned = "+_memoryAssigned);
          Trace.trace("appahscF", "_memoryAssigned = "+_memoryAssigned);
           // Parameters: the partition in hexadecimal, three zeros, then the memory amount twice
           // in decimal. For example, 3744 is sent as "3744", not "ea0".
           String[]params = new String[]{
            Integer.toHexString(_theLPAR),
            Integer.toHexString(0),
            Integer.toHexString(0),
            Integer.toHexString(0),
            Long.toString(_memoryAssigned),
            Long.toString(_memoryAssigned)
          };
          HscProviderUtils.doCSPCommand("SET_MEMORY_RESOURCES_FOR_LPAR",params,_socket);
          try {
          String eventParameters [] = null;
          eventParameters= new String[] { String.valueOf(_memoryAssigned),
                                          _cecUserDefName, _cecNameStr, 
                                          _lparUserDefName, 
                                          String.valueOf(_theLPAR)};
     String msg = eventParameters[0] + " of memory from CEC " + 
                  eventParameters[1] + 
                 " with ID of " + eventParameters[2] + 
                 " has been assigned to LPAR " +
                  eventParameters[3] + " with ID " + 
                 eventParameters[4];
      	      HSCLogUtils.logSystemEvent(SystemEventsIds.MEMORY_ASSIGNED,msg,eventParameters,null); 
          }catch(Throwable e) {
              HSCLogUtils.serverLog(e, HSCLogUtils._PartActClassLogInfo);
          }
	
        }

        // set LPAR State ready(10)
        if(GlobalConfig.debugLevel(2)>0) 
          System.out.println("no problem in setCSPResource");
        // This partition returns to definition state 10 once all resources are set; activateProf
        // sends the same state again after the policies.
        HscProviderUtils.doCSPCommand(
           "SET_LPAR_SLOT_DEFINITION_STATE",
             new String[]{Integer.toHexString(_theLPAR),Integer.toHexString(10)},_socket);

        if(GlobalConfig.debugLevel(2)>0) System.out.println("##### after call setInstance internal");
 
      }finally {
        Trace.trace("appahscT", "<- setCSPResources");
        if(GlobalConfig.debugLevel(2)>0) {
          System.out.println("End of setCSPResources");
          System.out.print("********************");
          System.out.println("********************");
        }
      }
    }

    /**
     * Brings the CIM cache in line with the new assignment, using the tables filled during
     * allocation. It clears the partition's boot error value and rebuilds one AllocatedProcessor
     * association per processor in _cpusToCheck. It deletes the AllocatedSlot associations of
     * freed slots and rebuilds them for _ioSlotsToCheck. Finally it replaces the
     * ActivatedLparProfile link with one to the activated profile. Most steps log their own
     * failures and go on.
     */
    public void updateCIMOMCache(){

        if(GlobalConfig.debugLevel(2)>0) {
          System.out.print("********************");
          System.out.println("********************");
          System.out.println("In updateCIMOMCache");
        }
        Trace.trace("appahscT","-> updateCIMOMCache");
        String namespace="root/ibmhscV1_0";
        CIMInstance dLpar = null; 
        try{
          dLpar = 
            CimomWrapper.getInstance(_cimomHandle,_partitionOP,new CIMClass(_partitionOP.getObjectName()),false);
          if(GlobalConfig.debugLevel(2)>0) System.out.println("dLpar = "+dLpar);
          Trace.trace("appahscF", "dLpar = "+dLpar);          
        } catch (Throwable e) {
          HSCLogUtils.serverLog(e, HSCLogUtils._PartActClassLogInfo);
          if(GlobalConfig.debugLevel(2)>0) System.out.println("LOG: Problem getting the partition instance");
        } 
        try {
          if(dLpar!=null) {
            // The cached boot error value is set to 0. If the instance could not be read above,
            // dLpar is null and this step is skipped.
            dLpar.setProperty("BootErrorValue",new CIMValue(new UnsignedInt8((short)0)));
            CimomWrapper.setInstance(_cimomHandle,_partitionOP,dLpar);

          }
         } catch (Throwable e) {
                 HSCLogUtils.serverLog(e, HSCLogUtils._PartActClassLogInfo);
                 if(GlobalConfig.debugLevel(2)>0) 
                   System.out.println("LOG: problem reset the boot error value instance");
         }
         if(_cpusToCheck != null && (!_cpusToCheck.isEmpty()))
         {
           if(GlobalConfig.debugLevel(2)>0) System.out.println("_cpuReassignement != empty");
           Enumeration e2  = _cpusToCheck.keys();    
           CIMValue slotVal1 = null;
           CIMProperty slotProp1 = null;
           CIMValue slotVal2 = null;
           CIMProperty slotProp2 = null;

           // The association class is read once. Without it, no processor association is created
           // or deleted.
           CIMObjectPath slotOP = new CIMObjectPath("IBMHSC_AllocatedProcessor",namespace);
           CIMClass slotClass= null;
           try {
             slotClass = ((CIMOMHandle)_cimomHandle).getClass(slotOP,false);
           } catch (Throwable e) {
               HSCLogUtils.serverLog(e, HSCLogUtils._PartActClassLogInfo);
               if(GlobalConfig.debugLevel(2)>0) System.out.println("LOG: problem to get allocatedCPU class");
           }

           CIMInstance allocCPUInst =null;
           CIMObjectPath allocOP = null;

           if( slotClass!= null){

             while(e2.hasMoreElements()) {
                Byte key = (Byte)e2.nextElement();
                Byte value = (Byte)_cpusToCheck.get(key);
                if(GlobalConfig.debugLevel(2)>0) {
                  System.out.println("cpu = "+key);
                  System.out.println("cpuLpar = "+value);  
                }
                // The processor key is built from the processor ID, as UnsignedInt8, and the
                // system's class and name, so that referenceNames can find the associations that
                // point at it.
                CIMObjectPath osp = new CIMObjectPath("IBMHSC_Processor",namespace);
                osp.addKey("DeviceID",new CIMValue(new UnsignedInt8(key.shortValue()),new CIMDataType(1)));
                osp.addKey("SystemCreationClassName",new 
                  CIMValue("IBMHSC_ComputerSystem")); 
                osp.addKey("SystemName", new CIMValue(_cecNameStr));
                osp.addKey("CreationClassName",new CIMValue("IBMHSC_Processor"));

                Vector allocCPUVec = null;
                try {
                  allocCPUVec = CimomWrapper.referenceNames(_cimomHandle,new CIMObjectPath(
                      "IBMHSC_AllocatedProcessor","root/ibmhscV1_0"),osp,null);
                } catch (Throwable e) {
                    HSCLogUtils.serverLog(e, HSCLogUtils._PartActClassLogInfo);
                    if(GlobalConfig.debugLevel(2)>0) System.out.println("LOG: problem getting the allocated processor");
                }

                if(GlobalConfig.debugLevel(2)>0) {
                  System.out.println("allocCPUVec = "+allocCPUVec);
                }

                // When no association exists, one is created only for a non-zero target; a freed
                // processor needs nothing.
                if( allocCPUVec == null || allocCPUVec.size() == 0) {
                  if(GlobalConfig.debugLevel(2)>0) System.out.println("allocCPUVec.size==0");
                  if( value.intValue() != 0) {
                    allocCPUInst  = slotClass.newInstance();
                    CIMValue dLparVal   = new CIMValue(_partitionOP);
                    CIMValue slotVal    = new CIMValue(osp);
                    allocCPUInst.setProperty("GroupComponent",dLparVal);
                    allocCPUInst.setProperty("PartComponent",slotVal);
                        
                    try { 
                      allocOP = new CIMObjectPath("IBMHSC_AllocatedProcessor",namespace);
                      allocOP.setKeys(allocCPUInst.getKeyValuePairs()); 
                      CimomWrapper.createInstance(_cimomHandle,allocOP,allocCPUInst);
                    } catch (Throwable e) {
                        HSCLogUtils.serverLog(e, HSCLogUtils._PartActClassLogInfo);
                        if(GlobalConfig.debugLevel(2)>0) System.out.println("LOG: problem to create the CPU association");
                    }
                  }                
                } else {
                  if(GlobalConfig.debugLevel(2)>0) System.out.println("allocCPUVec.size() != 1");
                  Enumeration allocCPUVecEnum = allocCPUVec.elements();
                  if(GlobalConfig.debugLevel(2)>0) System.out.println("allocCPUVecEnum = "+allocCPUVecEnum);
                  // When associations exist, only the first one returned is deleted before a new
                  // one is created for a non-zero target.
                  if(allocCPUVecEnum.hasMoreElements()){
                    CIMObjectPath allocatedCPUPath = (CIMObjectPath)allocCPUVecEnum.nextElement();
                    Trace.trace("appahscF", "allocatedCPUPath = "+allocatedCPUPath);
                    if(GlobalConfig.debugLevel(2)>0) System.out.println("allocatedCPUPath = "+allocatedCPUPath);
                    if(allocatedCPUPath!=null) {
                      if(GlobalConfig.debugLevel(2)>0) System.out.println("allocatedCPUPath != null");
                      try {
                        CimomWrapper.deleteInstance(_cimomHandle,allocatedCPUPath);
                      } catch (Throwable e) {
                        HSCLogUtils.serverLog(e, HSCLogUtils._PartActClassLogInfo);
                        if(GlobalConfig.debugLevel(2)>0) System.out.println("LOG: problem to delete the associatio with CPU");
                      }
                    } 
                    if( value.intValue()!=0) {
                        allocCPUInst = slotClass.newInstance();
                        CIMValue dLparVal = new CIMValue(_partitionOP);
                        CIMValue slotVal  = new CIMValue(osp);
                        allocCPUInst.setProperty("GroupComponent",dLparVal);
                        allocCPUInst.setProperty("PartComponent",slotVal);

                        try { 
                          allocOP = new CIMObjectPath("IBMHSC_AllocatedProcessor",namespace);     
                          allocOP.setKeys(allocCPUInst.getKeyValuePairs());  
                          CimomWrapper.createInstance(_cimomHandle,allocOP,allocCPUInst);
                        } catch (Throwable e) {
                              HSCLogUtils.serverLog(e, HSCLogUtils._PartActClassLogInfo);
                              if(GlobalConfig.debugLevel(2)>0) System.out.println("LOG: problem to create the CPU association");
                        }
                      }
 
               }
             }
           }
        }
      }
         
         if(GlobalConfig.debugLevel(2)>0) {
           System.out.println("after cpu reassignment");
           System.out.println("_ioFree = "+_ioFree);
         }
         // Freed slots lose every AllocatedSlot association that refers to them, and none is
         // created.
         if(_ioFree != null && (!_ioFree.isEmpty())){
           if(GlobalConfig.debugLevel(2)>0) System.out.println("ioFree not empty");

           for(Enumeration e3 = _ioFree.keys(); e3.hasMoreElements();){
              String drawerID = (String) e3.nextElement();
              Trace.trace("appahscF", "drawerID = "+drawerID);
              Vector slots =(Vector) _ioFree.get(drawerID);
              Trace.trace("appahscF", "slots = "+ slots); 
              if(GlobalConfig.debugLevel(2)>0) System.out.println("slots = "+slots);
              int length = 0;
              if(slots!=null) length= slots.size();
            
              for(int jdx=0;jdx <length;jdx++){
                byte slotNum = ((Byte) slots.get(jdx)).byteValue();
                Trace.trace("appahscD", "slotNum = "+slotNum);
                if(GlobalConfig.debugLevel(2)>0) System.out.println("slotNum = "+slotNum);

                // The slot key is the drawer ID, the slot number as UnsignedInt8, the system's
                // class and name, and the drawer class. The same key is built again for
                // _ioSlotsToCheck below.
                CIMObjectPath osp = new CIMObjectPath("IBMHSC_PCISlot",namespace);
              
                osp.addKey("IODrawerDeviceID",new CIMValue(drawerID));
                osp.addKey("SlotID",new CIMValue(new UnsignedInt8((short)slotNum),
                         new CIMDataType(1)));
                osp.addKey("IODrawerSystemCreationClassName",
                         new CIMValue("IBMHSC_ComputerSystem"));
                osp.addKey("IODrawerSystemName",new CIMValue(_cecNameStr));
                osp.addKey("IODrawerCreationClassName",
                          new CIMValue("IBMHSC_IODrawer"));
            
                Vector allocSlotVec = null;
                try {
                  allocSlotVec = CimomWrapper.referenceNames(_cimomHandle,
                         new CIMObjectPath("IBMHSC_AllocatedSlot","root/ibmhscV1_0"),osp,null);
                } catch (Throwable e) {
                  HSCLogUtils.serverLog(e, HSCLogUtils._PartActClassLogInfo);
                  if(GlobalConfig.debugLevel(2)>0) System.out.println("LOG: problem to get the allocatedslot association");
                }              
                if(allocSlotVec!=null&&!allocSlotVec.isEmpty()) {
                  Enumeration eAllocSlot = allocSlotVec.elements();
                  while(eAllocSlot.hasMoreElements()) {
                    CIMObjectPath allocSlotOP = (CIMObjectPath) eAllocSlot.nextElement();
                    if(GlobalConfig.debugLevel(2)>0) 
                       System.out.println("allocSlotOP = "+allocSlotOP);
                    Trace.trace("appahscD", "allocSlotOP = "+allocSlotOP);
                    try {
                      ((CIMOMHandle)_cimomHandle).deleteInstance(allocSlotOP);
                    } catch (Throwable e) {
                         HSCLogUtils.serverLog(e, HSCLogUtils._PartActClassLogInfo);
                         if(GlobalConfig.debugLevel(2)>0) System.out.println("LOG: problem delete the allocatedSlot association");
                    }           
                  }
                }
              }   
            }// if ioFree non empty
          }
          if(GlobalConfig.debugLevel(2)>0) System.out.println("after io free");

          // For each slot kept or gained, all existing AllocatedSlot associations are deleted and
          // one new association from this partition to the slot is created, so a slot taken from
          // another partition loses that partition's link.
          if(_ioSlotsToCheck != null && (!_ioSlotsToCheck.isEmpty()))
          {
            if(GlobalConfig.debugLevel(2)>0) System.out.println("ioReassignment is not empty");

            // traverse through the set _ioSlotsToCheck
           for (Enumeration e3 = _ioSlotsToCheck.keys();e3.hasMoreElements();)
            {         
                String drawerID = (String) e3.nextElement();
                Trace.trace("appahscF", "drawerID = "+drawerID);
                if(GlobalConfig.debugLevel(2)>0) System.out.println("drawerID = "+drawerID);

                Vector slots = (Vector) _ioSlotsToCheck.get(drawerID);
                Trace.trace("appahscF","slots = "+slots);
                if(GlobalConfig.debugLevel(2)>0) System.out.println("slots = "+slots);


                byte slotNum = 0;
                int length = slots.size();
                for (int jdx=0;jdx<length; jdx++)
                {               
                  slotNum =((Byte) slots.get(jdx)).byteValue();
                  Trace.trace("appahscD", "slotNum = "+slotNum);
                  if(GlobalConfig.debugLevel(2)>0) System.out.println("slotNum = "+slotNum);
                  CIMObjectPath osp = new CIMObjectPath("IBMHSC_PCISlot",namespace);
 
                  osp.addKey("IODrawerDeviceID",new CIMValue(drawerID));
                  osp.addKey("SlotID",new CIMValue(new UnsignedInt8((short)slotNum),new CIMDataType(1)));
                  osp.addKey("IODrawerSystemCreationClassName",new CIMValue ("IBMHSC_ComputerSystem"));
                  osp.addKey("IODrawerSystemName",new CIMValue(_cecNameStr));
                  osp.addKey("IODrawerCreationClassName",new CIMValue("IBMHSC_IODrawer"));                

                  if(GlobalConfig.debugLevel(2)>0) System.out.println("slotOP = "+osp);

                  Vector allocSlotVec = null;
                  try {
                    allocSlotVec = CimomWrapper.referenceNames(_cimomHandle,new CIMObjectPath(
                          "IBMHSC_AllocatedSlot","root/ibmhscV1_0"),osp,null); 
                  } catch( Throwable e) {
                      HSCLogUtils.serverLog(e, HSCLogUtils._PartActClassLogInfo);
                      if(GlobalConfig.debugLevel(2)>0) System.out.println("problem getting the allocatedSlot association");
                  }
                  if(GlobalConfig.debugLevel(2)>0) {
                    System.out.println("allocSlotVec = "+allocSlotVec);
                  }

                  if( allocSlotVec != null&& (!allocSlotVec.isEmpty())) {
                    Enumeration allocSlotEnum = allocSlotVec.elements();
                    while(allocSlotEnum.hasMoreElements()){
                      CIMObjectPath allocSlotOP = (CIMObjectPath) 
                      allocSlotEnum.nextElement();
                      if(GlobalConfig.debugLevel(2)>0) System.out.println("allocSlotOP = "+allocSlotOP);
                      Trace.trace("appahscD", "allocSlotOP = "+allocSlotOP);
                      try {              
                        ((CIMOMHandle)_cimomHandle).deleteInstance(allocSlotOP);
                      } catch (Throwable e) {
                        HSCLogUtils.serverLog(e, HSCLogUtils._PartActClassLogInfo);
                        if(GlobalConfig.debugLevel(2)>0) System.out.println("Log: problem delete the allocatedSlot assoc");
                      }
                    }
                  }

                  // The class is fetched for every slot. If it cannot be read, the old
                  // associations are already gone and no new one is created for that slot.
                  CIMClass allocSlotClass = null;

                  try {
                    allocSlotClass = ((CIMOMHandle)_cimomHandle).getClass(new CIMObjectPath("IBMHSC_AllocatedSlot",
                         namespace),false);
                  } catch (Throwable e) {
                       HSCLogUtils.serverLog(e, HSCLogUtils._PartActClassLogInfo);
                       if(GlobalConfig.debugLevel(2)>0) System.out.println("LOG: problem getting the AllocatedSlot class");
                  }

                  if( allocSlotClass != null) {

                    CIMInstance allocSlotInst = allocSlotClass.newInstance();
                    CIMValue dLparVal = new CIMValue(_partitionOP);
                    CIMValue slotVal  = new CIMValue(osp);

                    allocSlotInst.setProperty("GroupComponent",dLparVal);
                    allocSlotInst.setProperty("PartComponent",slotVal);

                    try{
                      CIMObjectPath allocPath = new CIMObjectPath("IBMHSC_AllocatedSlot","root/ibmhscV1_0");
                      allocPath.setKeys(allocSlotInst.getKeyValuePairs());
                      CimomWrapper.createInstance(_cimomHandle, allocPath,allocSlotInst);
                    } catch( Throwable e) {
                        HSCLogUtils.serverLog(e, HSCLogUtils._PartActClassLogInfo);
                        if(GlobalConfig.debugLevel(2)>0) System.out.println("LOG: problem to create the allocSlot");
                    }
                  }

                }
              }
            }

          // All ActivatedLparProfile links of the partition are deleted before the new one is
          // created below.
          Vector activatedLpaProfVec = new Vector();
          try {
           activatedLpaProfVec = (Vector) CimomWrapper.referenceNames(_cimomHandle,
              new CIMObjectPath("IBMHSC_ActivatedLparProfile","root/ibmhscV1_0"),_partitionOP,null);
          } catch (Throwable e) {
                 HSCLogUtils.serverLog(e, HSCLogUtils._PartActClassLogInfo);
                 if(GlobalConfig.debugLevel(2)>0) System.out.println("LOG: problem creating the activate assoc");
          }

          if(activatedLpaProfVec!=null&&!activatedLpaProfVec.isEmpty()){
            Enumeration e4= activatedLpaProfVec.elements();

            while(e4.hasMoreElements()) {
              CIMObjectPath activatedOP = (CIMObjectPath)e4.nextElement();
              if(GlobalConfig.debugLevel(2)>0) System.out.println("activatedLpaProf= "+activatedOP);
              try {
               CimomWrapper.deleteInstance(_cimomHandle,activatedOP);
              } catch (Throwable e) {
                 HSCLogUtils.serverLog(e, HSCLogUtils._PartActClassLogInfo);
                 if(GlobalConfig.debugLevel(2)>0) System.out.println("LOG: problem delete activate");
              }
            }
          }
          if(GlobalConfig.debugLevel(2)>0) System.out.println("done delete activatedLparProf");

          CIMClass activateClass = null;
          try{
	    activateClass = ((CIMOMHandle)_cimomHandle).
              getClass(new CIMObjectPath("IBMHSC_ActivatedLparProfile",namespace),false);
         }catch ( Throwable e ) {
                 HSCLogUtils.serverLog(e, HSCLogUtils._PartActClassLogInfo);
                 if(GlobalConfig.debugLevel(2)>0) System.out.println("LOG: problem get class of activate");
         }

         if( activateClass != null) {
           CIMInstance activatedLpaProfInst = activateClass.newInstance(); 

           CIMValue activatev = new CIMValue(_partitionOP);
           activatedLpaProfInst.setProperty("Element", activatev);

           // The profile key uses CreationClassName and Name from the current partition instance.
           // If that read fails, partitionInst stays null and the property access below throws out
           // of this method; the constructor logs that exception.
           CIMInstance partitionInst = null;
           try{
	           partitionInst = ((CIMOMHandle)_cimomHandle).getInstance(_partitionOP,false);
             Trace.trace("appahscD", "partitionInst = "+partitionInst);

           } catch (Throwable e) {
                 HSCLogUtils.serverLog(e, HSCLogUtils._PartActClassLogInfo);
                 if(GlobalConfig.debugLevel(2)>0) System.out.println("LOG: problem getting the lpar");
           }
           if(GlobalConfig.debugLevel(2)>0) System.out.println("partitionInst = "+partitionInst);

           CIMObjectPath lpaProfKeys = new CIMObjectPath("IBMHSC_LparProfile",namespace);

           lpaProfKeys.addKey("PartitionCreationClassName", (CIMValue)partitionInst.getProperty("CreationClassName").getValue());
           lpaProfKeys.addKey("PartitionName",(CIMValue)partitionInst.getProperty("Name").getValue());
           // SettingID is _profileTimeStamp, which already holds the default profile's ID when the
           // caller gave none.
           lpaProfKeys.addKey("SettingID",new CIMValue(_profileTimeStamp));

           CIMValue profv = new CIMValue(lpaProfKeys);
           activatedLpaProfInst.setProperty("Setting",profv);

           if(GlobalConfig.debugLevel(2)>0) {
             System.out.println("lparProfile = "+lpaProfKeys);
             System.out.println("activatedLparProfInst = "+activatedLpaProfInst);
           }

           CIMObjectPath  activatedProfPath = new CIMObjectPath("IBMHSC_ActivatedLparProfile",namespace);
           activatedProfPath.setKeys(activatedLpaProfInst.getKeyValuePairs());    
           if(GlobalConfig.debugLevel(2)>0) System.out.println("activatedProfPath = "+activatedProfPath);
           try{
	           CimomWrapper.createInstance(_cimomHandle,activatedProfPath,activatedLpaProfInst);
           } catch (Throwable e) {
                 HSCLogUtils.serverLog(e, HSCLogUtils._PartActClassLogInfo);
                 if(GlobalConfig.debugLevel(2)>0) System.out.println("LOG: problem getting the activate");
           }
     }
     Trace.trace("appahscT","<- updateCIMOMCache");
     if(GlobalConfig.debugLevel(2)>0) {
        System.out.println("End of updateCIMOMCache");
        System.out.print("********************");
        System.out.println("********************");
          
     }
    }
    
    /**
     * Fills _lparOpState from one GET_ALL_LPARS_STATE reply and _lparDefState with one
     * GET_LPAR_SLOT_DEFINITION_STATE call per partition, for partitions 1 to N, where N is the
     * length of the reply. Index i holds partition i+1.
     */
    public void buildLPARStateTable()throws CIMException{

        if(GlobalConfig.debugLevel(2)>0) {
          System.out.print("********************");
          System.out.println("********************");
          System.out.println("In buildLPARStateTable");
        }
        Trace.trace("appahscT", "-> buildLPARStateTable");
       
        try{
          Vector lparStateVector = (Vector)
              HscProviderUtils.doCSPCommand("GET_ALL_LPARS_STATE",null,_socket)
            	.get("ALL_LPAR_STATE");

          Trace.trace("appahscF", "_lparOpState = "+lparStateVector);

          int length = lparStateVector.size(); 
          if(GlobalConfig.debugLevel(2)>0) System.out.println("statVec.size = "+length);

          _lparOpState  = new byte[length];
          for ( int i = 0; i<length;i++)
            _lparOpState[i]= ((Integer)lparStateVector.get(i)).byteValue();  

          if(GlobalConfig.debugLevel(2)>0) 
            System.out.println("before get lpar definition state");
          _lparDefState = new byte[length];
          // One CSP round trip per partition: 16 partitions send 16 commands, with IDs "1" to "10"
          // in hexadecimal.
          for ( int i=1; i<=length;i++){
            Hashtable defState = HscProviderUtils.doCSPCommand(
              "GET_LPAR_SLOT_DEFINITION_STATE",new String[]{Integer.toHexString(i)},_socket);
            if(GlobalConfig.debugLevel(2)>0) System.out.println("after get response");

            _lparDefState[i-1]= ((Integer)defState.get("DEFINITION_STATE")).byteValue();
            Trace.trace("appahscF", "defState["+String.valueOf(i)+"] = "
                     +String.valueOf(_lparDefState[i-1])); 
          }
        } finally {
            Trace.trace("appahscT", "<- buildLPARStateTable");
            if(GlobalConfig.debugLevel(2)>0) {
              System.out.println("End of buildLPARStateTable");
              System.out.print("********************");
              System.out.println("********************");
            }
        }
    }
}
