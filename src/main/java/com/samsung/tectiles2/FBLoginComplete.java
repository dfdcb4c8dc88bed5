/*
 * Callback for FBHandler.connect: FBLoginStatus comes before the dialog, and FBLoginCompleted
 * gives the outcome.
 */
package com.samsung.tectiles2;

public interface FBLoginComplete{
	public void FBLoginCompleted(boolean success);
	public void FBLoginStatus();
}
