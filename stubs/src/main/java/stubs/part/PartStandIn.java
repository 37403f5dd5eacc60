// Stand-in for the robot's body parts: a plain simulated body, no hardware behind it.
package stubs.part;

import com.calrorex.part.AbstractPartController;
import com.calrorex.part.Part;
import com.calrorex.part.PartNotFoundException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A body given as a tree of parts, all connected at first. A part disconnected (as a repair
 * does, see stubs.diagnosis.DiagnosticianStandIn) takes its children along and is no longer
 * found until it connects again; its listeners hear it, and those of its parent hear the parent's
 * children change. The parts are answered as given. All state is touched on the main looper.
 */
public class PartStandIn extends AbstractPartController {

    /**
     * Every part of the tree by id, root first.
     */
    private final LinkedHashMap<String, Part> mParts = new LinkedHashMap<>();
    private final Map<String, Part> mParents = new HashMap<>();
    private final Set<String> mDisconnected = new HashSet<>();

    public PartStandIn(Part root) {
        add(root, null);
    }

    private void add(Part part, Part parent) {
        mParts.put(part.getId(), part);
        if (parent != null) {
            mParents.put(part.getId(), parent);
        }
        for (Part child : part.getChildren()) {
            add(child, part);
        }
    }

    @Override
    public List<Part> getPartList() {
        List<Part> parts = new ArrayList<>();
        for (Part part : mParts.values()) {
            if (!mDisconnected.contains(part.getId())) {
                parts.add(part);
            }
        }
        return parts;
    }

    @Override
    public List<Part> getPartList(String type) {
        List<Part> parts = new ArrayList<>();
        for (Part part : getPartList()) {
            if (part.getType().equals(type)) {
                parts.add(part);
            }
        }
        return parts;
    }

    @Override
    public Part getPart(String partId) throws PartNotFoundException {
        Part part = mParts.get(partId);
        if (part == null || mDisconnected.contains(partId)) {
            throw new PartNotFoundException("Part not connected: " + partId);
        }
        return part;
    }

    /**
     * Disconnects a connected part with its children.
     */
    public void disconnect(String partId) {
        Part part = mParts.get(partId);
        if (part == null || mDisconnected.contains(partId)) {
            return;
        }

        setDisconnected(part, true);
        notifyPartDisconnected(part);
        notifyParent(part);
    }

    /**
     * Connects a disconnected part with its children.
     */
    public void connect(String partId) {
        Part part = mParts.get(partId);
        if (part == null || !mDisconnected.contains(partId)) {
            return;
        }

        setDisconnected(part, false);
        notifyPartConnected(part);
        notifyParent(part);
    }

    private void setDisconnected(Part part, boolean disconnected) {
        if (disconnected) {
            mDisconnected.add(part.getId());
        } else {
            mDisconnected.remove(part.getId());
        }
        for (Part child : part.getChildren()) {
            setDisconnected(child, disconnected);
        }
    }

    private void notifyParent(Part part) {
        Part parent = mParents.get(part.getId());
        if (parent != null) {
            notifyPartChildrenChanged(parent);
        }
    }

}
