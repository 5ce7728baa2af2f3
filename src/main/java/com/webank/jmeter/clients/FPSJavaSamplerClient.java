/*
 * Runs one FPS file operation per JMeter sample, chosen by the op parameter. setupTest builds one
 * FpsClient from the connection parameters, and each runTest on that sampler reuses it to upload
 * filePath or download fileId into filePath, reporting the outcome through the SampleResult.
 */
package com.webank.jmeter.clients;

import cn.webank.common.FileHashInfo;
import cn.webank.fps.client.FpsClient;
import cn.webank.fps.utils.FileTypeEnum;
import cn.webank.fps.utils.SaveTypeEnum;

import java.util.ArrayList;
import java.util.List;

import org.apache.jmeter.config.Arguments;
import org.apache.jmeter.protocol.java.sampler.AbstractJavaSamplerClient;
import org.apache.jmeter.protocol.java.sampler.JavaSamplerContext;
import org.apache.jmeter.samplers.SampleResult;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * FPS test: uploads or downloads a file through the FPS client.
 */
public class FPSJavaSamplerClient extends AbstractJavaSamplerClient {

    /**
     * Built in setupTest and reused by every runTest call, so setupTest must run first.
     */
    private FpsClient fpsClient = null;
    private static final Logger log = LoggerFactory.getLogger(FPSJavaSamplerClient.class);

    /**
     * op defaults to "up"; the connection fields default to empty and must be filled in before a
     * run.
     */
    @Override
    public Arguments getDefaultParameters() {
        Arguments args = new Arguments();
        args.addArgument("fpsIp", "");
        args.addArgument("fpsPort", "");
        args.addArgument("fpsUser", "");
        args.addArgument("fpsPassword", "");

        args.addArgument("filePath", "");
        args.addArgument("op", "up");
        args.addArgument("fileId", "");
        args.addArgument("fileHashValue", "");
        return args;
    }

    @Override
    public void setupTest(JavaSamplerContext context) {
        //read arguments
        String fpsIp = context.getParameter("fpsIp");
        // An empty or non-numeric fpsPort makes parseInt throw NumberFormatException, so no client
        // is created.
        int fpsPort = Integer.parseInt(context.getParameter("fpsPort"));
        String fpsUser = context.getParameter("fpsUser");
        String fpsPassword = context.getParameter("fpsPassword");

        fpsClient = new FpsClient(fpsIp, fpsPort, fpsUser, fpsPassword);
    }


    // the real performance test logic
    @Override
    public SampleResult runTest(JavaSamplerContext context) {
        SampleResult sampleResult = new SampleResult();
        String filePath = context.getParameter("filePath");
        // Timing starts before the op check, so it covers the FPS call and its logging, and an
        // invalid op still yields a timed sample.
        sampleResult.sampleStart();

        // The match is case-sensitive; any value besides "up" and "down" reaches the error branch.
        if (context.getParameter("op").equals("up")) {
            log.info("---------- start up file: " + filePath + "--------------");
            try {
                // Any exception, including get(0) on an empty hash list, is caught below and only
                // logged.
                FileHashInfo fileHashInfo = fpsClient.put(FileTypeEnum.TEXTFILE, filePath, SaveTypeEnum.DAY, 1);
                // Only the first hash value is reported.
                String result_str = "upload success, fileId: " + fileHashInfo.getFileId() + ", fileHash: " + fileHashInfo.getHashValues().get(0);

                log.info(result_str);
                sampleResult.setResponseData(result_str, "utf8");
                sampleResult.setSuccessful(true);
            } catch (Exception e) {
                log.error("fps upload file failed!, " + e);
            } finally {
                log.info("-------------- upload file end ---------------");
            }
        } else if (context.getParameter("op").equals("down")) {
            log.info("------------------ start down file: " + filePath + " ---------------");
            List<String> hashValues = new ArrayList<String>();
            hashValues.add(context.getParameter("fileHashValue"));
            try {
                // The returned boolean becomes both the response body, "true" or "false", and the
                // sample's success flag.
                boolean isSuccess = fpsClient.get(context.getParameter("fileId"), filePath, hashValues);
                log.info("down file success is: " + String.valueOf(isSuccess));
                sampleResult.setResponseData(String.valueOf(isSuccess), "utf8");
                sampleResult.setSuccessful(isSuccess);
            } catch (Exception e) {
                sampleResult.setSuccessful(false);
                log.error("download file error, " + e);
            } finally {
                log.info("-----------down file end ----------------");
            }
        } else {
            log.error("argument op must be 'up' or 'down'");
            sampleResult.setSuccessful(false);
        }
        sampleResult.sampleEnd();
        return sampleResult;
    }

}
