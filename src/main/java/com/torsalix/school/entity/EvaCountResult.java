/*
 * Holds a list of PriseInfo under score and a list of EvaCountDetailItem under record, plus its
 * own success flag. Unlike BaseObjResult, it has no message and implements no interface.
 */
package com.torsalix.school.entity;

import java.util.List;

public class EvaCountResult {
    private List<PriseInfo> score;
    private List<EvaCountDetailItem> record;
    private boolean success;

    public List<PriseInfo> getScore() {
        return score;
    }

    public void setScore(List<PriseInfo> score) {
        this.score = score;
    }

    public List<EvaCountDetailItem> getRecord() {
        return record;
    }

    public void setRecord(List<EvaCountDetailItem> record) {
        this.record = record;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }
}
