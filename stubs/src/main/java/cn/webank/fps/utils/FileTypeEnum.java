package cn.webank.fps.utils;

/**
 * Stand-in for the FPS client's file type; the FPS client and server can't be had.
 */
public enum FileTypeEnum {
    TEXTFILE
}
