package com.cyvatix.sdk.inner.utils.db;

/**
 * One game notice as the login answer gives it.
 */
public class NoticeRecord {
	/**
	 * Primary key of the notice table.
	 */
	private String id;
	private String content;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
