// Replaces com.stepstone.apprating:app-rating (not served here): what the rating dialog's buttons
// call on its target fragment.
package com.stepstone.apprating.listener;

import org.jetbrains.annotations.NotNull;

public interface RatingDialogListener {

    void onPositiveButtonClicked(int rate, @NotNull String comment);

    void onNegativeButtonClicked();

    void onNeutralButtonClicked();
}
