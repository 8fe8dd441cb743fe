package com.evtera;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class MonitorTest
{
    /**
     * Shared by every test: connect creates it once, and disconnect destroys it after the last
     * test.
     */
    private static TipcSrv srv;
    /**
     * This client's own subject, read from ss.unique_subject after create; polls are addressed to
     * it, and the first field of every result must equal it.
     */
    private static String self;

    /**
     * Keyed by message type number, so a second result of the same type replaces the first; it is
     * filled only by the callbacks registered in catchResults.
     */
    private final Map<Integer, TipcMsg> results = new LinkedHashMap<>();
    /**
     * Filled in catchResults and emptied of registrations in removeCallbacks; its size is also a
     * lower bound in the callback-poll check.
     */
    private final List<TipcCb> callbacks = new ArrayList<>();

    @BeforeClass
    public static void connect() throws Exception
    {
        // Sets the server options and assigns ServerTest.srv, so it must run before srv is read
        // and created.
        ServerTest.startStandIn();
        srv = ServerTest.srv;
        srv.create();
        // Gives the general and subject polls a known subscription to report back.
        srv.setSubjectSubscribe("/watched", true);
        self = Tut.getOptionStr("ss.unique_subject");
    }

    @AfterClass
    public static void disconnect() throws Exception
    {
        srv.setSubjectSubscribe("/watched", false);
        srv.destroy();
        ServerTest.stopStandIn();
    }

    @Before
    public void catchResults() throws Exception
    {
        // Walks the type numbers from the subject-poll result to the subscribe-poll result in
        // steps of two, registering one callback per step; each result type read below must fall
        // on one of those steps, or it is never stored.
        for (int type = TipcMt.MON_CLIENT_SUBJECT_POLL_RESULT; type <= TipcMt.MON_CLIENT_SUBSCRIBE_POLL_RESULT;
             type += 2) {
            // Every stored message is kept whole, so the tests can rewind it and read its fields
            // later.
            callbacks.add(srv.addProcessCb((m, arg) -> results.put(m.getType().getNum(), m), type, null));
        }
    }

    @After
    public void removeCallbacks() throws Exception
    {
        for (TipcCb cb : callbacks) {
            srv.removeProcessCb(cb);
        }
    }

    /**
     * Returns the stored result for a type with its read position just after the subject field;
     * when no result of that type arrived, msg is null and setCurrent throws a
     * NullPointerException, which fails the test.
     */
    private TipcMsg result(int type) throws Exception
    {
        TipcMsg msg = results.get(type);
        // Rewinds to field 0 so the subject check works whatever was read from this message
        // before.
        msg.setCurrent(0);
        assertEquals(self, msg.nextStr());
        return msg;
    }

    @Test
    public void pollsAreAnsweredByTheNamedClientsMonitor() throws Exception
    {
        // polls reach the server whatever the default subject prefix
        String prefix = Tut.getOptionStr("ss.default_subject_prefix");
        // The polls use absolute subjects ("/" + self), so they reach this client even with
        // "/site/" set as the default prefix; the finally block puts the old prefix back.
        Tut.setOption("ss.default_subject_prefix", "/site/");
        try {
            TipcMon.clientGeneralPoll("/" + self);
            TipcMon.clientTimePoll("/" + self);
            TipcMon.clientBufferPoll("/" + self);
            TipcMon.clientSubscribePoll("/" + self);
            TipcMon.clientCbPoll("/" + self);
            // Pushes the five queued polls out before the main loop waits for the replies.
            srv.flush();
        } finally {
            Tut.setOption("ss.default_subject_prefix", prefix);
        }
        // Runs dispatch with a 1.0 argument so the poll results arrive and reach the callbacks
        // from catchResults.
        srv.mainLoop(1.0);
        TipcMsg general = result(TipcMt.MON_CLIENT_GENERAL_POLL_RESULT);
        // After the subject come the ident string, node, user name, start time and project, in
        // that order.
        assertEquals(TipcMon.getIdentStr(), general.nextStr());
        assertEquals(Tut.getNode(), general.nextStr());
        assertEquals(Tut.getOptionStr("ss.user_name"), general.nextStr());
        assertEquals(Tut.getStartTime(), general.nextInt4());
        assertEquals(Tut.getOptionStr("ss.project"), general.nextStr());
        // Jumps straight to field 15, where the array of subscribed subjects sits; the fields in
        // between are not checked.
        general.setCurrent(15);
        List<String> subjects = List.of(general.nextStrArray());
        assertTrue(subjects.toString(), subjects.contains("/watched"));

        TipcMsg time = result(TipcMt.MON_CLIENT_TIME_POLL_RESULT);
        // Skips a real8 and a string; the third value is the wall time, which only has to lie
        // within 5.0 of the local one.
        time.nextReal8();
        time.nextStr();
        assertEquals(Tut.getWallTime(), time.nextReal8(), 5.0);

        TipcMsg buffer = result(TipcMt.MON_CLIENT_BUFFER_POLL_RESULT);
        // Only the field count of the buffer result is checked, not the values.
        assertEquals(5, buffer.getNumFields());

        TipcMsg subscribe = result(TipcMt.MON_CLIENT_SUBSCRIBE_POLL_RESULT);
        // The subscribed list must match the connection's own list element by element and in the
        // same order.
        assertArrayEquals(srv.getSubscribedList(), subscribe.nextStrArray());

        TipcMsg cbs = result(TipcMt.MON_CLIENT_CB_POLL_RESULT);
        // Skips two int4 counts; the third counts process callbacks, and it may exceed this
        // class's own callbacks when others are registered.
        cbs.nextInt4();
        cbs.nextInt4();
        assertTrue(cbs.nextInt4() >= callbacks.size()); // process callbacks
    }

    @Test
    public void optionTypeAndSubjectPollsAnswerOnlyWhatExists() throws Exception
    {
        // Option names are polled without the "ss." prefix and echoed back in the result's first
        // field after the subject.
        TipcMon.clientOptionPoll(self, "project");
        TipcMon.clientMsgTypePoll(self, "info");
        TipcMon.clientSubjectPoll(self, "/watched");
        srv.flush();
        srv.mainLoop(1.0);
        TipcMsg option = result(TipcMt.MON_CLIENT_OPTION_POLL_RESULT);
        assertEquals("project", option.nextStr());
        // Skips an int2 that sits between the option name and its value.
        option.nextInt2();
        assertEquals(Tut.getOptionStr("ss.project"), option.nextStr());
        TipcMsg type = result(TipcMt.MON_CLIENT_MSG_TYPE_POLL_RESULT);
        assertEquals("info", type.nextStr());
        // The poll reports the "info" type with number -40.
        assertEquals(-40, type.nextInt4());
        TipcMsg subject = result(TipcMt.MON_CLIENT_SUBJECT_POLL_RESULT);
        assertEquals("/watched", subject.nextStr());

        // Clears the map so the assertion below sees only replies to the next three polls.
        results.clear();
        TipcMon.clientOptionPoll(self, "no_such_option");
        TipcMon.clientMsgTypePoll(self, "no_such_type");
        // A general poll sent to a subject no client uses, so no reply is expected.
        TipcMon.clientGeneralPoll("/_not_connected");
        srv.flush();
        srv.mainLoop(1.0);
        // Polls for an unknown option, an unknown type or an absent client produce no result of
        // any registered type.
        assertEquals(Map.of(), results);
    }

    @Test
    public void watchesAreRecordedAndSentAgainAfterReconnecting() throws Exception
    {
        List<Integer> sent = new ArrayList<>();
        // Records the type number of every message this connection writes, whatever its arg.
        TipcCb writes = srv.addWriteCb((m, arg) -> sent.add(m.getType().getNum()), null);
        try {
            assertFalse(TipcMon.getClientTimeWatch(self));
            TipcMon.setClientTimeWatch(self, true);
            assertTrue(TipcMon.getClientTimeWatch(self));
            // Turning the watch on records it locally and sends exactly one set-watch message.
            assertEquals(List.of(TipcMt.MON_CLIENT_TIME_SET_WATCH), sent);

            sent.clear();
            // Destroying and creating again resends the recorded watch during create.
            srv.destroy();
            srv.create();
            assertTrue(sent.contains(TipcMt.MON_CLIENT_TIME_SET_WATCH));

            // Once the watch is off, it is no longer among the messages sent on reconnect.
            TipcMon.setClientTimeWatch(self, false);
            assertFalse(TipcMon.getClientTimeWatch(self));
            sent.clear();
            srv.destroy();
            srv.create();
            assertFalse(sent.contains(TipcMt.MON_CLIENT_TIME_SET_WATCH));
        } finally {
            // Removing the write callback in finally keeps it from recording writes in later
            // tests.
            srv.removeWriteCb(writes);
        }
    }
}
