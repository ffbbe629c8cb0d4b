/*
 * Presents several ListAdapters as one list in which every section starts with a header row. A
 * flat position is mapped onto a section by walking the sections in order and subtracting each
 * section's size, which is its rows plus one header. getItem, getItemViewType, isEnabled and
 * getView all repeat this walk, so they agree on which rows are headers. Header rows are inflated
 * here, and all other rows come from their section's adapter, with view types shifted so that no
 * two sections share a type number.
 */
package com.valtarel.remote.ui.common.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.valtarel.remote.R;
import com.valtarel.remote.data.internal.UserVehicleSO;

import java.util.ArrayList;
import java.util.List;

/**
 * List adapter made of titled sections. Each section is a header row followed by the rows of its
 * own adapter, in the order the sections were added. Subclasses build their sections in
 * initAdapter.
 */
public abstract class SeparatedListAdapter extends BaseAdapter {

	/** Section title that gives a header row without text. */
	private static final String EMPTY_HEADER = "EMPTY_HEADER";

	/**
	 * Header rows always take type 0, so section types are numbered from 1 upward.
	 */
	private static final int TYPE_SECTION_HEADER = 0;

	/**
	 * Used to inflate the header layout.
	 */
	protected Context context;
	protected UserVehicleSO vehicle;

	/**
	 * Parallel lists: the title at index i belongs to the adapter at index i, and addSection keeps
	 * them aligned by appending to both.
	 */
	private final List<String> sectionTitles = new ArrayList<String>();
	private final List<ListAdapter> sectionAdapters = new ArrayList<ListAdapter>();

	public SeparatedListAdapter(Context context) {
		this.context = context;
	}

	/**
	 * Builds the sections with addSection.
	 */
	protected abstract void initAdapter();

	/**
	 * Appends a section; "EMPTY_HEADER" as title gives a header row without text.
	 */
	public void addSection(String section, ListAdapter adapter) {
		this.sectionTitles.add(section);
		this.sectionAdapters.add(adapter);
	}

	@Override
	public int getCount() {
		// Example: sections of 3 rows and 0 rows give (3 + 1) + (0 + 1) = 5 positions, because an
		// empty section still shows its header.
		int count = 0;
		for (ListAdapter adapter : sectionAdapters) {
			// one more for the header
			count += adapter.getCount() + 1;
		}
		return count;
	}

	@Override
	public Object getItem(int position) {
		// Example with sections of 2 and 1 rows: position 2 returns the first adapter's item 1.
		// Position 3 is not below the first size of 3, so it drops to 0 and returns the second
		// section's title.
		for (int i = 0; i < sectionAdapters.size(); i++) {
			ListAdapter adapter = sectionAdapters.get(i);
			int size = adapter.getCount() + 1;

			if (position == 0) {
				return sectionTitles.get(i);
			}
			if (position < size) {
				return adapter.getItem(position - 1);
			}
			position -= size;
		}
		// Positions past the last section give null.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		// the header type plus the types of every section
		int count = 1;
		for (ListAdapter adapter : sectionAdapters) {
			count += adapter.getViewTypeCount();
		}
		return count;
	}

	@Override
	public int getItemViewType(int position) {
		// First type number of the current section. Example: if the first section has 2 types they
		// map to 1 and 2, and the second section starts at 3, which keeps every type below
		// getViewTypeCount.
		int type = 1;
		for (ListAdapter adapter : sectionAdapters) {
			int size = adapter.getCount() + 1;

			if (position == 0) {
				return TYPE_SECTION_HEADER;
			}
			if (position < size) {
				return type + adapter.getItemViewType(position - 1);
			}
			position -= size;
			type += adapter.getViewTypeCount();
		}
		// Reached only for a position beyond the last row.
		return IGNORE_ITEM_VIEW_TYPE;
	}

	@Override
	public boolean areAllItemsEnabled() {
		// False because header rows are never enabled.
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		// headers are not clickable
		for (ListAdapter adapter : sectionAdapters) {
			int size = adapter.getCount() + 1;

			if (position == 0) {
				return false;
			}
			if (position < size) {
				return adapter.isEnabled(position - 1);
			}
			position -= size;
		}
		return false;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		for (int i = 0; i < sectionAdapters.size(); i++) {
			ListAdapter adapter = sectionAdapters.get(i);
			int size = adapter.getCount() + 1;

			if (position == 0) {
				return getSectionHeaderView(sectionTitles.get(i), convertView, parent);
			}
			if (position < size) {
				// ListView recycles views by type, and the header type differs from every section
				// type, so a convertView handed to a section adapter came from a row of that
				// adapter's own type.
				return adapter.getView(position - 1, convertView, parent);
			}
			position -= size;
		}
		return null;
	}

	private View getSectionHeaderView(String title, View convertView, ViewGroup parent) {
		View v = convertView;
		// A recycled view without the header TextView is replaced by a freshly inflated header.
		if (v == null || v.findViewById(R.id.header) == null) {
			v = LayoutInflater.from(context).inflate(R.layout.listview_item_section, parent, false);
		}
		TextView header = (TextView) v.findViewById(R.id.header);
		// The EMPTY_HEADER title gives an empty header row instead of showing the marker text.
		header.setText(EMPTY_HEADER.equals(title) ? "" : title);
		return v;
	}
}
