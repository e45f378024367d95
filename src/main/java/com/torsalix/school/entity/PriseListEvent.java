/*
 * Carries a public list of PriseInfo as a ZWEventPara.
 */
package com.torsalix.school.entity;

import cn.quanelia.base.event.ZWEventPara;

import java.util.List;

public class PriseListEvent implements ZWEventPara {
    public List<PriseInfo> priseInfoList;
}
