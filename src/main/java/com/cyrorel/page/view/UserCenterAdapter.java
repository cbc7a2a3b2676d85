package com.cyrorel.page.view;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyrorel.util.Res;

import java.util.List;

/**
 * Rows of the user-centre and service lists (layout cyrorel_user_center_item): an icon, a text
 * resource and an optional second text.
 */
public class UserCenterAdapter extends BaseAdapter {
    private List<AdapterData> data;

    /**
     * The list is kept, not copied; after changing it, call notifyDataSetChanged.
     */
    public UserCenterAdapter(List<AdapterData> data) {
        this.data = data;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Rows are reused through convertView, so every field is set on each call; a field
            // left unset would keep an old row's value.
            convertView = LayoutInflater.from(parent.getContext()).inflate(Res.getLayoutId("user_center_item"), parent, false);
        }
        AdapterData item = data.get(position);
        ((ImageView) convertView.findViewById(Res.getViewId("user_center_item_image"))).setImageResource(item.imageId);
        ((TextView) convertView.findViewById(Res.getViewId("user_center_item_text"))).setText(item.textId);
        TextView text2 = (TextView) convertView.findViewById(Res.getViewId("user_center_item_text2"));
        text2.setText(item.text2);
        // Set both ways because a reused row may carry the other state; null hides the line, ""
        // shows it empty.
        text2.setVisibility(item.text2 == null ? View.GONE : View.VISIBLE);
        return convertView;
    }

    /**
     * imageId is a drawable id and textId a string id; a textId that names no string makes setText
     * throw.
     */
    public static class AdapterData {
        public int imageId;
        public int textId;
        public String text2;
    }
}
