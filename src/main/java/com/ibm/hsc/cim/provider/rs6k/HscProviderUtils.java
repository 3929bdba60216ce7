/*
 * Static helpers for a CIM provider fall into two groups. The first sends a command to the CSP
 * over a provider socket, retrying on busy, timeout and invalid replies. The second removes
 * instances and their association instances from the CIMOM in dependency order. doCSPCommand
 * builds the packet with BuildCommandPacket, writes it, reads a length-prefixed reply and hands it
 * to ParseResponse; when isSocketOk reports a broken socket, it recreates the CEC connection
 * through ProviderLceCommunication. The delete helpers use CimomWrapper to list associated objects
 * before removing the association instances, then delete the targets, all in namespace
 * root/ibmhscV1_0. getHscID caches the console name in the shared ComputerSystemProvUtils.HSC_MTMS
 * field, handleCecInCompleteState combines a CSP query with a CIMOM update and an indication, and
 * checkPermission consults the JAAS policy only while HSC_ACCESS_CONTROL is set.
 */
package com.ibm.hsc.cim.provider.rs6k;

import com.ibm.hsc.cim.exceptions.HSCCIMException;
import com.ibm.hsc.common.bundles.HSCResourceBundleUtil;
import com.ibm.hsc.common.util.BuildCommandPacket;
import com.ibm.hsc.common.util.HSCLogUtils;
import com.ibm.hsc.common.util.HscProviderSocket;
import com.ibm.hsc.common.util.ParseResponse;
import com.ibm.hsc.common.util.ProviderLceCommunication;
import com.ibm.hwmca.common.Trace;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.URL;
import java.security.AccessController;
import java.security.CodeSource;
import java.security.Permission;
import java.security.PermissionCollection;
import java.security.cert.Certificate;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.security.auth.Policy;
import javax.security.auth.Subject;

import org.snia.wbem.cim.CIMClass;
import org.snia.wbem.cim.CIMElement;
import org.snia.wbem.cim.CIMException;
import org.snia.wbem.cim.CIMInstance;
import org.snia.wbem.cim.CIMObjectPath;
import org.snia.wbem.cim.CIMProperty;
import org.snia.wbem.cim.CIMValue;
import org.snia.wbem.cim.UnsignedInt8;
import org.snia.wbem.client.CIMOMHandle;
import org.snia.wbemcfg.GlobalConfig;

/**
 * Every field and method is static, so the class keeps no per-instance state; the only mutable
 * shared value is HSC_ACCESS_CONTROL.
 */
public class HscProviderUtils {

   // Number of retrys
   static final int BUSY_RETRYS    = 7;
   /**
    * Limits attempts that end in an InterruptedIOException or an error type 7 reply; once
    * timeoutRetry reaches 3 the send loop in doCSPCommand stops, independently of the busy
    * counter. BUSY_RETRYS caps the other counter at 7, and that counter also absorbs invalid
    * replies and general exceptions.
    */
   static final int TIMEOUT_RETRYS = 3;
   
	/**
	 * Public and mutable; checkPermission reads it on each call and grants every request while it
	 * is false, so only setting it true makes the security policy take effect.
	 */
	public static boolean HSC_ACCESS_CONTROL = false;
   /**
    * Convenience form that waits 60000 ms between busy retries and uses a 30000 ms socket timeout.
    */
   public static Hashtable doCSPCommand( String cecCommand 
                                       , String[] lparNamesArray
                                       , HscProviderSocket hscProviderSocket
   )
   throws CIMException
   {
      return doCSPCommand( cecCommand 
                         , lparNamesArray 
                         , hscProviderSocket 
                         , 60000
                         , 30000
      );
   }
   
   /**
    * Keeps the caller's busy wait but fixes the socket timeout at 30000 ms.
    */
   public static Hashtable doCSPCommand( String cecCommand 
                                       , String[] lparNamesArray
                                       , HscProviderSocket hscProviderSocket 
                                       , long returnBusyWaitInMillis
   )
   throws CIMException
   {
      return doCSPCommand( cecCommand 
                         , lparNamesArray 
                         , hscProviderSocket 
                         , returnBusyWaitInMillis
                         , 30000   // For now, still hardcode the socket timeout
      );
   }
   
