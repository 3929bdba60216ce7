/*
 * Repeatedly lists the instances of one CIM class to put a load on the server. It connects with
 * the host, user, password and namespace given on the command line and prints the class
 * enumeration once. It then runs count groups of 1000 instance enumerations, prints a running
 * counter after each one and sleeps 10 seconds after each group. The client is closed at the end.
 */
package com.ibm.hsc.common.util;

import java.util.Enumeration;

import org.snia.wbem.cim.CIMException;
import org.snia.wbem.cim.CIMNameSpace;
import org.snia.wbem.cim.CIMObjectPath;
import org.snia.wbem.client.CIMClient;

public class accessLoop {

	public static void main(String[] args) throws CIMException {
		
		CIMClient cimClient = null;
		CIMNameSpace cimNS = null;

		// Exactly six arguments are required, and the program exits with status 1 otherwise.
		if ( 6 != args.length ) {
			System.out.println("Usage: java accessLoop host user password namespace className count");
			System.exit(1);
		}

		try {
			cimNS = new CIMNameSpace(args[0], args[3]);
			cimClient = new CIMClient(cimNS, args[1], args[2]);
			CIMObjectPath cimPath = new CIMObjectPath(args[4]);

			System.out.print("\n* Show CIMNamespace, CIMClient and CIMObjectPath *\n NameSpace: " + cimNS + "\n CIMClient: " + cimClient + "\n ObjectPath: " + cimPath+"\n");

			Enumeration enm;
			enm = cimClient.enumClass(cimPath, true);
			while ( enm.hasMoreElements() ) {
				System.out.println(enm.nextElement());
			}

			System.out.println("+++++");
			// A count that is not numeric throws here and is reported by the handler below. A
			// count of zero or less runs no groups.
			Integer count = new Integer(args[5]);
			int boxes = count.intValue();
			int limit = 1000;
			int hop = 1;
			for (int j = 0; j < boxes; j++) {
				for (hop = 1; hop <= limit; hop++) {
					enm = cimClient.enumInstances(cimPath, false, false);
					while ( enm.hasMoreElements() ) {
						System.out.println(enm.nextElement());
					}
					// The counter is the total run so far. Example: j = 2 and hop = 5 prints 2005.
					System.out.println("\n   +++++  "+((j*limit)+hop)+"  +++++\n");
				}
				System.out.println("\n  <<<<< It has run ["+(j+1)+"] groups. >>>>>\n");
				// sleep 10 seconds after each 1000 loops
				try {
					Thread.sleep(10000);
				} catch ( Exception e ) {
					e.printStackTrace();
				}
			}
		} catch ( Exception e ) {
			System.out.println("Exception: "+ e);
			e.printStackTrace();
		} 
		// The client is closed after a normal finish and after an Exception caught above.
		if ( null != cimClient ) {
			cimClient.close();
			System.out.println(" !!! Close session !!!");
		}
	}
}
