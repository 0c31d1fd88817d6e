/*
 * Shows one module section either as its completion page or as its normal page. newInstance packs
 * the section and the completion flag into the arguments, and onCreate restores them into fields.
 * onCreateView then picks the description content and decides whether the complete view stays
 * visible.
 */
package com.qualadex.android.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.qualadex.android.R;
import com.qualadex.android.model.ModuleSectionAsset;
import com.qualadex.android.ui.ContentSmartView;

public class ModuleSectionFragment extends BaseFragment {

    private static final String KEY_MODULE_SECTION = "key_module_section";
    private static final String KEY_COMPLETION_PAGE = "key_completion_page";

    private ModuleSectionAsset mModuleSectionAsset;
    /**
     * This is false when there are no arguments or the key is absent.
     */
    private boolean mCompletionPage;

    public static ModuleSectionFragment newInstance(@NonNull ModuleSectionAsset moduleSectionAsset,
            boolean completionPage) {
        ModuleSectionFragment fragment = new ModuleSectionFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable(KEY_MODULE_SECTION, moduleSectionAsset);
        bundle.putBoolean(KEY_COMPLETION_PAGE, completionPage);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle arguments = getArguments();
        if (arguments != null) {
            mModuleSectionAsset = arguments.getParcelable(KEY_MODULE_SECTION);
            mCompletionPage = arguments.getBoolean(KEY_COMPLETION_PAGE);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_module_section, container, false);

        View complete = mView.findViewById(R.id.complete);
        TextView title = (TextView) mView.findViewById(R.id.title);
        ContentSmartView description = (ContentSmartView) mView.findViewById(R.id.description);

        // Only on the completion page does the complete view keep the layout's visibility, and
        // there the description shows the completion HTML. Every normal page hides the complete
        // view and shows the plain description.
        if (mCompletionPage) {
            description.setContent(null, mModuleSectionAsset.getCompletionPageHtml());
        } else {
            complete.setVisibility(View.GONE);
            description.setContent(null, mModuleSectionAsset.getDescription());
        }

        // Unlike the learning module page, the title is set as given and is not parsed as HTML.
        title.setText(mModuleSectionAsset.getTitle());

        return mView;
    }

    @Override
    public void onClick(View view) {

    }

    @Override
    public void updateView(int viewFlags) {

    }
}
