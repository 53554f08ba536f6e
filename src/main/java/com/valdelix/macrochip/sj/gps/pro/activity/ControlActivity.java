/*
 * Runs the live flight screen for a camera drone, which shows video, a map, flight controls,
 * recording, alerts and an optional on-screen log. The base play activity passes each video frame
 * to onUpdateFrame, which hands it to the optional hand-gesture and target-tracking threads. As
 * the application's analysis listener, data() receives decoded drone packets and turns them into
 * telemetry, alerts, calibration dialogs, battery icons and flight records. Commands from onClick
 * mostly pass a slide-to-unlock dialog and reach the drone through a SendControlThread that is
 * started on demand and closed after a delay. myHandler carries worker-thread results and acts as
 * the timer for countdowns, button resets and timeouts, while view tags hold the toggle state that
 * initView seeds.
 */
package com.valdelix.macrochip.sj.gps.pro.activity;

import android.Manifest;
import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.AlertDialog;
import android.app.Service;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.tbruyelle.rxpermissions2.RxPermissions;
import com.valdelix.baselibrary.activity.LogListActivity;
import com.valdelix.baselibrary.base.BasePlayActivity;
import com.valdelix.baselibrary.helper.FunctionHelper;
import com.valdelix.baselibrary.listeners.AnalysisListener;
import com.valdelix.baselibrary.listeners.OnPhotographListener;
import com.valdelix.baselibrary.listeners.OnRecordListener;
import com.valdelix.baselibrary.listeners.OnRevListener;
import com.valdelix.baselibrary.listeners.OnSwitchVRModeListener;
import com.valdelix.baselibrary.model.MediaPixel;
import com.valdelix.baselibrary.model.PlayInfo;
import com.valdelix.baselibrary.utils.AppUtils;
import com.valdelix.baselibrary.utils.LogRecordUtils;
import com.valdelix.baselibrary.utils.LogUtils;
import com.valdelix.baselibrary.utils.ObjectUtils;
import com.valdelix.baselibrary.utils.SoundPoolUtil;
import com.valdelix.baselibrary.utils.ViewUtils;
import com.valdelix.baselibrary.widgets.CustomButton;
import com.valdelix.baselibrary.widgets.SlideUnLockView;
import com.valdelix.macrochip.sj.gps.pro.R;
import com.valdelix.macrochip.sj.gps.pro.app.MyApplication;
import com.valdelix.macrochip.sj.gps.pro.flightRecord.dao.FlightDao;
import com.valdelix.macrochip.sj.gps.pro.flightRecord.model.FlightBean;
import com.valdelix.macrochip.sj.gps.pro.flightRecord.ui.MainActivity;
import com.valdelix.macrochip.sj.gps.pro.logs.LoggingData;
import com.valdelix.macrochip.sj.gps.pro.thread.NcHandThread;
import com.valdelix.macrochip.sj.gps.pro.thread.SendControlThread;
import com.valdelix.macrochip.sj.gps.pro.thread.SendFollowThread;
import com.valdelix.macrochip.sj.gps.pro.thread.TrackThread;
import com.valdelix.macrochip.sj.gps.pro.utils.ElectricityUtils;
import com.valdelix.macrochip.sj.gps.pro.utils.FollowUtils;
import com.valdelix.macrochip.sj.gps.pro.utils.SettingSPUtils;
import com.valdelix.macrochip.sj.gps.pro.utils.SharedPreferencesUtils;
import com.valdelix.macrochip.sj.gps.pro.utils.TransformationUtils;
import com.valdelix.macrochip.sj.gps.pro.view.CalibrationAnimDlalog;
import com.valdelix.macrochip.sj.gps.pro.view.CalibrationCompleteDialog;
import com.valdelix.macrochip.sj.gps.pro.view.CalibrationDlalog;
import com.valdelix.macrochip.sj.gps.pro.view.FollowView;
import com.valdelix.macrochip.sj.gps.pro.view.SettingPopupWindow;
import com.valdelix.macrochip.sj.gps.pro.view.UnLookDialog;
import com.ws.maplibrary.CustomMapView;
import com.ws.maplibrary.model.LngLat;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 实际控制的activity
 */

public class ControlActivity extends BasePlayActivity implements AnalysisListener, View.OnClickListener {

    /**
     * Message codes. Most public ones are packet types that data() switches on. COMPLETE_DISMISS,
     * DRONE_DOWN and STOP_POINT_FLYING are instead posted to myHandler as delayed timers, and so
     * are the private codes.
     */
    public static final int NOTIFY_STOP_POINT_FLYING = 2019;
    public static final int NOTIFY_TYPE_UPDATE_FLY_INFO_GPS_STATUS = 2023;
    public static final int NOTIFY_TYPE_UPDATE_FLY_INFO_ANGLE = 2024;
    public static final int NOTIFY_TYPE_UPDATE_FLY_INFO_HORIZONTAL_ANGLE = 2025;
    public static final int NOTIFY_TYPE_COMPLETE_DISMISS = 2026;
    public static final int NOTIFY_TYPE_DRONE_DOWN = 2027;
    public static final int NOTIFY_TYPE_UPDATE_FLY_INFO_GPS = 2022;
    public static final int NOTIFY_TYPE_UPDATE_FLY_INFO_DISTANCE = 2017;
    public static final int NOTIFY_TYPE_STREAM_INFO = 2018;
    private static final int NOTIFY_UPDATE_FLY_ALERT = 2006;
    private static final int NOTIFY_HIDE_FLY_ALERT = 2007;
    private static final int NOTIFY_TO_FLY = 2008;
    private static final int NOTIFY_TO_LAND = 2009;
    private static final int NOTIFY_TO_STOP = 2010;
    private static final int NOTIFY_CLOSE_SEND_CONTROL = 2011;
    private static final int NOTIFY_PHOTO = 2012;
    private static final int NOTIFY_CONTINUE_DETECTOR = 2013;
    private static final int NOTIFY_CLEAN_FOLLOW_RECT = 2014;
    private static final int NOTIFY_TYPE_PHOTO = 2020;
    /**
     * Four GPS icons, indexed directly by the status byte from data(), so status values must stay
     * within 0 to 3. initView replaces this default with the set that matches the current layout
     * style.
     */
    private int[] GPS_STATUS_RES = {R.drawable.ic_gps_0, R.drawable.ic_gps_1, R.drawable.ic_gps_2, R.drawable.ic_gps_3};
    /**
     * Six battery images per style, chosen in initView. The image index is the battery level minus
     * one, and the plane icon's tag keeps the level last shown.
     */
    private int[] planeVImages;
    private int[] remoteVImages;
    /**
     * Loaded lazily from R.array.prompt on the first calibration packet for drones that use the
     * text dialog. Indices 0 to 6 are read.
     */
    private String[] calibrationPrompts;
    @BindView(R.id.log_sv)
    ScrollView logSv;
    @BindView(R.id.log_tv)
    TextView logTv;
    @BindView(R.id.bottom_layout)
    RelativeLayout bottomLayout;
    @BindView(R.id.map_layout)
    CustomMapView mapLayout;
    @BindView(R.id.photo_btn)
    CustomButton photoBtn;
    @BindView(R.id.audio_record_btn)
    CustomButton audioRecordBtn;
    @BindView(R.id.rec_video_btn)
    CustomButton recVideoBtn;
    @BindView(R.id.album_btn)
    CustomButton albumBtn;
    @BindView(R.id.detector_hand_btn)
    CustomButton detectorHandBtn;
    @BindView(R.id.hand_count_down_tv)
    TextView handCountDownTv;
    @BindView(R.id.plane_alert_tv)
    TextView planeAlertTv;
    @BindView(R.id.tv_voltage)
    TextView tvVoltage;
    @BindView(R.id.flight_record_btn)
    CustomButton flightRecordBtn;
    @BindView(R.id.go_home_btn)
    CustomButton goHomeBtn;
    @BindView(R.id.to_land_btn)
    CustomButton toLandBtn;
    @BindView(R.id.to_fly_btn)
    CustomButton toFlyBtn;
    @BindView(R.id.track_btn)
    CustomButton trackBtn;
    @BindView(R.id.gps_follow_btn)
    CustomButton gpsFollowBtn;
    @BindView(R.id.vr_btn)
    CustomButton vrBtn;
    @BindView(R.id.rev_btn)
    CustomButton revBtn;
    @BindView(R.id.around_btn)
    CustomButton aroundBtn;
    @BindView(R.id.setting_btn)
    CustomButton settingBtn;
    @BindView(R.id.show_follow_btn)
    CustomButton showFollowBtn;
    @BindView(R.id.map_show_btn)
    CustomButton mapShowBtn;
    @BindView(R.id.map_type_btn)
    CustomButton mapTypeBtn;
    @BindView(R.id.map_zoom_btn)
    CustomButton mapZoomBtn;
    @BindView(R.id.plane_distance_info_tv)
    TextView planeDistanceInfoTv;
    @BindView(R.id.delete_marker_btn)
    Button deleteMarkerBtn;
    @BindView(R.id.delete_single_marker_btn)
    Button deleteSingleMarkerBtn;
    @BindView(R.id.marker_send_btn)
    Button markerSendBtn;
    @BindView(R.id.stream_info_tv)
    TextView streamInfoTv;
    @BindView(R.id.back_btn)
    CustomButton backBtn;
    @BindView(R.id.control_layout1)
    LinearLayout controlLayout1;
    @BindView(R.id.control_layout2)
    LinearLayout controlLayout2;
    @BindView(R.id.show_control_btn)
    CustomButton showControlBtn;
    @BindView(R.id.plane_v_iv)
    ImageView planeVIv;
    @BindView(R.id.gps_status_iv)
    ImageView gpsStatusIv;
    @BindView(R.id.remote_control_v_iv)
    ImageView remoteControlVIv;
    @BindView(R.id.background_iv)
    ImageView backgroundIv;
    @BindView(R.id.log_control_layout)
    LinearLayout logControlLayout;
    @BindView(R.id.close_log_btn)
    Button closeLogBtn;
    @BindView(R.id.clean_log_btn)
    Button cleanLogBtn;
    @BindView(R.id.log_scroll_btn)
    Button logScrollBtn;
    @BindView(R.id.show_log_btn)
    Button showLogBtn;
    /**
     * Overlay above the video where the user drags a target box and where the tracker's reported
     * box is drawn. initView inserts it into the view tree.
     */
    private FollowView followView;
    /**
     * Created lazily by onCreate, onClick or a settings-request packet, whichever comes first, so
     * every path checks it for null before use.
     */
    private SettingPopupWindow settingPopupWindow;
    /**
     * Non-null only while visual tracking is on. onUpdateFrame feeds it frames, and its results
     * come back to myHandler as TRACK_RESULT, TRACK_LOSE and TRACK_TIME.
     */
    private TrackThread trackThread;
    /**
     * Non-null only while hand-gesture detection is on. It posts DETECTOR_HAND_PHOTOGRAPH and
     * DETECTOR_HAND_RECORD to myHandler.
     */
    private NcHandThread mNcHandThread;
    /**
     * Created in initView and kept until onDestroy. It supplies the phone's location and accuracy,
     * and its follow flag turns GPS follow on or off.
     */
    private SendFollowThread sendFollowThread;
    /**
     * Started by startSendControl and stopped by closeSendControl, realCloseSendControl or
     * onDestroy. It is null between commands, so callers check it unless a command has just
     * started it.
     */
    private SendControlThread sendControlThread;
    private AlertDialog noRemoteControlAd;
    private double coefficientX = 0;//转换视频坐标比例
    private double coefficientY = 0;//转换视频坐标比例
    /**
     * Time of the last back press, used by onBackPressed to require two presses within 2 s.
     */
    private long mExitTime;
    private long mPhotographLastTime;
    private long curRecordTime;
    private long lastRecordTime;
    private CalibrationDlalog calibrationDlg;
    private CalibrationAnimDlalog calibrationAnimDlalog;
    private CalibrationCompleteDialog calibrationCompleteDialog;

