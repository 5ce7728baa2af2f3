/*
 * Checks that the function, given an empty parameter list, returns the os.name system property,
 * and that setParameters rejects a single argument with InvalidVariableException.
 */
package com.webank.jmeter.functions;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.Collections;

import org.apache.jmeter.engine.util.CompoundVariable;
import org.apache.jmeter.functions.InvalidVariableException;
import org.junit.jupiter.api.Test;

class OSNameFunctionTest {

    @Test
    void returnsOsNameAndRefusesArguments() throws Exception {
        OSNameFunction function = new OSNameFunction();
        function.setParameters(Collections.<CompoundVariable>emptyList());
        // The previous result and the current sampler are both null, so execute must need neither.
        assertEquals(System.getProperty("os.name"), function.execute(null, null));
        assertThrows(InvalidVariableException.class,
                () -> function.setParameters(Collections.singletonList(new CompoundVariable("x"))));
    }
}
