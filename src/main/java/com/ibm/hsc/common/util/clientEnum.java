/*
 * Prints what the CIM server holds for one class: the class enumeration first, then the instances
 * enumerated two ways, with the lists separated by +++++ lines. Host, user, password, namespace
 * and class name come from the command line, and the client is closed at the end.
 */
package com.ibm.hsc.common.util;

import java.util.Enumeration;

import org.snia.wbem.cim.CIMException;
import org.snia.wbem.cim.CIMNameSpace;
import org.snia.wbem.cim.CIMObjectPath;
import org.snia.wbem.client.CIMClient;

public class clientEnum {

	public static void main(String[] args) throws CIMException {
		
		CIMClient cimClient = null;
		CIMNameSpace cimNS = null;

		// Exactly five arguments are required, and the program exits with status 1 otherwise.
		if ( 5 != args.length ) {
			System.out.println("Usage: java clientEnum host user password namespace className");
			System.exit(1);
		}

		try {
			cimNS = new CIMNameSpace(args[0], args[3]);
			cimClient = new CIMClient(cimNS, args[1], args[2]);
			CIMObjectPath cimPath = new CIMObjectPath(args[4]);

			System.out.print("\n  *** Show Namespace, CIMClient and ObjectPath ***\n NameSpace: " + cimNS + "\n CIMClient: " + cimClient + "\n ObjectPath: " + cimPath+"\n");

			Enumeration enm;
			enm = cimClient.enumClass(cimPath, true);
			while ( enm.hasMoreElements() ) {
				System.out.println(enm.nextElement());
			}

			System.out.println("+++++");
			// This two-argument form is the one whose elements StartPartition casts to object
			// paths.
			enm = cimClient.enumInstances(cimPath, true);
			while ( enm.hasMoreElements() ) {
				System.out.println(enm.nextElement());
			}

			System.out.println("+++++");
			// This three-argument form is the same call that accessLoop repeats.
			enm = cimClient.enumInstances(cimPath, false, false);
			while ( enm.hasMoreElements() ) {
				System.out.println(enm.nextElement());
			}

			System.out.println("+++++");
		} catch ( Exception e ) {
			System.out.println("Exception: "+ e);
			e.printStackTrace();
		} 
		if ( null != cimClient ) {
			cimClient.close();
			System.out.println(" !!! Close session !!!");
		}
	}
}
