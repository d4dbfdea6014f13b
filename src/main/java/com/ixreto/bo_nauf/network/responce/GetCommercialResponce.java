/*
 * Holds a commercial reply with a link, a raw target string and an image object read from the JSON
 * key img. It can be built empty, from parts, from another instance, or by parsing JSON with Gson.
 */
package com.ixreto.bo_nauf.network.responce;

import com.ixreto.bo_nauf.network.responce.dto.ImageObj;
import com.ixreto.bo_nauf.ui.CommercialActivity;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

public class GetCommercialResponce extends BaseResponce<GetCommercialResponce> {

	private String link;
	private String target;
	@SerializedName("img")
	private ImageObj images;

	/**
	 * Gson builds through this constructor, so a reply without img keeps an empty ImageObj instead
	 * of null.
	 */
	public GetCommercialResponce() {
		super();
		this.link = null;
		this.target = null;
		this.images = new ImageObj();
	}
	
	public GetCommercialResponce(String link, String target, ImageObj urlStrings) {
		super();
		this.link = link;
		this.target = target;
		this.images = urlStrings;
	}
	
	/**
	 * fromJson reads no state of this object, so calling it during construction works; a separate
	 * parsed instance is made and its fields are copied over.
	 */
	public GetCommercialResponce(String json) {
		GetCommercialResponce responce = fromJson(json);
		this.link = responce.link;
		this.target = responce.target;
		this.images = responce.images;
	}
	
	
	public GetCommercialResponce(GetCommercialResponce responce) {
		this(responce.link, responce.target, responce.images);
	}
	
	@Override
	public GetCommercialResponce fromJson(String json) {
		Gson gson = new Gson();
		return gson.fromJson(json, GetCommercialResponce.class);
	}

	public String getLink() {
		return link;
	}

	/**
	 * Null or empty gives null; a target containing "browser" gives BROWSER, any other WEB_VIEW.
	 */
	public CommercialActivity.eTarget getTarget() {
		return CommercialActivity.eTarget.getTarget(target);
	}

	public ImageObj getImages() {
		return images;
	}

	@Override
	public String toJson() {
		return null;
	}

}
