/*
 * Lists stored notification log entries. onCreate sets up the layout and the confirm button, then
 * loadNotifications reads every entry from NotifyLogDb, picks an icon from its message type and
 * binds the items to the ListView. Pressing confirm deletes each shown entry from the store by id
 * and closes the screen.
 */
package com.quavolio.evsato.service.notificationlog;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.quavolio.evsato.service.activitylog.database.NotifyLogDb;
import com.quavolio.evsato.service.activitylog.database.NotifyLogEntry;
import com.quavolio.unicor.R;

import java.util.ArrayList;
import java.util.List;

public class NotificationLogViewActivity extends AppCompatActivity {

    /**
     * loadNotifications fills this list, the adapter displays it, and confirmAll deletes its ids.
     */
    List<NotificationLogItem> notificationItems = new ArrayList<>();
    NotifyLogDb notificationStore;

    /**
     * Deletes only entries loaded into this screen, so entries added to the store after loading
     * remain.
     */
    private void confirmAll() {

        for(int i = 0; i < notificationItems.size(); i++) {

            NotificationLogItem item = notificationItems.get(i);

            notificationStore.deleteById(item.getId());

        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_log_view);

        Button confirm = (Button) findViewById(R.id.notification_confirm);

        confirm.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                confirmAll();

                finish();

            }

        });

        // Must run after setContentView, because it looks up the list view.
        loadNotifications();

    }

    public void loadNotifications() {

        // Obtains the store on first use; confirmAll relies on it having been set here.
        if(notificationStore == null) {

            notificationStore = NotifyLogDb.getInstance(this);

        }

        List<NotifyLogEntry> list = notificationStore.getAll();

        // Appends to notificationItems rather than replacing it, so a second call would list each
        // entry twice.
        for(int i = 0; i < list.size(); i++) {

            NotificationLogItem item = new NotificationLogItem();

            item.setId(list.get(i).getId());
            item.setTimestamp(list.get(i).getMsgTime());
            item.setTitle(list.get(i).getMsgTitle());
            item.setDetail(list.get(i).getMsgString());

            int type = list.get(i).getMsgType();

            // Types 0 and 1 have their own icons, and any other value falls to the default.
            switch (type) {

                case 0:
                    item.setIcon(getResources().getDrawable(R.drawable.autoopen_btn));
                    break;

                case 1:
                    item.setIcon(getResources().getDrawable(R.drawable.addnewuser_btn));
                    break;

                default:
                    item.setIcon(getResources().getDrawable(R.drawable.doorlocksetup_btn));
                    break;

            }

            notificationItems.add(item);

        }

        NotificationLogAdapter adapter = new NotificationLogAdapter(notificationItems);

        ListView list_view = (ListView) findViewById(R.id.notification_list_view);

        list_view.setAdapter(adapter);

    }

}
