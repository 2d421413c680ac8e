package org.daldarel.letsread.event;

/**
 * Carries a message for the user about a failed request or download.
 */
public class ErrorEvent {

    private String errorMessage;

    public ErrorEvent(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
