package com.valtarel.remote.ui.common.list;

/**
 * Title item.
 * 
 */
public class TitledItem extends UniversalListViewItem {

    private String title = null;
    private String subtitle = null;
    private int iconId;

    /**
     * Initialize item.
     * 
     * @param viewId
     *            if of view
     * @param title
     *            title text
     * @param subtitle
     *            subtitle text
     * @param iconId
     *            id of icon
     * @param itemType
     *            item type
     */
    public TitledItem(int viewId, String title, String subtitle, int iconId,
            ItemType itemType) {
        this.viewId = viewId;
        this.title = title;
        this.subtitle = subtitle;
        this.iconId = iconId;
        this.itemType = itemType;
    }

    /**
     * Initialize item.
     * 
     * @param viewId
     *            if of view
     * @param title
     *            title text
     * @param subtitle
     *            subtitle text
     * @param iconId
     *            id of icon
     */
    public TitledItem(int viewId, String title, String subtitle, int iconId) {
        // Without an item type the item defaults to HTML_TITLED_ITEM.
        this(viewId, title, subtitle, iconId, ItemType.HTML_TITLED_ITEM);
    }

    /**
     * Initialize item.
     * 
     * @param viewId
     *            if of view
     * @param title
     *            title text
     * @param subtitle
     *            subtitle text
     */
    public TitledItem(int viewId, String title, String subtitle) {
        // -1 means "no icon"; the adapter checks for exactly this value before setting an image.
        this(viewId, title, subtitle, -1, ItemType.HTML_TITLED_ITEM);
    }

    /**
     * Initialize item.
     * 
     * @param viewId
     *            if of view
     * @param title
     *            title text
     * @param subtitle
     *            subtitle text
     * @param itemType
     *            item type
     */
    public TitledItem(int viewId, String title, String subtitle,
            ItemType itemType) {
        // -1 is again the no-icon marker, with a caller-chosen type.
        this(viewId, title, subtitle, -1, itemType);
    }

    /***
     * Get title.
     * 
     * @return title text
     */
    public String getTitle() {
        return title;
    }

    /***
     * Set title.
     * 
     * @param text
     *            title text
     */
    public void setTitle(String text) {
        // Takes effect when the adapter next builds this item's view.
        title = text;
    }

    /***
     * Get subtitle.
     * 
     * @return subtitle text
     */
    public String getSubtitle() {
        return subtitle;
    }

    /***
     * Set subtitle.
     * 
     * @param text
     *            subtitle text
     */
    public void setSubtitle(String text) {
        subtitle = text;
    }

    /**
     * @return icon id
     */
    public int getIconId() {
        return iconId;
    }

    /**
     * @param val
     *            icon id
     */
    public void setIconId(int val) {
        // Pass -1 to suppress the icon; any other value is handed to setImageResource as a
        // drawable id.
        iconId = val;
    }

}
