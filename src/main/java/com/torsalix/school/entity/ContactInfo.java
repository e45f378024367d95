/*
 * Response whose payload is a list of SortModel contacts, with a list of ClassInfo carried in
 * classData alongside the inherited fields.
 */
package com.torsalix.school.entity;

import java.util.List;

public class ContactInfo extends BaseObjResult<List<SortModel>> {

    private List<ClassInfo> classData;

    public List<ClassInfo> getClassData() {
        return classData;
    }

    public void setClassData(List<ClassInfo> classData) {
        this.classData = classData;
    }
}
