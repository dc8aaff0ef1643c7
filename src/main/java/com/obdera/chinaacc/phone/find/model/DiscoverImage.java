package com.obdera.chinaacc.phone.find.model;

/**
 * Category id and image name are write-only here; only the image and link URLs can be read back.
 */
public class DiscoverImage {
	private String imgUrl;
	private String linkUrl;
	private String imgName;
	private String categoryId;

	public void setCategoryId(String categoryId) {
		this.categoryId = categoryId;
	}

	public void setImgName(String imgName) {
		this.imgName = imgName;
	}

	/**
	 * @return the imgUrl
	 */
	public String getImgUrl() {
		return imgUrl;
	}

	/**
	 * @param imgUrl
	 *            the imgUrl to set
	 */
	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	/**
	 * @return the linkUrl
	 */
	public String getLinkUrl() {
		return linkUrl;
	}

	/**
	 * @param linkUrl
	 *            the linkUrl to set
	 */
	public void setLinkUrl(String linkUrl) {
		this.linkUrl = linkUrl;
	}
}
