/*
 * Backs a list of spaces with a BaseAdapter. setSpaceInfoList swaps in the data and the current
 * space id, then redraws. getView reuses or inflates a row, sizes it for the orientation, shows
 * the name, marks the current space and wires the click to the listener. setOrientation and the
 * listener are read only when rows are bound, so changes reach rows bound after them.
 */
package com.baidu.eduai.faststore.adapter;

import android.content.Context;
import android.content.res.Configuration;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.baidu.eduai.educloud_faststore.R;
import com.baidu.eduai.faststore.model.UserSpaceInfo;

import java.util.ArrayList;

/**
 * Rows of the user's spaces for the choose-space list. The space the note is in now is marked;
 * clicking any row hands its space to the listener.
 */
public class UserSpaceListAdapter extends BaseAdapter {

    private final Context mContext;
    /**
     * Starts empty so getCount is 0 before data arrives. setSpaceInfoList stores the caller's list
     * as it is, so that list must not be null, since getCount reads its size.
     */
    private ArrayList<UserSpaceInfo.UserSpace> mSpaceList = new ArrayList<>();
    /**
     * Compared as text with each row's spaceId. A null value marks no row as current.
     */
    private String mCurrentSpaceId;
    private int mOrientation = Configuration.ORIENTATION_PORTRAIT;
    private OnSpaceItemClickListener mListener;

    public UserSpaceListAdapter(Context context) {
        mContext = context;
    }

    public void setOrientation(int orientation) {
        mOrientation = orientation;
    }

    public void setSpaceItemClickListener(OnSpaceItemClickListener listener) {
        mListener = listener;
    }

    public void setSpaceInfoList(ArrayList<UserSpaceInfo.UserSpace> spaceList, String currentSpaceId) {
        mSpaceList = spaceList;
        mCurrentSpaceId = currentSpaceId;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mSpaceList.size();
    }

    @Override
    public UserSpaceInfo.UserSpace getItem(int position) {
        return mSpaceList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View itemView = convertView;
        if (itemView == null) {
            itemView = LayoutInflater.from(mContext).inflate(R.layout.ea_faststore_space_list_item_layout, parent, false);
        }
        // The height is set on every bind, not only on inflation, because a reused row may have
        // been sized for the other orientation. Any orientation other than portrait gets the
        // horizontal height.
        itemView.getLayoutParams().height = mContext.getResources().getDimensionPixelOffset(
                mOrientation == Configuration.ORIENTATION_PORTRAIT ? R.dimen.ea_name_space_item_height
                        : R.dimen.ea_name_space_item_horizontal_height);
        final UserSpaceInfo.UserSpace space = getItem(position);
        ((TextView) itemView.findViewById(R.id.ea_ft_space_name)).setText(space.name);
        // String.valueOf turns spaceId into text whatever its type. So a spaceId of 12 matches a
        // current id of "12", and a null current id matches no row.
        boolean isCurrent = String.valueOf(space.spaceId).equals(mCurrentSpaceId);
        itemView.findViewById(R.id.ea_ft_space_current).setVisibility(isCurrent ? View.VISIBLE : View.GONE);
        // A fresh listener is set on every bind, so a reused row reports the space it shows now,
        // not the one it first showed. With no listener set, a click does nothing.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onSpaceItemClick(space);
                }
            }
        });
        return itemView;
    }

    public interface OnSpaceItemClickListener {
        void onSpaceItemClick(UserSpaceInfo.UserSpace userSpace);
    }
}
