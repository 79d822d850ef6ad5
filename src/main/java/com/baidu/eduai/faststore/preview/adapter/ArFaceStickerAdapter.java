/*
 * Backs the list of AR face stickers under the camera preview, drawing each item's image plus a
 * badge for its download state. updateFaceResData sets the list and works out each sticker's first
 * state from files on disk; click, download and selection calls then change states in resStateMap,
 * and getView draws from that map. The state-changing calls post to the UI thread and refresh the
 * list, so they can be called from another thread, but they need the Context to be an Activity.
 */
package com.baidu.eduai.faststore.preview.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.baidu.eduai.educloud_faststore.R;
import com.baidu.eduai.faststore.preview.ar.ArConfig;
import com.baidu.eduai.faststore.preview.model.ArFaceCaseResInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * ar相机预览界面资源图adapter
 */
public class ArFaceStickerAdapter extends BaseAdapter {

    private Context mContext;
    private Resources mRes;
    private LayoutInflater mInflater;
    private List<ArFaceCaseResInfo> faceStickers = new ArrayList<>();

    /**
     * Index of the chosen sticker, or -1 when none is chosen.
     */
    private int mSelectIndex = -1;

    /**
     * Keyed by the ArFaceCaseResInfo instance itself, so a sticker keeps its state only while the
     * same object stays in the list.
     */
    private Map<ArFaceCaseResInfo, Integer> resStateMap = new HashMap<>();
    /**
     * updateItemView picks each item's badge and highlight from these values.
     */
    private static final int STATE_DOWNLOADING = 1;
    private static final int STATE_FAILED = 2;
    private static final int STATE_NEED_UPDATE = 3;
    private static final int STATE_NEED_DOWNLOAD = 4;
    private static final int STATE_DOWNLOADED = 5;
    private static final int STATE_SELECTED = 6;

    public ArFaceStickerAdapter(Context context) {
        this.mContext = context;
        mRes = mContext.getResources();
        mInflater = LayoutInflater.from(mContext);
    }

    //更新数据
    public void updateFaceResData(List<ArFaceCaseResInfo> faceSticker) {

        // A null list empties the current list but leaves resStateMap untouched.
        if (faceSticker == null) {
            faceStickers.clear();
        } else {
            // Holds the caller's list itself rather than a copy, so later changes to that list
            // show up here.
            faceStickers = faceSticker;
            for (ArFaceCaseResInfo res : faceStickers) {
                // An id of "-1" is always counted as downloaded without looking on disk.
                if ("-1".equals(res.id)) {
                    resStateMap.put(res, STATE_DOWNLOADED);
                    continue;
                }
                // Each sticker's files live in a folder named by its id under
                // ArConfig.AR_SOURCE_FULL_PATH: a missing or empty folder needs a download, a
                // folder whose MD5 check fails needs an update, and otherwise it is ready.
                File file = new File(ArConfig.AR_SOURCE_FULL_PATH + res.id);
                if (!file.exists() || file.listFiles().length < 1) {
                    resStateMap.put(res, STATE_NEED_DOWNLOAD);
                } else if (!res.getCheckMd5Result()) {
                    resStateMap.put(res, STATE_NEED_UPDATE);
                } else {
                    resStateMap.put(res, STATE_DOWNLOADED);
                }
            }
        }
    }

    /**
     * Decides what a tap at position i means and returns the sticker to act on, or null for
     * nothing. A downloading item ignores the tap; a failed item is chosen and returned even if
     * already chosen; tapping the chosen item clears the choice; any other item becomes the
     * choice. For example, tapping 3 twice returns item 3, then null with mSelectIndex back at -1.
     */
    public ArFaceCaseResInfo onClickPosition(int i) {
        ArFaceCaseResInfo info;
        if (resStateMap.get(faceStickers.get(i)) == STATE_DOWNLOADING) {
            info = null;
        } else if (resStateMap.get(faceStickers.get(i)) == STATE_FAILED) {
            mSelectIndex = i;
            info = faceStickers.get(mSelectIndex);
        } else if (i == mSelectIndex) {
            mSelectIndex = -1;
            info = null;
        } else {
            mSelectIndex = i;
            info = faceStickers.get(mSelectIndex);
        }
        return info;
    }

