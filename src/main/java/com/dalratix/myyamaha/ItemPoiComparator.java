package com.dalratix.myyamaha;

import java.util.Comparator;

/**
 * Sorts by ascending distance, nearest first. A null distance on lhs throws.
 */
class ItemPoiComparator implements Comparator<ItemPoi>{

    @Override
    public int compare(ItemPoi lhs, ItemPoi rhs) {
        return lhs.distance.compareTo(rhs.distance);
    }
}
