package cn.webank.common;

import java.util.List;

/**
 * Stand-in for the FPS client's upload answer; the FPS client and server can't be had.
 */
public class FileHashInfo {

    private final String fileId;
    private final List<String> hashValues;

    public FileHashInfo(String fileId, List<String> hashValues) {
        this.fileId = fileId;
        this.hashValues = hashValues;
    }

    public String getFileId() {
        return fileId;
    }

    public List<String> getHashValues() {
        return hashValues;
    }
}
