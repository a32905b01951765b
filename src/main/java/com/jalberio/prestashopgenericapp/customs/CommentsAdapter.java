/*
 * Shows a list of seller Comments in a RecyclerView, one seller_comment_item row per comment. The
 * framework's onCreateViewHolder and onBindViewHolder pass straight to the typed methods
 * onCreateCommentViewHolder and onBindCommentViewHolder. Creating a row looks up its five text
 * views and sets their fonts once. Binding then fills those views from the comment at that
 * position. The list is kept by reference, so getItemCount and binding always read its current
 * contents.
 */
package com.jalberio.prestashopgenericapp.customs;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalberio.prestashopgenericapp.R;
import com.jalberio.prestashopgenericapp.classes.CommonHelper;
import com.jalberio.prestashopgenericapp.classes.GlobalClass;
import com.jalberio.prestashopgenericapp.models.seller.Comments;

import java.util.List;

public final class CommentsAdapter extends RecyclerView.Adapter {

    /**
     * Used for fonts and cast to GlobalClass in the constructor, so it must be the application's
     * GlobalClass instance.
     */
    private final Context appContext;
    private final Context launchContext;
    List<Comments> comments;
    GlobalClass globalClass;

    // Provide a reference to the views for each data item
    // Complex data items may need more than one view per item, and
    // you provide access to all the views for a data item in a view holder
    public class CommentViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView titleText;
        TextView commentedByText;
        TextView ratingText;
        TextView dateText;
        TextView bodyText;

        /**
         * Fonts are set here rather than in binding because they are the same for every comment,
         * so a recycled holder keeps them.
         */
        public CommentViewHolder(View itemView) {
            super(itemView);
            titleText= (TextView) itemView.findViewById(R.id.textViewCommentTextTitle);
            commentedByText= (TextView) itemView.findViewById(R.id.textViewCommentBy);
            ratingText= (TextView) itemView.findViewById(R.id.textViewCommenterRatingNumber);
            dateText= (TextView) itemView.findViewById(R.id.textViewCommentDate);
            bodyText= (TextView) itemView.findViewById(R.id.textViewCommentText);


            /*------ Set Fonts -------*/

            CommonHelper.applyMediumFont(appContext,titleText);
            CommonHelper.applyMediumFont(appContext,commentedByText);
            CommonHelper.applyMediumFont(appContext,ratingText);
            CommonHelper.applyRegularFont(appContext,dateText);
            CommonHelper.applyRegularFont(appContext, bodyText);

        }

        /**
         * Passes the row and its adapter position to clickListener; if no listener is set, the tap
         * is ignored.
         */
        @Override
        public void onClick(View v) {
            if (clickListener != null) {
                clickListener.onItemClick(itemView, getPosition());
            }
        }
    }

    public CommentsAdapter(Context appContext,Context launchContext, List<Comments> comments) {

        this.appContext =appContext;
        this.launchContext = launchContext;
        this.comments = comments;
        // The cast throws ClassCastException at construction if appContext is not a GlobalClass.
        globalClass = (GlobalClass) appContext;

    }

    // Create new views (invoked by the layout manager)
    public CommentViewHolder onCreateCommentViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.seller_comment_item, parent, false);
        return new CommentViewHolder(itemView);
    }

    // Replace the contents of a view (invoked by the layout manager)
    public void onBindCommentViewHolder(final CommentViewHolder holder, int position) {

        // position comes from the layout manager and is within 0..getItemCount()-1 as long as the
        // list is not changed without notifying the adapter.
        final Comments comment = comments.get(position);

        holder.titleText.setText(comment.getTitle());
        holder.commentedByText.setText(comment.getCommented_by());

        // The rating must not be null. Only its first three characters are shown, e.g. "4.666"
        // becomes "4.6", while "4" or "4.5" are shown as they are.
        if(comment.getRating().length()>3)
        {
            holder.ratingText.setText(comment.getRating().substring(0, 3));
        }
        else
        {
            holder.ratingText.setText(comment.getRating());
        }

        holder.dateText.setText(comment.getComment_date());
        holder.bodyText.setText(comment.getText());

    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        // comments must not be null, or the layout manager's first count call throws.
        return comments.size();
    }

    CommentClickListener clickListener;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever returns CommentViewHolder instances.
        onBindCommentViewHolder((CommentViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return onCreateCommentViewHolder(parent, viewType);
    }

    /**
     * Callback for a tapped row, given the row's view and its adapter position.
     */
    public static interface CommentClickListener {
        public void onItemClick(View view, int position);
    }
}
