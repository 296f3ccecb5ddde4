/*
 * Runs the SDK's server calls. Startup runs as a chain: guestLogin reports the device, then
 * fetchNotice either shows a notice screen or calls init, and init compares the server version
 * with the installed version code to open the update screen or mark startup done. submitRole,
 * submitRoleLevel and createOrder build parameter maps, sign a fixed subset with the secret key,
 * and post them. Results travel through the listener passed in, the static listeners and flags in
 * Delegate and GameSdkLogic, and values saved with SpUtils.
 */
package com.dy.dysdklib.api;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.dy.dysdklib.analytics.AnalyticsTracker;
import com.dy.dysdklib.bean.MVPPayBean;
import com.dy.dysdklib.bean.MVPPlayerBean;
import com.dy.dysdklib.bean.MVPversionBean;
import com.dy.dysdklib.bean.NoticeResultBean;
import com.dy.dysdklib.bean.PayRusultBean;
import com.dy.dysdklib.config.ApiUrls;
import com.dy.dysdklib.config.ConfigKeys;
import com.dy.dysdklib.http.HttpListener;
import com.dy.dysdklib.http.HttpManager;
import com.dy.dysdklib.http.HttpParams;
import com.dy.dysdklib.http.SignUtils;
import com.dy.dysdklib.db.DBhelper;
import com.dy.dysdklib.db.User;
import com.dy.dysdklib.sdkutil.JsonUtils;
import com.dy.dysdklib.sdkutil.Logger;
import com.dy.dysdklib.sdkutil.NetworkUtils;
import com.dy.dysdklib.sdkutil.SdkConfig;
import com.dy.dysdklib.sdkutil.SpUtils;
import com.dy.dysdklib.sdkutil.VersionUtils;
import com.dy.dysdklib.helper.Delegate;
import com.dy.dysdklib.helper.GameRoleCallBack;
import com.dy.dysdklib.helper.GameSdkLogic;
import com.dy.dysdklib.helper.InitListener;
import com.dy.dysdklib.helper.PayListener;
import com.dy.dysdklib.ui.NoticeActivity;
import com.dy.dysdklib.ui.SdkPayActivity;
import com.dy.dysdklib.ui.UpdateActivity;

import java.util.HashMap;

public class SdkManager {

    private volatile static SdkManager instance;
    /**
     * Used only as the log tag.
     */
    private static String TAG = SdkManager.class.getSimpleName();

    /**
     * A private constructor forces all callers through getInstance.
     */
    private SdkManager() {
    }

    public static SdkManager getInstance() {
        if (instance == null) {
            synchronized (SdkManager.class) {
                if (instance == null) {
                    instance = new SdkManager();
                }
            }
        }
        return instance;
    }

