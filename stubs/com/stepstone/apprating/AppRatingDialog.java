// Replaces com.stepstone.apprating:app-rating's AppRatingDialog (not served here) with the members
// RepairFragment calls: a dialog with a title, a description, five stars, the note for the chosen
// number of stars and a comment box, whose buttons call the target fragment's
// RatingDialogListener.
package com.stepstone.apprating;

import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.stepstone.apprating.listener.RatingDialogListener;

import java.util.List;

public final class AppRatingDialog {

    private final FragmentActivity activity;
    private final Builder builder;
    private Fragment targetFragment;

    private AppRatingDialog(FragmentActivity activity, Builder builder) {
        this.activity = activity;
        this.builder = builder;
    }

    /**
     * The request code is ignored here; the library hands it on with the target fragment.
     */
    public AppRatingDialog setTargetFragment(Fragment fragment, int requestCode) {
        targetFragment = fragment;
        return this;
    }

    /**
     * Shows a plain AlertDialog, not the library's dialog fragment, so the dialog is not rebuilt
     * when the activity is recreated.
     */
    public void show() {
        TextView title = textView(builder.titleTextColor);
        title.setText(builder.title);
        title.setTextSize(20);
        TextView description = textView(builder.descriptionTextColor);
        description.setText(builder.description);
        final TextView note = textView(builder.noteDescriptionTextColor);

        final RatingBar stars = new RatingBar(activity);
        stars.setNumStars(5);
        stars.setStepSize(1);
        stars.setProgressTintList(ColorStateList.valueOf(color(builder.starColor)));
        stars.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                note.setText(rating < 1 ? "" : builder.noteDescriptions.get((int) rating - 1));
            }
        });
        stars.setRating(builder.defaultRating);

        final EditText comment = new EditText(activity);
        comment.setText(builder.defaultComment);
        comment.setTextColor(color(builder.commentTextColor));
        comment.setHintTextColor(color(builder.hintTextColor));
        comment.setBackgroundColor(color(builder.commentBackgroundColor));

        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        int padding = (int) (20 * activity.getResources().getDisplayMetrics().density);
        layout.setPadding(padding, padding, padding, 0);
        layout.addView(title);
        layout.addView(description);
        layout.addView(stars, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        layout.addView(note);
        if (builder.commentInputEnabled) {
            layout.addView(comment);
        }

        // No neutral button can be set here, so onNeutralButtonClicked is never called; the
        // library offers one.
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setView(layout)
                .setCancelable(builder.cancelable)
                .setPositiveButton(builder.positiveButtonText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String text = builder.commentInputEnabled ? comment.getText().toString() : "";
                        listener().onPositiveButtonClicked((int) stars.getRating(), text);
                    }
                })
                .setNegativeButton(builder.negativeButtonText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener().onNegativeButtonClicked();
                    }
                })
                .create();
        dialog.setCanceledOnTouchOutside(builder.canceledOnTouchOutside);
        dialog.show();
    }

    private RatingDialogListener listener() {
        return (RatingDialogListener) targetFragment;
    }

    private TextView textView(int colorRes) {
        TextView view = new TextView(activity);
        view.setTextColor(color(colorRes));
        return view;
    }

    private int color(int colorRes) {
        return ContextCompat.getColor(activity, colorRes);
    }

    public static final class Builder {

        private int positiveButtonText;
        private int negativeButtonText;
        private List<String> noteDescriptions;
        private int defaultRating;
        private int title;
        private int description;
        private boolean commentInputEnabled;
        private int defaultComment;
        private int starColor;
        private int noteDescriptionTextColor;
        private int titleTextColor;
        private int descriptionTextColor;
        private int hintTextColor;
        private int commentTextColor;
        private int commentBackgroundColor;
        private boolean cancelable;
        private boolean canceledOnTouchOutside;

        public Builder setPositiveButtonText(int text) {
            positiveButtonText = text;
            return this;
        }

        public Builder setNegativeButtonText(int text) {
            negativeButtonText = text;
            return this;
        }

        public Builder setNoteDescriptions(List<String> notes) {
            noteDescriptions = notes;
            return this;
        }

        public Builder setDefaultRating(int rating) {
            defaultRating = rating;
            return this;
        }

        public Builder setTitle(int text) {
            title = text;
            return this;
        }

        public Builder setDescription(int text) {
            description = text;
            return this;
        }

        public Builder setCommentInputEnabled(boolean enabled) {
            commentInputEnabled = enabled;
            return this;
        }

        public Builder setDefaultComment(int text) {
            defaultComment = text;
            return this;
        }

        public Builder setStarColor(int color) {
            starColor = color;
            return this;
        }

        public Builder setNoteDescriptionTextColor(int color) {
            noteDescriptionTextColor = color;
            return this;
        }

        public Builder setTitleTextColor(int color) {
            titleTextColor = color;
            return this;
        }

        public Builder setDescriptionTextColor(int color) {
            descriptionTextColor = color;
            return this;
        }

        public Builder setHintTextColor(int color) {
            hintTextColor = color;
            return this;
        }

        public Builder setCommentTextColor(int color) {
            commentTextColor = color;
            return this;
        }

        public Builder setCommentBackgroundColor(int color) {
            commentBackgroundColor = color;
            return this;
        }

        public Builder setCancelable(boolean value) {
            cancelable = value;
            return this;
        }

        public Builder setCanceledOnTouchOutside(boolean value) {
            canceledOnTouchOutside = value;
            return this;
        }

        public AppRatingDialog create(FragmentActivity activity) {
            return new AppRatingDialog(activity, this);
        }
    }
}
