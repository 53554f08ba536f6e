/*
 * Runs the main flight-control screen for an aircraft, showing live video, a map and telemetry,
 * and turning user actions into command values on an LgControlConsumer. That consumer is
 * subscribed to an RxThread observable created with (0, 80), and an LgFollowConsumer fed with
 * phone locations is subscribed to one created with (0, 200). Telemetry packets arrive in data(),
 * which updates icons, alert text, mode buttons and a FlightBean record, while a gesture thread
 * and a tracking thread get every video frame from onUpdateFrame and post results to myHandler.
 * One-shot commands are pulses: a setter writes 1 and a delayed handler message writes 0 about a
 * second later. Waypoints are uploaded one at a time, each after the previous one is acknowledged.
 */
package com.valdelix.macrochip.sj.gps.pro.activity;

import android.Manifest;
import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.support.annotation.NonNull;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.MotionEvent;
import android.view.View;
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

import com.valdelix.baselibrary.model.PlayInfo;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.valdelix.baselibrary.activity.LogListActivity;
import com.valdelix.baselibrary.base.BaseFilterActivity;
import com.valdelix.baselibrary.helper.FunctionHelper;
import com.valdelix.baselibrary.listeners.AnalysisListener;
import com.valdelix.baselibrary.listeners.OnPhotographListener;
import com.valdelix.baselibrary.listeners.OnRecordListener;
import com.valdelix.baselibrary.listeners.OnRevListener;
import com.valdelix.baselibrary.listeners.OnSwitchVRModeListener;
import com.valdelix.baselibrary.model.MediaPixel;
import com.valdelix.baselibrary.utils.AppUtils;
import com.ws.maplibrary.location.LocationUtils;
import com.valdelix.baselibrary.utils.LogRecordUtils;
import com.valdelix.baselibrary.utils.LogUtils;
import com.valdelix.baselibrary.utils.SoundPoolUtil;
import com.valdelix.baselibrary.utils.ViewUtils;
import com.valdelix.baselibrary.widgets.CustomButton;
import com.valdelix.baselibrary.widgets.SlideUnLockView;
import com.valdelix.macrochip.mode.LGPlaneGpsBean;
import com.valdelix.macrochip.mode.SJLGGetSettingBean;
import com.valdelix.macrochip.mode.SJLGPlaneBean;
import com.valdelix.macrochip.mode.SMLGPlaneHyBean;
import com.valdelix.macrochip.sdk.LGDataUtils;
import com.valdelix.macrochip.sj.gps.pro.R;
import com.valdelix.macrochip.sj.gps.pro.app.MyApplication;
import com.valdelix.macrochip.sj.gps.pro.flightRecord.dao.FlightDao;
import com.valdelix.macrochip.sj.gps.pro.flightRecord.model.FlightBean;
import com.valdelix.macrochip.sj.gps.pro.flightRecord.ui.MainActivity;
import com.valdelix.macrochip.sj.gps.pro.logs.LoggingData;
import com.valdelix.macrochip.sj.gps.pro.rx.RxThread;
import com.valdelix.macrochip.sj.gps.pro.rx.languang.LgControlConsumer;
import com.valdelix.macrochip.sj.gps.pro.rx.languang.LgFollowConsumer;
import com.valdelix.macrochip.sj.gps.pro.rx.languang.LgPointOnSubscribe;
import com.valdelix.macrochip.sj.gps.pro.thread.NcHandThread;
import com.valdelix.macrochip.sj.gps.pro.thread.TrackThread;
import com.valdelix.macrochip.sj.gps.pro.utils.ByteUtils;
import com.valdelix.macrochip.sj.gps.pro.utils.FollowUtils;
import com.valdelix.macrochip.sj.gps.pro.utils.SettingSPUtils;
import com.valdelix.macrochip.sj.gps.pro.utils.SharedPreferencesUtils;
import com.valdelix.macrochip.sj.gps.pro.view.CalibrationAnimDlalog;
import com.valdelix.macrochip.sj.gps.pro.view.CalibrationCompleteDialog;
import com.valdelix.macrochip.sj.gps.pro.view.FollowView;
import com.valdelix.macrochip.sj.gps.pro.view.LgSettingPopupWindow;
import com.valdelix.macrochip.sj.gps.pro.view.UnLookDialog;
import com.ws.maplibrary.CustomMapView;
import com.ws.maplibrary.model.LngLat;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Lg人机交互
 */
public class LgControlActivity extends BaseFilterActivity implements AnalysisListener, View.OnClickListener, LocationListener {

    @BindView(R.id.back_btn)
    CustomButton backBtn;
    @BindView(R.id.album_btn)
    CustomButton albumBtn;
    @BindView(R.id.vr_btn)
    CustomButton vrBtn;
    @BindView(R.id.rev_btn)
    CustomButton revBtn;
    @BindView(R.id.audio_record_btn)
    CustomButton audioRecordBtn;
    @BindView(R.id.show_follow_btn)
    CustomButton showFollowBtn;
    @BindView(R.id.photo_btn)
    CustomButton photoBtn;
    @BindView(R.id.rec_video_btn)
    CustomButton recVideoBtn;
    @BindView(R.id.show_control_btn)
    CustomButton showControlBtn;
    @BindView(R.id.to_fly_btn)
    CustomButton toFlyBtn;
    @BindView(R.id.to_land_btn)
    CustomButton toLandBtn;
    @BindView(R.id.go_home_btn)
    CustomButton goHomeBtn;
    @BindView(R.id.detector_hand_btn)
    CustomButton detectorHandBtn;
    @BindView(R.id.track_btn)
    CustomButton trackBtn;
    @BindView(R.id.setting_btn)
    CustomButton settingBtn;
    @BindView(R.id.flight_record_btn)
    CustomButton flightRecordBtn;
    @BindView(R.id.map_show_btn)
    CustomButton mapShowBtn;
    @BindView(R.id.map_layout)
    CustomMapView mapLayout;
    @BindView(R.id.map_type_btn)
    CustomButton mapTypeBtn;
    @BindView(R.id.delete_marker_btn)
    Button deleteMarkerBtn;
    @BindView(R.id.delete_single_marker_btn)
    Button deleteSingleMarkerBtn;
    @BindView(R.id.marker_send_btn)
    Button markerSendBtn;
    @BindView(R.id.gps_follow_btn)
    CustomButton gpsFollowBtn;
    @BindView(R.id.background_iv)
    ImageView backgroundIv;
    @BindView(R.id.log_tv)
    TextView logTv;
    @BindView(R.id.log_sv)
    ScrollView logSv;
    @BindView(R.id.control_layout1)
    LinearLayout controlLayout1;
    @BindView(R.id.control_layout2)
    LinearLayout controlLayout2;
    @BindView(R.id.close_log_btn)
    Button closeLogBtn;
    @BindView(R.id.clean_log_btn)
    Button cleanLogBtn;
    @BindView(R.id.log_control_layout)
    LinearLayout logControlLayout;
    @BindView(R.id.plane_alert_tv)
    TextView planeAlertTv;
    @BindView(R.id.plane_distance_info_tv)
    TextView planeDistanceInfoTv;
    @BindView(R.id.stream_info_tv)
    TextView streamInfoTv;
    @BindView(R.id.hand_count_down_tv)
    TextView handCountDownTv;
    @BindView(R.id.plane_v_iv)
    ImageView planeVIv;
    @BindView(R.id.remote_control_v_iv)
    ImageView remoteControlVIv;
    @BindView(R.id.gps_status_iv)
    ImageView gpsStatusIv;
    @BindView(R.id.bottom_layout)
    RelativeLayout bottomLayout;
    @BindView(R.id.show_log_btn)
    Button showLogBtn;
    @BindView(R.id.log_scroll_btn)
    Button logScrollBtn;
    @BindView(R.id.map_zoom_btn)
    CustomButton mapZoomBtn;

    //图片分辨率比率
    private double coefficientX = 0;
    /**
     * Both coefficients start at 0, meaning not yet computed; the first target selection on the
     * follow overlay sets them to 1280 and 720 divided by the screen width and height, and
     * NOTIFY_FOLLOW_INFO divides by them to map tracking boxes back to screen pixels.
     */
    private double coefficientY = 0;
    /**
     * Stores the aircraft's last known position, written on each 3002 packet that carries a
     * nonzero fix while the map is initialized and visible.
     */
    private SharedPreferencesUtils sharedPreferencesUtils;
    /**
     * Overlay added above the video in initView. The user draws a target box on it, it reports the
     * box through OnFollowListener, and the tracked rectangle is drawn back on it from
     * NOTIFY_FOLLOW_INFO.
     */
    private FollowView followView;

    /**
     * Message codes handled by myHandler. The TO_* codes and NOTIFY_INIT_POINT_INFO end a command
     * pulse by writing 0 back to the control consumer a second after the click or ack wrote 1; the
     * others run view work or timed steps.
     */
    private final static int NOTIFY_HIDE_BACKGROUND = 2004;
    private final static int NOTIFY_UPDATE_FLY_ALERT = 2006;
    private final static int NOTIFY_HIDE_FLY_ALERT = 2007;
    private final static int NOTIFY_TO_FLY = 2008;
    private final static int NOTIFY_TO_LAND = 2009;
    private final static int NOTIFY_TO_STOP = 2010;
    private final static int NOTIFY_PHOTO = 2012;
    private final static int NOTIFY_CONTINUE_DETECTOR = 2013;
    private final static int NOTIFY_CLEAN_FOLLOW_RECT = 2014;
    public final static int NOTIFY_TYPE_STREAM_INFO = 2018;
    private final static int NOTIFY_TYPE_PHOTO = 2020;
    public final static int NOTIFY_TYPE_UPDATE_FLY_INFO_GPS = 2022;
    public final static int NOTIFY_TYPE_UPDATE_FLY_INFO_GPS_STATUS = 2023;
    public final static int NOTIFY_TYPE_UPDATE_FLY_INFO_ANGLE = 2024;
    public final static int NOTIFY_TYPE_UPDATE_FLY_INFO_HORIZONTAL_ANGLE = 2025;
    public final static int NOTIFY_TYPE_UPDATE_FLY_INFO_DISTANCE = 2017;
    private final static int NOTIFY_TO_GO_HOME = 2026;
    private final static int NOTIFY_TO_CANCEL = 2027;
    private final static int NOTIFY_TO_FOLLOW = 2028;
    private final static int NOTIFY_TO_UNLOCK = 2029;
    private final static int NOTIFY_INIT_POINT_CHANGE = 2030;
    private final static int NOTIFY_INIT_POINT_INFO = 2031;
    private final static int NOTIFY_XY_CALI = 2032;
    private static final int NOTIFY_INSCALIB = 2033;
    private static final int NOTIFY_FLYMODE = 2034;
    private static final int NOTIFY_CLEAR_TEXT = 2036;
    //手势识别与跟踪线程发来的消息
    private static final int NOTIFY_COUNTDOWN = 180501;
    private static final int NOTIFY_REC_VIDEO = 180502;
    private static final int NOTIFY_FOLLOW_LOST = 180600;
    private static final int NOTIFY_FOLLOW_INFO = 180601;
    private static final int NOTIFY_FOLLOW_DURATION = 180602;
    /**
     * Alert text chosen from the latest status packet. lastMsg is the text last put on the alert
     * view, so the view and its 5-second clear timer change only when the chosen text differs from
     * it.
     */
    private String currentMsg;
    private String lastMsg;
    private String lastLog4;
    /**
     * Edge detectors for the remote's switches. isPhoto is re-armed only by a packet with Photo 0,
     * so a held switch gives one photo; isVideo keeps each video start or stop to one record()
     * call for 3000 packets; lastCamera detects a rising Camera value in 3008 packets.
     */
    protected boolean isPhoto;
    protected boolean isVideo;
    protected int lastCamera;
    private int gpsStatus;
    /**
     * Four GPS signal icons indexed 0 to 3 by data(); initView replaces this starting set with the
     * ic_gps2 icons before any packet can arrive.
     */
    private int[] GPS_STATUS_RES = {R.drawable.ic_gps_0, R.drawable.ic_gps_1, R.drawable.ic_gps_2, R.drawable.ic_gps_3};
    /**
     * Six battery icons each, filled in initView; index 5 is the fullest level in the thresholds
     * data() applies.
     */
    private int[] planeVImages;
    private int[] remoteVImages;

