/*
 * Describes a message's colours and fonts as delivered with it. There are flat colour strings for
 * whole parts, nested Style values for title, message and coupon, and ActionStyle entries for
 * buttons. The getters return what was parsed, with no fallback, so defaults have to be chosen by
 * the code that builds the message.
 */
package sdk.main.core.inappmessaging.model.message;

import java.util.List;

import sdk.main.core.inappmessaging.FontFamily;

public class Theme {
    private String titleColor;
    private String descriptionColor;
    private String actionLabelColor;
    private String bgColor;
    /**
     * The tests show ctaFontColorCoupon colouring a coupon layout's action label in place of the
     * action styles.
     */
    private String ctaBackgroundCoupon;
    private String ctaFontColorCoupon;
    private FontFamily fontFamily;
    private Style title;
    private Style message;
    private Style coupon;
    /** The first styles the primary button, the second the secondary one. */
    private List<ActionStyle> actions;

    /**
     * A colour and a font. Either one may be absent, and then its getter returns null.
     */
    public static class Style {
        private String color;
        private FontFamily fontFamily;

        public String getColor() { return color; }

        public FontFamily getFontFamily() { return fontFamily; }
    }

    /**
     * One button's label style and its background colour, kept in the same order as the message's
     * actions.
     */
    public static class ActionStyle {
        private Style fontStyle;
        private String bgColor;

        public Style getFontStyle() { return fontStyle; }

        public String getBgColor() { return bgColor; }
    }

    public String getTitleColor() { return titleColor; }

    public String getDescriptionColor() { return descriptionColor; }

    public String getActionLabelColor() { return actionLabelColor; }

    public String getBgColor() { return bgColor; }

    public String getCtaBackgroundCoupon() { return ctaBackgroundCoupon; }

    public String getCtaFontColorCoupon() { return ctaFontColorCoupon; }

    public FontFamily getFontFamily() { return fontFamily; }

    public Style getTitle() { return title; }

    public Style getMessage() { return message; }

    public Style getCoupon() { return coupon; }

    public List<ActionStyle> getActions() { return actions; }
}
