/*
 * Holds the lockTime reply parsed by Gson and hands its fields out read-only. The String
 * constructor parses into a temporary instance and copies it through the copy constructor, because
 * a constructor cannot replace this. fromJson is the BaseResponce hook and returns a new parsed
 * instance; toJson and toString serialize the current fields back with Gson.
 */
package com.ixreto.bo_nauf.network.responce;

import com.google.gson.Gson;

/**
 * Reply of POST lockTime. remainingTime is in seconds: while locked, the time until the unlock;
 * while unlocked, 0. nextLock is in milliseconds until the next lock, 0 when none is scheduled.
 */
public class GetLockerResponse extends BaseResponce<GetLockerResponse> {

	/**
	 * Unit selector for getRemainingTime only; the stored value is always seconds.
	 */
	public enum eTimeType {
		MILLISECONDS,
		SECONDS
	}

	private Versions versions;
	private boolean lock;
	private long remainingTime;
	private long nextLock;
	private boolean extraTime;
	private String title;
	private String description;

	public GetLockerResponse() {
		super();
	}

	public GetLockerResponse(String json) {
		// Gson returns null for a null or empty string, and the copy constructor then throws
		// NullPointerException.
		this(new Gson().fromJson(json, GetLockerResponse.class));
	}

	/**
	 * Shallow copy: versions is shared with the source.
	 */
	public GetLockerResponse(GetLockerResponse responce) {
		super();
		this.versions = responce.versions;
		this.lock = responce.lock;
		this.remainingTime = responce.remainingTime;
		this.nextLock = responce.nextLock;
		this.extraTime = responce.extraTime;
		this.title = responce.title;
		this.description = responce.description;
	}

	@Override
	public GetLockerResponse fromJson(String json) {
		return new GetLockerResponse(json);
	}

	@Override
	public String toJson() {
		return new Gson().toJson(this);
	}

	public Versions getVersions() {
		return versions;
	}

	public boolean isNeedToShowLocker() {
		return lock;
	}

	public long getRemainingTime(eTimeType type) {
		// MILLISECONDS multiplies the stored seconds by 1000, so 90 becomes 90000; SECONDS returns
		// the value as stored.
		return type == eTimeType.MILLISECONDS ? remainingTime * 1000 : remainingTime;
	}

	public long getNextLock() {
		return nextLock;
	}

	public boolean isExtraTime() {
		return extraTime;
	}

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}

	@Override
	public String toString() {
		return toJson();
	}

	/**
	 * Mirrors the nesting {"versions":{"android":{"version","force"}}}; any missing level stays
	 * null.
	 */
	public static class Versions {

		private Android android;

		public Android getAndroid() {
			return android;
		}
	}

	public static class Android {

		private String version;
		private boolean force;

		public boolean getForce() {
			return force;
		}

		public String getVersion() {
			return version;
		}
	}
}
