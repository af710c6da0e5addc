/*
 * Holds one conversation row for the main list; it is persisted through ORMLite and is
 * serializable. Its primary key historyId is recomputed from chatId and user whenever either
 * setter runs, so group chats and one-to-one dialogs share one key space. A chat gets chatId plus
 * IDataProviderPresentable.CHAT_ID_PREFIX, and a direct dialog gets the user's id. The display
 * getters fall back from chat values to user values. assignForMainSync refreshes only the
 * last-message fields of a row that is already known.
 */
package com.telmenex.vkfastmessenger.dto;

import com.telmenex.vkfastmessenger.data.IDataProviderPresentable;
import com.telmenex.vkfastmessenger.view.main.IMainActivityListAdapterItem;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.Date;

@DatabaseTable(tableName = DialogDTO.TABLE)
public class DialogDTO implements IMainActivityListAdapterItem, Serializable {
    public static final String TABLE = "dialogs";
    public static final String FIELD_MESSAGE_DATE = "message_date";

    private static final String FIELD_HISTORY_ID = "history_id";
    private static final String FIELD_OUT = "out";
    private static final String FIELD_CHAT_ID = "chat_id";
    private static final String FIELD_TITLE = "title";
    private static final String FIELD_MESSAGE = "message";
    private static final String FIELD_READ = "read";
    private static final String FIELD_CHAT_PHOTO_URL = "chat_photo_url";
    private static final String FIELD_MUTED = "muted";
    private static final String FIELD_BLACK = "black";

    /**
     * Primary key. setChatId and setUser overwrite it, so a value set through setHistoryId lasts
     * only until one of them is called.
     */
    @DatabaseField(columnName = FIELD_HISTORY_ID, id = true)
    private int historyId;
    /**
     * Foreign reference with auto-refresh, so a loaded dialog carries the full user row. The
     * default empty user keeps getTitle and getPhotoURL from hitting null before a real user is
     * set.
     */
    @DatabaseField(foreign = true, foreignAutoRefresh = true)
    private UserDTO user = new UserDTO();
    @DatabaseField(columnName = FIELD_MESSAGE_DATE, dataType = DataType.DATE)
    private Date messageDate = new Date();
    @DatabaseField(columnName = FIELD_OUT, dataType = DataType.BOOLEAN)
    private boolean out;
    @DatabaseField(columnName = FIELD_CHAT_ID, dataType = DataType.INTEGER)
    private int chatId;
    @DatabaseField(columnName = FIELD_TITLE, dataType = DataType.STRING)
    private String title = "";
    @DatabaseField(columnName = FIELD_MESSAGE, dataType = DataType.STRING)
    private String message = "";
    @DatabaseField(columnName = FIELD_READ, dataType = DataType.BOOLEAN)
    private boolean read;
    @DatabaseField(columnName = FIELD_CHAT_PHOTO_URL, dataType = DataType.STRING)
    private String chatPhotoURL = "";
    @DatabaseField(columnName = FIELD_MUTED, dataType = DataType.BOOLEAN)
    private boolean muted;
    @DatabaseField(columnName = FIELD_BLACK, dataType = DataType.BOOLEAN)
    private boolean black;

    /**
     * It has no database annotation, so this flag lives only in memory and reads false on a
     * freshly loaded dialog.
     */
    private boolean invisible;

    public int getHistoryId() {
        return historyId;
    }

    public void setHistoryId(int historyId) {
        this.historyId = historyId;
    }

    public UserDTO getUser() {
        return user;
    }

    public Date getMessageDate() {
        return messageDate;
    }

    public void setMessageDate(Date messageDate) {
        this.messageDate = messageDate;
    }

    public boolean isOut() {
        return out;
    }

    public void setOut(boolean out) {
        this.out = out;
    }

    public int getChatId() {
        return chatId;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public boolean isRead() {
        return read;
    }

    public void setRead(boolean read) {
        this.read = read;
    }

    public String getChatPhotoURL() {
        return chatPhotoURL;
    }

    public void setChatPhotoURL(String chatPhotoURL) {
        this.chatPhotoURL = chatPhotoURL;
    }

    public boolean isMuted() {
        return muted;
    }

    public void setMuted(boolean muted) {
        this.muted = muted;
    }

    public boolean isBlack() {
        return black;
    }

    public void setBlack(boolean black) {
        this.black = black;
    }

    public boolean isInvisible() {
        return invisible;
    }

    public void setInvisible(boolean invisible) {
        this.invisible = invisible;
    }

    /**
     * Only a positive chatId marks a group chat; 0 or a negative value means a direct dialog.
     */
    public boolean isChat() {
        return chatId > 0;
    }

    /**
     * Chats show their own stored photo, and direct dialogs show the user's 100-pixel photo URL.
     */
    public String getPhotoURL() {
        return isChat() ? chatPhotoURL : getUser().getPhoto100URL();
    }

    /**
     * A null or empty stored title falls back to the user's full name, so a dialog without a title
     * still shows a name.
     */
    public String getTitle() {
        return (title != null && !title.isEmpty()) ? title : getUser().getFullName();
    }

    /**
     * Equality and hash use only historyId. Two instances for the same conversation with different
     * message text are therefore equal and collapse into one entry in sets and maps.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        DialogDTO that = (DialogDTO) o;

        if (getHistoryId() != that.getHistoryId()) return false;

        return true;
    }

    @Override
    public int hashCode() {
        return getHistoryId();
    }


    @Override
    public String toString() {
        return "DialogDTO(historyId=" + getHistoryId() + ", user=" + getUser() + ", messageDate=" + getMessageDate() + ", out=" + isOut() + ", chatId=" + getChatId() + ", title=" + getTitle() + ", message=" + getMessage() + ", read=" + isRead() + ", chatPhotoURL=" + getChatPhotoURL() + ", muted=" + isMuted() + ", black=" + isBlack() + ", invisible=" + isInvisible() + ")";
    }

    /**
     * Example: setChatId(5) sets historyId to 5 + CHAT_ID_PREFIX, and setChatId(0) sets it to
     * user.getId(). The second case needs user to be non-null at that moment.
     */
    public void setChatId(int chatId) {
        this.chatId = chatId;
        createHistoryId();
    }

    /**
     * Recomputes historyId. While chatId is positive, a new user does not change the key. Example:
     * chatId 0 and a user with id 42 give historyId 42.
     */
    public void setUser(UserDTO user) {
        this.user = user;
        createHistoryId();
    }

    /**
     * Copies only the date, direction, text and read flag of the last message from d. The key,
     * user, title, photo and the muted and black flags of this row stay as they are.
     */
    public void assignForMainSync(DialogDTO d) {
        setMessageDate(d.getMessageDate());
        setOut(d.isOut());
        setMessage(d.getMessage());
        setRead(d.isRead());
    }

    /**
     * Same rule as MessageDTO.createHistoryId, so a message's historyId equals the key of its
     * dialog.
     */
    private void createHistoryId() {
        this.historyId = this.chatId > 0 ? this.chatId + IDataProviderPresentable.CHAT_ID_PREFIX : this.user.getId();
    }
}
