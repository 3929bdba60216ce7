package com.ibm.hsc.cim.provider.rs6k;

import com.ibm.hsc.common.util.CimomListener;
import com.ibm.hsc.common.util.EventSubscription;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.rmi.RemoteException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import org.snia.wbemcfg.GlobalConfig;

/**
  *
  * The EventSubscription object subscribes an object for particular events.
  *
  */

public class CIMEventSubscription implements EventSubscription {
	/**
	 * Each table maps an object path to a Vector of listeners for one event type. unSubscribe
	 * drops a path once its Vector is empty, so eventHasSubscription can just test whether the
	 * table is empty.
	 */
	private Hashtable _addInstSub = new Hashtable();
	private Hashtable _deleteInstSub = new Hashtable();
	private Hashtable _modifyInstSub = new Hashtable();
	private Hashtable _ledValueSub = new Hashtable();
	private Hashtable _restoreInstSub = new Hashtable();
	private boolean _debug = false;

	/**
	 * Each event bit is a distinct power of two. subscribe and unSubscribe accept several bits in
	 * one mask. getSubscribers, eventHasSubscription and _logSubscription expect exactly one bit.
	 */
	private final int _addInstBit = 0x01;
	private final int _deleteInstBit = 0x02;
	private final int _modifyInstBit = 0x04;
	private final int _ledValueBit = 0x08;
	private final int _restoreInstBit = 0x10;
	/**
	 * All 32 bits are set (the int value -1), so every single-bit test in subscribe and
	 * unSubscribe matches.
	 */
	private final int _allEventBit = 0xFFFFFFFF;

	/**
	 * There is one serialized Hashtable file per event type. _logSubscription rewrites the whole
	 * file after every change, and the constructor reads it back.
	 */
	private final String _addEventLog = "/opt/hsc/data/AddEventSubList.ser";
	private final String _deleteEventLog = "/opt/hsc/data/DeleteEventSubList.ser";
	private final String _modifyEventLog = "/opt/hsc/data/ModifyEventSubList.ser";
	private final String _ledEventLog = "/opt/hsc/data/LedEventSubList.ser";
	private final String _restoreEventLog = "/opt/hsc/data/RestoreEventSubList.ser";

