/*
 * Stands in for the host starting FirebaseInitProvider before the application's onCreate:
 * Robolectric runs no manifest content providers, so FirebaseApp is initialised here first.
 */
package start;

import com.google.firebase.FirebaseApp;
import com.quavolio.evsato.BaseApplication;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;

public class TestBaseApplication extends BaseApplication {
    // The site EvsaToUtils probes for internet reachability (read once, as evsato.site.url): a
    // local page answering 200, set before the first test of a sandbox loads EvsaToUtils.
    static {
        // The platform's default handler for uncaught exceptions (Crashlytics hands crashes on to it,
        // and exits the process when there is none): here it reports them without ending the run.
        if (Thread.getDefaultUncaughtExceptionHandler() == null) {
            Thread.setDefaultUncaughtExceptionHandler((thread, e) -> e.printStackTrace());
        }
        if (System.getProperty("evsato.site.url") == null) {
            try {
                HttpServer site = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
                site.createContext("/", ex -> { ex.sendResponseHeaders(200, -1); ex.close(); });
                site.start();
                System.setProperty("evsato.site.url", "http://127.0.0.1:" + site.getAddress().getPort() + "/");
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
    }

    @Override
    public void onCreate() {
        FirebaseApp.initializeApp(this);
        super.onCreate();
    }
}
