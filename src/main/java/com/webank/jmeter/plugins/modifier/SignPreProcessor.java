/*
 * Before each sample, JMeter calls process(), which reads the current HTTP sampler's arguments as
 * a name-to-value map. When projectName is "MCD-GiftCard", it passes that map to MCDSign.countSign
 * and stores the result in the thread variable "sign", so later elements can read ${sign}. JMeter
 * sets projectName through the TestBean property.
 */
package com.webank.jmeter.plugins.modifier;

import com.webank.jmeter.utils.MCDSign;

import java.util.Map;

import org.apache.jmeter.config.Arguments;
import org.apache.jmeter.processor.PreProcessor;
import org.apache.jmeter.protocol.http.sampler.HTTPSamplerBase;
import org.apache.jmeter.testbeans.TestBean;
import org.apache.jmeter.testelement.AbstractTestElement;
import org.apache.jmeter.threads.JMeterContext;
import org.apache.jmeter.threads.JMeterVariables;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SignPreProcessor extends AbstractTestElement implements Cloneable, TestBean, PreProcessor {
	
	private static final long serialVersionUID = 1L;
	private static final Logger log = LoggerFactory.getLogger(SignPreProcessor.class);

	private String projectName;

	public void process() {
		final JMeterContext context = getThreadContext();
		JMeterVariables variables = context.getVariables();
		// The cast assumes the current sampler is an HTTP sampler; any other sampler type throws
		// ClassCastException.
		HTTPSamplerBase sampler = (HTTPSamplerBase) context.getCurrentSampler();
		String sign="";
		log.info("---------- getSign: "+projectName+" --------------");
		// A null projectName throws NullPointerException here. Any other name leaves "sign"
		// unchanged and only logs an empty signature.
		if(projectName.equals("MCD-GiftCard")){
			Arguments args = sampler.getArguments();
			Map<String, String> requestMap = args.getArgumentsAsMap();
			sign = MCDSign.countSign(requestMap);
			variables.put("sign", sign);
		}
		log.info("------------ sign: "+sign+" ---------------");
	}

	public void setProjectName(String projectName) {
		this.projectName = projectName;
	}

	public String getProjectName() {
		return projectName;
	}

}
