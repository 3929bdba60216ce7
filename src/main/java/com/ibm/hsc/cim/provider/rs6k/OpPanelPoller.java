package com.ibm.hsc.cim.provider.rs6k;

import com.ibm.hsc.common.util.HSCLogUtils;
import com.ibm.hsc.common.util.HscProviderSocket;
import com.ibm.hsc.common.util.ProviderLceCommunication;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import org.snia.wbem.cim.CIMClass;
import org.snia.wbem.cim.CIMException;
import org.snia.wbem.cim.CIMInstance;
import org.snia.wbem.cim.CIMObjectPath;
import org.snia.wbem.cim.CIMProperty;
import org.snia.wbem.cim.CIMValue;
import org.snia.wbem.cim.UnsignedInt8;
import org.snia.wbem.client.CIMOMHandle;
import org.snia.wbemcfg.GlobalConfig;

class OpPanelPoller extends Thread
{
   /*
    * OpPanelPoller
    */
   public OpPanelPoller(CIMOMHandle cimomHandle, CIMObjectPath cecCop, String cecName)
   {
      try
      {
         if (GlobalConfig.debugLevel(5) > 0) 
         {
            System.out.println("(((((((((( OpPanelPoller ))))))))))");
         }
         
	// The first element in the Vector represents the # of polls before polling the CSP again.
	// The second element in the Vector is a counter to keep track of the number of times a poller
	//  was not required to actually poll the CSP.
	// The third element in the the Vector represents maximum number of polls before polling the CSP
        for (int i = 0; i < opPollerFreqTable.length; i++)
	{
	   // Every entry starts with its max at INIFINITY, so _shouldPollFromCSP blanks the CEC and
	   // all LPARs until a max is set.
	   opPollerFreqTable[i] = new Vector();
	   opPollerFreqTable[i].setSize(3);
	   opPollerFreqTable[i].setElementAt(new Integer(INIFINITY), CURRENT_POLL_INTERVAL_INDEX);
	   opPollerFreqTable[i].setElementAt(new Integer(INIFINITY), POLL_COUNTER_INDEX);
	   opPollerFreqTable[i].setElementAt(new Integer(INIFINITY), MAX_POLL_INTERVAL_INDEX);
	}
	
	// OP_POLLER_TABLE is keyed by CEC name, so a second poller for the same name replaces the
	// first one's entry.
	_cecName = cecName;
	_cimHandle = cimomHandle;
	// A new path is built, so setNameSpace below does not change the caller's path.
	_cecCop = new CIMObjectPath(cecCop.getObjectName(), cecCop.getKeys());
	_cecCop.setNameSpace("root/ibmhscV1_0");
	
	// Add itself to the OP_POLLER_TABLE
	OP_POLLER_TABLE.put(_cecName, this);
			
	if (GlobalConfig.debugLevel(5) > 0) 
	{
	   System.out.println(")))))))))) OpPanelPoller ((((((((((");
	}
      }
      //Oops
      catch (Throwable t)
      {
	 if (GlobalConfig.debugLevel(5) > 0) 
         {
	    t.printStackTrace();
	 }
      }
   }

   /**
    *  Causes the run() method to stop
    */
   public void stopPoller()
   {
      // The flag is set before interrupt, so a thread woken from sleep sees it when the loop tests
      // it again.
      _shouldExit = true;
      try
      {
	 interrupt(); //in case this guy is off sleeping
      }
      //Oops
      catch (Throwable t)
      {
	 HSCLogUtils.serverLog(t, HSCLogUtils._AsyncEventClassLogInfo);
	 if (GlobalConfig.debugLevel(5) > 0)
	 {
	    t.printStackTrace();
	 }
      }
   }
   
