/*
 * JUnit tests that run a real TCP connection pair for each test. connect() binds a TipcConnServer
 * to a free port, runs the blocking accept on a pool thread while the test thread connects a
 * client, and keeps both ends: client is the connecting side and peer is the accepted side. Tests
 * send from client and read or dispatch on peer, covering callbacks, priority queueing, rpc,
 * keepalive, close errors and writer-thread shutdown. close() tears the pair down after each test.
 * The message types live in static fields and are created once, because MessageTest shows createMt
 * refuses a repeated name or number.
 */
package com.evtera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class ConnectionTest
{
    /**
     * Static because JUnit makes a new instance per test while the type registry is process-wide;
     * types() fills these once.
     */
    private static TipcMt request;
    private static TipcMt result;
    private static TipcMt other;

    /**
     * Runs the calls that block (accept, connecting, the main loop) off the test thread; close()
     * stops it.
     */
    private final ExecutorService pool = Executors.newCachedThreadPool();
    private TipcConnServer server;
    private TipcConnClient client;
    private TipcConnClient peer;

    /**
     * Binding port 0 lets the OS pick an unused port; the socket is closed so the caller can bind
     * that number itself.
     */
    static int freePort() throws Exception
    {
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        }
    }

    /**
     * Synchronized with a null check so the three types are created once; a second createMt with
     * the same name or number would throw TipcAlreadyExistsException.
     */
    private static synchronized void types() throws TipcException
    {
        if (request == null) {
            request = TipcSvc.createMt("conn_test_request", 6000, "str");
            result = TipcSvc.createMt("conn_test_result", 6001, "str");
            other = TipcSvc.createMt("conn_test_other", 6010, "");
        }
    }

    /**
     * Builds a message of the given type holding one string field, ready to send.
     */
    private static TipcMsg msg(TipcMt mt, String text)
    {
        TipcMsg m = TipcSvc.createMsg(mt);
        m.appendStr(text);
        return m;
    }

    @Before
    public void connect() throws Exception
    {
        types();
        int port = freePort();
        server = TipcSvc.createConnServer("tcp:_node:" + port);
        // accept blocks until a client connects, so it runs on the pool; calling it here would
        // block before the client below could connect.
        Future<TipcConnClient> accepted = pool.submit(() -> server.accept());
        // The client hands over ss.user_name while connecting (the first test checks
        // peer.getUser()), so the option is set just for this call and restored in finally for
        // later tests.
        String user = Tut.getOptionStr("ss.user_name");
        Tut.setOption("ss.user_name", "conn_test_user");
        try {
            client = TipcSvc.createConnClient("tcp:localhost:" + port);
        } finally {
            Tut.setOption("ss.user_name", user);
        }
        // Waits at most 10 seconds for the accepted side; a timeout fails setup instead of
        // hanging.
        peer = accepted.get(10, TimeUnit.SECONDS);
    }

    @After
    public void close() throws Exception
    {
        // shutdownNow interrupts tasks still running, such as a main loop or an accept left by a
        // failed test.
        pool.shutdownNow();
        // Each end is destroyed in its own try, so an end the test already destroyed, which may
        // throw, does not stop the other or the server.
        for (TipcConnClient c : new TipcConnClient[] {client, peer}) {
            try {
                c.destroy();
            } catch (TipcException ignored) {
            }
        }
        server.destroy();
    }

    /**
     * Counts live threads of the connection writer class; the first test uses it to show both
     * ends' writer threads end after destroy.
     */
    private static long writerThreads()
    {
        return Thread.getAllStackTraces().keySet().stream()
            .filter(t -> t instanceof TipcConnClientImpl.WriterThread).count();
    }

    @Test
    public void messagesGoBothWaysBetweenAcceptedAndConnectingSides() throws Exception
    {
        // Baseline taken while client and peer are open; the final check expects exactly two
        // fewer, one writer per end.
        long writers = writerThreads();
        // These values come from the connecting side's handshake, so peer reports the user set in
        // connect() and this host's node.
        assertEquals("conn_test_user", peer.getUser());
        assertEquals(Tut.getNode(), peer.getNode());
        assertEquals("java", peer.getArch());

        // Two sends then one flush; peer.next returns them in send order, each call waiting with
        // timeout 5.
        client.send(msg(request, "one"));
        client.send(msg(request, "two"));
        client.flush();
        assertEquals("one", peer.next(5).nextStr());
        assertEquals("two", peer.next(5).nextStr());

        // Callbacks run on the pool thread inside mainLoop; this plain list is only read after
        // loop.get(), whose return orders those writes before the read.
        List<String> seen = new ArrayList<>();
        // Each request is answered with a result message naming the received type, which the
        // client checks at both next and sendRpc.
        peer.addProcessCb((m, arg) -> {
            try {
                seen.add(arg + ":" + m.nextStr());
                peer.send(msg(result, "re:" + m.getType().getName()));
                peer.flush();
            } catch (TipcException e) {
                seen.add(e.toString());
            }
        }, request, "process");
        // Catches messages whose type has no process callback, here the other type.
        peer.addDefaultCb((m, arg) -> seen.add(arg + ":" + m.getType().getName()), "default");
        client.send(msg(request, "three"));
        client.send(TipcSvc.createMsg(other));
        client.flush();
        AtomicBoolean done = new AtomicBoolean();
        // mainLoop(0.5) returns after each timeout, so the loop sees done within about half a
        // second of it being set.
        Future<Object> loop = pool.submit(() -> {
            while (!done.get()) {
                peer.mainLoop(0.5);
            }
            return null;
        });

        // The reply to "three", sent by the process callback from the loop thread.
        TipcMsg answer = client.next(5);
        assertEquals(result, answer.getType());
        assertEquals("re:conn_test_request", answer.nextStr());
        List<Integer> clientErrors = new ArrayList<>();
        // Records errors on the client so the check below shows keepAlive raised none.
        client.addErrorCb((type, text, arg) -> clientErrors.add(type), null);
        // True because the loop thread is running peer's main loop and can answer; the last test
        // shows false when nothing runs it.
        assertTrue(client.keepAlive());
        assertEquals(List.of(), clientErrors);
        // sendRpc sends "four" and returns the peer's reply, carried by the same process callback.
        assertEquals("re:conn_test_request", client.sendRpc(msg(request, "four"), 5).nextStr());
        // Stop the loop and wait for it so seen is complete and no longer written when compared.
        done.set(true);
        loop.get(10, TimeUnit.SECONDS);
        // Shows each message reached just one callback: typed ones for request, the default one
        // for other, in arrival order.
        assertEquals(List.of("process:three", "default:conn_test_other", "process:four"), seen);

        List<Integer> errors = new ArrayList<>();
        // Registered only now so errors from the close can be told apart.
        peer.addErrorCb((type, text, arg) -> errors.add(type), null);
        client.destroy();
        // Once the client is gone, peer.next must throw TipcIOException instead of returning a
        // message.
        try {
            peer.next(5);
            fail("peer did not see the connection close");
        } catch (TipcIOException expected) {
        }
        // Exactly one error, with type number 514, was reported for the close.
        assertEquals(List.of(514), errors);
        try {
            peer.send(msg(request, "late"));
            fail("sent on a closed connection");
        } catch (TipcIOException expected) {
        }
        peer.destroy();
        // Writer threads stop asynchronously: polls up to 50 times, 20 ms apart (about one
        // second), before the exact check.
        for (int i = 0; i < 50 && writerThreads() > writers - 2; i++) {
            Thread.sleep(20);
        }
        assertEquals(writers - 2, writerThreads());
    }

    @Test
    public void connectBlockArrivingInPiecesIsReadWhole() throws Exception
    {
        // A bare server socket plays the far end by hand, so the test controls how the handshake
        // bytes arrive.
        try (ServerSocket listener = new ServerSocket(0)) {
            // Connecting blocks until the handshake completes, so it runs on the pool while this
            // thread answers.
            Future<TipcConnClient> connecting =
                pool.submit(() -> TipcSvc.createConnClient("tcp:localhost:" + listener.getLocalPort()));
            try (Socket raw = listener.accept()) {
                // Consumes the client's first 16 bytes unread so the reply below lines up.
                raw.getInputStream().readNBytes(16);
                // Four ints make a 16-byte block; the values are written as given and not
                // interpreted here.
                WireBlock block = new WireBlock();
                for (int value : new int[] {72, 16, 1, 2}) {
                    block.writeInt(value);
                }
                OutputStream out = raw.getOutputStream();
                // Sends 8 bytes, flushes and pauses 300 ms before the other 8, so the client sees
                // the block split and must keep reading until all 16 are in.
                out.write(block.getData(), 0, 8);
                out.flush();
                Thread.sleep(300);
                out.write(block.getData(), 8, 8);
                // A message of type number -10 with five fields; its second string is the user the
                // client reports at the check below.
                TipcMsg hello = TipcSvc.createMsg(-10);
                hello.appendStr("/raw");
                hello.appendStr("raw_user");
                hello.appendStr("raw_node");
                hello.appendInt4(1);
                hello.appendStr("raw");
                out.write(hello.toByteArray());
                out.flush();
                // Connecting succeeds only if both pieces were joined, within 10 seconds.
                TipcConnClient connected = connecting.get(10, TimeUnit.SECONDS);
                assertEquals("raw_user", connected.getUser());
                connected.destroy();
            }
        }
    }

    @Test
    public void connectingWhereNobodyListensFails() throws Exception
    {
        try {
            // The port was released by freePort and nothing listens on it, so connecting must
            // throw a TipcException.
            TipcSvc.createConnClient("tcp:localhost:" + freePort());
            fail("connected to a closed port");
        } catch (TipcException expected) {
        }
    }

    @Test
    public void processCallbacksRunByTypeAndPriorityAndDefaultsCatchTheRest() throws Exception
    {
        List<String> calls = new ArrayList<>();
        TipcProcessCb low = (m, arg) -> calls.add("low");
        // Same type registered twice, once by TipcMt with priority 1 and once by number with
        // priority 9; the call order below shows the higher priority runs first.
        TipcCb lowCb = peer.addProcessCb(low, request, (short) 1, null);
        peer.addProcessCb((m, arg) -> calls.add("high"), request.getNum(), (short) 9, null);
        TipcDefaultCb fallback = (m, arg) -> calls.add("default");
        peer.addDefaultCb(fallback, null);
        // Lookup by callback, type and argument returns the very handle addProcessCb gave back.
        assertSame(lowCb, peer.lookupProcessCb(low, request, null));
        assertNotNull(peer.lookupDefaultCb(fallback, null));

        // process dispatches on the calling thread, so calls is checked straight away.
        peer.process(msg(request, "x"));
        assertEquals(List.of("high", "low"), calls);

        calls.clear();
        // other has no typed callback, so only the default one runs.
        peer.process(TipcSvc.createMsg(other));
        assertEquals(List.of("default"), calls);

        // a callback for every type (type number 0) runs once per message, after the typed ones
        TipcCb every = peer.addProcessCb((m, arg) -> calls.add("every"), 0, null);
        calls.clear();
        peer.process(msg(request, "x"));
        peer.process(msg(request, "x"));
        assertEquals(List.of("high", "low", "every", "high", "low", "every"), calls);
        // Removed so the checks below count only the typed callbacks.
        peer.removeProcessCb(every);

        calls.clear();
        // After removal the lookup returns null and only the priority 9 callback runs.
        peer.removeProcessCb(lowCb);
        assertNull(peer.lookupProcessCb(low, request, null));
        peer.process(msg(request, "y"));
        assertEquals(List.of("high"), calls);
        try {
            // A handle already removed is no longer found, so a second removal throws
            // TipcNotFoundException.
            peer.removeProcessCb(lowCb);
            fail("removed a callback twice");
        } catch (TipcNotFoundException expected) {
        }
        try {
            // No type has number 6999, so registering for it throws TipcBadArgumentException.
            peer.addProcessCb(low, 6999, null);
            fail("callback for an undefined type number");
        } catch (TipcBadArgumentException expected) {
        }
    }

    @Test
    public void readAndWriteCallbacksSeeEveryMessage() throws Exception
    {
        List<String> seen = new ArrayList<>();
        // The write callback belongs to the sending end and the read callback to the receiving
        // end, so one message yields one entry from each, write first.
        client.addWriteCb((m, arg) -> seen.add("write " + m.getType().getName()), null);
        peer.addReadCb((m, arg) -> seen.add("read " + m.getType().getName()), null);
        client.send(TipcSvc.createMsg(other));
        client.flush();
        assertNotNull(peer.next(5));
        assertEquals(List.of("write conn_test_other", "read conn_test_other"), seen);
    }

    @Test
    public void searchTypeTakesOnlyItsTypeAndPriorityOrdersTheQueue() throws Exception
    {
        // Four messages in send order: other, request "low", request "high" at priority 5, result.
        client.send(TipcSvc.createMsg(other));
        client.send(msg(request, "low"));
        TipcMsg urgent = msg(request, "high");
        urgent.setPriority((short) 5);
        client.send(urgent);
        client.send(msg(result, "answer"));
        client.flush();

        // searchType takes the first queued message of the result type out of the queue, leaving
        // the other three.
        TipcMsg found = peer.searchType(5, result);
        assertEquals("answer", found.nextStr());
        assertEquals(3, peer.getNumQueued());
        // The priority 5 message comes first; the two left at the same default priority follow in
        // arrival order, other before "low".
        assertEquals("high", peer.next(5).nextStr());
        assertEquals(other, peer.next(5).getType());
        assertEquals("low", peer.next(5).nextStr());
        // Nothing of the result type is left, so the search returns null after its timeout.
        assertNull(peer.searchType(1, result));
    }

    @Test
    public void rpcWithoutAResultTypeAndKeepAliveWithoutAnswerFail() throws Exception
    {
        try {
            // other has no result type to wait for, so sendRpc throws TipcNotFoundException at
            // once.
            client.sendRpc(TipcSvc.createMsg(other), 1);
            fail("rpc with no result type");
        } catch (TipcNotFoundException expected) {
        }
        // setTimeout(2, 1.0) keeps the wait short; with no main loop running on peer nothing
        // answers, so keepAlive returns false.
        client.setTimeout(2, 1.0);
        assertEquals(false, client.keepAlive());
    }
}
