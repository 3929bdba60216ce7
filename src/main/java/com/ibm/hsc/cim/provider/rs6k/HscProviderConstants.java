/*
 * Central constant pool for the HSC CIM providers: command-key strings, numeric status, state and
 * return codes, profile field ids, timing values and CIM creation class names. The class holds no
 * state or methods and only declares public static final fields. The string and primitive
 * constants here are compile-time constants, so Java inlines their values into each class that
 * references them; changing a value takes effect only after those classes are recompiled. Several
 * numeric groups reuse the same values (0x00, 0x01, 0xFF) with different meanings, so a value is
 * meaningful only together with the group it is compared against.
 */
package com.ibm.hsc.cim.provider.rs6k;

/**
 * Constants shared by the HSC CIM providers: CSP command keys, CEC states,
 * return codes and creation class names.
 */
public class HscProviderConstants
{	
	  
	//CEC Propertys	  
	public static final String GET_CEC_NAME = "GET_CEC_NAME";
	/**
	 * Like GET_CEC_NAME, each command key from here to GET_SP_LOG_ENTRY has a value that spells
	 * its own field name, so the value, not just the field name, is what matches the key wherever
	 * the string is compared or looked up.
	 */
	public static final String GET_CEC_TYPE_SERIAL_NO = "GET_CEC_TYPE_SERIAL_NO";
	public static final String GET_CEC_STATE = "GET_CEC_STATE";
	public static final String GET_CEC_CAPABILITY_MODE = "GET_CEC_CAPABILITY_MODE"; 
	public static final String GET_CEC_SERVICE_MODE = "GET_CEC_SERVICE_MODE";
	public static final String GET_CEC_OP_PANEL_VALUE = "GET_CEC_OP_PANEL_VALUE";
	public static final String GET_SIZE_HSC_SAVE_AREA = "GET_SIZE_HSC_SAVE_AREA";
	public static final String GET_CEC_RESOURCES = "GET_CEC_RESOURCES";
	public static final String GET_CEC_POLICY_SETTINGS = "GET_CEC_POLICY_SETTINGS";
	public static final String GET_EVENT_NOTIFICATION_HANDLER_SETTINGS = "GET_EVENT_NOTIFICATION_HANDLER_SETTINGS";
	public static final String READ_NOTIFICATION_STATUS = "READ_NOTIFICATION_STATUS";
	public static final String GET_CEC_STATUS = "GET_CEC_STATUS";
	// Save Area ID;
	public static final String GET_HSC_SAVE_AREA = "GET_HSC_SAVE_AREA";
	// Save Area Property Key Fields
	public static final String GET_CEC_TIME_OF_DAY = "GET_CEC_TIME_OF_DAY";
	public static final String GET_MTU_SIZE_FIELDS = "GET_MTU_SIZE_FIELDS";	
	public static final String GET_CSP_INTERFACE_VERSION_NUMBER = "GET_CSP_INTERFACE_VERSION_NUMBER";
	public static final String GET_NUMBER_HSC_INFO_SLOTS = "GET_NUMBER_HSC_INFO_SLOTS";
	public static final String GET_HSC_INFORMATION = "GET_HSC_INFORMATION";
	public static final String GET_HSC_POLLING_FREQUENCY = "GET_HSC_POLLING_FREQUENCY";
	public static final String GET_SP_LOG_ENTRY = "GET_SP_LOG_ENTRY";	
	
