package org.jalsanor.Base;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;

import org.jalsanor.Base.DataOps.CSVParser;

class FileParser
{
	// The lines of a CSV or tab-delimited file, split into fields.  Row 0 is the header.
	private ArrayList<ArrayList<String>> rows = new ArrayList<ArrayList<String>>();

	public FileParser(File file, char delimiter)
	{
		CSVParser parser = new CSVParser(delimiter);
		try {
			// new String replaces bytes that are not UTF-8 (e.g. a Windows-1252 file) instead of failing
			for (String line : new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).split("\r?\n|\r"))
				if (!line.trim().isEmpty())
					rows.add(new ArrayList<String>(parser.parse(line)));
		} catch (IOException e) {
			MyDialogs.Msg(1, "File Format", "The file " + file.getName() + " could not be read.");
		}
	}

	public int getNVariables()
	{
		return rows.isEmpty() ? 0 : rows.get(0).size();
	}

	public int getNDataRows()
	{
		return Math.max(0, rows.size() - 1);
	}

	public String getDataElementColRow(int col, int row)
	{
		ArrayList<String> fields = rows.get(row);
		return col < fields.size() ? fields.get(col) : "";
	}
}
