/*
 * Orders contacts by their sortLetters strings, placing "@" before all others and "#" after all
 * others. EvaStudentInfo pairs are wrapped in throwaway SortModels carrying only their letters, so
 * both types share one rule.
 */
package com.torsalix.school.custom.contact;

import com.torsalix.school.entity.EvaStudentInfo;
import com.torsalix.school.entity.SortModel;

import java.util.Comparator;

/**
 * Raw Comparator of SortModels, or of EvaStudentInfos (the health check by class) by the same
 * letters; anything else throws ClassCastException.
 */
public class PinyinComparator implements Comparator {//按照字母排序的comparator

    @Override
    public int compare(Object o1, Object o2) {
        if (o1 instanceof EvaStudentInfo) {
            SortModel first = new SortModel(), second = new SortModel();
            first.sortLetters = ((EvaStudentInfo) o1).getSortLetters();
            second.sortLetters = ((EvaStudentInfo) o2).getSortLetters();
            return compareModels(first, second);
        }
        SortModel first = (SortModel)o1;
        SortModel second = (SortModel)o2;
        return compareModels(first,second);
    }
    /**
     * Equal strings give 0 first. Then "@" on the left or "#" on the right gives -1, and "#" on
     * the left or "@" on the right gives 1. So "Z" vs "#" is -1, "#" vs "A" is 1, and "B" vs "C"
     * falls to compareTo. A null sortLetters on the left throws.
     */
    public int compareModels(SortModel first, SortModel second) {
        if (first.sortLetters.equals(second.sortLetters)) {
            return 0;
        } else if (first.sortLetters.equals("@")  || second.sortLetters.equals("#")) {
            return -1;
        } else if (first.sortLetters.equals("#")  || second.sortLetters.equals("@")) {
            return 1;
        } else {
            return first.sortLetters.compareTo(second.sortLetters);
        }
    }
}