   /**
    * Sends one command to the CSP and returns its parsed reply, resending up to the busy and
    * timeout limits. Each pass clears unread input, writes the packet, reads a two-byte length and
    * that many bytes, then lets ParseResponse classify the reply. Error replies, invalid replies
    * and I/O failures are sorted into the two retry counters. The loop ends on the first result or
    * when either counter reaches its limit, so mixed failures allow up to 9 sends, for example 6
    * busy replies and 2 timeouts followed by one last attempt.
    */
   public static Hashtable doCSPCommand( String cecCommand 
                                       , String[] lparNamesArray
                                       , HscProviderSocket hscProviderSocket 
                                       , long returnBusyWaitInMillis
                                       , int socketTimeout
   ) throws CIMException {
      DataOutputStream out = null;
      DataInputStream in = null;
      byte commandPkt[] = null;
      byte responsePkt[] = null;
      int busyRetry = 0;         // Set in the return value & used to indicate number of retrys in error msg
      // Incremented by error type 7 replies and by InterruptedIOException; compared with
      // TIMEOUT_RETRYS both in the loop test and when choosing the final error.
      int timeoutRetry = 0;
      int exceptionToBeDisplayed = 0;  // Counts failed tries, used to decide whether to re-check the socket
      // Stays null until a reply is parsed or a virtual TTY error reply is taken as the result; a
      // null after the loop selects one of the error exceptions.
      Hashtable ret = null;
      String errMsg = null;

      // Create I/O handles for sending & receiving information via the communications socket
      try {
         out = new DataOutputStream(hscProviderSocket.getOutputStream());
         in = new DataInputStream(hscProviderSocket.getInputStream());
         // Set before any read, so the reads in the loop run under socketTimeout; both shorter
         // overloads pass 30000.
         hscProviderSocket.setSoTimeout( socketTimeout );
      } catch (IOException e) {         
         // A failure to obtain the streams is first checked against the socket. A broken socket
         // triggers a reconnect for this CEC and error 0202, while a working socket means the
         // IOException itself is wrapped and thrown. No command is sent in either case.
         if (!isSocketOk(hscProviderSocket)) {
            System.err.println(" -- doCSP (1) -- Socket broken. Re-connect ...");
            ProviderLceCommunication.recreateConnection( hscProviderSocket.getCecName() );
            
             throw new HSCCIMException("0202");
         }
         throw new HSCCIMException(e);
      }
      try {
          System.out.println(" the command is ." + cecCommand);
    	  // The packet is built once and resent unchanged on every retry; a build failure is
    	  // logged and ends the call before the loop starts.
    	  commandPkt = BuildCommandPacket.buildCommand( cecCommand, lparNamesArray );
      } catch(Exception e) {
    	  System.out.println(" Failed to build the command." + cecCommand);
          e.printStackTrace();
          HSCLogUtils.serverLog(e, HSCLogUtils._CECClassLogInfo);
          throw new HSCCIMException(e);    
      }

      // Either counter reaching its limit ends the loop. Parsed results and virtual TTY error
      // replies leave by break, and a successful virtual TTY reply returns directly from inside
      // the loop.
      while ((busyRetry < BUSY_RETRYS) && (timeoutRetry < TIMEOUT_RETRYS)) {                  
         try {
         	// Clean all leftover bytes from previous actions. This is useful to handle time out errors
				try {
					// Bytes already waiting, such as the tail of a reply that arrived after an
					// earlier read timed out, are discarded so that the next two bytes read are
					// this reply's length and not stale data. available() reports only what can be
					// read without blocking, so data still in transit is not skipped.
					in.skipBytes(in.available());
				} catch (IOException e) {
					System.out.println(" Excp in reading leftover bytes.");
				}

				  // Send HSCL command packet to CSP
				  out.write(commandPkt,0,commandPkt.length);
				  out.flush();
				  
				  // Replies are framed as a two-byte unsigned big-endian length followed by that
				  // many bytes, so a length lies between 0 and 65535. readFully blocks until the
				  // whole body has arrived; an end of stream raises EOFException, which reaches
				  // the general Exception handler and counts as a busy retry.
				  int requestedPktLength = in.readUnsignedShort();
				  // Read in the response packet from the CSP
				  responsePkt = new byte[requestedPktLength]; // should handle return packet len < requested len
				  in.readFully( responsePkt );
				  
				  ParseResponse parseResponse = new ParseResponse(responsePkt);
				  // Error replies are classified by the ERROR_TYPE value taken from getAckData,
				  // while normal replies are accepted only after isValidResponse approves them for
				  // this command.
				  if( !parseResponse.isNoErrorStatusResponse() )
				  {
					  // The response carries an error status
					  Hashtable ackHash = parseResponse.getAckData();
					  
					  int errType = ((Integer)ackHash.get( "ERROR_TYPE" )).intValue();

					
					  // Error type 105 is not retried: it ends the call at once with 0200, whose
					  // bundle text handleCecInCompleteState looks for.
					  if( errType == 105 )
					  {
					  		// Throw an exception that inform the user that a problem has occured
						    System.out.println(" inside NO_ECP");
					  		throw new HSCCIMException("0200");
					  }  else 
					  {
						  if( errType == 7 ) 
						  {
						     // Try resending of the command after sleeping for a second  
						     try {
						         // Each type 7 reply costs one second and one timeout retry, so
						         // three in a row end the loop with error 0201 and argument "3".
						         Thread.sleep(1000);
						     } catch (InterruptedException e2) {
						         System.out.println(" the sleep of the doCsp interrupted..");
						     }
						     timeoutRetry++;
						     continue;
						  } else if( errType == 255 ) 
						  {
						     // Service processor busy: wait before resending
						     try {
						         // Each type 255 reply waits the caller's busy interval, which is
						         // 60000 ms through the shortest overload, so seven busy replies
						         // hold the caller for about seven minutes before 0201 with
						         // argument "7".
						         Thread.sleep(returnBusyWaitInMillis);
						     } catch (InterruptedException e2) {
						         System.out.println(" the sleep of the doCsp interrupted..");						         
						     }
						     busyRetry++;
						     continue;
						  } else if( cecCommand.equals("OPEN_VIRTUAL_TTY") || cecCommand.equals("CLOSE_VIRTUAL_TTY")) 
						  {
						     // For the virtual TTY commands any other error type is not thrown:
						     // the acknowledgement table, with ERROR_TYPE inside, becomes the
						     // result for the caller to inspect.
						     System.out.println(" the ackHash is data is ..." + ackHash );
						     ret = ackHash;
							  break;					     					     
						  } else
						  {
							// Log generic error messsage to be reported
							  errMsg = "Error Response from CSP :" + errType;
							  System.out.println(" Error ........." + errMsg);
							  String strErrType = errType+"";
							  String[] errMsgSplit = new String[1];
							  errMsgSplit[0] = strErrType;
							  System.out.println(" the string val is ,,"+errMsgSplit[0]);
							  throw new HSCCIMException("0203" ,new String[]{strErrType});
						  }					  
					  }
				  } else {					
					// A successful virtual TTY reply bypasses isValidResponse and getParsedData
					// and is returned straight from the loop.
					if( cecCommand.equals("OPEN_VIRTUAL_TTY") || cecCommand.equals("CLOSE_VIRTUAL_TTY")) 
					{						
						return parseResponse.getVirtualTTYData();						
					}  				  
    				
					String command = cecCommand;
					
					// Commands that carry extra text after SET_NOTIFICATION_EVENT are validated
					// under the bare name, but getParsedData below still receives the full command
					// string.
					if( cecCommand.startsWith("SET_NOTIFICATION_EVENT") ) {
						command = "SET_NOTIFICATION_EVENT";
					}
					
	        		// A reply that does not validate for this command is treated like a busy reply
	        		// after a one-second pause, so up to seven such replies are tolerated.
	        		if( !parseResponse.isValidResponse( command ) ) {
							// Try resending of the command after sleeping a second
							try {
							    Thread.sleep(1000);
							} catch (InterruptedException e2) {
							System.out.println(" the do CSP failed.. not a valid Response");
							    e2.printStackTrace();
							}
							busyRetry++;
							continue;						
	         		} else {
	     				// The parsed table becomes the result; if getParsedData yields null the
	     				// loop still breaks, which leads to error 0204 after the loop.
	     				ret = parseResponse.getParsedData( cecCommand );
	         		}
					break;
				  }    				    				    
				} catch (HSCCIMException e) {
                     throw e;	 
                } catch (InterruptedIOException e) {
                     // CSP didn't send all of the packet within the allowed time	                	      	
                     timeoutRetry++;
                     // A timed-out read counts toward the three-timeout limit and the loop resends
                     // at once without a pause; late bytes of that reply are cleared by skipBytes
                     // on the next pass if they have arrived by then.
                     System.out.println("Timed Out, the number of bytes send are :"+e.bytesTransferred);
                     System.out.println(" the get Message is .." + e.getMessage());
                     e.printStackTrace();                     
                } catch( Exception et ) {
					// Any other failure, including EOFException and runtime exceptions such as a
					// failed cast, counts as a busy retry and marks that the socket must be
					// checked after the loop.
					System.err.println(" -- doCSP (2) -- catched ioExcp : " + et);
					exceptionToBeDisplayed++;
					busyRetry++;
				}
      }	// endwhile
      // A broken socket is reported as 0202 before the retry counts are considered, so a dead
      // connection is recreated rather than reported as exhausted retries.
      if (ret == null){
         if (exceptionToBeDisplayed > 0){
           System.err.println(" -- doCSP (3) --  Re-connect ...");
           // isSocketOk is consulted only when at least one general exception happened; failures
           // that were purely busy or timeout never trigger a reconnect.
           if (!isSocketOk(hscProviderSocket)){                                	
			  	 String cecName = hscProviderSocket.getCecName();
			  	System.out.println(" before recreate (3) ...");
               ProviderLceCommunication.recreateConnection(cecName);
               throw new HSCCIMException("0202");
           }               
	      }
          // At most one counter can equal its limit here, because the loop stops as soon as one
          // does; the busy counter is checked first.
          if (busyRetry == BUSY_RETRYS){
        	 errMsg = "CSP Command Failed after " + busyRetry + " trys";
        	 System.out.println(errMsg);
        	 String[] arg = new String[1];
        	 arg[0] = busyRetry + "";
             throw new HSCCIMException("0201",arg);
          }
          else if (timeoutRetry == TIMEOUT_RETRYS){
        	  errMsg = "CSP Command Failed after " + timeoutRetry + " trys";
          	 System.out.println(errMsg);
        	 String[] args = new String[1];
        	 args[0]=timeoutRetry+"";
             throw new HSCCIMException("0201",args);
          } else {
             // Reached when the loop broke with ret still null, which the paths above allow only
             // when getParsedData produced null.
             throw new HSCCIMException("0204");
          }
      } else{
         return ret;
      }
   }


