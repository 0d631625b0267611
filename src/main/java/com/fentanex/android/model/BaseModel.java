package com.fentanex.android.model;

import java.io.Serializable;

/**
 * @desc Common shape of the instrument, composer and video items shown in galleries and pick
 *       lists. Subclasses filled from JSON re-declare the fields they map and override the
 *       accessors, because BeanUtil only maps fields declared in the class itself.
 */
public class BaseModel implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Subclasses that map id, name, firstName, lastName or imgPath shadow these fields; the values
	 * then live in the subclass field and these stay unset.
	 */
	private String id;
	private String name;
	private String firstName;
	private String lastName;
	private String imgPath;
	/**
	 * ComposerModel and InstrumentModel do not map these, so from their JSON they stay null.
	 */
	private String imgPathSmall;
	private String imgPathMiddle;
	private String imgPathBig;
	private String createDate;
	// selected in a pick list; UI state, not server data
	private boolean flag;

	/**
	 * Overridden in the mapped subclasses, so callers holding a BaseModel read the subclass
	 * fields.
	 */
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getFirstName() {
		return firstName;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public String getImgPath() {
		return imgPath;
	}

	public void setImgPath(String imgPath) {
		this.imgPath = imgPath;
	}

	public String getImgPathSmall() {
		return imgPathSmall;
	}

	public void setImgPathSmall(String imgPathSmall) {
		this.imgPathSmall = imgPathSmall;
	}

	public String getImgPathMiddle() {
		return imgPathMiddle;
	}

	public void setImgPathMiddle(String imgPathMiddle) {
		this.imgPathMiddle = imgPathMiddle;
	}

	public String getImgPathBig() {
		return imgPathBig;
	}

	public void setImgPathBig(String imgPathBig) {
		this.imgPathBig = imgPathBig;
	}

	public String getCreateDate() {
		return createDate;
	}

	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}

	public boolean isFlag() {
		return flag;
	}

	public void setFlag(boolean flag) {
		this.flag = flag;
	}
}
