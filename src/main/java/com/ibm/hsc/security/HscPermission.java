package com.ibm.hsc.security;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.security.Permission;
import java.security.PermissionCollection;
import java.util.Hashtable;
import java.util.StringTokenizer;

/**
 * Permission whose name is a target (cec, lpar, lparprofile, sysprofile, hsc) or "AllPermission".
 * Its actions are a bit mask over that target's allowed action list.
 */
public class HscPermission extends Permission implements Serializable
{

	/*
	   The permission list for such targets as CEC, LPAR, LPAR profile,
	   system profile and so on. And define a list of actions which can be
	   done on the target. Different kinds of the target should contain
	   different actions list from the global actions list.
	 */
	static Hashtable opList = new Hashtable(5);

	/**
	 * An action's index here is its identity. The per-target arrays and the HSC_ACTION_* constants
	 * refer to positions, so inserting or reordering breaks them.
	 */
	final static String actList[] = 
	{
		"activate",        /* 0 */
		"copy",            /* 1 */
		"create",           /* 2 */
		"delete",           /* 3 */
		"modify",           /* 4 */
		"view",             /* 5 */
		"defaultprofile", /* 6 */
		"osreset",    /* 7 */
		"openterm",         /* 8 */
		"closeterm", /* 9 */
		"poweron",         /* 10 */
		"poweroff",      /* 11 */
		"unlock",        /* 12 */
		"backup",             /* 13 */
		"restore",         /* 14 */
		"buildhsc",         /* 15 */
		"killterm",        /* 16 */
		"initProfData",   /* 17 */
		"readlparerrval", 	/* 18 */
	        "none"		/* 19 */
	};

	/**
	 * Allowed actions per target, as indices into actList. Bit i of actionFlag means entry i of
	 * the target's array, not actList[i]. For example, lpar "delete" is lparActs[2], so it is bit
	 * 2 (value 4).
	 */
	final static byte cecActs[] =  {3,4,5,7,8,9,10,11,12,13,14,16,17,19};
	final static byte lparActs[] = {0,2,3,4,5,7,8,9,16,18,19};
	final static byte lprofActs[] = {0,1,2,3,4,5,6,19};
	final static byte sprofActs[] = {0,1,2,3,4,5,19};
	final static byte hscActs[] = {15,19};

	/**
	 * The longest target array has 14 entries, so setActions sets at most bits 0-13 and never
	 * produces this value by accident.
	 */
	final static int ALL_PERMISSION = 0x00FFFFFF;

	public final static String HSC_TARGET_CEC = "cec";
	public final static String HSC_TARGET_LPAR = "lpar";
	public final static String HSC_TARGET_LPARPROFILE = "lparprofile";
	public final static String HSC_TARGET_SYSPROFILE = "sysprofile";
	public final static String HSC_TARGET_HSC = "hsc";

	public final static String HSC_ACTION_ACTIVATE = actList[0];
	public final static String HSC_ACTION_COPY = actList[1];
	public final static String HSC_ACTION_CREATE = actList[2];
	public final static String HSC_ACTION_DELETE = actList[3];
	public final static String HSC_ACTION_MODIFY = actList[4];
	public final static String HSC_ACTION_VIEW = actList[5];
	public final static String HSC_ACTION_DEFPROFILE = actList[6];
	public final static String HSC_ACTION_OSRESET = actList[7];
	public final static String HSC_ACTION_OPENTERM = actList[8];
	public final static String HSC_ACTION_CLOSETERM = actList[9];
	public final static String HSC_ACTION_POWERON = actList[10];
	public final static String HSC_ACTION_POWEROFF = actList[11];
	public final static String HSC_ACTION_UNLOCK = actList[12];
	public final static String HSC_ACTION_BACKUP = actList[13];
	public final static String HSC_ACTION_RESTORE = actList[14];
	public final static String HSC_ACTION_BUILDHSC = actList[15];
	public final static String HSC_ACTION_KILLTERM = actList[16];
	public final static String HSC_ACTION_INITPROFDATA = actList[17];
	public final static String HSC_ACTION_READLPARERRVAL = actList[18];
	public final static String HSC_ACTION_NONE = actList[19];

	int actionFlag = 0;

	static 
	{
		opList.put(HSC_TARGET_CEC, cecActs);
		opList.put(HSC_TARGET_LPAR, lparActs);
		opList.put(HSC_TARGET_LPARPROFILE,lprofActs );
		opList.put(HSC_TARGET_SYSPROFILE, sprofActs);
		opList.put(HSC_TARGET_HSC, hscActs);
	}

	/* ----------------------------------------------------------------------- */
	/**
	 * checkName() 
	 * 
	 * Checks the name of the operation allowed.
	 * Valid operations are:
	 *    1. AllPermission (all operations)
	 *    2. Permission (HSC permission handler)
	 *       cec, lpar, lparprofile, sysprofile, hsc
	 *         
	 * @throws NullPointerException if name is null
	 * @throws IllegalArgumentException if name is invalid
	 */
	private void checkName(String name)
	{
		if ( name == null ) {
			throw new NullPointerException("Operation-Name can't be null!");
		}
		// The name is kept as given. Only the flag marks this permission as covering everything.
		if ( name.equalsIgnoreCase("AllPermission") ) {
			actionFlag = ALL_PERMISSION;
			return;
		}
		// Targets are looked up lowercased, so "LPAR" is accepted.
		if ( opList.get(name.toLowerCase()) == null ) {
			throw new IllegalArgumentException("Invalid Permission-Name ("+name+")!");
		}
	}

