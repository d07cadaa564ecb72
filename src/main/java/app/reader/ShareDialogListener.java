/*
 * Carries out the choice made in one of three dialogs, picking its work from the action fixed at
 * construction and the index of the pressed button or item. The default action reads CSV content
 * from a content Uri through AppHelpers.readCsv, shows the returned text and refreshes the owning
 * fragment's list. Action 0 copies or shares a verse link, or renders the current page to a scaled
 * PNG, saves it through MediaStore and offers it to other apps. Action 1 stores a number typed for
 * the prompter and pushes it into the prompter controller.
 */
package app.reader;

import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.media.AppHelpers;
import android.widget.EditText;
import android.widget.Toast;

import com.welvetra.mquran.R;

import app.index.Ayah;
import app.index.Page;
import app.quran.position.PhrasePosition;
import app.quran.position.Position;
import app.ui.SpinnerItemListener;
import app.ui.entity.EntityListFragment;
import app.database.AppPreferences;

import java.io.OutputStream;

/**
 * One listener serves three dialogs, and the action decides what owner and payload must be.
 * Default: an EntityListFragment owner with a content Uri payload. 0: a Position payload. 1: a
 * SpinnerItemListener owner with an EditText payload. Any other type throws ClassCastException.
 */
public final class ShareDialogListener implements DialogInterface.OnClickListener {
   public final int action;
   public final Object owner;
   public final Object payload;
   public ShareDialogListener(final Object owner, final Object payload, final int action) {
      this.action = action;
      this.owner = owner;
      this.payload = payload;
   }

