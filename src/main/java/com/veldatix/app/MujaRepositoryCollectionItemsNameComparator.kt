/*
 * Orders by the wrapped comparator first and, only on a tie, by product name ignoring case.
 */
package com.veldatix.app

import java.util.Locale

public class MujaRepositoryCollectionItemsNameComparator<T>(private val previousComparator: Comparator<T>) : Comparator<T> {
    public override fun compare(a: T, b: T): Int {
        var previousCompare: Int = previousComparator.compare(a, b);
        if (previousCompare == 0) {
            // The root locale keeps lowercasing independent of the device language.
            var nameA: String = (a as Product).name.lowercase(Locale.ROOT);
            var nameB: String = (b as Product).name.lowercase(Locale.ROOT);
            previousCompare = compareValues(nameA, nameB);
        }
        return previousCompare;
    }
}