	/**
	 * The SET_, WRITE_, CLEAR_ and SET_NOTIFICATION_EVENT_ keys below also carry their own names
	 * as values, up to SET_HSC_POLLING_FREQUENCY.
	 */
	public static final String SET_CEC_NAME =  "SET_CEC_NAME";
	public static final String SET_CEC_POWER_ON_OFF = "SET_CEC_POWER_ON_OFF";
	public static final String SET_LPAR_POLICIES = "SET_LPAR_POLICIES";
	public static final String WRITE_CSP_MEMORY_CONTENTS = "WRITE_CSP_MEMORY_CONTENTS";
	public static final String SET_LOCK_VALUE = "SET_LOCK_VALUE";
	public static final String SET_CEC_POLICY_SETTINGS = "SET_CEC_POLICY_SETTINGS";
	public static final String SET_EVENT_NOTIFICATION_HANDLER_SETTINGS = "SET_EVENT_NOTIFICATION_HANDLER_SETTINGS";
	public static final String CLEAR_NOTIFICATION_EVENT = "CLEAR_NOTIFICATION_EVENT";
	public static final String SET_NOTIFICATION_EVENT_CEC_VIRTUAL_TERMINAL = "SET_NOTIFICATION_EVENT_CEC_VIRTUAL_TERMINAL";
	public static final String SET_NOTIFICATION_EVENT_CEC_SET_POLICY = "SET_NOTIFICATION_EVENT_CEC_SET_POLICY";
	public static final String SET_NOTIFICATION_EVENT_CEC_SET_NAME = "SET_NOTIFICATION_EVENT_CEC_SET_NAME";
	public static final String SET_NOTIFICATION_EVENT_CEC_LPAR_CREATE = "SET_NOTIFICATION_EVENT_CEC_LPAR_CREATE";
	public static final String SET_NOTIFICATION_EVENT_CEC_LPAR_DELETE = "SET_NOTIFICATION_EVENT_CEC_LPAR_DELETE";
	public static final String SET_NOTIFICATION_EVENT_CEC_LPAR_SET_NAME = "SET_NOTIFICATION_EVENT_CEC_LPAR_SET_NAME";
	public static final String SET_NOTIFICATION_EVENT_CEC_LPAR_VIRTUAL_TERMINAL = "SET_NOTIFICATION_EVENT_CEC_LPAR_VIRTUAL_TERMINAL";
	public static final String SET_NOTIFICATION_EVENT_CEC_LPAR_VIRTUAL_ACTIVATE = "SET_NOTIFICATION_EVENT_CEC_LPAR_VIRTUAL_ACTIVATE";
	public static final String SET_NOTIFICATION_EVENT_CEC_LPAR_PROFILE_CREATE = "SET_NOTIFICATION_EVENT_CEC_LPAR_PROFILE_CREATE";
	public static final String SET_NOTIFICATION_EVENT_CEC_LPAR_PROFILE_DELETE = "SET_NOTIFICATION_EVENT_CEC_LPAR_PROFILE_DELETE";
	public static final String SET_NOTIFICATION_EVENT_CEC_LPAR_PROFILE_MODIFY = "SET_NOTIFICATION_EVENT_CEC_LPAR_PROFILE_MODIFY";
	public static final String SET_NOTIFICATION_EVENT_CEC_LPAR_PROFILE_SET_DEFAULT = "SET_NOTIFICATION_EVENT_CEC_LPAR_PROFILE_SET_DEFAULT";
	public static final String SET_NOTIFICATION_EVENT_CEC_SYSTEM_PROFILE_CREATE = "SET_NOTIFICATION_EVENT_CEC_SYSTEM_PROFILE_CREATE";
	public static final String SET_NOTIFICATION_EVENT_CEC_SYSTEM_PROFILE_DELETE = "SET_NOTIFICATION_EVENT_CEC_SYSTEM_PROFILE_DELETE";
	public static final String SET_NOTIFICATION_EVENT_CEC_SYSTEM_PROFILE_ADD_LPAR_PROFILE = "SET_NOTIFICATION_EVENT_CEC_SYSTEM_PROFILE_ADD_LPAR_PROFILE";
	public static final String SET_NOTIFICATION_EVENT_CEC_SYSTEM_PROFILE_REMOVE_LPAR_PROFILE = "SET_NOTIFICATION_EVENT_CEC_SYSTEM_PROFILE_REMOVE_LPAR_PROFILE";
	public static final String SET_NOTIFICATION_EVENT_CEC_SYSTEM_PROFILE_MODIFY_LPAR_PROFILE = "SET_NOTIFICATION_EVENT_CEC_SYSTEM_PROFILE_MODIFY_LPAR_PROFILE";
	public static final String SET_CEC_TIME_OF_DAY = "SET_CEC_TIME_OF_DAY";
	// Save Area ID;
	public static final String SET_HSC_SAVE_AREA = "SET_HSC_SAVE_AREA";
	// Save Area Property Key Fields
	public static final String SET_HSC_INFORMATION = "SET_HSC_INFORMATION";
	public static final String SET_HSC_POLLING_FREQUENCY = "SET_HSC_POLLING_FREQUENCY";
	/**
	 * Unlike the keys around it, this value differs from its field name: it is
	 * "SET_NOTIFICATION_EVENT", which is the shared prefix of every SET_NOTIFICATION_EVENT_CEC_
	 * key above, so a string test with startsWith on this value would match all of those keys.
	 */
	public static final String NOTIFICATION_COMMAND = "SET_NOTIFICATION_EVENT";	
	//	 Partition Proerties 
	public static final String GET_NUM_LPAR_SLOTS = "GET_NUM_LPAR_SLOTS";
	public static final String GET_ALL_LPARS_STATE = "GET_ALL_LPARS_STATE";
	public static final String GET_LPAR_NAME = "GET_LPAR_NAME";
	public static final String GET_LPAR_STATE = "GET_LPAR_STATE";
	public static final String GET_LPAR_BOOT_MODE = "GET_LPAR_BOOT_MODE";
	public static final String GET_LPAR_OP_PANEL_VALUE = "GET_LPAR_OP_PANEL_VALUE";
	public static final String GET_LPAR_TTY_SESSION_NUMBERS = "GET_LPAR_TTY_SESSION_NUMBERS";
	public static final String GET_LPAR_TERMINAL_XON_VALUE = "GET_LPAR_TERMINAL_XON_VALUE";
	public static final String GET_LPAR_POLICIES = "GET_LPAR_POLICIES";
	public static final String GET_LPAR_SLOT_DEFINITION_STATE = "GET_LPAR_SLOT_DEFINITION_STATE";
	public static final String GET_LPAR_BOOT_ERROR_VALUES = "GET_LPAR_BOOT_ERROR_VALUES";
//  Methods	
	public static final String SET_LPAR_NAME = "SET_LPAR_NAME";
	public static final String SET_LPAR_TERMINAL_XON_VALUE = "SET_LPAR_TERMINAL_XON_VALUE";
	public static final String BOOT_LPAR_TO_BOOT_MODE_VALUE = "BOOT_LPAR_TO_BOOT_MODE_VALUE";
	public static final String SET_LPAR_SLOT_DEFINITION_STATE = "SET_LPAR_SLOT_DEFINITION_STATE";
	public static final String RESET_LPAR = "RESET_LPAR";
	public static final String SET_SERVICE_AUTHORITY = "SET_SERVICE_AUTHORITY";
	public static final String CLEAR_LPAR_BOOT_ERROR_VALUES = "CLEAR_LPAR_BOOT_ERROR_VALUES";
	
