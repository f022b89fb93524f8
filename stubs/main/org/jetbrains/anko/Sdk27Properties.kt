// Stand-in for Anko 0.10.8's Sdk27Properties.kt (anko-sdk27): the write-only TextView.textColor property.
@file:JvmName("Sdk27PropertiesKt")
package org.jetbrains.anko

import android.widget.TextView

var TextView.textColor: Int
    @Deprecated("Property does not have a getter", level = DeprecationLevel.ERROR)
    get() = throw UnsupportedOperationException("Property does not have a getter")
    set(v) = setTextColor(v)
