/*
 * Builds a view for a local ad image file: a GifMovieView for the gif type, otherwise a plain
 * ImageView, both wrapping their content. It returns null when the type or path is null or the
 * file does not exist.
 */
package com.mobvista.sdk.ad.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.mobvista.sdk.utils.SDKUtils;

import java.io.File;

public class ImageAdManager {

    private Context mContext;
    
    public ImageAdManager(Context c){
        this.mContext = c;
    }
    
    public View getView(String filePath,SDKUtils.ImageAdType type) {
        View view = null;
        if(type == null || filePath == null){
            return view;
        }
        if(!new File(filePath).exists()){
            return view;
        }
        LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        if(type.equals(SDKUtils.ImageAdType.gif)){
            GifMovieView gifView = new GifMovieView(mContext);
            view =  gifView;
            view.setLayoutParams(ll);
            gifView.setGifPath(filePath);
        }else{
            ImageView iv = new ImageView(mContext);
            // Drawable.createFromPath returns null for a file it cannot decode, which leaves the
            // ImageView empty instead of failing.
            iv.setImageDrawable(Drawable.createFromPath(filePath));
            iv.setLayoutParams(ll);
            view = iv;
        }
        return view;
    }
}
