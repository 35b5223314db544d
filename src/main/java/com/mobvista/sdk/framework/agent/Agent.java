/*
 * Collects analytics events and crash logs into local storage and uploads them in the background.
 * init must run first, because checkState builds the two storage operators and the header, and
 * onEvent refuses to work until then. Each stored event or crash calls tryToSend or
 * tryToSendCrash. These hand pending rows to an HTTP task and set a lock flag. The task's
 * main-thread callback into onAgentLogFinish or onCrashLogFinish deletes the sent rows, clears the
 * lock and tries again. Timer methods pair start and end calls by a concatenated key and log the
 * elapsed milliseconds as the event value.
 */
package com.mobvista.sdk.framework.agent;

import android.content.Context;

import com.mobvista.sdk.framework.agent.db.AgentLogOperator;
import com.mobvista.sdk.framework.agent.db.CrashLogOperator;
import com.mobvista.sdk.framework.agent.entity.AgentLog;
import com.mobvista.sdk.framework.agent.entity.CrashLog;
import com.mobvista.sdk.framework.agent.entity.Header;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

/**
 * 数据采集
 * 
 * @Title Agent.java
 */
public class Agent {
    /**
     * Log tag name for this component.
     */
    private final static String TAG = "com.mobvista.framework.agent";

    /**
     * Agent name, used as the prefix of event categories.
     */
    public final static String AGENT_NAME = "MobvistaSDK";

    /**
     * Created lazily on the first send and then reused; each execute call starts its own worker
     * thread.
     */
    private static AgentLogHttpTask sAgentLogSender = null;
    private static CrashLogHttpTask sCrashLogSender = null;

    private static AgentLogOperator sOperator = null;
    private static CrashLogOperator sCrashOperator = null;

    private static boolean ready = false;

    private static String EVENT_LIFECYCLE = "LifeCycle";
    private static String EVENT_A_INIT = "Init";
    private static String EVENT_A_DESTROY = "Destroy";

    /**
     * Start time in milliseconds for each timer: the lifecycle timer under selfUUID, and event
     * timers under the UUIDs held in sTimerKeyMap.
     */
    private static HashMap<UUID, Long> sTimerMap = new HashMap<UUID, Long>();

    /**
     * Maps each running event timer's UUID to its key, which is category, action and label
     * concatenated.
     */
    private static HashMap<UUID, String> sTimerKeyMap = new HashMap<UUID, String>();

    /**
     * Row IDs of the event batch now being uploaded; they are deleted from storage once the upload
     * succeeds.
     */
    private static ArrayList<Integer> sAgentLogSendingList = new ArrayList<Integer>();

    /**
     * Row ID of the crash log being uploaded; 0 means none is in flight.
     */
    private static int sCrashLogSending = 0;

    /**
     * Set while an upload is in flight so that new inserts do not start a second one. It is
     * cleared by the finish callbacks, or at once when there is nothing to send.
     */
    private static boolean sAgentLogLock = false;
    private static boolean sCrashLogLock = false;

    private static UUID selfUUID = null;

    /**
     * The start time stored under a fresh selfUUID is what onDestroy measures against.
     */
    public static void init(Context c) {
        checkState(c);
        selfUUID = UUID.randomUUID();
        sTimerMap.put(selfUUID, System.currentTimeMillis());
        onEvent(EVENT_LIFECYCLE, EVENT_A_INIT, "-", "1");
    }

    /**
     * Logs the time since init as the Destroy value, e.g. 90000 for 90 seconds. If init never ran,
     * selfUUID is null, no time is found and nothing is logged.
     */
    public static void onDestroy() {
        Long time = sTimerMap.get(selfUUID);
        sTimerMap.remove(selfUUID);
        if (time != null) {
            long dur = System.currentTimeMillis() - time;
            if (dur > 0) {
                onEvent(EVENT_LIFECYCLE, EVENT_A_DESTROY, "-", "" + dur);
            }
        }
    }

    /**
     * To collect data.
     * 
     * @param category
     * @param action
     * @param label
     * @param value
     */
    public static void onEvent(String category, String action, String label, String value) {
        if (!ready) {
            throw new IllegalStateException("Agent: not ready, call Agent.onResume() first.");
        }
        // The category is stored with the agent prefix, so LifeCycle becomes
        // MobvistaSDK_LifeCycle; a send is attempted only when the insert succeeded.
        boolean rs = sOperator.insert(AGENT_NAME + "_" + category, action, label, value);
        if (rs) {
            tryToSend();
        }
    }

    /**
     * On crash.
     * 
     * @param log the log
     */
    public static void onCrash(String log) {
        // Unlike onEvent, this does not check ready, so init must already have created
        // sCrashOperator.
        boolean rs = sCrashOperator.insert(log);
        if (rs) {
            tryToSendCrash();
        }
    }

