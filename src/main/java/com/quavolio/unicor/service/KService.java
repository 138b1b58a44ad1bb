/*
 * Runs as a long-lived Android service that keeps the door app's background state. It listens on
 * the local broadcast bus for push messages, new device tokens and smart-open reload or stop
 * requests, and turns them into door-list changes, notification-bar widget updates and home-widget
 * broadcasts. Server data flows through ApiServer20 callback chains such as loadAppConfig to
 * updateAppInfo to loadUserInfo to requestNfcId, with the door list kept in DoorListData and
 * settings in AppInfo. The notification-bar widget has three styles (default, simple, list), each
 * with its own instance, door list and page or selection field; evsaToNotifyWidgetProcess picks
 * the style on every call and routes on the intent's "action" extra. When destroyed with doors
 * loaded, the service schedules an alarm that restarts it through BootReceiver.
 */
package com.quavolio.unicor.service;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.provider.Settings;

import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.quavolio.unicor.BaseApplication;
import com.quavolio.unicor.ProfileCacheThread;
import com.quavolio.unicor.R;
import com.quavolio.unicor.data.AppInfo;
import com.quavolio.unicor.data.KAppInfo;
import com.quavolio.unicor.data.model.DoorListData;
import com.quavolio.unicor.data.model.NfcData;
import com.quavolio.unicor.data.model.UserData;
import com.quavolio.unicor.data.smart.ESensitivity;
import com.quavolio.unicor.data.smart.ESmartOperationMode;
import com.quavolio.unicor.data.smart.SmartEvsaToData;
import com.quavolio.unicor.dooraction.SmartEvsaToAction;
import com.quavolio.unicor.dooraction.WidgetAction;
import com.quavolio.unicor.service.notification.NotificationMsg;
import com.quavolio.unicor.service.push.data.PushDataModel;
import com.quavolio.unicor.service.push.data.PushType;
import com.quavolio.unicor.service.receiver.BootReceiver;
import com.quavolio.unicor.service.receiver.GpsBleReceiver;
import com.quavolio.unicor.service.sendlog.SendActionLog;
import com.quavolio.unicor.service.smartkeywe.ISmartEvsaToCallbacks;
import com.quavolio.unicor.service.smartkeywe.SmartEvsaToProcess;
import com.quavolio.unicor.service.smartkeywe.data.SmartEvsaToDoorInfo;
import com.quavolio.unicor.util.AppUtils;
import com.quavolio.unicor.util.DLog;
import com.quavolio.unicor.util.LogFile;
import com.quavolio.unicor.util.RootTool;
import com.quavolio.unicor.widget.home.receiver.HomeWidgetReceiver;
import com.quavolio.unicor.widget.home.type.WidgetActionType;
import com.quavolio.unicor.widget.home.type.WidgetDoorStatus;
import com.quavolio.unicor.widget.notify.EvsaToServiceNotifyDefault;
import com.quavolio.unicor.widget.notify.EvsaToServiceNotifyList;
import com.quavolio.unicor.widget.notify.EvsaToServiceNotifySimple;
import com.quavolio.unicor.widget.notify.NotifyActionType;
import com.quavolio.unicor.widget.notify.NotifyDoorData;
import com.evsato.sdk.server20.ApiServer20;
import com.evsato.sdk.server20.api.MobileService.RequestAppConfig;
import com.evsato.sdk.server20.api.MobileService.RequestAppConfigForDoorList;
import com.evsato.sdk.server20.api.MobileService.RequestDoorInfo;
import com.evsato.sdk.server20.api.MobileService.RequestDoorPermissions;
import com.evsato.sdk.server20.api.MobileService.RequestDoorPermissionsForDoor;
import com.evsato.sdk.server20.api.MobileService.RequestMyUserInfo;
import com.evsato.sdk.server20.api.MobileService.RequestNfcId;
import com.evsato.sdk.server20.api.MobileService.RequestTmpDoorKeyByAuthCode;
import com.evsato.sdk.server20.api.MobileService.UpdateAppInfo;
import com.evsato.sdk.server20.data.PushTestData;
import com.evsato.sdk.server20.data.UpdateAppInfoData;
import com.evsato.sdk.server20.model.AppConfigForDoorModel;
import com.evsato.sdk.server20.model.AppConfigModel;
import com.evsato.sdk.server20.model.PermissionRelatedDataModel;
import com.evsato.sdk.server20.model.TmpDoorKeyModel;
import com.evsato.sdk.server20.model.UserModel;
import com.evsato.sdk.server20.type.AppType;
import com.evsato.sdk.server20.type.ResultType;
import com.evsato.sdk.server20.type.UserType;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 *  Android 8 일경우 Foreground 를 사용하려면 백그라운드에서 실행중이라고 NotificationBar 작업을 해주어야 한다.
 */
public class KService extends Service {

	/**
	 * Same-process callers use this binder's getService to reach this very instance, so they can
	 * call its public methods and set serviceCallback directly.
	 */
	private final IBinder binder = new KServiceBinder();
	/**
	 * onBind adds one and onUnbind removes one; onCreate resets it to zero.
	 */
	private int bindCount = 0;
	/**
	 * Set by a bound client through setServiceCallback. Push handlers report door changes and
	 * bridge pushes to it only while it is non-null, and stopIfUnused treats a set callback as a
	 * reason to keep running.
	 */
	private IKService serviceCallback;

	/**
	 * Forwards every uncaught exception unchanged to the handler that was the process default
	 * before the constructor replaced it.
	 */
	private final Thread.UncaughtExceptionHandler uncaughtHandler = new Thread.UncaughtExceptionHandler() {
		@Override
		public void uncaughtException(Thread t, Throwable e) {
			defaultUncaughtHandler.uncaughtException(t, e);
		}
	};

	/**
	 * Default-style widget state: the widget instance, the door list rebuilt by
	 * createDefaultNotify, and the 1-based page number passed to createNotifyList, which is reset
	 * to 1 on each "reload".
	 */
	EvsaToServiceNotifyDefault notifyDefault = null;
	List<NotifyDoorData> notifyDefaultDoors = null;
	int notifyDefaultIndex = 1;

	/**
	 * Simple-style widget state shows one door at a time: notifySimpleDoors holds every door from
	 * DoorListData, and notifySimpleDoor is the one on screen, picked from the favourite door id
	 * and moved by the page actions.
	 */
	EvsaToServiceNotifySimple notifySimple = null;
	List<NotifyDoorData> notifySimpleDoors = null;
	NotifyDoorData notifySimpleDoor = null;

	/**
	 * List-style widget state, parallel to the default style: instance, rebuilt door list and a
	 * 1-based page number.
	 */
	EvsaToServiceNotifyList notifyList = null;
	List<NotifyDoorData> notifyListDoors = null;
	int notifyListIndex = 1;

	/**
	 * Handles the "NewToken" and "MessageReceived" local broadcasts. It is null whenever it is not
	 * registered, so registerPushReceiver builds a new one after unregisterPushReceiver.
	 */
	private BroadcastReceiver pushReceiver = null;
	/**
	 * Created lazily on first use with the user id current at that moment; later calls reuse the
	 * same instance.
	 */
	private SendActionLog sendActionLog;

	/**
	 * Field initializers run before the constructor body, so this captures the default handler
	 * that was installed before the constructor replaces it with uncaughtHandler.
	 */
	private final Thread.UncaughtExceptionHandler defaultUncaughtHandler = Thread.getDefaultUncaughtExceptionHandler();

	/**
	 * Null until smartEvsaToDataLoad or smartEvsaToTest creates it, and set back to null by
	 * smartEvsaToProcessDestroy.
	 */
	SmartEvsaToProcess smartEvsaToProcess;
	private BroadcastReceiver reloadReceiver = null;
	private long pushCheckDoorId;

	/**
	 * Each time an instance is constructed, the process-wide default uncaught exception handler is
	 * replaced with uncaughtHandler.
	 */
	public KService() {
		Thread.setDefaultUncaughtExceptionHandler(uncaughtHandler);
	}

	/**
	 * Returned from onBind; in-process clients cast it and call getService to reach this instance.
	 */
	public class KServiceBinder extends Binder {
		public KService getService() {
			return KService.this;
		}
	}

	/**
	 * Set to the SmartEvsaToProcess instance whenever smartEvsaToDataLoad or smartEvsaToTest
	 * creates one.
	 */
	private ISmartEvsaToCallbacks smartEvsaToCallbacks;

	//------------------------------------------------------------------------------------------------------------------------------
	private void startForegroundNotification() {
		// Only API 26 and later get a foreground notification here, and only while the
		// notification-bar widget is turned off; with the widget on, this method posts nothing.
		// The minimum-importance channel is created before the builder because on API 26+ a
		// notification needs a registered channel id to be shown.
		if (Build.VERSION.SDK_INT >= 26) {
			//-----------------------------
			if (AppInfo.getInstance(getApplicationContext()).isNotifyWidgetUse()) {

			} else {
				NotificationManager manager = (NotificationManager) getApplication().getSystemService(NOTIFICATION_SERVICE);
				NotificationChannel channel = new NotificationChannel("UNICORNCIFore", "UNICOR Notify Widget Channel", NotificationManager.IMPORTANCE_MIN);
				if (manager != null) {
					manager.createNotificationChannel(channel);
					Notification.Builder builder = new Notification.Builder(getApplication(), "UNICORNCIFore");
					builder.setContentText("EvsaTo service is running.");
					builder.setSmallIcon(R.drawable.notify_small);
					Notification notification = builder.build();
					// Notification id 1 marks the service as foreground; calling again with the
					// same id updates that notification rather than adding another.
					startForeground(1, notification);
				}
			}
		}
	}

	@Nullable
	@Override
	public IBinder onBind(Intent intent) {
		// Every bind adds one to bindCount and gets the same binder.
		bindCount++;
		return binder;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		// Returns what Service.onUnbind returns, which is false by default, so onRebind is not
		// requested.
		bindCount--;
		return super.onUnbind(intent);
	}

	@Override
	@SuppressWarnings("deprecation")
	public void onCreate() {
		super.onCreate();

		// A new service instance starts with no bindings.
		bindCount = 0;

		BaseApplication.setAppTypeObj(AppType.UNICOR_EVSATO);

		/*
		 * FCM 적용
		 */
		registerPushReceiver();
		// Both receivers are registered before the token request, so a "NewToken" or
		// "MessageReceived" broadcast sent in the meantime is not missed.
		registerSmartEvsaToReceiver();
		// The token arrives asynchronously; updateDeviceToken only stores and sends it when it
		// differs from the stored one.
		FirebaseInstanceId.getInstance().getInstanceId()
				.addOnSuccessListener(new OnSuccessListener<InstanceIdResult>() {
					@Override
					public void onSuccess(InstanceIdResult instanceIdResult) {
						String token = instanceIdResult.getToken();

						updateDeviceToken(token);
					}
				});

		// Creates smartEvsaToProcess when it is null and applies the saved smart-open settings;
		// handleServiceIntent and dispatchPush expect the process to exist afterwards.
		smartEvsaToDataLoad();
	}

	private void finishService() {
		stopSelf();
	}

