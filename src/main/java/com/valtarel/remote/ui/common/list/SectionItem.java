package com.valtarel.remote.ui.common.list;

/**
 * Section header item of a grouped list; its title is the header text.
 */
public class SectionItem extends TitledItem {

    /**
     * Initialize item.
     * 
     * @param title
     *            header text
     */
    public SectionItem(String title) {
        // A header has no view id, no subtitle and no icon.
        super(-1, title, null, -1, ItemType.SECTION_HEADER);
    }

}
