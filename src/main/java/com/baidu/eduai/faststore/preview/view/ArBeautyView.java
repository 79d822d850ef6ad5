/*
 * Panel of four face-beauty tabs that share one seek bar. Each tab view carries its FaceAr beauty
 * type as its tag and is the key of an entry in mDataMap, which holds that type's current value
 * loaded from preferences at construction. Selecting a tab recolors the tabs and moves the seek
 * bar to that tab's stored value. Seek bar changes write the value back into the map, reposition
 * the percentage bubble and notify the listener. Finishing a drag saves the value to preferences
 * for the current tab. mCurrentSelectedTabView must point at a mapped tab before any progress
 * change, and initData ensures this by selecting the first tab.
 */
package com.baidu.eduai.faststore.preview.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.baidu.ar.face.FaceAr;
import com.baidu.eduai.educloud_faststore.R;
import com.baidu.eduai.faststore.preview.model.ArBeautyResInfo;
import com.baidu.eduai.faststore.trace.EventTraceLog;
import com.baidu.eduai.faststore.utils.FastStorePrefUtils;
import com.baidu.eduai.logger.Logger;
import com.baidu.eduai.utility.DensityUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * AR美颜控件
 */

public class ArBeautyView extends RelativeLayout{

    private Context mContext;

    private TextView mMeifuTabView;
    private TextView mMopiTabView;
    private TextView mBigeyeTabView;
    private TextView mShoulianTabView;

    private TextView mSeekBubbleView;
    private SeekBar mBeautySeekBar;

    /**
     * Tab whose map entry the seek bar currently edits; its tag supplies the beauty type reported
     * to the listener.
     */
    private View mCurrentSelectedTabView;

    /**
     * The measured widths of these three views are used as the bubble text width for values under
     * 10, from 10 to 99, and above 99.
     */
    private View mMesure0;
    private View mMesure50;
    private View mMesure100;

    private OnBeautyChangeListener mBeautyChangedListener;

    /**
     * Becomes true once the bubble has been placed after the first layout.
     */
    private boolean mBubbleFirstInited = false;


    /**
     * 美颜相关数据
     */
    private Map<View, ArBeautyResInfo> mDataMap = new HashMap<>();



    public ArBeautyView(Context context) {
        super(context);
        mContext = context;
        init();
    }

