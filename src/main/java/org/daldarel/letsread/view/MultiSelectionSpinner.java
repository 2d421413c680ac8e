/*
 * The spinner's own adapter always holds exactly one string, the joined choice, which is what the
 * closed spinner shows. performClick opens a dialog in place of the usual dropdown, and each
 * checkbox click writes into the selection array through onClick. A copy of the array taken before
 * the dialog opens is compared on dismiss to decide whether to notify the listener. setItems must
 * come before setSelection, because the selection array takes its length from the items.
 */
package org.daldarel.letsread.view;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatSpinner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A spinner that opens a multiple-choice list of its items and shows the chosen ones, comma
 * separated. The listener hears the chosen indices and strings when a closed dialog leaves the
 * choice changed.
 */
public class MultiSelectionSpinner extends AppCompatSpinner implements DialogInterface.OnMultiChoiceClickListener {

    public interface OnMultipleItemsSelectedListener {
        void selectedIndices(List<Integer> indices);

        void selectedStrings(List<String> strings);
    }

    /**
     * Holds a single entry: the chosen strings joined by ", ", or "" when nothing is chosen.
     */
    private final ArrayAdapter<String> adapter;
    private String[] items = new String[0];
    private boolean[] selection = new boolean[0];
    private OnMultipleItemsSelectedListener listener;

    public MultiSelectionSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        adapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item);
        // Installed once here; the displayed text depends on the spinner always using this
        // adapter.
        super.setAdapter(adapter);
    }

    public void setListener(OnMultipleItemsSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * Replaces the items and clears the choice.
     */
    public void setItems(List<String> items) {
        this.items = items.toArray(new String[0]);
        // A new all-false array with one slot per item, so the positions the dialog reports index
        // it directly.
        selection = new boolean[this.items.length];
        showSelection();
    }

    /**
     * Chooses exactly the given indices, without telling the listener.
     */
    public void setSelection(Integer[] indices) {
        // Example: with items [a, b, c], indices {2, 0} show "a, c". An index outside the items
        // throws ArrayIndexOutOfBoundsException, a null element throws on unboxing, and duplicates
        // change nothing.
        Arrays.fill(selection, false);
        for (Integer index : indices) {
            selection[index] = true;
        }
        showSelection();
    }

    @Override
    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
        // Keeps the shown text in step with each tick while the dialog is open.
        selection[which] = isChecked;
        showSelection();
    }

    @Override
    public boolean performClick() {
        // A copy is needed because the dialog changes selection in place, so comparing the array
        // with itself would always find it unchanged.
        final boolean[] before = selection.clone();
        new AlertDialog.Builder(getContext())
                .setMultiChoiceItems(items, selection, this)
                .setPositiveButton(android.R.string.ok, null)
                .setOnDismissListener(dialog -> {
                    if (listener != null && !Arrays.equals(before, selection)) {
                        listener.selectedIndices(getSelectedIndices());
                        listener.selectedStrings(getSelectedStrings());
                    }
                })
                .show();
        // Returning true marks the click as handled, so the spinner's own dropdown never opens.
        return true;
    }

    /**
     * Indices come out in ascending order, and getSelectedStrings and the displayed text follow
     * that order.
     */
    private List<Integer> getSelectedIndices() {
        List<Integer> indices = new ArrayList<>();
        for (int i = 0; i < selection.length; i++) {
            if (selection[i]) {
                indices.add(i);
            }
        }
        return indices;
    }

    private List<String> getSelectedStrings() {
        List<String> strings = new ArrayList<>();
        for (Integer index : getSelectedIndices()) {
            strings.add(items[index]);
        }
        return strings;
    }

    private void showSelection() {
        adapter.clear();
        adapter.add(TextUtils.join(", ", getSelectedStrings()));
    }
}
