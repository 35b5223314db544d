package com.mobvista.sdk.statistic;

import android.content.Context;

import com.mobvista.sdk.utils.UrlAdns;

import java.util.Hashtable;

/**
 *  这个API是记录展示速度的 <br/> 
 *  count  展示多少数据  <br/> 
 *  usetime 所累计⽤用时<br/> 
 *  is_apk 判断是不是apk类型的广告<br/> 
 *  campaignid 广告ID<br/> 
 *  succeed 是否成功0失败1成功<br/> 
 *  failed_link 失败点描述
 *
 */
public class DataSpeedTask extends AbsStatisticsTask{

    private int mCount;

    private boolean isSucceed;
    private String mFailedLink;
    private long mUseTime;
    private int isApk;
    private long mCampaignId;
    /**
     * 成功
     *
     * @param context
     * @param count 展示多少数据
     * @param usetime 所累计⽤用时
     * @param is_apk  0 :不是apk 1：是apk
     */
    public DataSpeedTask(Context context,int count,long usetime,int is_apk, long campaignId) {
    	// Success form: succeed=1 and an empty failed_link.
    	this(context, count, usetime, is_apk, campaignId, true, null);
    }
    
    /**
     * 失败
     */
    public DataSpeedTask(Context context,int count,long usetime,int is_apk, long campaignId, String failedLink) {
    	// Failure form: succeed=0, with failedLink describing where it failed.
    	this(context, count, usetime, is_apk, campaignId, false, failedLink);
    }
    /**
     *
     * @param context
     * @param count
     * @param usetime
     * @param is_apk
     * @param isSucceed 是否成功 0 失败 1成功
     * @param failedLink 失败点描述，如果失败,需填写
     */
    private DataSpeedTask(Context context,int count,long usetime,int is_apk, long campaignId,boolean isSucceed, String failedLink) {
        super(context);

        this.mCount = count;
        this.mUseTime = usetime;
        this.isApk = is_apk;
        this.mCampaignId = campaignId;

        this.isSucceed = isSucceed;
        this.mFailedLink = failedLink;
    }

    @Override
    public String getUrl() {
        return UrlAdns.getSpeedUrl();
    }

    @Override
    public int getRequestType() {
        return TYPE_POST;
    }

    @Override
    public void initParams(Hashtable<String, String> params) {
    	// Sent as "1" or "0", never "true" or "false".
    	if(isSucceed){params.put("succeed","1");}else{params.put("succeed","0");}
        params.put("count",""+mCount);
        // Sent exactly as given; the caller chooses the unit.
        params.put("usetime",""+mUseTime);
        params.put("is_apk",""+isApk);
        // failed_link is always present, empty when null, so success and failure reports carry the
        // same keys.
        if(mFailedLink!=null){params.put("failed_link",mFailedLink);
        }else{params.put("failed_link","");}
        // Sent as decimal text, so 42 becomes "42".
        params.put("campaignid", mCampaignId+"");
    }

    @Override
    public boolean canSend() {
        return true;
    }
}
