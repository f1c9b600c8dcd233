package org.valrivik.plugin.moodle.android.utils;

import org.valrivik.plugin.moodle.thrift.MoodleAssignment2;

/**
 * One row of the assignments list: its cell type, the assignment it shows (a header or an empty
 * text carries a locally built one) and whether it belongs to the past assignments.
 */
public class AssignmentWrapper {

    private final int cellType;
    private final MoodleAssignment2 assignment;
    private final boolean hasPassed;

    public AssignmentWrapper(int cellType, MoodleAssignment2 assignment, boolean hasPassed) {
        this.cellType = cellType;
        this.assignment = assignment;
        this.hasPassed = hasPassed;
    }

    public Integer getCellType() {
        return cellType;
    }

    public MoodleAssignment2 getAssignment() {
        return assignment;
    }

    public boolean hasPassed() {
        return hasPassed;
    }
}
