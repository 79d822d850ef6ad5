/*
 * Wraps one MarkPreview and overlays an edit icon on its bottom-right corner. It also keeps the
 * source bitmap so the containing layouts can read its shape. The constructor creates the
 * MarkPreview, but nothing is attached until setMarkPreviewBitmap passes it the bitmap and
 * annotation list, adds it, and then adds the icon on top. A listener reaches the preview as soon
 * as it is set, and reaches the icon through the stored field when the icon is clicked.
 */
package com.baidu.eduai.faststore.markpreview.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.baidu.eduai.educloud_faststore.R;
import com.baidu.eduai.faststore.home.model.NoteDetailInfo;
import com.baidu.eduai.utility.DensityUtil;

import java.util.List;

/**
 * 说明：答案和图的基本item view
 */
public class MarkPreItemView extends RelativeLayout {

    private Context mContext;

    private MarkPreview markPreview;

    //预览bitmap
    private Bitmap mBitmap;

    //bitmap的序号
    private int bitmapIndex = 0;

    //基于长宽的缩放比
    private double aspectRate;

    /**
     * This field is read when the icon is clicked, not captured earlier, so a listener set after
     * setMarkPreviewBitmap still gets icon clicks.
     */
    private MarkPreview.OnAnnotationClickListener onAnnotationClickListener;

    public MarkPreItemView(Context context) {
        this(context, null);
    }

    public MarkPreItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MarkPreItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;

        init();
    }

    private void init() {
        markPreview = new MarkPreview(mContext);
    }

    /**
     * 设置预览图
     *
     * @param bitmap
     * @param infos
     */
    public void setMarkPreviewBitmap(Bitmap bitmap, List<NoteDetailInfo.NoteInfo> infos, int indexBitmap) {
        bitmapIndex = indexBitmap;
        mBitmap = bitmap;
        markPreview.setMarkPreviewBitmap(mBitmap, infos);
        // Call this once per item: a second call adds the same markPreview again while it already
        // has this view as parent, and Android rejects that.
        addView(markPreview);

        // bitmap must be non-null. Multiplying by 1.0 forces floating-point division, so 1200x800
        // gives 1.5 instead of the integer 1.
        aspectRate = mBitmap.getWidth() * 1.0 / mBitmap.getHeight();

        ImageView markBgView = new ImageView(mContext);

        markBgView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // 点击编辑图标
                if (onAnnotationClickListener != null) {
                    onAnnotationClickListener.onMarkBgClicked();
                }
            }
        });

        //设置位置
        LayoutParams params2 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        markBgView.setPadding(0, 0, DensityUtil.dip2px(mContext, 15f), DensityUtil.dip2px(mContext, 19f));
        markBgView.setLayoutParams(params2);
        markBgView.setBackground(null);
        markBgView.setImageResource(R.drawable.ea_faststore_note_preview_edit_icon);
        // The icon is added after markPreview, so RelativeLayout draws it above the preview.
        addView(markBgView);

    }

    /**
     * 编辑监听
     *
     * @param listener
     */
    public void setOnAnnotationClickListener(MarkPreview.OnAnnotationClickListener listener) {
        onAnnotationClickListener = listener;
        if (markPreview != null) {
            markPreview.setOnAnnotationClickListener(listener);
        }
    }

    public void hideAllMark(boolean isHide){
        if (markPreview != null) {
            markPreview.hideAllMark(isHide);
        }
    }

    /**
     * 获取markpreview的高度
     * @return
     */
    public int getMarkPreviewHeight(){
        // Delegates to the inner preview; MarkLinearLayoutView sums this value for each item.
        return markPreview.getMarkPreviewHeight();
    }

    public Bitmap getmBitmap() {
        return mBitmap;
    }
}
