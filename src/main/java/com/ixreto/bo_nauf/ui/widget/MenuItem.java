/*
 * Declares an empty interface with no members to implement.
 */
package com.ixreto.bo_nauf.ui.widget;

public interface MenuItem {
}
