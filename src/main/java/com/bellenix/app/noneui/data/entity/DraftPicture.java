/*
 * Describes one picture tied to some object through objectId and objectType, with its names, URL
 * and two transfer flags, as a plain bean. Every setter stores its argument as given, and no field
 * is computed from another, so callers keep related fields in step themselves.
 */
package com.bellenix.app.noneui.data.entity;

/**
 * Row of bugle_picture_map and bugle_draft_picture_map.
 */
public class DraftPicture {
	private Long id;
	private Long ownerId;
	/**
	 * objectId and objectType are set independently; nothing here checks that they agree.
	 */
	private Long objectId;
	private String title;
	private String objectType;
	private String name;
	/**
	 * name, fileName and url are three separate strings; changing url leaves fileName as it was.
	 */
	private String fileName;
	private String url;
	/**
	 * Both flags are primitive and start false; they are independent, so a picture may carry both
	 * set at once.
	 */
	private boolean needDownload;
	private boolean needUpload;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Long getOwnerId() {
		return ownerId;
	}

	public void setOwnerId(Long ownerId) {
		this.ownerId = ownerId;
	}

	public Long getObjectId() {
		return objectId;
	}

	public void setObjectId(Long objectId) {
		this.objectId = objectId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getObjectType() {
		return objectType;
	}

	public void setObjectType(String objectType) {
		this.objectType = objectType;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public boolean isNeedDownload() {
		return needDownload;
	}

	public void setNeedDownload(boolean needDownload) {
		this.needDownload = needDownload;
	}

	public boolean isNeedUpload() {
		return needUpload;
	}

	public void setNeedUpload(boolean needUpload) {
		this.needUpload = needUpload;
	}
}
