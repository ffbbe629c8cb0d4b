/*
 * Lets a user fire each vehicle remote service against the current vehicle and watch the results.
 * onCreate must run first: it loads the vehicle into a field, and every pressedX handler reads
 * that field. Each handler builds an anonymous subclass of one remote-service task, overrides its
 * place, success and error callbacks to show a dialog and refresh the history, optionally sets
 * parameters, then calls execute. updateRemoteInfoTextView rebuilds the on-screen history from the
 * execution records kept by the user data facade, and every callback, onResume and the refresh
 * button call it.
 */
package com.valtarel.remote.utils;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.valtarel.remote.R;
import com.valtarel.remote.application.MyBmwRemoteApp;
import com.valtarel.remote.data.entities.BasicExecutionInfoBE;
import com.valtarel.remote.data.entities.RemoteServiceExecutionInfoBE;
import com.valtarel.remote.data.entities.UserVehicleBE;
import com.valtarel.remote.data.entities.VehicleTimerBE;
import com.valtarel.remote.exception.ErrorCodeException;
import com.valtarel.remote.serveraccess.remoteservices.BlowHornRemoteServiceTask;
import com.valtarel.remote.serveraccess.remoteservices.ClimateNowRemoteServiceTask;
import com.valtarel.remote.serveraccess.remoteservices.ClimateRemoteServiceTask;
import com.valtarel.remote.serveraccess.remoteservices.DoorLockRemoteServiceTask;
import com.valtarel.remote.serveraccess.remoteservices.DoorUnlockRemoteServiceTask;
import com.valtarel.remote.serveraccess.remoteservices.FlashLightRemoteServiceTask;
import com.valtarel.remote.serveraccess.remoteservices.VehicleFinderRemoteServiceTask;
import com.valtarel.remote.serveraccess.remoteservices.VehicleFinderResult;

import java.util.Date;
import java.util.List;

public class RemoteServiceTestActivity extends Activity {
	
	/**
	 * Set once in onCreate and passed to every task constructor, so all services target whichever
	 * vehicle was current when the activity was created.
	 */
	private UserVehicleBE vehicle;

	/**
	 * The cast throws ClassCastException if the process's Application object is not a
	 * MyBmwRemoteApp, so every facade lookup in this class depends on that.
	 */
	public MyBmwRemoteApp getLocalApplication() {
		return (MyBmwRemoteApp) getApplication();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must contain the executed_remote_services view, because
		// updateRemoteInfoTextView looks it up in this content and calls setText on the result.
		setContentView(R.layout.activity_remotetest);
		
		// load current vehicle data
		vehicle = getLocalApplication().getVehicleDataFacade().getCurrentVehicle();
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refreshing here means that records stored while the activity was in the background show
		// up whenever it returns to the foreground.
		updateRemoteInfoTextView();
	}
	
	/**
	 * onPlaceSuccess fires once the request has been placed, and onSuccess fires after placing and
	 * polling both finish, as the dialog labels show. Each override calls super first so the base
	 * task's handling runs before the dialog and refresh. Errors raised while the task is built or
	 * started reach the catch block, while errors during the request arrive through onError.
	 */
	public void pressedDoorLock(View view) {
		try {
			DoorLockRemoteServiceTask rst = new DoorLockRemoteServiceTask(getLocalApplication(), vehicle) {
				@Override
				protected void onPlaceSuccess(Void result) {
					super.onPlaceSuccess(result);
					// showErrorDialog is also used for success messages, and its second and third
					// arguments act as message and title.
					UIUtils.showErrorDialog(RemoteServiceTestActivity.this, "Success", "Placing");
					updateRemoteInfoTextView();
				}

				@Override
				protected void onSuccess(Boolean result) {
					super.onSuccess(result);
					UIUtils.showErrorDialog(RemoteServiceTestActivity.this, "Success", "Placing+Polling");
					updateRemoteInfoTextView();
				}

				@Override
				protected void onError(Throwable error) {
					super.onError(error);
					// The prefix stays empty unless the error carries an error code, so a plain
					// exception yields "Status: <poll status>; <error>", while an
					// ErrorCodeException gets "ErrorCodeEnum: <code>; " inserted before the error
					// text.
					String errorCode = "";
					if (error instanceof ErrorCodeException) {
						errorCode = "ErrorCodeEnum: " + ((ErrorCodeException)error).getErrorCode().toString() + "; ";
					}
					UIUtils.showErrorDialog(RemoteServiceTestActivity.this, "Status: " + getFetchAndPollStatus() + "; " 
							+ errorCode + error.toString(), "Placing/Polling");
					updateRemoteInfoTextView();
				}
			};
			// execute only starts the task and returns, so the callbacks above run later, and the
			// activity state may have changed by then.
			rst.execute();
		} catch (ErrorCodeException e) {
			UIUtils.showErrorDialog(this, "Exception: " + e.getErrorCode() + "; " + e, "Exception");
		}
	}
	
