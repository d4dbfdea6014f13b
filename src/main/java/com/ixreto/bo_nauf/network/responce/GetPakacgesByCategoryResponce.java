/*
 * Holds one category's packages, parsed from a top-level JSON array into a list of Package rather
 * than from a JSON object.
 */
package com.ixreto.bo_nauf.network.responce;

import com.ixreto.bo_nauf.network.responce.dto.Package;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

public class GetPakacgesByCategoryResponce extends BaseResponce<GetPakacgesByCategoryResponce>{

	private List<Package> packages;

	public GetPakacgesByCategoryResponce() {
		super();
	}

	/**
	 * fromJson uses no state of this object, so it works here; the parsed list is then taken over
	 * by reference.
	 */
	public GetPakacgesByCategoryResponce(String json) {
		GetPakacgesByCategoryResponce responce = fromJson(json);
		this.packages = responce.packages;
	}

	public GetPakacgesByCategoryResponce(List<Package> packages) {
		super();
		this.packages = packages;
	}

	@Override
	public GetPakacgesByCategoryResponce fromJson(String json) {
		Gson gson = new Gson();
		Type type = new TypeToken<List<Package>>(){}.getType();
		List<Package> packages = gson.fromJson(json, type);

		return new GetPakacgesByCategoryResponce(packages);
	}

	public List<Package> getPackages() {
		return packages;
	}

	public void setPackages(List<Package> packages) {
		this.packages = packages;
	}

	@Override
	public String toJson() {
		return null;
	}

}
