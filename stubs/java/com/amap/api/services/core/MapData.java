package com.amap.api.services.core;

import android.location.Location;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Part of the AMap stand-ins (not AMap's): the small data set they answer from, read from
 * stubs/data/amap/qingdao.txt (the folder the app runs in is the project's): places with their
 * address and road, and the lines between them, one entry per direction.
 */
public class MapData {

    public static final String CITY = "青岛";
    private static final String FILE = "stubs/data/amap/qingdao.txt";

    public static class Place {
        public final String name, address, road;
        public final LatLonPoint point;

        Place(String name, String address, String road, LatLonPoint point) {
            this.name = name;
            this.address = address;
            this.road = road;
            this.point = point;
        }
    }

    public static class Line {
        /** name as the data gives it ("1路"); full name with the direction ("1路(火车站--台东)") */
        public final String base, name, type;
        public final List<Place> stops;

        Line(String base, String type, List<Place> stops) {
            this.base = base;
            this.type = type;
            this.stops = stops;
            name = base + "(" + stops.get(0).name + "--" + stops.get(stops.size() - 1).name + ")";
        }
    }

    private static List<Place> places;
    private static List<Line> lines;

    public static synchronized List<Place> places() {
        load();
        return places;
    }

    public static synchronized List<Line> lines() {
        load();
        return lines;
    }

    public static Place nearest(double latitude, double longitude) {
        LatLonPoint here = new LatLonPoint(latitude, longitude);
        Place nearest = null;
        for (Place place : places()) {
            if (nearest == null || distance(here, place.point) < distance(here, nearest.point)) {
                nearest = place;
            }
        }
        return nearest;
    }

    /** Metres along the earth's surface. */
    public static float distance(LatLonPoint a, LatLonPoint b) {
        float[] result = new float[1];
        Location.distanceBetween(a.getLatitude(), a.getLongitude(), b.getLatitude(), b.getLongitude(), result);
        return result[0];
    }

    private static void load() {
        if (places != null) return;
        List<Place> readPlaces = new ArrayList<>();
        List<Line> readLines = new ArrayList<>();
        Map<String, Place> byName = new HashMap<>();
        try (BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(FILE), "UTF-8"))) {
            String row;
            while ((row = in.readLine()) != null) {
                String[] f = row.split("\\|", -1);
                if (f[0].equals("place")) {
                    Place place = new Place(f[1], f[2], f[3], new LatLonPoint(Double.parseDouble(f[4]), Double.parseDouble(f[5])));
                    readPlaces.add(place);
                    byName.put(place.name, place);
                } else if (f[0].equals("line")) {
                    List<Place> stops = new ArrayList<>();
                    for (String stop : f[3].split(",")) {
                        stops.add(byName.get(stop));
                    }
                    readLines.add(new Line(f[1], f[2], stops));
                    if (!f[4].equals("oneway")) {
                        List<Place> back = new ArrayList<>(stops);
                        Collections.reverse(back);
                        readLines.add(new Line(f[1], f[2], back));
                    }
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException(FILE, e);
        }
        places = readPlaces;
        lines = readLines;
    }
}
