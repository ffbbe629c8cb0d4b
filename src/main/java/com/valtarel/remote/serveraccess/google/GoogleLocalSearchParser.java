package com.valtarel.remote.serveraccess.google;

import com.amap.mapapi.core.GeoPoint;
import com.valtarel.remote.application.Constants;
import com.valtarel.remote.application.Log;
import com.valtarel.remote.data.transfer.BaseAddressTO;
import com.valtarel.remote.exception.TechnicalException;
import com.valtarel.remote.ui.common.map.Placemark;
import com.valtarel.remote.ui.common.map.PlacemarkReview;

import java.io.IOException;
import java.io.StringReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * This class is responsible for parsing the results of a Google Local Search query. 
 * Currently supported modes:
 * - XML mode
 *
 */
public class GoogleLocalSearchParser {

	/** The tag for logging */
	private static String getTag() {
		return GoogleLocalSearchParser.class.toString();
	}
	
	
	
	
	/**
	 * Parses the XML-formatted Google Local Search result
	 * @param result the Google local Search XML result
	 * @return a List containing the results of the search. 
	 * @throws TechnicalException 
	 */
	
	public static List<Placemark> parse(String result) throws TechnicalException {

		Log.d(getTag(), "Parsing local search result");
		
		List<Placemark> retval = new ArrayList<Placemark>();
				
		// 1. Parse the XML result
		
		try
		{
		// a. Parse XML into a Document
		
				DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
				// Applied before newDocumentBuilder so the builder picks the settings up;
				// unsupported features are skipped silently.
				disableExternalEntities(dbf);
				
				DocumentBuilder db = dbf.newDocumentBuilder();

				InputSource is = new InputSource();
				is.setCharacterStream(
						new StringReader(result));

				Document doc = db.parse(is);
					
				// b. Take the root node
				
				Element root = doc.getDocumentElement();
				
				// c. Check I am processing the Local tag
				
				if(!root.getNodeName().equals("Local")) {
					// Only a root named exactly "Local" is accepted; anything else yields an empty
					// list.
					Log.e(getTag(), "Invalid XML result during Google Local Search");
					return retval; //empty list
				}
				
				// d. Process Local tag
			
				retval = parseLocalTag(root);			
			
		}
		catch(ParserConfigurationException e) {
			// Parse failures are logged and give an empty list; TechnicalException is declared but
			// not thrown here.
			e.printStackTrace();
		}
		catch(SAXException e) {
			e.printStackTrace();
		}
		catch(IOException e) {
			e.printStackTrace();
		}
		
		Log.d(getTag(), "Returning "+retval.size()+" elements.");
		return retval;
			

	}
	
	/**
	 * Disables DTDs and external entities where the parser supports it.
	 */
	private static void disableExternalEntities(DocumentBuilderFactory dbf) {
		String[] features = {
				"http://apache.org/xml/features/disallow-doctype-decl",
				"http://xml.org/sax/features/external-general-entities",
				"http://xml.org/sax/features/external-parameter-entities" };
		boolean[] values = { true, false, false };
		for (int i = 0; i < features.length; i++) {
			try {
				dbf.setFeature(features[i], values[i]);
			} catch (ParserConfigurationException e) {
				// feature not supported by this parser
			}
		}
	}
	
	/**
	 * Parses a Local tag, containing one set of search results. 
	 * This method calls additional parsing methods for parsing the
	 * following subtags:
	 * - results (ALL)
	 * - geocode (ONLY IF no result is found)
	 * - legalnotice (ALL)
	 * In both cases, it returns a list with the results. 
	 * When a <geocode> tag is returned, it returns a list with only
	 * one element containing the results of reverse geocoding. 
	 * If neither results nor geocode can be found, an empty list is 
	 * returned. Any subtag not matching the ones above is NOT worth 
	 * processing and, hence, ignored without making the process fail. 
	 *    
	 * @param local
	 * @return a List containing the placemarks in the Local tag
	 */
	private static List<Placemark> parseLocalTag(Node local) {
		
		Log.d(getTag(), "Processing local tag");
		
		List<Placemark> listings = null;
		Node legalnotice = null;
		
		NodeList children = local.getChildNodes();
		int cnt = children.getLength();
		int i = 0;
		
		// The loop stops once both a result list and the legal notice are found, so later siblings
		// are never read.
		while(i < cnt && (listings == null || legalnotice == null)) {
			//stop as soon as both the results and the legal notice have been found
			Node n = children.item(i);
			if(n instanceof Element) {
				// Whichever of Results or Geocode comes first wins; the other is ignored.
				if((listings == null) && n.getNodeName().equals("Results")) {
					listings = parseResultsTag(n);
				}
				else if(listings == null && n.getNodeName().equals("Geocode")) {
					listings = parseGeoCodeTag(n); // list with a single element -> reverse geocoding case
				}
				else if(n.getNodeName().equals("LegalNotice")) {
					legalnotice = n;
				}
				//There can be further children, but we are not interested in them (they are unnecessary subtags, which we can ignore) 
			}
			i = i+1;
		}
	
		//in case of error return immediately an empty list of results
		if(listings == null) {
			// Neither Results nor Geocode present means an empty list, not null.
			Log.e(getTag(), "Invalid XML result during Google Local Search");
			return new ArrayList<Placemark>();			
		}
		
		if(legalnotice != null) {
			// The notice overwrites any LegalNotice already set per listing.
			String notice = parseLegalNoticeTag(legalnotice);
			for (Placemark p : listings) {
				p.setLegalnotice(notice);
			}
			return listings;
		}
		
		return listings;	
	}
	
