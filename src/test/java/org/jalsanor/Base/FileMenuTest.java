package org.jalsanor.Base;

import static org.jalsanor.Base.AppHarness.*;
import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;
import javafx.scene.control.MenuItem;
import javafx.stage.WindowEvent;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * File menu. Open File, Add Variables and Save Data As open a native FileChooser, which cannot be
 * driven under test: these tests hand the file to FileOps.getData as a drop on the grid does, or
 * set the file name first, as opening a file does.
 */
class FileMenuTest
{
	@TempDir
	Path dir;

	@BeforeEach
	void setUp()
	{
		start();
	}

	/** Writes the text to a file in the temporary folder. */
	private File file(String name, String text) throws Exception
	{
		return Files.writeString(dir.resolve(name), text).toFile();
	}

	/** Loads the file into the grid from the column as FileOps.getData does after the chooser. */
	private static void load(File f, char delimiter, boolean append)
	{
		fx(() -> {
			dm.setDelimiter(delimiter);
			// Appending starts at the first free column; a fresh load starts at column 0.
			new FileOps().getData(dm, out, append ? dm.getCurrentVariables() : 0, f);
		});
	}

	@Test
	void clearDataAsksWhenUnsavedAndEmptiesTheGrid()
	{
		data(new String[] {"x"}, new String[] {"1", "2", "3"});
		menu("File", "Clear Data");
		answer("Clear Data?", "No");
		settle();
		assertEquals("2", cell(0, 1));
		menu("File", "Clear Data");
		answer("Clear Data?", "Yes");
		settle();
		assertEquals("", cell(0, 0));
		assertEquals(0, (int) fx(() -> dm.getCurrentVariables()));
		assertEquals("Var #1", fx(() -> dm.getVariableName(0)));
	}

	@Test
	void openCsvFileFillsTheGridFromColumnOne() throws Exception
	{
		data(new String[] {"old", "old2"}, new String[] {"9"}, new String[] {"8"});
		// Open File answered "No" keeps the data: its handler returns without a chooser, nothing loaded
		MenuItem open = fx(() -> menu.getMenus().get(0).getItems().filtered(i -> "Open File".equals(i.getText())).get(0));
		CompletableFuture<Void> done = new CompletableFuture<>();
		// fire is posted and not awaited, because the Clear Data? question must be answered from
		// this thread first; done shows the handler then returned.
		Platform.runLater(() -> {
			open.fire();
			done.complete(null);
		});
		answer("Clear Data?", "No");
		done.get(WAIT, TimeUnit.MILLISECONDS);
		assertEquals("8", cell(1, 0));
		assertFalse(fx(() -> dm.getDataSaved()));
		// Open File first clears the grid (asking, as the data are unsaved), then reads the chosen file
		Platform.runLater(() -> new FileOps().ClearTable(dm));
		answer("Clear Data?", "Yes");
		// a quoted field keeps its comma; a short last row leaves a blank cell
		File f = file("scores.csv", "id,score,city\n1,12.5,\"Rome, Italy\"\n2,14,Oslo\n3,9\n");
		load(f, ',', false);
		output("Note: the file scores.csv was opened.");
		assertEquals("id", fx(() -> dm.getVariableName(0)));
		assertEquals("city", fx(() -> dm.getVariableName(2)));
		assertEquals("12.5", cell(1, 0));
		assertEquals("Rome, Italy", cell(2, 0));
		assertEquals("", cell(2, 2));
		assertEquals(3, (int) fx(() -> dm.getCurrentObservations()));
		assertTrue(fx(() -> dm.getVarNumeric(1)));
		assertFalse(fx(() -> dm.getVarNumeric(2)));
		// A fresh load counts as saved and takes this file as the current file.
		assertTrue(fx(() -> dm.getDataSaved()));
		assertEquals(f, fx(() -> dm.getFileName()));
	}

	@Test
	void openTabDelimitedFile() throws Exception
	{
		File f = file("pairs.txt", "pre\tpost\n10\t12\n11\t15\n");
		load(f, '\t', false);
		output("Note: the file pairs.txt was opened.");
		assertEquals("post", fx(() -> dm.getVariableName(1)));
		assertEquals("11", cell(0, 1));
		assertEquals("15", cell(1, 1));
		assertEquals(2, (int) fx(() -> dm.getCurrentVariables()));
	}

