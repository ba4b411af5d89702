package com.veldatix.app

// Highest purchase count first: compares b before a.
public class MujaRepositoryLeaderboardPurchaseComparator<T> : Comparator<T> {
    public override fun compare(a: T, b: T): Int {
        // Equal counts compare as 0 and get no further tie-break.
        return compareValues((b as LeaderboardEntry).purchaseCount, (a as LeaderboardEntry).purchaseCount);
    }
}