	/*
	 * Stops the service when nothing is bound, the notify widget is off and no smart door is set.
	 */
	private boolean stopIfUnused() {
		// Here a set serviceCallback counts as bound; bindCount is not checked. With no callback,
		// the service stops only when the widget is off and there is no smart-open door to watch.
		if (serviceCallback != null) {
			return false;
		}

		if (!AppInfo.getInstance(getApplicationContext()).isNotifyWidgetUse()) {
			if (smartEvsaToProcess == null || smartEvsaToProcess.isSmartEvsaToEmpty()) {
				finishService();
				return true;
			}
		}
		return false;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// A restart alarm is scheduled only when doors are loaded, so an empty door list lets the
		// service stay stopped.
		if (!DoorListData.isEmpty()) {
			scheduleRestartAlarm();
		}
		// Smart-open and widget teardown come before the receivers are unregistered; both receiver
		// fields end as null, so a later onCreate registers new ones.
		smartEvsaToProcessDestroy();
		evsaToNotifyWidgetDestroy();
		unregisterPushReceiver();
		unregisterSmartEvsaToReceiver();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// On a rooted device all stored server tokens and local data are wiped and the service
		// stops itself; START_NOT_STICKY keeps the system from recreating it.
		if (RootTool.isRooted()) {
			ApiServer20 apiServer20 = ApiServer20.getInstance(this, KAppInfo.getAppType());
			apiServer20.removeAllToken();
			allClearStop();
			return START_NOT_STICKY;
		} else {

			// %b prints "true" for any non-null intent and "false" for null, so the log shows only
			// whether an intent arrived.
			String msg = String.format(Locale.getDefault(), "KService [onStartCommand] intent = %b flags = %d startId = %d", intent, flags, startId);

			DLog.d(msg);
			LogFile.saveLogAndView(this, "KService " + msg);

			// The system passes a null intent when it restarts a sticky service; that case and an
			// intent without an action keep the service running without further work.
			if (intent == null || intent.getAction() == null) {
				return START_STICKY;
			}

			handleServiceIntent(intent);

			String action = intent.getAction();

			// After a "Logout" or "destroy" request the service returns START_NOT_STICKY so the
			// system does not recreate it once killed; every other action keeps START_STICKY.
			if (action.equals("Logout") || action.equals("destroy")) {
				return START_NOT_STICKY;
			}

			return START_STICKY;
		}
	}

	public void setServiceCallback(IKService serviceCallback) {
		this.serviceCallback = serviceCallback;
	}

	/**
	 * Sends device token, OS version, app version, manufacturer and model to the server. On
	 * success it goes on to loadUserInfo; a non-success result or a failed call removes every
	 * server token and stops the service.
	 */
	private void updateAppInfo() {
		String deviceToken = AppInfo.getInstance(getApplicationContext()).getDeviceToken();
		// With no stored token it asks Firebase for one, stores it and calls itself again; the
		// second pass gets past this check because the token is now set.
		if (deviceToken.equals("")) {
			FirebaseInstanceId.getInstance().getInstanceId()
					.addOnSuccessListener(new OnSuccessListener<InstanceIdResult>() {
						@Override
						public void onSuccess(InstanceIdResult instanceIdResult) {
							String newToken = instanceIdResult.getToken();
							AppInfo.getInstance(getApplicationContext()).setDeviceToken(newToken);

							KService.this.updateAppInfo();
						}
					});
			return;
		}

		String osVersion = Build.VERSION.RELEASE;
		String appVersion = AppInfo.getInstance(getApplicationContext()).getCurrentVersion();
		String tManuf = Build.MANUFACTURER;
		String tModel = Build.MODEL;

		UpdateAppInfoData updateAppInfoData = new UpdateAppInfoData();
		updateAppInfoData.setDeviceToken(deviceToken);
		updateAppInfoData.setOsVer(osVersion);
		updateAppInfoData.setAppVer(appVersion);
		updateAppInfoData.settManuf(tManuf);
		updateAppInfoData.settModel(tModel);

		ApiServer20 apiServer20 = ApiServer20.getInstance(this, KAppInfo.getAppType());

		apiServer20.setLogSaveFile(AppInfo.getInstance(getApplicationContext()).isSaveLogFile());
		apiServer20.updateAppInfo(updateAppInfoData, new ApiServer20.ICallbackApiServer20() {
			@Override
			public void onSuccess(Object o) {
				UpdateAppInfo.Response res = (UpdateAppInfo.Response) o;
				if (res.getResultType() == ResultType.SUCCESS) {
					loadUserInfo();
				} else {
					apiServer20.removeAllToken();
					finishService();
				}

				String msg = "KService [updateAppInfo] Result = " + res.getResultType().toString();

				DLog.d(msg);
				LogFile.saveLogAndView(getApplicationContext(), msg);
			}

			@Override
			public void onFail(String msg) {
				apiServer20.removeAllToken();
				finishService();

				String message = "KService [updateAppInfo] fail = " + msg;

				DLog.d(message);
				LogFile.saveLogAndView(getApplicationContext(), message);
			}
		});
	}

	/**
	 * Wipes per-door smart-open data, the door list, the user and all AppInfo settings, clears
	 * every widget, stops smart-open checks and then stops the service. onStartCommand calls it on
	 * a rooted device.
	 */
	public void allClearStop() {

		// The per-door smart-open list is read from AppInfo before AppInfo.allClear runs, so each
		// door's data is cleared by id first.
		List<SmartEvsaToDoorInfo> doorInfos = AppInfo.getInstance(getApplicationContext()).getSmartEvsaToDoorInfoList();
		for (SmartEvsaToDoorInfo doorInfo : doorInfos) {
			AppInfo.getInstance(getApplicationContext()).clearSmartEvsaToData(doorInfo.getDoorId());
		}

		AppInfo.getInstance(getApplicationContext()).clearSmartEvsaToDoorIdList();

		DoorListData.release();
		UserData.setUserModel(this, null);
		AppInfo.getInstance(getApplicationContext()).allClear();

		evsaToNotifyWidgetDestroy();
		sendClearAllWidget();

		// Smart-open checks are stopped before stopSelf so none keep running after the data is
		// cleared.
		smartEvsaToStop();

		finishService();
	}

	/**
	 * Does the same clearing as allClearStop, without stopping smart-open checks, then brings up
	 * FirstActivity and stops the service. dispatchPush calls it for login, password-reset and
	 * deactivated-account pushes.
	 */
	public void logoutProcess() {
		List<SmartEvsaToDoorInfo> doorInfos = AppInfo.getInstance(getApplicationContext()).getSmartEvsaToDoorInfoList();
		for (SmartEvsaToDoorInfo doorInfo : doorInfos) {
			AppInfo.getInstance(getApplicationContext()).clearSmartEvsaToData(doorInfo.getDoorId());
		}

		AppInfo.getInstance(getApplicationContext()).clearSmartEvsaToDoorIdList();

		DoorListData.release();
		UserData.setUserModel(this, null);
		AppInfo.getInstance(getApplicationContext()).allClear();

		evsaToNotifyWidgetDestroy();

		sendClearAllWidget();

		// The activity class name is built from the package name at run time. NEW_TASK is required
		// to start an activity from a service, and CLEAR_TOP with SINGLE_TOP reuses an existing
		// FirstActivity, finishing the activities above it.
		ComponentName name = new ComponentName(getApplication().getPackageName(), getApplication().getPackageName() + ".activity.FirstActivity");
		Intent intent = new Intent();
		intent.setComponent(name);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

		startActivity(intent);

		finishService();
	}


	/**
	 * Uploads stored door action logs; it does nothing until a user model is loaded.
	 */
	public void doorActionLogSendAll() {

		if (UserData.getUserModel(getApplicationContext()) == null) {
			return;
		}

		if (sendActionLog == null) {
			long userId = AppInfo.getInstance(this).getUserId();
			sendActionLog = SendActionLog.getInstance(getApplicationContext(), userId);
		}
		sendActionLog.activityLogSelectAndSend();
	}

	/*
	 *  EvsaTo 위젯 적용 [S]
	 */
	public void evsaToNotifyWidgetAndSmartEvsaToLoad() {
		// Reloads the notification-bar widget through the normal "reload" path, reapplies
		// smart-open settings and tells the home widget to refresh its smart operation mode.
		Intent intent = new Intent();
		intent.setAction("notifyWidgetAction");
		intent.putExtra("action", "reload");
		evsaToNotifyWidgetProcess(intent);

		smartEvsaToDataLoad();

		sendHomeWidgetModeUpdate();
	}

	public void removeWidgetAll() {
		evsaToNotifyWidgetDestroy();
		sendClearAllWidget();
	}

	/**
	 * Each existing widget is asked to destroy itself, but the instance and door-list fields keep
	 * their values; createDefaultNotify and createListNotify clear their own fields separately.
	 */
	public void evsaToNotifyWidgetDestroy() {
		if (notifyDefault != null) {
			notifyDefault.destroy();
		}
		if (notifySimple != null) {
			notifySimple.destroy();
		}
		if (notifyList != null) {
			notifyList.destroy();
		}
	}

	/**
	 * Handles every notification-bar widget request. The style comes from AppInfo, each style
	 * handler switches on the intent's "action" extra, and with the widget off all three styles
	 * are torn down. A style value other than 0, 1 or 2 does nothing.
	 */
	public void evsaToNotifyWidgetProcess(Intent intent) {
		AppInfo appInfo = AppInfo.getInstance(getApplicationContext());

		boolean notifyWidgetUse = appInfo.isNotifyWidgetUse();

		int widgetType = appInfo.getNotifyWidgetStyle();

		// These four manufacturers are given the default style (0). getOpenDelayMillis and
		// openNotifyDoor repeat the same override and must stay in step with it, so that they use
		// the list that was actually built.
		if (Build.MANUFACTURER.equals("OPPO")
				|| Build.MANUFACTURER.equals("HUAWEI")
				|| Build.MANUFACTURER.equals("vivo")
				|| Build.MANUFACTURER.equals("Xiaomi")) {
			widgetType = 0;
		}

		String msg = "evsaToNotifyWidgetProcess notifyWidgetUse = " + notifyWidgetUse + " widgetType = " + widgetType;

		DLog.d(msg);
		LogFile.saveLogAndView(getApplicationContext(), msg);

		if (notifyWidgetUse) {
			switch (widgetType) {
				case 0:
					handleDefaultAction(intent);
					break;
				case 1:
					handleSimpleAction(intent);
					break;
				case 2:
					handleListAction(intent);
					break;
			}
		} else {
			evsaToNotifyWidgetDestroy();
		}
	}

	/**
	 * Pushes are ignored while the stored user id is -1; otherwise the serialized PushDataModel
	 * extra goes to handlePush.
	 */
	private void handleMessageReceived(Intent fmsIntent) {

		if (AppInfo.getInstance(getApplicationContext()).getUserId() == -1) {
			return;
		}

		PushDataModel pushDataModel = (PushDataModel) fmsIntent.getSerializableExtra("pushDataModel");

		handlePush(pushDataModel);
	}

	/**
	 * The new token from the push service arrives in the "token" extra.
	 */
	private void handleNewToken(Intent fmsIntent) {
		String newToken = fmsIntent.getStringExtra("token");
		updateDeviceToken(newToken);
	}

	/**
	 * Fetches the current token and passes it to updateDeviceToken, which stores and sends it when
	 * it has changed; the token is then stored once more.
	 */
	public void refreshDeviceToken() {
		FirebaseInstanceId.getInstance().getInstanceId()
				.addOnSuccessListener(new OnSuccessListener<InstanceIdResult>() {
					@Override
					public void onSuccess(InstanceIdResult instanceIdResult) {
						String token = instanceIdResult.getToken();

						updateDeviceToken(token);
						AppInfo.getInstance(getApplicationContext()).setDeviceToken(token);
					}
				});
	}

	/*
	 *  EvsaTo 위젯 적용 [E]
	 */

	/*
	 * Push Data Process [S]
	 */

