package com.fentanex.android.model;

import com.fentanex.android.api.ModelAnnotaion;

/**
 * @desc An instrument of the catalogue. Its name is copied into lastName for display by the pick
 *       lists.
 */
public class InstrumentModel extends BaseModel {

	private static final long serialVersionUID = 1L;

	@ModelAnnotaion(dataField = "id")
	private String id;
	/**
	 * Mapped from "name". lastName is not mapped here, so callers copy name into it for the pick
	 * lists.
	 */
	@ModelAnnotaion(dataField = "name")
	private String name;
	@ModelAnnotaion(dataField = "img_path")
	private String imgPath;

	@Override
	public String getId() {
		return id;
	}

	@Override
	public void setId(String id) {
		this.id = id;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public void setName(String name) {
		this.name = name;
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
