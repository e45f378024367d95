// Stand-in for the ZLoading library (com.zyao89.view.zloading, not served): the loading animation kinds used.
package com.zyao89.view.zloading;

public enum Z_TYPE {
    DOUBLE_CIRCLE
}
