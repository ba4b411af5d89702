/*
 * Sorts order history items from the server by creation time in seconds.
 */
package com.veldatix.app

// Newest first: compares b before a.
public class MujaRepositoryLoadOrderHistoryServerComparator<T> : Comparator<T> {
    public override fun compare(a: T, b: T): Int {
        // A null createdAt becomes zero seconds, placing that order after all timestamped ones.
        var secondsB: Long = (b as OrderHistoryItem).createdAt?.seconds ?: 0L;
        var secondsA: Long = (a as OrderHistoryItem).createdAt?.seconds ?: 0L;
        return compareValues(secondsB, secondsA);
    }
}
