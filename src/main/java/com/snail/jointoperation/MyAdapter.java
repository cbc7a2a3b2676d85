/*
 * Feeds a list of language entries to a grid, showing each one as a fixed-size TextView with white
 * text on a button background. getView reuses a recycled TextView when the grid offers one and
 * keeps its ViewHolder in the view's tag. It restyles the view on every call, so a reused view
 * never keeps an earlier entry's text.
 */
package com.snail.jointoperation;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.StateListDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.snail.util.SnailUtil;

import java.util.List;

class MyAdapter extends BaseAdapter {
    private Context mContext;

    /**
     * Kept by reference, not copied; getCount and getView read it directly, so a null list fails
     * on first use.
     */
    private List<LanguageBean> mDataList;

    MyAdapter(Context context, List<LanguageBean> dataList) {
        this.mDataList = dataList;
        this.mContext = context;
    }

    @Override
    public int getCount() {
        // 得到列表元素的个数
        return mDataList.size() > 0 ? mDataList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // 返回一个列表元素
        return mDataList.get(position) != null ? mDataList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // 返回一个列表元素的ID
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        String language = mDataList.get(position).getDisplayValue();
        ViewHolder holder;
        // The grid passes null when it has no view to recycle; a new TextView is then created and
        // serves as its own holder's view.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = new TextView(mContext);
            holder.languageTv = (TextView) convertView;

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        setupLanguageTv(language, holder);

        return convertView;
    }

    private void setupLanguageTv(String language, ViewHolder holder) {
        // Language TextView
        holder.languageTv.setLayoutParams(new AbsListView.LayoutParams(dip2px(mContext, 150), dip2px(mContext, 50)));
        holder.languageTv.setText(language);
        holder.languageTv.setTextColor(Color.WHITE);
        // With one argument setTextSize uses scaled pixels, so 14 follows the user's font scale.
        holder.languageTv.setTextSize(14);
        holder.languageTv.setGravity(Gravity.CENTER);

        // A fresh StateListDrawable is built on each bind; the first state applies whenever the
        // view is not pressed.
        StateListDrawable btnClickDrawable = new StateListDrawable();
        btnClickDrawable.addState(new int[]{(-android.R.attr.state_pressed)},
                mContext.getResources().getDrawable(SnailUtil.getResId("qmlz_btn_red1", "drawable")));
        btnClickDrawable.addState(new int[]{(-android.R.attr.drawable)},
                mContext.getResources().getDrawable(SnailUtil.getResId("qmlz_btn_red2", "drawable")));
        holder.languageTv.setBackgroundDrawable(btnClickDrawable);
    }

    class ViewHolder {
        private TextView languageTv;
    }

    /**
     * Converts density-independent pixels to pixels, rounding to nearest; e.g. 150 dp at density
     * 1.5 gives 150*1.5+0.5 = 225.5, cast to 225.
     */
    private int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
}
