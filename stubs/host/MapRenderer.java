// The map renderer's part (not the real one): Play services loads Google's map renderer into
// MapFragment, and that renderer is not on this machine, so MapFragment shows only its "needs
// Google Play services" notice and never calls onMapReady. This stands in for the renderer behind
// a GoogleMap: it keeps the camera, map type and UI settings in memory and answers the camera
// updates of CameraUpdateFactory, so a run or test can hand a map to the screen's
// OnMapReadyCallback as the renderer would, and move it as a user's drag would.
package host;

import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.internal.ICameraUpdateFactoryDelegate;
import com.google.android.gms.maps.internal.IGoogleMapDelegate;
import com.google.android.gms.maps.internal.IUiSettingsDelegate;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;
import java.util.function.UnaryOperator;

public final class MapRenderer {

    private MapRenderer() {
    }

    /** A new map (camera at 0,0), with CameraUpdateFactory answered by this renderer. */
    public static GoogleMap newMap() {
        CameraUpdateFactory.zza(proxy(ICameraUpdateFactoryDelegate.class, MapRenderer::cameraUpdate));
        Map<String, Object> state = new HashMap<>();
        state.put("camera", new CameraPosition(new LatLng(0, 0), 0, 0, 0));
        state.put("mapType", GoogleMap.MAP_TYPE_NORMAL);
        Map<String, Object> ui = new HashMap<>();
        IUiSettingsDelegate settings = proxy(IUiSettingsDelegate.class, (m, a) -> setting(ui, m, a));
        return new GoogleMap(proxy(IGoogleMapDelegate.class, (m, a) -> map(state, settings, m, a)));
    }

    /** A camera update is a change of the camera position. */
    @SuppressWarnings("unchecked")
    private static Object cameraUpdate(Method m, Object[] a) {
        UnaryOperator<CameraPosition> change;
        switch (m.getName()) {
            case "newCameraPosition":
                change = p -> (CameraPosition) a[0];
                break;
            case "newLatLng":
                change = p -> new CameraPosition((LatLng) a[0], p.zoom, p.tilt, p.bearing);
                break;
            case "newLatLngZoom":
                change = p -> new CameraPosition((LatLng) a[0], (Float) a[1], p.tilt, p.bearing);
                break;
            case "zoomTo":
                change = p -> new CameraPosition(p.target, (Float) a[0], p.tilt, p.bearing);
                break;
            default:
                change = p -> p;
        }
        return ObjectWrapper.wrap(change);
    }

    @SuppressWarnings("unchecked")
    private static Object map(Map<String, Object> state, IUiSettingsDelegate settings, Method m, Object[] a) {
        String name = m.getName();
        if (name.equals("getCameraPosition")) return state.get("camera");
        if (name.equals("getUiSettings")) return settings;
        if (name.equals("getMapType")) return state.get("mapType");
        if (name.equals("setMapType")) {
            state.put("mapType", a[0]);
            return null;
        }
        if (name.equals("moveCamera") || name.startsWith("animateCamera")) {
            UnaryOperator<CameraPosition> change = ObjectWrapper.unwrap((IObjectWrapper) a[0]);
            state.put("camera", change.apply((CameraPosition) state.get("camera")));
            return null;
        }
        return none(m);
    }

    /** setXEnabled(b) records, isXEnabled() reads (default false). */
    private static Object setting(Map<String, Object> ui, Method m, Object[] a) {
        String name = m.getName();
        if (name.startsWith("set") && a != null && a.length == 1) {
            ui.put(name.substring(3), a[0]);
            return null;
        }
        if (name.startsWith("is") && m.getReturnType() == boolean.class) {
            return ui.getOrDefault(name.substring(2), false);
        }
        return none(m);
    }

    private interface Body {
        Object call(Method m, Object[] args) throws Throwable;
    }

    private static <T> T proxy(Class<T> type, Body body) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (self, m, a) -> {
            if (m.getDeclaringClass() == Object.class) {
                switch (m.getName()) {
                    case "equals": return self == a[0];
                    case "hashCode": return System.identityHashCode(self);
                    default: return type.getSimpleName() + " (host stand-in)";
                }
            }
            return body.call(m, a);
        }));
    }

    /** What an unanswered call returns: nothing, zero or false. */
    private static Object none(Method m) {
        Class<?> r = m.getReturnType();
        if (!r.isPrimitive() || r == void.class) return null;
        if (r == boolean.class) return false;
        if (r == float.class) return 0f;
        if (r == double.class) return 0d;
        if (r == long.class) return 0L;
        if (r == char.class) return (char) 0;
        if (r == byte.class) return (byte) 0;
        if (r == short.class) return (short) 0;
        return 0;
    }
}
