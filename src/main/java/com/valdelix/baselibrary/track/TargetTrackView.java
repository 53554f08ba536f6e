/*
 * Draws tracked-target boxes on a translucent SurfaceView from a background render thread, and
 * lets the user drag out a selection box. Callers push detection lists through
 * setTargetDetectionList into a concurrent queue. The thread started in surfaceCreated polls each
 * list, clears the surface, and draws rounded corners in a per-id color, the optional text, a stop
 * icon depending on mState, and the hand-drawn box. onTouchEvent builds mHandRect from a drag,
 * checks its size and shape on release, and reports it or a tap on the stop icon to
 * OnHandRectListener. mHandRect is written on the UI thread and read by the render thread;
 * mBitmapRect is written by the render thread and read on touch.
 */
package com.valdelix.baselibrary.track;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.valdelix.baselibrary.R;
import com.valdelix.baselibrary.utils.LogUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentLinkedQueue;

public class TargetTrackView extends SurfaceView implements SurfaceHolder.Callback {

    /**
     * Also the return value of onTouchEvent, so when false, ACTION_DOWN still checks the stop icon
     * but returns false and the rest of the gesture is not delivered here.
     */
    private boolean isTouch = true;//是否可以画手，默认开启

    /**
     * Anchor of the current drag, taken on ACTION_DOWN and paired with each ACTION_MOVE position.
     */
    private int downX, downY;
    private Paint mHandPaint;//画笔
    private Paint mHandPaintLayer;//画笔

    /**
     * Zeroed when a drag is rejected or clearHandRect runs; drawn on every rendered frame.
     */
    private Rect mHandRect; // 画手
    /**
     * 80x80 hit area of the stop icon, set by the render thread at the top-left of the last target
     * drawn in state 1 or 2; otherwise it keeps its previous value.
     */
    private Rect mBitmapRect; // bitmap

    private SurfaceHolder mSurfaceHolder;
    /**
     * Valid only between lockCanvas and unlockCanvasAndPost on the render thread; draw and the
     * corner helpers paint into it.
     */
    private Canvas mCanvas;
    private Thread mThread;

    /**
     * Volatile because the surface callbacks and release write it on the UI thread while the
     * render loop reads it.
     */
    private volatile boolean mIsDrawing = true;//线程同步

    private DashPathEffect mDashPathEffect;

    private Paint mTargetPaint;// 目标画笔
    private Paint mTextPaint;// 文本画笔
    private OnHandRectListener onHandRectListener;

    /**
     * Stays 0 until the first size change. Example: a height of 1080 gives 1080 * 80 / 720 = 120
     * px.
     */
    private int drawMinSize = 0;

    /**
     * Unbounded frame queue: setTargetDetectionList offers, the render thread polls, and clear
     * drops frames not yet drawn.
     */
    private ConcurrentLinkedQueue<List<TargetTrackBean>> blockingQueue = new ConcurrentLinkedQueue<>();
    // 每个ID对应的颜色
    private Map<Integer, String> brightColors = new HashMap<>();

    public TargetTrackView(Context context) {
        super(context);
        init(context);
    }

    public TargetTrackView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TargetTrackView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * 为每个ID生成一个亮丽的颜色
     */
    public static Map<Integer, String> generateBrightColors() {
        // Each channel is a random 0-255 plus 100, capped at 255, so it falls in 100-255. Example:
        // 200 becomes 255 and 30 becomes 130. The Random is unseeded, so each view gets different
        // colors.
        Map<Integer, String> colorMap = new HashMap<>();
        Random random = new Random();

        // 为ID 0-63 生成亮丽颜色
        for (int id = 0; id < 64; id++) {
            // 生成相对亮丽的颜色（避免太暗）
            int r = random.nextInt(256);
            int g = random.nextInt(256);
            int b = random.nextInt(256);

            // 确保颜色足够亮丽（增加亮度）
            r = Math.min(255, r + 100);
            g = Math.min(255, g + 100);
            b = Math.min(255, b + 100);

            // Uppercase #RRGGBB, the form Color.parseColor reads back in draw.
            String hexColor = String.format("#%02X%02X%02X", r, g, b);
            colorMap.put(id, hexColor);
        }

        return colorMap;
    }

