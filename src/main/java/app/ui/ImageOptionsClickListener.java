/*
 * Handles clicks from the controls of OptionsImage, with each instance fixed to one control by its
 * kind. Kinds 0 and 1 both finish the activity. Kind 2 sets watermarkType to 1, saves and moves to
 * OptionsText. Kind 3 only sets watermarkType to 2. Kind 4 opens an image document picker through
 * imagePickerLauncher if permission was granted. Kinds 5 and 6 both open DialogAbout, and 7 and 8
 * copy a flip checkbox into its field and redraw the preview. Kind 9 shows the recent-watermarks
 * context menu. Any other kind builds a sticker dialog with thirteen thumbnails, each wired to a
 * StickerPickListener.
 */
package app.ui;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.ixnenix.addwatermark.DialogAbout;
import com.ixnenix.addwatermark.OptionsImage;
import com.ixnenix.addwatermark.OptionsText;
import com.ixnenix.addwatermark.R;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

/**
 * Click handlers for the buttons and checkboxes of {@link OptionsImage},
 * selected by {@code kind}. The last kind opens the sticker dialog, whose
 * entries are handled by {@link StickerPickListener}.
 */
public final class ImageOptionsClickListener implements View.OnClickListener {
    /**
     * Chooses the branch in onClick; any value outside 0..9 opens the sticker dialog.
     */
    public final int kind;
    /**
     * The activity whose fields and methods every branch reads or changes.
     */
    public final OptionsImage image;

    public ImageOptionsClickListener(OptionsImage image, int kind) {
        this.kind = kind;
        this.image = image;
    }

