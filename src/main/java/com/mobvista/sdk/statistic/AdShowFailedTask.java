/*
 * Reports a failed ad display as a POST to the ad-failure URL, sending the error text, ad type and
 * campaign id on top of the common fields added by AbsStatisticsTask.
 */
package com.mobvista.sdk.statistic;

import android.content.Context;

import com.mobvista.sdk.ad.common.AdType;
import com.mobvista.sdk.utils.UrlAdns;

import java.util.Hashtable;

/**
 *  广告展示失败上传统计<br/>
 */
public class AdShowFailedTask extends AbsStatisticsTask{

    private String mDescription;
    private AdType mAdType;
    private long mCampaignId;
    /**
     * @param context
     *            上下文对象
     * @param description 错误描述
     * @param adType 广告类型
     * @param campaignid 广告ID
     */
    public AdShowFailedTask(Context context, String description, AdType adType,long campaignid) {
        super(context);
        this.mDescription = description;
        this.mAdType = adType;
        this.mCampaignId = campaignid;
    }

    @Override
    public String getUrl() {
        return UrlAdns.getAdFaildUrl();
    }

    @Override
    public int getRequestType() {
        // Same request type as the other report tasks; image downloads use TYPE_GET.
        return TYPE_POST;
    }

    @Override
    public boolean canSend() {
        return true;
    }


    @Override
    public void initParams(Hashtable<String, String> params) {
       // A null description becomes "" because the parameter table is a Hashtable, which throws on
       // null values.
       if(mDescription == null){
           mDescription = "";
       }
       params.put("desc",mDescription);
       // When no type is given, adtype is left out entirely; otherwise its value is AdType's
       // toString.
       if(mAdType != null){
       params.put("adtype",mAdType.toString());
       }
       // Sent as decimal text, so 1024 becomes "1024".
       params.put("campaignid",mCampaignId+"");
    }
}
