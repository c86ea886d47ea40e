/*
 * Shows a chat-style thread of comments, with the logged-in attendee's own messages in right-hand
 * bubbles and everyone else's on the left. Items are deduplicated by id and re-sorted every time
 * comments are added. Each row renders an attached image, a YouTube preview whose title and
 * thumbnail are fetched from the YouTube Data API through a shared Volley queue, or plain text.
 * Tapping another author's name or photo opens their attendee detail screen. View type, and with
 * it the bubble layout and tint, is fixed per recycled view, while the per-comment content is
 * reset on every bind.
 */
package com.valreren.app.adapter;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.valreren.app.R;
import com.valreren.app.activity.AttendeeDetailActivity;
import com.valreren.app.activity.ShowImageActivity;
import com.valreren.app.adapter.base.BaseListAdapter;
import com.valreren.app.model.Attendee;
import com.valreren.app.model.Comment;
import com.valreren.app.model.Section;
import com.valreren.app.model.User;
import com.valreren.app.utils.ImageDownloader;
import com.valreren.app.utils.Tools;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class CommentsListAdapter extends BaseListAdapter {
    /**
     * Row view types; ListView recycles a view only into rows of the same type, which keeps the
     * left and right bubble layouts apart.
     */
    private static final int TYPE_OWN = 0;
    private static final int TYPE_OTHER = 1;
    LayoutInflater inflater;
    /** One Volley queue for all video rows, made at the first one. */
    private static RequestQueue requestQueue;
    /**
     * Size of image and video thumbnails in pixels: 200dp wide by 100dp high, converted once for
     * this context's density.
     */
    int imagesHeight;
    int imagesWidth;

    public CommentsListAdapter(Context context) {
        super(context);
        this.inflater = ((Activity) context).getLayoutInflater();
        this.imagesHeight = Tools.dpToPx(context, 100);
        this.imagesWidth = Tools.dpToPx(context, 200);
    }

    @Override
    public int getItemViewType(int position) {
        Comment comment = (Comment) getItem(position);
        // Needs a logged-in user with an attendee; a comment is own when its author id equals that
        // attendee's id.
        return (comment.author.getId().equals(valrerenContext.getUserManager().getUser().getAttendee().getId())) ? TYPE_OWN : TYPE_OTHER;
    }

    @Override
    public int getViewTypeCount() {
        // Matches the two values getItemViewType can return.
        return 2;
    }

    public void addItems(List<?> things) {
        // Both add paths re-run sort, so duplicates are dropped and the order restored on every
        // addition.
        this.items.addAll(things);
        sort();
    }

    public void addItem(Comment comment) {
        this.items.add(comment);
        sort();
    }

    @Override
    public void sort() {

        // Clean repeat elements

        ArrayList<String> seenIds = new ArrayList<String>();
        // Keeps the first comment seen for each id; e.g. [a, b, a2] with a and a2 sharing an id
        // becomes [a, b], so a re-added copy never replaces the one already listed.
        List<Object> newList = new ArrayList<Object>();
        for (Object item : items) {
            Comment comment = (Comment) item;
            if (!seenIds.contains(comment.id)) {
                seenIds.add(comment.id);
                newList.add(comment);
            }
        }

        // Replaces items so the base sort below works on the deduplicated list.
        items = newList;

        // Sort

        super.sort();

    }

    @Override
    protected int executeCompare(Object firstObject, Object secondObject) {
        // Orders ascending by createdAt, oldest first; both comments need a non-null date or
        // compareTo throws.
        Date firstDate = ((Comment) firstObject).createdAt;
        Date secondDate = ((Comment) secondObject).createdAt;
        return firstDate.compareTo(secondDate);
    }


    static class ViewHolder {
        TextView message;
        TextView name;
        TextView timeAgo;
        ImageView photo;
        ViewGroup bodyContainer;
        ImageView image;
        View videoContainer;
        ImageView videoThumb;
        TextView videoTitle;
        /** The video this row shows now, so a late answer for a recycled row is dropped. */
        String videoId;
    }


    /**
     * Renders one comment: the view type decides which layout is inflated, then every bind resets
     * the content because the view may have shown another comment.
     */
    public View getView(final int i, View view, ViewGroup viewGroup) {

        ViewHolder holder;
        int type = getItemViewType(i);
        // Layout and bubble tint are chosen only at inflation and a recycled view keeps them,
        // which works because getViewTypeCount limits reuse to rows of the same type.
        if (view == null) {
            if (type == TYPE_OTHER) {
                view = inflater.inflate(R.layout.message_list_item_left, null);
            } else {
                view = inflater.inflate(R.layout.message_list_item_right, null);
            }
            holder = new ViewHolder();
            holder.message = (TextView) view.findViewById(R.id.body);
            holder.name = (TextView) view.findViewById(R.id.name);
            holder.photo = (ImageView) view.findViewById(R.id.photo);
            holder.bodyContainer = (ViewGroup) view.findViewById(R.id.containerBody);
            holder.image = (ImageView) view.findViewById(R.id.image);
            holder.timeAgo = (TextView) view.findViewById(R.id.createdAt);
            holder.videoContainer = (View) view.findViewById(R.id.videoContainer);
            holder.videoThumb = (ImageView) view.findViewById(R.id.videoThumb);
            holder.videoTitle = (TextView) view.findViewById(R.id.videoTitle);


            int backResId = R.drawable.bubble_left;
            int backColorResId = R.color.bubble_chat_left;
            if (type == TYPE_OWN) {
                backResId = R.drawable.bubble_right;
                backColorResId = R.color.bubble_chat_right;
            }
            Drawable resDrawable = valrerenContext.getContext().getResources().getDrawable(backResId);
            int color = (valrerenContext.getContext().getResources().getColor(backColorResId));
            // MULTIPLY tints the bubble drawable with the colour of its side.
            resDrawable.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
            holder.bodyContainer.setBackgroundDrawable(resDrawable);


            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        final Comment comment = (Comment) getItem(i);

        holder.message.setText(comment.body);


        holder.name.setText(comment.author.name);

        holder.timeAgo.setText(valrerenContext.getPrettyTime().format(comment.createdAt));

        // New listeners on each bind carry the current position; the comment at that position is
        // resolved only when the view is tapped.
        holder.photo.setOnClickListener(new CommentListClickListener(i));
        holder.name.setOnClickListener(new CommentListClickListener(i));


        // The image, video and plain branches each reset the visibility, width and padding the
        // other branches change, since a recycled row may come from any of them.
        if (comment.hasImage()) {
            holder.image.setVisibility(View.VISIBLE);
            // Center-cropped to the fixed 200x100dp box, with a placeholder until the load
            // finishes.
            Picasso.get().load(comment.getImageObject().real).centerCrop().resize(imagesWidth, imagesHeight).placeholder(R.drawable.ic_no_image).into(holder.image);
            holder.image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(CommentsListAdapter.this.context, ShowImageActivity.class);
                    intent.putExtra("url", comment.getImageObject().real);
                    intent.putExtra(ShowImageActivity.EXTRA_TEXT, comment.body);
                    // The timestamp is passed as epoch milliseconds.
                    intent.putExtra(ShowImageActivity.EXTRA_TIMESTAMP, comment.createdAt.getTime());
                    intent.putExtra("com.valreren.app.activity.METHOD", 1);
                    CommentsListAdapter.this.context.startActivity(intent);
                }

            });


            ViewGroup.LayoutParams params = holder.bodyContainer.getLayoutParams();
            // Attachment rows pin the bubble to 200dp wide to match the image, and the text-only
            // branch sets it back to wrap_content.
            params.width = Tools.dpToPx(context, 200);
            holder.bodyContainer.setPadding(Tools.dpToPx(context, 5), Tools.dpToPx(context, 3), Tools.dpToPx(context, 5), Tools.dpToPx(context, 10));
            holder.bodyContainer.setLayoutParams(params);


            holder.videoContainer.setVisibility(View.GONE);
            holder.message.setVisibility(View.VISIBLE);
        } else if (comment.hasYoutubeLink()) {
            holder.videoContainer.setVisibility(View.VISIBLE);
            holder.videoContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Tries the YouTube app first through its own scheme and falls back to the
                    // browser watch page when no activity handles that scheme.
                    Intent appIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube:" + comment.getYoutubeLinkId()));
                    Intent webIntent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://www.youtube.com/watch?v=" + comment.getYoutubeLinkId()));
                    try {
                        context.startActivity(appIntent);
                    } catch (ActivityNotFoundException ex) {
                        context.startActivity(webIntent);
                    }
                }
            });


            // Title and thumbnail arrive asynchronously; until then a recycled row shows none.
            if (requestQueue == null) {
                // Built from the application context, so the static queue does not keep this
                // activity alive.
                requestQueue = Volley.newRequestQueue(context.getApplicationContext());
            }
            final String videoId = comment.getYoutubeLinkId();
            // Recording the id before the request lets onResponse check that the row still shows
            // this video.
            holder.videoId = videoId;
            holder.videoTitle.setText(null);
            // Cancels any Picasso load still pending for this recycled ImageView so it cannot
            // overwrite the placeholder.
            Picasso.get().cancelRequest(holder.videoThumb);
            holder.videoThumb.setImageResource(R.drawable.ic_no_image);
            String url = "https://www.googleapis.com/youtube/v3/videos?id=" + comment.getYoutubeLinkId() + "&part=snippet%2CcontentDetails&key=YOUR_YOUTUBE_API_KEY";


            final ViewHolder finalHolder = holder;
            final Gson g = new Gson();
            // A request is queued on every bind of a video row, including rebinding after a
            // scroll; nothing here caches the result.
            StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                    new Response.Listener<String>() {

                        @Override
                        public void onResponse(String response) {
                            // Expects items[0].snippet.title and snippet.thumbnails.high.url. A
                            // deleted or private video has no items, and the row may show
                            // another comment by now: both leave it as it is.
                            Map json = g.fromJson(response, Map.class);
                            // Gson turns the JSON into nested Maps and Lists, hence the casts that
                            // follow.
                            List videos = (List) json.get("items");
                            if (videos == null || videos.isEmpty() || !videoId.equals(finalHolder.videoId)) {
                                return;
                            }
                            Map snippet = (Map) ((Map) videos.get(0)).get("snippet");
                            String title = (String) snippet.get("title");

                            Map highThumbnail = (Map) ((Map) snippet.get("thumbnails")).get("high");
                            // Volley calls its listeners on the main thread, so the views can be
                            // set here directly.
                            finalHolder.videoTitle.setText(title);
                            Picasso.get().load((String) highThumbnail.get("url")).centerCrop().resize(imagesWidth, imagesHeight).placeholder(R.drawable.ic_no_image).into(finalHolder.videoThumb);


                        }
                    }, new Response.ErrorListener() {
                // Failures are ignored, leaving the placeholder and a blank title.
                @Override
                public void onErrorResponse(VolleyError error) {
                }
            });
            requestQueue.add(stringRequest);

            ViewGroup.LayoutParams params = holder.bodyContainer.getLayoutParams();
            params.width = Tools.dpToPx(context, 200);
            holder.image.setVisibility(View.GONE);
            holder.bodyContainer.setPadding(Tools.dpToPx(context, 5), Tools.dpToPx(context, 3), Tools.dpToPx(context, 5), Tools.dpToPx(context, 10));
            holder.bodyContainer.setLayoutParams(params);
            // A comment that is only the link shows the preview without a text bubble.
            if (comment.hasOnlyLink()) {
                holder.message.setVisibility(View.GONE);
            }

        } else {
            holder.message.setVisibility(View.VISIBLE);
            holder.image.setVisibility(View.GONE);
            holder.videoContainer.setVisibility(View.GONE);
            ViewGroup.LayoutParams params = holder.bodyContainer.getLayoutParams();
            // Text-only bubbles shrink to their content and use wider padding of 8, 5, 8 and 13dp.
            params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            holder.bodyContainer.setLayoutParams(params);
            holder.bodyContainer.setPadding(Tools.dpToPx(context, 8), Tools.dpToPx(context, 5), Tools.dpToPx(context, 8), Tools.dpToPx(context, 13));
        }


        // Settles message visibility for every branch: it shows only for non-empty bodies that are
        // not just a link, and Linkify then makes web addresses, emails, phone numbers and map
        // addresses tappable.
        if (!comment.hasOnlyLink() && comment.body != null && comment.body.length() > 0) {
            holder.message.setVisibility(View.VISIBLE);
            Linkify.addLinks(holder.message, Linkify.ALL);
        } else {
            holder.message.setVisibility(View.GONE);
        }


        if (holder.photo != null) {
            ImageDownloader imageDownloader = new ImageDownloader();
            // Author avatars reuse the attendee list photo settings.
            imageDownloader.download(comment.author.getPhotoObject().list, holder.photo, valrerenContext.getCurrentAppEvent(), valrerenContext.getPhotoManager().getAttendeeListConfig());
        }
        return view;
    }

    /**
     * Opens the tapped author's attendee detail, using the position given at bind time.
     */
    private class CommentListClickListener implements android.view.View.OnClickListener {


        int position;

        public CommentListClickListener(int position) {
            this.position = position;
        }

        public void onClick(View v) {
            User actualUser = CommentsListAdapter.this.valrerenContext.getUserManager().getUser();
            Comment selectedComment = (Comment) CommentsListAdapter.this.getItem(this.position);

            // Tapping your own comment only shows a debug message.
            if (selectedComment.author.id.equals(actualUser.getAttendee().id)) {
                Tools.debugMessage(CommentsListAdapter.this.context, "es el mismo usuario que el logado");
                return;
            } else {
                Attendee selectedAttendee = (Attendee) CommentsListAdapter.this.valrerenContext.getDatabaseManager().getAttendeeRepository().findOneById(selectedComment.author.id);
                final String attendeeId = selectedComment.author.id;
                // An author missing from the local attendee table gets a debug message instead of
                // navigation.
                if (selectedAttendee == null) {
                    Tools.debugMessage(CommentsListAdapter.this.context, "no existe el usuario");
                } else {
                    // The detail screen needs the id of the current event's attendees section;
                    // without one the tap does nothing.
                    Section section = CommentsListAdapter.this.valrerenContext.getDatabaseManager().getSectionRepository().findOneByType("attendees", CommentsListAdapter.this.valrerenContext.getCurrentAppEvent().id);
                    if (section != null) {
                        Intent myIntent = new Intent(CommentsListAdapter.this.context, AttendeeDetailActivity.class);
                        myIntent.putExtra("section_id", section.id);
                        myIntent.putExtra("id", attendeeId);
                        CommentsListAdapter.this.context.startActivity(myIntent);
                        return;
                    }
                    return;
                }
            }
        }
    }

}
