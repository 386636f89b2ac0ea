/*
 * Holds the loaded full-screen ads (rewarded, interstitial and app open) and the unit ids used to
 * request them. Each load method starts an asynchronous SDK load whose listener is given this
 * manager, and setmAppOpenAd stores an app-open ad. Each show method uses the stored ad when it is
 * present and otherwise starts a new load. When a rewarded ad pays out, the host activity's last
 * reward time is updated, an optional message is shown and a persisted reward counter is
 * increased. The new count is then reported to Firebase, Facebook app events and the game API.
 * Banner views are created and loaded on request and are not kept by the manager.
 */
package com.alneto.mazuhd.ad;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.annotation.Keep;

import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.alneto.mazuhd.App;
import com.alneto.mazuhd.ui.WebViewActivity;

import g4.PrefsStore;

import i.EventNames;
import i.UiTask;

import l7.AdCallback;
import l7.InterstitialListener;
import l7.RewardHost;
import l7.RewardedListener;

import n7.GameApi;

import p7.ApiCallback;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * 广告管理器类
 * 负责管理应用中的各种广告加载和展示
 */
@Keep
public class AdManager {

    private static final String TAG = "AdManager";

    // 广告单元ID
    private String INTERSTITIAL_AD_UNIT_ID = "YOUR_INTERSTITIAL_AD_UNIT_ID";
    /**
     * These two ids are private and only set here, unlike the interstitial id, which
     * loadInterstitialAd(Context, String) can replace.
     */
    private String REWARDED_AD_UNIT_ID = "YOUR_REWARDED_AD_UNIT_ID";
    private String APP_OPEN_AD_UNIT_ID = "YOUR_APP_OPEN_AD_UNIT_ID";

    // 广告实例
    public RewardedAd mRewardedAd;
    /**
     * The show methods test these for null: a null ad means nothing is shown and a load is started
     * instead.
     */
    public InterstitialAd mInterstitialAd;
    private AppOpenAd mAppOpenAd;

    /**
     * 初始化广告视图
     */
    @Keep
    public static AdView initAdView(Context context) {
        // The banner starts loading immediately; the caller still has to add the returned view to
        // a layout for it to appear.
        AdView adView = new AdView(context);
        adView.setAdUnitId("YOUR_SMART_BANNER_AD_UNIT_ID");
        adView.setAdSize(AdSize.SMART_BANNER);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        return adView;
    }

    /**
     * 创建并加载横幅广告视图
     * @param context 上下文
     * @return 配置好的AdView实例
     */
    public AdView getBannerView(Context context) {
        // FULL_BANNER is a fixed-size banner, unlike the adaptive size used by initAdView; a new
        // view is made and loaded on every call.
        AdView adView = new AdView(context);
        adView.setAdUnitId("YOUR_BANNER_AD_UNIT_ID");
        adView.setAdSize(AdSize.FULL_BANNER);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        return adView;
    }

    /**
     * 加载应用打开广告
     * @param context 上下文
     * @param callback 加载回调
     */
    public void loadAppOpenAd(Context context, AppOpenAd.AppOpenAdLoadCallback callback) {
        AdRequest request = new AdRequest.Builder().build();
        // The orientation is always portrait, and the result reaches only the caller's callback;
        // storing the ad is left to setmAppOpenAd.
        AppOpenAd.load(context, APP_OPEN_AD_UNIT_ID, request, AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT, callback);
    }

    /**
     * 加载插屏广告（使用自定义广告单元ID）
     * @param context 上下文
     * @param adUnitId 广告单元ID
     */
    @Keep
    public void loadInterstitialAd(Context context, String adUnitId) {
        // 创建广告请求对象
        AdRequest adRequest = new AdRequest.Builder().build();
        // Storing the custom id in the field means later one-argument loads, including the reloads
        // done by the show methods, keep using it.
        INTERSTITIAL_AD_UNIT_ID = adUnitId;
        // 异步加载插屏广告
        InterstitialAd.load(context, INTERSTITIAL_AD_UNIT_ID, adRequest, new InterstitialListener(this, 0));
    }

    /**
     * 加载插屏广告
     * @param context 上下文
     */
    public void loadInterstitialAd(Context context) {
        // 创建广告请求对象
        AdRequest adRequest = new AdRequest.Builder().build();
        // 异步加载插屏广告
        InterstitialAd.load(context, INTERSTITIAL_AD_UNIT_ID, adRequest, new InterstitialListener(this, 1));
    }

    /**
     * 加载奖励视频广告
     * @param context 上下文
     */
    public void loadRewardedAd(Context context) {
        // 创建广告请求对象
        AdRequest adRequest = new AdRequest.Builder().build();
        // 异步加载奖励视频广告
        RewardedAd.load(context, REWARDED_AD_UNIT_ID, adRequest, new RewardedListener(this));
    }

