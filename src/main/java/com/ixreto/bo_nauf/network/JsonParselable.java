/*
 * Contract for types that turn themselves into JSON text and build a T back from JSON text.
 */
package com.ixreto.bo_nauf.network;

public interface JsonParselable<T> {
	public String toJson();

	public T fromJson(String json);
}
