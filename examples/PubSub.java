import com.evtera.*;

/**
 * Connects to the message server (argument 1, default tcp:localhost:5101), subscribes to
 * /demo/news, publishes two messages to it and prints what it receives.
 */
public class PubSub
{
    public static void main(String[] args) throws Exception
    {
        // With no argument the example connects to tcp:localhost:5101, the default named in the
        // class comment.
        Tut.setOption("ss.server_names", args.length > 0 ? args[0] : "tcp:localhost:5101");
        TipcSrv srv = TipcSvc.getSrv();
        srv.create();

        TipcMt news = TipcSvc.createMt("demo_news", 1000, "str");
        // The callback is registered for the news type and the /demo/news subject before
        // subscribing, so no message on that subject arrives without a handler.
        srv.addProcessCb((msg, arg) -> {
            try {
                System.out.println("received on " + msg.getDest() + ": " + msg.nextStr());
            } catch (TipcException e) {
                e.printStackTrace();
            }
        }, news, "/demo/news", null);
        srv.setSubjectSubscribe("/demo/news", true);

        for (String text : new String[] {"first", "second"}) {
            TipcMsg msg = TipcSvc.createMsg(news);
            msg.setDest("/demo/news");
            msg.appendStr(text);
            srv.send(msg);
        }
        srv.flush();
        srv.mainLoop(1.0);
        srv.destroy();
    }
}