   /**
    *  Poller loop that will fetch the attribute values from the 
    *  CSP and compare them to the CIMOMs internal values.  If they
    *  differ, the CIMOMs internal copy is updated and an indication
    *  event is raised.
    */
   public void run()
   {
      Hashtable cspLeds = null; //used to hold the value from the CSP
      Vector lparCpaths = null;
      CIMObjectPath compSysPartitionCop =
         new CIMObjectPath("IBMHSC_CompSysPartition", "root/ibmhscV1_0");

      if (GlobalConfig.debugLevel(5) > 0) 
      {
	 System.out.println("Starting OpPanel poller for " + _cecName);
      }

      while(!_shouldExit)
      {
	 //Allow for testing
	 int testLevel = GlobalConfig.debugLevel(11);
	 // debugLevel(11) sets the static _shouldPoll, which every poller shares. Other values leave
	 // it as last set.
	 if (testLevel == 1)
	 {
	    _shouldPoll = true;
	 }
	 if (testLevel == 2)
	 {
	    _shouldPoll = false;
	 }

	 if (_shouldPoll)
	 {
	    //Main try
	    try
  	    {
	       if (GlobalConfig.debugLevel(5) > 0) 
      	       {
		  System.out.println("~~~~~~~~~~~~~~~~~~~~~~~~~~~~~");
		  System.out.println("In while of OpPanelPoller.run");
      	       }

	       /**
		* Get the list of IBMHSC_Partions associated 
		* with ComputerSystem. 
		*/
	       lparCpaths = 
                  CimomWrapper.associatorNames(
                  _cimHandle, 
                  compSysPartitionCop, 
                  _cecCop, 
                  _CEC_LPAR_PROP_1, 
                  _CEC_LPAR_PROP_2);

	       /**
		* Poll the CSP for LED values and compare them
		* against the CIMOMs internal copy of the data.
		*/
	       cspLeds = _getLEDfromCSP(lparCpaths);
			
	       //See if we should still be running.
	       if(_shouldExit)
	       {
		 _exitPoller();
		 return;
	       }
			
	       /**
		* Compare to see if they are different.  If so, set 
		* the CIMOMs internal LED value to the value in the CSP 
		* value and fire off an indicaiton event.
		*/
	       _updateCimomLed(cspLeds);
	    }
	    //Oops
	    catch (Throwable t)
	    {
	       if (GlobalConfig.debugLevel(5) > 0) 
	       {
	          t.printStackTrace();
     	       }
	    }
	    
	    //See if we should still be running.
	    if (_shouldExit)
	    {
	       _exitPoller();
	       return;
	    }
	 } //endif _shouldPoll

         try
	 {
	    // stopPoller interrupts this sleep. The exception is ignored, and the loop condition then
	    // sees _shouldExit.
	    sleep(POLL_INTERVAL);
	 }
	 catch(java.lang.InterruptedException e1)
	 {
	 }
      } //End of while
      _exitPoller();
   }

   /**
    *  Fetch a property from the cimom class of a given instance.
    *  @param cop - The path of the instance to fetch.
    *  @param cname - The name of the class you want to fetch the property from.
    *  @param pname - The name of the property to fetch.
    *  @return CIMValue - Value of the property
    */
   public static CIMValue doGetProperty(
      CIMOMHandle handle,
      CIMObjectPath cop, 
      String cname, 
      String pname) throws CIMException
   {
      //Fetch the requested Instance
      CIMInstance cimInst = 
         CimomWrapper.getInstance(
            handle,
            cop, 
            new CIMClass(cname), 
            false);
      // A null instance is only logged. The return then throws NullPointerException, as it does
      // for a missing property, and callers catch it.
      if ((GlobalConfig.debugLevel(5) > 0)&& 
          (cimInst == null))
      {
	 System.out.println("     cimInst is null");
      }
      return (cimInst.getProperty(pname).getValue());
   }

