// Part of the LCE/CSP stand-in (see LceServer): the state one simulated managed system's service
// processor keeps, and the CSP commands that read and change it.
package lce;

import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeSet;
import java.util.Vector;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

/**
 * One managed system (CEC) as its service processor keeps it. Config keys, each after the
 * system's id and a dot: name (the CEC Name the providers use), userName, mode (0 full system,
 * 255 partitions), capability, state (1 ready, 3 powered off), powerPolicy, lparSlots,
 * lpar.N.name / definition / state / memory, processors, processor.N.status / lpar,
 * memory.installed / available / failed / regionSize / pageTableRatio (MB), drawers (ids),
 * drawer.ID.class / location, drawer.ID.slot.P (position P from 0: slot number, PCI bus, location
 * code, PCI class code, vendor and device id in hex, status, owning LPAR), hscInfoSlots,
 * hscInfoSize, saveAreaSize, vttySessions (per partition), spLog.N (lines separated by '|').
 * Arguments are read with the radix the providers write them in: hex by default, decimal for the
 * event mask, notification resource and action, sequence numbers, lengths and memory amounts.
 */
class Cec
{
	/** The largest data block one reply carries (a reply is at most 65535 bytes). */
	private static final int MAX_DATA = 65000;

	final String name;
	private final LceServer _server;
	private final List<LceServer.Conn> _listeners = new CopyOnWriteArrayList<>();
	private String _userName;
	private int _mode, _state, _eventMask, _sequence;
	private final int _capability;
	private final Map<Integer, Integer> _policies = new HashMap<>();
	/** Bumped by every power change, so a delayed step of an earlier one does nothing. */
	private int _generation;
	private String _lockOwner;
	/** Partitions 1..n; [0] stands for the CEC itself and holds its terminal sessions. */
	private final Lpar[] _lpars;
	private final int[] _procStatus, _procOwner;
	private final long _installed, _available, _failed, _region;
	private final int _ratio;
	private final Map<String, Drawer> _drawers = new LinkedHashMap<>();
	private final String[] _hscSlotOwner, _hscInfo;
	private final int _hscInfoSize, _vttySessions;
	private final byte[] _saveArea;
	private final Map<Integer, Vector<String>> _spLog = new HashMap<>();

	Cec(LceServer server, Properties config, String id)
	{
		_server = server;
		String p = id + ".";
		name = config.getProperty(p + "name", id).trim();
		_userName = text(config, p + "userName", name);
		_mode = num(config, p + "mode", 255);
		_capability = num(config, p + "capability", 255);
		_state = num(config, p + "state", 3);
		_policies.put(1, num(config, p + "powerPolicy", 0));
		_lpars = new Lpar[num(config, p + "lparSlots", 0) + 1];
		_lpars[0] = new Lpar();
		for (int i = 1; i < _lpars.length; i++)
		{
			Lpar l = _lpars[i] = new Lpar();
			String q = p + "lpar." + i + ".";
			l.name = text(config, q + "name", "");
			l.definition = num(config, q + "definition", l.name.isEmpty() ? 4 : 10);
			l.state = _state == 3 ? 1 : num(config, q + "state", 1);
			l.memory = num(config, q + "memory", 0);
		}
		_procStatus = new int[num(config, p + "processors", 0)];
		_procOwner = new int[_procStatus.length];
		for (int i = 0; i < _procStatus.length; i++)
		{
			_procStatus[i] = num(config, p + "processor." + i + ".status", 1);
			_procOwner[i] = num(config, p + "processor." + i + ".lpar", 0);
		}
		_installed = num(config, p + "memory.installed", 0);
		_available = num(config, p + "memory.available", (int)_installed);
		_failed = num(config, p + "memory.failed", 0);
		_region = num(config, p + "memory.regionSize", 256);
		_ratio = num(config, p + "memory.pageTableRatio", 64);
		for (String d : text(config, p + "drawers", "").split(","))
		{
			if (d.trim().isEmpty())
				continue;
			Drawer drawer = new Drawer();
			String q = p + "drawer." + d.trim() + ".";
			drawer.cls = num(config, q + "class", 0);
			drawer.location = text(config, q + "location", "");
			for (int pos = 0; config.getProperty(q + "slot." + pos) != null; pos++)
			{
				String[] v = config.getProperty(q + "slot." + pos).split(",", -1);
				Slot s = new Slot();
				s.number = Integer.parseInt(v[0].trim());
				s.bus = Integer.parseInt(v[1].trim());
				s.location = v[2].trim();
				s.classCode = v[3].trim();
				s.vendor = Integer.parseInt(v[4].trim(), 16);
				s.device = Integer.parseInt(v[5].trim(), 16);
				s.status = Integer.parseInt(v[6].trim());
				s.owner = v.length > 7 ? Integer.parseInt(v[7].trim()) : 0;
				drawer.slots.add(s);
			}
			_drawers.put(d.trim(), drawer);
		}
		_hscSlotOwner = new String[num(config, p + "hscInfoSlots", 4)];
		_hscInfo = new String[_hscSlotOwner.length];
		Arrays.fill(_hscInfo, "");
		_hscInfoSize = num(config, p + "hscInfoSize", 256);
		_saveArea = new byte[num(config, p + "saveAreaSize", 32768)];
		_vttySessions = num(config, p + "vttySessions", 1);
		for (int i = 0; i < 256; i++)
		{
			String entry = config.getProperty(p + "spLog." + i);
			if (entry != null)
			{
				Vector<String> lines = new Vector<>();
				for (String line : entry.split("\\|"))
					lines.add(line.trim());
				_spLog.put(i, lines);
			}
		}
	}