	// CPU Properties
	public static final String GET_PROC_PHY_LOCATION_CODE = "GET_PROC_PHY_LOCATION_CODE";
	public static final String GET_PROC_STATE = "GET_PROC_STATE";
	public static final String GET_PROC_LPAR_ASSIGN_VALUE = "GET_PROC_LPAR_ASSIGN_VALUE";
	public static final String GET_INSTALLED_PROC_STATE_VALUE = "GET_INSTALLED_PROC_STATE_VALUE";
	public static final String GET_ALL_PROC_LPAR_ASSIGN_VALUE = "GET_ALL_PROC_LPAR_ASSIGN_VALUE";
	public static final String GET_PROC_STATUS = "GET_PROC_STATUS";
	public static final String SET_PROC_LPAR_ASSIGN_VALUE = "SET_PROC_LPAR_ASSIGN_VALUE";
	// Memory Properties
	public static final String GET_CEC_MEMORY_RESOURCES = "GET_CEC_MEMORY_RESOURCES";
	public static final String GET_LPAR_MEMORY_RESOURCES = "GET_LPAR_MEMORY_RESOURCES";
	public static final String SET_MEMORY_RESOURCES_FOR_LPAR = "SET_MEMORY_RESOURCES_FOR_LPAR";
	// IO Properties	
	public static final String GET_NUM_IO_DRAWERS = "GET_NUM_IO_DRAWERS";
	public static final String GET_IO_DRAWER_INFO = "GET_IO_DRAWER_INFO";
	public static final String SET_IO_SLOT_LPAR_ASSIGN_VALUE = "SET_IO_SLOT_LPAR_ASSIGN_VALUE";
	// Virtual Terminal Information
	public static final String SEND_TTY_DATA_TO_LPAR = "SEND_TTY_DATA_TO_LPAR";	
	public static final String OPEN_VIRTUAL_TTY  = "OPEN_VIRTUAL_TTY";
	public static final String CLOSE_VIRTUAL_TTY = "CLOSE_VIRTUAL_TTY";

