/*
 * Drives CSVDataSavePostProcessor through JMeter's thread-local context: each test sets the thread
 * group, thread number and variables and then calls process. The first test shows that rows are
 * appended and that, with isClear true, old content is dropped once per round of thread numbers.
 * The second test runs eight real threads released together by a barrier, twenty times, to check
 * that truncation happens only once per round under concurrency.
 */
package com.webank.jmeter.plugins.extractor;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.CyclicBarrier;

import org.apache.jmeter.threads.JMeterContext;
import org.apache.jmeter.threads.JMeterContextService;
import org.apache.jmeter.threads.JMeterVariables;
import org.apache.jmeter.threads.ThreadGroup;
import org.junit.jupiter.api.Test;

class CSVDataSavePostProcessorTest {

    @Test
    void appendsValuesAndTruncatesAtFirstWriteOfRound() throws Exception {
        // The file under target survives between runs; writing "old" first gives a known starting
        // content.
        Path file = Paths.get("target", "csv-test.csv");
        Files.createDirectories(file.getParent());
        Files.write(file, "old\n".getBytes(StandardCharsets.UTF_8));
        ThreadGroup threadGroup = new ThreadGroup();
        // The expected results depend on this count: with isClear true the file must end with
        // exactly two rows.
        threadGroup.setNumThreads(2);
        // getContext returns the calling thread's own context, so these settings affect only the
        // test thread.
        JMeterContext context = JMeterContextService.getContext();
        context.setThreadGroup(threadGroup);
        context.setVariables(new JMeterVariables());
        context.getVariables().put("a", "1");
        context.getVariables().put("b", "2");
        CSVDataSavePostProcessor processor = new CSVDataSavePostProcessor();
        processor.setFileName(file.toString());
        // "a, b" must give the values of a and b, so names are trimmed after splitting; each value
        // is followed by a comma, the last one too, giving "1,2,".
        processor.setVariableNamesString("a, b");

        // With isClear false both rows are appended after "old".
        processor.setIsClear("false");
        context.setThreadNum(0);
        processor.process();
        context.setThreadNum(1);
        processor.process();
        assertEquals("old\n1,2,\n1,2,\n", new String(Files.readAllBytes(file), StandardCharsets.UTF_8));

        // With isClear true the first write of the round must drop everything, "old" and both
        // earlier rows included, and the second write must not drop the first.
        processor.setIsClear("true");
        context.setThreadNum(0);
        processor.process();
        context.setThreadNum(1);
        processor.process();
        assertEquals("1,2,\n1,2,\n", new String(Files.readAllBytes(file), StandardCharsets.UTF_8));
    }

    @Test
    void concurrentThreadsTruncateOncePerRound() throws Exception {
        Path file = Paths.get("target", "csv-concurrent.csv");
        Files.createDirectories(file.getParent());
        ThreadGroup threadGroup = new ThreadGroup();
        threadGroup.setNumThreads(8);
        for (int round = 0; round < 20; round++) {
            CyclicBarrier barrier = new CyclicBarrier(8);
            Thread[] threads = new Thread[8];
            for (int i = 0; i < threads.length; i++) {
                int threadNum = i;
                // Each thread sets up its own context because the service keeps one per thread;
                // threadNum is a per-iteration copy, so every lambda captures a fixed number.
                threads[i] = new Thread(() -> {
                    JMeterContext context = JMeterContextService.getContext();
                    context.setThreadGroup(threadGroup);
                    context.setThreadNum(threadNum);
                    context.setVariables(new JMeterVariables());
                    context.getVariables().put("a", String.valueOf(threadNum));
                    // Every thread has its own processor, so the test passes only if the
                    // once-per-round truncation is coordinated outside the instance.
                    CSVDataSavePostProcessor processor = new CSVDataSavePostProcessor();
                    processor.setFileName(file.toString());
                    processor.setVariableNamesString("a");
                    processor.setIsClear("true");
                    try {
                        // All eight threads wait here and are released together, so their process
                        // calls overlap as much as possible.
                        barrier.await();
                    } catch (Exception e) {
                        throw new IllegalStateException(e);
                    }
                    processor.process();
                });
                threads[i].start();
            }
            for (Thread thread : threads) {
                thread.join();
            }
            // Exactly eight lines means one truncation before all appends: a truncation after any
            // append would lose rows, and no truncation would keep the previous round's eight and
            // give sixteen.
            assertEquals(8, Files.readAllLines(file, StandardCharsets.UTF_8).size(), "round " + round);
        }
    }
}
