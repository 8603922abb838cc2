/*
 * Handles Google Play in-app purchases and Facebook login, and reports every outcome to native
 * code through AndroidNDKHelper. Init registers the Facebook callback, builds the billing client
 * whose purchase listener passes each purchase to consumeAsync, and starts the connection. A
 * successful setup caches SKU details in skusWithSkuDetails and replays owned purchases. DoPay
 * looks up the cached SKU named by "payName" and launches the billing flow, whose outcome comes
 * back through the purchase listener. billingClient and callbackManager are static, so every
 * instance shares them and each new instance replaces them. Most entry points call
 * connectionService whenever mIsServiceConnected is false.
 */
package com.tx.common.plugin;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.tx.common.easySdk.AndroidNDKHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 谷歌支付与FaceBook登录
 */
public class SdkPluginGoogle extends SdkPluginBase {

    private static final String TAG = "SdkPluginGoogle";

    /**
     * Set true in onBillingSetupFinished for any response code, including failures, and set false
     * on disconnect. Because Init runs from the base constructor, this initializer runs after
     * Init.
     */
    private boolean mIsServiceConnected = false;   //是否已连接谷歌支付服务

    /**
     * Static and rebuilt by every Init. connectionService and consumeAsync throw if it is still
     * null.
     */
    public static BillingClient billingClient;
    public static CallbackManager callbackManager;

    public static final String PLAY_STORE_SUBSCRIPTION_URL = "https://play.google.com/store/account/subscriptions";
    public static final String PLAY_STORE_SUBSCRIPTION_DEEPLINK_URL = PLAY_STORE_SUBSCRIPTION_URL + "?sku=%s&package=%s";

    /**
     * Keyed by SKU id. onSkuDetailsResponseProcess fills it, DoPay reads it, and sendRoleInfo
     * clears it.
     */
    private Map<String, SkuDetails> skusWithSkuDetails = new HashMap<>();

    public SdkPluginGoogle(Activity activity) {
        super(activity);

    }

    @Override
    protected void Init()
    {
        // Facebook login only finishes if the Activity forwards its results to onActivityResult,
        // which passes them to this manager.
        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        Log.e(TAG,"登录成功");
                        // Success is reported under the "google" channel with the Facebook user
                        // id, access token and application id, plus an empty last argument.
                        AndroidNDKHelper.OnLoginSucc("google",loginResult.getAccessToken().getUserId(),loginResult.getAccessToken().getToken(),loginResult.getAccessToken().getApplicationId(), "");

                    }

                    @Override
                    public void onCancel() {
                        Log.e(TAG,"登录取消");
                        // A cancel is reported with code -1 and an error with -2, so native code
                        // can tell them apart.
                        AndroidNDKHelper.OnLoginFailed("google",-1,"FaceBook登录取消");

                    }