	private void handleDoorPermissionAdded(long userId, long doorId) {
		// Loads every permission for the door and keeps the one whose user id matches the pushed
		// user id; if none matches, nothing changes.
		ApiServer20 apiServer20 = ApiServer20.getInstance(KService.this, KAppInfo.getAppType());

		apiServer20.setLogSaveFile(AppInfo.getInstance(getApplicationContext()).isSaveLogFile());
		apiServer20.requestDoorPermissionsForDoor(doorId, new ApiServer20.ICallbackApiServer20() {
			@Override
			public void onSuccess(Object o) {
				RequestDoorPermissionsForDoor.Response res = (RequestDoorPermissionsForDoor.Response) o;

				if (res.getResultType() == ResultType.SUCCESS) {
					// userId 로 내아이디에 해당하는 PermissionRelatedModel 구하기
					PermissionRelatedDataModel permissionRelatedModel = null;

					// A linear scan that stops at the first match.
					for (PermissionRelatedDataModel it : res.getData()) {
						if (it.getUserId() == userId) {
							permissionRelatedModel = it;
							break;
						}
					}

					if (permissionRelatedModel == null) {
						return;
					}

					// permission add
					DoorListData.addDoorPush(getApplicationContext(), permissionRelatedModel);

					// 임시 도어이면 token 값을 지워준다
					if (DoorListData.isTempDoor(permissionRelatedModel.getDoorId())) {
						// temp_user_auth_code 삭제 처리한다.
						AppInfo.getInstance(getApplicationContext()).setTempUserAuthCode("");
					}

					// Door details are fetched after the permission is added; addDoorInfo notifies
					// serviceCallback when that request returns.
					addDoorInfo(getApplicationContext(), doorId);

					// NotifyWidget 을 reload 한다.
					evsaToNotifyWidgetProcess(new Intent().setAction("reload").putExtra("action", "reload"));
				}
			}

			@Override
			public void onFail(String msg) {

			}
		});
	}

	/**
	 * Sent explicitly to HomeWidgetReceiver, so only that receiver gets it; it tells the home
	 * widget to drop all door data.
	 */
	private void sendClearAllWidget() {
		Intent intent = new Intent(this, HomeWidgetReceiver.class);
		intent.setAction("widgetAction");
		intent.putExtra("action", WidgetActionType.getValue(WidgetActionType.CLEAR_ALL_DATA));
		sendBroadcast(intent);
	}

	/**
	 * Turns a lock state into a "locked" or "opened" widget request for the door and routes it
	 * through the current style.
	 */
	private void sendDoorLockState(long doorId, boolean isClose) {

		String action = isClose ? "locked" : "opened";

		Intent intent = new Intent();
		intent.setAction("notifyWidgetAction");
		intent.putExtra("action", action);
		intent.putExtra("doorId", doorId);
		evsaToNotifyWidgetProcess(intent);
	}

	/**
	 * Returns null when the simple widget has not been created; otherwise the simple widget
	 * chooses the door after origin in notifySimpleDoors.
	 */
	private NotifyDoorData findNextDoor(NotifyDoorData origin) {
		if (notifySimple == null) {
			return null;
		}

		return notifySimple.getNextNotifyDoor(notifySimpleDoors, origin);
	}

	/**
	 * Decides whether a widget may start opening a door. Automatic network time must be on, so a
	 * setting of 0 refuses; if the setting cannot be read, that check is skipped. A null model or
	 * a stopped permission then refuses, any non-guest is allowed, and a guest must be inside the
	 * date period, the daily time window and on an allowed weekday.
	 */
	private boolean isDoorAccessible(final PermissionRelatedDataModel model) {
		try {
			ContentResolver contentResolver = getContentResolver();
			int autoTime = Settings.System.getInt(contentResolver, Settings.System.AUTO_TIME);
			int autoTimeZone = Settings.System.getInt(contentResolver, Settings.System.AUTO_TIME_ZONE);

			if (autoTime == 0) {
				return false;
			}

		} catch (Settings.SettingNotFoundException e) {
			e.printStackTrace();
		}

		if (model == null) {
			return false;
		}

		if (model.getPermStop() == 1) {
			return false;
		}

		if (model.getUserType() != UserType.getValue(UserType.GUEST)) {
			return true;
		}

		String periodFrom = AppUtils.getRestrictDate(model.getPeriodFr(), DATE_FORMAT);
		String periodTo = AppUtils.getRestrictDate(model.getPeriodTo(), DATE_FORMAT);
		String allowedTimeFr = AppUtils.getRestrictAllowedTimeStart(model.getAllowedTime());
		String allowedTimeTo = AppUtils.getRestrictAllowedTimeEnd(model.getAllowedTime());
		String accessWeek = model.getAccessWeek();

		String currentDate = AppUtils.getRestrictDate(System.currentTimeMillis(), DATE_FORMAT);
		String currentTime = AppUtils.getRestrictTime(System.currentTimeMillis(), TIME_FORMAT);
		int dayOfWeek = AppUtils.getDayOfWeek();

		// All bounds are fixed-width digit strings parsed to int, so they compare numerically in
		// time order. For example an allowed window "0900" to "1800" becomes 900 to 1800, and a
		// current time "1430" becomes 1430, which lies inside.
		int periodFr = Integer.valueOf(periodFrom);
		int periodTt = Integer.valueOf(periodTo);
		int allowedFr = Integer.valueOf(allowedTimeFr);
		int allowedTo = Integer.valueOf(allowedTimeTo);
		int cd = Integer.valueOf(currentDate);
		int ct = Integer.valueOf(currentTime);

		// All five conditions must hold, and the bounds are inclusive. The weekday test reads the
		// character of accessWeek at position dayOfWeek - 1, so dayOfWeek 3 reads the third
		// character, and only "1" allows access.
		return (cd >= periodFr) &&
				(cd <= periodTt) &&
				(ct >= allowedFr) &&
				(ct <= allowedTo) &&
				accessWeek.substring(dayOfWeek - 1, dayOfWeek).equals("1");
	}

	private NotifyDoorData findPrevDoor(NotifyDoorData origin) {
		if (notifySimple == null) {
			return null;
		}

		return notifySimple.getPrevNotifyDoor(notifySimpleDoors, origin);
	}

	/**
	 * Cancels a pending widget open for the door and then reports it closed with code 0, which
	 * sendDoorStateByCode maps to "locked".
	 */
	private void cancelSimpleOpen(Intent intent) {
		long doorId = intent.getLongExtra("doorId", -1);

		if (doorId == -1) {
			return;
		}

		if (notifySimpleDoors == null) {
			return;
		}

		for (NotifyDoorData data : notifySimpleDoors) {
			if (data.getDoorId() == doorId) {
				WidgetAction.widgetOpenCancel(data.getDoorPermissionModel());
				sendDoorStateByCode(data.getDoorId(), 0);
				break;
			}
		}
	}

	/**
	 * The open starts only when isDoorAccessible allows it.
	 */
	private void handleSimpleOpenAction(Intent intent) {
		long doorId = intent.getLongExtra("doorId", -1);

		if (doorId == -1) {
			return;
		}

		if (notifySimpleDoors == null) {
			return;
		}

		for (NotifyDoorData data : notifySimpleDoors) {
			if (data.getDoorId() == doorId) {
				if (isDoorAccessible(data.getDoorPermissionModel())) {
					WidgetAction.widgetOpenStart(this, data.getDoorPermissionModel());
					data.setAction(NotifyActionType.Opening);

					// The notification is redrawn only when this door is the one the simple widget
					// currently shows.
					if (notifySimpleDoor != null) {
						if (notifySimpleDoor.getDoorId() == data.getDoorId()) {
							notifySimple.showNotify(data);
						}
					}
				}
				break;
			}
		}
	}

	/**
	 * Relies on notifySimple existing, which handleSimpleAction ensures before it routes
	 * "nestPage" here.
	 */
	private void nextSimplePage() {
		notifySimpleDoor = findNextDoor(notifySimpleDoor);

		int color = AppInfo.getInstance(getApplicationContext()).getNotifyWidgetColor();
		notifySimple.reloadNotify(notifySimpleDoor, color);
	}

	/**
	 * Steps back one page, rebuilds the default widget's page with the current colour and redraws
	 * the doors.
	 */
	private void prevNotifyDefaultPage() {
		if (notifyDefault == null) {
			return;
		}

		int color = AppInfo.getInstance(getApplicationContext()).getNotifyWidgetColor();
		notifyDefaultIndex--;

		notifyDefault.createNotifyList(notifyDefaultIndex, color);
		notifyDefault.showLockNotify(notifyDefaultDoors);
	}

	/**
	 * For a temporary user the door key must first be fetched from the server; for others the open
	 * starts after the accessibility check.
	 */
	private void handleDefaultOpenAction(Intent intent) {
		final long doorId = intent.getLongExtra("doorId", -1);

		if (doorId == -1) {
			return;
		}

		if (notifyDefaultDoors == null) {
			return;
		}

		for (final NotifyDoorData data : notifyDefaultDoors) {
			if (data.getDoorId() == doorId) {

				// Without an active network the tap is ignored in both cases.
				if (!AppUtils.isNetworkActivate(this)) {
					return;
				}

				// A temporary user's door opens only after requestTmpDoorKey succeeds, which then
				// marks it Opening through openNotifyDoor.
				if (isTempUser(data.getDoorPermissionModel())) {
					requestTmpDoorKey(data);
				} else {
					if (isDoorAccessible(data.getDoorPermissionModel())) {
						data.setAction(NotifyActionType.Opening);
						notifyDefault.showLockNotify(notifyDefaultDoors);
						WidgetAction.widgetOpenStart(this, data.getDoorPermissionModel());
					}
				}
				break;
			}
		}
	}

	/**
	 * Follows the simple and default open paths, but redraws the whole list.
	 */
	private void handleListOpenAction(Intent intent) {
		long doorId = intent.getLongExtra("doorId", -1);

		if (doorId == -1) {
			return;
		}

		if (notifyListDoors == null) {
			return;
		}

		for (final NotifyDoorData data : notifyListDoors) {
			if (data.getDoorId() == doorId) {

				if (isDoorAccessible(data.getDoorPermissionModel())) {
					WidgetAction.widgetOpenStart(this, data.getDoorPermissionModel());
					data.setAction(NotifyActionType.Opening);
					notifyList.showLockNotify(notifyListDoors);
				}
				break;
			}
		}
	}

	//----------------------------------------------------------------------------------------------------------------------------------------

    private static final String DATE_FORMAT = "yyyyMMdd";
    /**
     * yyyyMMdd and HHmm produce fixed-width digit strings whose integer values sort in time order,
     * which isDoorAccessible relies on.
     */
    private static final String TIME_FORMAT = "HHmm";

    /**
     * Maps the stored user type code with UserType.getType and compares it with TEMP_USER.
     */
    private boolean isTempUser(PermissionRelatedDataModel model) {
        return UserType.getType(model.getUserType()) == UserType.TEMP_USER;
    }

	private void cancelDefaultOpen(Intent intent) {
		long doorId = intent.getLongExtra("doorId", -1);

		if (doorId == -1) {
			return;
		}

		if (notifyDefaultDoors == null) {
			return;
		}

		for (final NotifyDoorData data : notifyDefaultDoors) {
			if (data.getDoorId() == doorId) {
				WidgetAction.widgetOpenCancel(data.getDoorPermissionModel());
				sendDoorStateByCode(data.getDoorId(), 0);
				break;
			}
		}
	}

