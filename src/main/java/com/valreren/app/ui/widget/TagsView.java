/*
 * A titled list of tags. initView inflates ui_tags_view into this group and keeps its title, tag
 * container and empty-message views, which setTitle and setTags then fill. setTags replaces all
 * current tags with one TagTextView per string, passing each through the optional Translate first,
 * and shows the empty message instead when there are none.
 */
package com.valreren.app.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valreren.app.R;
import com.valreren.app.ui.widget.base.BaseViewGroup;
import com.valreren.app.utils.Tools;

import java.util.ArrayList;

public class TagsView extends BaseViewGroup {

    private View view;
    private TextView title;
    private PredicateLayout tagsView;
    private TextView noItemsView;
    private Translate translate;

    public TagsView(Context context) {
        super(context);
    }

    public TagsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TagsView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void initView() {
        view = LayoutInflater.from(getContext()).inflate(R.layout.ui_tags_view,this,true);
        this.title = (TextView) view.findViewById(R.id.title);
        this.tagsView = (PredicateLayout) view.findViewById(R.id.tags);
        this.noItemsView = (TextView) view.findViewById(R.id.noItems);
    }

    public void setTitle(String title) {
        this.title.setText(title);
    }

    /**
     * Call setTranslate before this, since text is translated only when each tag view is created
     * here; duplicate strings each get their own view.
     */
    public void setTags(ArrayList<String> tags, String noItemsMessage) {
        tagsView.removeAllViews();
        // A null list is treated like an empty one: the previous tags are already removed and only
        // the message is shown.
        if (tags!=null && tags.size()>0) {
            this.noItemsView.setVisibility(GONE);
            for (String tag:tags) {
                TextView textView = new TagTextView(getContext(), null, R.attr.tag);
                if (translate!=null)
                    textView.setText(translate.run(tag));
                else
                    textView.setText(tag);

                tagsView.addView(textView,new ViewGroup.LayoutParams(Tools.dpToPx(getContext(), 10), Tools.dpToPx(getContext(), 10)));

            }
        }else {
            this.noItemsView.setVisibility(VISIBLE);
            this.noItemsView.setText(noItemsMessage);
        }

    }

    public void setTranslate(Translate translate) {
        this.translate = translate;
    }

    /**
     * Maps a tag's raw text to the text shown; setTags calls run once per tag.
     */
    public static abstract class Translate{
        public abstract String run(String text);
    }
}
