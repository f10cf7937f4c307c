package mic.app.gastosdiarios.files;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import jxl.Workbook;
import jxl.write.Label;
import jxl.write.Number;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;
import jxl.write.WriteException;
import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.utils.Function;

/**
 * Hands lists of the app on to other apps as files: the movement list as a spreadsheet, written
 * in the temporary folder that FileManager.cleanDirectoryTemporal empties at start.
 */
public class FileShare {

    private static final String TAG = "GastosDiarios";

    // Same folder as FileManager's temporary one, under the app's folder.
    private static final String TEMPORAL_FOLDER = "temp";
    private static final String EXCEL_TYPE = "application/vnd.ms-excel";

    private Context context;
    private Activity activity;
    private Function func;

    public FileShare(Context context, Activity activity) {
        this.context = context;
        this.activity = activity;
        func = new Function(context);
    }

    /**
     * One row a movement, in the cursor's order, under a row of headings. The caller shares only
     * a list with rows; the cursor is left on its last row.
     */
    public void setFileExcelFromMovementList(Cursor cursor) {
        File folder = new File(new File(Environment.getExternalStorageDirectory(),
                func.getstr(R.string.app_folder)), TEMPORAL_FOLDER);
        // The time in the name keeps a file that another app may still be reading from being
        // written over by the next share.
        String time = new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.US).format(new Date());
        File file = new File(folder, func.getstr(R.string.share_file_movements) + "-" + time + ".xls");

        try {
            if (!folder.exists() && !folder.mkdirs()) {
                throw new IOException("cannot create " + folder);
            }

            WritableWorkbook workbook = Workbook.createWorkbook(file);
            WritableSheet sheet = workbook.createSheet(func.getstr(R.string.title_activity_movement_list), 0);

            int[] headings = {R.string.share_column_date, R.string.share_column_time,
                    R.string.hint_account, R.string.spinner_category, R.string.hint_detail,
                    R.string.share_column_type, R.string.hint_amount};

            for (int column = 0; column < headings.length; column++) {
                sheet.addCell(new Label(column, 0, func.getstr(headings[column])));
            }

            int row = 1;

            if (cursor.moveToFirst()) {
                do {
                    String sign = getString(cursor, "signo");
                    String type = func.getstr(sign.equals("+") ? R.string.income : R.string.expense);

                    sheet.addCell(new Label(0, row, getString(cursor, "fecha")));
                    sheet.addCell(new Label(1, row, getString(cursor, "hora")));
                    sheet.addCell(new Label(2, row, getString(cursor, "cuenta")));
                    sheet.addCell(new Label(3, row, getString(cursor, "categoria")));
                    sheet.addCell(new Label(4, row, getString(cursor, "detalle")));
                    sheet.addCell(new Label(5, row, type));
                    sheet.addCell(new Number(6, row, cursor.getDouble(cursor.getColumnIndex("cantidad"))));
                    row++;
                } while (cursor.moveToNext());
            }

            workbook.write();
            workbook.close();
        } catch (IOException | WriteException e) {
            Log.e(TAG, "setFileExcelFromMovementList: " + e.getMessage());
            func.toast(R.string.message_share_error);
            return;
        }

        shareFile(file, EXCEL_TYPE);
    }

    /**
     * Other apps get the file through the app's FileProvider, with leave to read it.
     */
    private void shareFile(File file, String type) {
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(type);
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.putExtra(Intent.EXTRA_SUBJECT, func.getstr(R.string.title_activity_movement_list));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        activity.startActivity(Intent.createChooser(intent, func.getstr(R.string.share_chooser)));
    }

    private String getString(Cursor cursor, String column) {
        return cursor.getString(cursor.getColumnIndex(column));
    }
}