	private static String text(Properties config, String key, String dflt)
	{
		return config.getProperty(key, dflt).trim();
	}

	private static int num(Properties config, String key, int dflt)
	{
		return Integer.parseInt(text(config, key, Integer.toString(dflt)));
	}

	void addListener(LceServer.Conn c)
	{
		_listeners.add(c);
	}

	void removeListener(LceServer.Conn c)
	{
		_listeners.remove(c);
	}

	/** Runs one command and gives its reply packet; a refusal echoes the name too. */
	synchronized byte[] command(LceServer.Conn c, String command, String[] args)
	{
		Map<String, Object> fields = new LinkedHashMap<>();
		try
		{
			run(c, command, args, fields);
			return LceServer.packet(0, 1, command, fields);
		}
		catch (Refusal r)
		{
			return LceServer.packet(r.type, 1, command, r.fields);
		}
		catch (RuntimeException e)
		{
			// A missing argument or one that does not parse. Commands check before they change.
			return LceServer.packet(6, 1, command, new LinkedHashMap<>());
		}
	}

	private void run(LceServer.Conn c, String command, String[] a, Map<String, Object> f) throws Refusal
	{
		switch (command)
		{
			case "SET_LOCK_VALUE":
			{
				int op = h(a, 0);
				c.hscId = a[1];
				if (op == 1 || op == 2)
				{
					if (_lockOwner != null && !_lockOwner.equals(a[1]))
						throw new Refusal(255, "OWNER", _lockOwner);
					_lockOwner = op == 1 ? a[1] : null;
				}
				else if (op == 0xff)
					_lockOwner = a[1];
				else
					throw bad();
				// Never empty: ReleaseLockOwnerMethProv takes an empty reply for a failure.
				f.put("OWNER", _lockOwner == null ? "" : _lockOwner);
				f.put("LOCK_VALUE", _lockOwner == null ? 0 : 1);
				break;
			}
			case "SET_EVENT_NOTIFICATION_HANDLER_SETTINGS":
				d(a, 1);
				_eventMask = d(a, 0);
				break;
			case "CLEAR_NOTIFICATION_EVENT":
				// Events are not kept for clearing, so every clear, repeated or unknown, succeeds.
				d(a, 0);
				h(a, 1);
				break;
			case "SET_NOTIFICATION_EVENT":
				broadcast(c, a);
				break;
			case "GET_CEC_STATE":
				f.put("CEC_STATE", _state);
				break;
			case "GET_CEC_CAPABILITY_MODE":
				f.put("MODE", _mode);
				f.put("CAPABILITY", _capability);
				break;
			case "GET_CEC_NAME":
				f.put("CEC_NAME", _userName);
				break;
			case "SET_CEC_NAME":
				_userName = a[0];
				f.put("CEC_NAME", _userName);
				break;
			case "GET_CEC_POLICY_SETTINGS":
				f.put("POWER_POLICY", policy(h(a, 0)));
				break;
			case "SET_CEC_POLICY_SETTINGS":
				policy(h(a, 0));
				_policies.put(h(a, 0), h(a, 1));
				f.put("POWER_POLICY", h(a, 1));
				break;
			case "SET_CEC_POWER_ON_OFF":
				power(h(a, 0), h(a, 1));
				f.put("POWER_MODE_VALUE", h(a, 0));
				f.put("MODE_SETTING", _mode);
				break;
			case "GET_CEC_RESOURCES":
				f.put("NUM_PROCESSORS", installedProcessors());
				f.put("NUM_IO_DRAWERS", _drawers.size());
				f.put("MEMORY", _installed);
				break;
			case "GET_CEC_MEMORY_RESOURCES":
			{
				// Available is what running partitions leave; Activator counts what valid stopped
				// partitions hold itself.
				long available = _available;
				for (int i = 1; i < _lpars.length; i++)
					if (running(_lpars[i]))
						available -= allocated(_lpars[i]);
				f.put("MEMORY_INSTALLED", _installed);
				f.put("TOT_AVAILABLE_MEMORY", available);
				f.put("FAILED_MEMORY", _failed);
				f.put("REGION_SIZE", _region);
				f.put("PAGE_TABLE_RATIO", _ratio);
				break;
			}
			case "GET_CEC_OP_PANEL_VALUE":
				panel(f, stateText(_state), _mode == 0 ? "FULL SYSTEM" : "PARTITION MODE");
				break;
			case "GET_CEC_TIME_OF_DAY":
			{
				LocalDateTime t = LocalDateTime.now();
				f.put("YEAR", t.getYear());
				f.put("MONTH", t.getMonthValue());
				f.put("DAY", t.getDayOfMonth());
				f.put("HOUR", t.getHour());
				f.put("MINUTE", t.getMinute());
				f.put("SECOND", t.getSecond());
				break;
			}
			case "SET_HSC_POLLING_FREQUENCY":
				h(a, 0); // nothing here reads the frequency back
				c.hscId = a[1];
				break;
			case "GET_NUM_LPAR_SLOTS":
				f.put("NUM_LPAR_SLOTS", _lpars.length - 1);
				break;
			case "GET_ALL_LPARS_STATE":
			{
				Vector<Integer> states = new Vector<>();
				for (int i = 1; i < _lpars.length; i++)
					states.add(_lpars[i].state);
				f.put("ALL_LPAR_STATE", states);
				break;
			}
			case "GET_LPAR_STATE":
				f.put("LPAR_STATE", lpar(h(a, 0)).state);
				break;
			case "GET_LPAR_SLOT_DEFINITION_STATE":
				f.put("DEFINITION_STATE", lpar(h(a, 0)).definition);
				break;
			case "SET_LPAR_SLOT_DEFINITION_STATE":
			{
				Lpar l = lpar(h(a, 0));
				int s = h(a, 1);
				if (s != 4 && s != 10 && s != 11 || s == 4 && running(l))
					throw bad();
				l.definition = s;
				break;
			}
			case "GET_LPAR_NAME":
				f.put("LPAR_NAME", lpar(h(a, 0)).name);
				break;
			case "SET_LPAR_NAME":
			{
				Lpar l = lpar(h(a, 0));
				// Kept as a C string: clearing sends a lone NUL.
				int end = a[1].indexOf('\0');
				l.name = end < 0 ? a[1] : a[1].substring(0, end);
				break;
			}
			case "GET_LPAR_BOOT_ERROR_VALUES":
				f.put("BOOT_ERROR", lpar(h(a, 0)).bootError);
				break;
			case "CLEAR_LPAR_BOOT_ERROR_VALUES":
			{
				Lpar l = lpar(h(a, 0));
				l.bootError = 0;
				if (l.state == 12)
					setLparState(h(a, 0), 1);
				break;
			}
			case "GET_LPAR_MEMORY_RESOURCES":
			{
				Lpar l = lpar(h(a, 0));
				f.put("TOT_ALLOC_MEMORY", allocated(l));
				f.put("PAGE_TABLE_ALLOC_MEMORY", pageTable(l.memory));
				break;
			}
			case "SET_MEMORY_RESOURCES_FOR_LPAR":
				h(a, 1);
				h(a, 2);
				h(a, 3);
				setMemory(lpar(h(a, 0)), Long.parseLong(a[4].trim()), Long.parseLong(a[5].trim()));
				break;
			case "SET_LPAR_POLICIES":
				lpar(h(a, 0));
				h(a, 1); // nothing here reads the policy back
				break;
			case "BOOT_LPAR_TO_BOOT_MODE_VALUE":
			{
				Lpar l = lpar(h(a, 0));
				int bootMode = h(a, 1);
				// Only a valid partition that is not active, on a ready CEC in partition mode.
				if (_state != 1 || _mode != 0xff || l.definition != 10 || l.state != 1 && l.state != 12)
					throw bad();
				l.bootMode = bootMode;
				l.bootError = 0;
				boot(h(a, 0));
				break;
			}
			case "RESET_LPAR":
				reset(h(a, 0), h(a, 1));
				break;
			case "GET_LPAR_OP_PANEL_VALUE":
			{
				Lpar l = lpar(h(a, 0));
				panel(f, l.state == 12 ? "ERROR " + Integer.toHexString(l.bootError) : stateText(l.state), l.name);
				break;
			}
			case "GET_LPAR_TTY_SESSION_NUMBERS":
				f.put("LIST_SESSION_NUMBERS", new Vector<>(partition(h(a, 0)).sessions));
				break;
			case "OPEN_VIRTUAL_TTY":
			{
				Lpar l = ttyPartition(a);
				if (l.sessions.size() >= _vttySessions)
					throw tty(-2);
				// Numbers start at 1: the providers read 0 as no session.
				int s = 1;
				while (l.sessions.contains(s))
					s++;
				l.sessions.add(s);
				f.put("SESSION_NO", s);
				break;
			}
			case "CLOSE_VIRTUAL_TTY":
			{
				Lpar l = ttyPartition(a);
				h(a, 2); // 0 the caller's own session, ff one taken from the list: both close it
				if (!l.sessions.remove(h(a, 1)))
					throw tty(-1);
				break;
			}
			case "GET_INSTALLED_PROC_STATE_VALUE":
			{
				Vector<Integer> states = new Vector<>();
				for (int owner : _procOwner)
					states.add(inUse(owner) ? 8 : 7);
				f.put("NUM_PROCESSORS", installedProcessors());
				f.put("ALL_PROC_STATE", states);
				break;
			}
			case "GET_PROC_STATUS":
				f.put("PROC_STATUS", _procStatus[proc(a)]);
				break;
			case "GET_PROC_STATE":
				f.put("PROC_STATE", inUse(_procOwner[proc(a)]) ? 8 : 7);
				break;
			case "GET_ALL_PROC_LPAR_ASSIGN_VALUE":
			{
				Vector<Integer> owners = new Vector<>();
				for (int owner : _procOwner)
					owners.add(owner);
				f.put("ALL_PROC_ASSIGNMENT", owners);
				break;
			}
			case "GET_PROC_LPAR_ASSIGN_VALUE":
				f.put("LPAR_ID", _procOwner[proc(a)]);
				break;
			case "SET_PROC_LPAR_ASSIGN_VALUE":
			{
				int p = proc(a), to = h(a, 1);
				partition(to);
				// Nothing moves from or to an active owner; only usable processors (status 1 or 3)
				// go to a partition.
				if (to != _procOwner[p] && (inUse(_procOwner[p]) || inUse(to)
						|| to != 0 && _procStatus[p] != 1 && _procStatus[p] != 3))
					throw bad();
				_procOwner[p] = to;
				break;
			}
			case "GET_NUM_IO_DRAWERS":
				f.put("NUM_IO_DRAWERS", _drawers.size());
				f.put("DRAWER_IDS", _drawers.keySet().toArray(new String[0]));
				break;
			case "GET_IO_DRAWER_INFO":
			{
				Drawer d = drawer(a[0]);
				Hashtable<Integer, Hashtable<String, Object>> slots = new Hashtable<>();
				for (int i = 0; i < d.slots.size(); i++)
				{
					Slot s = d.slots.get(i);
					Hashtable<String, Object> info = new Hashtable<>();
					info.put("SLOT_NO", s.number);
					info.put("PCI_BUS_NO", s.bus);
					info.put("SLOT_LOC_CODE", s.location);
					info.put("IO_STATUS", s.status);
					info.put("IO_STATE", inUse(s.owner) ? 8 : 7);
					info.put("PCI_CLASS_CODE", s.classCode);
					info.put("DEVICE_ID", s.device);
					info.put("VENDOR_ID", s.vendor);
					info.put("LPAR_ID", s.owner);
					slots.put(i, info);
				}
				f.put("DRAWER_CLASS", d.cls);
				f.put("DRAWER_LOC_CODE", d.location);
				f.put("NUM_SLOTS", d.slots.size());
				f.put("SLOT_INFORMATION", slots);
				break;
			}
			case "SET_IO_SLOT_LPAR_ASSIGN_VALUE":
			{
				Slot s = slot(drawer(a[0]), h(a, 1));
				int to = h(a, 2);
				partition(to);
				// As for processors; a slot that is not present (0) or deconfigured (2) stays free.
				if (to != s.owner && (inUse(s.owner) || inUse(to) || to != 0 && (s.status == 0 || s.status == 2)))
					throw bad();
				s.owner = to;
				break;
			}
			case "GET_NUMBER_HSC_INFO_SLOTS":
				f.put("NUMBER_INFO_SLOTS", _hscInfo.length);
				f.put("CURRENT_HSC_SLOT", hscSlot(c.hscId));
				break;
			case "GET_HSC_INFORMATION":
				f.put("HSC_INFO", _hscInfo[infoSlot(a)].getBytes(StandardCharsets.ISO_8859_1));
				break;
			case "SET_HSC_INFORMATION":
			{
				int slot = infoSlot(a), offset = h(a, 1), length = d(a, 2);
				String old = _hscInfo[slot];
				if (offset > old.length() || length < 0 || length > a[3].length() || offset + length > _hscInfoSize)
					throw bad();
				// The write ends the text: whatever followed it is gone.
				_hscInfo[slot] = old.substring(0, offset) + a[3].substring(0, length);
				break;
			}
			case "GET_SP_LOG_ENTRY":
			{
				int entry = h(a, 0);
				if (entry < 0 || entry > 255)
					throw bad();
				// Past the last entry the log gives an empty one, where a reader stops.
				f.put("SP_LOG_ENTRY", new Vector<>(_spLog.getOrDefault(entry, new Vector<>())));
				break;
			}
			case "GET_SIZE_HSC_SAVE_AREA":
				f.put("SIZE", _saveArea.length);
				break;
			case "GET_HSC_SAVE_AREA":
			{
				int offset = h(a, 0), length = d(a, 1);
				if (offset < 0 || length < 0 || length > MAX_DATA || offset + length > _saveArea.length)
					throw bad();
				f.put("DATA", Arrays.copyOfRange(_saveArea, offset, offset + length));
				break;
			}
			case "SET_HSC_SAVE_AREA":
			{
				int offset = h(a, 0);
				byte[] data = a[1].getBytes(StandardCharsets.ISO_8859_1);
				if (offset < 0 || offset + data.length > _saveArea.length)
					throw bad();
				System.arraycopy(data, 0, _saveArea, offset, data.length);
				break;
			}
			default:
				throw bad();
		}
	}

