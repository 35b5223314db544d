/*
 * Wraps the icon image in a RelativeLayout and overlays a small red dot at its top-right corner
 * unless the dot was cleared within the last 24 hours. The dot's state lives in RedotPref as a
 * click time: removeRedot stores the current time, and the constructor compares against it the
 * next time the view is built.
 */
package com.mobvista.sdk.ad.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.mobvista.framework.utils.ImageUtil;
import com.mobvista.sdk.utils.RedotPref;

public class FloatIconView  extends RelativeLayout {
    private ImageView mBtn;
    private ImageView mRedot;
    private Context mContext;
    private boolean mIsAddRedot = false;
    /**
     * Fixed id for the image, so the dot's ALIGN_TOP and ALIGN_RIGHT rules can refer to it.
     */
    private int mBtnId = 1;
    public FloatIconView(Context context){
        super(context);
        this.mContext = context;
        mBtn = new ImageView(context);
        mBtn.setId(mBtnId);
        mBtn.setBackgroundColor(context.getResources().getColor(android.R.color.transparent));
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
        addView(mBtn,params);
        RedotPref pref = new RedotPref(context);
        long time  = pref.getClickTime();
        long currentTime = System.currentTimeMillis();
        // 1000*60*60*24 is 86,400,000 ms, which is one day; a stored time of 0 means the dot was
        // never clicked.
        if(time == 0 || (time + (1000*60*60*24)) < currentTime){
            mIsAddRedot = true;
            mRedot = new ImageView(context);
            mRedot.setImageBitmap(ImageUtil.decodeFileLikeResource(this, this.getContext(),"/mvsdk/res/drawable/mobvsita_redot.png"));
            DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
            // The dot is 10 dp square and scales with density, e.g. 20 px at density 2.
            int w = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
            		10, dm);
            int h = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
            		10, dm);
            mRedot.setBackgroundColor(context.getResources().getColor(android.R.color.transparent));
            LayoutParams params1 = new LayoutParams(w,h);
            params1.addRule(RelativeLayout.ALIGN_TOP,mBtn.getId());
            params1.addRule(RelativeLayout.ALIGN_RIGHT,mBtn.getId());
            addView(mRedot,params1);
        }
        
    }
    
    public void setImageResource(int btnResId){
        mBtn.setImageResource(btnResId);
    }
    
    public void setImageBitmap(Bitmap bm){
        mBtn.setImageBitmap(bm);
    }
    
    public void setImageDrawable(Drawable d){
        mBtn.setImageDrawable(d);
    }
    
    /**
     * Acts only while the dot is present; later calls neither remove nor record anything.
     */
    public void removeRedot(){
        if(mIsAddRedot){
            removeView(mRedot);
            mIsAddRedot = false;
            RedotPref pref = new RedotPref(mContext);
            pref.putClickTime(System.currentTimeMillis());
        }
    }
}