    /**
     * The status byte (byte 8) of the last three distance packets, oldest first. It is used to
     * detect three 0x0F values in a row.
     */
    private List<Byte> flyInfoDistanceStats = new ArrayList<>();
    /**
     * Flight record for the current flight. It is created on take-off or on the first valid
     * distance reading, keeps the maximum values seen, and is saved and cleared when a stop state
     * arrives.
     */
    private FlightBean flightBean;
    private FlightDao flightDao;
    private SharedPreferencesUtils sharedPreferencesUtils;
    /**
     * Last plane position decoded from GPS packets. A value of 0 means no fix yet, and both the
     * map update and isFlying treat it as invalid.
     */
    private double nowPlaneLon = 0;
    private double nowPlaneLat = 0;
    /**
     * Heading from the angle packet, passed to the map so the plane marker points the right way.
     */
    private float nowPlaneAngle = 0;
    private int planeYAngle = 0;
    private int planeXAngle = 0;

    /**
     * True from a target selection until tracking is lost. Only while it holds does a TRACK_RESULT
     * change the rotate value sent to the drone.
     */
    private boolean isFollow = false;
    /**
     * Set by flight state 3 and cleared by states 2 and 8. It decides whether a compass-failure
     * alert is shown or hidden.
     */
    private boolean isFly = false;
    /**
     * True until the first video frame arrives. That frame triggers the one-time background fade
     * (message 3004).
     */
    private boolean isBgShow = false;
    /**
     * Previous calibration code, -1 before any arrives. It chooses which completion screen follows
     * the end of calibration.
     */
    private int lastCalibration = -1;
    /**
     * Last GPS status byte. It picks the GPS icon and is also printed in the telemetry log line.
     */
    private int gpsStatus;

    /**
     * Tap counter for the GPS icon. Quick taps open the plane-seeking screen.
     */
    private long gpsButtonClickTime = 0;
    private int gpsButtonClickCount = 0;

    /**
     * Tap counter for the remote-control icon. Quick taps reveal the on-screen log.
     */
    private long remoteControlClickTime = 0;
    private int remoteControlClickCount = 0;

    /**
     * True for drone types 0, 3 and 4. It selects the second layout and every alternate icon used
     * below.
     */
    private boolean isStyleTwo = false;

    /**
     * Last telemetry line written to the log, so an unchanged line is not logged again.
     */
    private String lastInfoLog;
    /**
     * Latest plane and remote voltages. Both are shown together whenever a remote voltage packet
     * arrives.
     */
    private float flyInfoPlaneV;
    private float flyInfoControlV;


