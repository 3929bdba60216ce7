package com.ibm.hsc.cim.provider.rs6k;

import com.ibm.hsc.cim.exceptions.HSCCIMException;
import com.ibm.hsc.common.util.HSCLogUtils;
import com.ibm.hsc.common.util.HscProviderSocket;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import org.snia.wbem.cim.CIMDataType;
import org.snia.wbem.cim.CIMException;
import org.snia.wbem.cim.CIMProperty;
import org.snia.wbem.cim.CIMValue;
import org.snia.wbem.cim.UnsignedInt32;
import org.snia.wbem.cim.UnsignedInt8;

/**
 * The profile data of one managed system: partition names, LPAR profiles, system profiles and
 * the default and activated profile of each partition. It lives in the HSC save area of the
 * service processor (CSP), so every HSC managing the system sees the same data, and a raw copy
 * of it is kept in /var/hsc/profiles/<CEC>/backupFile.
 *
 * Every read that takes a socket re-reads the save area, so it shows changes made by other
 * HSCs. The callers hold the CSP lock and send the notifications; this class does neither.
 *
 * Image layout: NVRAM_SIZE bytes, the start of the save area and the whole backup file. Numbers
 * are big-endian; "utf" is a string as written by DataOutput.writeUTF.
 *   0        8 bytes   "HSCNVRAM"
 *   8        u16       format version (1)
 *   10       u16       N, the number of partition slots
 *   12       N x 32    name of partition 1..N, ISO-8859-1, NUL padded (at most 31 characters)
 *   12+32N   u16       count of LPAR profiles, then each:
 *                      u8 partition, utf setting id, utf name, u8 boot mode,
 *                      u8 service authority, u8 desired and u8 minimum processors,
 *                      u32 desired and u32 minimum memory (MB), u8 flags (1 default,
 *                      2 activated), u8 count of I/O slots, then per slot: utf drawer id,
 *                      u8 slot number, utf requirement ("R" required)
 *            u16       count of system profiles, then each:
 *                      utf name (its setting id), utf user defined name, u8 count of entries,
 *                      then per entry in activation order: u8 partition, utf LPAR profile id
 *   The rest is zero. A save area of zeros has never been written: the constructor formats it,
 *   and a later read that finds it so reports it cleared (0031).
 */
public class NVRAM
{
	// key: CEC name -> NVRAM
	public static Hashtable NVRAM_TABLE = new Hashtable();
	public static final int NVRAM_SIZE = 32768;
	static final int CHUNK = 16384;
	static final int NAME_SIZE = 32;
	static final byte[] MAGIC = "HSCNVRAM".getBytes(StandardCharsets.ISO_8859_1);
	static final int VERSION = 1;

	private final String _cecName;
	private String[] _names;
	private Vector _lpars = new Vector();	// of Lpar
	private Vector _sys = new Vector();		// of Sys

	/**
	 * Registers itself in NVRAM_TABLE first, so the restore can find it even when the save area
	 * cannot be read; then loads the save area, formatting it if it was never written.
	 */
	public NVRAM(String cecName, HscProviderSocket s) throws CIMException
	{
		_cecName = cecName;
		NVRAM_TABLE.put(cecName, this);
		try
		{
			int size = ((Integer) HscProviderUtils.doCSPCommand("GET_SIZE_HSC_SAVE_AREA", null, s).get("SIZE")).intValue();
			if (size < NVRAM_SIZE)
				throw new HSCCIMException(HSCCIMException.NVRAM_OUT_OF_NVRAM_SPACE_EXCEPTION);
			byte[] image = readImage(s);
			if (isBlank(image))
				format(s);
			else
				load(image);
			keepLocalCopy();
		} catch (Throwable t)
		{
			throw fail(t, HSCCIMException.CONSTRUCT_HSC_SAVE_AREA_FAILED);
		}
	}

	/** A copy of an image, for restores; it is not registered. */
	private NVRAM(String cecName, byte[] image) throws CIMException
	{
		_cecName = cecName;
		load(image);
	}

