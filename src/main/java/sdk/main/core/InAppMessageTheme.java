package sdk.main.core;

import sdk.main.core.inappmessaging.FontFamily;

/** The colours (hex) and font a message has where its own theme gives none. */
public class InAppMessageTheme {
    public String titleColor = "#212121";
    public String descriptionColor = "#424242";
    public String actionLabelColor = "#FFFFFF";
    public String actionBgColor = "#1565C0";
    public String bgColor = "#FFFFFF";
    public FontFamily font = FontFamily.SANS_SERIF;
}
