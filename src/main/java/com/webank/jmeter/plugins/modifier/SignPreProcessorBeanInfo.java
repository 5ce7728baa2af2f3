/*
 * Sets up the projectName property for JMeter's GUI: it is required, defaults to the first project
 * and is chosen from a tag list.
 */
package com.webank.jmeter.plugins.modifier;

import java.beans.PropertyDescriptor;

import org.apache.jmeter.testbeans.BeanInfoSupport;

public class SignPreProcessorBeanInfo extends BeanInfoSupport {

	private static final String PROJECT_NAME = "projectName";

	public SignPreProcessorBeanInfo() {
		super(SignPreProcessor.class);
		
		// These names must match the string SignPreProcessor compares in process().
		String[] projects = new String[] { "MCD-GiftCard" };
		PropertyDescriptor p = property(PROJECT_NAME);
		p.setValue(NOT_UNDEFINED, Boolean.TRUE);
		p.setValue(DEFAULT, projects[0]);
		p.setValue(TAGS, projects);
	}
}