	/**
	 * SET_NOTIFICATION_EVENT ["0", hscId, resource, action, payload...]: relayed as a broadcast
	 * event to every listener of this CEC, the sender's own included, after the relay delay (the
	 * sender's provider writes its repository after the reply, before its own listener's turn).
	 */
	private void broadcast(LceServer.Conn c, String[] a) throws Refusal
	{
		int resource = d(a, 2), action = d(a, 3);
		if (h(a, 0) != 0)
			throw bad();
		c.hscId = a[1];
		Map<String, Object> e = new LinkedHashMap<>();
		e.put("OWNER", a[1]);
		e.put("RESOURCE", resource);
		e.put("BROADCAST_EVENT", action);
		switch (resource)
		{
			case 1: // CEC: 1 terminal count, 2 power policy, 4 name
				if (action == 4)
					e.put("CEC_NAME", a[4]);
				else if (action == 2)
				{
					e.put("POWER_POLICY", h(a, 4));
					e.put("POWER_SETTING", d(a, 5));
				}
				else if (action == 1)
					e.put("COUNT", h(a, 4));
				break;
			case 2: // LPAR: 1 create, 2 delete, 4 name, 8 terminal count, 16 activate
				e.put("LPAR_ID", h(a, 4));
				if (action == 4)
					e.put("LPAR_NAME", a[5]);
				else if (action == 8)
					e.put("COUNT", h(a, 5));
				else if (action == 16)
					e.put("LPAR_PROFILE_ID", a[5]);
				break;
			case 4: // LPAR profile
				e.put("LPAR_ID", h(a, 4));
				e.put("LPAR_PROFILE_ID", a[5]);
				break;
			case 8: // system profile; adding or removing an LPAR profile names it too
				e.put("SYSTEM_PROFILE_ID", a[4]);
				if (action == 4 || action == 8)
				{
					e.put("LPAR_ID", h(a, 5));
					e.put("LPAR_PROFILE_ID", a[6]);
				}
				break;
			default:
				throw bad();
		}
		later(() -> event(0, e), _server._broadcastDelay);
	}

