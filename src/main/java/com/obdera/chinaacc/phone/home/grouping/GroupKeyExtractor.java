/*
 * Maps an item to the key of the group it belongs to.
 */
package com.obdera.chinaacc.phone.home.grouping;

public interface GroupKeyExtractor<K, V> {
	K extractKey(V item);
}
