package com.pelvarix.mediation;

import com.vpon.pojo.VponObstructView;

import java.util.HashMap;
import java.util.List;

/**
 * Friendly obstruction views (views over the ad that viewability measurement is to ignore), kept
 * per license key; the app puts them in, and each request for that key carries them.
 */
public class VponObstruction
{
	public final HashMap<String, List<VponObstructView>> viewsByLicenseKey = new HashMap<String, List<VponObstructView>>();

	public List<VponObstructView> getViewsByLicenseKey(String licenseKey) {

		// Returns null for a key with no list put in.
		return viewsByLicenseKey.get(licenseKey);
	}
}
