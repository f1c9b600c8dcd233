package org.valrivik.plugin.communication.android.utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.valrivik.platform.android.utils.ListUtils;
import org.valrivik.platform.android.utils.StringUtils;
import org.valrivik.plugin.communication.thrift.CommAttachment;
import org.valrivik.plugin.communication.thrift.CommGetMessageReply;
import org.valrivik.plugin.communication.thrift.CommIdentifiableEntry;
import org.valrivik.plugin.directory.thrift.DirectoryEntry;

/**
 * Editable state of a draft, seeded from a CommGetMessageReply. Setters store the given values as
 * is, without copying or null checks.
 */
public class GetDraftResponseState {

    /**
     * The current addressee search query of the draft being composed.
     */
    private String addresseeSearchQuery;

    /**
     * The subject of the draft in current state.
     */
    private String subject;

    /**
     * The body of the draft in current state.
     */
    private String body;

    /**
     * The current list of attachments in the current state of the draft.
     */
    private List<CommAttachment> attachments;

    /**
     * The current list of directory entries in the current state of the draft.
     */
    private List<DirectoryEntry> directoryEntries;

    /**
     * Creates a new instance from the contents of the given reply.
     * Line breaks in the body are converted from {@code <br>} to newlines.
     */
    public GetDraftResponseState(CommGetMessageReply reply) {
        // The title is kept as is and may be null, unlike the body, which becomes empty when null.
        subject = reply.title;
        body = StringUtils.treatNullAsEmpty(reply.body).replace("<br>", "\n");
        addresseeSearchQuery = "";
        // Copied into a new list so attachments can be changed without touching the reply; a null
        // list gives an empty one.
        attachments = new ArrayList<>(ListUtils.treatNullAsEmpty(reply.attachments));
        directoryEntries = convertToList(reply.recipients);
    }

    public void setAddresseeSearchQuery(String addresseeSearchQuery) {
        this.addresseeSearchQuery = addresseeSearchQuery;
    }

    public String getAddresseeSearchQuery() {
        return addresseeSearchQuery;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getSubject() {
        return subject;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public void setDirectoryEntries(List<DirectoryEntry> directoryEntries) {
        this.directoryEntries = directoryEntries;
    }

    public List<CommAttachment> getAttachments() {
        return attachments;
    }

    public List<DirectoryEntry> getDirectoryEntries() {
        return directoryEntries;
    }

    /**
     * Turns each recipient into a DirectoryEntry with an empty url. Order follows the set's
     * iteration order; a null set gives an empty list.
     */
    private List<DirectoryEntry> convertToList(Set<CommIdentifiableEntry> reply) {
        final List<DirectoryEntry> list = new ArrayList<>();
        if (reply != null) {
            for (CommIdentifiableEntry item : reply) {
                list.add(new DirectoryEntry.Builder()
                    .id(item.id)
                    .title(item.title)
                    .subtitle(item.subtitle)
                    .url("")
                    .build());
            }
        }
        return list;
    }
}
