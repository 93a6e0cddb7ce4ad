package org.jalsanor.PlotGrab;

import static org.jalsanor.Base.AppHarness.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import javafx.application.Platform;
import javafx.event.Event;
import javafx.geometry.Point2D;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.canvas.Canvas;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.Label;
import javafx.scene.control.Labeled;
import javafx.scene.control.Menu;
import javafx.scene.control.MenuBar;
import javafx.scene.control.MenuItem;
import javafx.scene.input.ClipboardContent;
import javafx.scene.input.DragEvent;
import javafx.scene.input.Dragboard;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.input.TransferMode;
import javafx.scene.layout.GridPane;
import javafx.scene.paint.Color;
import javafx.stage.Window;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Miss > Plot Grab. The image is a small PNG written to a temporary folder and dropped on the
 * window (the scene's drop handler is the code path a chosen or dropped file takes; the file
 * chooser of "1. Get File" cannot be driven). Clicks on the image are mouse events on its canvas.
 * The calibration used throughout: x = 0 at pixel 20 and x = 10 at pixel 180; y = 0 at pixel 90
 * and y = 100 at pixel 10. So pixel (100, 50) is (5, 50) and pixel (60, 70) is (2.5, 25).
 */
class PlotGrabTest
{
	@TempDir
	File dir;

	@BeforeEach
	void setUp()
	{
		start();
	}

	/** Writes a 200 x 100 PNG, white with a red block in the top left corner. */
	private File image(String name) throws Exception
	{
		BufferedImage img = new BufferedImage(200, 100, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < 200; x++)
			for (int y = 0; y < 100; y++)
				img.setRGB(x, y, x < 10 && y < 10 ? 0xFF0000 : 0xFFFFFF);
		File f = new File(dir, name);
		ImageIO.write(img, "png", f);
		return f;
	}

	/**
	 * Drops the file on the window as the file manager does. A Dragboard has no public constructor:
	 * it is made (by reflection, the test compiles against the module) as the toolkit makes one.
	 */
	private static void drop(Window w, File f)
	{
		fx(() -> {
			Scene scene = w.getScene();
			Class<?> tk = Class.forName("com.sun.javafx.tk.Toolkit");
			Class<?> helper = Class.forName("com.sun.javafx.scene.input.DragboardHelper");
			Object toolkit = tk.getMethod("getToolkit").invoke(null);
			Object peer = tk.getMethod("createLocalClipboard").invoke(toolkit);
			Dragboard db = (Dragboard) helper.getMethod("createDragboard", Class.forName("com.sun.javafx.tk.TKClipboard")).invoke(null, peer);
			// A dragboard made this way restricts access to its data. A real drop lifts that
			// restriction during dispatch, but a fired event does not, so it is lifted here or the
			// handler could not read the files.
			helper.getMethod("setDataAccessRestriction", Dragboard.class, boolean.class).invoke(null, db, false);
			ClipboardContent cc = new ClipboardContent();
			cc.putFiles(List.of(f));
			db.setContent(cc);
			// Dropped at scene point (50, 50) with COPY, with no gesture source, target or pick
			// result.
			DragEvent drop = new DragEvent(scene, scene, DragEvent.DRAG_DROPPED, db, 50, 50, 50, 50,
					TransferMode.COPY, null, null, null);
			// the handler may show a message box (wrong file type): fire it later so it can wait
			Platform.runLater(() -> Event.fireEvent(scene, drop));
			return null;
		});
		// A fixed wait with nothing polled: the drop runs later and must have loaded the image
		// before it ends.
		pause(300);
	}

	/** Clicks the canvas at pixel (x, y) of the image. */
	private static void click(Canvas c, double x, double y)
	{
		fx(() -> {
			// MouseEvent takes scene coordinates; firing at the canvas turns them back into local
			// ones, so the handler sees image pixel (x, y).
			Point2D s = c.localToScene(x, y);
			Event.fireEvent(c, new MouseEvent(MouseEvent.MOUSE_CLICKED, s.getX(), s.getY(), s.getX(), s.getY(),
					MouseButton.PRIMARY, 1, false, false, false, false, true, false, false, true, false, false, null));
			return null;
		});
	}