    /**
     * Checks the server version and either opens the update screen or reports the init result.
     */
    public void init(final Context context, final InitListener listener) {
        // Without network the listener gets code 1 and no request is sent.
        if (!NetworkUtils.getInstance().isNetworkAvailable(context)) {
            listener.Fail(1, "请检查您的网络");
        } else {
            HashMap<String, String> maps = new HashMap<>();
            maps.put("client_id", SdkConfig.getInstance().getPlatformId(context));
            maps.put("channel", SdkConfig.getInstance().getChannelId(context));
            // The same device id is sent under both "idfa" and "idfv".
            maps.put("idfa", SdkConfig.getInstance().getUniqueDeviceId(context));
            maps.put("idfv", SdkConfig.getInstance().getUniqueDeviceId(context));
            maps.put("mac_ip",NetworkUtils.getInstance().getMacIp(context));

            HttpManager.getInstance().get(context, ApiUrls.getInitUrl(), maps, new HttpListener() {
                @Override
                public void onSuccess(int code, String message) {
                    // An unparseable body or missing data is routed to this callback's own onError
                    // with the original code, so the caller sees Fail(code, ...) as for a
                    // transport error.
                    MVPversionBean mvPversionBean = JsonUtils.fromJson(message, MVPversionBean.class);
                    if (mvPversionBean == null || mvPversionBean.getData() == null) {
                        onError(code, "初始化失败");
                        return;
                    }
                    // An installed version code of 0 skips the comparison below and counts as up
                    // to date.
                    int version = NetworkUtils.getInstance().getVersionCode(context);
                    String httpVersion = mvPversionBean.getData().getVersion();
                    Logger.d(TAG,"@@---bean.getData().getAccount_u()----" +mvPversionBean.getData().getAccount_u());
                    Logger.d(TAG,"bean.getData().getDiscuss_u()----" +mvPversionBean.getData().getDiscuss_u());
                    // Saved before the version check, so these values are stored even when the
                    // update screen opens instead of a success report.
                    SpUtils.put(context, ConfigKeys.KEY_ACCOUNT_U, mvPversionBean.getData().getAccount_u());
                    SpUtils.put(context,ConfigKeys.KEY_DISCUSS_U, mvPversionBean.getData().getDiscuss_u());
                    Logger.d(TAG,"@@---httpVersion-----" +httpVersion);
                    Logger.d(TAG,"@@---version-----" +version);
                    Logger.d(TAG,"@@---!TextUtils.isEmpty(httpVersion)-----" +!TextUtils.isEmpty(httpVersion));
                    Logger.d(TAG,"@@---getVersion() != null-----" +(mvPversionBean.getData().getVersion() != null));
                    Logger.d(TAG,"@@---TextUtils.isEmpty(getVersion())-----" +TextUtils.isEmpty(mvPversionBean.getData().getVersion()));
                    // The comparison needs a non-empty server version and a non-zero installed
                    // code; otherwise startup succeeds without comparing.
                    if (!TextUtils.isEmpty(httpVersion)&&version!=0&&mvPversionBean.getData().getVersion() != null) {

                        // 1 means the server version is newer than the installed one
                        if (VersionUtils.compareVersion(httpVersion, version + "") == 1) {
                            // On this path checkInit is left unchanged and no listener is called;
                            // "Force" is sent as a string made by concatenation.
                            Intent updateIntent = new Intent(context, UpdateActivity.class);
                            updateIntent.putExtra("URL", mvPversionBean.getData().getUrl());
                            updateIntent.putExtra("Force", mvPversionBean.getData().getForce() + "");
                            context.startActivity(updateIntent);
                        } else {
                            // The flag is set before the success callback, so code reacting to the
                            // callback already sees checkInit as true.
                            GameSdkLogic.checkInit = true;
                            // Success goes to the shared Delegate.initListener, not to the
                            // listener passed into init.
                            Delegate.initListener.Success(200, "初始化成功");
                        }

                    } else {

                        GameSdkLogic.checkInit = true;
                        Delegate.initListener.Success(200, "初始化成功");
                    }
                }

                @Override
                public void onError(int code, String message) {
                    // Failures go to the listener passed in, unlike success, which goes through
                    // Delegate.initListener.
                    listener.Fail(code, message);
                }
            });
        }
    }

    /**
     * Sends the signed device request and then fetches the notice.
     */
    public void guestLogin(final Context context, String userId, String userToken, final InitListener listener) {

        // Unlike the other requests here, client_id is the userId argument rather than the
        // platform id, and the key appended to the signature input is userToken rather than the
        // secret key.
        HashMap<String, String> maps = new HashMap<>();
        // The timestamp is the current time as a seconds string made by
        // VersionUtils.millisToSeconds.
        String timestamp = VersionUtils.millisToSeconds(System.currentTimeMillis());
        maps.put("client_id", userId);
        maps.put("timestamp", timestamp);
        maps.put("username", "1111");

        // The signature covers only client_id, timestamp and the fixed username: their query
        // string, then "|", then userToken, passed through SignUtils.sign. Entries added after
        // this line are sent unsigned.
        String sign = SignUtils.sign(HttpParams.buildQueryString(maps, "UTF-8", true) + "|" + userToken);
        maps.put("sign", sign);
        maps.put("imei", SdkConfig.getInstance().getUniqueDeviceId(context));
        maps.put("mac_ip", NetworkUtils.getInstance().getMacIp(context));
        maps.put("brand", NetworkUtils.getInstance().getBrand()); //设备品牌
        maps.put("model", NetworkUtils.getInstance().getModel()); //机型
        maps.put("os", "Android");
        maps.put("os_version", NetworkUtils.getInstance().getOsVersion());//系统版本号
        // The response body is ignored; any success moves on to fetchNotice with the same
        // listener, so a device report always comes before the notice and init steps.
        ServerApi.getInstance().reportDevice(context, maps, new HttpListener() {
            @Override
            public void onSuccess(int code, String message) {
                SdkManager.getInstance().fetchNotice(context, listener);
            }
            @Override
            public void onError(int code, String message) {
                listener.Fail(code, message);
            }
        });
    }

