package com.valtarel.remote.data.entities;

import com.torvatec.b2v.cdalib.common.Service;
import com.valtarel.remote.serveraccess.common.FetchAndPollStatusCodeEnum;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

/**
 * Model class for the execution details of remote services.
 * 
 */
@DatabaseTable(tableName = "RemoteServiceExecutionInfoBE")
public class RemoteServiceExecutionInfoBE extends BasicExecutionInfoBE
{
	private static final long serialVersionUID = -9115062493090582027L;
	
	/**
	 * The category of the remote service.
	 */
	@DatabaseField(columnName = "type")
	private RemoteServiceTypeEnum type;

	/**
	 * The vin associated with the execution.
	 */
	@DatabaseField(columnName = "vin")
	private String vin;

	/**
	 * The type of the remote service.
	 */
	@DatabaseField
	private Service.FineRSType rsType;

	/**
	 * Column names.
	 */
	public static final String RS_TYPE_FIELD_NAME = "type";
	/**
	 * Must equal the columnName of detailedStatus so that queries built from this constant match
	 * the column.
	 */
	public static final String STATUS_FIELD_NAME = "detailedStatus";
	public static final String VIN_FIELD_NAME = "vin";

	/**
	 * Reference to the period of time when the execution info was FINISHED on EOL. Ordering, if needed, will
	 * be done through the parent class.
	 */
	@DatabaseField
	private Date pollTimestamp;

	/**
	 * The original code from the remote service status reading.
	 */
	@DatabaseField(columnName = STATUS_FIELD_NAME)
	private FetchAndPollStatusCodeEnum detailedStatus;

	/**
	 * Protected constructor for ormlite.
	 */
	protected RemoteServiceExecutionInfoBE()
	{
		super();
	}

	/**
	 * Constructor.
	 */
	public RemoteServiceExecutionInfoBE(RemoteServiceTypeEnum type)
	{
		// The parent's no-argument constructor runs implicitly here, and vin, rsType and
		// detailedStatus remain null until they are set.
		this.type = type;
	}

	/**
	 * See {@link vin}.
	 */
	public String getVin()
	{
		return vin;
	}

	/**
	 * See {@link vin}.
	 */
	public void setVin(String vin)
	{
		this.vin = vin;
	}

	/**
	 * See {@link rsType}.
	 */
	public Service.FineRSType getRSType()
	{
		return rsType;
	}

	/**
	 * See {@link rsType}.
	 */
	public void setRSType(Service.FineRSType type)
	{
		rsType = type;
	}

	/**
	 * See {@link type}.
	 */
	public RemoteServiceTypeEnum getType()
	{
		return type;
	}

	/**
	 * See {@link detailedStatus}.
	 */
	public FetchAndPollStatusCodeEnum getDetailedStatus()
	{
		return detailedStatus;
	}

	/**
	 * See {@link detailedStatus}. Also fills in the general execution status of the entry.
	 */
	public void setDetailedStatus(FetchAndPollStatusCodeEnum status)
	{
		detailedStatus = status;
		// detailedStatus must not be null, because getStatus is called on it and a null argument
		// would throw NullPointerException. The execution status of the parent is always
		// overwritten to match.
		setExecutionStatus(detailedStatus.getStatus());
	}

	/**
	 * Wrapper to the parent's start timestamp, used as place timestamp.
	 */
	public Date getPlaceTimestamp()
	{
		// The place timestamp and the parent's start timestamp share one stored value, so setting
		// either one changes the other.
		return super.getStartTimestamp();
	}

	/**
	 * Wrapper to the parent's start timestamp, used as place timestamp.
	 */
	public void setPlaceTimestamp(Date placeTimestamp)
	{
		super.setStartTimestamp(placeTimestamp);
	}

	/**
	 * See {@link pollTimestamp}.
	 */
	public Date getPollTimestamp()
	{
		return pollTimestamp;
	}

	/**
	 * See {@link pollTimestamp}.
	 */
	public void setPollTimestamp(Date pollTimestamp)
	{
		this.pollTimestamp = pollTimestamp;
	}
}
