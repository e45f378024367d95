/*
 * Marker subtype of IntCallback that declares no methods of its own.
 */
package com.torsalix.school.hw.agent.common.callback;

public abstract interface IntCallbackExt
        extends IntCallback
{
}
