package com.valtarel.remote.data.entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Model class for the execution details of a local search.
 */
@DatabaseTable(tableName = "SearchExecutionInfoBE")
public class SearchExecutionInfoBE extends BasicExecutionInfoBE
{
	private static final long serialVersionUID = -3185870912873526713L;

	/**
	 * The term that was searched for.
	 */
	@DatabaseField
	private String searchString;

	/**
	 * Protected constructor for ormlite.
	 */
	protected SearchExecutionInfoBE()
	{
		// ORMLite needs a no-argument constructor to create the rows it reads; searchString is
		// then filled from its column.
		super();
	}

	/**
	 * Constructor.
	 */
	public SearchExecutionInfoBE(String searchString)
	{
		// The base class is set up by its no-argument constructor.
		this.searchString = searchString;
	}

	/**
	 * See {@link searchString}.
	 */
	public String getSearchString()
	{
		return searchString;
	}
}
