/*
 * Defines a CIM exception type that pairs a short hexadecimal message ID with text looked up in
 * the "HSCCIMExceptionBundle" resource bundle through HSCResourceBundleUtil. The string constants
 * are the IDs that callers pass to the constructors. Each constructor replaces the default ID and
 * message set by the field initializers: from a given ID, from an ID plus MessageFormat arguments,
 * or from another throwable. toString has two output modes chosen by the _printStackTrace flag.
 * While one of the printStackTrace overrides runs, it returns a readable "HSCL" line; at all other
 * times it returns a delimited string that a receiver can split back into ID, logged flag and
 * message.
 */
package com.ibm.hsc.cim.exceptions;

import com.ibm.hsc.common.bundles.HSCResourceBundleUtil;

import java.io.PrintStream;
import java.io.PrintWriter;
import java.text.MessageFormat;

import org.snia.wbem.cim.CIMException;

/**
 * Exceptions for HSC providers.
 */
public class HSCCIMException extends CIMException
{
	// Message format: 0001-0099
	public static final String NVRAM_OUT_OF_NAME_SPACE_EXCEPTION = "0001";
	/**
	 * These IDs are four-character hexadecimal strings. The constructors use each one as a key
	 * into HSCCIMExceptionBundle, and toString prints it after "HSCL" or "HSCCIMExceptionID=". Two
	 * constants sharing a value would therefore get the same message and print the same ID.
	 */
	public static final String NVRAM_OUT_OF_DRAWER_INDEX_EXCEPTION = "0002";
	public static final String NVRAM_OUT_OF_NVRAM_SPACE_EXCEPTION = "0003";
	public static final String NVRAM_PROFILE_NAME_ALREADY_IN_USE_EXCEPTION = "0004";
	public static final String NVRAM_NOT_EXIST = "0005";
	public static final String HSC_SAVE_AREA_CORRUPTED_EXCEPTION = "0006";
	public static final String NVRAM_BYTE_ARRAY_IO_EXCEPTION = "0007";
	public static final String CONSTRUCT_HSC_SAVE_AREA_FAILED = "0008";
	public static final String CONSTRUCT_HSC_SAVE_AREA_FROM_FILE_FAILED = "0009";
	public static final String BUILD_HSC_SAVE_AREA_FAILED = "000A";
	public static final String NVRAM_GET_ACTIVATED_LPAR_PROFILE_FAILED = "000B";
	public static final String NVRAM_GET_ACTIVATED_SYS_PROFILE_FAILED = "000C";
	public static final String NVRAM_GET_ALL_SYS_PROFILES_FAILED = "000D";
	public static final String NVRAM_GET_DEFAULT_LPAR_PROFILE_FAILED = "000E";
	public static final String NVRAM_GET_DEFAULT_SYS_PROFILE_FAILED = "000F";
	public static final String NVRAM_GET_LPAR_PROFILE_FAILED = "0010";
	public static final String NVRAM_GET_LPAR_PROFILES_AT_PARTITION_FAILED = "0011";
	public static final String NVRAM_GET_SYS_PROFILE_FAILED = "0012";
	public static final String NVRAM_REMOVE_LPAR_PROFILE_FAILED = "0013";
	public static final String NVRAM_REMOVE_SYS_PROFILE_FAILED = "0014";
	public static final String NVRAM_SAVE_LPAR_PROFILE_FAILED = "0015";
	public static final String NVRAM_SAVE_SYS_PROFILE_FAILED = "0016";
	public static final String NVRAM_CREATE_LPAR_PROFILE_FAILED = "0017";
	public static final String NVRAM_CREATE_SYS_PROFILE_FAILED = "0018";
	public static final String NVRAM_SET_ACTIVATED_LPAR_PROFILE_FAILED = "0019";
	public static final String NVRAM_SET_ACTIVATED_SYS_PROFILE_FAILED = "001A";
	public static final String NVRAM_SET_DEFAULT_LPAR_PROFILE_FAILED = "001B";
	public static final String NVRAM_SET_DEFAULT_SYS_PROFILE_FAILED = "001C";
	public static final String NVRAM_CLEAN_UP_FAILED = "001D";
	public static final String NVRAM_UPDATE_CACHE_FAILED = "001E";
	public static final String NVRAM_CHECKING_DUPLICATED_NAME_FAILED = "001F";
	public static final String NVRAM_DELETE_LPAR_PROF_FROM_SYS_PROF_FAILED = "0020";
	public static final String NVRAM_ADD_LPAR_PROF_TO_SYS_PROF_FAILED = "0021";
	public static final String NVRAM_GET_PARTITION_NAME_FAILED = "0022";
	public static final String NVRAM_GET_ALL_LPAR_NAMES_FAILED = "0023";
	public static final String NVRAM_SET_LPAR_NAME_FAILED = "0024";
	public static final String BUILD_NVRAM_FROM_LOCAL_COPY_FAILED = "0025";
	public static final String NVRAM_WRITE_DATA_TO_CSP_FAILED = "0026";
	public static final String NVRAM_BACKUP_TO_LOCAL_FILE_FAILED = "0027";
	public static final String NVRAM_READ_DATA_FROM_CSP_FAILED = "0028";
	public static final String NVRAM_DELETE_PROFS_AT_PARTITION_FAILED = "0029";
	public static final String NVRAM_MODIFY_SYS_PROFS_WITH_LPAR_ID_FAILED = "002A";
	public static final String NVRAM_PRIORITY_RESTORE_FAILED = "002B";
	public static final String NVRAM_MERGE_DATA_FAILED = "002C";
	public static final String NVRAM_MERGE_PARTITION_NAMES_FAILED = "002D";
	public static final String NVRAM_MERGE_DEFAULT_ACTIVATED_LIST_FAILED = "002E";
	public static final String NVRAM_MERGE_DRAWER_PROFILE_INFO_FAILED = "002F";
	public static final String INITIALIZE_HSC_SAVE_AREA_FAILED = "0030";
	public static final String HSC_SAVE_AREA_CLEARED_EXCEPTION = "0031";
	public static final String NVRAM_SET_SYS_PROF_USER_DEF_NAME_FAILED = "0032";

