package org.obveria.activity;

import android.os.Bundle;

import org.obveria.R;
import org.obveria.fragment.DynamicFormFragment;
import org.obveria.model.PostFormTemplateModel;

/**
 * The form of a new post or child post: hosts DynamicFormFragment with the extras of
 * MapFormFragment (request 1003) or PostInfoActivity (request 1005).
 */
public class DynamicFormActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Bundle args = getIntent().getExtras();
        // The fragment reads the keys that FormListViewFragment gives it; its two other callers
        // name these differently.
        if (args.containsKey("selected_template_id")) {
            args.putString("template_id", args.getString("selected_template_id"));
            args.putBoolean("moderation_required", args.getBoolean("post_moderation_required"));
        }
        // When both keys come, prefill_template_data replaces template_model_data.
        if (args.containsKey("prefill_template_data"))
            args.putSerializable("template_model_data", args.getSerializable("prefill_template_data"));
        // Each caller must supply one of the two model keys, or the cast gives null and getName()
        // throws.
        setActionBarTitle(((PostFormTemplateModel) args.getSerializable("template_model_data")).getName());
        // The title is set on every creation, but the fragment is added only the first time.
        if (savedInstanceState == null) {
            DynamicFormFragment dynamicFormFragment = new DynamicFormFragment();
            dynamicFormFragment.setArguments(args);
            getSupportFragmentManager().beginTransaction().add(R.id.container, dynamicFormFragment).commit();
        }
    }
}