	/**
	 * Parses a results tag, containing one search list. 
	 * This method calls additional parsing methods for parsing the
	 * following subtags:
	 * - listings (first occurrence)
	 *  
	 * @param results
	 * @return a List containing the placemarks in the Local tag
	 */
	private static List<Placemark> parseResultsTag(Node results) {
		
		Log.d(getTag(), "Processing results tag");
		
		NodeList children = results.getChildNodes();
		
		for(int i = 0; i < children.getLength(); i++) {
			Node n = children.item(i);
			if(n instanceof Element) {
				if(n.getNodeName().equals("Listings")) {
					// Only the first Listings element is parsed.
					return parseListingsTag(n);
				}
			}
		}
	
		//in case of error return an empty list of results
		Log.e(getTag(), "Invalid XML result during Google Local Search");
		return new ArrayList<Placemark>();
		
	}
	
	/**
	 * Parses a listings tag, containing a vector of 0 or more search results
	 * This method calls additional parsing methods for parsing the
	 * following subtags:
	 * - listing (>=0 times)
	 *  
	 * @param listings
	 * @return a List containing the placemarks in the listings tag
	 */
	private static List<Placemark> parseListingsTag(Node listings) {
		
		Log.d(getTag(), "Processing listings tag");
		
		List<Placemark> retval = new ArrayList<Placemark>();
		
		NodeList children = listings.getChildNodes();
		
		for(int i = 0; i < children.getLength(); i++) {
			Node n = children.item(i);
			if(n instanceof Element) {
				if(n.getNodeName().equals("Listing")) {
					retval.add(parseListingTag(n));
				}
			}
		}
		
		Log.d(getTag(), "Listings tag processed");
		//if there is no result, the list shall be empty
		return retval;
	}
	
