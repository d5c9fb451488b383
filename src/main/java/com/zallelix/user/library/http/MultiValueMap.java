/*
 * Declares a map holding a list of values per key, with single-value helpers.
 */
package com.zallelix.user.library.http;

import java.util.List;
import java.util.Map;

interface MultiValueMap<K, V> extends Map<K, List<V>>  {

	void add(K key, V value);

	V getFirst(K key);

	void set(K key, V value);

	void setAll(Map<K, V> values);

	Map<K, V> toSingleValueMap();
}