   /**
    *  Method that will poll the CSP for the LED values.
    */
   private Hashtable _getLEDfromCSP(Vector lparCpaths) throws CIMException
   {
      Hashtable cpsLeds     = new Hashtable();  //this will end up be our return value
      Hashtable response    = null;
      CIMObjectPath lparCop = null;
      String    cpsLed      = null;
      int       lparID      = -1;
      
      Enumeration enumPaths = null;
            
      //Get the socket
      try
      {
	 // The socket lock is held from here to every return below, and each return releases it first.
	 // A failure here releases and throws "138A", which run catches, skipping this cycle.
	 _lceSocket = ProviderLceCommunication.obtainSocket(_cecName);
	 if (GlobalConfig.debugLevel(5) > 0) 
	 {
	    System.out.println(
	       "OpPanelPoller - Obtained lceSocket " + 
	       _lceSocket);
	 }
      }
      catch(Throwable t)
      {
         _releaseSocket();
	 if (GlobalConfig.debugLevel(5) > 0) 
	 {
	    t.printStackTrace();
         }
	 throw new CIMException("138A");
      }
		
    /*****************************************************
     Get the CECs LED
     *****************************************************/
      int cecPollState = _shouldPollFromCSP(0);
      // 0 reads the CEC now, 1 stores the blank value, and 2 stores nothing, so the CEC is left
      // out of this cycle's comparison.
      if (cecPollState == 0)
      { 
	 try
	 {
	    //Check LED Directly from CEC
	    response = HscProviderUtils.doCSPCommand("GET_CEC_OP_PANEL_VALUE", 
						null, 
						_lceSocket);
	
	    //Translate the response
	    cpsLed = _ledFromResponse(response);
	 }
	 //Oops
	 catch (Throwable t)
	 {
	    if (GlobalConfig.debugLevel(5) > 0) 
	    {
	       t.printStackTrace();
	    }
	 }
			
	 //To be on the safe side so a NULL is not stored.
	 if (cpsLed == null)
	 {
	    // Hashtable.put throws NullPointerException on a null value, so a failed read stores this
	    // text, which then becomes the CIMOM copy.
	    cpsLed = "Can not get LED";
	 }

	 //Store the value
	 cpsLeds.put(_cecCop, cpsLed);

	 if (GlobalConfig.debugLevel(5) > 0) 
	 {
	    System.out.println("     cpsLed = " + cpsLed);
	 }
      } 
      else if (cecPollState == 1)
      {
	 // Store a value so we wouldn't send an indication
	 cpsLeds.put(_cecCop, _LED_BLANK);
      }
        	
      /*****************************************************
        Get the Partition LEDs
      *****************************************************/
            
      //See if we should still be running.
      if(_shouldExit)
      {
	 _releaseSocket();
         // null is returned only after _shouldExit is set, and run tests that flag before
         // _updateCimomLed could use the result.
         return null;
      }
         
      //Loop thru getting the LED values for each LPAR
      enumPaths = lparCpaths.elements();
      while (enumPaths.hasMoreElements() && !(_shouldExit))
      {
	 // Starting at 1 means a failure before the decision, such as a Name that does not parse,
	 // stores the blank value for this path.
	 int lparPollState = 1;
	 
         try
	 {
	    //Set initial lparState to off
	    cpsLed = null;
	    
	    //Extract the lparID from the LPAR's cop
	    lparCop = (CIMObjectPath)enumPaths.nextElement();
      
	    //Get the lparID
	    lparID = _getLparId(lparCop);
            
	    if (GlobalConfig.debugLevel(5) > 0) 
	    {
	       System.out.println("cop = " + lparCop);
	       System.out.println("lparID = " + lparID);
	    }
            
	    //An lparID of 0 is the CEC itself, which was handled above.
	    if (lparID == 0)
	    {
	       // continue skips the exit check at the bottom, but the loop condition still tests
	       // _shouldExit.
	       continue;
	    }
	    
	    //Check if we should actually poll or not ...
	    lparPollState = _shouldPollFromCSP(lparID);
	    if (lparPollState == 0)
	    {
	       //Check LED Directly from LPAR
	       response = 
		  HscProviderUtils.doCSPCommand(
		     "GET_LPAR_OP_PANEL_VALUE", 
		     new String[] { Integer.toHexString(lparID) }, 
		     _lceSocket);
	
	       //Translate the response
	       cpsLed = _ledFromResponse(response);
	    }
	    else if (lparPollState == 1)
	    {
	       //Blank the Led--Send an indication so the client knows
	       // the LED is not default but not valid
	       cpsLed = _LED_BLANK;
	    }
         }
         //Oops
	 catch (Throwable t)
         {
	    if (GlobalConfig.debugLevel(5) > 0) 
	    {
	       t.printStackTrace();
	    }
         }
	 
	 if (lparPollState == 0)
	 {
            //To be on the safe side that a NULL is not stored.
            if (cpsLed == null)
            {
	       cpsLed = "Can not get LED";
            }
	    //Store the response
	    cpsLeds.put(lparCop, cpsLed);
	 }
	 else if (lparPollState == 1)
	 {
	    // Store a value so we wouldn't send an indication
	    cpsLeds.put(lparCop, _LED_BLANK);
	 }
	 
         if (GlobalConfig.debugLevel(5) > 0) 
	 {
            System.out.println("     cpsLed = " + cpsLed);
	 }
         
         //See if we should still be running.
         if(_shouldExit)
         {
           //exit
            _releaseSocket();
            return null;
         }
         
      }
      //Release the socket
      _releaseSocket();
		
      return cpsLeds;
   }

   /**
    *  Method that will gather the ASCII values from the hashtable
    *  and concatenate them into one line string.
    *  @param response the CSP response
    *  @return String
    */
   private String _ledFromResponse(Hashtable response)
   {
	// A response missing either key throws here; the caller catches it and stores "Can not get
	// LED".
	String      cpsLed       = "";

	//Get the number of lines in the response
	int         nLines	 = 
	   ((Integer)response.get("OP_PANEL_NLINES")).intValue();

	//Loop through the response lines
	Enumeration panelLines   = 
	   ((Vector)response.get(
	      "CEC_OP_PANEL_LINE")).elements();
	while (panelLines.hasMoreElements())
	{
	   // Lines " A1 " and "B2" become "A1   B2". Each line is trimmed and followed by three
	   // spaces, and the final trim drops the last separator.
	   cpsLed = cpsLed + 
	      ((String)panelLines.nextElement()).trim() + 
	      "   ";
	}

	return cpsLed.trim();
   }

