/*
 * Shows a single-choice dialog of the two sexes, preselecting 女 only when the text view already
 * reads it. Picking one writes it to the text view. When the host is MyInformationActivity, it
 * also sends the choice to updateInformation, and then the dialog closes.
 */
package custem;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.TextView;

import com.example.wls.demo.MyInformationActivity;
import com.lzy.okhttputils.model.HttpParams;

/**
 * Picks 男 or 女: writes it into the text view and, on the profile screen, saves it as "sex"
 * ("0" 男, "1" 女, as the profile reads it).
 */
public class SexChooser {
    private static final String[] SEXES = {"男", "女"};

    public void show(final Activity activity, final TextView textView) {
        // Any other text, empty included, preselects 男 at position 0.
        int checked = "女".equals(textView.getText().toString().trim()) ? 1 : 0;
        new AlertDialog.Builder(activity)
                .setTitle("性别")
                .setSingleChoiceItems(SEXES, checked, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        textView.setText(SEXES[which]);
                        if (activity instanceof MyInformationActivity) {
                            HttpParams params = new HttpParams();
                            // The stored value is the position in SEXES, so reordering that array
                            // changes what is saved.
                            params.put("sex", String.valueOf(which));
                            ((MyInformationActivity) activity).updateInformation(params);
                        }
                        dialog.dismiss();
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }
}
