/*
 * A dialog that collects a title and description for a new custom exercise. Its save and cancel
 * buttons both close it, and only save passes the trimmed texts to the listener set through
 * setOnAddExerciseFragmentListener; with no listener set, save just closes the dialog.
 */
package com.pribetix.sevenworkout.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.pribetix.sevenworkout.R;

/**
 * Asks the title and description of a new custom exercise and hands them to the listener on save.
 */
public class AddExerciseFragment extends DialogFragment implements View.OnClickListener {
    private EditText titleEditText;
    private EditText contentEditText;
    private OnAddExerciseFragmentListener onAddExerciseFragmentListener;

    @Override
    public
    @Nullable
    View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_add_exercise, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        titleEditText = (EditText) view.findViewById(R.id.title_edit_text);
        contentEditText = (EditText) view.findViewById(R.id.content_edit_text);
        view.findViewById(R.id.save_button).setOnClickListener(this);
        view.findViewById(R.id.cancel_button).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Dismissing comes first, so either button closes the dialog; the EditText references kept
        // in onViewCreated are still read after it.
        dismiss();

        // Both texts are trimmed, so " Morning " reaches onSave as "Morning"; an empty field gives
        // an empty string, not null.
        if (v.getId() == R.id.save_button && onAddExerciseFragmentListener != null) {
            onAddExerciseFragmentListener.onSave(titleEditText.getText().toString().trim(),
                    contentEditText.getText().toString().trim());
        }
    }

    /**
     * Replaces any earlier listener; passing null makes save behave like cancel.
     */
    public void setOnAddExerciseFragmentListener(OnAddExerciseFragmentListener onAddExerciseFragmentListener) {
        this.onAddExerciseFragmentListener = onAddExerciseFragmentListener;
    }

    public interface OnAddExerciseFragmentListener {
        public void onSave(String title, String content);
    }
}
