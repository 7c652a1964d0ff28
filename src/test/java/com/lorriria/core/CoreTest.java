/*
 * Tests the core Emitter and ListParallel as plain JUnit, with no Android runtime. The first test
 * shows that emit tolerates a listener calling off on itself during dispatch and still reaches
 * later listeners in the same pass. The second shows that ListParallel collects handler results in
 * input order, whatever order they complete in, and calls its final callback exactly once,
 * including for an empty list.
 */
package com.lorriria.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CoreTest {

    /**
     * Logs "name:event=data", so a test can check which listener ran, with what data, and in what
     * order.
     */
    private static Emitter.Listener<Object> recorder(List<String> log, String name) {
        return new Emitter.Listener<Object>() {
            @Override
            public void onEvent(String event, Object data, Emitter emitter) {
                log.add(name + ":" + event + "=" + data);
            }
        };
    }

    @Test
    public void listenerMayRemoveItselfWhileEmitting() {
        // RootView.destroy runs off(...) from inside its ON_DESTROY listener.
        List<String> log = new ArrayList<>();
        Emitter emitter = new Emitter();
        Emitter.Listener<Object> self = new Emitter.Listener<Object>() {
            @Override
            public void onEvent(String event, Object data, Emitter e) {
                e.off(event, this);
                log.add("self");
            }
        };
        // Registration order is self, then next. On the first emit, self removes itself and next
        // still runs; the second emit reaches only next.
        emitter.on("d", self);
        emitter.on("d", recorder(log, "next"));
        emitter.emit("d", 0);
        emitter.emit("d", 1);
        assertEquals(Arrays.asList("self", "next:d=0", "next:d=1"), log);
    }

    @Test
    public void listParallelKeepsOrderAndFinishesOnce() {
        ArrayList<Callback<String>> pending = new ArrayList<>();
        // Item 2 finishes synchronously inside the handler, while items 1 and 3 park their
        // callbacks, so pending holds item 1's callback and then item 3's.
        ListParallel<Integer, String> lp = new ListParallel<>(0, new ArrayList<>(Arrays.asList(1, 2, 3)),
                new ListParallel.Handler<Integer, String>() {
                    @Override
                    protected void onHandler(Integer item, int idx, Callback<String> finish) {
                        if (item == 2) {
                            finish.success("r2");
                        } else {
                            pending.add(finish);
                        }
                    }
                });
        List<String> finished = new ArrayList<>();
        lp.run(new Callback<ArrayList<String>>() {
            @Override
            protected void onHandler(Msg msg, ArrayList<String> data) {
                assertNull(msg);
                finished.add(String.valueOf(data));
            }
        });
        assertEquals(0, finished.size());
        // Item 3 completes before item 1, then reports a second time. The duplicate success must
        // be ignored; otherwise "again" would replace r3 or the run would count as finished too
        // early.
        pending.get(1).success("r3");
        pending.get(1).success("again");
        assertEquals(0, finished.size());
        // The final callback fires only when the last outstanding item reports, and results are
        // placed by index: r1, r2, r3.
        pending.get(0).success("r1");
        pending.get(0).success("again");
        assertEquals(Arrays.asList("[r1, r2, r3]"), finished);

        // bootPlugin with no plugins still finishes.
        new ListParallel<Integer, String>(0, new ArrayList<>(), null).run(new Callback<ArrayList<String>>() {
            @Override
            protected void onHandler(Msg msg, ArrayList<String> data) {
                finished.add(String.valueOf(data));
            }
        });
        // Index 1 is used because the first run already left one entry in finished.
        assertEquals("[]", finished.get(1));
    }
}
