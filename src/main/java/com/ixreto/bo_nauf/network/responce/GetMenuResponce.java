/*
 * Holds the menu as a list of MenuItem parsed from a top-level JSON array, and searches that list
 * for the sale item or for an item by id.
 */
package com.ixreto.bo_nauf.network.responce;

import com.ixreto.bo_nauf.network.responce.dto.MenuItem;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

public class GetMenuResponce extends BaseResponce<GetMenuResponce> {

	private List<MenuItem> menu;

	public GetMenuResponce() {
		super();
	}

	public GetMenuResponce(String json) {
		GetMenuResponce responce = fromJson(json);
		this.menu = responce.menu;
	}
	
	public GetMenuResponce(GetMenuResponce responce) {
		this(responce.menu);
	}
	
	public GetMenuResponce(List<MenuItem> menu) {
		super();
		this.menu = menu;
	}

	@Override
	public GetMenuResponce fromJson(String json) {
		Gson gson = new Gson();
		Type type = new TypeToken<List<MenuItem>>(){}.getType();
		List<MenuItem> menu = gson.fromJson(json, type);
		return new GetMenuResponce(menu);
	}

	public List<MenuItem> getMenu() {
		return menu;
	}

	public void setMenu(List<MenuItem> menu) {
		this.menu = menu;
	}

    /**
     * Returns the first item whose isSale is true, or null when none is; menu must be non-null or
     * the loop throws.
     */
    public MenuItem getSalesMenuItem() {
        for (MenuItem item : menu) {
            if (item.isSale()) {
                return item;
            }
        }
        return null;
    }

    /**
     * Looks at each top-level item and then at its direct children only, so an id two levels deep
     * returns null; each visited id must be non-null, since equals is called on it.
     */
    public MenuItem getMenuItem(String uid) {
	    for (MenuItem item : menu) {
	        if (item.getId().equals(uid)) {
                return item;
            } else if (item.getChildren() != null && item.getChildren().size() > 0) {
                for (MenuItem childItem : item.getChildren()) {
                    if (childItem.getId().equals(uid)) {
                        return childItem;
                    }
                }
            }
        }
        return null;
    }

	@Override
	public String toJson() {
		return null;
	}
}