	/**
	 * Same structure as pressedDoorLock, but it builds the unlock task.
	 */
	public void pressedDoorUnlock(View view) {
		try {
			DoorUnlockRemoteServiceTask rst = new DoorUnlockRemoteServiceTask(getLocalApplication(), vehicle) {
				@Override
				protected void onPlaceSuccess(Void result) {
					super.onPlaceSuccess(result);
					UIUtils.showErrorDialog(RemoteServiceTestActivity.this, "Success", "Placing");
					updateRemoteInfoTextView();
				}

				@Override
				protected void onSuccess(Boolean result) {
					super.onSuccess(result);
					UIUtils.showErrorDialog(RemoteServiceTestActivity.this, "Success", "Placing+Polling");
					updateRemoteInfoTextView();					
				}

				@Override
				protected void onError(Throwable error) {
					super.onError(error);
					String errorCode = "";
					if (error instanceof ErrorCodeException) {
						errorCode = "ErrorCodeEnum: " + ((ErrorCodeException)error).getErrorCode().toString() + "; ";
					}
					UIUtils.showErrorDialog(RemoteServiceTestActivity.this, "Status: " + getFetchAndPollStatus() + "; " 
							+ errorCode + error.toString(), "Placing/Polling");
					updateRemoteInfoTextView();
				}
			};
			rst.execute();
		} catch (ErrorCodeException e) {
			UIUtils.showErrorDialog(this, "Exception: " + e.getErrorCode() + "; " + e, "Exception");
		}
	}
	
	/**
	 * onSuccess receives a VehicleFinderResult, but this handler does not read it and only reports
	 * success and refreshes the history.
	 */
	public void pressedVehicleFinder(View view) {
		try {
			VehicleFinderRemoteServiceTask rst = new VehicleFinderRemoteServiceTask(getLocalApplication(), vehicle) {
				@Override
				protected void onPlaceSuccess(Void result) {
					super.onPlaceSuccess(result);
					UIUtils.showErrorDialog(RemoteServiceTestActivity.this, "Success", "Placing");
					updateRemoteInfoTextView();
				}

				@Override
				protected void onSuccess(VehicleFinderResult result) {
					super.onSuccess(result);
					UIUtils.showErrorDialog(RemoteServiceTestActivity.this, "Success", "Placing+Polling");
					updateRemoteInfoTextView();
				}

				@Override
				protected void onError(Throwable error) {
					super.onError(error);
					String errorCode = "";
					if (error instanceof ErrorCodeException) {
						errorCode = "ErrorCodeEnum: " + ((ErrorCodeException)error).getErrorCode().toString() + "; ";
					}
					UIUtils.showErrorDialog(RemoteServiceTestActivity.this, "Status: " + getFetchAndPollStatus() + "; " 
							+ errorCode + error.toString(), "Placing/Polling");
					updateRemoteInfoTextView();
				}
			};
			rst.execute();
		} catch (ErrorCodeException e) {
			UIUtils.showErrorDialog(this, "Exception: " + e.getErrorCode() + "; " + e, "Exception");
		}
	}
	