	// Message format: 01f5-01ff
	public static final String PROVIDER_LOCK_CSP_FAILED = "01F5";
	public static final String PROVIDER_UNLOCK_CSP_FAILED = "01F6";
	public static final String PROVIDER_GET_CEC_TIME_FAILED = "01F7";
	public static final String PROVIDER_CEC_PROPERTY_NOT_EDITABLE = "01F8";
	public static final String CREATE_CEC_INSTACE_FAILED = "01F9";
	public static final String PROVIDER_ALREADY_POWERED_OFF = "01FA";
	public static final String PROVIDER_INCORRECT_NUMBER_OF_PARAMETERS = "01FB";
	public static final String PROVIDER_INVALID_PARAMETERS = "01FC";
	public static final String PROVIDER_POWERON_FAILED = "01FD";
	public static final String PROVIDER_ALREADY_POWERED_ON = "01FE";
	public static final String PROVIDER_REBUILD_CEC_FAILED = "01FF";

	// Message format 0200-02x
	public static final String CEC_NO_CONNECTION_EXCP = "0200";
	public static final String MAX_RETRIES_REACHED = "0201";
	public static final String CSP_SOCK_CORRUPTED = "0202";
	public static final String CSP_ERROR_RESPONSE = "0203";
	public static final String CSP_COMMAND_FAILED_UNKNOWN = "0204";
	public static final String PROVIDER_CEC_IN_ERROR_STATE = "0205";
	public static final String PROVIDER_FAILED_TO_POWER_ON = "0206";

	// Special exceptions for power on
	// Message format 03ea-03f3
	public static final String PROVIDER_INSUFFICIENT_CPU = "03EA";
	public static final String PROVIDER_INSUFFICIENT_IO = "03EB";
	public static final String PROVIDER_INSUFFICIENT_MEMORY = "03EC";
	public static final String DRAWER_ID_NOT_FOUND = "03ED"; 
	public static final String DRAWER_SLOT_NUM_NOT_FOUND = "03EE";  
	public static final String DRAWERS_INFO_NOT_MATCHING_UP = "03EF"; 
	public static final String UNABLE_ALLOCATE_IO_RUNNING_STATE = "03F0";
	public static final String UNABLE_ALLOCATE_IO_ERROR_STATE = "03F1";
	public static final String UNABLE_ALLOCATE_IO_NOT_PRESENT_STATUS = "03F2";
	public static final String UNABLE_ALLOCATE_IO_SYS_DECONFIG_STATUS = "03F3";

	public static final String PROVIDER_GET_PARTITION_STATE_FAILED = "05DD"; 
	 
