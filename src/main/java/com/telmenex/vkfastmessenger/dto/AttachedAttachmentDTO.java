/*
 * Maps one row of a link table in which a parent attachment points to an attachment nested inside
 * it, stored through ORMLite. Both references are foreign columns with auto-refresh, so loading a
 * row also loads the two referenced attachments. The public column-name constants let queries
 * filter by either side.
 */
package com.telmenex.vkfastmessenger.dto;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = AttachedAttachmentDTO.TABLE)
public class AttachedAttachmentDTO {

    public static final String TABLE = "attached_attachments";
    public static final String FIELD_PARENT_ATTACHMENT_ID = "parent_attachment_id";
    public static final String FIELD_ATTACHMENT_ID = "attachment_id";

    private static final String FIELD_ID = "id";

    /**
     * The key is generated by the database on insert, so a new object keeps 0 here until its row
     * is created.
     */
    @DatabaseField(columnName = FIELD_ID, generatedId = true)
    private int id;
    @DatabaseField(foreign = true, foreignAutoRefresh = true, columnName = FIELD_PARENT_ATTACHMENT_ID)
    private AttachmentDTO parentAttachment;
    @DatabaseField(foreign = true, foreignAutoRefresh = true, columnName = FIELD_ATTACHMENT_ID)
    private AttachmentDTO attachment;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public AttachmentDTO getAttachment() {
        return attachment;
    }

    public void setAttachment(AttachmentDTO attachment) {
        this.attachment = attachment;
    }

    public AttachmentDTO getParentAttachment() {
        return parentAttachment;
    }

    public void setParentAttachment(AttachmentDTO parentAttachment) {
        this.parentAttachment = parentAttachment;
    }

}
