package com.evtera;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * STAND-IN for the message server, the separate program that TipcSrv connects to. It is not that
 * program: it does only what this library's client sends and expects, on one port, with the
 * library's own TipcConnServer/TipcConnClient for the connection exchange and the message
 * encoding. It answers the connect call, keeps each connection's subscriptions, routes every
 * other message to the connections whose subscriptions match its destination, forwards client
 * poll requests to the client they name, and drops a connection's subscriptions when it
 * disconnects. Keep-alives are answered by the connection code itself.
 *
 * Start: java -cp target/classes:target/test-classes com.evtera.MessageServerStandIn [port]
 */
public class MessageServerStandIn
{
    private static final Object CLOSED = new Object();

    private final TipcConnServer server;
    private final BlockingQueue<Object[]> inbox = new LinkedBlockingQueue<>();
    private final Map<TipcConnClient, Set<String>> subscriptions = new LinkedHashMap<>();
    private final List<Thread> threads = new ArrayList<>();
    private volatile boolean running = true;

    public MessageServerStandIn(int port) throws TipcException
    {
        server = TipcSvc.createConnServer("tcp:_node:" + port);
        start(this::acceptLoop);
        start(this::routeLoop);
    }

    public static void main(String[] args) throws Exception
    {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 5101;
        new MessageServerStandIn(port);
        System.out.println("message server stand-in listening on port " + port);
        Thread.currentThread().join(); // serve until the process is stopped
    }

    /** Stops listening and closes every connection. */
    public void stop()
    {
        running = false;
        try {
            server.destroy();
        } catch (TipcException ignored) {
        }
        synchronized (subscriptions) {
            for (TipcConnClient conn : subscriptions.keySet()) {
                try {
                    conn.destroy();
                } catch (TipcException ignored) {
                }
            }
        }
        for (Thread t : threads) {
            t.interrupt();
        }
    }

    private void start(Runnable body)
    {
        Thread t = new Thread(body, "stand-in");
        t.setDaemon(true);
        synchronized (threads) {
            threads.add(t);
        }
        t.start();
    }

    private void acceptLoop()
    {
        while (running) {
            try {
                TipcConnClient conn = server.accept();
                // every message is seen here, before the connection's own GMD handling consumes
                // acknowledgements. The routing thread gets a copy made from its bytes: the reader
                // goes on using the message (its header cursor is not shared safely between
                // threads), and a reader thread that delivered to another connection itself would
                // hold its own connection's lock while waiting for the other's.
                conn.addReadCb((msg, arg) -> enqueue(conn, msg), null);
                start(() -> readLoop(conn));
            } catch (TipcException e) {
                if (running) {
                    Tut.warning("stand-in: accept failed: " + e.getMessage());
                }
            }
        }
    }

    private void readLoop(TipcConnClient conn)
    {
        try {
            while (running) {
                conn.next(-1);
            }
        } catch (TipcException e) {
            inbox.add(new Object[] {conn, CLOSED});
        }
    }

    private void enqueue(TipcConnClient from, TipcMsg msg)
    {
        try {
            inbox.add(new Object[] {from, msg.toByteArray()});
        } catch (TipcException e) {
            Tut.warning("stand-in: " + e);
        }
    }

    private void routeLoop()
    {
        while (running) {
            try {
                Object[] item = inbox.take();
                TipcConnClient from = (TipcConnClient) item[0];
                if (item[1] == CLOSED) {
                    drop(from);
                } else {
                    handle(from, TipcSvc.createMsg((byte[]) item[1], 0));
                }
            } catch (InterruptedException e) {
                return;
            } catch (TipcException | RuntimeException e) {
                Tut.warning("stand-in: " + e);
            }
        }
    }

    private void handle(TipcConnClient from, TipcMsg msg) throws TipcException
    {
        int type = msg.getType().getNum();
        String dest = msg.getDest();
        msg.setCurrent(0);
        switch (type) {
        case -75: // connect call
            Set<String> initial = new LinkedHashSet<>();
            msg.nextStr(); // project
            msg.nextStr(); // ident
            msg.nextInt2(); // disconnect mode
            for (String subject : msg.nextStrArray()) {
                initial.add(subject);
            }
            synchronized (subscriptions) {
                subscriptions.put(from, initial);
            }
            TipcMsg reply = TipcSvc.createMsg(-74);
            reply.appendInt4(1);
            reply.appendStr("message server stand-in");
            reply.appendStr("/");
            deliver(from, reply);
            return;
        case -76: // subscribe or unsubscribe
            String subject = msg.nextStr();
            boolean subscribe = msg.nextInt4() == 1;
            synchronized (subscriptions) {
                Set<String> subjects = subscriptions.get(from);
                if (subjects != null) {
                    if (subscribe) {
                        subjects.add(subject);
                    } else {
                        subjects.remove(subject);
                    }
                }
            }
            return;
        case -5: // disconnect
            drop(from);
            return;
        default:
            break;
        }
        if (dest == null || dest.equals("_server") || dest.equals("/_server")) {
            String name = msg.getType().getName();
            if (name.startsWith("mon_client_") && name.endsWith("_poll_call")) {
                forwardPoll(msg);
            }
            return; // other requests to the server itself go unanswered here
        }
        List<TipcConnClient> targets = new ArrayList<>();
        synchronized (subscriptions) {
            for (Map.Entry<TipcConnClient, Set<String>> e : subscriptions.entrySet()) {
                for (String pattern : e.getValue()) {
                    if (TipcSvc.matchSubjects(dest, pattern)) {
                        targets.add(e.getKey());
                        break;
                    }
                }
            }
        }
        for (TipcConnClient to : targets) {
            deliver(to, msg);
        }
    }

    /** A client poll request names its target client in its first string field. */
    private void forwardPoll(TipcMsg msg) throws TipcException
    {
        if (msg.getNumFields() == 0 || msg.nextType() != TipcMsg.FT_STR) {
            return;
        }
        String target = TipcSvc.makeSubjectAbsolute(msg.nextStr());
        List<TipcConnClient> targets = new ArrayList<>();
        synchronized (subscriptions) {
            for (TipcConnClient conn : subscriptions.keySet()) {
                if (target.equals(conn.getUniqueSubject())) {
                    targets.add(conn);
                }
            }
        }
        for (TipcConnClient to : targets) {
            msg.setCurrent(0);
            deliver(to, msg);
        }
    }

    private void drop(TipcConnClient conn)
    {
        synchronized (subscriptions) {
            subscriptions.remove(conn);
        }
    }

    /** Writes the message as it came, keeping its sender, sequence number and delivery mode. */
    private void deliver(TipcConnClient to, TipcMsg msg)
    {
        try {
            ((TipcConnClientImpl) to).sendNoCheck((TipcMsgImpl) msg);
            to.flush();
        } catch (TipcException e) {
            drop(to);
        }
    }

    /** The subjects a connection is subscribed to, by its unique subject; empty when none. */
    public Set<String> subjectsOf(String uniqueSubject)
    {
        synchronized (subscriptions) {
            for (TipcConnClient conn : subscriptions.keySet()) {
                if (uniqueSubject.equals(conn.getUniqueSubject())) {
                    return new LinkedHashSet<>(subscriptions.get(conn));
                }
            }
        }
        return new LinkedHashSet<>();
    }
}
