/*
 * Appends one comma-separated line of JMeter variable values to a file under the working directory
 * each time it runs. process builds the line, then, under a class-wide lock, writes it and
 * advances static counters shared by all instances and threads. With isClear true, the line
 * written while index is 0 replaces the file's contents instead of being appended.
 */
package com.webank.jmeter.plugins.extractor;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Paths;

import org.apache.jmeter.processor.PostProcessor;
import org.apache.jmeter.testbeans.TestBean;
import org.apache.jmeter.testelement.AbstractTestElement;
import org.apache.jmeter.threads.AbstractThreadGroup;
import org.apache.jmeter.threads.JMeterContext;
import org.apache.jmeter.threads.JMeterVariables;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Appends the values of the given variables as a line to a csv file.
 */

public class CSVDataSavePostProcessor extends AbstractTestElement implements PostProcessor, TestBean, Cloneable {

    private static final long serialVersionUID = 1L;

    private static final Logger log = LoggerFactory.getLogger(CSVDataSavePostProcessor.class);

    private static final String userDir = System.getProperty("user.dir");


    /**
     * countNum is the line count expected this round, -1 until thread 0 runs; loopNum counts
     * thread 0's passes; index counts lines written since the last reset.
     */
    private static int countNum = -1;
    private static int loopNum = 0;
    private static int index = 0;

    private String fileName;
    private String variableNamesString;
    private String isClear;

    @Override
    public void process() {
        // Anything but a case-insensitive "true", including null, parses as false, so the file is
        // only appended to.
        boolean clear = Boolean.parseBoolean(this.isClear);
        JMeterContext context = getThreadContext();
        AbstractThreadGroup threadGroup = context.getThreadGroup();
        JMeterVariables variables = context.getVariables();

        String line = getVariableValues(this.variableNamesString, variables, ",");

        // The counters are static, so the lock is taken on the class object rather than the
        // instance.
        synchronized (CSVDataSavePostProcessor.class) {
            // if clear is true then clear the old file's data
            if (index == 0 && clear) {
                writeLineToCSVFile(line, clear);
            } else {
                writeLineToCSVFile(line, false);
            }

            // write loop count for first thread of every thread group
            if (context.getThreadNum() == 0) {
                loopNum = loopNum + 1;
                // Example: with 2 threads, thread 0's first pass sets countNum to 2*1 = 2; the
                // round's second line brings index to 2, resetting all three counters so the next
                // line counts as the first again.
                countNum = threadGroup.getNumThreads() * loopNum;
            }
            index = index + 1;
            if (index == countNum) {
                countNum = -1;
                loopNum = 0;
                index = 0;
            }
        }
    }

    /**
     * write line string to csv file
     *
     * @param line
     * @param isClear
     */
    private void writeLineToCSVFile(String line, boolean isClear) {
        FileWriter writer;
        // fileName is resolved against the JVM's user.dir.
        File csvFile = new File(Paths.get(userDir, fileName).toString());
        try {
            if (isClear) {
                // Opening without the append flag truncates the file.
                writer = new FileWriter(csvFile);
                writer.write("");
                writer.flush();
            } else {
                writer = new FileWriter(csvFile, true);
            }
            writer.write(line);
            writer.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * get need stored variables' values
     *
     * @param variableNameString
     * @param variables
     * @param delimiter
     * @return
     */
    private String getVariableValues(String variableNameString, JMeterVariables variables, String delimiter) {
        StringBuffer valuesLine = new StringBuffer("");
        for (String var : variableNameString.split(delimiter)) {
            var = var.trim();
            String value = variables.get(var);
            // Each value is followed by a comma, so names "a, b" holding 1 and 2 give "1,2,\n"; an
            // unset variable appears as "null".
            valuesLine.append(value + ",");
        }
        valuesLine.append("\n");
        return valuesLine.toString();
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getVariableNamesString() {
        return variableNamesString;
    }

    public void setVariableNamesString(String variableNamesString) {
        this.variableNamesString = variableNamesString;
    }

    public String getIsClear() {
        return isClear;
    }

    public void setIsClear(String isClear) {
        this.isClear = isClear;
    }
}
