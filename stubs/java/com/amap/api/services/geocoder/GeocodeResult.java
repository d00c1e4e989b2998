package com.amap.api.services.geocoder;

/**
 * Stand-in for the AMap search SDK: the answer to an address-to-point search. The app does no such search (its
 * listener only names the type), so the stand-in never makes one.
 */
public class GeocodeResult {
}
