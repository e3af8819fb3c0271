/*
 * Orders shortcut actions by ascending sortIdx using compareValues. Equal indices compare as 0.
 */
package com.calrovik.kerberos.utility

import kotlinx.serialization.InternalSerializationApi

@OptIn(InternalSerializationApi::class)
class AndroidAutoScreenSortedByComparator<T> : Comparator<ShortcutAction> {
    override fun compare(o1: ShortcutAction, o2: ShortcutAction): Int {
        return compareValues(o1.sortIdx, o2.sortIdx)
    }
}