	private void cancelListOpen(Intent intent) {
		long doorId = intent.getLongExtra("doorId", -1);

		if (doorId == -1) {
			return;
		}

		if (notifyListDoors == null) {
			return;
		}

		for (final NotifyDoorData data : notifyListDoors) {
			if (data.getDoorId() == doorId) {
				WidgetAction.widgetOpenCancel(data.getDoorPermissionModel());
				sendDoorStateByCode(data.getDoorId(), 0);
				break;
			}
		}
	}

	/**
	 * Uses the door list of the active style, with the same manufacturer override as
	 * evsaToNotifyWidgetProcess, and returns the door's open time plus two seconds in
	 * milliseconds, counting an open time of 0 as 5. For example 3 gives (3 + 2) * 1000 = 5000 ms;
	 * a door missing from the list, or no list, gives 7000 ms, the same as the 0 case.
	 */
	private int getOpenDelayMillis(long doorId) {
		AppInfo appInfo = AppInfo.getInstance(getApplicationContext());
		int notifyWidgetType = appInfo.getNotifyWidgetStyle();

		if (Build.MANUFACTURER.equals("OPPO")
				|| Build.MANUFACTURER.equals("HUAWEI")
				|| Build.MANUFACTURER.equals("vivo")
				|| Build.MANUFACTURER.equals("Xiaomi")) {
			notifyWidgetType = 0;
		}

		List<NotifyDoorData> doorList = null;
		switch (notifyWidgetType) {
			case 0: {
				doorList = notifyDefaultDoors;
			}
			break;
			case 1: {
				doorList = notifySimpleDoors;
			}
			break;
			case 2: {
				doorList = notifyListDoors;
			}
			break;
		}

		if (doorList == null) {
			return 7000;
		}

		for (NotifyDoorData doorData : doorList) {
			if (doorData.getDoorId() == doorId) {
				int openTime = doorData.getOpenTime();
				if (openTime == 0) {
					openTime = 5;
				}

				return (openTime + 2) * 1000;
			}
		}
		return 7000;
	}

	/**
	 * Advances one page and rebuilds the default widget's current page.
	 */
	private void nextDefaultPage() {
		if (notifyDefault == null) {
			return;
		}

		int color = AppInfo.getInstance(getApplicationContext()).getNotifyWidgetColor();
		notifyDefaultIndex++;

		notifyDefault.createNotifyList(notifyDefaultIndex, color);
		notifyDefault.showLockNotify(notifyDefaultDoors);
	}

	/*
	 * Push Data Process [E]
	 */

	private SmartEvsaToData toSmartEvsaToData(AppConfigForDoorModel model) {
		// Converts one server door config into smart-open settings; a null model gives null. If
		// both flags are 1, magic touch wins because it is checked second; if neither is 1 the
		// mode stays NONE.
		if(model == null) return null;

		ESmartOperationMode esmartOperationMode = ESmartOperationMode.NONE;
		int useSmartOpen = model.getUseSmartOpen();
		if (useSmartOpen == 1) {
			esmartOperationMode = ESmartOperationMode.SMART_OPEN;
		}
		int useMagicTouch = model.getUseMagicTouch();
		if (useMagicTouch == 1) {
			esmartOperationMode = ESmartOperationMode.MAGIC_TOUCH;
		}

		int sensitivity = model.getSmartOpenSensitivity();
		boolean radiusAlarm = model.getSmartOpenNotify() == 1;
		int radiusMagic = model.getMagicTouchSensitivity();
		boolean radiusAlarmMagic = model.getMagicTouchNotify() == 1;

		SmartEvsaToData smartEvsaToData = new SmartEvsaToData();
		smartEvsaToData.setDoorId(model.getDoorId());
		smartEvsaToData.setOperationMode(esmartOperationMode);
		smartEvsaToData.setRadius(model.getSmartOpenRage());
		smartEvsaToData.setOpenTime(model.getSmartOpenDuration());
		smartEvsaToData.setSensitivity(toSensitivity(sensitivity));
		smartEvsaToData.setRadiusAlarmSmartOpen(radiusAlarm);

		smartEvsaToData.setRadiusMagic(model.getMagicTouchRange());
		smartEvsaToData.setWaitTime(model.getMagicTouchDuration());
		smartEvsaToData.setSensitivityMagic(toSensitivity(radiusMagic));
		smartEvsaToData.setRadiusAlarmMagicTouch(radiusAlarmMagic);
		return smartEvsaToData;
	}

	/**
	 * Maps the server's sensitivity codes to levels. 30 and any code not listed, such as 25 or 0,
	 * map to NORMAL.
	 */
	private ESensitivity toSensitivity(int sensitivity) {
		switch (sensitivity) {
			case 10:
				return  ESensitivity.VERY_SENSITIVE;
			case 20:
				return  ESensitivity.SENSITIVE;
			case 30: default:
				return  ESensitivity.NORMAL;
			case 40:
				return  ESensitivity.INSENSITIVE;
			case 50:
				return  ESensitivity.VERY_INSENSITIVE;
		}
	}

	private void setSmartEvsaToCallbacks(ISmartEvsaToCallbacks smartEvsaToCallbacks) {
		this.smartEvsaToCallbacks = smartEvsaToCallbacks;
	}

	/**
	 * The receiver is created once and reused. It is registered with LocalBroadcastManager, so it
	 * only gets broadcasts sent inside this app process.
	 */
	private void registerPushReceiver() {
		if (pushReceiver == null) {
			pushReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {

					// Both checks run for every broadcast; the filter admits only these two
					// actions, so getAction is never null here.
					if (intent.getAction().equals("NewToken")) {
						handleNewToken(intent);
					}

					if (intent.getAction().equals("MessageReceived")) {
						handleMessageReceived(intent);
					}
				}
			};
		}

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("NewToken");
		intentFilter.addAction("MessageReceived");