	/**
	 * Before execute, the task is given the blow count stored in the user settings, so each press
	 * uses the setting as it is at that moment.
	 */
	public void pressedBlowHorn(View view) {
		try {
			BlowHornRemoteServiceTask rst = new BlowHornRemoteServiceTask(getLocalApplication(), vehicle) {
				@Override
				protected void onPlaceSuccess(Void result) {
					super.onPlaceSuccess(result);
					UIUtils.showErrorDialog(RemoteServiceTestActivity.this, "Success", "Placing");
					updateRemoteInfoTextView();
				}

				@Override
				protected void onSuccess(Boolean result) {
					super.onSuccess(result);
					UIUtils.showErrorDialog(RemoteServiceTestActivity.this, "Success", "Placing+Polling");
					updateRemoteInfoTextView();
				}

				@Override
				protected void onError(Throwable error) {
					super.onError(error);
					String errorCode = "";
					if (error instanceof ErrorCodeException) {
						errorCode = "ErrorCodeEnum: " + ((ErrorCodeException)error).getErrorCode().toString() + "; ";
					}
					UIUtils.showErrorDialog(RemoteServiceTestActivity.this, "Status: " + getFetchAndPollStatus() + "; " 
							+ errorCode + error.toString(), "Placing/Polling");
					updateRemoteInfoTextView();
				}
			};
			// Read on every press, so a change to the setting takes effect the next time the
			// button is used.
			int numBlows = getLocalApplication().getUserDataFacade().getUserSettings().getNumHornBlows();
			rst.setNumBlows(numBlows);
			rst.execute();
		} catch (ErrorCodeException e) {
			UIUtils.showErrorDialog(this, "Exception: " + e.getErrorCode() + "; " + e, "Exception");
		}
	}
	
	public void pressedFlashLight(View view) {
		try {
			FlashLightRemoteServiceTask rst = new FlashLightRemoteServiceTask(getLocalApplication(), vehicle) {
				@Override
				protected void onPlaceSuccess(Void result) {
					super.onPlaceSuccess(result);
					UIUtils.showErrorDialog(RemoteServiceTestActivity.this, "Success", "Placing");
					updateRemoteInfoTextView();
				}

				@Override
				protected void onSuccess(Boolean result) {
					super.onSuccess(result);
					UIUtils.showErrorDialog(RemoteServiceTestActivity.this, "Success", "Placing+Polling");
					updateRemoteInfoTextView();
				}

				@Override
				protected void onError(Throwable error) {
					super.onError(error);
					String errorCode = "";
					if (error instanceof ErrorCodeException) {
						errorCode = "ErrorCodeEnum: " + ((ErrorCodeException)error).getErrorCode().toString() + "; ";
					}
					UIUtils.showErrorDialog(RemoteServiceTestActivity.this, "Status: " + getFetchAndPollStatus() + "; " 
							+ errorCode + error.toString(), "Placing/Polling");
					updateRemoteInfoTextView();
				}
			};
			// The flash count comes from the same getNumHornBlows setting that pressedBlowHorn
			// uses.
			int numFlashes = getLocalApplication().getUserDataFacade().getUserSettings().getNumHornBlows();
			rst.setNumFlashes(numFlashes);			
			rst.execute();
		} catch (ErrorCodeException e) {
			UIUtils.showErrorDialog(this, "Exception: " + e.getErrorCode() + "; " + e, "Exception");
		}
	}
	