	/** ff powers off (from any state but off); 1..7 powers on in the given mode (from off only). */
	private void power(int code, int mode) throws Refusal
	{
		if (code == 0xff)
		{
			if (_state == 3)
				throw bad();
			_generation++;
			setCecState(3);
			for (int i = 1; i < _lpars.length; i++)
			{
				_lpars[i].generation++;
				setLparState(i, 1);
			}
			return;
		}
		if (code < 1 || code > 7 || mode != 0 && mode != 0xff || _state != 3)
			throw bad();
		_mode = mode;
		initialize();
	}

	/** The CEC initializes (6) and, after the delay, is ready (1). */
	private void initialize()
	{
		setCecState(6);
		int generation = ++_generation;
		later(() -> {
			if (_generation == generation)
				setCecState(1);
		});
	}

	/** Partition 0 (the full system): soft reset only, when ready in full-system mode. */
	private void reset(int type, int id) throws Refusal
	{
		if (id == 0)
		{
			if (type != 2 || _state != 1 || _mode != 0)
				throw bad();
			initialize();
			return;
		}
		Lpar l = lpar(id);
		// Hard reset (1) of an active partition, soft reset (2) of a running one.
		if (type == 1 ? !running(l) : type != 2 || l.state != 8)
			throw bad();
		boot(id);
	}

