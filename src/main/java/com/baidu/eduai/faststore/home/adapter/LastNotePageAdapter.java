/*
 * Shows a list of NoteSummaryInfo records as RecyclerView rows, each with an image, a note count,
 * an update time and a space label. Callers fill it through setData, which replaces the held list
 * without notifying, or through notifyDataSetChanged(List), which appends and then refreshes.
 * onBindViewHolder hands each row to initItem, which formats fields through string resources and
 * formatShowTime and wires a click that passes the row's record to the registered
 * OnNoteItemClickListener.
 */
package com.baidu.eduai.faststore.home.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.eduai.educloud_faststore.R;
import com.baidu.eduai.faststore.home.model.NoteSummaryInfo;
import com.baidu.eduai.faststore.utils.GlideRoundTransform;
import com.baidu.eduai.faststore.utils.GlideUtil;
import com.baidu.eduai.logger.Logger;
import com.baidu.eduai.utility.DensityUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class LastNotePageAdapter extends RecyclerView.Adapter<LastNotePageAdapter.ViewHolder> {

    private LayoutInflater mInflater;
    private Context mContext;
    private Resources mResources;
    private OnNoteItemClickListener mItemClickListener;
    /**
     * Created on the first non-null setData or notifyDataSetChanged(List) call; until then
     * getItemCount reports 0. addAll copies the references, so later changes to the caller's list
     * do not show here.
     */
    private List<NoteSummaryInfo> mData;

    public LastNotePageAdapter(Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        mResources = context.getResources();
    }

    public void setItemClickListener(OnNoteItemClickListener listener) {
        mItemClickListener = listener;
    }

    /**
     * Replaces the current entries; null input is logged and the old entries stay. No notify call
     * is made, so an attached RecyclerView shows the change only after a later refresh.
     */
    public void setData(List<NoteSummaryInfo> data) {
        if(data == null) {
            Logger.i("LastNotePageAdapter setData data is null...");
            return;
        }
        if(mData == null) {
            mData = new ArrayList<>();
        } else {
            mData.clear();
        }
        mData.addAll(data);
    }

    /**
     * Appends rather than replaces: with 2 rows held and 3 passed, getItemCount becomes 5, then
     * every row is redrawn. Null input is logged and nothing changes.
     */
    public void notifyDataSetChanged(List<NoteSummaryInfo> data) {
        if(data == null) {
            Logger.i("LastNotePageAdapter notifyDataSetChanged data is null...");
            return;
        }
        if(mData == null) {
            mData = new ArrayList<>();
        }
        mData.addAll(data);

        notifyDataSetChanged();
    }

    @Override
    public LastNotePageAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View convertView = mInflater.inflate(R.layout.ea_faststore_last_note_item_layout, null);
        ViewHolder holder = new ViewHolder(convertView);
        return holder;
    }

    @Override
    public void onBindViewHolder(LastNotePageAdapter.ViewHolder holder, int position) {
        initItem(holder, position);
    }

    @Override
    public int getItemCount() {
        if(mData == null) {
            return 0;
        } else {
            return mData.size();
        }
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        View rootView;
        ImageView noteImgView;
        TextView noteCountView;
        TextView noteTimeView;
        TextView noteSpaceView;

        public ViewHolder(View root) {
            super(root);
            rootView = root;
            noteImgView = (ImageView) root.findViewById(R.id.ea_ft_note_img);
            noteCountView = (TextView) root.findViewById(R.id.ea_ft_note_count);
            noteTimeView = (TextView) root.findViewById(R.id.ea_ft_note_save_time);
            noteSpaceView = (TextView) root.findViewById(R.id.ea_ft_note_tips);
        }
    }

    private void initItem(ViewHolder holder, int position) {
        final NoteSummaryInfo info = mData.get(position);
        if(info == null) {
            return;
        }

        String noteSpaceValue;
        // Only a non-empty space_name ending in 空间 picks note_space_tips_1; otherwise
        // note_space_tips is used, and a null name is concatenated as the text "null".
        if(!TextUtils.isEmpty(info.space_name) && info.space_name.endsWith("空间")) {
            noteSpaceValue = String.format(mResources.getString(R.string.note_space_tips_1), ""+info.space_name, "");
        } else {
            noteSpaceValue = String.format(mResources.getString(R.string.note_space_tips), ""+info.space_name, "");
        }
        holder.noteSpaceView.setText(noteSpaceValue);

        // A count of 0 hides the view with GONE; the VISIBLE call restores a recycled holder that
        // an earlier row hid.
        if(info.notes_cnt != 0) {
            holder.noteCountView.setVisibility(View.VISIBLE);
            String noteCountValue = String.format(mResources.getString(R.string.note_count), ""+info.notes_cnt);
            holder.noteCountView.setText(noteCountValue);
        } else {
            holder.noteCountView.setVisibility(View.GONE);
        }

        // time in seconds
        long showTime;
        // With no update time the current moment in seconds is shown; otherwise the string must
        // parse as a long, e.g. "90" means 90 seconds, or Long.valueOf throws
        // NumberFormatException.
        if(TextUtils.isEmpty(info.notes_update_time)) {
            showTime = System.currentTimeMillis() / 1000;
        } else {
            showTime = Long.valueOf(info.notes_update_time);
        }
        String timeValue = formatShowTime(showTime);
        holder.noteTimeView.setText(timeValue);

        // An empty URL is used when sourceInfo is null; the default background drawable fills both
        // drawable slots.
        String imgUrl = "";
        if(info.sourceInfo != null) {
            imgUrl = info.sourceInfo.img_url;
        }
        GlideUtil.displayAsTransformation(mContext, imgUrl, R.drawable.ea_faststore_last_note_default_bg, R.drawable.ea_faststore_last_note_default_bg,
            new GlideRoundTransform(mContext, DensityUtil.dip2px(mContext, 2), GlideRoundTransform.CornerType.TOP), holder.noteImgView);

        // Set on every bind so a recycled row reports its current record; the listener field is
        // read at click time, so setItemClickListener may come after binding.
        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mItemClickListener != null) {
                    mItemClickListener.onNoteItemClick(info);
                }
            }
        });
    }

    /**
     * Seconds are multiplied by 1000 for Date's milliseconds, then formatted in the default locale
     * and time zone with two spaces between date and time.
     */
    private String formatShowTime(long time) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd  HH:mm");
        Date date = new Date(1000*time);
        return sdf.format(date);
    }

    /**
     * 点击记录
     */
    public interface OnNoteItemClickListener {
        void onNoteItemClick(NoteSummaryInfo info);
    }
}
