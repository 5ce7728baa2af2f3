package cn.webank.fps.utils;

/**
 * Stand-in for the FPS client's save type; the FPS client and server can't be had.
 */
public enum SaveTypeEnum {
    DAY
}
