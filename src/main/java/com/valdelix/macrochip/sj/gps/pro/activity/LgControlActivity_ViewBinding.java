/*
 * Each constructor looks up every view field of the activity once, by id, in the given source
 * view, and unbind later drops those references in one pass. The one-argument constructor searches
 * the window's decor view, so it works only after the activity has set its content view; before
 * that the ids are not in the tree and the lookup throws. The lookup list and the clearing list
 * name the same fields in the same order, so a field added to one belongs in the other.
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
 * Binds LgControlActivity's view fields from its layout and clears them again in unbind. Its
 * clicks are set up by the activity itself (initView), so no listener is bound here.
 */
public class LgControlActivity_ViewBinding implements Unbinder {
  /**
   * The bound activity; unbind sets this to null, and that null is what marks the binding as
   * already cleared.
   */
  private LgControlActivity target;

  public LgControlActivity_ViewBinding(LgControlActivity target) {
    // The decor view is the window's root and holds the content view, so every id of the inflated
    // layout can be found under it.
    this(target, target.getWindow().getDecorView());
  }

  /**
   * Writes straight into the activity's fields, so those fields must be visible to this class in
   * the same package and cannot be private.
   */
  public LgControlActivity_ViewBinding(LgControlActivity target, View source) {
    // Kept so that unbind can reach the same activity later.
    this.target = target;

    // findRequiredViewAsType throws when the id is missing from source or the view there is not of
    // the given class; the quoted field name is used in that error message.
    target.backBtn = Utils.findRequiredViewAsType(source, R.id.back_btn, "field 'backBtn'", CustomButton.class);
    target.albumBtn = Utils.findRequiredViewAsType(source, R.id.album_btn, "field 'albumBtn'", CustomButton.class);
    target.vrBtn = Utils.findRequiredViewAsType(source, R.id.vr_btn, "field 'vrBtn'", CustomButton.class);
    target.revBtn = Utils.findRequiredViewAsType(source, R.id.rev_btn, "field 'revBtn'", CustomButton.class);
    target.audioRecordBtn = Utils.findRequiredViewAsType(source, R.id.audio_record_btn, "field 'audioRecordBtn'", CustomButton.class);
    target.showFollowBtn = Utils.findRequiredViewAsType(source, R.id.show_follow_btn, "field 'showFollowBtn'", CustomButton.class);
    target.photoBtn = Utils.findRequiredViewAsType(source, R.id.photo_btn, "field 'photoBtn'", CustomButton.class);
    target.recVideoBtn = Utils.findRequiredViewAsType(source, R.id.rec_video_btn, "field 'recVideoBtn'", CustomButton.class);
    target.showControlBtn = Utils.findRequiredViewAsType(source, R.id.show_control_btn, "field 'showControlBtn'", CustomButton.class);
    target.toFlyBtn = Utils.findRequiredViewAsType(source, R.id.to_fly_btn, "field 'toFlyBtn'", CustomButton.class);
    target.toLandBtn = Utils.findRequiredViewAsType(source, R.id.to_land_btn, "field 'toLandBtn'", CustomButton.class);
    target.goHomeBtn = Utils.findRequiredViewAsType(source, R.id.go_home_btn, "field 'goHomeBtn'", CustomButton.class);
    target.detectorHandBtn = Utils.findRequiredViewAsType(source, R.id.detector_hand_btn, "field 'detectorHandBtn'", CustomButton.class);
    target.trackBtn = Utils.findRequiredViewAsType(source, R.id.track_btn, "field 'trackBtn'", CustomButton.class);
    target.settingBtn = Utils.findRequiredViewAsType(source, R.id.setting_btn, "field 'settingBtn'", CustomButton.class);
    target.flightRecordBtn = Utils.findRequiredViewAsType(source, R.id.flight_record_btn, "field 'flightRecordBtn'", CustomButton.class);
    target.mapShowBtn = Utils.findRequiredViewAsType(source, R.id.map_show_btn, "field 'mapShowBtn'", CustomButton.class);
    // The map is bound as the map library's CustomMapView, so the view at this id in the layout
    // must be of that class or a subclass.
    target.mapLayout = Utils.findRequiredViewAsType(source, R.id.map_layout, "field 'mapLayout'", CustomMapView.class);
    target.mapTypeBtn = Utils.findRequiredViewAsType(source, R.id.map_type_btn, "field 'mapTypeBtn'", CustomButton.class);
    // Plain Button rather than CustomButton, so the view at this id only has to be a Button.
    target.deleteMarkerBtn = Utils.findRequiredViewAsType(source, R.id.delete_marker_btn, "field 'deleteMarkerBtn'", Button.class);
    target.deleteSingleMarkerBtn = Utils.findRequiredViewAsType(source, R.id.delete_single_marker_btn, "field 'deleteSingleMarkerBtn'", Button.class);
    target.markerSendBtn = Utils.findRequiredViewAsType(source, R.id.marker_send_btn, "field 'markerSendBtn'", Button.class);
    target.gpsFollowBtn = Utils.findRequiredViewAsType(source, R.id.gps_follow_btn, "field 'gpsFollowBtn'", CustomButton.class);
    target.backgroundIv = Utils.findRequiredViewAsType(source, R.id.background_iv, "field 'backgroundIv'", ImageView.class);
    // Only the references are stored here; the binding sets no text and no scroll position.
    target.logTv = Utils.findRequiredViewAsType(source, R.id.log_tv, "field 'logTv'", TextView.class);
    target.logSv = Utils.findRequiredViewAsType(source, R.id.log_sv, "field 'logSv'", ScrollView.class);
    target.controlLayout1 = Utils.findRequiredViewAsType(source, R.id.control_layout1, "field 'controlLayout1'", LinearLayout.class);
    target.controlLayout2 = Utils.findRequiredViewAsType(source, R.id.control_layout2, "field 'controlLayout2'", LinearLayout.class);
    target.closeLogBtn = Utils.findRequiredViewAsType(source, R.id.close_log_btn, "field 'closeLogBtn'", Button.class);
    target.cleanLogBtn = Utils.findRequiredViewAsType(source, R.id.clean_log_btn, "field 'cleanLogBtn'", Button.class);
    target.logControlLayout = Utils.findRequiredViewAsType(source, R.id.log_control_layout, "field 'logControlLayout'", LinearLayout.class);
    target.planeAlertTv = Utils.findRequiredViewAsType(source, R.id.plane_alert_tv, "field 'planeAlertTv'", TextView.class);
    target.planeDistanceInfoTv = Utils.findRequiredViewAsType(source, R.id.plane_distance_info_tv, "field 'planeDistanceInfoTv'", TextView.class);
    target.streamInfoTv = Utils.findRequiredViewAsType(source, R.id.stream_info_tv, "field 'streamInfoTv'", TextView.class);
    target.handCountDownTv = Utils.findRequiredViewAsType(source, R.id.hand_count_down_tv, "field 'handCountDownTv'", TextView.class);
    target.planeVIv = Utils.findRequiredViewAsType(source, R.id.plane_v_iv, "field 'planeVIv'", ImageView.class);
    target.remoteControlVIv = Utils.findRequiredViewAsType(source, R.id.remote_control_v_iv, "field 'remoteControlVIv'", ImageView.class);
    target.gpsStatusIv = Utils.findRequiredViewAsType(source, R.id.gps_status_iv, "field 'gpsStatusIv'", ImageView.class);
    target.bottomLayout = Utils.findRequiredViewAsType(source, R.id.bottom_layout, "field 'bottomLayout'", RelativeLayout.class);
    target.showLogBtn = Utils.findRequiredViewAsType(source, R.id.show_log_btn, "field 'showLogBtn'", Button.class);
    target.logScrollBtn = Utils.findRequiredViewAsType(source, R.id.log_scroll_btn, "field 'logScrollBtn'", Button.class);
    // Last lookup; unbind below clears the fields in this same order.
    target.mapZoomBtn = Utils.findRequiredViewAsType(source, R.id.map_zoom_btn, "field 'mapZoomBtn'", CustomButton.class);
  }

