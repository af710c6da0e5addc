/*
 * Maps one message attachment to a row of the attachments table through ORMLite annotations, and
 * each field names its column by a constant declared above it. The foreign message_id column links
 * the row to its message, and the type column records which kind of attachment the row is. Type
 * also turns that kind into a string resource for display, so the stored value and the label on
 * screen come from the same enum.
 */
package com.telmenex.vkfastmessenger.dto;

import android.support.annotation.StringRes;

import com.telmenex.vkfastmessenger.R;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;

/**
 * One attachment of a message, stored under its message through message_id. Equality is object
 * identity, because the id changes when the row is created.
 */
@DatabaseTable(tableName = AttachmentDTO.TABLE)
public class AttachmentDTO {

    /**
     * Public so that code outside this class can name the table. The column constants below are
     * private and are used only by this class's annotations.
     */
    public static final String TABLE = "attachments";
    private static final String FIELD_ID = "id";
    private static final String FIELD_MESSAGE_ID = "message_id";
    private static final String FIELD_TYPE = "type";
    private static final String FIELD_URL = "url";
    private static final String FIELD_TEXT = "text";
    private static final String FIELD_CLICKABLE = "clickable";
    private static final String FIELD_TITLE = "title";
    private static final String FIELD_DESCRIPTION = "description";
    private static final String FIELD_IMAGE_URL = "image_url";
    private static final String FIELD_DURATION = "duration";
    private static final String FIELD_ARTIST = "artist";
    private static final String FIELD_SIZE = "size";
    private static final String FIELD_WALL_POST_DATE = "wall_post_date";

    /**
     * 0 until the row is created.
     */
    @DatabaseField(columnName = FIELD_ID, generatedId = true)
    private int id;

    /**
     * The owner behind MessageDTO's attachments collection; null for the nested attachments of a
     * wall post.
     */
    @DatabaseField(columnName = FIELD_MESSAGE_ID, foreign = true)
    private MessageDTO messageDTO;

    /**
     * Stored as the constant's name, so renaming a Type constant leaves existing rows naming a
     * constant that no longer exists.
     */
    @DatabaseField(columnName = FIELD_TYPE, dataType = DataType.ENUM_STRING)
    private Type type;

    /**
     * The queried fields start non-null, because the DAO lookups compare every one of them.
     */
    @DatabaseField(columnName = FIELD_URL, dataType = DataType.STRING)
    private String url = "";
    @DatabaseField(columnName = FIELD_TEXT, dataType = DataType.STRING)
    private String text = "";
    @DatabaseField(columnName = FIELD_CLICKABLE, dataType = DataType.BOOLEAN)
    private boolean clickable;
    @DatabaseField(columnName = FIELD_TITLE, dataType = DataType.STRING)
    private String title = "";
    @DatabaseField(columnName = FIELD_DESCRIPTION, dataType = DataType.STRING)
    private String description = "";
    @DatabaseField(columnName = FIELD_IMAGE_URL, dataType = DataType.STRING)
    private String imageUrl = "";
    /**
     * Starts at 0, as do clickable and size, since primitives cannot be null.
     */
    @DatabaseField(columnName = FIELD_DURATION, dataType = DataType.INTEGER)
    private int duration;
    @DatabaseField(columnName = FIELD_ARTIST, dataType = DataType.STRING)
    private String artist = "";
    @DatabaseField(columnName = FIELD_SIZE, dataType = DataType.LONG)
    private long size;
    /**
     * Starts at Date(0), the epoch instant, instead of null, to match the non-null defaults above.
     */
    @DatabaseField(columnName = FIELD_WALL_POST_DATE, dataType = DataType.DATE)
    private Date wallPostDate = new Date(0);

    /**
     * Not a column; a wall post's attachments are paired with it through AttachedAttachmentDTO
     * rows.
     */
    private Collection<AttachmentDTO> attachments = new ArrayList<AttachmentDTO>();

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * On a row loaded by ORMLite this object carries only the message id, because the foreign
     * field has no auto refresh. Its other fields keep their defaults until the message is
     * refreshed.
     */
    public MessageDTO getMessageDTO() {
        return messageDTO;
    }

    public void setMessageDTO(MessageDTO messageDTO) {
        this.messageDTO = messageDTO;
    }

    public Type getType() {
        return type;
    }

    public void setType(Type type) {
        this.type = type;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public boolean isClickable() {
        return clickable;
    }

    public void setClickable(boolean clickable) {
        this.clickable = clickable;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public String getArtist() {
        return artist;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    /**
     * Returns the stored Date itself, not a copy, so changing it changes this attachment.
     */
    public Date getWallPostDate() {
        return wallPostDate;
    }

    /**
     * Passing null drops the non-null default, and the column is then written as null.
     */
    public void setWallPostDate(Date wallPostDate) {
        this.wallPostDate = wallPostDate;
    }

    /**
     * Returns the live list, so adding to it changes this attachment. Nothing in this class saves
     * those additions to the database.
     */
    public Collection<AttachmentDTO> getAttachments() {
        return attachments;
    }

    /**
     * Replaces the list reference, so this object no longer sees the old list.
     */
    public void setAttachments(Collection<AttachmentDTO> attachments) {
        this.attachments = attachments;
    }

    /**
     * The order of the constants does not matter to storage, since the column holds names and not
     * ordinals.
     */
    public enum Type {
        WallPost, Link, Photo, Audio, Video, Sticker, Document;

        /**
         * The same labels the dialog list shows for a single attachment.
         */
        @StringRes
        public int toStringRes() {
            // Each of the seven constants has its own case. The default branch gives the method a
            // return on every path, because Java does not count a switch over an enum as covering
            // all of its values.
            switch (this) {
                case WallPost:
                    return R.string.dialogs_attachment_wallpost_pointer;
                case Link:
                    return R.string.dialogs_attachment_link_pointer;
                case Photo:
                    return R.string.dialogs_attachment_photo_pointer;
                case Audio:
                    return R.string.dialogs_attachment_audio_pointer;
                case Video:
                    return R.string.dialogs_attachment_video_pointer;
                case Sticker:
                    return R.string.dialogs_attachment_sticker_pointer;
                case Document:
                    return R.string.dialogs_attachment_doc_pointer;
                default:
                    // A constant added without its own case would also fall here and show the
                    // generic attachment label.
                    return R.string.dialogs_attachment_pointer;
            }
        }
    }

}
