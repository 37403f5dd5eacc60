// Stand-in for the robot's self-diagnosis: plain simulated checks and repairs, no hardware.
package stubs.diagnosis;

import android.os.Handler;
import android.os.Looper;

import com.calrorex.async.ProgressiveAsyncTask;
import com.calrorex.diagnosis.AbstractDiagnostician;
import com.calrorex.diagnosis.Diagnosis;
import com.calrorex.diagnosis.DiagnosisException;
import com.calrorex.diagnosis.DiagnosisProgress;
import com.calrorex.diagnosis.RepairException;
import com.calrorex.diagnosis.RepairProgress;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import stubs.part.PartStandIn;

/**
 * Diagnoses the connected parts of a PartStandIn one per timed step on the main looper, finding
 * faulty those given as faulty; each diagnosis goes to the listeners as it is made. A repair
 * restarts the part: it disconnects it, reports its progress in timed steps, connects it again and
 * clears its fault. A part that is not connected fails either with code -30. The framework's
 * AbstractDiagnostician starts the tasks. All state is touched on the main looper.
 */
public class DiagnosticianStandIn extends AbstractDiagnostician {

    private static final long STEP_MILLIS = 100;
    private static final int REPAIR_STEPS = 4;

    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private final PartStandIn mParts;
    private final Set<String> mFaulty;

    public DiagnosticianStandIn(PartStandIn parts, String... faultyPartIds) {
        mParts = parts;
        mFaulty = new HashSet<>(Arrays.asList(faultyPartIds));
    }

    @Override
    protected ProgressiveAsyncTask<List<Diagnosis>, DiagnosisException, DiagnosisProgress>
    createDiagnosingTask(final Collection<String> partIds) {
        return new ProgressiveAsyncTask<List<Diagnosis>, DiagnosisException, DiagnosisProgress>() {

            private final List<String> mPartIds = new ArrayList<>(partIds);
            private final List<Diagnosis> mDiagnoses = new ArrayList<>();

            private final Runnable mStep = new Runnable() {
                @Override
                public void run() {
                    String partId = mPartIds.get(mDiagnoses.size());
                    if (!mParts.isPartConnected(partId)) {
                        reject(new DiagnosisException(DiagnosisException.CODE_PART_NOT_FOUND,
                                "Part not connected: " + partId));
                        return;
                    }

                    report(new DiagnosisProgress.Builder(DiagnosisProgress.PROGRESS_DIAGNOSING)
                            .setPartId(partId).build());
                    // No part is examined: a part is faulty only while its id is in the set given
                    // to the constructor, until a repair of that part completes.
                    Diagnosis diagnosis = new Diagnosis.Builder(partId)
                            .setFaulty(mFaulty.contains(partId)).build();
                    mDiagnoses.add(diagnosis);
                    notifyDiagnosed(diagnosis);

                    if (mDiagnoses.size() < mPartIds.size()) {
                        mHandler.postDelayed(this, STEP_MILLIS);
                    } else {
                        resolve(mDiagnoses);
                    }
                }
            };

            @Override
            protected void onStart() {
                if (mPartIds.isEmpty()) {
                    resolve(mDiagnoses);
                } else {
                    mHandler.postDelayed(mStep, STEP_MILLIS);
                }
            }

            @Override
            protected void onCancel() {
                mHandler.removeCallbacks(mStep);
            }
        };
    }

    @Override
    protected ProgressiveAsyncTask<Void, RepairException, RepairProgress> createRepairingTask(
            final String partId) {
        return new ProgressiveAsyncTask<Void, RepairException, RepairProgress>() {

            private int mStepsDone;

            private final Runnable mStep = new Runnable() {
                @Override
                public void run() {
                    mStepsDone++;
                    report(new RepairProgress.Builder(RepairProgress.PROGRESS_REPAIRING)
                            .setPercent(mStepsDone * 100 / REPAIR_STEPS).build());

                    if (mStepsDone < REPAIR_STEPS) {
                        mHandler.postDelayed(this, STEP_MILLIS);
                    } else {
                        mFaulty.remove(partId);
                        mParts.connect(partId);
                        resolve(null);
                    }
                }
            };

            @Override
            protected void onStart() {
                if (!mParts.isPartConnected(partId)) {
                    reject(new RepairException(RepairException.CODE_PART_NOT_FOUND,
                            "Part not connected: " + partId));
                    return;
                }

                // The restart is only a disconnected mark in PartStandIn for the repair's four 100
                // ms steps, so a diagnosis of this part in the meantime fails with code -30.
                mParts.disconnect(partId);
                mHandler.postDelayed(mStep, STEP_MILLIS);
            }

            @Override
            protected void onCancel() {
                mHandler.removeCallbacks(mStep);
                // A cancelled repair reconnects the part but leaves it faulty.
                mParts.connect(partId);
            }
        };
    }

}
