/*
 * Holds the details of one package: id, type, text, price, image, link, remark, tabs, stock and
 * transfer flags, share text and a target. Gson fills it by field name from a JSON object, and
 * DataHolder keeps these keyed by string in its details map. Most fields have setters, but
 * inStock, target and share can only be set through the constructors or by parsing.
 */
package com.ixreto.bo_nauf.network.responce;

import com.ixreto.bo_nauf.eTarget;
import com.ixreto.bo_nauf.network.responce.dto.Remark;
import com.ixreto.bo_nauf.network.responce.dto.Tab;
import com.google.gson.Gson;

import java.util.List;

public class GetPackageDataResponce extends BaseResponce<GetPackageDataResponce> {

	private String id;
	private String type;
	private String image;
	private String link;
	private String price;
	private Remark remark;
	private String title;
	private List<Tab> tabs;
	private String subtitle;
	private String packInclude;
	private boolean inStock;
	/**
	 * This eTarget is com.ixreto.bo_nauf.eTarget, not the CommercialActivity one used by the
	 * commercial replies, and Gson reads it straight from the JSON.
	 */
	private eTarget target;
	private String share;
	private boolean transfer;

	/**
	 * Gson builds through this, so absent keys leave object fields null and leave inStock and
	 * transfer false.
	 */
	public GetPackageDataResponce() {
		super();
	}
	
	public GetPackageDataResponce(String id, String type, String image, String link, String price, Remark remark, String title,
			List<Tab> tabs, String subtitle, String packInclude, boolean inStock, eTarget target, String share, boolean transfer) {
		super();
		this.id = id;
		this.type = type;
		this.image = image;
		this.link = link;
		this.price = price;
		this.remark = remark;
		this.title = title;
		this.tabs = tabs;
		this.subtitle = subtitle;
		this.packInclude = packInclude;
		this.inStock = inStock;
		this.target = target;
		this.share = share;
		this.transfer = transfer;
	}

	/**
	 * Copies references only: remark and the tabs list are shared with the source, so changing one
	 * shows in the other.
	 */
	public GetPackageDataResponce(GetPackageDataResponce responce) {
		this(responce.id, responce.type, responce.image, responce.link, responce.price, responce.remark,
				responce.title, responce.tabs, responce.subtitle, responce.packInclude, responce.inStock, responce.target,
				responce.share, responce.transfer);
	}

	/**
	 * fromJson reads no state of this object, so it can be called before the fields are assigned;
	 * every field of the parsed instance is then copied across.
	 */
	public GetPackageDataResponce(String json) {
		GetPackageDataResponce responce = fromJson(json);
		this.id = responce.id;
		this.type = responce.type;
		this.image = responce.image;
		this.link = responce.link;
		this.price = responce.price;
		this.remark = responce.remark;
		this.title = responce.title;
		this.tabs = responce.tabs;
		this.subtitle = responce.subtitle;
		this.packInclude = responce.packInclude;
		this.inStock = responce.inStock;
		this.target = responce.target;
		this.share = responce.share;
		this.transfer = responce.transfer;
	}

	/**
	 * Each call makes a new Gson and returns a new instance; this object is left unchanged.
	 */
	@Override
	public GetPackageDataResponce fromJson(String json) {
		Gson gson = new Gson();
		return gson.fromJson(json, GetPackageDataResponce.class);
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public Remark getRemark() {
		return remark;
	}

	public void setRemark(Remark remark) {
		this.remark = remark;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public List<Tab> getTabs() {
		return tabs;
	}

	public void setTabs(List<Tab> tabs) {
		this.tabs = tabs;
	}

	public String getSubtitle() {
		return subtitle;
	}

	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}

	public String getPackInclude() {
		return packInclude;
	}

	public void setPackInclude(String packInclude) {
		this.packInclude = packInclude;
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

	public boolean isTransfer() {
		return transfer;
	}

	public void setTransfer(boolean transfer) {
		this.transfer = transfer;
	}

	@Override
	public String toJson() {
		return null;
	}
}
