package com.baidu.mapapi.search.route;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.RouteLine;
import com.baidu.mapapi.search.core.RouteNode;
import com.baidu.mapapi.search.core.VehicleInfo;

import java.util.List;

/**
 * Stand-in for the Baidu search SDK's TransitRouteLine: a transit plan, walks and rides in turn.
 */
public class TransitRouteLine extends RouteLine<TransitRouteLine.TransitStep> {

    TransitRouteLine(String title, RouteNode starting, RouteNode terminal, List<TransitStep> steps, int distance, int duration) {
        super(title, starting, terminal, steps, distance, duration);
    }

    public static class TransitStep {

        public enum TransitRouteStepType {
            BUSLINE, SUBWAY, WALKING
        }

        private final TransitRouteStepType type;
        private final String instructions;
        private final RouteNode entrance, exit;
        private final List<LatLng> wayPoints;
        private final VehicleInfo vehicleInfo;

        TransitStep(TransitRouteStepType type, String instructions, RouteNode entrance, RouteNode exit,
                    List<LatLng> wayPoints, VehicleInfo vehicleInfo) {
            this.type = type;
            this.instructions = instructions;
            this.entrance = entrance;
            this.exit = exit;
            this.wayPoints = wayPoints;
            this.vehicleInfo = vehicleInfo;
        }

        public TransitRouteStepType getStepType() {
            return type;
        }

        public String getInstructions() {
            return instructions;
        }

        public RouteNode getEntrance() {
            return entrance;
        }

        public RouteNode getExit() {
            return exit;
        }

        public List<LatLng> getWayPoints() {
            return wayPoints;
        }

        /** The line ridden; null for a walk. */
        public VehicleInfo getVehicleInfo() {
            return vehicleInfo;
        }
    }
}
