/*
 * Turns a message reply into view state and keeps each message's display flags (collapsed, info
 * expanded) across refreshes. It matches a new message to its earlier wrapper by bodyBlobId. The
 * reply's title, folder and buttons are copied as they are. The reply's messages become
 * MessageWrapper objects, which take their flags from the old wrapper when one matches and
 * otherwise from the message details.
 */
package org.valrivik.plugin.communication.android.utils;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.valrivik.platform.android.utils.CollectionUtils;
import org.valrivik.plugin.communication.thrift.CommMessageDetails;
import org.valrivik.plugin.communication.thrift.CommMessageFolder;
import org.valrivik.plugin.communication.thrift.CommMessageReply;
import org.valrivik.plugin.communication.thrift.CommTappableText;

public class GetMessageResponseState {

    // Data directly from reply.
    public String title;
    public CommMessageFolder folder;
    public List<CommTappableText> buttons;

    public List<MessageWrapper> messages;

    /**
     * Collectors.toMap throws IllegalStateException if two old messages share a bodyBlobId, so
     * duplicate ids fail construction. oldState being null gives an empty map, so every message
     * falls back to its own defaults.
     */
    public GetMessageResponseState(CommMessageReply reply, GetMessageResponseState oldState) {

        // Map old state messages by bodyBlobId (must be unique)
        final Map<String, MessageWrapper> oldMessages = (oldState != null) ?
                // Java 8+
                oldState.messages.stream().collect(Collectors.toMap(oldMessage -> oldMessage.messageDetails.bodyBlobId, oldMessage -> oldMessage))
                : Collections.emptyMap();

        this.title = reply.title;
        this.folder = reply.folder;
        this.buttons = reply.buttons;

        this.messages = CollectionUtils.treatNullAsEmpty(reply.messages)
                // Java 8+
                .stream().map(message -> new MessageWrapper(message, oldMessages.get(message.bodyBlobId)))
                .collect(Collectors.toList());
    }

    public static class MessageWrapper {

        public CommMessageDetails messageDetails;

        public boolean messageCollapsed;

        public boolean messageInfoExpanded;

        public MessageWrapper(CommMessageDetails messageDetails, MessageWrapper oldWrapper) {
            this.messageDetails = messageDetails;
            // When there is no earlier wrapper, a null collapsed flag counts as false, because
            // Boolean.TRUE.equals(null) is false.
            this.messageCollapsed = (oldWrapper != null) ? oldWrapper.messageCollapsed : Boolean.TRUE.equals(messageDetails.collapsed);
            // Info expansion is only ever carried over from an earlier wrapper, so a newly seen
            // message always starts unexpanded.
            this.messageInfoExpanded = (oldWrapper != null) && oldWrapper.messageInfoExpanded;
        }
    }
}
