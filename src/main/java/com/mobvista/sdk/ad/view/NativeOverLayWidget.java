/*
 * Shows a list of ad entities as swipeable pages, with a title strip above and a yes/no bar below,
 * and animates the whole widget into view. The constructor runs initView, which inflates the
 * remote layout, scales view sizes, builds the animations, backgrounds and dots, and attaches the
 * pager adapter. setEntityList then builds one OverLayAdWidget page per entity and refreshes the
 * adapter. displayAd plays a chain: the main scale animation, then the title and bar slide-ins,
 * then automatic paging. Two shared flags coordinate that auto-paging with user touches, so
 * page-change tracking is reported for swipes but not for programmatic moves.
 */
package com.mobvista.sdk.ad.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mobvista.framework.utils.ImageUtil;
import com.mobvista.sdk.Manager.Interface.AdCallbackListener;
import com.mobvista.sdk.Manager.Interface.ITracking;
import com.mobvista.sdk.ad.common.SDKHelper;
import com.mobvista.sdk.ad.entity.ApkAdEntity;
import com.mobvista.sdk.framework.content.R;
import com.mobvista.sdk.framework.content.RemoteLayoutInflater;
import com.mobvista.framework.utils.LogUtil;
import com.mobvista.sdk.utils.ViewUtil;

import java.util.ArrayList;
import java.util.List;

public class NativeOverLayWidget extends FrameLayout implements INativeOverLayWidget ,View.OnClickListener{

    /**
     * Together with IMAGE_DEFAULT_HEIGHT this gives the 300:250 aspect ratio that adjustViewSize
     * applies to the pager.
     */
    public static final int IMAGE_DEFAULT_WIDTH = 300;
    public static final int IMAGE_DEFAULT_HEIGHT = 250;
    /**
     * Path of the layout inflated in initView; it is also passed to R.getViewID to look up child
     * views and to match button ids in onClick.
     */
    private final String LAYOUT_XML = "/mvsdk/res/layout/mobvista_native_overlay_widget.xml";
    private TextView mTvTitle;
    private LinearLayout mLlytPoint;
    private ImageView mIvPoint1;
    private ImageView mIvPoint2;
    private ImageView mIvPoint3;
    private ExViewPager mVpContent;
    private LinearLayout mLlytFloodLayout;
    private TextView mTvNo;
    private TextView mTvYes;
    private TranslateAnimation mFloodAnimation;
    private TranslateAnimation mTitleAnimation;
    private ScaleAnimation mMainAnimator;
    private Context mContext;
    private String mFrom = null;
    /**
     * Entities shown by the pager. mAdWidgetList holds one page per entry at the same index, and a
     * null list passed to setEntityList is stored as an empty list.
     */
    private List<ApkAdEntity> mEntityList = new ArrayList<ApkAdEntity>();
    private SDKHelper mSdkHelper;
    private AdCallbackListener mAdListener;
    private ITracking mTracking;
    /**
     * Page views in pager order. bindViewPageData rebuilds this list, and the adapter's count is
     * its size.
     */
    private List<OverLayAdWidget> mAdWidgetList = new ArrayList<OverLayAdWidget>();
    /**
     * Holds only the most recently posted auto-roll step, which is the one stopDisplayAd removes.
     */
    private Runnable mRollRunnable;
    private OnClickListener mYesButtonClickListener;
    private OnClickListener mNoButtonClickListener;
    private List<ImageView> mPointViewList = new ArrayList<ImageView>();
    /**
     * Set just before a programmatic page change so onPageSelected skips tracking for it;
     * onPageSelected clears it again after every selection.
     */
    private boolean mIsScrollByAutoForViewPager = false;
    /**
     * Set by a touch on the pager or by stopDisplayAd, and cleared by resetAd. A posted auto-roll
     * step checks it when it runs, so a step already queued still does nothing once the flag is
     * set.
     */
    private boolean mCancelAutoRollFlag = false;
    
