package com.ibm.hsc.common.util;

import java.util.Enumeration;
import java.util.Vector;

import org.snia.wbem.cim.CIMException;
import org.snia.wbem.cim.CIMInstance;
import org.snia.wbem.cim.CIMNameSpace;
import org.snia.wbem.cim.CIMObjectPath;
import org.snia.wbem.client.CIMClient;

/**
 * For each instance of a class, prints the names of the instances linked to it through the
 * association class given as the last argument.
 */
public class getAssociated {

	public static void main(String[] args) throws CIMException {
		
		CIMClient cimClient = null;
		CIMNameSpace cimNS = null;
		CIMObjectPath cimPath = null;
		CIMObjectPath cimPath1 = null;
		Vector keys = null;

		//  this programs builds the associations between
		//  the each instance of a class in a namespace
		//  with all associated instances in that namespace
		
		if ( 6 != args.length ) {
			// Arguments in order: host, user, password, namespace, className, association class.
			System.out.println("Usage: java buildAssoc host user password namespace className associator");
			System.exit(1);
		}

		try {
			cimNS = new CIMNameSpace(args[0], args[3]);
			cimClient = new CIMClient(cimNS, args[1], args[2]);
			cimPath = new CIMObjectPath(args[4]);

			System.out.println("+++++");
			//
			//  get a list of all instances of the class, but without any properties
			//  returns an enumeration containing objectPaths only
			//
			Enumeration iobjPaths;
			Enumeration eenm;
			
			CIMInstance cimInstance = null;
			CIMObjectPath cimInstPath = null;
			iobjPaths = cimClient.enumInstances(cimPath, true);
			while ( iobjPaths.hasMoreElements() ) {
				cimInstPath = (CIMObjectPath)iobjPaths.nextElement();
				// The full instance is fetched only to read its key properties.
				cimInstance = cimClient.getInstance(cimInstPath, false);
				keys = cimInstance.getKeyValuePairs();
				//
				//  now construct an object path from the class name and
				//  the key(s) returned by getKeyValuePairs
				//  
				cimPath1 = new CIMObjectPath(args[4], keys);
				// The rebuilt path carries only class and keys, so the namespace from the
				// arguments is set explicitly.
				cimPath1.setNameSpace(args[3]);
				System.out.println("\n ---<<< ObjPath1 >>>---"+cimPath1+"   NameSpace:"+cimPath1.getNameSpace()+ "\n"+cimPath1.getKeys());
				
				// Only the association class is given. The null result class, role and result role
				// leave the search unfiltered on those.
				eenm = cimClient.associatorNames(cimPath1, args[5], null, null, null);
				// A null result prints "Nothing found". An empty enumeration prints nothing for
				// that instance.
				if (eenm == null) {
					System.out.println(cimPath1+ "\n" +cimPath1.getKeys() + "\n"+ args[5] + "\n Nothing found");
				} else {
				while(eenm.hasMoreElements()) {
					Object obj = eenm.nextElement();
					System.out.println("\n   Class => " + obj.getClass() + "\n   Obj   => " + obj + "\n");
				}
				}
			}
			System.out.println("+++++");
		}  catch ( Exception e ) {
			System.out.println("Exception: "+ e);
			e.printStackTrace();
		} 
		// Runs after both success and a caught exception, so the session is closed either way.
		if ( null != cimClient ) {
			cimClient.close();
			System.out.println(" !!! Close session !!!");
		}
	}
}
