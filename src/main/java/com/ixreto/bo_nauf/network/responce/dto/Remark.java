package com.ixreto.bo_nauf.network.responce.dto;

/**
 * The "remark" badge of a package. color is a string Color.parseColor accepts, e.g. "#D32F2F".
 */
public class Remark {

	private String color;
	private String title;
	private String icon;

	public Remark() {
	}

	public String getColor() {
		return color;
	}

	public String getTitle() {
		return title;
	}

	public String getIcon() {
		return icon;
	}
}
