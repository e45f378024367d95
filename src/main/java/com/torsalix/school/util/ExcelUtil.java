/*
 * Exports a table with jxl in two steps. initExcel creates the file with one sheet and widened
 * columns. writeObjListToExcelByRedColor then reopens that file, copies it into a writable
 * workbook and writes every row. The file must already exist from initExcel before the write, and
 * both methods print failures instead of throwing.
 */
package com.torsalix.school.util;

import android.content.Context;

import com.torsalix.school.entity.DialogStringItem;

import java.io.File;
import java.io.IOException;
import java.util.List;

import jxl.Workbook;
import jxl.format.Colour;
import jxl.write.Label;
import jxl.write.WritableCellFormat;
import jxl.write.WritableFont;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;
import jxl.write.WriteException;

/**
 * Writes a table of DialogStringItem rows to an .xls file (jxl): the first row is the header, a cell whose
 * color is 1 gets a red font.
 */
public class ExcelUtil {

    /** Creates the workbook with one sheet named after the title, its cols columns widened. */
    public static void initExcel(String fileName, String title, int cols) {
        try {
            WritableWorkbook book = Workbook.createWorkbook(new File(fileName));
            WritableSheet sheet = book.createSheet(title, 0);
            for (int c = 0; c < cols; c++) {
                // A width of 16 in jxl's character units, set on each of the first cols columns.
                sheet.setColumnView(c, 16);
            }
            book.write();
            book.close();
        } catch (IOException | WriteException e) {
            e.printStackTrace();
        }
    }

    public static void writeObjListToExcelByRedColor(List<List<DialogStringItem>> rows, String fileName, Context context) {
        try {
            Workbook old = Workbook.getWorkbook(new File(fileName));
            // The workbook is not edited in place: the old one is read, and a writable copy is
            // created over the same file.
            WritableWorkbook book = Workbook.createWorkbook(new File(fileName), old);
            WritableSheet sheet = book.getSheet(0);
            WritableFont redFont = new WritableFont(WritableFont.ARIAL, 10, WritableFont.NO_BOLD, false,
                    jxl.format.UnderlineStyle.NO_UNDERLINE, Colour.RED);
            WritableCellFormat red = new WritableCellFormat(redFont);
            for (int r = 0; r < rows.size(); r++) {
                for (int c = 0; c < rows.get(r).size(); c++) {
                    DialogStringItem item = rows.get(r).get(c);
                    // Label takes the column before the row, so rows[r][c] lands in row r, column
                    // c, and the first list is the header row.
                    sheet.addCell(item.color == 1 ? new Label(c, r, item.content, red) : new Label(c, r, item.content));
                }
            }
            book.write();
            book.close();
            old.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
