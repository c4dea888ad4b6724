/*
 * Owns at most one message at a time, tracked by two fields. shownOn is the target activity, set
 * as soon as a display starts; shown is the panel once it is attached. displayMessage claims
 * shownOn, then either shows the message at once or fetches the image on a worker thread. After a
 * fetch, show is posted back to the main looper and checks the state again, because the activity
 * may have paused in between. Every outcome (impression, click, dismiss or image error) goes first
 * to the per-message callbacks and then to the listener set with setListener.
 */
package sdk.main.core.inappmessaging.display;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.InputStream;
import java.net.URL;
import java.util.function.Consumer;

import sdk.main.core.inappmessaging.FontFamily;
import sdk.main.core.inappmessaging.InAppMessagingDisplayCallbacks;
import sdk.main.core.inappmessaging.model.Action;
import sdk.main.core.inappmessaging.model.InAppMessage;
import sdk.main.core.inappmessaging.model.InAppMessage.MessageType;
import sdk.main.core.inappmessaging.model.Text;

/**
 * Shows one message at a time over an activity's content: a panel built in code, at the top for
 * banners, else centred. An image is loaded off the main thread first.
 */
public class InAppMessagingDisplay {
    /**
     * Used to return to the UI thread after the image download.
     */
    private final Handler main = new Handler(Looper.getMainLooper());
    private InAppMessagingDisplayCallbacks listener;
    private Activity shownOn; // shown or loading on
    private View shown;

    public static InAppMessagingDisplay injectedInit(Application application) {
        // Each call returns a new instance with its own state.
        return new InAppMessagingDisplay();
    }

    public void setListener(InAppMessagingDisplayCallbacks listener) {
        this.listener = listener;
    }

    public void onActivityResumed(Activity activity) { }

    /** With no callback. */
    public void onActivityPaused(Activity activity) {
        // Clears state even while an image is still loading, so the pending show finds shownOn
        // changed and drops the message.
        if (activity == shownOn) {
            remove();
        }
    }

    /** Ignored while another message shows. */
    public void displayMessage(Activity activity, InAppMessage message, InAppMessagingDisplayCallbacks callbacks) {
        // Also ignores calls while an image is loading, because shownOn is set before the download
        // starts.
        if (shownOn != null) {
            return;
        }
        shownOn = activity;
        if (message.getImageUrl() == null) {
            show(activity, message, callbacks, null);
            return;
        }
        // Network I/O runs off the main thread; any failure leaves image null.
        new Thread(() -> {
            Bitmap image = null;
            try (InputStream in = new URL(message.getImageUrl()).openStream()) {
                image = BitmapFactory.decodeStream(in);
            } catch (Exception ignored) {
            }
            // Copied into an effectively final local so the lambda can use it.
            Bitmap loaded = image;
            main.post(() -> show(activity, message, callbacks, loaded));
        }).start();
    }

    private void show(Activity activity, InAppMessage message, InAppMessagingDisplayCallbacks callbacks, Bitmap image) {
        if (activity != shownOn || shown != null) {
            return; // paused, or shown by a later load, while the image loaded
        }
        // When a URL gives no decodable bitmap, the slot is freed and IMAGE_FETCH_ERROR is
        // reported instead of showing the message without its image.
        if (message.getImageUrl() != null && image == null) {
            shownOn = null;
            tell(callbacks, c -> c.displayErrorEncountered(InAppMessagingDisplayCallbacks.InAppMessagingErrorReason.IMAGE_FETCH_ERROR));
            return;
        }
        LinearLayout panel = new LinearLayout(activity);
        panel.setOrientation(LinearLayout.VERTICAL);
        if (message.getBgHexColor() != null) {
            // Hex strings must be in a form Color.parseColor accepts, such as #RRGGBB, or it
            // throws.
            panel.setBackgroundColor(Color.parseColor(message.getBgHexColor()));
        }
        if (message.getType() == MessageType.BANNER_RTL) {
            // Lays the panel out right to left, as in an RTL locale.
            panel.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        }
        addText(panel, new TextView(activity), message.getTitle());
        addText(panel, new TextView(activity), message.getBody());
        if (image != null) {
            ImageView imageView = new ImageView(activity);
            imageView.setImageBitmap(image);
            // Tapping the image runs the primary action, which is how IMAGE_ONLY messages get
            // clicked.
            imageView.setOnClickListener(v -> click(callbacks, message.getAction()));
            panel.addView(imageView);
        }
        for (Action action : new Action[]{message.getAction(), message.getSecondaryAction()}) {
            // IMAGE_ONLY messages get no buttons even when they carry an action.
            if (action != null && message.getType() != MessageType.IMAGE_ONLY) {
                Button button = addText(panel, new Button(activity), action.getLabel());
                if (action.getBgHexColor() != null) {
                    button.setBackgroundColor(Color.parseColor(action.getBgHexColor()));
                }
                button.setOnClickListener(v -> click(callbacks, action));
            }
        }
        // Added to every layout, so any message can be dismissed without acting on it.
        Button close = new Button(activity);
        close.setText("Close");
        close.setOnClickListener(v -> {
            remove();
            tell(callbacks, c -> c.messageDismissed(InAppMessagingDisplayCallbacks.InAppMessagingDismissType.CLICK));
        });
        panel.addView(close);
        boolean banner = message.getType() == MessageType.BANNER || message.getType() == MessageType.BANNER_RTL;
        // Full width and only as tall as its content; the gravity places it inside the activity's
        // content frame.
        activity.addContentView(panel, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, banner ? Gravity.TOP : Gravity.CENTER));
        // Set only after the panel is attached, so remove only ever detaches a panel that has a
        // parent.
        shown = panel;
        tell(callbacks, InAppMessagingDisplayCallbacks::impressionDetected);
    }

    private static <V extends TextView> V addText(LinearLayout panel, V view, Text text) {
        // A null Text adds nothing, but the view is still returned unattached.
        if (text != null) {
            view.setText(text.getText());
            if (text.getHexColor() != null) {
                view.setTextColor(Color.parseColor(text.getHexColor()));
            }
            view.setTypeface(typeface(text.getFont()));
            panel.addView(view);
        }
        return view;
    }

    private static Typeface typeface(FontFamily font) {
        // Null maps to the platform default typeface, and SANS_SERIF falls to the default branch.
        if (font == null) {
            return Typeface.DEFAULT;
        }
        switch (font) {
            case SERIF: return Typeface.SERIF;
            case MONOSPACE: return Typeface.MONOSPACE;
            default: return Typeface.SANS_SERIF;
        }
    }

    private void click(InAppMessagingDisplayCallbacks callbacks, Action action) {
        // The panel is removed first, so callbacks see nothing on screen and may display another
        // message.
        remove();
        tell(callbacks, c -> c.messageClicked(action));
    }

    private void remove() {
        if (shown != null) {
            ((ViewGroup) shown.getParent()).removeView(shown);
        }
        shown = null;
        // Reset even when nothing is shown, which cancels a show still waiting on an image load.
        shownOn = null;
    }

    private void tell(InAppMessagingDisplayCallbacks callbacks, Consumer<InAppMessagingDisplayCallbacks> call) {
        // Per-message callbacks run before the global listener.
        call.accept(callbacks);
        if (listener != null) {
            call.accept(listener);
        }
    }
}
