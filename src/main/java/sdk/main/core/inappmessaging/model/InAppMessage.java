/*
 * Carries everything needed to draw one message, fixed at construction with no setters. The type
 * picks the placement and which parts the display uses. Banners go at the top, BANNER_RTL is laid
 * out right to left, and IMAGE_ONLY shows only its image, whose tap runs the primary action. The
 * builder fills the secondary action only for CARD.
 */
package sdk.main.core.inappmessaging.model;

/** A message as the display draws it; absent parts are null. */
public class InAppMessage {

    /**
     * Each constant has its own builder in IAMMessageBuilderFactory.
     */
    public enum MessageType { BANNER, BANNER_RTL, MODAL, CARD, COUPON, IMAGE_ONLY }

    private final MessageType type;
    private final Text title;
    private final Text body;
    private final String bgHexColor;
    private final String imageUrl;
    private final Action action;
    private final Action secondaryAction;
    private final CampaignMetadata campaignMetadata;

    public InAppMessage(MessageType type, Text title, Text body, String bgHexColor, String imageUrl,
                        Action action, Action secondaryAction, CampaignMetadata campaignMetadata) {
        this.type = type;
        this.title = title;
        this.body = body;
        this.bgHexColor = bgHexColor;
        this.imageUrl = imageUrl;
        this.action = action;
        this.secondaryAction = secondaryAction;
        this.campaignMetadata = campaignMetadata;
    }

    public MessageType getType() { return type; }

    public Text getTitle() { return title; }

    public Text getBody() { return body; }

    public String getBgHexColor() { return bgHexColor; }

    public String getImageUrl() { return imageUrl; }

    public Action getAction() { return action; }

    public Action getSecondaryAction() { return secondaryAction; }

    public CampaignMetadata getCampaignMetadata() { return campaignMetadata; }
}