    /**
     * 设置应用打开广告实例
     * @param ad 应用打开广告实例
     */
    public void setmAppOpenAd(AppOpenAd ad) {
        mAppOpenAd = ad;
    }

    /**
     * 展示应用打开广告
     * @param activity 活动实例
     */
    public void showAppOpenAd(Activity activity, FullScreenContentCallback callback) {
        // Without a stored ad this method does nothing, and the given callback is never invoked.
        if (mAppOpenAd != null) {
            mAppOpenAd.setFullScreenContentCallback(callback);
            // 展示应用打开广告
            mAppOpenAd.show(activity);
        }
    }

    /**
     * 展示奖励视频广告
     * @param activity 活动实例
     * @param host 奖励回调接口实现
     */
    public void showRewardedAd(Activity activity, RewardHost host) {
        // The full-screen callback is attached before show so that dismissal and failure events
        // are routed through AdCallback with the host.
        if (mRewardedAd != null) {
            // 设置全屏内容回调
            mRewardedAd.setFullScreenContentCallback(new AdCallback(this, activity, host, 1));
            // 展示广告并设置奖励监听器
            mRewardedAd.show(activity, (RewardItem rewardItem) -> {
                // The lambda runs only when the user earns the reward; with a null host the ad is
                // still shown, but nothing is recorded or reported.
                if (host != null) {
                    // 记录获得奖励的时间
                    host.adHost.activity.lastRewardTime = System.currentTimeMillis();
                    // The message is posted through runOnUiThread only when it is non-empty.
                    if (!TextUtils.isEmpty(host.message)) {
                        Activity hostActivity = host.adHost.activity;
                        hostActivity.runOnUiThread(new UiTask(hostActivity, host.message));
                    }
                    // 累计奖励次数
                    PrefsStore prefsStore = new PrefsStore(host.adHost.activity);
                    // Read, increment, write: a stored count of 4 becomes 5, and 5 is what is
                    // saved and reported. apply() writes to disk asynchronously.
                    int rewardCount = prefsStore.preferences.getInt("reward_count", 0) + 1;
                    prefsStore.preferences.edit().putInt("reward_count", rewardCount).apply();
                    // 上报奖励事件
                    Bundle bundle = new Bundle();
                    bundle.putString("adRewardCount", "" + rewardCount);
                    App application = (App) host.adHost.activity.getApplication();
                    // The same event name and bundle go to both Firebase and Facebook, with the
                    // count also sent as a string parameter.
                    String eventName = EventNames.join("adReward", rewardCount);
                    application.firebaseAnalytics.logEvent(eventName, bundle);
                    AppEventsLogger.newLogger(application).logEvent(eventName, bundle);
                    WebViewActivity webViewActivity = host.adHost.activity;
                    // The advertising id is read from App and may still be null if it has not been
                    // fetched yet.
                    String advertisingId = ((App) webViewActivity.getApplicationContext()).advertisingId;
                    // The host activity is a WebViewActivity, so its gameId is reported together
                    // with the new count, and the response goes to an ApiCallback bound to it.
                    new Retrofit.Builder().baseUrl(application.apiUrl).addConverterFactory(GsonConverterFactory.create())
                            .build().create(GameApi.class).reportReward(webViewActivity.gameId, advertisingId, rewardCount)
                            .enqueue(new ApiCallback(webViewActivity, 1));
                }
            });
        } else {
            // 广告未加载时尝试重新加载并提示用户
            loadRewardedAd(activity);
            // The toast appears right after the reload starts; the user has to trigger the show
            // again once an ad is loaded.
            Toast.makeText(activity, "The rewarded video failed to display. Please try again later.", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * 展示插屏广告
     * @param activity 活动实例
     */
    @Keep
    public void showInterstitialAd(Activity activity) {
        // In this variant a missing ad only starts a reload, and the caller gets no callback.
        if (mInterstitialAd != null) {
            // 设置全屏内容回调
            mInterstitialAd.setFullScreenContentCallback(new AdCallback(this, activity, null, 0));
            // 展示插屏广告
            mInterstitialAd.show(activity);
        } else {
            // 广告未加载时尝试重新加载
            loadInterstitialAd(activity);
        }
    }

    /**
     * 展示插屏广告
     * @param activity 活动实例
     */
    public void showInterstitialAd(Activity activity, Runnable r) {
        // With an ad present, the Runnable is handed to AdCallback rather than run here.
        if (mInterstitialAd != null) {
            // 设置全屏内容回调
            mInterstitialAd.setFullScreenContentCallback(new AdCallback(this, activity, r, 0));
            // 展示插屏广告
            mInterstitialAd.show(activity);
        } else {
            // 广告未加载时回调
            r.run();
            // 重新加载广告
            loadInterstitialAd(activity);
        }
    }
}
