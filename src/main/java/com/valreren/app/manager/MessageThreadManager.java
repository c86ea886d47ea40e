/*
 * Replaces the stored message threads and messages with a new set. saveThreads clears both tables,
 * then creates each thread followed by its messages, gives every message its thread's id, and
 * reports whether any thread is unread.
 */
package com.valreren.app.manager;

import android.content.Context;

import com.valreren.app.model.Message;
import com.valreren.app.model.MessageThread;
import com.valreren.app.repository.MessageRepository;
import com.valreren.app.repository.MessageThreadRepository;

import java.util.List;

/**
 * Keeps the logged user's message threads and their messages.
 */
public class MessageThreadManager {

    protected Context context;
    protected MessageThreadRepository messageThreadRepository;
    protected MessageRepository messageRepository;

    public MessageThreadManager(Context context, MessageThreadRepository messageThreadRepository,
                                MessageRepository messageRepository) {
        this.context = context;
        this.messageThreadRepository = messageThreadRepository;
        this.messageRepository = messageRepository;
    }

    /**
     * Replaces the stored threads and messages with these; true when one of them is unread.
     */
    public boolean saveThreads(List<MessageThread> threads) {
        // Both tables are cleared first, so threads and messages missing from the new list are
        // gone; an empty list leaves both tables empty and returns false.
        messageThreadRepository.deleteAll();
        messageRepository.deleteAll();
        boolean notRead = false;
        for (MessageThread thread : threads) {
            // The OR stays true once any thread is unread, and later read threads cannot reset it.
            notRead |= !thread.read;
            messageThreadRepository.create(thread);
            // A thread with a null message list is stored with no messages.
            if (thread.messages != null) {
                for (Message message : thread.messages) {
                    // The link to the parent thread is set here, so incoming messages need not
                    // carry it.
                    message.threadId = thread.id;
                    messageRepository.create(message);
                }
            }
        }
        return notRead;
    }
}
