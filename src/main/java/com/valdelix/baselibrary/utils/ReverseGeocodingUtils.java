package com.valdelix.baselibrary.utils;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;

import com.valdelix.baselibrary.model.Country;

import java.io.IOException;
import java.util.List;

public class ReverseGeocodingUtils {

    /**
     * The country of a location through Android's Geocoder. Null when the location is null, no
     * geocoder is present, the lookup fails or it finds no country code.
     */
    public static Country getCountry(Context context, Location location) {
        if (location == null || !Geocoder.isPresent()) {
            return null;
        }
        try {
            List<Address> addresses = new Geocoder(context).getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            if (addresses != null && !addresses.isEmpty() && addresses.get(0).getCountryCode() != null) {
                return new Country(addresses.get(0).getCountryCode());
            }
        } catch (IOException | IllegalArgumentException e) {
            LogUtils.i(e);
        }
        return null;
    }
}