	/**
	 * Parses a geocode tag, in which we have information about the vague 
	 * address associated with given location coordinates. A list with a 
	 * single Placemark element corresponding to such vague address is created 
	 * and returned. If the tag has no children, an empty list is returned. 
	 *  
	 * @param geocode
	 * @return a list of placemark containing only one element (corresponding 
	 * 		   to the vague geocode address) 
	 */
	private static List<Placemark> parseGeoCodeTag(Node geocode) {
		
		Log.d(getTag(), "Processing geocode tag");
		
		List<Placemark> retval = new ArrayList<Placemark>();
		
		
		NodeList children = geocode.getChildNodes();
		
		if (children.getLength() != 0) {
			Placemark placeMark = new Placemark();
			// Only the first element child is examined; if it is not Location, a
			// Placemark with no data is still added.
			int k = 0;
			while (k < children.getLength() - 1 && !(children.item(k) instanceof Element)) {
				k++;
			}
			Node n = children.item(k);
			if (n.getNodeName().equals("Location")) {
				int numAttr = n.getAttributes().getLength();
				for (int j = 0; j < numAttr; j++) {
					Node att = n.getAttributes().item(j);
					if (att.getNodeName().equalsIgnoreCase("lat")) {
						// A non-numeric lat or long attribute throws NumberFormatException, which
						// parse() does not catch.
						placeMark.setLat(Double.parseDouble(att.getNodeValue()));
					} else if (att.getNodeName().equalsIgnoreCase("long")) {
						placeMark.setLng(Double.parseDouble(att.getNodeValue()));
					}
				}
				NodeList places = n.getChildNodes();
				for (int j = 0; j < places.getLength(); j++) {
					Node n2 = places.item(j);
					if (n2.getNodeName().equals("Address")) {
						BaseAddressTO baseAddressTO = new BaseAddressTO();
						String address = getTextContent(n2);
						baseAddressTO.setStreet(address);
						placeMark.setAddr(baseAddressTO);
						// The name is the text before the first comma, e.g. "Main St 1, Town"
						// gives "Main St 1"; null text content would throw here.
						String placeName = address.split(",")[0];
						placeMark.setName(placeName);
					}
				}
			}
			retval.add(placeMark);
		}
		Log.d(getTag(), "geocode tag processed");
		return retval;
	}
	
	
	/**
	 * Parses the Listing tag, containing all the information about a place. 
	 * A subset of this information is stored as Placemark instance.
	 * The following subtags are processed:
	 * - NameNoFormatting
	 * - Lat
	 * - Long
	 * - Phone
	 * - InternationalPhone
	 * - City
	 * - Region
	 * - PostalCode
	 * - CountryCode
	 * - Country
	 * - Distance
	 * - Reviews
	 * - Homepage
	 * - ClickTrackingUrl
	 * - Location
	 * - LegalNotice
	 * Subtags not matching the ones above are simply ignored
	 * and the information not available in the Listing. 
	 *    
	 * @param node
	 * @return a Placemark corresponding to information in listing
	 */
	private static Placemark parseListingTag(Node node) {
		
		Log.d(getTag(), "Processing listing tag");
		
		Placemark retval = new Placemark();
		// Boxed so a missing Lat or Long can be told apart from 0; the location is set only when
		// both exist.
		Double locationLat = null;
		Double locationLon = null;
		
		NodeList children = node.getChildNodes();
		BaseAddressTO baseAddressTO = new BaseAddressTO(); //initialize it so as to be ready to store address information
		
		for(int i = 0; i < children.getLength(); i++) {
			
			Node n = children.item(i);
 				
			if(n instanceof Element) { 
				
				if(n.getNodeName().equals("NameNoFormatting")) {
					retval.setName(getTextContent(n));
				}							
				else if (n.getNodeName().equals("Phone")) {
					retval.setPhone(getTextContent(n));
				}
				else if (n.getNodeName().equals("City")) {
					baseAddressTO.setCity(getTextContent(n));
				}
				else if (n.getNodeName().equals("Region")) {
					baseAddressTO.setRegion(getTextContent(n));
				}
				else if (n.getNodeName().equals("PostalCode")) {
					baseAddressTO.setPostalCode(getTextContent(n));
				}
				else if (n.getNodeName().equals("CountryCode")) {
					baseAddressTO.setCountryCode(getTextContent(n));
				}
				else if (n.getNodeName().equals("Country")) {
					baseAddressTO.setCountry(getTextContent(n));
				}
				else if (n.getNodeName().equals("Lat")) {
					locationLat = Double.valueOf(getTextContent(n));
				}
				else if (n.getNodeName().equals("Long")) {
					locationLon = Double.valueOf(getTextContent(n));
				}
				else if (n.getNodeName().equals("Distance")) { // <Distance><ValueInMiles>0.19</ValueInMiles></Distance>
					NodeList distance = n.getChildNodes();
					for (int j = 0; j < distance.getLength(); j++) {
						Node n2 = distance.item(j);
						if(n2.getNodeName().equals("ValueInMiles")) {
							Double distanceInMiles = Double.valueOf(n2.getTextContent());
							// The miles value is multiplied by the constant named
							// KILOMETERS_TO_MILES_FACTOR.
							retval.setDist(distanceInMiles * Constants.KILOMETERS_TO_MILES_FACTOR);
						}
					}
					
				}
				else if (n.getNodeName().equals("Reviews")) {
					// A Reviews tag without starRating throws NullPointerException.
					Float starRating = Float.valueOf(n.getAttributes().getNamedItem("starRating").getNodeValue());
					retval.setRating(starRating);
					List<PlacemarkReview> reviewTOs = parseReviewsTag(n, retval);
					retval.setReviews(reviewTOs);
				}
				else if (n.getNodeName().equals("Homepage")) {
					NodeList homepage = n.getChildNodes();
					for (int j = 0; j < homepage.getLength(); j++) {
						Node n2 = homepage.item(j);
						// Only the first T child gives the URL.
						if(n2.getNodeName().equals("T")) { // only the first T subtag is used
							retval.setUrl(getTextContent(n2));
							break;
						}
					}
				}
				else if (n.getNodeName().equals("InternationalPhone")) {
					retval.setInternationalPhone(getTextContent(n));
				}
				else if (n.getNodeName().equals("ClickTrackingUrl")) {
					retval.setClickCallback(getTextContent(n));
				}
				else if (n.getNodeName().equals("Location")) {
					NodeList streetNodes = n.getChildNodes();
					for (int j = 0; j < streetNodes.getLength(); j++) {
						Node n2 = streetNodes.item(j);
						if (n2.getNodeName().equals("StreetName")) {
							baseAddressTO.setStreet(getTextContent(n2));
						} else if (n2.getNodeName().equals("StreetNumber")) {
							baseAddressTO.setStreetNumber(getTextContent(n2));
						}
					}
				}
				else if (n.getNodeName().equals("LegalNotice")) {
					retval.setLegalnotice(getTextContent(n));
				}
				//Any other tag (unmatched above) is ignored
				}
			}
		retval.setAddr(baseAddressTO);
		if (locationLat != null && locationLon != null) {
			// Degrees to microdegrees, truncated: 48.1371234 becomes 48137123.
			retval.setLocation(new GeoPoint((int) (locationLat*1E6), (int) (locationLon*1E6)));
		}
		Log.d(getTag(), "Listing tag processed");
		return retval;
		
	}
	
