/*
 * Holder for one ad with unchecked getters and setters, so each field stays null until it is set.
 */
package com.bellebex.entity;

/**
 * 广告信息：id 对应广告栏控件名，name 为显示的文字，url 为广告页地址
 */
public class AdInfo {
	private String id;
	private String name;
	private String url;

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

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
