/*
 * Stands in for the host starting FirebaseInitProvider before the application's onCreate:
 * Robolectric runs no manifest content providers, so FirebaseApp is initialised here first.
 */
package start;

import com.google.firebase.FirebaseApp;
import com.quavolio.evsato.BaseApplication;

public class TestBaseApplication extends BaseApplication {
    @Override
    public void onCreate() {
        FirebaseApp.initializeApp(this);
        super.onCreate();
    }
}
