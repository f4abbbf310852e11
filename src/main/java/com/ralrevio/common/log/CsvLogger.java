/*
 * Writes rows of comma-separated values to a file, optionally gzip-compressed. The Builder
 * collects column headers, opens the stream and writes the header row. The logger then holds one
 * pending cell per column, which setCell and setCellTimeMs fill and newLine writes out and clears.
 * Cells are matched to columns by equals on the header objects, so callers must pass the same
 * headers given to addColumn, and close must be called to flush and release the stream.
 */
package com.ralrevio.common.log;

import com.ralrevio.common.datatypes.TimeInstant;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPOutputStream;

public class CsvLogger {
	
	private final Writer writer;
    private final File file;
	
	private final List<Object> columnHeaders;
	private final List<Object> cellValues;
	
	private CsvLogger(File file, Writer writer, List<Object> columnHeaders) {
		this.writer = writer;
		this.columnHeaders = columnHeaders;
        this.file = file;
		
		this.cellValues = new ArrayList<Object>();
		
		// Each column starts as an empty string, so any cell not set before newLine is written as
		// an empty field.
		int count = columnHeaders.size();
		for (int i = 0; i < count; i++) {
			cellValues.add("");
		}
	}

	public void close() {
		try {
			writer.close();
		} catch (IOException ex) {
			ex.printStackTrace();
		}
	}
	
    public File getFile() {
        return file;
    }
    
	public void newLine() {
		try {
			writeCsvLine(writer, cellValues);
		} catch (IOException ex) {
			ex.printStackTrace();
		}
		
		// Cells are cleared even when the write failed, so that row is dropped rather than kept
		// for the next call.
		resetValues();
	}
		
	public void setCell(Object columnHeader, Object cellValue) {
    	// indexOf returns the first equal header, so if a header appears twice, only its first
    	// column can be set.
    	int pos = columnHeaders.indexOf(columnHeader);
    	
    	if (pos == -1) {
    		throw new IllegalArgumentException("Column not found " + columnHeader);
    	}
    	
    	// Null becomes an empty field; values that are not Strings, such as TimeInstant, are
    	// written with toString and are not quoted.
    	String cellValueStr = (cellValue != null) ? cellValue.toString() : "";
    	
    	// Only String values are trimmed and quoted; a value already wrapped in quotes keeps that
    	// wrapping, and quotes inside the value are doubled: " ab" becomes "ab" in quotes.
    	if (cellValue instanceof String) {
    		cellValueStr = cellValueStr.trim();
    		
    		boolean hasStartQuote = cellValueStr.startsWith("\"");
    		boolean hasEndQuote = cellValueStr.endsWith("\"");
    		
    		if (hasStartQuote && hasEndQuote && cellValueStr.length() >= 2) {
    			cellValueStr = cellValueStr.substring(1, cellValueStr.length() - 1);
    		}
    		
    		cellValueStr = "\"" + cellValueStr.replace("\"", "\"\"") + "\"";
    	}
    	
    	cellValues.set(pos, cellValueStr);
	}
	
	public void setCellTimeMs(Object columnHeader, long cellValueMs) {
		final TimeInstant cellValueTi = TimeInstant.fromMs(cellValueMs);
		setCell(columnHeader, cellValueTi);
	}
	
	@Override
	public String toString() {
		return "CsvLogger [headers=" + columnHeaders.size() + "]";
	}

	private void resetValues() {
		int count = cellValues.size();
		for (int i = 0; i < count; i++) {
			cellValues.set(i, "");
		}
	}
	
	/**
	 * Every field, including the last, is followed by a comma, so cells a, b, c produce the line
	 * a,b,c, and then a newline.
	 */
	private static void writeCsvLine(Writer writer, List<Object> columns) throws IOException {
		for (Object column : columns) {
			writer.write(column.toString());
			writer.write(",");
		}
		writer.write("\n");
	}
	
	public static class Builder {
		private final File file;
		private final boolean zip;
		private final List<Object> columnHeaders = new ArrayList<Object>();

		public Builder(File file, boolean zip) {
			this.file = file;
			this.zip = zip;
		}

		public Builder addColumn(Object columnHeader) {
			columnHeaders.add(columnHeader);
			return this;
		}

		public CsvLogger build() throws IOException {
			Writer writer;

			if (zip) {
				// With zip set, data goes to the path plus ".zip", while getFile still returns the
				// path without that suffix.
				File zipTo = new File(file.getAbsolutePath() + ".zip");
				FileOutputStream fos = new FileOutputStream(zipTo);
				BufferedOutputStream bos = new BufferedOutputStream(fos);
				GZIPOutputStream gos = new GZIPOutputStream(bos);
				
				// The writer uses the platform default charset.
				writer = new OutputStreamWriter(gos);
			} else {
				FileOutputStream fos = new FileOutputStream(file);
				BufferedOutputStream bos = new BufferedOutputStream(fos);
				writer = new OutputStreamWriter(bos);
			}

			// Writing the headers before the logger exists makes them the first line of the file.
			writeCsvLine(writer, columnHeaders);

			return new CsvLogger(file, writer, columnHeaders);
		}
	}
}