	/** The raw time of day of a GET_CEC_TIME_OF_DAY reply: "yyyyMMddHHmmss" in ASCII. */
	public byte[] getTime(Hashtable t)
	{
		return String.format("%04d%02d%02d%02d%02d%02d", t.get("YEAR"), t.get("MONTH"), t.get("DAY"),
			t.get("HOUR"), t.get("MINUTE"), t.get("SECOND")).getBytes(StandardCharsets.US_ASCII);
	}

	/** The id form of a raw time: "2026/12/17/9/5/7". */
	public static String printableTimestamp(String raw)
	{
		StringBuffer id = new StringBuffer(String.valueOf(Integer.parseInt(raw.substring(0, 4))));
		for (int i = 4; i < 14; i += 2)
			id.append('/').append(Integer.parseInt(raw.substring(i, i + 2)));
		return id.toString();
	}

	// ---------------------------------------------------------------- LPAR profiles

	/** Partition 0 is the name space of the system profiles. */
	public synchronized boolean isDuplicatedAtPartition(int partId, String udn, HscProviderSocket s) throws CIMException
	{
		return read(s, HSCCIMException.NVRAM_CHECKING_DUPLICATED_NAME_FAILED, () -> nameTaken(partId, udn, null));
	}

	/** Answered from the copy in memory. */
	public synchronized boolean existInPartition(int partId, String settingId)
	{
		Lpar l = lpar(settingId);
		return l != null && l.part == partId;
	}

	public synchronized Vector getLPARProfile(String settingId, HscProviderSocket s) throws CIMException
	{
		return read(s, HSCCIMException.NVRAM_GET_LPAR_PROFILE_FAILED, () -> lpar(settingId) == null ? null : lpar(settingId).toVector());
	}

	public synchronized Vector getDefaultLPARProfile(int partId, HscProviderSocket s) throws CIMException
	{
		return read(s, HSCCIMException.NVRAM_GET_DEFAULT_LPAR_PROFILE_FAILED, () -> flagged(partId, Lpar.DEFAULT));
	}

	public synchronized Vector getActivatedLPARProfile(int partId, HscProviderSocket s) throws CIMException
	{
		return read(s, HSCCIMException.NVRAM_GET_ACTIVATED_LPAR_PROFILE_FAILED, () -> flagged(partId, Lpar.ACTIVATED));
	}

	/** A null setting id clears the default of the partition. */
	public synchronized void setDefaultLPARProfile(int partId, String settingId, HscProviderSocket s) throws CIMException
	{
		change(s, HSCCIMException.NVRAM_SET_DEFAULT_LPAR_PROFILE_FAILED, () -> flag(partId, settingId, Lpar.DEFAULT));
	}

	public synchronized void setActivatedLPARProfile(int partId, String settingId, HscProviderSocket s) throws CIMException
	{
		change(s, HSCCIMException.NVRAM_SET_ACTIVATED_LPAR_PROFILE_FAILED, () -> flag(partId, settingId, Lpar.ACTIVATED));
	}

	/** A Vector of LPAR profile vectors; empty, never null, when the partition has none. */
	public synchronized Vector getLPARProfilesAtPartition(int partId, HscProviderSocket s) throws CIMException
	{
		return read(s, HSCCIMException.NVRAM_GET_LPAR_PROFILES_AT_PARTITION_FAILED, () -> {
			Vector v = new Vector();
			for (Enumeration e = _lpars.elements(); e.hasMoreElements();)
			{
				Lpar l = (Lpar) e.nextElement();
				if (l.part == partId)
					v.add(l.toVector());
			}
			return v;
		});
	}

	/** props holds the eleven CIM properties SettingID .. IORequirement; any may be absent. */
	public synchronized void createLPARProfile(int partId, String udn, String settingId, Vector props, HscProviderSocket s) throws CIMException
	{
		change(s, HSCCIMException.NVRAM_CREATE_LPAR_PROFILE_FAILED, () -> {
			Lpar l = new Lpar();
			l.part = partId;
			l.id = settingId;
			rename(l, udn);
			l.set(props);
			_lpars.add(l);
		});
	}