	/**
	 * An int count of 2; how it bounds attempts, and whether the first try is included, depends on
	 * the caller's loop, not on this field.
	 */
	public static final int NUMBER_OF_RETRYS = 2;
		
	// CEC Status fields
	
	public final static int CEC_STATUS_NOT_PRESENT = 0x00;
	/**
	 * Status codes run 0x00 to 0x04 in sequence, then jump to 0x10 and 0x80. They are ints, so a
	 * status read as a Java byte must be masked with & 0xFF before comparing, or 0x80 would read
	 * as -128 and never match.
	 */
	public final static int CEC_STATUS_SYSTEM_CONFIG = 0x01;
	public final static int CEC_STATUS_SYSTEM_DECONFIG = 0x02;
	public final static int CEC_STATUS_CUSTOMER_CONFIG = 0x03;
	public final static int CEC_STATUS_CUSTOMER_DECONFIG = 0x04;
	public final static int CEC_STATUS_NOT_LICENSED = 0x10;
	public final static int CEC_STATUS_GOOD = 0x80;
	

	// CEC Capability Mode Fields
	public final static int SMP_MODE = 0x00;
	/**
	 * 0xFF is -1 as a signed Java byte, so a mode byte has to be widened with & 0xFF to equal 255
	 * here; SMP_MODE at 0x00 matches either way.
	 */
	public final static int PARTITION_MODE = 0xFF;
	
	// CEC States
	public final static short CEC_STATE_READY = 0x01;
	/**
	 * CEC states are shorts: a contiguous run 0x01 to 0x0D (13 values) after CEC_STATE_READY, then
	 * a separate high group 0xFB to 0xFE for connection and recovery conditions.
	 */
	public final static short CEC_STATE_DISABLED  = 0x02;
	public final static short CEC_STATE_NO_POWER  = 0x03;
	public final static short CEC_STATE_UNDEFINED  = 0x04;
	public final static short CEC_STATE_BOOTING  = 0x05;
	public final static short CEC_STATE_INITIALIZING  = 0x06;
	public final static short CEC_STATE_STOPPED  = 0x07;
	public final static short CEC_STATE_RUNNING  = 0x08;
	public final static short CEC_STATE_OPEN_FIRMWARE  = 0x09;
	public final static short CEC_STATE_VALID = 0x0A;
	public final static short CEC_STATE_INVALID = 0x0B;
	public final static short CEC_STATE_ERROR = 0x0C;
	public final static short CEC_STATE_NOT_READY = 0x0D;
	/**
	 * No cast is needed here because 0xFC is 252, which fits in a short; the value stays positive.
	 */
	public final static short CEC_STATE_UNAVAILABLE = 0xFC;
	/**
	 * The cast does not change the value: 0xFE is 254, within short range, so the constant is
	 * positive 254, not -2, and compares equal only to 254 after widening.
	 */
	public final static short CEC_STATE_NO_CONNECTION = (short) 0xFE;
	public final static short CEC_STATE_IN_COMPLETE = (short) 0xFD;
	public final static short CEC_STATE_RECOVERY = (short) 0xFB;
	
	/**
	 * 0xDE is 222 as a positive short; it sits just below the high state group but is not one of
	 * the CEC states.
	 */
	public final static short REBUILD_VTTY_COUNT = 0xDE;
	// CSP Polling Frequency
	public final static short CSP_POLLING_FREQUENCY = 610;
	