    /**
     * Loads the notice; shows it when there is one, otherwise continues with init.
     */
    public void fetchNotice(final Context context, final InitListener listener) {
        // Like init, missing network reports code 1 without a request.
        if (!NetworkUtils.getInstance().isNetworkAvailable(context)) {
            listener.Fail(1, "请检查您的网络");
        } else {
            HashMap<String, String> maps = new HashMap<>();
            maps.put("client_id", SdkConfig.getInstance().getPlatformId(context));
            maps.put("channel", SdkConfig.getInstance().getChannelId(context));
            Logger.d(TAG,"-------"+maps.toString());
            HttpManager.getInstance().post(context, ApiUrls.getNoticeUrl(), maps, new HttpListener() {
                @Override
                public void onSuccess(int code, String message) {
                    // The parsed bean is used without a null check, and any status other than 200
                    // ends here without calling the listener.
                    NoticeResultBean noticeResultBean = JsonUtils.fromJson(message, NoticeResultBean.class);
                    if (noticeResultBean.getStatus() == 200) {

                        // Saves the buoy status and stores the is_real_name value as a string
                        // under "isrelea", both before deciding whether to show the notice.
                        SpUtils.put(context, ConfigKeys.KEY_BUOY_STATUS, noticeResultBean.getData().getBuoy_status());
                        SpUtils.put(context, "isrelea", noticeResultBean.getData().getIs_real_name() + "");

                        // The notice screen opens only for a non-empty url with display equal to
                        // 1; on that path init is not called from here.
                        if (noticeResultBean.getData().getUrl() != null && !noticeResultBean.getData().getUrl().isEmpty() && noticeResultBean.getData().getDisplay() == 1) {
                            Intent noticIntent = new Intent(context, NoticeActivity.class);
                            noticIntent.putExtra("Url", noticeResultBean.getData().getUrl());
                            context.startActivity(noticIntent);
                        } else {
                            // Qualified with SdkManager.this to reach the outer instance from
                            // inside the anonymous listener; this continues the chain into the
                            // version check with the same listener.
                            SdkManager.this.init(context, listener);
                        }
                    }
                }

                @Override
                public void onError(int code, String message) {
                    listener.Fail(code, message);
                }
            });
        }
    }