	/**
	 * Unlike pressedClimateNow, this handler configures two vehicle timers on the task before
	 * starting it.
	 */
	public void pressedClimate(View view) {
		try {
			ClimateRemoteServiceTask rst = new ClimateRemoteServiceTask(getLocalApplication(), vehicle) {
				@Override
				protected void onPlaceSuccess(Void result) {
					super.onPlaceSuccess(result);
					UIUtils.showErrorDialog(RemoteServiceTestActivity.this, "Success", "Placing");
					updateRemoteInfoTextView();
				}

				@Override
				protected void onSuccess(Boolean result) {
					super.onSuccess(result);
					UIUtils.showErrorDialog(RemoteServiceTestActivity.this, "Success", "Placing+Polling");
					updateRemoteInfoTextView();
				}

				@Override
				protected void onError(Throwable error) {
					super.onError(error);
					String errorCode = "";
					if (error instanceof ErrorCodeException) {
						errorCode = "ErrorCodeEnum: " + ((ErrorCodeException)error).getErrorCode().toString() + "; ";
					}
					UIUtils.showErrorDialog(RemoteServiceTestActivity.this, "Status: " + getFetchAndPollStatus() + "; " 
							+ errorCode + error.toString(), "Placing/Polling");
					updateRemoteInfoTextView();
				}
			};
			// example for setting vehicle timer
			rst.setTimer1(new VehicleTimerBE(true, new Date()));
			// The deprecated Date constructor takes the year as an offset from 1900 and a
			// zero-based month, which is why 1900 is subtracted and 11 picks the twelfth month.
			rst.setTimer2(new VehicleTimerBE(true, new Date(2011 - 1900,11,31,12,0,0)));			
			rst.execute();
		} catch (ErrorCodeException e) {
			UIUtils.showErrorDialog(this, "Exception: " + e.getErrorCode() + "; " + e, "Exception");
		}
	}
	
	/**
	 * Starts the climate task with no timers set, so the request is sent with default parameters.
	 */
	public void pressedClimateNow(View view) {
		try {
			ClimateNowRemoteServiceTask rst = new ClimateNowRemoteServiceTask(getLocalApplication(), vehicle) {
				@Override
				protected void onPlaceSuccess(Void result) {
					super.onPlaceSuccess(result);
					UIUtils.showErrorDialog(RemoteServiceTestActivity.this, "Success", "Placing");
					updateRemoteInfoTextView();
				}

				@Override
				protected void onSuccess(Boolean result) {
					super.onSuccess(result);
					UIUtils.showErrorDialog(RemoteServiceTestActivity.this, "Success", "Placing+Polling");
					updateRemoteInfoTextView();
				}

				@Override
				protected void onError(Throwable error) {
					super.onError(error);
					String errorCode = "";
					if (error instanceof ErrorCodeException) {
						errorCode = "ErrorCodeEnum: " + ((ErrorCodeException)error).getErrorCode().toString() + "; ";
					}
					UIUtils.showErrorDialog(RemoteServiceTestActivity.this, "Status: " + getFetchAndPollStatus() + "; " 
							+ errorCode + error.toString(), "Placing/Polling");
					updateRemoteInfoTextView();
				}
			};
			rst.execute();
		} catch (ErrorCodeException e) {
			UIUtils.showErrorDialog(this, "Exception: " + e.getErrorCode() + "; " + e, "Exception");
		}
	}
	
	/**
	 * Rebuilds the history on demand, without waiting for a callback or onResume.
	 */
	public void pressedUpdateRemoteServices(View view) {
		updateRemoteInfoTextView();
	}
	
	/**
	 * update textview showing latest remote service executions
	 */
	private void updateRemoteInfoTextView() {
		TextView tv = (TextView) findViewById(R.id.executed_remote_services);
		// data stays empty if the facade returns null, so the view is then cleared rather than
		// showing a message.
		String data = "";
		// get all executed remote services
		List<BasicExecutionInfoBE> executions = getLocalApplication().getUserDataFacade().findAllExecutionInfo();
		if (executions != null) {
			// The empty-list message is only a starting value: with no entries the loop adds
			// nothing, so the message is what gets displayed.
			if (executions.size() == 0) {
				data = "nothing executed up to now";
			}
			for (BasicExecutionInfoBE info : executions) {
				// Entries of other BasicExecutionInfoBE subtypes are skipped, so a non-empty list
				// without remote-service entries leaves the view blank.
				if (info instanceof RemoteServiceExecutionInfoBE) {
					RemoteServiceExecutionInfoBE remoteInfo = (RemoteServiceExecutionInfoBE)info;
					// Each remote execution adds one line such as "type / status / start
					// timestamp", in the order the facade returns the entries.
					data = data + remoteInfo.getType() + " / " + remoteInfo.getExecutionStatus() + " / " + remoteInfo.getStartTimestamp() + "\n";
				}
			}
		}
		tv.setText(data);
	}

}
