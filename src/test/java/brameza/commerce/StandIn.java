package brameza.commerce;

import android.app.Application;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

import static org.robolectric.Shadows.shadowOf;

/** Points the app at the stand-in server (stubs/server), started once for the test run. */
final class StandIn {

    private static StandInServer server;

    static synchronized Application pointAppAtServer() throws Exception {
        if (server == null) server = StandInServer.start(0);
        // the school pages sit under a folder: the app writes paths such as getSchoolUrl() + "/Phone/Login"
        brameza.commerce.utils.PrefsUtils.putString("BASE_WSS", server.socketUrl());
        brameza.commerce.utils.PrefsUtils.putString("BASE_URL", server.baseUrl() + "campus/");
        return RuntimeEnvironment.getApplication();
    }

    /** Runs the step with the stand-in server down, then starts it again on its port, with its records. */
    static void whileDown(java.util.concurrent.Callable<?> step) throws Exception {
        int port = Integer.parseInt(server.baseUrl().replaceAll(".*:(\\d+)/$", "$1"));
        server.stop();
        try {
            step.call();
        } finally {
            server = StandInServer.restart(server, port);
        }
    }

    /** Lets the network answers arrive and runs what they post to the main thread. */
    static void settle() throws InterruptedException {
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