    /**
     * Reports the player's role to the server.
     */
    public void submitRole(final Context context, final MVPPlayerBean playerBean, final GameRoleCallBack listener) {
        // Looked up before the network check and dereferenced for the username, so a stored login
        // must exist; LoginManager.submitRole checks that before calling.
        User user = DBhelper.QueryLoginData(context);
        if (!NetworkUtils.getInstance().isNetworkAvailable(context)) {
            listener.ErrorMsg("请检查您的网络");
        } else {
            HashMap<String, String> maps = new HashMap<>();
            String timestamp = VersionUtils.millisToSeconds(System.currentTimeMillis());
            maps.put("client_id", SdkConfig.getInstance().getPlatformId(context));
            maps.put("timestamp", timestamp);
            // Every required field is trimmed, so none of them may be null.
            maps.put("username", user.getUsername().trim());
            maps.put("roleid", playerBean.getRoleid().trim());
            maps.put("rolename", playerBean.getRolename().trim());
            maps.put("rolelv", playerBean.getRolelv().trim());
            maps.put("rolevip", playerBean.getRolevip().trim());
            maps.put("serverid", playerBean.getServerid().trim());
            maps.put("servername", playerBean.getServername().trim());
            // only the parameters above are covered by the signature
            String sign = SignUtils.sign(HttpParams.buildQueryString(maps, "UTF-8", true) + "|" + SdkConfig.getInstance().getSecretKey(context));
            // A gold value of 0 is left out; 150 is sent as "150". Gold, diamond and profession
            // are added after the signature, so the server cannot check them against it.
            if (!(playerBean.getGold() == 0)) {
                maps.put("gold", playerBean.getGold() + "");
            }
            if (!TextUtils.isEmpty(playerBean.getDiamond())) {
                maps.put("diamond", playerBean.getDiamond().trim());
            }
            if (!TextUtils.isEmpty(playerBean.getProfession())) {
                maps.put("profession", playerBean.getProfession().trim());
            }

            // Added last so the signature is not part of its own input.
            maps.put("sign", sign);
            HttpManager.getInstance().postWithHeader(context, ApiUrls.getSubmitRoleUrl(), maps, new HttpListener() {
                @Override
                public void onSuccess(int code, String message) {
                    // Only the code reaches the callback; the response body is dropped.
                    listener.Success(code);
                }

                @Override
                public void onError(int code, String message) {
                    listener.ErrorMsg(message);
                }
            });
        }
    }

    /**
     * Reports a role level change to the server and to analytics.
     */
    public void submitRoleLevel(final Context context, final MVPPlayerBean playerBean, final GameRoleCallBack listener) {
        // Same stored-login precondition as submitRole, since user is dereferenced below.
        User user = DBhelper.QueryLoginData(context);
        if (!NetworkUtils.getInstance().isNetworkAvailable(context)) {
            listener.ErrorMsg("请检查您的网络");
        } else {
            HashMap<String, String> maps = new HashMap<>();
            String timestamp = VersionUtils.millisToSeconds(System.currentTimeMillis());
            maps.put("client_id", SdkConfig.getInstance().getPlatformId(context));
            maps.put("timestamp", timestamp);
            // Unlike submitRole, serverid and servername are neither signed nor sent here.
            maps.put("username", user.getUsername().trim());
            maps.put("roleid", playerBean.getRoleid().trim());
            maps.put("rolename", playerBean.getRolename().trim());
            maps.put("rolelv", playerBean.getRolelv().trim());
            maps.put("rolevip", playerBean.getRolevip().trim());
            // only the parameters above are covered by the signature
            String sign = SignUtils.sign(HttpParams.buildQueryString(maps, "UTF-8", true) + "|" + SdkConfig.getInstance().getSecretKey(context));
            if (!(playerBean.getGold() == 0)) {
                maps.put("gold", playerBean.getGold() + "");
            }
            if (!TextUtils.isEmpty(playerBean.getDiamond())) {
                maps.put("diamond", playerBean.getDiamond().trim());
            }
            if (!TextUtils.isEmpty(playerBean.getProfession())) {
                maps.put("profession", playerBean.getProfession().trim());
            }
            maps.put("sign", sign);
            // Parsed before the request, so a non-numeric level such as "abc" throws
            // NumberFormatException and nothing is sent; " 12 " is trimmed and becomes 12.
            int level = Integer.parseInt(playerBean.getRolelv().trim());
            HttpManager.getInstance().postWithHeader(context, ApiUrls.getSubmitRoleLevelUrl(), maps, new HttpListener() {
                @Override
                public void onSuccess(int code, String message) {
                    // The analytics level is updated only after the server accepts the change, and
                    // before the game's callback runs.
                    AnalyticsManager.getInstance().setUpdateLevel(level);
                    listener.Success(code);
                }

                @Override
                public void onError(int code, String message) {
                    listener.ErrorMsg(message);
                }
            });
        }
    }

