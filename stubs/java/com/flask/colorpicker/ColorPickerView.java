// Stand-in for com.flask.colorpicker.ColorPickerView of the colorpicker library (served by no registry here),
// written from the app's callers: instead of a colour wheel, a grid of swatches built in code, "density" hues wide,
// in light, full and dark shades plus a row of greys. A tap marks the swatch, keeps its colour and tells the listener.
package com.flask.colorpicker;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.graphics.ColorUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ColorPickerView extends LinearLayout {

    // The grid has one shape, so the wheel type is accepted but draws the same grid.
    public enum WHEEL_TYPE {
        FLOWER, CIRCLE
    }

    private static final float[][] SHADES = {{0.4f, 1f}, {1f, 1f}, {1f, 0.6f}};

    private int selectedColor;
    private TextView selectedSwatch;
    private final OnColorSelectedListener listener;

    public ColorPickerView(Context context, int initialColor, int density, OnColorSelectedListener listener) {
        super(context);
        this.selectedColor = initialColor;
        this.listener = listener;
        setOrientation(VERTICAL);
        for (int row = 0; row <= SHADES.length; row++) {
            LinearLayout rowLayout = new LinearLayout(context);
            for (int i = 0; i < density; i++) {
                int color = row < SHADES.length
                        ? Color.HSVToColor(new float[]{360f * i / density, SHADES[row][0], SHADES[row][1]})
                        : Color.HSVToColor(new float[]{0f, 0f, density > 1 ? (float) i / (density - 1) : 1f});
                rowLayout.addView(createSwatch(color), new LayoutParams(0, (int) (40 * getResources().getDisplayMetrics().density), 1));
            }
            addView(rowLayout);
        }
    }

    public int getSelectedColor() {
        return selectedColor;
    }

    private TextView createSwatch(final int color) {
        final TextView swatch = new TextView(getContext());
        swatch.setBackgroundColor(color);
        swatch.setGravity(Gravity.CENTER);
        swatch.setTextColor(ColorUtils.calculateLuminance(color) > 0.5 ? Color.BLACK : Color.WHITE);
        swatch.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                select(swatch, color);
                if (listener != null) {
                    listener.onColorSelected(color);
                }
            }
        });
        if (color == selectedColor) {
            select(swatch, color);
        }
        return swatch;
    }

    private void select(TextView swatch, int color) {
        if (selectedSwatch != null) {
            selectedSwatch.setText("");
        }
        swatch.setText("\u2713");
        selectedSwatch = swatch;
        selectedColor = color;
    }
}