	/** Overwrites the settings of the profile; a non-null newUdn renames it. */
	public synchronized void saveLPARProfile(String oldUdn, String settingId, Vector props, String newUdn, HscProviderSocket s) throws CIMException
	{
		change(s, HSCCIMException.NVRAM_SAVE_LPAR_PROFILE_FAILED, () -> {
			if (newUdn != null)
				rename(lpar(settingId), newUdn);
			lpar(settingId).set(props);
		});
	}

	/** Also drops the profile from every system profile. */
	public synchronized void removeLPARProfile(String settingId, HscProviderSocket s) throws CIMException
	{
		change(s, HSCCIMException.NVRAM_REMOVE_LPAR_PROFILE_FAILED, () -> {
			_lpars.remove(lpar(settingId));
			for (Enumeration e = _sys.elements(); e.hasMoreElements();)
				((Sys) e.nextElement()).remove(settingId);
		});
	}

	// ---------------------------------------------------------------- system profiles

	public synchronized Vector getSysProfile(String name, HscProviderSocket s) throws CIMException
	{
		return read(s, HSCCIMException.NVRAM_GET_SYS_PROFILE_FAILED, () -> sys(name) == null ? null : sys(name).toVector());
	}

	public synchronized Vector getAllSysProfiles(HscProviderSocket s) throws CIMException
	{
		return read(s, HSCCIMException.NVRAM_GET_ALL_SYS_PROFILES_FAILED, () -> {
			Vector v = new Vector();
			for (Enumeration e = _sys.elements(); e.hasMoreElements();)
				v.add(((Sys) e.nextElement()).toVector());
			return v;
		});
	}

	/** props holds the Name and UserDefinedName properties, the same as the arguments. */
	public synchronized void createSysProfile(String udn, String name, Vector props, HscProviderSocket s) throws CIMException
	{
		change(s, HSCCIMException.NVRAM_CREATE_SYS_PROFILE_FAILED, () -> {
			Sys p = new Sys();
			p.id = name;
			rename(p, udn);
			_sys.add(p);
		});
	}

	public synchronized void removeSysProfile(String name, HscProviderSocket s) throws CIMException
	{
		change(s, HSCCIMException.NVRAM_REMOVE_SYS_PROFILE_FAILED, () -> _sys.remove(sys(name)));
	}

	public synchronized void setSysProfileUserDefName(String name, String newUdn, HscProviderSocket s) throws CIMException
	{
		change(s, HSCCIMException.NVRAM_SET_SYS_PROF_USER_DEF_NAME_FAILED, () -> rename(sys(name), newUdn));
	}

	/**
	 * A system profile lists one LPAR profile per partition: one already listed for the
	 * partition is replaced in its place, else the entry is appended. Partition 0 takes the
	 * built-in ids of the full system partition.
	 */
	public synchronized void addLparProfileToSysProfile(String sysName, String lparSettingId, int partId, HscProviderSocket s) throws CIMException
	{
		change(s, HSCCIMException.NVRAM_ADD_LPAR_PROF_TO_SYS_PROF_FAILED, () -> {
			Sys p = sys(sysName);
			int i = p.parts.indexOf(Integer.valueOf(partId));
			if (i < 0)
			{
				p.parts.add(Integer.valueOf(partId));
				p.ids.add(lparSettingId);
			}
			else
				p.ids.set(i, lparSettingId);
		});
	}

	public synchronized void deleteLparProfileFromSysProfile(String sysName, String lparSettingId, HscProviderSocket s) throws CIMException
	{
		change(s, HSCCIMException.NVRAM_DELETE_LPAR_PROF_FROM_SYS_PROF_FAILED, () -> sys(sysName).remove(lparSettingId));
	}

	// ---------------------------------------------------------------- partition names

	/** "" for an unused slot. */
	public synchronized String getPartitionName(int partId, HscProviderSocket s) throws CIMException
	{
		return read(s, HSCCIMException.NVRAM_GET_PARTITION_NAME_FAILED, () -> _names[partId - 1]);
	}