	/**
	 * The partition boots (5); after the delay it runs (8), or waits at open firmware (9) for boot
	 * mode 4, or fails (12) with boot error 20 when it has no usable processor, 21 when no memory.
	 */
	private void boot(int id)
	{
		Lpar l = _lpars[id];
		setLparState(id, 5);
		int generation = ++l.generation;
		later(() -> {
			if (l.generation != generation)
				return;
			boolean processor = false;
			for (int p = 0; p < _procOwner.length; p++)
				processor |= _procOwner[p] == id && (_procStatus[p] == 1 || _procStatus[p] == 3);
			l.bootError = !processor ? 0x20 : l.memory == 0 ? 0x21 : 0;
			setLparState(id, l.bootError != 0 ? 12 : l.bootMode == 4 ? 9 : 8);
		});
	}

	private void later(Runnable step)
	{
		later(step, _server._delay);
	}

	private void later(Runnable step, long delayMs)
	{
		_server._timer.schedule(() -> {
			synchronized (this)
			{
				step.run();
			}
		}, delayMs, TimeUnit.MILLISECONDS);
	}

	/**
	 * Gives the partition the desired amount (MB) or, failing that, the minimum, plus its page
	 * table. Memory that stopped partitions outside definition state 10 hold is taken back as
	 * needed (Activator marks the partitions it takes memory from 11).
	 */
	private void setMemory(Lpar l, long minimum, long desired) throws Refusal
	{
		if (running(l) || minimum < 0 || desired < minimum)
			throw bad();
		long free = _available, reclaimable = 0;
		for (int i = 1; i < _lpars.length; i++)
		{
			Lpar o = _lpars[i];
			if (o == l)
				continue;
			free -= allocated(o);
			if (!running(o) && o.definition != 10)
				reclaimable += allocated(o);
		}
		long amount = desired + pageTable(desired) <= free + reclaimable ? desired : minimum;
		long need = amount + pageTable(amount);
		if (need > free + reclaimable)
			throw bad();
		for (int i = 1; i < _lpars.length && need > free; i++)
		{
			Lpar o = _lpars[i];
			if (o != l && !running(o) && o.definition != 10 && o.memory > 0)
			{
				free += allocated(o);
				o.memory = 0;
			}
		}
		l.memory = amount;
	}

