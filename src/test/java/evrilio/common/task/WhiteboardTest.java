/*
 * Checks how a task's whiteboard shows progress across threads. A worker writes a VariableText,
 * the UI side calls updateMessages to append the current percentage, and stop ends the worker's
 * loop. The second test shows that setVariableText changes only the latest text added under the
 * same key object, in place, and nothing after dryInk.
 */
package evrilio.common.task;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.Test;

class WhiteboardTest {
    /**
     * Keys match by object: the second test shows another DefaultKey with the same name matching
     * nothing.
     */
    private static final VariableText.Key KEY = new VariableText.DefaultKey("work");

    @Test
    void workerProgressAndStopRequestAsTheUiSeesThem() throws Exception {
        List list = new List();
        AtomicInteger percent = new AtomicInteger();
        // The main thread waits on the latch until the text is added and 42 stored, so
        // updateMessages has a text to update.
        CountDownLatch halfway = new CountDownLatch(1);
        SimpleTask task = new SimpleTask(true) {
            @Override
            public void run() {
                whiteboard.addContent(new VariableText("Working...", Styles.NORMAL_STYLE, KEY));
                percent.set(42);
                halfway.countDown();
                // Spins until stop() sets stopped; the test checks that the task is not finished
                // before stopping it.
                while (!stopped.get()) {
                    Thread.onSpinWait();
                }
                whiteboard.addContent(new Text("stopped", Styles.WARNING_STYLE));
            }

            @Override
            public void updateMessages() {
                // Called from the test thread, not the worker; percent is atomic so the worker's
                // value is seen here.
                whiteboard.setVariableText(KEY, percent.get() + "%");
            }
        };
        task.setWhiteboard(new DefaultWhiteboard(list));
        Thread worker = new Thread(task);
        worker.start();
        assertTrue(halfway.await(5, TimeUnit.SECONDS));

        task.updateMessages();
        // The shown text is the base text, a space, then the variable part.
        assertEquals("Working... 42%", ((Text) list.getContents().get(0)).getText());
        assertFalse(task.isFinished());

        task.stop();
        // join waits at most 5 s; the isAlive check tells a timeout from a finished worker.
        worker.join(5000);
        assertFalse(worker.isAlive());
        // After a stop the task counts as finished and not on error.
        assertTrue(task.isFinished());
        assertFalse(task.isOnError());
        assertEquals("stopped", ((Text) list.getContents().get(1)).getText());
    }

    @Test
    void variableTextFollowsItsKeyUntilTheInkDries() {
        Box box = new Box(Color.WHITE, null);
        Whiteboard whiteboard = new DefaultWhiteboard(box);
        VariableText first = new VariableText("A", Styles.NORMAL_STYLE, KEY);
        VariableText second = new VariableText("B", Styles.NORMAL_STYLE, KEY);
        whiteboard.addContent(first);
        whiteboard.addContent(second);

        // Only the latest text added under the key changes; first keeps "A".
        whiteboard.setVariableText(KEY, "50%");
        // A different key object with the same name matches nothing, so second stays "B 50%".
        whiteboard.setVariableText(new VariableText.DefaultKey("work"), "99%");
        assertEquals("A", first.getText());
        assertEquals("B 50%", second.getText());
        // The text is changed in place, not replaced in the box.
        assertSame(second, box.getContents().get(1));

        // After dryInk the variable part is fixed, so later updates leave "B 50%".
        whiteboard.dryInk();
        whiteboard.setVariableText(KEY, "100%");
        assertEquals("B 50%", second.getText());
    }
}
