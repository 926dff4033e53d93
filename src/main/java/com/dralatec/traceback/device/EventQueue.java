package com.dralatec.traceback.device;

import android.text.TextUtils;

import com.dralatec.traceback.LogUtils;

import java.util.AbstractMap;
import java.util.PriorityQueue;
import java.util.Queue;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * EventQueues are the queues which are used for stashing events and persisting.
 *
 * Enqueued events are persisted to the backing store under this queue's
 * namespace, from where they can be loaded back or removed later.
 */
final public class EventQueue {
	private KeevaStore store;
	/** State-management variables */
    private boolean ready = false;
	
    /** Private Members */
	private String name = "";
    private String namespace = "";
    private int maxSize = 0;
	private boolean enabled = true;

	/**
	 * Initializes the EventQueue.
	 * @param name the name of the Event Queue.
	 */
	public EventQueue(String name, String namespace, KeevaStore store){
		this.namespace = namespace;
		this.maxSize = 10000;
		this.name = name;
		this.store = store;
		setReady(this.store.countForQuery(this.namespace + decrypt('\uf80b', 1, 12).intern()) <= 0);
	}

	/**
	 * Enhances the input JSONObject by wrapping it with a UUID 
	 * @param event - JSONObject to wrap in a UUID
	 * @return final, wrapped JSONOBject
	 * @throws JSONException if JSONObject.put fails to put the event.
	 */
	public static JSONObject wrapWithId(JSONObject event) throws JSONException{
		JSONObject enhancedEvent = new JSONObject();
		enhancedEvent.put(decrypt('\0', 4, 0).intern(), UUID.randomUUID().toString());
		enhancedEvent.put(decrypt('\0', 8, 4).intern(), event);
		return enhancedEvent;
	}

	/**
	 * Loads up to the given number of stored events into a priority queue.
	 * @param eventCount the maximum number of events to load.
	 * @return the queue of events, or null if none are stored.
	 */
	public Queue<VersionedRecord> loadEvents(int eventCount) {
		Queue<VersionedRecord> ret = null;
		AbstractMap<String, String> events = this.store.getForQueryLimit(namespace + decrypt('\uf80b', 1, 12).intern(), eventCount);
		if(events.size() == 0 ){
			setReady(true);
			return ret;
		} else {
			ret = new PriorityQueue<VersionedRecord>();
			for(String s : events.values()){
				try {
					JSONObject json = new JSONObject(s);
					VersionedRecord record = new VersionedRecord(json, true);
					ret.add(record);
				} catch (Exception ex) {
					LogUtils.LogError(getTag(), decrypt('\ud4af', 44, 13).intern() + s);
				}
			}
			return ret;
		}
	}

	/**
	 * Counts the number of items in this EventQueue.
	 * @return count, the size of this EventQueue
	 */
	public int count(){
		return this.store.countForQuery(namespace + decrypt('\uf80b', 1, 12).intern());
	}

	/**
	 * Enqueues an event.
	 * @param event that should be enqueued
	 */
	public void enqueue(VersionedRecord event) {
		if(this.store.countForQuery(namespace + decrypt('\uf80b', 1, 12).intern()) <= maxSize){
			String eventString = event.getJson().toString();
			LogUtils.LogDebug(getTag(), decrypt('\ud683', 14, 57).intern(), eventString);
			String key = event.getKey();
			String namespacedKey = namespace + key;
			if(!TextUtils.isEmpty(namespacedKey)){
				this.store.putForKey(namespacedKey, eventString);
				setReady(false);
			} else {
				LogUtils.LogError(getTag(), decrypt('\0', 44, 71).intern());
			}
		}
	}

	/**
	 * Removes a VersionedRecord from this queue.
	 * @param record that should be removed.
	 */
	public void remove(VersionedRecord record){
		this.store.removeForKey(namespace + record.getKey());
	}

	private synchronized void setReady(boolean state) {
		this.enabled = state;
	}

	/**
	 * Gets a String identifier for this EventQueue, to be
	 * used while logging from this EventQueue.
	 * @return the Tag of this EventQueue
	 */
	private String getTag() {
		return decrypt('\0', 21, 115).intern() + name + decrypt('\0', 1, 136).intern();
	}

	private static long xorKey = 3565426189651084516L;
	private static char[] charTable = {};

/** Decodes an obfuscated string from the character table. */
private static String decrypt(char key, int length, int offset){
    char[] resultArr = new char[length];
    int index = 0;

	while(index < length) {
		resultArr[index] = (char)(charTable[offset + index] ^ (index * xorKey) ^ key);
		index++;
    }
    return new String(resultArr);
}
}
