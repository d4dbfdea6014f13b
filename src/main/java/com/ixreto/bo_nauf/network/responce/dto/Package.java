/*
 * Data holder filled by Gson that exposes only getters, so no field changes once the object is
 * parsed or built. Gson uses the no-argument constructor. The eleven-argument one builds a package
 * in code and leaves dest, month and priceInt null.
 */
package com.ixreto.bo_nauf.network.responce.dto;

import com.ixreto.bo_nauf.eTarget;
import com.google.gson.annotations.SerializedName;

/**
 * One package of the getPackages and getSearchPackages replies. dest, month and price_int come
 * only with search results and stay null otherwise.
 */
public class Package {

	private String id;
	private String link;
	private String price;
	private String type;
	private String image;
	private String title;
	private String subtitle;
	private Remark remark;
	/**
	 * A primitive, so a reply without inStock parses as false.
	 */
	private boolean inStock;
	private eTarget target;
	private String share;
	private String dest;
	private String month;
	/**
	 * Integer rather than int, so an absent price_int stays null instead of 0.
	 */
	@SerializedName("price_int")
	private Integer priceInt;

	public Package() {
	}

	/**
	 * inStock is unboxed on assignment, so passing null throws NullPointerException.
	 */
	public Package(String id, String link, String price, String type, String image, String title, String subtitle,
			Remark remark, Boolean inStock, eTarget target, String share) {
		this.id = id;
		this.link = link;
		this.price = price;
		this.type = type;
		this.image = image;
		this.title = title;
		this.subtitle = subtitle;
		this.remark = remark;
		this.inStock = inStock;
		this.target = target;
		this.share = share;
	}

	public String getId() {
		return id;
	}

	public String getLink() {
		return link;
	}

	public String getPrice() {
		return price;
	}

	public String getType() {
		return type;
	}

	public String getImage() {
		return image;
	}

	public String getTitle() {
		return title;
	}

	public String getSubtitle() {
		return subtitle;
	}

	public Remark getRemark() {
		return remark;
	}

	public boolean isInStock() {
		return inStock;
	}

	public eTarget getTarget() {
		return target;
	}

	public String getShare() {
		return share;
	}

	public String getDest() {
		return dest;
	}

	public String getMonth() {
		return month;
	}

	public Integer getPriceInt() {
		return priceInt;
	}
}
