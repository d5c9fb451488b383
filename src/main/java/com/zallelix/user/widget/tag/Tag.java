/*
 * Serializable data holder for one tag: an id and a title, left, right and background drawable
 * resource ids, and a checked flag, all read and written through plain getters and setters.
 */
package com.zallelix.user.widget.tag;

import java.io.Serializable;

public class Tag implements Serializable{
	/**
	 * The fixed serialVersionUID keeps serialized Tags readable as long as the fields stay
	 * compatible.
	 */
	private static final long serialVersionUID = 2684657309332033242L;
	private int id;
	private String title;
	private int leftDrawableResId;
	private int rightDrawableResId;
	private int backgroundResId;
	private boolean isChecked;
	/**
	 * Leaves the id and resource ids at 0, the title null and isChecked false until the setters
	 * run.
	 */
	public Tag(){
		
	}
	public Tag(int id ,String title){
		this.id = id;
		this.title = title;
	}
	public int getBackgroundResId() {
		return backgroundResId;
	}
	public int getId() {
		return id;
	}
	public int getLeftDrawableResId() {
		return leftDrawableResId;
	}
	public int getRightDrawableResId() {
		return rightDrawableResId;
	}
	public String getTitle() {
		return title;
	}
	public boolean isChecked() {
		return isChecked;
	}
	public void setBackgroundResId(int backgroundResId) {
		this.backgroundResId = backgroundResId;
	}
	public void setChecked(boolean isChecked) {
		this.isChecked = isChecked;
	}
	public void setId(int id) {
		this.id = id;
	}
	public void setLeftDrawableResId(int leftDrawableResId) {
		this.leftDrawableResId = leftDrawableResId;
	}
	public void setRightDrawableResId(int rightDrawableResId) {
		this.rightDrawableResId = rightDrawableResId;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	
}
