package cn.quanelia.base.event;

import java.io.Serializable;

/**
 * Marks an event payload.
 */
public interface ZWEventPara extends Serializable {
}
