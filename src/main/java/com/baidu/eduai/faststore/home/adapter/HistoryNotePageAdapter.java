/*
 * Backs a RecyclerView of note albums held in a list of AlbumSummaryInfo. Rows with at most one
 * image use the single-picture layout; the rest use a two-image layout. setData replaces the list
 * without notifying, notifyDataSetChanged(list) appends and refreshes, and updateAlbumSummaryInfo
 * patches one album id in place. A guide row with album id "-1" gets a close button that removes
 * it and reports the deletion to the listener. Row clicks report the holder's current position and
 * the item that was bound.
 */
package com.baidu.eduai.faststore.home.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Outline;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.eduai.educloud_faststore.R;
import com.baidu.eduai.faststore.home.model.HistoryNoteInfo;
import com.baidu.eduai.faststore.home.utils.NoteGuideUtil;
import com.baidu.eduai.faststore.utils.FastStorePrefUtils;
import com.baidu.eduai.faststore.utils.GlideRoundTransform;
import com.baidu.eduai.faststore.utils.GlideUtil;
import com.baidu.eduai.faststore.utils.MetricUtil;
import com.baidu.eduai.logger.Logger;
import com.baidu.eduai.utility.DensityUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class HistoryNotePageAdapter extends RecyclerView.Adapter{
    /**
     * View types returned by getItemViewType and switched on in onCreateViewHolder.
     */
    public static final int ITEM_TYPE_SINGLE_PICUTRE = 0;
    public static final int ITEM_TYPE_MULTI_PICUTRE = 1;

    private Context mContext;
    private Resources mResources;

    private LayoutInflater mInflater;


    private List<HistoryNoteInfo.AlbumSummaryInfo> mData;
    private OnNoteItemClickListener mItemClickListener;

    public HistoryNotePageAdapter(Context context){
        this.mContext = context;
        this.mInflater = LayoutInflater.from(mContext);
        this.mResources=context.getResources();
    }

    public void setItemClickListener(OnNoteItemClickListener listener){
        mItemClickListener=listener;
    }

    /**
     * Replaces the contents but sends no change notification, so the caller must notify. A null
     * argument is ignored and the old rows stay.
     */
    public void setData(List<HistoryNoteInfo.AlbumSummaryInfo> data){
        if(data == null){
            Logger.i("LastNotePageAdapter setData data is null...");
            return;
        }
        if(mData == null){
            mData = new ArrayList<>();
        }else{
            mData.clear();
        }
        mData.addAll(data);
    }

    /**
     * Unlike setData, this appends to the existing rows and then triggers a full refresh; a null
     * argument changes nothing.
     */
    public void notifyDataSetChanged(List<HistoryNoteInfo.AlbumSummaryInfo> data){
        if(data == null){
            Logger.i("LastNotePageAdapter notifyDataSetChanged data is null...");
            return;
        }
        if(mData == null){
            mData = new ArrayList<>();
        }
        mData.addAll(data);
        notifyDataSetChanged();
    }

    /**
     * Positions outside the current list are ignored. The item is passed as the change payload,
     * but onBindViewHolder here ignores payloads, so the row is fully rebound.
     */
    public void updateAlbumSummaryInfo(int position, String albumId){
        if(position < 0 || position >= mData.size()){
            return;
        }
        HistoryNoteInfo.AlbumSummaryInfo item=mData.get(position);
        item.album_id=albumId;
        notifyItemChanged(position,item);
    }

    /**
     * Empties the list but keeps the list object, so later appends reuse it.
     */
    public void clearAdapter(){
        if(mData != null) {
            mData.clear();
        }
        notifyDataSetChanged();
    }

    /**
     * onNoteItemDelete is fired only by the guide row's close button, with the position the row
     * had before removal.
     */
    public interface OnNoteItemClickListener{
        void onNoteItemClick(int position, HistoryNoteInfo.AlbumSummaryInfo albumSummaryInfo);
        void onNoteItemDelete(int position);
    }

    @Override
    public int getItemViewType(int position) {
        // Picks the layout from the image count: null or one image gives single, for example,
        // while two or more give multi.
        HistoryNoteInfo.AlbumSummaryInfo item = mData.get(position);
        if(item.images == null || item.images.length <= 1){
            return ITEM_TYPE_SINGLE_PICUTRE;
        }else{
            return ITEM_TYPE_MULTI_PICUTRE;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // getItemViewType yields only the two known types, so the default branch, which would
        // return null, is not reached by this adapter's own data.
        RecyclerView.ViewHolder holder = null;
        switch (viewType){
            case ITEM_TYPE_SINGLE_PICUTRE:
                View convertView = mInflater.inflate(R.layout.ea_faststore_single_picture_note_item_layout, null );
                holder = new SinglePictureViewHolder(convertView);
                break;
            case ITEM_TYPE_MULTI_PICUTRE:
                View multiConvertView = mInflater.inflate(R.layout.ea_faststore_multi_pictures_note_item_layout, null );
                MultiPictureViewHolder multiPictureViewHolder = new MultiPictureViewHolder(multiConvertView);
                holder = multiPictureViewHolder;
                break;
            default:
                break;
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if(holder instanceof SinglePictureViewHolder){
            initSinglePictureItem((SinglePictureViewHolder) holder, position);
        }else if(holder instanceof MultiPictureViewHolder){
            initMultiPictureItem((MultiPictureViewHolder) holder, position);
        }
    }

    @Override
    public int getItemCount() {
        // Reports zero rows until data has been set, so RecyclerView can query before setData.
        return mData == null ? 0 : mData.size();
    }

    /**
     * The rows that came from the server: all but the guide row (album id "-1").
     */
    public int getNoteCount() {
        // Only the first row is checked for the guide id; for example, five rows with the guide
        // first give 4, and an empty list gives 0.
        int count = getItemCount();
        if (count > 0 && NoteGuideUtil.NOTE_GUIDE_ALBUM_ID.equals(mData.get(0).album_id)) {
            count--;
        }
        return count;
    }

    class SinglePictureViewHolder extends RecyclerView.ViewHolder{
        View itemRoot;
        ImageView noteImgView;
        ImageView noteCloseView;
        TextView noteCountView,
                noteTimeView,
                noteSpaceView;
        public SinglePictureViewHolder(View root){
            super(root);
            itemRoot=root;
            noteImgView = (ImageView) root.findViewById(R.id.ea_ft_note_img);
            noteCloseView = (ImageView) root.findViewById(R.id.ea_ft_note_close);
            noteCountView = (TextView) root.findViewById(R.id.ea_ft_note_count);
            noteTimeView = (TextView) root.findViewById(R.id.ea_ft_note_save_time);
            noteSpaceView = (TextView) root.findViewById(R.id.ea_ft_note_tips);
        }
    }

    class MultiPictureViewHolder extends RecyclerView.ViewHolder{
        View itemRoot;
        ImageView noteLeftImgView,
                noteRightImgView;
        TextView noteCountView,
                noteTimeView,
                noteSpaceView;
        public MultiPictureViewHolder(View root){
            super(root);
            itemRoot=root;
            noteLeftImgView = (ImageView) root.findViewById(R.id.ea_faststore_multi_picture_note_item_left_img);
            noteRightImgView = (ImageView) root.findViewById(R.id.ea_faststore_multi_picture_note_item_right_img);
            noteCountView = (TextView) root.findViewById(R.id.ea_ft_note_count);
            noteTimeView = (TextView) root.findViewById(R.id.ea_ft_note_save_time);
            noteSpaceView = (TextView) root.findViewById(R.id.ea_ft_note_tips);
        }
    }

    /**
     * Fills a single-picture row. The guide row ("-1") shows its space_name as is, plus a close
     * button. Other rows build a space label and show the close button hidden, which matters
     * because holders are recycled between both kinds.
     */
    private void initSinglePictureItem(final SinglePictureViewHolder holder, final int position){
        final HistoryNoteInfo.AlbumSummaryInfo item=mData.get(position);
        if(item == null){
            return;
        }

        String noteSpaceTips;
        if("-1".equals(item.album_id)){//the default new space
            noteSpaceTips = item.space_name;
            holder.noteCloseView.setVisibility(View.VISIBLE);
            holder.noteCloseView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Remembers the close, then removes the row where it is now.
                    int pos = holder.getAdapterPosition();
                    // A holder being removed or not yet laid out reports NO_POSITION; acting then
                    // would call remove(-1).
                    if(pos == RecyclerView.NO_POSITION){
                        return;
                    }
                    // The close choice is written to preferences before the row is removed.
                    FastStorePrefUtils.saveNewGuideClose();
                    mData.remove(pos);
                    notifyItemRemoved(pos);
                    if(mItemClickListener != null){
                        mItemClickListener.onNoteItemDelete(pos);
                    }
                }
            });
        }else{
            // Space names ending in "空间" use a different format string. Both formats take the
            // prefix and then the name.
            if(!TextUtils.isEmpty(item.space_name) && item.space_name.endsWith("空间")){
                noteSpaceTips=String.format(mResources.getString(R.string.note_space_tips_1), item.space_name_prefix, item.space_name);
            }else{
                noteSpaceTips=String.format(mResources.getString(R.string.note_space_tips), item.space_name_prefix, item.space_name);
            }
            holder.noteCloseView.setVisibility(View.GONE);
        }
        holder.noteSpaceView.setText(noteSpaceTips);
        // A count of zero hides the count label instead of showing "0".
        if(item.album_note_cnt != 0){
            holder.noteCountView.setVisibility(View.VISIBLE);
            holder.noteCountView.setText(String.format(mResources.getString(R.string.note_count),""+item.album_note_cnt));
        }else{
            holder.noteCountView.setVisibility(View.GONE);
        }
        // notes_update_time is a string of seconds; when it is empty, the current time in seconds
        // is shown instead.
        holder.noteTimeView.setText(formatShowTime(TextUtils.isEmpty(item.notes_update_time) ? System.currentTimeMillis() / 1000 :Long.valueOf(item.notes_update_time)));

        // Loads the first image, or an empty string when there is none, with the same default
        // drawable as placeholder and error image and 2 dp rounding on all corners.
        GlideUtil.displayAsTransformation(mContext,
                (item.images != null && item.images.length >= 1) ? item.images[0]: "" ,
                R.drawable.ea_faststore_last_note_default_bg,
                R.drawable.ea_faststore_last_note_default_bg,
                new GlideRoundTransform(mContext, DensityUtil.dip2px(mContext, 2), GlideRoundTransform.CornerType.ALL ),
                holder.noteImgView);

        holder.itemRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The holder's current position, since rows above may have been removed since
                // this row was bound.
                if(mItemClickListener != null){
                    mItemClickListener.onNoteItemClick(holder.getAdapterPosition(), item);
                }
            }
        });
    }

    /**
     * Shared by every multi-picture row: a 5 dp rounded rectangle covering the view's current
     * width and height, computed each time the outline is requested.
     */
    private ViewOutlineProvider vop = new ViewOutlineProvider() {
        @Override
        public void getOutline(View view, Outline outline) {
            // 整个视图范围的圆角矩形，圆角半径 5dp
            outline.setRoundRect(new Rect(0, 0, view.getWidth(), view.getHeight()), MetricUtil.dip2Px(mContext, 5));
        }
    };

    /**
     * Fills a two-image row. getItemViewType sends only items with two or more images here, so the
     * images[1] lookup is guarded only against direct misuse. This layout has no guide-row
     * handling or close button.
     */
    private void initMultiPictureItem(final MultiPictureViewHolder holder, final int position){
        final HistoryNoteInfo.AlbumSummaryInfo item=mData.get(position);
        if(item == null){
            return;
        }
        String noteSpaceTips;
        if(!TextUtils.isEmpty(item.space_name) && item.space_name.endsWith("空间")){
            noteSpaceTips=String.format(mResources.getString(R.string.note_space_tips_1), item.space_name_prefix, item.space_name);
        }else{
            noteSpaceTips=String.format(mResources.getString(R.string.note_space_tips), item.space_name_prefix, item.space_name);
        }
        holder.noteSpaceView.setText(noteSpaceTips);
        if(item.album_note_cnt != 0){
            holder.noteCountView.setVisibility(View.VISIBLE);
            holder.noteCountView.setText(String.format(mResources.getString(R.string.note_count),""+item.album_note_cnt));
        }else{
            holder.noteCountView.setVisibility(View.GONE);
        }
        holder.noteTimeView.setText(formatShowTime(TextUtils.isEmpty(item.notes_update_time) ? System.currentTimeMillis() / 1000 :Long.valueOf(item.notes_update_time)));

        // The left image takes images[0] and the right takes images[1]. Both are rounded on the
        // top corners only, unlike the single layout's all-corner rounding.
        GlideUtil.displayAsTransformation(mContext,
                (item.images != null && item.images.length >= 1) ? item.images[0]: "" ,
                R.drawable.ea_faststore_last_note_default_bg,
                R.drawable.ea_faststore_last_note_default_bg,
                new GlideRoundTransform(mContext, DensityUtil.dip2px(mContext, 2), GlideRoundTransform.CornerType.TOP ),
                holder.noteLeftImgView);
        holder.noteLeftImgView.setOutlineProvider(vop);
        GlideUtil.displayAsTransformation(mContext,
                (item.images != null && item.images.length >= 2) ? item.images[1]: "" ,
                R.drawable.ea_faststore_last_note_default_bg,
                R.drawable.ea_faststore_last_note_default_bg,
                new GlideRoundTransform(mContext, DensityUtil.dip2px(mContext, 2), GlideRoundTransform.CornerType.TOP ),
                holder.noteRightImgView);
        holder.itemRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mItemClickListener != null){
                    mItemClickListener.onNoteItemClick(holder.getAdapterPosition(), item);
                }
            }
        });
    }

    // when 以秒为单位
    private String formatShowTime(long when){
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd  HH:mm");
        return sdf.format(new Date(when * 1000));
    }
}
