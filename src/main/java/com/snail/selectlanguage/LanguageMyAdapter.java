/*
 * Feeds a list widget one button-like TextView per LanguageBean, showing the bean's detail display
 * value. getView builds the TextView in code on first use and tags it with a ViewHolder. Recycled
 * views skip creation but still have their text, size, colour and background reset by
 * setupLanguageTv.
 */
package com.snail.selectlanguage;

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

public class LanguageMyAdapter extends BaseAdapter {

	private Context mContext;
	private List<LanguageBean> mDataList;

	public LanguageMyAdapter(Context mContext, List<LanguageBean> dataList) {
		this.mDataList = dataList;
		this.mContext = mContext;
	}

	@Override
	public int getCount() {
		return mDataList.size() > 0 ? mDataList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return mDataList.get(position) != null ? mDataList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Each bean must carry a detail bean, since its display value is read before any view
		// work.
		String language = mDataList.get(position).getDetailBean().getDisplayValue();
		ViewHolder viewHolder = null;
		if (convertView == null) {
			// 创建一个ViewHolder
			viewHolder = new ViewHolder();
			TextView languageTv = new TextView(mContext);
			viewHolder.languageTv = languageTv;
			// 为view设置标签
			convertView = languageTv;
			// The tag lets a recycled view hand back its ViewHolder in the else branch instead of
			// creating a new TextView.
			convertView.setTag(viewHolder);
		} else {
			// 取出ViewHolder对象
			viewHolder = (ViewHolder) convertView.getTag();
		}
		setupLanguageTv(language, viewHolder);
		return convertView;
	}

	private void setupLanguageTv(String language, ViewHolder viewHolder) {
		// Fixed 150 by 50 dp cell, converted to pixels for the current screen.
		viewHolder.languageTv.setLayoutParams(new AbsListView.LayoutParams(dip2px(mContext, 150), dip2px(mContext, 50)));
		viewHolder.languageTv.setText(language);
		viewHolder.languageTv.setTextColor(Color.WHITE);
		viewHolder.languageTv.setTextSize(14);
		viewHolder.languageTv.setGravity(Gravity.CENTER);
		// The unpressed state draws the drawable named "language_btn", resolved by name at
		// runtime.
		StateListDrawable btnClickDrawable = new StateListDrawable();
		btnClickDrawable.addState(new int[] { -android.R.attr.state_pressed },
				mContext.getResources().getDrawable(SnailUtil.getResId("language_btn", "drawable")));
		btnClickDrawable.addState(new int[] { -android.R.attr.drawable },
				mContext.getResources().getDrawable(SnailUtil.getResId("language_btn_pressed", "drawable")));
		viewHolder.languageTv.setBackgroundDrawable(btnClickDrawable);
	}

	class ViewHolder {
		private TextView languageTv;
	}
	
	/**
	 * Rounds to the nearest pixel. At density 1.5, 150 dp becomes 150*1.5+0.5 = 225.5, cast down
	 * to 225, and 50 dp becomes 75.
	 */
	private int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

}
