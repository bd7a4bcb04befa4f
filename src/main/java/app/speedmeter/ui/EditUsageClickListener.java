/*
 * Opens a dialog to edit the wifi usage stored for one date. A tap on the usage label inflates the
 * edit layout, fills its field from the preference "2" plus dateKey, and wires OK to
 * ConfirmUsageListener and Cancel to CancelUsageListener. Both listeners keep this object and read
 * its editor, dateKey and prefs when a button is pressed.
 */
package app.speedmeter.ui;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.pelvetia.internetchecker.EditorMain;
import com.pelvetia.internetchecker.R;

import java.text.DecimalFormat;

public class EditUsageClickListener implements View.OnClickListener {
   public final EditorMain editor;
   public final String dateKey;
   public final SharedPreferences prefs;

   public EditUsageClickListener(EditorMain editor, String dateKey, SharedPreferences prefs) {
      this.editor = editor;
      this.dateKey = dateKey;
      this.prefs = prefs;
   }

   @Override
   public void onClick(View view) {
      View editView = View.inflate(this.editor, R.layout.edit_datausage, null);
      ((TextView) editView.findViewById(R.id.edit_usage_text)).setText("Enter WiFi Data Used On " + this.dateKey + " in MB");
      EditText input = (EditText) editView.findViewById(R.id.edit_usage_editText);
      // The clicked view must be a TextView, because ConfirmUsageListener writes the saved value
      // back into it.
      TextView valueLabel = (TextView) view;
      /* get Wifi Usage for this date */
       try{
           // "##.#" shows at most one decimal. A stored 12.34 shows as 12.3, and a missing key
           // gives 0, shown as "0".
           DecimalFormat format = new DecimalFormat("##.#");
           input.setText(format.format(Double.valueOf(this.prefs.getFloat("2" + this.dateKey, 0.0f))));
       }catch (Exception e){
           // getFloat throws ClassCastException if the key holds another type. The field is then
           // left empty, and the dialog still opens.
           e.printStackTrace();
       }
      new android.app.AlertDialog.Builder(this.editor).setView(editView).setPositiveButton("OK", new ConfirmUsageListener(this, input, valueLabel)).setNegativeButton("Cancel", new CancelUsageListener(this)).create().show();
   }
}