	// Partition exceptions. Message format 05DD-05xx
	public static final String PARTITION_NAME_ALREADY_EXIST = "05DE";
	public static final String LPAR_STATE_EXCEPTION = "05DF";
	public static final String LPAR_DEF_STATE_UNDEFINED = "05E0";
	public static final String NO_MORE_UNALLOCATED_PARTITION = "05E1";
	public static final String PROVIDER_LPAR_DEF_STATE_EXCEPTION = "05E2";
	public static final String PROVIDER_LPAR_STATE_EXCEPTION = "05E3";
	public static final String SMP_DELETE_EXCEPTION = "05E4";
	public static final String CREATE_LPAR_IN_INVALID_STATE = "05E5";
	public static final String DELETE_LPAR_INCORRECT_LPAR_STATE = "05E6";
	public static final String ACTIVATE_INCORRECT_PROFILE = "05E7";
	public static final String DELETE_LPAR_INCORRECT_CEC_STATE = "05E8";
	public static final String LPAR_ACTIVATION_FAILED = "05E9";
	public static final String ACTIVATE_INCORRECT_LPAR_STATE = "05EA";
	public static final String CREATE_LPAR_FAILED = "05EB";
	public static final String DELETE_LPAR_FAILED = "05EC";
	public static final String SET_LPAR_PROPERTY_FAILED = "05ED";
	public static final String PROVIDER_GET_SP_LOG_ENTRY_FAILED = "05EE";
	public static final String PROVIDER_LPAR_USER_DEF_NAME_NOT_FOUND = "05EF";
	public static final String CREATE_LPAR_IN_INVALID_MODE = "05F0";
	public static final String DELETE_LPAR_INCORRECT_CEC_MODE = "05F1";
	public static final String NO_PORT_OR_SESSION_INFO_FOR_VTERM = "05F2";
	public static final String SHOW_OSRESET_DIALOG_FAILED = "05F3";
	public static final String SHOW_LPAR_ACTIVATE_DIALOG_FAILED = "05F4";
	public static final String SHOW_CREATE_PARTITION_DIALOG_FAILED = "05F5";
	public static final String EXECUTE_CREATE_LPAR_TASK_FAILED = "05F6";
	public static final String EXECUTE_OPEN_VTERM_TASK_FAILED = "05F7";
	public static final String EXECUTE_OS_RESET_TASK_FAILED = "05F8";
	
	public static final String EXECUTE_DELETE_LPAR_TASK_FAILED = "0589";
	public static final String EXECUTE_ACTIVATE_LPAR_TASK_FAILED = "058A";
	public static final String EXECUTE_READ_BOOT_ERR_VALUE_TASK_FAILED = "058B";
	public static final String PROVIDER_LPAR_USER_DEF_NAME_EMPTY = "058C";
	public static final String PROVIDER_LPAR_USER_DEF_NAME_TOO_LONG = "058D";
	public static final String CANNOT_ACTIVATE_SMP_WHEN_POWERON = "058E";
	public static final String CANNOT_ACTIVATE_LPAR_WHEN_NO_POWER = "058F";
	public static final String CANNOT_ACTIVATE_LPAR_ON_SMP_MODE = "0590";

	// profile exceptions - Profile: 7D1-7DF
	public static final String PROVIDER_PROFILE_ACTIVE_IN_PARTITION = "07D1";
	public static final String PROVIDER_CANNOT_DELETE_DEFAULT_PROFILE = "07D2";
	public static final String PROVIDER_PROFILE_NOT_FOUND = "07D3";
	public static final String PROVIDER_PROFILE_ALREADY_EXISTS = "07D4";
	public static final String PROVIDER_SMP_PARTITION_PROFILE_CREATION_DISALLOWED = "07D5";
	public static final String PROVIDER_CANNOT_DELETE_SMP_PARTITION_PROFILE = "07D6";
	public static final String PROVIDER_CANNOT_ALTER_SMP_PARTITION_PROFILE = "07D7";
	public static final String PROVIDER_CANNOT_DELETE_DEFAULT_PROFILE_ASSOCIATION = "07D8";
	public static final String PROVIDER_CANNOT_USE_SET_TO_CHANGE_DEFAULT_PROFILE_ASSOCIATION = "07D9";
	public static final String PROFILE_NOT_FOUND_EXCEPTION = "07DA";
	public static final String PROFILE_CREATION_FAILED = "07DB";
	public static final String PROFILE_MODIFICATION_FAILED = "07DC";
	