	/**
	 * The two default partition names are distinct strings, so code matching on one will not match
	 * the other.
	 */
	public static final String DEFAULT_SMP_PARTITION_NAME = "SomeName";
	public static final String DEFAULT_SMP_USER_PARTITION_NAME = "FullSystemPartition";
	/**
	 * Five power-on profiles follow, each a triple of name, setting string and short code. The
	 * codes run 0x0001 to 0x0005, and each setting string repeats its code digit in the form
	 * dddd/d/d/d/d/d, so code 3 pairs with "3333/3/3/3/3/3"; adding a profile means keeping all
	 * three fields in step.
	 */
	public static final String CEC_POWER_ON_NORMAL_NAME = "PowerOnNormalProfile";
	public static final String CEC_POWER_ON_NORMAL_SETTING = "1111/1/1/1/1/1";
	public static final short CEC_POWER_ON_NORMAL_CODE = 0x0001;
	public static final String CEC_POWER_ON_DIAG_NAME = "PowerOnDiagnosticDefaultBootListProfile";
	public static final String CEC_POWER_ON_DIAG_SETTING = "2222/2/2/2/2/2";
	public static final short CEC_POWER_ON_DIAG_CODE = 0x0002;
	public static final String CEC_POWER_ON_SMS_NAME = "PowerOnSMSProfile";
	public static final String CEC_POWER_ON_SMS_SETTING = "3333/3/3/3/3/3";
	public static final short CEC_POWER_ON_SMS_CODE = 0x0003;
	public static final String CEC_POWER_ON_OPENFM_NAME = "PowerOnOpenFirmwareOKPromptProfile";
	public static final String CEC_POWER_ON_OPENFM_SETTING = "4444/4/4/4/4/4";
	public static final short CEC_POWER_ON_OPENFM_CODE = 0x0004;
	public static final String CEC_POWER_ON_DIAG_STR_NAME = "PowerOnDiagnosticStoredBootListProfile";
	public static final String CEC_POWER_ON_DIAG_STR_SETTING = "5555/5/5/5/5/5";
	public static final short CEC_POWER_ON_DIAG_STR_CODE = 0x0005;
	
	 
	/**
	 * A fixed device id string, used as-is wherever the memory device key is built or matched.
	 */
	public static final String MEMORY_DEVICE_ID =  "Mem00";
	
	/**
	 * Holds the same string as IO_DRAWER_SYSTEM_CREATION_CLASS_NAME below, so the two compare
	 * equal by equals().
	 */
	public static final String SYSTEM_CREATION_CLASS_NAME = "IBMHSC_ComputerSystem"; 
	
	// Exception Messages
	public static final String GET_LOCK_FAILED = "Unable to get CSP Lock";  
	// Return Codes From the CSP
	public static final int CSP_COMMAND_FAILED = 0x06;
	/**
	 * CSP return codes are ints; 0xFF for busy equals 255, the same number as CSP_OVERRIDE and
	 * CLOSE_VTTY_FORCE, so a raw 255 must be read in the context of the call that produced it.
	 */
	public static final int CSP_COMMAND_TIMEOUT = 0x07;
	public static final int CSP_COMMAND_BUSY = 0xFF;
	public static final int CSP_NO_CONNECTION = 0x69;
	
	/**
	 * Two distinct negative codes, -1 and -2, which cannot collide with any of the non-negative
	 * codes in this class.
	 */
	public static final int VIRTUAL_TTY_OPEN_ERROR = -1;
	public static final int ALL_VIRTUAL_TTY_SESSIONS_USED = -2;
	
	// Close virtual Terminal CEC forced close constant.
	public static final short CLOSE_VTTY_FORCE_TOKEN = 0x00;
	
	// CEC Set/Get Policies
	public static final String RETURN_POWER_OF_SETTING = "1";
	
	/**
	 * Longs 1000 and 60000, so the busy wait is 60 times the normal one; their unit is set by
	 * whatever call consumes them.
	 */
	public static final long SLEEP_TIME = 1000;
	public static final long SLEEP_TIME_BUSY = 60000;
	
	/**
	 * 0 and 255 here mirror CLOSE_VTTY_FORCE_TOKEN (0x00) and the 0xFF values above, but as ints
	 * rather than shorts.
	 */
	public static final int CLOSE_VTTY_NO_FORCE = 0;
	public static final int CLOSE_VTTY_FORCE =  255;

