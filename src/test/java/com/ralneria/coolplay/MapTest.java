/*
 * Robolectric tests for the map screens. The first opens the location picker with a latitude and
 * longitude and checks that confirming returns the same coordinates as an OK result. The second
 * opens the location map for a topic with a location and checks that the title bar's first child
 * closes it.
 */
package com.ralneria.coolplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;

import com.ralneria.coolplay.activity.LocationMapActivity;
import com.ralneria.coolplay.activity.PickLocationActivity;
import com.ralneria.coolplay.domain.LatLng;
import com.ralneria.coolplay.domain.Topic_1;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The map screens around AMap: the map itself, POI search and reverse geocoding are AMap's
 * renderer and web services, which do not run here.
 */
public class MapTest extends AppTest {

    @Test
    public void pickerReturnsThePlaceTheFormOpenedItWith() {
        // Fine location is granted on the shadowed application before the picker is built, so the
        // screen is set up as if the user had already allowed it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Intent open = new Intent(RuntimeEnvironment.getApplication(), PickLocationActivity.class)
                .putExtra("latitude", 22.54).putExtra("longitude", 113.93);
        PickLocationActivity pick = Robolectric.buildActivity(PickLocationActivity.class, open).setup().get();
        TestEnv.click(pick, R.id.tv_search); // confirm
        assertTrue(pick.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(pick).getResultCode());
        Intent result = shadowOf(pick).getResultIntent();
        // Delta 0 demands the exact coordinate, and the default of 0 means a missing extra fails
        // the test instead of passing.
        assertEquals(22.54, result.getDoubleExtra("latitude", 0), 0);
        assertEquals(113.93, result.getDoubleExtra("longitude", 0), 0);
    }

    @Test
    public void topicPlaceOpensTheMapAndBackCloses() {
        Topic_1 topic = new Topic_1();
        topic.setId("t1");
        topic.setTitle("河边烧烤");
        topic.setLocation(new LatLng(22.54, 113.93));
        LocationMapActivity map = Robolectric.buildActivity(LocationMapActivity.class,
                new Intent().putExtra("topic", topic)).setup().get();
        assertFalse(map.isFinishing());
        ViewGroup titleBar = map.findViewById(R.id.title_bar);
        // performClick returns true only when a click listener is set, so this also checks that
        // the title bar's first child is wired to something.
        assertTrue(titleBar.getChildAt(0).performClick()); // back
        assertTrue(map.isFinishing());
    }
}