	// system profile exceptions - Profile: 9C4-9CF
	public static final String PROVIDER_SYSTEM_PROFILE_NOT_FOUND = "09C6";
	public static final String PROVIDER_SYSTEM_PROFILE_ALREADY_EXISTS = "09C7";
	public static final String SHOW_COPY_SYSPROF_DIALOG_FAILED = "09C8";
	public static final String EXECUTE_COPY_SYSPROF_TASK_FAILED = "09C9";
	public static final String EXECUTE_DELETE_SYSPROF_TASK_FAILED = "09CA";
	public static final String ACTIVATE_SYSPROF_WITH_RUNNING_LPAR = "09CB";
	public static final String ACTIVATE_SYSPROF_WITH_SMP_IN_LPAR = "09CC";
	public static final String ACTIVATE_SYSPROF_WITH_LPAR_IN_SMP = "09CD";	

	// op panel poller exceptions
	/* Message format - BB9 */
	public static final String PROVIDER_OP_PANEL_POLLER_FAILED = "0BB9";

	// reset exception - Resets: DAE-DBx 
	public static final String PROVIDER_CANNOT_RESET_PARTITION  = "0DAE";
	public static final String PROVIDER_CANNOT_HARD_RESET_CEC = "0DAF";
	public static final String PROVIDER_SOFT_RESET_READY_SMP_CEC_ONLY = "0DB0";
	public static final String PROVIDER_IMPROPER_STATE_FOR_SOFT_OSRESET = "0DB1";
	public static final String PROVIDER_IMPROPER_STATE_FOR_HARD_OSRESET = "0DB2";
	
	// virtual terminal exceptions. Message format: FA1-0xFAx.
	public static final String PROVIDER_OPEN_VIRTUAL_TERMINAL_FAILED = "0FA1";
	public static final String PROVIDER_ALL_VIRTUAL_TERMINAL_SESSIONS_IN_USE = "0FA2";
	public static final String PROVIDER_CLOSE_VIRTUAL_TERMINAL_FAILED = "0FA3";
	public static final String PROVIDER_INVALID_SESSION_NUMBER = "0FA4";
	
	// Profile data backup/restore exceptions.  Msg format: 1195-11AD
	public static final String WRITE_TO_BACKUP_FILE_FAIL = "1195";
	public static final String BACKUP_FILE_READ_ACCESS_DENIED = "1196";
	public static final String BACKUP_FILE_READ_FAIL = "1197";
	public static final String BACKUP_FILE_NOT_FOUND = "1198";
	public static final String FULL_RESTORE_NOT_ALLOWED = "1199";
	public static final String BACKUP_PROFILE_DATA_IO_FAIL = "119A";
	public static final String RESTORE_PROFILE_DATA_FAIL = "119B";
	public static final String PROFILE_DATA_INITIALIZE_NOT_ALLOWED = "119C";
	public static final String PROFILE_DATA_RESTORE_INCORRECT_CEC_STATE = "119D";
	public static final String PROFILE_DATA_INITIALIZE_INCORRECT_CEC_STATE = "119E";
	public static final String BACKUP_FILE_NOT_VALID_EXCEPTION = "119F";
	public static final String PROFILE_DATA_RESTORE_INCORRECT_CEC_MODE = "11A0";
	public static final String PROFILE_DATA_INITIALIZE_INCORRECT_CEC_MODE = "11A1";
	public static final String SHOW_BACKUP_DIALOG_FAILED = "11A2";
	public static final String EXECUTE_BACKUP_PROFILE_DATA_TASK_FAILED = "11A3";
	public static final String BACKUP_PROFILE_DATA_TO_DEFAULT = "11A4";
	public static final String SHOW_REMOVE_BACKUP_DIALOG_FAILED = "11A5";
	public static final String REMOVE_BACKUP_TASK_FAILED = "11A6";
	public static final String NO_BACKUP_FILE_SELECTED = "11A7";
	public static final String SHOW_RESTORE_DIALOG_FAILED = "11A8";
	public static final String EXECUTE_INIT_PROF_DATA_TASK_FAILED = "11A9";
	public static final String EXECUTE_RESTORE_PROF_DATA_TASK_FAILED = "11AA";
	public static final String SHOW_RECOVER_PARTITION_DATA_DIALOG_FAILED = "11AB";
	public static final String EXECUTE_RECOVER_PARTITION_DATA_TASK_FAILED = "11AC";
	public static final String SHOW_REBUILD_DIALOG_FAILED = "11AD";
	public static final String PROF_DATA_NAME_NOT_START_WITH_NUM_OR_ALPHA = "11AE";
	public static final String PROF_DATA_NAME_WITH_ILLEGAL_CHAR = "11AF";
	
