/*
 * Carries one in-app message as read from the backend's JSON: its layout, texts, image, coupon and
 * actions, its theme, and the screen, event and conditions that decide when it shows. Only the id
 * and show count can change after parsing, through setId, setShowCount and decreaseShowCount.
 */
package sdk.main.core.inappmessaging.model.message;

import java.util.Date;
import java.util.List;
import java.util.Map;

/** A message as the backend publishes it, parsed by Gson. */
public class IAMMessage {
    private String id;
    private String communicationId;
    private String layout;
    private String title;
    private String body;
    private Date endDate;
    /**
     * Showings left. The tests see a stored count of 2 become 1 after one display.
     */
    private int showCount;
    /** Null for any screen. */
    private String screen;
    /** Shows it when recorded; null: a screen match does. */
    private String event;
    /** Each equals the screen's data under its key, as strings. */
    private Map<String, String> conditions;
    private String imageUrl;
    private String couponCode;
    private List<Action> actions;
    private Theme theme;

    /**
     * One button's label and link. The first in the list is the primary action and the second is
     * the secondary one.
     */
    public static class Action {
        private String label;
        private String url;

        public String getLabel() { return label; }

        public String getUrl() { return url; }
    }

    public String getId() { return id; }

    public void setId(String id) { this.id = id; }

    public String getCommunicationId() { return communicationId; }

    public String getLayout() { return layout; }

    public String getTitle() { return title; }

    public String getBody() { return body; }

    public Date getEndDate() { return endDate; }

    public int getShowCount() { return showCount; }

    public void setShowCount(int showCount) { this.showCount = showCount; }

    /**
     * No lower bound here: a count of 0 becomes -1.
     */
    public void decreaseShowCount() { showCount--; }

    public String getScreen() { return screen; }

    public String getEvent() { return event; }

    public Map<String, String> getConditions() { return conditions; }

    public String getImageUrl() { return imageUrl; }

    public String getCouponCode() { return couponCode; }

    public List<Action> getActions() { return actions; }

    public Theme getTheme() { return theme; }
}
