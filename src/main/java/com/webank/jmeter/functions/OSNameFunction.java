/*
 * Supplies the JMeter function __osname, which takes no arguments and returns the os.name system
 * property of the JVM running the test, read again on each call.
 */
package com.webank.jmeter.functions;

import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

import org.apache.jmeter.engine.util.CompoundVariable;
import org.apache.jmeter.functions.AbstractFunction;
import org.apache.jmeter.functions.InvalidVariableException;
import org.apache.jmeter.samplers.SampleResult;
import org.apache.jmeter.samplers.Sampler;
import org.apache.jorphan.logging.LoggingManager;
import org.apache.log.Logger;

/**
 * JMeter function returning the name of the operating system.
 */
public class OSNameFunction extends AbstractFunction {

    private static final Logger logger = LoggingManager.getLoggerForClass();

    /**
     * Stays empty because the function accepts no arguments, so none are listed for it.
     */
    private static final List<String> desc = new LinkedList<String>();

    private static final String KEY = "__osname";

    private Object[] values = null;

    @Override
    public List<String> getArgumentDesc() {
        return desc;
    }

    @Override
    public String execute(SampleResult sampleResult, Sampler sampler)
            throws InvalidVariableException {
        // Ignores the sample and sampler; the result depends only on the JVM.
        return System.getProperty("os.name");
    }

    @Override
    public String getReferenceKey() {
        return KEY;
    }

    @Override
    public void setParameters(Collection<CompoundVariable> parameters)
            throws InvalidVariableException {
        checkMinParameterCount(parameters, 0);
        // Both bounds are zero, so any supplied argument makes setParameters throw
        // InvalidVariableException.
        checkParameterCount(parameters, 0, 0);
        values = parameters.toArray();
    }
}
