package custem;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.widget.DatePicker;
import android.widget.TextView;

import com.example.wls.demo.MyInformationActivity;
import com.lzy.okhttputils.model.HttpParams;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Picks a birthday: shows a date picker on the current value, writes the picked date
 * (yyyy-MM-dd) into the text view and, on the profile screen, saves it as "birthday".
 */
public class DateChooser {
    private final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);

    public void show(final Activity activity, final TextView textView, String current) {
        Calendar calendar = Calendar.getInstance();
        if (current != null && !current.isEmpty()) {
            try {
                calendar.setTime(format.parse(current));
            } catch (ParseException ignored) {
                // an unreadable value starts the picker on today
            }
        }
        DatePickerDialog dialog = new DatePickerDialog(activity, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                Calendar picked = Calendar.getInstance();
                picked.set(year, month, dayOfMonth);
                String date = format.format(picked.getTime());
                textView.setText(date);
                if (activity instanceof MyInformationActivity) {
                    HttpParams params = new HttpParams();
                    params.put("birthday", date);
                    ((MyInformationActivity) activity).updateInformation(params);
                }
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        dialog.getDatePicker().setMaxDate(System.currentTimeMillis());
        dialog.show();
    }
}
