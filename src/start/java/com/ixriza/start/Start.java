package com.ixriza.start;

import com.ixriza.stub.server.AccountServer;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * The start: runs the account server replacement on this machine, then shows the screen of the route given as
 * -Droute (a fragment's class name; default the user center) in UCProxyActivity under Robolectric, and prints
 * what the screen shows.
 */
public class Start {
    public static void main(String[] args) throws Exception {
        AccountServer server = new AccountServer();
        server.start(System.getProperty("ixriza.server.host", "127.0.0.1"),
                Integer.parseInt(System.getProperty("ixriza.server.port", "8787")));
        int code = 1;
        try {
            Result result = new JUnitCore().run(ShowScreen.class);
            for (Failure failure : result.getFailures()) {
                System.err.println(failure.getTrace());
            }
            code = result.wasSuccessful() ? 0 : 1;
        } finally {
            server.stop();
        }
        System.exit(code);
    }
}