	/** The page table for an amount, as Activator computes it: amount / ratio, whole regions. */
	private long pageTable(long memory)
	{
		return (memory / _ratio + _region - 1) / _region * _region;
	}

	private long allocated(Lpar l)
	{
		return l.memory + pageTable(l.memory);
	}

	private static boolean running(Lpar l)
	{
		return l.state == 5 || l.state == 8 || l.state == 9;
	}

	/**
	 * Whether what this owner holds is in use (PROC_STATE and IO_STATE 8, else 7): the owner is
	 * an active partition, or the whole CEC runs in full-system mode.
	 */
	private boolean inUse(int owner)
	{
		return _mode == 0 && (_state == 1 || _state == 6) || owner > 0 && running(_lpars[owner]);
	}

	private int installedProcessors()
	{
		int n = 0;
		for (int status : _procStatus)
			if (status != 0)
				n++;
		return n;
	}

	private void setCecState(int state)
	{
		if (_state == state)
			return;
		_state = state;
		event(2, Map.of("CEC_STATE", state));
	}

	private void setLparState(int id, int state)
	{
		if (_lpars[id].state == state)
			return;
		_lpars[id].state = state;
		Map<String, Object> e = new LinkedHashMap<>();
		e.put("LPAR_ID", id);
		e.put("LPAR_STATE", state);
		event(1, e);
	}

