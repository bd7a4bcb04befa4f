package com.pelvetia.internetchecker;

import static com.pelvetia.internetchecker.Fixtures.*;
import static org.junit.Assert.*;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class EditorMainTest {
    private EditorMain editor;

    @Before
    public void setUp() {
        freshProcess();
        netdate().edit().putFloat("1" + day(1), 10).putFloat("2" + day(1), 20).putFloat("1" + day(29), 30).commit();
        editor = Robolectric.buildActivity(EditorMain.class, new Intent(app(), EditorMain.class)).setup().get();
    }

    private TextView cell(int row, int column) {
        return (TextView) editor.findViewById(R.id.date0 + 4 * row + column);
    }

    /** Taps the cell, types the figure and presses the button. */
    private void edit(TextView cell, String figure, int button) {
        cell.performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.edit_usage_editText)).setText(figure);
        dialog.getButton(button).performClick();
        Fixtures.idle();
    }

    @Test
    public void showsThePastDaysStoredFigures() {
        assertEquals(day(1), cell(0, 0).getText().toString());
        assertEquals("10 MB", cell(0, 1).getText().toString());
        assertEquals("20 MB", cell(0, 2).getText().toString());
        assertEquals(View.GONE, cell(0, 3).getVisibility());
        assertEquals(day(29), cell(28, 0).getText().toString());
        assertEquals("30 MB", cell(28, 1).getText().toString());
    }

    @Test
    public void editingAMobileFigureStoresItAndTellsTheDateReceiver() {
        net().edit().putString("date", "null").commit();
        edit(cell(0, 1), "250", DialogInterface.BUTTON_POSITIVE);
        assertEquals(250f, netdate().getFloat("1" + day(1), 0), 0);
        assertEquals("250 MB", cell(0, 1).getText().toString());
        assertEquals("PermanentBroadcast rolled the date", day(0), net().getString("date", null));
    }

    @Test
    public void editingAWifiFigureStoresIt() {
        edit(cell(0, 2), "250", DialogInterface.BUTTON_POSITIVE);
        assertEquals(250f, netdate().getFloat("2" + day(1), 0), 0);
        assertEquals("250 MB", cell(0, 2).getText().toString());
    }

    @Test
    public void anEmptyOrNonNumericFigureStoresNothing() {
        edit(cell(0, 1), "", DialogInterface.BUTTON_POSITIVE);
        edit(cell(0, 2), "abc", DialogInterface.BUTTON_POSITIVE);
        assertEquals(10f, netdate().getFloat("1" + day(1), 0), 0);
        assertEquals(20f, netdate().getFloat("2" + day(1), 0), 0);
        assertEquals("20 MB", cell(0, 2).getText().toString());
    }

    @Test
    public void cancelStoresNothing() {
        edit(cell(0, 1), "250", DialogInterface.BUTTON_NEGATIVE);
        edit(cell(0, 2), "250", DialogInterface.BUTTON_NEGATIVE);
        assertEquals(10f, netdate().getFloat("1" + day(1), 0), 0);
        assertEquals(20f, netdate().getFloat("2" + day(1), 0), 0);
        assertEquals("10 MB", cell(0, 1).getText().toString());
    }
}
