/*
 * Binds the large widget's list. Each factory gets the application context and the intent, which
 * carries the widget id and door id.
 */
package com.quavolio.evsato.widget.home.list;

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

        return new LargeHistoryRemoteViewsFactory(getApplicationContext(), intent);
    }
}
