package org.valrivik.plugin.moodle.android.utils;

import org.valrivik.plugin.moodle.thrift.MoodleGrade2;

/**
 * One row of the grades list: its cell type and the grade it shows (null for a spacer).
 */
public class GradeParamTuple {

    private final int cellType;
    private final MoodleGrade2 grade;

    public GradeParamTuple(int cellType, MoodleGrade2 grade) {
        this.cellType = cellType;
        this.grade = grade;
    }

    public Integer getCellType() {
        return cellType;
    }

    public MoodleGrade2 getGrade() {
        return grade;
    }
}
