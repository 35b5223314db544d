/*
 * Static paths for animation resources, built by adding fixed folder names to two SDCardUtil
 * roots. SRC_* names the source folder that holds raw frames and a config, and DES_* names the
 * destination where packed .data files are written. Each animation has a source folder, a
 * destination folder and, for most, a .data path inside it. The fields are static but not final,
 * and derived paths are computed once when the class initialises, so reassigning a base directory
 * later does not update the paths built from it.
 */
package com.mobvista.sdk.ad.view.animation;

import com.mobvista.framework.utils.SDCardUtil;

public class AnimationDecodeConfig {

	public static String SRC_DIRECTORY_GIFT = SDCardUtil.ANIMATION_LIST_SRC_FOLDER + "mobvista_gift/";
	public static String DES_DIRECTORY_GIFT = SDCardUtil.ANIMATION_LIST_FOLDER + "mobvista_gift/";
    /**
     * The open and normal gift variants are subfolders of the gift folder.
     */
    public static String SRC_DIRECTORY_GIFT_OPEN = SRC_DIRECTORY_GIFT + "mobvista_gift_open/";
    public static String SRC_DIRECTORY_GIFT_NORMAL = SRC_DIRECTORY_GIFT + "mobvista_gift_normal/";
    public static String DECODE_DES_PATH_GIFT_OPEN = DES_DIRECTORY_GIFT + "mobvista_gift_open/mobvista_gift_open.data";
    public static String DECODE_DES_PATH_GIFT_OPEN_DIRECTORY = DES_DIRECTORY_GIFT + "mobvista_gift_open/";
    public static String DECODE_DES_PATH_GIFT_NORMAL_DIRECTORY = DES_DIRECTORY_GIFT + "mobvista_gift_normal/";
	
	public static String SRC_DIRECTORY_LOADING = SDCardUtil.ANIMATION_LIST_SRC_FOLDER + "mobvista_loading/";
    public static String DES_DIRECTORY_LOADING = SDCardUtil.ANIMATION_LIST_FOLDER + "mobvista_loading/";
    public static String DES_DIRECTORY_LOADING1 = SDCardUtil.ANIMATION_LIST_FOLDER + "mobvista_loading1/";
    public static String DECODE_DES_PATH_LOADING = DES_DIRECTORY_LOADING + "mobvista_loading.data";
    
    /**
     * The "LOOKING_UP" constants point at folders named "mobvista_looking_top".
     */
    public static String SRC_DIRECTORY_LOOKING_UP = SDCardUtil.ANIMATION_LIST_SRC_FOLDER + "mobvista_looking_top/";
    public static String DES_DIRECTORY_LOOKING_TOP = SDCardUtil.ANIMATION_LIST_FOLDER + "mobvista_looking_top/";
    public static String DECODE_DES_PATH_LOOKING_UP = DES_DIRECTORY_LOOKING_TOP + "mobvista_looking_top.data";
    
    public static String SRC_DIRECTORY_LOOKING_DOWN = SDCardUtil.ANIMATION_LIST_SRC_FOLDER + "mobvista_looking_down/";
    public static String DES_DIRECTORY_LOOKING_DOWN = SDCardUtil.ANIMATION_LIST_FOLDER + "mobvista_looking_down/";
    public static String DECODE_DES_PATH_LOOKING_DOWN = DES_DIRECTORY_LOOKING_DOWN + "mobvista_looking_down.data";
    
    public static String SRC_DIRECTORY_KITTY = SDCardUtil.ANIMATION_LIST_SRC_FOLDER + "mobvista_kitty/";
    public static String DES_DIRECTORY_KITTY = SDCardUtil.ANIMATION_LIST_FOLDER + "mobvista_kitty/";
    public static String DECODE_DES_PATH_KITTY = DES_DIRECTORY_KITTY + "mobvista_kitty.data";

}
