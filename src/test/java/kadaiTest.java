/*
 * JUnit tests that drive a real kadai window the way a user would, by firing its buttons and menu
 * items and sending synthetic mouse events to its canvas. The tests check results by taking canvas
 * snapshots and reading labels and the URL of the image view. Each test runs its body inside fx,
 * which runs the code on the FX thread and blocks the test thread until it finishes. Because open
 * builds a new Stage and app before every test, each test starts from the initial picture, colour
 * and width.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Path;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;

import javafx.application.Platform;
import javafx.event.Event;
import javafx.event.EventType;
import javafx.geometry.Point2D;
import javafx.scene.Scene;
import javafx.scene.canvas.Canvas;
import javafx.scene.control.ButtonBase;
import javafx.scene.control.MenuBar;
import javafx.scene.image.ImageView;
import javafx.scene.image.PixelReader;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.paint.Color;
import javafx.stage.Stage;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.*;
import org.junit.jupiter.api.io.TempDir;

/** Drives the real window that kadai.start builds, as a user's clicks and drags do. Needs a display (Xvfb). */
class kadaiTest {
	
	interface Job { void run() throws Exception; }
	
	private Stage stage;
	private kadai app;
	private Scene scene;
	private Canvas cv;
	
	@BeforeAll
	static void toolkit() {
		Platform.startup(() -> {});
		// Hiding the last stage in close would otherwise shut the toolkit down, and later runLater
		// calls would then never run.
		Platform.setImplicitExit(false);
	}
	
	/** Runs the job on the FX thread and waits for it, passing on what it throws. */
	static void fx(Job job) throws Exception {
		// The future carries either completion or the thrown value back to the waiting test
		// thread.
		CompletableFuture<Void> done = new CompletableFuture<>();
		Platform.runLater(() -> {
			// Throwable is caught so that assertion errors raised on the FX thread also reach the
			// test.
			try { job.run(); done.complete(null); } catch (Throwable e) { done.completeExceptionally(e); }
		});
		try { done.get(); } catch (ExecutionException e) {
			// Errors such as assertion failures are rethrown unchanged. Job.run declares only
			// Exception, so any other cause is an Exception and the cast holds.
			if (e.getCause() instanceof Error err) throw err;
			throw (Exception) e.getCause();
		}
	}
	
	@BeforeEach
	void open() throws Exception {
		fx(() -> {
			stage = new Stage();
			app = new kadai();
			app.start(stage);
			scene = stage.getScene();
			// The type selector returns the first Canvas in the scene, and the tests assume there
			// is only one.
			cv = (Canvas) scene.lookup("Canvas");
		});
	}
	
	@AfterEach
	void close() throws Exception {
		fx(() -> stage.hide());
	}
	
	/**
	 * fire runs the control's action directly, without needing real mouse input.
	 */
	private void click(String id) { ((ButtonBase) scene.lookup("#" + id)).fire(); }
	
	/**
	 * Searches the items of every menu, and get throws if no item has the id.
	 */
	private void menu(String id) {
		((MenuBar) scene.lookup(".menu-bar")).getMenus().stream().flatMap(m -> m.getItems().stream())
				.filter(i -> id.equals(i.getId())).findFirst().get().fire();
	}
	
	private void mouse(EventType<MouseEvent> type, double x, double y) {
		// The MouseEvent constructor takes scene coordinates, so canvas-local points are converted
		// first. The event is built with the primary button held down.
		Point2D p = cv.localToScene(x, y);
		Event.fireEvent(cv, new MouseEvent(type, p.getX(), p.getY(), 0, 0, MouseButton.PRIMARY, 1,
				false, false, false, false, true, false, false, false, false, false, null));
	}
	
	/**
	 * A new snapshot is taken on each call so it shows the latest strokes.
	 */
	private Color pixel(int x, int y) { return cv.snapshot(null, null).getPixelReader().getColor(x, y); }
	
	/** The number of pixels that are not white in row y, within 40 of x. */
	private int width(int x, int y) {
		PixelReader r = cv.snapshot(null, null).getPixelReader();
		int n = 0;
		// Scans 81 pixels, from x-40 to x+40, so a stroke about 10 pixels wide gives about 10.
		for (int i = x - 40; i <= x + 40; i++) if (!r.getColor(i, y).equals(Color.WHITE)) n++;
		return n;
	}
	
	private String picture() {
		// Relies on the image view being the fifth child of the root.
		ImageView result = (ImageView) scene.getRoot().getChildrenUnmodifiable().get(4);
		return result.getImage().getUrl();
	}
	
