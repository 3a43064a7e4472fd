package com.miritix;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;

import app.Callback;
import app.StringUtils;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GeoUtil {
	
	/**
	 * The device Geocoder runs synchronously on the calling thread and returns at most 20 matches.
	 * On success the callback fires before this method returns, possibly with an empty list. On
	 * IOException the web fallback runs as an AsyncTask, and the callback fires later from
	 * onPostExecute.
	 */
	public static void geocode(String address, Context context, final Callback<List<Address>> callback) {
		Geocoder geocoder = new Geocoder(context);
		try {
	    callback.onResult(geocoder.getFromLocationName(address, 20));
		}
		catch (IOException e) {
	    // device geocoder failed, fall back to the web geocoding api
			e.printStackTrace();
	    new GeocodeFallbackTask(address) {
	      @Override
	      protected void onPostExecute(List<Address> result) {
	        super.onPostExecute(result);
	        // error is written in the background step. Any non-null value wins over the result
	        // list.
	        if (error != null)
	          callback.onError(error);
	        else
	          callback.onResult(result);
	      }
	    }.execute();
		}
  }
	
	/**
	 * Conversion of lat/lon to city.
	 * 
	 * @param latitude The latitude as an exact double value.
	 * @param longitude The longitude as a exact double value. 
	 * @return city, or an empty string if none was found.  
	 */
	public static String geocodeCity(double latitude, double longitude) {
		JSONObject jsonObject = null;
		
		try {
      // Builds "lat,lon" from the doubles' string form, e.g. -26.2 and 28.0 give "-26.2,28.0".
      // getLocationInfo never returns null. On failure it returns an empty object, so
      // get("results") throws JSONException and the method falls through to "".
      jsonObject = getLocationInfo(latitude + "," + longitude);
      JSONArray citiesAtLocation = (JSONArray) jsonObject.get("results");
      JSONArray addressesList = citiesAtLocation.getJSONObject(0).getJSONArray("address_components");
      
      for (int i = 0; i < addressesList.length(); i++) {
        JSONObject address = addressesList.getJSONObject(i);
        // Only the first result is searched. Each component is matched on its first type only, so
        // a component listing locality second is skipped.
        if (address.getJSONArray("types").getString(0).equals("locality"))
        	return address.getString("long_name");
      }
	    
    } catch (final JSONException e) {
	    e.printStackTrace();
    }
		return "";
	}
	
	/**
	 * Conversion of lat/lon to suburb.
	 * 
	 * @param latitude The latitude as an exact double value.
	 * @param longitude The longitude as a exact double value. 
	 * @return suburb, or an empty string if none was found.  
	 */
	public static String geocodeSuburb(double latitude, double longitude) {
		JSONObject jsonObject = null;
		
		try {
      jsonObject = getLocationInfo(latitude + "," + longitude);
      JSONArray suburbsAtLocation = (JSONArray) jsonObject.get("results");
      JSONArray addressesList = suburbsAtLocation.getJSONObject(0).getJSONArray("address_components");
      
      for (int i = 0; i < addressesList.length(); i++) {
        JSONObject address = addressesList.getJSONObject(i);
        // Same first-result, first-type matching as geocodeCity, on sublocality_level_1.
        if (address.getJSONArray("types").getString(0).equals("sublocality_level_1"))
        	return address.getString("long_name");
      }
	    
    } catch (final JSONException e) {
	    e.printStackTrace();
    }
		return "";
	}
	
	/**
	 * Conversion of lat/lon to province.
	 * 
	 * @param latitude The latitude as an exact double value.
	 * @param longitude The longitude as a exact double value. 
	 * @return province, or an empty string if none was found.  
	 */
	public static String geocodeProvince(double latitude, double longitude) {
		JSONObject jsonObject = null;
		
		try {
      jsonObject = getLocationInfo(latitude + "," + longitude);
      JSONArray provincesAtLocation = (JSONArray) jsonObject.get("results");
      JSONArray addressesList = provincesAtLocation.getJSONObject(0).getJSONArray("address_components");
      
      for (int i = 0; i < addressesList.length(); i++) {
        JSONObject address = addressesList.getJSONObject(i);
        // Same first-result, first-type matching as geocodeCity, on administrative_area_level_1.
        if (address.getJSONArray("types").getString(0).equals("administrative_area_level_1"))
        	return address.getString("long_name");
      }
	    
    } catch (final JSONException e) {
	    e.printStackTrace();
    }
		return "";
	}
	
  /**
   * The address is appended to the URL as is, with no escaping. Any fetch or parse failure is
   * caught and yields an empty JSONObject.
   */
  static JSONObject getLocationInfo(String address) {
    JSONObject jsonObject = new JSONObject();
      try {
  			  String json = HttpUtil.fetchUrl("http://maps.google.com/maps/api/geocode/json?address=" +
  					  																								address +
  					  																								"&ka&sensor=false");

  			  jsonObject = new JSONObject(json);

      } catch (Exception e) {
	      e.printStackTrace();
      }
   return jsonObject;
   }
	
	/**
	 * Very basic geocoder, used when the device geocoder fails.
	 */
	
	public static class GeocodeFallbackTask extends AsyncTask<Void, Void, List<Address>> {
		/**
		 * The task owns error and addrs, which are public so onPostExecute in geocode can read
		 * them.
		 */
		JSONObject jsonObject;
		
		public Exception error;
	  String address;
	  public List<Address> addrs;

	  public GeocodeFallbackTask(String address) {
      this.address = address;
      addrs = new ArrayList<Address>();
    }

    @Override
    protected List<Address> doInBackground(Void... params) {
      // Fills addrs as a side effect. The returned list holds one entry, or none when nothing
      // matched or the fetch failed.
      getLocationInfo(address);
      return addrs;
    }
    
    private void getLocationInfo(String address) {
      Address a = null;
      try {
    	  // The address is encoded as a query value, so '&', '#' and non-ASCII letters arrive whole.
    	  String url = "http://maps.google.com/maps/api/geocode/json?address=" + URLEncoder.encode(address, "UTF-8") + "&sensor=false";
  			  String json = HttpUtil.fetchUrl(url);

  			  if (!StringUtils.isEmpty(json)) {
  				  jsonObject = new JSONObject(json);
  				  // An answer without matches gives no address, as the device geocoder answers.
  				  if (jsonObject.getJSONArray("results").length() == 0)
  				    return;
  					a = new Address(Locale.getDefault());
  					
			    	try {
		            JSONArray addrs = (JSONArray) jsonObject.get("results");
		            JSONArray comps = addrs.getJSONObject(0).getJSONArray("address_components");
		            
		            // Every component is read, wherever it stands. Each is matched on its first type
		            // only, as in geocodeCity; a type not listed leaves its field unset.
		            for (int i = 0; i < comps.length(); i++) {
			            if( ((JSONArray)((JSONObject)comps.get(i)).get("types")).getString(0).compareTo("locality")==0){
			            	a.setLocality(((JSONObject)comps.get(i)).getString("long_name"));
			            }
			            if( ((JSONArray)((JSONObject)comps.get(i)).get("types")).getString(0).compareTo("administrative_area_level_1")==0){
			            	a.setAdminArea(((JSONObject)comps.get(i)).getString("long_name"));
			            }
			            if( ((JSONArray)((JSONObject)comps.get(i)).get("types")).getString(0).compareTo("country")==0){
			            	a.setCountryName(((JSONObject)comps.get(i)).getString("long_name"));
			            }
		            }
		            
					} catch (JSONException e) {
		        e.printStackTrace();
	        }
					
					// If the geometry is missing these stay 0.0, so the Address reports 0,0.
					Double lon = 0.0;
				  Double lat = 0.0;

					try {

					    lon = ((JSONArray)jsonObject.get("results")).getJSONObject(0)
					        .getJSONObject("geometry").getJSONObject("location")
					        .getDouble("lng");

					    lat = ((JSONArray)jsonObject.get("results")).getJSONObject(0)
					        .getJSONObject("geometry").getJSONObject("location")
					        .getDouble("lat");

					} catch (JSONException e) {
					    e.printStackTrace();
					}
					
	        a.setLatitude(lat);
	        a.setLongitude(lon);
  		  } 
       } catch (Exception e1) {
	      // Network and parse failures outside the inner catches end up here and are reported
	      // through error.
	      error = e1;
      }
  	  // When the fetch failed or returned an empty body there is no address, and the list stays
  	  // empty.
  	  if (a != null)
  	    addrs.add(a);
    }

	}
}