	/**
	 * HARD_RESET is 1 and SOFT_RESET is 2; as plain ints they coincide numerically with CSP_LOCK,
	 * CSP_UNLOCK and CSP_TRUE, so type gives no protection against mixing them.
	 */
	public static final int HARD_RESET = 1;
	public static final int SOFT_RESET = 2;
	
	/**
	 * Lock requests use 1 and 2, with 255 as override, matching the 0xFF value used elsewhere for
	 * forced operations.
	 */
	public static final int CSP_LOCK = 1;
	public static final int CSP_UNLOCK = 2;
	public static final int CSP_OVERRIDE = 255;
	
	/**
	 * Booleans sent to the CSP are encoded as int 0 and 1 rather than Java booleans.
	 */
	public static final int CSP_FALSE = 0;
	public static final int CSP_TRUE = 1;
	
	/**
	 * Same 0 and 1 encoding, kept separate for the terminal XON setting.
	 */
	public static final int XON_FALSE = 0;
	public static final int XON_TRUE = 1;
	
	 /**
	  * LPAR profile field ids run contiguously 0x00 to 0x0C, 13 fields in all; the first two ids,
	  * setting id 0 and user-defined name 1, are shared in meaning with the system profile ids
	  * below.
	  */
	 public final static short LPAR_PROFILE_SETTING_ID = 0x00;
	 public final static short LPAR_PROFILE_USER_DEFINED_NAME = 0x01;
	 public final static short LPAR_PROFILE_BOOT_MODE = 0x02;
	 public final static short LPAR_PROFILE_SERVICE_AUTHORITY = 0x03;
	 public final static short LPAR_PROFILE_DESIRED_CPU_NUM = 0x04;
	 public final static short LPAR_PROFILE_REQUIRED_CPU_NUM = 0x05;
	 public final static short LPAR_PROFILE_DESIRED_MEM_SIZE = 0x06;
	 public final static short LPAR_PROFILE_REQUIRED_MEM_SIZE = 0x07;
	 public final static short LPAR_PROFILE_DRAWERS_INFO = 0x08;
	 public final static short LPAR_PROFILE_SLOTS_INFO = 0x09;
	 public final static short LPAR_PROFILE_REQUIRED_DESIRED = 0x0A;
	 public final static short LPAR_PROFILE_IS_DEFAULT = 0x0B;
	 public final static short LPAR_PROFILE_IS_ACTIVATED = 0x0C;
	 
	
	/**
	 * A plain file-name string with no path or extension; any directory is supplied by the code
	 * that uses it.
	 */
	public static final String NVRAM_BACKUP_FILE = "backup";
	
	/**
	 * System profile field ids run contiguously 0x00 to 0x05, six fields, and overlap numerically
	 * with the LPAR ids, so an id is meaningful only with its profile kind.
	 */
	public final static short SYS_PROFILE_SETTING_ID = 0x00;
	public final static short SYS_PROFILE_USER_DEFINED_NAME = 0x01;
	public final static short SYS_PROFILE_PROF_LIST = 0x02;
	public final static short SYS_PROFILE_PARTITION_ID_LIST = 0x03;
	public final static short SYS_PROFILE_IS_DEFAULT = 0x04;
	public final static short SYS_PROFILE_IS_ACTIVATED = 0x05;
	//Define System Creation classnames	
	public static final String PARTITION_CREATION_CLASS_NAME = "IBMHSC_Partition";
	/**
	 * Deliberately the same value as SYSTEM_CREATION_CLASS_NAME, so IO drawers report the computer
	 * system class as their system creation class.
	 */
	public static final String IO_DRAWER_SYSTEM_CREATION_CLASS_NAME =  "IBMHSC_ComputerSystem";
	public static final String IO_DRAWER_CREATION_CLASS_NAME =  "IBMHSC_IODrawer";
	public static final String CPU_CREATION_CLASS_NAME =  "IBMHSC_Processor";
	public static final String MEMORY_CREATION_CLASS_NAME =  "IBMHSC_Memory";
	
	// CEC Communication
	public static final int LCE_PORT = 9734;
	
	// CIM Constants
	public static final String DEF_CLASS_INFO = " UN_KNOWN";
	
	
}
