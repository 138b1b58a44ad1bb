/*
 * Stands in for a phone's launcher: starts the replacement server on 127.0.0.1, points the app at
 * it (TestBaseApplication points the app's internet check at a local page), launches the app's launcher activity under Robolectric as a launcher would, follows it to
 * the first screen, prints what that screen shows and saves a screenshot to
 * target/start-screen.png. Run: mvn -B -o test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 */
package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evsato.sdk.server20.ServerAddress;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import server.replacement.AndroidKeyStoreStandIn;
import server.replacement.ReplacementServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        AndroidKeyStoreStandIn.install();
        ReplacementServer server = new ReplacementServer().start(0);
        System.setProperty(ServerAddress.PROPERTY, server.getBaseUrl());
        System.out.println("[start] replacement server at " + server.getBaseUrl());
        try {
            Context context = RuntimeEnvironment.getApplication();
            Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            Activity screen = launch(launch);
            System.out.println("[start] launcher activity: " + screen.getClass().getName());
            // follow the screens the app opens by itself until one stays
            for (int hops = 0; hops < 5; hops++) {
                Intent next = null;
                for (int i = 0; i < 400 && next == null; i++) {
                    shadowOf(Looper.getMainLooper()).idleFor(10, TimeUnit.MILLISECONDS);
                    next = shadowOf(screen).getNextStartedActivity();
                    Thread.sleep(5);
                }
                if (next == null) {
                    break;
                }
                screen = launch(next);
                System.out.println("[start] opened: " + screen.getClass().getName()
                        + (next.getAction() != null ? " (action " + next.getAction() + ")" : ""));
            }
            View root = screen.getWindow().getDecorView();
            System.out.println("[start] the first screen shows:");
            printTexts(root);
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("[start] screenshot: target/start-screen.png (" + root.getWidth() + "x" + root.getHeight() + ")");
        } finally {
            server.stop();
            System.clearProperty(ServerAddress.PROPERTY);
        }
    }

    private static Activity launch(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
