// Stand-in for Anko's Sdk15PropertiesKt (org.jetbrains.anko, not served): the TextView.enabled property.
@file:JvmName("Sdk15PropertiesKt")
package org.jetbrains.anko

import android.widget.TextView

var TextView.enabled: Boolean
    get() = isEnabled
    set(v) = setEnabled(v)
