/*
 * Static bridge to native code in the detector-lib library, which the static block loads when the
 * class first initialises; if the library is absent, loading fails with UnsatisfiedLinkError. The
 * native methods cover image tests, people and hand detection on YUV, JPEG or file input,
 * YUV-to-ARGB conversion, stitching image lists into an output path, and obstacle processing with
 * init and release calls. Several methods return void and take int arrays supplied by the caller.
 * handConvert is the only method with Java logic, turning a hand-detection code into a display
 * label.
 */
package com.valdelix.macrochip.sdk;

import android.content.res.AssetManager;

import java.util.List;

public class JNIManage {
    static {
        //动态库
        System.loadLibrary("detector-lib");

    }

    /**
     * 返回字符串
     */
    public native static String stringFromJNI();

    public native static void testImage(String b0, int detectScore, int recoScore, int[] v0, boolean mirror, int[] v1);//b0路径

    public native static void checkPeople(byte[] array, int w, int h, int[] position, int[] score);

    /**
     * @param path     图片绝对路径
     * @param position 坐标输出
     * @param face     特征信息输出
     */
    public native static void checkPeopleByImage(String path, int[] position, int[] face);

    /**
     * 传递yuv数据，输出 argb
     *
     * @param yuv      输入数组
     * @param argb_out 输出数组
     */
    public native static void convertYuvToARGB(byte[] yuv, int width, int height, int[] argb_out);


    /**
     * 传递图片路径, 输出到 out_uri
     */
    public native static int imageStitch(String[] mylist, String out_uri);

    public native static byte[] antiAliasingByJpeg(byte[] data, int flag);

    public native static int imageStitchByJpegs(List<byte[]> mylist, String out_uri);

    public native static int imageStitchByYUVs(int initPosition, int lastPosition, List<byte[]> mylist, String out_uri);

    /**
     * 新手势识别相关接口
     */

    /**
     * 设置手势识别文件路径
     *
     * @param path 路径
     */
    public native static void initHandFilePath(String path);

    /**
     * 手势识别
     *
     * @param w
     * @param h
     * @param data
     * @return 0 录像 1 拍照 2 向上 3 向下 4 向左 5 向右
     */
    public native static int detectorHand(int w, int h, byte[] data, boolean isEffect);

    /**
     * aar中 初始化
     */
    public native static boolean NCHandInit(AssetManager asset);

    /**
     * Maps a hand-detection code to a fixed Chinese label, covering the six codes documented on
     * detectorHand plus four negative codes; each case returns at once, so no case falls through
     * to the next.
     */
    public static String handConvert(int number) {
        switch (number) {
            case 0:
                return "录像";
            case 1:
                return "拍照";
            case 2:
                return "向上";
            case 3:
                return "向下";
            case 4:
                return "向左";
            case 5:
                return "向右";
            // Negative codes are failure results: no hand found, no face found, gesture result
            // error and empty image.
            case -1:
                return "找不到手";
            case -2:
                return "找不到脸";
            case -3:
                return "手势结果错误";
            case -4:
                return "图像为空";
        }
        // Any code outside -4 to 5, such as 6 or -5, ends here.
        return "-未知-";
    }

    public native static int detectorHandByJpeg(byte[] buffer2, boolean isEffect);

    public native static int NCHandDetector(int width, int height, byte[] buffer);

    public native static int NCHandDetectorByJpeg(byte[] buffer2);

    public native static void NCHandRelease();

    public native static void unLoadDetectorHand();

    public native static int detectorHandByPath(String path);

    /***
     * 取消跟随
     */
    public native static void cancelFollow();

    /*Us智能避障功能*/
    public native static void obstacleInit(int initPositionn, double fx, double fy, int lastPositionn, int depth_scale, double cam_baseline, String calip_path);

    /*计算手机传入图片数据*/
    public native static boolean setJpegData(byte[] data, int[] arr, boolean isCamera, int[] ints);

    /**
     * Takes raw frame bytes with explicit width and height, where setJpegData takes encoded JPEG
     * bytes with no size arguments.
     */
    public native static boolean setYUVData(byte[] data, int width, int height, int[] arr, boolean isCamera, int[] ints);

    public native static float getCurrentScaleFactor();

    public native static float getLoseValue();

    /*智能避障值处理*/
    public native static int obstacle(int width, int height, byte[] data);

    public native static int obstacleByJpeg(byte[] data);

    public native static void obstacleRelease();
}