	/**
	 * Collects the partitions tied to the system through IBMHSC_CompSysPartition and, for each
	 * one, deletes its IBMHSC_AllocatedProcessor and IBMHSC_AllocatedSlot association instances.
	 * The partitions and their CompSysPartition associations are left in place, and their
	 * namespaced paths are returned so the caller can delete them afterwards. A failure on one
	 * partition is logged and the rest are still processed, while a failure of the initial
	 * associator lookup is rethrown.
	 */
	public static Vector deletePartResAss( CIMObjectPath refSysCsysPth
	                                     , CIMOMHandle handle
   ) throws CIMException
   {
		Vector delPaths = new Vector();
		Trace.trace("apcshscT", "ComputerSystemInstProv", "-> deletePartResAss");
		if( GlobalConfig.debugLevel(1)>0 ) System.out.println("Entry -> deletePartResAss");
		
		try
		{
		      Enumeration deleteList;
		      CIMObjectPath assocObj;
		      
		      //Delete Associated Partitions Objects
		      assocObj = new CIMObjectPath("IBMHSC_CompSysPartition"
                                       , "root/ibmhscV1_0");
		      Vector sysPartition = CimomWrapper.associatorNames( handle
                                                          , assocObj
                                                          , refSysCsysPth
                                                          , "GroupComponent"
                                                          , "PartComponent"
		      );
                                                          
		      for( Enumeration sePart = sysPartition.elements(); sePart.hasMoreElements(); )
		      {
		         try
		         {
		        	 //
		            // Delete Associated Processor Objects
		            //    
		            CIMObjectPath partition = (CIMObjectPath)sePart.nextElement();
		            // A new path is built from the object name and keys and given the namespace,
		            // so referenceNames and the returned Vector use a namespaced path without
		            // altering the object from the enumeration.
		            CIMObjectPath ptnCOP = new CIMObjectPath(  partition.getObjectName()
                                                       , partition.getKeys()
		            );
		            ptnCOP.setNameSpace("root/ibmhscV1_0");
		            delPaths.add( ptnCOP );
		            
		            //Delete AllocatedProcessor
		            assocObj = new CIMObjectPath( "IBMHSC_AllocatedProcessor"
		                                        , "root/ibmhscV1_0"
		            );
		            deleteList = CimomWrapper.referenceNames( handle, assocObj, ptnCOP, null ).elements();
		            while( deleteList.hasMoreElements() )
		            {
		                CimomWrapper.deleteInstance(handle, (CIMObjectPath)deleteList.nextElement());
		            }
		            
		            //Delete AllocatedSlot
		            assocObj = new CIMObjectPath("IBMHSC_AllocatedSlot", "root/ibmhscV1_0");
		            deleteList = CimomWrapper.referenceNames( handle, assocObj, ptnCOP, null ).elements();
		            while( deleteList.hasMoreElements() )
		            {
		                CimomWrapper.deleteInstance(handle, (CIMObjectPath)deleteList.nextElement());
		            }
		         } catch( CIMException ex )
		         {
		             ex.printStackTrace( System.err );
		             HSCLogUtils.serverLog(ex, HSCLogUtils._CECClassLogInfo);
		         }		         
		      }
			
		} catch (CIMException ex)
		{
			ex.printStackTrace(System.err);
			Trace.trace("apcshscT", "ComputerSystemInstProv", "<- deletePartResAss");
		    throw ex;
		}
		Trace.trace("apcshscT", "ComputerSystemInstProv", "<- deletePartResAss");
		if( GlobalConfig.debugLevel(1)>0 ) System.out.println("Exit -> deletePartResAss");
		return delPaths;
   }
	
	
	
	/**
	 * Deletes the objects reached from the system as Dependent through IBMHSC_CompSysHscInfo,
	 * calling the handle directly rather than CimomWrapper. A CIMException is rethrown, but any
	 * other Throwable is printed and the method returns normally, still writing the exit trace.
	 */
	public static void deleteHscInfo(CIMObjectPath refSysCSPth, CIMOMHandle handle) throws CIMException {
		Trace.trace("apcshscT", "HscProviderUtils", "-> deleteHscInfo");
		if(GlobalConfig.debugLevel(1)>0) System.out.println("Entry -> deleteHscInfo");

		try {
			Enumeration ptnList;
			CIMObjectPath assocObj;

			assocObj = new CIMObjectPath("IBMHSC_CompSysHscInfo", "root/ibmhscV1_0");
			ptnList = CimomWrapper.associatorNames(handle, assocObj, refSysCSPth, "Antecedent", "Dependent").elements();
			while(ptnList.hasMoreElements()){
				CIMObjectPath hsInfo = (CIMObjectPath)ptnList.nextElement();
				hsInfo.setNameSpace("root/ibmhscV1_0");
		        handle.deleteInstance(hsInfo);
				}		
			
		} catch (CIMException e) {
			e.printStackTrace(System.err);
			Trace.trace("apcshscT", "HscProviderUtils", "<- deleteHscInfo");
			throw e;
		}catch(Throwable t){
			System.out.println(" failed in deleteHscInfo ..");
			t.printStackTrace();
		}

		Trace.trace("apcshscT", "HscProviderUtils", "<- deleteHscInfo");
		if(GlobalConfig.debugLevel(1)>0) System.out.println("Exit -> deleteHscInfo");
		
	}
	


