/*
 * Binds the views of the ControlActivity screen into fields of the activity and later releases
 * them. The constructor looks up each view by resource id under a root view, casts it to the type
 * of its field and stores it, failing at once if a view is missing or of another class. unbind
 * sets every one of those fields back to null and detaches the binding from its activity. One
 * binding object serves one activity, and unbind can succeed only once.
 */
package com.valdelix.macrochip.sj.gps.pro.activity;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.valdelix.baselibrary.widgets.CustomButton;
import com.valdelix.macrochip.sj.gps.pro.R;
import com.ws.maplibrary.CustomMapView;

/**
 * Implementing Unbinder lets the holder clear every view reference through a single unbind call.
 */
public class ControlActivity_ViewBinding implements Unbinder {
  /**
   * The bound activity; it becomes null once unbind has run, which is how a second unbind is
   * detected.
   */
  private ControlActivity target;

  /**
   * Searches the decor view of the activity's window, so it must run after the content view is
   * set; before that, the first required lookup throws.
   */
  public ControlActivity_ViewBinding(ControlActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * source is the root searched for every id, so any view that contains all of these ids can be
   * passed.
   */
  public ControlActivity_ViewBinding(ControlActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType throws IllegalStateException naming the field from the quoted
    // description when the id is absent under source, and also when the view found is not of the
    // given class.
    target.backgroundIv = Utils.findRequiredViewAsType(source, R.id.background_iv, "field 'backgroundIv'", ImageView.class);
    // Most controls are CustomButton; the field's declared type in ControlActivity must be that
    // class or a supertype, or this assignment does not compile.
    target.backBtn = Utils.findRequiredViewAsType(source, R.id.back_btn, "field 'backBtn'", CustomButton.class);
    target.showControlBtn = Utils.findRequiredViewAsType(source, R.id.show_control_btn, "field 'showControlBtn'", CustomButton.class);
    target.aroundBtn = Utils.findRequiredViewAsType(source, R.id.around_btn, "field 'aroundBtn'", CustomButton.class);
    target.mapShowBtn = Utils.findRequiredViewAsType(source, R.id.map_show_btn, "field 'mapShowBtn'", CustomButton.class);
    target.albumBtn = Utils.findRequiredViewAsType(source, R.id.album_btn, "field 'albumBtn'", CustomButton.class);
    target.flightRecordBtn = Utils.findRequiredViewAsType(source, R.id.flight_record_btn, "field 'flightRecordBtn'", CustomButton.class);
    target.vrBtn = Utils.findRequiredViewAsType(source, R.id.vr_btn, "field 'vrBtn'", CustomButton.class);
    target.revBtn = Utils.findRequiredViewAsType(source, R.id.rev_btn, "field 'revBtn'", CustomButton.class);
    target.gpsStatusIv = Utils.findRequiredViewAsType(source, R.id.gps_status_iv, "field 'gpsStatusIv'", ImageView.class);
    target.settingBtn = Utils.findRequiredViewAsType(source, R.id.setting_btn, "field 'settingBtn'", CustomButton.class);
    target.showFollowBtn = Utils.findRequiredViewAsType(source, R.id.show_follow_btn, "field 'showFollowBtn'", CustomButton.class);
    target.gpsFollowBtn = Utils.findRequiredViewAsType(source, R.id.gps_follow_btn, "field 'gpsFollowBtn'", CustomButton.class);
    target.trackBtn = Utils.findRequiredViewAsType(source, R.id.track_btn, "field 'trackBtn'", CustomButton.class);
    // Layout containers are bound the same way as controls, as LinearLayout here and
    // RelativeLayout for bottomLayout.
    target.controlLayout1 = Utils.findRequiredViewAsType(source, R.id.control_layout1, "field 'controlLayout1'", LinearLayout.class);
    target.goHomeBtn = Utils.findRequiredViewAsType(source, R.id.go_home_btn, "field 'goHomeBtn'", CustomButton.class);
    target.toFlyBtn = Utils.findRequiredViewAsType(source, R.id.to_fly_btn, "field 'toFlyBtn'", CustomButton.class);
    target.toLandBtn = Utils.findRequiredViewAsType(source, R.id.to_land_btn, "field 'toLandBtn'", CustomButton.class);
    target.detectorHandBtn = Utils.findRequiredViewAsType(source, R.id.detector_hand_btn, "field 'detectorHandBtn'", CustomButton.class);
    target.photoBtn = Utils.findRequiredViewAsType(source, R.id.photo_btn, "field 'photoBtn'", CustomButton.class);
    target.recVideoBtn = Utils.findRequiredViewAsType(source, R.id.rec_video_btn, "field 'recVideoBtn'", CustomButton.class);
    target.audioRecordBtn = Utils.findRequiredViewAsType(source, R.id.audio_record_btn, "field 'audioRecordBtn'", CustomButton.class);
    target.controlLayout2 = Utils.findRequiredViewAsType(source, R.id.control_layout2, "field 'controlLayout2'", LinearLayout.class);
    target.planeVIv = Utils.findRequiredViewAsType(source, R.id.plane_v_iv, "field 'planeVIv'", ImageView.class);
    target.remoteControlVIv = Utils.findRequiredViewAsType(source, R.id.remote_control_v_iv, "field 'remoteControlVIv'", ImageView.class);
    target.planeAlertTv = Utils.findRequiredViewAsType(source, R.id.plane_alert_tv, "field 'planeAlertTv'", TextView.class);
    target.planeDistanceInfoTv = Utils.findRequiredViewAsType(source, R.id.plane_distance_info_tv, "field 'planeDistanceInfoTv'", TextView.class);
    target.handCountDownTv = Utils.findRequiredViewAsType(source, R.id.hand_count_down_tv, "field 'handCountDownTv'", TextView.class);
    target.mapZoomBtn = Utils.findRequiredViewAsType(source, R.id.map_zoom_btn, "field 'mapZoomBtn'", CustomButton.class);
    // These three marker buttons and the log buttons below are plain android.widget.Button, not
    // CustomButton.
    target.deleteSingleMarkerBtn = Utils.findRequiredViewAsType(source, R.id.delete_single_marker_btn, "field 'deleteSingleMarkerBtn'", Button.class);
    target.deleteMarkerBtn = Utils.findRequiredViewAsType(source, R.id.delete_marker_btn, "field 'deleteMarkerBtn'", Button.class);
    target.markerSendBtn = Utils.findRequiredViewAsType(source, R.id.marker_send_btn, "field 'markerSendBtn'", Button.class);
    // Only the reference to the CustomMapView is stored; no map method is called here.
    target.mapLayout = Utils.findRequiredViewAsType(source, R.id.map_layout, "field 'mapLayout'", CustomMapView.class);
    target.streamInfoTv = Utils.findRequiredViewAsType(source, R.id.stream_info_tv, "field 'streamInfoTv'", TextView.class);
    target.mapTypeBtn = Utils.findRequiredViewAsType(source, R.id.map_type_btn, "field 'mapTypeBtn'", CustomButton.class);
    target.logTv = Utils.findRequiredViewAsType(source, R.id.log_tv, "field 'logTv'", TextView.class);
    target.logSv = Utils.findRequiredViewAsType(source, R.id.log_sv, "field 'logSv'", ScrollView.class);
    target.closeLogBtn = Utils.findRequiredViewAsType(source, R.id.close_log_btn, "field 'closeLogBtn'", Button.class);
    target.cleanLogBtn = Utils.findRequiredViewAsType(source, R.id.clean_log_btn, "field 'cleanLogBtn'", Button.class);
    target.logScrollBtn = Utils.findRequiredViewAsType(source, R.id.log_scroll_btn, "field 'logScrollBtn'", Button.class);
    target.showLogBtn = Utils.findRequiredViewAsType(source, R.id.show_log_btn, "field 'showLogBtn'", Button.class);
    target.logControlLayout = Utils.findRequiredViewAsType(source, R.id.log_control_layout, "field 'logControlLayout'", LinearLayout.class);
    target.tvVoltage = Utils.findRequiredViewAsType(source, R.id.tv_voltage, "field 'tvVoltage'", TextView.class);
    // Last of the 44 lookups; adding a view means adding its line here and a matching null
    // assignment in unbind.
    target.bottomLayout = Utils.findRequiredViewAsType(source, R.id.bottom_layout, "field 'bottomLayout'", RelativeLayout.class);
  }

  /**
   * A second call throws, because target is already null by then.
   */
  @Override
  public void unbind() {
    ControlActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Dropping the activity reference before clearing the views makes any later unbind fail the
    // check above.
    this.target = null;

    // Setting each field to null releases the activity's hold on its views; activity code that
    // reads these fields afterwards gets null.
    target.backgroundIv = null;
    target.backBtn = null;
    target.showControlBtn = null;
    target.aroundBtn = null;
    target.mapShowBtn = null;
    target.albumBtn = null;
    target.flightRecordBtn = null;
    target.vrBtn = null;
    target.revBtn = null;
    target.gpsStatusIv = null;
    target.settingBtn = null;
    target.showFollowBtn = null;
    target.gpsFollowBtn = null;
    target.trackBtn = null;
    target.controlLayout1 = null;
    target.goHomeBtn = null;
    target.toFlyBtn = null;
    target.toLandBtn = null;
    target.detectorHandBtn = null;
    target.photoBtn = null;
    target.recVideoBtn = null;
    target.audioRecordBtn = null;
    target.controlLayout2 = null;
    target.planeVIv = null;
    target.remoteControlVIv = null;
    target.planeAlertTv = null;
    target.planeDistanceInfoTv = null;
    target.handCountDownTv = null;
    target.mapZoomBtn = null;
    target.deleteSingleMarkerBtn = null;
    target.deleteMarkerBtn = null;
    target.markerSendBtn = null;
    target.mapLayout = null;
    target.streamInfoTv = null;
    target.mapTypeBtn = null;
    target.logTv = null;
    target.logSv = null;
    target.closeLogBtn = null;
    target.cleanLogBtn = null;
    target.logScrollBtn = null;
    target.showLogBtn = null;
    target.logControlLayout = null;
    target.tvVoltage = null;
    // The cleared fields match the constructor's in name and order, so the two lists must be
    // edited together.
    target.bottomLayout = null;
  }
}