    private CalibrationAnimDlalog calibrationDlg;
    private List<Byte> flyInfoDistanceStats = new ArrayList<>();
    private float flyInfoPlaneV;
    private float flyInfoControlV;
    /**
     * Record of the current flight: created on a status packet with Armed 1, updated with peak
     * speed, height and distance from 3002 packets, and saved then cleared on a packet with Armed
     * 0. Null means no flight is being recorded.
     */
    private FlightBean flightBean;
    /**
     * Tap state for two hidden gestures on the GPS icon and the remote battery icon; onClick
     * counts taps that come less than 1 s after the previous one.
     */
    private long gpsButtonClickTime = 0;
    private int gpsButtonClickCount = 0;
    private long remoteControlClickTime = 0;
    private int remoteControlClickCount = 0;
    /**
     * Last special flight mode seen in a status packet (1 to 4), or 0. It lets data() show a
     * one-time stop message when the packet's FlyMode falls back to 0; NOTIFY_FLYMODE then resets
     * it to 0 one second later.
     */
    private int FLYMODE = 0;
    private int INSCALIB = 1;
    private int MAGXYCALIB = 1;
    private int MAGZCALIB = 1;
    private CalibrationCompleteDialog calibrationCompleteDialog;
    private FlightDao flightDao;
    private AlertDialog noRemoteControlAd;
    /**
     * Remote battery value from the latest 3000 packet; it starts at 100 until the first packet
     * arrives.
     */
    private int mControlV = 100;

    private boolean currentMsgState = false;

