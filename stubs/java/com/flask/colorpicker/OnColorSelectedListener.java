// Stand-in for com.flask.colorpicker.OnColorSelectedListener of the colorpicker library (served by no registry here):
// told each time a swatch of ColorPickerView is tapped.
package com.flask.colorpicker;

public interface OnColorSelectedListener {
    void onColorSelected(int selectedColor);
}