   /**
    * Deletes every IBMHSC_ServiceManages association instance that references the system; no other
    * object is touched.
    */
   public static void deleteServiceManages( CIMObjectPath refSysCSPth
                                          , CIMOMHandle handle
   ) throws CIMException
   {
	   Trace.trace("apcshscT", "HscProviderUtils", "-> deleteServicemanages");
	   if( GlobalConfig.debugLevel(1)>0 ) System.out.println("Entry -> deleteServiceManages");
	
	   try
	   {
	      CIMObjectPath assocObj;
	      // Delete any IBMHSC_ServiceManages objects
	      assocObj = new CIMObjectPath("IBMHSC_ServiceManages", "root/ibmhscV1_0");
	      Enumeration deleteList = CimomWrapper.referenceNames(handle, assocObj, refSysCSPth, null).elements();	      
	      while(deleteList.hasMoreElements()){
	    	  CIMObjectPath serviceManages = (CIMObjectPath) deleteList.nextElement();
	    	  CimomWrapper.deleteInstance(handle, serviceManages);
	      }
	   } catch( CIMException ex ) {
	      ex.printStackTrace(System.err);
		  Trace.trace("apcshscT", "HscProviderUtils", "<- deleteserviceManages");
	      throw ex;
	   }
	
	   Trace.trace("apcshscT", "HscProviderUtils", "<- deleteServiceManages");
	   if( GlobalConfig.debugLevel(1)>0 ) System.out.println("Exit -> deleteServiceManages");	
   }




   /**
    *  Deletes the memory objects of the computer system and their associations from Cimom.
    *  
    * @param refSysCSPth
    * @param handle
    * @throws CIMException
    */
   public static void deleteMemoryResources( CIMObjectPath refSysCSPth
                                           , CIMOMHandle handle
   )
   throws CIMException
   {
	   Trace.trace("apcshscT", "ComputerSystemInstProv", "-> deleteMemoryResources");
	   if( GlobalConfig.debugLevel(1)>0 ) System.out.println("Entry -> deleteMemoryResources");
	   
      try
      {
	      CIMObjectPath assocObj = new CIMObjectPath("CIM_ComputerSystemMemory", "root/ibmhscV1_0");
	
	      // The memory objects are listed before the associations are removed, because
	      // associatorNames walks those association instances; once they are deleted, the memory
	      // objects could no longer be found from the system.
	      Enumeration memList = CimomWrapper.associatorNames( handle, assocObj, refSysCSPth, "GroupComponent", "PartComponent" ).elements();
	      Enumeration deleteList = CimomWrapper.referenceNames( handle, assocObj, refSysCSPth, null ).elements();
	
	      while( deleteList.hasMoreElements() )
	      {
	         CimomWrapper.deleteInstance(handle, (CIMObjectPath)deleteList.nextElement());
	      }
	

	// Delete the target objects after deleting the assoc
	      CIMObjectPath memPath = null;
	      // The associations are gone by this point, so each memory object is deleted only after
	      // nothing links it to the system any more.
	      while( memList.hasMoreElements() )
	      {
	         memPath = (CIMObjectPath)memList.nextElement();
	         memPath.setNameSpace("root/ibmhscV1_0");
	         CimomWrapper.deleteInstance( handle, memPath );
	      }	
      } catch( CIMException ex )
      {
         ex.printStackTrace( System.err );
		 Trace.trace("apcshscT", "ComputerSystemInstProv", "<- deleteMemoryResources");
		 throw ex;
	  }
	
	  Trace.trace("apcshscT", "ComputerSystemInstProv", "<- deleteMemoryResources");
	  if( GlobalConfig.debugLevel(1)>0 ) System.out.println("Exit -> deleteMemoryResources");
   }



   /**
    * Follows the same order as deleteMemoryResources for CIM_ComputerSystemProcessor: it lists the
    * processors, deletes the associations, then deletes the processors. A CIMException is printed
    * and rethrown, and anything already deleted stays deleted.
    */
   public static void deleteProcessorResources( CIMObjectPath refSysCSPth
                                              , CIMOMHandle handle
   ) throws CIMException
   {
      Trace.trace("apcshscT", "ComputerSystemInstProv", "<- deleteProcessorResources");
      if( GlobalConfig.debugLevel(1)>0 ) System.out.println("Entry -> deleteProcessorResources");	
      
      try
      {
      
	      CIMObjectPath assocObj = new CIMObjectPath("CIM_ComputerSystemProcessor", "root/ibmhscV1_0");
	      Enumeration procList = CimomWrapper.associatorNames( handle, 
                                                 assocObj, 
                                                 refSysCSPth, 
                                                 "GroupComponent", 
                                                 "PartComponent").elements();														  	
	      Enumeration deleteList = CimomWrapper.referenceNames( handle, assocObj, refSysCSPth, null ).elements();	      

	      while( deleteList.hasMoreElements() )
	      {
	         CimomWrapper.deleteInstance(handle, (CIMObjectPath)deleteList.nextElement());
	      }
	      
	      while( procList.hasMoreElements() )
	      {
	    	  	CIMObjectPath procPath = (CIMObjectPath)procList.nextElement();
	    	  	procPath.setNameSpace("root/ibmhscV1_0");
	         CimomWrapper.deleteInstance( handle, procPath );
	      }	
      } catch( CIMException ex )
      {
          ex.printStackTrace( System.err );
		  Trace.trace("apcshscT", "ComputerSystemInstProv", "<- deleteProcessorResources");
		  throw ex;
      }
	
	  Trace.trace("apcshscT", "ComputerSystemInstProv", "<- deleteProcessorResources");
	  if( GlobalConfig.debugLevel(1)>0 ) System.out.println("Exit -> deleteProcessorResources");
   }



