/*
 * Stands in for the host starting FirebaseInitProvider before the application's onCreate:
 * Robolectric runs no manifest content providers, so FirebaseApp is initialised here first.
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

import com.google.firebase.FirebaseApp;
import com.quavolio.evsato.BaseApplication;

public class TestBaseApplication extends BaseApplication {
    @Override
    public void onCreate() {
        Intent sessions = new Intent(String.valueOf(Process.myPid())).setPackage(getPackageName())
                .setComponent(new ComponentName(this, "com.google.firebase.sessions.SessionLifecycleService"));
        shadowOf(this).setComponentNameAndServiceForBindServiceForIntent(sessions, sessions.getComponent(),
                new Messenger(new Handler(Looper.getMainLooper())).getBinder());
        FirebaseApp.initializeApp(this);
        super.onCreate();
    }
}
