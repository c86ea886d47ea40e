/*
 * Shows each survey in a row built from the message-thread list layout, with the survey name in
 * the sender field, the subtitle and date hidden, and a status bullet colored by whether the
 * survey manager reports the survey as sent. Items come from BaseListAdapter and each is cast to
 * Survey.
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
import com.valreren.app.model.Survey;
import com.valreren.app.utils.Tools;

public class SurveyListAdapter extends BaseListAdapter {

    public SurveyListAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        // Every item is cast to Survey, so any other item type throws ClassCastException.
        final Survey survey = (Survey) this.getItem(i);
        View rowView = convertView;
        final ViewHolder holder;
        if (rowView == null) {
            rowView = ((Activity) this.context).getLayoutInflater().inflate(R.layout.part_message_thread_list_item, null);
            holder = new ViewHolder();
            holder.title = (TextView) rowView.findViewById(R.id.createdBy);
            holder.subtitle = (TextView) rowView.findViewById(R.id.lastmessage);
            holder.status = (ImageView) rowView.findViewById(R.id.status);

            // nao mostrar
            rowView.findViewById(R.id.lastMessageDate).setVisibility(View.GONE);
            rowView.setTag(holder);

        } else {
            holder = (ViewHolder) rowView.getTag();
        }

        holder.title.setText(survey.name);
        // Set on every bind, so the subtitle view is always hidden for surveys.
        holder.subtitle.setVisibility(View.GONE);

        if (this.valrerenContext.getSurveyManager().surveyHasSent(survey)) {
            // marcado como enviado
            holder.status.setImageResource(R.drawable.ic_bullet_icon);
            Tools.applyColor(holder.status, this.context.getResources().getColor(R.color.color_read));
        } else {
            // Both branches use the same icon and differ only in tint. Color.parseColor throws
            // IllegalArgumentException if the string it is given cannot be parsed.
            holder.status.setImageResource(R.drawable.ic_bullet_icon);
            Tools.applyColor(holder.status, Color.parseColor(ColorFaker.color_unread()));

        }
        return rowView;
    }

    /**
     * Holds one row's views, found once at inflation and reused on later binds.
     */
    static class ViewHolder {
        TextView title;
        TextView subtitle;
        ImageView status;
    }
}
