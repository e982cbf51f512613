/*
 * Holder for the server's update data: version, package url and description, each read and written
 * through unchecked accessors and null until set.
 */
package com.bellebex.entity;

/**
 * 版本更新信息：version 为服务器上的版本号，url 为安装包地址
 */
public class UpdateInfo {
	private String version;
	private String url;
	private String description;

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