  /**
   * Clears every bound field exactly once.
   */
  @Override
  public void unbind() {
    // Read into a local first, so the check and all the clearing below act on one reference.
    LgControlActivity target = this.target;
    // A second call finds null here and throws, so each binding may be unbound at most once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Dropped before the fields, so even mid-way the binding no longer points at the activity.
    this.target = null;

    // After these assignments, activity code that reads any bound field gets null.
    target.backBtn = null;
    target.albumBtn = null;
    target.vrBtn = null;
    target.revBtn = null;
    target.audioRecordBtn = null;
    target.showFollowBtn = null;
    target.photoBtn = null;
    target.recVideoBtn = null;
    target.showControlBtn = null;
    target.toFlyBtn = null;
    target.toLandBtn = null;
    target.goHomeBtn = null;
    target.detectorHandBtn = null;
    target.trackBtn = null;
    target.settingBtn = null;
    target.flightRecordBtn = null;
    target.mapShowBtn = null;
    // Only the field reference is dropped; no method of the map view is called here.
    target.mapLayout = null;
    target.mapTypeBtn = null;
    target.deleteMarkerBtn = null;
    target.deleteSingleMarkerBtn = null;
    target.markerSendBtn = null;
    target.gpsFollowBtn = null;
    target.backgroundIv = null;
    target.logTv = null;
    target.logSv = null;
    target.controlLayout1 = null;
    target.controlLayout2 = null;
    target.closeLogBtn = null;
    target.cleanLogBtn = null;
    target.logControlLayout = null;
    target.planeAlertTv = null;
    target.planeDistanceInfoTv = null;
    target.streamInfoTv = null;
    target.handCountDownTv = null;
    target.planeVIv = null;
    target.remoteControlVIv = null;
    target.gpsStatusIv = null;
    target.bottomLayout = null;
    target.showLogBtn = null;
    target.logScrollBtn = null;
    target.mapZoomBtn = null;
  }
}
