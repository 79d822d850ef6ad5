/*
 * Grid of AR face stickers loaded asynchronously through ArResourceInit. initData requests the
 * list, shows a loading view when loading starts, and on finish either fills the grid or shows a
 * network error view, with both callbacks posted to the UI thread. A clear entry with id "-1" is
 * put at the front of a non-empty list before the list reaches the adapter. Tapping an item lets
 * the adapter resolve and mark it, reports it to the listener and redraws the grid. Both the error
 * view and onShown retry the load.
 */
package com.baidu.eduai.faststore.preview.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;

import com.baidu.eduai.educloud_faststore.R;
import com.baidu.eduai.faststore.preview.adapter.ArFaceStickerAdapter;
import com.baidu.eduai.faststore.preview.ar.ArResourceInit;
import com.baidu.eduai.faststore.preview.model.ArFaceCaseResInfo;

import java.util.List;

/**
 * AR
 */

public class ArFaceCaseStickerView extends RelativeLayout{

    private GridView mStickerListView;
    private ArFaceStickerAdapter mFaceStickerAdapter;

    /**
     * Position of the last tapped grid item.
     */
    private int mCurrentStickerIndex = 0;

    private OnFaceStickerChangeListener mFaceStickerChangeListener;

    private View mLoadingView;
    private View mNetErrorTipsView;

    /**
     * Must be an Activity, because the load callbacks cast it in order to call runOnUiThread.
     */
    private Context mContext;


    public ArFaceCaseStickerView(Context context) {
        super(context);
        mContext = context;
        init();
    }

    public ArFaceCaseStickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }

    public ArFaceCaseStickerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        init();
    }



    private void init() {
        View v = inflate(mContext, R.layout.ea_faststore_ar_face_case_layout, this);
        mStickerListView = (GridView) v.findViewById(R.id.ea_ft_face_case_stickter_list);
        mLoadingView = v.findViewById(R.id.ea_ft_ar_case_progress);
        mNetErrorTipsView = v.findViewById(R.id.ea_ft_ar_net_error);
        // Tapping the error tip repeats the whole request.
        mNetErrorTipsView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                initData();
            }
        });

        initData();
    }


    private void initData() {
        // Each callback posts its view changes to the UI thread through the hosting Activity.
        ArResourceInit.getInstance().getFaceCaseList(new ArResourceInit.IArResourceLoadCallback() {
            @Override
            public void onStart() {
                ((Activity)mContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mLoadingView.setVisibility(VISIBLE);
                        mNetErrorTipsView.setVisibility(GONE);

                    }
                });
            }

            @Override
            public void onFinished(final List<ArFaceCaseResInfo> resList) {
                ((Activity)mContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mLoadingView.setVisibility(GONE);
                        // A null list means the load failed and shows the error tip. An empty list
                        // still reaches the adapter, but without the clear entry.
                        if(resList != null) {
                            mNetErrorTipsView.setVisibility(GONE);

                            // The id check stops a second clear entry from being added when a list
                            // that already starts with "-1" comes back.
                            if(resList.size() > 0
                                    && !resList.get(0).id.equals("-1")) {
                                // 添加一个空的挂件
                                ArFaceCaseResInfo clearArFaceCaseRes = new ArFaceCaseResInfo();
                                clearArFaceCaseRes.id = "-1";
                                resList.add(0, clearArFaceCaseRes);
                            }
                            updateMaskView(resList);
                        } else {
                            mNetErrorTipsView.setVisibility(VISIBLE);
                        }
                    }
                });

            }
        });
    }


    /**
     * 更新AR人脸挂件数据
     */
    public void updateMaskView(final List<ArFaceCaseResInfo> faceStickers) {
        // The adapter is created once and reused, so later loads only replace its data; the click
        // listener is attached again on each call.
        if (mFaceStickerAdapter == null) {
            mFaceStickerAdapter = new ArFaceStickerAdapter(mContext);
        }
        mFaceStickerAdapter.updateFaceResData(faceStickers);
        mStickerListView.setAdapter(mFaceStickerAdapter);
        mStickerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                mCurrentStickerIndex = position;
                // The adapter resolves the tapped position to its item before the listener is
                // told, and the grid is redrawn afterwards so the selection marks update.
                ArFaceCaseResInfo resInfo = mFaceStickerAdapter.onClickPosition(position);
                if(mFaceStickerChangeListener != null) {
                    mFaceStickerChangeListener.onMaskClicked(resInfo);
                }

                mFaceStickerAdapter.notifyDataSetChanged();
            }
        });

    }

    /**
     * Retries the load only when the previous attempt ended in the error state.
     */
    public void onShown() {
        if(mNetErrorTipsView.getVisibility() == VISIBLE) {
            // 网络错误时重新请求数据
            initData();
        }
    }


    @Override
    public void setSelected(boolean selected) {
        // Passes the selection to the adapter. Before the first successful load there is no
        // adapter, and the call has no effect.
        if(mFaceStickerAdapter != null) {
            mFaceStickerAdapter.setSelected(selected);
        }
    }



    /**
     * Download state, loading display and refresh all go through the adapter, and each is ignored
     * until the adapter exists.
     */
    public void setResDownloadState(ArFaceCaseResInfo caseInfo, boolean success) {
        if(mFaceStickerAdapter != null) {
            mFaceStickerAdapter.setResDownloadState(caseInfo, success);
        }
    }


    public void showCaseDonwnLoadingView(ArFaceCaseResInfo caseInfo) {
        if(mFaceStickerAdapter != null) {
            mFaceStickerAdapter.showCaseDonwnLoadingView(caseInfo);
        }
    }


    public void refreshStickerView() {
        if(mFaceStickerAdapter != null) {
            mFaceStickerAdapter.notifyDataSetChanged();
        }
    }



    public void setFaceStickerChangeListener(OnFaceStickerChangeListener listener) {
        mFaceStickerChangeListener = listener;
    }


    /**
     * AR挂件变化回调
     */
    public interface OnFaceStickerChangeListener {
        void onMaskClicked(ArFaceCaseResInfo caseResInfo);


    }




}
