/*
 * Lets a component own a popup context menu and react to clicks on its items.
 */
package com.valtarel.remote.application;

import android.view.View;
import android.widget.PopupWindow;

public interface ContextMenuHandler {
	public void onContextMenuItemClicked(View anySelectedView);
	public void setContextMenu(PopupWindow popupWindow);
    public PopupWindow getContextMenu();
}