   /**
    * Removes the system's I/O drawers along with their slots. Each drawer's slots are removed
    * first through deleteSlotsOfDrawer, while the drawer is still reachable. Next come the
    * IBMHSC_CompSysIODrawer associations, then the drawers queued in ioDrawerWhackList. A slot
    * failure for one drawer is logged and does not stop the others.
    */
   public static void deleteIOResources( CIMObjectPath refSysCSPth
                                       , CIMOMHandle handle
   ) throws CIMException
   {
	   Trace.trace("apcshscT", "ComputerSystemInstProv", "-> deleteIOResources");
	   if( GlobalConfig.debugLevel(1)>0 ) System.out.println("Entry -> deleteIOResources");
	
	   Vector ioDrawerWhackList = new Vector();
	   
	   try
	   {
	      CIMObjectPath assocObj = new CIMObjectPath( "IBMHSC_CompSysIODrawer"
                                                   , "root/ibmhscV1_0"
	      );
                                                   
	      Enumeration ioList = CimomWrapper.associatorNames( handle
                                                       , assocObj
                                                       , refSysCSPth
                                                       , "GroupComponent"
                                                       , "PartComponent"
	      ).elements();
		  
                                                       
	      while( ioList.hasMoreElements() )
	      {
	    	  try {
	    		  CIMObjectPath ioPath = (CIMObjectPath)ioList.nextElement();
	    		  CIMObjectPath ioPathCopy = new CIMObjectPath( ioPath.getObjectName()
                                                          , ioPath.getKeys()
	    		  );
	    		  ioPathCopy.setNameSpace("root/ibmhscV1_0");
	    		  
  	              ioDrawerWhackList.add( ioPathCopy );
	
	//           Delete the Slots for this CSCsysIODrawer
                 deleteSlotsOfDrawer( ioPathCopy, handle, false );
	    	  } catch( CIMException ex ) {
	              ex.printStackTrace( System.err );
	    		  HSCLogUtils.serverLog(ex, HSCLogUtils._CECClassLogInfo);
	    	  }
	      }
	      
	      // The association instances are removed only after every drawer has been copied into the
	      // list, because the drawer paths came from associatorNames over these same associations.
	      Enumeration deleteList = CimomWrapper.referenceNames( handle, assocObj, refSysCSPth, null ).elements();	      
	      while(deleteList.hasMoreElements()){
	    	  CIMObjectPath delPath = (CIMObjectPath)deleteList.nextElement();
	         CimomWrapper.deleteInstance(handle, delPath);
	      }

	      // Delete the IODrawers
	      Enumeration iodelList = ioDrawerWhackList.elements();
	      while( iodelList.hasMoreElements() )
	      {
		      CIMObjectPath deleteItem = (CIMObjectPath)(iodelList.nextElement());
	    	  CimomWrapper.deleteInstance( handle, deleteItem );
	      }	
      } catch( CIMException ex )
      {
          ex.printStackTrace( System.err );
		  Trace.trace("apcshscT", "ComputerSystemInstProv", "-> deleteIOResources");
		  throw ex;
      }   
	
	  Trace.trace("apcshscT", "ComputerSystemInstProv", "-> deleteIOResources");
	  if( GlobalConfig.debugLevel(1)>0 ) System.out.println("Exit -> deleteIOResources");
   }




   /**
    * Deletes slots from Cimom contained in the passed in IODrawer
    * @param refCSCsysIODrawer
    * @param handle
    * @param deleteAllocatedSlots
    * @throws CIMException
    */
   // Delete any IBMHSC_IODrawerSlot objects
   public static void deleteSlotsOfDrawer( CIMObjectPath refCSCsysIODrawer
                                         , CIMOMHandle handle
                                         , boolean deleteAllocatedSlots
   )
   throws CIMException
   {
	   Trace.trace("apcshscT", "HSCProviderUtils", "-> deleteSlotsOfDrawer");
	   if( GlobalConfig.debugLevel(1)>0 ) System.out.println("Entry -> deleteSlotsOfDrawer");
	
	   try
	   {
	      CIMObjectPath assocObj = new CIMObjectPath("IBMHSC_IODrawerSlot", "root/ibmhscV1_0");

	      // Both lists are fetched before anything is deleted, since the slot lookup depends on
	      // the IBMHSC_IODrawerSlot associations that the next loop removes.
	      Enumeration slotList = CimomWrapper.associatorNames(  handle
                                                          , assocObj 
                                                          , refCSCsysIODrawer 
                                                          , "GroupComponent"
                                                          , "PartComponent"
	      ).elements();
	      
	      Enumeration deleteList = CimomWrapper.referenceNames( handle
                                                           , assocObj
                                                           , refCSCsysIODrawer
                                                           , null
	      ).elements();	      

	      // remove the associations
	      while( deleteList.hasMoreElements() )
	      {
	         CimomWrapper.deleteInstance(handle, (CIMObjectPath)deleteList.nextElement());
	      }
	      
	      // remove the instances
	      while( slotList.hasMoreElements() )
	      {
	    	  CIMObjectPath slotPath = (CIMObjectPath)slotList.nextElement();
	    	  slotPath.setNameSpace("root/ibmhscV1_0");
	    	  // When requested, each slot's IBMHSC_AllocatedSlot references are deleted before the
	    	  // slot itself, so none remain pointing at it.
	    	  if( deleteAllocatedSlots )
	    	  {
	    		  Enumeration deleteAllocatedSlotList = CimomWrapper.referenceNames( handle
                                                                      , new CIMObjectPath( "IBMHSC_AllocatedSlot"
                                                                                         , "root/ibmhscV1_0"
                                                                      )
                                                                      , slotPath
                                                                      , null
	    		  ).elements();	      
	    		  while( deleteAllocatedSlotList.hasMoreElements() )
	    		  {
	    			  CimomWrapper.deleteInstance(handle, (CIMObjectPath)deleteAllocatedSlotList.nextElement());
	    		  }
	    	  }
	         CimomWrapper.deleteInstance(handle, slotPath);
	      }	
      } catch( CIMException ex )
      {
          ex.printStackTrace( System.err );
		  Trace.trace("apcshscT", "HSCProvUtils", "-> deleteSlotsOfDrawer");
		  throw ex;
      }   
	
	  Trace.trace("apcshscT", "ComputerSystemInstProv", "-> deleteSlotsOfDrawer");
	  if( GlobalConfig.debugLevel(1)>0 ) System.out.println("Exit -> deleteSlotsOfDrawer");
   }



   /**
    * This method deletes the partition profiles/LPAR profiles from Cimom
    *
    * @param pltresProfCSCsysProfPtnth
    * @param handle
    * @param readResComparePart
    * @throws CIMException
    */
   public static void deletePartProfile( Vector pltresProfCSCsysProfPtnth
                                       , CIMOMHandle handle
   		                               , boolean readResComparePart
   ) throws CIMException
   {

	  Trace.trace("apcshscT", "ComputerSystemInstProv", "-> deletePartProfile");
	  if( GlobalConfig.debugLevel(1)>0 ) System.out.println("Entry -> deletePartProfile");
   
      CIMObjectPath ptnPrf = new CIMObjectPath("IBMHSC_PartitionProfile", "root/ibmhscV1_0");

	  for(Enumeration sePPP= pltresProfCSCsysProfPtnth.elements(); sePPP.hasMoreElements();)
      {
		  try
		  {
			 CIMObjectPath elePPP =(CIMObjectPath)sePPP.nextElement();
			 // With readResComparePart set, the profile instance is read and one whose
			 // UserDefinedName is FullSystemPartition is kept. Any other name, and every entry
			 // when the flag is off, goes to deleteProfiles with the IBMHSC_PartitionProfile
			 // association class.
			 if(readResComparePart){
			     CIMInstance gi = handle.getInstance(elePPP, false);
			     String profileName = (String) gi.getProperty("UserDefinedName").getValue().getValue();
			     if(!profileName.equals("FullSystemPartition")){
				     deleteProfiles(ptnPrf, elePPP, handle);
			     }            			 
			 }else{
                  deleteProfiles(ptnPrf, elePPP, handle);
			 }
		  } catch( CIMException ex )
		  {
		      // A failed read for one entry is logged and the remaining entries are still
		      // processed.
		      ex.printStackTrace( System.err );
			  HSCLogUtils.serverLog(ex, HSCLogUtils._CECClassLogInfo);
		  }
	  }
	  Trace.trace("apcshscT", "ComputerSystemInstProv", "<- deletePartProfile");
	  if( GlobalConfig.debugLevel(1)>0 ) System.out.println("Exit -> deletePartProfile");
   }
   
