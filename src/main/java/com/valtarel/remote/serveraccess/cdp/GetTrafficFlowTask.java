package com.valtarel.remote.serveraccess.cdp;

import android.graphics.Bitmap;

import com.torvatec.b2v.cdalib.common.TrafficDataType;
import com.valtarel.remote.application.Log;
import com.valtarel.remote.application.MyBmwRemoteApp;
import com.valtarel.remote.serveraccess.common.AbstractFetchTask;
import com.valtarel.remote.serveraccess.remoteservices.CarESI;
import com.valtarel.remote.utils.BitmapUtils;

import java.net.URL;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class GetTrafficFlowTask extends AbstractFetchTask<Bitmap> {

	/*
	 * Configuration for Thread-Pool Executor
	 */

	// Sets the amount of time an idle thread will wait for a task before
	// terminating
	private static final int KEEP_ALIVE = 1;

	// Sets the initial threadpool size to 20
	private static final int CORE_POOL_SIZE = 20;

	// Sets the maximum threadpool size to 20
	private static final int MAXIMUM_POOL_SIZE = 20;

	// A queue of Runnables
	private static final BlockingQueue<Runnable> sWorkQueue = new LinkedBlockingQueue<Runnable>(
			100);

	/**
	 * Shared by all instances together with its timestamp, so all tasks use one cached URL.
	 */
	public static URL trafficUrl = null;

	public static long trafficUrlTimeStamp = 0;

	public String params = null;

	public GetTrafficFlowTask(MyBmwRemoteApp application, String params) {
		super(application);
		this.params = params;
	}

	@Override
	protected Bitmap doExecute() throws Exception {
		Log.d(getTag(), "Getting traffic flow tiles");

		Bitmap bitmap = null;
		final CarESI esi = getApplication().getCarESI();
		// reload the traffic URL if missing or older than one hour
		if (trafficUrl == null
				|| System.currentTimeMillis() - trafficUrlTimeStamp > 3600000) {
			trafficUrl = esi.getTrafficURL(TrafficDataType.TRAFFIC_FLOW);
		}
		if (trafficUrl != null) {
			// The timestamp is refreshed on every successful use, so the URL is fetched again only
			// after an hour with no requests.
			trafficUrlTimeStamp = System.currentTimeMillis();

			URL trafficUrlWithParams = new URL(trafficUrl.toString()
					+ this.params);
			Log.d(getTag(), "Getting traffic flow tiles from URL: "
					+ trafficUrlWithParams);
			bitmap = BitmapUtils.getBitmap(trafficUrlWithParams);
		}
		// Null when no traffic URL could be obtained.
		return bitmap;
	}

}