	@Test
	void start() throws Exception {
		fx(() -> {
			assertEquals("イラスト脳トレ", stage.getTitle());
			assertEquals("馬", app.lbs[1].getText());
			assertEquals(Color.WHITE, pixel(0, 0));
			assertEquals(Color.WHITE, pixel(250, 250));
			assertTrue(picture().endsWith("/Que_0.png"), picture());
		});
	}
	
	@Test
	void draw() throws Exception {
		fx(() -> {
			mouse(MouseEvent.MOUSE_PRESSED, 300, 300);
			// A press alone paints nothing. The drag then draws at its end point in the default
			// red, about 10 pixels wide.
			assertEquals(Color.WHITE, pixel(300, 300));
			mouse(MouseEvent.MOUSE_DRAGGED, 100, 100);
			assertEquals(Color.RED, pixel(100, 100));
			assertEquals(10, width(100, 100), 1);
		});
	}
	
	@Test
	void colour() throws Exception {
		fx(() -> {
			click("blue");
			mouse(MouseEvent.MOUSE_DRAGGED, 100, 100);
			assertEquals(Color.BLUE, pixel(100, 100));
		});
	}
	
	@Test
	void lineSize() throws Exception {
		fx(() -> {
			menu("thick");
			mouse(MouseEvent.MOUSE_DRAGGED, 100, 100);
			// Thick strokes are about 50 pixels wide and thin strokes about 5.
			assertEquals(50, width(100, 100), 1);
			menu("thin");
			mouse(MouseEvent.MOUSE_DRAGGED, 300, 300);
			assertEquals(5, width(300, 300), 1);
		});
	}
	
	@Test
	void lineType() throws Exception {
		fx(() -> {
			menu("watercol");
			mouse(MouseEvent.MOUSE_DRAGGED, 100, 100);
			Color pale = pixel(100, 100);
			// Watercolour paints a pale red: full red with green near 0.9.
			assertEquals(1.0, pale.getRed(), 0.01);
			assertEquals(0.9, pale.getGreen(), 0.01);
			menu("pen");
			mouse(MouseEvent.MOUSE_DRAGGED, 300, 300);
			assertEquals(Color.RED, pixel(300, 300));
		});
	}
	
	@Test
	void clear() throws Exception {
		fx(() -> {
			menu("watercol");
			mouse(MouseEvent.MOUSE_DRAGGED, 100, 100);
			click("clear");
			assertEquals(Color.WHITE, pixel(100, 100));
		});
	}
	
	@Test
	void save(@TempDir Path dir) throws Exception {
		// An empty file name makes the app save CanvasImage.png in the working directory, which
		// the finally block removes.
		File named = dir.resolve("pic.png").toFile(), unnamed = new File("CanvasImage.png");
		try {
			fx(() -> {
				mouse(MouseEvent.MOUSE_DRAGGED, 100, 100);
				app.tf.setText(dir.resolve("pic").toString());
				click("save");
				app.tf.setText("");
				click("save");
			});
			BufferedImage img = ImageIO.read(named);
			assertEquals(500, img.getWidth());
			assertEquals(500, img.getHeight());
			// 0xFFFF0000 is opaque red where the stroke was drawn, and 0xFFFFFFFF is white
			// elsewhere.
			assertEquals(0xFFFF0000, img.getRGB(100, 100));
			assertEquals(0xFFFFFFFF, img.getRGB(300, 300));
			assertTrue(unnamed.isFile());
		} finally {
			unnamed.delete();
		}
	}
	
	@Test
	void end() throws Exception {
		fx(() -> {
			click("next");
			click("end");
			// strip drops padding around the label text.
			assertEquals("上手くかけたかな？", app.lbs[4].getText().strip());
			assertTrue(picture().endsWith("/Que_2.png"), picture());
		});
	}
	
	@Test
	void next() throws Exception {
		fx(() -> {
			mouse(MouseEvent.MOUSE_DRAGGED, 100, 100);
			click("end");
			click("next");
			assertEquals("ねこ", app.lbs[1].getText());
			assertEquals(Color.WHITE, pixel(100, 100));
			assertEquals("・・・・・", app.lbs[4].getText().strip());
			assertTrue(picture().endsWith("/Que_0.png"), picture());
			// Six more clicks after ねこ reach ランボルギーニ(車), and one further click wraps back to 馬.
			for (int i = 0; i < 6; i++) click("next");
			assertEquals("ランボルギーニ(車)", app.lbs[1].getText());
			click("next");
			assertEquals("馬", app.lbs[1].getText());
		});
	}
}