  /**
    * Default Constructor.  Recreate all of the subscriptions from the saved
    * files when necessary.
    */
	public CIMEventSubscription() {
		Object		instEvent = null;

		// The files are read in this order: add, delete, modify, LED, restore, all inside one try.
		// A failure on any file stops reading the files after it, and their tables stay empty.
		// Tables already replaced keep their loaded contents.
		try {
			if (new File(_addEventLog).exists()) {
				FileInputStream addIn = new FileInputStream(_addEventLog);
				try {
					ObjectInputStream input = new ObjectInputStream(addIn);
					instEvent = input.readObject();
					// If the file holds anything other than a Hashtable, this throws
					// ClassCastException, which the catch below handles.
					Hashtable h = (Hashtable)instEvent;
					// This loop only prints the entries when debug level 6 is on. It leaves the table
					// unchanged.
					Enumeration e = h.keys();
					if (GlobalConfig.debugLevel(6) > 0)
						System.out.println("(((((((((((((((((((( ADD ))))))))))))))))))))");
					while (e.hasMoreElements()) {
						Object key = e.nextElement();
						if (GlobalConfig.debugLevel(6) > 0)
							System.out.println("key = " + key);
						Object value = h.get(key);
						if (GlobalConfig.debugLevel(6) > 0)
							System.out.println("value = " + value);
					}
					// The empty default table is replaced only after a complete read and cast.
					_addInstSub = (Hashtable)instEvent;
					input.close();
				} finally {
					addIn.close();
				}
				if (GlobalConfig.debugLevel(6) > 0)
					System.out.println("(((((((((((((((((((( END ADD ))))))))))))))))))))");
			}
			if (new File(_deleteEventLog).exists()) {
				FileInputStream deleteIn = new FileInputStream(_deleteEventLog);
				try {
					ObjectInputStream input = new ObjectInputStream(deleteIn);
					instEvent = input.readObject();
					Hashtable h = (Hashtable)instEvent;
					Enumeration e = h.keys();
					if (GlobalConfig.debugLevel(6) > 0)
						System.out.println("(((((((((((((((((((( DELETE ))))))))))))))))))))");
					while (e.hasMoreElements()) {
						Object key = e.nextElement();
						if (GlobalConfig.debugLevel(6) > 0)
							System.out.println("key = " + key);
						Object value = h.get(key);
						if (GlobalConfig.debugLevel(6) > 0)
							System.out.println("value = " + value);
					}
					_deleteInstSub = (Hashtable)instEvent;
					input.close();
				} finally {
					deleteIn.close();
				}
				if (GlobalConfig.debugLevel(6) > 0)
					System.out.println("(((((((((((((((((((( END DELETE ))))))))))))))))))))");
			}
			if (new File(_modifyEventLog).exists()) {
				FileInputStream modifyIn = new FileInputStream(_modifyEventLog);
				try {
					ObjectInputStream input = new ObjectInputStream(modifyIn);
					instEvent = input.readObject();
					Hashtable h = (Hashtable)instEvent;
					Enumeration e = h.keys();
					if (GlobalConfig.debugLevel(6) > 0)
						System.out.println("(((((((((((((((((((( MODIFY ))))))))))))))))))))");
					while (e.hasMoreElements()) {
						Object key = e.nextElement();
						if (GlobalConfig.debugLevel(6) > 0)
							System.out.println("key = " + key);
						Object value = h.get(key);
						if (GlobalConfig.debugLevel(6) > 0)
							System.out.println("value = " + value);
					}
					_modifyInstSub = (Hashtable)instEvent;
					input.close();
				} finally {
					modifyIn.close();
				}
				if (GlobalConfig.debugLevel(6) > 0)
					System.out.println("(((((((((((((((((((( END MODIFY ))))))))))))))))))))");
			}
			if (new File(_ledEventLog).exists()) {
				FileInputStream ledIn = new FileInputStream(_ledEventLog);
				try {
					ObjectInputStream input = new ObjectInputStream(ledIn);
					instEvent = input.readObject();
					Hashtable h = (Hashtable)instEvent;
					Enumeration e = h.keys();
					if (GlobalConfig.debugLevel(6) > 0)
						System.out.println("(((((((((((((((((((( LED ))))))))))))))))))))");
					while (e.hasMoreElements()) {
						Object key = e.nextElement();
						if (GlobalConfig.debugLevel(6) > 0)
							System.out.println("key = " + key);
						Object value = h.get(key);
						if (GlobalConfig.debugLevel(6) > 0)
							System.out.println("value = " + value);
					}
					_ledValueSub = (Hashtable)instEvent;
					input.close();
				} finally {
					ledIn.close();
				}
				if (GlobalConfig.debugLevel(6) > 0)
					System.out.println("(((((((((((((((((((( END LED ))))))))))))))))))))");
			}
			if (new File(_restoreEventLog).exists()) {
				FileInputStream restoreIn = new FileInputStream(_restoreEventLog);
				try {
					ObjectInputStream input = new ObjectInputStream(restoreIn);
					instEvent = input.readObject();
					Hashtable h = (Hashtable)instEvent;
					Enumeration e = h.keys();
					if (GlobalConfig.debugLevel(6) > 0)
						System.out.println("(((((((((((((((((((( RESTORE ))))))))))))))))))))");
					while (e.hasMoreElements()) {
						Object key = e.nextElement();
						if (GlobalConfig.debugLevel(6) > 0)
							System.out.println("key = " + key);
						Object value = h.get(key);
						if (GlobalConfig.debugLevel(6) > 0)
							System.out.println("value = " + value);
					}
					_restoreInstSub = (Hashtable)instEvent;
					input.close();
				} finally {
					restoreIn.close();
				}
				if (GlobalConfig.debugLevel(6) > 0)
					System.out.println("(((((((((((((((((((( END RESTORE ))))))))))))))))))))");
			}
		} catch (Throwable x) {
			// Errors are printed and swallowed, so construction always succeeds, possibly with
			// empty tables.
			x.printStackTrace();
		}
	}