   /**
    * Removes the settings associated to one element through ptnPrf (roles Element to Setting),
    * together with the association instances that reference the element: ptnPrf, then
    * IBMHSC_ActivatedLparProfile, then IBMHSC_DefaultLparProfile, and finally the settings. Any
    * CIMException is logged and swallowed, so callers continue even when part of the cleanup
    * failed.
    */
   public static void deleteProfiles( CIMObjectPath ptnPrf
                                    , CIMObjectPath ptnPrfCSCsysProfPtnth
                                    , CIMOMHandle handle
   )
   throws CIMException
   {
	   Trace.trace("apcshscT", "HscProviderUtils", "-> deleteProfiles");
	   if( GlobalConfig.debugLevel(1)>0 ) System.out.println("Entry -> deleteProfiles");
	
	   Enumeration ptnPrfList;
	   Enumeration deleteList;
	
	   try
	   {
	      // The settings are listed before the ptnPrf associations are deleted, since those
	      // associations are what associatorNames follows.
	      ptnPrfList = CimomWrapper.associatorNames(handle, ptnPrf, ptnPrfCSCsysProfPtnth, "Element", "Setting").elements();
	      deleteList = CimomWrapper.referenceNames(handle, ptnPrf, ptnPrfCSCsysProfPtnth, null).elements();
	
	      // Now delete the association
	      while( deleteList.hasMoreElements() )
	         CimomWrapper.deleteInstance( handle, (CIMObjectPath)deleteList.nextElement() );
		
	      // Delete any IBMHSC_ActivatedLparProfile objects
	      deleteList = CimomWrapper.referenceNames( handle
                                               , new CIMObjectPath( "IBMHSC_ActivatedLparProfile"
                                                                  , "root/ibmhscV1_0"
                                               )
                                               , ptnPrfCSCsysProfPtnth
                                               , null
	      ).elements();
	
	      while( deleteList.hasMoreElements() )
	         CimomWrapper.deleteInstance( handle, (CIMObjectPath)deleteList.nextElement() );	

	
	      // Delete any IBMHSC_DefaultLparProfile objects
	      deleteList = CimomWrapper.referenceNames( handle
                                               , new CIMObjectPath( "IBMHSC_DefaultLparProfile"
                                                                  , "root/ibmhscV1_0"
                                               )
                                               , ptnPrfCSCsysProfPtnth
                                               , null
	      ).elements();
	
	      while( deleteList.hasMoreElements() )
	         CimomWrapper.deleteInstance( handle, (CIMObjectPath)deleteList.nextElement() );
		
	      // Delete the PartitionProfiles
	      while( ptnPrfList.hasMoreElements() )
	      {
		     CIMObjectPath deleteItem = (CIMObjectPath)ptnPrfList.nextElement();
		     deleteItem.setNameSpace("root/ibmhscV1_0");
		     CimomWrapper.deleteInstance(handle, deleteItem);
	      }	
      } catch( CIMException ex )
      {
          ex.printStackTrace( System.err );
		  HSCLogUtils.serverLog(ex, HSCLogUtils._CECClassLogInfo);
      }
	
	  Trace.trace("apcshscT", "HscProviderUtils", "<- deleteProfiles");
	  if( GlobalConfig.debugLevel(1)>0 ) System.out.println("Exit -> deleteProfiles");

   }


   /**
    * This method deletes all the partitions found for the computer system.
    * If there is any associations also, it deletes it.
    * 
    * @param refSysCSPth
    * @param pltresProfCSCsysProfPtnth
    * @param handle
    * @param readResComparePart
    */
   public static void deletePartitions( CIMObjectPath refSysCSPth
                                      , Vector pltresProfCSCsysProfPtnth
                                      , CIMOMHandle handle
   		                              , boolean readResComparePart
   ) throws CIMException
   {
	   Trace.trace("apcshscT", "ComputerSystemInstProv", "-> deletePartitions");
	   if( GlobalConfig.debugLevel(1)>0 ) System.out.println("Entry -> deletePartitions");
	
	   try
	   {
		  Enumeration deleteList;
		  CIMObjectPath assocObj;  

		  //Delete any IBMHSC_CompSysPartition objects
		  assocObj = new CIMObjectPath( "IBMHSC_CompSysPartition"
                                      , "root/ibmhscV1_0"
		  );
		 // The delete call
		  deleteList = CimomWrapper.referenceNames(handle, assocObj, refSysCSPth, null ).elements();
		  while( deleteList.hasMoreElements() ){
			
			CIMObjectPath del = (CIMObjectPath)deleteList.nextElement();
			// With readResComparePart set, an IBMHSC_CompSysPartition association is deleted only
			// when its PartComponent key holds a path whose Name key does not begin with "000".
			// For example, a partition named "001" loses its association while one named "000abc"
			// keeps it; an association that lacks either key is also kept.
			if(readResComparePart){
	          String ptnPartName = null;
	          CIMObjectPath ptnPartCompPath = null;
				   Vector vKPs = del.getKeys();
				   if(vKPs != null) {
					   for( Enumeration e = vKPs.elements(); e.hasMoreElements(); ){
						   CIMProperty p = (CIMProperty)e.nextElement();
					    	 if( "PartComponent".equalsIgnoreCase(((CIMElement) p).getName())){
					    		ptnPartCompPath = (CIMObjectPath)p.getValue().getValue();
					    		Vector vKeys = ptnPartCompPath.getKeys();
					    		if(vKeys != null){
			  				         for(Enumeration vkl = vKeys.elements();vkl.hasMoreElements();){
			  					        CIMProperty property = (CIMProperty)vkl.nextElement();
			  					        if("Name".equalsIgnoreCase(((CIMElement)property).getName())){
			  					          CIMValue value = property.getValue();
			  					          ptnPartName  = (String) value.getValue();
			  					          // Keep the partitions whose name starts with "000"
			  					          if(! ptnPartName.substring(0,3).equals("000")){ 
					 			        	  CimomWrapper.deleteInstance( handle, del);
			  					          }
			  					        }
			  				        } 
					    	     }
					         }               
					      }
				   }
	        }else{
	        	// Without the flag, every association found is deleted.
	        	CimomWrapper.deleteInstance( handle, del);
	        }
		  }
		   // Delete the CompSysPartition objects
		  for(Enumeration deletePtnList= pltresProfCSCsysProfPtnth.elements(); deletePtnList.hasMoreElements();){
		    	CIMInstance sysProfileInst = null;
		        CIMObjectPath ptnPrfDelete = (CIMObjectPath)deletePtnList.nextElement();
		        if(readResComparePart){
		        	sysProfileInst = handle.getInstance(ptnPrfDelete, false);
		        	CIMValue ptnUserdefName =  (CIMValue) sysProfileInst.getProperty("UserDefinedName").getValue();
		        	if(!((String)ptnUserdefName.getValue()).equals("FullSystemPartition")){
          	              CimomWrapper.deleteInstance(handle, ptnPrfDelete);
		        	}
		       }else{
		    	     CimomWrapper.deleteInstance(handle, ptnPrfDelete);
		       }
			}
	      } catch( CIMException ex )
	      {
             ex.printStackTrace( System.err );
		     Trace.trace("apcshscT", "ComputerSystemInstProv", "<- deletePartitions");
		     throw ex;
	      }
	
	      Trace.trace("apcshscT", "ComputerSystemInstProv", "<- deletePartitions");
	      if( GlobalConfig.debugLevel(1)>0 ) System.out.println("Exit -> deletePartitions");
   }


