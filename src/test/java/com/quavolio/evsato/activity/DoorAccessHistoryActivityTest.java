/*
 * Checks the door history screen against the harness server. Log entries are posted through the
 * SDK, the screen is opened for the door, and its list rows are read after a forced layout. The
 * same test then stores a notification event through NotificationHelper and sends six touch-down
 * events to open the notification log screen. Finally it checks that confirming there empties the
 * notification log database.
 */
package com.quavolio.evsato.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evsato.sdk.server20.ApiServer20;
import com.evsato.sdk.server20.data.PutDoorActivityLogData;
import com.quavolio.evsato.AppHarness;
import com.quavolio.evsato.data.AppTypeProvider;
import com.quavolio.evsato.service.KService;
import com.quavolio.evsato.service.activitylog.database.NotifyLogDb;
import com.quavolio.evsato.service.device.model.DoorInfo;
import com.quavolio.evsato.service.notification.NotificationCodes;
import com.quavolio.evsato.service.notification.NotificationHelper;
import com.quavolio.evsato.service.notificationlog.NotificationLogViewActivity;
import com.quavolio.unicor.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DoorAccessHistoryActivityTest {
    private AppHarness app;

    @Before
    public void setUp() throws Exception {
        app = AppHarness.start();
        app.login();
        // the screens bind KService while visible, as the running app has it
        AppHarness.bindKService();
    }

    @After
    public void tearDown() {
        app.stop();
    }

    /**
     * Posts one activity-log entry for the harness door through the SDK. The time goes in the
     * "/Date(ms)/" form, e.g. 1000 becomes "/Date(1000)/"; the test expects action 1 to show as
     * Opened and 0 as Locked.
     */
    private void putLog(int action, long time) {
        PutDoorActivityLogData data = new PutDoorActivityLogData();
        data.setDoorId(app.doorId);
        data.setDoorName("Front door");
        data.setUserName("Kim");
        data.setBtMac(AppHarness.BLE_MAC);
        data.setAction(action);
        data.setActTime("/Date(" + time + ")/");
        app.call(cb -> ApiServer20.getInstance(AppHarness.context(), AppTypeProvider.getAppType()).putDoorActivityLog(data, cb));
    }

    /**
     * RecyclerView creates view holders only during layout, so the list is measured and laid out
     * at 1080x1920 before the holder at the position is looked up.
     */
    private View row(RecyclerView list, int position, int id) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    @Test
    public void historyComesFromTheServerLogByDayAndFiveTapsOpenTheNotificationLog() {
        long now = System.currentTimeMillis();
        // Offsets are in milliseconds. Here 2 * 24 * 3600 is computed in int (172800), then
        // widened by 1000L to 172,800,000. For 100 days the result is 8,640,000,000, beyond int
        // range, which the long factor allows.
        putLog(1, now - 2 * 24 * 3600 * 1000L);   // opened two days ago
        putLog(0, now - 60 * 1000L);              // locked a minute ago
        putLog(1, now - 100 * 24 * 3600 * 1000L); // older than the 90 days the screen shows

        Intent intent = new Intent(AppHarness.context(), DoorAccessHistoryActivity.class).putExtra("doorId", app.doorId);
        DoorAccessHistoryActivity screen = Robolectric.buildActivity(DoorAccessHistoryActivity.class, intent).setup().get();
        RecyclerView list = screen.findViewById(R.id.door_access_history_list);
        // Two items, not three: the 100-day-old entry is left out, and the wait covers the
        // asynchronous load.
        AppHarness.idleUntil(() -> list.getAdapter().getItemCount() == 2);

        // newest first; today's entry shows only its time, an older one its day too
        assertEquals("Locked", ((TextView) row(list, 0, R.id.door_access_history_action_view)).getText().toString());
        assertEquals(View.GONE, row(list, 0, R.id.door_access_history_date_view).getVisibility());
        assertEquals("Opened", ((TextView) row(list, 1, R.id.door_access_history_action_view)).getText().toString());
        assertEquals(View.VISIBLE, row(list, 1, R.id.door_access_history_date_view).getVisibility());
        assertEquals("Kim", ((TextView) row(list, 1, R.id.door_access_history_user_name_view)).getText().toString());
        // The empty-state view stays hidden once entries are listed.
        assertEquals(View.GONE, screen.findViewById(R.id.door_access_history_is_empty).getVisibility());

        // the service logs a door event; six quick taps on the history screen open the log
        DoorInfo event = new DoorInfo();
        event.setStatus("Front door opened");
        event.setLastAccessTime(now);
        NotificationHelper.getInstance(AppHarness.context()).showEvent(NotificationCodes.SMART_OPEN_FAIL, event);
        for (int i = 0; i < 6; i++) {
            // Each event is an ACTION_DOWN at (0, 0) with zero down and event times, passed
            // straight to the activity's onTouchEvent.
            screen.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        }
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(NotificationLogViewActivity.class.getName(), next.getComponent().getClassName());

        // The log screen is built from the intent the history screen started, so it gets whatever
        // extras that screen put in it.
        NotificationLogViewActivity log = Robolectric.buildActivity(NotificationLogViewActivity.class, next).setup().get();
        ListView entries = log.findViewById(R.id.notification_list_view);
        // One entry, the event shown above.
        assertEquals(1, entries.getAdapter().getCount());
        AppHarness.tap(log.findViewById(R.id.notification_confirm));
        // Confirming clears the stored notification log, leaving a count of 0.
        assertEquals(0, NotifyLogDb.getInstance(AppHarness.context()).getCount());
    }
}
