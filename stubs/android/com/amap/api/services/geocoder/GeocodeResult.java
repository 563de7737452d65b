// Stand-in for the AMap search SDK: the answer to a forward-geocoding request, which the app never makes.
package com.amap.api.services.geocoder;

public class GeocodeResult {
}
