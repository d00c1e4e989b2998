package com.meldenor.app2.widget.listview;

import android.view.View;

/**
 * Gives pull-to-refresh wrappers access to the empty view of the wrapped
 * view: one call sets it directly, the other goes through the wrapper.
 */
public interface EmptyViewMethodAccessor {

	/**
	 * Sets the empty view directly.
	 * 
	 * @param newEmptyView
	 *            - Empty View to be used
	 */
	public void setEmptyView(View newEmptyView);

	/**
	 * Sets the empty view through the wrapping view.
	 * 
	 * @param newEmptyView
	 *            - Empty View to be used
	 */
	public void setEmptyViewInternal(View newEmptyView);

}