	@Test
	void openFileWrittenInWindows1252StillLoads() throws Exception
	{
		// "café" in Windows-1252 is not valid UTF-8; the file must still open
		File f = Files.write(dir.resolve("menu.csv"), "item,price\ncaf\u00e9,2.5\ntea,2\n".getBytes("windows-1252")).toFile();
		load(f, ',', false);
		output("Note: the file menu.csv was opened.");
		assertTrue(cell(0, 0).startsWith("caf"), cell(0, 0));
		assertEquals("2.5", cell(1, 0));
		assertEquals("tea", cell(0, 1));
	}

	@Test
	void addVariablesAppendsTheFileColumns() throws Exception
	{
		data(new String[] {"x"}, new String[] {"1", "2"});
		File f = file("more.csv", "y,z\n3,5\n4,6\n");
		load(f, ',', true);
		output("Note: the file more.csv was opened.");
		assertEquals("x", fx(() -> dm.getVariableName(0)));
		assertEquals("y", fx(() -> dm.getVariableName(1)));
		assertEquals("2", cell(0, 1));
		assertEquals("6", cell(2, 1));
		assertEquals(3, (int) fx(() -> dm.getCurrentVariables()));
		// the added columns leave the data unsaved and the current file as it was
		assertFalse(fx(() -> dm.getDataSaved()));
		assertNull(fx(() -> dm.getFileName()));
	}

	@Test
	void saveDataWritesTheNamedFileWithItsDelimiter() throws Exception
	{
		File f = file("pairs.txt", "pre\tpost\n10\t12\n");
		load(f, '\t', false);
		fx(() -> dm.setData(1, 1, "20"));
		fx(() -> dm.setData(0, 1, "18"));
		fx(() -> dm.setDataSaved(false));
		menu("File", "Save Data");
		// The save is polled for up to WAIT ms in 50 ms steps; if it never reports saved, the file
		// check below fails.
		long end = System.currentTimeMillis() + WAIT;
		while (!fx(() -> dm.getDataSaved()) && System.currentTimeMillis() < end)
			pause(50);
		// The file keeps its tab delimiter and gains the new row 18, 20.
		assertEquals("pre\tpost\n10\t12\n18\t20\n", Files.readString(f.toPath()));
	}

	@Test
	void saveWithAnEmptyGridWritesNothingAndOpensNoChooser() throws Exception
	{
		// SaveData returns at once when there are no variables, before any chooser
		File f = file("kept.csv", "a\n1\n");
		for (String item : new String[] {"Save Data", "Save Data As"}) {
			fx(() -> {
				// A file name is set on each pass so that Save Data has a target without a
				// chooser.
				dm.setFileName(f);
				dm.setDataSaved(false);
			});
			menu("File", item);
			settle();
			// no file was written, so the data stay unsaved and Clear Data still asks
			assertFalse(fx(() -> dm.getDataSaved()), item);
		}
		assertEquals("a\n1\n", Files.readString(f.toPath()));
	}

	@Test
	void exitAsksWhenDataAreUnsavedAndNoKeepsRunning()
	{
		data(new String[] {"x"}, new String[] {"1", "2"});
		assertFalse(fx(() -> dm.getDataSaved()));
		menu("File", "Exit");
		String msg = answer("Exit Program?", "No");
		assertTrue(msg.contains("Your data have not been saved."), msg);
		settle();
		assertTrue(fx(() -> main.isShowing()));
		assertEquals("2", cell(0, 1));
	}

	@Test
	void closeBoxAsksWhenDataAreUnsavedAndNoKeepsRunning()
	{
		data(new String[] {"x"}, new String[] {"1", "2"});
		assertFalse(fx(() -> dm.getDataSaved()));
		// This is the same close request the window's close box sends.
		Platform.runLater(() -> main.fireEvent(new WindowEvent(main, WindowEvent.WINDOW_CLOSE_REQUEST)));
		answer("Exit Program?", "No");
		settle();
		assertTrue(fx(() -> main.isShowing()));
		assertEquals("1", cell(0, 0));
	}
}
