package com.dalratix.myyamaha;

import java.text.NumberFormat;
import java.text.ParsePosition;
import java.util.Comparator;

/**
 * Sorts by ascending distance, nearest first, reading the distances as numbers in the default
 * locale they were formatted in. A null or non-numeric distance throws.
 */
class ItemPoiComparator implements Comparator<ItemPoi>{

    @Override
    public int compare(ItemPoi lhs, ItemPoi rhs) {
        NumberFormat number = NumberFormat.getInstance();
        return Double.compare(number.parse(lhs.distance, new ParsePosition(0)).doubleValue(),
                number.parse(rhs.distance, new ParsePosition(0)).doubleValue());
    }
}
