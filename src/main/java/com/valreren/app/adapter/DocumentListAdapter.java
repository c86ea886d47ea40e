/*
 * Lists documents as rows with the document name and a page icon tinted in the theme UI colour,
 * and the subtitle always hidden. When the adapter is built without a category id, each row's
 * colour strip takes the document's category colour; with one, the strip is never touched.
 */
package com.valreren.app.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.valreren.app.R;
import com.valreren.app.adapter.base.BaseListAdapter;
import com.valreren.app.helper.ColorFaker;
import com.valreren.app.model.Document;
import com.valreren.app.utils.Tools;

public class DocumentListAdapter extends BaseListAdapter {


    /**
     * Fixed for the adapter's life, so every row takes the same branch in getView.
     */
    private String categoryId;

    public DocumentListAdapter(Context context, String categoryId) {
        super(context);
        this.categoryId = categoryId;
    }


    static class ViewHolder {
        TextView title;
        TextView subTitle;
        ImageView photo;
        public View color;
    }


    public View getView(int i, View view, ViewGroup viewGroup) {


        ViewHolder holder;
        if (view == null) {
            // Row views are looked up once and cached in the tag for recycled rows.
            view = ((Activity) context).getLayoutInflater().inflate(R.layout.part_detail_list_item_type_1, null);
            holder = new ViewHolder();
            holder.title = (TextView) view.findViewById(R.id.title);
            holder.subTitle = (TextView) view.findViewById(R.id.subtitle);
            holder.photo = (ImageView) view.findViewById(R.id.image);
            holder.color = view.findViewById(R.id.color);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        Document document = (Document) getItem(i);
        holder.title.setText(document.name);
        holder.photo.setImageResource(R.drawable.page_html);
        Tools.applyColor(holder.photo, Color.parseColor(ColorFaker.get_theme_ui_color()));

        holder.subTitle.setVisibility(View.GONE);


        if (categoryId == null) {
            Tools.applyColorCategory(holder.color, document);
        }

        return view;
    }
}
