/*
 * Parses a KML traffic-event document with SAX into a TrafficEventList of styles and placemarks,
 * which getParsedData returns after parsing. Start tags create the list, or the current style or
 * placemark. End tags copy the collected text into the current object and add finished styles and
 * placemarks to the list. Nothing is added until a kml start tag has created the list.
 */
package com.valtarel.remote.serveraccess.cdp;

import com.amap.mapapi.core.GeoPoint;
import com.valtarel.remote.data.entities.TrafficEventList;
import com.valtarel.remote.data.entities.TrafficEventPlacemark;
import com.valtarel.remote.data.entities.TrafficEventStyle;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/** 
 * SAX handler for parsing KML-TrafficEvents
*/
public class TrafficEventsSaxHandler extends DefaultHandler {
	
	// XML-Tags
	private static final String XML_TAG_KML = "kml"; //$NON-NLS-1$
	private static final String XML_TAG_STYLE = "Style"; //$NON-NLS-1$
	private static final String XML_TAG_HREF = "href"; //$NON-NLS-1$
	private static final String XML_TAG_PLACEMARK = "Placemark"; //$NON-NLS-1$
	private static final String XML_TAG_STYLE_URL = "styleUrl"; //$NON-NLS-1$
	private static final String XML_TAG_DESCRIPTION = "description"; //$NON-NLS-1$
	private static final String XML_TAG_COORDINATES = "coordinates"; //$NON-NLS-1$

	// Attributes
	private static final String XML_ATTRIBUTE_ID = "id"; //$NON-NLS-1$

	/**
	 * Stays null, and getParsedData returns null, if the document has no kml element.
	 */
	private TrafficEventList events = null;
	/**
	 * These two hold the most recently started style and placemark and are not cleared when their
	 * element ends.
	 */
	private TrafficEventStyle tmpStyle = null;
	private TrafficEventPlacemark tmpEvent = null;
	private StringBuilder stringBuilder = null;
	
	public TrafficEventList getParsedData() {
		return events;
	}
	
 	// Event Handlers
	@Override
	public void startDocument() throws SAXException {
		// Create string buffer
		super.startDocument();
        // The buffer collects text between tags and is emptied at every end tag, so a value also
        // holds the text before its start tag, such as indentation; style ids and descriptions are
        // trimmed.
        stringBuilder = new StringBuilder();
	}
	
	@Override
	public void startElement(String namespaceURI, String localName, String qName, Attributes atts) throws SAXException{
		super.startElement(namespaceURI, localName, qName, atts);
		// Tags are matched on localName, which SAX fills only when the parser is namespace-aware.
		if(localName.equals(XML_TAG_KML)){
			events = new TrafficEventList();
		} else if(localName.equals(XML_TAG_STYLE)){
			// The '#' prefix gives the form a KML styleUrl uses for a local style: id jam is
			// stored as #jam. A missing id attribute makes getValue return null, which gives
			// "#null".
			String id = "#"+atts.getValue(XML_ATTRIBUTE_ID); //$NON-NLS-1$
			tmpStyle = new TrafficEventStyle(id);
		} else if(localName.equals(XML_TAG_PLACEMARK)){
			String id = atts.getValue(XML_ATTRIBUTE_ID);
			tmpEvent = new TrafficEventPlacemark(id);
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		super.endElement(uri, localName, qName);
		if(localName.equals(XML_TAG_STYLE)){
			if(events != null){
				events.addStyle(tmpStyle);
			}
		} else if (localName.equals(XML_TAG_HREF)){
			if(tmpStyle != null){
				// The URL is stored as collected, without the trim that styleUrl and description
				// get.
				tmpStyle.setIconUrl(stringBuilder.toString());
			}
		} else 	if(localName.equals(XML_TAG_PLACEMARK)){
			if(events != null){
				events.addEvent(tmpEvent);
			}
		} else if (localName.equals(XML_TAG_STYLE_URL)){
			if(tmpEvent != null){
				tmpEvent.setStyleId(stringBuilder.toString().trim());
			}
		} else if(localName.equals(XML_TAG_DESCRIPTION)){
			if(tmpEvent != null){
				tmpEvent.setDescription(stringBuilder.toString().trim());
			}
		} else if(localName.equals(XML_TAG_COORDINATES)){
			if(tmpEvent != null){
				// Exactly two comma-separated parts, longitude then latitude, are needed. A triple
				// with altitude leaves the point unset.
				String[] coordinatesArr = stringBuilder.toString().split(","); //$NON-NLS-1$
				if(coordinatesArr.length == 2){
					// Degrees are scaled to integer microdegrees, truncating toward zero. For
					// example, "13.5,52.25" gives lonE6 13500000 and latE6 52250000. Note that
					// GeoPoint takes latitude first. A non-numeric part throws
					// NumberFormatException out of the handler.
					int lonE6 = (int)(Double.parseDouble(coordinatesArr[0])*1E6);
					int latE6 = (int)(Double.parseDouble(coordinatesArr[1])*1E6);
					GeoPoint tmpGeoPoint = new GeoPoint(latE6, lonE6);
					tmpEvent.setPoint(tmpGeoPoint);
				} 
			}
		}
		// Clear string buffer
		stringBuilder.setLength(0);
	}

	@Override
	public void characters(char ch[], int start, int length) throws SAXException {
		super.characters(ch, start, length);
		// SAX may deliver one text node in several chunks, so they are appended rather than
		// assigned.
		stringBuilder.append(ch, start, length);
	}
}
