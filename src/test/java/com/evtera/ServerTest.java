/*
 * Tests the server connection against a MessageServerStandIn listening on a free local port. The
 * tests cover subscribing, publishing, dispatch through process, default and subject callbacks,
 * the guaranteed-delivery spool and its acknowledgement, delivery failure, reconnecting to the
 * next configured server, and rejected subjects. startStandIn and stopStandIn are also called by
 * MonitorTest, so they save and restore the server options and expose port, standIn, the two
 * message types and srv as package-visible statics. Each test creates the connection itself. The
 * disconnect method then reconnects if needed so it can unsubscribe, removes the process callbacks
 * and destroys the connection.
 */
package com.evtera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class ServerTest
{
    /**
     * Server options changed by startStandIn; stopStandIn restores them by index into saved.
     */
    private static final String[] OPTIONS = {"ss.server_names", "ss.server_delivery_timeout",
        "ss.server_max_reconnect_delay", "ss.server_auto_connect"};
    /**
     * Cleared on each start, so a second start from another test class does not append a second
     * copy.
     */
    private static final List<String> saved = new ArrayList<>();

    static int port;
    static MessageServerStandIn standIn;
    /**
     * Created only while news is null, so a later start reuses the same two types instead of
     * creating them again.
     */
    static TipcMt news;
    static TipcMt note;
    static TipcSrv srv;

    /**
     * Each entry is the destination, a space and the first string field, or an empty string when
     * the message has no fields.
     */
    private final List<String> received = new ArrayList<>();
    private final List<TipcCb> callbacks = new ArrayList<>();

    @BeforeClass
    public static void startStandIn() throws Exception
    {
        saved.clear();
        for (String name : OPTIONS) {
            saved.add(Tut.getOptionStr(name));
        }
        port = ConnectionTest.freePort();
        standIn = new MessageServerStandIn(port);
        Tut.setOption("ss.server_names", "tcp:localhost:" + port);
        // Two seconds, which the failure test relies on when it expects a guaranteed message to
        // fail within five seconds.
        Tut.setOption("ss.server_delivery_timeout", "2.0");
        Tut.setOption("ss.server_max_reconnect_delay", "1.0");
        if (news == null) {
            news = TipcSvc.createMt("srv_test_news", 7000, "str");
            note = TipcSvc.createMt("srv_test_note", 7001, "");
        }
        // All tests, and MonitorTest, share this one connection object.
        srv = TipcSvc.getSrv();
    }

    @AfterClass
    public static void stopStandIn() throws Exception
    {
        standIn.stop();
        for (int i = 0; i < OPTIONS.length; i++) {
            Tut.setOption(OPTIONS[i], saved.get(i));
        }
    }

    @After
    public void disconnect() throws Exception
    {
        // unsubscribing sends to the server, which connects first
        if (!srv.getConnStatus()) {
            // Connects first, since unsubscribing sends to the server.
            srv.create();
        }
        for (TipcCb cb : callbacks) {
            srv.removeProcessCb(cb);
        }
        // Subjects starting with "/_" are skipped; badSubjectsAndMissingServerFail shows that
        // setSubjectSubscribe rejects "/_server".
        for (String subject : srv.getSubscribedList()) {
            if (!subject.startsWith("/_")) {
                srv.setSubjectSubscribe(subject, false);
            }
        }
        // Destroying last leaves every test to start from a disconnected connection.
        srv.destroy();
    }

    private void receive(TipcMt mt, String subject) throws Exception
    {
        // Registers for one message type and a subject pattern, where null accepts any subject;
        // read errors are recorded as text, so they show up in the list assertions.
        callbacks.add(srv.addProcessCb((m, arg) -> {
            try {
                received.add(m.getDest() + " " + (m.getNumFields() > 0 ? m.nextStr() : ""));
            } catch (TipcException e) {
                received.add(e.toString());
            }
        }, mt, subject, null));
    }

    private static void publish(TipcMt mt, String subject, String text) throws Exception
    {
        // Best-effort delivery is the default for publish calls without a mode.
        publish(mt, subject, text, TipcDefs.DELIVERY_BEST_EFFORT);
    }

    private static void publish(TipcMt mt, String subject, String text, int deliveryMode)
        throws Exception
    {
        TipcMsg msg = TipcSvc.createMsg(mt);
        msg.setDest(subject);
        // A null text leaves the message with no fields, which is the shape the "note" type with
        // an empty grammar takes.
        if (text != null) {
            msg.appendStr(text);
        }
        msg.setDeliveryMode(deliveryMode);
        srv.send(msg);
    }

    private static int spooled()
    {
        // Reads the implementation's sentMsgs map of guaranteed messages still waiting for
        // acknowledgement; null counts as empty.
        Object spool = ((TipcConnClientImpl) srv).sentMsgs;
        return spool == null ? 0 : ((java.util.Map<?, ?>) spool).size();
    }

    @Test
    public void subscribePublishDispatchAcknowledgeAndDisconnect() throws Exception
    {
        // create returns true once a connection is made.
        assertTrue(srv.create());
        assertTrue(srv.getConnStatus());
        receive(news, null);
        List<String> others = new ArrayList<>();
        // The default callback gets messages that no process callback handles, here the "note"
        // message.
        srv.addDefaultCb((m, arg) -> others.add(m.getType().getName() + " " + m.getDest()), null);
        srv.setSubjectSubscribe("/demo/...", true);
        srv.setSubjectSubscribe("/news", true);

        publish(news, "/demo/a", "a");
        publish(news, "/news", "n");
        // "/other" has no subscription, so it reaches neither list.
        publish(news, "/other", "o");
        publish(note, "/demo/b/c", null);
        srv.flush();
        srv.mainLoop(1.0);
        // Only subscribed subjects arrive: "/demo/a" through "/demo/...", and "/news" exactly.
        assertEquals(List.of("/demo/a a", "/news n"), received);
        assertEquals(List.of("srv_test_note /demo/b/c"), others);

        srv.setSubjectSubscribe("/news", false);
        assertFalse(srv.getSubjectSubscribe("/news"));
        publish(news, "/news", "late");
        // DELIVERY_ALL puts the message in the spool, and the best-effort "late" message stays out
        // of it.
        publish(news, "/demo/gmd", "gmd", TipcDefs.DELIVERY_ALL);
        srv.flush();
        assertEquals(1, spooled());
        srv.mainLoop(1.0);
        // "late" is missing because "/news" was unsubscribed before it was sent.
        assertEquals(List.of("/demo/a a", "/news n", "/demo/gmd gmd"), received);
        assertEquals(0, spooled());
        assertTrue(srv.keepAlive());

        String unique = ((TipcConnClientImpl) srv).getLocalUniqueSubject();
        assertTrue(standIn.subjectsOf(unique).contains("/demo/..."));
        List<String> events = new ArrayList<>();
        // Records each written type number, adding the first int2 field only for type -5.
        TipcCb writes = srv.addWriteCb((m, arg) -> {
            try {
                m.setCurrent(0);
                events.add(m.getType().getNum() + " " + (m.getType().getNum() == -5 ? m.nextInt2() : ""));
            } catch (TipcException e) {
                events.add(e.toString());
            }
        }, null);
        TipcCb created = srv.addCreateCb(arg -> events.add("create"), null);
        try {
            srv.destroy(TipcSrv.DISCONNECT_GMD_SUCCESS);
            assertFalse(srv.getConnStatus());
            for (int i = 0; i < 50 && !standIn.subjectsOf(unique).isEmpty(); i++) {
                Thread.sleep(20);
            }
            assertEquals(Set.of(), standIn.subjectsOf(unique));
            // destroying again neither connects nor sends
            srv.destroy();
            // Disconnected before and after the second destroy.
            assertFalse(srv.getConnStatus());
            // The only event is that single -5 write, so neither destroy triggered a create, and
            // the second one wrote nothing.
            assertEquals(List.of("-5 " + TipcSrv.DISCONNECT_GMD_SUCCESS), events);
        } finally {
            srv.removeWriteCb(writes);
            srv.removeCreateCb(created);
        }
    }

    @Test
    public void unacknowledgedGuaranteedMessageReachesFailureHandling() throws Exception
    {
        assertTrue(srv.create());
        List<String> failures = new ArrayList<>();
        // Type -13 carries the failed message as a nested first field; its destination is
        // recorded.
        callbacks.add(srv.addProcessCb((m, arg) -> {
            try {
                m.setCurrent(0);
                failures.add(m.nextMsg().getDest());
            } catch (TipcException e) {
                failures.add(e.toString());
            }
        }, TipcSvc.lookupMt(-13), null, null));

        // Guaranteed, to a subject nobody subscribes to, with the connection-wide 2-second
        // timeout.
        publish(news, "/nobody", "lost", TipcDefs.DELIVERY_SOME);
        TipcMsg soon = TipcSvc.createMsg(news);
        soon.setDest("/nobody/soon");
        soon.setDeliveryMode(TipcDefs.DELIVERY_SOME);
        // A per-message timeout of 0.5 seconds, which overrides ss.server_delivery_timeout.
        soon.setDeliveryTimeout(0.5);
        srv.send(soon);
        srv.flush();
        long start = System.currentTimeMillis();
        // Runs the main loop in 0.1 steps, for at most 10 seconds, until the first failure
        // arrives.
        while (failures.isEmpty() && System.currentTimeMillis() - start < 10000) {
            srv.mainLoop(0.1);
        }
        // the message's own delivery timeout comes first
        assertTrue(System.currentTimeMillis() - start < 1500);
        while (failures.size() < 2 && System.currentTimeMillis() - start < 10000) {
            srv.mainLoop(0.1);
        }
        // ss.server_delivery_timeout is 2 seconds here, the default is 30
        assertTrue(System.currentTimeMillis() - start < 5000);
        // The 0.5-second message fails first and the 2-second one second, which the two time
        // bounds confirm.
        assertEquals(List.of("/nobody/soon", "/nobody"), failures);
        // Both failed messages leave the spool.
        assertEquals(0, spooled());
    }

    @Test
    public void subjectCallbacksFollowPatternsAndRemoval() throws Exception
    {
        assertTrue(srv.create());
        srv.setSubjectSubscribe("/demo/...", true);
        receive(news, "/demo/*");
        TipcCb exact = srv.addProcessCb((m, arg) -> received.add("exact"), "/demo/x", null);
        callbacks.add(exact);

        publish(news, "/demo/x", "x");
        publish(news, "/demo/x/y", "deep");
        srv.flush();
        srv.mainLoop(1.0);
        assertEquals(List.of("/demo/x x", "exact"), received.subList(0, 2));
        // "/demo/x/y" matches neither callback, so exactly the two entries for "/demo/x" exist.
        assertEquals(2, received.size());

        received.clear();
        // Removes the pattern callback, which was registered first, so only the exact one fires
        // afterwards.
        srv.removeProcessCb(callbacks.remove(0));
        publish(news, "/demo/x", "again");
        srv.flush();
        srv.mainLoop(1.0);
        assertEquals(List.of("exact"), received);
    }

    @Test
    public void reconnectsAfterTheServerIsLostAndSubscribesAgain() throws Exception
    {
        assertTrue(srv.create());
        srv.setSubjectSubscribe("/again", true);
        receive(news, "/again");
        List<String> events = new ArrayList<>();
        TipcCb created = srv.addCreateCb(arg -> events.add("create"), null);
        TipcCb destroyed = srv.addDestroyCb(arg -> events.add("destroy"), null);
        try {
            // the lost server stays in ss.server_names; the next entry is a new one
            int lost = port;
            port = ConnectionTest.freePort();
            Tut.setOption("ss.server_names", "tcp:localhost:" + lost + ", tcp:localhost:" + port);
            standIn.stop();
            standIn = new MessageServerStandIn(port);
            // While it runs, the lost connection is destroyed and a new one is created, in that
            // order.
            srv.next(2.0);
            assertEquals(List.of("destroy", "create"), events);
            assertTrue(srv.getConnStatus());
            String unique = ((TipcConnClientImpl) srv).getLocalUniqueSubject();
            // Subscriptions made before the loss are sent again to the new server.
            assertTrue(standIn.subjectsOf(unique).contains("/again"));

            publish(news, "/again", "back");
            srv.flush();
            srv.mainLoop(1.0);
            assertEquals(List.of("/again back"), received);
        } finally {
            srv.removeCreateCb(created);
            srv.removeDestroyCb(destroyed);
        }
    }

    @Test
    public void badSubjectsAndMissingServerFail() throws Exception
    {
        assertTrue(srv.create());
        // Both a "/_" subject and this client's own unique subject are refused with
        // TipcBadArgumentException.
        for (String bad : new String[] {"/_server", ((TipcConnClientImpl) srv).getLocalUniqueSubject()}) {
            try {
                srv.setSubjectSubscribe(bad, true);
                fail("subscribed to " + bad);
            } catch (TipcBadArgumentException expected) {
            }
        }
        srv.destroy();

        Tut.setOption("ss.server_auto_connect", "false");
        // A fresh free port with no listener, so the connection attempt fails.
        Tut.setOption("ss.server_names", "tcp:localhost:" + ConnectionTest.freePort());
        try {
            // With auto-connect off, create reports failure by returning false instead of
            // throwing.
            assertFalse(srv.create());
            assertFalse(srv.getConnStatus());
            // A resend request while disconnected returns without throwing.
            srv.gmdResend();
        } finally {
            Tut.setOption("ss.server_names", "tcp:localhost:" + port);
            Tut.setOption("ss.server_auto_connect", "true");
        }
    }
}