	/** Sends an event of a type whose bit is set in the notification-handler mask. */
	private void event(int type, Map<String, Object> fields)
	{
		if ((_eventMask >> type & 1) == 0)
			return;
		Map<String, Object> e = new LinkedHashMap<>();
		e.put("EVENT_TYPE", type);
		e.put("SEQUENCE_NO", ++_sequence);
		e.putAll(fields);
		_server.sendEvent(this, new ArrayList<>(_listeners), LceServer.packet(0, 5, "EVENT", e));
	}

	private static void panel(Map<String, Object> f, String... lines)
	{
		f.put("OP_PANEL_NLINES", lines.length);
		f.put("CEC_OP_PANEL_LINE", new Vector<>(Arrays.asList(lines)));
	}

	private static String stateText(int state)
	{
		switch (state)
		{
			case 1: return "READY";
			case 3: return "POWER OFF";
			case 5: return "BOOTING";
			case 6: return "INITIALIZING";
			case 8: return "RUNNING";
			case 9: return "OPEN FIRMWARE";
			case 12: return "ERROR";
			default: return "STATE " + state;
		}
	}

	private int policy(int id) throws Refusal
	{
		Integer value = _policies.get(id);
		if (value == null)
			throw bad();
		return value;
	}

	/** A partition 1..n. */
	private Lpar lpar(int id) throws Refusal
	{
		if (id < 1 || id >= _lpars.length)
			throw bad();
		return _lpars[id];
	}

