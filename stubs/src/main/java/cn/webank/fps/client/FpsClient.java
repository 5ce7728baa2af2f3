package cn.webank.fps.client;

import cn.webank.common.FileHashInfo;
import cn.webank.fps.utils.FileTypeEnum;
import cn.webank.fps.utils.SaveTypeEnum;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

/**
 * Stand-in for the FPS client and its file server, which can't be had: the server at ip:port is a
 * folder under the system temp folder, so uploads outlive the JMeter run. User and password are
 * only kept; no sign-in is done.
 */
public class FpsClient {

    private final Path store;
    private final String user;
    private final String password;

    public FpsClient(String ip, int port, String user, String password) {
        this.store = Paths.get(System.getProperty("java.io.tmpdir"), "fps-" + ip + "-" + port);
        this.user = user;
        this.password = password;
    }

    /**
     * Stores a copy of the file; a missing file throws.
     */
    public FileHashInfo put(FileTypeEnum fileType, String filePath, SaveTypeEnum saveType, int copies) throws IOException {
        byte[] data = Files.readAllBytes(Paths.get(filePath));
        String fileId = UUID.randomUUID().toString();
        Files.createDirectories(store);
        Files.write(store.resolve(fileId), data);
        return new FileHashInfo(fileId, Collections.singletonList(sha256(data)));
    }

    /**
     * Writes the stored file to filePath; an unknown id throws.
     *
     * @return whether its hash equals the first of hashValues
     */
    public boolean get(String fileId, String filePath, List<String> hashValues) throws IOException {
        byte[] data = Files.readAllBytes(store.resolve(fileId));
        Files.write(Paths.get(filePath), data);
        return sha256(data).equals(hashValues.get(0));
    }

    private static String sha256(byte[] data) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(data)) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
