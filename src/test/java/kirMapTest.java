import java.util.Arrays;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.Timeout;
import static org.junit.Assert.*;

// The headless emulator's screen is 176x176: a view of 5x5 tiles, the last view starting at 85
public class kirMapTest {

   // The tiles in src/test/resources/tiles, each filled with the colour whose number is its position
   static final int[] TILES = {1, 5, 93, 186, 272, 367, 454, 541, 547};

   static kirMap map;

   /**
    * Every wait below polls with no limit of its own, so a state that never comes fails here
    * instead of hanging.
    */
   @Rule public Timeout timeout = Timeout.seconds(30);

   @BeforeClass public static void start() {
	// The system class loader makes the running MIDlet the same kirMap class this test casts to.
	org.microemu.app.Headless.main(new String[]{"--usesystemclassloader", "kirMap"});
	map = (kirMap) org.microemu.MIDletBridge.getCurrentMIDlet();
   }

   // Choose a place in the list, as the user does, and wait for the map to be drawn
   static MapCanvas choose(int place) throws InterruptedException {
	// setCurrent only asks for the switch, so the loop below waits until the list is really shown.
	map.display.setCurrent(map.returnScreen);
	while (map.display.getCurrent()!=map.returnScreen) Thread.sleep(10);
	map.returnScreen.setSelectedIndex(place, true);
	// An IMPLICIT list reports a choice as SELECT_COMMAND, so this is the call a user's selection
	// makes.
	map.commandAction(List.SELECT_COMMAND, map.returnScreen);
	while (map.centerPending==1) Thread.sleep(10);
	return (MapCanvas) map.display.getCurrent();
   }

   static void press(MapCanvas c, int keyCode, int times) {
	for (int i = 0; i < times; i++) {
		c.keyPressed(keyCode);
		// Draw after each key so the next key and the checks see the finished view.
		c.serviceRepaints();
	}
   }

   static void checkTiles() {
	for (int slot = 1; slot <= 25; slot++) {
		// Slot 7, for example, is one row and one column in: 1 + (viewRow+1)*90 + viewCol+1. Slot
		// 0 is not checked.
		int pos = 1 + (map.viewRow + (slot-1)/5)*90 + map.viewCol + (slot-1)%5;
		// binarySearch needs TILES in ascending order.
		if (Arrays.binarySearch(TILES, pos) < 0) assertNull("tile " + pos, map.tiles[slot]);
		else {
			int[] rgb = new int[1];
			assertNotNull("tile " + pos, map.tiles[slot]);
			map.tiles[slot].getRGB(rgb, 0, 1, 0, 0, 1, 1);
			// Drop the alpha byte; the colour alone holds the position.
			assertEquals(pos, rgb[0] & 0xFFFFFF);
		}
	}
   }

   @Test public void choosingAPlaceCentresTheViewOnItsMarker() throws Exception {
	// The view starts two tiles before the place, clamped to 0..85, so 1, 45 and 88 give 0, 43 and
	// 85. The marker is (place - view)*32 + offset, so (1-0)*32+8 = 40.
	int[][] expected = {{0, 40}, {43, 80}, {85, 120}};   // view column and row, marker x and y
	for (int place = 0; place < 3; place++) {
		choose(place);
		assertEquals(expected[place][0], map.viewCol);
		assertEquals(expected[place][0], map.viewRow);
		assertEquals(expected[place][1], map.markerX);
		assertEquals(expected[place][1], map.markerY);
		assertEquals(place + 1, map.markerType);
	}
   }

   @Test public void keysScrollOneTileLoadingOnlyTheNewLineAndStopAtTheEdges() throws Exception {
	MapCanvas c = choose(0);
	checkTiles();
	int[][] steps = {   // key, then the view column and row it leads to
		{Canvas.KEY_NUM4, 0, 0}, {c.getKeyCode(Canvas.LEFT), 0, 0}, {Canvas.KEY_NUM2, 0, 0}, {c.getKeyCode(Canvas.UP), 0, 0},
		{Canvas.KEY_NUM6, 1, 0}, {c.getKeyCode(Canvas.RIGHT), 2, 0}, {Canvas.KEY_NUM8, 2, 1}, {c.getKeyCode(Canvas.DOWN), 2, 2},
		{Canvas.KEY_NUM4, 1, 2}, {c.getKeyCode(Canvas.LEFT), 0, 2}, {Canvas.KEY_NUM2, 0, 1}, {c.getKeyCode(Canvas.UP), 0, 0}};
	for (int i = 0; i < steps.length; i++) {
		Image[] before = (Image[]) map.tiles.clone();
		int dCol = steps[i][1] - map.viewCol, dRow = steps[i][2] - map.viewRow;
		press(c, steps[i][0], 1);
		assertEquals("step " + i, steps[i][1], map.viewCol);
		assertEquals("step " + i, steps[i][2], map.viewRow);
		checkTiles();
		// The tiles still in view are the images already loaded, in their shifted slots
		for (int row = 0; row < 5; row++) for (int col = 0; col < 5; col++) {
			// After a move right by one, the tile now in column col was in column col+1; tiles
			// that newly came into view are checked only by checkTiles.
			if (row+dRow >= 0 && row+dRow < 5 && col+dCol >= 0 && col+dCol < 5)
				assertSame(before[1 + (row+dRow)*5 + col+dCol], map.tiles[1 + row*5 + col]);
		}
	}
	Image[] before = (Image[]) map.tiles.clone();
	// Zero reloads every tile, so each image shown afterwards is a new object.
	press(c, Canvas.KEY_NUM0, 1);
	checkTiles();
	for (int slot = 1; slot <= 25; slot++) if (before[slot]!=null) assertNotSame(before[slot], map.tiles[slot]);

	c = choose(2);
	int[] keys = {Canvas.KEY_NUM6, c.getKeyCode(Canvas.RIGHT), Canvas.KEY_NUM8, c.getKeyCode(Canvas.DOWN)};
	for (int i = 0; i < keys.length; i++) {
		press(c, keys[i], 1);
		assertEquals(85, map.viewCol);
		assertEquals(85, map.viewRow);
	}
   }

   @Test public void fiveOrFireReturnsToTheListAtTheNearestPlace() throws Exception {
	MapCanvas c = choose(2);
	press(c, Canvas.KEY_NUM4, 21);
	press(c, Canvas.KEY_NUM2, 21);   // view 64,64: its centre 66,66 is nearer Centre than South-east
	c.keyPressed(Canvas.KEY_NUM5);
	while (map.display.getCurrent()!=map.returnScreen) Thread.sleep(10);
	assertEquals(1, map.returnScreen.getSelectedIndex());

	c = choose(1);
	press(c, c.getKeyCode(Canvas.RIGHT), 22);
	press(c, c.getKeyCode(Canvas.DOWN), 22);   // view 65,65: its centre 67,67 is nearer South-east
	c.keyPressed(c.getKeyCode(Canvas.FIRE));
	while (map.display.getCurrent()!=map.returnScreen) Thread.sleep(10);
	assertEquals(2, map.returnScreen.getSelectedIndex());
   }
}
