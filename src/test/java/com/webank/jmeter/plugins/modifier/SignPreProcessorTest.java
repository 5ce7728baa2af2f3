/*
 * Puts a sampler with arguments b, sign and a into the thread context. It checks that the
 * processor leaves the sign variable alone for another project name and, for the handled project,
 * overwrites it with the MD5 of the other arguments sorted by name.
 */
package com.webank.jmeter.plugins.modifier;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.apache.jmeter.protocol.http.sampler.HTTPSampler;
import org.apache.jmeter.threads.JMeterContext;
import org.apache.jmeter.threads.JMeterContextService;
import org.apache.jmeter.threads.JMeterVariables;
import org.junit.jupiter.api.Test;

class SignPreProcessorTest {

    @Test
    void signsSortedParametersOfGiftCardRequest() {
        HTTPSampler sampler = new HTTPSampler();
        sampler.addArgument("b", "2");
        // The old sign argument must be left out of the hashed text, or the expected digest would
        // not match.
        sampler.addArgument("sign", "old");
        sampler.addArgument("a", "1");
        JMeterContext context = JMeterContextService.getContext();
        context.setCurrentSampler(sampler);
        context.setVariables(new JMeterVariables());
        context.getVariables().put("sign", "old");
        SignPreProcessor processor = new SignPreProcessor();

        processor.setProjectName("other");
        processor.process();
        // For an unhandled project name, process must change nothing.
        assertEquals("old", context.getVariables().get("sign"));

        processor.setProjectName("MCD-GiftCard");
        processor.process();
        // MD5 of "a=1&b=2"
        assertEquals("ed04c91cf6f6ab5a01a31c0295c5da34", context.getVariables().get("sign"));
    }
}
