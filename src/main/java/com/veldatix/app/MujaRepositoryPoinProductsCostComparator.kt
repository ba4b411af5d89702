/*
 * Sorts PoinProduct items by ascending cost; other element types fail the cast.
 */
package com.veldatix.app

public class MujaRepositoryPoinProductsCostComparator<T> : Comparator<T> {
    public override fun compare(a: T, b: T): Int {
        return compareValues((a as PoinProduct).cost, (b as PoinProduct).cost);
    }
}
