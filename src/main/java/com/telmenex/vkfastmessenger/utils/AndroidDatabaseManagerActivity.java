/*
 * Builds a debug screen entirely in code: onCreate lists the database's tables as buttons, and a
 * tap runs SELECT * on that table and writes its rows into one shared TextView. Every query goes
 * through SQLORMManager.getData, whose result list holds the data cursor at index 0 and a status
 * cursor at index 1. The manager is created in onCreate and closed in onDestroy.
 */
package com.telmenex.vkfastmessenger.utils;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.telmenex.vkfastmessenger.data.db.SQLORMManager;

import java.util.ArrayList;

/**
 * Debug viewer of the app database: a button per table, and the rows of the chosen table below
 * them, one line per row with the column names first. Views are built in code.
 */
public class AndroidDatabaseManagerActivity extends Activity {
    private SQLORMManager sqlOrmManager;
    private TextView rowsTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sqlOrmManager = new SQLORMManager();

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        // sqlite_master lists every table, so internal tables such as android_metadata can appear
        // as buttons too.
        ArrayList<Cursor> result = sqlOrmManager.getData("SELECT name FROM sqlite_master WHERE type='table'");
        result.get(1).close();
        Cursor tables = result.get(0);
        if (tables != null) {
            // The loop reads before it moves, so the cursor must already be on its first row, and
            // moveToNext returning false ends it.
            do {
                // Final so the click listener can keep this row's table name after the cursor has
                // moved on and been closed.
                final String table = tables.getString(0);
                Button button = new Button(this);
                button.setText(table);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showRows(table);
                    }
                });
                layout.addView(button);
            } while (tables.moveToNext());
            tables.close();
        }
        rowsTextView = new TextView(this);
        layout.addView(rowsTextView);

        ScrollView scrollView = new ScrollView(this);
        scrollView.addView(layout);
        setContentView(scrollView);
    }

    private void showRows(String table) {
        // The double quotes let SQLite accept table names that are keywords or contain spaces.
        ArrayList<Cursor> result = sqlOrmManager.getData("SELECT * FROM \"" + table + "\"");
        Cursor rows = result.get(0);
        Cursor status = result.get(1);
        StringBuilder text = new StringBuilder(table);
        if (rows == null) {
            // No rows, or the query failed: the status cursor says which.
            status.moveToFirst();
            text.append('\n').append(status.getString(0));
        } else {
            text.append('\n').append(TextUtils.join(" | ", rows.getColumnNames()));
            do {
                text.append('\n');
                for (int i = 0; i < rows.getColumnCount(); i++) {
                    text.append(i == 0 ? "" : " | ").append(rows.getString(i));
                }
            } while (rows.moveToNext());
            rows.close();
        }
        status.close();
        rowsTextView.setText(text);
    }

    @Override
    protected void onDestroy() {
        sqlOrmManager.close();
        super.onDestroy();
    }
}