   /**
    *  Method that compares the two Hashtables of data.  If they differ, it
    *  will update the CIMOMs internal state and send an indication event.
    */
   private void _updateCimomLed(
      Hashtable 	cspLeds)
   {
      CIMObjectPath cop      = null;
     
      String cimomLed        = "";
      String cspLed          = null;
      Enumeration keys       = cspLeds.keys();
      
      while (keys.hasMoreElements() && !(_shouldExit))
      {
	 //Get the cop
	 cop = (CIMObjectPath)keys.nextElement();
            
	 //Get the LED value from the CIMOM
         try
         {
            cimomLed = 
               (String)doGetProperty(
                  _cimHandle, 
                  cop, 
                  cop.getObjectName(),
                  _LED_VALUE_PROP).getValue();
         }
         catch(Throwable t)
	 {
	    // A failed CIMOM read uses this text, so the comparison below differs unless the CSP
	    // returned that same text. The CIMOM copy is then rewritten and an indication sent.
	    cimomLed = _LED_NON_VALUE;
	    if (GlobalConfig.debugLevel(5) > 0) 
	    {
	       t.printStackTrace();
            }
         }
	 if (GlobalConfig.debugLevel(5) > 0) 
	 {
            System.out.println("     cimomLed = " + cimomLed);
	 }

         //Get the current value from the CSP and compare the values
         try
	 {
            cspLed = (String)cspLeds.get(cop);
            
	    // cspLed is never null, because every put in _getLEDfromCSP stores a string.
	    if (cspLed.equals(cimomLed))
	    {
	       _incrementPollFreq(_getLparId(cop));
	    }
	    else
	    {
	       //Values are not equal, update the CIMOM to the new value
	       //they should match
	       _setInternalLed(_cimHandle, cop, new CIMValue(cspLed));

	       // Send the Indication
	       AsynchEventManager.sendIndication(
		  8,
	          CimomWrapper.getInstance(
		     _cimHandle, 
	             cop, 
		     new CIMClass(cop.getObjectName()), 
		     false),
		  null);
	       
	       // Any change, including a switch to or from the blank value, cuts the base to 1 so the
	       // next cycle reads the CSP again. The indication above re-reads the instance after
	       // _setInternalLed, so it carries the new value.
	       _decrementPollFreq(_getLparId(cop));
	    }
	 }
	 //Oops
	 catch (Throwable t)
	 {
	    //Just log it for now.
            if (GlobalConfig.debugLevel(5) > 0) 
	    {
	       t.printStackTrace();
	    }
	 }
      }
   }
   
   /**
    *  Method used to extract the lparID from the cop passed in
    *  @param lparCop the path of the CEC or partition
    *  @return short lparID
    */
   private short _getLparId(CIMObjectPath lparCop)
   {
      if (GlobalConfig.debugLevel(5) > 0)
      {
         System.out.println("lparCop = " + lparCop);
      }

      // The CEC maps to table index 0. The -1 returned for any other class makes every table
      // lookup throw, which _shouldPollFromCSP turns into 1.
      if (lparCop.getObjectName().equalsIgnoreCase("IBMHSC_ComputerSystem"))
      {
	 //The CEC itself
	 return (short)0;
      }
      else if (lparCop.getObjectName().equalsIgnoreCase("IBMHSC_Partition"))
      {
         // name stays null when no key is called Name, and the substring below then throws. A Name
         // starting "012" gives 12, and only 0 to 16 fit opPollerFreqTable.
         String name = null;
         Vector props = null;
         CIMProperty prop = null;

	 //Extract the lparID from the cop
	 props = lparCop.getKeys();
         if (GlobalConfig.debugLevel(5) > 0)
         {
	    System.out.println("keys = " + props);
         }
	 int index, size = props.size();
	 for (index = 0; index < size; index++)
	 {
	    prop = (CIMProperty)props.elementAt(index);
	    if (prop.getName().equals("Name") == true)
	    {
	       name = (String)prop.getValue().getValue();
	       break;
	    }
	 }
	 //The first three characters of the Name property hold the lparID
	 return  Short.parseShort(name.substring(0, 3));
      }
      //Should never get here, pass up what you got.  This will stop any polling for 
      // an error in the name.
      return (short)-1;
   }

   /**
    *  Method used to set the CIMOMs Internal LED value.
    */
   private void _setInternalLed(CIMOMHandle handle, CIMObjectPath cop, CIMValue led) 
      throws CIMException
   {
      CIMInstance inst = null;

      //Get the the instance
      inst = 
         CimomWrapper.getInstance(
            handle, 
            cop, 
            new CIMClass(cop.getObjectName()), 
            false);

      //Set property
      inst.setProperty(_LED_VALUE_PROP, led);

      //Set instance
      CimomWrapper.setInstance(handle, cop, inst);
   }

