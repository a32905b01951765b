// Stand-in for the MaterialShowcaseView library (uk.co.deanwild.materialshowcaseview): an app tour shown
// once per sequence id. start() shows the items one after another, each after the config's delay (ms,
// on the main looper); dismissing one shows the next. Items without a target view are skipped. A sequence
// id is remembered in the SharedPreferences "showcase_sequences" when its first item is shown;
// start() on a remembered id shows nothing.
package uk.co.deanwild.materialshowcaseview;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class MaterialShowcaseSequence {

    private static final String PREFS_NAME = "showcase_sequences";

    private final Activity activity;
    private final String sequenceId;
    private final List<MaterialShowcaseView> items = new ArrayList<>();
    private ShowcaseConfig config = new ShowcaseConfig();

    public MaterialShowcaseSequence(Activity activity, String sequenceId) {
        this.activity = activity;
        this.sequenceId = sequenceId;
    }

    public void setConfig(ShowcaseConfig config) {
        this.config = config;
    }

    public MaterialShowcaseSequence addSequenceItem(View targetView, String content, String dismissText) {
        return addSequenceItem(new MaterialShowcaseView.Builder(activity)
                .setTarget(targetView)
                .setContentText(content)
                .setDismissText(dismissText)
                .build());
    }

    public MaterialShowcaseSequence addSequenceItem(MaterialShowcaseView sequenceItem) {
        if (sequenceItem.target != null) {
            items.add(sequenceItem);
        }
        return this;
    }

    public void start() {
        SharedPreferences prefs = activity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (items.isEmpty() || prefs.getBoolean(sequenceId, false)) {
            return;
        }
        prefs.edit().putBoolean(sequenceId, true).apply();
        showItem(0);
    }

    private void showItem(final int position) {
        if (position >= items.size()) {
            return;
        }
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                items.get(position).show(activity, new Runnable() {
                    @Override
                    public void run() {
                        showItem(position + 1);
                    }
                });
            }
        }, config.delay);
    }
}
