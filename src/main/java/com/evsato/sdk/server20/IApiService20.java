/*
 * Declares the server API as a Retrofit interface. Each method maps one POST route, written as
 * Group/Operation, to a single request object sent as the body. Retrofit builds the implementation
 * at runtime. It resolves each route against the base URL of the Retrofit instance and serializes
 * the body with that instance's converter. Every method returns an unexecuted Call of raw
 * ResponseBody, so nothing here parses a reply; callers execute or enqueue the Call and decode the
 * bytes themselves. Routes are grouped by prefix into Registration, Toast, Authentication, Bridge,
 * Mobile and Test.
 */
package com.evsato.sdk.server20;

import com.evsato.sdk.server20.api.Authentication.ChangePassword;
import com.evsato.sdk.server20.api.Authentication.RefreshAccessToken;
import com.evsato.sdk.server20.api.Authentication.RemoveAccessToken;
import com.evsato.sdk.server20.api.Authentication.RequestAccessToken;
import com.evsato.sdk.server20.api.Authentication.RequestAuthCodeEmailForPasswordChanging;
import com.evsato.sdk.server20.api.Authentication.RequestAuthCodeSmsForPasswordChanging;
import com.evsato.sdk.server20.api.Authentication.RequestUserToken;
import com.evsato.sdk.server20.api.Authentication.ResetPassword;
import com.evsato.sdk.server20.api.BridgeService.RegisterBridge;
import com.evsato.sdk.server20.api.BridgeService.RegisterSwBridge;
import com.evsato.sdk.server20.api.BridgeService.RemoveBridge;
import com.evsato.sdk.server20.api.BridgeService.RequestBridgeExistance;
import com.evsato.sdk.server20.api.BridgeService.RequestBridgeInfo;
import com.evsato.sdk.server20.api.BridgeService.RequestBridgeList;
import com.evsato.sdk.server20.api.BridgeService.RequestBridgeReset;
import com.evsato.sdk.server20.api.BridgeService.RequestBridgeResult;
import com.evsato.sdk.server20.api.BridgeService.RequestConnectDoor;
import com.evsato.sdk.server20.api.BridgeService.RequestDeviceOta;
import com.evsato.sdk.server20.api.BridgeService.RequestDisconnectDoor;
import com.evsato.sdk.server20.api.BridgeService.RequestDoorStatus;
import com.evsato.sdk.server20.api.BridgeService.RequestNewBridgeFirmwareVer;
import com.evsato.sdk.server20.api.BridgeService.UpdateBridge;
import com.evsato.sdk.server20.api.BridgeService.UpdateSwBridgePushToken;
import com.evsato.sdk.server20.api.MobileService.AddUser;
import com.evsato.sdk.server20.api.MobileService.PushTestResult;
import com.evsato.sdk.server20.api.MobileService.PutDebugMessage;
import com.evsato.sdk.server20.api.MobileService.PutDoorActivityLog;
import com.evsato.sdk.server20.api.MobileService.PutDoorActivityLogForTmpDoorKey;
import com.evsato.sdk.server20.api.MobileService.RegisterDoor;
import com.evsato.sdk.server20.api.MobileService.RegisterOtpKey;
import com.evsato.sdk.server20.api.MobileService.RegisterTmpDoorKey;
import com.evsato.sdk.server20.api.MobileService.RemoveAppConfig;
import com.evsato.sdk.server20.api.MobileService.RemoveAppConfigForDoor;
import com.evsato.sdk.server20.api.MobileService.RemoveDoor;
import com.evsato.sdk.server20.api.MobileService.RemovePermissionFromDoor;
import com.evsato.sdk.server20.api.MobileService.RemoveTmpDoorKey;
import com.evsato.sdk.server20.api.MobileService.RemoveUserAddition;
import com.evsato.sdk.server20.api.MobileService.RequestAppConfig;
import com.evsato.sdk.server20.api.MobileService.RequestAppConfigForDoor;
import com.evsato.sdk.server20.api.MobileService.RequestAppConfigForDoorList;
import com.evsato.sdk.server20.api.MobileService.RequestBankStatusByBridge;
import com.evsato.sdk.server20.api.MobileService.RequestDoorActivityLog;
import com.evsato.sdk.server20.api.MobileService.RequestDoorCloseByBridge;
import com.evsato.sdk.server20.api.MobileService.RequestDoorInfo;
import com.evsato.sdk.server20.api.MobileService.RequestDoorLockInfo;
import com.evsato.sdk.server20.api.MobileService.RequestDoorOpenByBridge;
import com.evsato.sdk.server20.api.MobileService.RequestDoorPermissions;
import com.evsato.sdk.server20.api.MobileService.RequestDoorPermissionsForDoor;
import com.evsato.sdk.server20.api.MobileService.RequestDoorStatusByBridge;
import com.evsato.sdk.server20.api.MobileService.RequestGetPasscodeByBridge;
import com.evsato.sdk.server20.api.MobileService.RequestLinkBridgeToDoor;
import com.evsato.sdk.server20.api.MobileService.RequestMyUserInfo;
import com.evsato.sdk.server20.api.MobileService.RequestNfcId;
import com.evsato.sdk.server20.api.MobileService.RequestOtp;
import com.evsato.sdk.server20.api.MobileService.RequestRemoveCardNoByBridge;
import com.evsato.sdk.server20.api.MobileService.RequestRemovePasscodeByBridge;
import com.evsato.sdk.server20.api.MobileService.RequestServerEnv;
import com.evsato.sdk.server20.api.MobileService.RequestSet1TimePasscodeByBridge;
import com.evsato.sdk.server20.api.MobileService.RequestSetCardNoByBridge;
import com.evsato.sdk.server20.api.MobileService.RequestSetOtpTimeByBridge;
import com.evsato.sdk.server20.api.MobileService.RequestSetPasscodeByBridge;
import com.evsato.sdk.server20.api.MobileService.RequestSetPasscodeOldByBridge;
import com.evsato.sdk.server20.api.MobileService.RequestTmpDoorKeyByAuthCode;
import com.evsato.sdk.server20.api.MobileService.RequestTmpDoorKeyList;
import com.evsato.sdk.server20.api.MobileService.RequestUnlinkBridgeFromDoor;
import com.evsato.sdk.server20.api.MobileService.RequestUserAddition;
import com.evsato.sdk.server20.api.MobileService.RequestVersionCheck;
import com.evsato.sdk.server20.api.MobileService.UpdateAppConfig;
import com.evsato.sdk.server20.api.MobileService.UpdateAppConfigForDoor;
import com.evsato.sdk.server20.api.MobileService.UpdateAppInfo;
import com.evsato.sdk.server20.api.MobileService.UpdateDoorInfo;
import com.evsato.sdk.server20.api.MobileService.UpdateDoorPermission;
import com.evsato.sdk.server20.api.MobileService.UpdateMyUserInfo;
import com.evsato.sdk.server20.api.MobileService.UpdateTmpDoorKey;
import com.evsato.sdk.server20.api.MobileService.VerifyPassword;
import com.evsato.sdk.server20.api.MobileService.WithdrawUser;
import com.evsato.sdk.server20.api.Registration.RegisterUser;
import com.evsato.sdk.server20.api.Registration.RequestAccountExistence;
import com.evsato.sdk.server20.api.Registration.RequestAuthCodeEmail;
import com.evsato.sdk.server20.api.Registration.RequestAuthCodeSms;
import com.evsato.sdk.server20.api.Registration.VerifyAuthCodeEmail;
import com.evsato.sdk.server20.api.Registration.VerifyAuthCodeSms;
import com.evsato.sdk.server20.api.Toast.AddUserToast;
import com.evsato.sdk.server20.api.Toast.RegisterUserToast;
import com.evsato.sdk.server20.api.Toast.RemoveUserAdditionToast;
import com.evsato.sdk.server20.api.Toast.RequestAccessTokenToast;
import com.evsato.sdk.server20.api.Toast.RequestAccessTokenWithSessionIdToast;
import com.evsato.sdk.server20.api.Toast.RequestAccountExistenceToast;
import com.evsato.sdk.server20.api.Toast.UpdateMyUserInfoToast;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface IApiService20 {
    /**
     * The body parameter goes through the Retrofit instance's request converter. If no converter
     * can handle RequestAccountExistence.Request, Retrofit fails when it first parses this method,
     * not at compile time. Passing null makes Retrofit throw IllegalArgumentException before any
     * network call.
     */
    @POST("Registration/RequestAccountExistence")
    Call<ResponseBody> requestAccountExistence(@Body RequestAccountExistence.Request requestBody);

    /**
     * The email and SMS auth-code routes are parallel endpoints, each with its own request class
     * under Registration. A change to one request type does not carry over to the other.
     */
    @POST("Registration/RequestAuthCodeEmail")
    Call<ResponseBody> requestAuthCodeEmail(
            @Body RequestAuthCodeEmail.Request requestBody);

    @POST("Registration/RequestAuthCodeSms")
    Call<ResponseBody> requestAuthCodeSms(
            @Body RequestAuthCodeSms.Request requestBody);

    /**
     * The verify routes are separate POSTs from the request routes above. This interface keeps no
     * link between a request call and its later verification; any value that ties them together
     * must travel inside the request objects the caller builds.
     */
    @POST("Registration/VerifyAuthCodeEmail")
    Call<ResponseBody> verifyAuthCodeEmail(
            @Body VerifyAuthCodeEmail.Request requestBody);

    @POST("Registration/VerifyAuthCodeSms")
    Call<ResponseBody> verifyAuthCodeSms(
            @Body VerifyAuthCodeSms.Request requestBody);

    /**
     * RegisterUser.Request here is a different class from RegisterUserToast.Request below. The two
     * are also sent to different route prefixes, so changing one request shape leaves the other
     * route unaffected.
     */
    @POST("Registration/RegisterUser")
    Call<ResponseBody> registerUser(
            @Body RegisterUser.Request requestBody);


    /**
     * The Toast group reuses operation names that also appear under Registration, Authentication
     * and Mobile. It posts to the Toast/ prefix with its own request classes from the Toast
     * package. Keep the route prefix and the request class in step when editing, because nothing
     * in the types stops a Toast request class from being paired with a non-Toast route.
     */
    @POST("Toast/AddUser")
    Call<ResponseBody> addUserToast(
            @Body AddUserToast.Request requestBody);
    @POST("Toast/RemoveUserAddition")
    Call<ResponseBody> removeUserAdditionToast(
            @Body RemoveUserAdditionToast.Request requestBody);
    @POST("Toast/UpdateMyUserInfo")
    Call<ResponseBody> updateMyUserInfoToast(
            @Body UpdateMyUserInfoToast.Request requestBody);
    @POST("Toast/RequestAccountExistence")
    Call<ResponseBody> requestAccountExistenceToast(
            @Body RequestAccountExistenceToast.Request requestBody);
    @POST("Toast/RequestAccessToken")
    Call<ResponseBody> requestAccessTokenToast(
            @Body RequestAccessTokenToast.Request requestBody);
    /**
     * RequestAccessTokenWithSessionId exists only under the Toast prefix. The Authentication group
     * below has RequestAccessToken but no session-id counterpart, so callers wanting this variant
     * must use this method.
     */
    @POST("Toast/RequestAccessTokenWithSessionId")
    Call<ResponseBody> requestAccessTokenWithSessionIdToast(
            @Body RequestAccessTokenWithSessionIdToast.Request requestBody);
    @POST("Toast/RegisterUser")
    Call<ResponseBody> registerUserToast(
            @Body RegisterUserToast.Request requestBody);


    /**
     * The Authentication routes return raw bytes like every other method here. Any token in a
     * reply must be decoded by the caller, and this interface never attaches a token to later
     * requests. Whatever the server expects on those requests must come from the request objects
     * or from the OkHttp client configured outside.
     */
    @POST("Authentication/RequestAccessToken")
    Call<ResponseBody> requestAccessToken(
            @Body RequestAccessToken.Request requestBody);

    @POST("Authentication/RemoveAccessToken")
    Call<ResponseBody> removeAccessToken(@Body RemoveAccessToken.Request requestBody);

    /**
     * The password-change auth-code routes mirror the Registration auth-code pair. They are
     * distinct server routes with their own request classes, so they cannot be swapped for the
     * Registration ones.
     */
    @POST("Authentication/RequestAuthCodeEmailForPasswordChanging")
    Call<ResponseBody> requestAuthCodeEmailForPasswordChanging(
            @Body RequestAuthCodeEmailForPasswordChanging.Request requestBody);

    @POST("Authentication/RequestAuthCodeSmsForPasswordChanging")
    Call<ResponseBody> requestAuthCodeSmsForPasswordChanging(
            @Body RequestAuthCodeSmsForPasswordChanging.Request requestBody);

    @POST("Authentication/ResetPassword")
    Call<ResponseBody> resetPassword(
            @Body ResetPassword.Request requestBody);

    @POST("Authentication/RequestUserToken")
    Call<ResponseBody> requestUserToken(
            @Body RequestUserToken.Request requestBody);

    /**
     * As with every method here, the returned Call can be executed only once. A retry after a
     * failed refresh needs call.clone() or a fresh call to this method; re-executing the same Call
     * throws IllegalStateException.
     */
    @POST("Authentication/RefreshAccessToken")
    Call<ResponseBody> refreshAccessToken(
            @Body RefreshAccessToken.Request requestBody);

    @POST("Authentication/ChangePassword")
    Call<ResponseBody> changePassword(
            @Body ChangePassword.Request requestBody);

    /**
     * The Bridge routes use the Bridge/ prefix, while their request classes live in the
     * BridgeService package. Searching for the route text will not find the class by name.
     */
    @POST("Bridge/RegisterBridge")
    Call<ResponseBody> registerBridge(
            @Body RegisterBridge.Request requestBody);

    @POST("Bridge/RegisterSwBridge")
    Call<ResponseBody> registerSwBridge(
            @Body RegisterSwBridge.Request requestBody);

    @POST("Bridge/RequestBridgeInfo")
    Call<ResponseBody> requestBridgeInfo(
            @Body RequestBridgeInfo.Request requestBody);

    @POST("Bridge/RequestBridgeResult")
    Call<ResponseBody> requestBridgeResult(
            @Body RequestBridgeResult.Request requestBody);

    @POST("Bridge/RemoveBridge")
    Call<ResponseBody> removeBridge(
            @Body RemoveBridge.Request requestBody);

    @POST("Bridge/RequestBridgeList")
    Call<ResponseBody> requestBridgeList(
            @Body RequestBridgeList.Request requestBody);

    @POST("Bridge/UpdateBridge")
    Call<ResponseBody> updateBridge(
            @Body UpdateBridge.Request requestBody);

    @POST("Bridge/UpdateSwBridgePushToken")
    Call<ResponseBody> updateSwBridgePushToken(
            @Body UpdateSwBridgePushToken.Request requestBody);

    /**
     * Retrofit sends the route string verbatim. Renaming the Java method or request class changes
     * nothing on the wire, but editing the quoted path changes which server route is called.
     */
    @POST("Bridge/RequestBridgeExistance")
    Call<ResponseBody> requestBridgeExistance(
            @Body RequestBridgeExistance.Request requestBody);

    /**
     * Bridge/RequestDoorStatus and Mobile/RequestDoorStatusByBridge further down are separate
     * routes with unrelated request types. Pick between them by the request class the caller
     * already holds.
     */
    @POST("Bridge/RequestDoorStatus")
    Call<ResponseBody> requestDoorStatus(
            @Body RequestDoorStatus.Request requestBody);

    @POST("Bridge/RequestDeviceOta")
    Call<ResponseBody> requestDeviceOta(
            @Body RequestDeviceOta.Request requestBody);

    @POST("Bridge/RequestBridgeReset")
    Call<ResponseBody> requestBridgeReset(
            @Body RequestBridgeReset.Request requestBody);

    /**
     * requestConnectDoor and requestDisconnectDoor have their own routes and request classes.
     * Nothing in this interface orders the two calls; any sequencing is up to the caller.
     */
    @POST("Bridge/RequestConnectDoor")
    Call<ResponseBody> requestConnectDoor(
            @Body RequestConnectDoor.Request requestBody);

    @POST("Bridge/RequestDisconnectDoor")
    Call<ResponseBody> requestDisconnectDoor(
            @Body RequestDisconnectDoor.Request requestBody);

    @POST("Bridge/RequestNewBridgeFirmwareVer")
    Call<ResponseBody> requestNewBridgeFirmwareVer(
            @Body RequestNewBridgeFirmwareVer.Request requestBody);

    /**
     * The Mobile routes use the Mobile/ prefix, while their request classes come from the
     * MobileService package. registerOtpKey and requestOtp are independent calls here, and nothing
     * stops requestOtp from being called first.
     */
    @POST("Mobile/RegisterOtpKey")
    Call<ResponseBody> registerOtpKey(
            @Body RegisterOtpKey.Request requestBody);

    @POST("Mobile/RequestOtp")
    Call<ResponseBody> requestOtp(
            @Body RequestOtp.Request requestBody);

    @POST("Mobile/RequestDoorLockInfo")
    Call<ResponseBody> requestDoorLockInfo(
            @Body RequestDoorLockInfo.Request requestBody);

    @POST("Mobile/AddUser")
    Call<ResponseBody> addUser(
            @Body AddUser.Request requestBody);

    @POST("Mobile/RequestServerEnv")
    Call<ResponseBody> requestServerEnv(
            @Body RequestServerEnv.Request requestBody);

    /**
     * requestUserAddition, removeUserAddition and addUser each post to a separate Mobile route.
     * removeUserAddition also has a Toast twin above with a different request type.
     */
    @POST("Mobile/RequestUserAddition")
    Call<ResponseBody> requestUserAddition(
            @Body RequestUserAddition.Request requestBody);

    @POST("Mobile/RemoveUserAddition")
    Call<ResponseBody> removeUserAddition(
            @Body RemoveUserAddition.Request requestBody);

    @POST("Mobile/RegisterDoor")
    Call<ResponseBody> registerDoor(
            @Body RegisterDoor.Request requestBody);

    @POST("Mobile/WithdrawUser")
    Call<ResponseBody> withdrawUser(
            @Body WithdrawUser.Request requestBody);

    @POST("Mobile/RequestVersionCheck")
    Call<ResponseBody> requestVersionCheck(
            @Body RequestVersionCheck.Request requestBody);

    @POST("Mobile/RequestLinkBridgeToDoor")
    Call<ResponseBody> requestLinkBridgeToDoor(
            @Body RequestLinkBridgeToDoor.Request requestBody);

    /**
     * The temporary door key routes (register, update, by auth code, list, remove) are spread
     * through this interface rather than grouped. Each takes its own request class, so changing
     * one does not affect the others.
     */
    @POST("Mobile/RegisterTmpDoorKey")
    Call<ResponseBody> registerTmpDoorKey(
            @Body RegisterTmpDoorKey.Request requestBody);

    @POST("Mobile/UpdateTmpDoorKey")
    Call<ResponseBody> updateTmpDoorKey(
            @Body UpdateTmpDoorKey.Request requestBody);

    @POST("Mobile/RequestTmpDoorKeyByAuthCode")
    Call<ResponseBody> requestTmpDoorKeyByAuthCode(
            @Body RequestTmpDoorKeyByAuthCode.Request requestBody);

    @POST("Mobile/RequestTmpDoorKeyList")
    Call<ResponseBody> requestTmpDoorKeyList(
            @Body RequestTmpDoorKeyList.Request requestBody);

    @POST("Mobile/RequestUnlinkBridgeFromDoor")
    Call<ResponseBody> requestUnlinkBridgeFromDoor(
            @Body RequestUnlinkBridgeFromDoor.Request requestBody);

    /**
     * This route's quoted path is sent exactly as written. The server's handling of letter case in
     * the path decides whether it matches the neighbouring ByBridge routes, and this interface
     * does not normalise it.
     */
    @POST("Mobile/requestGetPasscodeByBridge")
    Call<ResponseBody> requestGetPasscodeByBridge(
            @Body RequestGetPasscodeByBridge.Request requestBody);

    /**
     * The ByBridge family covers passcode, card number, OTP time, door open and close, bank status
     * and door status. Each is a separate route with its own request type, and none shares
     * parameters with another through this interface.
     */
    @POST("Mobile/RequestSetPasscodeByBridge")
    Call<ResponseBody> requestSetPasscodeByBridge(
            @Body RequestSetPasscodeByBridge.Request requestBody);

    @POST("Mobile/RequestSetPasscodeOldByBridge")
    Call<ResponseBody> requestSetPasscodeOldByBridge(
            @Body RequestSetPasscodeOldByBridge.Request requestBody);

    @POST("Mobile/RequestRemovePasscodeByBridge")
    Call<ResponseBody> requestRemovePasscodeByBridge(
            @Body RequestRemovePasscodeByBridge.Request requestBody);

    @POST("Mobile/RequestSetCardNoByBridge")
    Call<ResponseBody> requestSetCardNoByBridge(
            @Body RequestSetCardNoByBridge.Request requestBody);

    @POST("Mobile/RequestRemoveCardNoByBridge")
    Call<ResponseBody> requestRemoveCardNoByBridge(
            @Body RequestRemoveCardNoByBridge.Request requestBody);

    @POST("Mobile/RequestSetOtpTimeByBridge")
    Call<ResponseBody> requestSetOtpTimeByBridge(
            @Body RequestSetOtpTimeByBridge.Request requestBody);

    /**
     * A Call does nothing until execute() or enqueue() runs. cancel() on a Call already in flight
     * aborts the HTTP exchange, but whether the server already acted on the POST cannot be known
     * from the client side.
     */
    @POST("Mobile/RequestDoorOpenByBridge")
    Call<ResponseBody> requestDoorOpenByBridge(
            @Body RequestDoorOpenByBridge.Request requestBody);

    @POST("Mobile/RequestDoorCloseByBridge")
    Call<ResponseBody> requestDoorCloseByBridge(
            @Body RequestDoorCloseByBridge.Request requestBody);

    @POST("Mobile/RequestBankStatusByBridge")
    Call<ResponseBody> requestBankStatusByBridge(
            @Body RequestBankStatusByBridge.Request requestBody);

    /**
     * For a non-2xx reply, Response.body() is null and the content sits in errorBody(). Callers
     * must check isSuccessful() before reading, and must close whichever ResponseBody they take so
     * the connection is released.
     */
    @POST("Mobile/RequestDoorActivityLog")
    Call<ResponseBody> requestDoorActivityLog(
            @Body RequestDoorActivityLog.Request requestBody);

    /**
     * requestDoorPermissions and requestDoorPermissionsForDoor are different routes with different
     * request classes. Which one scopes results to a single door depends on the fields those
     * classes carry.
     */
    @POST("Mobile/RequestDoorPermissions")
    Call<ResponseBody> requestDoorPermissions(
            @Body RequestDoorPermissions.Request requestBody);

    @POST("Mobile/RequestDoorPermissionsForDoor")
    Call<ResponseBody> requestDoorPermissionsForDoor(
            @Body RequestDoorPermissionsForDoor.Request requestBody);

    @POST("Mobile/RequestDoorStatusByBridge")
    Call<ResponseBody> requestDoorStatusByBridge(
            @Body RequestDoorStatusByBridge.Request requestBody);

    @POST("Mobile/RequestSet1TimePasscodeByBridge")
    Call<ResponseBody> requestSet1TimePasscodeByBridge(
            @Body RequestSet1TimePasscodeByBridge.Request requestBody);

    @POST("Mobile/UpdateDoorInfo")
    Call<ResponseBody> updateDoorInfo(
            @Body UpdateDoorInfo.Request requestBody);

    @POST("Mobile/RemoveDoor")
    Call<ResponseBody> removeDoor(
            @Body RemoveDoor.Request requestBody);

    @POST("Mobile/RequestDoorInfo")
    Call<ResponseBody> requestDoorInfo(
            @Body RequestDoorInfo.Request requestBody);

    @POST("Mobile/RemoveTmpDoorKey")
    Call<ResponseBody> removeTmpDoorKey(
            @Body RemoveTmpDoorKey.Request requestBody);

    @POST("Mobile/RequestNfcId")
    Call<ResponseBody> requestNfcId(
            @Body RequestNfcId.Request requestBody);

    @POST("Mobile/UpdateDoorPermission")
    Call<ResponseBody> updateDoorPermission(
            @Body UpdateDoorPermission.Request requestBody);

    @POST("Mobile/RemovePermissionFromDoor")
    Call<ResponseBody> removePermissionFromDoor(
            @Body RemovePermissionFromDoor.Request requestBody);

    @POST("Mobile/PutDoorActivityLog")
    Call<ResponseBody> putDoorActivityLog(
            @Body PutDoorActivityLog.Request requestBody);

    /**
     * The activity log has a separate write route for the temporary door key case, with its own
     * request class. A log written through putDoorActivityLog does not go to this route.
     */
    @POST("Mobile/PutDoorActivityLogForTmpDoorKey")
    Call<ResponseBody> putDoorActivityLogForTmpDoorKey(
            @Body PutDoorActivityLogForTmpDoorKey.Request requestBody);

    @POST("Mobile/VerifyPassword")
    Call<ResponseBody> verifyPassword(
            @Body VerifyPassword.Request requestBody);

    /**
     * The app config routes come in two forms: door-scoped ones (request, list, update, remove for
     * door) and ones with no door scope. Each form has its own request class, so data shaped for
     * one cannot be posted to the other without conversion.
     */
    @POST("Mobile/RequestAppConfigForDoor")
    Call<ResponseBody> requestAppConfigForDoor(
            @Body RequestAppConfigForDoor.Request requestBody);

    @POST("Mobile/RequestAppConfigForDoorList")
    Call<ResponseBody> requestAppConfigForDoorList(
            @Body RequestAppConfigForDoorList.Request requestBody);

    @POST("Mobile/RequestAppConfig")
    Call<ResponseBody> requestAppConfig(
            @Body RequestAppConfig.Request requestBody);

    @POST("Mobile/UpdateAppConfig")
    Call<ResponseBody> updateAppConfig(
            @Body UpdateAppConfig.Request requestBody);

    @POST("Mobile/RemoveAppConfig")
    Call<ResponseBody> removeAppConfig(
            @Body RemoveAppConfig.Request requestBody);

    @POST("Mobile/UpdateAppConfigForDoor")
    Call<ResponseBody> updateAppConfigForDoor(
            @Body UpdateAppConfigForDoor.Request requestBody);

    @POST("Mobile/RemoveAppConfigForDoor")
    Call<ResponseBody> removeAppConfigForDoor(
            @Body RemoveAppConfigForDoor.Request requestBody);

    /**
     * putDebugMessage posts like every other route and returns a Call that must still be executed.
     * Building the Call alone sends nothing.
     */
    @POST("Mobile/PutDebugMessage")
    Call<ResponseBody> putDebugMessage(
            @Body PutDebugMessage.Request requestBody);

    /**
     * RequestMyUserInfo and UpdateMyUserInfo are declared on one line each but behave exactly like
     * the multi-line methods above. UpdateMyUserInfo also has a Toast twin with its own request
     * type.
     */
    @POST("Mobile/RequestMyUserInfo")
    Call<ResponseBody> requestMyUserInfo(@Body RequestMyUserInfo.Request requestBody);

    @POST("Mobile/UpdateMyUserInfo")
    Call<ResponseBody> updateMyUserInfo(@Body UpdateMyUserInfo.Request requestBody);

    @POST("Mobile/UpdateAppInfo")
    Call<ResponseBody> updateAppInfo(@Body UpdateAppInfo.Request requestBody);

    @POST("Test/PushTestResult")
    Call<ResponseBody> pushTestResult(@Body PushTestResult.Request requesBody);
}
