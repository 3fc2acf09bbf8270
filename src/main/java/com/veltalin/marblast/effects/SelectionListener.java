/*
 * Callback that OptionPanel invokes on touch-up with the id of the item hit.
 */
package com.veltalin.marblast.effects;

public interface SelectionListener {

	void onSelect(int id);
}