		LocalBroadcastManager.getInstance(this).registerReceiver(pushReceiver, intentFilter);
	}

	/**
	 * The field is set to null so that registerPushReceiver builds a new receiver after an
	 * unregister.
	 */
	private void unregisterPushReceiver() {
		LocalBroadcastManager.getInstance(this).unregisterReceiver(pushReceiver);
		pushReceiver = null;
	}

	//------------------------------------------------------------------------------------------------------------------------------
	private void convertTokenData() {
		// Runs when handleServiceIntent sees that the app package was replaced, before the
		// first-start reload.
		ApiServer20 apiServer20 = ApiServer20.getInstance(KService.this, KAppInfo.getAppType());
		apiServer20.tokenDataConvert();
	}

	/**
	 * The alarm fires a broadcast to BootReceiver 15 000 ms after now, with the action
	 * "ACTION.Restart.EvsaToService". Request code 0 with FLAG_UPDATE_CURRENT reuses the same
	 * PendingIntent, so scheduling again replaces the earlier alarm instead of adding a second
	 * one.
	 */
	private void scheduleRestartAlarm() {
		Intent serviceIntent = new Intent(KService.this, BootReceiver.class);
		serviceIntent.setAction("ACTION.Restart.EvsaToService");

		PendingIntent serviceAlarm = PendingIntent.getBroadcast(this, 0, serviceIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
		if (alarmManager == null) {
			return;
		}

		/*
		 * Restart the service 15 seconds later.
		 */
		int sdk = Build.VERSION.SDK_INT;
		// setExactAndAllowWhileIdle also fires during Doze from API 23; setExact gives exact
		// timing from API 19, where plain set may be batched; older versions use set.
		if (sdk >= 23) {
			alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 1000 * 15, serviceAlarm);
		} else if (sdk >= 19) {
			alarmManager.setExact(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 1000 * 15, serviceAlarm);
		} else {
			alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 1000 * 15, serviceAlarm);
		}

		long currentTime = System.currentTimeMillis();
	}

	/**
	 * Reloads the notification-bar widget and reapplies smart-open settings after boot, an app
	 * update or a restart alarm.
	 */
	private void handleFirstStart() {
		/*
		 * Notify Widget Data Load
		 */
		DLog.d("KService [firstStartServiceDataLoad] start");
		LogFile.saveLogAndView(this, "KService [firstStartServiceDataLoad] start");
		sendWidgetReload();

		/*
		 * SmartEvsaTo Reset Data Load
		 */
		smartEvsaToDataLoad();
	}

	/*
	 *  EvsaTo 위젯 적용 [S]
	 */
	private void createDefaultNotify(int listIndex) {
		// The old instance is destroyed first, so its notification is gone before a new one is
		// built.
		if (notifyDefault != null) {
			notifyDefault.destroy();
			notifyDefault = null;
		}

		// With no doors, every style is destroyed and this list is nulled, so later default-style
		// handlers see a null list and return.
		if (DoorListData.isEmpty()) {
			evsaToNotifyWidgetDestroy();
			notifyDefaultDoors = null;
			return;
		}

		if (notifyDefaultDoors == null) {
			notifyDefaultDoors = new ArrayList<>();
		}
		// The list is cleared in place rather than replaced, so a widget that still holds this
		// list sees the new entries.
		notifyDefaultDoors.clear();

		List<PermissionRelatedDataModel> dataModels = DoorListData.getList();

		NotifyDoorData notifyDoorData;
		PermissionRelatedDataModel dataModel;

		// Each door gets its position in DoorListData as its index and starts in the LOCK state.
		for (int index = 0; index < dataModels.size(); index++) {
			dataModel = dataModels.get(index);
			notifyDoorData = new NotifyDoorData(dataModel, index);
			notifyDoorData.setAction(NotifyActionType.LOCK);
			notifyDefaultDoors.add(notifyDoorData);
		}
		int color = AppInfo.getInstance(getApplicationContext()).getNotifyWidgetColor();

		notifyDefault = new EvsaToServiceNotifyDefault(this, notifyDefaultDoors, listIndex, color);
		notifyDefault.showLockNotify(notifyDefaultDoors);
	}

	/**
	 * Builds the list-style widget the same way createDefaultNotify builds the default one.
	 */
	private void createListNotify(int listIndex) {
		if (notifyList != null) {
			notifyList.destroy();
			notifyList = null;
		}

		if (DoorListData.isEmpty()) {
			evsaToNotifyWidgetDestroy();
			notifyListDoors = null;
			return;
		}

		if (notifyListDoors == null) {
			notifyListDoors = new ArrayList<>();
		}
		notifyListDoors.clear();

		List<PermissionRelatedDataModel> dataModels = DoorListData.getList();

		NotifyDoorData notifyDoorData;
		PermissionRelatedDataModel dataModel;

		for (int index = 0; index < dataModels.size(); index++) {
			dataModel = dataModels.get(index);
			notifyDoorData = new NotifyDoorData(dataModel, index);
			notifyDoorData.setAction(NotifyActionType.LOCK);
			notifyListDoors.add(notifyDoorData);
		}
		int color = AppInfo.getInstance(getApplicationContext()).getNotifyWidgetColor();

		notifyList = new EvsaToServiceNotifyList(this, notifyListDoors, listIndex, color);
		notifyList.showLockNotify(notifyListDoors);
	}

	/**
	 * Rebuilds the simple widget's door list and selects the favourite door. On an empty door list
	 * the earlier list and selected door stay as they were. It needs notifySimple, which
	 * handleSimpleAction creates first.
	 */
	private void buildSimpleNotifyList() {
		if (DoorListData.isEmpty()) {
			return;
		}

		if (notifySimpleDoors == null) {
			notifySimpleDoors = new ArrayList<>();
		}
		notifySimpleDoors.clear();

		List<PermissionRelatedDataModel> dataModels = DoorListData.getList();

		NotifyDoorData notifyDoorData;
		PermissionRelatedDataModel dataModel;

		for (int index = 0; index < dataModels.size(); index++) {
			dataModel = dataModels.get(index);
			notifyDoorData = new NotifyDoorData(dataModel, index);
			notifyDoorData.setAction(NotifyActionType.LOCK);
			notifySimpleDoors.add(notifyDoorData);
		}

		// The simple widget picks the shown door from the favourite door id stored in AppInfo.
		long doorId = AppInfo.getInstance(getApplicationContext()).getFavoritesDoorId();
		notifySimpleDoor = notifySimple.getNotifyDoor(notifySimpleDoors, doorId);
	}

	/**
	 * Marks the door Opening, redraws whichever style is active, then starts the open.
	 * requestTmpDoorKey calls it on success, so it uses the style in effect when the server
	 * replies.
	 */
	private void openNotifyDoor(NotifyDoorData doorData) {
		AppInfo appInfo = AppInfo.getInstance(getApplicationContext());
		int notifyWidgetType = appInfo.getNotifyWidgetStyle();

		if (Build.MANUFACTURER.equals("OPPO")
				|| Build.MANUFACTURER.equals("HUAWEI")
				|| Build.MANUFACTURER.equals("vivo")
				|| Build.MANUFACTURER.equals("Xiaomi")) {
			notifyWidgetType = 0;
		}

		doorData.setAction(NotifyActionType.Opening);
		switch (notifyWidgetType) {
			case 0: {
				notifyDefault.showLockNotify(notifyDefaultDoors);
			}
			break;
			case 1: {
				notifySimple.showNotify(doorData);
			}
			break;
			case 2: {
				notifyList.showLockNotify(notifyListDoors);
			}
			break;
		}

		WidgetAction.widgetOpenStart(this, doorData.getDoorPermissionModel());
	}

	/**
	 * Acts only when the list widget and its doors exist.
	 */
	private void nextListPage() {

		if (notifyList == null || notifyListDoors == null) {
			return;
		}

		int color = AppInfo.getInstance(getApplicationContext()).getNotifyWidgetColor();
		notifyListIndex++;

		notifyList.createNotifyList(notifyListIndex, color);
		notifyList.showLockNotify(notifyListDoors);
	}

	private void prevListPage() {

		if (notifyList == null || notifyListDoors == null) {
			return;
		}

		int color = AppInfo.getInstance(getApplicationContext()).getNotifyWidgetColor();
		notifyListIndex--;

		notifyList.createNotifyList(notifyListIndex, color);
		notifyList.showLockNotify(notifyListDoors);
	}

	/**
	 * Finds the door by BLE MAC; an unknown MAC sends nothing. The home widget receives the door
	 * id and CLOSE or OPEN.
	 */
	private void sendDoorStatusWidget(String bleMac, boolean isClosed) {
		PermissionRelatedDataModel model = DoorListData.getDoorInfo(bleMac);
		if (model == null) {
			return;
		}

		WidgetDoorStatus status = isClosed ? WidgetDoorStatus.CLOSE : WidgetDoorStatus.OPEN;
		Intent intent = new Intent(this, HomeWidgetReceiver.class);
		intent.setAction("widgetAction");
		intent.putExtra("action", WidgetActionType.getValue(WidgetActionType.UPDATE_DOOR_STATUS));
		intent.putExtra("doorId", model.getDoorId());
		intent.putExtra("widgetDoorStatus", WidgetDoorStatus.getValue(status));
		sendBroadcast(intent);
	}

	/**
	 * Codes 1 to 4 count as open and anything else as closed. For example 0 and 5 become "locked"
	 * and 2 becomes "opened".
	 */
	private void sendDoorStateByCode(long doorId, int code) {
		boolean isClosed = code < 1 || code > 4;

		String action = isClosed ? "locked" : "opened";

		Intent intent = new Intent();
		intent.setAction("notifyWidgetAction");
		intent.putExtra("action", action);
		intent.putExtra("doorId", doorId);
		evsaToNotifyWidgetProcess(intent);
	}

	private void sendBleLocked(String bleMac) {
		Intent intent = new Intent();
		intent.setAction("locked");
		intent.putExtra("bleMac", bleMac);
		evsaToNotifyWidgetProcess(intent);
	}

	/**
	 * Sets the door back to LOCK and redraws; a missing "doorId" extra reads as -1 and is ignored.
	 */
	private void handleDefaultLocked(Intent intent) {
		long doorId = intent.getLongExtra("doorId", -1);

		if (doorId == -1) {
			return;
		}

		if (notifyDefaultDoors == null) {
			return;
		}

		for (final NotifyDoorData data : notifyDefaultDoors) {
			if (data.getDoorId() == doorId) {
				data.setAction(NotifyActionType.LOCK);
				notifyDefault.showLockNotify(notifyDefaultDoors);
				break;
			}
		}
	}

	private void handleSimpleLocked(Intent intent) {
		long doorId = intent.getLongExtra("doorId", -1);

		if (doorId == -1) {
			return;
		}

		if (notifySimpleDoors == null) {
			return;
		}

		for (NotifyDoorData data : notifySimpleDoors) {
			if (data.getDoorId() == doorId) {
				data.setAction(NotifyActionType.LOCK);
				if (notifySimpleDoor != null) {
					if (notifySimpleDoor.getDoorId() == data.getDoorId()) {
						notifySimple.showNotify(data);
					}
				}
				break;
			}
		}
	}

	private void handleListLocked(Intent intent) {
		long doorId = intent.getLongExtra("doorId", -1);

		if (doorId == -1) {
			return;
		}

		if (notifyListDoors == null) {
			return;
		}

		for (NotifyDoorData data : notifyListDoors) {
			if (data.getDoorId() == doorId) {
				data.setAction(NotifyActionType.LOCK);
				notifyList.showLockNotify(notifyListDoors);
				break;
			}
		}
	}

	/**
	 * Marks the door OPEN, redraws, and schedules the revert to locked after the door's open time
	 * plus two seconds.
	 */
	private void handleDefaultOpened(Intent intent) {
		long doorId = intent.getLongExtra("doorId", -1);

		if (doorId == -1) {
			return;
		}

		if (notifyDefaultDoors == null) {
			return;
		}

		for (final NotifyDoorData data : notifyDefaultDoors) {
			if (data.getDoorId() == doorId) {
				data.setAction(NotifyActionType.OPEN);
				notifyDefault.showLockNotify(notifyDefaultDoors);

				scheduleLockedNotify(data);
				break;
			}
		}
	}

	private void handleSimpleOpened(Intent intent) {
		long doorId = intent.getLongExtra("doorId", -1);

		if (doorId == -1) {
			return;
		}

		if (notifySimpleDoors == null) {
			return;
		}

		for (NotifyDoorData data : notifySimpleDoors) {
			if (data.getDoorId() == doorId) {
				data.setAction(NotifyActionType.OPEN);
				// The revert is scheduled only when this door is the one on screen.
				if (notifySimpleDoor != null) {
					if (notifySimpleDoor.getDoorId() == data.getDoorId()) {
						notifySimple.showNotify(data);
						scheduleLockedNotify(notifySimpleDoor);
					}
				}
				break;
			}
		}
	}

	private void handleListOpened(Intent intent) {
		long doorId = intent.getLongExtra("doorId", -1);

		if (doorId == -1) {
			return;
		}

		if (notifyListDoors == null) {
			return;
		}

		for (final NotifyDoorData data : notifyListDoors) {
			if (data.getDoorId() == doorId) {
				data.setAction(NotifyActionType.OPEN);
				notifyList.showLockNotify(notifyListDoors);

				scheduleLockedNotify(data);
				break;
			}
		}
	}

	/**
	 * DoorListData updates the activation and returns the door's model, or null when there is
	 * nothing to update.
	 */
	private void handlePermissionActivation(long mUserId, long doorId, boolean active) {
		PermissionRelatedDataModel modelData = DoorListData.setPermissionActivation(mUserId, doorId, active);
		if (modelData == null) return;

		// A stopped permission cancels any widget open and smart open in progress for the door.
		if (modelData.getPermStop() == 1) {
            WidgetAction.widgetOpenCancel(modelData);
            SmartEvsaToAction.smartEvsaToCancel(modelData);
        }

		if (serviceCallback != null) {
			serviceCallback.onPushData(PushType.DOOR_PERMISSION_ACTIVATION, doorId);
		}
	}

	/**
	 * Explicit broadcast asking the home widget to refresh its smart operation mode.
	 */
	private void sendHomeWidgetModeUpdate() {
		Intent intent = new Intent(this, HomeWidgetReceiver.class);
		intent.setAction("widgetAction");
		intent.putExtra("action", WidgetActionType.getValue(WidgetActionType.UPDATE_SMART_OPERATION_MODE));
		sendBroadcast(intent);
	}

	/**
	 * Records one door action in the local log database. The door is found by BLE MAC; if the
	 * lookup returns null, the resulting exception is caught along with any other and nothing is
	 * saved.
	 */
	private void saveDoorActionLog(String bleMac, int result, String simpleCode) {
		try {
			PermissionRelatedDataModel doorInfo = DoorListData.getDoorInfo(bleMac);
			long userId = doorInfo.getUserId();
			String userName = doorInfo.getUserName();

			// A temporary user is logged with user id -1.
			if (doorInfo.getUserType() == UserType.getValue(UserType.TEMP_USER)) {
				userId = -1;
			}

			if (sendActionLog == null) {
				sendActionLog = SendActionLog.getInstance(getApplicationContext(), userId);
			}

			long doorId = doorInfo.getDoorId();
			String doorName = doorInfo.getDoorName();
			String mtMac = doorInfo.getBleMacSrc();

			String languageCode = AppUtils.getLanguageCode(getApplicationContext());

			// A failed parameter check only adds a debug message; the log row is saved anyway.
			boolean isValue = sendActionLog.parameterCheck(result, mtMac);

			if (isValue == false) {
				SmartEvsaToAction.putDebugMessage(this, userId, "KService parameterCheck  action:" + result + " mtMac:" + mtMac);
			}

			sendActionLog.saveActivityLogDB(
					userId, userName, simpleCode, result, doorId, doorName, mtMac, languageCode);

		} catch (Exception e) {

		}
	}

	/**
	 * Test pushes only report back to the server and show nothing. Every other push shows a
	 * notification when push messages are enabled, before the user check, and then runs its action
	 * only if isPushForCurrentUser returns false.
	 */
	private void handlePush(PushDataModel pushData) {
		if (pushData.getPushType() == PushType.PUSH_TEST) {
			sendPushTest(pushData);
		} else {
			if (AppInfo.getInstance(getApplicationContext()).getPushServiceUse()) {
				showPushMessage(pushData);
			}

			if (!isPushForCurrentUser(pushData)) {
				dispatchPush(pushData);
			}
		}
	}

	/**
	 * Sends the push's message id and extra data back with device details; the result is only
	 * logged.
	 */
	private void sendPushTest(PushDataModel pushData) {
		PushTestData pushTestData = new PushTestData();
		pushTestData.setMsgUid(pushData.getMsgUid());
		pushTestData.setExtData(pushData.getExtData());
		pushTestData.setOs(0);
		pushTestData.setOsVer(Build.VERSION.RELEASE);
		pushTestData.setAppVer(AppInfo.getInstance(this).getCurrentVersion());
		pushTestData.settVendor(Build.MANUFACTURER);
		pushTestData.settModel(Build.MODEL);

		String msg = "pushTestData msgUid = " + pushTestData.getMsgUid() + " pushData.getMsgUid() " + pushData.getMsgUid();
		DLog.d(msg);

		ApiServer20.getInstance(this, KAppInfo.getAppType()).pushTestResult(pushTestData, new ApiServer20.ICallbackApiServer20() {
			@Override
			public void onSuccess(Object o) {
				DLog.v(" pushTestResult SUCCESS");
			}
			@Override
			public void onFail(String msg) {
				DLog.v(" pushTestResult Fail = " + msg);
			}
		});
	}

	/**
	 * Sends the new token with device details. A success needs no follow-up, while a failure
	 * removes every server token and stops the service.
	 */
	private void updateAppInfoWithToken(String token) {
		String osVersion = Build.VERSION.RELEASE;
		String appVersion = AppInfo.getInstance(getApplicationContext()).getCurrentVersion();
		String tManuf = Build.MANUFACTURER;
		String tModel = Build.MODEL;

		UpdateAppInfoData updateAppInfoData = new UpdateAppInfoData();
		updateAppInfoData.setDeviceToken(token);
		updateAppInfoData.setOsVer(osVersion);
		updateAppInfoData.setAppVer(appVersion);
		updateAppInfoData.settManuf(tManuf);
		updateAppInfoData.settModel(tModel);

		ApiServer20 apiServer20 = ApiServer20.getInstance(this, KAppInfo.getAppType());

		apiServer20.setLogSaveFile(AppInfo.getInstance(getApplicationContext()).isSaveLogFile());
		apiServer20.updateAppInfo(updateAppInfoData, new ApiServer20.ICallbackApiServer20() {
			@Override
			public void onSuccess(Object o) {
				UpdateAppInfo.Response res = (UpdateAppInfo.Response) o;
			}

			@Override
			public void onFail(String msg) {
				apiServer20.removeAllToken();
				finishService();
			}
		});
	}

	private void showPushMessage(PushDataModel pushDataModel) {
		NotificationMsg.getInstance(this).viewMsg(100, pushDataModel);
	}

	/**
	 * Runs the push's action. Login, password-reset and deactivation pushes log the user out, and
	 * bridge pushes go to serviceCallback when one is set.
	 */
	private void dispatchPush(PushDataModel pushDataModel) {
		switch (pushDataModel.getPushType()) {
			case LOGIN:
				logoutProcess();
				break;
			case ACCOUNT_ACTIVATION:
				boolean activated = pushDataModel.getActivated();
				if (!activated) {
					logoutProcess();
				}
				break;
			case ADDED_DOOR_PERMISSION:
			case DOOR_PERMISSION_ACTIVATION:
			case UPDATED_DOOR_PERMISSION:
			case REMOVED_DOOR_PERMISSION:
				// For a removed door the home widget entry is cleared first; the door list is then
				// updated only if a list is loaded.
				handleRemovedPermission(pushDataModel);
				if (DoorListData.getList() == null) {
					return;
				}
				handlePermissionPush(pushDataModel);
				break;
			case CONTROL_DOOR:
				int actionCode = pushDataModel.getActionCode();

				// Codes 1 to 4 all update smart-open state and refresh the home widget's action
				// log for the door; 0 and any other code do nothing.
				switch (actionCode) {
					case 0:
						break;
					case 1:
						// smartEvsaToProcess is created in onCreate, and this relies on it still
						// being set. smartEvsaToProcessDestroy sets it back to null.
						smartEvsaToProcess.smartEvsaToStopDataSet(pushDataModel);
						sendWidgetAction(WidgetActionType.ACTION_LOG_UPDATE, pushDataModel.getDoorId());
						break;
					case 2:
						smartEvsaToProcess.smartEvsaToStopDataSet(pushDataModel);
						sendWidgetAction(WidgetActionType.ACTION_LOG_UPDATE, pushDataModel.getDoorId());
						break;
					case 3:
						smartEvsaToProcess.smartEvsaToStopDataSet(pushDataModel);
						sendWidgetAction(WidgetActionType.ACTION_LOG_UPDATE, pushDataModel.getDoorId());
						break;
					case 4:
						smartEvsaToProcess.smartEvsaToStopDataSet(pushDataModel);
						sendWidgetAction(WidgetActionType.ACTION_LOG_UPDATE, pushDataModel.getDoorId());
						break;
					default:
						break;
				}
				break;
			case RESET_PASSWORD:
				logoutProcess();
				break;
			case BRIDGE_DOOR_LOCK_OPEN:
			case BRIDGE_DOOR_LOCK_CLOSE:
			case BRIDGE_DOOR_LOCK_STATUS:
			case BRIDGE_DOOR_BANK_STATUS:
			case BRIDGE_DOOR_BANK_GET_PASSCODE:
			case BRIDGE_DOOR_BANK_SET_PASSCODE:
			case BRIDGE_DOOR_BANK_REMOVE_PASSCODE:
			case BRIDGE_DOOR_BANK_SET_RFID:
			case BRIDGE_DOOR_BANK_REMOVE_RFID:
			case BRIDGE_DOOR_SET_1_TIME_PASSCODE:
			case BRIDGE_SET_OTP_TIME:
			case BRIDGE_DOOR_SET_PASSCODE_OLD:
			case BRIDGE_DOOR_DEVICE_INFO:
			case BRIDGE_DOOR_DEVICE_OTA:
			case BRIDGE_DOOR_DEVICE_RESET:
				if (serviceCallback != null) {
					serviceCallback.onBridgePushData(pushDataModel);
				}
				break;
		}
	}

	/**
	 * A null token is stored as "none". Only a token that differs from the stored one is saved and
	 * sent, so repeated callbacks with the same token make no request. Any exception is swallowed.
	 */
	private void updateDeviceToken(String newToken) {
		try {
			String token = newToken == null ? "none" : newToken;

			if (!token.equals(AppInfo.getInstance(getApplicationContext()).getDeviceToken())) {
				AppInfo.getInstance(getApplicationContext()).setDeviceToken(token);

				updateAppInfoWithToken(token);
			}
		} catch (Exception e) {

		}
	}

	/*
	 *  EvsaTo 위젯 적용 [E]
	 */


	/*
	 *  KService 기본 Call Back 함수
	 */
	private void startProfileCache() {
		new ProfileCacheThread(this, null).start();
	}

	/**
	 * On success the server's app settings are stored into AppInfo. Whatever the result, the chain
	 * continues into updateAppInfo.
	 */
	private void loadAppConfig() {
		ApiServer20 apiServer20 = ApiServer20.getInstance(this, KAppInfo.getAppType());
		apiServer20.setLogSaveFile(AppInfo.getInstance(getApplicationContext()).isSaveLogFile());
		apiServer20.requestAppConfig(new ApiServer20.ICallbackApiServer20() {
			@Override
			public void onSuccess(Object o) {
				RequestAppConfig.Response res = (RequestAppConfig.Response) o;

				if (res.getResultType() == ResultType.SUCCESS) {
					AppConfigModel appConfigModel = res.getData();
					boolean fingerprintUse = appConfigModel.getUseFingerprint() == 1;
					boolean pushServiceUse = appConfigModel.getUseNoti() == 1;
					long favoritesDoorId = appConfigModel.getFavDoorId();
					boolean notifyWidgetUse = appConfigModel.getUseNotiBarWidget() == 1;
					int notifyWidgetColor = appConfigModel.getNotiBarWidgetBackColorType();
					int notifyWidgetType = appConfigModel.getNotiBarWidgetType();
					boolean nfcCardUse = appConfigModel.getUseSmartNfc() == 1;

 					AppInfo appInfo = AppInfo.getInstance(getApplicationContext());

					appInfo.setFingerprintUse(fingerprintUse);
					appInfo.setPushServiceUse(pushServiceUse);
					appInfo.setFavoritesDoorId(favoritesDoorId);
					appInfo.setNotifyWidgetUse(notifyWidgetUse);
					appInfo.setNotifyWidgetColor(notifyWidgetColor);
					appInfo.setNotifyWidgetStyle(notifyWidgetType);
					appInfo.setNfcCardUse(nfcCardUse);
				}

				String msg = "KService [requestAppConfig] Result = " + res.getResultType().toString();
				DLog.d(msg);
				LogFile.saveLogAndView(getApplicationContext(), msg);

				updateAppInfo();
			}

			@Override
			public void onFail(String msg) {
				String message = "KService [requestAppConfig] fail = " + msg;
				DLog.d(message);
				LogFile.saveLogAndView(getApplicationContext(), message);

				updateAppInfo();
			}
		});
	}

	/**
	 * Converts and stores smart-open settings for every door in the reply, then loads door
	 * permissions whether or not the request succeeded.
	 */
	private void loadAppConfigForDoorList() {
		ApiServer20.getInstance(this, KAppInfo.getAppType())
				.requestAppConfigForDoorList(new ApiServer20.ICallbackApiServer20() {
					@Override
					public void onSuccess(Object o) {
						RequestAppConfigForDoorList.Response res = (RequestAppConfigForDoorList.Response) o;
						DLog.d("res.getResultType() = " + res.getResultType());
						if (res.getResultType() == ResultType.SUCCESS) {
							List<AppConfigForDoorModel> configForDoorModels = res.getData();
							if(configForDoorModels != null) {
								for (AppConfigForDoorModel model : configForDoorModels) {
									SmartEvsaToData data = toSmartEvsaToData(model);
									AppInfo.getInstance(getApplicationContext()).setSmartEvsaToData(data);
								}
							}
						}

						loadDoorPermissions();
					}

					@Override
					public void onFail(String msg) {
						loadDoorPermissions();
					}
				});
	}

	/**
	 * On success with a non-empty list it stores the favourite door id and then the list, reloads
	 * the widget, reapplies smart-open settings and starts loadAppConfig. A null or empty list
	 * leaves DoorListData as it was.
	 */
	private void loadDoorPermissions() {
		ApiServer20 apiServer20 = ApiServer20.getInstance(this, KAppInfo.getAppType());

		apiServer20.setLogSaveFile(AppInfo.getInstance(getApplicationContext()).isSaveLogFile());


		apiServer20.setLogSaveFile(AppInfo.getInstance(getApplicationContext()).isSaveLogFile());
		apiServer20.requestDoorPermissions(new ApiServer20.ICallbackApiServer20() {
			@Override
			public void onSuccess(Object o) {
				RequestDoorPermissions.Response res = (RequestDoorPermissions.Response) o;

				String message = "requestDoorPermissions result = " + res.getResultType();
				DLog.d(message);
				LogFile.saveLogAndView(getApplicationContext(), message);

				if (res.getResultType() == ResultType.SUCCESS) {
					List<PermissionRelatedDataModel> mList = res.getData();

					String msg = (mList == null) ? "null" : "not null doorList.size() = " + mList.size();
					message = "requestDoorPermissions doorList = " + msg;
					DLog.d(message);
					LogFile.saveLogAndView(getApplicationContext(), message);

					if (mList != null && mList.size() > 0) {
						DoorListData.setFavoritesDoorId(AppInfo.getInstance(getApplicationContext()).getFavoritesDoorId());
						DoorListData.setList(getApplicationContext(), mList);

						sendWidgetReload();
						smartEvsaToDataLoad();
						loadAppConfig();
					}
				}
			}

			@Override
			public void onFail(String msg) {
                String response = "requestDoorPermissions fail = " + msg;
                DLog.d(response);
                LogFile.saveLogAndView(getApplicationContext(), response);
			}
		});
	}

	/**
	 * Unlike loadDoorPermissions, this stores the returned list even when it is null or empty, and
	 * afterwards only reapplies smart-open settings.
	 */
	private void loadDoorPermissionsSimple() {
		ApiServer20 apiServer20 = ApiServer20.getInstance(this, KAppInfo.getAppType());
		apiServer20.setLogSaveFile(AppInfo.getInstance(getApplicationContext()).isSaveLogFile());
		apiServer20.requestDoorPermissions(new ApiServer20.ICallbackApiServer20() {
			@Override
			public void onSuccess(Object o) {
				RequestDoorPermissions.Response res = (RequestDoorPermissions.Response) o;

				if (res.getResultType() == ResultType.SUCCESS) {
					List<PermissionRelatedDataModel> mList = res.getData();
					DoorListData.setList(getApplicationContext(), mList);
					smartEvsaToDataLoad();
				}
			}

			@Override
			public void onFail(String msg) {

			}
		});
	}


	/**
	 * On success it stores the user model, id and name. A stopped account, a non-success result or
	 * a failed call removes every server token and stops the service; otherwise the chain moves on
	 * to requestNfcId.
	 */
	private void loadUserInfo() {

		ApiServer20 apiServer20 = ApiServer20.getInstance(this, KAppInfo.getAppType());
		apiServer20.setLogSaveFile(AppInfo.getInstance(getApplicationContext()).isSaveLogFile());
		apiServer20.setLogSaveFile(AppInfo.getInstance(getApplicationContext()).isSaveLogFile());
		apiServer20.requestMyUserInfo(new ApiServer20.ICallbackApiServer20() {
			@Override
			public void onSuccess(Object o) {
				RequestMyUserInfo.Response res = (RequestMyUserInfo.Response) o;

				String msg = "KService [requestMyUserInfo] Result = " + res.getResultType().toString();
				DLog.d(msg);
				LogFile.saveLogAndView(getApplicationContext(), msg);

				if (res.getResultType() == ResultType.SUCCESS) {

					UserData.setUserModel(getApplicationContext(), res.getData());

					AppInfo.getInstance(getApplicationContext()).setUserId(res.getData().getUserId());
					AppInfo.getInstance(getApplicationContext()).setUserName(res.getData().getName());

					UserModel userModel = res.getData();

					if (userModel.getAccountStop() == 1) {

						msg = "KService [requestMyUserInfo] Account Stop userId = " + userModel.getUserId() + " name = " + userModel.getName();
						DLog.d(msg);
						LogFile.saveLogAndView(getApplicationContext(), msg);

						apiServer20.removeAllToken();

						finishService();

					} else {
						requestNfcId(res.getData().getUserId());
					}
				} else {
					apiServer20.removeAllToken();
					finishService();
				}
			}

			@Override
			public void onFail(String msg) {
				apiServer20.removeAllToken();
				finishService();

				String message = "requestMyUserInfo fail = " + msg;
				DLog.d(message);
				LogFile.saveLogAndView(getApplicationContext(), message);
			}
		});
	}

	/**
	 * A shorter variant: it stores the user without checking the result type, stops the service on
	 * a stopped account or a failed call without touching tokens, and otherwise reloads
	 * permissions through loadDoorPermissionsSimple.
	 */
	private void loadUserInfoSimple() {
		ApiServer20 apiServer20 = ApiServer20.getInstance(this, KAppInfo.getAppType());
		apiServer20.setLogSaveFile(AppInfo.getInstance(getApplicationContext()).isSaveLogFile());
		apiServer20.requestMyUserInfo(new ApiServer20.ICallbackApiServer20() {
			@Override
			public void onSuccess(Object o) {
				RequestMyUserInfo.Response res = (RequestMyUserInfo.Response) o;

				UserData.setUserModel(getApplicationContext(), res.getData());

				AppInfo.getInstance(getApplicationContext()).setUserId(res.getData().getUserId());
				AppInfo.getInstance(getApplicationContext()).setUserName(res.getData().getName());

				if (res.getData().getAccountStop() == 1) {
					finishService();
				} else {
					loadDoorPermissionsSimple();
				}
			}

			@Override
			public void onFail(String msg) {
				finishService();
			}
		});
	}

	/*
	 * RequestNfcId
	 */
	private void requestNfcId(long userId) {
		// A success stores the NFC id and goes no further; a failure continues with
		// loadDoorPermissions.
		ApiServer20.getInstance(this, KAppInfo.getAppType())
				.requestNfcId(userId, new ApiServer20.ICallbackApiServer20() {
					@Override
					public void onSuccess(Object o) {
						RequestNfcId.Response res = (RequestNfcId.Response) o;

						if(res.getResultType() == ResultType.SUCCESS) {
							NfcData.setNfcId(res.getData());
						}

						DLog.d("[requestNfcId] onSuccess result = " + res.getResultType());
						LogFile.saveLog(getApplicationContext(), "[requestNfcId] onSuccess result = " + res.getResultType());
					}

					@Override
					public void onFail(String msg) {
						DLog.d("[requestNfcId] onFail msg = " + msg);
						LogFile.saveLog(getApplicationContext(), "[requestNfcId] onFail msg = " + msg);
						loadDoorPermissions();
					}
				});
	}

	/**
	 * Only a removed permission needs work here: the home widget entry for that door is cleared
	 * before dispatchPush updates the door list.
	 */
	private void handleRemovedPermission(PushDataModel pushDataModel) {
		long doorId = pushDataModel.getDoorId();

		switch (pushDataModel.getPushType()) {
			case REMOVED_DOOR_PERMISSION: {
				sendClearDoorWidget(doorId);
			}
			break;
		}
	}

	/**
	 * Returns true when the push must be skipped. For login, account activation and added,
	 * activated or removed permissions, that happens when the push's user id differs from the
	 * stored one; for door control it happens when they are equal. Updated permissions and all
	 * other types return false.
	 */
	private boolean isPushForCurrentUser(PushDataModel pushDataModel) {
		/*
		 *  Token 이 가지고 있는 USER_ID 와 전송 받은 ID가 다르다면 해당 기능은 처리 하지 않는다.
		 */
		AppInfo appInfo;
		long currentUserId = -1;

		switch (pushDataModel.getPushType()) {
			case LOGIN:
				appInfo = AppInfo.getInstance(getApplicationContext());
				currentUserId = appInfo.getUserId();

				if (!(currentUserId == pushDataModel.getUserId())) {
					return true;
				}
				break;

			case ACCOUNT_ACTIVATION:
				appInfo = AppInfo.getInstance(getApplicationContext());
				currentUserId = appInfo.getUserId();

				if (!(currentUserId == pushDataModel.getUserId())) {
					return true;
				}
				break;
			case CONTROL_DOOR:
				appInfo = AppInfo.getInstance(getApplicationContext());
				currentUserId = appInfo.getUserId();

				if (currentUserId == pushDataModel.getUserId()) {
					return true;
				}
				break;
			case ADDED_DOOR_PERMISSION:
			case DOOR_PERMISSION_ACTIVATION:
			case REMOVED_DOOR_PERMISSION:
				appInfo = AppInfo.getInstance(getApplicationContext());
				currentUserId = appInfo.getUserId();

				if (!(currentUserId == pushDataModel.getUserId())) {
					return true;
				}
				break;
			default:
				break;

		}
		return false;
	}

	/**
	 * Fetches the door's details and adds them to DoorListData on success. serviceCallback is told
	 * about the added door whenever the request returns, even with a non-success result.
	 */
	private void addDoorInfo(Context context, final long doorId) {
		ApiServer20.getInstance(context, KAppInfo.getAppType())
				.requestDoorInfo(doorId, new ApiServer20.ICallbackApiServer20() {
					@Override
					public void onSuccess(Object result) {
						RequestDoorInfo.Response res = (RequestDoorInfo.Response) result;

						if (res.getResultType() == ResultType.SUCCESS) {
							DoorListData.addDoorInfoList(res.getData());
						}

						if (serviceCallback != null) {
							serviceCallback.onPushData(PushType.ADDED_DOOR_PERMISSION, doorId);
						}
					}

					@Override
					public void onFail(String msg) {

					}
				});
	}

	/**
	 * Fires a GpsBleReceiver broadcast starting now and repeating about every 10 seconds, and the
	 * system may shift each delivery. Its component and action differ from the restart alarm's, so
	 * it is a separate PendingIntent despite the shared request code 0.
	 */
	private void registerGpsBleAlarm() {
		Intent serviceIntent = new Intent(this, GpsBleReceiver.class);
		serviceIntent.setAction("ACTION.gps.and.ble.check");
		PendingIntent serviceBleAlarm = PendingIntent.getBroadcast(this, 0, serviceIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
		if (alarmManager == null) {
			return;
		}
		alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), 10 * 1000L, serviceBleAlarm);
	}

	/**
	 * Only a door present in DoorListData is removed and reported to serviceCallback.
	 */
	private void removeDoorPermission(long doorId) {
		PermissionRelatedDataModel permissionModel = DoorListData.getDoorInfo(doorId);
		if (permissionModel == null) {
			return;
		}

		DoorListData.removeDoor(getApplicationContext(), doorId);
		if (serviceCallback != null) {
			serviceCallback.onPushData(PushType.REMOVED_DOOR_PERMISSION, doorId);
		}
	}

	/**
	 * Shows the message that the temporary user's door use has ended, under notification id 600.
	 */
	public void showTempUserDoorUseEnd() {
		String msg = getString(R.string.temp_user_door_use_end);
		NotificationMsg.getInstance(getApplicationContext()).viewMsg(600, msg);
	}

	/**
	 * This uses the same delay as getOpenDelayMillis: an open time of 0 becomes 5, and 2 seconds
	 * are added. So 0 gives 7000 ms and 4 gives 6000 ms. The revert goes through
	 * evsaToNotifyWidgetProcess, so the widget style that applies when it fires is the one that
	 * gets updated. That style may differ from the one that scheduled it.
	 */
	private void scheduleLockedNotify(final NotifyDoorData data) {
		int openDelayTime = data.getOpenTime();
		if (openDelayTime == 0) {
			openDelayTime = 5;
		}
		openDelayTime += 2;
		int millis = openDelayTime * 1000;
		// Posted to the main looper, so the revert runs on the main thread. The runnable keeps
		// only the door data and finds the door again by id when it fires.
		Handler handler = new Handler(Looper.getMainLooper());
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				Intent intent = new Intent();
				intent.setAction("notifyWidgetAction");
				intent.putExtra("action", "locked");
				intent.putExtra("doorId", data.getDoorId());
				evsaToNotifyWidgetProcess(intent);
			}
		}, millis);
	}

	/**
	 * Requests a "reload" from whichever widget style is active.
	 */
	private void sendWidgetReload() {
		/*
		 * Notify Widget Data Load
		 */
		Intent intent = new Intent();
		intent.setAction("notifyWidgetAction");
		intent.putExtra("action", "reload");
		evsaToNotifyWidgetProcess(intent);
	}

	/**
	 * Explicit broadcast to HomeWidgetReceiver carrying an action type and a door id.
	 */
	private void sendWidgetAction(WidgetActionType type, long doorId) {
		Intent intent = new Intent(this, HomeWidgetReceiver.class);
		intent.setAction("widgetAction");
		intent.putExtra("action", WidgetActionType.getValue(type));
		intent.putExtra("doorId", doorId);
		sendBroadcast(intent);
	}

	/**
	 * Asks the home widget to drop the data for one door.
	 */
	private void sendClearDoorWidget(long doorId) {
		Intent intent = new Intent(this, HomeWidgetReceiver.class);
		intent.setAction("widgetAction");
		intent.putExtra("action", WidgetActionType.getValue(WidgetActionType.CLEAR_DATA));
		intent.putExtra("doorId", doorId);
		sendBroadcast(intent);
	}

	/**
	 * Exchanges the temporary user's auth code for a door key. A failed call changes nothing.
	 */
	private void requestTmpDoorKey(final NotifyDoorData data) {
		String authCode = data.getDoorPermissionModel().getTempUserAuthCode();
		ApiServer20 apiServer20 = ApiServer20.getInstance(this, KAppInfo.getAppType());
		apiServer20.setLogSaveFile(AppInfo.getInstance(getApplicationContext()).isSaveLogFile());
		apiServer20.requestTmpDoorKeyByAuthCode(authCode, new ApiServer20.ICallbackApiServer20() {
			@Override
			public void onSuccess(Object result) {
				RequestTmpDoorKeyByAuthCode.Response res = (RequestTmpDoorKeyByAuthCode.Response) result;

				// The open starts before the new key is stored in DoorListData.
				if (res.getResultType() == ResultType.SUCCESS) {
                    openNotifyDoor(data);

					TmpDoorKeyModel tmpDoorKeyModel = res.getData();
					DoorListData.setTempDoor(getApplicationContext(), tmpDoorKeyModel);
				} else {
					// Any non-success result removes the door, clears its home widget entry and
					// tells the user the door can no longer be used.
					removeDoorAndReload(data.getDoorPermissionModel());
					sendClearDoorWidget(data.getDoorId());
					showTempUserDoorUseEnd();
				}
			}

			@Override
			public void onFail(String msg) {
			}
		});
	}

	/*
	 *  SmartEvsaTo
	 */
	public void smartEvsaToProcessDestroy() {
		// Setting this to null makes the next smartEvsaToDataLoad build a fresh process.
		if(smartEvsaToProcess != null) {
			smartEvsaToProcess.destroy();
			smartEvsaToProcess = null;
		}
	}

	/**
	 * Follows the registerPushReceiver pattern for the smart-open reload and stop requests.
	 */
	private void registerSmartEvsaToReceiver() {
		if (reloadReceiver == null) {
			reloadReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {

					if (intent == null || intent.getAction() == null) {
						return;
					}

					if (intent.getAction().equals("SmartEvsaToReload")) {
						smartEvsaToDataLoad();
					}
					if (intent.getAction().equals("SmartEvsaToStop")) {
						smartEvsaToStop();
					}
				}
			};
		}

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("SmartEvsaToReload");
		intentFilter.addAction("SmartEvsaToStop");
		LocalBroadcastManager.getInstance(this).registerReceiver(reloadReceiver, intentFilter);
	}

	private void unregisterSmartEvsaToReceiver() {
		LocalBroadcastManager.getInstance(this).unregisterReceiver(reloadReceiver);
		reloadReceiver = null;
	}

	/**
	 * Makes sure the process exists and starts an auto-open test for the intent's door id; -1 is
	 * passed on when the extra is absent.
	 */
	public void smartEvsaToTest(Intent intent) {
		if (smartEvsaToProcess == null) {
			smartEvsaToProcess = new SmartEvsaToProcess(this);
			setSmartEvsaToCallbacks(smartEvsaToProcess);
		}
		long doorId = intent.getLongExtra("doorId", -1);
		smartEvsaToProcess.autoOpenDoorStartTest(doorId);
	}

	/**
	 * Creates the process on first use and registers it as the callbacks, then applies the stored
	 * smart-open settings.
	 */
	public void smartEvsaToDataLoad() {

		if (smartEvsaToProcess == null) {
			smartEvsaToProcess = new SmartEvsaToProcess(this);
			setSmartEvsaToCallbacks(smartEvsaToProcess);
		}
        smartEvsaToProcess.autoOpenDoorProcessApply();
	}

	/**
	 * Does nothing when no process exists.
	 */
	public void smartEvsaToStop() {
		if (smartEvsaToProcess == null) {
			return;
		}
		smartEvsaToProcess.onAutoOpenCheckStopAll();
	}

	/**
	 * Removes the door and clears the stored temporary auth code, then destroys every widget if no
	 * doors remain, or reloads the active one.
	 */
	private void removeDoorAndReload(PermissionRelatedDataModel model) {
		DoorListData.removeDoor(getApplicationContext(), model.getDoorId());

		/**
		 * 임시 사용자의 token 제거
		 */
		AppInfo.getInstance(getApplicationContext()).setTempUserAuthCode("");
		if (DoorListData.isEmpty()) {
			evsaToNotifyWidgetDestroy();
		} else {
			Intent intent = new Intent();
			intent.setAction("notifyWidgetAction");
			intent.putExtra("action", "reload");
			evsaToNotifyWidgetProcess(intent);
		}
	}

	//------------------------------------------------------------------------------------------------------------------------------------
	private void handlePermissionPush(PushDataModel dataModel) {
		// Routes a permission push by type; each branch works on the door id from the push.
		final long userId = dataModel.getUserId();
		final long doorId = dataModel.getDoorId();

		switch (dataModel.getPushType()) {
			case ADDED_DOOR_PERMISSION: {
				handleDoorPermissionAdded(userId, doorId);
			}
			break;
			case DOOR_PERMISSION_ACTIVATION: {
				boolean active = dataModel.getActivated();
				handlePermissionActivation(userId, doorId, active);
			}
			break;
			case REMOVED_DOOR_PERMISSION: {
				removeDoorPermission(doorId);
			}
			break;
			case UPDATED_DOOR_PERMISSION: {
				refreshDoorPermission(doorId);
			}
			break;
		}
	}

	/**
	 * BOOT_COMPLETED uses smartEvsaToProcess directly. It relies on onCreate having created it
	 * through smartEvsaToDataLoad before any onStartCommand call.
	 */
	private void handleServiceIntent(Intent intent) {
		String action = intent.getAction();

		if (action == null) {
			return;
		}

		if (action.equals(Intent.ACTION_BOOT_COMPLETED)) {
			smartEvsaToProcess.setActionBootCompleted(true);
		}

		// A replaced package converts stored token data before the same first-start reload that
		// boot gets.
		if (action.equals(Intent.ACTION_MY_PACKAGE_REPLACED)) {
			convertTokenData();
		}

		// Any other action is treated as a notification-bar widget request.
		if (action.equals(Intent.ACTION_BOOT_COMPLETED) || action.equals(Intent.ACTION_MY_PACKAGE_REPLACED) || action.equals("ACTION.Restart.EvsaToService")) {

			handleFirstStart();

		} else {

			evsaToNotifyWidgetProcess(intent);
		}
	}

	/**
	 * Reloads the door's permissions and keeps the entry for the user id in UserData, so a user
	 * model must already be loaded.
	 */
	private void refreshDoorPermission(long doorId) {
		ApiServer20 apiServer20 = ApiServer20.getInstance(this, KAppInfo.getAppType());
		apiServer20.setLogSaveFile(AppInfo.getInstance(getApplicationContext()).isSaveLogFile());
		apiServer20.requestDoorPermissionsForDoor(doorId, new ApiServer20.ICallbackApiServer20() {
			@Override
			public void onSuccess(Object o) {
				RequestDoorPermissionsForDoor.Response res = (RequestDoorPermissionsForDoor.Response) o;

				if (res.getResultType() == ResultType.SUCCESS) {
					final long userId = UserData.getUserModel(getApplicationContext()).getUserId();

					PermissionRelatedDataModel model = null;

					for (PermissionRelatedDataModel it : res.getData()) {
						if (it.getUserId() == userId) {

							model = it;

							break;
						}
					}

					if (model == null) {
						return;
					}

					PermissionRelatedDataModel permissionRelatedDataModel = DoorListData.updateDoor(getApplicationContext(), model);
					// The updated door is stored, and for a guest the home widget's entry for that
					// door is cleared.
					if (permissionRelatedDataModel != null && permissionRelatedDataModel.getUserType() == UserType.getValue(UserType.GUEST)) {
						sendClearDoorWidget(permissionRelatedDataModel.getDoorId());
					}

					if (serviceCallback != null) {
						serviceCallback.onPushData(PushType.UPDATED_DOOR_PERMISSION, doorId);
					}
				}
			}

			@Override
			public void onFail(String msg) {

			}
		});
	}

	public void setPushCheckCurrentDoorId(long doorId) {
		pushCheckDoorId = doorId;
	}

	/**
	 * Routes list-style requests by the "action" extra, with "reload" going back to page 1. An
	 * intent without an action string is ignored.
	 */
	private void handleListAction(Intent intent) {
		if (intent == null || intent.getAction() == null) {
			return;
		}

		String action = intent.getStringExtra("action");
		switch (action) {
			case "reload": {
				notifyListIndex = 1;
				createListNotify(notifyListIndex);
			}
			break;
			case "openAction":
				handleListOpenAction(intent);
				break;
			case "cancelAction":
				cancelListOpen(intent);
				break;
			case "locked":
				handleListLocked(intent);
				break;
			case "opened":
				handleListOpened(intent);
				break;
			case "prevPage":
				prevListPage();
				break;
			case "nestPage":
				nextListPage();
				break;
		}
	}

	/**
	 * Routes default-style requests the same way as the list style.
	 */
	private void handleDefaultAction(Intent intent) {
		if (intent == null || intent.getAction() == null) {
			return;
		}

		String action = intent.getStringExtra("action");
		switch (action) {
			case "reload": {
				notifyDefaultIndex = 1;
				createDefaultNotify(notifyDefaultIndex);
			}
			break;
			case "openAction":
				handleDefaultOpenAction(intent);
				break;
			case "cancelAction":
				cancelDefaultOpen(intent);
				break;
			case "locked":
				handleDefaultLocked(intent);
				break;
			case "opened":
				handleDefaultOpened(intent);
				break;
			case "prevPage":
				prevNotifyDefaultPage();
				break;
			case "nestPage":
				nextDefaultPage();
				break;
		}
	}

	/**
	 * The simple widget is created before the action check, so it exists for every later
	 * simple-style call even when this intent is ignored.
	 */
	private void handleSimpleAction(Intent intent) {
		if (notifySimple == null) {
			notifySimple = new EvsaToServiceNotifySimple(this);
		}

		if (intent == null || intent.getAction() == null) {
			return;
		}

		String action = intent.getStringExtra("action");
		switch (action) {
			case "reload": {
				reloadSimpleNotify();
			}
			break;
			case "openAction": {
				handleSimpleOpenAction(intent);
			}
			break;
			case "cancelAction": {
				cancelSimpleOpen(intent);
			}
			break;
			case "locked": {
				handleSimpleLocked(intent);
			}
			break;
			case "opened": {
				handleSimpleOpened(intent);
			}
			break;
			case "prevPage": {
				prevSimplePage();
			}
			break;
			case "nestPage": {
				nextSimplePage();
			}
			break;
		}
	}

	/**
	 * Moves the selection to the previous door and redraws it with the current colour.
	 */
	private void prevSimplePage() {
		notifySimpleDoor = findPrevDoor(notifySimpleDoor);

		int color = AppInfo.getInstance(getApplicationContext()).getNotifyWidgetColor();
		notifySimple.reloadNotify(notifySimpleDoor, color);
	}

	/**
	 * Rebuilds the door list and selection, then redraws the selected door.
	 */
	private void reloadSimpleNotify() {
		buildSimpleNotifyList();

		int color = AppInfo.getInstance(getApplicationContext()).getNotifyWidgetColor();
		notifySimple.reloadNotify(notifySimpleDoor, color);
	}
}
