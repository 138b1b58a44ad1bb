/*
 * Shows the stored notification log and clears it once the user confirms. onCreate sets the
 * layout, wires the confirm button and calls notifyDataLoad. That method reads all rows through
 * the NotifyLogDBHelper singleton, turns each into a list item whose icon depends on the message
 * type, and attaches a new adapter over the shared items list. Pressing confirm deletes every
 * loaded row from the database by its idx and then closes the activity.
 */
package com.quavolio.unicor.service.notificationlog;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.quavolio.unicor.R;
import com.quavolio.unicor.service.sendlog.sqlite.NotifyLogDBHelper;
import com.quavolio.unicor.service.sendlog.sqlite.NotifyLogData;

import java.util.ArrayList;
import java.util.List;

public class NotificationLogViewActivity extends AppCompatActivity {
    NotifyLogDBHelper dbHelper;
    /**
     * Shared with the adapter, and also the record of which rows deleteItems removes.
     */
    List<ListViewNotificationLogItem> items = new ArrayList<>();



    /**
     * Deletes only rows that were loaded into items, so rows written after notifyDataLoad ran stay
     * in the database; dbHelper must already be set, which notifyDataLoad does.
     */
    private void deleteItems(){
        for(int i=0;i<items.size();i++){
            ListViewNotificationLogItem item = items.get(i);
            dbHelper.delete(item.getIdx());
        }
    }

    public void notifyDataLoad() {
        // Fetched lazily so the helper exists before select and before any later delete.
        if(null == dbHelper) {
            dbHelper = NotifyLogDBHelper.getInstance(this);
        }
        List<NotifyLogData> readListData = dbHelper.select();

        for(int i=0;i<readListData.size();i++){
            ListViewNotificationLogItem item = new ListViewNotificationLogItem();
            item.setIdx(readListData.get(i).getIdx());
            item.setActionTime(readListData.get(i).getMsgTime());
            item.setTitleStr(readListData.get(i).getMsgTitle());
            item.setMessageStr(readListData.get(i).getMsgString());
            // Types 0 and 1 get their own icons; any other type falls back to the third drawable.
            switch (readListData.get(i).getMsgType()){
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
            // Appended rather than replaced, so each call adds the rows it reads to whatever items
            // already holds.
            items.add(item);
        }

        ListViewNotificationLogAdapter adapter = new ListViewNotificationLogAdapter(items);

        ListView listView = (ListView) findViewById(R.id.notification_list_view);
        listView.setAdapter(adapter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_log_view);

        // 확인 버튼 클릭
        Button fingerListBtn = (Button) findViewById(R.id.notification_confirm);
        fingerListBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deletion runs before finish so the rows are gone by the time the activity
                // closes.
                deleteItems();
                finish();
            }
        });

        notifyDataLoad();
    }
}
