package com.valtarel.remote.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.location.Address;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.amap.mapapi.core.GeoPoint;
import com.valtarel.remote.R;
import com.valtarel.remote.application.Log;
import com.valtarel.remote.data.transfer.BaseAddressTO;
import com.valtarel.remote.exception.ErrorCodeEnum;
import com.valtarel.remote.exception.TechnicalException;
import com.valtarel.remote.ui.common.map.Placemark;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

/**
 * Static helpers for log tags, HTTP calls, address mapping, fonts and XML escaping.
 */
public class Utils {

    public static String logPrefix = "MyBMWRemote";
    public static Typeface typeface_regular = null;
    public static Typeface typeface_bold = null;

    /**
     * Builds tags such as MyBMWRemote.Outer$Inner. Nested classes are prefixed by their enclosing
     * chain, and anonymous classes show their superclass followed by "*".
     */
    public static String getTag(Class<?> clazz) {
        String retval = null;
        Class<?> enc = clazz.getEnclosingClass();
        if (enc != null) {
            retval = getTag(enc)+"$"; 
        }
        if (retval == null) {
            retval = logPrefix+".";
        }
        if (clazz.isAnonymousClass()) {
            Class<?> superclass = clazz.getSuperclass();
            retval += superclass.getSimpleName()+"*";
        }
        else {
            retval += clazz.getSimpleName();
        }
        return retval;

    }
    public static String getTag(Object obj) {
        return getTag(obj.getClass());
    }

    private static String getTag() {
        return getTag(Utils.class);
    }

    public static ArrayList<? extends Object> toArrayList(Collection<? extends Object> values) {
        // Always returns a new list, so changes to it do not touch values; a null values argument
        // throws.
        ArrayList<Object> retval = new ArrayList<Object>();
        retval.addAll(values);
        return retval;
    }

    /**
     * creates an image from an URL via a network connection
     *
     * @param url
     * @return
     * @throws IOException
     */
    public static Bitmap loadImage(URL url) throws IOException {
        Log.d(getTag(), "loading image "+url);
        URLConnection ucon = url.openConnection();
        InputStream is = ucon.getInputStream();
        // The stream is never closed here; a response that cannot be decoded can give a null
        // bitmap.
        BitmapDrawable bm = new BitmapDrawable(is);
        return bm.getBitmap();
    }

    /**
     * The base address of an outside map service (static map, traffic), set under the key in the
     * asset maps.properties.
     */
    public static String getMapServiceURL(Context context, String key) throws IOException {
        java.util.Properties properties = new java.util.Properties();
        InputStream is = context.getAssets().open("maps.properties");
        try {
            properties.load(is);
        } finally {
            is.close();
        }
        return properties.getProperty(key);
    }

    public static String getStreetAddressLine(Address address) {
        // More than two address lines means the full lines 0 and 1 are used; otherwise the line is
        // built from the single fields.
        if (address.getMaxAddressLineIndex() > 1) {
            return address.getAddressLine(0);
        }
        else {
            return address.getThoroughfare();
        }
    }

    public static String getCityAddressLine(Address address) {
        if (address.getMaxAddressLineIndex() > 1) {
            return address.getAddressLine(1);
        }
        else {
            String retval = "";
            // The postal code is added only if present; a null locality becomes the text "null".
            if (address.getPostalCode() != null) {
                retval += address.getPostalCode()+" ";
            }
            retval += address.getLocality();
            return retval;
        }
    }

    /**
     * performs a remote call via POST method
     *
     * @param url
     * @param parameters
     * @return
     */
    public static String doRemotePOSTCall(URI url, List<NameValuePair> parameters) {
        try {
            // Creating HTTP Post
            HttpPost method = new HttpPost(url);
            // Building post parameters, key and value pair
            method.setEntity(new UrlEncodedFormEntity(parameters, HTTP.UTF_8));

            HttpEntity entity=null;
            try {
                // Making HTTP Request
                HttpClient httpClient = new DefaultHttpClient();
                HttpResponse response = httpClient.execute(method);

                // Only status 200 counts as success; any other status, and any failure inside,
                // ends up as a TechnicalException with TEC_HTTP_CALL_FAILED that wraps the cause.
                if(response.getStatusLine().getStatusCode() == 200){
                    entity = response.getEntity();
                    String result = EntityUtils.toString(entity, HTTP.UTF_8);
                    return result;
                }
                else {
                    throw new TechnicalException(ErrorCodeEnum.TEC_HTTP_CALL_FAILED);
                }

            } finally {
                // The entity is assigned only on the success path, so the content is consumed only
                // after a 200 response.
                if (null != entity) {
                    entity.consumeContent();
                }
            }

        } catch (Exception e) {
            Log.e(getTag(), "Failed performing call", e);
            throw new TechnicalException(e, ErrorCodeEnum.TEC_HTTP_CALL_FAILED);
        }
    }

