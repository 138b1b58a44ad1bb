/*
 * Stands in for the host starting a fresh process for the app: FirebaseInitProvider runs before
 * the application's onCreate (Robolectric runs no manifest content providers, so FirebaseApp is
 * initialised here first), and LocalBroadcastManager starts empty (Robolectric keeps that
 * library's process-wide instance, bound to the previous test's application, between tests).
 * It also stands in for the host's binding of Firebase's session service, which Robolectric would
 * bind to no binder (its messages then end the run through Crashlytics' System.exit).
 */
package start;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Messenger;
import android.os.Process;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.FirebaseApp;
import com.quavolio.evsato.BaseApplication;
import com.sun.net.httpserver.HttpServer;

import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;

public class TestBaseApplication extends BaseApplication {
    // The site EvsaToUtils probes for internet reachability (read once, as evsato.site.url): a
    // local page answering 200, set before the first test of a sandbox loads EvsaToUtils.
    static {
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
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
        Intent sessions = new Intent(String.valueOf(Process.myPid())).setPackage(getPackageName())
                .setComponent(new ComponentName(this, "com.google.firebase.sessions.SessionLifecycleService"));
        shadowOf(this).setComponentNameAndServiceForBindServiceForIntent(sessions, sessions.getComponent(),
                new Messenger(new Handler(Looper.getMainLooper())).getBinder());
        FirebaseApp.initializeApp(this);
        super.onCreate();
    }
}
