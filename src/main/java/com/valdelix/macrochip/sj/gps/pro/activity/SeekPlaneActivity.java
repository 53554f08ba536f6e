/*
 * Shows a map with a marker at the plane's last stored position, plus a button that toggles
 * between two map types. onCreate sets up CustomMapView and the preferences helper, then
 * initListener registers the callbacks. The marker is placed only after the map reports ready, and
 * the saved coordinates are read at that moment. The activity forwards its lifecycle callbacks to
 * the map view.
 */
package com.valdelix.macrochip.sj.gps.pro.activity;

import android.os.Bundle;
import android.view.View;

import com.valdelix.baselibrary.base.BaseActivity;
import com.valdelix.baselibrary.widgets.CustomButton;
import com.valdelix.macrochip.sj.gps.pro.R;
import com.valdelix.macrochip.sj.gps.pro.utils.SharedPreferencesUtils;
import com.ws.maplibrary.CustomMapView;

public class SeekPlaneActivity extends BaseActivity {


    private SharedPreferencesUtils sharedPreferencesUtils;

    private CustomMapView customMv;
    private CustomButton mapTypeBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setFullscreen();
        setContentView(R.layout.activity_seek_plane);
        customMv = findViewById(R.id.custom_mv);
        customMv.setCheckLocationChange(false);
        mapTypeBtn = findViewById(R.id.map_type_btn);



        customMv.init(SeekPlaneActivity.this);

        mapTypeBtn.setTag(0);

        // Created before initListener registers onMapReady, which reads from it.
        sharedPreferencesUtils = new SharedPreferencesUtils(getContext());

        initListener();

    }

    private void initListener() {
        findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });


        customMv.setOnMapReadyListener(new CustomMapView.OnMapReadyListener() {
            @Override
            public void onMapReady() {
                // Elements 0 and 1 become the first two marker arguments. A zero in either counts
                // as no stored position, so a toast is shown instead of a marker.
                double[] freshPlaneGpsInfo = sharedPreferencesUtils.getPlaneLastLocation();
                if (freshPlaneGpsInfo[0] != 0 && freshPlaneGpsInfo[1] != 0) {
                    customMv.addPlaneMarker(freshPlaneGpsInfo[0], freshPlaneGpsInfo[1], 0f);
                } else {
                    showToast(R.string.no_plane_position);
                }

            }
        });

        mapTypeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The tag holds the current map type and starts at 0. The first tap selects type 1
                // with the satellite icon, and the next tap returns to type 0.
                if ((int) mapTypeBtn.getTag() == 1) {
                    customMv.setMapType(0);
                    mapTypeBtn.setTag(0);
                    mapTypeBtn.setBackgroundResource(R.drawable.ic_map_type_normal);
                } else {
                    customMv.setMapType(1);
                    mapTypeBtn.setTag(1);
                    mapTypeBtn.setBackgroundResource(R.drawable.ic_map_type_satellite);
                }
            }
        });

    }

    /**
     * onResume, onPause, onDestroy and onSaveInstanceState each call the activity's own step first
     * and then pass the same event to customMv, so the map follows the activity's state.
     */
    @Override
    protected void onResume() {
        super.onResume();
        customMv.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        customMv.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        customMv.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        customMv.onSaveInstanceState(outState);
    }

}