   @Override
   public final void onClick(final DialogInterface dialogInterface, final int n) {
      switch (this.action) {
         default:
            // Only the positive and negative buttons act, and each reads the file; the flag passed
            // to readCsv is true only for the positive button. Any other button index does
            // nothing.
            if (n == DialogInterface.BUTTON_POSITIVE || n == DialogInterface.BUTTON_NEGATIVE) {
               try {
                  ((EntityListFragment)this.owner).getActivity();
                  final String textFromUri = AppHelpers.readCsv(((EntityListFragment)this.owner).getActivity().getContentResolver().openInputStream((Uri)this.payload), ((EntityListFragment)this.owner).filter.getClass(), n == DialogInterface.BUTTON_POSITIVE, null);
                  AppHelpers.toastInfo(((EntityListFragment)this.owner).getActivity(), textFromUri);
               }
               catch (Exception ex) {
                  ex.printStackTrace();
                  AppHelpers.toast(Toast.LENGTH_LONG, ((EntityListFragment)this.owner).getActivity(), ex.toString(), ex, 1);
               }
               ((EntityListFragment)this.owner).adapter.refreshCursor();
            }
            return;

         case 0:
            PlaybackController reader;
            PageView currentPageView;
            Page currentPage;
            Ayah separator;
            int width;
            int scaledWidth;
            int height;
            int scaledHeight;
            Intent intentTo;
            // Item indices 1 to 4 are handled in the inner switch. Index 0 breaks out of both
            // switches to the plain copy at the end, and any other index returns without acting.
            switch (n) {
               default:
                  switch (n) {
                     default:
                        return;
                     case 4:
                        final PagesAdapter pagesAdapter = PlaybackController.getInstance().pagesAdapter;
                        currentPageView = PlaybackController.getInstance().getCurrentPageView();
                        final Position position = (Position) this.payload;
                        // Only a PhrasePosition moves the highlight; any other position shares the
                        // page as it is. findEntry receives the position's chapter and then its
                        // verse.
                        if (position instanceof PhrasePosition) {
                           // highlight the chosen verse before the page is drawn
                           currentPage = currentPageView.getCurrentPage();
                           final PhrasePosition phrasePosition = (PhrasePosition) position;
                           separator = currentPage.findEntry(phrasePosition.chapter, phrasePosition.verse);
                           PlaybackController.getInstance().setCurrentSeparator(separator);
                        }
                        // The view draws itself at its on-screen size into an ARGB bitmap,
                        // including the highlight.
                        final Bitmap bitmap = Bitmap.createBitmap(currentPageView.getWidth(), currentPageView.getHeight(), Bitmap.Config.ARGB_8888);
                        currentPageView.draw(new Canvas(bitmap));
                        width = currentPageView.getWidth();
                        height = currentPageView.getHeight();
                        // scale so that the longer side is 500 pixels
                        scaledWidth = 500;
                        // For example, 1000x1600 becomes
                        // 312x500, and a square becomes 500x500.
                        if (width > height) {
                           // Landscape case: 1600x1000 gives 1000 / (1600 / 500) = 1000 / 3.2 =
                           // 312, so the image becomes 500x312.
                           scaledHeight = (int) ((double) height / ((double) width / (double) 500));
                        } else {
                           if (height > width) {
                              scaledWidth = (int) ((double) width / ((double) height / (double) 500));
                           } else {
                              scaledWidth = 500;
                           }
                           scaledHeight = 500;
                        }
                        // The filter flag smooths the downscale.
                        final Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, scaledWidth, scaledHeight, true);
                        bitmap.recycle();
                        final Bitmap.CompressFormat format = Bitmap.CompressFormat.PNG;
                        intentTo = new Intent(Intent.ACTION_SEND);
                        final ContentValues values = new ContentValues();
                        values.put("title", "title");
                        // The format is fixed to PNG above, so only the PNG branch runs, and it
                        // sets the same mime type on the MediaStore row and on the send intent.
                        switch (format) {
                           case PNG:
                              values.put("mime_type", "image/png");
                              intentTo.setType("image/png");
                              break;
                           case JPEG:
                              values.put("mime_type", "image/webp");
                              intentTo.setType("image/jpeg");
                              break;
                           case WEBP:
                              values.put("mime_type", "image/webp");
                              intentTo.setType("image/webp");
                              break;
                           default:
                              break;
                        }
                        final Context context = pagesAdapter.activity;
                        // The image is saved to shared MediaStore storage before sharing. When it
                        // cannot be written, nothing is sent and the user is told.
                        final Uri uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                        try {
                           final OutputStream stream = context.getContentResolver().openOutputStream(uri);
                           // Quality 100 has no effect for PNG, which is lossless.
                           scaledBitmap.compress(format, 100, stream);
                           stream.close();
                        }
                        catch (Exception ex) {
                           System.err.println(ex.toString());
                           AppHelpers.toastWarning(context, R.string.unable_toshare);
                           return;
                        }
                        // The receiving app gets the saved image's content Uri, not the bitmap.
                        intentTo.putExtra(Intent.EXTRA_STREAM, uri);
                        final Intent chooser = Intent.createChooser(intentTo, "Share Image");
                        // The chooser starts only if some activity can handle it; otherwise the
                        // same warning as for a write failure is shown.
                        if (AppHelpers.hasActivityFor(context, chooser)) {
                           context.startActivity(chooser);
                        } else {
                           AppHelpers.toastWarning(context, R.string.unable_toshare);
                        }
                        return;
                     // Items 2 and 3 share the link as text, with the translation flag set only
                     // for 3; item 1 copies the link with translation.
                     case 3:
                        reader = PlaybackController.getInstance();
                        reader.pagesAdapter.shareLink((Position) this.payload, true);
                        return;
                     case 2:
                        reader = PlaybackController.getInstance();
                        reader.pagesAdapter.shareLink((Position) this.payload, false);
                        return;
                     case 1:
                        reader = PlaybackController.getInstance();
                        reader.pagesAdapter.copyLink((Position) this.payload, true);
                        return;
                     case 0:
                        break;
                  }
                  break;
               case 0:
                  break;
            }
            // This is reached for item 0 and copies the link without translation.
            reader = PlaybackController.getInstance();
            reader.pagesAdapter.copyLink((Position) this.payload, false);
            return;

         case 1:
            // Empty, non-numeric or too large text is refused before anything is stored or
            // changed. Input "007" is stored as "7".
            final int customValue;
            try {
               customValue = Integer.parseInt(((EditText)this.payload).getText().toString());
            }
            catch (NumberFormatException ex) {
               return;
            }
            // The parsed value is stored as its decimal text and then written into the prompter
            // controller that the spinner listener targets. refresh runs last, so it sees the new
            // value.
            AppPreferences.getInstance().putString("prompterCustom", "" + customValue);
            ((PrompterController)((SpinnerItemListener)this.owner).target).customValue = customValue;
            PrompterController.refresh((PrompterController)((SpinnerItemListener)this.owner).target);
      }
   }
}
