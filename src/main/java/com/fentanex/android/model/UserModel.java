/*
 * Carries one user between the server's JSON, request bodies and the user's preferences, each
 * annotated field being read or written under its dataField key. Profile texts, avatar paths and
 * the login pair are strings; the four statistics counts are ints, so a count that is never set
 * stays 0. The flag field has no dataField, so it has no key in JSON or the preferences and keeps
 * false until a screen sets it.
 */
package com.fentanex.android.model;

import com.fentanex.android.api.ModelAnnotaion;

import java.io.Serializable;

/**
 * @desc A user: profile, avatar paths, the login pair of the login and register bodies, and the
 *       counts of users/{id}/statistics/. The dataField names are the JSON keys of the server and
 *       the keys of the user's preferences file ("id" is read from there by the screens).
 */
public class UserModel implements Serializable {

	/**
	 * Fixed so a serialized user still reads back after fields are added, as long as the types of
	 * existing fields are kept.
	 */
	private static final long serialVersionUID = 1L;
	@ModelAnnotaion(dataField = "id")
	private String id;
	@ModelAnnotaion(dataField = "name")
	private String name;
	/**
	 * A separate key from name, so both may be present and differ.
	 */
	@ModelAnnotaion(dataField = "nick_name")
	private String nickName;
	@ModelAnnotaion(dataField = "first_name")
	private String firstName;
	@ModelAnnotaion(dataField = "last_name")
	private String lastName;
	@ModelAnnotaion(dataField = "email")
	private String email;
	// "F", "M" or null
	@ModelAnnotaion(dataField = "gender")
	private String gender;
	@ModelAnnotaion(dataField = "website")
	private String website;
	@ModelAnnotaion(dataField = "title")
	private String title;
	@ModelAnnotaion(dataField = "phone")
	private String phone;
	@ModelAnnotaion(dataField = "bio")
	private String bio;
	@ModelAnnotaion(dataField = "slogan")
	private String slogan;
	/**
	 * Three avatar sizes, each under its own key; any of them may be null when the reply lacks
	 * that key.
	 */
	@ModelAnnotaion(dataField = "img_path")
	private String imgPath;
	@ModelAnnotaion(dataField = "img_path_normal")
	private String imgPathNormal;
	@ModelAnnotaion(dataField = "img_path_big")
	private String imgPathBig;
	@ModelAnnotaion(dataField = "login_name")
	private String loginName;
	/**
	 * The field name differs from its key: the mapping goes by dataField, so renaming the field
	 * changes nothing, while changing "password" changes the key sent in login and register
	 * bodies.
	 */
	@ModelAnnotaion(dataField = "password")
	private String pwd;
	/**
	 * The following, follower, my_videos and user_favorite counts are ints, filled from the
	 * statistics reply; a profile reply without them leaves them 0.
	 */
	@ModelAnnotaion(dataField = "following")
	private int following;
	@ModelAnnotaion(dataField = "follower")
	private int follower;
	@ModelAnnotaion(dataField = "my_videos")
	private int myVideos;
	@ModelAnnotaion(dataField = "user_favorite")
	private int userFavorite;
	// UI state, not server data: the user's videos were already requested in the following list
	private boolean flag;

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

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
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

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public String getWebsite() {
		return website;
	}

	public void setWebsite(String website) {
		this.website = website;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getBio() {
		return bio;
	}

	public void setBio(String bio) {
		this.bio = bio;
	}

	public String getSlogan() {
		return slogan;
	}

	public void setSlogan(String slogan) {
		this.slogan = slogan;
	}

	public String getImgPath() {
		return imgPath;
	}

	public void setImgPath(String imgPath) {
		this.imgPath = imgPath;
	}

	public String getImgPathNormal() {
		return imgPathNormal;
	}

	public void setImgPathNormal(String imgPathNormal) {
		this.imgPathNormal = imgPathNormal;
	}

	public String getImgPathBig() {
		return imgPathBig;
	}

	public void setImgPathBig(String imgPathBig) {
		this.imgPathBig = imgPathBig;
	}

	public String getLoginName() {
		return loginName;
	}

	public void setLoginName(String loginName) {
		this.loginName = loginName;
	}

	/**
	 * Holds the password only as it was set on this object for a login or register body.
	 */
	public String getPwd() {
		return pwd;
	}

	public void setPwd(String pwd) {
		this.pwd = pwd;
	}

	public int getFollowing() {
		return following;
	}

	public void setFollowing(int following) {
		this.following = following;
	}

	public int getFollower() {
		return follower;
	}

	public void setFollower(int follower) {
		this.follower = follower;
	}

	public int getMyVideos() {
		return myVideos;
	}

	public void setMyVideos(int myVideos) {
		this.myVideos = myVideos;
	}

	public int getUserFavorite() {
		return userFavorite;
	}

	public void setUserFavorite(int userFavorite) {
		this.userFavorite = userFavorite;
	}

	/**
	 * Not transient, so the flag travels with the object when it is serialized.
	 */
	public boolean isFlag() {
		return flag;
	}

	public void setFlag(boolean flag) {
		this.flag = flag;
	}
}
