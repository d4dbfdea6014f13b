/*
 * Holds a commercial reply: an id, link, raw target, main image, optional banner, a show-once
 * flag, search banners and per-category banner lists. Gson fills it from JSON, with the hyphenated
 * keys mapped through SerializedName, and the other constructors copy or assemble the same fields.
 * The validity and URL helpers check for a missing image object before asking it anything, and
 * getBannersByCategory does the per-category lookup.
 */
package com.ixreto.bo_nauf.network.responce;

import com.ixreto.bo_nauf.network.responce.dto.CategoryBanner;
import com.ixreto.bo_nauf.network.responce.dto.ImageObj;
import com.ixreto.bo_nauf.network.responce.dto.SearchBanner;
import com.ixreto.bo_nauf.ui.CommercialActivity;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.List;

public class GetCommercialResponse extends BaseResponce<GetCommercialResponse> {

	private String id;
	private String link;
	private String target;
	@SerializedName("img")
	private ImageObj images;
	@SerializedName("banner")
	private ImageObj banner;
	@SerializedName("showOnlyOnce")
	private boolean isShowOnlyOnce;
	@SerializedName("search-banners")
	private List<SearchBanner> searchBanners;
	@SerializedName("category-banners")
	private HashMap<String, List<CategoryBanner>> categoryBanners;

	/**
	 * Gson uses this constructor, so when showOnlyOnce is absent from the JSON the flag stays true
	 * and a missing img leaves an empty ImageObj; categoryBanners stays null here.
	 */
	public GetCommercialResponse() {
		super();
		this.id = null;
		this.link = null;
		this.target = null;
		this.images = new ImageObj();
		this.banner = null;
		this.isShowOnlyOnce = true;
	}

	/**
	 * Leaves searchBanners and categoryBanners null, unlike the fuller constructor below.
	 */
	public GetCommercialResponse(String id, String link, String target, ImageObj images, ImageObj banner, boolean isShowOnlyOnce) {
		super();
		this.id = id;
		this.link = link;
		this.target = target;
		this.images = images;
		this.banner = banner;
		this.isShowOnlyOnce = isShowOnlyOnce;
	}

	public GetCommercialResponse(String id, String link, String target, ImageObj images, ImageObj banner, boolean isShowOnlyOnce,
	                             List<SearchBanner> searchBanners, HashMap<String, List<CategoryBanner>> categoryBanners) {
		super();
		this.id = id;
		this.link = link;
		this.target = target;
		this.images = images;
		this.banner = banner;
		this.isShowOnlyOnce = isShowOnlyOnce;
		this.searchBanners = searchBanners;
		// A null map becomes an empty one, so copies made through the copy constructor never carry
		// a null categoryBanners, though the JSON constructor can.
		this.categoryBanners = (categoryBanners == null ? new HashMap<String, List<CategoryBanner>>(0) : categoryBanners);
	}

	/**
	 * fromJson reads no state of this object, so it can run before the fields are set; the parsed
	 * instance's fields, nulls included, are copied as they are.
	 */
	public GetCommercialResponse(String json) {
		GetCommercialResponse responce = fromJson(json);
		this.id = responce.id;
		this.link = responce.link;
		this.target = responce.target;
		this.images = responce.images;
		this.banner = responce.banner;
		this.isShowOnlyOnce = responce.isShowOnlyOnce;
		this.searchBanners = responce.searchBanners;
		this.categoryBanners = responce.categoryBanners;
	}


	public GetCommercialResponse(GetCommercialResponse responce) {
		this(responce.id, responce.link, responce.target, responce.images, responce.banner,
				responce.isShowOnlyOnce, responce.searchBanners, responce.categoryBanners);
	}

	@Override
	public GetCommercialResponse fromJson(String json) {
		Gson gson = new Gson();
		return gson.fromJson(json, GetCommercialResponse.class);
	}

	public String getLink() {
		return link;
	}

	public String getTarget() {
		return target;
	}

	/**
	 * Turns the raw target into CommercialActivity.eTarget on each call; getTarget returns the
	 * string untouched.
	 */
	public CommercialActivity.eTarget getTargetParsed() { return CommercialActivity.eTarget.getTarget(target); }

	public String getId() {
		return id;
	}

	public ImageObj getImages() {
		return images;
	}

	public ImageObj getBanner() {
		return banner;
	}

	public boolean isShowOnlyOnce() {
		return isShowOnlyOnce;
	}

	/**
	 * True only when images exists and its own isValid check passes; isBannerValid applies the
	 * same rule to banner.
	 */
	public boolean isCommercialValid() {
		return images != null && images.isValid();
	}

	public boolean isBannerValid() {
		return banner != null && banner.isValid();
	}

	public String getImageUrl() {
		return (images != null ? images.getImage() : null);
	}

	public String getBannerUrl() {
		return (banner != null ? banner.getImage() : null);
	}


	public List<SearchBanner> getSearchBanners() {
		return searchBanners;
	}

	public HashMap<String, List<CategoryBanner>> getCategoryBanners() {
		return categoryBanners;
	}

	/**
	 * Returns null when the reply had no category banners or the category has no entry in the map.
	 */
	public List<CategoryBanner> getBannersByCategory(String category) {
		return categoryBanners == null ? null : categoryBanners.get(category);
	}

	@Override
	public String toJson() {
		return null;
	}

}
