package com.obdera.chinaacc.phone.home.grouping;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

/**
 * 一个主要的数据结构封装,对列表进行分组,提供相关方法获取某组对象
 * 
 * @param <K>
 *            : 主键,分组依据
 * @param <V>
 *            : 对象列表的元素的类型
 */
public class GroupedList<K, V> {

	/**
	 * keys holds each distinct key once, in first-seen order until sort is called; groups
	 * holds the members for each key.
	 */
	private List<K> keys = new ArrayList<K>();
	private HashMap<K, List<V>> groups = new HashMap<K, List<V>>();
	private GroupKeyExtractor<K, V> extractor;

	public GroupedList(GroupKeyExtractor<K, V> extractor) {
		this.extractor = extractor;
	}

	/*
	 * 返回元素所属分组的主键
	 */
	public K keyOf(V item) {
		return extractor.extractKey(item);
	}

	public void sort(Comparator<K> comparator) {
		// Only the key order changes; items inside each group stay in insertion order.
		Collections.sort(keys, comparator);
	}

	public K keyAt(int groupIndex) {
		return keys.get(groupIndex);
	}

	/**
	 * Returns null if the key has no group, which cannot happen for keys added through addName.
	 */
	public List<V> getGroup(int groupIndex) {
		K key = keyAt(groupIndex);
		return groups.get(key);
	}

	public V getChild(int groupIndex, int itemIndex) {
		List<V> group = getGroup(groupIndex);
		return group.get(itemIndex);
	}

	public int getGroupCount() {
		return keys.size();
	}

	/**
	 * A new key is appended to keys and given a one-element group; later items with the same key
	 * join that group. The return value is always false.
	 */
	public boolean addName(Object item) {
		K key = keyOf((V) item);

		if (!groups.containsKey(key)) {
			List<V> group = new ArrayList<V>();
			group.add((V) item);
			keys.add(key);
			groups.put(key, group);
		} else {
			List<V> group = groups.get(key);
			group.add((V) item);
		}
		return false;
	}

	/**
	 * Linear search; returns -1 when the key is absent.
	 */
	public int indexOfKey(K key) {
		return keys.indexOf(key);

	}
}
