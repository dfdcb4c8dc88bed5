/*
 * Mutable pair of a display name and a path, set through the package-private constructor or the
 * setters.
 */
package com.samsung.tectiles2;

public class MediaData {
	private String mName;
	private String mPath;

	MediaData(String Name, String Path) {
		mName = Name;
		mPath = Path;
	}
	
	public void setName(String Name) {
		mName = Name;
	}
	
	public void setPath(String Path) {
		mPath = Path;
	}
	
	public String getName() {
		return mName;
	}
	
	public String getPath() {
		return mPath;
	}
}