   /**
    * Removes the system's configurations reached through IBMHSC_CompSysProfile (Element to
    * Configuration). It first deletes each profile's IBMHSC_InSysProfile references, then removes
    * all CompSysProfile associations of the system, and finally deletes the queued profile
    * objects. A failure while handling one profile is logged and the others continue, while a
    * failure in the outer steps is rethrown.
    */
   public static void deleteSysProfile( CIMObjectPath refSysCSPth
                                      , CIMOMHandle handle
   ) throws CIMException
   {
      Trace.trace("apcshscT", "ComputerSystemInstProv", "-> deleteSysProfile");
      if( GlobalConfig.debugLevel(1)>0 ) System.out.println("Entry -> deleteSysProfile");

      Vector pltInSysProfileWhackList = new Vector();
   //Delete associated ProfPath
      try
      {
      CIMObjectPath assocObj;
      assocObj = new CIMObjectPath( "IBMHSC_CompSysProfile"
                                  , "root/ibmhscV1_0"
      );
                                   
      Enumeration profList = CimomWrapper.associatorNames( handle
                                                      , assocObj
                                                      , refSysCSPth
                                                      , "Element"
                                                      , "Configuration"
      ).elements();
                                                      
      while( profList.hasMoreElements() )
	  {
         try{
        	 CIMObjectPath profile = (CIMObjectPath)profList.nextElement();
        	 // A namespaced copy is made so that the same path serves both the reference lookup
        	 // and the final deletion.
        	 CIMObjectPath profilecopy = new CIMObjectPath( profile.getObjectName()
                                                       , profile.getKeys()
             );
             profilecopy.setNameSpace("root/ibmhscV1_0");
        	 pltInSysProfileWhackList.add( profilecopy );
        	 assocObj = new CIMObjectPath( "IBMHSC_InSysProfile"
                                         , "root/ibmhscV1_0"
        	 );       	 
        	 Enumeration deleteInSysProfileList = CimomWrapper.referenceNames( handle
                                                                         , assocObj
                                                                         , profilecopy
                                                                         , null 
        	 ).elements();       	 
        	 while( deleteInSysProfileList.hasMoreElements() ){
        		 CimomWrapper.deleteInstance(handle, (CIMObjectPath)deleteInSysProfileList.nextElement());
        	 }
         }catch(CIMException ex ){
        	 ex.printStackTrace(System.err);
        	 HSCLogUtils.serverLog(ex, HSCLogUtils._CECClassLogInfo);
         }
      }
      // assocObj was reassigned inside the loop, so it is rebuilt here before the CompSysProfile
      // associations are listed.
      assocObj = new CIMObjectPath( "IBMHSC_CompSysProfile"
                                  , "root/ibmhscV1_0"
      );
      
      // The delete call
      Enumeration deleteList = CimomWrapper.referenceNames( handle
                                                      , assocObj
                                                      , refSysCSPth
                                                      , null
      ).elements();
                                                      
      while(deleteList.hasMoreElements()){
        CimomWrapper.deleteInstance(handle, (CIMObjectPath)deleteList.nextElement());
      }
      
      Enumeration inSysProfileList = pltInSysProfileWhackList.elements();
      while( inSysProfileList.hasMoreElements() )
      {
         CimomWrapper.deleteInstance( handle, (CIMObjectPath)inSysProfileList.nextElement());
      }
     } catch( CIMException ex )
     {
       ex.printStackTrace( System.err );
	   Trace.trace("apcshscT", "ComputerSystemInstProv", "<- deleteSysProfile");
	   throw ex;
     }

	 Trace.trace("apcshscT", "ComputerSystemInstProv", "<- deleteSysProfile");
	 if( GlobalConfig.debugLevel(1)>0 ) System.out.println("Exit -> deleteSysProfile");
   }



   /**
    * Deletes the IBMHSC_AllocatedProcessor and then the IBMHSC_AllocatedSlot association instances
    * that reference one partition, leaving the partition itself. Both steps share one try block,
    * so a failure in the processor step also skips the slot step; the CIMException is logged, not
    * rethrown.
    */
   public static void deletePartionResources( CIMObjectPath partitionPath
                                            , CIMOMHandle handle
   ) throws CIMException
   {
      Trace.trace("apcshscT", "ComputerSystemInstProv", "-> deletePartionResources");
      if( GlobalConfig.debugLevel(1)>0 ) System.out.println("Entry -> deletePartionResources");

      try {
      	CIMObjectPath assocObj;
        assocObj = new CIMObjectPath( "IBMHSC_AllocatedProcessor"
                                    , "root/ibmhscV1_0"
        		);
        	    
        Enumeration deleteIPs = CimomWrapper.referenceNames( handle
                                                        , assocObj
                                                        , partitionPath
                                                        , null
        ).elements();
                                                          
        while( deleteIPs.hasMoreElements() ) CimomWrapper.deleteInstance(handle, (CIMObjectPath)deleteIPs.nextElement());


        assocObj = new CIMObjectPath( "IBMHSC_AllocatedSlot"
                                    , "root/ibmhscV1_0"
        );
                                    
        Enumeration deleteIDs = CimomWrapper.referenceNames( handle
                                                        , assocObj
                                                        , partitionPath
                                                        , null
        ).elements();
                                                        
        while( deleteIDs.hasMoreElements() ) CimomWrapper.deleteInstance(handle, (CIMObjectPath)deleteIDs.nextElement());
      
      } catch( CIMException ex )
      {
         ex.printStackTrace( System.err );
         HSCLogUtils.serverLog(ex, HSCLogUtils._CECClassLogInfo);
      }
      Trace.trace("apcshscT", "ComputerSystemInstProv", "<- deletePartionResources");
      if( GlobalConfig.debugLevel(1)>0 ) System.out.println("Exit -> deletePartionResources");
   }

