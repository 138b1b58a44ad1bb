/*
 * Stands in for the host starting a fresh process for the app: FirebaseInitProvider runs before
 * the application's onCreate (Robolectric runs no manifest content providers, so FirebaseApp is
 * initialised here first), and LocalBroadcastManager starts empty (Robolectric keeps that
 * library's process-wide instance, bound to the previous test's application, between tests).
 */
package start;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.FirebaseApp;
import com.quavolio.evsato.BaseApplication;

import org.robolectric.util.ReflectionHelpers;

public class TestBaseApplication extends BaseApplication {
    @Override
    public void onCreate() {
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
        FirebaseApp.initializeApp(this);
        super.onCreate();
    }
}
