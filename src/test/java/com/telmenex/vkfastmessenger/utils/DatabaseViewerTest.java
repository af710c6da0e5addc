/*
 * Opens the database viewer activity after a signed-in start and reads the table names from its
 * buttons. It then taps the users button and reads the rows that the last child shows afterwards.
 */
package com.telmenex.vkfastmessenger.utils;

import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.telmenex.vkfastmessenger.AppTestBase;

import org.junit.Test;

import static org.junit.Assert.assertTrue;

/** The database viewer (behind MainActivity's hidden menu item): the tables, and a table's rows. */
public class DatabaseViewerTest extends AppTestBase {

    @Test
    public void listsTheTablesAndShowsTheRowsOfTheOneChosen() throws Exception {
        startMainSignedIn();
        runFor(500);

        ViewGroup layout = (ViewGroup) ((ViewGroup) start(AndroidDatabaseManagerActivity.class, null)
                .findViewById(android.R.id.content)).getChildAt(0);
        // Inside the content view's first child sits a container whose children are the table
        // buttons followed by one TextView for the rows.
        layout = (ViewGroup) layout.getChildAt(0);
        StringBuilder tables = new StringBuilder();
        // Stops one short so that the trailing TextView is not cast to Button.
        for (int i = 0; i < layout.getChildCount() - 1; i++) {
            Button table = (Button) layout.getChildAt(i);
            tables.append(table.getText()).append(' ');
            if (table.getText().toString().equals("users")) {
                table.performClick();
            }
        }
        String rows = ((TextView) layout.getChildAt(layout.getChildCount() - 1)).getText().toString();

        // Each name is appended with a space, so "dialogs " matches only a whole button label.
        assertTrue(tables.toString(), tables.toString().contains("dialogs ") && tables.toString().contains("messages "));
        assertTrue(rows, rows.startsWith("users\nid | mine") && rows.contains("| Ivan | Sokolov |"));
    }
}
