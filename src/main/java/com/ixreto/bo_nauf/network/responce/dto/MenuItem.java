package com.ixreto.bo_nauf.network.responce.dto;

import android.text.TextUtils;

import java.util.List;

/**
 * One entry of the getMenu reply; children holds the sub-menu, one level deep.
 */
public class MenuItem {

	private String id;
	private String title;
	private String icon;
	private List<MenuItem> children;
	private boolean sale;
	private Link link;
	/**
	 * Set locally (the "rate" item of the side menu), never read from the reply.
	 */
	private transient int rateIcon;

	public MenuItem() {
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getIcon() {
		return icon;
	}

	public List<MenuItem> getChildren() {
		return children;
	}

	public boolean isSale() {
		return sale;
	}

	public void setSale(boolean sale) {
		this.sale = sale;
	}

	public Link getLink() {
		return link;
	}

	/**
	 * True when there is a link with a URL to open.
	 */
	public boolean isValidLink() {
		return link != null && !TextUtils.isEmpty(link.getUrl());
	}

	public int getRateIcon() {
		return rateIcon;
	}

	public void setRateIcon(int rateIcon) {
		this.rateIcon = rateIcon;
	}

	/**
	 * The category footer link: its text and the page it opens.
	 */
	public static class Link {

		private String title;
		private String url;

		public String getTitle() {
			return title;
		}

		public String getUrl() {
			return url;
		}
	}
}
