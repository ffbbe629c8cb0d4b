/*
 * Callback receiving the iteration count confirmed in the setup dialog.
 */
package com.valtarel.remote.ui.command.signal;

public interface RemoteSignalListener {
	
	void onRemoteSignalIterationChanged(Integer numberOfIterations);
	
}