	/**
	  * Subscribes the requestor to the specified event on the specified object.
	  * Subscribes the requestor to the following events:
	  *     adds subscription
	  *     deletions subscription
	  *     modifications subscription
	  *     LED value subscription
	  *     restore subscription
	  * @param eventID     Bit mask of the events to listen for.  Types of events are 
	  *                    ADD, DELETE, MODIFY, LED value and RESTORE.
	  * @param objectPath  the key to identify which object to register
	  * @param listener    the <code>CimomListener</code> to notify of the events.
	  * @exception RemoteException if the remote operation fails
	  */
	public void subscribe (int eventID, String objectPath, CimomListener listener) throws RemoteException {
		// Each selected bit adds the listener and rewrites only its own file. For example, a mask
		// of 0x05 updates the add and modify files. Bits above 0x10 are ignored.
		if ((eventID & _addInstBit) == _addInstBit) {
			_addSubscription(_addInstSub, objectPath, listener);
			_logSubscription( _addInstBit, _addInstSub);
		}
		if ((eventID & _deleteInstBit) == _deleteInstBit) {
			_addSubscription(_deleteInstSub, objectPath, listener);
			_logSubscription( _deleteInstBit, _deleteInstSub);
		}
		if ((eventID & _modifyInstBit) == _modifyInstBit) {
			_addSubscription(_modifyInstSub, objectPath, listener);
			_logSubscription( _modifyInstBit, _modifyInstSub);
		}
		if ((eventID & _ledValueBit) == _ledValueBit) {
			_addSubscription(_ledValueSub, objectPath, listener);
			_logSubscription( _ledValueBit, _ledValueSub);
			if (GlobalConfig.debugLevel(6) > 0)
				System.out.println("     _ledValueSub is " + _ledValueSub);
		}
		if ((eventID & _restoreInstBit) == _restoreInstBit) {
			_addSubscription(_restoreInstSub, objectPath, listener);
			_logSubscription( _restoreInstBit, _restoreInstSub);
		}
	}

  /**
    * Subscribes the requestor to all events on the specified object.
    * @param objectPath      the key to identify which object to register
    * @param listener        the <code>CimomListener</code> to notify of the events.
    * @exception RemoteException     Thrown if a remote exception occured.
    * @see 						 com.ibm.hsc.common.util.EventSubscription#subscribe
    */
	public void subscribeAll (String objectPath, CimomListener listener) throws RemoteException {
		// Passing the all-bits mask subscribes the listener to each of the five event types.
		subscribe (_allEventBit, objectPath, listener);
	}

	/**
	  * Unsubscribes the requestor from the specified events on the specified 
	  * object.
	  * @param eventID    Bit mask of the events to stop listening for. Types of events are 
	  *                   ADD, DELETE, MODIFY, LED value and RESTORE.
	  * @param objectPath    the key to identify which object to unregister
	  * @param listener    the <code>CimomListener</code> to remove.
	  * @exception RemoteException if the remote operation fails
	  */
	public void unSubscribe (int eventID, String objectPath, CimomListener listener) throws RemoteException {
		Vector t = null;

		// Vector.remove drops only the first equal listener. A listener that was subscribed twice
		// therefore stays once after one call. The file is rewritten only when the path had an
		// entry for this event.
		if ((eventID & _addInstBit) == _addInstBit) {
			t = (Vector)_addInstSub.get(objectPath);
			if (t != null) {
				t.remove(listener);
				// Removing the emptied entry keeps the invariant that every key has at least one
				// listener.
				if (t.isEmpty())
					_addInstSub.remove(objectPath);
				_logSubscription( _addInstBit, _addInstSub);
			}
		}
		if ((eventID & _deleteInstBit) == _deleteInstBit) {
			t = (Vector)_deleteInstSub.get(objectPath);
			if (t != null) {
				t.remove(listener);
				if (t.isEmpty())
  		  			_deleteInstSub.remove(objectPath);
				_logSubscription( _deleteInstBit, _deleteInstSub);
			}
		}
		if ((eventID & _modifyInstBit) == _modifyInstBit) {
			t = (Vector)_modifyInstSub.get(objectPath);
			if (t != null) {
				t.remove(listener);
				if (t.isEmpty())
  		  			_modifyInstSub.remove(objectPath);
				_logSubscription( _modifyInstBit, _modifyInstSub);
			}
		}
		if ((eventID & _ledValueBit) == _ledValueBit) {
			t = (Vector)_ledValueSub.get(objectPath);
			if (t != null) {
				t.remove(listener);
				if (t.isEmpty())
  		  			_ledValueSub.remove(objectPath);
				_logSubscription( _ledValueBit, _ledValueSub);
			}
		}
		if ((eventID & _restoreInstBit) == _restoreInstBit) {
			t = (Vector)_restoreInstSub.get(objectPath);
			if (t != null) {
				t.remove(listener);
				if (t.isEmpty())
  		  			_restoreInstSub.remove(objectPath);
				_logSubscription( _restoreInstBit, _restoreInstSub);
			}
		}
		// This runs on every call, even when no bit matched or no entry existed.
		IndicationSender.removeSubscriber(listener);
	}
	
