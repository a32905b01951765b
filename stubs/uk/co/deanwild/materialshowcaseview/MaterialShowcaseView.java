// Stand-in for the MaterialShowcaseView library (uk.co.deanwild.materialshowcaseview): one step of an app
// tour, an overlay over the whole window showing the step's content text and a dismiss button labelled
// with its dismiss text. MaterialShowcaseSequence adds it to the activity's window and removes it when
// the button is tapped. The target view only decides whether the step is shown (no target, no step).
package uk.co.deanwild.materialshowcaseview;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class MaterialShowcaseView extends LinearLayout {

    View target;
    final TextView contentView;
    final Button dismissButton;

    MaterialShowcaseView(Activity activity) {
        super(activity);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        setBackgroundColor(0xCC000000);
        setClickable(true);
        contentView = new TextView(activity);
        contentView.setTextColor(Color.WHITE);
        contentView.setGravity(Gravity.CENTER);
        dismissButton = new Button(activity);
        addView(contentView);
        addView(dismissButton);
    }

    void show(Activity activity, final Runnable onDismissed) {
        dismissButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ViewGroup) getParent()).removeView(MaterialShowcaseView.this);
                onDismissed.run();
            }
        });
        ((ViewGroup) activity.getWindow().getDecorView()).addView(this,
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public static class Builder {

        private final MaterialShowcaseView showcaseView;

        public Builder(Activity activity) {
            showcaseView = new MaterialShowcaseView(activity);
        }

        public Builder setTarget(View target) {
            showcaseView.target = target;
            return this;
        }

        public Builder setDismissText(CharSequence dismissText) {
            showcaseView.dismissButton.setText(dismissText);
            return this;
        }

        public Builder setContentText(CharSequence contentText) {
            showcaseView.contentView.setText(contentText);
            return this;
        }

        // The overlay covers the whole window whatever the shape.
        public Builder withRectangleShape(boolean fullWidth) {
            // fullWidth and the shape are ignored in this stub, unlike the library, where this
            // draws the highlight around the target as a rectangle instead of a circle.
            return this;
        }

        public MaterialShowcaseView build() {
            return showcaseView;
        }
    }
}
