/*
 * Draws a scrollable window of 32-pixel tiles from a map held in a shared kirMap object, and moves
 * that window in response to keys. The constructor sizes the window to the whole tiles that fit on
 * screen and allocates the tile slots. keyPressed only changes the target column, the target row
 * and the redrawState flag; paint then compares the target with the current view position. A
 * one-step move shifts the cached tiles and asks loadTile for just the new strip, while any other
 * change reloads every slot. Each paint ends by drawing the tiles and, after a centering request,
 * a marker; loop counters and positions are kept on the map object rather than in locals.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MapCanvas extends Canvas {

   private final kirMap map;

   private int viewWidth, viewHeight;
   /**
    * Number of whole 32-pixel tiles across and down; a 240x320 screen gives 7 and 10.
    */
   private int tileCols, tileRows;
   /**
    * Leftover pixels are split evenly on both sides so the tile block is centered, for example
    * (240-224)/2 = 8 on the left.
    */
   private int marginX, marginY;

   public MapCanvas(kirMap origenmap) {

   	map=origenmap;

	if (map.fullScreen==1) this.setFullScreenMode(true);
	else this.setFullScreenMode(false);
   	
   	viewWidth = this.getWidth();
    viewHeight = this.getHeight();

    tileCols = viewWidth/32;
    tileRows = viewHeight/32;
   	marginX = (viewWidth - (tileCols << 5)) / 2;
  	marginY = (viewHeight - (tileRows << 5)) / 2;
	// With the target equal to the view, the first paint takes the full reload path instead of a
	// one-step shift.
	map.targetCol=map.viewCol;
	map.targetRow=map.viewRow;

	// Slot 0 is unused, visible tiles live in slots 1..tileCols*tileRows
	map.tiles = new Image[1 + tileCols * tileRows];
	
 	map.redrawState=1;
   	repaint();
   }
   
  
    public final void paint(Graphics g) {

   if (map.redrawState==0) map.redrawState=1;		// A repaint the system asks for draws the map again
   if (map.redrawState!=0)
	{
		// The background is cleared to white before the tiles are drawn, so slots that are still
		// null show as white.
		g.setColor(255,255,255);
		g.fillRect(0,0,viewWidth,viewHeight);

	}

   // Moves the view start back by half the window so the marker sits mid-screen, and shifts
   // markerX and markerY by the same number of pixels the view start moved.
   if (map.centerPending==1)
   {
   		// Center the view on the marker, clamped to the map edges
   		map.targetCol=tileCols/2;
   		map.targetRow=tileRows/2;

			   	 // With 7 columns the half width is 3. From viewCol 40 the view starts at 37 and
			   	 // markerX grows by 96. From viewCol 2 it starts at 0 and markerX grows only by
			   	 // 64, since the view cannot pass the left edge.
			   	 if (map.viewCol<map.targetCol) 
			   	 {
			   	 		map.markerX=map.markerX+(map.viewCol<<5);
			   	 		map.viewCol=0;
			   	 }
			   	 else {
			   	 		map.viewCol=map.viewCol-map.targetCol;
			   	 		map.markerX=map.markerX+(map.targetCol<<5);
			   	 	  }

			   	 		 if (map.viewRow<map.targetRow) {
			   	 		map.markerY=map.markerY+(map.viewRow<<5);
			   	 		map.viewRow=0;
			   	 }
			   	 else {
			   	 		map.viewRow=map.viewRow-map.targetRow;
			   	 		map.markerY=map.markerY+(map.targetRow<<5);
			   	 	  }

			   	 		 // Pulls the view back to the last valid start 90-tileCols and adds the
			   	 		 // excess to the marker; viewCol 85 with 7 columns becomes 83, and markerX
			   	 		 // grows by 64.
			   	 		 if (map.viewCol>90-(tileCols)) {
						   	 		  map.markerX=map.markerX+((map.viewCol-90+(tileCols))<<5);
						   	 		  map.viewCol=90-(tileCols);} 

			   	 		  if (map.viewRow>90-(tileRows)) {
						   	 		  map.markerY=map.markerY+((map.viewRow-90+(tileRows))<<5);
						   	 		  map.viewRow=90-(tileRows);}
		// Syncing the target with the new view makes this paint fall through to the full reload
		// below.
		map.targetCol=map.viewCol;
   		map.targetRow=map.viewRow;
		
   }

   // Target one column right of the view: each row's slots shift left by one and only the
   // rightmost column is fetched. The redrawState==1 test and the increment at the end stop the
   // other branches, including the full reload, from also running in this paint.
   if (map.viewCol==map.targetCol-1 && map.viewRow==map.targetRow && map.redrawState==1) {
   		map.viewCol=map.targetCol;
		map.viewRow=map.targetRow;
		for (map.innerLoopIndex=0;map.innerLoopIndex<(tileRows);map.innerLoopIndex++) {           // Forward scrolling
	        for (map.loopIndex=1;map.loopIndex<(tileCols);map.loopIndex++)
	        {
				map.tiles[map.loopIndex+map.innerLoopIndex*tileCols]=map.tiles[map.loopIndex+map.innerLoopIndex*tileCols+1];// Move old tiles
			}
	    }

		// Map cell (col,row) is at 1+row*90+col, so this is the view's right edge; with 7 columns,
		// view column 10 and row 4 it gives 7+360+10 = 377.
		map.sourcePos=tileCols+(map.viewRow*90)+map.viewCol;        // Get new column from map
		// Slot tileCols ends the first row; adding tileCols steps to the end of each following
		// row.
		map.slotIndex=tileCols;                              // Add new column to end of list
		for (map.loopIndex=0;map.loopIndex<(tileRows);map.loopIndex++)
        {
		 map.loadTile(map.sourcePos+map.loopIndex*90,map.slotIndex);
		 map.slotIndex=map.slotIndex+tileCols;
		}
        map.redrawState=map.redrawState+1;
	}

   // Target one column left: slots move right, walking from the end of each row so no tile is
   // overwritten before it is copied, and the new left column goes into the first slot of each
   // row.
   if (map.viewCol==map.targetCol+1 && map.viewRow==map.targetRow && map.redrawState==1) {
		map.viewCol=map.targetCol;
		map.viewRow=map.targetRow;

		for (map.innerLoopIndex=0;map.innerLoopIndex<(tileRows);map.innerLoopIndex++) {
        	for (map.loopIndex=tileCols;map.loopIndex>1;map.loopIndex--)  {
				map.tiles[map.loopIndex+map.innerLoopIndex*tileCols]=map.tiles[map.loopIndex+map.innerLoopIndex*tileCols-1]; } } // Backward scrolling    

		map.sourcePos=1+(map.viewRow*90)+map.viewCol;                // Get new column from map
		map.slotIndex=1;                               // Add new column to start of list
		for (map.loopIndex=0;map.loopIndex<(tileRows);map.loopIndex++) {
		 map.loadTile(map.sourcePos+map.loopIndex*90,map.slotIndex);
		 map.slotIndex=map.slotIndex+tileCols;}
        map.redrawState=map.redrawState+1;
	}

   // Target one row down: every slot takes the tile one row below it, and the freed last row is
   // filled from map row viewRow+tileRows-1.
   if (map.viewCol==map.targetCol && map.viewRow==map.targetRow-1 && map.redrawState==1) {
   		map.viewCol=map.targetCol;
		map.viewRow=map.targetRow;
		for (map.loopIndex=0;map.loopIndex<((tileRows-1)*tileCols);map.loopIndex++)	{
			  map.tiles[map.loopIndex+1]=map.tiles[map.loopIndex+1+tileCols]; } // Upward scrolling
			  map.slotIndex=1+(tileRows-1)*tileCols;                             // Add new row to end of list
	          map.sourcePos=1+((map.viewRow+tileRows-1)*90)+map.viewCol;                		   // y=y+1 for bottom row of view
			  for (map.loopIndex=0;map.loopIndex<tileCols;map.loopIndex++)
		      {
				   map.loadTile(map.sourcePos+map.loopIndex,map.slotIndex);
				   map.slotIndex=map.slotIndex+1;
			  }

              map.redrawState=map.redrawState+1;

      }

   // Target one row up: copying runs backwards so each tile moves down before its source is
   // replaced, then the top row is loaded into slots 1 to tileCols.
   if (map.viewCol==map.targetCol && map.viewRow==map.targetRow+1 && map.redrawState==1) {
   		map.viewCol=map.targetCol;
		map.viewRow=map.targetRow;

		for (map.loopIndex=tileCols*(tileRows-1);map.loopIndex>0;map.loopIndex--)	  {   // Downward scrolling
		map.tiles[map.loopIndex+tileCols]=map.tiles[map.loopIndex];}
	    map.slotIndex=1;                               // Add new row to start of list
        map.sourcePos=1+(map.viewRow*90)+map.viewCol;                // y=y-1 for top row of view
        for (map.loopIndex=0;map.loopIndex<tileCols;map.loopIndex++) {
	     map.loadTile(map.sourcePos+map.loopIndex,map.slotIndex);
	     map.slotIndex=map.slotIndex+1;
	    }
      	map.redrawState=map.redrawState+1;
   	}

   	
   	// Reached when no one-step branch applied, for example when two key presses between paints
   	// left the target two cells away; every slot is then reloaded row by row.
   	if (map.redrawState==1)
	{
		map.viewCol=map.targetCol;
		map.viewRow=map.targetRow;


	    map.sourcePos=1+(map.viewRow*90)+map.viewCol;                // First position to draw tiles is +1,+1
   	    map.slotIndex=1;
		for (map.loopIndex=0;map.loopIndex<tileRows;map.loopIndex++)
		{
			for (map.innerLoopIndex=0;map.innerLoopIndex<tileCols;map.innerLoopIndex++)
			{
				map.loadTile(map.sourcePos+map.loopIndex*90+map.innerLoopIndex,map.slotIndex);
				map.slotIndex++;
			}
		}
		map.redrawState=map.redrawState+1;
   	}
   						

	   if (map.redrawState>=1) {

		// Display the current tiles
			for (map.loopIndex=0;map.loopIndex<(tileRows);map.loopIndex++) {
			for (map.innerLoopIndex=0;map.innerLoopIndex<(tileCols);map.innerLoopIndex++) {
			// Slot 1+row*tileCols+col holds the tile for that screen cell.
			if (map.tiles[1+map.loopIndex*tileCols+map.innerLoopIndex]!=null) {
					g.drawImage(map.tiles[1+map.loopIndex*tileCols+map.innerLoopIndex],marginX+(map.innerLoopIndex<<5),marginY+(map.loopIndex<<5),0); } } }

		// Draw the marker chosen by markerType
		if (map.centerPending==1) {
			map.centerPending=0;
			// Type 1 draws a green 32-pixel cross, type 2 a red 48-pixel cross inside a 32-pixel
			// circle, and type 3 a blue cross with an 8-pixel gap around its center; other values
			// draw nothing.
			switch (map.markerType) {
				case 1:	g.setColor(0,255,0);
						 g.drawLine(marginX+map.markerX,marginY+map.markerY-16,marginX+map.markerX,marginY+map.markerY+16);
						 g.drawLine(marginX+map.markerX-16,marginY+map.markerY,marginX+map.markerX+16,marginY+map.markerY);
						break;
				case 2:	g.setColor(255,0,0);
						 g.drawLine(marginX+map.markerX,marginY+map.markerY-24,marginX+map.markerX,marginY+map.markerY+24);
						 g.drawLine(marginX+map.markerX-24,marginY+map.markerY,marginX+map.markerX+24,marginY+map.markerY);
						 g.drawArc(marginX+map.markerX-16,marginY+map.markerY-16,32,32,0,360);
				   		 break;
				case 3:	g.setColor(0,0,255);
						 g.drawLine(marginX+map.markerX,marginY+map.markerY,marginX+map.markerX,marginY+map.markerY);
						 g.drawLine(marginX+map.markerX-24,marginY+map.markerY,marginX+map.markerX-8,marginY+map.markerY);
						 g.drawLine(marginX+map.markerX+24,marginY+map.markerY,marginX+map.markerX+8,marginY+map.markerY);
						 g.drawLine(marginX+map.markerX,marginY+map.markerY-24,marginX+map.markerX,marginY+map.markerY-8);
						 g.drawLine(marginX+map.markerX,marginY+map.markerY+24,marginX+map.markerX,marginY+map.markerY+8);
						 break;
				default:
						 break;
			}
		}

		// Resetting to 0 lets the first check in paint treat the next system repaint as a full
		// redraw.
		map.redrawState=0;

	}
			   
			
	}
    


   	public final void keyPressed(int keyCode) {
	
	switch (keyCode) {
            // Key 0 forces a full redraw at the current position.
            case Canvas.KEY_NUM0: map.redrawState=1;
								repaint(); break;
            case Canvas.KEY_NUM2:
            						map.targetRow--;
            						map.redrawState=1;

            					  break;
            case Canvas.KEY_NUM4: map.targetCol--;
            						map.redrawState=1;
								  break;
	        case Canvas.KEY_NUM5:
	        					  // Keys 5 and FIRE call select and then switch the display to
	        					  // returnScreen.
	        					  map.select();
	        					  map.redrawState=1;
	        					  map.display.setCurrent(map.returnScreen);
								  break;
	        case Canvas.KEY_NUM6:
	        						map.targetCol++;
	        						map.redrawState=1;
								  break;
	        case Canvas.KEY_NUM8:
									map.targetRow++;
	        						map.redrawState=1;								  
								  break;
            default:
            					  break;
		}
		// The keyCode!=KEY_NUMx tests skip game actions mapped onto the same number key, so a
		// device that maps RIGHT to 6 moves only one step.
		if (keyCode==getKeyCode(RIGHT) && keyCode!=Canvas.KEY_NUM6) {
						 map.targetCol++ ;
						  map.redrawState=1;
		}
		if (keyCode==getKeyCode(LEFT) && keyCode!=Canvas.KEY_NUM4) {
						  map.targetCol--;
						  map.redrawState=1;
		}
		if (keyCode==getKeyCode(DOWN) && keyCode!=Canvas.KEY_NUM8) {
						    map.targetRow++;
						    map.redrawState=1;
		}
		if (keyCode==getKeyCode(UP) && keyCode!=Canvas.KEY_NUM2) {
						    map.targetRow--;
						    map.redrawState=1;
		}
		if (keyCode==getKeyCode(FIRE) && keyCode!=Canvas.KEY_NUM5) {
							map.select();
	        					  map.redrawState=1;
							map.display.setCurrent(map.returnScreen);
		}
		// Keep the requested view inside the 90x90 map
		if (map.targetCol>90-(tileCols)) {map.targetCol=map.viewCol;
								 map.redrawState=0;}
		if (map.targetCol<0) {map.targetCol=0;
								 map.redrawState=0;}
		if (map.targetRow>90-(tileRows)) {map.targetRow=map.viewRow;
								 map.redrawState=0;}
		if (map.targetRow<0) {map.targetRow=0;
								 map.redrawState=0;}
		// Repaints only when the target differs from the view, or when a redraw was flagged and
		// not cleared by the edge checks.
		if ((map.viewCol!=map.targetCol || map.viewRow!=map.targetRow) || (map.redrawState==1)) {repaint();}

			}

}
