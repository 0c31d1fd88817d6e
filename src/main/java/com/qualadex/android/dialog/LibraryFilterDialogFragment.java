/*
 * Shows a list of library filter choices in one of two styles and returns the user's pick.
 * newInstance packs the style, title, choices and current index into the arguments. onCreate keeps
 * only the style and title, and the whole arguments bundle is passed unchanged to
 * LibraryFilterDialogAdapter. Tapping a row dismisses with that row's tag as the result string;
 * the close button dismisses with no result.
 */
package com.qualadex.android.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringDef;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.qualadex.android.R;
import com.qualadex.android.adapter.LibraryFilterDialogAdapter;
import com.qualadex.android.ui.RecyclerViewListDivider;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.Objects;

/**
 * Displays dialog for user's library menu filters.
 */
public class LibraryFilterDialogFragment extends SuperDialogFragment {

    /**
     * SOURCE retention means only lint checks the allowed values. At runtime any other string is
     * accepted and simply gets the non-LIST layout.
     */
    @StringDef({
            Style.LIST,
            Style.RADIO_BUTTON
    })
    @Retention(RetentionPolicy.SOURCE)
    public @interface Style {
        String LIST = "list";
        String RADIO_BUTTON = "radio_button";
    }

    /**
     * Public keys; the same bundle goes to the adapter, so renaming a key affects both classes.
     */
    public static final String ARGS_LAYOUT_STYLE = "args_layout_style";
    public static final String ARGS_TITLE = "args_title";
    public static final String ARGS_CHOICES = "args_choices";
    public static final String ARGS_CURRENT_SELECTION_INDEX = "args_current_selection_index";

    private String mLayoutStyle;
    private String mTitle;

    /**
     * Creates a new instance of filter fragment.
     * @param layoutStyle accepts {@link Style#LIST} or {@link Style#RADIO_BUTTON}.
     * @param title the title to display in heading of fragment.
     * @param choices the various options user can select.
     * @param currentSelectionIndex index to enable radio button.
     * @return {@link LibraryFilterDialogFragment}
     */
    public static LibraryFilterDialogFragment newInstance(@Style String layoutStyle,
                                                          @NonNull String title,
                                                          @NonNull ArrayList<String> choices,
                                                          int currentSelectionIndex) {
        Bundle args = new Bundle();
        args.putString(ARGS_LAYOUT_STYLE, layoutStyle);
        args.putString(ARGS_TITLE, title);
        args.putStringArrayList(ARGS_CHOICES, choices);
        args.putInt(ARGS_CURRENT_SELECTION_INDEX, currentSelectionIndex);
        LibraryFilterDialogFragment fragment = new LibraryFilterDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (null != args) {
            mLayoutStyle = args.getString(ARGS_LAYOUT_STYLE);
            mTitle = args.getString(ARGS_TITLE);
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        // The HLT_NoActionBar style is passed here so the dialog takes that theme instead of the
        // default alert look.
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(mContext, R.style.HLT_NoActionBar);

        // Inflated with no parent because the AlertDialog attaches the view later through setView.
        mDialogLayout = inflater.inflate(R.layout.fragment_library_filter_dialog, null);
        // Set toolbar title.
        TextView titleTextView = mDialogLayout.findViewById(R.id.title);
        titleTextView.setText(mTitle);
        // Set toolbar close action.
        View closeButton = mDialogLayout.findViewById(R.id.btn_close);
        // dismissAllowingStateLoss avoids the IllegalStateException that dismiss would throw after
        // the host's state is saved.
        closeButton.setOnClickListener(view -> dismissAllowingStateLoss());
        // Initialize and configure list of choices.
        RecyclerView recyclerView = mDialogLayout.findViewById(R.id.recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        // Only the LIST style gets row dividers and the bottom divider; RADIO_BUTTON shows
        // neither.
        if (Style.LIST.equals(mLayoutStyle)) {
            recyclerView.addItemDecoration(new RecyclerViewListDivider(mContext) {
                @Override
                protected boolean isIgnoreViewId(int viewId) {
                    // Views with the title_holder id get no divider drawn under them.
                    return (R.id.title_holder == viewId);
                }
            });
            mDialogLayout.findViewById(R.id.bottom_divider).setVisibility(View.VISIBLE);
        }
        // Create and assign adapter.
        LibraryFilterDialogAdapter adapter = new LibraryFilterDialogAdapter(mContext, getArguments(), v -> {
            // Objects.toString with a null default passes null rather than the string "null" when
            // a row has no tag.
            String selectedValue = Objects.toString(v.getTag(), null);
            dismissWithResult(selectedValue);
        });
        recyclerView.setAdapter(adapter);

        // Set view and return dialog.
        dialogBuilder.setView(mDialogLayout);
        return dialogBuilder.create();
    }
}