    /**
     * performs a remote call via GET method
     *
     * @param url
     * @param parameters
     * @return
     */
    public static String doRemoteGETCall(URI url, List<NameValuePair> parameters) {
        try {
            // Building the encoded query string
            StringBuilder sb = new StringBuilder();
            // Only values are URL-encoded, names are used as given; a null value throws and
            // becomes TEC_HTTP_CALL_FAILED.
            for (NameValuePair nameValuePair : parameters) {
                sb.append(nameValuePair.getName()).append('=')
                .append(URLEncoder.encode(nameValuePair.getValue(), HTTP.UTF_8)).append('&');
            }
            String encodedParams = sb.toString();
            // Removes the trailing '&', e.g. "a=1&b=2&" becomes "a=1&b=2". An empty parameter list
            // leaves the string empty.
            if (encodedParams.length() > 0) {
                encodedParams = encodedParams.substring(0, encodedParams.length() - 1);
            }
            // The full query, parameter values included, goes to the info log.
            Log.i(getTag(), "server call: "+url+"?"+encodedParams);
            String tmpURI = url.toString()+'?'+encodedParams;
            HttpGet method = new HttpGet(tmpURI);

            HttpEntity entity=null;
            try {
                // Making HTTP Request
                HttpClient httpClient = new DefaultHttpClient();
                HttpResponse response = httpClient.execute(method);

                if(response.getStatusLine().getStatusCode() == 200){
                    entity = response.getEntity();
                    String result = EntityUtils.toString(entity, HTTP.UTF_8);
                    return result;
                }
                else {
                    throw new TechnicalException(ErrorCodeEnum.TEC_HTTP_CALL_FAILED);
                }

            } finally {
                if (null != entity) {
                    entity.consumeContent();
                }
            }

        } catch (Exception e) {
            Log.e(getTag(), "Failed performing call", e);
            throw new TechnicalException(e, ErrorCodeEnum.TEC_HTTP_CALL_FAILED);
        }
    }

    public static List<Placemark> toPlacemark(List<Address> objs) {
        List<Placemark> retval = new ArrayList<Placemark>();
        for (Address obj : objs) {
            retval.add(toPlacemark(obj));
        }
        return retval;
    }

    private static Placemark toPlacemark(Address obj) {
        Placemark retval = new Placemark();
        Double lat = obj.getLatitude();
        Double lon = obj.getLongitude();
        if (lat!=null && lon!=null) {
            // Degrees are scaled to microdegrees for GeoPoint, e.g. 39.9 becomes 39900000; the
            // cast truncates.
            retval.setLocation(new GeoPoint((int)(lat*1e6), (int)(lon*1e6)));
        }
        retval.setUseAddressAsTitleAndText(true);
        retval.setPhone(obj.getPhone());
        BaseAddressTO addr = new BaseAddressTO();
        addr.setPostalCode(obj.getPostalCode());
        addr.setRegion(obj.getAdminArea());
        addr.setCity(obj.getLocality());
        addr.setCountry(obj.getCountryName());
        addr.setCountryCode(obj.getCountryCode());
        addr.setStreet(obj.getThoroughfare());
        addr.setStreetNumber(obj.getSubThoroughfare());
        retval.setAddr(addr);
        retval.setUrl(obj.getUrl());
        return retval;
    }

    /**
     * Sets the custom project type face for each activity.
     * @param activity
     */
    public static void setCustomTypeFaceForActivity(Activity activity) {
        // The first child of the content frame is the layout set by the activity.
        ViewGroup contentViewGroup = ((ViewGroup) activity.findViewById(android.R.id.content));
        View root = contentViewGroup.getChildAt(0);
        setCustomTypeFace(activity.getApplicationContext(), root);
    }

    /**
     * Fonts load once from the assets and are then kept in static fields for all later calls.
     */
    public static void setCustomTypeFace(Context ctx, View v) {
        if(v instanceof ViewGroup) {
            setCustomTypeFace(ctx, (ViewGroup)v);
        } else if (v instanceof TextView || v instanceof Button || v instanceof EditText) {
            // preload only on first use (and not on activity creation).
            if(typeface_regular == null) {
                typeface_regular = Typeface.createFromAsset(ctx.getAssets(), "fonts/bmwr.ttf");
            }
            if(typeface_bold == null) {
                typeface_bold = Typeface.createFromAsset(ctx.getAssets(), "fonts/bmwb.ttf");
            }

            // views with a bold typeface get the bold font, all others the regular one
            Typeface current_typeface = ((TextView)v).getTypeface();
            // Only a plain bold style gets the bold font; bold italic and all other styles get the
            // regular one.
            if(current_typeface != null && current_typeface.getStyle() == Typeface.BOLD) {
                ((TextView)v).setTypeface(typeface_bold);
            } else {
                ((TextView)v).setTypeface(typeface_regular);
            }
        }
    }

