/*
 * Finds stored attachments by their content rather than by id, so callers can skip inserting a
 * copy or recover the id of a row already saved. Both queries join equality tests on the content
 * columns with AND and read only the first matching row.
 */
package com.telmenex.vkfastmessenger.data.db.dao;

import com.telmenex.vkfastmessenger.dto.AttachmentDTO;
import com.telmenex.vkfastmessenger.utils.StringUtils;
import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;

public class AttachmentDAO extends BaseDaoImpl<AttachmentDTO, Object> {
    public AttachmentDAO(ConnectionSource connectionSource, Class<AttachmentDTO> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    /**
     * Duplicate check: matches the owning message id plus every content column. Text fields pass
     * through StringUtils.toSQL before comparing; the URLs go as query arguments. wall_post_date is
     * not compared.
     * item.getMessageDTO() must be non-null.
     */
    public boolean contains(AttachmentDTO item) throws SQLException {
        AttachmentDTO attachmentDTO = queryBuilder()
                .where()
                .eq("message_id", item.getMessageDTO().getId())
                .and()
                .eq("type", item.getType())
                .and()
                .eq("url", new SelectArg(item.getUrl()))
                .and()
                .eq("text", StringUtils.toSQL(item.getText()))
                .and()
                .eq("clickable", item.isClickable())
                .and()
                .eq("title", StringUtils.toSQL(item.getTitle()))
                .and()
                .eq("description", StringUtils.toSQL(item.getDescription()))
                .and()
                .eq("image_url", new SelectArg(item.getImageUrl()))
                .and()
                .eq("duration", item.getDuration())
                .and()
                .eq("artist", StringUtils.toSQL(item.getArtist()))
                .and()
                .eq("size", item.getSize())
                .queryForFirst();
        return attachmentDTO != null;
    }

    /**
     * Returns the id of the first row whose content matches item, or 0 when none does, so callers
     * must read 0 as "not stored". Unlike contains, it ignores message_id and adds wall_post_date.
     * Identical content saved under different messages therefore resolves to a single id, while
     * the same content with another post date does not match.
     */
    public int findIdForObject(AttachmentDTO item) throws SQLException {
        AttachmentDTO attachmentDTO = queryBuilder()
                .where()
                .eq("type", item.getType())
                .and()
                .eq("url", new SelectArg(item.getUrl()))
                .and()
                .eq("text", StringUtils.toSQL(item.getText()))
                .and()
                .eq("wall_post_date", item.getWallPostDate())
                .and()
                .eq("clickable", item.isClickable())
                .and()
                .eq("title", StringUtils.toSQL(item.getTitle()))
                .and()
                .eq("description", StringUtils.toSQL(item.getDescription()))
                .and()
                .eq("image_url", new SelectArg(item.getImageUrl()))
                .and()
                .eq("duration", item.getDuration())
                .and()
                .eq("artist", StringUtils.toSQL(item.getArtist()))
                .and()
                .eq("size", item.getSize())
                .queryForFirst();
        // queryForFirst yields null when no row matches, which is mapped to 0 here.
        return attachmentDTO == null ? 0 : attachmentDTO.getId();
    }
}
