package com.ibm.hsc.common.util;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Reads one packet from the LCE (the payload after its 2-byte length): a command reply or an
 * async event. Byte 0 is the error type (0 = no error), byte 4 the opcode (1 reply,
 * 5 notification event, 105 connection lost), then the command name echoed (u8 length and
 * bytes; "EVENT" for events) and the fields: a u8 count, each a key (u8 length and bytes) and a
 * value. A value is a tag and a body: I Integer, L Long, S String and B byte[] (u16 length and
 * bytes), V Vector and H Hashtable (u16 count, then values, or key and value pairs) and
 * A String[] (u16 count of string bodies).
 */
public class ParseResponse
{
	private int _errorType;
	private int _opcode;
	private String _command;
	private Hashtable _fields = new Hashtable();

	public ParseResponse(byte[] payload) throws IOException
	{
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(payload));
		_errorType = in.readUnsignedByte();
		in.skipBytes(3);
		_opcode = in.readUnsignedByte();
		_command = readText(in, in.readUnsignedByte());
		for (int n = in.readUnsignedByte(); n > 0; n--)
		{
			String key = readText(in, in.readUnsignedByte());
			_fields.put(key, readValue(in));
		}
	}

	private static String readText(DataInputStream in, int length) throws IOException
	{
		byte[] text = new byte[length];
		in.readFully(text);
		return new String(text, StandardCharsets.ISO_8859_1);
	}

	private static Object readValue(DataInputStream in) throws IOException
	{
		int tag = in.readUnsignedByte();
		switch (tag)
		{
			case 'I':
				return Integer.valueOf(in.readInt());
			case 'L':
				return Long.valueOf(in.readLong());
			case 'S':
				return readText(in, in.readUnsignedShort());
			case 'B':
				byte[] bytes = new byte[in.readUnsignedShort()];
				in.readFully(bytes);
				return bytes;
			case 'V':
				Vector vector = new Vector();
				for (int n = in.readUnsignedShort(); n > 0; n--)
					vector.add(readValue(in));
				return vector;
			case 'A':
				String[] strings = new String[in.readUnsignedShort()];
				for (int i = 0; i < strings.length; i++)
					strings[i] = readText(in, in.readUnsignedShort());
				return strings;
			case 'H':
				Hashtable table = new Hashtable();
				for (int n = in.readUnsignedShort(); n > 0; n--)
					table.put(readValue(in), readValue(in));
				return table;
			default:
				throw new IOException("Unknown value tag " + tag);
		}
	}

	/** The fields, with one more entry. */
	private Hashtable with(String key, int value)
	{
		Hashtable data = new Hashtable(_fields);
		data.put(key, Integer.valueOf(value));
		return data;
	}

	public boolean isNoErrorStatusResponse()
	{
		return _errorType == 0;
	}

	/** Whether this is the reply to the command of that name. */
	public boolean isValidResponse(String command)
	{
		return _command.equals(command);
	}

	public Hashtable getParsedData(String command)
	{
		return new Hashtable(_fields);
	}

	public Hashtable getAckData()
	{
		return with("ERROR_TYPE", _errorType);
	}

	public Hashtable getVirtualTTYData()
	{
		return getAckData();
	}

	public Hashtable getAsyncData()
	{
		return with("ASYNC_STATUS_OPCODE", _opcode);
	}
}
