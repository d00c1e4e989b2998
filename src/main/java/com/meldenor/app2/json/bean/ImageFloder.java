package com.meldenor.app2.json.bean;

/**
 * A folder of local pictures found by the picture picker: its path (dir), name (the last part of
 * the path), the first picture as cover, how many pictures it holds and whether it is the folder
 * being shown.
 */
public class ImageFloder {

	private String dir;
	private String name;
	private String firstImagePath;
	private int count;
	private boolean selected;

	public String getDir() {
		return dir;
	}

	/** Sets the folder path; the name becomes its last path segment. */
	public void setDir(String dir) {
		this.dir = dir;
		this.name = dir.substring(dir.lastIndexOf('/') + 1);
	}

	public String getName() {
		return name;
	}

	public String getFirstImagePath() {
		return firstImagePath;
	}

	public void setFirstImagePath(String firstImagePath) {
		this.firstImagePath = firstImagePath;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
