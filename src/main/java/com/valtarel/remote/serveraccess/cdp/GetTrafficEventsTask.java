package com.valtarel.remote.serveraccess.cdp;

import android.graphics.Bitmap;

import com.valtarel.remote.application.Log;
import com.valtarel.remote.application.MyBmwRemoteApp;
import com.valtarel.remote.data.entities.TrafficEventList;
import com.valtarel.remote.data.entities.TrafficEventStyle;
import com.valtarel.remote.serveraccess.common.AbstractFetchTask;
import com.valtarel.remote.utils.BitmapUtils;
import com.valtarel.remote.utils.Utils;

import java.net.URL;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class GetTrafficEventsTask extends AbstractFetchTask<TrafficEventList> {

	/**
	 * Shared by all instances and built once per process.
	 */
	public static URL trafficEventsUrl = null;
	public String params = null;

	public GetTrafficEventsTask(MyBmwRemoteApp application, String params) {
		super(application);
		this.params = params;
	}

	@Override
	protected TrafficEventList doExecute() throws Exception {

		Log.d(getTag(), "Getting RTTI traffic events ...");

		getApplication().getCarESI();

		if (trafficEventsUrl == null) {
			String trafficUrlStr = Utils.getMapServiceURL(getApplication(), "TrafficURL") + "?mod=evt";
			trafficEventsUrl = new URL(trafficUrlStr);
		}
		// params is joined onto the URL as plain text, so it must begin with its own separator,
		// for example "&".
		URL trafficUrlWithParams = new URL(trafficEventsUrl.toString()
				+ this.params);
		Log.d(getTag(), "Getting RTTI traffic events from URL: "
				+ trafficUrlWithParams);

		/** Handling XML */
		SAXParserFactory spf = SAXParserFactory.newInstance();
		// the handler matches elements by local name, which only a namespace-aware parser reports
		spf.setNamespaceAware(true);
		SAXParser sp = spf.newSAXParser();

		/** Get the XMLReader of the SAXParser we created. */
		XMLReader xr = sp.getXMLReader();
		// do not resolve external entities of the downloaded document
		xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
		// Both entity features are turned off before parsing, so the downloaded document cannot
		// pull in outside content.
		xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		/** Create a new ContentHandler and apply it to the XML-Reader */
		TrafficEventsSaxHandler trafficEventsSax2Handler = new TrafficEventsSaxHandler();
		xr.setContentHandler(trafficEventsSax2Handler);

		/**
		 * Create a new InputSource with the XML-Stream of the downloaded
		 * String Parse the data handed over to the InputSource
		 */
		xr.parse(new InputSource(trafficUrlWithParams.openConnection()
				.getInputStream()));

        TrafficEventList events = trafficEventsSax2Handler.getParsedData();

        // now load and add the corresponding styles:
        for (TrafficEventStyle style : events.getStyles()) {
            // One download per style, done one after another on this task's thread.
            Bitmap icon = BitmapUtils.getBitmap(new URL(style.getIconUrl()));
            events.addIcon(style.getId(), icon);
        }

		return events;
	}

}