	// PROVIDER communication exceptions  Messages format:  0x1388 - 0x138x
	public static final String PROVIDER_OBTAIN_SOCKET_EXCEPTION = "138A" ;  
	public static final String EVENT_CREATE_CSP_LISTENER_FAIL  = "138B" ;   
	public static final String HSC_GET_ID_FAILED  = "138C" ;   
	public static final String PROVIDER_RELEASE_SOCKET_FAILED   = "138D" ; 
	public static final String SOCKET_ALREADY_REGISTERED  = "138E" ;
	public static final String GET_HOSTNAME_FAILED  = "138F" ;
	public static final String CEC_NOT_FOUND_IN_LCE   = "1390" ; 
	public static final String SOCKET_NOT_REGISTERED   = "1391" ;
	public static final String NULL_SOCKET   = "1392" ;    
	public static final String PRODUCT_NAMES_BUNDLE_LOAD_FAILED = "1393" ;  
	public static final String DEV_MEM_READ_ERROR = "1394" ;  
	public static final String SHOW_CONFIRMATION_DIALOG_FAILED = "1395" ;  
	
	// General exceptions for CIMOMHandle, etc.
	public static final String PROVIDER_ASSOCIATION_ACCESS_DENIED = "157D";
	public static final String NOT_EDITABLE_EXCEPTION = "157E";
	public static final String CIM_INSTANCE_NOT_FOUND = "157F";
	public static final String WRONG_NUMBER_OF_ARGUMENTS = "1580";
	public static final String PROVIDER_WRONG_METHOD_CALL = "1581";
	public static final String PROVIDER_WRONG_CIMOBJECTPATH = "1582";
	public static final String PROVIDER_WRONG_METHOD_INVOKED = "1583";
	public static final String PROVIDER_ACCESS_PERMISSION_DENIED = "1584";
	/**
	 * This is the ID every instance starts with, through the _localID initializer. It stays in
	 * place when the String constructors get null or the Throwable constructor gets something that
	 * is not a CIMException.
	 */
	public static final String CIMOM_UNKNOWN_ERROR = "1585"; // unknown error
	public static final String HSC_CIM_INSTANCE_NOT_FOUND = "1586";
	
	// Message format 0x1771 - 0x177f
	public static final String CREATE_HSC_INFO_FAILED = "1771";
	public static final String SET_HSC_INFO_FAILED = "1772";
	public static final String INVOKE_HSC_INFO_METHOD_FAILED = "1773";
	public static final String PROVIDER_GET_NUM_HSC_INFO_SLOT_FAILED  = "1774";
	public static final String PROVIDER_GET_HOST_HSC_INFO_SLOT_ID_FAILED = "1775";
	public static final String PROVIDER_GET_HSC_INFO_FAILED = "1776";
	public static final String PROVIDER_CONSTRUCT_HSC_INFO_STR_FAILED = "1777";
	public static final String PROVIDER_CREATE_CONSOLE_FAILED = "1778";
	public static final String PROVIDER_CREATE_MOTHER_BOARD_FAILED = "1779";
	public static final String PROVIDER_CREATE_CHASSIS_FAILED = "177A";
	public static final String PROVIDER_CREATE_NETWORK_SETTING_FAILED = "177B";
	public static final String PROVIDER_CREATE_LPAR_MANAGEMENT_FAILED = "177C";
	public static final String PROVIDER_CREATE_OS_FAILED = "177D";
	public static final String PROVIDER_CREATE_HSC_MEM_FAILED = "177E";
	public static final String PROVIDER_DELETE_HSC_INFO_FAILED = "177F";	
	
