package sdk.main.core.inappmessaging;

import sdk.main.core.inappmessaging.model.Action;

/** What the display tells about a message it was given. */
public interface InAppMessagingDisplayCallbacks {

    enum InAppMessagingErrorReason { IMAGE_FETCH_ERROR }

    enum InAppMessagingDismissType { CLICK }

    void displayErrorEncountered(InAppMessagingErrorReason reason);

    void impressionDetected();

    void messageClicked(Action action);

    void messageDismissed(InAppMessagingDismissType dismissType);
}
