/*
 * Two lists of LeaveReasonInfo, symptom and illness, held side by side with plain accessors. Both
 * stay null until set.
 */
package com.torsalix.school.entity;

import java.util.List;

public class LeaveReasonJson {
    private List<LeaveReasonInfo> symptom;
    private List<LeaveReasonInfo> illness;

    public List<LeaveReasonInfo> getSymptom() {
        return symptom;
    }

    public void setSymptom(List<LeaveReasonInfo> symptom) {
        this.symptom = symptom;
    }

    public List<LeaveReasonInfo> getIllness() {
        return illness;
    }

    public void setIllness(List<LeaveReasonInfo> illness) {
        this.illness = illness;
    }
}
