/*
 * Carries one CollaboratorBookResponse given at construction; with no setter, the event always
 * exposes the same response it was created with.
 */
package org.daldarel.letsread.event;

import org.daldarel.letsread.entities.model.CollaboratorBookResponse;

public class CollaboratorBookEvent {
    private CollaboratorBookResponse collaboratorBookResponse;

    public CollaboratorBookEvent(CollaboratorBookResponse result) {
        this.collaboratorBookResponse = result;
    }

    public CollaboratorBookResponse getCollaboratorBookResponse() {
        return collaboratorBookResponse;
    }

}
