/*
 * Lets the user pick one of three text sizes and one of three colour styles, each marked by a
 * visible indicator image. onCreateDialog fills the localised labels, copies the current TextModel
 * and shows the indicators that match its background colour and size. onStyle, wired to the six
 * option views, swaps the indicator and writes the choice into the copy. Only the OK button passes
 * the copy to the listener.
 */
package org.daldarel.letsread.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialogFragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import org.daldarel.letsread.LetsReadApplication;
import org.daldarel.letsread.R;
import org.daldarel.letsread.entities.model.TextModel;
import org.daldarel.letsread.entities.model.localisation.LocalisationText;
import org.daldarel.letsread.utils.LocalisationUtils;

/**
 * Dialog for choosing text size and colour style. It edits a copy of the application's TextModel
 * and reports it only when the OK button is pressed.
 */
public class TextStylingDialog extends AppCompatDialogFragment {
    @BindView(R.id.style1Indicator)
    ImageView style1Indicator;
    @BindView(R.id.style2Indicator)
    ImageView style2Indicator;
    @BindView(R.id.style3Indicator)
    ImageView style3Indicator;
    @BindView(R.id.size3Indicator)
    ImageView size3Indicator;
    @BindView(R.id.size2Indicator)
    ImageView size2Indicator;
    @BindView(R.id.size1Indicator)
    ImageView size1Indicator;
    @BindView(R.id.lblTextSize)
    TextView lblTextSize;
    @BindView(R.id.tvTextSizeSmall)
    TextView tvTextSizeSmall;
    @BindView(R.id.tvTextSizeMedium)
    TextView tvTextSizeMedium;
    @BindView(R.id.tvTextSizeLarge)
    TextView tvTextSizeLarge;
    @BindView(R.id.lblTextStyle)
    TextView lblTextStyle;
    @BindView(R.id.tvTextStyleSmall)
    TextView tvTextStyleSmall;
    @BindView(R.id.tvTextStyleMedium)
    TextView tvTextStyleMedium;
    @BindView(R.id.tvTextStyleLarge)
    TextView tvTextStyleLarge;
    /**
     * The indicators now visible; onStyle hides these before showing the newly tapped one.
     */
    ImageView styleIndicator;
    ImageView sizeIndicator;
    private OnFontFormattingChangeListener listener;
    /**
     * The working copy made in onCreateDialog; onStyle changes it and OK hands it on.
     */
    private TextModel textModel;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LocalisationText localisationText = LocalisationUtils.getCurrentLocalisation();

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        View rootView = getActivity().getLayoutInflater().inflate(R.layout.fragment_text_styling, null);
        ButterKnife.bind(this, rootView);

        // Each of the six sample views gets the same aa text.
        lblTextSize.setText(localisationText.getFields().size2);
        tvTextSizeSmall.setText(localisationText.getFields().aa);
        tvTextSizeMedium.setText(localisationText.getFields().aa);
        tvTextSizeLarge.setText(localisationText.getFields().aa);

        lblTextStyle.setText(localisationText.getFields().style2);
        tvTextStyleSmall.setText(localisationText.getFields().aa);
        tvTextStyleMedium.setText(localisationText.getFields().aa);
        tvTextStyleLarge.setText(localisationText.getFields().aa);

        // A copy of the application's TextModel, so the taps in onStyle change nothing until OK
        // hands it to the listener.
        TextModel current = LetsReadApplication.getInstance().getTextStyle();
        textModel = new TextModel(current.getTextSize(), current.getTextColor(), current.getBackgroundColor());

        // Picks the style indicator from the background colour: vintage shows style2Indicator, and
        // any colour outside the three falls back to style1Indicator.
        switch (textModel.getBackgroundColor()) {
            case R.color.white:
                styleIndicator = style1Indicator;
                break;
            case R.color.vintage:
                styleIndicator = style2Indicator;
                break;
            case R.color.black:
                styleIndicator = style3Indicator;
                break;
            default:
                styleIndicator = style1Indicator;
        }