	/** A partition 1..n, or 0 for the CEC itself. */
	private Lpar partition(int id) throws Refusal
	{
		return id == 0 ? _lpars[0] : lpar(id);
	}

	private Lpar ttyPartition(String[] a) throws Refusal
	{
		try
		{
			return partition(h(a, 0));
		}
		catch (Refusal | RuntimeException e)
		{
			throw tty(-1);
		}
	}

	private int proc(String[] a) throws Refusal
	{
		int p = h(a, 0);
		if (p < 0 || p >= _procOwner.length)
			throw bad();
		return p;
	}

	private Drawer drawer(String id) throws Refusal
	{
		Drawer d = _drawers.get(id.trim());
		if (d == null)
			throw bad();
		return d;
	}

	private static Slot slot(Drawer d, int number) throws Refusal
	{
		for (Slot s : d.slots)
			if (s.number == number)
				return s;
		throw bad();
	}

	/** The HSC info slot (from 0) of an hscId: its own, or the first free one on first ask. */
	private int hscSlot(String hscId) throws Refusal
	{
		for (int i = 0; i < _hscSlotOwner.length; i++)
			if (hscId.equals(_hscSlotOwner[i]))
				return i;
		for (int i = 0; i < _hscSlotOwner.length; i++)
			if (_hscSlotOwner[i] == null)
			{
				_hscSlotOwner[i] = hscId;
				return i;
			}
		throw bad();
	}

	private int infoSlot(String[] a) throws Refusal
	{
		int slot = h(a, 0);
		if (slot < 0 || slot >= _hscInfo.length)
			throw bad();
		return slot;
	}

	/** A hex argument; h() of a negative byte has 8 digits. */
	private static int h(String[] a, int i)
	{
		return (int)Long.parseLong(a[i].trim(), 16);
	}

	private static int d(String[] a, int i)
	{
		return Integer.parseInt(a[i].trim());
	}

	private static Refusal bad()
	{
		return new Refusal(6);
	}

	/** A terminal refusal: ERROR_DATA[3] -1 open error, -2 all sessions used. */
	private static Refusal tty(int status)
	{
		return new Refusal(6, "ERROR_DATA", new byte[] { 0, 0, 0, (byte)status });
	}

	/** A command the CSP refuses: the error type and the reply's extra fields. */
	private static class Refusal extends Exception
	{
		final int type;
		final Map<String, Object> fields = new LinkedHashMap<>();

		Refusal(int type, Object... keysAndValues)
		{
			super(null, null, false, false);
			this.type = type;
			for (int i = 0; i < keysAndValues.length; i += 2)
				fields.put((String)keysAndValues[i], keysAndValues[i + 1]);
		}
	}

	private static class Lpar
	{
		String name = "";
		int definition = 4, state = 1, bootError, bootMode = 1, generation;
		long memory;
		final TreeSet<Integer> sessions = new TreeSet<>();
	}

	private static class Drawer
	{
		int cls;
		String location;
		final List<Slot> slots = new ArrayList<>();
	}

	private static class Slot
	{
		int number, bus, vendor, device, status, owner;
		String location, classCode;
	}
}
