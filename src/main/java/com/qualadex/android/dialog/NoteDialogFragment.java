package com.qualadex.android.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.Utils;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.NoteState;
import com.qualadex.android.model.Syncable;

import java.util.HashMap;

public class NoteDialogFragment extends SuperDialogFragment implements View.OnClickListener {

  private static final String KEY_NOTE_STATE = "key_note_state";
  private static final String KEY_NOTABLE_ASSET = "key_notable_asset";
  private static final String KEY_CONTEXT_ASSET = "key_context_asset";

  private ImageView mCloseButton;
  private TextView mTitleText;
  private Button mSubmitButton;
  private ImageView mDeleteButton;
  private EditText mInputText;

  private NoteState mNoteState;
  
  private Syncable mNotableAsset;
  private Syncable mContextAsset;

  private OnUpdateListener mOnUpdateListener;

  /**
   * Close the dialog and send the updated note to the listener.
   */
  private void close() {
    Debug.v();
    // After a delete, mNoteState is null here, and the listener gets null so the host clears the
    // note it shows.
    if (mOnUpdateListener != null) {
        mOnUpdateListener.onUpdate(mNoteState);
    }
    // Allowing state loss lets the dialog close even after the host has saved its instance state.
    dismissAllowingStateLoss();
  }
  
  /**
   * Prompt the user if they really want to delete the note.
   */
  private void delete() {
    Debug.v();
    new CustomDialogFragment.Builder(mContext)
            .setIcon(R.drawable.ic_alert)
            .setSubTitle(R.string.delete_note_confirmation)
            .setNegativeButton(R.string.delete, new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int which) {
                Debug.v();
                final long currentTime = System.currentTimeMillis();
                // The deletion is recorded as a flagged, time-stamped update rather than a
                // removal, so the saved state carries both the deleted flag and the new timestamp.
                mNoteState.setUpdatedAt(currentTime);
                mNoteState.setDeleted(true);
                AssetHelper.saveState(mContext, mNoteState);
                // Clearing the state before close() means the update listener gets null after a
                // delete.
                mNoteState = null;
                HashMap<String, String> eventProps = new HashMap<>();
                // This reads mNotableAsset unconditionally, so a delete needs a non-null notable
                // asset even though newInstance accepts null.
                eventProps.put(getString(R.string.property_asset_id), String.valueOf(mNotableAsset.getId()));
                eventProps.put(getString(R.string.property_asset_type), mNotableAsset.getType());
                Analytics.getInstance().trackEvent(R.string.event_deleted_note, eventProps);
                close();
              }
            })
            .setNeutralButton(android.R.string.cancel, null)
            .create()
            .show(getParentFragmentManager(), CustomDialogFragment.class.getSimpleName());
  }

  /**
   * Use this factory method to create an instance.
   * 
   * @param navigationItemAsset The lowest order asset belonging to the current navigation path.
   * @param noteState Existing note state associated with the notable asset (if one exists).
   * @param notableAsset The asset that is "taking" the note.
   * @param contextAsset The asset relative to which the user originally navigated to the note dialog.
   * 
   * @return A new instance of fragment NoteDialogFragment.
   */
  public static <T extends Syncable> NoteDialogFragment newInstance(@NonNull final NavigationItemAsset navigationItemAsset,
                                                                @Nullable final NoteState noteState,
                                                                @Nullable final T notableAsset,
                                                                @Nullable final T contextAsset) {
    Debug.v();
    NoteDialogFragment fragment = new NoteDialogFragment();
    Bundle args = new Bundle();
    args.putParcelable(KEY_NAVIGATION_ITEM, navigationItemAsset);
    args.putParcelable(KEY_NOTE_STATE, noteState);
    // The casts assume every Syncable passed in is also Parcelable; any other type fails here with
    // a ClassCastException.
    args.putParcelable(KEY_NOTABLE_ASSET, (Parcelable) notableAsset);
    args.putParcelable(KEY_CONTEXT_ASSET, (Parcelable) contextAsset);
    fragment.setArguments(args);
    return fragment;
  }
  
  /**
   * Either create a new note asset, or update the existing one with the latest content
   * and underlying asset details. Then close the dialog.
   */
  private void save() {
    Debug.v();
    final String noteContent = mInputText.getText().toString();
    HashMap<String, String> eventProps = new HashMap<>();
    // Both the create and edit paths read mNotableAsset, so saving needs a non-null notable asset.
    eventProps.put(getString(R.string.property_asset_id), String.valueOf(mNotableAsset.getId()));
    eventProps.put(getString(R.string.property_asset_type), mNotableAsset.getType());
    // A null state means no note exists yet, so a new one is built from the two assets; otherwise
    // the existing note keeps its identity and gets new content and time.
    if (mNoteState == null) {
      mNoteState = AssetHelper.createNoteState(mNotableAsset, mContextAsset, noteContent);
      Analytics.getInstance().trackEvent(R.string.event_created_note, eventProps);
    }
    else {
      final long currentTime = System.currentTimeMillis();
      mNoteState.setUpdatedAt(currentTime);
      mNoteState.setContent(noteContent);
      Analytics.getInstance().trackEvent(R.string.event_edited_note, eventProps);
    }
    AssetHelper.saveState(mContext, mNoteState);
    close();
  }

  /**
   * Set the note dialog's soft input mode to "resize", which causes the
   * layout to automatically resize to adjust for the software keyboard.
   */
  private void setSoftInputModeResize() {
    Debug.v();
    final Dialog dialog = getDialog();
    if (dialog != null) {
      Window window = dialog.getWindow();
      if (window != null) {
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
      }
    }
  }

  /**
   * Handle onClick events for Buttons.
   *
   * @param view The view that was clicked.
   */
  @Override
  public void onClick(View view) {
    Debug.v();
    // The keyboard is hidden before any action, so it does not stay open over the confirmation
    // prompt or after the dialog closes.
    Utils.hideKeyboard(mContext, mInputText);
    final int id = view.getId();
    switch (id) {
      case R.id.close:
        Analytics.getInstance().trackEvent(R.string.event_dismissed_notes_screen);
        close();
        break;
      case R.id.button_submit:
        save();
        break;
      case R.id.button_delete:
        delete();
        break;
    }
  }
  
  /**
   * Pull in arguments to figure out what needs to be rendered.
   * 
   * @param savedInstanceState If the fragment is being re-created from a previous saved state, this is the state.
   */
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Debug.v();
    Bundle args= getArguments();
    if (args != null) {
      mNavigationItemAsset = args.getParcelable(KEY_NAVIGATION_ITEM);
      mNoteState = args.getParcelable(KEY_NOTE_STATE);
      mNotableAsset = args.getParcelable(KEY_NOTABLE_ASSET);
      mContextAsset = args.getParcelable(KEY_CONTEXT_ASSET);
    }
    Analytics.getInstance().trackEvent(R.string.event_viewed_notes_screen);
  }

  /**
   * Setup the fragment's layout.
   * 
   * @param inflater The standard inflater used to programmatically render contained views.
   * @param container The optional root view to attach any newly instantiated children to.
   * @param savedInstanceState If the fragment is being re-created from a previous saved state, this is the state.
   * 
   * @return The top level inflated view to be displayed within this fragment.
   */
  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
    Debug.v();
    mDialogLayout = inflater.inflate(R.layout.fragment_note, container, false);
    View bottomBar = mDialogLayout.findViewById(R.id.bottom_bar);
    // Focus goes to the bottom bar so the text field does not take focus, and raise the keyboard,
    // as soon as the dialog opens.
    bottomBar.requestFocus();
    
    mCloseButton = (ImageView) mDialogLayout.findViewById(R.id.close);
    mCloseButton.setOnClickListener(this);
    mTitleText = (TextView) mDialogLayout.findViewById(R.id.title);
   
    mSubmitButton = (Button) mDialogLayout.findViewById(R.id.button_submit);
    mSubmitButton.setOnClickListener(this);

    mDeleteButton = (ImageView) mDialogLayout.findViewById(R.id.button_delete);
    mDeleteButton.setOnClickListener(this);
    
    mInputText = (EditText) mDialogLayout.findViewById(R.id.text_input);
    mInputText.setOnFocusChangeListener((view, focused) -> mInputText.setCursorVisible(focused));
    mInputText.addTextChangedListener(new TextWatcher() {

      @Override
      public void afterTextChanged(Editable editable) {
        final String content = editable.toString();
        // Submit stays enabled only while the text is non-empty, so an empty note cannot be saved
        // through the button.
        mSubmitButton.setEnabled(!TextUtils.isEmpty(content));
      }

      @Override
      public void beforeTextChanged(CharSequence charsequence, int i, int j, int k) {
      }

      @Override
      public void onTextChanged(CharSequence charsequence, int i, int j, int k) {
      }
    });

    if (mNoteState == null) {
      // mNavigationItemAsset comes from the arguments, so an instance built without newInstance
      // has a null asset and throws here.
      mTitleText.setText(mContext.getString(R.string.create_a_note_for_x, mNavigationItemAsset.getName()));
      mDeleteButton.setVisibility(View.GONE);
    } else {
      mTitleText.setText(mContext.getString(R.string.view_note_for_x, mNavigationItemAsset.getName()));
      mDeleteButton.setVisibility(View.VISIBLE);
      // Setting the text fires afterTextChanged and enables submit, but the line below disables it
      // again, so an existing note can only be submitted after an edit.
      mInputText.setText(mNoteState.getContent());
    }

    // The dialog window may not exist yet at this point, so onResume applies the mode again.
    setSoftInputModeResize();
    mInputText.setCursorVisible(false);
    mSubmitButton.setEnabled(false);

    return mDialogLayout;
  }

  @Override
  public void onResume() {
    super.onResume();
    Debug.v();
    // This is posted so it runs after the window is attached, when getDialog().getWindow() is
    // available.
    mDialogLayout.post(() -> setSoftInputModeResize());
  }

  /**
   * Set a callback method to fire when the the user closes (submits) the note.
   * 
   * @param onUpdateListener The callback method to fire.
   */
  public void setOnUpdateListener(@NonNull final OnUpdateListener onUpdateListener) {
    Debug.v();
    mOnUpdateListener = onUpdateListener;
  }
  
  /**
   * Callback methods for when the user changes an existing note, or
   * creates a totally new one; null when the user deleted the note.
   */
  public interface OnUpdateListener {
    void onUpdate(@Nullable final NoteState noteState);
  }
}
