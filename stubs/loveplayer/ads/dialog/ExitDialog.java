// Stand-in for the loveplayer ads library's ExitDialog: a plain "Exit?" AlertDialog.
package loveplayer.ads.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

public class ExitDialog {

    public enum Type {
        TYPE_1
    }

    private final Activity activity;
    private AlertDialog dialog;

    public ExitDialog(Activity activity, Type type) {
        this.activity = activity;
    }

    public void open() {
        dialog = new AlertDialog.Builder(activity)
                .setMessage("Exit?")
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        activity.finish();
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        d.dismiss();
                    }
                })
                .create();
        dialog.show();
    }

    public AlertDialog getDialog() {
        return dialog;
    }
}
