package app.ui;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.ixnenix.addwatermark.DialogAbout;
import com.ixnenix.addwatermark.OptionsImage;
import com.ixnenix.addwatermark.OptionsText;
import com.ixnenix.addwatermark.R;

import v2.e0_2;
import v2.y_2;

/**
 * Click handlers for the buttons and checkboxes of {@link OptionsImage},
 * selected by {@code kind}. The last kind opens the sticker dialog, whose
 * entries are handled by {@link StickerPickListener}.
 */
public final class ImageOptionsClickListener implements View.OnClickListener {
    public final int kind;
    public final OptionsImage image;

    public ImageOptionsClickListener(OptionsImage image, int kind) {
        this.kind = kind;
        this.image = image;
    }

    @Override
    public void onClick(View v) {
        // Kinds 0 and 1 close the screen. Kind 2 switches to text mode and kind 3 sets mode 2.
        // Kind 4 picks an image, and kinds 5 and 6 open About. Kinds 7 and 8 toggle the flips and
        // kind 9 opens the context menu. Any other kind opens the sticker dialog.
        OptionsImage h = image;
        switch (kind) {
            case 0: {
                h.finish();
                return;
            }
            case 1: {
                h.finish();
                return;
            }
            case 2: {
                h.watermarkMode = 1;
                // Settings are saved before OptionsText starts and this screen finishes, so mode 1
                // is stored by then.
                h.saveSettings();
                h.startActivity(new Intent(h, OptionsText.class));
                h.finish();
                return;
            }
            case 3: {
                // Only the field changes here; nothing is saved and the preview is not redrawn.
                h.watermarkMode = 2;
                return;
            }
            case 4: {
                // Without write permission, the error dialog is shown and the picker is never
                // launched.
                if (!h.writePermissionGranted) {
                    h.showErrorDialog(h.getString(R.string.access_not_granted));
                    return;
                }
                Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                // Only URIs that can be opened as a stream are offered; any image MIME type is
                // accepted.
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType("image/*");
                h.imagePickerLauncher.d2(intent);
                return;
            }
            case 5: {
                h.startActivity(new Intent(h, DialogAbout.class));
                return;
            }
            case 6: {
                h.startActivity(new Intent(h, DialogAbout.class));
                return;
            }
            case 7: {
                // The flag is copied from the checkbox state at click time, and the preview is
                // redrawn with it.
                h.flipHorizontal = h.flipHorizontalCheckBox.isChecked();
                h.updatePreview();
                return;
            }
            case 8: {
                h.flipVertical = h.flipVerticalCheckBox.isChecked();
                h.updatePreview();
                return;
            }
            case 9: {
                h.contextMenuView.showContextMenu();
                return;
            }
            default: {
                Dialog dialog = new Dialog(h, R.style.number_dialog);
                dialog.setContentView(R.layout.dialog_stickers);
                dialog.setTitle(R.string.tab_image_btn_predefined_watermarks);
                dialog.setCancelable(true);
                // stickerResIds needs at least 13 entries, or opening the dialog throws
                // ArrayIndexOutOfBoundsException. Each thumbnail is resized to a size by size
                // square before being loaded into its view.
                int size = h.stickerSize;
                int[] stickers = h.stickerResIds;

                ImageView sticker0 = (ImageView) dialog.findViewById(R.id.iv_sticker_0);
                e0_2 request0 = y_2.e(h.previewView.getContext()).d(stickers[0]);
                request0.b.a(size, size);
                request0.a();
                request0.b(sticker0);

                ImageView sticker1 = (ImageView) dialog.findViewById(R.id.iv_sticker_1);
                e0_2 request1 = y_2.e(h.previewView.getContext()).d(stickers[1]);
                request1.b.a(size, size);
                request1.a();
                request1.b(sticker1);

                ImageView sticker2 = (ImageView) dialog.findViewById(R.id.iv_sticker_2);
                e0_2 request2 = y_2.e(h.previewView.getContext()).d(stickers[2]);
                request2.b.a(size, size);
                request2.a();
                request2.b(sticker2);

                ImageView sticker3 = (ImageView) dialog.findViewById(R.id.iv_sticker_3);
                e0_2 request3 = y_2.e(h.previewView.getContext()).d(stickers[3]);
                request3.b.a(size, size);
                request3.a();
                request3.b(sticker3);

                ImageView sticker4 = (ImageView) dialog.findViewById(R.id.iv_sticker_4);
                e0_2 request4 = y_2.e(h.previewView.getContext()).d(stickers[4]);
                request4.b.a(size, size);
                request4.a();
                request4.b(sticker4);

                ImageView sticker5 = (ImageView) dialog.findViewById(R.id.iv_sticker_5);
                e0_2 request5 = y_2.e(h.previewView.getContext()).d(stickers[5]);
                request5.b.a(size, size);
                request5.a();
                request5.b(sticker5);

                ImageView sticker6 = (ImageView) dialog.findViewById(R.id.iv_sticker_6);
                e0_2 request6 = y_2.e(h.previewView.getContext()).d(stickers[6]);
                request6.b.a(size, size);
                request6.a();
                request6.b(sticker6);

                ImageView sticker7 = (ImageView) dialog.findViewById(R.id.iv_sticker_7);
                e0_2 request7 = y_2.e(h.previewView.getContext()).d(stickers[7]);
                request7.b.a(size, size);
                request7.a();
                request7.b(sticker7);

                ImageView sticker8 = (ImageView) dialog.findViewById(R.id.iv_sticker_8);
                e0_2 request8 = y_2.e(h.previewView.getContext()).d(stickers[8]);
                request8.b.a(size, size);
                request8.a();
                request8.b(sticker8);

                ImageView sticker9 = (ImageView) dialog.findViewById(R.id.iv_sticker_9);
                e0_2 request9 = y_2.e(h.previewView.getContext()).d(stickers[9]);
                request9.b.a(size, size);
                request9.a();
                request9.b(sticker9);

                ImageView sticker10 = (ImageView) dialog.findViewById(R.id.iv_sticker_10);
                e0_2 request10 = y_2.e(h.previewView.getContext()).d(stickers[10]);
                request10.b.a(size, size);
                request10.a();
                request10.b(sticker10);

                ImageView sticker11 = (ImageView) dialog.findViewById(R.id.iv_sticker_11);
                e0_2 request11 = y_2.e(h.previewView.getContext()).d(stickers[11]);
                request11.b.a(size, size);
                request11.a();
                request11.b(sticker11);

                ImageView sticker12 = (ImageView) dialog.findViewById(R.id.iv_sticker_12);
                e0_2 request12 = y_2.e(h.previewView.getContext()).d(stickers[12]);
                request12.b.a(size, size);
                request12.a();
                request12.b(sticker12);

                // Each listener index matches its view and resource index, 0 to 12, and
                // StickerPickListener maps that index to a watermark name.
                sticker0.setOnClickListener(new StickerPickListener(h, dialog, 0));
                sticker1.setOnClickListener(new StickerPickListener(h, dialog, 1));
                sticker2.setOnClickListener(new StickerPickListener(h, dialog, 2));
                sticker3.setOnClickListener(new StickerPickListener(h, dialog, 3));
                sticker4.setOnClickListener(new StickerPickListener(h, dialog, 4));
                sticker5.setOnClickListener(new StickerPickListener(h, dialog, 5));
                sticker6.setOnClickListener(new StickerPickListener(h, dialog, 6));
                sticker7.setOnClickListener(new StickerPickListener(h, dialog, 7));
                sticker8.setOnClickListener(new StickerPickListener(h, dialog, 8));
                sticker9.setOnClickListener(new StickerPickListener(h, dialog, 9));
                sticker10.setOnClickListener(new StickerPickListener(h, dialog, 10));
                sticker11.setOnClickListener(new StickerPickListener(h, dialog, 11));
                sticker12.setOnClickListener(new StickerPickListener(h, dialog, 12));
                // Shown only after all thirteen thumbnails and listeners are bound.
                dialog.show();
                return;
            }
        }
    }
}
