/*
 * Callback through which a dialog hands back its id and entered values.
 */
package com.samsung.tectiles2;

public interface TectileDialogListener {
	void onDialogDismiss(int index, String[] data);
}