   /**
    *  Method used to release the Lce socket.
    */
   private void _releaseSocket()
   {
      //Release the lock on the lce socket
      if (_lceSocket != null)
      {
	 _lceSocket.releaseLock();
	 // Clearing the field makes a second call do nothing, so each exit path can release without
	 // releasing the lock twice.
	 _lceSocket = null;
	 if (GlobalConfig.debugLevel(5) > 0) 
	 {
	    System.out.println("OpPanelPoller released socket");
         }
      }
   }
   
   /**
    *  Method used when the poller is exiting.
    */
   private void _exitPoller()
   {
      if (GlobalConfig.debugLevel(5) > 0) 
      {
	 System.out.println("The poller for " + _cecName + "is exiting");
      }
   }
   
   /**
    *  This method will check if this specific lparID or the CEC should
    *  be polled or not and keep track of the number of polls before the
    *  next poll.
    *  <br>
    *    This method attempts to implement a variable arrival strategy to 
    *    polling.  It will start a base poll value and gradually increment it
    *    bounded by an absolute max value and a max value for its particular
    *    LPAR'S state.
    *  @param lparID
    *  @return 0 to poll now, 2 to skip this poll, 1 to blank the LED
    */
   private int _shouldPollFromCSP(int lparID)
   {
      //Set the initial timer
      int currentPollInterval = INIFINITY;

      try
      {

      if (GlobalConfig.debugLevel(5) > 0) 
      {
	    System.out.println("(((((((((( _shouldPollFromCSP ))))))))))");
	    System.out.println("lparID -- " + lparID);
      }

	 // A max of INIFINITY means polling is off. Every entry starts that way after construction,
	 // until initializeAll or setMaxPollFreq sets a max. An lparID outside 0 to 16 throws here,
	 // and the catch returns 1.
	 int partitionMaxInterval = 
	    ((Integer)opPollerFreqTable[lparID].elementAt(MAX_POLL_INTERVAL_INDEX)).intValue();
	 
	 if (GlobalConfig.debugLevel(5) > 0) 
	 {
	    System.out.println("maxPolFreq -- " + partitionMaxInterval);
	 }
	 
	 //Polling is turned off for this entry
	 if (partitionMaxInterval == INIFINITY)
	 {
	    if (GlobalConfig.debugLevel(5) > 0) 
	    {
	       System.out.println("INFINITY>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
	    }

	    currentPollInterval = 
	       ((Integer)opPollerFreqTable[lparID].elementAt(POLL_COUNTER_INDEX)).intValue();
	    if (GlobalConfig.debugLevel(5) > 0) 
	    {
	       System.out.println("counter = " + currentPollInterval);
	    }
	    
	    //Reset the counters and blank the LED
	    opPollerFreqTable[lparID].setElementAt(new Integer(INIFINITY), CURRENT_POLL_INTERVAL_INDEX);
	    opPollerFreqTable[lparID].setElementAt(new Integer(INIFINITY), POLL_COUNTER_INDEX);
	    
	    // Base and counter were both set back to INIFINITY, so turning polling on again restarts
	    // at a base of 1 with an immediate poll.
	    return 1;
	 }

	 //Get the values from the desired index of opPollerFreqTable vector.
	 currentPollInterval = 
	    ((Integer)opPollerFreqTable[lparID].elementAt(POLL_COUNTER_INDEX)).intValue();

         if (GlobalConfig.debugLevel(5) > 0)
	 {
	    System.out.println("currPollCounter -- " + currentPollInterval);
	 }

	 int basePollInterval = 
	    ((Integer)opPollerFreqTable[lparID].elementAt(CURRENT_POLL_INTERVAL_INDEX)).intValue();
	 
	 if (GlobalConfig.debugLevel(5) > 0) 
	 {
	    System.out.println("currPollFreq -- " + basePollInterval);
	 }
	 
	 //First time
	 if (basePollInterval == INIFINITY)
	 {
	    basePollInterval = 1;
	    opPollerFreqTable[lparID].setElementAt(new Integer(basePollInterval), 
                                                   CURRENT_POLL_INTERVAL_INDEX);
	 }
	 else if (basePollInterval > partitionMaxInterval)
	 {
	    // A max lowered by setMaxPollFreq or initializeAll takes effect here by clamping the base.
	    basePollInterval = partitionMaxInterval;
	    opPollerFreqTable[lparID].setElementAt(new Integer(basePollInterval), 
                                                   CURRENT_POLL_INTERVAL_INDEX);
	 }
	 
	 // With the counter unset it becomes 1 and falls into the first branch below, so a first look,
	 // or an entry just turned back on, polls at once. Each poll reloads the counter from the
	 // base.
	 if (currentPollInterval == INIFINITY)
	 {
	    //First time for this specific LPAR
	    currentPollInterval = 1;
	 }
	 
	 //Decrement and See what to do 1st case
	 if ((currentPollInterval - 1) == 0)
	 {
	    //Update the vector collection to store
	    opPollerFreqTable[lparID].setElementAt(new Integer(basePollInterval), 
                                                   POLL_COUNTER_INDEX);
            
	    if (GlobalConfig.debugLevel(5) > 0) 
	    {
	       System.out.println(")))))))))) _shouldPollFromCSP1 ((((((((((");
            }
	    return 0;
	 }
	 //2nd case
	 else if (currentPollInterval > basePollInterval)
	 {
	    //Update the vector collection to store
	    opPollerFreqTable[lparID].setElementAt(new Integer(basePollInterval), 
                                                   POLL_COUNTER_INDEX);
	 
	    // The counter is above the base only after the base was cut, normally to 1 by
	    // _decrementPollFreq after a change. Polling now keeps a new LED from waiting out the old,
	    // longer count.
	    if (GlobalConfig.debugLevel(5) > 0) 
	    {
	       System.out.println(")))))))))) _shouldPollFromCSP2 ((((((((((");
	    }
	    return 0;
	 }
	 else
	 {
	    // For example, a base of 3 in the counter skips two cycles (3 to 2, then 2 to 1) and polls
	    // on the third. At the 2000 ms sleep that is one CSP read about every 6 s.
	    currentPollInterval--;

	    //Update the vector collection to store
	    opPollerFreqTable[lparID].setElementAt(new Integer(currentPollInterval), POLL_COUNTER_INDEX);
	 
	    if (GlobalConfig.debugLevel(5) > 0) 
            {
	       System.out.println(")))))))))) _shouldPollFromCSP2 ((((((((((");
            }
	    // 2 stores nothing for this path, so _updateCimomLed neither compares it nor changes its
	    // interval this cycle.
	    return 2;
         }
      }
      //Oops
      catch (Throwable t)
      {
	 if (GlobalConfig.debugLevel(5) > 0) 
	 {
	    t.printStackTrace();
         }
      }

      //Blank the entry if an exception
      return 1;
   }
   
   /**
    *  This method presets the max poll intervals from the current states
    *  of the CEC and its LPARs.
    */
   public void initializeAll()
   {
     if (GlobalConfig.debugLevel(5) > 0) 
     {
	System.out.println("(((((((((( initializeAll ))))))))))");
     }

     CIMInstance cecInst = null, lparInst = null;
     int iCecState = 0, iCecMode = 0;
     
     // Any failure ends setup without notice. Entries already set keep their new values, and the
     // rest stay as they were.
     try
     {
       cecInst = CimomWrapper.getInstance(
                        _cimHandle, 
		        _cecCop, 
		        _cimHandle.getClass(_cecCop, false), 
		        false);
       if (GlobalConfig.debugLevel(5) > 0) 
       {
	 System.out.println("cecInst = " + cecInst); 
       }

       iCecState = ((UnsignedInt8)cecInst.getProperty("State").
		    getValue().getValue()).intValue();
       iCecMode = ((UnsignedInt8)cecInst.getProperty("Mode").
		    getValue().getValue()).intValue();
       
       // The listed CEC states cap the CEC at 60 cycles, about 120 s at 2000 ms. 254 turns CEC
       // polling off, and any other state leaves the max unchanged.
       switch (iCecState)
       {
	 case 3: 
         case 6:
         case 1:
         case 12:
	    opPollerFreqTable[0].setElementAt(new Integer(60), MAX_POLL_INTERVAL_INDEX);
        break;

         case 254:
            opPollerFreqTable[0].setElementAt(new Integer(INIFINITY), MAX_POLL_INTERVAL_INDEX);
         break;

         default: //Do nothing
       }

       // Only mode 255 goes on to read the LPARs. Otherwise their max values stay as they were,
       // which is INIFINITY after construction.
       switch (iCecMode)
       {
	 case 255: // Do Nothing
       	 break;
	 
	 default: // Return w/o reading lpars
	 return;
       }
       
       Vector coll = null;
       CIMObjectPath compSysPartitionCop =
       new CIMObjectPath("IBMHSC_CompSysPartition", "root/ibmhscV1_0");
      
       try
       {      
	 coll = CimomWrapper.associators(
	   _cimHandle, 
	   compSysPartitionCop, 
	   _cecCop, 
	   _CEC_LPAR_PROP_1, 
	   _CEC_LPAR_PROP_2,
	   true,
	   true,
	   null);
	 if (GlobalConfig.debugLevel(5) > 0)
	 {
	    System.out.println("lparInst = " + coll);
         }
       }
       catch (Throwable t) {}
	//Loop thru getting the LED values for each LPAR
	if ((coll != null) && (coll.isEmpty() == false))
	{
	   Enumeration colle = coll.elements();
	   while (colle.hasMoreElements())
	   {
	      lparInst = (CIMInstance)colle.nextElement();
	      // The first three characters of Name index the table. An ID above 16 throws, and the
	      // outer catch then skips the remaining LPARs.
	      int lparID = Integer.parseInt(
                              ((String)lparInst.getProperty("Name").
			      getValue().getValue()).substring(0, 3));
	      int lparState = ((UnsignedInt8)lparInst.getProperty(
				   "PartitionState").getValue().getValue()).intValue();
	      switch (lparState)
	      {
		case 3: //Fall Through
		case 1: //Fall Through
		case 13: //Fall Through
       		case 252:
		   opPollerFreqTable[lparID].setElementAt(new Integer(INIFINITY), MAX_POLL_INTERVAL_INDEX);
		break; 

                case 8: //Fall Through
                case 5: //Fall Through
                case 9: //Fall Through
                case 12:
		   opPollerFreqTable[lparID].setElementAt(new Integer(60), MAX_POLL_INTERVAL_INDEX);
		break;
		
		default: //Do nothing
	      }
            }
	 }   
       
    } //End Try
    catch (Throwable t) {}

    if (GlobalConfig.debugLevel(5) > 0)
    {
       System.out.println(")))))))))) initalizeAll ((((((((((");
    }
  }

  /**
   *  Method used to pre-set the poller for a particular LPAR.
   */
  public void setMaxPollFreq(int lparID, int value)
  {
    try
    {
     if (GlobalConfig.debugLevel(5) > 0) 
     {
      System.out.println("(((((((((( setMaxPollFreq ))))))))))");
     }

     // An lparID outside 0 to 16 throws and is ignored. The base is clamped to the new value on
     // the next _shouldPollFromCSP call, and INIFINITY turns this entry off.
     opPollerFreqTable[lparID].setElementAt(new Integer(value), MAX_POLL_INTERVAL_INDEX);

     if (GlobalConfig.debugLevel(5) > 0)
     {
       System.out.println(")))))))))) setMaxPollFreq ((((((((((");
     }
    }
    catch (Throwable t)
    {
       if (GlobalConfig.debugLevel(5) > 0)
       {
	 t.printStackTrace();
       }
    }
  }
  
  /**
   *  Method used to turn off polling for the CEC and all LPARs.
   */
  public void setAllNoPoll()
  {
     try
     {
      if (GlobalConfig.debugLevel(5) > 0)
      {
	System.out.println("(((((((((( setAllNotPoll ))))))))))");
      }

      for (int i = 0; i < opPollerFreqTable.length; i++)
      {
	opPollerFreqTable[i].setElementAt(new Integer(INIFINITY), MAX_POLL_INTERVAL_INDEX);
      }

      if (GlobalConfig.debugLevel(5) > 0)
      {
	System.out.println(")))))))))) setAllNoPoll ((((((((((");   	
      }
     }
    catch (Throwable t)
    {
       if (GlobalConfig.debugLevel(5) > 0) 
       {
	t.printStackTrace();
       }
    }
  }

  /**
   * Method used to turn off polling for all LPARs but not the CEC.
   */
  public void setAllNoPollButCec()
  {
    
    try
    {
    if (GlobalConfig.debugLevel(5) > 0) 
    {
       System.out.println("(((((((((( setAllNotPollButCec ))))))))))");
    }

    // The loop starts at 1 to keep entry 0, the CEC.
    for (int i = 1; i < opPollerFreqTable.length; i++)
    {
	opPollerFreqTable[i].setElementAt(new Integer(INIFINITY), MAX_POLL_INTERVAL_INDEX);
    }

    if (GlobalConfig.debugLevel(5) > 0)
    {
      System.out.println(")))))))))) setAllNoPollButCec ((((((((((");
    }
   }
   catch (Throwable t)
   {
	if (GlobalConfig.debugLevel(5) > 0)
	{
	    t.printStackTrace();
	}
   }
 }                     
 
  /**
    This method increments a poll value corresponding to the specific lparID
    where continuous polls are necessary.  The call will be made only if and 
    only if there is no change in the OP_PANEL_VALUE on the CEC level or a 
    particular LPAR.  This gives less indications.
    <br>
    This method attempts to use a variable arrival strategy to polling.  It 
    will start a base poll value and gradually increment it bounded by an 
    absolute max value and a max value for its particular LPAR'S state.
   */
   private void _incrementPollFreq(int lparID)
   {
    try
    {
     if (GlobalConfig.debugLevel(5) > 0)
     {
       System.out.println("(((((((((( _incrementPollFreq ))))))))))");
     }

     int currentPollInterval = 
	((Integer)opPollerFreqTable[lparID].elementAt(CURRENT_POLL_INTERVAL_INDEX)).intValue();
   int partitionMaxInterval = 
	((Integer)opPollerFreqTable[lparID].elementAt(MAX_POLL_INTERVAL_INDEX)).intValue();
   // Growth is one cycle per unchanged poll up to 20, then a jump to 60: 19 becomes 20, 20 becomes
   // 60.
   if (currentPollInterval < 20)
   {
       currentPollInterval++;
   }
   else
   {
    //Jump to 60 polls between CSP reads
       currentPollInterval = 60;
   }
    // A max of INIFINITY (-1) is below every base, so an entry with polling off has its base reset
    // to INIFINITY, the not-yet-started state.
    if (currentPollInterval > partitionMaxInterval)
   {
	   currentPollInterval = partitionMaxInterval;
   }

   if (GlobalConfig.debugLevel(5) > 0)
   {
      System.out.println("currentPollInterval -- " + currentPollInterval);
   }

   opPollerFreqTable[lparID].setElementAt(new Integer(currentPollInterval), CURRENT_POLL_INTERVAL_INDEX);
   if (GlobalConfig.debugLevel(5) > 0)
   {
      System.out.println(")))))))))) _incrementPollFreq ((((((((((");
   }
 }
   catch (Throwable t)
   {
	if (GlobalConfig.debugLevel(5) > 0)
	{
	   t.printStackTrace(); 
	}
   }
 }

 /**
    This method decrements a poll value corresponding to the specific lparID
    where continuous polls are necessary.  The call will be made only if/when 
    a change occurs in the OP_PANEL_VALUE of the CEC or an LPAR. 
    <br>
    This method attempts to use a variable arrival strategy to polling.  It 
    will start a base poll value of 1 and gradually increment it bounded by an 
    absolute max value and a max value for its particular LPAR'S state.
 */
  private void _decrementPollFreq(int lparID)
  {
    // Only the base is cut to 1. The counter still holds the old base, which is either 1 or above
    // 1, so _shouldPollFromCSP polls on the next cycle in both cases.
    try 
    {
    if (GlobalConfig.debugLevel(5) > 0)
    {
	System.out.println("(((((((((( _decrementPollFreq ))))))))))");
    }

    //Sets the poll frequency to the min of one
   opPollerFreqTable[lparID].setElementAt(new Integer(1), CURRENT_POLL_INTERVAL_INDEX);

   if (GlobalConfig.debugLevel(5) > 0)
   {
      System.out.println(")))))))))) _decrementPollFreq ((((((((((");
   }
 }
  catch(Throwable t)
  {
	if (GlobalConfig.debugLevel(5) > 0)
	{
	   t.printStackTrace();
	}
  }
 }
 
  private final String _CEC_LPAR_PROP_1   = "GroupComponent";
  private final String _CEC_LPAR_PROP_2   = "PartComponent";
  private final String _LED_VALUE_PROP    = "OpPanelValue";
  /**
   * Once the CIMOM copy holds this value, later cycles compare equal and send no further
   * indication.
   */
  private final String _LED_BLANK         = " "; //LED value used when polling is turned off
  private final String _LED_NON_VALUE	  = "Not a LED Value";
  
  private CIMObjectPath _cecCop           = null;
  private String        _cecName          = null;
  private volatile boolean _shouldExit     = false;
  private HscProviderSocket _lceSocket    = null;
  private CIMOMHandle   _cimHandle        = null;
  private static boolean	_debug      = false;
  private static boolean _shouldPoll      = true;
  
  /**
   * Intervals in opPollerFreqTable count these sleeps, so 60 is about 120 s.
   */
  public static final int       POLL_INTERVAL = 2000; //POLL INTERVAL IN MILLISECONDS
  public static Hashtable       OP_POLLER_TABLE = new Hashtable(); //keeps all the pollers
  /**
   * An ID outside 0 to 16 throws on lookup.
   */
  public Vector[]		   opPollerFreqTable = new Vector[17]; //Poll counters for the CEC (index 0) and each LPAR
  
  public static final int CURRENT_POLL_INTERVAL_INDEX      = 0;
  public static final int POLL_COUNTER_INDEX	    = 1;
  public static final int MAX_POLL_INTERVAL_INDEX = 2;
  
  /**
   * As a max this means polling off; as a base or counter it means not yet started.
   */
  public static final int INIFINITY		= -1;
}
