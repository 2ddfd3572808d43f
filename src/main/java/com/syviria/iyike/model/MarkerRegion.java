package com.syviria.iyike.model;

/**
 * A region of a marker page (Marker.pushMarkerRegion); nothing fills one yet.
 */
public class MarkerRegion {
}