	/** Index i is partition i + 1; the length is the number of partition slots. */
	public synchronized String[] getAllPartitionNames(HscProviderSocket s) throws CIMException
	{
		return read(s, HSCCIMException.NVRAM_GET_ALL_LPAR_NAMES_FAILED, () -> (String[]) _names.clone());
	}

	/** The name ends at its first NUL, so 32 NULs clear it. */
	public synchronized void setPartitionName(int partId, String name, HscProviderSocket s) throws CIMException
	{
		change(s, HSCCIMException.NVRAM_SET_LPAR_NAME_FAILED, () -> {
			String cut = name.indexOf('\0') < 0 ? name : name.substring(0, name.indexOf('\0'));
			if (cut.getBytes(StandardCharsets.ISO_8859_1).length >= NAME_SIZE)
				throw new HSCCIMException(HSCCIMException.NVRAM_OUT_OF_NAME_SPACE_EXCEPTION);
			_names[partId - 1] = cut;
		});
	}

	/** What a read or change does with the data just read from the save area. */
	private interface Step<T>
	{
		T run() throws Exception;
	}

	private interface Change
	{
		void run() throws Exception;
	}

	/** Re-reads the save area and runs the step; a failure is reported as code. */
	private <T> T read(HscProviderSocket s, String code, Step<T> step) throws CIMException
	{
		try
		{
			refresh(s);
			return step.run();
		} catch (Throwable t)
		{
			throw fail(t, code);
		}
	}

	/** As read, then writes the changed data back. */
	private void change(HscProviderSocket s, String code, Change step) throws CIMException
	{
		read(s, code, () -> {
			step.run();
			write(s);
			return null;
		});
	}

	// ---------------------------------------------------------------- backup and restore

	/**
	 * Writes the data to the CSP (writeToCsp) or reads it from there, and with keepLocalCopy
	 * writes its image to localCopy (null: /var/hsc/profiles/<CEC>/backupFile).
	 */
	public synchronized void buildNVRAM(HscProviderSocket s, boolean writeToCsp, File localCopy, boolean keepLocalCopy) throws CIMException
	{
		try
		{
			if (writeToCsp)
				writeImage(toImage(), s);
			else
				refresh(s);
			if (keepLocalCopy)
				backup(localCopy);
		} catch (Throwable t)
		{
			throw fail(t, HSCCIMException.BUILD_HSC_SAVE_AREA_FAILED);
		}
	}

	/** Takes all the data of an image file (full restore); returns this NVRAM. */
	public synchronized NVRAM buildNVRAMFromLocalCopy(HscProviderSocket s, File f, boolean writeToCsp, boolean keepLocalCopy) throws CIMException
	{
		try
		{
			load(Files.readAllBytes(f.toPath()));
			if (writeToCsp)
				writeImage(toImage(), s);
			if (keepLocalCopy)
				backup(null);
			return this;
		} catch (Throwable t)
		{
			throw fail(t, HSCCIMException.BUILD_NVRAM_FROM_LOCAL_COPY_FAILED);
		}
	}

