/*
 * Plain holder describing a page to open: a title and URL, plus forum category and post ids when
 * the page is a post. Only the title and URL have getters here.
 */
package com.obdera.web.model;

public class WebPageInfo {

	public String getTitle() {
		return title;
	}

	public String getUrl() {
		return url;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	//导航标题
	private String title;

	//访问链接
	private String url;


	//帖子栏目id
	private String categoryId;

	//帖子id
	private String postId;



	public void setCategoryId(String categoryId) {
		this.categoryId = categoryId;
	}

	public void setPostId(String postId) {
		this.postId = postId;
	}

}
