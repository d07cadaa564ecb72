/*
 * Builds and shows a custom toast as a Runnable. run inflates toast_error_layout, picks an icon
 * and text colour from type, sets the message, adds the throwable's stack trace when there is one,
 * and shows the view for the given duration. Any failure inside run is printed and caught, so
 * nothing propagates to its caller.
 */
package app.toast;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import app.util.IntUtils;

import com.welvetra.mquran.R;

public final class ToastMessage implements Runnable
{
    public final Context context;
    public final int type;
    public final String message;
    public final Throwable throwable;
    public final int duration;

    public ToastMessage(int duration, Context context, String message, Throwable throwable, int type)
    {
        this.context = context;
        this.type = type;
        this.message = message;
        this.throwable = throwable;
        this.duration = duration;
    }

    public final void run()
    {
        Context context = this.context;
        try
        {
            android.view.View view = ((LayoutInflater)context.getSystemService("layout_inflater")).inflate(R.layout.toast_error_layout, null, false);
            Object obj = (ImageView)view.findViewById(R.id.image);
            TextView textview = (TextView)view.findViewById(R.id.text);
            // Cases 0 to 3 pick the error, warning, info and success icons; any other result keeps
            // the layout's icon with white text. ORing with MEASURED_STATE_MASK, which is
            // 0xff000000, makes each colour opaque: 0xffff0000 red for error and warning,
            // 0xffffffff white and 0xff00ff00 green.
            switch (IntUtils.ordinal(type))
            {
            default:
                textview.setTextColor(View.MEASURED_STATE_MASK | 0xffffff);
                break;

            case 0:
                textview.setTextColor(View.MEASURED_STATE_MASK | 0xff0000);
                ((ImageView) (obj)).setImageResource(R.drawable.error);
                break;

            case 1:
                textview.setTextColor(View.MEASURED_STATE_MASK | 0xff0000);
                ((ImageView) (obj)).setImageResource(R.drawable.warning);
                break;

            case 2:
                textview.setTextColor(View.MEASURED_STATE_MASK | 0xffffff);
                ((ImageView) (obj)).setImageResource(R.drawable.info);
                break;

            case 3:
                textview.setTextColor(View.MEASURED_STATE_MASK | 0xff00ff00);
                ((ImageView) (obj)).setImageResource(R.drawable.success);
                break;
            }
            textview.setText(message);
            obj = (TextView)view.findViewById(R.id.trace);
            // The trace view is VISIBLE (0) only when there is a throwable, and otherwise GONE (8)
            // so it takes no space.
            if (throwable != null)
            {
                ((TextView) (obj)).setTextColor(View.MEASURED_STATE_MASK | 0xffffff);
                ((TextView) (obj)).setText(android.support.v4.media.AppHelpers.stackTrace(throwable));
                ((TextView) (obj)).setVisibility(0);
            } else
            {
                ((TextView) (obj)).setVisibility(8);
            }
            // Gravity 17 is Gravity.CENTER, shifted 15 pixels on each axis; duration goes straight
            // to Toast, where 0 is short and 1 is long.
            obj = new Toast(context);
            ((Toast) (obj)).setGravity(17, 15, 15);
            ((Toast) (obj)).setDuration(duration);
            ((Toast) (obj)).setView(view);
            ((Toast) (obj)).show();
            return;
        }
        catch (Throwable error)
        {
            error.printStackTrace();
        }
    }
}
