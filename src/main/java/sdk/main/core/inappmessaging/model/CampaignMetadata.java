/*
 * Carries the ids and test flag of the campaign a message came from; only the message id has a
 * getter.
 */
package sdk.main.core.inappmessaging.model;

public class CampaignMetadata {
    private final String messageId;
    private final String communicationId;
    private final boolean isTest;

    public CampaignMetadata(String messageId, String communicationId, boolean isTest) {
        this.messageId = messageId;
        this.communicationId = communicationId;
        this.isTest = isTest;
    }

    public String getMessageId() { return messageId; }
}