	/**
	 * The widget starts INVISIBLE and becomes visible only in the main animation's
	 * onAnimationStart. Every view must be found before the later init calls run, because each of
	 * them reads or changes those fields.
	 */
	public void initView() {
		this.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT));
		this.setVisibility(View.INVISIBLE);
		new RemoteLayoutInflater(this.mContext).inflate(
				LAYOUT_XML, this);
		this.mTvTitle = (TextView) findViewById(R.getViewID(
				LAYOUT_XML,
				"tv_title"));
		this.mLlytPoint = (LinearLayout) findViewById(R.getViewID(
				LAYOUT_XML,
				"llyt_point"));
		this.mIvPoint1 = (ImageView) findViewById(R.getViewID(
				LAYOUT_XML,
				"iv_point_1"));
		this.mIvPoint2 = (ImageView) findViewById(R.getViewID(
				LAYOUT_XML,
				"iv_point_2"));
		this.mIvPoint3 = (ImageView) findViewById(R.getViewID(
				LAYOUT_XML,
				"iv_point_3"));
		this.mLlytFloodLayout = (LinearLayout) findViewById(R.getViewID(
				LAYOUT_XML,
				"llyt_flood"));
		this.mTvNo = (TextView) findViewById(R.getViewID(
				LAYOUT_XML, "tv_no"));
		this.mTvYes = (TextView) findViewById(R.getViewID(
				LAYOUT_XML, "tv_yes"));
		this.mVpContent = (ExViewPager) findViewById(R.getViewID(
				LAYOUT_XML,
				"vp_content"));
                // Raises the pager and then the dot row in their parent's drawing order, so the
                // dots are drawn after the pager.
                this.mVpContent.bringToFront();
                this.mLlytPoint.bringToFront();
		this.mTvTitle.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		adjustViewSize();
		intiAnimation();
		initTitleFloodBackground();
		initYesNoButton();
		initPoint();
		initViewPager();
	}

    /**
     * mContext is assigned before initView because the RemoteLayoutInflater and the ViewUtil size
     * corrections read it.
     */
    public NativeOverLayWidget(Context context, SDKHelper sdkHelper, ITracking tracking, AdCallbackListener listener,String from) {
        super(context);
        this.mContext = context;
        this.mSdkHelper = sdkHelper;
        this.mTracking = tracking;
        this.mAdListener = listener;
        this.mFrom = from;
        initView();
    }
    
    /**
     * Returns null when there is no pager or when the current index has no page, for example while
     * the list is empty.
     */
    public OverLayAdWidget getSelectItem() {
        return mVpContent != null && mVpContent.getCurrentItem() < mAdWidgetList.size() ? mAdWidgetList.get(mVpContent.getCurrentItem()) : null;
    }

    /**
     * Each step moves one page forward with smooth scrolling and wraps around by modulo, then
     * posts the next step 5 s later unless it started on the last page. With 3 entities it goes
     * 0→1, then 1→2, then 2→0, and the last move does not post another step, so rolling stops
     * after returning to the first ad.
     */
    private void autoRoll(int delay){
        mRollRunnable = new Runnable() {

            @Override
            public void run() {
                if (!mCancelAutoRollFlag) {
                    mIsScrollByAutoForViewPager = true;
                    int currentItem = mVpContent.getCurrentItem();
                    mVpContent.setCurrentItem((currentItem + 1) % mEntityList.size(), true);
                    if (currentItem != mEntityList.size() - 1) {
                        autoRoll(5 * 1000);
                    }
                }
            }
        };
        postDelayed(mRollRunnable, delay);
    }

    /**
     * Builds the chained entry animations. The 500 ms main scale grows from 30% to full size
     * around the centre. When it ends, the title slides up from one of its own heights below, and
     * the bar slides down from one of its own heights above, both over 200 ms. The end of the bar
     * animation starts auto-rolling after 2.5 s.
     */
    private void intiAnimation() {
        // slide in flood
        mFloodAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF, 0f);
        mFloodAnimation.setDuration(200);
        mFloodAnimation.setAnimationListener(new Animation.AnimationListener() {

            public void onAnimationStart(Animation animation) {
                // The bar is made visible here because resetAd hides it before each new display.
                mLlytFloodLayout.setVisibility(View.VISIBLE);
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationEnd(Animation animation) {
                autoRoll(2500);
            }
        });

        // slide in title
        mTitleAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0f);
        mTitleAnimation.setDuration(200);
        mTitleAnimation.setAnimationListener(new Animation.AnimationListener() {

            public void onAnimationStart(Animation animation) {
                mTvTitle.setVisibility(View.VISIBLE);
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationEnd(Animation animation) {
            }
        });

        // main
        mMainAnimator = new ScaleAnimation(0.3f, 1.0f, 0.3f, 1.0f, Animation.RELATIVE_TO_SELF,
                0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        mMainAnimator.setDuration(500);
        mMainAnimator.setInterpolator(new CustomBounceInterpolator());

        mMainAnimator.setAnimationListener(new Animation.AnimationListener() {

            public void onAnimationStart(Animation animation) {
                // This undoes the INVISIBLE state set in initView, so the widget appears only as
                // the scale begins.
                setVisibility(View.VISIBLE);
                
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationEnd(Animation animation) {
                mTvTitle.startAnimation(mTitleAnimation);
                mLlytFloodLayout.startAnimation(mFloodAnimation);
                // The dots appear without an animation; initPoint hid them.
                mLlytPoint.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * The corner radii hold x/y pairs in the order top-left, top-right, bottom-right, bottom-left.
     * The title rounds only its top corners and the yes/no bar only its bottom ones, so together
     * they frame the pager. The 15 radius is scaled through correctPx.
     */
    private void initTitleFloodBackground() {
        GradientDrawable gd = new GradientDrawable();
        gd.setColor(Color.WHITE);
        int px = ViewUtil.correctPx(mContext, 15, true);
        float[] radiusArray = new float[8];
        radiusArray[0] = px;
        radiusArray[1] = px;
        radiusArray[2] = px;
        radiusArray[3] = px;
        radiusArray[4] = 0;
        radiusArray[5] = 0;
        radiusArray[6] = 0;
        radiusArray[7] = 0;
        gd.setCornerRadii(radiusArray);
        mTvTitle.setBackgroundDrawable(gd);

        gd = new GradientDrawable();
        gd.setColor(Color.WHITE);
        radiusArray = new float[8];
        radiusArray[0] = 0;
        radiusArray[1] = 0;
        radiusArray[2] = 0;
        radiusArray[3] = 0;
        radiusArray[4] = px;
        radiusArray[5] = px;
        radiusArray[6] = px;
        radiusArray[7] = px;
        gd.setCornerRadii(radiusArray);
        mLlytFloodLayout.setBackgroundDrawable(gd);
    }
    /**
     * The 5 px radii are not scaled, unlike the 15 used for the title and bar. Both buttons send
     * their clicks to this class's onClick, which tells them apart by id.
     */
    private void initYesNoButton() {
        float[] radiusArray = new float[8];
        radiusArray[0] = 5;
        radiusArray[1] = 5;
        radiusArray[2] = 5;
        radiusArray[3] = 5;
        radiusArray[4] = 5;
        radiusArray[5] = 5;
        radiusArray[6] = 5;
        radiusArray[7] = 5;
        GradientDrawable gd = new GradientDrawable();
        gd.setColor(0xffb4b6b7);
        gd.setCornerRadii(radiusArray);
        mTvNo.setBackgroundDrawable(gd);

        gd = new GradientDrawable();
        gd.setColor(0xff41bfee);
        gd.setCornerRadii(radiusArray);
        mTvYes.setBackgroundDrawable(gd);

        mTvNo.setOnClickListener(this);
        mTvYes.setOnClickListener(this);

        mTvNo.setGravity(Gravity.CENTER);
        mTvYes.setGravity(Gravity.CENTER);
    }
    
    /**
     * bindViewPageData runs before setAdapter, so its adapter check is false here and no refresh
     * is made. The offscreen limit keeps up to three pages on each side of the current one. In a
     * short list, pages are therefore not destroyed and rebuilt, which would call showAdView again
     * in instantiateItem.
     */
    private void initViewPager() {
        bindViewPageData();
        this.mVpContent.setOffscreenPageLimit(3);
        this.mVpContent.setAdapter(pagerAdapter);
        mVpContent.setOnTouchDownListener(new ExViewPager.OnTouchDownListener() {
            
            @Override
            public void onTouchDown(ExViewPager view, MotionEvent event) {
                // Any touch stops auto-rolling until resetAd clears the flag again.
                mCancelAutoRollFlag = true;
            }
        });
        this.mVpContent.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            
            @Override
            public void onPageSelected(int pageIndex) {
                changePoint(pageIndex);
                // Only user swipes are tracked here. Pages selected by autoRoll or resetAd have
                // the flag set and are skipped.
                if (!mIsScrollByAutoForViewPager && pageIndex < mEntityList.size() && mTracking != null) {
                    mTracking.tracking(mEntityList.get(pageIndex), mFrom);
                }
                mIsScrollByAutoForViewPager = false;
            }
            
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                
            }
            
            @Override
            public void onPageScrollStateChanged(int state) {
                
            }
        });
    }

    /**
     * Old pages are cleared and the adapter is notified while its count is 0, so the pager drops
     * them; the new pages are then added without a further notify. setEntityList sends that notify
     * afterwards. One LayoutParams object and one default bitmap, decoded once, are shared by
     * every page. Each page shows the bitmap, stretched with FIT_XY, until showAdView binds the
     * ad.
     */
    private void bindViewPageData() {
        this.mAdWidgetList.clear();
        if (this.mVpContent.getAdapter() != null) {
            this.mVpContent.getAdapter().notifyDataSetChanged();
        }
        ViewPager.LayoutParams lp = new ViewPager.LayoutParams();
        lp.width = LayoutParams.FILL_PARENT;
        lp.height = LayoutParams.FILL_PARENT;

        if (this.mEntityList != null) {
            /** 添加默认的图片 */
            Bitmap defaultBM = ImageUtil.decodeFileLikeResource(this, this.mContext,
                    "/mvsdk/res/drawable/mobvista_default.png");
            for (int i = 0; i < this.mEntityList.size(); i++) {
                OverLayAdWidget adWidget = new OverLayAdWidget(this.mContext);
                adWidget.setLayoutParams(lp);
                adWidget.setIsSpreadView(false);

                // Changes the image view's existing params object in place so the image fills the
                // page.
                ViewGroup.LayoutParams imgViewTemp = adWidget.getImageView().getLayoutParams();
                imgViewTemp.width = LayoutParams.FILL_PARENT;
                imgViewTemp.height = LayoutParams.FILL_PARENT;
                if (defaultBM != null) {
                    adWidget.setImageViewBitmap(defaultBM,ImageView.ScaleType.FIT_XY);
                }
                mAdWidgetList.add(adWidget);
            }
        }
    }

    /**
     * The dots stay hidden until the main animation ends; the first dot is filled for page 0.
     */
    private void initPoint() {
        mLlytPoint.setVisibility(View.INVISIBLE);
        changePoint(0);
    }

    /**
     * Only indices 0 to 2 have dots; any other index leaves the dots as they were. Each call
     * creates new drawables.
     */
    private void changePoint(int index) {
        switch (index) {
            case 0:
                mIvPoint1.setImageDrawable(createPointDrawable(true));
                mIvPoint2.setImageDrawable(createPointDrawable(false));
                mIvPoint3.setImageDrawable(createPointDrawable(false));
                break;
            case 1:
                mIvPoint1.setImageDrawable(createPointDrawable(false));
                mIvPoint2.setImageDrawable(createPointDrawable(true));
                mIvPoint3.setImageDrawable(createPointDrawable(false));
                break;
            case 2:
                mIvPoint1.setImageDrawable(createPointDrawable(false));
                mIvPoint2.setImageDrawable(createPointDrawable(false));
                mIvPoint3.setImageDrawable(createPointDrawable(true));
                break;
            default:
                break;
        }
    }

    /**
     * The current page's dot is a filled purple oval; the other dots are white ovals.
     */
    private Drawable createPointDrawable(boolean full) {
        GradientDrawable gd = new GradientDrawable();
        gd.setShape(GradientDrawable.OVAL);
        if (full) {
            gd.setColor(0xffa754fd);
        } else {
            gd.setColor(Color.WHITE);
        }
        return gd;
    }

    /**
     * Serves mAdWidgetList as pages. notifyDataSetChanged records the new count in mChildCount,
     * and getItemPosition returns POSITION_NONE for that many calls, which makes the pager destroy
     * its attached pages and instantiate the new widgets. For example, with 3 widgets the counter
     * becomes 3 and the next 3 position queries return NONE. After that, queries fall back to the
     * default result.
     */
    PagerAdapter pagerAdapter = new PagerAdapter() {
        private int mChildCount = 0;
        @Override
        public boolean isViewFromObject(View view, Object obj) {
            return view == obj;
        }

        @Override
        public int getCount() {

            return mAdWidgetList.size();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Detaches the page view only; the widget stays in mAdWidgetList.
            container.removeView((View) object);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return "";
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // showAdView binds the entity into the widget every time the page is instantiated. A
            // page with no matching entity gets neither an ad nor a click handler.
            final OverLayAdWidget widget = mAdWidgetList.get(position);
            if (position < mEntityList.size()) {
                final ApkAdEntity entity = mEntityList.get(position);
                mSdkHelper.showAdView(mFrom, entity, widget, null, mAdListener);
                widget.setOnClickListener(new View.OnClickListener() {
                    
                    @Override
                    public void onClick(View v) {
                        // The entity is set on the widget just before the helper handles the
                        // click.
                        widget.setEntity(entity);
                        mSdkHelper.onClick(v);
                    }
                });
            }
            container.addView(widget);
            return widget;
        }
        
        @Override
        public void notifyDataSetChanged() {
            mChildCount = getCount();
            super.notifyDataSetChanged();
        }
        @Override
        public int getItemPosition(Object object) {
         
            int result = POSITION_NONE;
            if (mChildCount > 0 ) { //判断是否已经进行了更新
                mChildCount --;
            } else {
                result = super.getItemPosition(object);
            }
            return result;
        }
    };
    
    /**
     * A null list only swaps in an empty list; the pages, dots and adapter are left unchanged. A
     * non-null list is stored as given, not copied. Dot visibility is set only for sizes 1 to 3,
     * so other sizes keep the previous visibility. The final notify relies on the adapter that
     * initView attached.
     */
    public void setEntityList(List<ApkAdEntity> entityList) {
        if (entityList == null) {
            this.mEntityList = new ArrayList<ApkAdEntity>();
        } else {
            this.mEntityList = entityList;
            
            bindViewPageData();
            
            switch (this.mEntityList.size()) {
                case 1:
                    mIvPoint1.setVisibility(View.VISIBLE);
                    mIvPoint2.setVisibility(View.GONE);
                    mIvPoint3.setVisibility(View.GONE);
                    break;
                case 2:
                    mIvPoint1.setVisibility(View.VISIBLE);
                    mIvPoint2.setVisibility(View.VISIBLE);
                    mIvPoint3.setVisibility(View.GONE);
                    break;
                case 3:
                    mIvPoint1.setVisibility(View.VISIBLE);
                    mIvPoint2.setVisibility(View.VISIBLE);
                    mIvPoint3.setVisibility(View.VISIBLE);
                    break;
                default:
                    break;
            }
            mVpContent.getAdapter().notifyDataSetChanged();
        }
    }

    /**
     * 停止轮询
     */
    public void stopDisplayAd() {
        // The flag stops a step that is already posted, and removeCallbacks removes only the
        // latest posted step.
        mCancelAutoRollFlag = true;
        if (mRollRunnable != null) {
            removeCallbacks(mRollRunnable);
        }
    }
    
    /**
     * 显示广告view
     */
    public void displayAd() {
        // After a 300 ms delay the main animation starts, and the first ad is tracked directly
        // because onPageSelected does not report the page shown at start.
        postDelayed(new Runnable() {
            
            @Override
            public void run() {
                startAnimation(mMainAnimator);
                if (mEntityList != null && mEntityList.size() > 0 && mTracking != null) {
                    mTracking.tracking(mEntityList.get(0), mFrom);
                }
                LogUtil.d("first", getClass().getName() + "NativeWidget displayAd");
            }
        }, 300);
    }

    /**
     * 重置广告视图
     */
    public void resetAd() {
        // Hides the title and bar so their slide-ins play again on the next displayAd, and
        // re-enables auto-rolling.
        mTvTitle.setVisibility(View.INVISIBLE);
        mLlytFloodLayout.setVisibility(View.INVISIBLE);
        mCancelAutoRollFlag = false;
        if (mEntityList != null && !mEntityList.isEmpty()) {
            // Going back to page 0 is no swipe: displayAd tracks that ad.
            mIsScrollByAutoForViewPager = mVpContent.getCurrentItem() != 0;
            mVpContent.setCurrentItem(0);
            changePoint(0);
        }
    }

    /**
     * The listener is called with this widget as its view, not the button.
     */
    public void setYesButtonClickListener(OnClickListener listener) {
        mYesButtonClickListener = listener;
    }
    
    public void setNoButtonClickListener(OnClickListener listener) {
        mNoButtonClickListener = listener;
    }
    
    public void setHelper(SDKHelper helper) {
        this.mSdkHelper = helper;
    }
    
    public void setTracking(ITracking tracking) {
        this.mTracking = tracking;
    }

    public void setAdListener(AdCallbackListener listener) {
        this.mAdListener = listener;
    }
    
    /**
     * Sizes from the layout are scaled with correctPx. The pager and the bar take the scaled title
     * width, and the pager height follows the 250/300 ratio: for a width of 600, floor(600 ×
     * 0.8333) = 500. The three dots are squares sized from the first dot's width. The bar's top
     * padding is scaled and applied on all sides. The buttons split it as margins: padding 15
     * gives ceil(7.5) = 8 on each side of the gap.
     */
    private void adjustViewSize() {
        ViewGroup.LayoutParams lp = mTvTitle.getLayoutParams();
        final int TITLE_WEIGHT = ViewUtil.correctPx(mContext, lp.width, true);
        lp.width = TITLE_WEIGHT;
        lp.height = ViewUtil.correctPx(mContext, lp.height, true);

        lp = mVpContent.getLayoutParams();
        lp.width = TITLE_WEIGHT;
        lp.height = (int) Math.floor(TITLE_WEIGHT * (IMAGE_DEFAULT_HEIGHT / (double) IMAGE_DEFAULT_WIDTH));

        lp = mIvPoint1.getLayoutParams();

        int pointSize = ViewUtil.correctPx(mContext, lp.width, true);
       

        lp.width = pointSize;
        lp.height = pointSize;

        lp = mIvPoint2.getLayoutParams();
        lp.width = pointSize;
        lp.height = pointSize;

        lp = mIvPoint3.getLayoutParams();
        lp.width = pointSize;
        lp.height = pointSize;

        lp = mLlytFloodLayout.getLayoutParams();
        lp.width = TITLE_WEIGHT;
        lp.height = ViewUtil.correctPx(mContext, lp.height, true);

        int padding = mLlytFloodLayout.getPaddingTop();
        padding = ViewUtil.correctPx(mContext, padding, true);
        mLlytFloodLayout.setPadding(padding, padding, padding, padding);

        lp = mTvNo.getLayoutParams();
        int buttonHeight = ViewUtil.correctPx(mContext, lp.height, true);

        lp.height = buttonHeight;
        ((MarginLayoutParams) lp).rightMargin = (int) Math.ceil(padding / 2.0);

        lp = mTvYes.getLayoutParams();
        lp.height = buttonHeight;
        ((MarginLayoutParams) lp).leftMargin = (int) Math.ceil(padding / 2.0);

        ViewUtil.correctTextViewTextSize(this.mTvTitle);
        ViewUtil.correctTextViewTextSize(this.mTvYes);
        ViewUtil.correctTextViewTextSize(this.mTvNo);
    }
    
    /**
     * Turns the animation fraction into a bouncing curve for mMainAnimator. Since the scale runs
     * from 0.3 to 1.0, an output dip to 0.7 means a scale of 0.3 + 0.7 × 0.7 = 0.79.
     */
    public static class CustomBounceInterpolator implements Interpolator {

        @Override
        public float getInterpolation(float t) {
            // Stretches time so the last segment ends at 1 exactly when t = 1. For example, 1 *
            // 1.1226 - 1.0435 = 0.0791, and 0.0791² * 8 + 0.95 ≈ 1.0. The first segment rises from
            // 0 to about 1 at 0.3535. The later segments dip to 0.7, 0.9 and 0.95 and climb back,
            // which gives the bounce.
            t *= 1.1226f;
            if (t < 0.3535f)
                return bounce(t);
            else if (t < 0.7408f)
                return bounce(t - 0.54719f) + 0.7f;
            else if (t < 0.9644f)
                return bounce(t - 0.8526f) + 0.9f;
            else
                return bounce(t - 1.0435f) + 0.95f;
        }

        private static float bounce(float t) {
            return t * t * 8.0f;
        }
    }

    /**
     * Ids are resolved from the layout on each click. Other views, such as the pages, use their
     * own listeners and are not matched here.
     */
    @Override
    public void onClick(View v) {
        int vid = v.getId();
        if (vid == R.getViewID(LAYOUT_XML, "tv_no")) {
            if (mNoButtonClickListener != null) {
                mNoButtonClickListener.onClick(this);
            }
        } else if (vid == R.getViewID(LAYOUT_XML, "tv_yes")) {
            if (mYesButtonClickListener != null) {
                mYesButtonClickListener.onClick(this);
            }
        }
    }
}