   /**
    * Gets the machine type model as the HSC ID
    * 
    * @return HSCID
    */

	public static String getHscID() throws CIMException 
	 {
	        // The value is computed once and cached in the shared static
	        // ComputerSystemProvUtils.HSC_MTMS; later calls return the cached string without
	        // contacting the CIMOM. The first IBMHSC_Console instance found supplies the value
	        // through its Name key, read through the static ComputerSystemInstProv.cimHandle.
	        try
	        {
	   	     CIMProperty property;
	   	     Enumeration hscElements;
	   	     CIMObjectPath pathIn;
	   	
	   	     if (ComputerSystemProvUtils.HSC_MTMS == null)
	   	        {
	   	           pathIn = new CIMObjectPath("IBMHSC_Console", "root/ibmhscV1_0");
	   	
	   	           CIMClass cc = ComputerSystemInstProv.cimHandle.getClass(pathIn, false);
	   	
     	           Vector objects = CimomWrapper.enumInstances(ComputerSystemInstProv.cimHandle, pathIn, false, cc);
                 
                   // No console instance, or one without keys, yields 138C; any other failure in
                   // the lookup is also converted to 138C below.
                   if( objects == null || objects.size() == 0 )
                   {
                       throw new HSCCIMException("138C");
                   }
    
		   	       CIMObjectPath opath = (CIMObjectPath)objects.elementAt( 0 );
			   	       
		   	       if (opath.getKeys() == null)
		   	       {
		   	    	   throw new HSCCIMException("138C");
		   	       }
		   	
		   	       hscElements = opath.getKeys().elements();
		   	
		   	       // If no key is called Name, the cache stays null, so null is returned and the
		   	       // next call repeats the lookup.
		   	       while (hscElements.hasMoreElements())
		   	       {
		   	          property = (CIMProperty)hscElements.nextElement();
		   	               
		   	          if( "Name".equalsIgnoreCase(((CIMElement) property).getName()) )
		   	          {
		   	             ComputerSystemProvUtils.HSC_MTMS = (String)property.getValue().getValue();		   	             
		   	             break;
		   	          }
		   	       }
		   	    }
	        }catch(HSCCIMException se){
	        	throw se;
	        }catch(Throwable t){
	        	throw new HSCCIMException("138C");
	        }

	        return ComputerSystemProvUtils.HSC_MTMS;
	 }
   


   /**
    * Checks the CEC state, updates the CEC instance in Cimom and sends out
    * an indication that the system is in complete state.
    * @param handle
    * @param cec
    * @param oldCimCEC
    * @param socket
    */
	public static void handleCecInCompleteState(CIMOMHandle handle, CIMInstance cec, CIMInstance oldCimCEC, HscProviderSocket socket) 
	{		 
		try{
            try {
               // The reply is discarded; the command is run only to learn whether it fails, and
               // with what message.
               doCSPCommand("GET_CEC_STATE", null, socket);
           } catch(Throwable t ){          
        	   System.out.println(" IN HANDLE CEC IN COMPLETE STATE");
  	    	   System.out.println(" The Message is " + t.getMessage());
  	        	t.printStackTrace();
  	    	   	String errorText = HSCResourceBundleUtil.getMessage("HSCCIMExceptionBundle", "0200");
  				System.out.println(" the error mesg is ,,"+errorText);
  				
               // Only a failure whose message matches the bundle text for 0200, which doCSPCommand
               // raises for error type 105, changes the instance, setting its state to 254. Other
               // failures leave the instance as it was passed in.
               if(t.getMessage() != null && t.getMessage().equalsIgnoreCase(errorText)){
                 cec.setProperty( "state", new CIMValue(new UnsignedInt8((short)254)) );
               }
            }  
            
            // *** Now ready to update the instance in CIMOM ***
            CIMObjectPath path = new CIMObjectPath(cec.getClassName(), cec.getKeyValuePairs());
            path.setNameSpace("root/ibmhscV1_0");

            // The instance is written back under a path built from its own class and key values,
            // whether or not its state was changed.
            CimomWrapper.setInstance(handle, path, cec);
         } catch (CIMException ce)
         {
        	 // An update failure is only printed; the indication is still sent afterwards with
        	 // both the new and the old instance.
        	 System.out.println(" failed to update cimom in handleCecInCompleteState.");
             ce.printStackTrace();
         }
         
         // Send out notification for any interested parties
         AsynchEventManager.sendIndication( 4, cec, oldCimCEC);    
	}
	
	
   /**
    * Probes the socket by reading a two-byte value from its input; a null socket, or any
    * IOException from the read including end of stream, gives false. When the read succeeds, those
    * two bytes are taken from the stream.
    */
   public static boolean isSocketOk( HscProviderSocket socket )
   {
	   System.out.println(" in is sock ..1");
      boolean rc = true;
      if (socket == null) rc = false;
      else
      {
         try{
         DataInputStream in2 = new DataInputStream(socket.getInputStream());
         in2.readUnsignedShort();
         } catch(IOException ioe){
        	 System.out.println(" in is sock ..3");
        	 rc = false;
         }
      }
      
      
      return rc;
   }
   




	/**
	 * Grants everything while HSC_ACCESS_CONTROL is false. Otherwise it asks the JAAS Policy for
	 * the permissions of the current Subject under the given code source, or under one with no URL
	 * and no certificates when none is given, and returns whether they imply the requested
	 * permission. A null request or a null permission set gives false.
	 */
	public static boolean checkPermission(Permission requestedPerm, CodeSource codeSource) {
		// Subject and Policy are looked up before the flag test, so both are fetched even when the
		// answer is simply true.
		Subject subject = Subject.getSubject(AccessController.getContext());
		Policy policy = Policy.getPolicy();
		if(!HSC_ACCESS_CONTROL) return true;
		
		PermissionCollection permissions = null;
		if(codeSource!=null) {
			permissions = policy.getPermissions(subject, codeSource);
		}
		else {
			permissions = policy.getPermissions(subject, new CodeSource( (URL)null,(Certificate[])null));
		}

		if((requestedPerm==null) || (permissions==null)) return false;
		else return permissions.implies(requestedPerm);
	}


}