	/* ----------------------------------------------------------------------- */
	/**
	 * setActions 
	 *
	 * Computes the actions flag based on the comma separated
	 * string of actions passed in and flips on the correct ones
	 * in the action flag 
	 * @throws IllegalArgumentException if any of the actions
	 *         is not valid for the target
	 *
	 * ASSUMPTIONS: entries in action string are as listed in
	 *   action mapping table.  Operation target is set.
	 */
	private void setActions(String actions)
	{
		int   i;
		byte  opActions[];
		// Any action string is ignored for AllPermission.
		if(actionFlag == ALL_PERMISSION){
			return;
		}

		// With null actions the flag stays 0, which implies only other requests with no actions on
		// the same target.
		if ( actions == null ) {
			return;
		}
		opActions = (byte[])opList.get(getName().toLowerCase());
		/*
		 *  "allactions" is a valid actions string
		 */
		if ( actions.equalsIgnoreCase("allactions") ) {
			// Sets one bit per allowed action. For example, hsc gets bits 0-1, giving 3.
			for ( i = 0; i < opActions.length; i++ ) {
				actionFlag |= (1 << i);
			}
		} else {
			StringTokenizer st = new StringTokenizer(actions, ",");
			while(st.hasMoreTokens()) {
				// Actions are comma-separated, trimmed and case-insensitive. For example, cec
				// "modify, view" sets bits 1 and 2, giving 6.
				String actionString = st.nextToken().trim();
				for ( i = 0; i < opActions.length; i++ ) {
					if(actList[opActions[i]].equalsIgnoreCase(actionString)){
						actionFlag |= (1 << i);
						break;
					}
				}
				// The loop ends without a break only when no allowed action matched.
				if ( i >= opActions.length ) {
					throw new IllegalArgumentException("Invalid Action ("+actionString+")!");
				}
			}
		}
	}

	public HscPermission (String name)
	{
		super (name);
		checkName(name);
	}

	public HscPermission(String name, String actions) {
		super (name);
		// Order matters. checkName rejects unknown targets, so the opList lookup in setActions is
		// not null. It also sets the AllPermission flag that setActions checks first.
		checkName(name);
		setActions(actions);
	}

	public boolean implies (Permission p) {
		// Only permissions of exactly this class can be implied. Subclasses are excluded.
		if ( p == null || p.getClass() != getClass() ) {
			return false;
		}

		if(actionFlag == ALL_PERMISSION){
			/*
			 * "AllPermission" includes all operations and all actions
			 */
			return true;
		}

		HscPermission pp = (HscPermission) p;
		String testTarget = pp.getName();
		int testActionFlag = pp.actionFlag;

		// The target matches case-insensitively and every requested bit must be held. For example,
		// held 6 implies requested 2 but not requested 1. A requested AllPermission is implied
		// only by an AllPermission.
		return (testTarget.equalsIgnoreCase(getName())
				&& ((testActionFlag & actionFlag) == testActionFlag));
	}

	public  boolean equals(Object p){

		if ( p == this ) {
			return true;
		}

		if ( p == null || p.getClass() != getClass() ) {
			return false;
		}

		HscPermission pp = (HscPermission) p;
		// Unlike implies, names compare case-sensitively here.
		return    (getName().equals(pp.getName()))
			&& (actionFlag == pp.actionFlag);
	}

	public int hashCode () {
		// Hashes on the name only, which stays consistent with equals because equal permissions
		// have equal names.
		return getName().hashCode();
	}

	public String getActions() {
		int i;
		byte[] testActions;
		int testValues = actionFlag;
		boolean first = false;
		StringBuffer output = new StringBuffer();

		// For AllPermission this lookup is null, but the else branch below never touches it.
		testActions = (byte[])opList.get(getName().toLowerCase());

		if(testValues != ALL_PERMISSION) {
			for ( i = 0; i < testActions.length; i++) {
				// Bit i names testActions[i], and the output follows the target's array order. For
				// example, lpar flag 5 gives "activate,create".
				if(((testValues >> i) & 1) == 1) {
					if ( first == false ) {
						first = true;
					} else {
						output.append(",");
					}
					output.append(actList[testActions[i]]);
				}
			}
		} else {
			output.append("<All Operations, All Actions>");
		}

		return output.toString();
	}

	public PermissionCollection newPermissionCollection() {
		return new HscPermissionCollection();
	}

	private synchronized void readObject(ObjectInputStream s)
		throws IOException, ClassNotFoundException
		{
			// Fields are restored as written. The name and actionFlag are not checked again.
			s.defaultReadObject();
		}

}
