package com.meldenor.app2.widget.wheelview;

import android.content.Context;

import com.meldenor.app2.adapter.AbstractWheelTextAdapter;

import java.util.Arrays;
import java.util.List;

/**
 * The simple Array wheel adapter
 * 
 * @param <T>
 *            the element type
 */
public class ArrayWheelAdapter<T> extends AbstractWheelTextAdapter {

	// items
	private List<T> items;

	/**
	 * Constructor
	 * 
	 * @param context
	 *            the current context
	 * @param items
	 *            the items
	 */
	public ArrayWheelAdapter(Context context, List<T> items) {
		super(context);

		this.items = items;
	}

	/**
	 * Constructor for an array; the wheel shows the array as it is.
	 * 
	 * @param context
	 *            the current context
	 * @param items
	 *            the items
	 */
	public ArrayWheelAdapter(Context context, T[] items) {
		this(context, Arrays.asList(items));
	}

	@Override
	public CharSequence getItemText(int index) {
		// An out-of-range index gives null rather than throwing. Items must not be null, or
		// toString throws.
		if (index >= 0 && index < items.size()) {
			T item = items.get(index);
			if (item instanceof CharSequence) {
				return (CharSequence) item;
			}
			return item.toString();
		}
		return null;
	}

	@Override
	public int getItemsCount() {
		// The list is held, not copied, so later changes to it show up in the wheel.
		return items.size();
	}
}