    /**
     * Shared by all three constructors.
     */
    private void init(Context mContext) {

        brightColors = generateBrightColors();

        //初始化surfaceHolder
        mSurfaceHolder = getHolder();
        // Translucent, so the areas cleared in draw show what lies beneath the view.
        mSurfaceHolder.setFormat(PixelFormat.TRANSLUCENT);
        // These callbacks start and stop the render thread.
        mSurfaceHolder.addCallback(this);

        mTargetPaint = new Paint();// 目标画笔
        mTargetPaint.setAntiAlias(true); // 抗锯齿
        mTargetPaint.setStyle(Paint.Style.STROKE); // 设置绘图样式 空心，如果设为Style.FILL 为实心，如果设为Style.FILL_OR_STROKE 为实心和空心重合部分
        mTargetPaint.setStrokeWidth(4); // 笔的宽度
        mTargetPaint.setColor(Color.RED); // 笔的颜色
        mTargetPaint.setAlpha(200);

        mDashPathEffect = new DashPathEffect(new float[]{10, 5}, 0L);

        mTextPaint = new Paint();// 文本画笔
        mTextPaint.setTextAlign(Paint.Align.CENTER); // 文本居中对齐
        mTextPaint.setTextSize(40); // 文本的字体大小
        mTextPaint.setColor(Color.GREEN); // 文本的颜色
        mTextPaint.setStyle(Paint.Style.FILL);//绘制文本

        //画手画笔
        mHandPaint = new Paint();
        mHandPaint.setAntiAlias(true);
        mHandPaint.setStyle(Paint.Style.STROKE); // 内部空心，只有边是线
        mHandPaint.setStrokeWidth(4); // 画手画笔的宽度
        mHandPaint.setColor(Color.RED);

        mHandPaintLayer = new Paint();
        mHandPaintLayer.setAntiAlias(true);
        mHandPaintLayer.setStyle(Paint.Style.FILL); // 实心填充
        mHandPaintLayer.setStrokeWidth(4); // 画手画笔的宽度
        mHandPaintLayer.setColor(Color.YELLOW);
        mHandPaintLayer.setAlpha(50);

        mHandRect = new Rect();

        // Decoded once. Its hit box in draw is fixed at 80x80 regardless of the bitmap's size.
        bitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.ic_track_stop);
        mBitmapRect = new Rect();
    }

    public void release() {
        // After this, surface events no longer start or stop the render thread, so it is stopped
        // here.
        mSurfaceHolder.removeCallback(this); // 移除监听
        mIsDrawing = false;
    }


    /**
     * A BitmapDrawable returns its own bitmap. Any other drawable is rendered into a new ARGB_8888
     * bitmap of its intrinsic size, and Bitmap.createBitmap throws if that size is not positive,
     * as with drawables that have no intrinsic size.
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            BitmapDrawable bd = (BitmapDrawable) drawable;
            return bd.getBitmap();
        } else {
            Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
            return bitmap;
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // 根据当前屏幕调整画框的最小高和宽
        if (drawMinSize == 0) drawMinSize = getHeight() * 80 / 720;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = (int) event.getX();
                downY = (int) event.getY();
                // 是否点击了停止图标区域
                if (mBitmapRect.contains(downX, downY)) {
                    LogUtils.d("点击停止跟踪");
                    if (onHandRectListener != null) {
                        onHandRectListener.onTrackStop();
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (!isTouch) return false;
                // Rebuilt on each move so that left <= right and top <= bottom in any drag
                // direction. Example: down at (300,200) and move to (100,250) give left 100, right
                // 300, top 200, bottom 250.
                mHandRect.set(0, 0, 0, 0);
                if (event.getX() > downX) {
                    mHandRect.left = downX;
                    mHandRect.right = (int) event.getX();
                } else { // 向左划
                    mHandRect.left = (int) event.getX();
                    mHandRect.right = downX;
                }
                if (event.getY() > downY) {
                    mHandRect.top = downY;
                    mHandRect.bottom = (int) event.getY();
                } else { // 向上划
                    mHandRect.top = (int) event.getY();
                    mHandRect.bottom = downY;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                if (!isTouch) return false;
                // Example with drawMinSize 120: a 150x100 box fails because its height of 100 is
                // <= 120.
                if (mHandRect.height() <= drawMinSize || mHandRect.width() <= drawMinSize) {
                    mHandRect.left = 0;
                    mHandRect.right = 0;
                    mHandRect.top = 0;
                    mHandRect.bottom = 0;
                    LogUtils.e("画框失败,高宽不能小于" + drawMinSize);

                    return false;
                }

                // Integer division rejects only tall, narrow boxes; wide boxes are not limited.
                // Example: height 600 and width 150 give 600 / 4 = 150 >= 150, so the box is
                // rejected, while width 151 passes.
                if (mHandRect.height() / 4 >= mHandRect.width()) {
                    mHandRect.left = 0;
                    mHandRect.right = 0;
                    mHandRect.top = 0;
                    mHandRect.bottom = 0;
                    LogUtils.e("画框失败,高宽比例不得小于或者等于 4:1");
                    return false;
                }

                LogUtils.d("手指画框", mHandRect.left, mHandRect.top, mHandRect.width(), mHandRect.height());
                if (onHandRectListener != null) {
                    // The listener receives the same instance that getHandRect returns and that
                    // later touches and clearHandRect change.
                    onHandRectListener.onHandRect(mHandRect);
                }
                break;
            default:
                break;
        }
        return isTouch;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // 启动绘制线程
        if (mThread == null) {
            // surfaceDestroyed cleared the flag; a new surface draws again.
            mIsDrawing = true;
            // mThread is nulled in surfaceDestroyed, so each new surface starts exactly one
            // thread.
            mThread = new Thread(runnable, "Renderer_TargetTrackView");
            mThread.start();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // Only sets the flag and starts no thread, so it matters only while the thread from
        // surfaceCreated is still looping.
        mIsDrawing = true;
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        LogUtils.d("surfaceDestroyed");
        mIsDrawing = false;
        if (mThread != null) {
            // The interrupt ends the loop through its isInterrupted check. Nulling mThread lets
            // the next surfaceCreated start a fresh thread.
            mThread.interrupt();//使用interrupt来进行线程的结束
            mThread = null;
        }
    }

    private final Runnable runnable = new Runnable() {
        @Override
        public void run() {
            List<TargetTrackBean> list;
            // The loop ends when mIsDrawing turns false or surfaceDestroyed interrupts this thread
            // (a new surface may already have set the flag again). Each polled list is drawn once,
            // in queue order.
            while (mIsDrawing && !Thread.currentThread().isInterrupted()) {
                // poll does not block, so on an empty queue the loop goes straight back to its
                // condition.
                list = blockingQueue.poll();
                if (list == null) continue;
                try {
                    // lockCanvas gives null when no surface is available; the polled list is then
                    // dropped without being drawn.
                    mCanvas = mSurfaceHolder.lockCanvas();
                    if (mCanvas != null) {
                        draw(list);
                    }
                } catch (Exception e) {
                    // A failed frame is logged and the loop continues; the finally block still
                    // posts the canvas.
                    e.printStackTrace();
                } finally {
                    if (mCanvas != null) {
                        mSurfaceHolder.unlockCanvasAndPost(mCanvas);
                    }
                }
            }
        }
    };

    // 状态;1 跟踪目标,2 检测目标，0 画框目标
    public int mState = 0;
    private Bitmap bitmap;
    /**
     * Length in px of each corner curve along both edges.
     */
    private int radius = 20; // 圆角的半径

    // 绘制目标框
    private void draw(List<TargetTrackBean> list) {
        // Clears the whole surface, so only the current list and the hand box remain. An empty
        // list leaves just the hand box.
        mCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        for (int i = 0; i < list.size(); i++) {
            TargetTrackBean mResultBean = list.get(i);

            if (mState == 1) {// 跟踪状态
                mTargetPaint.setStrokeWidth(4); // 笔的宽度
                mTargetPaint.setColor(Color.GREEN); // 笔的颜色
                // With several targets, the stop icon is drawn on each one, but only the last
                // target keeps the tap area.
                mBitmapRect.set(mResultBean.getRect().left, mResultBean.getRect().top, mResultBean.getRect().left + 80, mResultBean.getRect().top + 80);
                mCanvas.drawBitmap(bitmap, mResultBean.getRect().left, mResultBean.getRect().top, mTargetPaint);
            } else if (mState == 2) {// 检测状态
                mTargetPaint.setStrokeWidth(4); // 笔的宽度
                mTargetPaint.setColor(Color.YELLOW); // 笔的颜色
                mBitmapRect.set(mResultBean.getRect().left, mResultBean.getRect().top, mResultBean.getRect().left + 80, mResultBean.getRect().top + 80);
                mCanvas.drawBitmap(bitmap, mResultBean.getRect().left, mResultBean.getRect().top, mTargetPaint);
            } else {// 手动框选状态
                mTargetPaint.setStrokeWidth(4); // 笔的宽度
                mTargetPaint.setColor(Color.RED); // 笔的颜色
            }

            // Colors exist for ids 0-63; other ids reuse them in turn.
            String smallColor = brightColors.get(Math.abs(mResultBean.getObjectId() % brightColors.size()));
            // Example: id 70 uses the color of id 6. Id -3 gives -3 % 64 = -3, which Math.abs
            // turns into 3.
            int targetColor = Color.parseColor(smallColor);
            mTargetPaint.setColor(targetColor);
            // Reset per target, because each corner helper appends to the shared path and draws
            // everything added so far; without this, earlier targets would be redrawn in this
            // target's color.
            path.reset();
            drawLeftUp(mCanvas, mResultBean.getRect());
            drawLeftDown(mCanvas, mResultBean.getRect());
            drawRightDown(mCanvas, mResultBean.getRect());
            drawRightUp(mCanvas, mResultBean.getRect());
            // 绘制目标的信息
            if (!TextUtils.isEmpty(mResultBean.getConf())) {
                // Text appears only when conf is non-empty: conf 50 px below the center and the id
                // at the center, always in the green text paint.
                mCanvas.drawText(mResultBean.getConf(), mResultBean.getRect().centerX(), mResultBean.getRect().centerY() + 50, mTextPaint);
                mCanvas.drawText(String.valueOf(mResultBean.getObjectId()), mResultBean.getRect().centerX(), mResultBean.getRect().centerY(), mTextPaint);
            }

        }

        // 绘制画框部分
        mCanvas.drawRect(mHandRect, mHandPaint);
        mCanvas.drawRect(mHandRect, mHandPaintLayer);
    }

    /**
     * Shared by the four corner helpers and used only on the render thread.
     */
    Path path = new Path();

    /**
     * Quadratic curve around the top-left corner. Example: left 100, top 50 and radius 20 curve
     * from (120,50) through control point (100,50) to (100,70).
     */
    private void drawLeftUp(Canvas canvas, Rect rect) {
        float startX = rect.left;
        float startY = rect.top;
        float endX = rect.left + radius;
        float endY = rect.top + radius;
        path.moveTo(endX, startY);
        path.quadTo(startX, startY, startX, endY);
        canvas.drawPath(path, mTargetPaint);
    }

    /**
     * Curves from (left, bottom - radius) through the bottom-left corner to (left + radius,
     * bottom).
     */
    private void drawLeftDown(Canvas canvas, Rect rect) {
        float startX = rect.left;
        float startY = rect.bottom - radius;
        float endX = rect.left + radius;
        float endY = rect.bottom;
        path.moveTo(startX, startY);
        path.quadTo(startX, endY, endX, endY);
        canvas.drawPath(path, mTargetPaint);
    }

    /**
     * Curves from (right - radius, bottom) through the bottom-right corner to (right, bottom -
     * radius).
     */
    private void drawRightDown(Canvas canvas, Rect rect) {
        float startX = rect.right - radius;
        float startY = rect.bottom - radius;
        float endX = rect.right;
        float endY = rect.bottom;
        path.moveTo(startX, endY);
        path.quadTo(endX, endY, endX, startY);
        canvas.drawPath(path, mTargetPaint);
    }

    /**
     * Curves from (right - radius, top) through the top-right corner to (right, top + radius).
     */
    private void drawRightUp(Canvas canvas, Rect rect) {
        float startX = rect.right - radius;
        float startY = rect.top;
        float endX = rect.right;
        float endY = rect.top + radius;
        path.moveTo(startX, startY);
        path.quadTo(endX, startY, endX, endY);
        canvas.drawPath(path, mTargetPaint);
    }


    /**
     * Intersection over union of two boxes given as [x, y, width, height]; each array needs at
     * least 4 entries. The overlap is clamped to 0 when the boxes are apart. Example: [0,0,10,10]
     * and [5,5,10,10] give an intersection of 25 and a union of 100 + 100 - 25 = 175, so about
     * 0.143. Two zero-area boxes give 0/0, which is NaN in float.
     */
    public float iou_xywh(int[] rect1, int[] rect2) {
        // 第一个矩形的坐标信息
        int x1 = rect1[0];
        int y1 = rect1[1];
        int w1 = rect1[2];
        int h1 = rect1[3];

        // 第二个矩形的坐标信息
        int x2 = rect2[0];
        int y2 = rect2[1];
        int w2 = rect2[2];
        int h2 = rect2[3];

        // 计算两个矩形的最左和最右的边坐标
        float left1 = x1;
        float right1 = x1 + w1;
        float left2 = x2;
        float right2 = x2 + w2;

        // 计算两个矩形的最上方和最下方的边坐标
        float top1 = y1;
        float bottom1 = y1 + h1;
        float top2 = y2;
        float bottom2 = y2 + h2;

        // 计算两个矩形的交集部分的左上角和右下角坐标
        float inter_left = Math.max(left1, left2);
        float inter_top = Math.max(top1, top2);
        float inter_right = Math.min(right1, right2);
        float inter_bottom = Math.min(bottom1, bottom2);

        // 计算两个矩形的交集面积
        float inter_area = Math.max(inter_right - inter_left, 0) * Math.max(inter_bottom - inter_top, 0);

        // 计算两个矩形的并集面积
        float union_area = w1 * h1 + w2 * h2 - inter_area;

        // 计算 IoU
        return inter_area / union_area;
    }


    /* =============================================手势画框回调================================================*/
    public void setOnHandRectListener(OnHandRectListener onHandRectListener) {
        // Both callbacks come from onTouchEvent on the UI thread.
        this.onHandRectListener = onHandRectListener;
    }

    /**
     * onHandRect fires after a drag passes both checks; onTrackStop fires when a touch goes down
     * inside the stop icon's area.
     */
    public interface OnHandRectListener {
        // 手势画框
        void onHandRect(Rect rect);

        void onTrackStop();//取消跟踪
    }


    public Rect getHandRect() {
        return mHandRect;
    }

    // 设置触屏
    public void setTouch(boolean touch) {
        isTouch = touch;
    }

    // 设置状态
    public void setState(int state) {
        mState = state;
    }

    // 清除画框
    public void clearHandRect() {
        // The zeroed box takes effect on the next rendered frame.
        mHandRect.set(0, 0, 0, 0);
    }

    public void setTargetDetectionList(List<TargetTrackBean> list) {
        // The list itself is queued, and the render thread reads it later.
        if (blockingQueue != null) blockingQueue.offer(list);
    }

    public void clear() {
        // Drops only frames not yet drawn; the last posted frame stays on the surface.
        if (blockingQueue.size() > 0) blockingQueue.clear();
    }
}
