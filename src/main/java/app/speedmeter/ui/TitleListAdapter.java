package app.speedmeter.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.pelvetia.internetchecker.Preferences;
import com.pelvetia.internetchecker.R;
import com.pelvetia.internetchecker.SpeedMeterService;

/**
 * The settings list's adapter: each row shows its title and summary, and rows 0 and 1 a checkbox
 * with the stored value, which a click on the row toggles. Rows 2 to 5 show the stored value
 * their dialogs write.
 */
public class TitleListAdapter extends ArrayAdapter<String> {

    public TitleListAdapter(Preferences preferences, Context context, int resource, int textViewResourceId, String[] titles) {
        super(context, resource, textViewResourceId, titles);
        this.preferences = preferences;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView
                : preferences.getLayoutInflater().inflate(R.layout.preference_row, parent, false);
        TextView title = (TextView) row.findViewById(R.id.textViewTitle);
        title.setText(getItem(position));
        TextView summary = (TextView) row.findViewById(R.id.textView2);
        summary.setText(preferences.summaries[position]);
        CheckBox checkBox = (CheckBox) row.findViewById(R.id.checkBox1);
        checkBox.setVisibility(position <= 1 ? View.VISIBLE : View.GONE);

        if (position == 0) {
            checkBox.setChecked(SpeedMeterService.isLollipopDevice
                    ? preferences.prefs.getBoolean("hide_lockscreen_notif", false)
                    : preferences.prefs.getBoolean("UseBold", true));
        } else if (position == 1) {
            checkBox.setChecked(preferences.prefs.getBoolean("show_up_and_down", false));
        } else if (position == 2) {
            // the unit the speed units dialog writes here
            summary.setText(preferences.resources.getStringArray(R.array.speed_units)
                    [preferences.prefs.getBoolean("Use_bits", false) ? 0 : 1]);
        } else if (position == 3) {
            // the limit the data limit dialog writes here
            title.setText(preferences.resources.getString(R.string.data_usage_limit_summary) + " "
                    + preferences.prefs.getInt("limit", 0) + " " + preferences.resources.getString(R.string.MB));
        } else if (position == 4) {
            // the day the starting day dialog writes here
            title.setText(preferences.resources.getString(R.string.starting_day_of_month_summary) + " "
                    + preferences.prefs.getInt("startingDay", 1));
        } else if (position == 5) {
            // the language the language dialog writes here
            summary.setText(preferences.resources.getStringArray(R.array.select_language_array)
                    [Preferences.indexOfString(preferences.resources.getStringArray(R.array.select_language_array_values),
                    preferences.prefs.getString("language", "default"))]);
        }
        return row;
    }

    public final Preferences preferences;
}
