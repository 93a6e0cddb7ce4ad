package org.jalsanor.Base;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.ButtonBase;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Labeled;
import javafx.scene.control.ListView;
import javafx.scene.control.Menu;
import javafx.scene.control.MenuItem;
import javafx.scene.control.TextInputControl;
import javafx.scene.control.ToggleButton;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;
import javafx.stage.Window;

import org.jalsanor.Base.DataOps.DataManager;

/**
 * Test harness: starts the program as a user would (StatsHomework.start on a Stage),
 * fires menu items by their text and drives the windows they open.
 * Calls that open a modal window (showAndWait) are fired with Platform.runLater, so the
 * test thread stays free to fill the window while the handler waits.
 */
public class AppHarness
{
	/**
	 * Milliseconds allowed for every wait in this class.
	 */
	public static final long WAIT = 15000;
	public static StatsHomework app;
	public static Stage main;
	public static DataManager dm;
	public static Output out;
	public static MainMenu menu;

	/** Starts the toolkit and the program once; closes the splash screen. */
	public static synchronized void start()
	{
		// The toolkit can start only once per JVM, so later calls reuse the running program.
		if (app != null) {
			reset();
			return;
		}
		CompletableFuture<Void> up = new CompletableFuture<>();
		try {
			// startup throws IllegalStateException when the toolkit is already running; that case
			// counts as started.
			Platform.startup(() -> up.complete(null));
		} catch (IllegalStateException e) {
			up.complete(null);
		}
		up.join();
		// Without this, hiding every window in reset could shut the toolkit down.
		Platform.setImplicitExit(false);
		CompletableFuture<Void> started = new CompletableFuture<>();
		// Not waited on at once: start does not return until the splash below is dismissed from
		// this thread.
		Platform.runLater(() -> {
			app = new StatsHomework();
			main = new Stage();
			app.start(main);
			started.complete(null);
		});
		// the start-up splash waits for its button
		Window hello = window("Hello!");
		press(hello, "Begin Using Stats Homework");
		started.join();
		fx(() -> {
			dm = app.myData;
			out = app.myOutput;
			// Relies on the main menu being the first child of the VBox root.
			menu = (MainMenu) ((VBox) main.getScene().getRoot()).getChildren().get(0);
		});
		reset();
	}

	/** Closes every window but the main and Output windows, empties the grid and the output. */
	public static void reset()
	{
		// Several passes, since hiding a window can show another; after five passes it goes on
		// anyway.
		for (int i = 0; i < 5; i++) {
			List<Window> others = fx(() -> {
				List<Window> w = new ArrayList<>();
				for (Window win : Window.getWindows())
					if (win != main && !isOutput(win))
						w.add(win);
				return w;
			});
			if (others.isEmpty())
				break;
			for (Window w : others)
				Platform.runLater(w::hide);
			pause(100);
		}
		fx(() -> {
			dm.InitializeData();
			out.clearOutput();
		});
	}

	private static boolean isOutput(Window w)
	{
		return w instanceof Stage && "Output".equals(((Stage) w).getTitle());
	}

	/** Runs on the FX thread and waits for it. */
	public static void fx(Runnable r)
	{
		fx(() -> {
			r.run();
			return null;
		});
	}

