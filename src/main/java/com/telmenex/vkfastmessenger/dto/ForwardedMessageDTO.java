/*
 * Maps one row that links a message to a message forwarded inside it, stored through ORMLite. Both
 * ends are foreign columns with auto-refresh, so reading a row loads both the parent and the
 * forwarded message. FIELD_PARENT_MESSAGE_ID is public so that queries can fetch every forward of
 * one parent.
 */
package com.telmenex.vkfastmessenger.dto;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = ForwardedMessageDTO.TABLE)
public class ForwardedMessageDTO {
    public static final String TABLE = "forwarded_messages";
    public static final String FIELD_PARENT_MESSAGE_ID = "parent_message_id";

    private static final String FIELD_ID = "id";
    private static final String FIELD_MESSAGE_ID = "message_id";

    /**
     * Generated by the database on insert; one parent message can own many such rows.
     */
    @DatabaseField(columnName = FIELD_ID, generatedId = true)
    private int id;
    @DatabaseField(columnName = FIELD_PARENT_MESSAGE_ID, foreign = true, foreignAutoRefresh = true)
    private MessageDTO parentMessage;
    @DatabaseField(columnName = FIELD_MESSAGE_ID, foreign = true, foreignAutoRefresh = true)
    private MessageDTO message;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public MessageDTO getMessage() {
        return message;
    }

    public void setMessage(MessageDTO message) {
        this.message = message;
    }


    public MessageDTO getParentMessage() {
        return parentMessage;
    }

    public void setParentMessage(MessageDTO parentMessage) {
        this.parentMessage = parentMessage;
    }

}
