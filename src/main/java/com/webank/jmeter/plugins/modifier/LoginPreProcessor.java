/*
 * Fetches a nonce and sign from a sign service before each sample and stores them in the JMeter
 * variables nonce and sign. requestToolkit builds an HTTP GET URI from env, appId and userId and
 * returns the raw response body; process parses that body as JSON and copies its two string fields
 * into the current thread's variables.
 */
package com.webank.jmeter.plugins.modifier;

import com.webank.jmeter.utils.HttpUtil;

import java.net.URI;
import java.net.URISyntaxException;

import org.apache.http.client.utils.URIBuilder;
import org.apache.jmeter.processor.PreProcessor;
import org.apache.jmeter.testbeans.TestBean;
import org.apache.jmeter.testelement.AbstractTestElement;
import org.apache.jmeter.threads.JMeterContext;
import org.apache.jmeter.threads.JMeterContextService;
import org.apache.jmeter.threads.JMeterVariables;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 登陆预处理器，从 /wop-toolkit/sign 获取 nonce 和 sign 放到jmeter变量中去
 */


public class LoginPreProcessor extends AbstractTestElement implements PreProcessor, Cloneable, TestBean {

    private static final Logger log = LoggerFactory.getLogger(LoginPreProcessor.class);

    private static final long serialVersionUID = 1L;

    private String env;
    private String appId;
    private String userId;

    @Override
    public void process() {
        log.debug("{} process", Thread.currentThread().getName());
        log.info("-------------- start login preprocessor ---------------");
        JMeterContext context = JMeterContextService.getContext();
        JMeterVariables variables = context.getVariables();

        // requestToolkit returns an empty string when the URI cannot be built, and new JSONObject
        // throws on that empty text, so process fails and stores nothing.
        String responseStr = requestToolkit();
        JSONObject jsonObject = new JSONObject(responseStr);
        String nonce = jsonObject.getString("nonce");
        // getString throws JSONException when either key is missing from the response.
        String sign = jsonObject.getString("sign");
        log.info("nonce: {}, sign: {}", nonce, sign);
        variables.put("nonce", nonce);
        variables.put("sign", sign);
        log.info("----------------- login preprocessor end -----------------");

    }

    private String requestToolkit() {
        // 生成URI，返回
        String host = env + ".sit.corp.example";
        URI uri;
        try {
            // appId and userId are sent as the app_id and user_id query parameters.
            uri = new URIBuilder().setScheme("http").setHost(host)
                    .setPath("/wop-toolkit/sign")
                    .setParameter("app_id", appId)
                    .setParameter("user_id", userId).build();
            log.info("wop-toolkit uri: " + uri);
        } catch (URISyntaxException e) {
            log.error("uri syntax error, ", e);
            return "";
        }

        HttpUtil httpUtil = new HttpUtil();
        // The body is returned as doGet gives it and is not checked here; parsing happens in
        // process.
        String responseStr = httpUtil.doGet(uri);
        log.info("response string: " + responseStr);
        return responseStr;
    }

    public String getEnv() {
        return env;
    }

    public void setEnv(String env) {
        this.env = env;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