    private static void setCustomTypeFace(Context ctx, ViewGroup root) {
        for(int i = 0; i < root.getChildCount(); i++) {
            View v = root.getChildAt(i);
            setCustomTypeFace(ctx, v);
        }
    }

    public static void makeCall(Context ctx, String phoneNumber) {
        // ACTION_CALL dials right away and needs the CALL_PHONE permission. Surrounding blanks are
        // trimmed, and a null number throws.
        String uri = "tel:" + phoneNumber.trim() ;
        Intent intent = new Intent(Intent.ACTION_CALL);
        intent.setData(Uri.parse(uri));
        ctx.startActivity(intent);            
    }

    /**
     * Converts numerical value of VR_ABSTRACT_PERFORMANCE_TYPE into its string representation.
     * @param abstractValue numerical value of VR_ABSTRACT_PERFORMANCE_TYPE
     * @return String representation of abstract performance type
     */
    public static String abstractPerformanceTypeToString(Context ctx, int abstractValue) {
        String strValue = null;

        switch(abstractValue) {

        case 			  0x01: // ABSTRACT_PERFORMANCE_TYPE_STANDARD  = 0x01
            strValue = ctx.getString(R.string.SID_MYBMW_ANDROID_LS2_POI_CHARGING_ABS_PERF_TYPE_STANDARD);

            break;

        case			  0x02: // ABSTRACT_PERFORMANCE_TYPE_COMFORT	= 0x02
            strValue = ctx.getString(R.string.SID_MYBMW_ANDROID_LS2_POI_CHARGING_ABS_PERF_TYPE_COMFORT);

            break;

        case			  0x03: // ABSTRACT_PERFORMANCE_TYPE_FAST_1	= 0x03
            strValue = ctx.getString(R.string.SID_MYBMW_ANDROID_LS2_POI_CHARGING_ABS_PERF_TYPE_FAST_1);

            break;

        case			  0x04: // ABSTRACT_PERFORMANCE_TYPE_FAST_2	= 0x04
            strValue = ctx.getString(R.string.SID_MYBMW_ANDROID_LS2_POI_CHARGING_ABS_PERF_TYPE_FAST_2);

            break;

        case			  0x05: // ABSTRACT_PERFORMANCE_TYPE_FAST_3	= 0x05
            strValue = ctx.getString(R.string.SID_MYBMW_ANDROID_LS2_POI_CHARGING_ABS_PERF_TYPE_FAST_3);

            break;

        default:

            break;		
        }

        // Values outside 1 to 5 return null.
        return strValue;
    }

    public static String getVin7(String vin) {
        // Returns the last 7 characters, e.g. a 17-character VIN yields characters 11 to 17;
        // shorter input is returned whole.
        int startPos = vin.length() - 7;
        if(startPos < 0)
            startPos = 0;
        return vin.substring(startPos);
    }

    /**
     * Method that replaces the escape characters with their UTF-8 content.
     * <ul>
     * <li>&amp; by &
     * <li>&gt; by >
     * <li>&lt; by <
     * <li>&quot; by "
     * <li>&apos; by '
     * </ul>
     *
     * The replacements are applied in sequence, so e.g. &amp;gt; results in >.
     *
     * @param input The input string
     * @return output The decoded string
     */
    public static String decodeStringFromXML(String input) {
        if (input == null)
            return null;

        String output = input;
        // Because &amp; is replaced first, "&amp;lt;" ends up as "<".
        output = output.replace("&amp;", "&");
        output = output.replace("&gt;", ">");
        output = output.replace("&lt;", "<");
        output = output.replace("&quot;", "\"");
        output = output.replace("&apos;", "'");

        return output;
    }

    /**
     * This is the inverse of the decodeStringFromXML.
     * It may not work correctly, as the other method does not check if anything gets double escaped.
     *
     * replaces
     * <ul>
     * <li>& by &amp;
     * <li>> by &gt;
     * <li>< by &lt;
     * <li>" by &quot;
     * <li>' by &apos;
     * </ul>
     *
     * @param input The input string
     * @return The escaped string.
     */
    public static String encodeStringForXML(String input) {
        if (input == null)
            return null;
        String output =input;

        // & must be replaced first, or the ampersands added by the later replacements would be
        // escaped a second time.
        output = output.replace("&","&amp;");
        output = output.replace(">","&gt;");
        output = output.replace("<","&lt;");
        output = output.replace("\"","&quot;");
        output = output.replace("'","&apos;");

        return output;
    }
}
