/*
 * Resolves a latitude/longitude pair to an area code string by trying several reverse-geocoding
 * sources in turn, each chosen by an integer type: 0, 1, 2 and 4 make an HTTP request, and any
 * other value runs the device's own geocoder. geocodeCoordinates starts the chain at type 4. When
 * a request fails, gets a non-200 status, cannot be parsed or yields no known area, requestAddress
 * runs again through reverseGeocode with the next type: 4 goes to 2, 2 to 0, and 0 or 1 to the
 * local geocoder. The local step has no further fallback and reports its result even when it is
 * empty, so the chain ends there.
 */
package eldevik.busplus;

import android.content.Context;
import android.location.Address;
import android.text.TextUtils;

import com.google.android.gms.maps.model.LatLng;
import com.google.firebase.perf.network.FirebasePerfOkHttpClient;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class Geocoder {

	/**
	 * Shared client, created lazily by getHttpClient with 3-second connect, read and write
	 * timeouts.
	 */
	public static OkHttpClient httpClient;

	public static void geocodeCoordinates(final Context context, final double lat, final double lng, final GeocodeCallback callback) {
		// A coordinate exactly equal to zero is treated as unknown: the callback gets -1 and an
		// empty string, and no lookup is made.
		if (lat == 0 || lng == 0) {
			callback.completed(-1, "");
			return;
		}

		reverseGeocode(context, 4, lat, lng, callback);
	}

	/**
	 * Issues one asynchronous request for the given type and returns before any result is known;
	 * the response and failure handlers then either complete the callback or retry with the next
	 * type.
	 */
	public static void requestAddress(final Context context, final int type, final double lat, final double lng, final GeocodeCallback callback) {
		OkHttpClient httpClient = getHttpClient();

		String url;
		// Coordinates are formatted with Locale.US so the decimal separator in the URL is always a
		// dot.
		if (type == 0) {
			url = String.format(Locale.US, "https://maps.google.com/maps/api/geocode/json?latlng=%f,%f&language=zh-TW&sensor=true", lat, lng);
		} else if (type == 1) {
			url = String.format(Locale.US, "https://api.map.baidu.com/geocoder?output=json&location=%f,%f&ak=YOUR_BAIDU_AK", lat, lng);
		} else if (type == 2) {
			url = String.format(Locale.US, "https://nominatim.openstreetmap.org/reverse?format=json&lat=%f&lon=%f&addressdetails=1", lat, lng);
		} else if (type == 4) {
			// Type 4 sends an XML query as a URL-encoded parameter, with longitude written before
			// latitude; if encoding throws, the chain moves straight to type 2 without a request.
			try {
				String xml = URLEncoder.encode(String.format(Locale.US, "<SQUIDReq><ServiceReq><Body><QueryRequest><QueryType>GetLandNO" +
						"</QueryType><Longitude>%f</Longitude><Latitude>%f</Latitude></QueryRequest></Body></ServiceReq></SQUIDReq>", lng, lat), "UTF-8");
				url = String.format(Locale.getDefault(), "https://landmaps.nlsc.gov.tw/S_Maps_WebService/qryLand?xml=%s", xml);
			} catch (Exception e) {
				reverseGeocode(context, 2, lat, lng, callback);
				return;
			}
		} else {
			// Type 3, and any type not listed above, uses the on-device geocoder and makes no HTTP
			// call.
			geocodeLocally(context, lat, lng, callback);
			return;
		}
		FirebasePerfOkHttpClient.enqueue(httpClient.newCall(new Request.Builder().header("User-Agent", getUserAgent())
				.header("Accept-Language", "zh-TW, zh-Hant-TW, zh-Hant;").url(ServerUrl.of(url)).get().build()), new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				// On a network failure, types 2 and 4 step down to 0 and 2, while 0 and 1 go to
				// the local geocoder.
				if (type == 2)
					reverseGeocode(context, 0, lat, lng, callback);
				else if (type == 4)
					reverseGeocode(context, 2, lat, lng, callback);
				else
					reverseGeocode(context, 3, lat, lng, callback);
			}

			@Override
			public void onResponse(Call call, Response httpResponse) {
				if (httpResponse.code() == 200) {
					try {
						// string() reads the whole body and then closes it.
						String response = httpResponse.body().string();
						// The type 4 reply is scanned as text rather than parsed: the text between
						// the first <CITY> and </CITY> tags (6 is the length of <CITY>) is looked
						// up as a letter code, so "A" gives 1.
						if (type == 4) {
							int startAddress = response.indexOf("<CITY>");
							int endAddress = response.indexOf("</CITY>");

							if (endAddress > startAddress) {
								response = response.substring(startAddress + 6, endAddress);
								int code = letterToCityCode(response);

								if (code != -1) {
									callback.completed(4, Integer.toString(code));
								} else {
									reverseGeocode(context, 2, lat, lng, callback);
								}
							} else {
								reverseGeocode(context, 2, lat, lng, callback);
							}
							return;
						}

						JSONObject json = new JSONObject(response);

						String locationName = null;

						// Type 0 walks the results in order and, within each result, its address
						// components from last to first, taking the first component tagged with an
						// administrative_area_level_ type whose long_name resolves to a known
						// area; both loops stop as soon as a name is found.
						if (type == 0) {
							JSONArray jsonArray = json.getJSONArray("results");

							for (int i = 0; i < jsonArray.length() && TextUtils.isEmpty(locationName); i++) {
								JSONObject jsonObject = jsonArray.getJSONObject(i);
								JSONArray addressComponents = jsonObject.getJSONArray("address_components");
								for (int j = addressComponents.length() - 1; j >= 0 && TextUtils.isEmpty(locationName); j--) {
									JSONObject address = addressComponents.getJSONObject(j);
									JSONArray types = address.getJSONArray("types");
									boolean contain = false;
									for (int k = 0; k < types.length(); k++) {
										if (types.getString(k).startsWith("administrative_area_level_")) {
											contain = true;
											break;
										}
									}

									if (contain) {
										String name = address.getString("long_name");
										locationName = resolveAreaId(context, name);
									}
								}
							}

							// If no result matched, the chain goes to the local geocoder rather
							// than to another service.
							if (TextUtils.isEmpty(locationName)) {
								reverseGeocode(context, 3, lat, lng, callback);
							} else {
								callback.completed(0, locationName);
							}
						} else if (type == 2) {
							JSONObject address = json.getJSONObject("address");
							if (address.has("county")) {
								String county = address.getString("county");
								locationName = resolveAreaId(context, county);
							}

							if (TextUtils.isEmpty(locationName) && address.has("state")) {
								String state = address.getString("state");
								locationName = resolveAreaId(context, state);
							}

							if (!TextUtils.isEmpty(locationName)) {
								callback.completed(2, locationName);
							} else {
								reverseGeocode(context, 0,lat, lng, callback);
							}
						} else {
							// Type 1 reads result.cityCode and translates it through mapCityId; an
							// unknown id (-1) falls back to the local geocoder.
							int cityCode;
							cityCode = json.getJSONObject("result").getInt("cityCode");
							cityCode = resolveCityCode(cityCode);

							if (cityCode != -1) {
								callback.completed(1, Integer.toString(cityCode));
							} else {
								reverseGeocode(context, 3, lat, lng, callback);
							}
						}
					} catch (Exception e) {
						// Any parse or lookup exception, such as a missing JSON key, follows the
						// same fallback order as a network failure.
						if (type == 2)
							reverseGeocode(context, 0, lat, lng, callback);
						else if (type == 4)
							reverseGeocode(context, 2, lat, lng, callback);
						else
							reverseGeocode(context, 3, lat, lng, callback);
					}
				}	else {
					// A non-200 body is never read, so it is closed here before the retry.
					httpResponse.close();
					if (type == 2)
						reverseGeocode(context, 0, lat, lng, callback);
					else if (type == 4)
						reverseGeocode(context, 2, lat, lng, callback);
					else
						reverseGeocode(context, 3, lat, lng, callback);
				}
			}
		});
	}

	/**
	 * Runs the platform geocoder only when both coordinates are positive; it asks for one address
	 * and tries the admin area before the sub-admin area. An empty address list makes get(0)
	 * throw, which is swallowed like any other error.
	 */
	public static void geocodeLocally(final Context context, final double lat, final double lng, final GeocodeCallback callback) {
		String cityCode = "";

		if (lat > 0 && lng > 0) {
			try {
				List<Address> addressList = new android.location.Geocoder(context, Locale.TAIWAN).getFromLocation(lat, lng, 1);

				if (!TextUtils.isEmpty(addressList.get(0).getAdminArea()))
					cityCode = findAreaId(context, addressList.get(0).getAdminArea());
				if (TextUtils.isEmpty(cityCode) && !TextUtils.isEmpty(addressList.get(0).getSubAdminArea()))
					cityCode = findAreaId(context, addressList.get(0).getSubAdminArea());
			} catch (Exception ignored) {}
		}

		// When nothing resolved, a point no more than 32 * 1e3 from a fixed coordinate, as
		// measured by GeoUtils.distanceBetween, gets code 20. The result is always reported as
		// type 3 and may be empty, or null when findAreaId found no match.
		if (TextUtils.isEmpty(cityCode)) {
			if (GeoUtils.distanceBetween(new LatLng(lat, lng), new LatLng(24.349027633666992, 118.1884765625)) <= 32 * 1e3)
				cityCode = Integer.toString(20);
		}

		callback.completed(3, cityCode);
	}

	/**
	 * Single entry point for every fallback step; it issues a fresh request for the given type.
	 */
	public static void reverseGeocode(Context context, int type, double lat, double lng, GeocodeCallback callback) {
		requestAddress(context, type, lat, lng, callback);
	}

	public static String resolveAreaId(Context context, String name) {
		return findAreaId(context, name);
	}

	/**
	 * Creates the shared client on first use; later calls reuse the same instance.
	 */
	public static OkHttpClient getHttpClient() {
		if (httpClient == null) {
			initHttpClient();
		}
		return httpClient;
	}

	/**
	 * Sends the platform's default agent string, read from the http.agent system property.
	 */
	public static String getUserAgent() {
		return System.getProperty("http.agent");
	}

	public static void initHttpClient() {
		httpClient = new OkHttpClient().newBuilder().followRedirects(true).followSslRedirects(true).connectTimeout(3, TimeUnit.SECONDS).readTimeout(3, TimeUnit.SECONDS).writeTimeout(3, TimeUnit.SECONDS).build();
	}

	/**
	 * Maps a place name to an id through two resource arrays matched by index: the name list,
	 * loaded for Locale.TAIWAN, and the id list. Returns null when no variant of the name matches.
	 */
	public static String findAreaId(Context context, String name) {
		String id = null;

		List<String> areaNames = new ArrayList<>(Arrays.asList(ColorHelper.getLocalizedStringArray(context, Locale.TAIWAN, R.array.busAreaName)));
		String[] areaId = context.getResources().getStringArray(R.array.busAreaId);

		// Normalises 台 to 臺 before matching, so 台中市 is looked up as 臺中市.
		String areaName = name.replace("台", "臺");

		if (areaNames.indexOf(areaName) > -1) {
			id = areaId[areaNames.indexOf(areaName)];
		} else if (!TextUtils.isEmpty(areaName)) {
			// Without an exact match, a name that contains 市 is retried with 市 replaced by 縣市, and
			// any other name with 縣 replaced by 縣市; for example 臺中市 is retried as 臺中縣市. Only the
			// rule that applies is tried.
			if (areaName.contains("市")) {
				int index = areaNames.indexOf(areaName.replace("市", "縣市"));
				if (index > -1)
					id = areaId[index];
			} else {
				if (areaNames.indexOf(areaName.replace("縣", "縣市")) > -1)
					id = areaId[areaNames.indexOf(areaName.replace("縣", "縣市"))];
			}
		}

		return id;
	}

	public static int mapLetterToCode(String s) {
		switch (s) {
			case "A":
				return 1;
			case "Z":
				return 21;
			case "F":
				return 2;
			case "T":
				return 3;
			case "B":
				return 4;
			case "H":
				return 5;
			case "D":
				return 8;
			case "E":
				return 6;
			case "C":
				return 7;
			case "G":
				return 12;
			case "K":
				return 16;
			case "N":
				return 13;
			case "U":
				return 14;
			case "V":
				return 15;
			case "M":
				return 17;
			case "I":
			case "Q":
				return 10;
			case "J":
			case "O":
				return 11;
			case "P":
				return 18;
			case "W":
				return 20;
			case "X":
				return 19;
			default:
				return -1;
		}
	}

	public static int letterToCityCode(String s) {
		return mapLetterToCode(s);
	}

	/**
	 * Translates a numeric city id from the type 1 reply into the same numbering: 9004 and 9013
	 * both give 10, 9018 and 9006 both give 11, and unknown ids give -1. Like mapLetterToCode, it
	 * returns values from 1 to 21 and never returns 9.
	 */
	public static int mapCityId(int cityId) {
		switch (cityId) {
			case 9002:
				return 1;
			case 9010:
				return 2;
			case 9012:
				return 3;
			case 9017:
				return 4;
			case 9001:
				return 5;
			case 9019:
				return 6;
			case 9011:
				return 7;
			case 9016:
				return 8;
			case 9004:
			case 9013:
				return 10;
			case 9018:
			case 9006:
				return 11;
			case 9009:
				return 12;
			case 9005:
				return 13;
			case 9015:
				return 14;
			case 9008:
				return 15;
			case 9020:
				return 16;
			case 9003:
				return 17;
			case 9014:
				return 18;
			case 9007:
				return 19;
			case 134:
				return 20;
			case 300:
				return 21;
			default:
				return -1;
		}
	}

	public static int resolveCityCode(int cityCode) {
		return mapCityId(cityCode);
	}
}