	/**
	 * Parses a  reviews tag, containing the reviews associated with the location
	 * that the placemark also refers to. 
	 * This method calls additional parsing methods for parsing the
	 * following subtags:
	 * - review (>=0 times)
	 *  
	 * @param reviews
	 * @return a List containing the reviews in the reviews tag
	 */
	private static List<PlacemarkReview> parseReviewsTag(Node reviews, Placemark placemark) {
		
		Log.d(getTag(), "Processing reviews tag for placemark "+placemark.getName());
		
		List<PlacemarkReview> retval = new ArrayList<PlacemarkReview>();
		
		NodeList children = reviews.getChildNodes();
		
		for(int i = 0; i < children.getLength(); i++) {
			Node n = children.item(i);
			if(n instanceof Element) {
				if(n.getNodeName().equals("Review")) {
					retval.add(parseReviewTag(n, placemark));
				}
			}
		}
		Log.d(getTag(), "Reviews tag for placemark "+placemark.getName()+" processed; "+retval.size()+" reviews found");
		// If there are no reviews, the list will be empty
		return retval;
		
	}
	
	/**
	 * Parses the Review tag, containing all the information about a review. 
	 * The following subtags are processed:
	 * - Rating
	 * - Author
	 * - Date
	 * - T
	 * - S
	 *  
	 * @param review
	 * @return a PlacemarkReview corresponding to information in review
	 */
	private static PlacemarkReview parseReviewTag(Node review, Placemark placemark) {
		
		Log.d(getTag(), "Processing review tag");
		
		PlacemarkReview retval = new PlacemarkReview(placemark);
		
		NodeList children = review.getChildNodes();
		for(int i = 0; i < children.getLength(); i++) {
			Node n = children.item(i);
			if(n instanceof Element) { 
				if(n.getNodeName().equals("Rating")) {
					retval.setRating(Float.valueOf(n.getAttributes().getNamedItem("starRating").getNodeValue()));
				}							
				else if(n.getNodeName().equals("Author")) { 
					retval.setAuthor(getTextContent(n));
				}
				else if (n.getNodeName().equals("Date")) {
					// A Date tag without iso8601 throws NullPointerException.
					String dateString = n.getAttributes().getNamedItem("iso8601").getNodeValue();
					if (dateString != null && dateString.length() > 0) {
						SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
						Date date = null;
						try {
							// An unparseable date is logged and stored as null.
							date = sdf.parse(dateString);
						} catch (ParseException e) {
							e.printStackTrace();
						}
						retval.setDate(date);
					}
				}
				else if(n.getNodeName().equals("T")) {
					retval.setTitle(getTextContent(n));
				}
				else if(n.getNodeName().equals("S")) {
					retval.setReviewText(getTextContent(n));
				}
				
				//Any other tag (unmatched above) is ignored
			}
		}
		Log.d(getTag(), "Review tag processed");
		return retval;
		
	}
	
	/**
	 * Parses the LegalNotice tag.
	 *  
	 * @return A simple string with the trimmed content of the tag (with all 
	 * 		   markup tags removed).
	 */
	private static String parseLegalNoticeTag(Node legalnotice) {
		
		String retval = legalnotice.getTextContent();
		if (retval == null) {
			return null;
		}
		retval = retval.trim();
		// Removes markup such as "<b>" with a non-greedy match, after trimming.
		retval = retval.replaceAll("\\<.*?\\>", "");
		return retval;
		
	}
	
	private static String getTextContent (Node child) {
		String textContent = child.getTextContent();
		//to avoid null pointer exceptions
		return textContent == null ? null : textContent.trim();
	}
	
}
