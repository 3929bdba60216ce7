package com.ibm.hsc.common.util;

/**
 * Ids of the system events the providers record with HSCLogUtils.logSystemEvent.
 */
public class SystemEventsIds
{
	public static final int NEW_CEC_CREATED = 1;
	public static final int CLEAR_BOOT_ERROR_VALUES = 2;
	public static final int IO_SLOT_FREED = 3;
	public static final int IO_SLOT_ASSIGNED = 4;
	public static final int PROCESSOR_FREED = 5;
	public static final int PROCESSOR_ASSIGNED = 6;
	public static final int MEMORY_ASSIGNED = 7;
}