    @Override
    public void onClick(View v) {
        switch (kind) {
            case 0: {
                image.finish();
                return;
            }
            case 1: {
                image.finish();
                return;
            }
            case 2: {
                image.watermarkType = 1;
                // Settings are saved before OptionsText starts and this activity finishes, so the
                // new watermarkType is stored before the screen is left.
                image.saveSettings();
                image.startActivity(new Intent(image, OptionsText.class));
                image.finish();
                return;
            }
            case 3: {
                image.watermarkType = 2;
                // Only the field changes here; nothing is saved and the preview is not redrawn.
                return;
            }
            case 4: {
                // Without the granted flag the picker is never launched, and an error dialog with
                // the access_not_granted text is shown instead.
                if (!image.writePermissionGranted) {
                    image.showErrorDialog(image.getString(R.string.access_not_granted));
                    return;
                }
                Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType("image/*");
                image.imagePickerLauncher.launch(intent);
                return;
            }
            case 5: {
                image.startActivity(new Intent(image, DialogAbout.class));
                return;
            }
            case 6: {
                image.startActivity(new Intent(image, DialogAbout.class));
                return;
            }
            case 7: {
                // The checkbox is read at click time, so the field takes the state after the
                // toggle, and updatePreview then redraws with it.
                image.flipHorizontal = image.flipHorizontalCheckBox.isChecked();
                image.updatePreview();
                return;
            }
            case 8: {
                image.flipVertical = image.flipVerticalCheckBox.isChecked();
                image.updatePreview();
                return;
            }
            case 9: {
                // Opens the context menu that OptionsImage registered on the recent watermarks
                // button.
                image.recentWatermarksButton.showContextMenu();
                return;
            }
            default: {
                // A new dialog is built on each click, themed with the number_dialog style;
                // setCancelable(true) lets the back key close it without a choice.
                Dialog dialog = new Dialog(image, R.style.number_dialog);
                dialog.setContentView(R.layout.dialog_stickers);
                dialog.setTitle(R.string.tab_image_btn_predefined_watermarks);
                dialog.setCancelable(true);
                // stickerResourceIds needs at least 13 entries, or opening the dialog throws
                // ArrayIndexOutOfBoundsException. Each thumbnail is resized to a size by size
                // square before being loaded into its view.
                int size = image.stickerSize;
                int[] stickers = image.stickerResourceIds;

                ImageView sticker0 = dialog.findViewById(R.id.iv_sticker_0);
                // Each sticker resource loads asynchronously through Picasso. centerInside fits
                // the whole sticker in the size by size square without cropping, unlike the
                // center-cropped history thumbnails.
                RequestCreator request0 = Picasso.with(image.imagePreview.getContext()).load(stickers[0]);
                request0.resize(size, size);
                request0.centerInside();
                request0.into(sticker0);

                ImageView sticker1 = dialog.findViewById(R.id.iv_sticker_1);
                RequestCreator request1 = Picasso.with(image.imagePreview.getContext()).load(stickers[1]);
                request1.resize(size, size);
                request1.centerInside();
                request1.into(sticker1);

                ImageView sticker2 = dialog.findViewById(R.id.iv_sticker_2);
                RequestCreator request2 = Picasso.with(image.imagePreview.getContext()).load(stickers[2]);
                request2.resize(size, size);
                request2.centerInside();
                request2.into(sticker2);

                ImageView sticker3 = dialog.findViewById(R.id.iv_sticker_3);
                RequestCreator request3 = Picasso.with(image.imagePreview.getContext()).load(stickers[3]);
                request3.resize(size, size);
                request3.centerInside();
                request3.into(sticker3);

                ImageView sticker4 = dialog.findViewById(R.id.iv_sticker_4);
                RequestCreator request4 = Picasso.with(image.imagePreview.getContext()).load(stickers[4]);
                request4.resize(size, size);
                request4.centerInside();
                request4.into(sticker4);

                ImageView sticker5 = dialog.findViewById(R.id.iv_sticker_5);
                RequestCreator request5 = Picasso.with(image.imagePreview.getContext()).load(stickers[5]);
                request5.resize(size, size);
                request5.centerInside();
                request5.into(sticker5);

                ImageView sticker6 = dialog.findViewById(R.id.iv_sticker_6);
                RequestCreator request6 = Picasso.with(image.imagePreview.getContext()).load(stickers[6]);
                request6.resize(size, size);
                request6.centerInside();
                request6.into(sticker6);

                ImageView sticker7 = dialog.findViewById(R.id.iv_sticker_7);
                RequestCreator request7 = Picasso.with(image.imagePreview.getContext()).load(stickers[7]);
                request7.resize(size, size);
                request7.centerInside();
                request7.into(sticker7);

                ImageView sticker8 = dialog.findViewById(R.id.iv_sticker_8);
                RequestCreator request8 = Picasso.with(image.imagePreview.getContext()).load(stickers[8]);
                request8.resize(size, size);
                request8.centerInside();
                request8.into(sticker8);

                ImageView sticker9 = dialog.findViewById(R.id.iv_sticker_9);
                RequestCreator request9 = Picasso.with(image.imagePreview.getContext()).load(stickers[9]);
                request9.resize(size, size);
                request9.centerInside();
                request9.into(sticker9);

                ImageView sticker10 = dialog.findViewById(R.id.iv_sticker_10);
                RequestCreator request10 = Picasso.with(image.imagePreview.getContext()).load(stickers[10]);
                request10.resize(size, size);
                request10.centerInside();
                request10.into(sticker10);

                ImageView sticker11 = dialog.findViewById(R.id.iv_sticker_11);
                RequestCreator request11 = Picasso.with(image.imagePreview.getContext()).load(stickers[11]);
                request11.resize(size, size);
                request11.centerInside();
                request11.into(sticker11);

                ImageView sticker12 = dialog.findViewById(R.id.iv_sticker_12);
                RequestCreator request12 = Picasso.with(image.imagePreview.getContext()).load(stickers[12]);
                request12.resize(size, size);
                request12.centerInside();
                request12.into(sticker12);

                // Every listener gets the same dialog, so a pick can dismiss it, and index i
                // matches the stickers[i] thumbnail loaded above into that view.
                sticker0.setOnClickListener(new StickerPickListener(image, dialog, 0));
                sticker1.setOnClickListener(new StickerPickListener(image, dialog, 1));
                sticker2.setOnClickListener(new StickerPickListener(image, dialog, 2));
                sticker3.setOnClickListener(new StickerPickListener(image, dialog, 3));
                sticker4.setOnClickListener(new StickerPickListener(image, dialog, 4));
                sticker5.setOnClickListener(new StickerPickListener(image, dialog, 5));
                sticker6.setOnClickListener(new StickerPickListener(image, dialog, 6));
                sticker7.setOnClickListener(new StickerPickListener(image, dialog, 7));
                sticker8.setOnClickListener(new StickerPickListener(image, dialog, 8));
                sticker9.setOnClickListener(new StickerPickListener(image, dialog, 9));
                sticker10.setOnClickListener(new StickerPickListener(image, dialog, 10));
                sticker11.setOnClickListener(new StickerPickListener(image, dialog, 11));
                sticker12.setOnClickListener(new StickerPickListener(image, dialog, 12));
                // Shown only after all thirteen views have their image requests and listeners set.
                dialog.show();
                return;
            }
        }
    }
}
