// Stand-in for the Baidu geocoding SDK: a forward geocoding result (the app asks for none).
package com.baidu.mapapi.search.geocode;

public class GeoCodeResult {
}