	/**
	  * Unsubscribes the requestor from all events on the specified object.
	  * @param objectPath  the object path to be unsubscribed from
	  * @param listener    the <code>CimomListener</code> to remove.
	  * @exception RemoteException if the remote operation fails
	  */
	public void unSubscribeAll (String objectPath, CimomListener listener) throws RemoteException {
		unSubscribe (_allEventBit, objectPath, listener);
	}

	/*
	 * Returns the listeners subscribed to a single event type on the given
	 * object, or null if there are none.
	 */

	public Vector getSubscribers (int eventID, String objectPath) {
		Vector v = null;

		if (GlobalConfig.debugLevel(6) > 0)
			System.out.println("In getSubscribers");

		// eventID must be exactly one event bit. A combined mask or any other value returns null.
		// The returned Vector is the stored one, so changing it changes the subscriptions.
		if (eventID == _addInstBit) {
			v = (Vector)_addInstSub.get(objectPath);
		} else if (eventID == _deleteInstBit) {
			v = (Vector)_deleteInstSub.get(objectPath);
		} else if (eventID == _modifyInstBit) {
			v = (Vector)_modifyInstSub.get(objectPath);
		} else if (eventID == _addInstBit) {
			v = (Vector)_addInstSub.get(objectPath);
		} else if (eventID == _ledValueBit) {
			if (GlobalConfig.debugLevel(6) > 0)
				System.out.println("     _ledValueSub is " + _ledValueSub);
			v = (Vector)_ledValueSub.get(objectPath);
		} else if (eventID == _restoreInstBit) {
			v = (Vector)_restoreInstSub.get(objectPath);
		}
		return v;
	}

  /**
    * Determine if there is any subscription for the given event type.
    * @param eventID       identifier used to indicate which of several events is being indicated
    * @return boolean     indicating whether there is a subscription to the given event type.
    */
	public boolean eventHasSubscription(int eventID) {
  		   // This needs an exact single-bit match. A mask with several bits returns false.
  		   if (eventID == _addInstBit) {
           return !_addInstSub.isEmpty();
      } else if (eventID == _deleteInstBit) {
           return !_deleteInstSub.isEmpty();
      } else if (eventID == _modifyInstBit) {
           return !_modifyInstSub.isEmpty();
      } else if (eventID == _ledValueBit) {
           return !_ledValueSub.isEmpty();
      } else if (eventID == _restoreInstBit) {
           return !_restoreInstSub.isEmpty();
      } else {
           return false;
      }
	}

	/**
	 * Creates the path's Vector when the first listener arrives. Listeners are appended without
	 * checking for duplicates.
	 */
	private void _addSubscription(Hashtable h, String s, CimomListener listener) {
		if (GlobalConfig.debugLevel(6) > 0)
			System.out.println("In _addSubscription, objectType is " + s + " listener is " + listener);
		Vector t = null;

		t = (Vector)h.get(s);
		if (t == null) {
			t = new Vector(0);
			h.put(s, t);
		}
		t.addElement(listener);
	}

	/**
	 * Overwrites the event's file with the whole table. An eventType that is not a single known
	 * bit writes nothing.
	 */
	private void _logSubscription( int eventType, Hashtable subList) {
		ObjectOutputStream out = null;

		try {
			if ( eventType == _addInstBit) {
				out = new ObjectOutputStream(new FileOutputStream(_addEventLog));
				out.writeObject(subList);
				out.close();
			} else if ( eventType == _deleteInstBit) {
				out = new ObjectOutputStream(new FileOutputStream(_deleteEventLog));
				out.writeObject(subList);
				out.close();
			} else if ( eventType == _modifyInstBit) {
				out = new ObjectOutputStream(new FileOutputStream(_modifyEventLog));
				out.writeObject(subList);
				out.close();
			} else if ( eventType == _ledValueBit) {
				out = new ObjectOutputStream(new FileOutputStream(_ledEventLog));
				out.writeObject(subList);
				out.close();
			} else if ( eventType == _restoreInstBit) {
				out = new ObjectOutputStream(new FileOutputStream(_restoreEventLog));
				out.writeObject(subList);
				out.close();
			} 
		} catch (Throwable x) {
			// Write failures are printed and ignored, so the in-memory table can differ from the
			// file until the next successful write.
			x.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (Throwable t) {
				}
			}
		}
	}
}
