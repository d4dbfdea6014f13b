package com.ixreto.bo_nauf.network.responce.dto;

/**
 * One tab of the package screen: its title and the page its WebView loads.
 */
public class Tab {

	private String title;
	private String link;

	public Tab() {
	}

	public String getTitle() {
		return title;
	}

	public String getLink() {
		return link;
	}
}