                    @Override
                    public void onError(FacebookException exception) {
                        Log.e(TAG,"登录错误");
                        AndroidNDKHelper.OnLoginFailed("google",-2,"FaceBook登录错误");

                    }
                });
        // Built from the Application, not the Activity. The Activity is only needed later, in
        // launchBillingFlow.
        billingClient = BillingClient.newBuilder(activity.getApplication())
                .setListener(new PurchasesUpdatedListener() {

                    @Override
                    public void onPurchasesUpdated(BillingResult billingResult, final List<Purchase> purchases) {

                        Log.d(TAG, "onPurchasesUpdated: ");

                        // On OK with a list, each purchase goes to consumeAsync, which reports
                        // success with code 200. Any other result goes to
                        // onSkuDetailsResponseProcess with a null list, so nothing is cached; it
                        // only logs, or reconnects on SERVICE_DISCONNECTED.
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
                            for (Purchase purchase : purchases) {
                                // Handle successful purchase

                                consumeAsync(purchase);
                            }
                        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
                            // Handle an error caused by a user cancelling the purchase flow.

                            onSkuDetailsResponseProcess(billingResult, null);
                            // Cancellation is reported with code -2 and empty strings for the
                            // package, SKU, token and payload fields.
                            AndroidNDKHelper.OnPayFinish("google",-2,"取消支付","","","","");

                        } else {
                            // Handle any other error codes.
                            onSkuDetailsResponseProcess(billingResult, null);
                        }
                    }
                }).enablePendingPurchases().build();
        connectionService(); // 开启服务

    }

    /**
     * Does nothing while the client is ready. Otherwise it starts a new connection, and each call
     * made while the client is not ready starts another one.
     */
    public void connectionService() {
        // Check init
        if (billingClient == null) {
            throw new IllegalArgumentException("Please call init(); first!");
        } else {
            // If service dead, start new
            if (!billingClient.isReady()) {
                Log.d(TAG, "BillingClient: Start connection...");
                billingClient.startConnection(new BillingClientStateListener() {
                    @Override
                    public void onBillingSetupFinished(BillingResult billingResult) {
                        // Only an OK response leads to the two queries below. Other codes still
                        // mark the service as connected.
                        mIsServiceConnected = true;
                        int response = billingResult.getResponseCode();
                        Log.d(TAG, "onBillingSetupFinished: " + response + " " + billingResult.getDebugMessage());
                        if (response == BillingClient.BillingResponseCode.OK) {
                            // querySkuDetails is asynchronous, while queryPurchases returns at
                            // once, so purchases are replayed before the SKU cache is filled.
                            querySkuDetails();
                            queryPurchases();
                        }
                    }

                    @Override
                    public void onBillingServiceDisconnected() {
                        mIsServiceConnected = false;
                        Log.e(TAG, "onBillingServiceDisconnected: ");
                        // Reconnects as soon as the service drops, and does so again on every
                        // later disconnect.
                        connectionService();   // 连接失败从新连接
                    }
                });
            }
        }
    }

    /**
     * 查询Sku详情结果处理
     *
     * @param billingResult
     * @param skuDetailsList
     */
    public void onSkuDetailsResponseProcess(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
        // Process the result.
        if (billingResult == null) {
            // A null result cannot be inspected, so nothing is cached or retried.
            Log.e(TAG, "onSkuDetailsResponseProcess: null BillingResult");
            return;
        }
        if (!mIsServiceConnected) {
            connectionService();
        }
        int response = billingResult.getResponseCode();
        String debugMessage = billingResult.getDebugMessage();
        Log.i(TAG, "onSkuDetailsResponseProcess: " + response + " " + debugMessage);
        // Only OK with a non-null list changes the cache. SERVICE_DISCONNECTED triggers a
        // reconnect, and every other code is only logged.
        switch (response) {
            case BillingClient.BillingResponseCode.SERVICE_DISCONNECTED:
                connectionService();
                break;
            case BillingClient.BillingResponseCode.OK:
                if (skuDetailsList == null) {
                    Log.w(TAG, "onSkuDetailsResponseProcess: null SkuDetails list");
                    break;
                }

                // Cache the SKU data
                for (SkuDetails skuDetails : skuDetailsList) {
                    String sku = skuDetails.getSku();
                    skuDetails.getPrice();
                    // put overwrites an earlier entry for the same SKU. Entries are never removed
                    // here, so the cache grows with each query until sendRoleInfo clears it.
                    skusWithSkuDetails.put(sku, skuDetails);
                }
                Log.i(TAG, "onSkuDetailsResponseProcess: count " + skusWithSkuDetails.size());
                break;

            case BillingClient.BillingResponseCode.USER_CANCELED:
                Log.i(TAG, "onSkuDetailsResponseProcess: " + response + " " + debugMessage);
                break;
            case BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE:
            case BillingClient.BillingResponseCode.BILLING_UNAVAILABLE:
            case BillingClient.BillingResponseCode.ITEM_UNAVAILABLE:
            case BillingClient.BillingResponseCode.DEVELOPER_ERROR:
            case BillingClient.BillingResponseCode.ERROR:
                Log.e(TAG, "onSkuDetailsResponseProcess: " + response + " " + debugMessage);
                break;
            default:
                Log.i(TAG, "onSkuDetailsResponseProcess: " + response + " " + debugMessage);
        }
    }

    /**
     * Perform a network query to get SKU details and return the result asynchronously.
     */
    public void querySkuDetails() {
        Log.d(TAG, "querySkuDetails");

        // A fixed set of INAPP product ids. Any id that Play does not return stays out of the
        // cache, and DoPay for it fails with -999.
        List<String> inappSkuList = new ArrayList<>();
        inappSkuList.add("test1");
        inappSkuList.add("wxxzl_yue");
        inappSkuList.add("wxxzl_nian");
        inappSkuList.add("wxxzl_6");
        inappSkuList.add("wxxzl_30");
        inappSkuList.add("wxxzl_98");
        inappSkuList.add("wxxzl_198");
        inappSkuList.add("wxxzl_328");
        inappSkuList.add("wxxzl_648");
        inappSkuList.add("equip_648");
        inappSkuList.add("equip_328");
        inappSkuList.add("equip_198");
        inappSkuList.add("equip_98");
        inappSkuList.add("equip_30");
        inappSkuList.add("luck_648");
        inappSkuList.add("luck_328");
        inappSkuList.add("luck_198");
        inappSkuList.add("luck_98");
        inappSkuList.add("luck_30");
        inappSkuList.add("exchange_648");
        inappSkuList.add("exchange_328");
        inappSkuList.add("exchange_198");
        inappSkuList.add("exchange_98");
        inappSkuList.add("exchange_30");
        inappSkuList.add("daily_128");
        inappSkuList.add("daily_68");
        inappSkuList.add("daily_30");
        inappSkuList.add("daily_6");

        SkuDetailsParams skuDetailsParams = SkuDetailsParams.newBuilder().setType(BillingClient.SkuType.INAPP)
                .setSkusList(inappSkuList).build();

        Log.i(TAG, "querySkuDetailsAsync");
        // The reply goes to onSkuDetailsResponseProcess, the same path the setup callback relies
        // on.
        billingClient.querySkuDetailsAsync(skuDetailsParams,
                new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                        onSkuDetailsResponseProcess(billingResult, skuDetailsList);
                    }
                });
    }

    /**
     * Get purchases details for all the items bought within your app.
     */
    public void queryPurchases() {
        // Only logs when the client is not ready; the query below still runs.
        if (!billingClient.isReady()) {
            Log.e(TAG, "queryPurchases: BillingClient is not ready");
        }
        if (!mIsServiceConnected) {
            connectionService();
        }
        Log.d(TAG, "queryPurchases: INAPP");
        // The synchronous query of owned INAPP purchases. A null result or a null list both become
        // processPurchases(null).
        Purchase.PurchasesResult result = billingClient.queryPurchases(BillingClient.SkuType.INAPP);
        if (result == null) {
            Log.i(TAG, "queryPurchases: null purchase result");
            processPurchases(null);
        } else {
            if (result.getPurchasesList() == null) {
                Log.i(TAG, "queryPurchases: null purchase list");
                processPurchases(null);
            } else {
                processPurchases(result.getPurchasesList());
            }
        }
    }

    /**
     * Handle a result from querying of purchases
     */
    private void processPurchases(List<Purchase> purchasesList) {

        if (!mIsServiceConnected) {
            connectionService();
        }
        if (purchasesList != null) {

            // Each owned purchase is passed to consumeAsync, which acts only on PURCHASED items
            // that are not yet acknowledged. Pending ones are skipped and come back on the next
            // replay.
            for (Purchase purchase : purchasesList) {
                // 消费
                consumeAsync(purchase);
            }

            Log.d(TAG, "processPurchases: " + purchasesList.size() +
                    " purchase(s)");
        } else {
            Log.d(TAG, "processPurchases: with no purchases");
        }
        // isUnchangedPurchaseList always returns false, so a non-null list always reaches
        // logAcknowledgementStatus.
        if (isUnchangedPurchaseList(purchasesList)) {
            Log.d(TAG, "processPurchases: Purchase list has not changed");
            return;
        }
        if (purchasesList != null) {
            logAcknowledgementStatus(purchasesList);
        }
    }

    /**
     * Always reports the purchase list as changed.
     */
    private boolean isUnchangedPurchaseList(List<Purchase> purchasesList) {
        return false;
    }

    private void logAcknowledgementStatus(List<Purchase> purchasesList) {
        // Counts only for the log. For example, three purchases with one acknowledged log
        // acknowledged=1 unacknowledged=2.
        int ack_yes = 0;
        int ack_no = 0;
        for (Purchase purchase : purchasesList) {
            if (purchase.isAcknowledged()) {
                ack_yes++;
            } else {
                ack_no++;
            }
        }
        Log.d(TAG, "logAcknowledgementStatus: acknowledged=" + ack_yes +
                " unacknowledged=" + ack_no);
    }

    /**
     * 发起支付
     *
     * @param jsonString
     */
    @Override
    public void DoPay(final String jsonString) {
        // Replays owned purchases before the new flow starts. The consumption this triggers is
        // asynchronous and can still be running when the flow launches.
        queryPurchases();
        Log.i(TAG, "DoPay: " + jsonString);
        if (!mIsServiceConnected) {
            connectionService();
        }
        try {
            // A malformed JSON string or a missing "payName" throws into the catch below, which
            // only prints the stack trace, so native code gets no pay result.
            JSONObject parameters = new JSONObject(jsonString);

            // With the client not ready, native code gets -999 and a reconnect starts; the caller
            // must retry.
            if (!billingClient.isReady()) {
                AndroidNDKHelper.OnPayFinish("google",-999,"google服务未连接，请稍后重试","","","","");
                Log.e(TAG, "launchBillingFlow: BillingClient is not ready");
                connectionService();  //重新连接
                return;
            }

            final SkuDetails skuDetails = skusWithSkuDetails.get(parameters.getString("payName"));


            // The SKU is not cached yet, for example after sendRoleInfo has just cleared the map.
            // The fixed product list is queried again and the caller must retry.
            if (skuDetails == null) {
                Log.e("Billing", "Could not find SkuDetails to make purchase.");
                AndroidNDKHelper.OnPayFinish("google",-999,"未查询到google商品详情,请稍后重试","","","","");
                querySkuDetails();   //重新向google请求商品
                return;
            }
            BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                    .setSkuDetails(skuDetails)
                    .build();
            // The returned result is only logged. The purchase outcome arrives through the
            // PurchasesUpdatedListener set up in Init.
            BillingResult billingResult = billingClient.launchBillingFlow(activity, flowParams);
            Log.d(TAG, "launchBillingFlow: BillingResponse " + billingResult.getResponseCode()
                    + " " + billingResult.getDebugMessage());

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Unlike DoPay, this launches the flow even when the client is not ready, and it returns the
     * response code instead of reporting to native code.
     */
    public int launchBillingFlow(Activity activity, BillingFlowParams params) {

        if (!mIsServiceConnected) {
            connectionService();
        }
        Log.i(TAG, "launchBillingFlow: sku: " + params.getSku() + ", oldSku: " + params.getOldSku());
        if (!billingClient.isReady()) {
            Log.e(TAG, "launchBillingFlow: BillingClient is not ready");
        }
        BillingResult billingResult = billingClient.launchBillingFlow(activity, params);

        int responseCode = billingResult.getResponseCode();
        Log.d(TAG, "launchBillingFlow: BillingResponse " + responseCode + " "
                + billingResult.getDebugMessage());
        return responseCode;
    }

    public void acknowledgePurchase(String token) {
        Log.d(TAG, "acknowledgePurchase");
        AcknowledgePurchaseParams params = AcknowledgePurchaseParams.newBuilder()
                .setPurchaseToken(token).build();
        // The acknowledge result is only logged.
        billingClient.acknowledgePurchase(params,
                new AcknowledgePurchaseResponseListener() {
                    @Override
                    public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                        Log.d(TAG, "acknowledgePurchase: " + billingResult.getResponseCode() + " " +
                                billingResult.getDebugMessage());
                    }
                });
    }

    /**
     * Throws if Init has not built the client yet.
     */
    public void consumeAsync(Purchase purchase) {
        if (billingClient == null) {
            throw new IllegalArgumentException("consumeAsync(); error . Please call init(); first!");
        } else {
            if (!mIsServiceConnected) {
                connectionService();
            }
            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                // Success is reported before the consume call. If consumption fails, the purchase
                // stays owned and the next queryPurchases reports the same token with 200 again.
                if (!purchase.isAcknowledged()) {
                    //支付做成功回调
                    AndroidNDKHelper.OnPayFinish("google", 200, "支付成功", purchase.getPackageName(), purchase.getSku(), purchase.getPurchaseToken(), purchase.getDeveloperPayload());

                    ConsumeParams consumeParams = ConsumeParams.newBuilder()
                            .setPurchaseToken(purchase.getPurchaseToken()).build();

                    // The consume result is only logged; its response code is not checked.
                    ConsumeResponseListener listener = new ConsumeResponseListener() {
                        @Override
                        public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                            Log.d(TAG, "BillingClient onConsumeResponse purchaseToken = " + purchaseToken);
                        }
                    };
                    // 调用消费商品接口
                    billingClient.consumeAsync(consumeParams, listener);
                }

            }

        }
    }

    @Override
    public void UnInit()
    {

        Log.i(TAG, "finish");

        // Only replays purchases when the client is ready. The connection is left open.
        if (billingClient.isReady()) {
            Log.d(TAG, "BillingClient can only be used once -- closing connection");
            queryPurchases();    //检测丢单
        }
    }


    /**
     * 登录
     *
     * @param jsonString
     */
    public void DoLogin(final String jsonString) {
        Log.d(TAG,"DoLogin: " + jsonString);
        // Asks only for public_profile and ignores jsonString. The result arrives in the callback
        // registered in Init.
        List<String> permissionsNeeds = Arrays.asList("public_profile");
        LoginManager.getInstance().logInWithReadPermissions(activity,permissionsNeeds);

    }

    private void login(boolean flag) {

    }

    /**
     * 切换账号
     */
    public void DoLogout() {
    }

    /**
     * 分享
     *
     * @param jsonString
     */
    public void DoShare(String jsonString) {

    }

    @Override
    public void sendRoleInfo(String jsonString) {
        try {
            JSONObject parameters = new JSONObject(jsonString);
            // "param" holds comma-separated SKU ids, for example "a,b" becomes ["a","b"]. Items
            // are not trimmed, so "a, b" yields " b".
            String skuMsg = parameters.getString("param");

            //数据类型的转换
            String[] skuarr = skuMsg.split(",");
            List<String> skuList = new ArrayList<String>();
            for (int i = 0; i < skuarr.length; i++) {
                skuList.add(skuarr[i]);
            }
            SkuDetailsParams skuDetailsParams = SkuDetailsParams.newBuilder().setType(BillingClient.SkuType.INAPP)
                    .setSkusList(skuList).build();

            Log.i(TAG, "querySkuDetailsAsync");
            // Clearing before the asynchronous query means DoPay fails with -999 until the reply
            // arrives. After that, only the ids Play returns are cached.
            skusWithSkuDetails.clear();
            billingClient.querySkuDetailsAsync(skuDetailsParams,
                    new SkuDetailsResponseListener() {
                        @Override
                        public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                            onSkuDetailsResponseProcess(billingResult, skuDetailsList);
                        }
                    });
            return;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result is passed to Facebook, and true is returned even for requests that Facebook
        // did not start.
        callbackManager.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
        return true;
    }

    @Override
    public void RefreshOrder(String jsonString) {
        // jsonString is ignored; this only replays owned purchases, so unconsumed ones are
        // reported and consumed.
        queryPurchases();    //检测丢单
    }

    @Override
    public void onNewIntent(Intent intent)
    {
    }

    /**
     * 小程序
     *
     * @param jsonString
     */
    public void DoSmallProgram(String jsonString) {

    }
}
