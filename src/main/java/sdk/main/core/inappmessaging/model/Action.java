/*
 * Holds a button's styled label, its background colour as a hex string and the URL to act on. Any
 * of the three may be null, as the builder passes them.
 */
package sdk.main.core.inappmessaging.model;

public class Action {
    private final Text label;
    private final String bgHexColor;
    private final String actionUrl;

    public Action(Text label, String bgHexColor, String actionUrl) {
        this.label = label;
        this.bgHexColor = bgHexColor;
        this.actionUrl = actionUrl;
    }

    public Text getLabel() { return label; }

    public String getBgHexColor() { return bgHexColor; }

    public String getActionUrl() { return actionUrl; }
}