	/**
	 * Merges the data of the managed system (the save area, or localCopy when the save area
	 * cannot be read) with the backup file: action 2 gives the managed system priority, 3 the
	 * backup. What has priority is kept whole; the other adds partition names for empty slots,
	 * profiles whose id and name are free, and a default or activated profile where the
	 * partition has none. System profile entries for missing LPAR profiles are dropped. The
	 * result is written to the CSP; returns this NVRAM.
	 */
	public synchronized NVRAM priorityRestore(File localCopy, File backup, int action, HscProviderSocket s) throws CIMException
	{
		try
		{
			NVRAM cec;
			try
			{
				cec = new NVRAM(_cecName, readImage(s));
			} catch (CIMException e)
			{
				cec = new NVRAM(_cecName, Files.readAllBytes(localCopy.toPath()));
			}
			NVRAM other = new NVRAM(_cecName, Files.readAllBytes(backup.toPath()));
			NVRAM first = action == 3 ? other : cec;
			NVRAM second = first == other ? cec : other;
			String[] names = (String[]) first._names.clone();
			for (int i = 0; i < names.length && i < second._names.length; i++)
				if (names[i].length() == 0)
					names[i] = second._names[i];
			_names = names;
			_lpars = new Vector(first._lpars);
			_sys = new Vector(first._sys);
			for (Enumeration e = second._lpars.elements(); e.hasMoreElements();)
			{
				Lpar l = (Lpar) e.nextElement();
				if (lpar(l.id) == null && !nameTaken(l.part, l.name, null))
				{
					if (flagged(l.part, Lpar.DEFAULT) != null)
						l.flags &= ~Lpar.DEFAULT;
					if (flagged(l.part, Lpar.ACTIVATED) != null)
						l.flags &= ~Lpar.ACTIVATED;
					_lpars.add(l);
				}
			}
			for (Enumeration e = second._sys.elements(); e.hasMoreElements();)
			{
				Sys p = (Sys) e.nextElement();
				if (sys(p.id) == null && !nameTaken(0, p.name, null))
					_sys.add(p);
			}
			for (Enumeration e = _sys.elements(); e.hasMoreElements();)
			{
				Sys p = (Sys) e.nextElement();
				for (int i = p.ids.size() - 1; i >= 0; i--)
					if (((Integer) p.parts.get(i)).intValue() != 0 && lpar((String) p.ids.get(i)) == null)
						p.remove((String) p.ids.get(i));
			}
			write(s);
			return this;
		} catch (Throwable t)
		{
			throw fail(t, HSCCIMException.NVRAM_PRIORITY_RESTORE_FAILED);
		}
	}

	/** Writes an empty formatted save area: no names, profiles, defaults or activations. */
	public synchronized void initialize(HscProviderSocket s) throws CIMException
	{
		try
		{
			format(s);
		} catch (Throwable t)
		{
			throw fail(t, HSCCIMException.INITIALIZE_HSC_SAVE_AREA_FAILED);
		}
	}

	// ---------------------------------------------------------------- the image

	private void format(HscProviderSocket s) throws CIMException, IOException
	{
		int slots = ((Integer) HscProviderUtils.doCSPCommand("GET_NUM_LPAR_SLOTS", null, s).get("NUM_LPAR_SLOTS")).intValue();
		_names = new String[slots];
		Arrays.fill(_names, "");
		_lpars = new Vector();
		_sys = new Vector();
		write(s);
	}

	private void refresh(HscProviderSocket s) throws CIMException, IOException
	{
		load(readImage(s));
	}

	/** Writes the data to the CSP, then to the local copy. */
	private void write(HscProviderSocket s) throws CIMException, IOException
	{
		writeImage(toImage(), s);
		keepLocalCopy();
	}

	/** Refreshes the local copy; a failure is only logged. */
	private void keepLocalCopy()
	{
		try
		{
			backup(null);
		} catch (Throwable t)
		{
			HSCLogUtils.serverLog(t, HSCLogUtils._ProfileClassLogInfo);
		}
	}

	private byte[] readImage(HscProviderSocket s) throws CIMException
	{
		byte[] image = new byte[NVRAM_SIZE];
		for (int off = 0; off < NVRAM_SIZE; off += CHUNK)
		{
			byte[] data = (byte[]) HscProviderUtils.doCSPCommand("GET_HSC_SAVE_AREA",
				new String[] {Integer.toHexString(off), Integer.toString(CHUNK)}, s).get("DATA");
			System.arraycopy(data, 0, image, off, CHUNK);
		}
		return image;
	}

	private void writeImage(byte[] image, HscProviderSocket s) throws CIMException
	{
		for (int off = 0; off < NVRAM_SIZE; off += CHUNK)
			HscProviderUtils.doCSPCommand("SET_HSC_SAVE_AREA",
				new String[] {Integer.toHexString(off), new String(image, off, CHUNK, StandardCharsets.ISO_8859_1)}, s);
	}

