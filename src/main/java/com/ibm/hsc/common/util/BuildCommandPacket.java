package com.ibm.hsc.common.util;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * Builds the packet of one CSP command as the LCE takes it: 01, the command name (u8 length and
 * bytes), the argument count (u8), then each argument (u16 length and bytes). Text is
 * ISO-8859-1. Every SET_NOTIFICATION_EVENT_* command goes out as SET_NOTIFICATION_EVENT. A packet
 * never starts with 0xff, which marks the LCE's own control messages.
 */
public class BuildCommandPacket
{
	public static byte[] buildCommand(String command, String[] args) throws IOException
	{
		if (command.startsWith("SET_NOTIFICATION_EVENT"))
			command = "SET_NOTIFICATION_EVENT";
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		byte[] name = command.getBytes(StandardCharsets.ISO_8859_1);
		out.writeByte(1);
		out.writeByte(name.length);
		out.write(name);
		// No arguments (null) is a count of 0.
		out.writeByte(args == null ? 0 : args.length);
		for (int i = 0; args != null && i < args.length; i++)
		{
			byte[] arg = args[i].getBytes(StandardCharsets.ISO_8859_1);
			out.writeShort(arg.length);
			out.write(arg);
		}
		return bytes.toByteArray();
	}
}
