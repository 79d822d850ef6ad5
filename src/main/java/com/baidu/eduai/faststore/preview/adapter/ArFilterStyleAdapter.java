/*
 * Supplies the row of AR filter choices, built once at construction from resource arrays, with one
 * item drawn as selected. Tapping an item makes it the selection, tells the registered
 * OnItemClickListener and redraws the whole list; resetInitState returns the selection to the
 * first item.
 */
package com.baidu.eduai.faststore.preview.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.ar.util.Res;
import com.baidu.eduai.educloud_faststore.R;
import com.baidu.eduai.faststore.preview.model.ArFilterResInfo;
import com.baidu.eduai.faststore.preview.view.ArFilterItemView;
import com.baidu.eduai.faststore.utils.FastStorePrefUtils;

import java.util.ArrayList;
import java.util.List;

public class ArFilterStyleAdapter extends RecyclerView.Adapter<ArFilterStyleAdapter.ArFilterHolder> {

    private Context mContext;

    private List<ArFilterResInfo> mFilterData = new ArrayList<>();

    /**
     * Index into mFilterData of the item drawn as selected; starts at 0 and loadLocalFilter may
     * move it to the saved filter.
     */
    private int mCurrentSelectedIndex = 0;

    private OnItemClickListener onItemClickListener;

    public ArFilterStyleAdapter(Context context) {
        this.mContext = context;
        loadLocalFilter();
    }

    /**
     * Reads four resource arrays as parallel columns: entry i of each describes filter i, and the
     * id array sets the count, so the other three must be at least as long. Each default value
     * string is parsed with Float.valueOf. The saved filter id from FastStorePrefUtils picks the
     * first selection; if no id matches, item 0 stays selected, and with duplicate ids the last
     * match wins.
     */
    private void loadLocalFilter() {
        int defaultFilterId = FastStorePrefUtils.getArLastFilterIdValue();
        int[] filterIds = mContext.getResources().getIntArray(R.array.ea_ft_ar_filter_id);
        String[] filterNames = mContext.getResources().getStringArray(R.array.ea_ft_ar_filter_name);
        String[] filterResNames = mContext.getResources().getStringArray(R.array.ea_ft_ar_filter_resname);
        String[] filterValues = mContext.getResources().getStringArray(R.array.ea_ft_ar_filter_default_value);
        for (int i = 0; i < filterIds.length; i++) {
            ArFilterResInfo filterResInfo = new ArFilterResInfo();
            filterResInfo.filterId = filterIds[i];
            filterResInfo.filterName = filterNames[i];
            filterResInfo.filterIconName = filterResNames[i];
            filterResInfo.filterValue = Float.valueOf(filterValues[i]);
            mFilterData.add(filterResInfo);
            if (defaultFilterId == filterResInfo.filterId) {
                mCurrentSelectedIndex = i;
            }
        }
    }

    @Override
    public ArFilterStyleAdapter.ArFilterHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Each row is a new ArFilterItemView, which ArFilterHolder relies on when it casts its
        // root.
        return new ArFilterHolder(new ArFilterItemView(mContext));
    }

    @Override
    public void onBindViewHolder(final ArFilterStyleAdapter.ArFilterHolder holder, final int position) {
        ArFilterResInfo filterResInfo = mFilterData.get(position);
        // Res.drawableId turns the stored icon name into a drawable id.
        holder.setFilterInfo(Res.drawableId(filterResInfo.filterIconName), filterResInfo.filterName);
        holder.setFilterSelectedState(position == mCurrentSelectedIndex);
        // The click uses the position captured when this row was bound.
        holder.mRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mCurrentSelectedIndex = position;
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(mFilterData.get(position));
                }
                // Redraws every row so the old selection is drawn unselected and the new one
                // selected.
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public int getItemCount() {
        return mFilterData.size();
    }

    public void resetInitState() {
        mCurrentSelectedIndex = 0;
        notifyDataSetChanged();
    }

    public interface OnItemClickListener {
        void onItemClick(ArFilterResInfo filterResInfo);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public static class ArFilterHolder extends RecyclerView.ViewHolder {

        private ArFilterItemView mRoot;

        public ArFilterHolder(View root) {
            super(root);
            mRoot = ((ArFilterItemView) root);
        }

        public void setFilterSelectedState(boolean selected) {
            mRoot.setFilterSelectedState(selected);
        }

        public void setFilterInfo(int iconId, String filterTitle) {
            mRoot.setFilterInfo(iconId, filterTitle);
        }
    }
}
