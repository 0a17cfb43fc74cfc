// Small working replacement for the MaterialShowcaseView library's sequence: each step is a dialog with
// the step's text (titled with the target's label) and a dismiss button, shown one after another after
// the configured delay. A sequence id is shown only once; started ids are kept in SharedPreferences.
package uk.co.deanwild.materialshowcaseview;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Steps never highlight the target view, unlike the library's overlay, which spotlights it; only a
 * TextView target supplies a title. The id is saved as soon as start runs, so a sequence cut short
 * by a finishing activity never shows again.
 */
public class MaterialShowcaseSequence {

    private static final String PREFS = "material_showcase_sequences";

    private final Activity mActivity;
    private final String mSequenceId;
    private final List<CharSequence[]> mItems = new ArrayList<>();
    private ShowcaseConfig mConfig = new ShowcaseConfig();

    public MaterialShowcaseSequence(Activity activity, String sequenceId) {
        mActivity = activity;
        mSequenceId = sequenceId;
    }

    public void setConfig(ShowcaseConfig config) {
        mConfig = config;
    }

    public MaterialShowcaseSequence addSequenceItem(View target, String content, String dismissText) {
        CharSequence title = target instanceof TextView ? ((TextView) target).getText() : null;
        mItems.add(new CharSequence[]{title, content, dismissText});
        return this;
    }

    public void start() {
        SharedPreferences prefs = mActivity.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        if (prefs.getBoolean(mSequenceId, false))
            return;
        prefs.edit().putBoolean(mSequenceId, true).apply();
        showItem(0);
    }

    private void showItem(final int index) {
        if (index >= mItems.size())
            return;
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mActivity.isFinishing())
                    return;
                CharSequence[] item = mItems.get(index);
                new AlertDialog.Builder(mActivity).setTitle(item[0]).setMessage(item[1])
                        .setPositiveButton(item[2], null)
                        .setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                showItem(index + 1);
                            }
                        }).show();
            }
        }, mConfig.getDelay());
    }
}
