/*
 * Base for self-parsing JSON replies; status is transient, so Gson skips it.
 */
package com.ixreto.bo_nauf.network.responce;

import com.ixreto.bo_nauf.network.JsonParselable;

public abstract class BaseResponce<E> implements JsonParselable<E> {
	
	public enum STATUS {
		SUCCESSFUL,
		ERROR
	}
	
	public transient STATUS status;


}
