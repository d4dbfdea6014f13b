/*
 * Keeps one process-wide cache of parsed server replies: packages, menu, search results,
 * commercial, locker and per-package details. Callers reach the shared object through getInstance
 * and read or replace each reply with its getter and setter. Every field starts null except the
 * details map, which the constructor creates empty.
 */
package com.ixreto.bo_nauf.network.responce;

import com.ixreto.bo_nauf.network.responce.dto.Package;

import java.util.HashMap;
import java.util.List;

public class DataHolder {

	public static final String HOME_PACKAGES_CATEGORY = "sales";

	private static DataHolder instance;

	private GetPackagesResponce packages = null;
	private List<Package> searchPackages = null;
	private GetMenuResponce menu = null;
	private GetCommercialResponse commercial = null;
	private GetLockerResponse lockerResponse = null;
	private HashMap<String, GetPackageDataResponce> packagesDataHash;

	public DataHolder() {
		setPackagesDataHash(new HashMap<String, GetPackageDataResponce>());
	}

	/**
	 * Counts only packages and menu; commercial, locker and search results may still be null when
	 * this returns true.
	 */
	public boolean isDataLoaded() {
		return (packages != null &&
				menu != null);
	}

	/**
	 * Synchronized so that two threads racing on first use get the same lazily built instance.
	 */
	public static synchronized DataHolder getInstance() {
		if (instance == null) {
			instance = new DataHolder();
		}
		return instance;
	}

	public GetPackagesResponce getPackages() {
		return packages;
	}

	public void setPackages(GetPackagesResponce packages) {
		this.packages = packages;
	}

	public List<Package> getSearchPackages() {
		return searchPackages;
	}

	public void setSearchPackages(List<Package> packages) {
		this.searchPackages = packages;
	}

	public GetMenuResponce getMenu() {
		return menu;
	}

	public void setMenu(GetMenuResponce menu) {
		this.menu = menu;
	}

	/**
	 * Returns the live map, so entries one caller adds are seen by every other user of this
	 * holder.
	 */
	public HashMap<String, GetPackageDataResponce> getPackagesDataHash() {
		return packagesDataHash;
	}

	public void setPackagesDataHash(HashMap<String, GetPackageDataResponce> packagesDataHash) {
		this.packagesDataHash = packagesDataHash;
	}

	public void setCommercial(GetCommercialResponse commercial) {
		this.commercial = commercial;
	}

	public GetCommercialResponse getCommercial() {
		return commercial;
	}

	public void setLocker(GetLockerResponse lockerResponse) {
		this.lockerResponse = lockerResponse;
	}

	public GetLockerResponse getLockerResponse() {
		return lockerResponse;
	}
}
