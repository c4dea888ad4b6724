/*
 * Holds one piece of message text with its hex colour and font, set through a builder.
 */
package sdk.main.core.inappmessaging.model;

import sdk.main.core.inappmessaging.FontFamily;

public class Text {
    private String text;
    private String hexColor;
    private FontFamily font;

    public static Builder builder() {
        return new Builder();
    }

    public String getText() { return text; }

    public String getHexColor() { return hexColor; }

    public FontFamily getFont() { return font; }

    public static class Builder {
        /**
         * The builder writes straight into this one instance and build hands it out, so a setter
         * called after build still changes the Text already returned.
         */
        private final Text built = new Text();

        public Builder setText(String text) { built.text = text; return this; }

        public Builder setHexColor(String hexColor) { built.hexColor = hexColor; return this; }

        public Builder setFont(FontFamily font) { built.font = font; return this; }

        public Text build() { return built; }
    }
}
