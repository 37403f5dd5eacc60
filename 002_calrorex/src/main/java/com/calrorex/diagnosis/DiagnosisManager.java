/*
 * Acts as the client-side diagnosis service: diagnose and repair forward part ids to the remote
 * "diagnosis" service through a ParcelableCallAdapter and expose progressive promises. Diagnosis
 * listeners are grouped per part id in mListeners. The first listener for a part subscribes one
 * DiagnosisReceiver to that part's diagnose event topic, and removing the last listener
 * unsubscribes it. Incoming events are matched by the diagnosis's part id and handed to each
 * listener on the main thread. mListeners is the shared state, and every read or write of it is
 * synchronized on the map itself.
 */
package com.calrorex.diagnosis;

import android.os.Handler;
import android.os.Looper;
import android.util.Pair;

import com.calrorex.async.Function;
import com.calrorex.async.ProgressivePromise;
import com.calrorex.async.ProgressivePromiseOperators;
import com.calrorex.context.RobotContext;
import com.calrorex.event.EventReceiver;
import com.calrorex.exception.CallExceptionTranslator;
import com.calrorex.master.adapter.CallAdapter;
import com.calrorex.master.adapter.ParcelableCallAdapter;
import com.calrorex.parcelable.StringListValue;
import com.calrorex.parcelable.StringValue;
import com.calrorex.part.Part;
import com.calrorex.part.PartManager;
import com.calrorex.transport.message.CallException;
import com.calrorex.ulog.FwLoggerFactory;
import com.calrorex.ulog.Logger;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class DiagnosisManager implements Diagnostician {

    public static final String SERVICE = "diagnosis";

    private static final Logger LOGGER = FwLoggerFactory.getLogger("DiagnosisManager");

    private final RobotContext mRobotContext;
    private final ParcelableCallAdapter mService;
    private final PartManager mPartManager;

    // Pair.first 用于接收该部位的诊断事件
    // Pair.second 记录本地的监听器
    private final HashMap<String, Pair<DiagnosisReceiver, List<DiagnosisListener>>> mListeners = new HashMap<>();
    private final Handler mHandler;

    /**
     * The constructor is private, so instances come from elsewhere; the "part" service is fetched
     * here and used only to expand an empty registration into all parts.
     */
    private DiagnosisManager(RobotContext robotContext) {
        mRobotContext = robotContext;
        mService = new ParcelableCallAdapter(mRobotContext, SERVICE);
        mHandler = new Handler(Looper.getMainLooper());

        mPartManager = mRobotContext.getSystemService("part");
    }

    /**
     * 诊断指定部位。
     *
     * @param partId 部位 Id
     * @return 进度 Promise
     */
    @Override
    public ProgressivePromise<Diagnosis, DiagnosisException, DiagnosisProgress> diagnose(String partId) {
        return ProgressivePromiseOperators.mapDone(
                diagnose(Collections.singleton(partId)),
                new Function<List<Diagnosis>, Diagnosis, DiagnosisException>() {

                    @Override
                    public Diagnosis apply(List<Diagnosis> diagnosisList) throws DiagnosisException {
                        if (diagnosisList.isEmpty()) {
                            throw new DiagnosisException(DiagnosisException.CODE_SERVICE_INTERNAL_ERROR,
                                    "Internal service error. Service returns an empty diagnosis list.");
                        }

                        return diagnosisList.get(0);
                    }
                });
    }

    /**
     * 诊断指定部位。
     *
     * @param partIds 部位 Id 集合
     * @return 进度 Promise
     */
    @Override
    @SuppressWarnings("unchecked")
    public ProgressivePromise<List<Diagnosis>, DiagnosisException, DiagnosisProgress> diagnose(Collection<String> partIds) {
        // Null or empty input is rejected before any remote call, so the single-part variant
        // always sends exactly one id.
        if (partIds == null || partIds.isEmpty()) {
            throw new IllegalArgumentException(
                    "Illegal partIds arguments which is null or an empty collection.");
        }

        // The sticky call returns a DiagnosisList with DiagnosisProgress updates, and the outer
        // mapDone unwraps it to a plain List<Diagnosis>.
        return ProgressivePromiseOperators.mapDone(
                mService.callStickily(
                        "/diagnosis/diagnose",
                        new StringListValue(partIds),
                        DiagnosisList.class,
                        DiagnosisProgress.class,

                        new CallAdapter.FConverter<DiagnosisException>() {
                            // The CallException is translated into a diagnosis error code, keeping
                            // the remote sub-code and message.
                            @Override
                            public DiagnosisException convertFail(CallException e) {
                                return new DiagnosisException(
                                        CallExceptionTranslator.translate(e), e.getSubCode(), e.getMessage());
                            }
                        }),
                new Function<DiagnosisList, List<Diagnosis>, DiagnosisException>() {

                    @Override
                    public List<Diagnosis> apply(DiagnosisList diagnosisList) throws DiagnosisException {
                        return diagnosisList.getDiagnosisList();
                    }
                });
    }

    public void registerListener(DiagnosisListener listener, String... partIds) {
        // Calling with no part ids gives an empty list, which registerListener treats as listening
        // to all parts.
        registerListener(listener, Arrays.asList(partIds));
    }

    /**
     * 注册诊断监听器
     * @param partIds 为一个空 Collection 时，表示监听所有部位的诊断结果
     * @param listener 监听器
     */
    @Override
    public void registerListener(DiagnosisListener listener, Collection<String> partIds) {
        // A null argument is rejected up front; an empty collection is allowed and means all
        // parts.
        if (partIds == null || listener == null) {
            throw new IllegalArgumentException(
                    "Argument partIds or listener argument which is null.");
        }

        synchronized (mListeners) {
            // The HashSet removes duplicate ids, so registering for {"a","a"} adds the listener to
            // part "a" only once in this call.
            HashSet<String> partIdSet = new HashSet<>(partIds);
            // The expansion uses the part list as it is at registration time; parts that appear
            // later are not covered by this registration.
            if (partIdSet.isEmpty()) {
                for (Part part : mPartManager.getPartList()) {
                    partIdSet.add(part.getId());
                }
            }

            for (String partId : partIdSet) {
                registerListenerLocked(listener, partId);
            }
        }
    }

    private void registerListenerLocked(DiagnosisListener listener, String listenerKey) {
        // This must be called with mListeners locked, because it does a check-then-put on the map
        // and the subscribe call depends on it.
        Pair<DiagnosisReceiver, List<DiagnosisListener>> listenerPair = mListeners.get(listenerKey);
        if (listenerPair == null) {
            listenerPair = new Pair<DiagnosisReceiver, List<DiagnosisListener>>(
                    new DiagnosisReceiver(), new LinkedList<DiagnosisListener>());
            mListeners.put(listenerKey, listenerPair);

            // Only the first listener for a part creates a receiver and subscribes it, for example
            // to "event.action.diagnose.DIAGNOSE-arm" for part "arm".
            mRobotContext.subscribe(listenerPair.first, Diagnosis.class, "event.action.diagnose.DIAGNOSE-" + listenerKey);
        }

        // The list does not deduplicate, so calling registerListener twice with the same listener
        // and part stores it twice.
        listenerPair.second.add(listener);
    }

    @Override
    public void unregisterListener(DiagnosisListener listener) {
        synchronized (mListeners) {
            Iterator<Map.Entry<String, Pair<DiagnosisReceiver, List<DiagnosisListener>>>> mapIterator =
                    mListeners.entrySet().iterator();
            while (mapIterator.hasNext()) {
                Map.Entry<String, Pair<DiagnosisReceiver, List<DiagnosisListener>>> entry = mapIterator.next();

                // Every entry is scanned, and identity (==) matches remove every occurrence of the
                // listener, including duplicates from repeated registrations.
                Iterator<DiagnosisListener> listIterator = entry.getValue().second.iterator();
                while (listIterator.hasNext()) {
                    DiagnosisListener l = listIterator.next();
                    if (l == listener) {
                        listIterator.remove();
                    }
                }

                // When a part has no listeners left, its entry is removed through the iterator,
                // which avoids a concurrent-modification failure. Its receiver is then
                // unsubscribed, so a later registration for that part subscribes afresh.
                if (entry.getValue().second.isEmpty()) {
                    mapIterator.remove();

                    mRobotContext.unsubscribe(entry.getValue().first);
                }
            }
        }
    }

    /**
     * 修复指定的部位。
     *
     * @param partId 部位 Id
     * @return 进度事件
     */
    @Override
    public ProgressivePromise<Void, RepairException, RepairProgress> repair(String partId) {
        // Repair sends a single part id and reports RepairProgress, mapping call failures to
        // RepairException in the same way diagnosis failures are mapped.
        return mService.callStickily("/diagnosis/repair",
                new StringValue(partId),
                RepairProgress.class,

                new CallAdapter.FConverter<RepairException>() {
                    @Override
                    public RepairException convertFail(CallException e) {
                        return new RepairException(CallExceptionTranslator.translate(e), e.getSubCode(), e.getMessage());
                    }
                }
        );
    }

    /**
     * Each part's subscription has its own instance, but all of them dispatch through the shared
     * mListeners map.
     */
    private class DiagnosisReceiver implements EventReceiver<Diagnosis> {

        @Override
        public void onReceive(RobotContext robotContext, String action, final Diagnosis diagnosis) {
            synchronized (mListeners) {
                Pair<DiagnosisReceiver, List<DiagnosisListener>> listenerPair
                        = mListeners.get(diagnosis.getPartId());
                // An event can arrive after its part's listeners were all removed; it is logged
                // and dropped.
                if (listenerPair == null) {
                    LOGGER.e("Receive diagnosis but listener NOT found.");
                    return;
                }

                for (final DiagnosisListener listener : listenerPair.second) {
                    // Callbacks are posted to the main thread rather than run here, so listener
                    // code runs outside the mListeners lock.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onDiagnosed(diagnosis);
                        }
                    });
                }
            }
        }
    }
}
