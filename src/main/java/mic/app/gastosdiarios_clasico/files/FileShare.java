/*
 * Builds a list of ModelExport rows, either from a movements cursor through getRows or as given by
 * the caller, and passes it to share. share writes it with jxl into one sheet: a header row of
 * string resources, then one row per model. When writing succeeds, share hands the file to a
 * chooser. Each public method only picks the file name, sheet name and header ids.
 */
package mic.app.gastosdiarios_clasico.files;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.util.Log;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import jxl.Workbook;
import jxl.write.Label;
import jxl.write.Number;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;
import jxl.write.WriteException;
import mic.app.gastosdiarios_clasico.R;
import mic.app.gastosdiarios_clasico.models.ModelExport;

/**
 * Writes movements, the agenda month or the report by category as an .xls file in the export
 * folder and offers it with ACTION_SEND through the FileProvider.
 */
public class FileShare {

    private static final String TAG = "FILE_SHARE";
    /**
     * Eight columns in the same order as the values getRows passes to ModelExport: number, date,
     * time, account, category, detail, income and expense.
     */
    private static final int[] HEADER_MOVEMENTS = {R.string.files_number, R.string.files_date, R.string.files_time,
            R.string.files_account, R.string.files_category, R.string.files_detail, R.string.income, R.string.expense};
    private final Context context;
    private final Database database;

    public FileShare(Context context) {
        this.context = context;
        database = new Database(context);
    }

    public void setFileExcelFromMovementList(Cursor cursor) {
        share("movements", context.getString(R.string.title_movement_list), HEADER_MOVEMENTS, getRows(cursor));
    }

    public void setFileExcelFromAgenda(String sheetName, List<String[]> rows, List<ModelExport> list) {
        // Four columns, so each model in list is expected to give four values from getRow.
        int[] header = {R.string.files_day, R.string.income, R.string.expense, R.string.files_balance};
        share("agenda", sheetName, header, list);
    }

    public void setFileExcelAgendaDetail1(String completeDate, Cursor cursor) {
        // Both agenda detail methods write agenda_detail.xls, so each export replaces the previous
        // one.
        share("agenda_detail", completeDate, HEADER_MOVEMENTS, getRows(cursor));
    }

    public void setFileExcelAgendaDetail2(String completeDate, List<String[]> rows, List<ModelExport> list) {
        share("agenda_detail", completeDate, HEADER_MOVEMENTS, list);
    }

    public void setFileExcelFromReportByCategory(String sheetName, List<String[]> rows, List<ModelExport> list) {
        int[] header = {R.string.files_number, R.string.files_category, R.string.files_amount};
        share("report_by_category", sheetName, header, list);
    }

    /**
     * Rows are numbered from 1 by taking list.size() + 1 before each add. A movement with sign "-"
     * and amount 25 becomes income 0 and expense 25. An empty cursor gives an empty list, so the
     * sheet has only its header. The cursor is left open.
     */
    private List<ModelExport> getRows(Cursor cursor) {
        List<ModelExport> list = new ArrayList<>();
        if (cursor.moveToFirst()) {
            do {
                double amount = database.getDouble(cursor, "amount");
                boolean income = database.getString(cursor, "sign").equals("+");
                list.add(new ModelExport(list.size() + 1, database.getString(cursor, "date"),
                        database.getString(cursor, "time"), database.getString(cursor, "account"),
                        database.getString(cursor, "category"), database.getString(cursor, "detail"),
                        income ? amount : 0, income ? 0 : amount));
            } while (cursor.moveToNext());
        }
        return list;
    }

    private void share(String fileName, String sheetName, int[] header, List<ModelExport> list) {
        Log.i(TAG, "share(): " + fileName);
        // The name is fixed per kind of export, so a new export of the same kind overwrites the
        // last file.
        File file = new File(FileManager.getFolder(context, FileManager.FOLDER_EXPORT), fileName + ".xls");
        try {
            WritableWorkbook workbook = Workbook.createWorkbook(file);
            WritableSheet sheet = workbook.createSheet(sheetName, 0);
            for (int c = 0; c < header.length; c++) {
                // The header fills row 0, and data rows are written from row 1 (r + 1).
                sheet.addCell(new Label(c, 0, context.getString(header[c])));
            }
            for (int r = 0; r < list.size(); r++) {
                Object[] row = list.get(r).getRow();
                for (int c = 0; c < row.length; c++) {
                    // Double values become numeric cells so the spreadsheet can compute with them.
                    // Every other value is cast to String, so getRow must give only Double or
                    // String values or a ClassCastException is thrown.
                    sheet.addCell(row[c] instanceof Double ? new Number(c, r + 1, (Double) row[c])
                            : new Label(c, r + 1, (String) row[c]));
                }
            }
            // The workbook is only complete on disk after write and close.
            workbook.write();
            workbook.close();
        } catch (IOException | WriteException e) {
            Log.i(TAG, "Error: " + e.getMessage());
            // On a write failure nothing is shared; the error only goes to the log.
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("application/vnd.ms-excel");
        // getUriForFile throws IllegalArgumentException unless the file lies in a path the
        // provider with this authority declares.
        intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(context, FileManager.AUTHORITY, file));
        // Without this flag the receiving app could not open the content URI.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(Intent.createChooser(intent, context.getString(R.string.files_share)));
    }
}
