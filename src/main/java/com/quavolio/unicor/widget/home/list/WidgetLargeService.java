/*
 * Each factory request gets a new WidgetLargeHistoryProvider built from the application context
 * and the request's intent, whose extras pick the door.
 */
package com.quavolio.unicor.widget.home.list;

import android.content.Intent;
import android.os.IBinder;
import android.widget.RemoteViewsService;

public class WidgetLargeService extends RemoteViewsService {
    @Override
    public IBinder onBind(Intent intent) {
        return super.onBind(intent);
    }

    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        return new WidgetLargeHistoryProvider(getApplicationContext(), intent);
    }
}
