/*
 * Holds the id, first_name, last_name and img_path keys of a composer object in fields declared
 * here, and points the matching BaseModel accessors at these fields rather than at BaseModel's
 * own.
 */
package com.fentanex.android.model;

import com.fentanex.android.api.ModelAnnotaion;

/**
 * @desc A composer of the catalogue, shown as "lastName, firstName"; also the nested "composer"
 *       object of a video.
 */
public class ComposerModel extends BaseModel {

	private static final long serialVersionUID = 1L;

	@ModelAnnotaion(dataField = "id")
	private String id;
	@ModelAnnotaion(dataField = "first_name")
	private String firstName;
	@ModelAnnotaion(dataField = "last_name")
	private String lastName;
	@ModelAnnotaion(dataField = "img_path")
	private String imgPath;

	/**
	 * These fields shadow BaseModel's private fields of the same names, so name and the sized
	 * image paths are only BaseModel's and get no mapping here.
	 */
	@Override
	public String getId() {
		return id;
	}

	@Override
	public void setId(String id) {
		this.id = id;
	}

	@Override
	public String getFirstName() {
		return firstName;
	}

	@Override
	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	@Override
	public String getLastName() {
		return lastName;
	}

	@Override
	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	@Override
	public String getImgPath() {
		return imgPath;
	}

	@Override
	public void setImgPath(String imgPath) {
		this.imgPath = imgPath;
	}
}
