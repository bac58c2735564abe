package com.baidu.mapapi.search.core;

import java.util.List;

/**
 * Stand-in for the Baidu search SDK's RouteLine: a planned route, its steps, length (m) and time (s).
 */
public class RouteLine<T> {

    /**
     * The constructor sets these once; the SDK's RouteLine also has public setters for each.
     */
    private final String title;
    private final RouteNode starting, terminal;
    private final List<T> steps;
    private final int distance, duration;

    protected RouteLine(String title, RouteNode starting, RouteNode terminal, List<T> steps, int distance, int duration) {
        this.title = title;
        this.starting = starting;
        this.terminal = terminal;
        this.steps = steps;
        this.distance = distance;
        this.duration = duration;
    }

    public String getTitle() {
        return title;
    }

    public RouteNode getStarting() {
        return starting;
    }

    public RouteNode getTerminal() {
        return terminal;
    }

    public List<T> getAllStep() {
        return steps;
    }

    public int getDistance() {
        return distance;
    }

    public int getDuration() {
        return duration;
    }
}