	public static <T> T fx(Callable<T> c)
	{
		// Already on the FX thread: run directly, since queuing the call and waiting for it would
		// never finish.
		if (Platform.isFxApplicationThread()) {
			try {
				return c.call();
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}
		CompletableFuture<T> f = new CompletableFuture<>();
		Platform.runLater(() -> {
			try {
				f.complete(c.call());
			} catch (Throwable t) {
				f.completeExceptionally(t);
			}
		});
		try {
			// Waits at most WAIT; a timeout or an exception from c comes out as a
			// RuntimeException.
			return f.get(WAIT, TimeUnit.MILLISECONDS);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** Puts variables into the grid through the DataManager, as FileOps.getData does. */
	public static void data(String[] names, String[]... columns)
	{
		fx(() -> {
			for (int j = 0; j < names.length; j++) {
				dm.setVariableName(j, names[j], true);
				for (int i = 0; i < columns[j].length; i++)
					dm.setData(j, i, columns[j][i]);
			}
			dm.CheckData();
			for (int j = 0; j < dm.getCurrentVariables(); j++)
				dm.setVarNumeric(j, dm.getPercentText(j) <= .5);
			dm.drawGrid();
		});
	}

	/** Fires the main menu item found by its path of texts, without waiting for it. */
	public static void menu(String... path)
	{
		MenuItem item = fx(() -> {
			List<MenuItem> items = new ArrayList<>(menu.getMenus());
			MenuItem found = null;
			// Each text is matched among the items of the previous match; with duplicate texts the
			// last one wins, and only the final item is fired.
			for (String text : path) {
				found = null;
				for (MenuItem mi : items)
					if (text.equals(mi.getText()))
						found = mi;
				if (found == null)
					throw new AssertionError("no menu item " + text);
				if (found instanceof Menu)
					items = new ArrayList<>(((Menu) found).getItems());
			}
			return found;
		});
		Platform.runLater(item::fire);
	}

	/** Waits for a showing window whose title contains the text. */
	public static Window window(String title)
	{
		long end = System.currentTimeMillis() + WAIT;
		while (System.currentTimeMillis() < end) {
			Window w = fx(() -> {
				Window last = null;
				for (Window win : Window.getWindows())
					if (win.isShowing() && win instanceof Stage && String.valueOf(((Stage) win).getTitle()).contains(title))
						last = win;
				return last;
			});
			if (w != null) {
				// Gives a window that just appeared time to lay out its controls before they are
				// used.
				pause(150);
				return w;
			}
			pause(50);
		}
		throw new AssertionError("no window " + title + "; open: " + titles());
	}

	/** Waits for a showing window (many have no title) with a label or button of this text; the newest of several. */
	public static Window windowWith(String text)
	{
		long end = System.currentTimeMillis() + WAIT;
		while (System.currentTimeMillis() < end) {
			Window w = fx(() -> {
				Window last = null;
				for (Window win : Window.getWindows())
					if (win.isShowing() && win instanceof Stage && win.getScene() != null)
						for (Labeled l : nodes(win.getScene().getRoot(), Labeled.class))
							if (text.equals(l.getText()))
								last = win;
				return last;
			});
			if (w != null) {
				pause(150);
				return w;
			}
			pause(50);
		}
		throw new AssertionError("no window with " + text + "; open: " + titles());
	}

	/** True when no window with that title is showing (after waiting for it to go). */
	public static boolean closed(String title)
	{
		long end = System.currentTimeMillis() + WAIT;
		while (System.currentTimeMillis() < end) {
			// A substring test on the bracketed list, so a title contained in another showing
			// title still counts as open.
			if (!titles().contains(title))
				return true;
			pause(50);
		}
		return false;
	}

	public static String titles()
	{
		return fx(() -> {
			StringBuilder sb = new StringBuilder();
			for (Window win : Window.getWindows())
				if (win.isShowing() && win instanceof Stage)
					sb.append('[').append(((Stage) win).getTitle()).append(']');
			return sb.toString();
		});
	}

	/** All nodes of the type in the window, in scene order. */
	public static <T> List<T> nodes(Window w, Class<T> type)
	{
		return fx(() -> nodes(w.getScene().getRoot(), type));
	}

	public static <T> List<T> nodes(Node root, Class<T> type)
	{
		List<T> found = new ArrayList<>();
		collect(root, type, found);
		return found;
	}

	private static <T> void collect(Node n, Class<T> type, List<T> found)
	{
		if (n == null)
			return;
		if (type.isInstance(n))
			found.add(type.cast(n));
		if (n instanceof Parent)
			for (Node c : ((Parent) n).getChildrenUnmodifiable())
					collect(c, type, found);
	}

	/** The first labelled control (button, check box, radio button, label) with this text. */
	public static <T extends Labeled> T labeled(Window w, Class<T> type, String text)
	{
		for (T l : nodes(w, type))
			if (text.equals(l.getText()))
				return l;
		throw new AssertionError("no " + type.getSimpleName() + " '" + text + "' in " + ((Stage) w).getTitle());
	}

	/** Fires the button with this text, without waiting (it may open a modal window). */
	public static void press(Window w, String text)
	{
		ButtonBase b = labeled(w, ButtonBase.class, text);
		Platform.runLater(b::fire);
		pause(150);
	}

	/** Fires the n-th button with this text (several "===>" buttons share one window), without waiting. */
	public static void pressNth(Window w, String text, int n)
	{
		List<ButtonBase> found = new ArrayList<>();
		for (ButtonBase b : nodes(w, ButtonBase.class))
			if (text.equals(b.getText()))
				found.add(b);
		// n counts from 0; too few matches throws IndexOutOfBoundsException.
		ButtonBase b = found.get(n);
		Platform.runLater(b::fire);
		pause(150);
	}

	/** Selects a check box, radio or toggle button with this text. */
	public static void select(Window w, String text)
	{
		ButtonBase b = labeled(w, ButtonBase.class, text);
		fx(() -> {
			if (b instanceof CheckBox)
				((CheckBox) b).setSelected(true);
			else if (b instanceof ToggleButton) {
				// a click selects it and runs its action; a radio button already selected does nothing
				if (!((ToggleButton) b).isSelected())
					b.fire();
				return;
			}
			// For a check box, setSelected then fire unselects it, and the second fire selects it
			// again, so it ends selected with its action run twice.
			b.fire();
			if (b instanceof CheckBox && !((CheckBox) b).isSelected())
				((CheckBox) b).fire();
		});
	}

	/** Sets the text of the n-th text field (NumTextField included) of the window. */
	public static void type(Window w, int n, String text)
	{
		fx(() -> nodes(w.getScene().getRoot(), TextInputControl.class).get(n).setText(text));
	}

	/** Selects the names in the n-th list of the window. */
	@SuppressWarnings("unchecked")
	public static void pick(Window w, int n, String... names)
	{
		fx(() -> {
			ListView<String> lv = (ListView<String>) nodes(w.getScene().getRoot(), ListView.class).get(n);
			lv.getSelectionModel().clearSelection();
			for (String s : names)
				lv.getSelectionModel().select(s);
		});
	}

	/** Chooses the item with this text in the n-th combo box of the window. */
	@SuppressWarnings("unchecked")
	public static void choose(Window w, int n, String item)
	{
		fx(() -> ((ComboBox<Object>) nodes(w.getScene().getRoot(), ComboBox.class).get(n)).getSelectionModel().select(item));
	}

	/** Presses a button of the message box with this title; returns the message it showed. */
	public static String answer(String title, String button)
	{
		Window w = window(title);
		// Read before pressing, since the press closes the window.
		String text = fx(() -> {
			StringBuilder sb = new StringBuilder();
			for (Labeled l : nodes(w.getScene().getRoot(), Labeled.class))
				sb.append(l.getText()).append('\n');
			return sb.toString();
		});
		press(w, button);
		return text;
	}

	/** Waits until the Output text contains every piece; returns the text. */
	public static String output(String... pieces)
	{
		long end = System.currentTimeMillis() + WAIT;
		String text = "";
		while (System.currentTimeMillis() < end) {
			text = fx(() -> out.getText());
			boolean all = true;
			for (String p : pieces)
				all &= text.contains(p);
			if (all)
				return text;
			pause(50);
		}
		throw new AssertionError("output lacks " + String.join(" / ", pieces) + ":\n" + text + "\nwindows: " + titles());
	}

	/** The text of a grid cell. */
	public static String cell(int col, int row)
	{
		return fx(() -> dm.getText(col, row));
	}

	/** Waits for the FX thread to run everything queued so far. */
	public static void settle()
	{
		pause(100);
		// An empty task queued behind everything earlier; its return means those have run.
		fx(() -> null);
	}

	public static void pause(long ms)
	{
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			// Restores the interrupt flag that sleep cleared.
			Thread.currentThread().interrupt();
		}
	}
}
