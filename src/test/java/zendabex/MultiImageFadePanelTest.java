package zendabex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.AWTEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.lang.reflect.Field;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

// Starts the program once through its main, then acts on the panel as a user does.
// The tests share the program's static state: they run in name order, the start first.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MultiImageFadePanelTest {

	private static final int D6_Y = 10, D20_Y = 100;

	private static MultiImageFadePanel panel;

	@BeforeClass
	public static void startProgram() throws Exception {
		MultiImageFadePanel.main(new String[0]);
		// The splash gets ten seconds to show the main window.
		long end = System.currentTimeMillis() + 10000;
		while(!onEdt(() -> ((JFrame) read("frame")).isVisible())) {
			assertTrue("the splash never handed over to the window", System.currentTimeMillis() < end);
			Thread.sleep(50);
		}
		panel = (MultiImageFadePanel) read("panel");
	}

	///////////////////
	// THE JOBS  ////
	///////////////////

	@Test
	public void test1StartShowsOneUnrolledDieInEachRow() throws Exception {
		JFrame frame = (JFrame) read("frame");
		assertEquals("Zendabex", frame.getTitle());
		assertSame(frame, SwingUtilities.getWindowAncestor(panel));
		assertEquals(1, read("NoD6"));
		assertEquals(1, read("NoD20"));
		assertEquals(0, face("d6", 0));
		assertEquals(0, face("d20", 0));
	}

	@Test
	public void test2RollD6() throws Exception {
		checkRoll("d6", D6_Y, 'w', ' ', 6);
	}

	@Test
	public void test3RollD20() throws Exception {
		checkRoll("d20", D20_Y, 's', '\n', 20);
	}

	@Test
	public void test4NumberOfD6() throws Exception {
		checkCount("d6", D6_Y, 'w', 6);
	}

	@Test
	public void test5NumberOfD20() throws Exception {
		checkCount("d20", D20_Y, 's', 5);
	}

	@Test
	public void test6ChoosingTheRow() throws Exception {
		type('s');
		checkKeysActOnlyOn("d20", "d6");
		type('w');
		checkKeysActOnlyOn("d6", "d20");
		// a click or the wheel over a row chooses it for the keys too
		click(D20_Y);
		checkKeysActOnlyOn("d20", "d6");
		wheel(D6_Y, -1);
		checkKeysActOnlyOn("d6", "d20");
	}

	///////////////////
	// HELPERS  ////
	///////////////////

	// Click and the row's key each roll every shown die to a face 1..faces, and the row fades in.
	private static void checkRoll(String row, int y, char choose, char rollKey, int faces) throws Exception {
		type(choose);
		type('+');
		type('+');
		// Starting from one die, the two '+' give at least 3, unless an earlier test left the row
		// at its maximum.
		int shown = (int) read("No" + row.toUpperCase());
		assertTrue(shown >= 3);
		for(int roll = 0; roll < 20; roll++) {
			click(y);
			assertShowsRolledFaces(row, shown, faces);
		}
		// Right after the clicks the row must still be fading in.
		assertTrue(alpha(row) < 1f);
		waitFadedIn(row);
		// a die added after the roll shows "1" until the key rolls it too
		type('+');
		assertEquals(0, face(row, shown));
		type(rollKey);
		assertTrue(alpha(row) < 1f);
		assertShowsRolledFaces(row, shown + 1, faces);
		waitFadedIn(row);
	}

	// +/- and the wheel add and remove dice between 1 and max; only dice past the last roll show "1".
	private static void checkCount(String row, int y, char choose, int max) throws Exception {
		String count = "No" + row.toUpperCase();
		type(choose);
		// One step past max checks that the count stops at max; a wheel rotation of -1 adds a die.
		for(int i = 0; i < max + 1; i++)
			wheel(y, -1);
		assertEquals(max, read(count));
		type('+');
		assertEquals(max, read(count));
		for(int i = 0; i < max + 1; i++)
			type('-');
		assertEquals(1, read(count));
		// At one die, a wheel rotation of 1 must not remove the last one.
		wheel(y, 1);
		assertEquals(1, read(count));
		// roll two dice, remove one and add it back: it keeps its rolled face
		type('+');
		click(y);
		int rolled = face(row, 1);
		type('-');
		type('+');
		assertEquals(rolled, face(row, 1));
		// remove it, roll one die, add the second again: it was not rolled and shows "1"
		type('-');
		click(y);
		type('+');
		assertEquals(0, face(row, 1));
		waitFadedIn(row);
	}

	// +, -, Enter and Space act on the chosen row and leave the other alone.
	private static void checkKeysActOnlyOn(String chosen, String other) throws Exception {
		waitFadedIn(chosen);
		waitFadedIn(other);
		String chosenCount = "No" + chosen.toUpperCase(), otherCount = "No" + other.toUpperCase();
		int before = (int) read(chosenCount), otherBefore = (int) read(otherCount);
		type('+');
		assertEquals(before + 1, read(chosenCount));
		type('-');
		assertEquals(before, read(chosenCount));
		for(char key : new char[] {'\n', ' '}) {
			// Waiting first makes sure a later alpha below 1 comes from this key alone.
			waitFadedIn(chosen);
			type(key);
			assertTrue(alpha(chosen) < 1f);
			assertEquals(1f, alpha(other), 0f);
		}
		assertEquals(otherBefore, read(otherCount));
	}

	private static void assertShowsRolledFaces(String row, int shown, int faces) throws Exception {
		for(int i = 0; i < shown; i++) {
			int face = face(row, i);
			assertTrue(row + " die " + i + " shows " + face, face >= 1 && face <= faces);
		}
	}

	// Index of the loaded image that the row's die i holds, by identity
	private static int face(String row, int i) throws Exception {
		// Compared on the event thread so the row's dice and images are not read mid-change.
		// Returns -1 for an image that is not one of the loaded ones; the tests treat index 0 as
		// the unrolled face.
		return onEdt(() -> {
			Object image = ((SubImage[]) read(row))[i].getImage();
			Object[] loaded = (Object[]) read(row + "Images");
			for(int f = 0; f < loaded.length; f++)
				if(loaded[f] == image)
					return f;
			return -1;
		});
	}

	private static float alpha(String row) throws Exception {
		return (float) read(row + "Alpha");
	}

	private static void waitFadedIn(String row) throws Exception {
		long end = System.currentTimeMillis() + 5000;
		// Exact comparison: a fade has to end at exactly 1f, and its timer must then be stopped.
		while(alpha(row) != 1f) {
			assertTrue(row + " never faded in", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
		assertFalse(onEdt(() -> ((Timer) read(row + "Timer")).isRunning()));
	}

	private static void click(int y) throws Exception {
		// x = 200 is the same for every row; only y chooses the row.
		dispatch(new MouseEvent(panel, MouseEvent.MOUSE_CLICKED, 0, 0, 200, y, 1, false, MouseEvent.BUTTON1));
	}

	private static void wheel(int y, int rotation) throws Exception {
		dispatch(new MouseWheelEvent(panel, MouseEvent.MOUSE_WHEEL, 0, 0, 200, y, 0, false,
				MouseWheelEvent.WHEEL_UNIT_SCROLL, 1, rotation));
	}

	// Typed keys go straight to the panel's key listener: the focus owner is up to the window system
	private static void type(char key) throws Exception {
		// A KEY_TYPED event must carry VK_UNDEFINED as its key code, or the constructor throws.
		KeyEvent e = new KeyEvent(panel, KeyEvent.KEY_TYPED, 0, 0, KeyEvent.VK_UNDEFINED, key);
		onEdt(() -> {
			for(KeyListener l : panel.getKeyListeners())
				l.keyTyped(e);
			return null;
		});
	}

	private static void dispatch(AWTEvent e) throws Exception {
		onEdt(() -> {
			panel.dispatchEvent(e);
			return null;
		});
	}

	/**
	 * The task is queued on the event thread and get blocks until it has run, returning its value
	 * or throwing its exception wrapped in an ExecutionException; called from the event thread
	 * itself it would wait forever.
	 */
	private static <T> T onEdt(Callable<T> action) throws Exception {
		FutureTask<T> task = new FutureTask<>(action);
		SwingUtilities.invokeLater(task);
		return task.get();
	}

	/**
	 * Reads only static fields declared in MultiImageFadePanel itself, so the panel must hold its
	 * state in statics.
	 */
	private static Object read(String name) throws Exception {
		Field field = MultiImageFadePanel.class.getDeclaredField(name);
		field.setAccessible(true);
		return field.get(null);
	}
}