	// Message format 0x1780 - 0x1788
	public static final String PROVIDER_DELETE_HSC_CONSOLE_FAILED = "1780";
	public static final String UNABLE_OBTAIN_HSC_VPD_INFO = "1781";
	public static final String PROVIDER_DELETE_CONSOLE_MOTHERBOARD_FAILED = "1782";
	public static final String PROVIDER_DELETE_CONSOLE_CHASSIS_FAILED = "1783";
	public static final String PROVIDER_DELETE_CONSOLE_NETWORK_SETTING_FAILED = "1784";
	public static final String PROVIDER_DELETE_CONSOLE_LPARMANAGE_FAILED = "1785";
	public static final String PROVIDER_DELETE_CONSOLE_OS_FAILED = "1786";
	public static final String PROVIDER_DELETE_CONSOLE_MEMORY_FAILED = "1787";
	public static final String HSC_INFO_DATA_EXCEED_256_CHAR = "1788";
   
	// Message format 0x1965-0x196a
	public static final String WEBSM_GETHOST_ERROR = "1965";
	public static final String WEBSM_POWER_ON_SMP_SELECTION_ERROR = "1966";
	public static final String WEBSM_POWER_ON_SYSPROF_SELECTION_ERROR = "1967";
	public static final String WEBSM_POWER_ON_SELECTION_ERROR = "1968";
	public static final String WEBSM_GET_INFO_ERROR = "1969";
	public static final String CHANGE_DEFAULT_PROFILE_SELECTION_ERROR = "196A";

	// User management exceptions
	public static final String USER_INVALID_CHARACTER = "2329";
	public static final String USER_ALREADY_EXISTS = "232A";
	public static final String USER_SHOULDNOT_30_CHRS = "232B";
	public static final String USER_SELECT_A_ROLE = "232C";
	public static final String USER_MODIFY_FAILED = "232D";
	public static final String USER_CREATE_FAILED = "232E";
	public static final String USER_CANNOT_DELETE = "232F";
	public static final String USER_BAD_PASSWORD = "2330";
	public static final String USER_CHANGE_PASSWORD_ERROR = "2331";
	public static final String USER_CANNOT_CHANGE_HSC_USER = "2332";
	public static final String USER_SELECT_ONE_GROUP = "2333";
	public static final String USER_COULDNOT_FIND_RMC_ADD = "2334";
	public static final String USER_START_WITH_HSC = "2335";
	public static final String USER_INVALID_USER_NAME = "2336";
	public static final String USER_COULDNOT_FIND_RMC_DELETE = "2337";

	public static final String HSC_UNKNOWN_EXCEPTION = "251D";
	
	// Delimiters used to extract function execution information back from a thrown exception 
	public static final String HSCCIMExceptionIDDelimiter							= "HSCCIMExceptionID=";
	public static final String HSCCIMExceptionIsLoggedDelimiter						= "HSCCIMExceptionIsLogged=";
	/**
	 * The message is placed between this front marker and the end marker below. Because the end
	 * marker is closed on its own, a reader can find where the message stops even if the text
	 * contains commas or "=" signs.
	 */
	public static final String HSCCIMExceptionMessageFrontDelimiter					= "HSCCIMExceptionMessage=";
	public static final String HSCCIMExceptionMessageEndDelimiter					= "=HSCCIMExceptionMessage";
	
	
	/**
	 * The ID is stored and resolved to bundle text. If localID is null, the default ID and message
	 * from the field initializers stay in place.
	 */
	public HSCCIMException(String localID)
	{
		// The superclass also receives the ID, but getID and getMessage below read only this
		// class's own fields.
		super(localID);
		if(localID != null)
		{
			this._localID = localID;
			// Field initializers run after super() and before this line, so this._message already
			// holds the text for CIMOM_UNKNOWN_ERROR. That text is what the lookup receives as its
			// third argument.
			this._message = HSCResourceBundleUtil.getMessage("HSCCIMExceptionBundle", localID, this._message);
		}
	}
	
	/**
	 * Works like the single-argument constructor but fills placeholders in the bundle text from
	 * params.
	 */
	public HSCCIMException(String localID, String[] params)
	{
		super(localID);
		if(localID != null)
		{
			this._localID = localID;
			// MessageFormat.format replaces {0}, {1} and so on with params in order. For example,
			// a pattern "Profile {0} not found" with params {"p1"} gives "Profile p1 not found".
			// Placeholders with no matching element stay in the output as written.
			this._message = MessageFormat.format(HSCResourceBundleUtil.getMessage("HSCCIMExceptionBundle", localID, this._message), params);
		}
	}
	