    /**
     * Carries all delayed steps and all results posted by the vision threads. It is built during
     * activity construction without a Looper argument, so it runs on that thread's looper, and
     * NcHandThread and TrackThread receive it in their constructors. Returning false lets the
     * Handler's own handleMessage run as well, which does nothing by default.
     */
    private Handler myHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(@NonNull Message msg) {
            switch (msg.what) {
                // Lets gesture detection act again after a photo or video action, and sets its now
                // and last hand values back to -1 so a fresh gesture is needed before the next
                // trigger.
                case NOTIFY_CONTINUE_DETECTOR:
                    LogUtils.i("---clean---");
                    if (detectorHandThread != null) {
                        detectorHandThread.setAction(true);
                        detectorHandThread.setNowHand(-1);
                        detectorHandThread.setLastHand(-1);

                    }
                    break;
                case NOTIFY_CLEAN_FOLLOW_RECT:
                    followView.cleanView();
                    break;
                case NOTIFY_UPDATE_FLY_ALERT:
                    // A new alert goes to the log only when its lower-cased, trimmed text differs
                    // from what the alert view currently shows.
                    if (!((String) msg.obj).toLowerCase().trim().equals(planeAlertTv.getText().toString())) {
                        addLog((String) msg.obj);
                    }
                    break;
                case NOTIFY_TYPE_PHOTO:
                    photoBtn.setBackgroundResource(R.drawable.ic_photo2);
                    break;
                // Last step of the gesture countdown: the photo is taken through the photo
                // button's own click handler, the background flashes white and fades from 0.9 to 0
                // alpha over 800 ms, and detection is allowed again 1.2 s later.
                case NOTIFY_PHOTO:
                    photoBtn.callOnClick();
                    backgroundIv.setBackgroundColor(Color.WHITE);
                    ObjectAnimator animator = ObjectAnimator.ofFloat(backgroundIv, "alpha", 0.9f, 0.0f);
                    animator.setDuration(800);
                    animator.addListener(new Animator.AnimatorListener() {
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
                    animator.start();
                    myHandler.sendEmptyMessageDelayed(NOTIFY_CONTINUE_DETECTOR, 1200);
                    break;
                case NOTIFY_HIDE_FLY_ALERT:
                    planeAlertTv.setText("");
                    bottomLayout.setBackground(new ColorDrawable());
                    break;
                case NOTIFY_HIDE_BACKGROUND:
                    // isBgShow is cleared before the fade starts, so a repeated first-frame
                    // callback finds it false and does not start the fade a second time.
                    if (isBgShow) {
                        isBgShow = false;
                        ObjectAnimator animator1 = ObjectAnimator.ofFloat(backgroundIv, "alpha", 1.0f, 0.0f);
                        animator1.setDuration(1000);
                        animator1.start();
                    }
                    break;
                case NOTIFY_TYPE_STREAM_INFO:
                    break;
                // Second half of the landing pulse: one second after the confirmation wrote 1, the
                // value returns to 0 and the button becomes usable again with its off image.
                case NOTIFY_TO_LAND:
                    if (mControlConsumer != null) {
                        mControlConsumer.setToLandValue(0);
                    }
                    toLandBtn.setEnabled(true);
                    toLandBtn.setBackgroundResource(R.drawable.ic_to_land2_off);
                    break;
                case NOTIFY_TO_FLY:
                    if (mControlConsumer != null) {
                        mControlConsumer.setToflyValue(0);
                    }
                    toFlyBtn.setEnabled(true);
                    toFlyBtn.setBackgroundResource(R.drawable.ic_to_fly2_off);
                    break;
                // Go-home, cancel, follow and waypoint-start values are pulses in the same way;
                // each case writes the 0 that ends a 1 set about a second earlier.
                case NOTIFY_TO_GO_HOME:
                    if (mControlConsumer != null) {
                        mControlConsumer.setOneKeyBack(0);
                    }
                    break;
                case NOTIFY_TO_CANCEL:
                    if (mControlConsumer != null) {
                        mControlConsumer.setCancelValue(0);
                    }
                    break;
                case NOTIFY_TO_FOLLOW:
                    if (mControlConsumer != null) {
                        mControlConsumer.setFollowValue(0);
                    }
                    break;
                case NOTIFY_TO_UNLOCK:
                    break;
                case NOTIFY_INIT_POINT_CHANGE:
                    break;
                case NOTIFY_INIT_POINT_INFO:
                    if (mControlConsumer != null) {
                        mControlConsumer.setPointValue(0);
                    }
                    break;
                // Calibration results reset the calibration flags to 1 and close the completion
                // dialog when one is open, clearing the field so it is not dismissed twice.
                case NOTIFY_XY_CALI:
                    MAGXYCALIB = 1;
                    MAGZCALIB = 1;
                    if (calibrationCompleteDialog != null) {
                        calibrationCompleteDialog.dismiss();
                        calibrationCompleteDialog = null;
                    }
                    break;
                case NOTIFY_INSCALIB:
                    INSCALIB = 1;
                    if (calibrationCompleteDialog != null) {
                        calibrationCompleteDialog.dismiss();
                        calibrationCompleteDialog = null;
                    }
                    break;
                case NOTIFY_FLYMODE:
                    FLYMODE = 0;
                    break;
                // Gesture-triggered recording toggles video through the record button's click
                // handler, gives vibration and sound feedback, and lets detection continue 3 s
                // later.
                case NOTIFY_REC_VIDEO:
                    recVideoBtn.callOnClick();
                    vibrate();
                    SoundPoolUtil.play(getContext(), R.raw.video_rec);
                    myHandler.sendEmptyMessageDelayed(NOTIFY_CONTINUE_DETECTOR, 3000);
                    break;
                // Each step scales the digit from 18x down to 1x and fades it out over 900 ms.
                // msg.obj carries the digit: null shows "3" and vibrates, "3" schedules "2", "2"
                // schedules "1", and any other value schedules NOTIFY_PHOTO. A null start
                // therefore shows 3, 2 and 1 at one-second steps and takes the photo about 3 s
                // after the first digit.
                case NOTIFY_COUNTDOWN:
                    SoundPoolUtil.play(getContext(), R.raw.countdown);
                    AnimationSet animationSet = new AnimationSet(true);
                    ScaleAnimation animation1 = new ScaleAnimation(18f, 1f, 18f, 1f,
                            Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                    animation1.setDuration(900);
                    animationSet.addAnimation(animation1);
                    AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
                    alphaAnimation.setDuration(900);
                    animationSet.addAnimation(alphaAnimation);
                    animationSet.setFillAfter(true);
                    String nextCount = msg.obj == null ? "3" : ((String) msg.obj);
                    handCountDownTv.setText(nextCount);
                    handCountDownTv.startAnimation(animationSet);
                    Message message = new Message();
                    message.what = NOTIFY_COUNTDOWN;
                    switch (nextCount) {
                        case "3":
                            vibrate();
                            message.obj = "2";
                            myHandler.sendMessageDelayed(message, 1000);
                            break;
                        case "2":
                            message.obj = "1";
                            myHandler.sendMessageDelayed(message, 1000);
                            break;
                        default:
                            myHandler.sendEmptyMessageDelayed(NOTIFY_PHOTO, 1000);
                            break;
                    }
                    break;
                case NOTIFY_FOLLOW_INFO:
                    // datas holds x, y, width and height in the 1280x720 space used when the box
                    // was chosen; a zero in any of them skips the update. On a 1920x1080 screen
                    // coefficientX is 1280/1920, about 0.667, so x 640 is drawn at 960. The box
                    // center x goes to FollowUtils.getPidRotate, and the result reaches the
                    // consumer only while isFollow is set.
                    int[] datas = ((int[]) msg.obj);
                    if (datas[0] != 0 && datas[1] != 0 && datas[2] != 0 && datas[3] != 0) {
                        Rect rect = new Rect();
                        rect.left = (int) (datas[0] / coefficientX);
                        rect.top = (int) (datas[1] / coefficientY);
                        rect.right = rect.left + (int) (datas[2] / coefficientX);
                        rect.bottom = rect.top + (int) (datas[3] / coefficientY);
                        followView.setFollowRect(rect);
                        int pidRotate = FollowUtils.getPidRotate(datas[0] + datas[2] / 2);
                        if (isFollow) {
                            if (mControlConsumer != null) {
                                mControlConsumer.setRotate(pidRotate);
                            }
                        }
                    }
                    break;
                case NOTIFY_FOLLOW_LOST:
                    // Tracking lost: rotation commands stop, the PID state is reset, rotation goes
                    // back to 64 as on every other stop path, the box is cleared 200 ms later and
                    // the user is asked to pick the target again.
                    isFollow = false;
                    LogUtils.e("跟丢了！！！！");
                    FollowUtils.cancelPid();
                    if (mControlConsumer != null) {
                        mControlConsumer.setRotate(64);
                    }
                    myHandler.sendEmptyMessageDelayed(NOTIFY_CLEAN_FOLLOW_RECT, 200);
                    showToast(R.string.lost_please_reselect_the_target);
                    break;
                case NOTIFY_FOLLOW_DURATION:
                    LogUtils.i("跟随耗时：" + msg.obj);
                    break;
                case NOTIFY_CLEAR_TEXT:
                    // Fires 5 s after the last alert change, since data() removes any pending one
                    // before scheduling a new one. lastMsg is left unchanged, so the same alert is
                    // not shown again until a different one has been displayed.
                    currentMsgState = false;
                    planeAlertTv.setText("");
                    break;

            }
            return false;
        }
    });
    /**
     * Height, horizontal distance and speeds from the latest 3002 packet, all zeroed while not in
     * flight. verticalDistance is also the height given to every waypoint upload.
     */
    private float verticalDistance;
    private float verticalSpeed;

    private float levelDistance;
    private float levelSpeed;
    /**
     * Upload of the point currently being sent; its getIndex() is compared with each 3003 ack.
     * mLngLats is the whole route taken from the map when sending was confirmed.
     */
    private LgPointOnSubscribe mLgPointOnSubscribe;
    private Disposable mPointDisposable;
    private List<LngLat> mLngLats;
    /**
     * This observer receives each single-point upload. The stream ends by itself; onComplete must
     * not dispose mPointDisposable, which may already hold the next point's upload when the ack
     * came first. The next point is sent only after the aircraft acks the current one in data()
     * case 3003.
     */
    Observer<Integer> mPointObserver = new Observer<Integer>() {
        @Override
        public void onSubscribe(Disposable d) {
            mPointDisposable = d;
        }

        @Override
        public void onNext(Integer integer) {

        }

        @Override
        public void onError(Throwable e) {

        }

        @Override
        public void onComplete() {
            LogUtils.d("完成航点", mLgPointOnSubscribe.getIndex(), mLngLats.size());
            LogRecordUtils.addLog("完成航点:" + mLgPointOnSubscribe.getIndex() + "   " + mLngLats.size());
        }
    };
    /**
     * Latest aircraft position in degrees from a 3002 packet; isFlying() treats either coordinate
     * being 0 as no fix.
     */
    private float lat;
    private float lon;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set ahead of super.onCreate; this screen runs its own white flash in NOTIFY_PHOTO when a
        // gesture takes a photo.
        setShowPhotoAnimation(false);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_control2);
        // Binding must follow setContentView because the @BindView fields are looked up in the
        // inflated layout, and initView and the listeners below dereference them.
        ButterKnife.bind(this);
        initView();
        initListener();
        initYuvListener();
        // Registers this activity as the application's AnalysisListener, through which decoded
        // packets reach data().
        MyApplication.getInstance().setAnalysisListener(this);
        mLgSettingPopupWindow = new LgSettingPopupWindow(getContext());
        // The map is initialized only once; isInit() is also checked in data() before the plane is
        // moved.
        if (!mapLayout.isInit()) {
            mapLayout.init(getContext());
        }
    }

    /**
     * Adds the follow overlay, routes every clickable view to onClick, seeds toggle state in view
     * tags and starts the two command subscriptions. onClick casts these tags to boolean or int,
     * so each must be set here before the first click.
     */
    private void initView() {
        sharedPreferencesUtils = new SharedPreferencesUtils(getContext());
        followView = new FollowView(getContext());
        // Index 1 puts the overlay directly above the first child of mLayout, which the base
        // activity provides.
        mLayout.addView(followView, 1, new FrameLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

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
        gpsFollowBtn.setTag(false);
        // gpsFollowBtn has two tags: the plain tag is the on/off state read by onClick, and the
        // keyed tag is written by startFollow and cancelFollow.
        gpsFollowBtn.setTag(R.id.gps_follow_btn, false);
        gpsFollowBtn.setOnClickListener(this);
        mapTypeBtn.setTag(0);
        mapTypeBtn.setOnClickListener(this);
        gpsStatusIv.setOnClickListener(this);
        remoteControlVIv.setOnClickListener(this);
        closeLogBtn.setOnClickListener(this);
        cleanLogBtn.setOnClickListener(this);
        // Auto-scroll of the on-screen log starts on; addLog reads this tag on every append.
        logScrollBtn.setTag(true);
        logScrollBtn.setOnClickListener(this);
        showLogBtn.setOnClickListener(this);


        mLocationUtils = new LocationUtils(getContext());

        // Both consumers are created before their subscriptions start, and every later setter call
        // is null-checked; both Disposables are released in onDestroy.
        mControlConsumer = new LgControlConsumer();
        mFollowConsumer = new LgFollowConsumer();
        mControlDisposable = RxThread.getInstance().getObservable(0, 80).subscribe(mControlConsumer);

        // Location updates go to onLocationChanged and are removed again in onDestroy.
        mLocationUtils.setLocationListener(this);
        mFollowDisposable = RxThread.getInstance().getObservable(0, 200).subscribe(mFollowConsumer);

        planeVImages = new int[]{R.drawable.ic_plane_v2_0, R.drawable.ic_plane_v2_1, R.drawable.ic_plane_v2_2, R.drawable.ic_plane_v2_3, R.drawable.ic_plane_v2_4, R.drawable.ic_plane_v2_5};
        remoteVImages = new int[]{R.drawable.ic_remote_control2_0, R.drawable.ic_remote_control2_1, R.drawable.ic_remote_control2_2, R.drawable.ic_remote_control2_3, R.drawable.ic_remote_control2_4, R.drawable.ic_remote_control2_5};
        // Replaces the initial GPS icons; data() indexes this array with values 0 to 3 only.
        GPS_STATUS_RES = new int[]{R.drawable.ic_gps2_0, R.drawable.ic_gps2_2, R.drawable.ic_gps2_3, R.drawable.ic_gps2_5};


    }

    /**
     * Map taps add waypoint markers. A low-battery aircraft gets a toast instead, and taps are
     * ignored while a waypoint flight is running.
     */
    private void initListener() {
        mapLayout.setOnMapClickListener(new CustomMapView.OnMapClickListener() {
            @Override
            public void onMapClick(LngLat lngLat) {
                if (mLowPower) {
                    showToast("无人机电压低");
                    return;
                }
                if (pointFlying) {
                } else {
                    mapLayout.addMarker(lngLat);
                }
            }
        });

    }

    private Location mLocation;

    /**
     * Each frame goes to whichever vision threads exist, after the base class has handled it. The
     * gesture thread also learns whether video is recording, which only the record listener
     * changes.
     */
    @Override
    public void onUpdateFrame(byte[] data, final int width, final int height) {
        super.onUpdateFrame(data, width, height);
        if (detectorHandThread != null) {
            detectorHandThread.setYuvInfo(data, width, height);
            detectorHandThread.setRecording(isVideoRecord);
        }
        if (trackThread != null) {
            trackThread.setYuvInfo(data, width, height);
        }

    }

    /**
     * Wires the follow overlay. A drawn box is scaled from screen pixels into a 1280x720 space and
     * given to the tracking thread; on a 2560x1440 screen both coefficients are 0.5, so a 200x100
     * box at 400,300 becomes 100x50 at 200,150. Any new touch first tells the thread to stop
     * following.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void initYuvListener() {
        followView.setOnFollowListener(new FollowView.OnFollowListener() {
            @Override
            public void follow(int x, int y, int w, int h) {
                // The coefficients are computed on the first selection from the screen size
                // AppUtils reports at that moment, and kept afterwards.
                if (coefficientX == 0 || coefficientY == 0) {
                    coefficientX = 1280f / AppUtils.WIDTH_PIXELS;
                    coefficientY = 720f / AppUtils.HEIGHT_PIXELS;
                }
                x = (int) (x * coefficientX);
                y = (int) (y * coefficientY);
                w = (int) (w * coefficientX);
                h = (int) (h * coefficientY);

                LogUtils.i("开始跟随", x, y, w, h);
                int[] followData = new int[]{x, y, w, h};
                // isFollow is set even when no tracking thread exists; it gates whether tracking
                // results change rotation in NOTIFY_FOLLOW_INFO.
                isFollow = true;
                if (trackThread != null) {
                    trackThread.setFollowData(followData);
                }
            }

            @Override
            public void onError() {
                myHandler.sendEmptyMessage(NOTIFY_FOLLOW_LOST);
            }
        });

        followView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (trackThread != null) {
                        trackThread.setFollow(false);
                    }
                }
                // Returning false does not consume the event, so the overlay's own touch handling
                // still receives it.
                return false;
            }
        });
    }


    /**
     * One dispatcher for all clicks, switched on view id. Actions that command the aircraft
     * (take-off, landing, go-home, GPS follow, waypoint upload) and both vision modes run only
     * after a slide-to-unlock dialog; most write a 1 pulse to the control consumer that myHandler
     * resets to 0 one second later.
     */
    @Override
    @SuppressLint("CheckResult")
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.album_btn:
                startActivity(MyMediaActivity.intent(getContext(), MyApplication.SAVE_PATH));
                break;
            case R.id.vr_btn:
                FunctionHelper.switchVRMode(new OnSwitchVRModeListener() {
                    @Override
                    public void onOpen() {
                        vrBtn.setBackgroundResource(R.drawable.ic_vr2_on);

                    }

                    @Override
                    public void onClose() {
                        vrBtn.setBackgroundResource(R.drawable.ic_vr2_off);
                    }
                });

                break;
            case R.id.back_btn:
                finish();
                break;
            case R.id.rev_btn:
                FunctionHelper.switchRev(new OnRevListener() {
                    @Override
                    public void onEnd() {

                    }

                    @Override
                    public void onStart() {

                    }
                });
                break;
            case R.id.show_control_btn:
                if (ViewUtils.isVisible(controlLayout1)) {
                    controlLayout1.setVisibility(View.GONE);
                    controlLayout2.setVisibility(View.GONE);
                    showControlBtn.setBackgroundResource(R.drawable.ic_control2_off);
                } else {
                    controlLayout1.setVisibility(View.VISIBLE);
                    controlLayout2.setVisibility(View.VISIBLE);
                    showControlBtn.setBackgroundResource(R.drawable.ic_control2_on);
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
                OnPhotographListener listener = new OnPhotographListener() {
                    @Override
                    public void onSuccess() {
                        SoundPoolUtil.play(getContext(), R.raw.mic_photograph);
                    }
                };
                // Photo resolution follows MyApplication.DRONE_TYPE: 4 selects P_4K, 0 selects
                // P_2K_2048 and any other value P_720. The shutter sound plays only from the
                // success callback.
                if (MyApplication.DRONE_TYPE == 4) {
                    addLog("拍照：分辨率 : P_4K");
                    FunctionHelper.photograph(this, MediaPixel.P_4K, listener);
                } else if (MyApplication.DRONE_TYPE == 0) {
                    addLog("拍照：分辨率 : P_2K_2048");
                    FunctionHelper.photograph(this, MediaPixel.P_2K_2048, listener);

                } else {
                    FunctionHelper.photograph(this, MediaPixel.P_720, listener);
                    addLog("拍照：分辨率 : P_720");
                }

                break;
            case R.id.audio_record_btn:
                // Turning audio on needs the RECORD_AUDIO permission; the tag, which record()
                // passes to recordByGL, becomes true only when it is granted, while turning audio
                // off needs no check.
                boolean audioOn = (boolean) audioRecordBtn.getTag();
                if (audioOn) {
                    audioRecordBtn.setBackgroundResource(R.drawable.ic_audio2_off);
                    audioRecordBtn.setTag(false);
                } else {
                    RxPermissions rxPermissions = new RxPermissions(this);
                    rxPermissions.request(Manifest.permission.RECORD_AUDIO)
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Consumer<Boolean>() {
                                @Override
                                public void accept(Boolean aBoolean) throws Exception {
                                    if (aBoolean) {
                                        audioRecordBtn.setBackgroundResource(R.drawable.ic_audio2_on);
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
                }
                break;
            case R.id.rec_video_btn:
                // record() receives the opposite of the current state; isVideoRecord itself
                // changes only when the record listener's onStart or onStop runs.
                record(!isVideoRecord);
                break;

            case R.id.gps_follow_btn:
                // Low battery blocks both turning GPS follow on and off. Turning it on also needs
                // a phone location whose accuracy, in meters, is 8 or better, plus a slide
                // confirmation; turning it off resets the button and sends a cancel pulse.
                if (mLowPower) {
                    showToast("无人机电压低");
                    return;
                }
                boolean follow = (boolean) gpsFollowBtn.getTag();
                if (follow) {
                    cancelFollow();
                    cancelMode();
                } else {
                    if (mLocation == null || (mLocation.getAccuracy() > 8)) {
                        showToast(R.string.weak_satellite_signal);
                        return;
                    }
                    final UnLookDialog dialog = new UnLookDialog(getContext());
                    dialog.setTitle(R.string.gps_follow_dialog_title);
                    dialog.setMessage(R.string.gps_follow_dialog_message);
                    dialog.setOnUnLockListener(new SlideUnLockView.OnUnLockListener() {
                        @Override
                        public void onSuccess() {
                            dialog.dismiss();
                            if (mControlConsumer != null) {
                                mControlConsumer.setFollowValue(1);
                            }
                            // The follow pulse is reset one second later, after startFollow marks
                            // the button as on and greys out tracking.
                            myHandler.sendEmptyMessageDelayed(NOTIFY_TO_FOLLOW, 1000);
                            startFollow();
                        }
                    });
                    dialog.show();
                }
                break;
            case R.id.go_home_btn:
                // When go-home is on, a click resets the button and sends cancel; when off, the
                // confirmation sends a go-home pulse and startGoHome ends visual tracking.
                boolean goHome = (boolean) goHomeBtn.getTag();
                if (goHome) {
                    cancelGoHome();
                    cancelMode();
                } else {
                    final UnLookDialog dialog = new UnLookDialog(getContext());
                    dialog.setTitle(R.string.go_home_dialog_title);
                    dialog.setMessage(R.string.go_home_dialog_message);
                    dialog.setOnUnLockListener(new SlideUnLockView.OnUnLockListener() {
                        @Override
                        public void onSuccess() {
                            dialog.dismiss();
                            if (mControlConsumer != null) {
                                mControlConsumer.setOneKeyBack(1);
                            }
                            myHandler.sendEmptyMessageDelayed(NOTIFY_TO_GO_HOME, 1000);
                            startGoHome();
                        }
                    });
                    dialog.show();
                }
                break;
            case R.id.to_fly_btn:
                final UnLookDialog toFlyDialog = new UnLookDialog(getContext());
                toFlyDialog.setTitle(R.string.to_fly_dialog_title);
                toFlyDialog.setMessage(R.string.to_fly_dialog_message);
                toFlyDialog.setOnUnLockListener(new SlideUnLockView.OnUnLockListener() {
                    @Override
                    public void onSuccess() {
                        toFlyDialog.dismiss();
                        if (mControlConsumer != null) {
                            mControlConsumer.setToflyValue(1);
                        }
                        // The button stays disabled until NOTIFY_TO_FLY resets the pulse one
                        // second later, so it cannot be pressed again while the value is 1.
                        toFlyBtn.setEnabled(false);
                        toFlyBtn.setBackgroundResource(R.drawable.ic_to_fly2_on);
                        myHandler.sendEmptyMessageDelayed(NOTIFY_TO_FLY, 1000);
                    }
                });
                toFlyDialog.show();
                break;
            case R.id.to_land_btn:
                final UnLookDialog toLandDialog = new UnLookDialog(getContext());
                toLandDialog.setTitle(R.string.to_land_dialog_title);
                toLandDialog.setMessage(R.string.to_land_dialog_message);
                toLandDialog.setOnUnLockListener(new SlideUnLockView.OnUnLockListener() {
                    @Override
                    public void onSuccess() {
                        toLandDialog.dismiss();
                        if (mControlConsumer != null) {
                            mControlConsumer.setToLandValue(1);
                        }
                        toLandBtn.setEnabled(false);
                        toLandBtn.setBackgroundResource(R.drawable.ic_to_land2_on);
                        myHandler.sendEmptyMessageDelayed(NOTIFY_TO_LAND, 1000);

                        // Landing also ends visual tracking, with the same steps as startGoHome
                        // but leaving the go-home button alone.
                        if (trackThread != null) {
                            trackThread.cancel();
                            showToast(R.string.clear_the_picture_frame);
                        }
                        trackThread = null;
                        trackBtn.setTag(false);
                        trackBtn.setBackgroundResource(R.drawable.ic_track2_off);
                        followView.setTouch(false);
                        FollowUtils.cancelPid();
                        if (mControlConsumer != null) {
                            mControlConsumer.setRotate(64);
                        }
                        ViewUtils.setEnabledByAlpha(gpsFollowBtn, true);
                        myHandler.sendEmptyMessageDelayed(NOTIFY_CLEAN_FOLLOW_RECT, 200);

                    }
                });
                toLandDialog.show();
                break;
            case R.id.detector_hand_btn:
                // The detector thread being non-null is the on state. setOutputVideo is switched
                // on with it, and off with it only while the tracking thread does not run.
                if (detectorHandThread == null) {
                    final UnLookDialog dialog = new UnLookDialog(getContext());
                    dialog.setTitle(getDetectorHandDialogTitle(), 13);
                    dialog.setMessage(R.string.detector_hand_dialog_message);
                    dialog.setOnUnLockListener(new SlideUnLockView.OnUnLockListener() {
                        @Override
                        public void onSuccess() {
                            dialog.dismiss();
                            setOutputVideo(true);
                            detectorHandThread = new NcHandThread(getContext(), myHandler);
                            detectorHandThread.start();
                            detectorHandBtn.setBackgroundResource(R.drawable.ic_detector_hand_on2);
                        }
                    });
                    dialog.show();
                } else {
                    if (trackThread == null) {
                        setOutputVideo(false);
                    }
                    detectorHandThread.cancel();
                    detectorHandThread = null;
                    detectorHandBtn.setBackgroundResource(R.drawable.ic_detector_hand_off2);
                }
                break;
            case R.id.track_btn:
                // Tracking mirrors the gesture toggle: a non-null thread is the on state, and
                // video output is switched off only when the gesture thread is not running. While
                // tracking runs the overlay accepts touches and GPS follow is greyed out.
                if (trackThread == null) {
                    final UnLookDialog dialog = new UnLookDialog(getContext());
                    dialog.setTitle(R.string.track_dialog_title, 13);
                    dialog.setMessage(R.string.track_dialog_message);
                    dialog.setOnUnLockListener(new SlideUnLockView.OnUnLockListener() {
                        @Override
                        public void onSuccess() {
                            dialog.dismiss();
                            setOutputVideo(true);
                            trackThread = new TrackThread(myHandler);
                            trackThread.start();
                            trackBtn.setTag(true);
                            trackBtn.setBackgroundResource(R.drawable.ic_track2_on);
                            followView.setTouch(true);
                            ViewUtils.setEnabledByAlpha(gpsFollowBtn, false);
                        }
                    });
                    dialog.show();
                } else {
                    if (detectorHandThread == null) {
                        setOutputVideo(false);
                    }
                    trackThread.cancel();
                    trackThread = null;
                    trackBtn.setTag(false);
                    trackBtn.setBackgroundResource(R.drawable.ic_track2_off);
                    followView.setTouch(false);
                    // Stopping resets the PID state and writes rotation 64 before GPS follow is
                    // enabled again; the drawn box is cleared 200 ms later.
                    FollowUtils.cancelPid();
                    if (mControlConsumer != null) {
                        mControlConsumer.setRotate(64);
                    }
                    ViewUtils.setEnabledByAlpha(gpsFollowBtn, true);
                    myHandler.sendEmptyMessageDelayed(NOTIFY_CLEAN_FOLLOW_RECT, 200);
                }

                break;
            case R.id.setting_btn:
                mLgSettingPopupWindow.show(v);
                break;
            case R.id.map_type_btn:
                // The tag holds the map type; a value of 1 switches to type 0, and any other value
                // switches to 1.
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
            case R.id.map_show_btn:
                // The map circle radius is twice the saved distance setting, capped at 300 when
                // PlayInfo.is5G() and at 100 otherwise. A setting of 80 gives 160, which is kept
                // on 5G and cut to 100 otherwise.
                int distance = new SettingSPUtils(getContext()).getDistance() * 2;

                if (PlayInfo.is5G()) {
                    CustomMapView.CIRCLE_RADIUS = (distance) >= 300 ? 300 : distance;
                } else {
                    CustomMapView.CIRCLE_RADIUS = (distance) >= 100 ? 100 : distance;
                }
                // Hiding pauses the map view; showing resumes it before it becomes visible and
                // scales it in from its center over 500 ms.
                if (ViewUtils.isVisible(mapLayout)) {
                    mapShowBtn.setBackgroundResource(R.drawable.ic_map_show2_off);
                    mapLayout.onPause();
                    mapLayout.setVisibility(View.GONE);

                } else {
                    mapShowBtn.setBackgroundResource(R.drawable.ic_map_show2_on);
                    ScaleAnimation scaleAnim = new ScaleAnimation(0, 1, 0, 1,
                            Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                    scaleAnim.setDuration(500);
                    mapLayout.onResume();
                    mapLayout.setVisibility(View.VISIBLE);
                    mapLayout.startAnimation(scaleAnim);
                    //判断是否在飞，显示飞机的位置
                    if (mapLayout.getMyLocation() != null) {
                        if (!mapLayout.isShowPlaneToFlyMarker() && isFlying()) {
                            mapLayout.showPlaneToFlyMarker(new LngLat(mapLayout.getMyLocation().getLongitude(), mapLayout.getMyLocation().getLatitude()));
                        }
                    }
                    LogUtils.i(mapLayout.isShowPlaneToFlyMarker(), isFlying());
                }
                break;
            case R.id.map_zoom_btn:
                // The tag is flipped first and its new value, captured by the listeners, sets the
                // direction: true widens the map from 315 dp to the full width of mLayout, false
                // shrinks it back, over 500 ms. The button is disabled while the animation runs
                // and gets its new icon at the end.
                boolean tag = !(boolean) mapZoomBtn.getTag();
                mapZoomBtn.setTag(tag);
                final ValueAnimator valueAnimator;
                if (tag) {
                    valueAnimator = ValueAnimator.ofInt(ViewUtils.dp2px(getContext(), 315), mLayout.getWidth());
                } else {
                    valueAnimator = ValueAnimator.ofInt(mLayout.getWidth(), ViewUtils.dp2px(getContext(), 315));
                }
                valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        int value = (int) animation.getAnimatedValue();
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
                        if (tag) {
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
            case R.id.delete_marker_btn:
                // Markers cannot be removed while a waypoint flight is running.
                if (pointFlying) {
                } else {
                    mapLayout.cleanAllMarker();
                }
                break;
            case R.id.delete_single_marker_btn:
                if (pointFlying) {
                } else {
                    mapLayout.cleanLastMarker();
                }
                break;
            case R.id.marker_send_btn:
                // Sending needs enough battery and at least one marker. After confirmation every
                // point's success flag is cleared and upload starts at index 0; each ack in data()
                // sends the next index, and the ack for the last point starts the flight.
                if (mLowPower) {
                    showToast("无人机电压低");
                    return;
                }
                if (!mapLayout.getAllLngLat().isEmpty()) {
                    final UnLookDialog unLookDialog = new UnLookDialog(getContext());
                    unLookDialog.setTitle(R.string.marker_dialog_title);
                    unLookDialog.setMessage(R.string.marker_dialog_message);
                    unLookDialog.setOnUnLockListener(new SlideUnLockView.OnUnLockListener() {
                        @Override
                        public void onSuccess() {
                            unLookDialog.dismiss();
                            mLngLats = mapLayout.getAllLngLat();
                            for (LngLat lngLat : mapLayout.getAllLngLat()) {
                                lngLat.setSendSuccess(false);
                            }
                            onSendPoints(mLngLats, 0);
                        }
                    });
                    unLookDialog.show();
                }
                break;
            case R.id.flight_record_btn:
                startActivity(MainActivity.class);
                break;
            case R.id.close_log_btn:
                logTv.setText(null);
                logSv.setVisibility(View.GONE);
                logControlLayout.setVisibility(View.GONE);
                break;
            case R.id.clean_log_btn:
                logTv.setText(null);
                break;
            case R.id.gps_status_iv:
                // A tap more than 1 s after the previous one restarts the count at 0, so the count
                // reaches 2 on the third quick tap, which opens SeekPlaneActivity and resets the
                // count.
                long gpsTime = System.currentTimeMillis();
                if (gpsTime - gpsButtonClickTime < 1000) {
                    gpsButtonClickCount++;
                } else {
                    gpsButtonClickCount = 0;
                }
                gpsButtonClickTime = gpsTime;
                if (gpsButtonClickCount >= 2) {
                    gpsButtonClickCount = 0;
                    startActivity(SeekPlaneActivity.class);
                }

                break;
            case R.id.log_scroll_btn:
                // The tag is the auto-scroll flag read by addLog; the button label switches
                // between two fixed texts to match it.
                boolean logScrollTag = !((boolean) logScrollBtn.getTag());
                if (logScrollTag) {
                    logScrollBtn.setText("关闭滚动");
                } else {
                    logScrollBtn.setText("开启滚动");
                }
                logScrollBtn.setTag(logScrollTag);
                break;
            case R.id.remote_control_v_iv:
                // Same counting as the GPS icon, but a count of 6 is needed, so the seventh quick
                // tap shows the log view and its controls.
                long controlTime = System.currentTimeMillis();
                if (controlTime - remoteControlClickTime < 1000) {
                    remoteControlClickCount++;
                } else {
                    remoteControlClickCount = 0;
                }
                remoteControlClickTime = controlTime;
                if (remoteControlClickCount >= 6) {
                    remoteControlClickCount = 0;
                    logSv.setVisibility(View.VISIBLE);
                    logControlLayout.setVisibility(View.VISIBLE);
                    Toast.makeText(getContext(), "显示日志", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.show_log_btn:
                startActivity(LogListActivity.class);
                break;
        }
    }

    /**
     * Shared command state: click handlers, handler messages and data() write values into it, and
     * the subscription started in initView reads them.
     */
    private LgControlConsumer mControlConsumer;
    private LgFollowConsumer mFollowConsumer;
    private Disposable mControlDisposable;
    private Disposable mFollowDisposable;

    /**
     * Set when a tracking box is chosen and cleared when tracking is lost; only while it is set do
     * tracking results change rotation.
     */
    private boolean isFollow = false;
    /**
     * True while status packets report FlyMode 4; map taps and marker deletion are ignored while
     * it holds.
     */
    private boolean pointFlying = false;
    private boolean isFly = false;
    private LocationUtils mLocationUtils;
    /**
     * A non-null thread is the on state of its mode; onResume and onPause switch the gesture
     * thread's action flag, and onDestroy cancels both threads.
     */
    private NcHandThread detectorHandThread;
    private TrackThread trackThread;

    /**
     * Marks go-home as active and ends visual tracking. Both the confirmed click and every status
     * packet with FlyMode 1 call it, so its steps must stay repeatable; the toast shows only when
     * a thread was actually cancelled.
     */
    private void startGoHome() {
        goHomeBtn.setTag(true);
        goHomeBtn.setBackgroundResource(R.drawable.ic_go_home2_on);

        if (trackThread != null) {
            trackThread.cancel();
            showToast(R.string.clear_the_picture_frame);
        }
        trackThread = null;
        trackBtn.setTag(false);
        trackBtn.setBackgroundResource(R.drawable.ic_track2_off);
        followView.setTouch(false);
        FollowUtils.cancelPid();
        if (mControlConsumer != null) {
            mControlConsumer.setRotate(64);
        }
        ViewUtils.setEnabledByAlpha(gpsFollowBtn, true);
        myHandler.sendEmptyMessageDelayed(NOTIFY_CLEAN_FOLLOW_RECT, 200);
    }

    private void cancelGoHome() {
        goHomeBtn.setTag(false);
        goHomeBtn.setBackgroundResource(R.drawable.ic_go_home2_off);
    }

    /**
     * Shows GPS follow as on and greys out the tracking button; data() also calls it on every
     * packet with FlyMode 2.
     */
    private void startFollow() {
        gpsFollowBtn.setTag(true);
        gpsFollowBtn.setBackgroundResource(R.drawable.ic_gps_follow2_on);
        gpsFollowBtn.setTag(R.id.gps_follow_btn, true);
        ViewUtils.setEnabledByAlpha(trackBtn, false);

    }

    /**
     * Shows GPS follow as off and enables the tracking button again; data() calls it, together
     * with cancelGoHome, on every packet whose FlyMode is not 1 to 4.
     */
    private void cancelFollow() {
        gpsFollowBtn.setTag(false);
        gpsFollowBtn.setBackgroundResource(R.drawable.ic_gps_follow2_off);
        gpsFollowBtn.setTag(R.id.gps_follow_btn, true);
        ViewUtils.setEnabledByAlpha(trackBtn, true);
    }

    /**
     * Sends the cancel pulse, reset to 0 one second later by NOTIFY_TO_CANCEL. During follow or
     * waypoint flight with mLowPower set, data() calls this for every status packet.
     */
    private void cancelMode() {
        if (mControlConsumer != null) {
            mControlConsumer.setCancelValue(1);
            myHandler.sendEmptyMessageDelayed(NOTIFY_TO_CANCEL, 1000);
        }
    }

    /**
     * Starts the upload of one point: a new LgPointOnSubscribe for the list, the index and the
     * current height is subscribed with mPointObserver, which stores its Disposable.
     */
    protected void onSendPoints(List<LngLat> lngLats, int index) {
        mLgPointOnSubscribe = new LgPointOnSubscribe(lngLats, verticalDistance, index);
        RxThread.getInstance().createObservable(mLgPointOnSubscribe).subscribe(mPointObserver);
    }

    /**
     * Decodes a packet by type code. 3000 and 3008 are status packets that update battery, GPS and
     * alert views, mirror the remote's photo and video switches, follow flight-mode changes and
     * open or save the flight record; 3002 gives position and distances, 3003 acknowledges an
     * uploaded waypoint, and 3004 confirms settings. Any other type is ignored.
     */
    @Override
    public void data(int type, byte[] bytes) {
        switch (type) {
            case 3000:
                SJLGPlaneBean sjlgPlaneBean = LGDataUtils.convertSjGetPlaneInfo(bytes);
                //电池电量
                if (sjlgPlaneBean.BatVal > 95) {
                    planeVIv.setImageResource(planeVImages[5]);
                } else if (sjlgPlaneBean.BatVal > 80) {
                    planeVIv.setImageResource(planeVImages[4]);
                } else if (sjlgPlaneBean.BatVal > 60) {
                    planeVIv.setImageResource(planeVImages[3]);
                } else if (sjlgPlaneBean.BatVal > 40) {
                    planeVIv.setImageResource(planeVImages[2]);
                } else if (sjlgPlaneBean.BatVal > 20) {
                    planeVIv.setImageResource(planeVImages[2]);
                } else {
                    planeVIv.setImageResource(planeVImages[1]);
                }
                mControlV = sjlgPlaneBean.RcBatVl;
                //遥控器电量
                if (mControlV >= 80) {
                    remoteControlVIv.setImageResource(remoteVImages[5]);
                } else if (mControlV >= 70) {
                    remoteControlVIv.setImageResource(remoteVImages[4]);
                } else if (mControlV >= 60) {
                    remoteControlVIv.setImageResource(remoteVImages[3]);
                } else if (mControlV >= 40) {
                    remoteControlVIv.setImageResource(remoteVImages[2]);
                } else if (mControlV >= 20) {
                    remoteControlVIv.setImageResource(remoteVImages[1]);
                } else if (mControlV >= 0) {
                    remoteControlVIv.setImageResource(remoteVImages[0]);
                }
                //设置GPS信号显示
                int gpsNum = sjlgPlaneBean.GpsNum;
                // No satellites or a GpsFine of 0 shows icon 0; otherwise fewer than 6 satellites
                // shows 1, 6 to 8 shows 2, and 9 or more shows 3.
                if (gpsNum == 0 || sjlgPlaneBean.GpsFine == 0) {
                    gpsStatusIv.setBackgroundResource(GPS_STATUS_RES[0]);
                } else {
                    if (gpsNum < 6) {
                        gpsStatusIv.setBackgroundResource(GPS_STATUS_RES[1]);
                    } else if (gpsNum < 9) {
                        gpsStatusIv.setBackgroundResource(GPS_STATUS_RES[2]);
                    } else {
                        gpsStatusIv.setBackgroundResource(GPS_STATUS_RES[3]);
                    }
                }
                LoggingData.writeGPSinfo(gpsNum, sjlgPlaneBean.BatVal, sjlgPlaneBean.RcBatVl);
                //拍照
                if (sjlgPlaneBean.Photo == 1 && isPhoto) {
                    photoBtn.callOnClick();
                    isPhoto = false;
                    LoggingData.writeExten("拍照");
                }
                if (sjlgPlaneBean.Photo == 0) {
                    isPhoto = true;
                }
                // Recording starts when VideoOn and Camera are both 1 and stops when both are 0;
                // mixed values change nothing, and isVideo keeps each transition to one record()
                // call.
                if (sjlgPlaneBean.VideoOn == 1 && sjlgPlaneBean.Camera == 1) {
                    if (!isVideo) {
                        isVideo = true;
                        record(true);
                        LoggingData.writeExten("开始遥控器录像");
                    }
                }
                if (sjlgPlaneBean.VideoOn == 0 && sjlgPlaneBean.Camera == 0) {
                    if (isVideo) {
                        isVideo = false;
                        record(false);
                        LoggingData.writeExten("结束遥控器录像");
                    }
                }
                //异常信息显示
                mLowPower = sjlgPlaneBean.LowBat > 0;
                // Alert checks run in a fixed order and each match overwrites currentMsg, so the
                // last match wins; for example low voltage together with FlyMode 1 shows the
                // return text. When nothing matches, currentMsg keeps the previous packet's text.
                if (sjlgPlaneBean.Stop == 1) {
                    currentMsg = getString(R.string.msg_emergency_stop);
                }

                if (sjlgPlaneBean.LowBat == 1) {
                    currentMsg = getString(R.string.low_voltage);
                    LoggingData.writeState(LoggingData.LOW_BAT);
                }
                if (sjlgPlaneBean.LowBat == 2) {
                    if (sjlgPlaneBean.Armed == 2) {
                        currentMsg = getString(R.string.low_voltage_return);
                    } else {
                        currentMsg = getString(R.string.low_voltage);
                    }
                    LoggingData.writeState(LoggingData.LOW_BAT);
                }
                if (sjlgPlaneBean.RcFastMode == 3) {
                    currentMsg = getString(R.string.no_control_signal);
                } else {
                    // The remote battery warning is checked only when RcFastMode is not 3, because
                    // the no-signal text takes its place.
                    if (sjlgPlaneBean.RcBatVl <= 20) {
                        currentMsg = getString(R.string.low_voltage_control);
                    }
                }
                if (sjlgPlaneBean.Armed == 2 && sjlgPlaneBean.Magsteng > 100) {
                    currentMsg = getString(R.string.compass_failure);
                }
                if (sjlgPlaneBean.CurrOver == 1) {
                    currentMsg = getString(R.string.motor_protection);
                }
                // A Magsteng strictly between 65 and 100 gives the interference text; the failure
                // check above needs Armed 2 and a Magsteng over 100, so exactly 100 triggers
                // neither.
                if (sjlgPlaneBean.Magsteng < 100 && sjlgPlaneBean.Magsteng > 65) {
                    currentMsg = getString(R.string.compass_interfered);
                }
                if (sjlgPlaneBean.MagInitOk == 0) {
                    currentMsg = getString(R.string.compass_anomaly);
                }
                if (sjlgPlaneBean.BaroInitOk == 0) {
                    currentMsg = getString(R.string.barometric_anomaly);
                }

                if (sjlgPlaneBean.Altiudelimt == 1) {
                    currentMsg = getString(R.string.limit_height);
                }
                if (sjlgPlaneBean.Distancelimt == 1) {
                    currentMsg = getString(R.string.limit_distance);
                }
                // Only one branch of this chain runs. Entering mode 1, 2, 3 or 4 stores it in
                // FLYMODE; the first packet back at 0 chooses the matching stop text and schedules
                // NOTIFY_FLYMODE, and until that clears FLYMODE a second later, packets at 0 keep
                // choosing the stop text. Lower branches cover landing and GPS states.
                if (sjlgPlaneBean.FlyMode == 1) {
                    currentMsg = getString(R.string.Return);
                    FLYMODE = 1;
                } else if (FLYMODE == 1 && sjlgPlaneBean.FlyMode == 0) {
                    currentMsg = getString(R.string.stop_return);
                    myHandler.sendEmptyMessageDelayed(NOTIFY_FLYMODE, 1000);
                } else if (sjlgPlaneBean.FlyMode == 3) {
                    currentMsg = getString(R.string.start_around);
                    FLYMODE = 3;
                } else if (FLYMODE == 3 && sjlgPlaneBean.FlyMode == 0) {
                    currentMsg = getString(R.string.stop_around);
                    myHandler.sendEmptyMessageDelayed(NOTIFY_FLYMODE, 1000);
                } else if (sjlgPlaneBean.Cyclepoint == 1) {
                    currentMsg = getString(R.string.surround_center);
                } else if (sjlgPlaneBean.FlyMode == 4) {
                    currentMsg = getString(R.string.point_flight);
                    FLYMODE = 4;
                } else if (FLYMODE == 4 && sjlgPlaneBean.FlyMode == 0) {
                    currentMsg = getString(R.string.stop_point);
                    myHandler.sendEmptyMessageDelayed(NOTIFY_FLYMODE, 1000);
                } else if (sjlgPlaneBean.FlyMode == 2) {
                    currentMsg = getString(R.string.gps_follow);
                    FLYMODE = 2;
                } else if (FLYMODE == 2 && sjlgPlaneBean.FlyMode == 0) {
                    currentMsg = getString(R.string.exit_gps_follow);
                    myHandler.sendEmptyMessageDelayed(NOTIFY_FLYMODE, 1000);
                } else if (sjlgPlaneBean.AutoLand == 1) {
                    currentMsg = getString(R.string.land);
                } else if (sjlgPlaneBean.modeGps == 1 && sjlgPlaneBean.GpsFine == 1 && gpsNum == 0) {
                    currentMsg = getString(R.string.waiting_gps_signal);
                } else if (sjlgPlaneBean.modeGps == 1 && sjlgPlaneBean.GpsFine == 1 && gpsNum < 12) {
                    currentMsg = getString(R.string.weak_gps_signal);
                } else if (sjlgPlaneBean.modeGps == 1 && sjlgPlaneBean.GpsFine == 1 && sjlgPlaneBean.Armed != 2) {
                    currentMsg = getString(R.string.ready_to_fly);
                } else if (sjlgPlaneBean.modeGps == 1 && sjlgPlaneBean.modeGps != mLastModeGps) {
                    currentMsg = getString(R.string.gps_mode);
                    LoggingData.writeState(LoggingData.MODE_GPS);
                } else if (sjlgPlaneBean.modeGps == 0 && sjlgPlaneBean.modeGps != mLastModeGps) {
                    currentMsg = getString(R.string.indoor_mode);
                    LoggingData.writeState(LoggingData.MODE_INDOOR);
                }
                mLastModeGps = sjlgPlaneBean.modeGps;
                LoggingData.writeLHText("当前特殊模式 = FLYMODE" + FLYMODE + "\t\t\t\t" + sjlgPlaneBean.FlyMode);

                LoggingData.writeLHText("lastMsg = " + lastMsg);
                // The alert view and its 5-second clear timer change only when the text differs
                // from lastMsg; removeMessages drops the older timer so it cannot clear the new
                // text early.
                if (!currentMsg.equals(lastMsg)) {
                    planeAlertTv.setText(currentMsg);
                    LoggingData.writeLHText("currentMsg = " + currentMsg);
                    myHandler.removeMessages(NOTIFY_CLEAR_TEXT);
                    myHandler.sendEmptyMessageDelayed(NOTIFY_CLEAR_TEXT, 5000);
                    lastMsg = currentMsg;
                }
                //一键返航状态
                if (sjlgPlaneBean.FlyMode == 1) {
                    startGoHome();
                } else
                    //GPS跟随状态
                    if (sjlgPlaneBean.FlyMode == 2) {
                        startFollow();
                        if (mLowPower) {
                            cancelMode();
                        }
                    } else
                        //环绕飞行
                        if (sjlgPlaneBean.FlyMode == 3) {
                        } else
                            //指点飞行
                            if (sjlgPlaneBean.FlyMode == 4) {
                                mLastModePoint = 4;
                                pointFlying = true;
                                ViewUtils.setEnabledByAlpha(markerSendBtn, false);
                                if (mLowPower) {
                                    cancelMode();
                                }
                            } else {
                                //正常模式（所有其他模式都取消）
                                if (mLastModePoint == 4) {
                                    ViewUtils.setEnabledByAlpha(markerSendBtn, true);
                                    mapLayout.cleanAllMarker();
                                    mLastModePoint = -1;
                                }
                                pointFlying = false;
                                cancelFollow();
                                cancelGoHome();
                            }
                //解锁与上锁
                mArmed = sjlgPlaneBean.Armed;
                if (sjlgPlaneBean.Armed == 1) {
                    initFlightBean();
                } else if (sjlgPlaneBean.Armed == 0) {
                    saveFlightBean();
                }
                //校正
                LoggingData.writeCalibrationInfo(sjlgPlaneBean.InsCalib, sjlgPlaneBean.MagXYCalib, sjlgPlaneBean.MagZCalib);

                // This yaw orients the plane marker when the next 3002 packet moves it.
                mPlaneAngle = sjlgPlaneBean.AttitudeYaw;
                LoggingData.writeFaultInfo(LoggingData.INSINITOK, sjlgPlaneBean.InsInitOk);
                LoggingData.writeFaultInfo(LoggingData.BAROINITOK, sjlgPlaneBean.BaroInitOk);
                LoggingData.writeFaultInfo(LoggingData.MAGINITOK, sjlgPlaneBean.MagInitOk);
                LoggingData.writeFaultInfo(LoggingData.GPSINITOK, sjlgPlaneBean.GpsInitOk);
                LoggingData.writeFaultInfo(LoggingData.FLOWINITOK, sjlgPlaneBean.FlowInitOk);

                LoggingData.writeAngleInfo(LoggingData.ATTITUDEROLL, sjlgPlaneBean.AttitudeRoll);
                LoggingData.writeAngleInfo(LoggingData.ATTITUDEPITCH, sjlgPlaneBean.AttitudePitch);
                LoggingData.writeAngleInfo(LoggingData.ATTITUDEYAW, sjlgPlaneBean.AttitudeYaw);
                break;
            case 3008:
                // Handled like 3000 with fewer fields: the remote battery icon, mControlV and
                // mLowPower are not updated, remote battery is logged as 0, and there are no
                // emergency-stop, compass-strength, limit or circle-center alerts.
                SMLGPlaneHyBean smlgPlaneHyBean = LGDataUtils.convertGetPlaneHySMInfo(bytes);
                //电池电量
                if (smlgPlaneHyBean.BatVal > 95) {
                    planeVIv.setImageResource(planeVImages[5]);
                } else if (smlgPlaneHyBean.BatVal > 80) {
                    planeVIv.setImageResource(planeVImages[4]);
                } else if (smlgPlaneHyBean.BatVal > 60) {
                    planeVIv.setImageResource(planeVImages[3]);
                } else if (smlgPlaneHyBean.BatVal > 40) {
                    planeVIv.setImageResource(planeVImages[2]);
                } else if (smlgPlaneHyBean.BatVal > 20) {
                    planeVIv.setImageResource(planeVImages[2]);
                } else {
                    planeVIv.setImageResource(planeVImages[1]);
                }
                //设置GPS信号显示
                gpsNum = smlgPlaneHyBean.GpsNum;
                if (gpsNum == 0 || smlgPlaneHyBean.GpsFine == 0) {
                    gpsStatusIv.setBackgroundResource(GPS_STATUS_RES[0]);
                } else {
                    if (gpsNum < 6) {
                        gpsStatusIv.setBackgroundResource(GPS_STATUS_RES[1]);
                    } else if (gpsNum < 9) {
                        gpsStatusIv.setBackgroundResource(GPS_STATUS_RES[2]);
                    } else {
                        gpsStatusIv.setBackgroundResource(GPS_STATUS_RES[3]);
                    }
                }
                LoggingData.writeGPSinfo(gpsNum, smlgPlaneHyBean.BatVal, 0);
                //拍照
                if (smlgPlaneHyBean.Photo == 1 && isPhoto) {
                    photoBtn.callOnClick();
                    isPhoto = false;
                    LoggingData.writeExten("拍照");
                }
                if (smlgPlaneHyBean.Photo == 0) {
                    isPhoto = true;
                }
                //录像
                if (smlgPlaneHyBean.Camera == 1 && smlgPlaneHyBean.Camera != lastCamera) {
                    recVideoBtn.callOnClick();
                    LoggingData.writeExten("遥控器录像 " + smlgPlaneHyBean.Camera);
                }

                lastCamera = smlgPlaneHyBean.Camera;
                //异常信息显示
                LogUtils.d("LowBat", smlgPlaneHyBean.LowBat, smlgPlaneHyBean.Photo, smlgPlaneHyBean.Camera, smlgPlaneHyBean.VideoOn);
                if (smlgPlaneHyBean.LowBat == 1) {
                    currentMsg = getString(R.string.low_voltage);
                    LoggingData.writeState(LoggingData.LOW_BAT);
                }
                if (smlgPlaneHyBean.LowBat == 2) {
                    if (smlgPlaneHyBean.Armed == 2) {
                        currentMsg = getString(R.string.low_voltage_return);
                    } else {
                        currentMsg = getString(R.string.low_voltage);
                    }
                    LoggingData.writeState(LoggingData.LOW_BAT);
                }
                if (smlgPlaneHyBean.RcFastMode == 3) {
                    currentMsg = getString(R.string.no_control_signal);
                }
                if (smlgPlaneHyBean.CurrOver == 1) {
                    currentMsg = getString(R.string.motor_protection);
                }
                if (smlgPlaneHyBean.MagInitOk == 0) {
                    currentMsg = getString(R.string.compass_anomaly);
                }
                if (smlgPlaneHyBean.BaroInitOk == 0) {
                    currentMsg = getString(R.string.barometric_anomaly);
                }
                if (smlgPlaneHyBean.FlyMode == 1) {
                    currentMsg = getString(R.string.Return);
                    FLYMODE = 1;
                } else if (FLYMODE == 1 && smlgPlaneHyBean.FlyMode == 0) {
                    currentMsg = getString(R.string.stop_return);
                    myHandler.sendEmptyMessageDelayed(NOTIFY_FLYMODE, 1000);
                } else if (smlgPlaneHyBean.FlyMode == 3) {
                    currentMsg = getString(R.string.start_around);
                    FLYMODE = 3;
                } else if (FLYMODE == 3 && smlgPlaneHyBean.FlyMode == 0) {
                    currentMsg = getString(R.string.stop_around);
                    myHandler.sendEmptyMessageDelayed(NOTIFY_FLYMODE, 1000);
                } else if (smlgPlaneHyBean.FlyMode == 4) {
                    currentMsg = getString(R.string.point_flight);
                    FLYMODE = 4;
                } else if (FLYMODE == 4 && smlgPlaneHyBean.FlyMode == 0) {
                    currentMsg = getString(R.string.stop_point);
                    myHandler.sendEmptyMessageDelayed(NOTIFY_FLYMODE, 1000);
                } else if (smlgPlaneHyBean.FlyMode == 2) {
                    currentMsg = getString(R.string.gps_follow);
                    FLYMODE = 2;
                } else if (FLYMODE == 2 && smlgPlaneHyBean.FlyMode == 0) {
                    currentMsg = getString(R.string.exit_gps_follow);
                    myHandler.sendEmptyMessageDelayed(NOTIFY_FLYMODE, 1000);
                } else if (smlgPlaneHyBean.AutoLand == 1) {
                    currentMsg = getString(R.string.land);
                } else if (smlgPlaneHyBean.modeGps == 1 && smlgPlaneHyBean.GpsFine == 1 && gpsNum == 0) {
                    currentMsg = getString(R.string.waiting_gps_signal);
                } else if (smlgPlaneHyBean.modeGps == 1 && smlgPlaneHyBean.GpsFine == 1 && gpsNum < 12) {
                    currentMsg = getString(R.string.weak_gps_signal);
                } else if (smlgPlaneHyBean.modeGps == 1 && smlgPlaneHyBean.GpsFine == 1 && smlgPlaneHyBean.Armed != 2) {
                    currentMsg = getString(R.string.ready_to_fly);
                } else if (smlgPlaneHyBean.modeGps == 1 && smlgPlaneHyBean.modeGps != mLastModeGps) {
                    currentMsg = getString(R.string.gps_mode);
                    LoggingData.writeState(LoggingData.MODE_GPS);
                } else if (smlgPlaneHyBean.modeGps == 0 && smlgPlaneHyBean.modeGps != mLastModeGps) {
                    currentMsg = getString(R.string.indoor_mode);
                    LoggingData.writeState(LoggingData.MODE_INDOOR);
                }
                mLastModeGps = smlgPlaneHyBean.modeGps;

                LoggingData.writeLHText("当前特殊模式 = FLYMODE" + FLYMODE + "\t\t\t\t" + smlgPlaneHyBean.FlyMode);
                LoggingData.writeLHText("lastMsg = " + lastMsg);
                if (!currentMsg.equals(lastMsg)) {
                    planeAlertTv.setText(currentMsg);
                    LoggingData.writeLHText("currentMsg = " + currentMsg);
                    myHandler.removeMessages(NOTIFY_CLEAR_TEXT);
                    myHandler.sendEmptyMessageDelayed(NOTIFY_CLEAR_TEXT, 5000);
                    lastMsg = currentMsg;
                }
                //一键返航状态
                if (smlgPlaneHyBean.FlyMode == 1) {
                    startGoHome();
                } else
                    //GPS跟随状态
                    if (smlgPlaneHyBean.FlyMode == 2) {
                        startFollow();
                        if (mLowPower) {
                            cancelMode();
                        }
                    } else
                        //环绕飞行
                        if (smlgPlaneHyBean.FlyMode == 3) {
                        } else
                            //指点飞行
                            if (smlgPlaneHyBean.FlyMode == 4) {
                                mLastModePoint = 4;
                                pointFlying = true;
                                ViewUtils.setEnabledByAlpha(markerSendBtn, false);
                                if (mLowPower) {
                                    cancelMode();
                                }
                            } else {
                                //正常模式（所有其他模式都取消）
                                if (mLastModePoint == 4) {
                                    ViewUtils.setEnabledByAlpha(markerSendBtn, true);
                                    mapLayout.cleanAllMarker();
                                    mLastModePoint = -1;
                                }
                                pointFlying = false;
                                cancelFollow();
                                cancelGoHome();
                            }
                //解锁与上锁
                mArmed = smlgPlaneHyBean.Armed;
                if (smlgPlaneHyBean.Armed == 1) {
                    initFlightBean();
                } else if (smlgPlaneHyBean.Armed == 0) {
                    saveFlightBean();
                }
                //校正
                LoggingData.writeCalibrationInfo(smlgPlaneHyBean.InsCalib, smlgPlaneHyBean.MagXYCalib, smlgPlaneHyBean.MagZCalib);

                mPlaneAngle = smlgPlaneHyBean.AttitudeYaw;
                LoggingData.writeFaultInfo(LoggingData.INSINITOK, smlgPlaneHyBean.InsInitOk);
                LoggingData.writeFaultInfo(LoggingData.BAROINITOK, smlgPlaneHyBean.BaroInitOk);
                LoggingData.writeFaultInfo(LoggingData.MAGINITOK, smlgPlaneHyBean.MagInitOk);
                LoggingData.writeFaultInfo(LoggingData.GPSINITOK, smlgPlaneHyBean.GpsInitOk);
                LoggingData.writeFaultInfo(LoggingData.FLOWINITOK, smlgPlaneHyBean.FlowInitOk);

                LoggingData.writeAngleInfo(LoggingData.ATTITUDEROLL, smlgPlaneHyBean.AttitudeRoll);
                LoggingData.writeAngleInfo(LoggingData.ATTITUDEPITCH, smlgPlaneHyBean.AttitudePitch);
                LoggingData.writeAngleInfo(LoggingData.ATTITUDEYAW, smlgPlaneHyBean.AttitudeYaw);
                break;
            case 3002:
                // Coordinates arrive as degrees times 10^7, so 300000000 becomes 30.0. The plane
                // is moved and its position saved only with a nonzero fix while the map is
                // initialized and visible.
                LGPlaneGpsBean planeGpsBean = LGDataUtils.convertGetPlaneGpsInfo(bytes);

                lat = planeGpsBean.AirplaneLat / 1E7f;
                lon = planeGpsBean.AirplaneLon / 1E7f;
                if (lon != 0 && lat != 0 && mapLayout.isInit() && ViewUtils.isVisible(mapLayout)) {
                    mapLayout.movePlane(lon, lat, mPlaneAngle, 2);
                    sharedPreferencesUtils.savePlaneLastLocation(lon, lat);
                    LoggingData.writeLocation(lat, lon, mPlaneAngle);
                }
                // Altitude carries an offset of 1000 and all four values are in tenths: Altitude
                // 1250 gives 25.0 and Distance 384 gives 38.4. With mArmed below 2 or a height of
                // 0 or less, all four become 0, which isFlying() reads as not flying.
                verticalDistance = (planeGpsBean.Altitude - 1000) / 10f;
                levelDistance = planeGpsBean.Distance / 10f;
                verticalSpeed = planeGpsBean.Velocity / 10f;
                levelSpeed = planeGpsBean.Speed / 10f;
                if (mArmed < 2 || verticalDistance <= 0) {
                    verticalDistance = 0;
                    levelDistance = 0;
                    verticalSpeed = 0;
                    levelSpeed = 0;
                }
                // isFlying() compares the text against the exact output of this format for
                // all-zero values, so the two must change together.
                planeDistanceInfoTv.setText(String.format("D:%s  H:%s  DS:%s  VS:%s", ByteUtils.getFloatToString(levelDistance), ByteUtils.getFloatToString(verticalDistance), ByteUtils.getFloatToString(levelSpeed), ByteUtils.getFloatToString(verticalSpeed)));
                LoggingData.writeDistance(levelDistance, verticalDistance, levelSpeed, verticalSpeed);

                // While a flight record is open it keeps the highest speed, height and distance
                // seen during that flight.
                if (flightBean != null) {
                    if (levelSpeed > flightBean.getSpeed()) {
                        flightBean.setSpeed(levelSpeed);
                    }
                    if (verticalDistance > flightBean.getAltitude()) {
                        flightBean.setAltitude(verticalDistance);
                    }
                    if (levelDistance > flightBean.getDistance()) {
                        flightBean.setDistance(levelDistance);
                    }
                }
                break;
            case 3003:
                // pointNum is the index the aircraft acknowledges. With three points, acks 0 and 1
                // start the uploads of indexes 1 and 2, and ack 2 gives index 3, equal to the
                // size, which sends the waypoint-start pulse instead of another upload.
                int pointNum = LGDataUtils.convertGetFlyLine(bytes).PointNum;
                // An ack is ignored when no upload is in progress or when its point number is not
                // the point being uploaded (a repeated ack for an earlier point).
                if (mLngLats != null && mLgPointOnSubscribe != null && pointNum == mLgPointOnSubscribe.getIndex()) {
                    mLngLats.get(pointNum).setSendSuccess(true);
                    LogRecordUtils.addLog("已发送成功的航点ID:" + pointNum);
                    LogUtils.i("应答成功的航点ID:" + pointNum);
                    int index = mLgPointOnSubscribe.getIndex() + 1;
                    LogRecordUtils.addLog("已发送成功的下一个航点ID:" + index);
                    LogUtils.i("应答成功的下一个航点ID:" + index);
                    if (index == mLngLats.size()) {
                        LogUtils.d("启动航行", mLgPointOnSubscribe.getIndex(), mLngLats.size());
                        LogRecordUtils.addLog("启动航行:" + mLgPointOnSubscribe.getIndex() + "   " + mLngLats.size());
                        if (mControlConsumer != null) {
                            mControlConsumer.setPointValue(1);
                        }
                        myHandler.sendEmptyMessageDelayed(NOTIFY_INIT_POINT_INFO, 1000);
                    } else {
                        onSendPoints(mLngLats, index);
                    }
                }
                break;
            case 3004:
                // The returned limits are only logged; the settings popup is told that its send
                // succeeded.
                SJLGGetSettingBean sjlgGetSettingBean = LGDataUtils.converSJGetSetInfo(bytes);
                LogUtils.i("收到设置数据", sjlgGetSettingBean.Maxdistance, sjlgGetSettingBean.Maxhigh, sjlgGetSettingBean.Gohmehig);
                if (mLgSettingPopupWindow != null) {
                    mLgSettingPopupWindow.sendSuccess();
                }
                break;
        }
    }

    @Override
    public void onCbData(int type, byte[] data, int len) {
        super.onCbData(type, data, len);
        switch (type) {
            case CB_STREAM_INFO:
                // The stream info text is built from the raw bytes with the platform default
                // charset before being posted to myHandler.
                String result = new String(data);
                Message message = new Message();
                message.what = NOTIFY_TYPE_STREAM_INFO;
                message.obj = result;
                myHandler.sendMessage(message);
                break;
            case CB_FIRST_FRAME:
                // The first frame hides the startup background, and only while it is still showing.
                if (isBgShow)
                    myHandler.sendEmptyMessage(NOTIFY_HIDE_BACKGROUND);
                break;
        }
    }

    /**
     * Called for every Armed 1 packet; only the first call of a flight creates the record and
     * stamps its start time, so one flight gives one record.
     */
    private void initFlightBean() {
        if (flightBean == null) {
            flightBean = new FlightBean();
            flightBean.setDate(System.currentTimeMillis());
        }
    }

    /**
     * Called for every Armed 0 packet; saves only when a record is open and then clears it, so
     * each record is saved once. The DAO is created on first use.
     */
    private void saveFlightBean() {
        if (flightBean != null) {
            if (flightDao == null) {
                flightDao = new FlightDao(getContext());
            }
            flightDao.save(flightBean);
            LogUtils.i("保存飞行记录 " + flightBean);
            flightBean = null;
        }
    }

    /**
     * Every non-null text goes to LogRecordUtils. It is also appended to the on-screen log with an
     * HH:mm:ss time, but only while that view is visible, and scrolled to the end when auto-scroll
     * is on.
     */
    private void addLog(String txt) {
        if (txt != null) {
            LogRecordUtils.addLog(txt);
            if (ViewUtils.isVisible(logTv)) {
                SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss");
                Date curDate = new Date(System.currentTimeMillis());
                String date = formatter.format(curDate);
                txt = "\n" + date + " : " + txt;
                logTv.append(txt);
                if ((boolean) logScrollBtn.getTag()) {
                    logSv.fullScroll(ScrollView.FOCUS_DOWN);
                }
            }

        }
    }

    private int mArmed;
    private boolean mLowPower = false;
    private short mPlaneAngle;
    private LgSettingPopupWindow mLgSettingPopupWindow;

    /**
     * A distance text equal to the all-zero output of data(), or a 0 latitude or longitude, means
     * not flying; this relies on ByteUtils.getFloatToString giving "0.0" for 0.
     */
    private boolean isFlying() {
        if ("D:0.0  H:0.0  DS:0.0  VS:0.0".equals(planeDistanceInfoTv.getText().toString()) || 0 == lat || 0 == lon) {
            return false;
        } else {
            return true;
        }
    }

    private int mLastModePoint = -1;
    private int mLastModeGps = -1;

    /**
     * Vibrates for 200 ms, and only when the service exists and the device reports a vibrator.
     */
    public void vibrate() {
        Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null) {
            if (vibrator.hasVibrator()) {
                vibrator.vibrate(200);
            }
        }
    }

    /**
     * Set in initView so the first video frame hides the startup background;
     * NOTIFY_HIDE_BACKGROUND clears it before fading.
     */
    private boolean isBgShow = false;

    /**
     * Builds the gesture dialog title by covering the [BITMAP0] and [BITMAP1] markers with the two
     * gesture images. Both markers must stay in both language strings, because indexOf would
     * return -1 and setSpan rejects negative bounds.
     */
    public CharSequence getDetectorHandDialogTitle() {
        Bitmap bitmap0 = BitmapFactory.decodeResource(getResources(), R.drawable.img_detector_hand_type_0);
        Bitmap bitmap1 = BitmapFactory.decodeResource(getResources(), R.drawable.img_detector_hand_type_1);
        ImageSpan recordImg = new ImageSpan(getContext(), bitmap0);
        ImageSpan photoImg = new ImageSpan(getContext(), bitmap1);
        String str;
        if (AppUtils.isChinese()) {
            str = "温馨提示:请在光线充足,摄像头顺光,3米范围内操作.右手[BITMAP0]为录像,右手[BITMAP1]为拍照";
        } else {
            str = "Warm tip:Under the adequate light circumstances, camera follows the light direction,within 3 meters. [BITMAP0]:Take Video [BITMAP1]:Take Photos";
        }
        int index0 = str.indexOf("[BITMAP0]");
        int index1 = str.indexOf("[BITMAP1]");
        SpannableString ss = new SpannableString(str);
        int length0 = "[BITMAP0]".length();
        int length1 = "[BITMAP1]".length();
        ss.setSpan(recordImg, index0, index0 + length0, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(photoImg, index1, index1 + length1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return ss;
    }

    /**
     * Changed only by the record listener, so it reflects what recordByGL reported; the gesture
     * thread and the record button read it.
     */
    private boolean isVideoRecord = false;//开始与停止录像标识码

    /**
     * Resumes the map and lets gesture detection act again; onPause does the reverse.
     */
    @Override
    protected void onResume() {
        super.onResume();
        mapLayout.onResume();
        if (detectorHandThread != null) {
            detectorHandThread.setAction(true);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapLayout.onPause();
        // Recording is stopped whenever the screen leaves the foreground.
        record(false);
        if (detectorHandThread != null) {
            detectorHandThread.setAction(false);
        }
    }

    /**
     * Releases both command subscriptions, cancels the vision threads and removes the location
     * listener, after the map view is destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapLayout.onDestroy();
        RxThread.getInstance().dispose(mControlDisposable);
        RxThread.getInstance().dispose(mFollowDisposable);
        if (detectorHandThread != null) {
            detectorHandThread.cancel();
            detectorHandThread = null;
        }
        if (trackThread != null) trackThread.cancel();
        if (Boolean.TRUE.equals(recVideoBtn.getTag())) {
            record(false);
        }
        mLocationUtils.removeLocationListener(this);

    }

    private long mExitTime;

    /**
     * Leaving needs two presses within 2 s; the first press, or one after a longer gap, only shows
     * a hint and starts a new window.
     */
    @Override
    public void onBackPressed() {
        long currentTime = System.currentTimeMillis();
        if (currentTime - mExitTime > 2000) {
            mExitTime = currentTime;
            showToast(getText(R.string.double_click_exit).toString());
        } else {
            finish();
        }
    }

    /**
     * Phone locations drive GPS follow: each fix goes to the follow consumer, and the GPS follow
     * button checks the accuracy of the latest one.
     */
    @Override
    public void onLocationChanged(final Location location) {
        mLocation = location;
        if (mFollowConsumer != null) {
            mFollowConsumer.setLocation(mLocation);
        }
    }

    @Override
    public void onStatusChanged(String s, int i, Bundle bundle) {

    }

    @Override
    public void onProviderEnabled(String s) {

    }

    @Override
    public void onProviderDisabled(String s) {

    }

    /**
     * Starts or stops recording through FunctionHelper.recordByGL, passing the audio tag. onStart
     * disables the photo, album, VR, rev and audio buttons and animates the record button, and
     * onStop restores them; these callbacks, not this method, update isVideoRecord.
     */
    private void record(boolean isStart) {
        OnRecordListener listener = new OnRecordListener() {
            @Override
            public void onStart() {
                isVideoRecord = true;
                ViewUtils.setEnabledByAlpha(photoBtn, false);
                ViewUtils.setEnabledByAlpha(albumBtn, false);
                ViewUtils.setEnabledByAlpha(vrBtn, false);
                ViewUtils.setEnabledByAlpha(revBtn, false);
                ViewUtils.setEnabledByAlpha(audioRecordBtn, false);
                recVideoBtn.setBackgroundResource(R.drawable.anim_reco2);
                // The cast needs anim_reco2 to be an animation drawable, which is why the
                // background is set immediately before it.
                AnimationDrawable drawable = (AnimationDrawable) recVideoBtn.getBackground();
                drawable.start();
                addLog("开始录制视频");
            }

            @Override
            public void onStop() {
                isVideoRecord = false;
                ViewUtils.setEnabledByAlpha(photoBtn, true);
                ViewUtils.setEnabledByAlpha(albumBtn, true);
                ViewUtils.setEnabledByAlpha(vrBtn, true);
                ViewUtils.setEnabledByAlpha(revBtn, true);
                ViewUtils.setEnabledByAlpha(audioRecordBtn, true);
                recVideoBtn.setBackgroundResource(R.drawable.ic_video2_off);
                addLog("结束录制视频");
            }
        };
        FunctionHelper.recordByGL(this, isStart, (boolean) audioRecordBtn.getTag(), listener);
    }


}