    /**
     * Creates an order on the server and opens the payment screen.
     */
    public void createOrder(final Context context, final MVPPayBean payBean, final PayListener listener) {
        // The stored user's id is sent as open_id, so a stored login must exist; LoginManager.pay
        // checks that first.
        User user = DBhelper.QueryLoginData(context);
        if (!NetworkUtils.getInstance().isNetworkAvailable(context)) {
            listener.ErrorMsg("请检查您的网络");
        } else {
            HashMap<String, String> maps = new HashMap<>();
            String timestamp = VersionUtils.millisToSeconds(System.currentTimeMillis());
            maps.put("open_id", user.getId());
            maps.put("client_id", SdkConfig.getInstance().getPlatformId(context));
            maps.put("channel", SdkConfig.getInstance().getChannelId(context));
            // The amount is turned into a string by concatenation for both the signature and the
            // request.
            maps.put("amount", payBean.getAmount() + "");
            maps.put("product_id", payBean.getProduct_id().trim());
            maps.put("product_name", payBean.getProduct_name().trim());
            maps.put("cp_order_id", payBean.getCp_order_id().trim());
            maps.put("timestamp", timestamp);
            // only the parameters above are covered by the signature
            String sign = SignUtils.sign(HttpParams.buildQueryString(maps, "UTF-8", true) + "|" + SdkConfig.getInstance().getSecretKey(context));
            // Role id and name are required here because they are trimmed; when non-empty they are
            // also sent again, untrimmed, as cp_role_id and cp_role_name below.
            maps.put("roleid", payBean.getCp_role_id().trim());
            maps.put("rolename", payBean.getCp_role_name().trim());
            maps.put("platform", "Android");
            maps.put("sign", sign);

            if (!TextUtils.isEmpty(payBean.getCp_notify_url())) {
                maps.put("cp_notify_url", payBean.getCp_notify_url());
            }
            if (!TextUtils.isEmpty(payBean.getCp_extend())) {
                maps.put("cp_extend", payBean.getCp_extend());
            }
            if (!TextUtils.isEmpty(payBean.getCp_server_id())) {
                maps.put("cp_server_id", payBean.getCp_server_id());
            }
            if (!TextUtils.isEmpty(payBean.getCp_server_name())) {
                maps.put("cp_server_name", payBean.getCp_server_name());
            }
            if (!TextUtils.isEmpty(payBean.getCp_role_id())) {
                maps.put("cp_role_id", payBean.getCp_role_id());
            }
            if (!TextUtils.isEmpty(payBean.getCp_role_name())) {
                maps.put("cp_role_name", payBean.getCp_role_name());
            }
            HttpManager.getInstance().postWithHeader(context, ApiUrls.getCreateOrderUrl(), maps, new HttpListener() {
                @Override
                public void onSuccess(int code, String message) {
                    // Logged before the body is parsed, so it also runs when the response has no
                    // order data.
                    AnalyticsTracker.getInstance().logCompleteOrder();
                    PayRusultBean payRusultBean = JsonUtils.fromJson(message, PayRusultBean.class);
                    // With no parsed data, neither the payment screen nor any listener call
                    // follows.
                    if (payRusultBean != null && payRusultBean.getData() != null) {
                        Intent payIntent = new Intent(context, SdkPayActivity.class);
                        payIntent.putExtra("Url", payRusultBean.getData().getUrl());
                        payIntent.putExtra("order_id", payRusultBean.getData().getOrder_id());
                        // The amount goes to the payment screen with its own type, not the string
                        // form used in the request.
                        payIntent.putExtra("money", payBean.getAmount());
                        context.startActivity(payIntent);
                        // Assigned only after the payment screen opens; LoginManager.pay also
                        // assigns it whatever happens here.
                        Delegate.payListener = listener;
                    }
                }

                @Override
                public void onError(int code, String message) {
                    listener.ErrorMsg(message);
                }
            });
        }
    }
}
