/*
 * Holds packages grouped by category, parsed from a JSON object whose keys are category names and
 * whose values are arrays of packages; getPackage looks one up.
 */
package com.ixreto.bo_nauf.network.responce;

import com.ixreto.bo_nauf.network.responce.dto.Package;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

public class GetPackagesResponce extends BaseResponce<GetPackagesResponce> {

	private Map<String, List<Package>> packages;

	public GetPackagesResponce() {
		super();
	}

	public GetPackagesResponce(String json) {
		GetPackagesResponce responce = fromJson(json);
		this.packages = responce.packages;
	}

	public GetPackagesResponce(GetPackagesResponce responce) {
		this(responce.packages);
	}

	public GetPackagesResponce(Map<String, List<Package>> packages) {
		super();
		this.packages = packages;
	}

	@Override
	public GetPackagesResponce fromJson(String json) {
		Gson gson = new Gson();
		Type type = new TypeToken<Map<String, List<Package>>>() {
		}.getType();
		Map<String, List<Package>> packages = gson.fromJson(json, type);
		return new GetPackagesResponce(packages);
	}

	public Map<String, List<Package>> getPackages() {
		return packages;
	}

	public void setPackages(Map<String, List<Package>> packages) {
		this.packages = packages;
	}

	/**
	 * Returns the first package in the category's list with an equal id, or null when none
	 * matches; the category must be a key in the map, because the list from get is iterated
	 * directly.
	 */
	public Package getPackage(String category, String id) {
		for (Package packageItem : packages.get(category)) {
			if (packageItem.getId().equals(id)) {
				return packageItem;
			}
		}
		return null;
	}


	@Override
	public String toJson() {
		return null;
	}

}
