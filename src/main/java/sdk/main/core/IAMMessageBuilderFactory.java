/*
 * Turns a parsed IAMMessage, together with colours and fonts already worked out, into an
 * InAppMessage for one layout type. Each builder passes the image URL and campaign metadata
 * straight through. Buttons are built with action, which takes the label and URL from the
 * message's action at a given index. Button fonts come from actionFont, which prefers the theme's
 * font family for that action over the theme-wide one. Only buildCard fills a secondary action;
 * every other builder passes null for it.
 */
package sdk.main.core;

import sdk.main.core.inappmessaging.FontFamily;
import sdk.main.core.inappmessaging.model.Action;
import sdk.main.core.inappmessaging.model.CampaignMetadata;
import sdk.main.core.inappmessaging.model.InAppMessage;
import sdk.main.core.inappmessaging.model.InAppMessage.MessageType;
import sdk.main.core.inappmessaging.model.Text;
import sdk.main.core.inappmessaging.model.message.IAMMessage;
import sdk.main.core.inappmessaging.model.message.Theme;

/** Builds a message of each layout with the colours and fonts that ModuleIAM.buildMessage resolved. */
class IAMMessageBuilderFactory {

    static InAppMessage buildBanner(Text title, Text message, FontFamily themeFontFam, String backgroundColor,
                                    IAMMessage iAMMessage, CampaignMetadata campaignMetadata, Theme theme) {
        // Banners set colours only for the text and background. The button gets no text or
        // background colour, only a font.
        return new InAppMessage(MessageType.BANNER, title, message, backgroundColor, iAMMessage.getImageUrl(),
                action(iAMMessage, 0, null, null, null, actionFont(theme, 0, themeFontFam)), null, campaignMetadata);
    }

    static InAppMessage buildBannerRTL(Text title, Text message, FontFamily themeFontFam, String backgroundColor,
                                       IAMMessage iAMMessage, CampaignMetadata campaignMetadata, Theme theme) {
        return new InAppMessage(MessageType.BANNER_RTL, title, message, backgroundColor, iAMMessage.getImageUrl(),
                action(iAMMessage, 0, null, null, null, actionFont(theme, 0, themeFontFam)), null, campaignMetadata);
    }

    static InAppMessage buildImageOnly(IAMMessage iAMMessage, CampaignMetadata campaignMetadata) {
        // No title, body, background or button styling is set. The display draws only the image,
        // and the primary action is kept for its tap.
        return new InAppMessage(MessageType.IMAGE_ONLY, null, null, null, iAMMessage.getImageUrl(),
                action(iAMMessage, 0, null, null, null, null), null, campaignMetadata);
    }

    static InAppMessage buildModal(Text title, Text message, FontFamily themeFontFam, String backgroundColor,
                                   IAMMessage iAMMessage, String buttonTextColor, String buttonBackgroundColor,
                                   CampaignMetadata campaignMetadata, Theme theme) {
        return new InAppMessage(MessageType.MODAL, title, message, backgroundColor, iAMMessage.getImageUrl(),
                action(iAMMessage, 0, null, buttonTextColor, buttonBackgroundColor, actionFont(theme, 0, themeFontFam)),
                null, campaignMetadata);
    }

    /** The coupon code is the primary button's label. */
    static InAppMessage buildCoupon(Text title, Text message, FontFamily themeFontFam, FontFamily buttonFontFam,
                                    String backgroundColor, IAMMessage iAMMessage, String couponTextColor,
                                    String couponBackgroundColor, CampaignMetadata campaignMetadata, Theme theme) {
        // Uses buttonFontFam directly rather than actionFont. A non-null coupon code creates an
        // action even when the message has no action at index 0, and that action's URL is then
        // null.
        return new InAppMessage(MessageType.COUPON, title, message, backgroundColor, iAMMessage.getImageUrl(),
                action(iAMMessage, 0, iAMMessage.getCouponCode(), couponTextColor, couponBackgroundColor, buttonFontFam),
                null, campaignMetadata);
    }

    static InAppMessage buildCard(Text title, Text message, FontFamily themeFontFam, String backgroundColor,
                                  IAMMessage iAMMessage, String buttonTextColor, String buttonBackgroundColor,
                                  String secondaryButtonTextColor, String secondaryButtonColor,
                                  CampaignMetadata campaignMetadata, Theme theme) {
        // The secondary button reads index 1 of both the message's actions and the theme's
        // actions.
        return new InAppMessage(MessageType.CARD, title, message, backgroundColor, iAMMessage.getImageUrl(),
                action(iAMMessage, 0, null, buttonTextColor, buttonBackgroundColor, actionFont(theme, 0, themeFontFam)),
                action(iAMMessage, 1, null, secondaryButtonTextColor, secondaryButtonColor, actionFont(theme, 1, themeFontFam)),
                campaignMetadata);
    }

    /** Null when the message has no action at index and no label is given. */
    private static Action action(IAMMessage iAMMessage, int index, String label, String textColor, String bgColor, FontFamily font) {
        // The size check handles a list shorter than index + 1. For example, with one action,
        // index 1 gives null instead of throwing.
        IAMMessage.Action given = iAMMessage.getActions() != null && iAMMessage.getActions().size() > index
                ? iAMMessage.getActions().get(index) : null;
        if (given == null && label == null) {
            return null;
        }
        // An explicit label overrides the message's own label. When label is null, given is
        // non-null here because of the check above.
        Text text = Text.builder().setText(label != null ? label : given.getLabel()).setHexColor(textColor).setFont(font).build();
        // The URL comes only from the message's action, so an action built from a label alone has
        // no URL.
        return new Action(text, bgColor, given == null ? null : given.getUrl());
    }

    private static FontFamily actionFont(Theme theme, int index, FontFamily themeFontFam) {
        // A missing link at any step gives null and falls back to the theme-wide font below: no
        // theme, no action list, too few entries, or no font style.
        Theme.Style style = theme != null && theme.getActions() != null && theme.getActions().size() > index
                ? theme.getActions().get(index).getFontStyle() : null;
        // Example: theme action 0 styled SERIF with themeFontFam SANS_SERIF gives SERIF, while an
        // action with no style gives SANS_SERIF.
        return style != null && style.getFontFamily() != null ? style.getFontFamily() : themeFontFam;
    }
}