	private static void menuItem(Window w, String text)
	{
		MenuItem item = fx(() -> {
			for (MenuBar bar : nodes(w.getScene().getRoot(), MenuBar.class))
				for (Menu m : bar.getMenus())
					for (MenuItem mi : m.getItems())
						if (text.equals(mi.getText()))
							return mi;
			throw new AssertionError("no menu item " + text);
		});
		Platform.runLater(item::fire);
		// Fired later so that a dialog from the item cannot block; the fixed pause stands in for
		// waiting on its effect.
		pause(150);
	}

	/** The rows "obs x y" of the data manager's table. */
	private static List<String> rows()
	{
		Window m = windowWith("Manage Data Points");
		return fx(() -> {
			// The table is the grid holding the X Value heading. Its row 0 is the headings, so
			// data rows start at 1, and only labels are joined, which leaves out any other control
			// in the row.
			GridPane table = (GridPane) labeled(m, Label.class, "X Value").getParent();
			List<String> r = new ArrayList<>();
			for (int row = 1; row < table.getRowCount(); row++) {
				StringBuilder sb = new StringBuilder();
				for (Node n : table.getChildren())
					if (n instanceof Label && Integer.valueOf(row).equals(GridPane.getRowIndex(n)))
						sb.append(((Label) n).getText().trim()).append(' ');
				r.add(sb.toString().trim());
			}
			return r;
		});
	}

	/** Opens Plot Grab, drops the image and sets the axis values and the four axis positions. */
	private Window calibrated() throws Exception
	{
		menu("Miss", "Plot Grab");
		Window w = window("Plot Grab");
		// Plot Grab opens its data manager as well; it is awaited before the drop.
		windowWith("Manage Data Points");
		drop(w, image("plot.png"));
		Canvas c = nodes(w, Canvas.class).get(0);
		type(w, 0, "0");	// Low X Val
		type(w, 1, "10");	// High X Val
		type(w, 2, "0");	// Low Y Val
		type(w, 3, "100");	// High Y Val
		press(w, "2. Mark Hi/Lo Points");
		// The clicks follow the typed values in order: low X at pixel 20, high X at 180, low Y at
		// row 90, high Y at row 10.
		click(c, 20, 50);
		click(c, 180, 50);
		click(c, 100, 90);
		click(c, 100, 10);
		press(w, "3. Mark Data");
		return w;
	}

	@Test
	void grabbedPointsGoToTheGrid() throws Exception
	{
		data(new String[] {"a"}, new String[] {"1", "2"});
		Window w = calibrated();
		Canvas c = nodes(w, Canvas.class).get(0);
		// the dropped image is shown at its own size
		assertEquals(200.0, fx(() -> c.getWidth()));
		assertEquals(100.0, fx(() -> c.getHeight()));
		assertEquals(Color.RED, fx(() -> c.snapshot(null, null).getPixelReader().getColor(5, 5)));
		// One Set label per marked axis position, four in all.
		assertEquals(4, fx(() -> {
			int set = 0;
			for (Label l : nodes(w.getScene().getRoot(), Label.class))
				if ("Set".equals(l.getText()))
					set++;
			return set;
		}));
		click(c, 100, 50);
		click(c, 60, 70);
		// Pixel (100, 50) gives x = (100 - 20) / 160 * 10 = 5 and y = (90 - 50) / 80 * 100 = 50.
		// Pixel (60, 70) gives x = 40 / 160 * 10 = 2.5 and y = 20 / 80 * 100 = 25. Both show two
		// decimals by default.
		assertEquals(List.of("1 5.00 50.00", "2 2.50 25.00"), rows());
		press(windowWith("Manage Data Points"), "Send Data to Manager");
		answer("Done?", "Yes");
		// Column 0 already holds a, so the points fill columns 1 and 2 from row 0.
		assertEquals("Val X", fx(() -> dm.getVariableName(1)));
		assertEquals("Val Y", fx(() -> dm.getVariableName(2)));
		assertEquals("5.00", cell(1, 0));
		assertEquals("50.00", cell(2, 0));
		assertEquals("2.50", cell(1, 1));
		assertEquals("25.00", cell(2, 1));
		assertTrue(closed("Plot Grab"));
	}

