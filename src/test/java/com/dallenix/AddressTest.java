/*
 * Drives the sign-up screen's address field through both of its sources and checks the text it
 * ends up showing and which server calls were made. On the picker path, a prefecture list opens
 * first. For a prefecture, a city list fetched through cities/getCities follows, while item 47
 * writes 海外 at once. On the map path, ProfileAddressActivity is opened for a result, given a map
 * from MapRenderer.newMap, and answered by reverse-geocoding entries registered with Geocoding.add
 * before OK is pressed; returnTo then hands its result back to the sign-up screen. Call counts on
 * the shared server show when users/checkCity is asked and when it is not.
 */
package com.dallenix;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static android.app.Activity.RESULT_OK;
import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import host.Geocoding;
import host.MapRenderer;

/**
 * The address of the sign-up screen: from the prefecture and city pickers, and from the map screen
 * (ProfileAddressActivity), whose map the renderer stand-in supplies and whose geocoder answers
 * from the Geocoding stand-in.
 */
@Config(shadows = Geocoding.class)
public class AddressTest extends StubTest {

    /**
     * Reads the address exactly as the sign-up screen shows it, either as "country, prefecture,
     * city" joined by commas or as the single word 海外.
     */
    private static String address(UserRegistActivity regist) {
        return ((TextView) regist.findViewById(R.id.addressText)).getText().toString();
    }

    /**
     * True only while the current dialog is showing and its title equals the given string
     * resource, so until can poll it and a dismissed dialog counts as false.
     */
    private static boolean titled(int title) {
        return dialog() != null && dialog().isShowing()
                && context().getString(title).contentEquals(shadowOf(dialog()).getTitle());
    }

