/*
 * Serves the stored dialog list sorted newest first.
 */
package com.telmenex.vkfastmessenger.data.db.dao;

import com.telmenex.vkfastmessenger.dto.DialogDTO;
import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.List;

public class DialogDAO extends BaseDaoImpl<DialogDTO, Object> {
    public DialogDAO(ConnectionSource connectionSource, Class<DialogDTO> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    /**
     * Replaces the inherited full-table read so every caller of queryForAll gets dialogs ordered
     * by message_date descending; false in orderBy means descending.
     */
    @Override
    public List<DialogDTO> queryForAll() throws SQLException {
        return queryBuilder().orderBy("message_date", false).query();
    }
}