	@Test
	void pointsCanBeRoundedDeletedAndCleared() throws Exception
	{
		Window w = calibrated();
		Canvas c = nodes(w, Canvas.class).get(0);
		click(c, 100, 50);
		click(c, 60, 70);
		// round X to one decimal
		fx(() -> {
			nodes(windowWith("Manage Data Points"), ChoiceBox.class).get(0).getSelectionModel().select(Integer.valueOf(1));
			return null;
		});
		assertEquals(List.of("1 5.0 50.00", "2 2.5 25.00"), rows());
		// delete the first point
		fx(() -> {
			// The first check box belongs to point 1; after the delete the remaining point is
			// renumbered from 1.
			nodes(windowWith("Manage Data Points"), CheckBox.class).get(0).setSelected(true);
			return null;
		});
		press(windowWith("Manage Data Points"), "Delete Selected Data");
		assertEquals(List.of("1 2.5 25.00"), rows());
		// File > Manage Data Points opens the closed data manager again
		Window m = windowWith("Manage Data Points");
		fx(() -> {
			m.hide();
			return null;
		});
		menuItem(w, "Manage Data Points");
		assertEquals(List.of("1 2.5 25.00"), rows());
		// 4. Clear Data drops the points and the calibration
		press(w, "4. Clear Data");
		assertEquals(List.of(), rows());
		// The first NumTextField is Low X Val, which the clear empties.
		assertEquals("", fx(() -> nodes(w, org.jalsanor.Base.NumTextField.class).get(0).getText()));
		press(w, "3. Mark Data");
		assertTrue(answer("Data Missing", "OK").contains("before you can select data points"));
	}

	@Test
	void plotGrabChecksItsSteps() throws Exception
	{
		menu("Miss", "Plot Grab");
		Window w = window("Plot Grab");
		// a file that is not an image is refused
		File txt = new File(dir, "notes.txt");
		java.nio.file.Files.writeString(txt.toPath(), "x");
		drop(w, txt);
		assertTrue(answer("File Format", "OK").contains(".jpg or .png"));
		drop(w, image("plot.png"));
		// the axis values must come before the axis positions
		press(w, "2. Mark Hi/Lo Points");
		assertTrue(answer("Data Missing", "OK").contains("high/low values"));
		type(w, 0, "0");
		type(w, 1, "10");
		type(w, 2, "0");
		type(w, 3, "high");
		press(w, "2. Mark Hi/Lo Points");
		// A non-number High Y counts as missing, just like an empty field.
		answer("Data Missing", "OK");
		// and the positions before the data
		press(w, "3. Mark Data");
		assertTrue(answer("Data Missing", "OK").contains("before you can select data points"));
		// File > Close App closes the window and its data manager
		menuItem(w, "Close App");
		assertTrue(closed("Plot Grab"));
		// Only showing windows count, and the check is made at once without waiting.
		assertFalse(fx(() -> windowWith_showing("Manage Data Points")));
	}

	private static boolean windowWith_showing(String text)
	{
		for (Window win : Window.getWindows())
			if (win.isShowing() && win.getScene() != null)
				for (Labeled l : nodes(win.getScene().getRoot(), Labeled.class))
					if (text.equals(l.getText()))
						return true;
		return false;
	}
}