    /**
     * Created with no looper argument, so it runs on the thread that constructs the activity. It
     * carries results from worker threads and also serves as a timer: many cases are reached
     * through sendEmptyMessageDelayed, and calling removeMessages before resending keeps only one
     * pending copy of a code.
     */
    private Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Gesture countdown. The first message has no obj and counts as 3, and each step
                // shows its digit, then posts the next digit 1 s later. The screen therefore shows
                // 3, 2, 1, and NOTIFY_PHOTO fires 1 s after the 1, about 3 s in total. Only the 3
                // vibrates.
                case NcHandThread.DETECTOR_HAND_PHOTOGRAPH:
                    SoundPoolUtil.play(getContext(), R.raw.countdown);
                    AnimationSet animationSet = new AnimationSet(true);
                    // Each digit starts at 18 times its size and shrinks to normal around its
                    // centre while fading out. At 900 ms it ends just before the next digit
                    // arrives 1 s later.
                    ScaleAnimation scaleAnimation = new ScaleAnimation(18f, 1f, 18f, 1f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
                    scaleAnimation.setDuration(900);
                    animationSet.addAnimation(scaleAnimation);
                    AlphaAnimation alphaAnimation = new AlphaAnimation(1f, 0f);
                    alphaAnimation.setDuration(900);
                    animationSet.addAnimation(alphaAnimation);
                    // Keeps the faded end state, so each digit stays invisible until the next one
                    // starts its animation.
                    animationSet.setFillAfter(true);
                    String count = msg.obj == null ? "3" : (String) msg.obj;
                    handCountDownTv.setText(count);
                    handCountDownTv.startAnimation(animationSet);
                    // A new Message is built for the next step because the one being handled is
                    // recycled by the looper once handleMessage returns.
                    Message msg1 = new Message();
                    msg1.what = NcHandThread.DETECTOR_HAND_PHOTOGRAPH;
                    switch (count) {
                        case "3":
                            vibrate();
                            msg1.obj = "2";
                            myHandler.sendMessageDelayed(msg1, 1000);
                            break;
                        case "2":
                            msg1.obj = "1";
                            myHandler.sendMessageDelayed(msg1, 1000);
                            break;
                        default:
                            myHandler.sendEmptyMessageDelayed(NOTIFY_PHOTO, 1000);
                            break;
                    }
                    break;
                // The record gesture goes through the record button's own click path, so the start
                // or stop follows the same rules as a tap. Detection resumes 3 s later.
                case NcHandThread.DETECTOR_HAND_RECORD:
                    recVideoBtn.callOnClick();
                    vibrate();
                    SoundPoolUtil.play(getContext(), R.raw.video_rec);
                    myHandler.sendEmptyMessageDelayed(NOTIFY_CONTINUE_DETECTOR, 3000);
                    break;
                // Point-flight timeout. If no finishing state arrives within pointFlyOutTime
                // seconds, markers can be edited again.
                case NOTIFY_STOP_POINT_FLYING:
                    pointFlying = false;
                    break;
                case NOTIFY_UPDATE_FLY_ALERT:
                    // obj is the alert text decoded from packet 4027. It is trimmed before being
                    // compared with the text on screen and shown, while the log receives the
                    // untrimmed string.
                    String msgContent = ((String) msg.obj).trim();
                    if (!msgContent.equals(planeAlertTv.getText().toString())) {//避免打印重复log
                        addLog((String) msg.obj);
                    }
                    // A drone message saying return-home has stopped resets the follow and
                    // return-home buttons, but only if return-home was switched on from this
                    // screen.
                    if ((msgContent.contains("Stop return home") || msgContent.contains("停止返航"))) {
                        if ((boolean) goHomeBtn.getTag()) {
                            setDefaultStatus();
                        }
                    }

                    // A compass-failure alert is shown only while flying, on the red bar. On the
                    // ground the bar is cleared and hidden again 1 s later.
                    if (("指南针故障,需手动返航和降落".equals(msgContent) || "Prompt Compass failure,manual return and landing".equals(msgContent)) || msgContent.contains("manual return and landing")) {
                        if (!isFly) {
                            planeAlertTv.setText("");
                            myHandler.removeMessages(NOTIFY_HIDE_FLY_ALERT);
                            myHandler.sendEmptyMessageDelayed(NOTIFY_HIDE_FLY_ALERT, 1000);
                            bottomLayout.setBackground(new ColorDrawable());
                        } else {
                            bottomLayout.setBackgroundResource(R.drawable.hint_bg_red);
                            planeAlertTv.setText(msgContent);
                        }
                    } else {
                        // The first prefix list colours the bar yellow and the second red, and
                        // anything else gets green. The yellow test runs first, so any text
                        // containing "limited" is yellow whatever it starts with, while "Drone..."
                        // and "Remote..." fall to red.
                        if (msgContent.startsWith("Keep") || msgContent.startsWith("Place")
                                || msgContent.startsWith("Motor") || msgContent.startsWith("Gyroscope")
                                || msgContent.startsWith("Attitude") || msgContent.startsWith("Gps mode")
                                || msgContent.startsWith("Gps phone signal") || msgContent.startsWith("Phone far")
                                || msgContent.startsWith("Exit follow") || msgContent.startsWith("Emergency")
                                || msgContent.startsWith("Cancle") || msgContent.startsWith("Stop")
                                || msgContent.startsWith("Fly") || msgContent.startsWith("Up")
                                || msgContent.startsWith("Down") || msgContent.startsWith("To switch")
                                || msgContent.contains("limited")
                                || msgContent.startsWith("地磁校准时请远离磁场") || msgContent.startsWith("将飞行器放置")
                                || msgContent.startsWith("将遥控器操作切换")
                                || msgContent.startsWith("水平校准完成")
                                || msgContent.startsWith("定高模式") || msgContent.startsWith("姿态模式")
                                || msgContent.startsWith("gps模式") || msgContent.startsWith("手机GPS信号弱")
                                || msgContent.startsWith("手机远离飞行器") || msgContent.startsWith("手机操作")
                                || msgContent.startsWith("遥控器操作") || msgContent.startsWith("紧急降落")
                                || msgContent.startsWith("取消下降") || msgContent.startsWith("飞行")
                                || msgContent.startsWith("上升") || msgContent.startsWith("下降")
                                || msgContent.startsWith("停止返航")
                                || msgContent.startsWith("高度受限") || msgContent.startsWith("距离受限")
                                || msgContent.startsWith("请在磁场")) {
                            bottomLayout.setBackgroundResource(R.drawable.hint_bg_yellow);
                        } else if (msgContent.equals("Compass calibration") || msgContent.startsWith("Drone")//状态
                                || msgContent.startsWith("Waiting for") || msgContent.startsWith("Gps satellite")
                                || msgContent.startsWith("Remote")//遥控器
                                || msgContent.startsWith("Follow me")
                                || msgContent.startsWith("地磁校准") || msgContent.startsWith("电机保护")
                                || msgContent.startsWith("飞行器低电") || msgContent.startsWith("等待gps信号")
                                || msgContent.startsWith("gps卫星") || msgContent.startsWith("遥控器连接失败")
                                || msgContent.contains("信号弱") || msgContent.startsWith("四轴电压低")
                                || msgContent.startsWith("没有遥控器信号") || msgContent.startsWith("遥控器电压低")) {
                            bottomLayout.setBackgroundResource(R.drawable.hint_bg_red);
                        } else {
                            bottomLayout.setBackgroundResource(R.drawable.hint_bg_green);
                        }
                        // A message containing IMU still recolours the bar, but the return leaves
                        // handleMessage before setText, so the previous text stays on screen.
                        if (msgContent.contains("IMU")) {
                            return;
                        }
                        planeAlertTv.setText(msgContent);
                    }
                    break;
                // Clears the alert text and removes the bar colour. The 1 s delayed compass hide
                // and packet 4028 both end here.
                case NOTIFY_HIDE_FLY_ALERT:
                    planeAlertTv.setText("");
                    bottomLayout.setBackground(new ColorDrawable());
                    break;
                // Ends the take-off pulse started in onClick. One second after the slide, the
                // value returns to 0 and the button works again. The control thread is closed 500
                // ms later unless tracking or return-home still needs it.
                case NOTIFY_TO_FLY:
                    if (sendControlThread != null) {
                        sendControlThread.setToFlyValue(0);
                    }
                    toFlyBtn.setEnabled(true);
                    toFlyBtn.setBackgroundResource(isStyleTwo ? R.drawable.ic_to_fly2_off : R.drawable.ic_to_fly_off);
                    myHandler.removeMessages(NOTIFY_CLOSE_SEND_CONTROL);
                    myHandler.sendEmptyMessageDelayed(NOTIFY_CLOSE_SEND_CONTROL, 500);
                    break;
                // Ends the landing pulse. The click also queued a close for the same moment, but
                // this message was queued first and so runs first. It removes that close and
                // requeues it 500 ms later, so the thread closes about 1.5 s after the slide.
                case NOTIFY_TO_LAND:
                    if (sendControlThread != null) {
                        sendControlThread.setToLandValue(0);
                    }
                    toLandBtn.setEnabled(true);
                    toLandBtn.setBackgroundResource(isStyleTwo ? R.drawable.ic_to_land2_off : R.drawable.ic_to_land_off);
                    myHandler.removeMessages(NOTIFY_CLOSE_SEND_CONTROL);
                    myHandler.sendEmptyMessageDelayed(NOTIFY_CLOSE_SEND_CONTROL, 500);
                    break;
                case NOTIFY_CLOSE_SEND_CONTROL:
                    closeSendControl();
                    break;
                // Gesture photo. It clicks the photo button, flashes a white overlay that fades
                // from 0.9 to 0 over 800 ms, and resumes detection 1.2 s later, after the flash
                // has finished.
                case NOTIFY_PHOTO:
                    photoBtn.callOnClick();
                    backgroundIv.setBackgroundColor(Color.WHITE);
                    ObjectAnimator oa = ObjectAnimator.ofFloat(backgroundIv, "alpha", 0.9f, 0f);
                    oa.setDuration(800);
                    oa.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                            backgroundIv.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            backgroundIv.setVisibility(View.GONE);
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {

                        }
                    });
                    oa.start();
                    myHandler.sendEmptyMessageDelayed(NOTIFY_CONTINUE_DETECTOR, 1200);
                    break;
                // Re-arms the gesture thread and sets both its current and last hand to -1, so the
                // next gesture is read from a state where no hand has been seen.
                case NOTIFY_CONTINUE_DETECTOR:
                    LogUtils.i("---clean---");
                    if (mNcHandThread != null) {
                        mNcHandThread.setAction(true);
                        mNcHandThread.setNowHand(-1);
                        mNcHandThread.setLastHand(-1);
                    }
                    break;
                // Restores the normal photo icon for the current layout style.
                case NOTIFY_TYPE_PHOTO:
                    photoBtn.setBackgroundResource(isStyleTwo ? R.drawable.ic_photo2 : R.drawable.ic_photo);
                    break;
                // Posted 200 ms after tracking stops or is lost, to clear the box drawn on the
                // overlay.
                case NOTIFY_CLEAN_FOLLOW_RECT:
                    followView.cleanView();
                    break;
                // Auto-dismiss 2 s after the completion dialog appears. Clearing the field lets
                // the next end of calibration create a fresh dialog.
                case NOTIFY_TYPE_COMPLETE_DISMISS:
                    if (calibrationCompleteDialog != null) {
                        calibrationCompleteDialog.dismiss();
                        calibrationCompleteDialog = null;
                    }
                    break;
                // Posted once, from the first video frame. It fades the background image from
                // opaque to clear over 1 s to reveal the video behind it.
                case 3004:
                    ObjectAnimator oa1 = ObjectAnimator.ofFloat(backgroundIv, "alpha", 1f, 0f);
                    oa1.setDuration(1000);
                    oa1.start();
                    break;
                // Second step of vertical calibration, queued 2 s after code 4 unless code 5
                // removed it first. Drone type 0 uses the _120 animation and the others use _110.
                case NOTIFY_TYPE_DRONE_DOWN:
                    if (calibrationAnimDlalog != null) {
                        if (MyApplication.DRONE_TYPE == 0) {
                            calibrationAnimDlalog.setRefreshAnim(4, R.drawable.anim_list_cal_vertical_120,
                                    R.string.calibration_message_lay_down);
                        } else {
                            calibrationAnimDlalog.setRefreshAnim(4, R.drawable.anim_list_cal_vertical_110,
                                    R.string.calibration_message_lay_down);
                        }
                    }
                    break;
                // obj holds x, y, w and h in the 1280x720 frame, and a zero in any field skips the
                // result. With a coefficient of 0.667 per axis, {640, 360, 100, 50} becomes a view
                // box from (960, 540) to (1110, 615).
                case TrackThread.TRACK_RESULT:
                    int[] rect = (int[]) msg.obj;
                    if (rect[0] != 0 && rect[1] != 0 && rect[2] != 0 && rect[3] != 0) {
                        Rect rect1 = new Rect();
                        rect1.left = (int) (rect[0] / coefficientX);
                        rect1.top = (int) (rect[1] / coefficientY);
                        rect1.right = rect1.left + (int) (rect[2] / coefficientX);
                        rect1.bottom = rect1.top + (int) (rect[3] / coefficientY);
                        followView.setFollowRect(rect1);
                        // The centre is taken in frame coordinates, not view ones: for the example
                        // above, 640 + 100/2 = 690 goes to the PID.
                        int center = rect[0] + (rect[2] / 2);
                        int rotate = FollowUtils.getPidRotate(center);
                        if (isFollow && sendControlThread != null) {
                            sendControlThread.setRotate(rotate);
                        }
                    }
                    break;
                // Tracking lost: following stops, the PID is reset and rotate is set to 64, the
                // same value written wherever tracking stops. The box is cleared 200 ms later. The
                // tracker thread is not cancelled here, so the user can draw a new box.
                case TrackThread.TRACK_LOSE:
                    isFollow = false;
                    LogUtils.e("跟丢了！！！！");
                    FollowUtils.cancelPid();
                    if (sendControlThread != null) {
                        sendControlThread.setRotate(64);
                    }
                    myHandler.sendEmptyMessageDelayed(NOTIFY_CLEAN_FOLLOW_RECT, 200);
                    showToast(R.string.lost_please_reselect_the_target);
                    break;
                case TrackThread.TRACK_TIME:
                    LogUtils.i("跟随耗时：" + msg.obj);
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Set while a waypoint flight is under way. While it holds, map taps and marker deletion are
     * ignored.
     */
    private boolean pointFlying = false;
    /**
     * Seconds to wait for a finishing state before NOTIFY_STOP_POINT_FLYING clears pointFlying. It
     * is recomputed each time markers are sent.
     */
    private int pointFlyOutTime = 10;

    /**
     * The layout is chosen by drone type before ButterKnife binds views from it. initView must run
     * before initYuvListener because that method uses followView. Registering as the analysis
     * listener comes after binding, so packets reaching data() find the views ready.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setShowPhotoAnimation(false);
        super.onCreate(savedInstanceState);
        isStyleTwo = MyApplication.DRONE_TYPE == 0 || MyApplication.DRONE_TYPE == 3||MyApplication.DRONE_TYPE==4;
        if (isStyleTwo) {
            setContentView(R.layout.activity_control2);
        } else {
            setContentView(R.layout.activity_control);
        }
        ButterKnife.bind(this);
        initView();
        initListener();
        initYuvListener();
        MyApplication.getInstance().setAnalysisListener(this);
        // When the application's auto-send flag is set, the stored settings are pushed to the
        // drone as soon as the screen opens.
        if (MyApplication.isAutoSendSetting()) {
            if (settingPopupWindow == null) {
                settingPopupWindow = new SettingPopupWindow(getContext());
            }
            settingPopupWindow.sendSettingData();
        }
        // The map is initialised only once, even if this activity is created again.
        if (!mapLayout.isInit()) {
            mapLayout.init(getContext());
        }
    }

    /**
     * Builds the follow overlay, seeds view tags and picks the icon arrays for the layout style.
     * Every tag that is later cast to boolean or int must be set here first, or the first cast
     * would fail on a null tag.
     */
    private void initView() {
        sharedPreferencesUtils = new SharedPreferencesUtils(getContext());
        followView = new FollowView(getContext());
        // Index 1 places the overlay just above the first child of mLayout, so it covers the video
        // but stays under later children.
        mLayout.addView(followView, 1, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        isBgShow = true;
        backBtn.setOnClickListener(this);
        showControlBtn.setOnClickListener(this);
        albumBtn.setOnClickListener(this);
        vrBtn.setOnClickListener(this);
        revBtn.setOnClickListener(this);
        showFollowBtn.setOnClickListener(this);
        photoBtn.setOnClickListener(this);
        audioRecordBtn.setTag(false);
        audioRecordBtn.setOnClickListener(this);
        recVideoBtn.setTag(false);
        recVideoBtn.setOnClickListener(this);
        toFlyBtn.setOnClickListener(this);
        toLandBtn.setOnClickListener(this);
        goHomeBtn.setTag(false);
        goHomeBtn.setOnClickListener(this);
        detectorHandBtn.setOnClickListener(this);
        trackBtn.setTag(false);
        trackBtn.setOnClickListener(this);
        settingBtn.setOnClickListener(this);
        flightRecordBtn.setOnClickListener(this);
        mapShowBtn.setOnClickListener(this);
        mapZoomBtn.setTag(false);
        mapZoomBtn.setOnClickListener(this);
        deleteMarkerBtn.setOnClickListener(this);
        deleteSingleMarkerBtn.setOnClickListener(this);
        markerSendBtn.setOnClickListener(this);
        // The GPS follow button holds two tags. The plain tag says whether GPS follow is on, and
        // the keyed tag marks that the user has just toggled it, which packet 194 reads to decide
        // whether to show a toast.
        gpsFollowBtn.setTag(false);
        gpsFollowBtn.setTag(R.id.gps_follow_btn, false);
        gpsFollowBtn.setOnClickListener(this);
        mapTypeBtn.setTag(0);
        mapTypeBtn.setOnClickListener(this);
        gpsStatusIv.setOnClickListener(this);
        remoteControlVIv.setOnClickListener(this);
        closeLogBtn.setOnClickListener(this);
        cleanLogBtn.setOnClickListener(this);
        logScrollBtn.setTag(true);
        logScrollBtn.setOnClickListener(this);
        showLogBtn.setOnClickListener(this);
        // Location updates start at once, so an accuracy value is available by the time GPS follow
        // is requested.
        sendFollowThread = new SendFollowThread(getContext());
        sendFollowThread.startLocation();
        if (isStyleTwo) {
            planeVImages = new int[]{R.drawable.ic_plane_v2_0, R.drawable.ic_plane_v2_1, R.drawable.ic_plane_v2_2,
                    R.drawable.ic_plane_v2_3, R.drawable.ic_plane_v2_4, R.drawable.ic_plane_v2_5};
            remoteVImages = new int[]{R.drawable.ic_remote_control2_0, R.drawable.ic_remote_control2_1,
                    R.drawable.ic_remote_control2_2, R.drawable.ic_remote_control2_3,
                    R.drawable.ic_remote_control2_4, R.drawable.ic_remote_control2_5};
            // The style-two GPS set also has four entries, so status values 0 to 3 are valid for
            // both sets.
            GPS_STATUS_RES = new int[]{R.drawable.ic_gps2_0, R.drawable.ic_gps2_2, R.drawable.ic_gps2_3, R.drawable.ic_gps2_5};
        } else {
            planeVImages = new int[]{R.drawable.ic_plane_v_0, R.drawable.ic_plane_v_1, R.drawable.ic_plane_v_2,
                    R.drawable.ic_plane_v_3, R.drawable.ic_plane_v_4, R.drawable.ic_plane_v_5};
            remoteVImages = new int[]{R.drawable.ic_remote_control_0, R.drawable.ic_remote_control_1,
                    R.drawable.ic_remote_control_2, R.drawable.ic_remote_control_3,
                    R.drawable.ic_remote_control_4, R.drawable.ic_remote_control_5};
            GPS_STATUS_RES = new int[]{R.drawable.ic_gps_0, R.drawable.ic_gps_1, R.drawable.ic_gps_2, R.drawable.ic_gps_3};
        }
    }

    /**
     * 初始化监听
     */
    private void initListener() {
        // A map tap adds a waypoint marker unless a waypoint flight is in progress.
        mapLayout.setOnMapClickListener(new CustomMapView.OnMapClickListener() {
            @Override
            public void onMapClick(LngLat lngLat) {
                if (!pointFlying) {
                    mapLayout.addMarker(lngLat);
                }
            }
        });
    }

    /**
     * 每帧图像数据回调
     *
     * @param width  宽
     * @param height 高
     * @param data   每帧的数据
     */
    @Override
    public void onUpdateFrame(int width, int height, byte[] data) {
        super.onUpdateFrame(width, height, data);
        // JPEG streams are passed on as raw bytes and other streams as YUV with their size. The
        // gesture thread is also told on each frame whether video is being recorded.
        if (PlayInfo.streamType == PlayInfo.StreamType.JPEG) {
            if (mNcHandThread != null) {
                mNcHandThread.setJpgData(data);
                mNcHandThread.setRecording((boolean) recVideoBtn.getTag());
            }
            if (trackThread != null) {
                trackThread.setJpgData(data);
            }
        } else {
            if (mNcHandThread != null) {
                mNcHandThread.setYuvInfo(data, width, height);
                mNcHandThread.setRecording((boolean) recVideoBtn.getTag());
            }
            if (trackThread != null) {
                trackThread.setYuvInfo(data, width, height);
            }
        }
        // Only the first frame triggers the background fade.
        if (isBgShow) {
            isBgShow = false;
            myHandler.sendEmptyMessage(3004);

        }
    }

    /**
     * yuv视图监听
     */
    private void initYuvListener() {
        // The box the user draws arrives in view pixels and is scaled to the 1280x720 frame the
        // tracker works in.
        followView.setOnFollowListener(new FollowView.OnFollowListener() {
            @Override
            public void follow(int x, int y, int w, int h) {
                // The scale from view to 1280x720 frame is computed once, at the first selection,
                // when the view has its size. A 1920x1080 view gives 0.667 per axis, so a tap at x
                // = 960 becomes 640. The TRACK_RESULT case divides by the same values.
                if (coefficientX == 0 || coefficientY == 0) {
                    coefficientX = 1280f / followView.getWidth();
                    coefficientY = 720f / followView.getHeight();
                }
                // Each value is truncated to an int after scaling, so a 10-pixel drag with a
                // coefficient of 0.667 becomes 6.
                int x1 = (int) (x * coefficientX);
                int y1 = (int) (y * coefficientY);
                int w1 = (int) (w * coefficientX);
                int h1 = (int) (h * coefficientY);
                LogUtils.i("开始跟随", x1, y1, w1, h1);
                int[] rect = {x1, y1, w1, h1};
                // isFollow is set before the tracker receives its box, so the first TRACK_RESULT
                // can already steer the drone.
                isFollow = true;
                if (trackThread != null) {
                    trackThread.setFollowData(rect);
                }
            }

            @Override
            public void onError() {
                // An overlay error is handled exactly like losing the target.
                myHandler.sendEmptyMessage(TrackThread.TRACK_LOSE);
            }
        });
        // Touching the overlay pauses the tracker's following so a new box can be drawn. Returning
        // false leaves the event for FollowView to handle.
        followView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        if (trackThread != null) {
                            trackThread.setFollow(false);
                        }
                        break;
                    default:
                        break;
                }
                return false;
            }
        });
    }

    /**
     * Dispatches every button tap. Actions that move the drone (take-off, landing, return-home,
     * tracking, GPS follow and waypoints) go through a slide-to-unlock dialog and act only in its
     * onSuccess callback.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.vr_btn:
                FunctionHelper.switchVRMode(new OnSwitchVRModeListener() {
                    @Override
                    public void onOpen() {
                        if (isStyleTwo) {
                            vrBtn.setBackgroundResource(R.drawable.ic_vr2_on);
                        } else {
                            vrBtn.setBackgroundResource(R.drawable.ic_vr_on);
                        }
                    }

                    @Override
                    public void onClose() {
                        if (isStyleTwo) {
                            vrBtn.setBackgroundResource(R.drawable.ic_vr2_off);
                        } else {
                            vrBtn.setBackgroundResource(R.drawable.ic_vr_off);
                        }
                    }
                });
                break;
            case R.id.setting_btn:
                if (settingPopupWindow == null) {
                    settingPopupWindow = new SettingPopupWindow(getContext());
                }
                settingPopupWindow.show(v);
                break;
            case R.id.gps_follow_btn:
                // Starting GPS follow is refused when the phone's accuracy value is above 10.
                // After confirmation it greys out the tracking button, so GPS follow and visual
                // tracking cannot run together. Turning it off also sets the keyed tag, but packet
                // 194 state 0 shows its toast only when the plain tag is true as well, so no toast
                // follows.
                if (!(boolean) gpsFollowBtn.getTag()) {
                    if (sendFollowThread.getAccuracy() > 10) {
                        showToast(R.string.weak_satellite_signal);
                        return;
                    }
                    UnLookDialog unLookDialog = new UnLookDialog(getContext());
                    unLookDialog.setTitle(R.string.gps_follow_dialog_title);
                    unLookDialog.setMessage(R.string.gps_follow_dialog_message);
                    unLookDialog.setOnUnLockListener(new SlideUnLockView.OnUnLockListener() {
                        @Override
                        public void onSuccess() {
                            unLookDialog.dismiss();
                            sendFollowThread.setFollow(true);
                            gpsFollowBtn.setTag(true);
                            gpsFollowBtn.setBackgroundResource(isStyleTwo ? R.drawable.ic_gps_follow2_on : R.drawable.ic_gps_follow_on);
                            gpsFollowBtn.setTag(R.id.gps_follow_btn, true);
                            ViewUtils.setEnabledByAlpha(trackBtn, false);
                        }
                    });
                    unLookDialog.show();
                } else {
                    sendFollowThread.setFollow(false);
                    gpsFollowBtn.setTag(false);
                    gpsFollowBtn.setBackgroundResource(isStyleTwo ? R.drawable.ic_gps_follow2_off : R.drawable.ic_gps_follow_off);
                    gpsFollowBtn.setTag(R.id.gps_follow_btn, true);
                    ViewUtils.setEnabledByAlpha(trackBtn, true);
                }
                break;
            case R.id.show_follow_btn:
                if (ViewUtils.isVisible(gpsFollowBtn)) {
                    gpsFollowBtn.setVisibility(View.GONE);
                    trackBtn.setVisibility(View.GONE);
                } else {
                    gpsFollowBtn.setVisibility(View.VISIBLE);
                    trackBtn.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.photo_btn:
                // Resolution depends on the hardware: 4K for drone type 4, 2K for type 0, 1080p
                // for firmware V3.8.1 with device id 25, and the library default otherwise. The
                // shutter sound plays only on success.
                OnPhotographListener listener = new OnPhotographListener() {
                    @Override
                    public void onSuccess() {
                        SoundPoolUtil.play(getContext(), R.raw.mic_photograph);
                    }
                };
                if (MyApplication.DRONE_TYPE == 4) {
                    addLog("拍照：分辨率 : P_4K");
                    FunctionHelper.photograph(MediaPixel.P_4K, listener);
                } else if (MyApplication.DRONE_TYPE == 0) {
                    addLog("拍照：分辨率 : P_2K_2048");
                    FunctionHelper.photograph(MediaPixel.P_2K_2048, listener);
                } else if (PlayInfo.firVersion.equals("V3.8.1") && PlayInfo.deviceId == 25) {
                    FunctionHelper.photograph(MediaPixel.P_1080, listener);
                } else {
                    FunctionHelper.photograph(listener);
                    addLog("拍照：分辨率 : 默认");

                }
                break;
            case R.id.rec_video_btn:
                // The recording tag is flipped by record()'s callbacks, not here, so the button
                // always reflects what the recorder reports.
                record(!(boolean) recVideoBtn.getTag());//反向录制
                break;
            case R.id.audio_record_btn:
                // RECORD_AUDIO is requested only when audio is being switched on, and the tag
                // turns true only if the permission is granted. record() reads the tag when it
                // starts a recording.
                if (!((boolean) audioRecordBtn.getTag())) {
                    new RxPermissions(this).request(Manifest.permission.RECORD_AUDIO).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Boolean>() {
                        @Override
                        public void accept(Boolean granted) throws Exception {
                            if (granted) {
                                if (isStyleTwo) {
                                    audioRecordBtn.setBackgroundResource(R.drawable.ic_audio2_on);
                                } else {
                                    audioRecordBtn.setBackgroundResource(R.drawable.ic_audio_on);
                                }
                                audioRecordBtn.setTag(true);
                            } else {
                                showToast("No permissions!");
                            }
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            LogUtils.e(throwable);
                            showToast("No permissions!");
                        }
                    });
                } else {
                    if (isStyleTwo) {
                        audioRecordBtn.setBackgroundResource(R.drawable.ic_audio2_off);
                    } else {
                        audioRecordBtn.setBackgroundResource(R.drawable.ic_audio_off);
                    }
                    audioRecordBtn.setTag(false);
                }
                break;
            case R.id.flight_record_btn:
                startActivity(MainActivity.class);
                break;
            case R.id.rev_btn:
                FunctionHelper.switchRev(new OnRevListener() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onEnd() {

                    }
                });
                break;
            case R.id.back_btn:
                finish();
                break;
            case R.id.show_control_btn:
                if (ViewUtils.isVisible(controlLayout1)) {
                    controlLayout1.setVisibility(View.GONE);
                    controlLayout2.setVisibility(View.GONE);
                    if (isStyleTwo) {
                        showControlBtn.setBackgroundResource(R.drawable.ic_control2_off);
                    } else {
                        showControlBtn.setBackgroundResource(R.drawable.ic_control_off);
                    }
                } else {
                    controlLayout1.setVisibility(View.VISIBLE);
                    controlLayout2.setVisibility(View.VISIBLE);
                    if (isStyleTwo) {
                        showControlBtn.setBackgroundResource(R.drawable.ic_control2_on);
                    } else {
                        showControlBtn.setBackgroundResource(R.drawable.ic_control_on);
                    }
                }
                break;
            case R.id.map_zoom_btn:
                // Toggles the map width between 315 dp and the full width of mLayout over 500 ms.
                // The button stays disabled until the animation ends so taps cannot stack, and the
                // listeners use the captured isOpen to pick the final icon.
                boolean isOpen = !(boolean) mapZoomBtn.getTag();
                mapZoomBtn.setTag(isOpen);
                ValueAnimator valueAnimator;
                if (isOpen) {
                    valueAnimator = ValueAnimator.ofInt(ViewUtils.dp2px(getContext(), 315), mLayout.getWidth());
                } else {
                    valueAnimator = ValueAnimator.ofInt(mLayout.getWidth(), ViewUtils.dp2px(getContext(), 315));
                }
                valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        Integer value = (Integer) animation.getAnimatedValue();
                        mapLayout.getLayoutParams().width = value;
                        mapLayout.requestLayout();
                    }
                });
                valueAnimator.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        mapZoomBtn.setEnabled(false);
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        mapZoomBtn.setEnabled(true);
                        if (isOpen) {
                            mapZoomBtn.setImageResource(R.drawable.ic_map_small);
                        } else {
                            mapZoomBtn.setImageResource(R.drawable.ic_map_big);
                        }
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
                valueAnimator.setDuration(500);
                valueAnimator.start();
                break;
            case R.id.map_show_btn:
                // The map circle radius is twice the distance setting, capped at 300 on a 5G link
                // and 100 otherwise. For example, a setting of 80 gives 160, which is kept on 5G
                // and cut to 100 otherwise. It is set before the map is shown.
                int circle_r = new SettingSPUtils(getContext()).getDistance() * 2;
                if (PlayInfo.is5G()) {
                    CustomMapView.CIRCLE_RADIUS = circle_r >= 300 ? 300 : circle_r;
                } else {
                    CustomMapView.CIRCLE_RADIUS = circle_r >= 100 ? 100 : circle_r;
                }
                // Hiding the map pauses it. Showing it resumes the map, scales it in from the
                // centre over 500 ms, and places a take-off marker at the phone's location if the
                // drone is flying and no such marker exists yet.
                if (ViewUtils.isVisible(mapLayout)) {
                    mapShowBtn.setBackgroundResource(isStyleTwo ? R.drawable.ic_map_show2_off : R.drawable.ic_map_show_off);
                    mapLayout.onPause();
                    mapLayout.setVisibility(View.GONE);
                } else {
                    mapShowBtn.setBackgroundResource(isStyleTwo ? R.drawable.ic_map_show2_on : R.drawable.ic_map_show_on);
                    ScaleAnimation animation = new ScaleAnimation(0, 1, 0, 1, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                    animation.setDuration(500);
                    mapLayout.onResume();
                    mapLayout.setVisibility(View.VISIBLE);
                    mapLayout.startAnimation(animation);
                    if (mapLayout.getMyLocation() != null && !mapLayout.isShowPlaneToFlyMarker() && isFlying()) {//判断是否飞行中
                        mapLayout.showPlaneToFlyMarker(new LngLat(mapLayout.getMyLocation().getLongitude(), mapLayout.getMyLocation().getLatitude()));
                    }
                    LogUtils.i(mapLayout.isShowPlaneToFlyMarker(), isFlying());
                }
                break;
            case R.id.delete_marker_btn:
                // Markers are frozen while a waypoint flight runs, so the route the drone received
                // is not edited underneath it.
                if (!pointFlying) {
                    mapLayout.cleanAllMarker();
                }
                break;
            case R.id.delete_single_marker_btn:
                if (!pointFlying) {
                    mapLayout.cleanLastMarker();
                }
                break;
            case R.id.map_type_btn:
                // The tag holds the map type, 0 for normal and 1 for satellite, and each tap
                // switches to the other.
                if ((int) mapTypeBtn.getTag() == 1) {
                    mapLayout.setMapType(0);
                    mapTypeBtn.setTag(0);
                    mapTypeBtn.setBackgroundResource(R.drawable.ic_map_type_normal);
                } else {
                    mapLayout.setMapType(1);
                    mapTypeBtn.setTag(1);
                    mapTypeBtn.setBackgroundResource(R.drawable.ic_map_type_satellite);
                }
                break;
            case R.id.marker_send_btn:
                // Sending requires at least one marker and a slide confirmation.
                if (!mapLayout.getAllLngLat().isEmpty()) {
                    UnLookDialog unLookDialog = new UnLookDialog(getContext());
                    unLookDialog.setTitle(R.string.marker_dialog_title);
                    unLookDialog.setMessage(R.string.marker_dialog_message);
                    unLookDialog.setOnUnLockListener(new SlideUnLockView.OnUnLockListener() {
                        @Override
                        public void onSuccess() {
                            unLookDialog.dismiss();
                            //发送协议
                            byte[] head = new byte[133];
                            // A 133-byte packet: four fixed header bytes, then 8 bytes per marker,
                            // then one checksum byte. That leaves 128 bytes, room for 16 markers,
                            // and unused slots stay zero. Each coordinate is degrees times 10^7 as
                            // a big-endian int; for example, 113.5 becomes 1135000000, written as
                            // 43 A6 B9 C0.
                            head[0] = (byte) 0x5A;
                            head[1] = (byte) 0x55;
                            head[2] = (byte) 0x81;
                            head[3] = (byte) 0x07;
                            // current starts at 3, so the first pre-increment writes to index 4,
                            // just after the header.
                            int current = 3;
                            for (LngLat lngLat : mapLayout.getAllLngLat()) {
                                int longitude = (int) (lngLat.getLongitude() * 10000000);
                                int latitude = (int) (lngLat.getLatitude() * 10000000);
                                head[++current] = (byte) ((longitude & 0xff000000) >> 24);
                                head[++current] = (byte) ((longitude & 0xff0000) >> 16);
                                head[++current] = (byte) ((longitude & 0xff00) >> 8);
                                head[++current] = (byte) (longitude & 0xff);

                                head[++current] = (byte) ((latitude & 0xff000000) >> 24);
                                head[++current] = (byte) ((latitude & 0xff0000) >> 16);
                                head[++current] = (byte) ((latitude & 0xff00) >> 8);
                                head[++current] = (byte) (latitude & 0xff);
                            }
                            // XOR of every byte from index 2 to the end, which leaves out the
                            // first two header bytes. The last byte is still zero while it is
                            // folded in, so it does not change the result before it receives the
                            // checksum.
                            byte xor = 0;
                            for (int i = 2; i < head.length; ++i)
                                xor ^= head[i];
                            head[head.length - 1] = xor;
                            // Timeout grows with the route: one marker gives 10 s and three
                            // markers give 2 × 7 + 10 = 24 s.
                            pointFlyOutTime = (mapLayout.getAllLngLat().size() - 1) * 7 + 10;
                            LogUtils.i("发送指点数据", pointFlyOutTime);
                            MyApplication.getInstance().writeUDPCmd(head);
                        }
                    });
                    unLookDialog.show();
                }
                break;
            case R.id.detector_hand_btn:
                // Tapping while detection runs cancels the thread and clears the field. Starting
                // needs confirmation and gives the new thread myHandler for its countdown and
                // record messages.
                if (mNcHandThread != null) {
                    if (mNcHandThread != null) {
                        mNcHandThread.cancel();
                        mNcHandThread = null;
                    }
                    detectorHandBtn.setBackgroundResource(isStyleTwo ? R.drawable.ic_detector_hand_off2 : R.drawable.ic_detector_hand_off);
                } else {
                    UnLookDialog unLookDialog = new UnLookDialog(getContext());
                    // The title carries hand images in place of the placeholders, at text size 13.
                    unLookDialog.setTitle(getDetectorHandDialogTitle(), 13);
                    unLookDialog.setMessage(R.string.detector_hand_dialog_message);
                    unLookDialog.setOnUnLockListener(new SlideUnLockView.OnUnLockListener() {
                        @Override
                        public void onSuccess() {
                            unLookDialog.dismiss();
                            mNcHandThread = new NcHandThread(ControlActivity.this, myHandler);
                            mNcHandThread.start();
                            detectorHandBtn.setBackgroundResource(isStyleTwo ? R.drawable.ic_detector_hand_on2 : R.drawable.ic_detector_hand_on);
                        }
                    });
                    unLookDialog.show();
                }
                break;
            case R.id.gps_status_iv:
                // The count goes back to 0 whenever the gap since the previous tap is 1 s or more
                // and grows by one otherwise. Taps at 0, 0.4 and 0.8 s give counts 0, 1 and 2, so
                // the third quick tap opens SeekPlaneActivity.
                long t = System.currentTimeMillis();
                if (t - gpsButtonClickTime < 1000) {
                    ++gpsButtonClickCount;
                } else {
                    gpsButtonClickCount = 0;
                }
                gpsButtonClickTime = t;
                if (gpsButtonClickCount >= 2) {
                    gpsButtonClickCount = 0;
                    startActivity(SeekPlaneActivity.class);
                }
                break;
            case R.id.remote_control_v_iv:
                // Same counting as the GPS icon but with a threshold of 6, so seven quick taps
                // reveal the on-screen log and its buttons.
                long t1 = System.currentTimeMillis();
                if (t1 - remoteControlClickTime < 1000) {
                    ++remoteControlClickCount;
                } else {
                    remoteControlClickCount = 0;
                }
                remoteControlClickTime = t1;
                if (remoteControlClickCount >= 6) {
                    remoteControlClickCount = 0;
                    logSv.setVisibility(View.VISIBLE);
                    logControlLayout.setVisibility(View.VISIBLE);
                    Toast.makeText(getContext(), "显示日志", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.go_home_btn:
                // Turning return-home on sets the tag before the close queued 1 s later runs.
                // Because closeSendControl keeps the thread while this tag is true, the go-home
                // value keeps being sent. Visual tracking is stopped exactly as the tracking
                // button does it.
                if (!(boolean) goHomeBtn.getTag()) {
                    UnLookDialog unLookDialog = new UnLookDialog(getContext());
                    unLookDialog.setTitle(R.string.go_home_dialog_title);
                    unLookDialog.setMessage(R.string.go_home_dialog_message);
                    unLookDialog.setOnUnLockListener(new SlideUnLockView.OnUnLockListener() {
                        @Override
                        public void onSuccess() {
                            unLookDialog.dismiss();
                            goHomeBtn.setTag(true);
                            startSendControl();
                            sendControlThread.setGoHome(1);
                            goHomeBtn.setBackgroundResource(isStyleTwo ? R.drawable.ic_go_home2_on : R.drawable.ic_go_home_on);
                            if (trackThread != null) {
                                trackThread.cancel();
                                showToast(R.string.clear_the_picture_frame);
                            }
                            trackThread = null;
                            trackBtn.setTag(false);
                            trackBtn.setBackgroundResource(isStyleTwo ? R.drawable.ic_track2_off : R.drawable.ic_track_off);
                            followView.setTouch(false);
                            FollowUtils.cancelPid();
                            if (sendControlThread != null) {
                                sendControlThread.setRotate(64);
                            }
                            ViewUtils.setEnabledByAlpha(gpsFollowBtn, true);
                            myHandler.sendEmptyMessageDelayed(NOTIFY_CLEAN_FOLLOW_RECT, 200);
                            myHandler.sendEmptyMessageDelayed(NOTIFY_CLOSE_SEND_CONTROL, 1000);
                        }
                    });
                    unLookDialog.show();
                } else {
                    // Turning return-home off sends 0 and closes the thread 1 s later unless
                    // tracking is on, which leaves time for the 0 to go out.
                    sendControlThread.setGoHome(0);
                    myHandler.sendEmptyMessageDelayed(NOTIFY_CLOSE_SEND_CONTROL, 1000);
                    goHomeBtn.setBackgroundResource(isStyleTwo ? R.drawable.ic_go_home2_off : R.drawable.ic_go_home_off);
                    goHomeBtn.setTag(false);
                }
                break;
            case R.id.to_land_btn:
                // Landing is a one-second pulse: the value is set to 1 now and NOTIFY_TO_LAND
                // resets it to 0. Visual tracking stops at the same time.
                UnLookDialog unLookDialog = new UnLookDialog(getContext());
                unLookDialog.setTitle(R.string.to_land_dialog_title);
                unLookDialog.setMessage(R.string.to_land_dialog_message);
                unLookDialog.setOnUnLockListener(new SlideUnLockView.OnUnLockListener() {
                    @Override
                    public void onSuccess() {
                        unLookDialog.dismiss();
                        startSendControl();
                        sendControlThread.setToLandValue(1);
                        toLandBtn.setEnabled(false);
                        toLandBtn.setBackgroundResource(isStyleTwo ? R.drawable.ic_to_land2_on : R.drawable.ic_to_land_on);
                        myHandler.sendEmptyMessageDelayed(NOTIFY_TO_LAND, 1000);
                        if (trackThread != null) {
                            trackThread.cancel();
                            showToast(R.string.clear_the_picture_frame);
                        }
                        trackThread = null;
                        trackBtn.setTag(false);
                        trackBtn.setBackgroundResource(isStyleTwo ? R.drawable.ic_track2_off : R.drawable.ic_track_off);
                        followView.setTouch(false);
                        FollowUtils.cancelPid();
                        if (sendControlThread != null) {
                            sendControlThread.setRotate(64);
                        }
                        ViewUtils.setEnabledByAlpha(gpsFollowBtn, true);
                        myHandler.sendEmptyMessageDelayed(NOTIFY_CLEAN_FOLLOW_RECT, 200);
                        myHandler.sendEmptyMessageDelayed(NOTIFY_CLOSE_SEND_CONTROL, 1000);
                    }
                });
                unLookDialog.show();
                break;
            case R.id.to_fly_btn:
                // Take-off is a one-second pulse like landing, but it leaves tracking untouched.
                // The button is disabled until NOTIFY_TO_FLY re-enables it.
                UnLookDialog toFlyDialog = new UnLookDialog(getContext());
                toFlyDialog.setTitle(R.string.to_fly_dialog_title);
                toFlyDialog.setMessage(R.string.to_fly_dialog_message);
                toFlyDialog.setOnUnLockListener(new SlideUnLockView.OnUnLockListener() {
                    @Override
                    public void onSuccess() {
                        toFlyDialog.dismiss();
                        startSendControl();
                        sendControlThread.setToFlyValue(1);
                        toFlyBtn.setEnabled(false);
                        if (isStyleTwo) {
                            toFlyBtn.setBackgroundResource(R.drawable.ic_to_fly2_on);
                        } else {
                            toFlyBtn.setBackgroundResource(R.drawable.ic_to_fly_on);
                        }
                        myHandler.sendEmptyMessageDelayed(NOTIFY_TO_FLY, 1000);
                    }
                });
                toFlyDialog.show();
                break;
            case R.id.track_btn:
                // Stopping tracking cancels the tracker, resets rotate to 64, re-enables GPS
                // follow, clears the box after 200 ms and closes the thread after 1 s unless
                // return-home is on. Starting needs confirmation, gives the tracker myHandler,
                // allows box drawing, starts the control thread that the track tag then keeps
                // alive, and greys out GPS follow.
                if (trackThread != null) {
                    trackThread.cancel();
                    trackThread = null;
                    trackBtn.setTag(false);
                    trackBtn.setBackgroundResource(isStyleTwo ? R.drawable.ic_track2_off : R.drawable.ic_track_off);
                    followView.setTouch(false);
                    FollowUtils.cancelPid();
                    if (sendControlThread != null) {
                        sendControlThread.setRotate(64);
                    }
                    ViewUtils.setEnabledByAlpha(gpsFollowBtn, true);
                    myHandler.sendEmptyMessageDelayed(NOTIFY_CLEAN_FOLLOW_RECT, 200);
                    myHandler.sendEmptyMessageDelayed(NOTIFY_CLOSE_SEND_CONTROL, 1000);
                } else {
                    UnLookDialog trackDialog = new UnLookDialog(getContext());
                    trackDialog.setTitle(R.string.track_dialog_title, 13);
                    trackDialog.setMessage(R.string.track_dialog_message);
                    trackDialog.setOnUnLockListener(new SlideUnLockView.OnUnLockListener() {
                        @Override
                        public void onSuccess() {
                            trackDialog.dismiss();
                            trackThread = new TrackThread(myHandler);
                            trackThread.start();
                            trackBtn.setTag(true);
                            trackBtn.setBackgroundResource(isStyleTwo ? R.drawable.ic_track2_on : R.drawable.ic_track_on);
                            followView.setTouch(true);
                            startSendControl();
                            ViewUtils.setEnabledByAlpha(gpsFollowBtn, false);
                        }
                    });
                    trackDialog.show();
                }
                break;
            case R.id.album_btn:
                // Opens the media browser and finishes this screen, so onDestroy stops every
                // worker thread.
                startActivity(MyMediaActivity.intent(getContext(), ControlActivity.class, MyApplication.SAVE_PATH));
                finish();
                break;
            case R.id.show_log_btn:
                startActivity(LogListActivity.class);
                break;
            case R.id.log_scroll_btn:
                // The tag says whether the log scrolls automatically, and the label names the
                // opposite action, which the next tap performs.
                boolean mCurrentLogScroll = !(boolean) logScrollBtn.getTag();
                if (mCurrentLogScroll) {
                    logScrollBtn.setText("关闭滚动");
                } else {
                    logScrollBtn.setText("开启滚动");
                }
                logScrollBtn.setTag(mCurrentLogScroll);
                break;
            case R.id.clean_log_btn:
                logTv.setText(null);
                break;
            case R.id.close_log_btn:
                logTv.setText(null);
                logSv.setVisibility(View.GONE);
                logControlLayout.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    /**
     * 飞机发送过来的消息
     *
     * @param what 类型
     * @param data 数据
     */
    @Override
    public void data(int what, byte[] data) {
        // One decoded packet per call, with what giving its type. Most cases read a fixed layout
        // without checking length; only the horizontal-angle and the two voltage cases look at
        // data.length. Flight alerts go through myHandler, while other cases update views
        // directly.
        switch (what) {
            case NOTIFY_TYPE_UPDATE_FLY_INFO_GPS:
                // Four bytes, little-endian, scaled by 10^7. The bytes C0 B9 A6 43 give
                // 1135000000, which becomes 113.5. The division is done in float, so the result
                // has float precision before it is widened to double.
                nowPlaneLon = (((data[0] & 0xff) | 0x00) | ((data[1] & 0xff) << 8) | ((data[2] & 0xff) << 16) | ((data[3] & 0xff) << 24)) / (float) 10000000;
                nowPlaneLat = (((data[4] & 0xff) | 0x00) | ((data[5] & 0xff) << 8) | ((data[6] & 0xff) << 16) | ((data[7] & 0xff) << 24)) / (float) 10000000;
                // 坐标有效且地图显示时更新飞机位置
                if (0 != nowPlaneLat && 0 != nowPlaneLon && mapLayout.isInit() && ViewUtils.isVisible(mapLayout)) {
                    if (ViewUtils.isVisible(mapLayout)) {
                        mapLayout.movePlane(nowPlaneLon, nowPlaneLat, nowPlaneAngle, 1);
                    }
                    // The last location is saved only for a valid fix while the map is visible.
                    sharedPreferencesUtils.savePlaneLastLocation(nowPlaneLon, nowPlaneLat);
                }
                // The info line is rebuilt on each GPS packet from the latest status, heading and
                // tilt values, and the phone's part is left empty until the follow thread has a
                // location.
                if (sendFollowThread != null) {
                    String myLocation = "";
                    if (sendFollowThread.getMyLocation() != null) {
                        myLocation = String.format("坐标:[%s , %s] 精度:%s",
                                sendFollowThread.getMyLocation().getLongitude(),
                                sendFollowThread.getMyLocation().getLatitude(),
                                sendFollowThread.getAccuracy());
                    }
                    String info = String.format("飞机坐标[%s , %s]  gps信号:%s  角度:%s  前后倾斜角度:%s  左右倾斜角度:%s  手机gps信息:%s", nowPlaneLon, nowPlaneLat, gpsStatus, nowPlaneAngle, planeYAngle, planeXAngle, myLocation);
                    if (!info.equals(lastInfoLog)) {//避免打印重复log
                        addLog(info);
                        lastInfoLog = info;
                    }
                }
                break;
            case NOTIFY_TYPE_UPDATE_FLY_INFO_GPS_STATUS:
                // The status byte is used directly as an index into the four-entry icon array.
                gpsStatus = data[0];
                gpsStatusIv.setBackgroundResource(GPS_STATUS_RES[gpsStatus]);
                break;
            case NOTIFY_TYPE_UPDATE_FLY_INFO_ANGLE:
                // Unsigned 16-bit heading, big-endian with data[0] high, so 01 2C gives 300.
                nowPlaneAngle = (data[1] & 0xff) | 0x00 | ((data[0] & 0xff) << 8);
                break;
            case NOTIFY_TYPE_UPDATE_FLY_INFO_HORIZONTAL_ANGLE:
                if (data != null && data.length >= 2) {
                    // Tilt values stay as signed bytes, so each lies between -128 and 127.
                    planeYAngle = data[0];
                    planeXAngle = data[1];
                }
                break;
            case 2016://重置飞机电量档位
                // Sets the stored battery level back to 6, the same value used when no level has
                // been stored yet.
                planeVIv.setTag(6);
                break;
            case NOTIFY_TYPE_UPDATE_FLY_INFO_DISTANCE:
                // Four 2-byte fields are converted by TransformationUtils. Byte 8 is a status byte
                // that is tracked across packets.
                float distance = TransformationUtils.byte2ToFloat(new byte[]{data[0], data[1]});
                float height = TransformationUtils.byte2ToFloat(new byte[]{data[2], data[3]});
                float speed = TransformationUtils.byte2ToFloat(new byte[]{data[4], data[5]});
                float vSpeed = TransformationUtils.byte2ToFloat(new byte[]{data[6], data[7]});
                if (flyInfoDistanceStats.size() >= 3) {
                    flyInfoDistanceStats.remove(0);
                }
                flyInfoDistanceStats.add(data[8]);
                // && binds tighter than ||, so a height of 0 or below shows zeros on its own, as
                // do three 0x0F status bytes in a row. A single 0x0F with a positive height
                // matches neither branch and leaves the display and the record unchanged.
                if (flyInfoDistanceStats.size() >= 3
                        && flyInfoDistanceStats.get(0) == (byte) 0x0F
                        && flyInfoDistanceStats.get(1) == (byte) 0x0F
                        && flyInfoDistanceStats.get(2) == (byte) 0x0F
                        || height <= 0) {
                    // isFlying compares the distance text against this exact string, so both must
                    // stay identical.
                    planeDistanceInfoTv.setText("D:0.0 H:0.0 DS:0.0 VS:0.0");
                    addLog(String.format("D:%s  H:%s  DS:%s  VS:%s", 0.0f, 0.0f, 0.0f, 0.0f));
                } else if (data[8] != (byte) 0x0F) {
                    String flyInfo = String.format("D:%s  H:%s  DS:%s  VS:%s", distance, height, speed, vSpeed);
                    planeDistanceInfoTv.setText(flyInfo);
                    addLog(flyInfo);
                    // Creates the record here if the take-off state was missed, then keeps the
                    // maximum distance, height and speed. Distance is stored at most as 600, so a
                    // reading of 650 over a stored 500 is saved as 600.
                    initFlightBean();
                    if (flightBean != null) {
                        if (distance > flightBean.getDistance()) {
                            if (distance > 600.0f) {
                                distance = 600.0f;
                            }
                            flightBean.setDistance(distance);
                        }
                        if (height > flightBean.getAltitude()) {
                            flightBean.setAltitude(height);
                        }
                        if (speed > flightBean.getSpeed()) {
                            flightBean.setSpeed(speed);
                        }
                    }
                }
                break;
            case 4027://飞行提示
                try {
                    // The text is decoded as GBK. Alerts containing the stop words are dropped,
                    // and the rest are queued as NOTIFY_UPDATE_FLY_ALERT.
                    String alert = new String(data, "GBK");
                    if (!alert.contains("停机") && !alert.contains("Prompt Stop")) {
                        Message msg = new Message();
                        msg.what = NOTIFY_UPDATE_FLY_ALERT;
                        msg.obj = alert;
                        myHandler.sendMessage(msg);
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                break;
            case 4028://隐藏飞行提示
                // Removes any pending hide, such as the compass one queued with a 1 s delay, and
                // then hides at once.
                myHandler.removeMessages(NOTIFY_HIDE_FLY_ALERT);
                myHandler.sendEmptyMessage(NOTIFY_HIDE_FLY_ALERT);
                break;
            case 4029://指点飞行状态
                // Waypoint state byte: 1 and 2 keep the flight active, 3 and 4 end it and finish
                // the map route, and 5 only clears the flag.
                byte pointState = data[0];
                if (pointState == 1) {
                    LogUtils.i("飞机收到数据");
                    pointFlying = true;
                    myHandler.removeMessages(NOTIFY_STOP_POINT_FLYING);
                    // Each state 1 or 2 restarts the timeout. With three markers, the flag clears
                    // 24 s after the last such packet unless a finishing state arrives first.
                    myHandler.sendEmptyMessageDelayed(NOTIFY_STOP_POINT_FLYING, pointFlyOutTime * 1000);
                } else if (pointState == 2) {
                    LogUtils.i("开始飞行");
                    showToast(getString(R.string.begin_flying));
                    pointFlying = true;
                    myHandler.removeMessages(NOTIFY_STOP_POINT_FLYING);
                    myHandler.sendEmptyMessageDelayed(NOTIFY_STOP_POINT_FLYING, pointFlyOutTime * 1000);
                } else if (pointState == 3) {
                    LogUtils.i("飞行中断");
                    showToast(getString(R.string.flight_interruption));
                    mapLayout.finishFlying();
                    pointFlying = false;
                    myHandler.removeMessages(NOTIFY_STOP_POINT_FLYING);
                } else if (pointState == 4) {
                    LogUtils.i("飞行完成");
                    showToast(getString(R.string.flight_complete));
                    mapLayout.finishFlying();
                    pointFlying = false;
                    myHandler.removeMessages(NOTIFY_STOP_POINT_FLYING);
                } else if (pointState == 5) {
                    LogUtils.i("不适合飞行");
                    showToast(getString(R.string.unsuitable_flying));
                    pointFlying = false;
                    myHandler.removeMessages(NOTIFY_STOP_POINT_FLYING);
                }
                break;
            case 4030://飞行状态
                // Flight state byte: 0 acknowledges settings, 1 asks for them, 3 is take-off, 2
                // and 8 are stops, and 15 lowers the battery icon and stops tracking.
                byte flyState = data[0];
                LogRecordUtils.addLog("飞机飞行状态" + flyState);
                if (flyState == 0) {
                    LogRecordUtils.addLog("飞机收到设置数据");
                    LogUtils.i("飞机收到设置数据");
                    if (settingPopupWindow != null) {
                        settingPopupWindow.sendSuccess();
                    }
                } else if (flyState == 1) {
                    LogRecordUtils.addLog("请求发送设置数据");
                    LogUtils.i("情求发送设置数据");
                    if (settingPopupWindow == null) {
                        settingPopupWindow = new SettingPopupWindow(getContext());
                    }
                    settingPopupWindow.sendSettingData();
                } else if (flyState == 3) {
                    LogUtils.i("飞机起飞");
                    isFly = true;
                    initFlightBean();
                    // The take-off marker goes at the last plane fix, and only if one has been
                    // received.
                    if (0 != nowPlaneLon && 0 != nowPlaneLat) {
                        mapLayout.showPlaneToFlyMarker(new LngLat(nowPlaneLon, nowPlaneLat));
                    }
                } else if (flyState == 2) {
                    LogUtils.i("飞机正常停止");
                    Toast.makeText(this, R.string.normal_stop, Toast.LENGTH_SHORT).show();
                    // The record is saved before the reset, and saving clears it, so the next
                    // take-off starts a new record.
                    saveFlightBean();
                    setDefaultStatus();
                    isFly = false;
                    mapLayout.cleanPlaneToFlyMarker();
                } else if (flyState == 8) {
                    Toast.makeText(this, R.string.emergency_stop, Toast.LENGTH_SHORT).show();
                    LogUtils.i("飞机紧急停止");
                    saveFlightBean();
                    setDefaultStatus();
                    isFly = false;
                    mapLayout.cleanPlaneToFlyMarker();
                } else if (flyState == 15) {
                    // Shows the second battery image and stores level 2 only when the stored level
                    // is 2 or higher, so a level already at 1 is not raised. Tracking then stops
                    // the same way the tracking button stops it.
                    if (planeVIv.getTag() == null) {
                        planeVIv.setTag(6);
                    }
                    if ((int) planeVIv.getTag() >= 2) {
                        planeVIv.setImageResource(planeVImages[1]);
                        planeVIv.setTag(2);
                    }
                    if (trackThread != null) {
                        trackThread.cancel();
                        showToast(R.string.clear_the_picture_frame);
                    }
                    trackThread = null;
                    trackBtn.setTag(false);
                    trackBtn.setBackgroundResource(isStyleTwo ? R.drawable.ic_track2_off : R.drawable.ic_track_off);
                    followView.setTouch(false);
                    FollowUtils.cancelPid();
                    if (sendControlThread != null) {
                        sendControlThread.setRotate(64);
                    }
                    ViewUtils.setEnabledByAlpha(gpsFollowBtn, true);
                    myHandler.sendEmptyMessageDelayed(NOTIFY_CLEAN_FOLLOW_RECT, 200);
                    myHandler.sendEmptyMessageDelayed(NOTIFY_CLOSE_SEND_CONTROL, 1000);
                }
                break;
            case 4031://校准状态
                // The calibration code is a signed byte, so 0xFF arrives as -1.
                byte calibration = data[0];
                LogUtils.d("校准，", calibration);
                LogRecordUtils.addLog("校准指令:" + calibration);
                // Drones other than types 0 and 3 use a text dialog. Codes 0 to 6 pick a prompt,
                // and -1 shows prompt 6 and closes it. The dialog is shown for any other code too,
                // keeping its old text. The break means lastCalibration is not updated for these
                // drones.
                if (MyApplication.DRONE_TYPE != 3 && MyApplication.DRONE_TYPE != 0) {
                    if (calibrationPrompts == null) {
                        calibrationPrompts = getResources().getStringArray(R.array.prompt);
                    }
                    if (calibrationDlg == null) {
                        calibrationDlg = new CalibrationDlalog(this);
                    }
                    if (calibration >= 0 && calibration <= 6) {
                        calibrationDlg.setMsg("" + calibrationPrompts[calibration]);
                    }
                    if (calibrationDlg != null && !calibrationDlg.isShowing()) {
                        calibrationDlg.show();
                    }
                    if (calibration == -1) {
                        calibrationDlg.setMsg("" + calibrationPrompts[6]);
                        calibrationDlg.dismiss();
                    }
                    break;
                }
                // Animated flow for types 0 and 3. Code 0 shows the level step as a still image, 3
                // starts the level animation, 4 shows the vertical step and queues lay-down 2 s
                // later, and 5 shows lay-down at once. Codes 4 and 5 do nothing unless 0 or 3 has
                // already created the dialog.
                if (calibration == 0) {
                    if (calibrationAnimDlalog == null) {
                        calibrationAnimDlalog = new CalibrationAnimDlalog(this);
                        calibrationAnimDlalog.show();
                        if (MyApplication.DRONE_TYPE == 0) {
                            calibrationAnimDlalog.setRefreshAnim(3, R.drawable.ic_cal_level_8, R.string.level_message);
                        } else {
                            calibrationAnimDlalog.setRefreshAnim(3, R.drawable.ic_cal_level_3_8, R.string.level_message);
                        }
                    }
                } else if (calibration == 3) {
                    if (calibrationAnimDlalog == null) {
                        calibrationAnimDlalog = new CalibrationAnimDlalog(this);
                        calibrationAnimDlalog.show();
                        if (MyApplication.DRONE_TYPE == 0) {
                            calibrationAnimDlalog.setRefreshAnim(1, R.drawable.anim_list_cal_level_120,
                                    R.string.calibration_message_level_w);
                        } else {
                            calibrationAnimDlalog.setRefreshAnim(1, R.drawable.anim_list_cal_level_110,
                                    R.string.calibration_message_level_w);
                        }
                    }
                } else if (calibration == 4) {
                    if (calibrationAnimDlalog != null) {
                        if (MyApplication.DRONE_TYPE == 0) {
                            calibrationAnimDlalog.setRefreshAnim(2, R.drawable.anim_list_cal_vertical_120,
                                    R.string.calibration_message_vertical_w);
                        } else {
                            calibrationAnimDlalog.setRefreshAnim(2, R.drawable.anim_list_cal_vertical_110,
                                    R.string.calibration_message_vertical_w);
                        }
                        myHandler.removeMessages(NOTIFY_TYPE_DRONE_DOWN);
                        myHandler.sendEmptyMessageDelayed(NOTIFY_TYPE_DRONE_DOWN, 2000);
                    }
                } else if (calibration == 5) {
                    myHandler.removeMessages(NOTIFY_TYPE_DRONE_DOWN);
                    if (calibrationAnimDlalog != null) {
                        if (MyApplication.DRONE_TYPE == 0) {
                            calibrationAnimDlalog.setRefreshAnim(4, R.drawable.anim_list_cal_vertical_120,
                                    R.string.calibration_message_lay_down);
                        } else {
                            calibrationAnimDlalog.setRefreshAnim(4, R.drawable.anim_list_cal_vertical_110,
                                    R.string.calibration_message_lay_down);
                        }
                    }
                }
                // Codes -1 and 2 end calibration. The completion dialog shows kind 2 if the
                // previous code was 3, 4 or 5, and kind 1 otherwise; for example, 3, 4, 5, 2 gives
                // 2, and 0, 2 gives 1. While one is showing, a second end code does nothing.
                if (calibration == -1 || calibration == 2) {
                    if (calibrationAnimDlalog != null) {
                        calibrationAnimDlalog.dismiss();
                        calibrationAnimDlalog = null;
                    }
                    if (calibrationCompleteDialog == null) {
                        calibrationCompleteDialog = new CalibrationCompleteDialog(this);
                        calibrationCompleteDialog.show();
                        if (lastCalibration != 3 && lastCalibration != 4 && lastCalibration != 5) {
                            calibrationCompleteDialog.setComplete(1);
                        } else {
                            calibrationCompleteDialog.setComplete(2);
                        }
                        myHandler.sendEmptyMessageDelayed(NOTIFY_TYPE_COMPLETE_DISMISS, 2000);
                    }
                }
                lastCalibration = calibration;
                break;
            case 4032://遥控器拍照
                // The remote's shutter goes through the photo button's click path, so it uses the
                // same resolution choice and sound.
                LoggingData.writeExten("遥控器拍照: " + ObjectUtils.bytesToHexString(data));
                photoBtn.callOnClick();
                break;
            case 4033://遥控器录像
                byte recordState = data[0];
                // Debounce: an event less than 300 ms after the previous one is dropped, but it
                // still moves lastRecordTime. Events at 0, 200 and 400 ms keep only the first, so
                // a steady burst stays suppressed until a 300 ms gap occurs.
                long now = System.currentTimeMillis();
                curRecordTime = now;
                if (now - lastRecordTime < 300) {
                    lastRecordTime = now;
                    return;
                }
                lastRecordTime = now;
                LoggingData.writeExten("遥控器录像: " + ObjectUtils.bytesToHexString(data));
                LogRecordUtils.addLog("录像 =" + recordState);
                // State 32 stops only if recording is on, and 16 starts only if it is off, so
                // repeated packets change nothing. Starting also reveals the control panel so the
                // recording button can be seen.
                if (recordState == 32 && (boolean) recVideoBtn.getTag()) {
                    LoggingData.writeExten("结束遥控器录像");
                    record(false);
                } else if (recordState == 16 && !(boolean) recVideoBtn.getTag()) {
                    LoggingData.writeExten("开始遥控器录像");
                    record(true);
                    if (!ViewUtils.isVisible(controlLayout1)) {
                        controlLayout1.setVisibility(View.VISIBLE);
                        controlLayout2.setVisibility(View.VISIBLE);
                        showControlBtn.setBackgroundResource(isStyleTwo ? R.drawable.ic_control2_on : R.drawable.ic_control_on);
                    }
                }
                break;
            case 194://GPS跟随状态
                byte state = data[0];
                // State 0 turns GPS follow off and shows the accuracy toast only if the user has
                // just switched it on. State 1 confirms it is on. The keyed tag is cleared after
                // either state.
                if (state == (byte) 0x00) {
                    if (((boolean) gpsFollowBtn.getTag(R.id.gps_follow_btn)) && (boolean) gpsFollowBtn.getTag() == true) {//判断是否是当前操作
                        Toast toast = Toast.makeText(getContext(), "Inaccurate accuracy!", Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }
                    gpsFollowBtn.setBackgroundResource(isStyleTwo ? R.drawable.ic_gps_follow2_off : R.drawable.ic_gps_follow_off);
                    gpsFollowBtn.setTag(false);
                    ViewUtils.setEnabledByAlpha(trackBtn, true);
                    sendFollowThread.setFollow(false);
                } else if (1 == state) {
                    gpsFollowBtn.setBackgroundResource(isStyleTwo ? R.drawable.ic_gps_follow2_on : R.drawable.ic_gps_follow_on);
                    gpsFollowBtn.setTag(true);
                    sendFollowThread.setFollow(true);
                }
                gpsFollowBtn.setTag(R.id.gps_follow_btn, false);
                break;
            case 4034://四轴电压
                float planeVoltage;
                // A single byte is converted by ElectricityUtils. Otherwise the value is
                // little-endian in hundredths of a volt, so 9A 01 gives 410, which is 4.10 V.
                if (data.length == 1) {
                    planeVoltage = ElectricityUtils.toFloat(data[0]);
                } else {
                    planeVoltage = (((data[1] & 0xff) << 8) + (data[0] & 0xff)) / 100f;
                }
                flyInfoPlaneV = planeVoltage;
                if (planeVIv.getTag() == null) {
                    planeVIv.setTag(6);
                }
                // The stored level is passed in with the voltage. Results 1 and 3 to 6 set the
                // matching image and tag, and any other result, including 2, leaves both
                // unchanged.
                int index1 = (int) planeVIv.getTag();
                int flyV = ElectricityUtils.newPlane(planeVoltage, index1);
                switch (flyV) {
                    case 1:
                        planeVIv.setImageResource(planeVImages[0]);
                        planeVIv.setTag(1);
                        break;
                    case 3:
                        planeVIv.setImageResource(planeVImages[2]);
                        planeVIv.setTag(3);
                        break;
                    case 4:
                        planeVIv.setImageResource(planeVImages[3]);
                        planeVIv.setTag(4);
                        break;
                    case 5:
                        planeVIv.setImageResource(planeVImages[4]);
                        planeVIv.setTag(5);
                        break;
                    case 6:
                        planeVIv.setImageResource(planeVImages[5]);
                        planeVIv.setTag(6);
                        break;
                }
                break;
            case 4035://遥控器电压
                float remoteVoltage;
                if (data.length == 1) {
                    remoteVoltage = ElectricityUtils.toFloat(data[0]);
                } else {
                    remoteVoltage = (((data[1] & 0xff) << 8) + (data[0] & 0xff)) / 100f;
                }
                flyInfoControlV = remoteVoltage;
                // The plane voltage shown is the latest one received, which is 0 until a plane
                // voltage packet has arrived.
                tvVoltage.setText("飞机电压=" + flyInfoPlaneV + "    遥控电压=" + flyInfoControlV);
                addLog("飞机电压=" + flyInfoPlaneV + "    遥控电压=" + flyInfoControlV);

                // control returns a 1-based level, so subtracting one indexes the six remote
                // images.
                int control = ElectricityUtils.control(remoteVoltage);
                remoteControlVIv.setImageResource(remoteVImages[control - 1]);
                break;
            default:
                break;

        }

    }

    /**
     * Creates the record only when none exists, stamping its start time at creation.
     */
    private void initFlightBean() {
        if (flightBean == null) {
            flightBean = new FlightBean();
            flightBean.setDate(System.currentTimeMillis());
        }
    }

    /**
     * The DAO is created lazily. Clearing the record after saving means a second stop packet logs
     * a failure instead of saving the same flight twice.
     */
    private void saveFlightBean() {
        if (flightBean != null) {
            if (flightDao == null) {
                flightDao = new FlightDao(getContext());
            }
            flightDao.save(flightBean);
            LogUtils.i("保存飞行记录 " + flightBean);
            flightBean = null;
        } else {
            LogUtils.e("保存飞行记录失败");
        }
    }

    /**
     * 修改所有状态为默认状态
     */
    private void setDefaultStatus() {
        // Resets GPS follow and return-home to off. The delayed close is queued only if a control
        // thread exists. Tracking is left as it is.
        ViewUtils.setEnabledByAlpha(gpsFollowBtn, true);
        gpsFollowBtn.setTag(false);
        gpsFollowBtn.setBackgroundResource(isStyleTwo ? R.drawable.ic_gps_follow2_off : R.drawable.ic_gps_follow_off);
        sendFollowThread.setFollow(false);
        goHomeBtn.setBackgroundResource(isStyleTwo ? R.drawable.ic_go_home2_off : R.drawable.ic_go_home_off);
        goHomeBtn.setTag(false);
        if (sendControlThread != null) {
            sendControlThread.setGoHome(0);
            myHandler.sendEmptyMessageDelayed(NOTIFY_CLOSE_SEND_CONTROL, 1000);
        }
    }



    /**
     * Starts the control thread only if none is running, so repeated commands share one thread.
     */
    private void startSendControl() {
        // A close queued by the last command must not cut the new one short.
        myHandler.removeMessages(NOTIFY_CLOSE_SEND_CONTROL);
        if (sendControlThread == null) {
            sendControlThread = new SendControlThread();
            sendControlThread.start();
        }
    }

    /**
     * Keeps the thread while tracking or return-home is on, because both need commands to keep
     * flowing. These two tags must hold booleans before any close is queued.
     */
    private void closeSendControl() {
        if (!(boolean) trackBtn.getTag() && !(boolean) goHomeBtn.getTag()) {
            realCloseSendControl();
        }
    }

    /**
     * Stops the thread whatever the tags say. The next command starts a fresh one.
     */
    private void realCloseSendControl() {
        if (sendControlThread != null) {
            sendControlThread.cancel();
            sendControlThread = null;
        }
    }

    /**
     * A null message is ignored. Every message goes to LogRecordUtils, and it is added to the
     * on-screen log with an HH:mm:ss time only while that view is visible, scrolling to the end
     * when the scroll tag is on.
     */
    private void addLog(String msg) {
        if (msg == null) {
            return;
        }
        LogRecordUtils.addLog(msg);
        if (ViewUtils.isVisible(logTv)) {
            SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm:ss");
            String content = "\n" + dateFormat.format(new Date(System.currentTimeMillis())) + " : " + msg;
            logTv.append(content);
            if ((boolean) logScrollBtn.getTag()) {
                logSv.fullScroll(View.FOCUS_DOWN);
            }
        }
    }

    /**
     * Treats the drone as flying when the distance text is not the all-zero string written by
     * data() and a plane fix has been received.
     */
    private boolean isFlying() {
        return !"D:0.0 H:0.0 DS:0.0 VS:0.0".equals(planeDistanceInfoTv.getText().toString()) && 0 != nowPlaneLat && 0 != nowPlaneLon;
    }

    /**
     * A 200 ms buzz, skipped on devices without a vibrator.
     */
    public void vibrate() {
        Vibrator vibrator = (Vibrator) getSystemService(Service.VIBRATOR_SERVICE);
        if (vibrator != null && vibrator.hasVibrator()) {
            vibrator.vibrate(200);
        }
    }

    /**
     * Both texts contain the two 9-character placeholders, and each is replaced by a hand image
     * span. Both strings must keep the exact placeholder spelling, because indexOf would otherwise
     * return -1 and setSpan would be given a bad range.
     */
    public CharSequence getDetectorHandDialogTitle() {
        Bitmap upBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.img_detector_hand_type_0);
        Bitmap downBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.img_detector_hand_type_1);
        ImageSpan upImageSpan = new ImageSpan(getContext(), upBitmap);
        ImageSpan downImageSpan = new ImageSpan(getContext(), downBitmap);
        String message;
        if (AppUtils.isChinese()) {
            message = "温馨提示:请在光线充足,摄像头顺光,3米范围内操作.右手[BITMAP0]为录像,右手[BITMAP1]为拍照";
        } else {
            message = "Warm tip:Under the adequate light circumstances, camera follows the light direction,within 3 meters. [BITMAP0]:Take Video [BITMAP1]:Take Photos";
        }
        int upIndex = message.indexOf("[BITMAP0]");
        int downIndex = message.indexOf("[BITMAP1]");
        SpannableString spannableString = new SpannableString(message);
        spannableString.setSpan(upImageSpan, upIndex, upIndex + 9, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(downImageSpan, downIndex, downIndex + 9, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    /**
     * The map and the gesture detection resume with the screen. The thread object survives the
     * pause.
     */
    @Override
    protected void onResume() {
        super.onResume();
        mapLayout.onResume();
        if (mNcHandThread != null) {
            mNcHandThread.setAction(true);
        }
    }

    /**
     * The map and the gesture detection stop working while the screen is hidden, but the gesture
     * thread keeps its state.
     */
    @Override
    protected void onPause() {
        super.onPause();
        mapLayout.onPause();
        if (mNcHandThread != null) {
            mNcHandThread.setAction(false);
        }
    }

    /**
     * Stops every worker thread and the settings popup, and ends any recording still running, so
     * nothing keeps writing after the screen is gone.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapLayout.onDestroy();
        if (sendControlThread != null) {
            sendControlThread.cancel();
            sendControlThread = null;
        }
        if (mNcHandThread != null) {
            mNcHandThread.cancel();
            mNcHandThread = null;
        }
        if (trackThread != null) trackThread.cancel();
        if (sendFollowThread != null) {
            sendFollowThread.cancel();
            sendFollowThread = null;
        }
        if (settingPopupWindow != null) settingPopupWindow.cancel();
        if ((boolean) recVideoBtn.getTag()) {//销毁时关闭录像
            record(false);
        }
    }

    /**
     * The first press only shows a toast. A second press within 2 s closes the screen.
     */
    @Override
    public void onBackPressed() {
        long t = System.currentTimeMillis();
        if (t - mExitTime > 2000) {
            mExitTime = t;
            showToast(getText(R.string.double_click_exit).toString());
        } else {
            finish();
        }
    }

    /**
     * Starts or stops a 720p recording through the GL recorder, with audio if the audio tag is on.
     * The callbacks set the recording tag, so the tag follows what the recorder actually did.
     * While recording, the photo, album, VR, reverse and audio buttons are disabled. onError only
     * logs and leaves the tag as it was.
     */
    private void record(boolean start) {
        OnRecordListener listener = new OnRecordListener() {
            @Override
            public void onStart() {
                recVideoBtn.setTag(true);
                ViewUtils.setEnabledByAlpha(photoBtn, false);
                ViewUtils.setEnabledByAlpha(albumBtn, false);
                ViewUtils.setEnabledByAlpha(vrBtn, false);
                ViewUtils.setEnabledByAlpha(revBtn, false);
                ViewUtils.setEnabledByAlpha(audioRecordBtn, false);
                // The background must be set to the animation drawable first, so that
                // getBackground returns it for the cast and start.
                recVideoBtn.setBackgroundResource(isStyleTwo ? R.drawable.anim_reco2 : R.drawable.anim_reco);
                ((AnimationDrawable) recVideoBtn.getBackground()).start();
                addLog("开始录制视频");
            }

            @Override
            public void onStop() {
                recVideoBtn.setTag(false);
                ViewUtils.setEnabledByAlpha(photoBtn, true);
                ViewUtils.setEnabledByAlpha(albumBtn, true);
                ViewUtils.setEnabledByAlpha(vrBtn, true);
                ViewUtils.setEnabledByAlpha(revBtn, true);
                ViewUtils.setEnabledByAlpha(audioRecordBtn, true);
                if (isStyleTwo) {
                    recVideoBtn.setBackgroundResource(R.drawable.ic_video2_off);
                } else {
                    recVideoBtn.setBackgroundResource(R.drawable.ic_video_off);
                }
                addLog("结束录制视频");
            }

            @Override
            public void onError(Throwable throwable) {
                super.onError(throwable);
                LogUtils.d("手机不支持当前分辨率");
                LogRecordUtils.addLog("手机不支持当前分辨率");
            }
        };
        FunctionHelper.recordByGL(start, (boolean) audioRecordBtn.getTag(), MediaPixel.P_720, listener);
    }

}
