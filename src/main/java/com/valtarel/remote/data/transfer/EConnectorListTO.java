/*
 * Wraps a charging station's connectors. Gson maps the JSON key "connector" onto the list, which
 * starts empty rather than null.
 */
package com.valtarel.remote.data.transfer;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class EConnectorListTO implements Serializable{
	
	private static final long serialVersionUID = -5182928209357403100L;

	@SerializedName("connector") 
	public  List<EConnectorTO> connectors = new ArrayList<EConnectorTO>();
}