    public ArBeautyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }

    public ArBeautyView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        init();
    }



    private void init() {
        // Inflating with this as root attaches the layout and returns this view itself, so v and
        // the touch listener below refer to the whole panel.
        View v = inflate(mContext, R.layout.ea_faststore_preview_ar_beayty_layout, this);

        mMeifuTabView = (TextView) v.findViewById(R.id.ea_ft_ar_meifu);
        mMeifuTabView.setTag(FaceAr.FaceBeautyType.whiten);

        mMopiTabView = (TextView) v.findViewById(R.id.ea_ft_ar_mopi);
        mMopiTabView.setTag(FaceAr.FaceBeautyType.smooth);

        mBigeyeTabView = (TextView) v.findViewById(R.id.ea_ft_ar_bigeye);
        mBigeyeTabView.setTag(FaceAr.FaceBeautyType.eye);

        mShoulianTabView = (TextView) v.findViewById(R.id.ea_ft_ar_shoulian);
        mShoulianTabView.setTag(FaceAr.FaceBeautyType.thinFace);


        mSeekBubbleView = (TextView) v.findViewById(R.id.ea_ft_seekbar_bubble_text);
        mBeautySeekBar = (SeekBar) v.findViewById(R.id.ea_ft_beauty_seekbar);
        mMesure0 = v.findViewById(R.id.ea_ft_percent_mesure0);
        mMesure50 = v.findViewById(R.id.ea_ft_percent_mesure50);
        mMesure100 = v.findViewById(R.id.ea_ft_percent_mesure100);


        // Returning true consumes every touch that reaches the panel background, so it does not
        // fall through to views behind the panel.
        v.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        // One listener serves all four tabs. It switches the selection first, then compares the
        // new current tab to record the trace point for that tab.
        OnClickListener tabClickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedBeautyTab(v);

                if(mCurrentSelectedTabView == mMeifuTabView) {
                    EventTraceLog.onTracePoint118();

                } else if(mCurrentSelectedTabView == mMopiTabView) {
                    EventTraceLog.onTracePoint119();

                } else if(mCurrentSelectedTabView == mBigeyeTabView) {
                    EventTraceLog.onTracePoint120();

                } else if(mCurrentSelectedTabView == mShoulianTabView) {
                    EventTraceLog.onTracePoint121();

                }
            }
        };
        mMeifuTabView.setOnClickListener(tabClickListener);
        mMopiTabView.setOnClickListener(tabClickListener);
        mBigeyeTabView.setOnClickListener(tabClickListener);
        mShoulianTabView.setOnClickListener(tabClickListener);



        mBeautySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // This also fires for programmatic setProgress calls, not only drags, so switching
                // tabs updates the bubble and notifies the listener whenever the value changes.
                setSeekBubbleView(progress, seekBar);

                // Progress becomes a fraction by dividing by 100, so 37 becomes 0.37. The map
                // entry is updated on every step, so returning to this tab restores the value.
                float beautyValue = progress/100.0F;
                mDataMap.get(mCurrentSelectedTabView).beautyValue = beautyValue;
                if(mBeautyChangedListener != null) {
                    mBeautyChangedListener.onBeautyProgressChanged((FaceAr.FaceBeautyType)mCurrentSelectedTabView.getTag(),
                            beautyValue);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

                // Preferences are written only when the drag ends, not on each intermediate step,
                // and each tab has its own saved key.
                float beautyValue = seekBar.getProgress()/100.0F;
                if(mCurrentSelectedTabView == mMeifuTabView) {
                    FastStorePrefUtils.saveArBeautyMeifuValue(beautyValue);

                } else if(mCurrentSelectedTabView == mMopiTabView) {
                    FastStorePrefUtils.saveArBeautyMopiValue(beautyValue);

                } else if(mCurrentSelectedTabView == mBigeyeTabView) {
                    FastStorePrefUtils.saveArBeautyBigeyeValue(beautyValue);

                } else if(mCurrentSelectedTabView == mShoulianTabView) {
                    FastStorePrefUtils.saveArBeautyShoulianValue(beautyValue);

                }

            }
        });


        // initData must run after the tabs are found, because the map is keyed by those view
        // instances.
        initData();

    }

    private void initData() {
        // Clearing first keeps the map to exactly the four current tab views.
        mDataMap.clear();

        ArBeautyResInfo meifuData = new ArBeautyResInfo();
        meifuData.beautyType = FaceAr.FaceBeautyType.whiten;
        meifuData.beautyValue = FastStorePrefUtils.getArBeautyMeifuValue();

        ArBeautyResInfo mopiData = new ArBeautyResInfo();
        mopiData.beautyType = FaceAr.FaceBeautyType.smooth;
        mopiData.beautyValue = FastStorePrefUtils.getArBeautyMopiValue();

        ArBeautyResInfo bigeyeData = new ArBeautyResInfo();
        bigeyeData.beautyType = FaceAr.FaceBeautyType.eye;
        bigeyeData.beautyValue = FastStorePrefUtils.getArBeautyBigeyeValue();

        ArBeautyResInfo shoulianData = new ArBeautyResInfo();
        shoulianData.beautyType = FaceAr.FaceBeautyType.thinFace;
        shoulianData.beautyValue = FastStorePrefUtils.getArBeautyShoulianValue();


        mDataMap.put(mMeifuTabView, meifuData);
        mDataMap.put(mMopiTabView, mopiData);
        mDataMap.put(mBigeyeTabView, bigeyeData);
        mDataMap.put(mShoulianTabView, shoulianData);

        // Selecting the first tab sets mCurrentSelectedTabView and the seek bar progress from the
        // loaded value, so progress callbacks find a map entry.
        selectedBeautyTab(mMeifuTabView);


        // This listener removes itself after the first layout. The flag limits bubble
        // placement to the first layout.
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Logger.i("---->>>>onGlobalLayout");
                if (!mBubbleFirstInited) {
                    mBubbleFirstInited = true;
                    getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    // Before layout, the seek bar and the measure views report zero width and
                    // left. The bubble is therefore placed here once real sizes exist, converting
                    // the stored fraction back to a percent, so 0.5 gives 50.
                    setSeekBubbleView((int) (mDataMap.get(mCurrentSelectedTabView).beautyValue * 100),
                            mBeautySeekBar);
                }
            }
        });

    }


    // 美颜子项目切换
    private void selectedBeautyTab(View v) {
        // The current tab is set before setProgress below, because onProgressChanged reads it to
        // find both the map entry and the tag.
        mCurrentSelectedTabView = v;
        // Only the chosen tab receives the selected color list and the other three get the
        // unselected one, so exactly one tab looks selected.
        ColorStateList selectedStateColor = getResources().getColorStateList(R.color.ea_00b377);
        ColorStateList unSelectedStateColor = getResources().getColorStateList(R.color.ea_999999);


        mMeifuTabView.setTextColor(v == mMeifuTabView ? selectedStateColor : unSelectedStateColor);
        mMopiTabView.setTextColor(v == mMopiTabView ? selectedStateColor : unSelectedStateColor);
        mBigeyeTabView.setTextColor(v == mBigeyeTabView ? selectedStateColor : unSelectedStateColor);
        mShoulianTabView.setTextColor(v == mShoulianTabView ? selectedStateColor : unSelectedStateColor);


        // Casts the stored fraction back to a whole percent. If that equals the current progress,
        // the seek bar raises no change callback.
        mBeautySeekBar.setProgress((int)(mDataMap.get(v).beautyValue * 100));
    }


    /**
     * 设置美颜百分比值
     */
    private void setSeekBubbleView(int percent, SeekBar seekBar) {
        if (mSeekBubbleView != null) {
            mSeekBubbleView.setText(String.valueOf(percent) + "%");

            // Picks the measure view by the number of digits in the label: under 10 has one digit,
            // 10 to 99 has two, and above 99 has three.
            int offsetCompensate = 0;
            if(percent < 10) {
                offsetCompensate = mMesure0.getWidth();
            } else if(percent >  99) {
                offsetCompensate = mMesure100.getWidth();
            } else {
                offsetCompensate = mMesure50.getWidth();
            }
            float textWidth = offsetCompensate;
            float left = seekBar.getLeft();
            float max = Math.abs(seekBar.getMax());

            float paddingHorizontal = DensityUtil.dip2px(mContext, 15);
            // The bubble is centred over the thumb. The usable track is the seek bar width minus
            // 15dp on each side, split into max steps. For example, with left 0, width 330px,
            // padding 30px, max 100, percent 50 and text width 40: unit is 2.7 and pox = 0 - 20 +
            // 30 + 135 = 145.
            float segmentUnit = (seekBar.getWidth() - 2 * paddingHorizontal) / max;
            float pox = left - textWidth / 2 + paddingHorizontal + segmentUnit * percent;

            // At 100, the bubble is pulled a further 5dp to the left.
            if(percent == 100) {
                pox -= DensityUtil.dip2px(mContext, 5);
            }

            mSeekBubbleView.setX(pox);

        }
    }



    /**
     * The listener may be null; progress changes are then only stored in the map and not reported.
     */
    public void setBeautyChangedListener(OnBeautyChangeListener listener) {
        mBeautyChangedListener = listener;
    }


    /**
     * 美颜变化回调
     */
    public interface OnBeautyChangeListener {
        /**
         * value is the seek bar progress divided by 100 for the given beauty type.
         */
        void onBeautyProgressChanged(FaceAr.FaceBeautyType beautyType, float value);

    }


}
