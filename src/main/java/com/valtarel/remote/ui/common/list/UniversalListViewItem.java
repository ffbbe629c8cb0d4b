package com.valtarel.remote.ui.common.list;

public class UniversalListViewItem {

    /**
     * List view item type.
     */
    protected ItemType itemType;

    /**
     * View id.
     */
    protected int viewId = -1;

    /**
     * @return the itemType
     */
    public ItemType getItemType() {
        return itemType;
    }

    /**
     * @param itemType
     *            the itemType to set
     */
    public void setItemType(ItemType itemType) {
        this.itemType = itemType;
    }

    /**
     * @return the viewId
     */
    public int getViewId() {
        return viewId;
    }

    /**
     * @param viewId
     *            the viewId to set
     */
    public void setViewId(int viewId) {
        this.viewId = viewId;
    }
    /**
     * List view item types.
     */
    public enum ItemType {
        /***
         * Empty item used as section separator.
         */
        EMPTY_ITEM,

        /***
         * Section header (only for grouped lists).
         */
        SECTION_HEADER,

        /**
         * Title only item, without icon or sub-title.
         */
        TITLED_ITEM,

        /**
         * Item with small icons used in HTML formatted preferences.
         */
        HTML_TITLED_ITEM,
    }
}
