/*
 * Builds a path-style suffix carrying the stored customer ID and seed from the app's private
 * USER_PREFS preferences, reached through a lazily created singleton.
 */
package com.ixreto.bo_nauf.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixreto.bo_nauf.App;

public class UserManagment {

    public static String USER_PREFS = "USER_PREFS";

    private static UserManagment instance;

    protected UserManagment() {
    }

    public static UserManagment getInstance() {
        if (instance == null) {
            instance = new UserManagment();
        }
        return instance;
    }

    public String getUserDetails() {
        SharedPreferences sharedPreferences = App.getInstance().getSharedPreferences(USER_PREFS, Context.MODE_PRIVATE);
        String cstId = sharedPreferences.getString("cstID", "");
        String seed = sharedPreferences.getString("seed", "");
        // An empty or absent cstID gives an empty string; otherwise an absent seed still yields
        // "/cstID=42&seed=".
        return cstId.equals("") ? "" : "/cstID=" + cstId + "&seed=" + seed;
    }
}
