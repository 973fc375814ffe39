/*
 * Lets the user pick a named place from a list and opens a map view on it. Choosing an entry
 * copies that place's column, row, marker offsets and type into public fields, sets centerPending
 * to 1 and shows a new MapCanvas given this MIDlet. loadTile fills one tiles slot from a bundled
 * PNG, and select maps the current view back to the nearest listed place.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.midlet.MIDlet;

public final class kirMap extends MIDlet implements CommandListener {

   public Display display;
   public List returnScreen;
   public Image[] tiles;
   public int fullScreen;
   public int viewCol, viewRow, targetCol, targetRow;
   public int markerX, markerY, markerType, centerPending, redrawState;
   public int loopIndex, innerLoopIndex, sourcePos, slotIndex;

   // The places: map column and row, x and y inside that tile, marker type
   private final String[] placeNames = {"North-west", "Centre", "South-east"};
   private final int[] placeCol = {1, 45, 88};
   private final int[] placeRow = {1, 45, 88};
   private final int[] placeX = {8, 16, 24};
   private final int[] placeY = {8, 16, 24};
   private final int[] placeType = {1, 2, 3};

   public void startApp() {
	// Only the first start builds the display and list; later starts show the same list again.
	if (display==null) {
		display = Display.getDisplay(this);
		if ("1".equals(getAppProperty("kirMap-FullScreen"))) fullScreen=1;
		else fullScreen=0;
		returnScreen = new List("kirMap", List.IMPLICIT, placeNames, null);
		returnScreen.setCommandListener(this);
	}
	display.setCurrent(returnScreen);
   }

   public void pauseApp() {
   }

   public void destroyApp(boolean unconditional) {
   }

   public void commandAction(Command c, Displayable d) {
	// Any command, the implicit select included, acts on whichever entry is selected.
	int i = returnScreen.getSelectedIndex();
	viewCol=placeCol[i];
	viewRow=placeRow[i];
	markerX=placeX[i];
	markerY=placeY[i];
	markerType=placeType[i];
	centerPending=1;
	display.setCurrent(new MapCanvas(this));
   }

   // Tile for map position pos (1 + row*90 + column) into tiles[slot], null where there is none
   public void loadTile(int pos, int slot) {
	try {
		tiles[slot] = Image.createImage("/tiles/" + pos + ".png");
	} catch (Exception e) {
		tiles[slot] = null;
	}
   }

   // Highlight in the list the place nearest to the tile at the centre of the view
   public void select() {
	Displayable d = display.getCurrent();
	// Tiles are taken as 32 pixels, so a 176-pixel screen gives 176/32/2 = 2.
	int col = viewCol + d.getWidth()/32/2;
	int row = viewRow + d.getHeight()/32/2;
	int best = 0, bestDistance = 180;
	for (int i = 0; i < placeCol.length; i++) {
		int distance = Math.abs(placeCol[i]-col) + Math.abs(placeRow[i]-row);
		// The strict test keeps the earlier place on a tie: from 66,66, Centre is 21+21=42 away
		// and South-east 22+22=44, so Centre wins.
		if (distance < bestDistance) {
			best = i;
			bestDistance = distance;
		}
	}
	returnScreen.setSelectedIndex(best, true);
   }
}
