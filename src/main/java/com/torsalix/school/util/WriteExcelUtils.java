/*
 * The two entry points differ only in where the file goes and in the sheet name. write lays the
 * rows out cell by cell on one sheet and returns a file URI string built from the path.
 */
package com.torsalix.school.util;

import android.content.Context;
import android.net.Uri;

import com.torsalix.school.app.AppConfig;

import java.io.File;
import java.io.IOException;
import java.util.List;

import jxl.Workbook;
import jxl.write.Label;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;
import jxl.write.WriteException;

/**
 * Writes tables of text to .xls files (jxl).
 */
public class WriteExcelUtils {

    /** Writes the rows to "<sheetName>.xls" in the temp folder, on a sheet of that name; returns the file's URI. */
    public static String writeExecleToFile(Context context, List<List<String>> rows, String sheetName) {
        return write(rows, AppConfig.getTempDir() + sheetName + ".xls", sheetName);
    }

    /** Writes the rows (the first is the header) to filePath; returns the file's URI as a string. */
    public static String writeExecleToFileForEvaData(Context context, List<List<String>> rows, String filePath) {
        // A fixed sheet name is used, and the path is taken as given.
        return write(rows, filePath, "点评统计表");
    }

    static String write(List<List<String>> rows, String filePath, String sheetName) {
        File file = new File(filePath);
        try {
            WritableWorkbook book = Workbook.createWorkbook(file);
            WritableSheet sheet = book.createSheet(sheetName, 0);
            for (int r = 0; r < rows.size(); r++) {
                for (int c = 0; c < rows.get(r).size(); c++) {
                    // Label takes the column before the row, so rows.get(r).get(c) lands in column
                    // c of row r; rows may differ in length.
                    sheet.addCell(new Label(c, r, rows.get(r).get(c)));
                }
            }
            // Cells reach the file only on write, and close must follow it.
            book.write();
            book.close();
        } catch (IOException | WriteException e) {
            e.printStackTrace();
        }
        return Uri.fromFile(file).toString();
    }
}
