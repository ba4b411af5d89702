/*
 * Sorts Product items by ascending order; other types fail the cast.
 */
package com.veldatix.app

public class MujaRepositoryProductsOrderComparator<T> : Comparator<T> {
    public override fun compare(a: T, b: T): Int {
        return compareValues((a as Product).order, (b as Product).order);
    }
}
