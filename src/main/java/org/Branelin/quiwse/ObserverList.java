/*
 * Holds non-null observers for subclasses through items; add ignores null and already present
 * values.
 */
package org.Branelin.quiwse;

import java.util.ArrayList;

public abstract class ObserverList<T> {
	protected ArrayList<T> items;

	public ObserverList() {
		items = new ArrayList<T>();
	}

	public void add(T value) {
		if (value != null && !items.contains(value))
			items.add(value);
	}

	public void remove(T value) {
		items.remove(value);
	}

	public void clear() {
		items.clear();
		items = new ArrayList<T>();
	}
}