    /**
     * Timer start.
     * 
     * @param category the category
     * @param action the action
     * @param label the label
     */
    public static void onTimerEventStart(String category, String action, String label) {
        // Plain concatenation, so different triples can share a key, e.g. (ab, c, x) and (a, bc,
        // x).
        String key = category + action + label;
        for (UUID id : sTimerKeyMap.keySet()) {
            if (sTimerKeyMap.get(id).equals(key)) {
                sTimerKeyMap.remove(id);
                // Breaking right after the removal stops iterating over a map that was just
                // changed.
                break;
            }
        }
        UUID uuid = UUID.randomUUID();
        sTimerKeyMap.put(uuid, key);
        sTimerMap.put(uuid, System.currentTimeMillis());
    }

    /**
     * Timer end.
     * 
     * @param category the category
     * @param action the action
     * @param label the label
     */
    public static void onTimerEventEnd(String category, String action, String label) {
        String key = category + action + label;
        UUID uuid = null;
        for (UUID id : sTimerKeyMap.keySet()) {
            if (sTimerKeyMap.get(id).equals(key)) {
                uuid = id;
                break;
            }
        }
        if (uuid != null) {
            Long time = sTimerMap.get(uuid);
            if (time != null) {
                long dur = System.currentTimeMillis() - time;
                // Only durations strictly between 0 and five minutes (300000 ms) are logged, e.g.
                // 1200 ms gives the value 1200. The timer is dropped either way.
                if (dur > 0 && dur < 5 * 60 * 1000) {
                    onEvent(category, action, label, "" + dur);
                }
            }
            sTimerKeyMap.remove(uuid);
            sTimerMap.remove(uuid);
        }
    }

    static void onAgentLogFinish() {
        if (sAgentLogSendingList == null || sAgentLogSendingList.size() == 0) {
            return;
        }
        // The IDs are copied into an int array for deleteByIDs. The list is cleared before the
        // lock is released, so the next batch starts from an empty list.
        int[] arr = new int[sAgentLogSendingList.size()];
        for (int i = 0; i < sAgentLogSendingList.size(); i++) {
            arr[i] = sAgentLogSendingList.get(i);
        }
        sAgentLogSendingList.clear();
        sOperator.deleteByIDs(arr);
        sAgentLogLock = false;
        tryToSend();
    }

    static void onCrashLogFinish() {
        // Zero means no crash upload is pending, so a callback without one does nothing.
        if (sCrashLogSending != 0) {
            sCrashOperator.deleteByID(sCrashLogSending);
            sCrashLogSending = 0;
            sCrashLogLock = false;
            tryToSendCrash();
        }
    }

    /**
     * Try to send.
     */
    private synchronized static void tryToSend() {
        // The synchronized check-and-set keeps one batch in flight. The lock stays set until
        // onAgentLogFinish runs after a successful upload.
        if (sAgentLogLock) {
            return;
        }
        sAgentLogLock = true;
        if (sAgentLogSender == null) {
            sAgentLogSender = new AgentLogHttpTask();
        }
        // Events are batched: nothing is sent until at least five rows are stored, e.g. with four
        // rows the lock is simply released.
        if (sOperator.getCount() >= 5) {
            List<AgentLog> list = sOperator.queryLast();
            if (list != null && list.size() > 0) {
                for (AgentLog al : list) {
                    // IDs are recorded so that only the rows in this batch are deleted after
                    // success, even if more are inserted meanwhile.
                    sAgentLogSendingList.add(al.getId());
                }
                sAgentLogSender.execute(list);
            }
            tryToSendCrash();
        } else {
            sAgentLogLock = false;
        }
    }

    private synchronized static void tryToSendCrash() {
        if (sCrashLogLock) {
            return;
        }
        sCrashLogLock = true;
        if (sCrashLogSender == null) {
            sCrashLogSender = new CrashLogHttpTask();
        }
        // Crash logs go out one at a time, and any count above zero triggers a send.
        int count = sCrashOperator.getCount();
        if (count > 0) {
            CrashLog cl = sCrashOperator.queryOne();
            sCrashLogSending = cl.getId();
            if (cl != null) {
                sCrashLogSender.execute(cl);
            }
        } else {
            sCrashLogLock = false;
        }
    }

    /**
     * Uses the application context for the operators and the header; running again keeps the
     * existing instances.
     */
    private static void checkState(Context c) {
        if (sOperator == null) {
            sOperator = new AgentLogOperator(c.getApplicationContext());
        }
        if (sCrashOperator == null) {
            sCrashOperator = new CrashLogOperator(c.getApplicationContext());
        }
        if (!Header.ready) {
            Header.init(c);
        }
        ready = true;
    }

}
