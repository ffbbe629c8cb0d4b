package com.valtarel.remote.ui.common.base;

/**
 * An interface allowing the GUI to decouple from the address provider. For example. <br>
 * 1. When location changes (and hence the address), a broadcast is sent out via the
 * broadcast receiver (extends {@link android.content.BroadcastReceiver}),
 * you can easily across different activities to update the address. <br> 
 * 2. Or, the display of address is decoupled - when user clicks on some GUI component
 * where the address should be displayed and if cached address is available, just
 * display it; otherwise, asynchronously fetch the display content from server and
 * then update component thru the implemented method of this interface.  
 * 
 *
 */
public interface UpdateableAddressDisplay {
	
	/**
	 * The argument type is not fixed; implementations cast it to what their provider delivers.
	 */
	void updateAddressInUI(Object obj);
	
}
