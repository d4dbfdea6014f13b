/*
 * Callbacks for a tapped childless menu row and for a tapped child row with its parent.
 */
package com.ixreto.bo_nauf.ui.widget;

import com.ixreto.bo_nauf.network.responce.dto.MenuItem;

public interface OnMenuItemClickListener {
    public void onMenuItemClick(MenuItem item);
    public void onMenuChildItemClicked(MenuItem item, MenuItem childItem);
}