	/**
	 * This constructor relies on the superclass no-argument constructor. A null or non-CIM
	 * throwable leaves the defaults: ID CIMOM_UNKNOWN_ERROR and its message.
	 */
	public HSCCIMException(Throwable t)
	{
		// For any CIMException, its ID is adopted and its message is looked up again in this
		// class's bundle rather than copied.
		if (t instanceof CIMException) 
		{
			this._localID = ((CIMException) t).getID();
			this._message = HSCResourceBundleUtil.getMessage("HSCCIMExceptionBundle", _localID, this._message);
		}
		
		// This check runs after the CIMException branch, which an HSCCIMException also matches.
		// For an HSCCIMException, the copied message overwrites the looked-up one and the logged
		// flag carries over, so a rethrown wrapper keeps its text and logging state.
		if (t instanceof HSCCIMException) 
		{
			this._isLogged = ((HSCCIMException) t).isLogged();
			this._message = ((HSCCIMException) t).getMessage();
		}
	}
	
	/**
	 * Overrides CIMException.getID to return this class's own ID field. After the Throwable
	 * constructor, that can be an ID the superclass never received.
	 */
	public String getID()
	{
		return this._localID;
	}

	/**
	 * Overrides Throwable.getMessage so callers see the resolved and formatted bundle text, not
	 * any message held by the superclass.
	 */
	public String getMessage()
	{
		return this._message;
	}

	/**
	 * This is only a flag held for callers; nothing in this class logs. It defaults to false, and
	 * the Throwable constructor copies it from a wrapped HSCCIMException.
	 */
	public boolean isLogged() {
		return _isLogged;
	}

	public void setLogged(boolean logged) {
		_isLogged = logged;
	}

	/**
	 * The output format depends on whether a printStackTrace override is running. Throwable prints
	 * toString() as the first line of a stack trace.
	 */
	public String toString()
	{
		String str = null; 
		
		// This is the machine-readable form. For example, ID "0004", not logged, message "X" gives
		// "HSCCIMExceptionID=0004HSCCIMExceptionIsLogged=falseHSCCIMExceptionMessage=X=HSCCIMExceptionMessage".
		// A null message appears as "null" between the markers.
		if (!_printStackTrace) {	
			str = (	HSCCIMExceptionIDDelimiter + _localID +
					HSCCIMExceptionIsLoggedDelimiter + _isLogged +
					HSCCIMExceptionMessageFrontDelimiter + _message + 
					HSCCIMExceptionMessageEndDelimiter);	
		} else {
			// This is the human-readable form used only inside printStackTrace. For example, ID
			// "0004" with message "X" prints "HSCL0004, X".
			str = new StringBuffer().append("HSCL")
									.append(_localID)
									.append(", ")
									.append(_message)
									.toString();
		}	
		
		return str;
	}
	
	/**
	 * The flag is raised only for the duration of the superclass call. That way the trace header
	 * uses the "HSCL" form, while toString outside printing keeps the delimited form.
	 */
	public void printStackTrace() {
		_printStackTrace = true;
		super.printStackTrace();
		_printStackTrace = false;
	}
	
	/**
	 * Same flag handling as the no-argument version, applied to an explicit PrintStream.
	 */
	public void printStackTrace(PrintStream printStream) {
		_printStackTrace = true;
		super.printStackTrace(printStream);
		_printStackTrace = false;
	}
	
	/**
	 * Same flag handling as the no-argument version, applied to an explicit PrintWriter.
	 */
	public void printStackTrace(PrintWriter printWriter) {
		_printStackTrace = true;
		super.printStackTrace(printWriter);
		_printStackTrace = false;
	}
	
	/**
	 * Written only by setLogged and the Throwable constructor; toString reports it in the
	 * delimited form.
	 */
	private boolean _isLogged = false;
	/**
	 * This initializer must stay above _message. Instance initializers run in textual order, and
	 * _message reads this field; moved below, the lookup would see null.
	 */
	private String _localID = HSCCIMException.CIMOM_UNKNOWN_ERROR;
	/**
	 * Computed for every instance before any constructor body runs. It gives the unknown-error
	 * text unless a constructor replaces it.
	 */
	private String _message = HSCResourceBundleUtil.getMessage("HSCCIMExceptionBundle", _localID);
	/**
	 * True only while a printStackTrace override is executing; toString reads it to pick the
	 * "HSCL" format.
	 */
	private boolean	_printStackTrace = false;
}
