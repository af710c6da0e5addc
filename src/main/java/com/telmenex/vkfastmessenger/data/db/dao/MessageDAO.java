/*
 * Reads stored messages, either all rows for one dialog or a single row's id found by send date.
 */
package com.telmenex.vkfastmessenger.data.db.dao;

import com.telmenex.vkfastmessenger.dto.MessageDTO;
import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.List;

public class MessageDAO extends BaseDaoImpl<MessageDTO, Object> {
    public MessageDAO(ConnectionSource connectionSource, Class<MessageDTO> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    /**
     * The dialog id is compared with the history_id column, and no ordering is applied to the
     * result.
     */
    public List<MessageDTO> queryForDialogId(int dialogId) throws SQLException {
        return queryBuilder().where().eq("history_id", dialogId).query();
    }

    /**
     * Matches on date alone, so when several messages share a date, the first row the database
     * returns supplies the id. A result of 0 means no message with that date is stored.
     */
    public int findIdForObject(MessageDTO item) throws SQLException {
        MessageDTO messageDTO = queryBuilder()
                .where()
                .eq("date", item.getDate())
                .queryForFirst();
        return messageDTO == null ? 0 : messageDTO.getId();
    }
}
