package com.ibm.hsc.common.util;

import org.snia.wbem.cim.UnsignedInt8;

/**
 * Power-on values and modes sent with SET_CEC_POWER_ON_OFF, and the CSP polling frequency.
 */
public class HscConstants
{
	// Boot settings (power value 1..7); 0xFF as the power value means power off.
	public static final UnsignedInt8 POWER_ON_NORMAL = new UnsignedInt8((short)1);
	public static final UnsignedInt8 POWER_ON_DIAG_DEF = new UnsignedInt8((short)2);
	public static final UnsignedInt8 POWER_ON_SMS = new UnsignedInt8((short)3);
	public static final UnsignedInt8 POWER_ON_OPENFIRMWARE_OK = new UnsignedInt8((short)4);
	public static final UnsignedInt8 POWER_ON_DIAG_STORED = new UnsignedInt8((short)5);
	public static final UnsignedInt8 POWER_ON_STANDBY = new UnsignedInt8((short)6);

	// Power-on modes: full system (SMP) or partition.
	public static final Integer SMP_MODE = Integer.valueOf(0x00);
	public static final Integer PARTITION_MODE = Integer.valueOf(0xFF);

	public static final Integer HSC_CSP_POLLING_FREQUENCY = Integer.valueOf(610);
}