    /** The user answers the location permission request as the system dialog would pass it on. */
    private static void answerPermission(UserRegistActivity regist, boolean granted) {
        // Uses the request the activity made last, so this must follow the click that asked for
        // location permission.
        ShadowActivity.PermissionsRequest request = shadowOf(regist).getLastRequestedPermission();
        int answer = granted ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
        // Passes two results carrying the same answer, one for each permission the request is
        // expected to name.
        regist.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{answer, answer});
    }

    /**
     * Selecting an item is followed by the positive button, which is what applies the choice.
     */
    private static void choose(int item) {
        shadowOf(dialog()).clickOnItem(item);
        press(BUTTON_POSITIVE);
    }

    @Test
    public void addressFromThePickersWhenLocationIsDeniedOrOff() {
        UserRegistActivity regist = openSignUp();
        click(regist.findViewById(R.id.addressText));
        // A denied permission sends the click to the pickers. Item 0 of the prefecture list is
        // answered with a five-city list from the server, and city item 1 gives 函館市.
        answerPermission(regist, false);
        assertTrue(titled(R.string.textPrefecture));
        assertArrayEquals(regist.getResources().getStringArray(R.array.prefectures), shadowOf(dialog()).getItems());
        choose(0);
        until("city picker", () -> titled(R.string.textCity));
        assertArrayEquals(new String[]{"札幌市", "函館市", "旭川市", "釧路市", "帯広市"}, shadowOf(dialog()).getItems());
        choose(1);
        assertEquals("日本, 北海道, 函館市", address(regist));

        // With location services switched off, the next click goes straight to the prefecture
        // picker with no permission step.
        shadowOf(context().getSystemService(LocationManager.class)).setLocationEnabled(false);
        click(regist.findViewById(R.id.addressText));
        assertTrue(titled(R.string.textPrefecture));
        // Item 47 sets 海外 without a city list, so cities/getCities stays at the one call from the
        // first choice.
        choose(47);
        assertEquals("海外", address(regist));
        assertEquals(1, server.calls("cities/getCities"));
    }

    @Test
    public void pickersKeepTheAddressOnCancelAndShowAFailedCityList() {
        UserRegistActivity regist = openSignUp();
        shadowOf(context().getSystemService(LocationManager.class)).setLocationEnabled(false);
        click(regist.findViewById(R.id.addressText));
        // Cancelling the prefecture picker leaves the address empty and fetches no cities.
        press(BUTTON_NEGATIVE);
        assertEquals("", address(regist));
        assertEquals(0, server.calls("cities/getCities"));

        // With the server stopped, choosing prefecture 12 makes the city request fail: the error
        // dialog shows and the address stays empty.
        server.stop();
        click(regist.findViewById(R.id.addressText));
        choose(12);
        until("error dialog", () -> dialogShows(context().getString(R.string.dialogErrorMessage)));
        assertEquals("", address(regist));
    }

    /** Opens the map screen as the sign-up screen does on a location fix (UserRegistActivity.handleLocation). */
    private static ProfileAddressActivity openMap(UserRegistActivity regist, Intent request) {
        // returnTo later passes this same Intent back through receiveResult, so both must share
        // it.
        regist.startActivityForResult(request, 2);
        return next(regist, ProfileAddressActivity.class);
    }

    /** The map screen finishes; its result reaches the sign-up screen. */
    private static void returnTo(UserRegistActivity regist, Intent request, ProfileAddressActivity map) {
        // Results are not routed between activities here, so once the map screen is finishing its
        // result code and data are delivered to the sign-up screen by hand.
        until("map screen result", map::isFinishing);
        shadowOf(regist).receiveResult(request, shadowOf(map).getResultCode(), shadowOf(map).getResultIntent());
    }

    @Test
    public void addressFromTheMapCentreIsCheckedByTheServer() {
        UserRegistActivity regist = openSignUp();
        // With both permissions already granted, the click tries a location lookup instead of
        // asking.
        shadowOf((Application) context()).grantPermissions(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION);
        click(regist.findViewById(R.id.addressText));
        // Play services' fused location provider is not on this machine: getLastLocation fails, so
        // the screen falls back to the pickers. The map screen is opened as it would be on a fix.
        until("picker after the location failure", () -> titled(R.string.textPrefecture));
        press(BUTTON_NEGATIVE);
        // The map screen centres on the coordinates stored as strings in PREFS, which the
        // assertions below check, together with a zoom of 15.5.
        AppUtils.putStringPreference(context(), "PREFS", "LATITUDE", "35.6938");
        AppUtils.putStringPreference(context(), "PREFS", "LONGITUDE", "139.7034");
        Intent request = new Intent(regist, ProfileAddressActivity.class);
        ProfileAddressActivity mapScreen = openMap(regist, request);

        GoogleMap map = MapRenderer.newMap();
        mapScreen.onMapReady(map);
        assertEquals(new LatLng(35.6938, 139.7034), map.getCameraPosition().target);
        assertEquals(15.5f, map.getCameraPosition().zoom, 0);
        // OK reverse-geocodes the camera target, so the entry for exactly 35.6581, 139.7017
        // decides the address.
        map.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(35.6581, 139.7017)));
        Geocoding.add(35.6581, 139.7017, "JP", "日本", "東京都", "渋谷区");
        click(mapScreen.findViewById(R.id.btnOk));

        returnTo(regist, request, mapScreen);
        assertEquals(RESULT_OK, shadowOf(mapScreen).getResultCode());
        assertEquals("日本, 東京都, 渋谷区", address(regist));
        // A Japanese address from the map costs one users/checkCity call before it is accepted.
        assertEquals(1, server.calls("users/checkCity"));

        ((TextView) regist.findViewById(R.id.nicknameText)).setText("ちず");
        ((TextView) regist.findViewById(R.id.ageText)).setText("33");
        // Signing up stores the map centre's coordinates, not the stored ones, for the user.
        click(regist.findViewById(R.id.checkbox));
        click(regist.findViewById(R.id.btnSignUp));
        until("sign-up", () -> server.state.userByUid(pref("UID")).isRegistered());
        assertEquals(35.6581, server.state.userByUid(pref("UID")).getLatitude(), 1e-9);
        assertEquals(139.7017, server.state.userByUid(pref("UID")).getLongitude(), 1e-9);
    }

    @Test
    public void aRefusedOrForeignMapCentreFallsBackToThePickers() {
        UserRegistActivity regist = openSignUp();
        // No fix stored ("0.0"): the map opens on the fallback point in Tokyo, where the geocoder
        // knows only the prefecture, which users/checkCity refuses.
        Geocoding.add(35.689658, 139.691642, "JP", "日本", "東京都", null);
        Intent request = new Intent(regist, ProfileAddressActivity.class);
        ProfileAddressActivity mapScreen = openMap(regist, request);
        GoogleMap map = MapRenderer.newMap();
        mapScreen.onMapReady(map);
        assertEquals(new LatLng(35.689658, 139.691642), map.getCameraPosition().target);
        click(mapScreen.findViewById(R.id.btnOk));
        // Pressing OK with no city in the geocoder's answer shows the dialogMessage37 notice after
        // one checkCity call. Its positive button leads into the pickers, where prefecture 26 and
        // city 1 give 大阪府 堺市 and finish the map screen.
        until("retry notice", () -> dialogShows(context().getString(R.string.dialogMessage37)));
        assertEquals(1, server.calls("users/checkCity"));
        press(BUTTON_POSITIVE);
        choose(26);
        until("city picker", () -> titled(R.string.textCity));
        choose(1);
        returnTo(regist, request, mapScreen);
        assertEquals("日本, 大阪府, 堺市", address(regist));

        // Abroad the server is not asked; nowhere known (the sea) or a place with no country is no
        // different.
        Geocoding.add(21.3069, -157.8583, "US", "アメリカ合衆国", "ハワイ州", "ホノルル");
        // A point whose fields are all null, and 30.0, 140.0, which has no entry at all, go the
        // same way as the Honolulu point.
        Geocoding.add(25.0, 135.0, null, null, null, null);
        // Each pass opens a fresh map screen on the same GoogleMap. The notice must show at once
        // with no progress, because no server request is made, and the checkCity count stays at 1.
        for (LatLng centre : new LatLng[]{new LatLng(21.3069, -157.8583), new LatLng(30.0, 140.0), new LatLng(25.0, 135.0)}) {
            mapScreen = openMap(regist, request);
            mapScreen.onMapReady(map);
            map.moveCamera(CameraUpdateFactory.newLatLng(centre));
            click(mapScreen.findViewById(R.id.btnOk));
            assertTrue(dialogShows(context().getString(R.string.dialogMessage37)));
            assertFalse(progressShowing());
        }
        assertEquals(1, server.calls("users/checkCity"));
        // Confirming the last notice and choosing item 47 finishes the map screen with 海外.
        press(BUTTON_POSITIVE);
        choose(47);
        returnTo(regist, request, mapScreen);
        assertEquals("海外", address(regist));

        // Back returns nothing and the address stays.
        mapScreen = openMap(regist, request);
        // btnBack finishes without an address, and the sign-up screen keeps 海外.
        click(mapScreen.findViewById(R.id.btnBack));
        returnTo(regist, request, mapScreen);
        assertEquals("海外", address(regist));
    }
}