    /**
     * 设置选中贴纸
     * */
    public void setSelected(boolean isSelected) {
        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Nothing is marked when no sticker is chosen or when item 0 is chosen;
                // deselecting puts the item back to the downloaded state.
                if (mSelectIndex != -1 && mSelectIndex != 0) {
                    resStateMap.put(faceStickers.get(mSelectIndex), isSelected ? STATE_SELECTED : STATE_DOWNLOADED);
                    notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Records a download's outcome for res: failure gives STATE_FAILED, success STATE_DOWNLOADED.
     */
    public void setResDownloadState(final ArFaceCaseResInfo res, final boolean isDownLoadSucced) {
        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!isDownLoadSucced) {
                    resStateMap.put(res, STATE_FAILED);
                } else {
                    resStateMap.put(res, STATE_DOWNLOADED);
                }
                notifyDataSetChanged();
            }
        });
    }

    public void showCaseDonwnLoadingView(final ArFaceCaseResInfo res) {
        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                resStateMap.put(res, STATE_DOWNLOADING);
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getCount() {
        return faceStickers.size();
    }

    @Override
    public ArFaceCaseResInfo getItem(int i) {
        return faceStickers.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    /**
     * Holder pattern: a new row is inflated once with its child views cached in the tag, and a
     * recycled row reuses them.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(
                    R.layout.ea_faststore_ar_face_sticker_item_layout, viewGroup, false);
            holder.mRoot = convertView;
            holder.mImage = (ImageView) convertView.findViewById(R.id.img_list_item);
            holder.mLoading = (ProgressBar) convertView.findViewById(R.id.pb_download_loading);
            holder.mStatusImage = (ImageView) convertView.findViewById(R.id.iv_img_status);
            holder.mUpdate = (TextView) convertView.findViewById(R.id.view_update);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        updateItemView(holder, convertView, position);
        return convertView;
    }

    private void updateItemView(ViewHolder holder, View convertView, final int position) {

        // Item 0 always shows a fixed drawable; other items use their thumbnail field as a
        // drawable resource id.
        if (position == 0) {
            holder.mImage.setImageResource(R.drawable.ea_faststore_ar_no_case);
        } else {
            holder.mImage.setImageResource(faceStickers.get(position).thumbnail);
        }

        int state = resStateMap.get(faceStickers.get(position));
        // A recycled row may still show the highlight of the item it drew before, so background
        // and selected flag are cleared first.
        holder.mRoot.setBackground(null);
        convertView.setSelected(false);
        switch (state) {
            case STATE_DOWNLOADING:
                holder.mStatusImage.setBackground(null);
                holder.mUpdate.setBackground(null);
                holder.mLoading.setVisibility(View.VISIBLE);
                break;
            case STATE_FAILED:
                holder.mStatusImage.setBackgroundResource(R.drawable.ea_faststore_drawable_facemenu_retry);
                holder.mUpdate.setBackground(null);
                holder.mLoading.setVisibility(View.GONE);
                break;
            case STATE_NEED_UPDATE:
                holder.mStatusImage.setBackgroundResource(R.drawable.ea_faststore_drawable_facemenu_notdownload);
                holder.mUpdate.setBackgroundResource(R.drawable.ea_faststore_drawable_circle_round);
                holder.mLoading.setVisibility(View.GONE);
                break;
            case STATE_NEED_DOWNLOAD:
                holder.mStatusImage.setBackgroundResource(R.drawable.ea_faststore_drawable_facemenu_notdownload);
                holder.mUpdate.setBackground(null);
                holder.mLoading.setVisibility(View.GONE);
                break;
            case STATE_DOWNLOADED:
                holder.mStatusImage.setBackground(null);
                holder.mUpdate.setBackground(null);
                holder.mLoading.setVisibility(View.GONE);
                break;
            case STATE_SELECTED:
                // Choosing a new sticker does not clear STATE_SELECTED from the old one, so only
                // the item at mSelectIndex is highlighted and any other item in that state is
                // drawn plain.
                if (position == mSelectIndex) {
                    holder.mStatusImage.setBackground(null);
                    holder.mUpdate.setBackground(null);
                    holder.mLoading.setVisibility(View.GONE);
                    holder.mRoot.setBackgroundResource(R.drawable.ea_faststore_ar_case_bg_selected);
                    convertView.setSelected(true);
                } else {
                    holder.mStatusImage.setBackground(null);
                    holder.mUpdate.setBackground(null);
                    holder.mLoading.setVisibility(View.GONE);
                    holder.mRoot.setBackground(null);
                    convertView.setSelected(false);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Caches a row's child views so getView does not look them up again for each bind.
     */
    private static class ViewHolder {
        private View mRoot;
        private ImageView mImage;
        private ProgressBar mLoading;
        private ImageView mStatusImage;
        private TextView mUpdate;
    }
}