        // Sizes 20, 24 and 32 map to the first, second and third indicator; another size such as
        // 28 shows size1Indicator but keeps 28 in textModel until a size is tapped.
        switch (textModel.getTextSize()) {
            case 20:
                sizeIndicator = size1Indicator;
                break;
            case 24:
                sizeIndicator = size2Indicator;
                break;
            case 32:
                sizeIndicator = size3Indicator;
                break;
            default:
                sizeIndicator = size1Indicator;
        }

        // Runs after both switches, which assign on every path, so neither indicator is null here.
        styleIndicator.setVisibility(View.VISIBLE);
        sizeIndicator.setVisibility(View.VISIBLE);

        builder.setView(rootView);
        builder.setTitle(localisationText.getFields().text_settings);
        // The only path to the listener; closing the dialog any other way discards the edited
        // copy.
        builder.setPositiveButton(localisationText.getFields().ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // With no listener set, the choice is dropped and the dialog just closes.
                if (listener != null) {
                    listener.onFontFormattingChanged(textModel);
                }

                dismiss();
            }
        });

        return builder.create();
    }

    @OnClick({
            R.id.size1,
            R.id.size2,
            R.id.size3,
            R.id.style1,
            R.id.style2,
            R.id.style3
    })
    public void onStyle(View view) {
        // Each branch hides the old indicator before showing the new one, so tapping the option
        // already chosen leaves its indicator visible.
        switch (view.getId()) {
            case R.id.size1:
                sizeIndicator.setVisibility(View.INVISIBLE);
                size1Indicator.setVisibility(View.VISIBLE);

                sizeIndicator = size1Indicator;
                // These sizes must stay equal to the cases in onCreateDialog, or reopening the
                // dialog shows size1Indicator.
                textModel.setTextSize(20);
                break;

            case R.id.size2:
                sizeIndicator.setVisibility(View.INVISIBLE);
                size2Indicator.setVisibility(View.VISIBLE);

                sizeIndicator = size2Indicator;
                textModel.setTextSize(24);
                break;

            case R.id.size3:
                sizeIndicator.setVisibility(View.INVISIBLE);
                size3Indicator.setVisibility(View.VISIBLE);

                sizeIndicator = size3Indicator;
                textModel.setTextSize(32);
                break;

            // Style taps set the background and text colour together, while size taps change only
            // the size.
            case R.id.style1:
                styleIndicator.setVisibility(View.INVISIBLE);
                style1Indicator.setVisibility(View.VISIBLE);

                styleIndicator = style1Indicator;
                //black on white
                textModel.setBackgroundColor(R.color.white);
                // A style sets both colours, but only the background decides which indicator shows
                // when the dialog opens.
                textModel.setTextColor(R.color.black);
                break;

            case R.id.style2:
                styleIndicator.setVisibility(View.INVISIBLE);
                style2Indicator.setVisibility(View.VISIBLE);

                styleIndicator = style2Indicator;
                //black on vintage
                textModel.setBackgroundColor(R.color.vintage);
                textModel.setTextColor(R.color.black);
                break;

            case R.id.style3:
                styleIndicator.setVisibility(View.INVISIBLE);
                style3Indicator.setVisibility(View.VISIBLE);

                styleIndicator = style3Indicator;
                //white on black
                textModel.setBackgroundColor(R.color.black);
                textModel.setTextColor(R.color.white);
                break;
        }
    }

    /**
     * Must be set before OK is pressed; the listener receives the dialog's own TextModel copy.
     */
    public void setOnFontFormattingChangeListener(OnFontFormattingChangeListener listener) {
        this.listener = listener;
    }

    public interface OnFontFormattingChangeListener {
        /**
         * Receives the edited copy, not the application's TextModel, so applying it is left to the
         * listener.
         */
        void onFontFormattingChanged(TextModel textModel);
    }
}
