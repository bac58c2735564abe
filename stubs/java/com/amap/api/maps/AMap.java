package com.amap.api.maps;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.location.Location;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for AMap's map (see MapView): camera, markers, lines and the user's position, kept in
 * memory. Camera changes take effect at once; then the camera listener and the callback hear of them.
 */
public class AMap {

    static final float MIN_ZOOM = 3, MAX_ZOOM = 19;

    public final List<MarkerOptions> markers = new ArrayList<>();
    public final List<PolylineOptions> polylines = new ArrayList<>();

    private final MapView view;
    private final UiSettings uiSettings = new UiSettings();
    /** AMap's first camera: Beijing, zoom 10 */
    private CameraPosition camera = new CameraPosition(new LatLng(39.90923, 116.397428), 10);
    private Point center;
    private LocationSource locationSource;
    private boolean myLocationEnabled, loaded;
    private Location myLocation;
    private OnCameraChangeListener cameraListener;
    private OnMapLoadedListener loadedListener;

    AMap(MapView view) {
        this.view = view;
    }

    public void setLocationSource(LocationSource locationSource) {
        this.locationSource = locationSource;
    }

    /** Turning it on activates the location source, which reports the position the map shows. */
    public void setMyLocationEnabled(boolean enabled) {
        if (locationSource != null && enabled != myLocationEnabled) {
            if (enabled) {
                locationSource.activate(new LocationSource.OnLocationChangedListener() {
                    @Override
                    public void onLocationChanged(Location location) {
                        myLocation = location;
                        view.invalidate();
                    }
                });
            } else {
                // myLocation is not cleared here, so the last position stays drawn after turning
                // it off, unlike AMap, which hides its location dot.
                locationSource.deactivate();
            }
        }
        myLocationEnabled = enabled;
    }

    public Location getMyLocation() {
        return myLocation;
    }

    /** The stand-in shows the position where it is and moves the camera only as it is told. */
    public void setMyLocationType(int type) {
    }

    /** The stand-in has no traffic data. */
    public void setTrafficEnabled(boolean enabled) {
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void addMarker(MarkerOptions marker) {
        markers.add(marker);
        view.invalidate();
    }

    public void addPolyline(PolylineOptions line) {
        polylines.add(line);
        view.invalidate();
    }

    public void clear() {
        markers.clear();
        polylines.clear();
        view.invalidate();
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        cameraListener = listener;
    }

    public void setOnMapLoadedListener(OnMapLoadedListener listener) {
        loadedListener = listener;
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    /**
     * Makes the view's point (x, y) the map's centre, where the camera's target shows (the view's
     * middle until set): the map stays, the target becomes the point shown there.
     */
    public void setPointToCenter(int x, int y) {
        double[] target = pixel(camera.target, camera.zoom);
        PointF anchor = anchor();
        camera = new CameraPosition(latLng(target[0] + x - anchor.x, target[1] + y - anchor.y, camera.zoom), camera.zoom);
        center = new Point(x, y);
    }

    public void animateCamera(CameraUpdate update) {
        animateCamera(update, null);
    }

    /**
     * Unlike AMap, which animates over time and reports later, the listener's two methods and the
     * callback's onFinish all run on the calling thread before this returns, each exactly once;
     * onCancel is never called, since nothing can interrupt the change.
     */
    public void animateCamera(CameraUpdate update, CancelableCallback callback) {
        camera = update.change.apply(camera, anchor(), view.getWidth(), view.getHeight());
        view.invalidate();
        OnCameraChangeListener listener = cameraListener;
        if (listener != null) {
            listener.onCameraChange(camera);
            listener.onCameraChangeFinish(camera);
        }
        if (callback != null) {
            callback.onFinish();
        }
    }

    /** Camera changes are not animated, so there is none to stop. */
    public void stopAnimation() {
    }

    /** The stand-in caches no tiles. */
    public void removecache() {
    }

    void loaded() {
        if (!loaded) {
            loaded = true;
            view.post(new Runnable() {
                @Override
                public void run() {
                    if (loadedListener != null) {
                        loadedListener.onMapLoaded();
                    }
                }
            });
        }
    }

    /**
     * Unlike AMap, no tiles or labels are drawn, only a flat background under the lines, then the
     * markers with their titles, then the position dot, each placed by its Web Mercator pixel
     * relative to the camera target.
     */
    void draw(Canvas canvas) {
        canvas.drawColor(0xFFF2EFE9);
        float density = view.getResources().getDisplayMetrics().density;
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(4 * density);
        for (PolylineOptions line : polylines) {
            paint.setColor(line.getColor());
            Path path = new Path();
            for (int i = 0; i < line.getPoints().size(); i++) {
                PointF point = screen(line.getPoints().get(i));
                if (i == 0) path.moveTo(point.x, point.y);
                else path.lineTo(point.x, point.y);
            }
            canvas.drawPath(path, paint);
        }
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(12 * density);
        for (MarkerOptions marker : markers) {
            PointF point = screen(marker.getPosition());
            paint.setColor(0xFFE53935);
            canvas.drawCircle(point.x, point.y, 5 * density, paint);
            paint.setColor(Color.BLACK);
            canvas.drawText(marker.getTitle(), point.x + 7 * density, point.y + 4 * density, paint);
        }
        if (myLocation != null) {
            PointF point = screen(new LatLng(myLocation.getLatitude(), myLocation.getLongitude()));
            paint.setColor(0xFF1E88E5);
            canvas.drawCircle(point.x, point.y, 6 * density, paint);
        }
    }

    private PointF screen(LatLng position) {
        double[] point = pixel(position, camera.zoom), target = pixel(camera.target, camera.zoom);
        PointF anchor = anchor();
        return new PointF((float) (point[0] - target[0]) + anchor.x, (float) (point[1] - target[1]) + anchor.y);
    }

    private PointF anchor() {
        return center != null ? new PointF(center) : new PointF(view.getWidth() / 2f, view.getHeight() / 2f);
    }

    /** Web Mercator: the point's pixel on a map 256 * 2^zoom pixels wide. */
    static double[] pixel(LatLng position, double zoom) {
        double world = 256 * Math.pow(2, zoom), sin = Math.sin(Math.toRadians(position.latitude));
        return new double[]{(position.longitude + 180) / 360 * world,
                (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * world};
    }

    static LatLng latLng(double x, double y, double zoom) {
        double world = 256 * Math.pow(2, zoom);
        return new LatLng(Math.toDegrees(Math.atan(Math.sinh(Math.PI - 2 * Math.PI * y / world))), x / world * 360 - 180);
    }

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);

        void onCameraChangeFinish(CameraPosition position);
    }

    public interface OnMapLoadedListener {
        void onMapLoaded();
    }

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }
}