	private void backup(File f) throws CIMException
	{
		try
		{
			if (f == null)
				f = new File("/var/hsc/profiles/" + _cecName + "/backupFile");
			f.getParentFile().mkdirs();
			Files.write(f.toPath(), toImage());
		} catch (IOException e)
		{
			HSCLogUtils.serverLog(e, HSCLogUtils._ProfileClassLogInfo);
			throw new HSCCIMException(HSCCIMException.NVRAM_BACKUP_TO_LOCAL_FILE_FAILED);
		}
	}

	private static boolean isBlank(byte[] image)
	{
		for (int i = 0; i < image.length; i++)
			if (image[i] != 0)
				return false;
		return true;
	}

	private void load(byte[] image) throws CIMException
	{
		if (image.length == NVRAM_SIZE && isBlank(image))
			throw new HSCCIMException(HSCCIMException.HSC_SAVE_AREA_CLEARED_EXCEPTION);
		try
		{
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(image));
			byte[] magic = new byte[MAGIC.length];
			in.readFully(magic);
			if (image.length != NVRAM_SIZE || !Arrays.equals(magic, MAGIC) || in.readUnsignedShort() != VERSION)
				throw new HSCCIMException(HSCCIMException.HSC_SAVE_AREA_CORRUPTED_EXCEPTION);
			String[] names = new String[in.readUnsignedShort()];
			byte[] name = new byte[NAME_SIZE];
			for (int i = 0; i < names.length; i++)
			{
				in.readFully(name);
				names[i] = new String(name, StandardCharsets.ISO_8859_1);
				names[i] = names[i].substring(0, names[i].indexOf('\0'));
			}
			Vector lpars = new Vector();
			for (int n = in.readUnsignedShort(); n > 0; n--)
				lpars.add(new Lpar(in));
			Vector sys = new Vector();
			for (int n = in.readUnsignedShort(); n > 0; n--)
				sys.add(new Sys(in));
			_names = names;
			_lpars = lpars;
			_sys = sys;
		} catch (IOException | RuntimeException e)
		{
			throw new HSCCIMException(HSCCIMException.HSC_SAVE_AREA_CORRUPTED_EXCEPTION);
		}
	}

	private byte[] toImage() throws IOException, CIMException
	{
		ByteArrayOutputStream bytes = new ByteArrayOutputStream(NVRAM_SIZE);
		DataOutputStream out = new DataOutputStream(bytes);
		out.write(MAGIC);
		out.writeShort(VERSION);
		out.writeShort(_names.length);
		for (int i = 0; i < _names.length; i++)
			out.write(Arrays.copyOf(_names[i].getBytes(StandardCharsets.ISO_8859_1), NAME_SIZE));
		out.writeShort(_lpars.size());
		for (Enumeration e = _lpars.elements(); e.hasMoreElements();)
			((Lpar) e.nextElement()).write(out);
		out.writeShort(_sys.size());
		for (Enumeration e = _sys.elements(); e.hasMoreElements();)
			((Sys) e.nextElement()).write(out);
		if (bytes.size() > NVRAM_SIZE)
			throw new HSCCIMException(HSCCIMException.NVRAM_OUT_OF_NVRAM_SPACE_EXCEPTION);
		return Arrays.copyOf(bytes.toByteArray(), NVRAM_SIZE);
	}

	// ---------------------------------------------------------------- lookups

	private Lpar lpar(String settingId)
	{
		return (Lpar) find(_lpars, settingId);
	}

	private Sys sys(String name)
	{
		return (Sys) find(_sys, name);
	}

	private static Profile find(Vector profiles, String id)
	{
		for (Enumeration e = profiles.elements(); e.hasMoreElements();)
		{
			Profile p = (Profile) e.nextElement();
			if (p.id.equals(id))
				return p;
		}
		return null;
	}

	/** Whether another profile of the partition (0: the system profiles) has the name. */
	private boolean nameTaken(int partId, String udn, Profile self)
	{
		for (Enumeration e = (partId == 0 ? _sys : _lpars).elements(); e.hasMoreElements();)
		{
			Profile p = (Profile) e.nextElement();
			if (p != self && p.part == partId && p.name.equals(udn.trim()))
				return true;
		}
		return false;
	}

	/** Names the LPAR or system profile, refusing a name that another one of its partition has. */
	private void rename(Profile profile, String udn) throws HSCCIMException
	{
		if (nameTaken(profile.part, udn, profile))
			throw new HSCCIMException(HSCCIMException.NVRAM_PROFILE_NAME_ALREADY_IN_USE_EXCEPTION);
		profile.name = udn.trim();
	}

	private Vector flagged(int partId, int flag)
	{
		for (Enumeration e = _lpars.elements(); e.hasMoreElements();)
		{
			Lpar l = (Lpar) e.nextElement();
			if (l.part == partId && (l.flags & flag) != 0)
				return l.toVector();
		}
		return null;
	}

	/** Gives the flag to that profile of the partition alone; a null id leaves it to none. */
	private void flag(int partId, String settingId, int flag)
	{
		Lpar chosen = lpar(settingId);
		if (settingId != null && (chosen == null || chosen.part != partId))
			throw new IllegalArgumentException(settingId + " is not a profile of partition " + partId);
		for (Enumeration e = _lpars.elements(); e.hasMoreElements();)
		{
			Lpar l = (Lpar) e.nextElement();
			if (l.part == partId)
				l.flags = l == chosen ? l.flags | flag : l.flags & ~flag;
		}
	}

	/** Keeps a CIMException (its own code); anything else is logged and reported as code. */
	private static CIMException fail(Throwable t, String code)
	{
		if (t instanceof CIMException)
			return (CIMException) t;
		HSCLogUtils.serverLog(t, HSCLogUtils._ProfileClassLogInfo);
		return new HSCCIMException(code);
	}

	private static CIMProperty property(String name, Object value, int arrayType)
	{
		return new CIMProperty(name, new CIMValue(value, arrayType == 0 ? null : new CIMDataType(arrayType)));
	}

	/** The value of element i of a vector of CIM properties, or null. */
	private static Object value(Vector props, int i)
	{
		CIMProperty p = (CIMProperty) props.elementAt(i);
		return p == null || p.getValue() == null ? null : p.getValue().getValue();
	}

	private static long number(Vector props, int i)
	{
		Object o = value(props, i);
		return o == null ? 0 : ((Number) o).longValue();
	}

	/** What LPAR and system profiles share; a system profile keeps partition 0. */
	private static class Profile
	{
		int part;
		String id, name;
	}

	/** An LPAR profile; its vector has the 13 properties of LPAR_PROFILE_SETTING_ID .. IS_ACTIVATED. */
	private static class Lpar extends Profile
	{
		static final int DEFAULT = 1;
		static final int ACTIVATED = 2;

		int bootMode, serviceAuthority, desiredCpus, minimumCpus, flags;
		long desiredMemory, minimumMemory;
		Vector drawers = new Vector(), slots = new Vector(), requirements = new Vector();

		Lpar()
		{
		}

		Lpar(DataInputStream in) throws IOException
		{
			part = in.readUnsignedByte();
			id = in.readUTF();
			name = in.readUTF();
			bootMode = in.readUnsignedByte();
			serviceAuthority = in.readUnsignedByte();
			desiredCpus = in.readUnsignedByte();
			minimumCpus = in.readUnsignedByte();
			desiredMemory = in.readInt() & 0xFFFFFFFFL;
			minimumMemory = in.readInt() & 0xFFFFFFFFL;
			flags = in.readUnsignedByte();
			for (int n = in.readUnsignedByte(); n > 0; n--)
			{
				drawers.add(in.readUTF());
				slots.add(new UnsignedInt8((short) in.readUnsignedByte()));
				requirements.add(in.readUTF());
			}
		}

		/** From the eleven properties SettingID .. IORequirement; the id and name stay. */
		void set(Vector props)
		{
			bootMode = (int) number(props, 2);
			serviceAuthority = (int) number(props, 3);
			desiredCpus = (int) number(props, 4);
			minimumCpus = (int) number(props, 5);
			desiredMemory = number(props, 6);
			minimumMemory = number(props, 7);
			Object o = value(props, 8);
			drawers = o == null ? new Vector() : new Vector((Vector) o);
			o = value(props, 9);
			slots = o == null ? new Vector() : new Vector((Vector) o);
			o = value(props, 10);
			requirements = o == null ? new Vector() : new Vector((Vector) o);
		}

		void write(DataOutputStream out) throws IOException
		{
			out.writeByte(part);
			out.writeUTF(id);
			out.writeUTF(name);
			out.writeByte(bootMode);
			out.writeByte(serviceAuthority);
			out.writeByte(desiredCpus);
			out.writeByte(minimumCpus);
			out.writeInt((int) desiredMemory);
			out.writeInt((int) minimumMemory);
			out.writeByte(flags);
			out.writeByte(drawers.size());
			for (int i = 0; i < drawers.size(); i++)
			{
				out.writeUTF((String) drawers.get(i));
				out.writeByte(((Number) slots.get(i)).intValue());
				out.writeUTF((String) requirements.get(i));
			}
		}

		Vector toVector()
		{
			Vector v = new Vector();
			v.add(property("SettingID", id, 0));
			v.add(property("UserDefinedName", name, 0));
			v.add(property("BootMode", new UnsignedInt8((short) bootMode), 0));
			v.add(property("ServiceAuthority", new UnsignedInt8((short) serviceAuthority), 0));
			v.add(property("DesiredCPUCount", new UnsignedInt8((short) desiredCpus), 0));
			v.add(property("MinimumCPUCount", new UnsignedInt8((short) minimumCpus), 0));
			v.add(property("DesiredMemoryMB", new UnsignedInt32(desiredMemory), 0));
			v.add(property("MinimumMemoryMB", new UnsignedInt32(minimumMemory), 0));
			v.add(property("IODrawer", new Vector(drawers), CIMDataType.STRING_ARRAY));
			v.add(property("IOSlots", new Vector(slots), CIMDataType.UINT8_ARRAY));
			v.add(property("IORequirement", new Vector(requirements), CIMDataType.STRING_ARRAY));
			v.add(property("IsDefault", Boolean.valueOf((flags & DEFAULT) != 0), 0));
			v.add(property("IsActivated", Boolean.valueOf((flags & ACTIVATED) != 0), 0));
			return v;
		}
	}

	/** A system profile; its vector has the 6 elements of SYS_PROFILE_SETTING_ID .. IS_ACTIVATED. */
	private static class Sys extends Profile
	{
		Vector ids = new Vector(), parts = new Vector();	// of String, of Integer

		Sys()
		{
		}

		Sys(DataInputStream in) throws IOException
		{
			id = in.readUTF();
			name = in.readUTF();
			for (int n = in.readUnsignedByte(); n > 0; n--)
			{
				parts.add(Integer.valueOf(in.readUnsignedByte()));
				ids.add(in.readUTF());
			}
		}

		void remove(String lparSettingId)
		{
			int i = ids.indexOf(lparSettingId);
			if (i >= 0)
			{
				ids.remove(i);
				parts.remove(i);
			}
		}

		void write(DataOutputStream out) throws IOException
		{
			out.writeUTF(id);
			out.writeUTF(name);
			out.writeByte(ids.size());
			for (int i = 0; i < ids.size(); i++)
			{
				out.writeByte(((Integer) parts.get(i)).intValue());
				out.writeUTF((String) ids.get(i));
			}
		}

		Vector toVector()
		{
			Vector partIds = new Vector();
			for (Enumeration e = parts.elements(); e.hasMoreElements();)
				partIds.add(new UnsignedInt8(((Integer) e.nextElement()).shortValue()));
			Vector v = new Vector();
			v.add(property("Name", id, 0));
			v.add(property("UserDefinedName", name, 0));
			v.add(property("LparProfiles", new Vector(ids), CIMDataType.STRING_ARRAY));
			v.add(property("PartitionIds", partIds, CIMDataType.UINT8_ARRAY));
			// Default and activated system profiles are not kept.
			v.add(property("IsDefault", Boolean.FALSE, 0));
			v.add(property("IsActivated", Boolean.FALSE, 0));
			return v;
		}
	}
}
